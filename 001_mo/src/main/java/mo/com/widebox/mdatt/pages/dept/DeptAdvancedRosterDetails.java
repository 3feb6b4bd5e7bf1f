/*
 * Lets a department head create, edit, delete and apply an advanced roster, which is a date range
 * with seven roster type codes. The record id and the department id are kept in the session.
 * Before render, beginRender loads the row, settles the department and fills the code fields and
 * the department's roster types. On submit the row is reloaded, dates and codes are checked, and
 * the row is saved with the seven codes. A department change over Ajax swaps the roster types and
 * redraws only the zone.
 */
package mo.com.widebox.mdatt.pages.dept;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mo.com.widebox.mdatt.entities.AdvancedRoster;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.RosterService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

/**
 * 部門班次預先編更資料
 */
public class DeptAdvancedRosterDetails extends DepartmentPage {
    @Component
    private Form detailsForm;

    @Inject
    private RosterService rosterService;

    @Inject
    private AppService appService;

    @Inject
    private Messages messages;

    @Inject
    private AlertManager alertManager;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Persist
    @Property
    private Long id;

    @Property
    private AdvancedRoster row;

    @Persist
    @Property
    private Long departmentId;

    @Property
    private String code1;

    @Property
    private String code2;

    @Property
    private String code3;

    @Property
    private String code4;

    @Property
    private String code5;

    @Property
    private String code6;

    @Property
    private String code7;

    @Property
    private List<RosterType> rosterTypes;

    @Property
    private RosterType rosterType;

    @Component
    private Zone zone;

    public void onPrepareForSubmit() {
        row = rosterService.findAdvancedRoster(id);
    }

    /**
     * A blank code returns early, so no per-code errors are added for empty fields; that recorded
     * error also keeps onSuccess from running.
     */
    public void onValidateFromDetailsForm() {
        Date beginDate = row.getBeginDate();
        Date endDate = row.getEndDate();
        if ((beginDate != null) && (endDate != null) && beginDate.after(endDate)) {
            detailsForm.recordError(messages.get("date-warning"));
        }

        if (StringHelper.isBlank(code1) || StringHelper.isBlank(code2) || StringHelper.isBlank(code3)
                || StringHelper.isBlank(code4) || StringHelper.isBlank(code5)
                || StringHelper.isBlank(code6) || StringHelper.isBlank(code7)) {
            detailsForm.recordError(messages.get("roster-required"));
            return;
        }
        // This sets the rosterTypes field, which onSuccess passes to the save, so success relies
        // on this validation having run in the same request.
        rosterTypes = listRosterType();
        List<String> codeArray = new ArrayList<String>();
        for (RosterType rosterType : rosterTypes) {
            codeArray.add(rosterType.getCode());
        }
        // The allowed list holds the department's codes, without the type whose id is
        // RosterType.T_ID, followed by the default type characters.
        codeArray.addAll(RosterType.DEFAULT_TYPE_CHARS);
        onValidateCode(codeArray, code1);
        onValidateCode(codeArray, code2);
        onValidateCode(codeArray, code3);
        onValidateCode(codeArray, code4);
        onValidateCode(codeArray, code5);
        onValidateCode(codeArray, code6);
        onValidateCode(codeArray, code7);
    }

    private void onValidateCode(List<String> codeArray, String code) {
        // Input is passed through StringHelper.toUpperCase before the lookup, and the error
        // message shows that converted value.
        code = StringHelper.toUpperCase(code);
        if (!codeArray.contains(code)) {
            detailsForm.recordError(messages.format("code-error", code));
        }
    }

