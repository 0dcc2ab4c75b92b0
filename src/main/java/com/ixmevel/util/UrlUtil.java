/*
 * Builds a paged list request URL for one user by appending iis=25, the page number and the user
 * id as encoded query parameters.
 */
package com.ixmevel.util;

import android.net.Uri;

public class UrlUtil {
	public static String getOriginalList(String userid,int page){
		
		Uri.Builder uriBuilder = Uri.parse("http://api.shop.example:7456/Shop_Service/UserCustom?").buildUpon()
				.appendQueryParameter("iis", "25")
				.appendQueryParameter("page", String.valueOf(page))
				.appendQueryParameter("userid", userid);
		return uriBuilder.build().toString();
	}
	
}
