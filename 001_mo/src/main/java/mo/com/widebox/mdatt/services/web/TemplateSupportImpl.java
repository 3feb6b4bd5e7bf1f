/*
 * Renders a text resource loaded through ResourceSupport as a Velocity template with the given
 * context. The result is returned as a string.
 */
package mo.com.widebox.mdatt.services.web;

import java.io.StringWriter;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class TemplateSupportImpl implements TemplateSupport {
  @Inject
  private ResourceSupport resourceSupport;

  /**
   * Evaluates the text resource as a Velocity template, resolved like ResourceSupport names.
   */
  @Override
  public String merge(String resource, VelocityContext context) {
    StringWriter writer = new StringWriter();
    // The resource name is passed as Velocity's log tag, so template errors name the resource.
    Velocity.evaluate(context, writer, resource, resourceSupport.loadTextResource(resource));
    return writer.toString();
  }
}
