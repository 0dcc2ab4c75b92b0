package com.ixmevel.parser;

import org.json.JSONException;

/**
 * Json解析者基类 
 * Turns one JSON string into a T; subclasses may throw JSONException on malformed input.
 */  
public abstract class BaseParser<T> {
	 
    /** 
     * 解析Json成对象 
     */  
    public abstract T parseJSON(String jsonData) throws JSONException;  
  
}
