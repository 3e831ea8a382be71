/*
 * Keeps camera settings as strings in a private SharedPreferences file and answers reads from it.
 * When a key has never been written, reads fall back to an in-memory map of typed defaults. The
 * single instance builds that map when it is created, and while doing so moves a fixed set of
 * older keys out of PrefsStore into the camera file. The static put methods turn ints and booleans
 * into decimal strings ("1"/"0" for booleans), and the static getters parse them back, so each
 * put/get pair round-trips. It also computes a preview width and height from the
 * DisplayUtils.getScreenMinSide value and a requested aspect ratio.
 */
package com.elnenor.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.framework2.AbsPropertyStorage;
import cn.garmevio.tianutils.DisplayUtils;

import app.prefs.PrefsStore;

import com.elnenor.framework.AppCore;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.setting.AppUserMode;

import java.util.HashMap;
import java.util.Map;

public class CameraConfig extends AbsPropertyStorage {

	/**
	 * Created lazily by getInstance without a lock; only the static synchronized methods serialize
	 * on the class.
	 */
	private static CameraConfig instance;
	private static String prefsName;
	/**
	 * Opened on the first getPreferences call with the context that call passes, then reused.
	 */
	private SharedPreferences prefs;
	/**
	 * Defaults keyed like the stored preferences; values are Integer, Boolean or String, and each
	 * typed getter uses a default only when its type matches.
	 */
	private HashMap<String, Object> cache;

	private CameraConfig() {
		prefsName = "camera_config";
		cache = new HashMap<>();
		// Building the defaults also runs the PrefsStore migration, so the first getInstance call
		// already reads and writes preferences.
		setDefaults(cache);
	}

	public static CameraConfig getInstance() {
		if (instance == null) {
			instance = new CameraConfig();
		}
		return instance;
	}

	/**
	 * Defaults go in first and the migration runs last, so a migrated value overwrites its default
	 * in the map as well as being stored.
	 */
	private void setDefaults(HashMap<String, Object> map) {
		map.put("flashModeStr", "off");
		map.put("frontFlashModeStr", "off");
		map.put("timerMode", 0);
		map.put("lastCameraId", 1);
		map.put("video_lastCameraId", 0);
		map.put("previewPatch_0", 90);
		map.put("previewPatch_1", 90);
		map.put("picturePatch_0", 0);
		map.put("picturePatch_1", 0);
		map.put("previewRatio", 1);
		map.put("cameraTouchTakenPic", false);
		map.put("cameraFastTaken", false);
		map.put("cameraIsFirstPatch", true);
		map.put("cameraFilterId", 0);
		map.put("teachline_id", -1);
		map.put("teachline_tid", -1);
		map.put("male_cameraFilterId", 0);
		map.put("male_teachline_id", -1);
		map.put("male_teachline_tid", -1);
		map.put("cameraTabType", 2);
		map.put("videoRatioType", 1);
		map.put("videoEncoderSizeVer", 0);
		map.put("videoEncoderMaxWidth", -1);
		map.put("videoEncoderMaxHeight", -1);
		loadLegacyValues(map);
	}

