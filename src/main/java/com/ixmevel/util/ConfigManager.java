/*
 * Holds mutable public static settings flags and strings with built-in defaults, shared by all
 * code in the process without synchronisation.
 */
package com.ixmevel.util;

public class ConfigManager {
	public static Boolean DefaultSound = true;
	public static String NewMsgSound = "";
	public static String NewMediaSound = "";
	public static String TaskSound = "";
	public static Boolean WifiAuto = true;
	public static Boolean OtherAuto = false;
	public static Boolean SMSOpen = false;
	public static Boolean DebugMode = true;

}
