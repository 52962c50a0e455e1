/*
 * Checks whether the device has a usable network connection, tests whether a link has a market,
 * http or https scheme, and posts one form field to a fixed server. PostData runs that post on a
 * background thread: doInBackground hands its first argument to postData, and onPostExecute passes
 * the trimmed reply, or null if the request threw an IOException, to the OnResult listener on the
 * UI thread. Each post builds its own HTTP client and shuts it down when the request ends.
 */
package com.garrolia.bilibs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

    //-----------------------------------------------------------------------------------------
	public static boolean isNetworkAvailable(Context context) {
	//-----------------------------------------------------------------------------------------
	    boolean _res = true;
	    // The context must not be null, because the system service is looked up through it.
	    ConnectivityManager _cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when no network is active, which the next check
	    // covers.
	    NetworkInfo _ni = _cm.getActiveNetworkInfo();
	    // Reports true only for an active network that is both available and connected; any one
	    // failing gives false.
	    if (_ni== null || !_ni.isAvailable() || !_ni.isConnected()) {
	        _res= false;
	    }
	    return _res;
	}


    //-----------------------------------------------------------------------------------------
	public static boolean isViewableLink(String link) {
	//-----------------------------------------------------------------------------------------
	    // A store or web address (market, http or https) that a view intent may open; a server's
	    // answer that is none of these, or null, is not opened.
	    String _scheme = link == null ? null : Uri.parse(link).getScheme();
	    // Scheme matching is case-sensitive, and a relative link such as "page" has a null scheme,
	    // so both give false.
	    return "market".equals(_scheme) || "http".equals(_scheme) || "https".equals(_scheme);
	}


    //-----------------------------------------------------------------------------------------
    private static String postData(String data) {
    //-----------------------------------------------------------------------------------------
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        // The data goes into the path as given and is also both the name and value of the form
        // field, so posting "abc" sends the body "abc=abc" to that path.
        HttpPost httppost = new HttpPost("http://goto.example/" + data);
        // Stays null if execute or reading the body throws an IOException, which is how callers
        // see a failed request.
        String _res= null;

        try {
            // Add your data
            String _language= java.util.Locale.getDefault().getDisplayLanguage();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair(data, data));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // Example header: "(maker/device/model)API 19. Language English", where the language
            // is the default locale's display name.
            httppost.setHeader("User-Agent", "(" + android.os.Build.MANUFACTURER + "/" + android.os.Build.DEVICE 
            		+ "/" + android.os.Build.MODEL + ")API " + android.os.Build.VERSION.SDK_INT + ". Language " + _language);

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            _res = EntityUtils.toString(response.getEntity());
            // Strips leading and trailing whitespace such as a final newline, so callers can
            // compare the reply directly.
            _res= _res.trim();
        } catch (IOException e) {
        } finally {
            // Runs on success and on failure, closing this call's connections because the client
            // is never reused.
            httpclient.getConnectionManager().shutdown();
        }
        
		// Exceptions other than IOException are not caught here and reach the caller instead of
		// giving null.
		return _res;
    }

    //-----------------------------------------------------------------------------------------
    static public interface OnResult {
    //-----------------------------------------------------------------------------------------
    	void onResult(String results);
    }

    //-----------------------------------------------------------------------------------------
	public static class PostData extends AsyncTask<String, Void, String> {
    //-----------------------------------------------------------------------------------------
	    OnResult listener;
	
	    //-----------------------------------------------------------------------------------------
		public PostData(OnResult listener) {
	    //-----------------------------------------------------------------------------------------
	        this.listener = listener;
	    }
	
	    //-----------------------------------------------------------------------------------------
		@Override
	    protected String doInBackground(String... params) {
	    //-----------------------------------------------------------------------------------------
			return postData(params[0]);
	    }
	
	    //-----------------------------------------------------------------------------------------
		@Override
	    protected void onPostExecute(String results) {
	    //-----------------------------------------------------------------------------------------
	        if (listener != null) {
	            // The listener runs on the UI thread and must accept a null result from a failed
	            // post.
	            listener.onResult(results);
	        }
	    }
	}
}
