/*
 * Maps smiley text to drawable resources and turns matching unicode sequences in text into image
 * spans. The constructor loads parallel string arrays from resources, builds lookup maps keyed by
 * text, and compiles two alternation regexes, one over the resource texts and one over the
 * built-in unicode strings. replaceWithSpans and spanSmileys scan with the unicode regex, look up
 * each match's resource ID and attach a CenteredImageSpan sized by the caller. getSmileys exposes
 * the same unicode-to-resource pairing as SmileyItem objects. Each pairing relies on index
 * alignment between an ID array and a string array, checked by length while the repository is
 * built.
 */
package com.elnenor.socialitylib.ui.widget.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import app.res.ArrayIds;
import app.res.DrawableIds;
import app.dialog.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyRepository {

	/**
	 * Fifty IDs, index-aligned with the smiley_text array: texts[i] maps to emojiResIds[i] in
	 * buildIdMap, so that resource must hold exactly fifty entries or construction throws.
	 */
	public final static int[] emojiResIds = new int[]{
		DrawableIds.emoji_001,
		DrawableIds.emoji_002,
		DrawableIds.emoji_003,
		DrawableIds.emoji_004,
		DrawableIds.emoji_005,
		DrawableIds.emoji_006,
		DrawableIds.emoji_007,
		DrawableIds.emoji_008,
		DrawableIds.emoji_009,
		DrawableIds.emoji_010,
		DrawableIds.emoji_011,
		DrawableIds.emoji_012,
		DrawableIds.emoji_013,
		DrawableIds.emoji_014,
		DrawableIds.emoji_015,
		DrawableIds.emoji_016,
		DrawableIds.emoji_017,
		DrawableIds.emoji_018,
		DrawableIds.emoji_019,
		DrawableIds.emoji_020,
		DrawableIds.emoji_021,
		DrawableIds.emoji_022,
		DrawableIds.emoji_023,
		DrawableIds.emoji_024,
		DrawableIds.emoji_025,
		DrawableIds.emoji_026,
		DrawableIds.emoji_027,
		DrawableIds.emoji_028,
		DrawableIds.emoji_029,
		DrawableIds.emoji_030,
		DrawableIds.emoji_031,
		DrawableIds.emoji_032,
		DrawableIds.emoji_033,
		DrawableIds.emoji_034,
		DrawableIds.emoji_035,
		DrawableIds.emoji_036,
		DrawableIds.emoji_037,
		DrawableIds.emoji_038,
		DrawableIds.emoji_039,
		DrawableIds.emoji_040,
		DrawableIds.emoji_041,
		DrawableIds.emoji_042,
		DrawableIds.emoji_043,
		DrawableIds.emoji_044,
		DrawableIds.emoji_045,
		DrawableIds.emoji_046,
		DrawableIds.emoji_047,
		DrawableIds.emoji_048,
		DrawableIds.emoji_049,
		DrawableIds.emoji_050
	};
	
	public final static int[] emptyIds = new int[0];
	public final static int[] noIds = new int[0];

	/**
	 * 128 IDs, index-aligned with unicodeEmojis; buildUnicodeIdMap and getSmileys both require the
	 * two arrays to have the same length and pair them by position, so adding or removing an entry
	 * in one needs the same change at the same index in the other.
	 */
	public final static int[] allResIds = new int[]{
			DrawableIds.emoji_001, DrawableIds.emoji_002, DrawableIds.emoji_003, DrawableIds.emoji_004, DrawableIds.emoji_005, DrawableIds.emoji_006, DrawableIds.emoji_007, DrawableIds.emoji_008, DrawableIds.emoji_009, DrawableIds.emoji_010,
			DrawableIds.emoji_011, DrawableIds.emoji_012, DrawableIds.emoji_013, DrawableIds.emoji_014, DrawableIds.emoji_015, DrawableIds.emoji_016, DrawableIds.emoji_017, DrawableIds.emoji_018, DrawableIds.emoji_019, DrawableIds.emoji_020,
			DrawableIds.emoji_021, DrawableIds.emoji_022, DrawableIds.emoji_023, DrawableIds.emoji_024, DrawableIds.emoji_025, DrawableIds.emoji_026, DrawableIds.emoji_027, DrawableIds.emoji_028, DrawableIds.emoji_029, DrawableIds.emoji_030,
			DrawableIds.emoji_031, DrawableIds.emoji_032, DrawableIds.emoji_033, DrawableIds.emoji_034, DrawableIds.emoji_035, DrawableIds.emoji_036, DrawableIds.emoji_037, DrawableIds.emoji_038, DrawableIds.emoji_039, DrawableIds.emoji_040,
			DrawableIds.emoji_041, DrawableIds.emoji_042, DrawableIds.emoji_043, DrawableIds.emoji_044, DrawableIds.emoji_045, DrawableIds.emoji_046, DrawableIds.emoji_047, DrawableIds.emoji_048, DrawableIds.emoji_049, DrawableIds.emoji_050,
			DrawableIds.emoji_051, DrawableIds.emoji_052, DrawableIds.emoji_053, DrawableIds.emoji_054, DrawableIds.emoji_055, DrawableIds.emoji_056, DrawableIds.emoji_057, DrawableIds.emoji_058, DrawableIds.emoji_059, DrawableIds.emoji_060,
			DrawableIds.emoji_061, DrawableIds.emoji_062, DrawableIds.emoji_063, DrawableIds.emoji_064, DrawableIds.emoji_065, DrawableIds.emoji_066, DrawableIds.emoji_067, DrawableIds.emoji_068, DrawableIds.emoji_069, DrawableIds.emoji_070,
			DrawableIds.emoji_071, DrawableIds.emoji_072, DrawableIds.emoji_073, DrawableIds.emoji_074, DrawableIds.emoji_075, DrawableIds.emoji_076, DrawableIds.emoji_077, DrawableIds.emoji_078, DrawableIds.emoji_079, DrawableIds.emoji_080,
			DrawableIds.emoji_081, DrawableIds.emoji_082, DrawableIds.emoji_083, DrawableIds.emoji_084, DrawableIds.emoji_085, DrawableIds.emoji_086, DrawableIds.emoji_087, DrawableIds.emoji_088, DrawableIds.emoji_089, DrawableIds.emoji_090,
			DrawableIds.emoji_091, DrawableIds.emoji_092, DrawableIds.emoji_093, DrawableIds.emoji_094, DrawableIds.emoji_095, DrawableIds.emoji_096, DrawableIds.emoji_097, DrawableIds.emoji_098, DrawableIds.emoji_099, DrawableIds.emoji_100,
			DrawableIds.emoji_101, DrawableIds.emoji_102, DrawableIds.emoji_103, DrawableIds.emoji_104, DrawableIds.emoji_105, DrawableIds.emoji_106, DrawableIds.emoji_107, DrawableIds.emoji_108, DrawableIds.emoji_109, DrawableIds.emoji_110,
			DrawableIds.emoji_111, DrawableIds.emoji_112, DrawableIds.emoji_113, DrawableIds.emoji_114, DrawableIds.emoji_115, DrawableIds.emoji_116, DrawableIds.emoji_117, DrawableIds.emoji_118, DrawableIds.emoji_119, DrawableIds.emoji_120,
			DrawableIds.emoji_121, DrawableIds.emoji_122, DrawableIds.emoji_123, DrawableIds.emoji_124, DrawableIds.emoji_125, DrawableIds.emoji_126, DrawableIds.emoji_127, DrawableIds.emoji_128,
	};
	
	/**
	 * The pinyin and desc arrays must match the text array's length, as checked in buildPinyinMap
	 * and buildDescMap.
	 */
	public final static int textArrayRes = ArrayIds.smiley_text;
	public final static int pinyinArrayRes = ArrayIds.smiley_pinyin;
	public final static int descArrayRes = ArrayIds.smiley_desc;
	public final static int idArrayRes = ArrayIds.smiley_id;
	public final static int altArrayRes = ArrayIds.smiley_alt;
	public final static int extraArrayRes = ArrayIds.smiley_extra;
	/**
	 * Position i is paired with allResIds[i]; the order also sets alternation priority in
	 * buildUnicodePattern.
	 */
	private final static String[] unicodeEmojis = {
			"\ud83d\ude0c", "\ud83d\ude28", "\ud83d\ude37", "\ud83d\ude33", "\ud83d\ude12",
			"\ud83d\ude30", "\ud83d\ude0a", "\ud83d\ude03", "\ud83d\ude1e", "\ud83d\ude20",
			"\ud83d\ude1c", "\ud83d\ude0d", "\ud83d\ude31", "\ud83d\ude13", "\ud83d\ude25",
			"\ud83d\ude0f", "\ud83d\ude14", "\ud83d\ude01", "\ud83d\ude09", "\ud83d\ude23",
			"\ud83d\ude16", "\ud83d\ude2a", "\ud83d\ude1d", "\ud83d\ude32", "\ud83d\ude2d",
			"\ud83d\ude02", "\ud83d\ude22", "\u263a", "\ud83d\ude04", "\ud83d\ude21",
			"\ud83d\ude1a", "\ud83d\ude18", "\ud83d\udc4f", "\ud83d\udc4d", "\ud83d\udc4c",
			"\ud83d\udc4e", "\ud83d\udcaa", "\ud83d\udc4a", "\ud83d\udc46", "\u270c",
			"\u270b", "\ud83d\udca1", "\ud83c\udf39", "\ud83c\udf84", "\ud83d\udea4",
			"\ud83d\udc8a", "\ud83d\udec1", "\u2b55", "\u274c", "\u2753",
			"\u2757", "\ud83d\udeb9", "\ud83d\udeba", "\ud83d\udc8b", "\u2764",
			"\ud83d\udc94", "\ud83d\udc98", "\ud83c\udf81", "\ud83c\udf89", "\ud83d\udca4",
			"\ud83d\udca8", "\ud83d\udd25", "\ud83d\udca6", "\u2b50", "\ud83c\udfc0",
			"\u26bd", "\ud83c\udfbe", "\ud83c\udf74", "\ud83c\udf5a", "\ud83c\udf5c",
			"\ud83c\udf70", "\ud83c\udf54", "\ud83c\udf82", "\ud83c\udf59", "\u2615",
			"\ud83c\udf7b", "\ud83c\udf49", "\ud83c\udf4e", "\ud83c\udf4a", "\ud83c\udf53",
			"\u2600", "\u2614", "\ud83c\udf19", "\u26a1", "\u26c4",
			"\u2601", "\ud83c\udfc3", "\ud83d\udeb2", "\ud83d\ude8c", "\ud83d\ude85",
			"\ud83d\ude95", "\ud83d\ude99", "\u2708", "\ud83d\udc78", "\ud83d\udd31",
			"\ud83d\udc51", "\ud83d\udc8d", "\ud83d\udc8e", "\ud83d\udc84", "\ud83d\udc85",
			"\ud83d\udc60", "\ud83d\udc62", "\ud83d\udc52", "\ud83d\udc57", "\ud83c\udf80",
			"\ud83d\udc5c", "\ud83c\udf40", "\ud83d\udc9d", "\ud83d\udc36", "\ud83d\udc2e",
			"\ud83d\udc35", "\ud83d\udc2f", "\ud83d\udc3b", "\ud83d\udc37", "\ud83d\udc30",
			"\ud83d\udc24", "\ud83d\udc2c", "\ud83d\udc33", "\ud83c\udfb5", "\ud83d\udcf7",
			"\ud83c\udfa5", "\ud83d\udcbb", "\ud83d\udcf1", "\ud83d\udd52", "\ud83d\udc02",
			"\ud83d\ude4b", "\ud83d\udcaf", "\ud83e\udd14"
	};
	
	private final Context context;
	
	private final String[] texts;
	private final String[] pinyinTexts;
	private final String[] descTexts;
	private final String[] altTexts;
	private final String[] extraTexts;
	private final String[] unicodeTexts;
	/**
	 * idByText, pinyinByText and descByText are keyed by the strings from the text array resource;
	 * resIdByUnicode is keyed by the unicode strings.
	 */
	private final HashMap<String, Integer> idByText;
	private final HashMap<String, String> pinyinByText;
	private final HashMap<String, String> descByText;
	private final HashMap<String, Integer> resIdByUnicode;
	/**
	 * textPattern matches any resource text and unicodePattern any unicode string; only
	 * unicodePattern is used by the span methods.
	 */
	private final Pattern textPattern;
	private final Pattern unicodePattern;
	
	public SmileyRepository(Context context) {
		this.context = context;
		
		// The arrays must be loaded before the builders below, which read these fields; any length
		// mismatch makes the constructor throw IllegalStateException.
		texts = context.getResources().getStringArray(textArrayRes);
		pinyinTexts = context.getResources().getStringArray(pinyinArrayRes);
		descTexts = context.getResources().getStringArray(descArrayRes);
		altTexts = context.getResources().getStringArray(altArrayRes);
		extraTexts = context.getResources().getStringArray(extraArrayRes);
		// Assigned before buildUnicodeIdMap and buildUnicodePattern, which iterate this field.
		unicodeTexts = unicodeEmojis;
		idByText = buildIdMap();
		pinyinByText = buildPinyinMap();
		descByText = buildDescMap();
		resIdByUnicode = buildUnicodeIdMap();
		textPattern = buildTextPattern();
		unicodePattern = buildUnicodePattern();
	}

	private HashMap<String, Integer> buildUnicodeIdMap() {
		if (allResIds.length != unicodeTexts.length){				
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		
		final HashMap<String, Integer> map = new HashMap<String, Integer>(unicodeTexts.length);
		// Pairs strings and IDs by position; a repeated unicode string keeps the ID from its last
		// index, since HashMap.put replaces.
		for (int i=0; i<unicodeTexts.length; ++i){
			map.put(unicodeTexts[i], allResIds[i]);
		}
		
		return map;
	}
	
	private HashMap<String, String> buildDescMap() {
		if (descTexts.length != texts.length){				
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		
		final HashMap<String, String> map = new HashMap<String, String>(texts.length);
		// Pairs each text with its description by index; a repeated text keeps the last
		// description.
		for (int i=0; i<texts.length; ++i){
			map.put(texts[i], descTexts[i]);
		}
		
		return map;
	}
	
	private Pattern buildTextPattern(){
		// Builds "(q1|q2|...|qn)" with each text escaped by Pattern.quote, so regex metacharacters
		// in smiley text match literally; the capacity is only a starting size.
		final StringBuilder patternString = new StringBuilder(texts.length * 3);
		
		patternString.append('(');
		for (final String s : texts){
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		
		// Swaps the trailing '|' for the closing parenthesis; with an empty array the lone '('
		// becomes ')', which Pattern.compile rejects.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		
		// Alternatives are tried in array order, not by length, so if one text is a prefix of a
		// later one the earlier text wins; e.g. with "a" before "ab", input "ab" matches "a".
		return Pattern.compile(patternString.toString());
	}
	
	private Pattern buildUnicodePattern(){
		// Built the same way as buildTextPattern but over the unicode strings, so their order
		// decides which of two overlapping sequences matches.
		final StringBuilder patternString = new StringBuilder(unicodeTexts.length * 3);
		
		patternString.append('(');
		for (final String s : unicodeTexts){
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		
		return Pattern.compile(patternString.toString());
	}

	private HashMap<String, String> buildPinyinMap() {
		if (pinyinTexts.length != texts.length){				
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		
		final HashMap<String, String> map = new HashMap<String, String>(texts.length);
		// Pinyin for each text by index; the length check above keeps every text paired.
		for (int i=0; i<texts.length; ++i){
			map.put(texts[i], pinyinTexts[i]);
		}
		
		return map;
	}

	private HashMap<String, Integer> buildIdMap() {
		// The text array must have exactly as many entries as emojiResIds; e.g. a 51-entry
		// resource throws here.
		if (emojiResIds.length != texts.length){				
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		
		final HashMap<String, Integer> map = new HashMap<String, Integer>(texts.length);
		for (int i=0; i<texts.length; ++i){
			map.put(texts[i], emojiResIds[i]);
		}
		
		return map;
	}
	
	/**
	 * Produces a fresh array of new SmileyItem objects on each call, one per unicode string in
	 * array order, each carrying its paired resource ID.
	 */
	public SmileyItem[] getSmileys() {
		if (allResIds.length != unicodeTexts.length){
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}

		ArrayList<SmileyItem> temp = new ArrayList<SmileyItem>();
		SmileyItem emoji ;
		for (int i=0; i<unicodeTexts.length; ++i){
			emoji = new SmileyItem();
			emoji.resId =  allResIds[i];
			emoji.text = unicodeTexts[i];
			temp.add(emoji);
		}
		return temp.toArray(new SmileyItem[temp.size()]);
	}
	
	public CharSequence replaceWithSpans(CharSequence text, int size){
		// Copies the input so the caller's text is left untouched; the copy has the same
		// characters, so matcher offsets taken from the original index the builder directly.
		final SpannableStringBuilder builder = new SpannableStringBuilder(text);
		
		final Matcher matcher = unicodePattern.matcher(text);
		while (matcher.find()){
			final String unicodeEmoji = matcher.group();
			// Each match comes from unicodePattern, which is built from the same strings as this
			// map's keys, so the lookup finds a value before it is unboxed.
			final int resId = resIdByUnicode.get(unicodeEmoji);
			// A new drawable per match gives each span its own bounds; the square's side is size
			// passed through ViewUtils.scaleToScreenWidth.
			final Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, ViewUtils.scaleToScreenWidth(size), ViewUtils.scaleToScreenWidth(size));
			final ImageSpan span = new CenteredImageSpan(drawable);
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the match out of the span.
			builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return builder;
	}
	
	/**
	 * Same matching as replaceWithSpans, but it adds spans to the given SpannableString itself and
	 * returns that same instance.
	 */
	public SpannableString spanSmileys(SpannableString text, int size){
		final Matcher matcher = unicodePattern.matcher(text);
		while (matcher.find()){
			final String unicodeEmoji = matcher.group();
			final int resId = resIdByUnicode.get(unicodeEmoji);
			final Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, ViewUtils.scaleToScreenWidth(size), ViewUtils.scaleToScreenWidth(size));
			final ImageSpan span = new CenteredImageSpan(drawable);
			text.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}
}
