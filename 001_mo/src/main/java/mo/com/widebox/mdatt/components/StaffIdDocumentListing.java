/*
 * Lists one staff member's ID documents through a paging grid data source and serves each
 * document's stored bytes as a download. beginRender builds a new ComplexGridDataSource from the
 * session, a criteria restricted to the given staff id and a sort column map, and stores it in a
 * session-persisted field. getRowCount asks that source for its available row count rather than
 * taking a list size.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.hibernate.tapestry5.grid.ComplexGridDataSource;
import info.privonor.tapestry5.OctetStreamResponse;

import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.mdatt.entities.StaffIdDocument;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * @see StaffIdDocument
 */

public class StaffIdDocumentListing extends BaseComponent{

	@Parameter(name="staffId", required=true,allowNull=false, defaultPrefix=BindingConstants.PROP)
	@Property
	private Long staffId;
	
	@Inject
	private Session session;
	@Property
	@Persist
	private ComplexGridDataSource<StaffIdDocument> rows;
	
	@Inject
	private StaffService staffService;
	@Property
	private StaffIdDocument row;


	public int getRowCount(){
		return rows.getAvailableRows();
	}

	@BeginRender
	public void beginRender(){
		rows = new ComplexGridDataSource<StaffIdDocument>(session,StaffIdDocument.class,getCriteria(),getSortColumnMapping());
	}
	
	/**
	 * No entries are added, so the data source receives an empty mapping.
	 */
	private Map<String,String> getSortColumnMapping() {
		Map<String,String> map = new HashMap<String, String>();
		
		return map;
	}

	private Criteria getCriteria(){
		Criteria criteria = session.createCriteria(StaffIdDocument.class);
		criteria.add(Restrictions.eq("staff.id", staffId));
		return criteria;
	}

	/**
	 * The lookup is by document id alone, and the response uses the document's stored file name.
	 */
	public StreamResponse onActionFromDownload(Long id){
		StaffIdDocument file = staffService.findStaffIdDocument(id);
		return new OctetStreamResponse(file.getData(),file.getFileName());
	}

}
