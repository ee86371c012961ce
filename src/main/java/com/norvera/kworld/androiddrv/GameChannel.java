/*
 * Reads the release channel from the SDK's saved preferences and forwards engine analytics calls
 * to AnalyticsManager, turning the string parameters into the types each event kind takes.
 */
package com.norvera.kworld.androiddrv;

import com.galvabex.android.sdk.AnalyticsManager;
import com.galvabex.android.sdk.FireflyPreferences;
import com.galvabex.android.sdk.internal.AnalysisType;
import com.galvabex.android.sdk.internal.Config;

//GameChannel
//发布渠道：渠道号取自SDK配置，引擎的统计事件交给SDK的AnalyticsManager
public class GameChannel
{
	public GameChannel(ActivityKernel activity)
	{
		mActivity = activity;
	}
	
	public String getChannelID()
	{
		try
		{
			// Any exception while reading falls through to an empty string, so callers get ""
			// rather than an error.
			return FireflyPreferences.single(mActivity).optString(Config.APP_RELEASE_CHANNEL);
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	//event是AnalysisType的序号，参数按AnalyticsManager.track的要求转换
	public void fireflyAnalysisEvent(int event, String param1, String param2)
	{
		// event is an ordinal; a value outside 0 to values().length - 1 throws
		// ArrayIndexOutOfBoundsException.
		AnalysisType type = AnalysisType.values()[event];
		AnalyticsManager analyticsManager = AnalyticsManager.getInstance(mActivity);
		
		switch (type)
		{
		case GALVABEX_Purchase:
			// param1 must parse as a double, e.g. "0.99" tracks 0.99; param2 is ignored here.
			analyticsManager.track(type, Double.valueOf(param1));
			break;
		case GALVABEX_Tutorial_steps:
			// e.g. ("10001", "3") tracks param1 with step 3.
			analyticsManager.track(type, param1, Integer.valueOf(param2));
			break;
		default:
			analyticsManager.track(type, param1);
			break;
		}
	}
	
	public void fireflyAnalysisCustomEvent(String eventName)
	{
		AnalyticsManager.getInstance(mActivity).track(eventName);
	}
	
	protected ActivityKernel mActivity;
}
