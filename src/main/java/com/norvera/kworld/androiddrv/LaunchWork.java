/*
 * Runs the launch sequence on a worker thread that the first non-null launcher window starts: it
 * posts the channel logo to the UI thread, reads the app's version name, passes it to the window
 * and starts the company logo's show and fade. The window field is guarded by this object's lock,
 * since callers set it and the worker reads it.
 */
package com.norvera.kworld.androiddrv;

import android.content.pm.PackageManager;

//LaunchWork
//启动流程：在自己的线程中依次显示渠道logo、版本号和公司logo，游戏logo由LauncherWindow在公司logo淡入后显示
public class LaunchWork implements Runnable
{
	public LaunchWork(ActivityKernel activity)
	{
		mActivity = activity;
	}
	
	//窗口为null时解除关联
	public synchronized void setLauncherWindow(LauncherWindow launcherWindow)
	{
		mLauncherWindow = launcherWindow;
		
		// Only one thread is ever created; later calls just replace the field, which run reads
		// once at its start.
		if (null != launcherWindow && null == mThread)
		{
			mThread = new Thread(this, "LaunchWork");
			mThread.start();
		}
	}
	
	public synchronized LauncherWindow getLauncherWindow()
	{
		return mLauncherWindow;
	}
	
	@Override
	public void run()
	{
		final LauncherWindow window = getLauncherWindow();
		if (null == window)
		{
			return;
		}
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				window.showChannelLogo(CHANNEL_LOGO_PATH);
			}
		});
		
		// Stays empty if the package lookup fails.
		String versionName = "";
		try
		{
			versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		window.setVersion(versionName);
		
		window.showCompanyLogo(COMPANY_LOGO_SHOW_SECONDS, COMPANY_LOGO_FADE_SECONDS);
	}
	
	public static final String CHANNEL_LOGO_PATH = "channel/logo.png";
	public static final float COMPANY_LOGO_SHOW_SECONDS = 3.0f;
	public static final float COMPANY_LOGO_FADE_SECONDS = 1.0f;
	
	protected ActivityKernel mActivity;
	protected LauncherWindow mLauncherWindow;
	protected Thread mThread;
}
