/*
 * Write-back cache over the SharedPreferences that getPreferences supplies. Reads look in the
 * entries map first; on a miss they load from disk and cache the value as read. Puts change only
 * the cache and mark the entry update, and removeEntry marks it delete. commit, save and flush
 * write every pending change through one editor. A get whose cached entry has another type first
 * flushes a pending update with apply and drops that entry, then reloads the key from disk as the
 * requested type.
 */
package cn.garmevio.framework2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsPropertyStorage
{
	protected HashMap<String, Property> entries = new HashMap<String, Property>();

	/**
	 * Cycle: a load gives read, a put gives update, and committing turns update back into read.
	 * removeEntry gives delete, and committing turns that into invalidate. Getters return the
	 * default for delete and invalidate.
	 */
	protected enum DataState
	{
		read, //hasn't been updated 初始载入时会置dataState
		update,
		delete, //remove
		invalidate, //deleted
	}

	protected static abstract class Property
	{
		public DataState state;

		public abstract void writeTo(SharedPreferences.Editor editor, String key);

		public void removeFrom(SharedPreferences.Editor editor, String key)
		{
			editor.remove(key);
		}
	}
	protected static class BooleanProperty extends Property
	{
		public boolean value;

		@Override
		public void writeTo(SharedPreferences.Editor editor, String key)
		{
			editor.putBoolean(key, this.value);
		}

		public void read(SharedPreferences preferences, String key, boolean defVal)
		{
			this.value = preferences.getBoolean(key, defVal);
		}
	}
	protected static class StringProperty extends Property
	{
		public String value;

		@Override
		public void writeTo(SharedPreferences.Editor editor, String key)
		{
			editor.putString(key, this.value);
		}

		public void read(SharedPreferences preferences, String key, String defVal)
		{
			this.value = preferences.getString(key, defVal);
		}
	}
	/**
	 * Has no read method, so it only comes from putInt; getBoolean or getString on such a key
	 * takes the type-mismatch path.
	 */
	protected static class IntProperty extends Property
	{
		public int value;

		@Override
		public void writeTo(SharedPreferences.Editor editor, String key)
		{
			editor.putInt(key, this.value);
		}
	}
	/**
	 * Writes nothing; it only carries the delete state for a key that was removed before being
	 * cached.
	 */
	protected static class DeleteProperty extends Property
	{
		@Override
		public void writeTo(SharedPreferences.Editor editor, String key)
		{
		}
	}

	public synchronized boolean getBoolean(Context context, String key, boolean defVal)
	{
		// Example: after putInt("k", 5), getBoolean("k", false) finds an IntProperty in update
		// state. It applies that value, removes the entry, then reads "k" again through
		// loadBoolean. apply updates the in-memory preferences at once, so that read sees the
		// value just written.
		Property prop = this.entries.get(key);
		if(prop != null)
		{
			switch(prop.state)
			{
				case update:		//缓存中已存在已更新的数据，不需要读盘
				case read:			//缓存中已存在未更新的数据，不需要读盘
					if(prop instanceof BooleanProperty)
					{
						return ((BooleanProperty)prop).value;
					}
					else
					{
						if(prop.state == DataState.update)
						{
							SharedPreferences preferences = this.getPreferences(context);
							if(preferences != null)
							{
								SharedPreferences.Editor editor = preferences.edit();
								if(editor != null)
								{
									this.applyEntry(editor, key, prop);
									editor.apply();
									this.entries.remove(key);
								}
							}
						}
						return this.loadBoolean(context, key, defVal); //类型转换
					}
				// Reached for delete and invalidate: a removed key reads as missing before and
				// after commit, without touching disk.
				default:
					return defVal;
			}
		}
		// Not cached yet, so it is read from disk and cached as read.
		return this.loadBoolean(context, key, defVal);
	}

	public synchronized String getString(Context context, String key, String defVal)
	{
		Property prop = this.entries.get(key);
		if(prop != null)
		{
			switch(prop.state)
			{
				case update:
				case read:
					if(prop instanceof StringProperty)
					{
						return ((StringProperty)prop).value;
					}
					else
					{
						if(prop.state == DataState.update)
						{
							SharedPreferences preferences = this.getPreferences(context);
							if(preferences != null)
							{
								SharedPreferences.Editor editor = preferences.edit();
								if(editor != null)
								{
									this.applyEntry(editor, key, prop);
									editor.apply();
									this.entries.remove(key);
								}
							}
						}
						return this.loadString(context, key, defVal);
					}
				default:
					return defVal;
			}
		}
		return this.loadString(context, key, defVal);
	}

	public synchronized void putBoolean(Context context, String key, boolean value)
	{
		Property prop = this.entries.get(key);
		// An entry of another type, or none, is replaced by a fresh one; an existing entry of the
		// same type is reused even if marked delete, and put revives it.
		if(!(prop instanceof BooleanProperty))
		{
			prop = new BooleanProperty();
			this.entries.put(key, prop);
		}
		((BooleanProperty)prop).value = value;
		prop.state = DataState.update;
	}

	public synchronized void putInt(Context context, String key, int value)
	{
		Property prop = this.entries.get(key);
		if(!(prop instanceof IntProperty))
		{
			prop = new IntProperty();
			this.entries.put(key, prop);
		}
		((IntProperty)prop).value = value;
		prop.state = DataState.update;
	}

	public synchronized void putString(Context context, String key, String value)
	{
		Property prop = this.entries.get(key);
		if(!(prop instanceof StringProperty))
		{
			prop = new StringProperty();
			this.entries.put(key, prop);
		}
		((StringProperty)prop).value = value;
		prop.state = DataState.update;
	}

	/**
	 * Not synchronized; it is only called from the locking getters, which already hold the lock.
	 * When getPreferences returns null, the default is returned and nothing is cached, so the next
	 * read tries again.
	 */
	protected boolean loadBoolean(Context context, String key, boolean defVal)
	{
		SharedPreferences preferences = this.getPreferences(context);
		if(preferences != null)
		{
			BooleanProperty prop = new BooleanProperty();
			prop.read(preferences, key, defVal);
			prop.state = DataState.read;
			this.entries.put(key, prop);
			return prop.value;
		}
		return defVal;
	}

	protected String loadString(Context context, String key, String defVal)
	{
		SharedPreferences preferences = this.getPreferences(context);
		if(preferences != null)
		{
			StringProperty prop = new StringProperty();
			prop.read(preferences, key, defVal);
			prop.state = DataState.read;
			this.entries.put(key, prop);
			return prop.value;
		}
		return defVal;
	}

	public synchronized void removeEntry(Context context, String key)
	{
		Property prop = this.entries.get(key);
		if(prop == null)
		{
			prop = new DeleteProperty();
			this.entries.put(key, prop);
		}
		// An entry that is already cached keeps its object and only changes state, so the next
		// commit calls its removeFrom.
		prop.state = DataState.delete;
	}

	/**
	 * Writes synchronously with editor.commit. Entries stay in the map afterwards, in read or
	 * invalidate state, so a second commit writes nothing new. A null preferences or editor leaves
	 * every pending change in place.
	 */
	public synchronized void commit(Context context)
	{
		SharedPreferences preferences = this.getPreferences(context);
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				for(Map.Entry<String, Property> entry : this.entries.entrySet())
				{
					this.applyEntry(editor, entry.getKey(), entry.getValue());
				}
				editor.commit();
			}
		}
	}

	public void save(Context context)
	{
		commit(context);
	}

	public void flush(Context context)
	{
		commit(context);
	}

	protected void applyEntry(SharedPreferences.Editor editor, String key, Property prop)
	{
		// Only update and delete entries act; read and invalidate are skipped.
		switch(prop.state)
		{
			case update:
				prop.writeTo(editor, key);
				prop.state = DataState.read;
				break;
			case delete:
				prop.removeFrom(editor, key);
				prop.state = DataState.invalidate;
				break;
			default:
				break;
		}
	}

	/**
	 * Returning null turns off all disk access: getters return their defaults and commit does
	 * nothing.
	 */
	protected abstract SharedPreferences getPreferences(Context context);
}
