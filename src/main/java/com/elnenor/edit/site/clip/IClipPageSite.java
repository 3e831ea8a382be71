/*
 * The two exits a clip page site must handle, leaving with or without saving.
 */
package com.elnenor.edit.site.clip;

import android.content.Context;

import java.util.HashMap;

public interface IClipPageSite
{
	void onBack(Context context, HashMap<String, Object> params);

	void onSave(Context context, HashMap<String, Object> params);
}
