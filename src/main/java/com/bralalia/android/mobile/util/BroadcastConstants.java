/*
 * Shared strings: a broadcast action name and a "?pid=" query prefix.
 */
package com.bralalia.android.mobile.util;

public class BroadcastConstants {
	public static String broadcastAction="myBroacast";
	public static String pidQuery="?pid=";
}
