/*
 * Reads and writes values in one shared preferences file named AppConfig.appName plus
 * "_share_data". Primitive values go through getPref and putPref, picked by their boxed type.
 * putObject stores any Serializable object as a string made by Java serialization and
 * Base64Codec.encode, and getObject reverses that. Every write ends in EditorCompat.apply, which
 * uses Editor.apply when reflection finds it and falls back to commit otherwise. A null Context
 * makes every method do nothing or return null.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsHelper {
    /**
     * The type of defValue picks the getter: a String default reads getString, an Integer reads
     * getInt, and so on. A null default or any other type returns null without reading. The stored
     * value must have the same type, or SharedPreferences throws ClassCastException.
     */
    public static Object getPref(Context context, String key, Object defValue) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(AppConfig.appName + "_share_data", 4);
        if (defValue instanceof String) {
            return preferences.getString(key, (String) defValue);
        }
        if (defValue instanceof Integer) {
            return preferences.getInt(key, ((Integer) defValue).intValue());
        }
        if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, ((Boolean) defValue).booleanValue());
        }
        if (defValue instanceof Float) {
            return preferences.getFloat(key, ((Float) defValue).floatValue());
        }
        if (defValue instanceof Long) {
            return preferences.getLong(key, ((Long) defValue).longValue());
        }
        return null;
    }

    @Nullable
    public static Object getObject(@NonNull Context context, String key) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(AppConfig.appName + "_share_data", Context.MODE_PRIVATE);
        try {
            // A missing key reads as the empty string, and that case, like a stored empty string,
            // returns null.
            String str = prefs.getString(key, "");
            if (str != null && !str.equals("")) {
                byte[] bArr = Base64Codec.decode(str);
                ByteArrayInputStream bais = new ByteArrayInputStream(bArr);
                // Corrupt serialized bytes or a class that can no longer be loaded throw here and
                // land in the catch, which returns null.
                ObjectInputStream ois = new ObjectInputStream(bais);
                Object readObject = ois.readObject();
                bais.close();
                ois.close();
                return readObject;
            }
            return null;
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }

    public static void putPref(@NonNull Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        // A null value is stored as the empty string rather than removing the key, unlike
        // putObject, which removes on null.
        if (value == null) {
            value = "";
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConfig.appName + "_share_data", Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            // Any other type is stored as its toString text, so getPref cannot bring back the
            // original object.
            editor.putString(key, value.toString());
        }
        EditorCompat.apply(editor);
    }

    public static void putObject(@NonNull Context context, Object o, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(AppConfig.appName + "_share_data", Context.MODE_PRIVATE);
        // Null deletes the key, so the next getObject returns null.
        if (o == null) {
            EditorCompat.apply(prefs.edit().remove(key));
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            // A non-serializable object throws NotSerializableException here, and the method
            // returns without touching the stored value.
            oos.writeObject(o);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        byte[] bArr = baos.toByteArray();
        // getObject later turns this string back into bytes with Base64Codec.decode.
        String str = new String(Base64Codec.encode(bArr));
        try {
            // Close failures are only logged; the bytes were already taken, so the write below
            // still goes ahead.
            baos.close();
            oos.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, str);
        EditorCompat.apply(editor);
    }

    public static void remove(@NonNull Context context, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConfig.appName + "_share_data", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        EditorCompat.apply(editor);
    }

    private static class EditorCompat {
        /**
         * Looked up once, when EditorCompat is first used; null when Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * apply queues the disk write and returns at once. If there is no method or the reflective
         * call throws, control drops through to commit, which writes synchronously.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e1) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
            editor.commit();
        }

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
            } catch (NoSuchMethodException e1) {
                return null;
            }
        }
    }
}
