/*
 * Turns a JSON animation description into a group of named tracks and drives them together.
 * AnimGroup.parse hands the text to Gson with AnimGroupDeserializer, which builds one track per
 * known array key through parseTrack and stores it in the tracks map under the track's own name.
 * Per frame, update must run first with a time in [0, 1] so that each track's value is current.
 * transform then folds the Rotate, Scale and Translate tracks into a caller's matrix, while the
 * Alpha and Blur values are read back through getAlpha and getBlur.
 */
package com.elnenor.videotemplatelibs.gles.filter.anim;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AnimGroup extends AnimTrack {
    /**
     * Keyed by AnimTrack.getName, so a second track with the same name replaces the first; each
     * key is read back by transform and the value getters.
     */
    private HashMap<String, AnimTrack> tracks = new HashMap<>(5);

    public static class AnimGroupDeserializer implements JsonDeserializer<AnimGroup> {

        /**
         * Builds a singly linked Keyframe chain from the array in order, converts each entry's
         * units for the given track type and attaches the chain to the track; returns null for an
         * empty array, which addTrack then ignores.
         */
        public static AnimTrack parseTrack(JsonArray array, AnimTrack track) {
            Keyframe first = null;
            Keyframe last = null;
            int count = array.size();
            int i = 0;
            while (i < count) {
                JsonArray curveArray;
                JsonObject data = array.get(i).getAsJsonObject();
                Keyframe tmp = new Keyframe();
                // Absent keys leave the Keyframe defaults: from 0, to 1, fromY 0, toY 1, end time
                // 1.
                if (data.has("from")) {
                    tmp.setFrom(data.get("from").getAsFloat());
                }
                if (data.has("to")) {
                    tmp.setTo(data.get("to").getAsFloat());
                }
                if (data.has("fromY")) {
                    tmp.setFromY(data.get("fromY").getAsFloat());
                }
                if (data.has("toY")) {
                    tmp.setToY(data.get("toY").getAsFloat());
                }
                // Rotation values are negated, which reverses the turning direction before they
                // reach Matrix.rotateM.
                if (track instanceof RotateAnim) {
                    tmp.setFrom(-tmp.getFrom());
                    tmp.setTo(-tmp.getTo());
                } else if (track instanceof TranslateAnim) {
                    // Convert pixel positions relative to the reference size into centered normalized coordinates
                    float refWidth2;
                    float refHeight;
                    if (data.has("refWidth")) {
                        refWidth2 = data.get("refWidth").getAsFloat();
                    } else {
                        refWidth2 = 0.0f;
                    }
                    if (data.has("refHeight")) {
                        refHeight = data.get("refHeight").getAsFloat();
                    } else {
                        refHeight = 0.0f;
                    }
                    // A missing or non-positive reference width zeroes both X values. Example:
                    // refWidth 1000, from 250 gives 250/1000 - 0.5 = -0.25.
                    if (!(refWidth2 > 0.0f)) {
                        tmp.setFrom(0.0f);
                        tmp.setTo(0.0f);
                    } else {
                        tmp.setFrom((tmp.getFrom() / refWidth2) - 0.5f);
                        tmp.setTo((tmp.getTo() / refWidth2) - 0.5f);
                    }
                    if (!(refHeight > 0.0f)) {
                        tmp.setFromY(0.0f);
                        tmp.setToY(0.0f);
                    } else {
                        // Y is also negated, so a larger pixel Y moves down; refHeight 500 and
                        // fromY 100 give -((100/500) - 0.5) = 0.3.
                        tmp.setFromY(-((tmp.getFromY() / refHeight) - 0.5f));
                        tmp.setToY(-((tmp.getToY() / refHeight) - 0.5f));
                    }
                }
                // The axis key lands in the interpolation field, which RotateAnim reads as its
                // rotation axis (1 X, 2 Y, anything else Z).
                if (data.has("axis")) {
                    tmp.setInterpolation(data.get("axis").getAsInt());
                }
                // Maps a pivot in [0, 1] onto [-1, 1]; pivotX 0.25 becomes -0.5.
                if (data.has("pivotX")) {
                    tmp.setPivotX((data.get("pivotX").getAsFloat() * 2.0f) - 1.0f);
                }
                if (data.has("pivotY")) {
                    // Y is flipped as well, so pivotY 0.25 becomes 0.5.
                    tmp.setPivotY(-((data.get("pivotY").getAsFloat() * 2.0f) - 1.0f));
                }
                if (data.has("pivotZ")) {
                    tmp.setPivotZ((data.get("pivotZ").getAsFloat() * 2.0f) - 1.0f);
                }
                // duration is stored as the end time, and setNext later makes the next keyframe
                // start at it, so the values act as running end points: durations 1 then 3 give
                // spans [0, 1] and [1, 3].
                if (data.has("duration")) {
                    tmp.setEndTime(data.get("duration").getAsFloat());
                }
                // An array of odd length is dropped by setBezierPoints, leaving the keyframe
                // without a curve.
                if (data.has("bezierPoints") && (curveArray = data.get("bezierPoints").getAsJsonArray()) != null) {
                    int count2 = curveArray.size();
                    if (count2 > 0) {
                        float[] points = new float[count2];
                        for (int j = 0; j < count2; j++) {
                            points[j] = curveArray.get(j).getAsFloat();
                        }
                        tmp.setBezierPoints(points);
                    }
                }
                // Linking happens after tmp is fully filled in, so setNext copies the previous end
                // time into tmp's start time.
                if (first == null) {
                    first = tmp;
                }
                if (last != null) {
                    last.setNext(tmp);
                }
                i++;
                last = tmp;
            }
            if (first == null) {
                return null;
            }
            // Only the head keyframe is relative; with a value scale of 1 both interpolation
            // branches give the same result.
            first.setRelative(true);
            // Normalize keyframe times against the end time of the last keyframe
            float duration = last.getEndTime();
            Keyframe f = first;
            while (f != null) {
                // Continuing the durations 1 and 3 example, dividing by 3 gives spans [0, 0.333]
                // and [0.333, 1], matching the [0, 1] time that update clamps to.
                f.setStartTime(f.getStartTime() / duration);
                f.setEndTime(f.getEndTime() / duration);
                f = f.getNext();
            }
            track.setKeyframes(first);
            return track;
        }

        @Override
        public AnimGroup deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // A non-object root yields null, which parse passes back to its caller.
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = (JsonObject) element;
            AnimGroup group = new AnimGroup();
            // getAsJsonArray gives null for a missing key, and a key holding a non-array throws,
            // which parse catches.
            JsonArray array = object.getAsJsonArray("alpha");
            if (array != null) {
                group.addTrack(parseTrack(array, new AlphaAnim()));
            }
            array = object.getAsJsonArray("blur");
            if (array != null) {
                group.addTrack(parseTrack(array, new BlurAnim()));
            }
            array = object.getAsJsonArray("rotate");
            if (array != null) {
                group.addTrack(parseTrack(array, new RotateAnim()));
            }
            array = object.getAsJsonArray("scale");
            if (array != null) {
                group.addTrack(parseTrack(array, new ScaleAnim()));
            }
            array = object.getAsJsonArray("trans");
            if (array != null) {
                group.addTrack(parseTrack(array, new TranslateAnim()));
            }
            return group;
        }
    }

    /**
     * Returns null for null or empty text, for a non-object root and for any exception during
     * parsing, because group is still null when fromJson throws.
     */
    public static AnimGroup parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        AnimGroup group = null;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(AnimGroup.class, new AnimGroupDeserializer());
            group = gsonBuilder.create().fromJson(json, AnimGroup.class);
            return group;
        } catch (Exception e) {
            e.printStackTrace();
            return group;
        }
    }

    /**
     * Falls back to def when no track of that name was parsed.
     */
    private float getTrackValue(String name, float def) {
        if (this.tracks == null) {
            return def;
        }
        AnimTrack track = this.tracks.get(name);
        return track != null ? track.getValue() : def;
    }

    @Override
    protected String getName() {
        return "AnimGroup";
    }

    /**
     * Each track premultiplies, so the result is Translate × Scale × Rotate × matrix: rotation
     * acts on the incoming matrix first and translation last; Alpha and Blur tracks are skipped
     * here.
     */
    @Override
    public void transform(float[] matrix, int target) {
        if (this.tracks != null) {
            AnimTrack rotate = this.tracks.get("Rotate");
            if (rotate != null) {
                rotate.transform(matrix, target);
            }
            AnimTrack scale = this.tracks.get("Scale");
            if (scale != null) {
                scale.transform(matrix, target);
            }
            AnimTrack trans = this.tracks.get("Translate");
            if (trans != null) {
                trans.transform(matrix, target);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (this.tracks != null) {
            this.tracks.clear();
        }
    }

    @Override
    public void update(float time) {
        if (this.tracks != null) {
            for (Map.Entry<String, AnimTrack> entry : this.tracks.entrySet()) {
                entry.getValue().update(time);
            }
        }
    }

    public void addTrack(AnimTrack track) {
        if (track != null) {
            this.tracks.put(track.getName(), track);
        }
    }

    public float getAlpha(float def) {
        return getTrackValue("Alpha", def);
    }

    public float getBlur(float def) {
        return getTrackValue("Blur", def);
    }

    public boolean hasBlur() {
        return this.tracks != null && this.tracks.containsKey("Blur");
    }
}
