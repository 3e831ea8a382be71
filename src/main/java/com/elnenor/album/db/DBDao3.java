package com.elnenor.album.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs on the app's own database (PhotoDatabaseHelper, file DB_DIR/Camera21.db):
 * opens the writable database on demand and closes it after each operation.
 */
public abstract class DBDao3
{
	private final PhotoDatabaseHelper helper;
	protected SQLiteDatabase db;

	protected DBDao3(Context context)
	{
		helper = new PhotoDatabaseHelper(new DatabaseContext(context.getApplicationContext() != null ? context.getApplicationContext() : context));
	}

	public synchronized SQLiteDatabase getWritableDatabase()
	{
		db = helper.getWritableDatabase();
		return db;
	}

	public synchronized void closeDatabase()
	{
		if(db != null && db.isOpen())
		{
			db.close();
		}
		db = null;
	}
}
