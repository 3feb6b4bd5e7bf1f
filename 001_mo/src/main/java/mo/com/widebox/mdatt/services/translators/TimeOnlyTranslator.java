/*
 * Tapestry field translator between "HH:mm" text and a Date. parse puts a fixed calendar day in
 * front of the input and parses it strictly with the date-and-time pattern. Only the hour and
 * minute of the result depend on the input, and the date part is always that fixed day. toClient
 * prints the hour and minute only.
 */
package mo.com.widebox.mdatt.services.translators;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class TimeOnlyTranslator implements FieldTranslator<Date> {
  private static String DEFAULT_DATE_AND_TIME_FORMAT = "yyyy/MM/dd HH:mm";
  private static String DEFAULT_TIME_FORMAT = "HH:mm";
  @Inject
  private Messages messages;

  @Override
  public Class<Date> getType() {
    return Date.class;
  }

  @Override
  public Date parse(String input) throws ValidationException {

    SimpleDateFormat format =new SimpleDateFormat(DEFAULT_DATE_AND_TIME_FORMAT);
    format.setLenient(false);
    try {
      String text = new StringBuilder("2010/01/01 ").append(input).toString();
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(text, position);
      // A null result or unconsumed trailing text fails the parse, so input like "10:30x" is
      // rejected. With leniency off, "25:00" is rejected as well.
      if (date == null || position.getIndex() != text.length()) {
        throw new ValidationException(messages.format("time-format-exception", new Object[] { input }));
      }
      return date;
    } catch (Exception e) {
      throw new ValidationException(messages.format("time-format-exception", new Object[] { input }));
    }
  }

  @Override
  public String toClient(Date value) {
    SimpleDateFormat format =new SimpleDateFormat(DEFAULT_TIME_FORMAT);
    // A null value renders as an empty field.
    return value == null ? "" : format.format(value);
  }

  /**
   * Writes no client-side validation markup.
   */
  @Override
  public void render(MarkupWriter writer) {

  }
}
