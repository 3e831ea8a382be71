package com.elnenor.mediastore;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.elnenor.mediastore.config.AlbumLabels;
import com.elnenor.mediastore.config.MediaConfig;
import com.elnenor.mediastore.model.IAlbum;
import com.elnenor.mediastore.model.IMedia;
import com.elnenor.mediastore.query.AlbumMediaQueries;
import com.elnenor.mediastore.query.MediaFilters;
import com.elnenor.mediastore.query.MediaQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Album list of the media store: the media the config admits, grouped by bucket (newest first),
 * after an "all media" album (id IAlbum.ALBUM_ID_ALL). Each album's cover is its newest media.
 */
class BitmapUtil
{
	private static final String[] albumProjection = {
			MediaStore.Files.FileColumns._ID,
			MediaStore.MediaColumns.BUCKET_ID,
			MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
			MediaFilters.columnPath,
			MediaStore.Files.FileColumns.DISPLAY_NAME
	};

	@NonNull
	static <ALBUM extends IAlbum, MEDIA extends IMedia> List<ALBUM> queryAlbums(@NonNull Context context, @NonNull MediaConfig config, @NonNull MediaLoader.MediaFactory<ALBUM, MEDIA> factory)
	{
		List<ALBUM> result = new ArrayList<>();
		ALBUM all = factory.createAlbum();
		if(all == null)
		{
			return result;
		}
		all.setId(IAlbum.ALBUM_ID_ALL);
		all.setName(context.getString(com.elnenor.camera21.R.string.vlog_album_all));
		all.setPath("");
		Cursor cursor = null;
		try
		{
			cursor = new MediaQuery.Builder()
					.setUri(MediaFilters.filesUri)
					.setProjection(albumProjection)
					.setSelection(AlbumMediaQueries.buildSelection(all, config, new AlbumLabels()))
					.setOptions(MediaFilters.defaultSortOrder())
					.build()
					.query2(context);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(cursor == null)
		{
			return result;
		}
		LinkedHashMap<String, ALBUM> buckets = new LinkedHashMap<>();
		int total = 0;
		try
		{
			int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID);
			int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
			while(cursor.moveToNext())
			{
				String path = MediaFilters.getFilePath(cursor);
				String bucketId = idIndex >= 0 ? cursor.getString(idIndex) : null;
				if(path == null || bucketId == null)
				{
					continue;
				}
				total++;
				if(total == 1)
				{
					all.setPath(path);
				}
				ALBUM album = buckets.get(bucketId);
				if(album == null)
				{
					album = factory.createAlbum();
					if(album == null)
					{
						continue;
					}
					album.setId(bucketId);
					String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
					album.setName(name != null ? name : "");
					album.setPath(path);
					album.setCount(0);
					buckets.put(bucketId, album);
				}
				album.setCount(album.getCount() + 1);
			}
		}
		finally
		{
			cursor.close();
		}
		all.setCount(total);
		result.add(all);
		result.addAll(buckets.values());
		return result;
	}
}
