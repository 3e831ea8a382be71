/*
 * Holds an animation resource parsed from JSON: an animation group, optional split and tile-mode
 * data, and an id and name taken from the base path. Its nested deserializer builds the object key
 * by key. Each key that is present is parsed on its own, and a part that fails is logged and
 * stored as null rather than stopping the whole parse.
 */
package com.elnenor.gles.filter.data.anim;

import com.elnenor.gles.filter.data.AbsResDeserializer;
import com.elnenor.gles.filter.data.TileModeData;
import com.elnenor.gles.filter.data.effect.SplitData;
import com.elnenor.videotemplatelibs.gles.filter.anim.AnimGroup;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Anim 数据类
 *
 */

public class ComplexAnimRes {
    private int id;
    private String name;
    private TileModeData tileMode;
    private SplitData split;
    private AnimGroup animGroup;//动画资源

    public void setAnimGroup(AnimGroup animGroup) {
        this.animGroup = animGroup;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSplit(SplitData split) {
        this.split = split;
    }

    public void setTileMode(TileModeData tileMode) {
        this.tileMode = tileMode;
    }

    /**
     * json 解析器
     */
    public static class ComplexAnimResDeserializer extends AbsResDeserializer<ComplexAnimRes> {

        /**
         * Passes a null base path, so id and name stay unset and names resolve with no directory
         * prefix. The context is also null, so only an absolute anim path can actually be read; a
         * relative one yields null text.
         */
        protected ComplexAnimResDeserializer() {
            super((String) null);
        }

        @Override
        public ComplexAnimRes deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            JsonObject jsonObj = json.getAsJsonObject();
            ComplexAnimRes res = new ComplexAnimRes();
            String path = getBasePath();
            if (path != null) {
                // The id is the hash of the base path, so two resources from the same directory
                // get the same id.
                res.setId(path.hashCode());
                res.setName(path);
            }

            if (jsonObj.has("anim")) {
                String anim_path = null;
                try {
                    // resolveResPath returns the file's text, not a path. If reading throws, the
                    // text stays null and AnimGroup.parse is still called with it.
                    anim_path = resolveResPath(getJsonPath(jsonObj.get("anim").getAsString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AnimGroup animGroup = AnimGroup.parse(anim_path);
                res.setAnimGroup(animGroup);
            }
            if (jsonObj.has("split")) {
                SplitData splitData = null;
                try {
                    splitData = context.deserialize(jsonObj.getAsJsonObject("split"), SplitData.class);
                } catch (JsonParseException pe) {
                    pe.printStackTrace();
                }
                res.setSplit(splitData);
            }
            if (jsonObj.has("tileMode")) {
                TileModeData tileModeData = null;
                try {
                    tileModeData = context.deserialize(jsonObj.getAsJsonObject("tileMode"), TileModeData.class);
                } catch (JsonParseException pe) {
                    pe.printStackTrace();
                }
                res.setTileMode(tileModeData);
            }
            return res;
        }
    }
}
