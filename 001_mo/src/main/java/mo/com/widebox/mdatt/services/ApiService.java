/*
 * Runs a named API operation on JSON input and returns a JSON result.
 */
package mo.com.widebox.mdatt.services;

import org.apache.tapestry5.json.JSONObject;

public interface ApiService {
    JSONObject execute(String apiName, JSONObject data);
}
