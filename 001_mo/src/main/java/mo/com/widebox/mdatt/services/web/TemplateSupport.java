/*
 * Contract for merging a named template resource with a Velocity context into a string.
 */
package mo.com.widebox.mdatt.services.web;

import org.apache.velocity.VelocityContext;

public interface TemplateSupport {
  String merge(String resource, VelocityContext context);
}
