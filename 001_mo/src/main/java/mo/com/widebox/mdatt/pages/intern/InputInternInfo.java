/*
 * Tapestry page for creating a new Intern record. Both rendering and form submission start from a
 * fresh, empty Intern bound to the form. Validation trims the intern number and rejects it if it
 * is already in use. A valid submit is saved in a committed transaction, and the browser goes to
 * InternSuccess with the new record's id.
 */
package mo.com.widebox.mdatt.pages.intern;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.InternService;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class InputInternInfo {

  @Component
  private Form detailsForm;

  @Inject
  private Messages messages;

  @Inject
  private InternService internService;

  @Inject
  private AppService appService;

  @Inject
  private WebSupport webSupport;

  @Property
  private Intern row;

  public void onPrepareForSubmit() {
    // A new entity must exist before the form writes submitted values into it; without it row
    // would be null during submit.
    row = new Intern();
  }

  public void onValidateFromDetailsForm() {
    // The number is trimmed first, so the repeat check and the stored value use the same text.
    row.setInternNo(StringHelper.trim(row.getInternNo()));
    if (appService.isPropertyValueRepeated(Intern.class, null, "internNo", row.getInternNo())) {
      detailsForm.recordError(messages.get("internNo-repeated"));
    }
  }

  @CommitAfter
  public Object onSuccess() {
    internService.saveOrUpdateIntern(row);
    // The id is read after the save, so the success page receives the id assigned by saving.
    return webSupport.createPageRenderLinkWithContext(InternSuccess.class, row.getId());
  }

  public Object onActivate(EventContext eventContext) {
    // The page takes no context, so any extra path value redirects to the bare page.
    if (eventContext.getCount() > 0) {
      throw new RedirectException(InputInternInfo.class);
    }
    return null;
  }

  @BeginRender
  public void beginRender() {
    row = new Intern();
  }

  public String getDateFormat() {
    return "yyyy-MM-dd";
  }
}
