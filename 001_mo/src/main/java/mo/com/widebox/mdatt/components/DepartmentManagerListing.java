/*
 * Shows the managers of one department, given by the required departmentId parameter, in a grid
 * sorted by staff number by default. Its add and view actions both lead to the manager details
 * page. Tapestry runs beginRender before setupGrid, so rows is loaded by the time setupGrid counts
 * it.
 */
package mo.com.widebox.mdatt.components;

import java.util.List;

import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.pages.DepartmentManagerDetails;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Grid;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 部门管理员 Component class.
 */
public class DepartmentManagerListing extends BaseComponent{
    
    /**
     * Bound as a property expression by default and may not be null, since it is passed straight
     * to the manager query.
     */
    @Parameter(name = "departmentId", required = true,allowNull =false,defaultPrefix = BindingConstants.PROP)
    @Property
    private Long departmentId;
    
    @Inject
    private WebSupport webSupport;
    
    @Component
    private Grid grid;
    
    @Inject
    private AppService appService;
    
    @Property
    private List<DepartmentManager> rows;
    
    @Property
    private DepartmentManager row;

    @InjectPage
    private DepartmentManagerDetails departmentManagerDetails;
    
    public int getRowCount(){
        return rows.size();
    }
    
    @BeginRender
    public void beginRender(){
        rows = appService.listDepartmentManager(departmentId);
    }
    
    @BeforeRenderTemplate
    public void setupGrid() {
        // The default sort on staffNo applies only when there are rows and no sort is set yet.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0)
            grid.getSortModel().updateSort("staffNo");
    }
    
    /**
     * Handles the action link with id add. Its two context values arrive as departmentId and id
     * and are passed on unchanged as the details page's context, after init() is called on that
     * page.
     */
    public Object onActionFromAdd(Long departmentId,Long id){
        departmentManagerDetails.init();
        return webSupport.createPageRenderLinkWithContext(DepartmentManagerDetails.class,departmentId,id);
    }
    
    /**
     * Works like the add handler, for the view link.
     */
    public Object onActionFromView(Long departmentId,Long id){
        departmentManagerDetails.init();
        return webSupport.createPageRenderLinkWithContext(DepartmentManagerDetails.class,departmentId,id);
    }
}
