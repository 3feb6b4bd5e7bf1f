/*
 * Declares lookups that return text suggestions for staff fields and for roster staff fields.
 */
package mo.com.widebox.mdatt.services;

import java.util.List;

public interface AutoCompleteService {

	<T> List<String> getCompletionsOfStaff(String field, String partial);

	<T> List<String> getCompletionsOfRoster(String field, String partial);

}
