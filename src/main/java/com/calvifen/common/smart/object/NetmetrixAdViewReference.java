package com.calvifen.common.smart.object;

/**
 * A reference with no view: it asks for the Netmetrix (audience) call of the page.
 */
public class NetmetrixAdViewReference extends SmartAdViewReference
{
	public NetmetrixAdViewReference()
	{
		super(null, 0);
	}
}
