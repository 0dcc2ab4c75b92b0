/*
 * Public fields for one host: names, a retry count and a port.
 */
package com.ixmevel.util;

public class HostClass {	
	//申明变量
	public String HostName;
	public String ServerName;
	public int totalretry=0;
	public int port = 0;
}
