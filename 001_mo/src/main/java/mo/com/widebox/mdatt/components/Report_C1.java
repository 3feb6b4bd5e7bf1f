/*
 * Collects the filter values and a date range for report C1 and hands generation of the stream to
 * ReportService.printerC1.
 */
package mo.com.widebox.mdatt.components;

import java.util.Date;

import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.services.ReportService;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Report_C1 extends BaseReportComponent {

    @Inject
    private ReportService reportService;

    @Component
    private Form reportForm;

    @Persist
    @Property
    private Date beginDate;

    @Persist
    @Property
    private Date endDate;

    @Persist
    @Property
    private Long positionId;

    @Persist
    @Property
    private Long departmentId;

    @Persist
    @Property
    private String staffNo;

    @Persist
    @Property
    private String chiName;

    @Persist
    @Property
    private String engName;

    @Persist
    @Property
    private StaffStatus staffStatus;

    @Persist
    @Property
    private String reportColumn;

    @Persist
    @Property
    private ReportOrder reportOrder;

    /**
     * Both dates are required and begin may not be after end; any recorded error keeps onSuccess
     * from running, while equal dates are accepted.
     */
    public void onValidateFromReportForm() {
        if (beginDate == null) {
            reportForm.recordError(getMessages().get("beginDate-is-null"));
        }
        if (endDate == null) {
            reportForm.recordError(getMessages().get("endDate-is-null"));

        }
        if (beginDate != null && endDate != null && (beginDate.compareTo(endDate) > 0)) {
            reportForm.recordError(getMessages().get("begin-after-end"));
        }
    }

    public StreamResponse onSuccess() {
        // Arguments must stay in printerC1's parameter order: reportColumn comes before
        // reportOrder here, the reverse of their field order, and staffStatus comes last.
        return reportService.printerC1(beginDate, endDate, positionId, departmentId, staffNo, chiName, engName, reportColumn, reportOrder, staffStatus);
    }
}
