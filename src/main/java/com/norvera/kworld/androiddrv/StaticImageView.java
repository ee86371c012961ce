package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

//StaticImageView
//显示静态图片的控件，recycle时释放其位图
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
	
	public void recycle()
	{
		Drawable drawable = getDrawable();
		setImageDrawable(null);
		if (drawable instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			if (null != bitmap && !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
		}
	}
}
