/*
 * Reads local audio from the shared media store and turns each row into a MusicRes marked local,
 * type 1. A row is kept only if it is flagged as music or the manufacturer check passes, its file
 * exists with an accepted suffix, and its duration exceeds 1100 ms. The album cover path is looked
 * up with a separate query per row. getLocalMusicList scans every row in title-key order, while
 * getMusicById applies the same rules to one id and returns null when it fails them.
 */
package com.elnenor.vlog.previewedit.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnenor.resource2.MusicRes;

import java.io.File;
import java.util.ArrayList;

public class MusicScanner
{
	/**
	 * Returns the album row's album_art value. It returns null when the query gives no cursor or
	 * anything throws, and the cursor is closed in every case.
	 */
	private static String getAlbumArt(Context context, long albumId)
	{
		final String[] COLUMNS = new String[]{"album_art"};
		Uri uri = Uri.parse("content://media/external/audio/albums/" + albumId);
		Cursor cur = null;
		String art = null;
		try
		{
			cur = context.getContentResolver().query(uri, COLUMNS, null, null, null);
			if(cur != null)
			{
				cur.moveToNext();
				art = cur.getString(0);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cur != null)
			{
				cur.close();
			}
		}
		return art;
	}

	@NonNull
	public static ArrayList<MusicRes> getLocalMusicList(@NonNull Context context)
	{
		ArrayList<MusicRes> localMusicList = new ArrayList<>();
		String[] COLUMNS = new String[]{
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DATE_ADDED,
				MediaStore.Audio.Media.IS_MUSIC
		};

		Cursor cursor = null;
		cursor = context
				.getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						, COLUMNS
						, null
						, null
						, MediaStore.Audio.Media.TITLE_KEY);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				// Column indexes are resolved once, and the reads below use positions in COLUMNS,
				// so its order must stay as is: 3 is DATA, 4 ALBUM_ID, 6 ARTIST, 7 DURATION, 10
				// IS_MUSIC.
				int count = COLUMNS.length;
				int[] indexes = new int[count];
				for(int i = 0; i < count; i++) indexes[i] = cursor.getColumnIndex(COLUMNS[i]);

				do
				{
					int isMusic = cursor.getInt(indexes[10]); //是否是音乐，非0为音乐
					String data = cursor.getString(indexes[3]); //File Path of Audio

					// On devices that pass the manufacturer check, every row is accepted
					// regardless of IS_MUSIC.
					if(isMeizu() || isMusic != 0)
					{ //音乐
						if(isSupportedAudio(data))
						{
							MusicRes bean = new MusicRes();
							bean.setLocalMusic(true);
							bean.setType(1);

							long id = cursor.getLong(indexes[0]);
							// The long media id is cast to int, so values past Integer.MAX_VALUE
							// wrap around.
							bean.setId((int) id);
							String displayName = cursor.getString(indexes[2]);
							bean.setName(displayName);
							bean.setMusicRes(data);
							String artist = cursor.getString(indexes[6]);
							bean.setCopyright(artist);
							long albumId = cursor.getLong(indexes[4]);
							String img = getAlbumArt(context, albumId);
							bean.setCover(img);
							long duration = cursor.getLong(indexes[7]);
							bean.setDuration(duration);
							// Both this test and isSupportedAudio must pass; e.g. an existing
							// song.mp3 of 1500 ms is added, while a 1000 ms clip is dropped
							// because 1000 is not above 1100.
							if(duration > 1100 // 时长大于1秒
									&& (data.endsWith(".aac") || data.endsWith(".mp3") || data.endsWith(".wav") || data.endsWith(".m4a")))
							{
								localMusicList.add(bean);
							}
						}
					}
				}
				while(cursor.moveToNext());
			}
			cursor.close();
		}
		return localMusicList;
	}

	public static MusicRes getMusicById(@NonNull Context context, long id)
	{
		MusicRes bean = null;
		String[] COLUMNS = new String[]{
				MediaStore.Audio.Media._ID, //0
				MediaStore.Audio.Media.TITLE, //1
				MediaStore.Audio.Media.DISPLAY_NAME, //2
				MediaStore.Audio.Media.DATA, //3
				MediaStore.Audio.Media.ALBUM_ID, //4
				MediaStore.Audio.Media.ALBUM, //5
				MediaStore.Audio.Media.ARTIST, //6
				MediaStore.Audio.Media.DURATION, //7
				MediaStore.Audio.Media.SIZE, //8
				MediaStore.Audio.Media.DATE_ADDED, //9
				MediaStore.Audio.Media.IS_MUSIC //10
		};
		Cursor cursor = null;
		cursor = context
				.getContentResolver()
				.query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						COLUMNS,
						MediaStore.Audio.Media._ID + "=?",
						new String[]{String.valueOf(id)},
						MediaStore.Audio.Media.TITLE_KEY);
		if(cursor != null)
		{
			// Only the first matching row is examined; the id is bound as a string argument
			// against _ID.
			if(cursor.moveToNext())
			{
				int count = COLUMNS.length;
				int[] indexes = new int[count];

				for(int i = 0; i < count; i++)
				{
					String column = COLUMNS[i];
					indexes[i] = cursor.getColumnIndex(column);
				}
				int isMusic = cursor.getInt(indexes[10]);
				String data = cursor.getString(indexes[3]); // 音乐路径
				if(isMeizu() || isMusic != 0)
				{ //音乐
					if(isSupportedAudio(data))
					{
						bean = new MusicRes();
						bean.setLocalMusic(true);
						bean.setType(1);

						// The parameter id is overwritten with the value read back from the row.
						id = cursor.getLong(indexes[0]);
						bean.setId((int) id);
						String displayName = cursor.getString(indexes[2]);
						bean.setName(displayName);
						bean.setMusicRes(data);
						String artist = cursor.getString(indexes[6]);
						bean.setCopyright(artist);
						long albumId = cursor.getLong(indexes[4]);
						String img = getAlbumArt(context, albumId);
						bean.setCover(img);
						long duration = cursor.getLong(indexes[7]);
						bean.setDuration(duration);
						if(duration > 1100 // 大于1秒
								&& (data.endsWith(".aac") || data.endsWith(".mp3") || data.endsWith(".wav") || data.endsWith(".m4a")))
						{
							/* done */
						}
						else
						{
							// A row that passes isSupportedAudio but fails the duration or suffix
							// test gives null, the same as no match.
							bean = null;
						}
					}
				}
			}
			cursor.close();
		}
		return bean;
	}

	public static boolean isMeizu()
	{
		return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * True only for a non-empty path whose file exists and ends in .aac, .wav or .mp3. The suffix
	 * test is case-sensitive, so Song.MP3 is rejected.
	 */
	public static boolean isSupportedAudio(String data)
	{
		boolean bRet = false;
		if(!TextUtils.isEmpty(data))
		{
			File file = new File(data);
			if(file.exists())
			{
				bRet = (data.endsWith(".aac") || data.endsWith(".wav") || data.endsWith(".mp3"));
			}
		}
		return bRet;
	}
}
