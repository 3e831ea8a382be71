/*
 * Builds a GroupEffectInfo tree from a JSON effect description stored under a local folder. The
 * group's "ts" array is walked in order, and each item goes to the image, text or custom parser
 * according to its "class" string; the group's own position, scale and animation fields, plus an
 * optional background image, are then read from the root object. Each item parser catches its own
 * exceptions and returns null, so a malformed item is dropped while the rest of the group is still
 * parsed. Shared helpers scale the shadow, blur and stroke values before they are stored.
 */
package cn.garmevio.character.special_effect;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.character.CharacterResUtils;
import cn.garmevio.character.ColorParser;
import cn.garmevio.character.special_effect.info.EffectInfo;
import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.character.special_effect.info.ImageEffectInfo;
import cn.garmevio.character.special_effect.info.StaticEffectInfo;
import cn.garmevio.character.special_effect.info.StyledEffectInfo;
import cn.garmevio.character.special_effect.info.SvgaEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialEffectParser
{
	/**
	 * Both localPath and path must be non-empty, otherwise null is returned. The file read is
	 * localPath, the platform separator, then path; for example "fx" and "a.json" give
	 * "fx/a.json". A null read result also yields null; any other text is handed to parseEffect.
	 */
	public static GroupEffectInfo loadEffect(Context context, String path, String localPath, String fontPath)
	{
		if(!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(path))
		{
			String json_str = CharacterResUtils.readText(context, localPath + File.separator + path);
			if(json_str == null)
				return null;
			return parseEffect(context, json_str, localPath, fontPath);
		}
		return null;
	}
	
	/**
	 * src may be an InputStream, which is read fully to text, or anything else, which is cast to
	 * String. Null or empty text returns null. Otherwise a group object is returned even when
	 * parsing stops partway, holding whatever fields were set before the exception.
	 */
	protected static GroupEffectInfo parseEffect(Context context, Object src, String localPath, String fontPath)
	{
		GroupEffectInfo out = null;

		String json_str;
		if(src instanceof InputStream)
		{
			json_str = CharacterResUtils.readStreamText((InputStream)src);
		}
		else
		{
			// A src that is neither an InputStream nor a String throws ClassCastException here,
			// outside the try block, so the exception reaches the caller.
			json_str = (String)src;
		}
		
		if(!TextUtils.isEmpty(json_str))
		{
			out = new GroupEffectInfo();
			out.folderPath = localPath;
			
			// Reset per item: an item of unknown class is skipped
			StyledEffectInfo sub_info = null;
			try
			{
				JSONObject t_obj = new JSONObject(json_str);
				// A missing "ts" key throws before children is assigned, so the returned group
				// then has null children and none of the root fields below.
				JSONArray ts = t_obj.getJSONArray("ts");
				int size = ts.length();
				JSONObject tmp;
				String class_a;
				out.children = new ArrayList<>();
				for(int i = 0; i < size; i++)
				{
					tmp = ts.getJSONObject(i);
					class_a = tmp.getString("class");
					sub_info = null;
					// Each kind is recognised by an English name or a Chinese name; any other
					// class leaves sub_info null, and the item is skipped.
					if("Image".equals(class_a) || "图片".equals(class_a))
					{
						sub_info = parseImageItem(context, tmp, localPath);
					}
					else if("Text".equals(class_a) || "文字".equals(class_a))
					{
						sub_info = parseTextItem(context, tmp, localPath, fontPath);
					}
					else if("Custom".equals(class_a) || "自定义".equals(class_a))
					{
						sub_info = parseCustomItem(context, tmp, localPath);
					}

					if(sub_info != null)
					{
                        // Items are appended in array order, so the child order matches "ts" and
                        // skipped items leave no gap.
                        out.children.add(sub_info);
					}
				}
				// The root fields are read only after all items; if a required key here is
				// missing, the children already collected stay in the group but the later fields
				// are not set.
				out.resourceTag = t_obj.getString("t_pos");
				// Numeric values are stored as JSON strings and parsed here; a
				// NumberFormatException is also caught by the catch block below.
				out.originX = Float.parseFloat(t_obj.getString("offset_x"));
				out.originY = Float.parseFloat(t_obj.getString("offset_y"));
				// pivotX and pivotY are set only when refW or refH is present; otherwise they keep
				// the object's default.
				if(t_obj.has("refW")) {
					out.pivotX = Float.parseFloat(t_obj.getString("refW"));
				}
				if(t_obj.has("refH")) {
					out.pivotY = Float.parseFloat(t_obj.getString("refH"));
				}
				out.layerIndex = Integer.parseInt(t_obj.getString("effect_id"));
				out.zoom = parseAdjustScale(t_obj);
				out.displayMode = Integer.parseInt(t_obj.getString("animation_id"));
				out.fileName = t_obj.getString("animation_json");
				if(t_obj.has("bgImg"))
				{
					out.mainEffect = parseBgImageItem(context, t_obj.getJSONObject("bgImg"), localPath);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return out;
	}

	/**
	 * Returns "adjustScale" as a float, or 2 when the key is absent, because getString then throws
	 * JSONException. A non-numeric value throws NumberFormatException, which is not caught here
	 * and reaches parseEffect's catch, so the group fields after zoom are not set.
	 */
	private static float parseAdjustScale(JSONObject t_obj)
	{
		try
		{
			return Float.parseFloat(t_obj.getString("adjustScale"));
		}
		catch(JSONException e)
		{
		}
		return 2;
	}
	
	/**
	 * Builds an image item. It requires cid, offset_x, offset_y, color, shadow_c, shadow_x,
	 * shadow_y, shadow_r, animation_id, file and animation_json; if any is missing or malformed,
	 * the result is null. pos is optional and becomes "" when absent.
	 */
	protected static SvgaEffectInfo parseImageItem(Context context, JSONObject obj, String localPath)
	{
		SvgaEffectInfo out = null;
		
		if(obj != null)
		{
			try
			{
				out = new SvgaEffectInfo();
				out.shadowType = obj.getInt("cid");
				out.resourceTag = obj.optString("pos");
				out.originX = Float.parseFloat(obj.getString("offset_x"));
				out.originY = Float.parseFloat(obj.getString("offset_y"));
				if(obj.has("refW")) {
					out.pivotX = Float.parseFloat(obj.getString("refW"));
				}
				if(obj.has("refH")) {
					out.pivotY = Float.parseFloat(obj.getString("refH"));
				}
				out.folderPath = localPath;
				out.color = ColorParser.parseColor(obj.getString("color"));
				out.blurType = ColorParser.parseColor(obj.getString("shadow_c"));
				// Shadow values are halved before storing; for example shadow_x "6" becomes 3.0.
				out.shadowDx = scaleShadowOffset(Float.parseFloat(obj.getString("shadow_x")));
				out.shadowDy = scaleShadowOffset(Float.parseFloat(obj.getString("shadow_y")));
				out.shadowBlur = scaleShadowOffset(Float.parseFloat(obj.getString("shadow_r")));
                out.displayMode = Integer.parseInt(obj.getString("animation_id"));
				out.fileName3 = obj.getString("file");
                // A file value that contains none of these extensions anywhere is treated as a
                // comma-separated list of frame names. For example, "a,b,c" passes three names to
                // loadFrameGroups, while "x.png,y" is kept as a single file name.
                if(!(out.fileName3.contains(".jpg")
						|| out.fileName3.contains(".png")
						|| out.fileName3.contains(".svg")
						|| out.fileName3.contains(".svga")
						))
				{
					out.frameData = CharacterResUtils.loadFrameGroups(context, out.fileName3.split(","), localPath);
				}
				out.fileName = obj.getString("animation_json");
                // cycle is optional; without it, loopMode keeps its default.
                if(obj.has("cycle"))
                {
                    out.loopMode = obj.getInt("cycle");
                }
			}
			catch(Exception e)
			{
                // Returning null instead of the partly filled object makes parseEffect skip this
                // item.
                out = null;
				e.printStackTrace();
			}
		}

		return out;
	}

	/**
	 * Parses a header or tailer decoration for text items. It reads paddingX and paddingY as
	 * offsets, a file or frame list, shadow values and animation fields; there is no cid, pos or
	 * color. Null input returns null.
	 */
	private static SvgaEffectInfo parseDecorImage(JSONObject pJsonObject, Context pContext, String pLocalPath) {
		SvgaEffectInfo mEffectInfo = null;

		if(pJsonObject != null)
		{
			try
			{
				mEffectInfo = new SvgaEffectInfo();
				mEffectInfo.offsetXf = Float.parseFloat(pJsonObject.getString("paddingX"));
				mEffectInfo.offsetYf = Float.parseFloat(pJsonObject.getString("paddingY"));
				mEffectInfo.fileName3 = pJsonObject.getString("file");
				if(!(mEffectInfo.fileName3.contains(".jpg")
						|| mEffectInfo.fileName3.contains(".png")
						|| mEffectInfo.fileName3.contains(".svg")
						|| mEffectInfo.fileName3.contains(".svga")
				))
				{
					mEffectInfo.frameData = CharacterResUtils.loadFrameGroups(pContext, mEffectInfo.fileName3.split(","), pLocalPath);
				}
				mEffectInfo.folderPath = pLocalPath;
				mEffectInfo.blurType = ColorParser.parseColor(pJsonObject.getString("shadow_c"));
				mEffectInfo.shadowDx = scaleShadowOffset(Float.parseFloat(pJsonObject.getString("shadow_x")));
				mEffectInfo.shadowDy = scaleShadowOffset(Float.parseFloat(pJsonObject.getString("shadow_y")));
				mEffectInfo.shadowBlur = scaleShadowOffset(Float.parseFloat(pJsonObject.getString("shadow_r")));
				mEffectInfo.displayMode = Integer.parseInt(pJsonObject.getString("animation_id"));
				mEffectInfo.fileName = pJsonObject.getString("animation_json");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return mEffectInfo;
	}


    /**
     * Builds a custom item with the same required keys as an image item, except that file is read
     * with optString. A missing file gives "", which matches no extension; "".split(",") yields
     * one empty name, which is passed to loadFrameGroups and stored in frameDataArray.
     */
    protected static StaticEffectInfo parseCustomItem(Context context, JSONObject obj, String localPath)
    {
        StaticEffectInfo out = null;

        if(obj != null)
        {
            try
            {
                out = new StaticEffectInfo();
                out.shadowType = obj.getInt("cid");
                out.resourceTag = obj.optString("pos");
                out.originX = Float.parseFloat(obj.getString("offset_x"));
                out.originY = Float.parseFloat(obj.getString("offset_y"));
                if(obj.has("refW")) {
                    out.pivotX = Float.parseFloat(obj.getString("refW"));
                }
                if(obj.has("refH")) {
                    out.pivotY = Float.parseFloat(obj.getString("refH"));
                }
                out.folderPath = localPath;
                out.color = ColorParser.parseColor(obj.getString("color"));
                out.blurType = ColorParser.parseColor(obj.getString("shadow_c"));
                out.shadowDx = scaleShadowOffset(Float.parseFloat(obj.getString("shadow_x")));
                out.shadowDy = scaleShadowOffset(Float.parseFloat(obj.getString("shadow_y")));
                out.shadowBlur = scaleShadowOffset(Float.parseFloat(obj.getString("shadow_r")));
                out.displayMode = Integer.parseInt(obj.getString("animation_id"));
                out.fileName = obj.getString("animation_json");
                out.fileName3 = obj.optString("file");
                if(!(out.fileName3.contains(".jpg")
                        || out.fileName3.contains(".png")
                        || out.fileName3.contains(".svg")
						|| out.fileName3.contains(".svga")
                ))
                {
                    out.frameDataArray = CharacterResUtils.loadFrameGroups(context, out.fileName3.split(","), localPath);
                }
                if(obj.has("cycle"))
                {
                    out.loopMode = obj.getInt("cycle");
                }
                // tag is optional and becomes "" when absent.
                out.svgPath = obj.optString("tag");
            }
            catch(Exception e)
            {
                out = null;
                e.printStackTrace();
            }
        }

        return out;
    }
	
	/**
	 * Builds a text item from many required keys, including wenan, font, size, the spacing values,
	 * colors, blur settings, fontStyle, textureImg, maxNum and maxLine. Any missing or malformed
	 * required key makes the whole item null. Strokes, cycle and the three decoration images are
	 * optional.
	 */
	protected static TextEffectInfo parseTextItem(Context context, JSONObject obj, String localPath, String fontPath)
	{
		TextEffectInfo out = null;
		
		if(obj != null)
		{
			try
			{
				out = new TextEffectInfo();
				out.shadowType = obj.getInt("cid");
                out.resourceTag = obj.optString("pos");
				out.originX = Float.parseFloat(obj.getString("offset_x"));
				out.originY = Float.parseFloat(obj.getString("offset_y"));
				// Unlike the other item parsers, an absent refW or refH sets the pivot explicitly
				// to 0.
				out.pivotX = obj.has("refW")? Float.parseFloat(obj.getString("refW")) : 0;
				out.pivotY = obj.has("refH")? Float.parseFloat(obj.getString("refH")) : 0;
				out.folderPath = localPath;
				out.fontDir = fontPath;

				JSONArray ja = obj.getJSONArray("wenan");
				int size = ja.length();
				String word = null;
				out.lines = new ArrayList<String>();
				// Only every second entry holds a text
				for(int i = 0; i < size; i = i + 2)
				{
					word = ja.getString(i);
					if(word != null)
					{
                        // Carriage returns become newlines, so "a\r\nb" becomes "a\n\nb".
                        word = word.replaceAll("\r", "\n");
					}

					out.lines.add(word);
				}
				out.fontName = obj.getString("font");
				// The font size is scaled by 0.93 and truncated toward zero; for example, size 30
				// gives 27.9, stored as 27.
				out.fontSize = (int) (obj.getInt("size")*0.93);
				out.strokeType = obj.getInt("autoSize");
                out.rotation2 = obj.getInt("wordspace");
                out.lineCount = obj.getInt("verticalspacing");
                out.lineSpacing = Float.parseFloat(obj.getString("rotation"));
                out.color = ColorParser.parseColor(obj.getString("color"));
                out.text = obj.getString("typeset");
                out.blurType = ColorParser.parseColor(obj.getString("shadow_c"));
                out.shadowDx = scaleShadowOffset(Float.parseFloat(obj.getString("shadow_x")));
                out.shadowDy = scaleShadowOffset(Float.parseFloat(obj.getString("shadow_y")));
                out.shadowBlur = scaleShadowOffset(Float.parseFloat(obj.getString("shadow_r")));
                out.layerIndex = Integer.parseInt(obj.getString("effect_id"));
                String value1 = obj.getString("font_x_off");
                String value2 = obj.getString("font_y_off");
				out.maxWidth = obj.getInt("maxNum");
				out.minWidth = obj.getInt("maxLine");
				// Both values 0 means no limit, and both become 10000. Otherwise, because of the
				// else-if chain, only the first non-positive value is raised to 1; for example,
				// maxNum 0 and maxLine 5 give maxWidth 1 and minWidth 5.
				if(out.maxWidth == 0 && out.minWidth == 0)
                {
                    out.maxWidth = 10000;
                    out.minWidth = 10000;
                }
                else if(out.maxWidth <= 0)
				{
					out.maxWidth = 1;
				}
				else if(out.minWidth <= 0)
				{
					out.minWidth = 1;
				}
                out.align = obj.getString("align");
                out.shadowType2 = Integer.parseInt(obj.getString("blur"));
                // The blur radius is halved; for example, "8" gives 4.0.
                out.blurRadius = scaleBlurRadius(Float.parseFloat(obj.getString("blurRadius")));
                out.shadowColor = ColorParser.parseColor(obj.getString("blurColor"));
                out.fontStyle = Integer.parseInt(obj.getString("fontStyle"));
                out.imageName = obj.getString("textureImg");
                if(obj.has("strokes"))
                {
                    // Each stroke fills the same index of two parallel arrays: marginArray gets
                    // the width scaled by 0.65 and truncated (size 4 gives 2.6, stored as 2), and
                    // paddingArray gets the parsed color.
                    ja = obj.getJSONArray("strokes");
                    if(ja != null && ja.length() > 0)
                    {
                        int n = ja.length();
                        out.marginArray = new int[n];
                        out.paddingArray = new int[n];
                        JSONObject stroke;
                        for(int i = 0; i < n; i++)
                        {
                            stroke = ja.getJSONObject(i);
                            out.marginArray[i] = stroke.getInt("size");
                            out.marginArray[i] = (int) scaleStrokeWidth(out.marginArray[i]);
                            out.paddingArray[i] = ColorParser.parseColor(stroke.getString("color"));
                        }
                    }
                }
                out.displayMode = Integer.parseInt(obj.getString("animation_id"));
                out.fileName = obj.getString("animation_json");
                if(obj.has("cycle"))
                {
                    out.loopMode = obj.getInt("cycle");
                }

                // bgImg goes through the background parser, while headerImg and tailerImg go
                // through parseDecorImage into shadowInfo and strokeInfo.
                if(obj.has("bgImg"))
                {
                    out.backgroundInfo = parseBgImageItem(context, obj.getJSONObject("bgImg"), localPath);
                }
				if(obj.has("headerImg"))
				{
					out.shadowInfo = parseDecorImage(obj.getJSONObject("headerImg"), context, localPath);
				}
				if(obj.has("tailerImg"))
				{
					out.strokeInfo = parseDecorImage(obj.getJSONObject("tailerImg"), context, localPath);
				}

			}
			catch(Exception e)
			{
                out = null;
				e.printStackTrace();
			}
		}

		return out;
	}
    /**
     * Parses a background image. The left, top, right and bottom padding strings are stored in
     * posX, posY, scale and alpha2 in that order. bgImgFillH and bgImgFillV are optional booleans
     * stored in cached and dirty. Null input returns null.
     */
    protected static ImageEffectInfo parseBgImageItem(Context context, JSONObject obj, String localPath)
    {
        ImageEffectInfo out = null;

        if(obj != null)
        {
            try
            {
                out = new ImageEffectInfo();
                out.folderPath = localPath;
                out.fileName2 = obj.getString("bgImg");
                out.posX = Float.parseFloat(obj.getString("bgImgPaddingLeft"));
                out.posY = Float.parseFloat(obj.getString("bgImgPaddingTop"));
                out.scale = Float.parseFloat(obj.getString("bgImgPaddingRight"));
                out.alpha2 = Float.parseFloat(obj.getString("bgImgPaddingBottom"));
                if(obj.has("bgImgFillH"))
                {
                    out.cached = obj.getBoolean("bgImgFillH");
                }
                if(obj.has("bgImgFillV"))
                {
                    out.dirty = obj.getBoolean("bgImgFillV");
                }
                out.fileName = obj.getString("animation_json");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return out;
    }

    /**
     * Halves a shadow offset or blur; for example, 5 gives 2.5.
     */
    private static float scaleShadowOffset(float src)
    {
        return src * 0.5f;
    }

    /**
     * Halves a text blur radius.
     */
    private static float scaleBlurRadius(float src)
    {
        return src * 0.5f;
    }

    /**
     * Scales a stroke width to 65 percent; for example, 10 gives 6.5.
     */
    private static  float scaleStrokeWidth(float src)
    {
        return src * 0.65f;
    }
}
