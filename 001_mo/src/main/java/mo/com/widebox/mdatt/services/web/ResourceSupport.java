/*
 * Contract for loading classpath resources from the application's resource folder, either as
 * streams or as text.
 */
package mo.com.widebox.mdatt.services.web;

import java.io.InputStream;

public interface ResourceSupport {
  String getResourceFolder();

  InputStream loadResource(String name);

  String loadTextResource(String name);
}
