package com.elnenor.camera;

/**
 * What the video setting panel reports to its page: the user's choice of frame ratio, total
 * duration (seconds) and number of sections, and the panel being shown or hidden.
 */
public interface VideoSettingCallback {
	void onRatioChanged(int ratioType);

	void onDurationChanged(long durationSeconds);

	void onSectionChanged(int sectionType);

	void onSettingPanelShow(boolean show);
}
