/*
 * Fills the inherited FilterLayoutConfig fields with fixed sizes for video edit panel items:
 * widths, heights and margins are dp values converted by DisplayUtils.toPx, the vertical padding
 * is scaled by DimensionScaler.fitHeight1080, and the user mode is read again from SettingStorage
 * each time initSizes runs.
 */
package com.elnenor.vlog.previewedit.view;

import com.elnenor.camera.recyclerView.FilterLayoutConfig;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.DimensionScaler;

import cn.garmevio.tianutils.DisplayUtils;

/**
 * 视频编辑面板的尺寸配置。
 */
public class VideoEditPanelSizes extends FilterLayoutConfig
{
	// Cover image height and title width of an item.
	public int imageHeight;
	public int textWidth;

	@Override
	public void initSizes() {
		userMode = SettingStorage.getAppUserMode();
		itemWidth = DisplayUtils.toPx(176);
		itemHeight = DisplayUtils.toPx(176);
		innerWidth = DisplayUtils.toPx(176);
		imageHeight = DisplayUtils.toPx(126);
		textWidth = DisplayUtils.toPx(176);
		marginStart = DisplayUtils.toPx(16);
		marginEnd = DisplayUtils.toPx(16);
		centerX = DisplayUtils.screenWidth / 2;
		paddingTop = DimensionScaler.fitHeight1080(30);
		paddingBottom = DimensionScaler.fitHeight1080(30);
		// center the image horizontally inside the item
		offsetX = offsetY = (int)((itemWidth - innerWidth) / 2.0f);
		itemHeightExtra = 0;
	}
}
