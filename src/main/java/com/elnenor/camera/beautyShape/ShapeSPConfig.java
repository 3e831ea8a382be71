/*
 * Process-wide singleton over a private SharedPreferences file, "shape_config", that stores a
 * chosen face-shape type for each user mode and a makeup shadow id. Getters return fixed defaults
 * when nothing is stored, and the clear methods remove entries so those defaults come back. Writes
 * use apply, so reads on the same preferences see them at once while the disk write happens in the
 * background.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.elnenor.setting.AppUserMode;

public class ShapeSPConfig {
    private static volatile ShapeSPConfig instance;

    private SharedPreferences prefs;

    /**
     * Double-checked locking on a volatile field creates the instance once; only the first
     * caller's context is used. If that first context is null, prefs stays null, so every getter
     * returns its default and every setter does nothing.
     */
    public static ShapeSPConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (ShapeSPConfig.class) {
                if (instance == null) {
                    instance = new ShapeSPConfig(context);
                }
            }
        }
        return instance;
    }

    private ShapeSPConfig(Context context) {
        if (prefs == null && context != null) {
            prefs = context.getSharedPreferences("shape_config", Context.MODE_PRIVATE);
        }
    }

    public void setFaceShapeType(@NonNull AppUserMode mode, int type) {
        if (prefs == null) return;
        prefs.edit()
                .putInt((mode == AppUserMode.female ? Keys.special_face_shape_type : Keys.special_face_shape_male_type).key, type)
                .apply();
    }

    public int getFaceShapeType(AppUserMode mode) {
        // Defaults are 39 for female and 45 for any other mode, also used when prefs is null.
        int defaultV = mode == AppUserMode.female ? 39 : 45;
        return prefs == null ? defaultV : prefs.getInt((mode == AppUserMode.female ? Keys.special_face_shape_type : Keys.special_face_shape_male_type).key, defaultV);
    }

    public void setMakeupShadowId(int id) {
        if (prefs == null) return;
        prefs.edit()
                .putInt(Keys.makeups_shadow_id.key, id)
                .apply();
    }

    public int getMakeupShadowId() {
        // 35 is returned when no id is stored or prefs is null.
        return prefs == null ? 35 : prefs.getInt(Keys.makeups_shadow_id.key, 35);
    }

    /**
     * Removes both modes' keys, so getFaceShapeType falls back to its defaults for each mode.
     */
    public void clearFaceShapeTypes() {
        if (prefs == null) return;
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(Keys.special_face_shape_type.key);
        edit.remove(Keys.special_face_shape_male_type.key);
        edit.apply();
    }

    public void clearMakeupShadowId() {
        if (prefs == null) return;
        prefs.edit().remove(Keys.makeups_shadow_id.key).apply();
    }

    /**
     * Each key string is the name stored in the preferences file, so changing one leaves values
     * saved under the old name unread.
     */
    private enum Keys {
        special_face_shape_type("special_face_shape_type"),
        special_face_shape_male_type("special_face_shape_male_type"),
        makeups_shadow_id("makeups_shadow_id");
        public String key;

        Keys(String key) {
            this.key = key;
        }
    }
}
