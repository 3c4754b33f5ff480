/*
 * Holds one global mutable flag, IS_STILL_GET_LOCATION, which starts as true.
 */
package com.torrator.waimai;

public class BaseConfig {
	
	public static boolean IS_STILL_GET_LOCATION = true;

}
