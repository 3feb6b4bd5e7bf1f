package mo.com.widebox.mdatt.mixins;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.corelib.base.AbstractTextField;

/**
 * Tapestry's text field base, with the css class that the field tags write.
 */
public abstract class MyAbstractTextField extends AbstractTextField
{
  @Parameter(defaultPrefix = BindingConstants.LITERAL)
  protected String cssClass;
}
