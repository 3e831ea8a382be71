package cn.garmevio.character;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.garmevio.character.resource.ResourceLoader;
import cn.garmevio.character.videotext.FrameEntry;
import cn.garmevio.character.videotext.FrameGroup;
import cn.garmevio.character.videotext.Keyframe;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads effect data: text files (absolute paths from disk, others from assets), keyframe lists
 * (a JSON array of {@link Keyframe} objects, one per 40 ms frame) and frame sequences (each name
 * one image of the effect folder, shown for one 40 ms frame).
 */
public class CharacterResUtils {

    /** Null when the file can't be read. */
    public static String readText(Context context, String path) {
        byte[] bytes = ResourceLoader.loadBytes(context, path);
        return bytes != null ? new String(bytes) : null;
    }

    /** Reads the stream to its end and closes it; null when it can't be read. */
    public static String readStreamText(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /** Empty when the file is missing or not a keyframe list. */
    public static ArrayList<Keyframe> loadKeyframes(Context context, String path) {
        ArrayList<Keyframe> out = new ArrayList<>();
        String text = readText(context, path);
        if (text != null) {
            try {
                Keyframe[] frames = new Gson().fromJson(text.trim(), Keyframe[].class);
                if (frames != null) {
                    out.addAll(Arrays.asList(frames));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return out;
    }

    /** One group per name; a name whose image is missing gives a group without entries. */
    public static FrameGroup[] loadFrameGroups(Context context, String[] names, String dir) {
        if (names == null) {
            return null;
        }
        FrameGroup[] groups = new FrameGroup[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            FrameGroup group = new FrameGroup();
            group.path = name;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            byte[] bytes = ResourceLoader.loadBytes(context, dir + File.separator + name);
            if (bytes != null) {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            }
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                FrameEntry entry = new FrameEntry();
                entry.width = opts.outWidth;
                entry.height = opts.outHeight;
                entry.duration = 40;
                group.entries = new FrameEntry[]{entry};
            }
            groups[i] = group;
        }
        return groups;
    }
}
