package com.ixmevel.parser;

import org.json.JSONException;

/**
 * Json解析者基类 
 */  
public abstract class BaseParser<T> {
	 
    /** 
     * 解析Json成对象 
     */  
    public abstract T parseJSON(String jsonData) throws JSONException;  
  
}
