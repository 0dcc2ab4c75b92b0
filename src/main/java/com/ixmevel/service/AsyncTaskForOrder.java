/*
 * Posts an order request in the background and reports the outcome on OrderActivity.
 * doInBackground takes the URL, a fastjson body and the activity, in that order, and returns the
 * reply text. onPostExecute shows a toast and closes the activity on success.
 */
package com.ixmevel.service;

import com.alibaba.fastjson.JSONObject;
import com.ixmevel.ui.activity.OrderActivity;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.Log;
import com.ixmevel.util.ToastUtils;
import com.ixmevel.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;

public class AsyncTaskForOrder extends AsyncTask<Object, Void, Object>{
	private static final String TAG = AsyncTaskForOrder.class.getSimpleName();
	private String mUrl = "";
	private JSONObject mParam;
	private OrderActivity myContext;
	
    @Override
    protected Object doInBackground(Object... arg0) {
    	mUrl = (String) arg0[0];
        mParam = (JSONObject) arg0[1];
        myContext = (OrderActivity) arg0[2];
		BufferedReader br = null;
		// Stays empty when Post returns null or throws IOException. onPostExecute treats the empty
		// string as no connection.
		String result = "";
		try {
			br = Post.post(mUrl, mParam.toString());
			if(br!=null){
				result = Utils.bufferedReader2String(br);
			}
			Log.i(TAG, "result=====>"+result);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return result;
    	
    }
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if(result.equals("")){
        	ToastUtils.show(myContext, "无网络连接");
        }else{
            // The reply must carry Success and FailInfo. When Success is false, the server's
            // FailInfo text is shown and the screen stays open.
            JSONObject json_result = (JSONObject) JSONObject.parse(result.toString());
            boolean b_result = json_result.getBoolean("Success");
            String str_failInfor = json_result.getString("FailInfo");
            if(b_result){
            	ToastUtils.show(myContext, "预约成功！");
            	myContext.finish();
            }else{
            	ToastUtils.show(myContext, str_failInfor);
            }
        }
   
    }
}
