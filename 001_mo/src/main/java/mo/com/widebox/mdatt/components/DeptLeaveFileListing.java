/*
 * Lists the files attached to one leave record in a grid and lets the user download or delete
 * them. Each render builds a fresh Hibernate-backed grid source filtered by the leaveId parameter.
 * The download and delete handlers reuse that filter plus the clicked id, so an id belonging to
 * another leave finds nothing. Deleting and the add-page link depend on canEdit, which holds only
 * when the current user's id equals the staffId parameter.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.hibernate.tapestry5.grid.ComplexGridDataSource;
import info.privonor.tapestry5.OctetStreamResponse;

import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class DeptLeaveFileListing extends BaseComponent {
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long staffId;

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long leaveId;

    @Component
    private MyGrid grid;

    @Inject
    private Session session;

    @Persist
    @Property
    private ComplexGridDataSource<LeaveFile> rows;

    @Inject
    private LeaveService leaveService;

    @Property
    private LeaveFile row;

    public int getRowCount() {
        return rows.getAvailableRows();
    }

    @BeginRender
    public void beginRender() {
        // Rebuilt on every render even though the field is persisted, so the grid follows the
        // current leaveId rather than a value kept from an earlier request.
        rows = new ComplexGridDataSource<LeaveFile>(session, LeaveFile.class,
                getCriteria(), getSortColumnMapping());
    }

    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<String, String>();
        return map;
    }

    private Criteria getCriteria() {
        Criteria criteria = session.createCriteria(LeaveFile.class);
        criteria.add(Restrictions.eq("leave.id", leaveId));
        return criteria;
    }


    /**
     * Adds an id match to the leave filter; uniqueResult gives null when the id does not exist or
     * belongs to a different leave.
     */
    private LeaveFile findListedLeaveFile(Long id) {
        Criteria criteria = getCriteria();
        criteria.add(Restrictions.idEq(id));
        return (LeaveFile) criteria.uniqueResult();
    }

    public StreamResponse onActionFromDownload(Long id) {
        LeaveFile file = findListedLeaveFile(id);
        if (file == null) {
            // Returning null from a Tapestry action handler re-renders the current page instead of
            // streaming a file.
            return null;
        }
        return new OctetStreamResponse(file.getData(), file.getFileName());
    }

    /**
     * CommitAfter commits the Hibernate transaction when the handler returns normally and rolls it
     * back if an exception escapes.
     */
    @CommitAfter
    public void onActionFromDelete(Long id) {
        if (canEdit()) {
            LeaveFile file = findListedLeaveFile(id);
            if (file != null) {
                // Logged before the service call, so the file's content is captured while the
                // record still exists.
                log(getClass().getSimpleName(), "主管刪除職員休假附件", toJson(file));
                leaveService.deleteLeaveFile(id);
            }
        }
    }

    public String getAddPageStr() {
        return canEdit() ? "dept/LeaveFileDetails" : "";
    }

    public boolean canEdit() {
        return getCurrentUserId().equals(staffId);
    }


}
