/*
 * Holds one audio entry; init sets all ten fields in parameter order, and since several share a
 * type, a swapped argument still compiles.
 */
package com.ixmevel.util;

public class List_itemData {
	public int Id,CommentType_Id,Ambience,SoundEffect,Tag;
	public String Description,Duration,AudioUrl,SceneDescription,Cost;	
	
	public void init(int _Id,int _CommentType_Id,int _Ambience,int _SoundEffect,String _Description,String _Duration,String _AudioUrl,String _SceneDescription,int _Tag,String _Cost){
		Id = _Id;
		CommentType_Id  = _CommentType_Id;
		Ambience = _Ambience;
		SoundEffect = _SoundEffect;
		Description = _Description;
		Duration = _Duration;
		AudioUrl = _AudioUrl;
		SceneDescription = _SceneDescription;
		Tag = _Tag;
		Cost = _Cost;
	}
}
