/*
 * The game's activity loads the native engine, builds the launcher and message windows, and
 * creates the ResourceIDs, LaunchWork, GameChannel, TalkingData and FireflyService objects, which
 * it exposes through getters. onCreate creates these in a fixed order, and each later lifecycle
 * callback forwards to the FireflyService, its analytics manager and TalkingData. The phone-state
 * permission is requested without waiting, and isPermissionReqeustFinish reports once an answer
 * has arrived.
 */
package com.norvera.kworld.androiddrv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galvabex.android.sdk.FireflyService;

//ActivityKernel
//游戏的Activity，也是程序的入口：加载引擎，构建界面，创建启动流程、统计、渠道和SDK
public class ActivityKernel extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Loaded first; a missing library throws UnsatisfiedLinkError and onCreate stops here.
		System.loadLibrary(ENGINE_LIBRARY);
		
		mResourceIDs = new ResourceIDs();
		mLaunchWork = new LaunchWork(this);
		mGameChannel = new GameChannel(this);
		
		// True at once when the permission is already granted; otherwise it turns true only when
		// the request's answer arrives.
		mIsPermissionRequestFinish = (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
		if (!mIsPermissionRequestFinish)
		{
			requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, REQUEST_PERMISSION);
		}
		
		// The layout must be set before findViewById, and postLoad runs only after both windows
		// have been found.
		setContentView(mResourceIDs.getMainLayout());
		mLauncherWindow = findViewById(mResourceIDs.getLauncherWindow());
		mMessageWindow = findViewById(mResourceIDs.getMessageWindow());
		mLauncherWindow.postLoad();
		mMessageWindow.postLoad();
		
		mTalkingData = new TalkingData(this);
		// Created last in onCreate; every later callback forwards to it.
		mFireflyService = new FireflyService(this, savedInstanceState);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (REQUEST_PERMISSION == requestCode)
		{
			// Set whether the user granted or denied, since grantResults is not read.
			mIsPermissionRequestFinish = true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes to the SDK, whatever its request code.
		mFireflyService.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		mFireflyService.getAnalyticsManager(this).onStart(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mTalkingData.onResume();
		mFireflyService.onResume();
		mFireflyService.getAnalyticsManager(this).onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		// On the way down, the helpers are told before super; on the way up, in onStart and
		// onResume, they are told after it.
		mTalkingData.onPause();
		mFireflyService.onPause();
		mFireflyService.getAnalyticsManager(this).onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		mFireflyService.getAnalyticsManager(this).onStop(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		mFireflyService.onDestroy();
		mFireflyService.getAnalyticsManager(this).onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mFireflyService.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mFireflyService.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so the default finish does not happen here and back handling is
		// left to FireflyService.
		mFireflyService.onBackPressed();
	}
	
	public ResourceIDs getResourceIDs()
	{
		return mResourceIDs;
	}
	
	public LaunchWork getLaunchWork()
	{
		return mLaunchWork;
	}
	
	//主窗口：隐藏启动界面后由LauncherWindow回收
	public WindowKernel getMainWindow()
	{
		return mLauncherWindow;
	}
	
	public MessageWindow getMessageWindow()
	{
		return mMessageWindow;
	}
	
	public GameChannel getGameChannel()
	{
		return mGameChannel;
	}
	
	public TalkingData getTalkingData()
	{
		return mTalkingData;
	}
	
	public FireflyService getFireflyService()
	{
		return mFireflyService;
	}
	
	//SDK读取设备ID所需的权限已获准或已答复
	public boolean isPermissionReqeustFinish()
	{
		return mIsPermissionRequestFinish;
	}
	
	public static final String ENGINE_LIBRARY = "kworld";
	protected static final int REQUEST_PERMISSION = 1;
	
	protected ResourceIDs mResourceIDs;
	protected LaunchWork mLaunchWork;
	protected GameChannel mGameChannel;
	protected TalkingData mTalkingData;
	protected FireflyService mFireflyService;
	protected LauncherWindow mLauncherWindow;
	protected MessageWindow mMessageWindow;
	/**
	 * Volatile, so a read on another thread sees the write made in the permission callback.
	 */
	protected volatile boolean mIsPermissionRequestFinish;
}
