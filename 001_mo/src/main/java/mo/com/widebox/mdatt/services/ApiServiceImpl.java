/*
 * Serves leave calculations to JSON callers. execute invokes, through reflection, the public
 * method of this class whose name matches and which takes one JSONObject. dateChange reads dates
 * and ids from the request and returns the day count of a prospective leave.
 */
package mo.com.widebox.mdatt.services;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.Date;

import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONObject;

public class ApiServiceImpl implements ApiService {

    @Inject
    private LeaveService leaveService;

    // Dispatches to the public method of this class named by apiName
    public JSONObject execute(String apiName, JSONObject data) {
        try {
            return (JSONObject) getClass().getMethod(apiName, JSONObject.class).invoke(this, data);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the called method are rethrown with their original cause.
            // Lookup and access failures are only printed and fall through to the generic failure
            // below.
            throw new RuntimeException(e.getCause());
        }
        throw new RuntimeException("API call failed: " + apiName);
    }

    public JSONObject dateChange(JSONObject data) throws IOException, ParseException {
        Date begin = null;
        Date end = null;
        Long staffId = null;
        Long typeId = null;
        try {
            begin = StringHelper.parseDate(data.getString("beginDate"));
            end = StringHelper.parseDate(data.getString("endDate"));
            staffId = StringHelper.parseLong(data.getString("staffId"));
            typeId = StringHelper.parseLong(data.getString("typeId"));
        } catch (Exception e){}

        JSONObject result = new JSONObject();
        if(begin != null && end != null && staffId != null){
            Integer days = leaveService.countDaysOfLeave(begin, end, staffId, typeId);
            // "days" is always present in the result and is an empty string when inputs are
            // incomplete or the count is null.
            result.put("days", days == null ? "" : days);
            return result;
        }
        result.put("days", "");
        return result;
    }

}
