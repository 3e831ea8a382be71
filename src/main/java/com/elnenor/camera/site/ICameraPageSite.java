/*
 * Declares six page callbacks, each taking a Context and a string-keyed parameter map. They cover
 * opening the album, edit, permission helper, record introduction web and preview pages, and
 * saving for a third-party app.
 */
package com.elnenor.camera.site;

import android.content.Context;

import java.util.HashMap;

public interface ICameraPageSite
{
	void onOpenAlbumPage(Context context, HashMap<String, Object> params);

	void onOpenEditPage(Context context, HashMap<String, Object> params);

	void onOpenPermissionHelper(Context context, HashMap<String, Object> params);

	void onOpenRecordIntroduceWeb(Context context, HashMap<String, Object> params);

	void onThirdAppSave(Context context, HashMap<String, Object> params);

	void onOpenPreviewPage(Context context, HashMap<String, Object> params);
}
