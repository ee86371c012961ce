/*
 * Drives the launch screen. postLoad looks up the logos, texts and two progress bars, hides the
 * company logo and registers the window with the activity's launch work. The public setters only
 * post HandlerEvent messages to mHandler, and LauncherWindowHandler then applies each change on
 * the handler's thread through the handleSet methods. showCompanyLogo blocks its caller until the
 * logo animation ends and the permission request is finished, sharing a volatile flag with the
 * handler thread.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;

//LauncherWindow
//用于游戏启动时的窗口，主要用于显示启动画面，logo，版本号等等
public class LauncherWindow extends WindowKernel
{
	//LauncherWindow的构造函数
	public LauncherWindow(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public LauncherWindow(Context context)
	{
		super(context);
	}
	
	//处理界面构建完成的事件，主要获得各控件
	//
	//重要的成员变量有以下几个：
	//mChannelImageView			渠道的logo
	//mCompanyImageView			公司logo
	//mGameImageView			游戏logo
	//mMessageText				跑马灯文字
	//mVersionText				版本号
	//mMainProgressBar			进度控件
	@Override
	public void postLoad()
	{
		ResourceIDs ids = getActivity().getResourceIDs();
		
		mChannelImageView = findViewById(ids.getChannelLogoView());
		
		mCompanyImageView = findViewById(ids.getCompanyLogoView());
		
		mGameImageView = findViewById(ids.getGameLogoView());
		mGameBackImageView = findViewById(ids.getGameLogoBackView());
		
		mMessageText = findViewById(ids.getMessageView());
		
		mVersionText = findViewById(ids.getVersionView());
		
		mMainProgressBar = findViewById(ids.getMainProgressBar());
		mMainProgressBar.setTrackImageOrigin(8, 14);
		mMainProgressBar.postLoad();
		
		mBusyProgressBar = findViewById(ids.getBusyProgressBar());
		
		// A zero-duration animation from alpha 0 to 0 with fill-after keeps the company logo laid
		// out but fully transparent until showCompanyLogo starts its own animation, which replaces
		// this one.
		AlphaAnimation ani = new AlphaAnimation(0.0f, 0.0f);
		ani.setDuration(0L);
		ani.setFillAfter(true);
		mCompanyImageView.startAnimation(ani);
		
		(getActivity().getLaunchWork()).setLauncherWindow(this);
	}
	
	//回收控件的资源
	@Override
	public void recycle()
	{
		// Each view is detached and recycled, then its field is nulled; the message text, version
		// text and busy bar are left in place. After this, updateProgress and updateProgressLabel
		// do nothing because they check mMainProgressBar for null.
		removeView(mChannelImageView);
		mChannelImageView.recycle();
		mChannelImageView = null;
		
		removeView(mCompanyImageView);
		mCompanyImageView.recycle();
		mCompanyImageView = null;
		
		removeView(mGameImageView);
		mGameImageView.recycle();
		mGameImageView = null;
		
		removeView(mGameBackImageView);
		mGameBackImageView.recycle();
		mGameBackImageView = null;
		
		removeView(mMainProgressBar);
		mMainProgressBar.recycle();
		mMainProgressBar = null;
	}
	
	//显示渠道logo
	public boolean showChannelLogo(String logoImagePath)
	{
		// Returns true only when the asset opens and decodes to a bitmap. A missing asset, an I/O
		// error or an undecodable image leaves the current image unchanged and returns false,
		// because every exception is caught below.
		boolean isOK = false;
		Bitmap logo;
		
		AssetManager am = getActivity().getAssets();
		if (null != am)
		{
			try
			{
				InputStream is = am.open(logoImagePath);
				if (null != is)
				{
					logo = BitmapFactory.decodeStream(is);
					is.close();
					if (null != logo)
					{
						mChannelImageView.setImageBitmap(logo);
						
						isOK = true;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		
		return isOK;
	}
	
	// fadeSeconds				公司logo淡入淡出过程所占的时间
	// showSeconds				整个logo的显示时间，其中除去淡入淡出时间剩下的就是纯展示时间
	public void showCompanyLogo(float showSeconds, float fadeSeconds)
	{
		// The flag is set before the message is posted, so the wait loop cannot see a false left
		// from an earlier showing. It is cleared only in handleSetCompanyLogoVisible when the
		// fade-out has ended.
		mIsComapyLogoViewVisible = true;
		mLogoShowSeconds = showSeconds;
		mLogoFadeSeconds = fadeSeconds;
		setCompanyLogoVisible(true);
		
		boolean finished = getActivity().isPermissionReqeustFinish();
		// Polls every 100 ms until the logo is hidden and the permission request is done. This
		// must run on a thread other than the one processing mHandler messages, since only that
		// thread clears the flag; interruptions are swallowed and the loop continues.
		while (true == mIsComapyLogoViewVisible || false == finished)
		{
			try
			{
				Thread.sleep(100);
				finished = getActivity().isPermissionReqeustFinish();
			} catch (Exception e) {
			}
		}
	}
	
	public void setCompanyLogoVisible(boolean isVisible)
	{
		// Each setter only posts a message; the view changes later on mHandler's thread in the
		// matching handleSet method, so the call returns before the screen updates.
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_COMPANY_LOGO_VISIBLE.ordinal();
		msg.obj = new Boolean(isVisible);
		
		mHandler.sendMessage(msg);
	}
	
	public void setGameLogoVisible(boolean isVisible)
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_GAME_LOGO_VISIBLE.ordinal();
		msg.obj = new Boolean(isVisible);
		
		mHandler.sendMessage(msg);
	}
	
	public void setMessage(String info)
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_MESSAGE.ordinal();
		msg.obj = info;
		
		mHandler.sendMessage(msg);
	}
	
	public void setVersion(String version)
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_VERSION.ordinal();
		msg.obj = version;
		
		mHandler.sendMessage(msg);
	}
	
	// isVisible			进度控件是否显示
	public void setProgressBarVisible(boolean isVisible)
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_PROGRESSBAR_VISIBLE.ordinal();
		// isVisible is autoboxed to a Boolean, which handleSetProgressBarVisible unboxes without a
		// null check.
		msg.obj = isVisible;
		
		mHandler.sendMessage(msg);
		
	}
	
	public void setBusyProgressBarVisible(boolean isVisible)
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_BUSY_PROGRESSBAR_VISIBLE.ordinal();
		msg.obj = isVisible;
		
		mHandler.sendMessage(msg);
	}
	
	public void updateProgress(float progress)
	{
		// Unlike the setters, this calls the progress window directly instead of posting a
		// message. The null check makes calls after recycle do nothing.
		if (null != mMainProgressBar)
		{
			mMainProgressBar.setProgress(progress);
		}
	}
	
	public void updateProgressLabel(String text)
	{
		if (null != mMainProgressBar)
		{
			mMainProgressBar.setLabelText(text);
		}
	}
	
	//处理设定界面显示和隐藏的消息，先由父类处理，隐藏时再解除与LaunchWork的关联并回收主窗口
	@Override
	protected void handleSetVisible(boolean isVisible)
	{
		super.handleSetVisible(isVisible);
		
		if (false == isVisible)
		{
			ActivityKernel activity = getActivity();
			if (null != activity)
			{
				(activity.getLaunchWork()).setLauncherWindow(null);
				activity.getMainWindow().recycle();
			}
		}
	}
	
	protected void handleSetCompanyLogoVisible(Message msg)
	{
		Boolean isVisibleObj = (Boolean)msg.obj;
		// A missing value counts as false. Hiding clears mIsComapyLogoViewVisible, which is what
		// lets showCompanyLogo return.
		boolean isVisible = (null == isVisibleObj) ? false : isVisibleObj.booleanValue();
		if (!isVisible)
		{
			mCompanyImageView.setVisibility(View.INVISIBLE);
			mIsComapyLogoViewVisible = false;
		}
		else
		{
			// Worked timing for showSeconds 3 and fadeSeconds 0.5: the fade-in runs from 0 to 500
			// ms and its end posts the game logo visible. The fade-out starts at offset (3 - 0.5)
			// * 1000 = 2500 ms, runs 500 ms, and at 3000 ms posts the company logo hidden.
			AnimationSet logoAnimation = new AnimationSet(true);
			
			AlphaAnimation fadeIn = new AlphaAnimation(0.004f, 1.0f);
			fadeIn.setDuration((int)(mLogoFadeSeconds * 1000.0));
			fadeIn.setStartOffset(0L);
			fadeIn.setFillBefore(false);
			fadeIn.setFillAfter(true);
			fadeIn.setFillEnabled(true);
			fadeIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setGameLogoVisible(true);
				}
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			logoAnimation.addAnimation(fadeIn);
			
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration((int)(mLogoFadeSeconds * 1000.0));
			// The offset counts from the start of the set, so the fade time is part of showSeconds
			// rather than added to it.
			fadeOut.setStartOffset((int)((mLogoShowSeconds - mLogoFadeSeconds) * 1000.0));
			fadeOut.setFillBefore(false);
			fadeOut.setFillAfter(true);
			fadeOut.setFillEnabled(true);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setCompanyLogoVisible(false);
				}
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			logoAnimation.addAnimation(fadeOut);
			// Fill-after on the set and on both children holds the final alpha of 0 until the view
			// is made INVISIBLE.
			logoAnimation.setFillBefore(false);
			logoAnimation.setFillAfter(true);
			logoAnimation.setFillEnabled(true);
			
			mCompanyImageView.startAnimation(logoAnimation);
		}
	}
	
	protected void handleSetGameLogoVisible(Message msg)
	{
		Boolean isVisibleObj = (Boolean)msg.obj;
		boolean isVisible = (null == isVisibleObj) ? false : isVisibleObj.booleanValue();
		
		mGameImageView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		mGameBackImageView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	protected void handleSetMessage(Message msg)
	{
		String message = (String)msg.obj;
		
		if (null != mMessageText)
		{
			mMessageText.setText(message);
		}
	}
	
	protected void handleSetVersion(Message msg)
	{
		String versionTxt = (String)msg.obj;
		if (null != mVersionText)
		{
			mVersionText.setText("版本号：" + versionTxt);
		}
	}
	
	protected void handleSetProgressBarVisible(Message msg)
	{
		Boolean isVisibleObj = (Boolean)msg.obj;
		// This unboxes without a null check, so msg.obj must be a Boolean; setProgressBarVisible
		// always supplies one.
		boolean isVisible = isVisibleObj.booleanValue();
		
		if (null != mMainProgressBar)
		{
			mMainProgressBar.setVisible(isVisible);
		}
	}
	
	protected void handleSetBusyProgressBarVisible(Message msg)
	{
		boolean isVisible = ((Boolean)msg.obj).booleanValue();
		
		if (null != mBusyProgressBar)
		{
			mBusyProgressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	//消息类型，其序号用作Message.what
	enum HandlerEvent
	{
		/**
		 * Ordinals are the msg.what codes, so reordering the constants changes what every sender
		 * posts and what handleMessage matches. HE_SET_VISIBLE has no branch in this class's
		 * handler.
		 */
		HE_SET_VISIBLE,
		HE_SET_COMPANY_LOGO_VISIBLE,
		HE_SET_GAME_LOGO_VISIBLE,
		HE_SET_MESSAGE,
		HE_SET_VERSION,
		HE_SET_PROGRESSBAR_VISIBLE,
		HE_SET_BUSY_PROGRESSBAR_VISIBLE;
	}
	
	protected class LauncherWindowHandler extends WindowKernelHandler 
	{
		protected LauncherWindowHandler()
		{
			super();
		}
		
		//先由父类处理，再处理本类的Event
		@Override
		public void handleMessage(Message msg)
		{
			// Every message reaches the base handler first; codes not listed below are ignored
			// here.
			super.handleMessage(msg);
			
			if (msg.what == HandlerEvent.HE_SET_COMPANY_LOGO_VISIBLE.ordinal())
			{
				handleSetCompanyLogoVisible(msg);
			}
			else if (msg.what == HandlerEvent.HE_SET_GAME_LOGO_VISIBLE.ordinal())
			{
				handleSetGameLogoVisible(msg);
			}
			else if (msg.what == HandlerEvent.HE_SET_MESSAGE.ordinal())
			{
				handleSetMessage(msg);
			}
			else if (msg.what == HandlerEvent.HE_SET_VERSION.ordinal())
			{
				handleSetVersion(msg);
			}
			else if (msg.what == HandlerEvent.HE_SET_PROGRESSBAR_VISIBLE.ordinal())
			{
				handleSetProgressBarVisible(msg);
			}
			else if (msg.what == HandlerEvent.HE_SET_BUSY_PROGRESSBAR_VISIBLE.ordinal())
			{
				handleSetBusyProgressBarVisible(msg);
			}
		}
	}
	
	//创建处理HandlerEvent的Handler
	@Override
	protected Handler createHandler()
	{
		return new LauncherWindowHandler();
	}
    
	protected StaticImageView mChannelImageView;
	protected StaticImageView mCompanyImageView;
	protected StaticImageView mGameImageView;
	protected StaticImageView mGameBackImageView;
	protected TextView mMessageText;
	protected TextView mVersionText;
	protected ProgressWindow mMainProgressBar;
	protected ProgressBar mBusyProgressBar;
	
	/**
	 * Volatile because it is written on mHandler's thread and polled by the thread blocked in
	 * showCompanyLogo.
	 */
	protected volatile boolean mIsComapyLogoViewVisible;
	protected float mLogoFadeSeconds;
	protected float mLogoShowSeconds;
}
