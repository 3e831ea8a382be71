/*
 * Overlay layer that sits above the camera preview. It holds a full-size mask container with a
 * stretched background image, a centre image and two white labels that start hidden. It adds a
 * ratio mask view on top of that container. Rotation turns the labels along with the device, and
 * the display-held state hides or shows the centre image; most of the other camera callbacks are
 * left empty for subclasses or later use.
 */
package com.elnenor.camera;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.elnenor.camera.ui.AbsCameraControllerUI;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.DimensionScaler;

/**
 * <p>description：相机遮罩控制层</p>
 */
public class CameraMaskController extends AbsCameraControllerUI
{
	/**遮罩容器*/
	public FrameLayout maskContainer;
	/**背景遮罩*/
	public ImageView backgroundImage;

	/**比例遮罩*/
	public RatioMaskViewV2 ratioMaskView;

	public ImageView centerImage;

	public AppCompatTextView topLabel;

	public TextView centerLabel;

	public CameraMaskController(@NonNull Context context)
	{
		super(context);
		// Runs after super so getContext() is available for building the child views.
		initViews();
	}

	/**
	 * The order of addView sets the drawing order. The background is drawn first, then the centre
	 * image, then the labels, and last ratioMaskView, which is added to this view rather than the
	 * container so it covers all mask content.
	 */
	private void initViews()
	{
		//初始化遮罩容器
		maskContainer = new FrameLayout(getContext());
		// The container fills this controller, so its MATCH_PARENT children fill the whole
		// overlay.
		FrameLayout.LayoutParams ll_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(maskContainer, ll_params);

		backgroundImage = new ImageView(getContext());
		// FIT_XY stretches the image to the view without keeping its aspect ratio.
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams ll_params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		maskContainer.addView(backgroundImage, ll_params1);

		centerImage = new ImageView(getContext());
		centerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams ll_params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ll_params2.gravity = Gravity.CENTER;
		maskContainer.addView(centerImage, ll_params2);

		topLabel = new AppCompatTextView(getContext());
		// Hidden until some other code makes it visible; it starts GONE, so it takes no space in
		// the layout.
		topLabel.setVisibility(GONE);
		topLabel.setTextColor(0xFFFFFFFF);
		topLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		FrameLayout.LayoutParams ll_params4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll_params4.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		// Left margin comes from DimensionScaler.fitHeight1080(40) instead of a fixed pixel count.
		int margin = DimensionScaler.fitHeight1080(40);
		ll_params4.leftMargin = margin;
		maskContainer.addView(topLabel, ll_params4);

		centerLabel = new TextView(getContext());
		centerLabel.setVisibility(GONE);
		centerLabel.setTextColor(0xFFFFFFFF);
		centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
		FrameLayout.LayoutParams ll_params5 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll_params5.gravity = Gravity.CENTER;
		maskContainer.addView(centerLabel, ll_params5);

		ratioMaskView = new RatioMaskViewV2(getContext());
		FrameLayout.LayoutParams ll_params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(ratioMaskView, ll_params3);
	}

	/**
	 * Only the two labels are rotated here, so text stays readable while the images keep the
	 * rotation the base class gives them.
	 */
	@Override
	public void setRotation2(int rotation, int times)
	{
		super.setRotation2(rotation, times);
		topLabel.setRotation(rotation);
		centerLabel.setRotation(rotation);
	}

	/**
	 * While the display is held the centre image is hidden, and it shows again once holding ends.
	 */
	@Override
	public void onDisplayChanged(boolean holding)
	{
		super.onDisplayChanged(holding);
		if(holding)
		{
			centerImage.setVisibility(GONE);
		}
		else
		{
			centerImage.setVisibility(VISIBLE);
		}
	}

	/**
	 * Left empty: a camera reset changes nothing in this layer.
	 */
	@Override
	public void onCameraReset()
	{

	}

	public void onEnterPreview()
	{

	}

	@Override
	public void onUserModeChanged(@NonNull AppUserMode mode)
	{
		super.onUserModeChanged(mode);
	}

	public void onCaptureStateChanged(boolean isStart)
	{
	}

	/**
	 * Hook called with the chosen ratio mode; it does nothing here.
	 */
	public void onRatioSelected(int ratioMode)//切换比例
	{
	}

	public void onShutter()
	{
	}

	@Override
	public void onCameraReady()
	{

	}

	/**layout改变回调*/
	public void onLayoutChanged()
	{
	}

	public void onSizeChanged()
	{
	}

}
