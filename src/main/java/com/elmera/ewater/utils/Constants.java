/*
 * Shared string keys for result code, data, page and token values.
 */
package com.elmera.ewater.utils;

public class Constants {
	public static String resultCode = "result_code";
	public static String resultData = "result_data";
	public static String resultPage= "result_page";
	public static String resultToken= "result_token";


}
