/*
 * Loads classpath resources from a folder built from the servlet context's tapestry.app-package
 * init parameter plus a services.resources sub-package. loadResource joins getResourceFolder and
 * the name into a classpath path. loadTextResource reads that stream fully into a string.
 */
package mo.com.widebox.mdatt.services.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.ApplicationGlobals;

public class ResourceSupportImpl implements ResourceSupport {
  private static final String RESOURCE_SUB_PACKAGE = ".services.resources";
  @Inject
  private ApplicationGlobals applicationGlobals;

  @Override
  public String getResourceFolder() {
    String pkg = new StringBuilder(applicationGlobals.getServletContext().getInitParameter("tapestry.app-package"))
        .append(RESOURCE_SUB_PACKAGE).toString();
    // Dots become slashes, so an app package a.b gives a/b/services/resources.
    return pkg.replaceAll("\\.", "/");
  }

  @Override
  public InputStream loadResource(String name) {
    // The path has no leading slash, which is the form ClassLoader.getResourceAsStream expects.
    return getClass().getClassLoader().getResourceAsStream(new StringBuilder(getResourceFolder()).append("/").append(name).toString());
  }

  @Override
  public String loadTextResource(String name) {
    InputStream inputStream = loadResource(name);
    StringWriter writer = new StringWriter();
    try {
      // Decodes with the platform default charset. I/O errors are rethrown unchecked, and the
      // stream is closed on both paths.
      IOUtils.copy(inputStream, writer);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      IOUtils.closeQuietly(inputStream);
    }
    return writer.toString();
  }
}
