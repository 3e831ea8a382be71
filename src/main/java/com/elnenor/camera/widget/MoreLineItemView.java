/*
 * Builds the whole cell in code in initViews, which runs once from the constructor. Children are
 * added in a fixed order: the image first, because the name label's layout rules refer to its
 * generated id. The mark overlay is added last, so it is drawn over the image. The overlay starts
 * hidden. It holds a stretched mark image and the delete icon, and callers reach every child
 * through the getters and show or hide the overlay themselves.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;

/**
 * Square cell half the screen width: an image with the line's name under it, plus an overlay with a
 * full-size mark image and a centred delete icon.
 */
public class MoreLineItemView extends RelativeLayout
{

	private ImageView imageView;

	private TextView nameView;

	private ImageView markImageView;

	private RelativeLayout markLayout;
	private ImageView deleteImageView;
	private CircularProgressDrawable progressDrawable;
	/**
	 * Kept because initViews, which runs inside the constructor, creates every child with it.
	 */
	private final Context context;

	public MoreLineItemView(Context context)
	{
		super(context);
		this.context = context;
		initViews();
	}


	private void initViews()
	{
		// 图片显示的layout 图片大小为0.5
		LayoutParams params = new LayoutParams(DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenWidth() / 2);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(params);
		// A generated id is needed because the name label's BELOW and ALIGN rules refer to the
		// image by id, so it must be set before those rules are built.
		imageView.setId(View.generateViewId());
		this.addView(imageView);

		// the line's name under its picture
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.BELOW, imageView.getId());
		// Aligning both edges to the image gives the label the image's width, so CENTER_HORIZONTAL
		// centers the text under the picture.
		nameParams.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
		nameParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
		nameView = new TextView(context);
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		nameView.setTextColor(0xff333333);
		nameView.setLayoutParams(nameParams);
		this.addView(nameView);

		// 遮罩层显示删除的图片  0.5
		RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils
				.getScreenWidth() / 2, DisplayUtils.getScreenWidth() / 2);
		markLayout = new RelativeLayout(context);
		// GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
		markLayout.setVisibility(View.GONE);
		markLayout.setLayoutParams(markLayoutParams);
		// The overlay has no position rules, so it sits at the top-left like the image and, at the
		// same size, covers it exactly.
		this.addView(markLayout);

		LayoutParams markImageParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		markImageView = new ImageView(context);
		markImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		markImageView.setLayoutParams(markImageParams);
		markLayout.addView(markImageView);

		LayoutParams deleteImageParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams
						.WRAP_CONTENT);
		// The delete icon keeps its own size and is centered over the stretched mark image.
		deleteImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		deleteImageView = new ImageView(context);
		deleteImageView.setImageResource(R.drawable.ic_teachline_long_delete);
		deleteImageView.setLayoutParams(deleteImageParams);
		markLayout.addView(deleteImageView);
	}

	public ImageView getImg()
	{
		return imageView;
	}

	public TextView getName()
	{
		return nameView;
	}

	public ImageView getIv_Mark()
	{
		return markImageView;
	}

	public ImageView getIv_delete()
	{
		return deleteImageView;
	}

	public CircularProgressDrawable getProgressDrawable()
	{
		return progressDrawable;
	}

	public RelativeLayout getRl_Mark()
	{
		return markLayout;
	}

	public void setImg(ImageView img)
	{
		// Only the field is replaced. The view already added stays in the layout, and the name
		// label's rules still refer to the old image's id.
		this.imageView = img;
	}
}
