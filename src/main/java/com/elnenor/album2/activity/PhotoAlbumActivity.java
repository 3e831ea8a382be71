/*
 * Hosts a PhotoAlbumLayout for choosing images or videos and routes the chosen media onward.
 * onCreate reads the requested media type, an int extra and any preselected media from the intent,
 * configures the layout, and hooks its back and send actions. When send is pressed, picker mode
 * returns the selection as an activity result, and non-picker mode opens the social center publish
 * page. In both modes, a video at or above the duration threshold goes to a routed page for a
 * result instead. Lifecycle, key, back and result events are forwarded to the layout, and the
 * finished flag stops a delayed reselection once the activity ends.
 */
package com.elnenor.album2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ActivityRouter;
import app.dialog.StatusBarUtil;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.album2.PhotoAlbumLayout;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 相册 activity
 */
public class PhotoAlbumActivity extends AppCompatActivity {
	private PhotoAlbumLayout photoAlbumLayout;
	/**
	 * Holds the int extra read under requestCodeKey, or -1 when it is absent.
	 */
	private int limit = -1;
	/**
	 * Media preselected by the caller, applied to the layout after a short delay.
	 */
	private ArrayList<Media> selectedMedia;
	/**
	 * Set by finish and onDestroy so the delayed reloadMedia does nothing once the activity is
	 * ending.
	 */
	private boolean finished = false;

	private void reloadMedia() {
		if (photoAlbumLayout != null && !finished) {
			// Marks the preselected media as checked on whichever page type is currently shown.
			photoAlbumLayout.setPagerChecked(photoAlbumLayout.getPageType(), selectedMedia);
		}
	}

	private void returnSelection(@Nullable ArrayList<Media> selectedMedia) {
		if (photoAlbumLayout == null) return;
		// A null selection and an empty selection take the same path.
		boolean isEmpty = selectedMedia == null || selectedMedia.size() == 0;
		if (photoAlbumLayout.isPickerMode()) {
			Intent intent = new Intent();
			if (isEmpty) {
				intent.putExtra("isVideo", false);
				// An empty pick still returns RESULT_OK, with isVideo false and an empty path
				// list.
				intent.putExtra("check_imgs", new ArrayList<String>());
			} else {
				// Only the first item decides between the image result and the video result.
				Media item = selectedMedia.get(0);
				if (item.isImage()) {
					intent.putExtra("isVideo", false);
					intent.putExtra("check_imgs", selectedMedia);
				} else {
					// A video with a duration at or above 181500 is sent to the routed page with
					// request code 1365, and the activity stays open for that result.
					if (item.duration >= 181500) {
						HashMap<String, Object> params = new HashMap<>();
						params.put("videoUrl", item.path);
						Map<String, Object> extra = SocialLaunchHelper.getIntentExtras(PhotoAlbumActivity.this);
						params.putAll(extra);
						ActivityRouter.openPageForResult(PhotoAlbumActivity.this, ActivityRoutes.routeKeyW, params, 1365);
						return;
					}
					intent.putExtra("isVideo", true);
					intent.putExtra("videoUrl", item.path);
					// The result also carries the path returned by ViewUtils.saveVideoFirstFrame
					// for the video.
					intent.putExtra("firstFramePath", ViewUtils.saveVideoFirstFrame(item.path));
				}
			}
			// setResult comes before finish so that the caller receives this intent.
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Non-picker mode passes this activity as the context and 17 as the request code to
			// the social center.
			HashMap<String,Object>params=new HashMap<>();
			params.put(SocialCenterExtras.contextKey,this);
			params.put(SocialCenterExtras.requestCodeKey,17);
			if (isEmpty){
				// With nothing selected, the social center opens for a text post.
				params.put(SocialCenterExtras.publishTypeKey,SocialCenterExtras.textTypeKey);
			}else {
				Media twentyMedia = selectedMedia.get(0);
				if (twentyMedia.isImage()) {
					params.put(SocialCenterExtras.publishTypeKey,SocialCenterExtras.imageTypeAlias);
					// Images pass the paths of the whole selection, while a video passes only the
					// first item's path.
					params.put(SocialCenterExtras.publishMediasKey,PhotoAlbumLayout.pathsOfList(selectedMedia));
				}else {
					Media oneSelectedMedia = selectedMedia.get(0);
					if (oneSelectedMedia.duration>=181500){
						//超长视频交给路由处理并等待结果
						params.clear();
						// The map was cleared just before, so the router gets only the video path
						// and the launch extras, not the social center keys.
						params.put("videoUrl",oneSelectedMedia.path);
						Map<String, Object> extra = SocialLaunchHelper.getIntentExtras(PhotoAlbumActivity.this);
						params.putAll(extra);
						ActivityRouter.openPageForResult(this, ActivityRoutes.routeKeyW, params,1365);
						return;
					}
					params.put(SocialCenterExtras.publishTypeKey,SocialCenterExtras.videoTypeAlias);
					params.put(SocialCenterExtras.publishMediasKey,PhotoAlbumLayout.pathsOf(oneSelectedMedia));
				}
			}
			SocialLaunchHelper.openSocialCenterWithParams(this,params);
		}
	}

	@Override
	public void finish() {
		super.finish();
		finished = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// The layout gets the first chance; when it consumes the result, super is skipped.
		if (photoAlbumLayout != null && photoAlbumLayout.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The activity's back behaviour runs only when the layout returns true; on false the
		// screen stays as it is.
		if (photoAlbumLayout != null && photoAlbumLayout.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		StatusBarUtil.fitStatusBarLight(this);
		photoAlbumLayout = findViewById(R.id.photo_album_layout);
		HashMap<String, Object> params = new HashMap<>();
		params.put("key_show_publish_place_holder", false);
		params.put("key_is_picker_mode", true);

		// Bit flags: 1 for image and 2 for video. A missing or unrecognised type leaves 0, which
		// becomes 3 (both); for example, videoTypeAlias gives 2.
		int typeVal = 0;
		Intent intent = getIntent();
		if (intent != null) {
			String type = intent.getStringExtra(SocialCenterExtras.publishTypeKey);
			if (!TextUtils.isEmpty(type)) {
				if (SocialCenterExtras.imageTypeAlias.equals(type)){
					typeVal |= 1;
				}
				if (SocialCenterExtras.videoTypeAlias.equals(type)) {
					typeVal |= 2;
				}
			}
			limit = intent.getIntExtra(SocialCenterExtras.requestCodeKey, -1);
			// Unchecked cast of the serializable extra; null when the extra is absent.
			selectedMedia = (ArrayList<Media>) intent.getSerializableExtra(SocialCenterExtras.publishMediasKey);
		}
		if (typeVal == 0) {
			typeVal = 3;
		}
		params.put("key_mode_types", typeVal);
		photoAlbumLayout.setData(params);
		photoAlbumLayout.setOnClickBackListener(this::finish);
		photoAlbumLayout.setOnClickSendListener(this::returnSelection);
		if (selectedMedia != null && selectedMedia.size() > 0) {
			// Reselection runs 200 ms later through the layout's message queue, and reloadMedia
			// checks finished first.
			photoAlbumLayout.postDelayed(this::reloadMedia, 200);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finished = true;
		if (photoAlbumLayout != null) {
			// Dropping the reference makes the null checks in the later callbacks skip the layout.
			photoAlbumLayout.release();
			photoAlbumLayout = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The layout sees every key, but super's return value alone decides whether the key is
		// consumed.
		photoAlbumLayout.handleKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (photoAlbumLayout != null) {
			photoAlbumLayout.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (photoAlbumLayout != null) {
			photoAlbumLayout.onResume();
		}
	}
}
