/*
 * Generic JSON endpoint: the first URL context value names the API, the request body is parsed as
 * a JSON object and passed with that name to ApiService.execute, and the result is streamed back
 * as JSON.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.JSONStreamResponse;

import java.io.BufferedReader;
import java.io.IOException;

import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.ApiService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.RequestGlobals;

public class Api {
  @Inject
  private ApiService apiService;
  @Inject
  private RequestGlobals requestGlobals;

  public Object onActivate(EventContext eventContext) {
    String apiName = "";

    if (eventContext.getCount() > 0) {
      apiName = eventContext.get(String.class, 0);
    }

    try {
      String postBody = getPostBody();
      // A blank body returns null, which lets Tapestry render the page normally instead of calling
      // the service.
      if (StringHelper.isBlank(postBody)) {
        return null;
      }
      JSONObject jsonWapper = new JSONObject(postBody);

      JSONObject jsonResult = apiService.execute(apiName, jsonWapper);

      return new JSONStreamResponse(jsonResult);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  private String getPostBody() {
    try {
      StringBuffer buffer = new StringBuffer();
      BufferedReader reader = requestGlobals.getHTTPServletRequest().getReader();
      String s;
      // readLine drops line terminators, so the lines are joined with no separator between them.
      while ((s = reader.readLine()) != null) {
        buffer.append(s);
      }
      return buffer.toString();
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
