/*
 * Converts between Date values and form text through a SimpleDateFormat pattern. Parsing is
 * strict, and no client-side markup is rendered.
 */
package info.privonor.tapestry5;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tapestry5.Field;
import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.Translator;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.services.FormSupport;

public class DateTranslator implements Translator<Date> {
	private final String DATE_PATTERN;

	public DateTranslator(String patten) {
		DATE_PATTERN = patten;
	}

	/**
	 * Defaults to a four-digit year, two-digit month and two-digit day joined by hyphens.
	 */
	public DateTranslator() {
		this("yyyy-MM-dd");
	}

	@Override
	public Class<Date> getType() {
		return Date.class;
	}

	@Override
	public String toClient(Date value) {
		// A new formatter is built per call because SimpleDateFormat keeps mutable state and is
		// not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		return format.format(value);
	}

	@Override
	public String getMessageKey() {
		return "date-format-exception";
	}

	@Override
	public String getName() {
		return "Date";
	}

	@Override
	public Date parseClient(Field field, String clientValue, String message) throws ValidationException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
		// the next year.
		format.setLenient(false);
		try {
			return format.parse(clientValue.trim());
		} catch (ParseException e) {
			// A parse failure becomes a validation error that carries the caller's message.
			throw new ValidationException(message);
		}
	}

	@Override
	public void render(Field field, String message, MarkupWriter writer, FormSupport formSupport) {
	}
}
