/*
 * An SQLiteOpenHelper for Camera21.db that creates the Photo, Content and ActivitySet tables, adds
 * a column to Content tables from older versions and turns on foreign keys for writable
 * connections. The constructors that take no name open Camera21.db, at version 2 unless another
 * version is passed. The table SQL is kept in public constants.
 */
package com.elnenor.album.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoDatabaseHelper extends SQLiteOpenHelper
{
	private String tag = "PhotoDatabaseHelper";
	/** Folder of the database file on external storage (DatabaseContext puts it there). */
	public static final String DB_DIR = com.elnenor.utils.AppDirs.getAlbumDir() + java.io.File.separator + ".DB";
	/**
	 * Photo's id is an autoincrement primary key, and res_path and mime_type are not null, so
	 * inserts from MyAlbumDBMgr need both values set.
	 */
	public static final String SQL_CREATE_TABLE_PHOTO = "create table if not exists Photo(id integer primary key autoincrement,create_date integer ," + "res_path text not null,mime_type text not null)";

	/**
	 * Content表
	 */
	public static final String SQL_CREATE_TABLE_CONTENT = "create table if not exists Content(id integer , order_id integer , title text , cover_url text , content_url text ,material text , tj text , button text , share_url text , is_social integer )";
	public PhotoDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	public PhotoDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler)
	{
		super(context, name, factory, version, errorHandler);
	}

	public PhotoDatabaseHelper(Context context, int version)
	{
		this(context, "Camera21.db", null, version);
	}

	public PhotoDatabaseHelper(Context context)
	{
		this(context, "Camera21.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			// The three statements share one try, so if one throws the later tables are not
			// created; "if not exists" lets them run safely on a database that already has them.
			db.execSQL(SQL_CREATE_TABLE_PHOTO);
			db.execSQL(SQL_CREATE_TABLE_CONTENT);
			db.execSQL(SQL_CREATE_TABLE_ACTIVITY_SET);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only the step from version 1 exists: a database at version 1 or below gains
		// Content.is_social, while a new database gets the column from SQL_CREATE_TABLE_CONTENT
		// and never reaches onUpgrade.
		if(newVersion > oldVersion)
		{
			if(oldVersion <= 1)
			{
				//增加 Is_Social列
				addIsSocialColumn(db);
			}
		}
	}

	private void addIsSocialColumn(SQLiteDatabase db)
	{
		if(db != null)
		{
			db.execSQL("alter table Content add column is_social integer");
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		if(!db.isReadOnly())
		{
			try
			{
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	//ActivitySet主题内容列表
	public static final String SQL_CREATE_TABLE_ACTIVITY_SET = "create table if not exists ActivitySet(id integer primary key autoincrement,topic_id integer ,title text not null ,cover_img_url text not null ,like_num integer ,article_num integer ,read_num text ,add_time integer ,user_id text  ,nickname text  ,sex text  ,avatar text , label text ,content text ,status_text text ,time_range text ,status_code integer )";
}
