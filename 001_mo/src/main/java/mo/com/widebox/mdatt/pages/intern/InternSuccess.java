/*
 * Shows one Intern after it is created. The id from the page context is kept in the session and
 * passivated back into the URL, and the record is loaded at render time.
 */
package mo.com.widebox.mdatt.pages.intern;

import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.InternService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class InternSuccess {
	
  @Inject
  private InternService internService;
	
	@Property
	@Persist
	private Long id;
	
	@Property
	private Intern row;

  public Object onActivate(EventContext eventContext) {
    // The id is cleared first, so a stale session id is never shown when the context is invalid.
    // Any count other than exactly one gives a 404.
    id = null;
    if(eventContext.getCount()!=1){
      return ApplicationConstants.HTTP_ERROR_404;
    }
    id = eventContext.get(Long.class, 0);
    return null;
  }
  
  public Long onPassivate(){
    return id;
  }

	@BeginRender
	public void beginRender(){
		row = internService.findIntern(id);
	}
}
