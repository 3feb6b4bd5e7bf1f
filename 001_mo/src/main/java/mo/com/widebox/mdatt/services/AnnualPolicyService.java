/*
 * Service contract for per-staff, per-year annual leave policies: lookup, listing by criteria,
 * creating the policies for a year, setting initial days and recalculating the days used.
 */
package mo.com.widebox.mdatt.services;

import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.Staff;

import org.hibernate.criterion.Criterion;

public interface AnnualPolicyService {
    /**
     * staffId may be null, in which case the implementation looks the policy up by id alone.
     */
    AnnualPolicy findAnnualPolicy(Long id, Long staffId);

    AnnualPolicy findAnnualPolicyByStaffIdAndYear(Long staffId, Integer year);

    List<AnnualPolicy> listAnnualPolicy(List<? extends Criterion> restrictions);

    void calculateNextAnnualPolicy(Long staffId, Integer year);

    void calculateAnnualPolicy(Long id);

    void createAnnualPolicyByYear(Integer year);

    void resetInitDaysForAnnualPolicyByYear(Integer year);

    void setInitDays(AnnualPolicy ap);

    void createAnnualpolicy(Integer year, Staff staff);
}
