/*
 * Base navigation for the camera page. It creates CameraPageV3 (passing 2 to BaseSite) and turns
 * each page action into a jump to another site or activity. Each method gets a mutable parameter
 * map that it may fill before passing it on. Subclasses override single jumps to change where the
 * camera leads. Most jumps go through ActivityProvider, while back may call the host activity's
 * site and the video editor is started directly.
 */
package com.elnenor.camera.site;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.album.sites.PictureListSite;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.edit.preview.site.PreviewSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.resourceShop.site.ThemeIntroFrameSite;
import com.elnenor.resourceShop.site.ThemePageDirectSite;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.vlog.previewedit.VLogPreviewEditActivity;

import java.util.HashMap;
import java.util.Map;

public class CameraPageSite extends BaseSite implements ICameraPageSite
{
	public CameraPageSite()
	{
		super(2);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new CameraPageV3(context, this);
	}

	/**
	 * 返回
	 */
	public void goBack(Context context, HashMap<String, Object> params)
	{
		// The host activity picks the back target: the social activity's site goes back, the main
		// activity's site goes to the social home, and any other activity returns to the previous
		// site.
		if (context instanceof SocialGoMainActivity) {
			//当前activity是社交主界面
			((SocialGoMainActivity) context).getActivitySite().SiteBack(context);
		} else if (context instanceof MainActivity) {
			//当前activity是主界面
			((MainActivity) context).getActivitySite().GotoHomeSocial(context);
		} else {
			ActivityProvider.siteBack(context, params, 0);
		}
	}

	/**
	 * The two resource shop entries differ only in the site popped up: ThemeIntroFrameSite here,
	 * ThemePageDirectSite for the lite one.
	 */
	public void openResourceShop(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.popupSite(context, ThemeIntroFrameSite.class, params, 0);
	}

	public void openResourceShopLite(Context context, HashMap<String, Object> params) {
		ActivityProvider.popupSite(context, ThemePageDirectSite.class, params, 0);
	}

	/**
	 * 打开相册
	 */
	public void openAlbumPicker(Context context, HashMap<String, Object> params)
	{
		// A null map is replaced, and existing values for the keys below are overwritten, so these
		// album settings always win over the caller's.
		if(params == null)
		{
			params = new HashMap<>();
		}
		params.put("album_type", 6);
		params.put("album_from", 2);
		params.put("album_can_slide_back", true);
		params.put("is_show_top_camera_click_btn", false);
		params.put("is_show_my_album_select_btn", true);
		params.put("album_restore_status", false);
		params.put("exit_save_and_cover_static_info", true);
		params.put("can_open_camera_when_system_album_empty", true);
		params.put("can_open_camera_when_my_album_empty", true);
		params.put("load_data_in_main_thread", true);
		params.put("system_media_type", 1);
		ActivityProvider.openSite(context, PictureListSite.class, params, 0);
	}

	public void openAlbumSelect(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.popupSite(context, CommonWebSite.class, params, 0);
	}

	/**
	 * 进入编辑预览界面
	 */
	public void openEditPreview(Context context, HashMap<String, Object> params)
	{
		// Opens the preview site with 8 as the last argument, where the other jumps here pass 0.
		ActivityProvider.openSite(context, PreviewSite.class, params, 8);
	}

	/**
	 * 进入视频编辑预览界面
	 */
	public void openVlogPreviewEdit(Context context, HashMap<String, Object> params)
	{
		// Does nothing unless the context is an Activity. params must be non-null and hold a
		// boolean "is_from_camera", since that value is unboxed.
		if (context instanceof Activity) {
			Intent intent = new Intent(context, VLogPreviewEditActivity.class);
			MusicRhythmData musicRhythmData = (MusicRhythmData) params.get("preview_edit_video_data");
			boolean isFromCamera = (boolean) params.get("is_from_camera");
			int videoFrameRate = 0;
			// The frame-rate extra is set only when the key exists; otherwise the Intent carries
			// no such extra.
			if (params.containsKey("preview_video_frame_rate")) {
				videoFrameRate = (int) params.get("preview_video_frame_rate");
				intent.putExtra("preview_video_frame_rate", videoFrameRate);
			}
			int musicThemeId = 0;
			int musicResId = 0;
			// Map.getOrDefault needs API 24. It returns the default only for a missing key, so a
			// null or non-Integer value fails the cast here. The older branch falls back to 0 for
			// any value that is not an Integer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				musicThemeId = (int)params.getOrDefault("random_music_theme_id", 0);
				musicResId = (int)params.getOrDefault("random_music_res_id", 0);
			} else {
				Object idObj = params.get("random_music_theme_id");
				if (idObj instanceof Integer) {
					musicThemeId = (int) idObj;
				}
				Object resObj = params.get("random_music_res_id");
				if (resObj instanceof Integer) {
					musicResId = (int) resObj;
				}
			}
			intent.putExtra("random_music_theme_id", musicThemeId);
			intent.putExtra("random_music_res_id", musicResId);
			intent.putExtra("preview_edit_video_data", musicRhythmData);
			intent.putExtra("is_from_camera", isFromCamera);
			SocialLaunchHelper.copyIntentExtras(context, intent);
			context.startActivity(intent);
		}
	}

	public void openLineImage(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.popupSite(context, LineImageSwitchSite.class, params, 0);
	}

	public void openCameraLine(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.popupSite(context, CameraLineSite.class, params, 0);
	}

	// The older camera page's names for the jumps above.
	@Override
	public void onOpenAlbumPage(Context context, HashMap<String, Object> params)
	{
		openAlbumPicker(context, params);
	}

	@Override
	public void onOpenEditPage(Context context, HashMap<String, Object> params)
	{
		openEditPreview(context, params);
	}

	@Override
	public void onOpenPreviewPage(Context context, HashMap<String, Object> params)
	{
		openEditPreview(context, params);
	}

	/** The permission help page (its address in "key_show_url"). */
	@Override
	public void onOpenPermissionHelper(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.popupSite(context, CommonWebSite.class, params, 0);
	}

	/** The screen recording introduction (its address in "key_show_url"). */
	@Override
	public void onOpenRecordIntroduceWeb(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.popupSite(context, CommonWebSite.class, params, 0);
	}

	/** The app that asked for a picture gets the saved one's values back as extras. */
	@Override
	public void onThirdAppSave(Context context, HashMap<String, Object> params)
	{
		// Only String values are copied as extras and other types are dropped. A null map still
		// finishes with RESULT_OK and an empty Intent.
		Intent data = new Intent();
		if(params != null)
		{
			for(Map.Entry<String, Object> e : params.entrySet())
			{
				if(e.getValue() instanceof String) data.putExtra(e.getKey(), (String) e.getValue());
			}
		}
		ActivityProvider.finishWithResult(context, Activity.RESULT_OK, data);
	}
}
