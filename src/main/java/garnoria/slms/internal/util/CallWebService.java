package garnoria.slms.internal.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garnoria.slms.internal.asynch.WebApiCallAsyncTask;
import garnoria.slms.internal.interfaces.IJsonArrayParserInterface;
import garnoria.slms.internal.interfaces.IJsonParserInterface;
import garnoria.slms.internal.interfaces.IStringParserInterface;

/**
 * Posts form-encoded parameters through WebApiCallAsyncTask and hands the reply back to the
 * Context it was made with, with the posted url as returnName. A failed request, or a reply that
 * does not parse, is shown as an alert and nothing is called back.
 */
public class CallWebService {
    private static final int JSON_OBJECT = 0, STRING = 1, JSON_ARRAY = 2;
    Context context;

    public CallWebService(Context context) {
        this.context = context;
    }

    /** The reply goes to IJsonParserInterface as a JSONObject. */
    public void makeposturlencoded(String url, Map<String, String> params, boolean showProgress) {
        post(url, params, showProgress, JSON_OBJECT);
    }

    /** The reply goes to IStringParserInterface as the raw string. */
    public void makestringposturlencoded(String url, Map<String, String> params, boolean showProgress) {
        post(url, params, showProgress, STRING);
    }

    /** The reply goes to IJsonArrayParserInterface as a JSONArray. */
    public void makeJsonarray(String url, Map<String, String> params, boolean showProgress) {
        post(url, params, showProgress, JSON_ARRAY);
    }

    private void post(final String url, Map<String, String> params, boolean showProgress, final int replyKind) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        new WebApiCallAsyncTask(showProgress, context, url, "POST", nameValuePairs, new WebApiCallAsyncTask.CallBack() {
            @Override
            public void success(String result) {
                try {
                    if (replyKind == JSON_OBJECT) {
                        ((IJsonParserInterface) context).parseJsonResult(new JSONObject(result), url);
                    } else if (replyKind == JSON_ARRAY) {
                        ((IJsonArrayParserInterface) context).parseJsonResult(new JSONArray(result), url);
                    } else {
                        ((IStringParserInterface) context).parseJsonResult(result, url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showAlertForValidation(context, "Invalid response from server");
                }
            }

            @Override
            public void error(String result, Exception error) {
                Utility.showAlertForValidation(context, result);
            }
        }).execute();
    }
}
