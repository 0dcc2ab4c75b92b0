/*
 * Groups List_itemData entries under one Id; additem passes this group's Id as each entry's
 * CommentType_Id, so init should run before any item is added.
 */
package com.ixmevel.util;

import java.util.ArrayList;

public class List_partData{
	public int Id;
	public ArrayList <List_itemData>List_item = new ArrayList<List_itemData>();
	public void init(int _Id){
		Id = _Id;
	}
	
	public void additem(int id,int _Ambience,int _SoundEffect,String _Description,String _Duration,String _AudioUrl,String _SceneDescription,int _Tag,String _Cost){
		List_itemData item = new List_itemData();
		item.init(id,Id, _Ambience, _SoundEffect, _Description, _Duration, _AudioUrl, _SceneDescription,_Tag,_Cost);
		List_item.add(item);
	}
}
