/*
 * Shows a full-screen media browser that takes its input from the ValueHolder singleton, displays
 * it in a MediaBrowserLayout and returns its result through the same holder. The input must be a
 * HashMap with all_medias, current_index and current_selected_count; any other value closes the
 * screen at once with a null result. Tapping add returns that media under add_media. Tapping a
 * video probes its size and rotation and opens the video player. Back, add and invalid input all
 * exit through finishWithResult, and finish releases the browser layout.
 */
package com.elnenor.vlog.album;

import android.os.Bundle;
import android.widget.FrameLayout;

import app.dialog.ValueHolder;
import app.dialog.ViewUtils;
import app.media.util.VideoCompressor;

import com.elnenor.camera21.R;
import com.elnenor.framework.ModuleBaseActivity;
import com.elnenor.media.AVInfo;
import com.elnenor.mediastore.model.Media;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.elnenor.vlog.album.browser.MediaBrowserLayout;

import cn.garmevio.tianutils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VLogMediaBrowserActivity extends ModuleBaseActivity {
	MediaBrowserLayout browserLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedRefresh(true);
		showToastCentered(R.string.拍照_vlog素材库页_预览素材页);
		browserLayout = new MediaBrowserLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// With a translucent status bar, the content is pushed down by the status bar height.
		if (DisplayUtils.translucentStatus) {
			params.topMargin = DisplayUtils.getStatusBarHeight(this);
		}
		browserLayout.setOnMediaBrowserListener(new MediaBrowserLayout.OnMediaBrowserListener() {
			@Override
			public void onAddClick(Media media, int position) {
				HashMap<String, Object> result = new HashMap<>();
				result.put("add_media", media);
				finishWithResult(result);
			}

			@Override
			public void onVideoClick(Media media) {
				// If probing returns null, the tap does nothing.
				AVInfo info = VideoCompressor.probeInfo(media.getPath(), false);
				if (info != null) {
					VideoPlayInfo playInfo = new VideoPlayInfo();
					playInfo.mVideoPath = media.getPath();
					playInfo.mFirstFramePath = null;
					playInfo.mVideoWidth = info.width;
					playInfo.mVideoHeight = info.height;
					playInfo.mVideoRotation = info.videoRotation;
					ViewUtils.openVideoPlayer(VLogMediaBrowserActivity.this, playInfo, -1, true, true);
				}
			}
		});
		setContentView(browserLayout, params);
		// The media list is handed over through the shared value holder
		Object value = ValueHolder.getInstance().getValue();
		// The holder is cleared right after reading, so a later reader does not get this input;
		// finishWithResult later writes the result into the same holder.
		ValueHolder.getInstance().clearValue();
		if (value instanceof HashMap) {
			HashMap<String, Object> map = (HashMap<String, Object>) value;
			ArrayList<Media> medias = (ArrayList<Media>) map.get("all_medias");
			// Both ints must be present in the map, because a null value cannot be unboxed to int.
			int index = (int) map.get("current_index");
			int currentCount = (int) map.get("current_selected_count");
			// A map without all_medias leaves the screen open with no list set on the browser.
			if (medias != null) {
				browserLayout.setMediaList(medias, currentCount, index);
			}
		} else {
			finishWithResult(null);
		}
	}

	/**
	 * RESULT_OK is set even for a null result, so the caller has to check the holder's value
	 * rather than the result code.
	 */
	private void finishWithResult(HashMap<String, Object> result) {
		ValueHolder.getInstance().setValue(result);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult(null);
	}

	@Override
	public void finish() {
		// Releases the browser before finishing; the null check covers finish running before
		// browserLayout has been assigned.
		if (browserLayout != null) {
			browserLayout.release();
		}
		super.finish();
		showToastLong(R.string.拍照_vlog素材库页_预览素材页);
	}
}
