/*
 * Returns the current time with milliseconds set to zero, so every value is a whole second.
 */
package mo.com.widebox.mdatt.services.web;

import java.util.Calendar;
import java.util.Date;

public class TimeSupportImpl implements TimeSupport {

  @Override
  public Date getCurrentTime() {
    Calendar c = Calendar.getInstance();
    c.set(Calendar.MILLISECOND, 0);
    return c.getTime();
  }
}
