/*
 * A plain record for one list entry, with public fields set through either init overload.
 */
package com.ixmevel.util;

public class RecordListData {
	
	public String Target;
	public int Type;
	public String Cost;
	public String TimeStr;
	public String AudioUrl="";
	public String Description="";
	public long Id=0;
	public void init(long id,String _Target,String _Cost,String _TimeStr,int _Type,String _Description,String _AudioUrl){
		Id = id;
		Target = _Target;
		Cost = _Cost;
		TimeStr = _TimeStr;
		Type = _Type;
		AudioUrl = _AudioUrl;
		Description = _Description;
	}
	/**
	 * This overload leaves Id, AudioUrl and Description as they were: 0 and empty strings on a
	 * fresh object.
	 */
	public void init(String _Target,String _Cost,String _TimeStr,int _Type){
		Target = _Target;
		Cost = _Cost;
		TimeStr = _TimeStr;
		Type = _Type;
	}
}
