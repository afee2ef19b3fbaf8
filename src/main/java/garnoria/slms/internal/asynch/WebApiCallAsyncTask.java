/*
 * Runs one HTTP request off the UI thread and hands either the trimmed response body or an
 * exception to a CallBack. The request method is chosen from the type string, and the request goes
 * to apiPath. onPreExecute may show a modal "Loading..." dialog, and doInBackground sends the
 * request, records the outcome in isSuccess and error, and shuts the client down in a finally
 * block. onPostExecute then closes the dialog and calls success or error based on that flag. The
 * client is built in the constructor and shut down after the first run, so each instance serves
 * one request.
 */
package garnoria.slms.internal.asynch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebApiCallAsyncTask extends AsyncTask<Void, Void, String> {
	
	private List<NameValuePair> params;
	private HttpResponse httpresponse;
	private HttpClient httpclient;
	private HttpPost httpPost;
	private HttpGet httpGet;
	private HttpPut httpPut;
	private HttpDelete httpDelete;
 	private String type;
	private String apiPath;
	private CallBack callBack;
	private Exception error;
	private ProgressDialog progressDialog;
	private Context currentActivity;
	private boolean showProgressBar = false;
	private SharedPreferences pref;
	private boolean isSuccess;
	

	
	/**
	 * onPostExecute calls exactly one of these on the UI thread for each run that is not
	 * cancelled.
	 */
	public interface CallBack{
		public void success(String result);
		public void error(String result,Exception error);
	}
	
	/**
	 * currentActivity must be non-null because its class name is logged. A type other than the
	 * four uppercase method names leaves httpresponse null, which is reported as "Empty Server
	 * Response".
	 */
	public WebApiCallAsyncTask(boolean showProgressBar, Context currentActivity, String apiPath, String type, List<NameValuePair> params, CallBack callBack){
		this.httpclient = new DefaultHttpClient();
		this.currentActivity = currentActivity;
		this.type = type;
		this.apiPath = apiPath;
		this.params = params;
		Log.e("Name of activ ", 
				currentActivity.getClass().getName());
		this.callBack = callBack;
		this.showProgressBar = showProgressBar;
	}

	@Override
	protected void onPreExecute() {
			if(showProgressBar){
				// If the dialog cannot be created or shown, the trace is printed and the request
				// still runs without a dialog.
				try{
					progressDialog = new ProgressDialog(currentActivity);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
	};
	
	@Override
	protected String doInBackground(Void... data) {
		String result = null;
		isSuccess = false;
		Log.e("api call ", "url " + apiPath + " method "
				+ type + " params "
				+ params);
		try{
				// The match is case-sensitive, so "post" falls through. A null type throws a
				// NullPointerException, which the generic catch stores as error.
				if (type.equals("POST")) {
					httpPost = new HttpPost(apiPath);
					httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
					httpPost.setHeader("Accept", "application/json");
					// With null params, the request is sent with no body.
					if(params != null){
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					}
					httpresponse = httpclient.execute(httpPost);
				} else if (type.equals("PUT")) {
					httpPut = new HttpPut(apiPath);
					httpPut.addHeader("Content-Type", "application/x-www-form-urlencoded");
					if(params != null){
						httpPut.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					}
					httpresponse = httpclient.execute(httpPut);
				} else if (type.equals("GET")) {
					// GET and DELETE never send params; only POST and PUT attach them as a form
					// body.
					httpGet = new HttpGet(apiPath);
					httpresponse = httpclient.execute(httpGet);
				}else if (type.equals("DELETE")) {
					httpDelete = new HttpDelete(apiPath);
					
					httpDelete.addHeader("Content-Type", "application/x-www-form-urlencoded");
					httpresponse = httpclient.execute(httpDelete);
				}

				if (httpresponse != null) {
					result = checkResponseAndRelease(httpresponse);
					// The status code is not checked, so any response whose body can be read
					// counts as success.
					isSuccess = true;
				} else {
					throw new Exception("Empty Server Response");
				}
				
		}catch (SocketTimeoutException e) {
			Log.e("", "SocketTimeoutException ", e);
			error = new SocketTimeoutException("Couldnt connect to server");
		} catch (IOException e) {
			Log.e("", "IOException ", e);
			error = new Exception("Error while parsing response");
		}  catch (Exception e) {
			Log.e("", "Exception ", e);
			error = e;
		} finally {
			// Shutting the client down here leaves this instance unable to send another request.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
		
	}

	
	/**
	 * Any failure is rethrown with one generic message, which the generic catch in doInBackground
	 * then stores as error.
	 */
	private String checkResponseAndRelease(final HttpResponse response) throws Exception {
		try{
			// A Simple JSON Response Read
			String result = EntityUtils.toString(httpresponse.getEntity()).trim();
			
			return result;
		} catch (IOException e) {
			Log.e("", "IOException while checkResponseAndRelease ", e);
			throw new Exception("Error while parsing response");
		} catch (Exception e) {
			Log.e("", "IOException while checkResponseAndRelease ", e);
			throw new Exception("Error while parsing response");
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		} catch (Throwable th) {
			
		}
		progressDialog = null;
		
		if(isSuccess){
			callBack.success(result);
		} else {
			
			// error is always set when isSuccess is false, because every failing path assigns it.
			callBack.error(error.getMessage(),error);
		}
	}
	
	@Override
	protected void onCancelled() {
		// After cancellation, only the dialog is closed and neither callback method runs.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		super.onCancelled();
	}

	

}
