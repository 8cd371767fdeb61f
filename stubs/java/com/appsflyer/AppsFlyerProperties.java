// Stand-in for the AppsFlyer SDK (closed SDK): its property types.
package com.appsflyer;

public class AppsFlyerProperties {
	public enum EmailsCryptType {
		NONE,
		SHA1,
		MD5
	}
}
