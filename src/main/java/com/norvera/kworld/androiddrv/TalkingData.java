/*
 * Keeps analytics state for one activity: two one-shot initialisation flags, a reusable
 * event-parameter map, and the activity used to reach its game channel. initGA and initCpa run
 * their bodies once each, and the account and CPA login calls trigger them on demand. The two
 * firefly methods forward their arguments unchanged to the game channel. The constructor ends by
 * calling a native hook.
 */
package com.norvera.kworld.androiddrv;

import android.util.Log;

import java.util.HashMap;

//集成TalkingData
public class TalkingData
{
	public TalkingData(ActivityKernel activity)
	{
		mActivity = activity;
		mIsGAInited = false;
		mIsCpaInited = false;
		mTDEventData = new HashMap<String, Object>();
		
		// Runs after every field is set.
		nativePostCreate();
	}
	
	public void onResume()
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void onPause()
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void initGA()
	{
		if (!mIsGAInited)
		{
			// The flag is set before the first event is sent, so sendUserEvent sees it as true and
			// clears the event map. Later calls skip the whole block.
			mIsGAInited = true;
			mActivity.getGameChannel().getChannelID();
			
			pushUserEventParam("", "");
			sendUserEvent("ClickIcon");
		}
	}
	
	public void initCpa()
	{
		if (!mIsCpaInited)
		{
			// Set before onResume runs, so repeat calls through onCPALogin or onCPAFirstEnterGame
			// do nothing.
			mIsCpaInited = true;
			
			mActivity.getGameChannel().getChannelID();
			onResume();
		}
	}
	
	public void accountLogin(final String accId, final String accType, final String serverName)
	{
		initGA();
		
		// A null account id is only logged; initialisation has already happened by this point.
		if (accId == null)
		{
			Log.e("TalkingData", "TalkingData.accountLogin accId = null");
		}
	}
	
	public void accountBindValid(final String cipherData, final String channelid, final int accountAge, final int accountSex)
	{
		initGA();
	}
	
	public void setAccountLevel(int level)
	{
		initGA();
	}
	
	public void chargeRequest(final String orderId, final String productId, final double currencyAmount, final String currencyType, final double virtualCurrencyAmount, final String paymentType)
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void chargeSuccess(final String orderId)
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void onDiamondReward(final double virtualCurrencyAmount, final String reason)
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void onPurchaseItem(final String item, final int itemNumber, final double priceInVirtualCurrency)
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void onItemUse(final String item, final int itemNumber)
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void onMissionBegin(final String missionId)
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void onMissionCompleted(final String missionId)
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void onMissionFailed(final String missionId, final String cause)
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void pushUserEventParam(final String key, final String paramValue)
	{
		if (!mIsGAInited)
		{
		}
	}
	
	public void sendUserEvent(final String eventName)
	{
		if (mIsGAInited)
		{
			// The map is cleared only after initGA has run. It is created in the constructor, so
			// it is never null here.
			mTDEventData.clear();
		}
	}
	
	public void onCPARegister(final String userId)
	{
		if (mIsCpaInited)
		{
		}
	}
	
	public void onCPALogin(final String userId)
	{
		initCpa();
	}
	
	public void onCPAPay(final String userId, final String orderId, final int amount, final String currencyType)
	{
		if (mIsCpaInited)
		{
		}
	}
	
	public void onCPAFirstEnterGame(final String userId)
	{
		initCpa();
	}
	
	public void onCPACustEvent(int eventId)
	{
		if (!mIsCpaInited)
		{
		}
	}
	
	public void onFireflyAnalysisEvent(final int event, final String param1, final String param2)
	{
		// Forwarded directly, without checking either initialisation flag.
		mActivity.getGameChannel().fireflyAnalysisEvent(event, param1, param2);
	}
	
	public void onFireflyAnalysisCustomEvent(final String eventName)
	{
		mActivity.getGameChannel().fireflyAnalysisCustomEvent(eventName);
	}
	
	protected ActivityKernel mActivity;
	protected String mGaKey = "YOUR_TALKINGDATA_GA_APP_ID";
	protected boolean mIsGAInited;
	protected String mCpaKey = "YOUR_TALKINGDATA_CPA_APP_ID";
	protected boolean mIsCpaInited;
	protected String mAccountName = "";
	protected HashMap<String, Object> mTDEventData;
	
	static int CPA_CUST_GAME_INIT = 1;
	static int CPA_CUST_RES_UPDATE_SUCC = 2;
	static int CPA_CUST_RES_UPDATE_FAILED = 3;
	static int CPA_CUST_VERSION_CHECK_FAIL = 4;
	
	private native void nativePostCreate();
}
