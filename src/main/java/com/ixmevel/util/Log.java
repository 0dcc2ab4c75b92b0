/*
 * Thin wrapper over android.util.Log whose methods log only while isDebug is true, turning any
 * message into text by concatenation, so null prints as "null". Overloads without a tag build one
 * from the calling class and method through tag(), which costs a stack walk per call; tagged
 * overloads use the given tag as is.
 */
package com.ixmevel.util;

/** 
* 日志类
*/ 
public class Log {
	
	//开关
	private static final boolean isDebug = true;  
	/**
	 * Prefix of every generated tag.
	 */
	private static final String TAG = "Ixmevel";  
  
	//获取前缀：“Ixmevel_Activity_onCreate()”
	public static String tag(){
		// Walks the stack of a fresh exception and takes the first frame outside this class, so
		// the tag names the caller, e.g. "Ixmevel_MainActivity_onCreate()". If no such frame
		// exists, the result ends in "_null".
		StackTraceElement[] elements = (new Exception()).getStackTrace();  
        String tag = null;  
        for (int i = 0; i < elements.length; i++) {  
            if (!elements[i].getClassName().equals(Log.class.getName())) {  
                String[] tokens = elements[i].getClassName().split("\\.");  
                tag = tokens[tokens.length - 1] + "_" + elements[i].getMethodName() + "()";  
                break;  
            }  
        }
		return TAG+"_"+tag;
	}
	
    /**
     * Logs at error level under the given tag, gated by isDebug like every other method here.
     */
    public static void forceLogError(String tag, Object msg) { 
    	if (isDebug){
            android.util.Log.e(tag, "" + msg);  
            }
    }  
    
    
    /**
     * The frame tag() finds is the caller of e(), since e() belongs to Log and is skipped.
     */
    public static void e(Object msg) {
        if (isDebug)
            android.util.Log.e(tag(), "" + msg);  
    }  
  
    public static void e(String tag, Object msg) {
        if (isDebug)
            android.util.Log.e(tag, "" + msg);  
    }
    
    /**
     * Logs only when both isDebug and log are true, so a caller can silence single call sites.
     */
    public static void e(String tag, Object msg,boolean log) { 
    	if (isDebug&&log)  
            android.util.Log.e(tag, "" + msg);  
    } 
   
    
    public static void v(Object msg) {
        if (isDebug)
            android.util.Log.v(tag(), "" + msg);  
    }  
  
    public static void v(String tag, Object msg) {  
        if (isDebug)
            android.util.Log.v(tag, "" + msg); 
    }  
  
    public static void d(Object msg) {
        if (isDebug)
            android.util.Log.d(tag(), "" + msg);  
    }  
  
    public static void d(String tag, Object msg) {
        if (isDebug)
            android.util.Log.d(tag, "" + msg);  
    }  
  
    public static void i(Object msg) {
        if (isDebug)
            android.util.Log.i(tag(), "" + msg);  
    }  
  
    public static void i(String tag, Object msg) { 
    	if (isDebug)
            android.util.Log.i(tag, "" + msg);  
    }  
  
    public static void w(Object msg) {
        if (isDebug)
            android.util.Log.w(tag(), "" + msg);  
    }  
  
    public static void w(String tag, Object msg) {
        if (isDebug)
            android.util.Log.w(tag, "" + msg);  
    }  

}
