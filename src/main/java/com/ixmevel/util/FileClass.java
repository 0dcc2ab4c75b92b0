/*
 * Static helpers that build paths under external storage and use them to load, save and download
 * bitmaps, to write, append and read text files, to copy files and to keep a stored per-device
 * identifier. Nearly every method starts from getSdCardPath or getSdCardPathS. Both return an
 * empty string when storage is not mounted, and paths then collapse to the bare file name. Each
 * writer repeats the same directory step: mkdirs first, and if that fails, createNewFile at the
 * directory path. The static fields are shared by all callers. Many methods catch their own
 * exceptions and report failure as null, an empty string or false.
 */
package com.ixmevel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileClass 
{	
	public static String FilePath = "";
	public static String fileDirectory = "";
	/**
	 * Target directory for the Drawable overload of SaveBitmapToSD. The constructor sets it, and
	 * that overload fills it lazily when it is still empty.
	 */
	public static String imgfileDirectory = "";
	
	/**
	 * True only for the MEDIA_MOUNTED state, so a read-only mount counts as absent and every path
	 * helper returns "".
	 */
	public static Boolean SdCardExist()
	{
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}
	
	
	/**
	 * The instance keeps no state of its own; constructing one only refreshes the shared static
	 * imgfileDirectory.
	 */
	public FileClass()
	{
		
		imgfileDirectory = getSdCardPath("ImgData" 
				+ File.separator) ;
	}
	/**
	 * Returns "" when external storage is not mounted. Otherwise the path ends with a separator so
	 * callers can append a bare file name, e.g. "ImgData" gives "<root>/Ixmevel/ImgData/".
	 */
	public static String getSdCardPath(String pathname) 
	{
		String PathString = "";
		if (SdCardExist()) 
		{
			File sdcardDir = android.os.Environment.getExternalStorageDirectory();
			// Parent plus name rebuilds the storage root without a trailing separator, so exactly
			// one separator comes before "Ixmevel".
			PathString = sdcardDir.getParent()+ File.separator + sdcardDir.getName();
			PathString = PathString+File.separator+"Ixmevel"+File.separator+pathname+File.separator;
		}
		return PathString;
	}
	
	/**
	 * Same contract as getSdCardPath, but under Android/data/com.android.Ixmevel on external
	 * storage.
	 */
	public static String getSdCardPathS(String pathname) 
	{
		String PathString = "";
		if (SdCardExist()) 
		{
			File sdcardDir = android.os.Environment.getExternalStorageDirectory();
			PathString = sdcardDir.getParent()+ File.separator + sdcardDir.getName();
			PathString = PathString+File.separator+"Android"+File.separator+"data"+File.separator+"com.android.Ixmevel"+File.separator+pathname+File.separator;
		}
		return PathString;
	}
	/**
	 * Decodes at full resolution (inSampleSize 1). Returns null when the file is missing or
	 * BitmapFactory cannot decode it.
	 */
	public static Bitmap GetImgFile(String pathname)
	{
		Bitmap bitmap = null;
		File pic = new File(pathname);
		if(pic != null)
		{
			if(pic.exists())
			{
				BitmapFactory.Options options = new BitmapFactory.Options();   
			    options.inSampleSize = 1;   
			    bitmap = BitmapFactory.decodeFile(pathname, options);
			}
		}
		return bitmap;		
	}
	
	/**
	 * Resolves fname inside the Ixmevel subdirectory. When storage is unmounted, str is "" and new
	 * File("") does not exist, so the result is null.
	 */
	public static Bitmap GetImgFile(String pathname,String fname) throws OutOfMemoryError
	{
		Bitmap bitmap = null;
		try
		{
			String str = FileClass.getSdCardPath(pathname);
			File path = new File(str);
			if(path != null)
			{
				if(path.exists())
				{
					File pic = new File(str + fname);
					if(pic != null && pic.exists())
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
		                options.inSampleSize = 1;   
						bitmap = BitmapFactory.decodeFile(str + fname,options);
					}
				}
			}
		}
		catch(OutOfMemoryError error) 
		{
			// retry at half resolution
			try
			{
				String str = FileClass.getSdCardPath(pathname);
		        BitmapFactory.Options options = new BitmapFactory.Options();   
		        // A sample size of 2 halves each side. For example, a 4000x3000 ARGB_8888 image
		        // drops from 48,000,000 bytes to 2000x1500, which is 12,000,000 bytes. A second
		        // OutOfMemoryError leaves bitmap null.
		        options.inSampleSize = 2;   
		        bitmap = BitmapFactory.decodeFile(str + fname,options);
			}catch(OutOfMemoryError error1) {}
		}
		return bitmap;
	}
	
	/**
	 * Renders the drawable at its intrinsic size. ARGB_8888 keeps alpha at 4 bytes per pixel,
	 * while an OPAQUE drawable gets RGB_565 at 2 bytes per pixel. A drawable with no intrinsic
	 * size reports -1, which Bitmap.createBitmap rejects.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) 
	{
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// draw() paints into the drawable's current bounds, so they must match the new bitmap or
		// the output may be empty or clipped.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	/**
	 * Saves the drawable as a JPEG at quality 100 under imgfileDirectory. Every failure returns
	 * quietly, with at most a printed stack trace.
	 */
	public static void SaveBitmapToSD(Drawable drawable,String fname)
	{
		Bitmap bm = drawableToBitmap(drawable);
		if(bm != null)
		{
			if(imgfileDirectory == "")
			{
				imgfileDirectory  = FileClass.getSdCardPath("ImgData") ;
			}
			
			File dirFile = new File(imgfileDirectory);
	    	if(!dirFile.exists())
	    	{
	    		// When mkdirs fails, a plain file is created at the directory path instead. Only
	    		// an IOException from that fallback aborts the save.
	    		if(!dirFile.mkdirs())
	    		{
	    			try   
	    			{  
	    				dirFile.createNewFile();  
	    			}   
	    			catch (IOException e)    
	    			{  
	    				e.printStackTrace();    
	    				return;
	    			}  
	    		}
	    	}
	    	File f = new File(imgfileDirectory + fname );
			try 
			{
				// createNewFile does nothing if the file already exists; the FileOutputStream
				// below truncates it either way.
				f.createNewFile();
			}
			catch (IOException e){ e.printStackTrace(); }
			FileOutputStream fOut = null;
			
			try 
			{
				fOut = new FileOutputStream(f);
			}
			catch (FileNotFoundException e) {e.printStackTrace();}
			// The stream stays null only when opening it threw, so the save stops without writing.
			if(fOut == null)
			{
				return;
			}
			// JPEG has no alpha channel, so transparent areas of an ARGB_8888 bitmap do not
			// survive.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try 
			{
				fOut.flush();
			}
			catch (IOException e) {e.printStackTrace();}
			try 
			{
				fOut.close();
			}
			catch (IOException e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Same save sequence as the Drawable overload, but the directory comes from PathName and
	 * quality is fixed at 80.
	 */
	public static void SaveBitmapToSD(Bitmap bm,String PathName,String fname)
	{		
		if(bm != null)
		{
			String Str = FileClass.getSdCardPath(PathName) ;
						
			File dirFile = new File(Str);
	    	if(!dirFile.exists())
	    	{
	    		if(!dirFile.mkdirs())
	    		{
	    			try   
	    			{  
	    				dirFile.createNewFile();  
	    			}   
	    			catch (IOException e)    
	    			{  
	    				e.printStackTrace();    
	    				return;
	    			}  
	    		}
	    	}
	    	File f = new File(Str + fname );
			try 
			{
				f.createNewFile();
			}
			catch (IOException e){ e.printStackTrace(); }
			FileOutputStream fOut = null;
			
			try 
			{
				fOut = new FileOutputStream(f);
			}
			catch (FileNotFoundException e) {e.printStackTrace();}
			if(fOut == null)
			{
				return;
			}
			bm.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
			try 
			{
				fOut.flush();
			}
			catch (IOException e) {e.printStackTrace();}
			try 
			{
				fOut.close();
			}
			catch (IOException e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Downloads ImageUrl into the Ixmevel subdirectory PathName as fname, then decodes the saved
	 * file. It returns null if directory setup or the reopen fallback fails. Connection and read
	 * errors propagate as IOException.
	 */
	public static Bitmap SaveDownloadImage(String PathName, String fname, String ImageUrl) throws IOException
	{
		String Str = FileClass.getSdCardPath(PathName) ;
		File dirFile = new File(Str);
				
    	if(!dirFile.exists())
    	{
    		if(!dirFile.mkdirs())
    		{
    			try   
    			{  
    				dirFile.createNewFile();  
    			}   
    			catch (IOException e)    
    			{  
    				e.printStackTrace();    
    				return null;
    			}  
    		}
    	}
    	File f = new File(Str + fname);
		URL myURL = new URL(ImageUrl);
		HttpURLConnection conn = (HttpURLConnection)myURL.openConnection();
		// Only the connect timeout is set. With no read timeout, a stalled transfer can block the
		// calling thread while reading.
		conn.setConnectTimeout(6 * 1000);
		conn.setRequestMethod("GET");
		
		conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        conn.setRequestProperty("Accept-Language", "zh-CN");
        conn.setRequestProperty("Referer", ImageUrl);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
        conn.setRequestProperty("Connection", "Keep-Alive");
        					
		conn.connect();
		// HttpURLConnection throws here for error status codes, so nothing is written for a failed
		// request.
		InputStream is = conn.getInputStream();
		FileOutputStream fos = null;
		try
		{
			try
			{
				fos = new FileOutputStream(f);
			}
			catch(FileNotFoundException e)
			{
				// recreate the directory and try once more
				try                               
				{
					// File.delete removes a directory only when it is empty. This mainly clears a
					// plain file left at the directory path by the createNewFile fallback, so
					// mkdirs can succeed.
					DelFile(Str);
					File dirFile1 = new File(Str);
					if(!dirFile1.exists())
					{
						if(!dirFile1.mkdirs())
						{
							try   
							{  
								dirFile1.createNewFile();  
							}   
							catch (IOException e1)    
							{  
								e1.printStackTrace();    
								return null;
							}
						}
					}
					File f1 = new File(Str + fname);
					fos = new FileOutputStream(f1);
				}
				catch(Exception ee)
				{
					// Any failure in this second attempt returns null. The finally block still
					// closes the input stream and disconnects.
					return null;
				}
			}
			int numread = 0;
			int bytecount = 0;
		
			// Copies in 128-byte chunks until read returns -1 at end of stream; a zero-length read
			// also ends the loop.
			byte buf[] = new byte[128];
		
			do
			{
				numread = is.read(buf);
			
				if(numread <= 0)
				{
					break;
				}
				else
				{
					fos.write(buf,0, numread);
					bytecount += numread;
				}
			}
			while(true);
		}
		finally
		{
			// Runs whether the copy finished or threw, so the connection and both streams are
			// released on every path out of the try.
			is.close();
			if(fos != null)
			{
				fos.close();
			}
			conn.disconnect();
		}
		
		try
		{
			is.close();
			System.out.println("Download is over!!!!!!"); 
		}
		catch(Exception ex)
		{
			Log.e("e", "error: " + ex.getMessage(), ex);
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1; 
		// Decodes the file just written rather than the network stream. A response that is not an
		// image gives null.
		return BitmapFactory.decodeFile(Str + fname, options);
	}
	
	/**
	 * Same as the three-argument overload, but the caller sets JPEG quality, the 0–100 scale that
	 * Bitmap.compress takes.
	 */
	public static void SaveBitmapToSD(Bitmap bm,String PathName,String fname,int quality)
	{		
		if(bm != null)
		{
			String Str = FileClass.getSdCardPath(PathName) ;
						
			File dirFile = new File(Str);
	    	if(!dirFile.exists())
	    	{
	    		if(!dirFile.mkdirs())
	    		{
	    			try   
	    			{  
	    				dirFile.createNewFile();  
	    			}   
	    			catch (IOException e)    
	    			{  
	    				e.printStackTrace();    
	    				return;
	    			}  
	    		}
	    	}
	    	File f = new File(Str + fname );
			try 
			{
				f.createNewFile();
			}
			catch (IOException e){ e.printStackTrace(); }
			FileOutputStream fOut = null;
			
			try 
			{
				fOut = new FileOutputStream(f);
			}
			catch (FileNotFoundException e) {e.printStackTrace();}
			if(fOut == null)
			{
				return;
			}
			bm.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
			try 
			{
				fOut.flush();
			}
			catch (IOException e) {e.printStackTrace();}
			try 
			{
				fOut.close();
			}
			catch (IOException e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Builds the File only. It does not check existence or create any directory.
	 */
	public static File GetFile(String PathName,String fname)
	{
		String str = FileClass.getSdCardPath(PathName);
		return new File(str + fname);
	}
	
	/**
	 * Makes sure both the directory and an empty target file exist, then returns the full path. It
	 * returns "" only when the directory fallback throws; with storage unmounted it returns fname
	 * alone.
	 */
	public static String GetVideoPath(String PathName,String fname)
	{
		String str = FileClass.getSdCardPath(PathName);
		File dirFile = new File(str);
    	if(!dirFile.exists())
    	{
    		if(!dirFile.mkdirs())
    		{
    			try   
    			{  
    				dirFile.createNewFile();  
    			}   
    			catch (IOException e)    
    			{  
    				e.printStackTrace();    
    				return "";
    			}  
    		}
    	}
    	File f = new File(str + fname );
		try 
		{
			f.createNewFile();
		}
		catch (IOException e){ e.printStackTrace(); }
		
		return (str + fname);
	}
	/**
	 * Creates the directory but not the file. Unlike GetVideoPath, it returns "" when storage is
	 * unmounted.
	 */
	public static String GetVideoPathOnly(String PathName,String fname)
	{
		String str = FileClass.getSdCardPath(PathName);
		File dirFile = new File(str);
    	if(!dirFile.exists())
    	{
    		if(!dirFile.mkdirs())
    		{
    			try   
    			{  
    				dirFile.createNewFile();  
    			}   
    			catch (IOException e)    
    			{  
    				e.printStackTrace();    
    				return "";
    			}  
    		}
    	}
    	
		return (str.equals("")?"":(str+fname));
	}
	
	/**
	 * Returns false when nothing exists at the path or when it names a non-empty directory.
	 */
	public static boolean DelFile(String pathname)
	{
		File file = new File(pathname);
		return file.delete();
	}
	
	/**
	 * Appends a timestamped line to a log file, but only when ConfigManager.DebugMode is set;
	 * otherwise it returns false without touching storage. Any exception also gives false.
	 */
	public static Boolean WriteTxtFileEx(String path, String name, String txt)
	{
		if(!ConfigManager.DebugMode)
		{
			return false;
		}
		boolean isNewLog = false;
		try
		{
			String dirPath = getSdCardPath(path);
			
	        File _dir = new File(dirPath);
    		if (!_dir.exists())
    		{
    			_dir.mkdirs();
    		}
    		File _f = new File(dirPath + name);
    		if (!_f.exists())
    		{
    			_f.createNewFile();
    			isNewLog = true;
    		}
    		
    		// start a fresh log once it grows too large
    		if(_f.length()>1024000)
    		{
    			_f.delete();
    			
    			_f = new File(dirPath + name);
        		if (!_f.exists())
        		{
        			_f.createNewFile();
        		}
    			
    			isNewLog = true;
    		}
    		
    		OutputStreamWriter osw = new OutputStreamWriter(
            		new FileOutputStream(_f,true));
    		// Colon-separated fields down to milliseconds, wrapped in brackets at the start of
    		// each entry.
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss.SSS");    
	        Date curDate=new Date(System.currentTimeMillis());
	        String tim = formatter.format(curDate); 
    		// isNewLog is true only when the file was just created or reset, so the device header appears
    		// once at the top of each log.
    		if(isNewLog)
    		{
    			osw.write("[deviceid]:"+DataManager.deviceid+"\r\n");
    			osw.write("[tel]:"+DataManager.tel+"\r\n");
    			osw.write("[imei]:"+DataManager.imei+"\r\n");
    			osw.write("[imsi]:"+DataManager.imsi+"\r\n");
    			osw.write("[VerNow]:"+DataManager.VerNow+"\r\n");
    			osw.write("[ClientType]:Android\r\n");
    			osw.write("[Device]:"+Build.MODEL+"\r\n");
    			osw.write("[OS]:"+Build.VERSION.RELEASE+"\r\n");
    		}
    		osw.write("["+tim+"]"+txt+"\r\n");
    		osw.close();
		}
		catch (Exception e) 
		{
    		return false;
		}
		return true;
	}
	
	
	/**
	 * Replaces the whole file: the stream is opened without append, so earlier content is
	 * truncated. Text is written in the platform default charset.
	 */
	public static Boolean WriteTxtFile(String path, String name, String txt)
	{
		try
		{
			String dirPath = getSdCardPath(path);
			
	        File _dir = new File(dirPath);
    		if (!_dir.exists())
    		{
    			_dir.mkdirs();
    		}
    		File _f = new File(dirPath + name);
    		if (!_f.exists())
    		{
    			_f.createNewFile();
    		}
    		
    		OutputStreamWriter osw = new OutputStreamWriter(
            		new FileOutputStream(_f));
    		osw.write(txt);
    		osw.close();
		}
		catch (Exception e) 
		{
    		return false;
		}
		
		return true;
	}
	
	
	/**
	 * Writes under the Android/data path from getSdCardPathS. append chooses between adding to the
	 * end and replacing the content.
	 */
	public static Boolean WriteTxtFileS(String path, String name, String txt,boolean append)
	{
		try
		{
			String dirPath = getSdCardPathS(path);
			
	        File _dir = new File(dirPath);
    		if (!_dir.exists())
    		{
    			_dir.mkdirs();
    		}
    		File _f = new File(dirPath + name);
    		if (!_f.exists())
    		{
    			_f.createNewFile();
    		}
    		
    		OutputStreamWriter osw = new OutputStreamWriter(
            		new FileOutputStream(_f,append));
    		osw.write(txt);
    		osw.close();
		}
		catch (Exception e) 
		{
    		return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the whole file decoded with the platform default charset. A missing file or any
	 * exception gives "". The directory is created as a side effect even though the method only
	 * reads.
	 */
	public static String ReadTxtFileS(String path, String name)
	{
		String s = "";
		try
		{
			String dirPath = getSdCardPathS(path);
			
	        File _dir = new File(dirPath);
        	if (!_dir.exists())
        	{
        		_dir.mkdirs();
        	}
        	File _f = new File(dirPath + name);
        	if (_f.exists())
        	{
        	    FileInputStream fins = new FileInputStream(_f);   
        	    ByteArrayOutputStream bouts = new ByteArrayOutputStream();   
        	    byte[] buf = new byte[1024];   
        	    int len = 0;   
        	    while ((len = fins.read(buf)) != -1) 
        	    {   
        	    	bouts.write(buf, 0, len);   
        	    }   
        	    byte[] data = bouts.toByteArray();
        	    fins.close();
        	    bouts.close();
        	    return new String(data);
        	}
		}
		catch(Exception ex) 
		{}
		
		return s;
	}
	
	
	/**
	 * A missing file or any read error yields "", so callers cannot tell an empty file from an
	 * absent one.
	 */
	public static String ReadTxtFile(String path, String name)
	{
		String s = "";
		try
		{
			String dirPath = getSdCardPath(path);
			
	        File _dir = new File(dirPath);
        	if (!_dir.exists())
        	{
        		_dir.mkdirs();
        	}
        	File _f = new File(dirPath + name);
        	if (_f.exists())
        	{
        	    FileInputStream fins = new FileInputStream(_f);   
        	    ByteArrayOutputStream bouts = new ByteArrayOutputStream();   
        	    byte[] buf = new byte[1024];   
        	    int len = 0;   
        	    while ((len = fins.read(buf)) != -1) 
        	    {   
        	    	bouts.write(buf, 0, len);   
        	    }   
        	    byte[] data = bouts.toByteArray();
        	    fins.close();
        	    bouts.close();
        	    // Same as ReadTxtFileS but under the Ixmevel directory, with the default charset.
        	    return new String(data);
        	}
		}
		catch(Exception ex) 
		{}
		
		return s;
	}
	
	
	/**
	 * Sizes the buffer from available() and fills it with one read, then decodes it as UTF-8.
	 * Errors are printed and leave s as "".
	 */
	public static String ReadTxtFileRaw(Context context, int Id)
	{
		String s = "";
		try
		{
			try
			{
				InputStream in=context.getResources().openRawResource(Id);
				int length=in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);
				s = EncodingUtils.getString(buffer, "UTF-8");
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		}
		catch(Exception ex) 
		{
			s = "";
		}
		
		return s;
	}
	
	/**
	 * Opens in append mode and creates the directory and file as needed. Any exception returns
	 * false.
	 */
	public static Boolean AppendTxtFile(String path, String name, String txt)
	{
		try
		{
			String dirPath = getSdCardPath(path);
			
	        File _dir = new File(dirPath);
    		if (!_dir.exists())
    		{
    			_dir.mkdirs();
    		}
    		File _f = new File(dirPath + name);
    		if (!_f.exists())
    		{
    			_f.createNewFile();
    		}
    		OutputStreamWriter osw = new OutputStreamWriter(
            		new FileOutputStream(_f,true));
    		osw.write(txt);
    		osw.close();
		}
		catch (Exception e) 
		{
    		return false;
		}
		
		return true;
	}
	
	/**
	 * Keeps a JSON array of single-key objects in the Android/data file. Each key is imei
	 * concatenated with imsi. An existing entry's value is returned unchanged. Otherwise a new
	 * value is built, stored, and the whole array rewritten. A JSON parse error returns "". If
	 * WriteTxtFileS fails, the new value is still returned but not saved, so the next call builds
	 * another.
	 */
	public static String GetImeiImsi(String path,String name,String imei,String imsi,boolean isImei)
	{
		String stim = "";
		try
		{
			JSONArray arr = null;
			String str = ReadTxtFileS(path,name);
			if(!str.equals(""))
			{
				arr = new JSONArray(str);
			}
			else
			{
				arr = new JSONArray();
			}
			
			for(int i=0;i<arr.length();i++)
    		{
				// Matching uses the concatenated string. For example, imei "12" with imsi "3" and
				// imei "1" with imsi "23" share the key "123".
				if(arr.getJSONObject(i).has(imei+imsi))
				{
					stim = arr.getJSONObject(i).getString(imei+imsi);
					return stim;
				}
    		}
			
			// The 17-digit timestamp makes a new value unique to the millisecond. With isImei true
			// and imei "A", the result is "A" followed by those digits.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");    
	        Date curDate=new Date(System.currentTimeMillis());
	        String tim = formatter.format(curDate); 
	        JSONObject item = new JSONObject();
	        if(isImei)
	        {
	        	stim = imei+tim;
	        }
	        else
	        {
	        	stim = imsi+tim;
	        }
			item.put(imei+imsi, stim);
			arr.put(item);
			WriteTxtFileS(path,name,arr.toString(),false);
		}
		catch(Exception ex) 
		{}
		
		return stim;
	}
	
    /**
     * Returns false for a missing, non-regular or unreadable source, or on any I/O exception. The
     * target's parent directories are created first.
     */
    public static boolean copyfile(File fromFile, File toFile,Boolean rewrite)
    {
        if(!fromFile.exists())
        {
            return false;
        }
        if(!fromFile.isFile())
        {
            return false;
        }
        if(!fromFile.canRead())
        {
            return false;
        }
        if(!toFile.getParentFile().exists())
        {
            toFile.getParentFile().mkdirs();
        }
        // rewrite only deletes the target in advance. The FileOutputStream below truncates an
        // existing target even when rewrite is false.
        if(toFile.exists() && rewrite)
        {
            toFile.delete();
        }
        
        try 
        {
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while((c = fosfrom.read(bt))>0)
            {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
        } 
        catch (Exception ex) 
        {
            return false;
        }
        return true;
    }
    
	/**
	 * Returns the length in bytes, or 0 when nothing exists at the path.
	 */
	public static long GetFileSize(String filepath)
	{
		File f = new File(filepath);
		long size = 0;
		if(f != null)
		{
			if(f.exists())
			{
				size = f.length();
			}
		}
		return size;
	}
}
