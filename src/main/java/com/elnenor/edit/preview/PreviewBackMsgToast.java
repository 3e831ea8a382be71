/*
 * Holds a message and a TextStyle and shows them as a short system toast. The setters return this,
 * so calls can chain, for example setMsg(...).show(context). show places the toast by the style's
 * gravity and offsets, then restyles the toast's message TextView and its background. When no
 * style or no message view is present, only the text is set. clear nulls both fields, so later
 * calls to show skip styling until setConfig and setMsg are called again.
 */
package com.elnenor.edit.preview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.camera.widget.TextStyle;
import com.elnenor.utils.PercentUtil;

/**
 * Toast wrapper that applies a TextStyle style (position, text style, shadow, padding,
 * background) to the system toast's message view.
 */
public class PreviewBackMsgToast
{
	//------------------------------------------------
	public String mMsg;
	public TextStyle mConfig;

	//------------------------------------------------
	public PreviewBackMsgToast()
	{
		// Default style: centred horizontally with a downward offset of
		// PercentUtil.HeightPxToPercent(74), 22dip white text, and a black shadow of radius 10
		// offset by (3, 3) at alpha 76 out of 255.
		TextStyle temp = new TextStyle(32);
		temp.setGravity(Gravity.CENTER_HORIZONTAL, 0, PercentUtil.HeightPxToPercent(74));
		temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		temp.setTextColor(Color.WHITE);
		temp.setShadow(10, 3, 3, ColorUtils.setAlphaComponent(Color.BLACK, 76));
		mConfig = temp;
	}

	public PreviewBackMsgToast setConfig(TextStyle config)
	{
		this.mConfig = config;
		return this;
	}

	public PreviewBackMsgToast setMsg(Context context, @StringRes int msg)
	{
		// Resolves the string resource at once, so only the text is stored.
		return setMsg(context.getResources().getString(msg));
	}

	public PreviewBackMsgToast setMsg(String msg)
	{
		this.mMsg = msg;
		return this;
	}

	public void show(Context context)
	{
		final Toast toast = Toast.makeText(context, mMsg, Toast.LENGTH_SHORT);
		if(mConfig != null)
		{
			int absoluteGravity = 0;
			if((mConfig.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) != Gravity.END)
			{
				absoluteGravity = mConfig.getOffsetX();
			}
			else
			{
				absoluteGravity = mConfig.getOffsetX();
			}
			int verticalGravity = 0;
			if((mConfig.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM)
			{
				verticalGravity = mConfig.getOffsetY();
			}
			else
			{
				verticalGravity = mConfig.getOffsetY();
			}
			// The style's gravity and its raw X and Y offsets position the toast.
			toast.setGravity(mConfig.getGravity(), absoluteGravity, verticalGravity);

			//获取ToastView
			View view = toast.getView();

			//获取ToastView中显示Toast内容的TextView
			TextView message = (TextView)view.findViewById(android.R.id.message);

			// If the toast view has no android.R.id.message child, the toast keeps its own look
			// and only the text is set.
			if(message != null)
			{
				// Order of precedence: a background Drawable, then a non-zero value applied as a
				// drawable resource id, else no background at all. The style's alpha is applied
				// after each choice.
				if(mConfig.getBackground() != null)
				{
					applyBackground(view, mConfig.getBackground());
					//针对 背景设置透明度
					applyBackgroundAlpha(view, mConfig.getAlpha());
				}
				else if(mConfig.getBackgroundColor() != 0)
				{
					applyBackgroundResource(view, mConfig.getBackgroundColor());
					//针对 背景设置透明度
					applyBackgroundAlpha(view, mConfig.getAlpha());
				}
				else
				{
					// Passing null removes the toast's default background. The alpha call that
					// follows then finds no drawable and does nothing.
					applyBackground(view, null);
					//针对 背景设置透明度
					applyBackgroundAlpha(view, mConfig.getAlpha());
				}
				message.setTypeface(mConfig.getTypeface());
				//设置Toast显示文本
				message.setText(mMsg);
				//设置居中
				message.setGravity(Gravity.CENTER);
				//设置字体颜色
				message.setTextColor(mConfig.getTextColor());
				//设置阴影
				message.setShadowLayer(mConfig.getShadowRadius(), mConfig.getShadowDx(), mConfig.getShadowDy(), mConfig.getShadowColor());
				//视图边距
				message.setPadding(mConfig.getPaddingLeft(), mConfig.getPaddingTop(), mConfig.getPaddingRight(), mConfig.getPaddingBottom());
				//设置字体大小
				message.setTextSize(mConfig.getTextSizeUnit(), mConfig.getTextSize());
			}
			else
			{
				toast.setText(mMsg);
			}
		}
		else
		{
			toast.setText(mMsg);
		}
		//设置Toast的显示时长
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 设置背景透明度
	 * @param v
	 * @param alpha
	 */
	private void applyBackgroundAlpha(View v, float alpha)
	{
		if(v != null)
		{
			Drawable d = v.getBackground();
			if(d != null)
			{
				// alpha is expected in the 0 to 1 range; 0.5 gives (int)127.5 = 127.
				d.setAlpha((int)(255 * alpha));
			}
		}
	}

	/**
	 * 设置背景Drawable
	 *
	 * @param v
	 * @param d
	 */
	private void applyBackground(View v, Drawable d)
	{
		if(v != null)
		{
			v.setBackgroundDrawable(d);
		}
	}

	/**
	 * 设置背景资源
	 *
	 * @param v
	 * @param resid
	 */
	private void applyBackgroundResource(View v, @DrawableRes int resid)
	{
		if(v != null)
		{
			v.setBackgroundResource(resid);
		}
	}

	/**
	 * 缓存释放
	 */
	public void clear()
	{
		mConfig = null;
		mMsg = null;
	}
}
