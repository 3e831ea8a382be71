/*
 * Base class for camera pages that reads the launch options from the params map on entry. It
 * stores the source code, the social camera mode and a set of flags that hide particular buttons.
 * Subclasses extend the lifecycle methods, and @CallSuper makes them call these versions.
 */
package com.elnenor.camera;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.CallSuper;

import cn.garmevio.framework.BaseSite;

import com.elnenor.framework.IPageImpl;

import java.util.HashMap;

@SuppressLint("ViewConstructor")
public abstract class AbsCameraPage<T extends BaseSite> extends IPageImpl<T>
{
	/**
	 * Numeric source of the launch; the value 1 marks an entry launch, see isComeFromEntry.
	 */
	public int comeFrom;
	/**来源是否为入口（comeFrom == 1）*/
	public boolean isComeFromEntry;

	/**社交相机模式*/
	public int socialCameraMode;

	/**是否隐藏掉选择图片按钮*/
	public boolean hideAlbumPickerBtn;

	/**是否隐藏掉视频添加按钮*/
	public boolean hideVideoAddBtn;

	/**是否隐藏快速拍照按钮*/
	public boolean hideFastTakenBtn;

	/**是否隐藏录屏按钮*/
	public boolean hideRecordScreenBtn;

	/**是否隐藏相机标签栏*/
	public boolean hideCameraTabLayoutBtn;

	/**是否来自第三方跳转处理*/
	public boolean isThirdExtend;

	protected AbsCameraPage()
	{
		super(null, null);
	}

	protected AbsCameraPage(Context context, BaseSite site)
	{
		super(context, site);
	}

	public int getComeFrom()
	{
		return comeFrom;
	}

	/**
	 * Subclasses must call this first so the fields are filled before they use them.
	 */
	@CallSuper
	@Override
	public void onEnter(HashMap<String, Object> params)
	{
		if(params != null)
		{
			// Each key is read with its expected type, and the field's current value is passed
			// along with it.
			comeFrom = getMapValue(params, "key_come_from", comeFrom, Integer.class);

			socialCameraMode = getMapValue(params, "key_social_camera_mode", socialCameraMode, Integer.class);

			hideAlbumPickerBtn = getMapValue(params, "key_hide_btn_album_picker", hideAlbumPickerBtn, Boolean.class);

			hideVideoAddBtn = getMapValue(params, "key_hide_btn_video_add", hideVideoAddBtn, Boolean.class);

			hideFastTakenBtn = getMapValue(params, "key_hide_btn_fast_taken", hideFastTakenBtn, Boolean.class);

			hideRecordScreenBtn = getMapValue(params, "key_hide_btn_record_screen", hideRecordScreenBtn, Boolean.class);

			hideCameraTabLayoutBtn = getMapValue(params, "key_hide_btn_camera_tab_layout", hideCameraTabLayoutBtn, Boolean.class);

			isThirdExtend = getMapValue(params, "key_is_third_extend", isThirdExtend, Boolean.class);
		}
		// Set even when params is null, so it always reflects comeFrom as it stands after this
		// call.
		isComeFromEntry = getComeFrom() == 1;
	}

	/**
	 * Empty: the base page itself takes no action on back.
	 */
	@Override
	public void onBack() { }

	@CallSuper
	@Override
	public void onPagePause()
	{
		super.onPagePause();
	}

	@CallSuper
	@Override
	public void onPageDestroy()
	{
		super.onPageDestroy();
	}

	@CallSuper
	@Override
	public void onPageShow()
	{
		super.onPageShow();
	}
}
