/*
 * Renders a textarea: writeFieldTag opens the element and stores the value, which afterRender
 * later writes as the body before closing the element.
 */
package mo.com.widebox.mdatt.components;

import mo.com.widebox.mdatt.mixins.MyAbstractTextField;

import org.apache.tapestry5.MarkupWriter;

public class MyTextArea extends MyAbstractTextField
{
  private String value;

  @Override
  final protected void writeFieldTag(MarkupWriter writer, String value)
  {
    writer.element("textarea", "name", getControlName(), "class", cssClass,
        "id",getClientId(),"cols", getWidth());
    this.value = value;
    
  }

  final void afterRender(MarkupWriter writer)
  {
    if(this.value!=null)
      writer.write(this.value);
    writer.end();
  }
  
}
