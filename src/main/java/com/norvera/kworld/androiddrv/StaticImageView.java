/*
 * An ImageView that keeps the last bitmap passed to setImageBitmap and, on recycle, detaches its
 * drawable and then recycles that bitmap.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

//StaticImageView
//显示静态图片的控件，recycle时释放其图片
public class StaticImageView extends ImageView
{
	public StaticImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public StaticImageView(Context context)
	{
		super(context);
	}
	
	//经setImageBitmap交来的位图归本控件所有，recycle时释放；来自Resources的图片与其缓存共用位图，只解除引用
	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
		mOwnedBitmap = bitmap;
	}
	
	public void recycle()
	{
		// Detaching first keeps the view from drawing a bitmap that is about to be recycled.
		setImageDrawable(null);
		// The isRecycled check lets recycle run more than once.
		if (null != mOwnedBitmap && !mOwnedBitmap.isRecycled())
		{
			mOwnedBitmap.recycle();
		}
		mOwnedBitmap = null;
	}
	
	protected Bitmap mOwnedBitmap;
}