	/**
	 * Moves old keys into the defaults map and the camera preferences, and removes them from
	 * PrefsStore. The camera preferences are committed before PrefsStore, so a moved value is on
	 * disk before its old key goes. This runs again whenever getCachedValue rebuilds an empty cache.
	 */
	private void loadLegacyValues(HashMap<String, Object> map) {
		Context context = AppCore.getInstance().getAppContext();
		// Read with PrefsStore.getInt, so no parsing or fallback happens here.
		if (!PrefsStore.isAbsent(context, "camera_visibleratio")) {
			map.put("previewRatio", PrefsStore.getInt(context, "camera_visibleratio"));
			storeLegacyValue(context, map, "previewRatio");
			PrefsStore.remove(context, "camera_visibleratio");
		}
		if (!PrefsStore.isAbsent(context, "camera_filter")) {
			map.put("cameraFilterId", PrefsStore.getInt(context, "camera_filter"));
			storeLegacyValue(context, map, "cameraFilterId");
			PrefsStore.remove(context, "camera_filter");
		}
		// Only an old value that parses to 1 becomes true; an unparseable one becomes false, and
		// an empty one migrates nothing though the old key is still removed.
		if (!PrefsStore.isAbsent(context, "camera_touch_takepic")) {
			String value = PrefsStore.getString(context, "camera_touch_takepic");
			if (!TextUtils.isEmpty(value)) {
				int check;
				try {
					check = Integer.parseInt(value);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					check = 0;
				}
				map.put("cameraTouchTakenPic", check == 1);
				storeLegacyValue(context, map, "cameraTouchTakenPic");
			}
			PrefsStore.remove(context, "camera_touch_takepic");
		}
		// Meaning is inverted: old "0", an empty value or an unparseable one all give
		// cameraIsFirstPatch true, while any other number, e.g. "1", gives false.
		if (!PrefsStore.isAbsent(context, "camera_isfirst_patch")) {
			String value = PrefsStore.getString(context, "camera_isfirst_patch");
			int check = 0;
			if (!TextUtils.isEmpty(value)) {
				try {
					check = Integer.parseInt(value);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
			map.put("cameraIsFirstPatch", check == 0);
			storeLegacyValue(context, map, "cameraIsFirstPatch");
			PrefsStore.remove(context, "camera_isfirst_patch");
		}
		if (!PrefsStore.isAbsent(context, "camera_fastaken")) {
			String value = PrefsStore.getString(context, "camera_fastaken");
			if (!TextUtils.isEmpty(value)) {
				int check;
				try {
					check = Integer.parseInt(value);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					check = 0;
				}
				map.put("cameraFastTaken", check == 1);
				storeLegacyValue(context, map, "cameraFastTaken");
			}
			PrefsStore.remove(context, "camera_fastaken");
		}
		// A value that fails to parse is skipped silently and the default 90 stays, yet the old
		// key is removed either way.
		if (!PrefsStore.isAbsent(context, "camera_previewpatch_0")) {
			String value = PrefsStore.getString(context, "camera_previewpatch_0");
			if (!TextUtils.isEmpty(value)) {
				try {
					map.put("previewPatch_0", Integer.parseInt(value));
					storeLegacyValue(context, map, "previewPatch_0");
				} catch (Throwable t) {
				}
			}
			PrefsStore.remove(context, "camera_previewpatch_0");
		}
		if (!PrefsStore.isAbsent(context, "camera_previewpatch_1")) {
			String value = PrefsStore.getString(context, "camera_previewpatch_1");
			if (!TextUtils.isEmpty(value)) {
				try {
					map.put("previewPatch_1", Integer.parseInt(value));
					storeLegacyValue(context, map, "previewPatch_1");
				} catch (Throwable t) {
				}
			}
			PrefsStore.remove(context, "camera_previewpatch_1");
		}
		if (!PrefsStore.isAbsent(context, "camera_picturepatch_0")) {
			String value = PrefsStore.getString(context, "camera_picturepatch_0");
			if (!TextUtils.isEmpty(value)) {
				try {
					map.put("picturePatch_0", Integer.parseInt(value));
					storeLegacyValue(context, map, "picturePatch_0");
				} catch (Throwable t) {
				}
			}
			PrefsStore.remove(context, "camera_picturepatch_0");
		}
		if (!PrefsStore.isAbsent(context, "camera_picturepatch_1")) {
			String value = PrefsStore.getString(context, "camera_picturepatch_1");
			if (!TextUtils.isEmpty(value)) {
				try {
					map.put("picturePatch_1", Integer.parseInt(value));
					storeLegacyValue(context, map, "picturePatch_1");
				} catch (Throwable t) {
				}
			}
			PrefsStore.remove(context, "camera_picturepatch_1");
		}
		super.commit(context);
		PrefsStore.getInstance().commit(context);
	}

	/**
	 * Writes a migrated value to the camera preferences in the same string form the put methods
	 * use, so a boolean is stored as "1" or "0".
	 */
	private void storeLegacyValue(Context context, HashMap<String, Object> map, String key) {
		Object value = map.get(key);
		if (value instanceof Boolean) {
			value = ((Boolean) value) ? 1 : 0;
		}
		super.putString(context, key, String.valueOf(value));
	}

	public static int getDefaultFlag() {
		return 0;
	}

	public static int getMaxVideoBitrate() {
		return 3400;
	}

	/**
	 * Looks only at stored preferences, so a key that has only a default still counts as absent.
	 */
	public static synchronized boolean isKeyAbsent(Context context, @NonNull Object key) {
		return getInstance().getString(context, key.toString(), null) == null;
	}

	/**
	 * Returns {tid, id}; for a mode other than female or male both stay -1, and an unwritten id
	 * reads as its -1 default through getInt.
	 */
	public static int[] getTeachlineIds(@NonNull AppUserMode userMode) {
		int[] ids = new int[]{-1, -1};
		if (userMode == AppUserMode.female) {
			ids[0] = getInt(MyApplication.getApp().getApplicationContext(), "teachline_tid");
			ids[1] = getInt(MyApplication.getApp().getApplicationContext(), "teachline_id");
		} else if (userMode == AppUserMode.male) {
			ids[0] = getInt(MyApplication.getApp().getApplicationContext(), "male_teachline_tid");
			ids[1] = getInt(MyApplication.getApp().getApplicationContext(), "male_teachline_id");
		}
		return ids;
	}

	/**
	 * A stored value is true only if it parses to 1; a stored non-number logs and gives false
	 * without consulting the default. The Boolean default is used only when nothing usable is
	 * stored, and a key without one gives false.
	 */
	public static synchronized boolean getBoolean(Context context, Object key) {
		if (key != null) {
			String str = getString(context, key);
			if (!TextUtils.isEmpty(str)) {
				int num = 0;
				try {
					num = Integer.parseInt(str);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
				return num == 1;
			} else {
				Object obj = getInstance().getCachedValue(key.toString());
				if (obj != null && obj instanceof Boolean)
					return (Boolean) obj;
			}
		}
		return false;
	}

	/**
	 * -1 doubles as "not found": an empty, unparseable or stored "-1" value all lead to the
	 * default lookup, so a stored -1 for previewRatio reads back as 1. A String default goes
	 * through ResourceUtils.parseIntOrZero, and a key with neither kind of default returns -1.
	 */
	public static synchronized int getInt(Context context, Object key) {
		int ret = -1;
		if (key != null) {
			String str = getString(context, key);
			if (str != null && str.trim().length() > 0) {
				try {
					ret = Integer.parseInt(str);
				} catch (Exception e) {
					e.printStackTrace();
					ret = -1;
				}
			} else {
				ret = -1;
			}

			if (ret == -1) {
				Object obj = getInstance().getCachedValue(key.toString());
				if (obj instanceof Integer) {
					ret = (int) obj;
				} else if (obj instanceof String) {
					ret = ResourceUtils.parseIntOrZero((String) obj);
				}
			}
		}
		return ret;
	}

	/**
	 * A stored value wins; otherwise only a String default is returned, so keys with Integer or
	 * Boolean defaults give null until written.
	 */
	public static synchronized String getString(Context context, Object key) {
		if (key != null) {
			String result = getInstance().getString(context, key.toString(), null);
			if (result == null) {
				Object obj = getInstance().getCachedValue(key.toString());
				if (obj != null && obj instanceof String) {
					result = (String) obj;
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Returns {width, height}. max is snapped: above 1440 it becomes 1440, 1081–1440 becomes 1080,
	 * and lower values stay, so every "max > 1080" branch applies only when the screen value
	 * exceeds 1440. Five preset ratios are matched with exact float ==, so callers must pass
	 * identical float constants; any other ratio goes to the multiple-of-16 search. For a preset,
	 * width = round(max * ratio) and height = round(width * outRatio).
	 */
	public static int[] computePreviewSize(float outRatio, int maxWidth, int maxHeight, boolean isVideo, String deviceName) {
		int widthInt = 1080;
		int heightInt;
		float ratio;

		int max = DisplayUtils.getScreenMinSide();
		if (max > 1440)
			max = 1440;
		else if (max > 1080)
			max = 1080;

		// Photo path: each preset picks a scale factor per screen tier, and some tiers also adjust
		// outRatio or depend on the device name.
		if (!isVideo) {
			if (outRatio == 0.42553192F) {
				if (max > 1080) {
					ratio = 0.67777F;
					outRatio = 0.42623F;
				} else if (max > 720) {
					outRatio = 0.42593F;
					ratio = 0.8F;
				} else {
					if (max > 600) {
						if ("1501_M02".equalsIgnoreCase(deviceName)) {
							outRatio = 0.42222F;
						} else {
							outRatio = 0.425F;
						}
					}
					ratio = 1F;
				}
			} else if (outRatio == 0.5625F) {
				if (max > 1080) {
					ratio = 0.71111F;
				} else if (max > 720) {
					ratio = 0.68519F;
					if ("REDMI NOTE 4".equalsIgnoreCase(deviceName)) {
						ratio = 0.68148F;
					}
				} else if (max > 600) {
					if ("1501_M02".equalsIgnoreCase(deviceName)) {
						outRatio = 0.55882F;
						ratio = 0.75555F;
					} else {
						ratio = 0.75F;
					}
				} else {
					ratio = 1F;
				}
			} else if (outRatio == 1) {
				if (max > 1080) {
					ratio = 0.71111F;
				} else if (max > 600) {
					ratio = 0.8F;
				} else {
					ratio = 1F;
				}
			} else if (outRatio == 4F / 3F) {
				if (max > 1080) {
					ratio = 0.66666F;
				} else if (max > 720) {
					// For max 1080 this gives round(1080 * 0.62222) = 672 wide and round(672 *
					// 4/3) = 896 high, both multiples of 16.
					ratio = 0.62222F;
				} else if (max > 600) {
					ratio = 0.66666F;
				} else {
					ratio = 1F;
				}
			} else if (outRatio == 16F / 9F) {
				if (max > 1080) {
					ratio = 0.7F;
				} else if (max > 720) {
					// For max 1080: round(1080 * 0.66666) = 720 wide, 1280 high.
					ratio = 0.66666F;
				} else if (max > 600) {
					if ("1501_M02".equalsIgnoreCase(deviceName)) {
						outRatio = 1.7647F;
						ratio = 0.75555F;
					} else {
						ratio = 0.75F;
					}
				} else {
					ratio = 1F;
				}
			} else {
				// 非预设比例：限制在最大宽高内，并缩放到 16 的倍数
				heightInt = Math.round(max * outRatio);
				if (max <= 1080) {
					if (max > 720) {
						widthInt = 960;
					} else if (max > 600) {
						widthInt = 720;
					} else {
						widthInt = max;
					}
				}
				int targetHeight = Math.round(widthInt * outRatio);
				// Caller limits count only when both are positive and the tier size exceeds one of
				// them; the other limit is then recomputed through outRatio. Otherwise the tier
				// size itself becomes the limit.
				if (maxWidth > 0 && maxHeight > 0 && (widthInt > maxWidth || targetHeight > maxHeight)) {
					if (widthInt > maxWidth) {
						maxHeight = Math.round(maxWidth * outRatio);
					} else if (targetHeight > maxHeight) {
						maxWidth = Math.round(maxHeight / outRatio);
					} else {
						maxWidth = widthInt;
						maxHeight = targetHeight;
					}
				} else {
					maxWidth = widthInt;
					maxHeight = targetHeight;
				}
				// E.g. max 1080, outRatio 0.75, no caller limits: the limits become 960×720, and
				// the search from 1080×810 passes 1024×768, which is too tall, and stops at
				// 960×720.
				float[] size = adjustToMultipleOf16(max, heightInt, maxWidth, maxHeight);
				if (size != null && size.length == 2) {
					return new int[]{(int) size[0], (int) size[1]};
				}
				ratio = 1;
			}
		} else if (outRatio == 0.42553192F) {
			if (max <= 1080) {
				if (max > 720) {
					outRatio = 0.42593F;
				} else if (max > 600) {
					if ("1501_M02".equalsIgnoreCase(deviceName)) {
						outRatio = 0.42222F;
					} else {
						outRatio = 0.425F;
					}
				}
			} else {
				outRatio = 0.425F;
			}
			ratio = 1F;
		} else if (outRatio == 0.5625F) {
			if (max > 1080) {
				ratio = 0.75F;
			} else if (max <= 720 && max > 600) {
				if ("1501_M02".equalsIgnoreCase(deviceName)) {
					outRatio = 0.55882F;
					ratio = 0.75555F;
				} else {
					ratio = 0.75F;
				}
			} else {
				ratio = 1F;
			}
		} else if (outRatio == 1) {
			// && binds tighter than ||, so this means max above 1080 or max in 601–720.
			if (max > 1080 || max <= 720 && max > 600) {
				ratio = 0.88888F;
			} else {
				ratio = 1F;
			}
		} else if (outRatio == 4F / 3F) {
			if (max > 1080) {
				ratio = 0.75F;
			} else if (max <= 720 && max > 600) {
				ratio = 0.66666F;
			} else {
				ratio = 1F;
			}
		} else if (outRatio == 16F / 9F) {
			if (max > 1080) {
				ratio = 0.75F;
			} else if (max <= 720 && max > 600) {
				if ("1501_M02".equalsIgnoreCase(deviceName)) {
					outRatio = 1.7647F;
					ratio = 0.75555F;
				} else {
					ratio = 0.75F;
				}
			} else {
				ratio = 1F;
			}
		} else {
			// 非预设比例：限制在最大宽高内，并缩放到 16 的倍数
			heightInt = Math.round(max * outRatio);
			if (max <= 1080) {
				if (max > 720) {
					widthInt = 960;
				} else if (max > 600) {
					widthInt = 720;
				} else {
					widthInt = max;
				}
			}
			int targetHeight = Math.round(widthInt * outRatio);
			if (maxWidth > 0 && maxHeight > 0 && (widthInt > maxWidth || targetHeight > maxHeight)) {
				if (widthInt > maxWidth) {
					maxHeight = Math.round(maxWidth * outRatio);
				} else if (targetHeight > maxHeight) {
					maxWidth = Math.round(maxHeight / outRatio);
				} else {
					maxWidth = widthInt;
					maxHeight = targetHeight;
				}
			} else {
				maxWidth = widthInt;
				maxHeight = targetHeight;
			}
			float[] size = adjustToMultipleOf16(max, heightInt, maxWidth, maxHeight);
			if (size != null && size.length == 2) {
				return new int[]{(int) size[0], (int) size[1]};
			}
			ratio = 1;
		}

		widthInt = Math.round(max * ratio);
		heightInt = Math.round(widthInt * outRatio);
		return new int[]{widthInt, heightInt};
	}

	/**
	 * Writes only for female or male mode; any other mode stores nothing.
	 */
	public static void setTeachlineId(int id, @NonNull AppUserMode userMode) {
		if (userMode == AppUserMode.female) {
			putInt(MyApplication.getApp().getApplicationContext(), (Object) "teachline_id", id);
		} else if (userMode == AppUserMode.male) {
			putInt(MyApplication.getApp().getApplicationContext(), (Object) "male_teachline_id", id);
		}
	}

	/**
	 * Same mode rule as setTeachlineId.
	 */
	public static void setTeachlineTid(int id, @NonNull AppUserMode userMode) {
		if (userMode == AppUserMode.female) {
			putInt(MyApplication.getApp().getApplicationContext(), (Object) "teachline_tid", id);
		} else if (userMode == AppUserMode.male) {
			putInt(MyApplication.getApp().getApplicationContext(), (Object) "male_teachline_tid", id);
		}
	}

	/**
	 * Stored as a decimal string, so getInt reads it back and getBoolean treats 1 as true.
	 */
	public static synchronized void putInt(Context context, Object key, int value) {
		if (key != null) {
			putString(context, key, Integer.toString(value));
		}
	}

	/**
	 * A null value is ignored and leaves any stored value in place.
	 */
	public static synchronized void putString(Context context, Object key, String value) {
		if (key != null) {
			if (value != null) {
				getInstance().putString(context, key.toString(), value);
			}
		}
	}

	/**
	 * Stored as "1" or "0", which getBoolean maps back with == 1.
	 */
	public static synchronized void putBoolean(Context context, Object key, boolean value) {
		if (key != null) {
			putInt(context, key, value ? 1 : 0);
		}
	}

	/**
	 * Scales width×height down from 1 toward 0.5 in steps of 0.00001, remembering each rounded
	 * pair whose sides are both multiples of 16. It stops at the first such pair within
	 * maxWidth×maxHeight. If none fits, the last multiple-of-16 pair seen is returned, or the
	 * unscaled input if none was seen. The loop can run about 50,000 times and never returns null.
	 */
	private static float[] adjustToMultipleOf16(int width, int height, int maxWidth, int maxHeight) {
		float[] size = new float[2];
		float scaleWidth, scaleHeight;
		size[0] = scaleWidth = width;
		size[1] = scaleHeight = height;
		float scale = 1, maxThreshold = 0.5f;
		int w, h;
		while (scale >= maxThreshold) {
			w = Math.round(scaleWidth * scale);
			h = Math.round(scaleHeight * scale);
			scale -= 0.00001f;
			if (w % 16 == 0 && h % 16 == 0) {
				size[0] = w;
				size[1] = h;
				if (w <= maxWidth && h <= maxHeight) {
					break;
				}
			}
		}
		return size;
	}

	/**
	 * An empty cache is rebuilt, which reruns the PrefsStore migration; the scan returns the value
	 * whose key equals key, or null.
	 */
	@Nullable
	private Object getCachedValue(String key) {
		if (TextUtils.isEmpty(key))
			return null;
		if (cache == null || cache.size() == 0) {
			cache = new HashMap<>();
			setDefaults(cache);
		}
		for (Map.Entry<String, Object> entry : cache.entrySet()) {
			if (entry != null && !TextUtils.isEmpty(entry.getKey()) && entry.getKey().equals(key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	@Override
	protected SharedPreferences getPreferences(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs;
	}

	/** Picture size used until the camera reports its own: 3:4 at 1080 wide. */
	public static int getDefaultPictureWidth() {
		return 1080;
	}

	public static int getDefaultPictureHeight() {
		return 1440;
	}

	/** Longest preview side the page asks the camera for. */
	public static int getPreviewSizeLimit() {
		return 1920;
	}

	/** Longest picture side the page asks the camera for. */
	public static int getPictureSizeLimit() {
		return 4096;
	}

	/** Drops every stored camera setting; the defaults apply again. */
	public synchronized void clear(Context context) {
		entries.clear();
		cache.clear();
		// Refilling the defaults reruns the migration too, so old PrefsStore keys present now are
		// moved in again.
		setDefaults(cache);
		// apply writes the cleared file asynchronously, unlike the commit used by the migration.
		getPreferences(context).edit().clear().apply();
	}
}
