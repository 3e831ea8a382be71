/*
 * Process-wide cache of keyframe lists keyed by file path, holding at most ten and evicting the
 * least recently used. load is synchronized, and both hits and misses pass through put. put moves
 * the path to the newest end of recentKeys.
 */
package cn.garmevio.character.special_effect.render;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.character.CharacterResUtils;
import cn.garmevio.character.videotext.Keyframe;

import java.util.ArrayList;
import java.util.HashMap;

public class EffectCache
{
	private static volatile EffectCache instance;

	private int maxSize = 10;

	private HashMap<String, ArrayList<Keyframe>> cache;
	private ArrayList<String> recentKeys;

	private EffectCache ()
	{
		cache = new HashMap<>();
		recentKeys = new ArrayList<>();
	}

	public static EffectCache getInstance ()
	{
		if (instance == null)
		{
			synchronized (EffectCache.class)
			{
				if (instance == null) instance = new EffectCache();
			}
		}
		return instance;
	}

	private void put (String path, ArrayList<Keyframe> frames)
	{
		// A null list from a failed load is not stored, so the next load retries.
		if (!TextUtils.isEmpty(path) && frames != null)
		{
			cache.put(path, frames);
			recentKeys.remove(path);
			recentKeys.add(path);
			//超出上限时移除最久未使用的项
			if (recentKeys.size() > maxSize)
			{
				// Index 0 is the least recently used, so an 11th distinct path evicts the oldest
				// untouched one.
				String removeKey = recentKeys.remove(0);
				cache.remove(removeKey);
			}
		}
	}

	public void clear ()
	{
		cache.clear();
		recentKeys.clear();
	}

	public synchronized ArrayList<Keyframe> load (Context context, String filePath)
	{
		ArrayList<Keyframe> frames = cache.get(filePath);
		if (frames == null)
		{
			frames = CharacterResUtils.loadKeyframes(context, filePath);
		}
		put(filePath, frames);
		return frames;
	}
}
