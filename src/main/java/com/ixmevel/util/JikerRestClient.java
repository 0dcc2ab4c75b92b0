/*
 * Wraps one shared AsyncHttpClient in static GET and POST helpers that first ask NetworkUtil
 * whether the network is usable. If not, they show the network-error toast and send nothing, so
 * the response handler is never called. Requests run asynchronously and results arrive only
 * through the given handler.
 */
package com.ixmevel.util;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixmevel.R;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class JikerRestClient {
    /**
     * One client serves every call, so its settings apply to all requests made here.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    
    
    /**
     * Exceptions from starting the request are printed, and the URL is logged either way.
     */
    public static void get(String url,Context context,AsyncHttpResponseHandler responseHandler) {
        if (NetworkUtil.isNetworkValidate(context)) {
	    	try{
	    		client.get(url, null, responseHandler);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	Log.e("ok","getRequest"+url);
    	}else{
    		Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    	}
    }

    public static void post(String url, Header[] headers,HttpEntity params,Context context,String contentType,AsyncHttpResponseHandler responseHandler) {
    	if (NetworkUtil.isNetworkValidate(context)) {
    		client.post(context,url, headers,params,contentType,responseHandler);
    	}else{
    		Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    	}
    }
    public static void post(String url, HttpEntity params,Context context,String contentType,AsyncHttpResponseHandler responseHandler) {
    	if (NetworkUtil.isNetworkValidate(context)) {	    	
    		client.post(context,url, params,contentType, responseHandler);
    	}else{
    		Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    	}
    }  
}
