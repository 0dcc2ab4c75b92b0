/*
 * Runs a multipart/form-data POST upload on its own thread. The constructor stores the URL, the
 * file and a JSON text of form fields; run() writes each JSON field as a text part, then the file
 * as part "upload", then reads the reply. Progress, cancellation and outcome live in static fields
 * shared by every instance, so another thread cancels by setting m_stop and reads _uploadbyte for
 * progress. The optional Handler gets the outcome, and a non-empty 200 reply body is broadcast as
 * the "Data" extra of a "CreateAct" intent.
 */
package com.ixmevel.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class FileUpLoad extends Thread{
	/**
	 * Message.what codes sent to the Handler: 10 after success, 11 after an error or a cancel.
	 */
	static public int FileUpLoadOk = 10;
	static public int FileUpLoadError  = 11;
	static public int FileUpLoadProgress  = 12;
	private 	File file;
	/**
	 * Cancel flag, checked around each 1024-byte write; run() clears it at start and sets it back
	 * to true on exit, so true also means idle.
	 */
	static public Boolean m_stop = false;
	static public Boolean b_isRun = false;
	/**
	 * Optional receiver of the outcome; run() sets it to null on exit.
	 */
	public Handler hander = null;
	static public String url = "";
	public HttpURLConnection con = null;
	/**
	 * Bytes of the file part written so far; field parts are not counted.
	 */
	static public long _uploadbyte = 0;
	/**
	 * Form fields as JSON object text; a new instance replaces it for any upload that has not yet
	 * parsed it.
	 */
	static public String msg = "";
	static public int res = 0;
	static public String error = "";
	
	public Context _context = null;
	
	public FileUpLoad(Context context,String urlstr,final File file,String _msg){
		url = urlstr;
		this.file = file;		
		_uploadbyte = 0;
		
		_context = context;
		
		msg = _msg;
	}
	/**
	 * Callers check hander for null before calling.
	 */
	private void SendMessage(int what, Handler hander, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		hander.sendMessage(msg);
	}
	public void run(){
		// Reset the shared flags so a cancel left from an earlier upload does not stop this one.
		m_stop = false;
		b_isRun = true;
		error = "";
		

boolean ok = true;
StringBuilder sb = new StringBuilder();
try{
	String MULTIPART_FORM_DATA = "multipart/form-data";
	String BOUNDARY = UUID.randomUUID().toString();
	BOUNDARY = "######";
	String PREFIX = "--", LINE_END = "\r\n";
	con = (HttpURLConnection) new URL(url).openConnection();
	// Chunked mode lets the body stream without a known length, so the file is never held whole in
	// memory.
	con.setChunkedStreamingMode(4096); 
	con.setDoInput(true);
	con.setDoOutput(true);
	con.setUseCaches(false);
	con.setRequestMethod("POST");
	
	con.setRequestProperty("Connection", "Keep-Alive");
	con.setRequestProperty("Accept","audio/amr,audio/mpeg,image/x-xbitmap, image/x-png, image/pjpeg, */*");
	con.setRequestProperty("Accept-Encoding", "identity"); 
	con.setRequestProperty("Charset", "UTF-8");
	
	con.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
                + ";boundary=" + BOUNDARY);
	
	OutputStream out = con.getOutputStream();
	
	// Each JSON key becomes one text part; e.g. {"uid":"7"} writes the boundary line, a
	// Content-Disposition naming uid, a blank line, then 7. If msg is not valid JSON the exception
	// is swallowed, any parts already written stay, and the file part still follows.
	try{
		JSONObject jso = new JSONObject(msg);
		Iterator it = jso.keys();
		while( it.hasNext() ){
			String ks = it.next().toString();
			String vs = jso.get(ks).toString();
			out.write(( PREFIX + BOUNDARY + LINE_END ).getBytes());
			out.write(("Content-Disposition: form-data; name=\""+ ks +"\"" + LINE_END).getBytes());
			out.write(LINE_END.getBytes());
			out.write(vs.getBytes());
			out.write(LINE_END.getBytes());
		}
	}catch(Exception e1){}

	RandomAccessFile raf = new RandomAccessFile(file, "r");
	byte[] buf = new byte[1024];
	raf.seek(0);
	
	_uploadbyte = 0;

	out.write(( PREFIX + BOUNDARY + LINE_END ).getBytes());
	out.write(("Content-Disposition: form-data; name=\"upload\"; filename=\""+file.getName()+"\"" + LINE_END).getBytes());
	out.write(LINE_END.getBytes());
	// m_stop is tested both before and after each write, so a cancel takes effect within one
	// 1024-byte block.
	while (true) {
		int len = raf.read(buf);
		if (len == -1 || m_stop)
			break;

		out.write(buf, 0, len);
		out.flush();
		_uploadbyte +=len;
		if( m_stop){
			break;
		}
	}
	raf.close();
	// The closing boundary goes out only when the whole file was sent.
	if( !m_stop){
		out.write(LINE_END.getBytes());
		out.write(( PREFIX + BOUNDARY + PREFIX + LINE_END ).getBytes());
	
		out.flush();
	}
	// On cancel no reply is read; the Handler gets code 11 with the cancel text, and run() returns
	// without the broadcast or the Ok message.
	if( m_stop ){
		try{out.close();	}catch(Exception e){}
		try{con.disconnect();	}catch(Exception e){}
		android.util.Log.i("FileUpLoad","FileUpLoadCancel");
		try{
			if( hander != null){
				SendMessage(FileUpLoadError,hander,"上传已被取消");
			}
			hander = null;
		}catch(Exception e0){}
		
		file = null;	

		m_stop = true;
		b_isRun = false;
		
		_context = null;

		
		android.util.Log.i("FileUpLoad","===============FileUpLoadOut================");		
		return;
	}
	
	
	try{
		// Only a 200 reply is read. Any other code is the server's refusal: an error, not Ok.
		int res = con.getResponseCode();
		if( res == HttpURLConnection.HTTP_OK){
			InputStreamReader ins = new InputStreamReader(con.getInputStream(), "UTF-8");
			for (int ch; (ch = ins.read()) != -1;) {
				sb.append((char) ch);
			}
		}else{
			error = "FileUpLoadError";
			if( hander != null){
				SendMessage(FileUpLoadError,hander,"上传错误");
			}
		}
		try{out.close();	}catch(Exception e){}
		try{con.disconnect();con = null;	}catch(Exception e){}
		
		// an empty response skips the broadcast
		if( sb.toString().equals("")){
			ok = false;
		}else{
			android.util.Log.i("FileUpLoadRev",sb.toString());
		}
	}catch(Exception e){
		error = "FileUpLoadError";		
		if( hander != null){
			SendMessage(FileUpLoadError,hander,"上传错误");
		}
		
		ok = false;
	}
}catch(Exception e){
	error = "FileUpLoadError";
	
	if( hander != null){
		SendMessage(FileUpLoadError,hander,"上传错误");
	}
	ok = false;
}
	// Broadcast only when ok stayed true, i.e. a 200 reply with a non-empty body, and only if a
	// Context was given.
	if( ok ){
		try {
			Intent intent = new Intent("CreateAct");
			intent.putExtra("Data", sb.toString());

			if( _context != null){
				_context.sendBroadcast(intent);
			}
		} catch (Exception e) {}	
	}
	String nam = "";
	// Guarded so the final message can still be built when file is null.
	try{nam = file.getName();}catch(Exception e){}
	// Ok depends only on error being empty, not on ok: a non-200 reply has set error above.
	if( hander != null && error.equals("")){
		SendMessage(FileUpLoadOk,hander,nam + "上传完成");		
	}
		
	// m_stop true and b_isRun false mark the uploader idle for callers polling these fields.
	file = null;	

	m_stop = true;
	b_isRun = false;
	
	_context = null;
	hander = null;

	
	android.util.Log.i("FileUpLoad","===============FileUpLoadOut================");
	}

}
