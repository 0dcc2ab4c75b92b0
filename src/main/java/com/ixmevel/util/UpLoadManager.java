/*
 * Manages one file upload through static state. SetFileUpLoadManager stores the URL, handler,
 * path, context and a JSON message, and must be called before start(). run() then creates and
 * starts a FileUpLoad worker and, every second, sends FileUpLoadProgress messages carrying
 * FileUpLoad._uploadbyte to the handler until FileUpLoad.b_isRun turns false. stopUpload signals
 * the worker and waits for it to end. Because all state is static, only one upload can be tracked
 * at a time.
 */
package com.ixmevel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.json.JSONObject;

public class UpLoadManager extends Thread {
	public static FileUpLoad _FileUpLoad = null;  //上传线程对象
	public static int curPosition=0; //定义进度条当前位置
	public static String filePath;
	public static String fileName;
	public static String title;
	public static Handler _Handler=null;
	public static long fileSize=0;
	public static Boolean b_isRun=false;
	public static String msg="";
	public static Context context=null;
	//设置上传参数
	public static void SetFileUpLoadManager(Context _context,String urlStr,String _filePath,JSONObject _msg,Handler handler){
	
		FileUpLoad.url=urlStr;
		_Handler=handler;
		filePath=_filePath;
		fileName=DataManager.GetName(filePath);
		context=_context;
		curPosition=0;
		// _msg must not be null. It is stored as its JSON text.
		msg = _msg.toString();
	}
	public static boolean isUploading() {
		// Returns false when there is no worker, even if the running flag is still set.
		if (_FileUpLoad == null)
			return false;
		return FileUpLoad.b_isRun;
	}
	public static void stopUpload(){
		try{
			
			if(_FileUpLoad != null){
			  FileUpLoad.m_stop=true;
			  try{
				  _FileUpLoad.interrupt();
			  }catch (Exception ex) {	
			  }
			  // Blocks the calling thread in one-second steps until the worker clears b_isRun,
			  // re-sending the stop signal on each pass.
			  while(_FileUpLoad != null && FileUpLoad.b_isRun == true){
				  FileUpLoad.m_stop=true;
				  _FileUpLoad.interrupt();
				  try{
					  Thread.sleep(1000);
				  }catch (InterruptedException ex) {  
				  }
		  }
		  System.gc();
		}
	  }
	  catch (Exception ex) {
	   try{
		android.util.Log.i("_FileDownLoad",ex.getMessage());
	   }catch (Exception ec) {	}
	  }
	}

	@Override
	public void run() {
		try {
			b_isRun=true;
			android.util.Log.i("UpLoadManager","===============UpLoadManagerStart================");
			URL url = null;
			// 网页连接
			url = new URL(FileUpLoad.url);
			// openConnection only creates the connection object. A malformed URL throws here, and
			// the catch below ends the run with the state reset.
			url.openConnection(); //打开网络连接

			fileSize = FileClass.GetFileSize(filePath);
			//生成本地目录
			String folder = FileClass.getSdCardPath("Data");
			File floder = new File(folder);
			if (!floder.exists()) {
				if (!floder.mkdirs()) {
					try {
						floder.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			File file = new File(filePath);
			// Setting the flag before start() keeps the polling loop below from seeing false and
			// exiting before the worker begins.
			FileUpLoad.b_isRun=true;
			_FileUpLoad = new FileUpLoad(this.context, FileUpLoad.url, file,msg);
			_FileUpLoad.hander=_Handler;
			// The message is cleared once handed over, so a later run without a new
			// SetFileUpLoadManager sends an empty message.
			msg = "";
			_FileUpLoad.start();
			Message message;
			while( FileUpLoad.b_isRun){
				if (_Handler != null &&  _FileUpLoad != null ) {
					message=new Message();
					message.what = FileUpLoad.FileUpLoadProgress;
					message.obj= FileUpLoad._uploadbyte;
					_Handler.sendMessage(message);
				}
				sleep(1000);
			}
			// Clearing the worker reference makes isUploading return false and stops stopUpload's
			// wait.
			_FileUpLoad=null;
			b_isRun=false;
		} catch (Exception ex) {
			_FileUpLoad=null;
			b_isRun=false;
		}
		 android.util.Log.i("UpLoadManager","===============UpLoadManagerOut================");
	}
}