    @CommitAfter
    public void onSuccess() {
        if (id == null) {
            row.setDepartmentId(departmentId);
        }
        String[] array = new String[]{code1, code2, code3, code4, code5, code6, code7};
        rosterService.saveOrUpdateAdvancedRoster(row, rosterTypes, array);
        // The label is chosen before id is set from the saved row, so it still tells a new row
        // from an update.
        log(this.getClass().getSimpleName(), id == null ? "主管新增預先編更" : "主管更新預先編更", toJson(row));
        alertManager.info(messages.get("save-success"));
        // Keeping the saved id makes the re-rendered page show the stored row instead of an empty
        // form.
        id = row.getId();
    }

    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }

    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        row = rosterService.findAdvancedRoster(id);
        log(this.getClass().getSimpleName(), "主管刪除預先編更", toJson(row));
        rosterService.deleteAdvancedRoster(id);
        return DeptRosterManagement.class;
    }

    @CommitAfter
    public void onActionFromUpdateRoster(Long id) {
        row = rosterService.findAdvancedRoster(id);
        log(this.getClass().getSimpleName(), "從預先編更更新職員編更", toJson(row));
        rosterService.updateRosterByAdvancedRosterId(id);
        alertManager.info(messages.get("update-roster-success"));
    }

    public void beginRender() {
        super.beginRender();
        row = rosterService.findAdvancedRoster(id);
        id = row.getId();
        // An existing row always shows its own department; a new one keeps the department held in
        // the session, or falls back to the default first department when none has been chosen
        // yet.
        departmentId = id != null ? row.getDepartmentId() : departmentId == null ? appService.getDefaultFirstDepartmentId() : departmentId;
        init();
    }

    private void init() {
        if (id != null) {
            code1 = row.getType1Code();
            code2 = row.getType2Code();
            code3 = row.getType3Code();
            code4 = row.getType4Code();
            code5 = row.getType5Code();
            code6 = row.getType6Code();
            code7 = row.getType7Code();
        }
        rosterTypes = listRosterType();
    }

    private List<RosterType> listRosterType() {
        // Only the first entry with id RosterType.T_ID is removed, and the loop stops right after
        // removing it, so it never keeps iterating the changed list.
        List<RosterType> rosterTypes = appService.listRosterTypeByDepartmentId(departmentId);
        for (RosterType rosterType : rosterTypes) {
            if (RosterType.T_ID.equals(rosterType.getId())) {
                rosterTypes.remove(rosterType);
                break;
            }
        }
        return rosterTypes;
    }


    public String getRosterTypeText() {
        return rosterType.getRosterTypeText2();
    }

    /**
     * Joins with | every non-blank code, its StringHelper.toLowerCase form and each of its single
     * characters in both forms; for example, a code AB adds AB, ab, A, a, B and b. The set drops
     * repeats and gives no fixed order, and the default type characters are not included.
     */
    public String getNumcheck() {
        Set<String> reg = new HashSet<String>();
        for (RosterType rosterType : rosterTypes) {
            String code = rosterType.getCode();
            if (StringHelper.isNotBlank(code)) {
                String lowerCode = StringHelper.toLowerCase(code);
                reg.add(code);
                reg.add(lowerCode);
                char[] charArray = code.toCharArray();
                for (char c : charArray) {
                    String str = String.valueOf(c);
                    String lowerStr = StringHelper.toLowerCase(str);
                    reg.add(str);
                    reg.add(lowerStr);
                }
            }
        }
        return StringUtils.join(reg.toArray(new String[0]), "|");
    }

    public void afterRender() {

    }

    /**
     * Stores the chosen department in the session and reloads its roster types, then returns the
     * zone body so only that part is redrawn.
     */
    public Object onValueChangedFromDepartment(Long departmentId) {
        this.departmentId = departmentId;
        rosterTypes = listRosterType();
        return zone.getBody();
    }

    /**
     * Only a stored row whose valid flag is YES offers the roster update; a new row or any other
     * flag does not.
     */
    public boolean isShowUpdateRoster() {
        if (id == null) {
            return false;
        }
        if (YesOrNo.YES.equals(row.getValid())) {
            return true;
        }
        return false;
    }

    /**
     * True when both dates are set and the end date is tomorrow or later, so a range that ends
     * today or earlier gives false.
     */
    public boolean isShowConfirm() {
        return row.getBeginDate() != null && row.getEndDate() != null &&
                !row.getEndDate().before(CalendarHelper.tomorrow());
    }

}
