package com.calvifen.common.smart.object;

import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * A change of a provider's readiness. options 1 with an Integer param asks for the ad to be
 * resized to that width.
 */
public class SmartStatusChangeEvent
{
	private final SmartInfoProvider provider;
	private final boolean oldValue;
	private final boolean newValue;
	private boolean useTheForce;
	private int options;
	private Object param;

	public SmartStatusChangeEvent(SmartInfoProvider provider, boolean oldValue, boolean newValue, boolean useTheForce)
	{
		this.provider = provider;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.useTheForce = useTheForce;
	}

	public SmartInfoProvider getProvider()
	{
		return provider;
	}

	public boolean getOldValue()
	{
		return oldValue;
	}

	public boolean getNewValue()
	{
		return newValue;
	}

	public boolean souldUseTheForce()
	{
		return useTheForce;
	}

	public void useTheForce(boolean useTheForce)
	{
		this.useTheForce = useTheForce;
	}

	public int getOptions()
	{
		return options;
	}

	public void setOptions(int options)
	{
		this.options = options;
	}

	public Object getParam()
	{
		return param;
	}

	public void setParam(Object param)
	{
		this.param = param;
	}
}
