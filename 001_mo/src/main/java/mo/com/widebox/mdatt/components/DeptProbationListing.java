/*
 * Displays, in a grid, the position records that StaffService returns for the probation listing,
 * reloading them at every render. The grid's bean model is built from PositionRecord's properties,
 * with labels from Messages, and is then passed through TapestryHelper.unSortAllColumns.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.TapestryHelper;

import java.util.List;

import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;

public class DeptProbationListing extends BaseComponent {
    @Inject
    private Messages messages;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private StaffService staffService;

    @Property
    private List<PositionRecord> rows;

    @Property
    private PositionRecord row;

    public int getRowCount() {
        return rows.size();
    }

    @BeginRender
    public void beginRender() {
        rows = staffService.listPositionRecordForProbation(false);
    }

    public BeanModel<PositionRecord> getModel() {
        // A new model is created on each call, so changes made to one model do not carry over to
        // the next call.
        BeanModel<PositionRecord> model =
                beanModelSource.createDisplayModel(PositionRecord.class, messages);
        TapestryHelper.unSortAllColumns(model);
        return model;
    }
}
