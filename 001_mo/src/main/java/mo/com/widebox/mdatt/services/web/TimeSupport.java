/*
 * Single point for reading the current time as a Date.
 */
package mo.com.widebox.mdatt.services.web;

import java.util.Date;

public interface TimeSupport {
  Date getCurrentTime();
}
