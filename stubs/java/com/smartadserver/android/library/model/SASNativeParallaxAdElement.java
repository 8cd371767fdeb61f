// Stand-in for the Smart AdServer Android SDK, old 6.x API (closed SDK): a parallax ad's element (the placeholder
// ads are never of this kind).
package com.smartadserver.android.library.model;

public class SASNativeParallaxAdElement extends SASAdElement {
	public SASNativeParallaxAdElement(int siteId, String pageId, int formatId, String target) {
		super(siteId, pageId, formatId, target);
	}
}
