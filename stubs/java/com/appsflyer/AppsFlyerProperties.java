// Stand-in for the AppsFlyer SDK (closed): property values.
package com.appsflyer;

public class AppsFlyerProperties {
    public enum EmailsCryptType { NONE, SHA1, MD5, SHA256 }
}
