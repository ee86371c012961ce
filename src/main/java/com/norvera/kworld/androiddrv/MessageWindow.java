/*
 * Shows a modal message box. setContentText and setButtonText post messages that
 * MessageWindowHandler applies to the views. showModal blocks the calling thread until the OK
 * button is clicked, and onClick, registered in postLoad, hides the window and raises the volatile
 * flag that ends the wait.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MessageWindow extends WindowKernel implements View.OnClickListener
{
	public MessageWindow(Context context, AttributeSet attributeset)
	{
		super(context, attributeset);
	}
	
	public MessageWindow(Context context)
	{
		super(context);
	}
	
	@Override
	public void postLoad()
	{
		ResourceIDs ids = getActivity().getResourceIDs();
		
		mContentText = findViewById(ids.getMessageWindowContentText());
		mOKButton = findViewById(ids.getMessageWindowButtonOk());
		mBackImageView = findViewById(ids.getMessageWindowBackImage());
		
		mOKButton.setOnClickListener(this);
	}
	
	@Override
	public void recycle()
	{
		removeView(mBackImageView);
		mBackImageView.recycle();
		mBackImageView = null;
	}
	
	//显示窗口并阻塞，直到按钮被点击
	public int showModal(int messageBoxType)
	{
		// The flag is cleared before showing, so a click from an earlier showing cannot end this
		// wait at once. The loop polls every 100 ms and must not run on the thread that delivers
		// clicks, or it never ends. Returns 1 after the click.
		setButtonClicked(false);
		setVisible(true);
		while (!isButtonClicked())
		{
			try
			{
				Thread.sleep(100L);
			} catch (Exception e) {
			}
		}
		
		return 1;
	}
	
	public void setContentText(String contentText)
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_CONTENT_TEXT.ordinal();
		// new String throws on a null argument, so the text must not be null; the same holds in
		// setButtonText.
		msg.obj = new String(contentText);
		mHandler.sendMessage(msg);
	}
	
	public void setButtonText(String buttontext)
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_BUTTON_TEXT.ordinal();
		msg.obj = new String(buttontext);
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View view)
	{
		// Hiding is requested before the flag is set, so the request is already made when
		// showModal returns.
		setVisible(false);
		setButtonClicked(true);
	}
	
	protected void handleSetContentText(Message message)
	{
		mContentText.setText((String)message.obj);
	}
	
	protected void handleSetButtonText(Message message)
	{
		mOKButton.setText((String)message.obj);
	}
	
	protected void setButtonClicked(boolean isClick)
	{
		mIsButtonClicked = isClick;
	}
	
	protected boolean isButtonClicked()
	{
		return mIsButtonClicked;
	}
	
	enum HandlerEvent
	{
		HE_SET_VISIBLE,
		HE_SET_CONTENT_TEXT,
		HE_SET_BUTTON_TEXT;
	}
	
	protected class MessageWindowHandler extends WindowKernelHandler
	{
		protected MessageWindowHandler()
		{
		}
		
		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			
			if (message.what == HandlerEvent.HE_SET_CONTENT_TEXT.ordinal())
			{
				handleSetContentText(message);
			}
			else if (message.what == HandlerEvent.HE_SET_BUTTON_TEXT.ordinal())
			{
				handleSetButtonText(message);
			}
		}
	}
	
	@Override
	protected Handler createHandler()
	{
		return new MessageWindowHandler();
	}
	
	protected TextView mContentText;
	protected Button mOKButton;
	protected StaticImageView mBackImageView;
	protected volatile boolean mIsButtonClicked;
}
