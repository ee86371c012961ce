/*
 * Both constructors create the handler, bound to the main looper, so messages sent from any thread
 * are handled on the main thread. setVisible sends an HE_SET_VISIBLE message whose handler calls
 * handleSetVisible; subclasses may override postLoad, recycle and createHandler. createHandler
 * runs inside this constructor, so an override runs before the subclass's own field initialisers.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

//WindowKernel
//所有窗口的基类，由布局文件构建，界面的修改都通过mHandler在主线程进行
public class WindowKernel extends RelativeLayout
{
	public WindowKernel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mHandler = createHandler();
	}
	
	public WindowKernel(Context context)
	{
		super(context);
		mHandler = createHandler();
	}
	
	//界面构建完成后调用
	public void postLoad()
	{
	}
	
	//回收控件的资源
	public void recycle()
	{
	}
	
	public ActivityKernel getActivity()
	{
		// Throws ClassCastException unless the context is an ActivityKernel.
		return (ActivityKernel)getContext();
	}
	
	//可在任意线程调用
	public void setVisible(boolean isVisible)
	{
		Message msg = new Message();
		msg.what = HE_SET_VISIBLE;
		msg.obj = Boolean.valueOf(isVisible);
		
		mHandler.sendMessage(msg);
	}
	
	protected void handleSetVisible(boolean isVisible)
	{
		// INVISIBLE keeps the layout space, unlike GONE.
		setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	protected class WindowKernelHandler extends Handler
	{
		protected WindowKernelHandler()
		{
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == HE_SET_VISIBLE)
			{
				handleSetVisible(((Boolean)msg.obj).booleanValue());
			}
		}
	}
	
	protected Handler createHandler()
	{
		return new WindowKernelHandler();
	}
	
	protected static final int HE_SET_VISIBLE = 0;
	
	protected Handler mHandler;
}
