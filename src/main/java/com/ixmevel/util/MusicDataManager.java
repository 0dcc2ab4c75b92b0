/*
 * Reads audio rows from the external MediaStore table and turns matching ones into MusicBean
 * objects with name, path, MIME type and duration. The one-argument getSDMusic keeps .mp3 and .wav
 * files outside Constants.COPY_DIR, while the two-argument form keeps .mp3 and .wav files inside
 * it. Both compare lowercased paths, so matching ignores case.
 */
package com.ixmevel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;

import com.ixmevel.model.MusicBean;

import java.util.ArrayList;
import java.util.List;

public class MusicDataManager {

	/**
	 * Returns null, not an empty list, when the query yields no cursor; otherwise rows come in
	 * ascending _ID order.
	 */
	public static List<MusicBean> getSDMusic(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor =  cr.query(Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
						Audio.Media.DISPLAY_NAME, Audio.Media.DATA,
						Audio.Media.DURATION, Audio.Media.MIME_TYPE
						}, null, null, Audio.Media._ID + " asc");
		List<MusicBean> list = new ArrayList<MusicBean>();
		if (cursor != null) {			
			while (cursor.moveToNext()) {
				// Keep only paths ending in .mp3 or .wav; e.g. /sdcard/a.MP3 passes after
				// lowercasing, while /sdcard/a.ogg is skipped.
				if(!cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA)).toLowerCase().endsWith(".mp3")&&!cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA)).toLowerCase().endsWith(".wav"))
					continue;
				// Then drop files whose path contains the copy directory, which the two-argument
				// form lists instead.
				if(cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA)).toLowerCase().contains(Constants.COPY_DIR.toLowerCase()))
					continue;
				MusicBean musicBean = new MusicBean();
				
				musicBean
						.setName(cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DISPLAY_NAME)));
				musicBean
						.setPath(cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA)));
				musicBean.setMimeType(cursor.getString(cursor
						.getColumnIndexOrThrow(Audio.Media.MIME_TYPE)));
				// DURATION is read as an int number of milliseconds.
				musicBean.setTime(cursor.getInt(cursor
						.getColumnIndexOrThrow(Audio.Media.DURATION)));				
				list.add(musicBean);

			}			
			cursor.close();
			return list;
		}
		
		return null;
	}

	/**
	 * Unlike the first form, returns an empty list when there is no cursor, and sorts by
	 * MediaStore's default order.
	 */
	public static List<MusicBean> getSDMusic(Context context,String tag) {
        ContentResolver mResolver = context.getContentResolver(); 
        List<MusicBean> musicList = new ArrayList<MusicBean>(); 
        String[] projCat = new String[] {
        		Audio.Media.DISPLAY_NAME, Audio.Media.DATA,
        		Audio.Media.DURATION, Audio.Media.MIME_TYPE
        		}; 
        Cursor cursor = mResolver.query(Audio.Media.EXTERNAL_CONTENT_URI, projCat, null, 
                        null, Audio.Media.DEFAULT_SORT_ORDER); 
        if (cursor == null) return musicList;
       // Walks exactly getCount() rows from the first, advancing after each row whether kept or
       // not; each path is also printed to standard output.
       int count = cursor.getCount();
        if(count > 0){ 
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) { 
            	System.out.println(cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA)).toLowerCase());
            	if (cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA)).toLowerCase().contains(Constants.COPY_DIR.toLowerCase())&&(cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA)).toLowerCase().endsWith(".mp3")||cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA)).toLowerCase().endsWith(".wav"))) {
                	MusicBean musicBean=new MusicBean();
                    musicBean.setName(cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DISPLAY_NAME)));
    				musicBean
    						.setPath(cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA)));
    				musicBean.setMimeType(cursor.getString(cursor
    						.getColumnIndexOrThrow(Audio.Media.MIME_TYPE)));
    				musicBean.setTime(cursor.getInt(cursor
    						.getColumnIndexOrThrow(Audio.Media.DURATION)));
    				musicList.add(musicBean);
    				}            
                cursor.moveToNext();
            }

        } 
        
        cursor.close();
		return musicList;
      

	}
	
	}
