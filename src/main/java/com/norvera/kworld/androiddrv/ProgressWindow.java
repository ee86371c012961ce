/*
 * Draws a progress bar from a track image, a solid fill view placed over it and a centred label,
 * all created in postLoad. setProgress and setLabelText post through mHandler, so they may be
 * called from any thread. The fill is inset from the track by the origin on every side, and its
 * width scales with the clamped fraction.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

//ProgressWindow
//启动时的进度条：底图、进度填充和进度文字
public class ProgressWindow extends WindowKernel
{
	public ProgressWindow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ProgressWindow(Context context)
	{
		super(context);
	}
	
	//进度填充在底图中的起点（像素）
	public void setTrackImageOrigin(int x, int y)
	{
		// Read on each fillLayoutParams call, so a change takes effect at the next progress
		// update.
		mTrackOriginX = x;
		mTrackOriginY = y;
	}
	
	@Override
	public void postLoad()
	{
		Context context = getContext();
		
		mTrackImageView = new StaticImageView(context);
		mTrackImageView.setImageResource(R.drawable.kworld_progress_track);
		addView(mTrackImageView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		mFillView = new View(context);
		mFillView.setBackgroundColor(Color.rgb(0xFD, 0xD8, 0x35));
		addView(mFillView, fillLayoutParams(0));
		
		mLabelText = new TextView(context);
		mLabelText.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mLabelText, params);
	}
	
	@Override
	public void recycle()
	{
		// Only the track image is released; once it is null, queued progress updates do nothing.
		removeView(mTrackImageView);
		mTrackImageView.recycle();
		mTrackImageView = null;
	}
	
	//progress: 0到1，可在任意线程调用
	public void setProgress(final float progress)
	{
		// e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0.
		final float fraction = Math.max(0.0f, Math.min(1.0f, progress));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != mTrackImageView)
				{
					// e.g. a 400 px track with origin x 10 at fraction 0.5 gives (400 - 20) * 0.5
					// = 190 px.
					int width = mTrackImageView.getDrawable().getIntrinsicWidth() - 2 * mTrackOriginX;
					mFillView.setLayoutParams(fillLayoutParams((int)(width * fraction)));
				}
			}
		});
	}
	
	public void setLabelText(final String text)
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLabelText.setText(text);
			}
		});
	}
	
	protected RelativeLayout.LayoutParams fillLayoutParams(int width)
	{
		// The height is floored at 1 px, e.g. a 24 px track with origin y 12 gives 0, then 1.
		int height = mTrackImageView.getDrawable().getIntrinsicHeight() - 2 * mTrackOriginY;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, Math.max(height, 1));
		params.leftMargin = mTrackOriginX;
		params.topMargin = mTrackOriginY;
		return params;
	}
	
	protected StaticImageView mTrackImageView;
	protected View mFillView;
	protected TextView mLabelText;
	protected int mTrackOriginX;
	protected int mTrackOriginY;
}
