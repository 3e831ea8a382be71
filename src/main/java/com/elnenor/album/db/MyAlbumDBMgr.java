/*
 * Stores LocalMediaRes records in the Photo table of Camera21.db, version 2, through the DBMgr
 * base's openDatabase. parseValue and transformRes map records to and from rows, and update and
 * delete match rows by id. Single writes return -1 on null input, a null database or an exception;
 * list writes run in one transaction and return one result per element. The two queries return
 * rows newest first and delete rows whose file has gone from disk, so reading also writes.
 */
package com.elnenor.album.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnenor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAlbumDBMgr extends DBMgr<LocalMediaRes>
{
	public MyAlbumDBMgr(@NonNull Context context)
	{
		super(context);
	}

	@Override
	public ContentValues parseValue(LocalMediaRes res)
	{
		// id is left out, so an insert gets the autoincrement id from the Photo schema and an
		// update never rewrites it.
		ContentValues cv = new ContentValues();
		if(res != null)
		{
			cv.put("create_date", res.getCreateDate());
			cv.put("res_path", res.getResUri());
			cv.put("mime_type", res.getMimeType());
		}
		return cv;
	}

	@Override
	public LocalMediaRes transformRes(Cursor cursor)
	{
		// A null cursor gives an empty record rather than null; a non-null cursor must already sit
		// on a row.
		LocalMediaRes res = new LocalMediaRes();
		if(cursor != null)
		{
			res.setResUri(cursor.getString(cursor.getColumnIndex("res_path")));
			res.setId(cursor.getLong(cursor.getColumnIndex("id")));
			res.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
			res.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
		}
		return res;
	}

	@Override
	public synchronized long insert(LocalMediaRes res)
	{
		long ret = -1;
		try
		{
			if(res == null)
				return ret;
			SQLiteDatabase db = openDatabase();
			if(db != null)
				ret = db.insert("Photo", null, parseValue(res));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public synchronized int update(LocalMediaRes res)
	{
		int ret = -1;
		try
		{
			if(res == null)
				return ret;
			SQLiteDatabase db = openDatabase();
			// Only the row whose id equals res.getId() changes; the result is the number of rows
			// affected, 0 when none match.
			if(db != null)
				ret = db.update("Photo", parseValue(res), "id = ?",
						new String[]{String.valueOf(res.getId())});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public synchronized int delete(LocalMediaRes res)
	{
		int ret = -1;
		try
		{
			if(res == null)
				return ret;
			SQLiteDatabase db = openDatabase();
			if(db != null)
				ret = db.delete("Photo", "id = ?", new String[]{String.valueOf(res.getId())});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public synchronized long[] insert(List<LocalMediaRes> lstRes)
	{
		// ret is allocated only after the database opens, so a null database gives null here,
		// while the list update and delete give an all-zero array.
		long[] ret = null;
		SQLiteDatabase db = null;
		try
		{
			if(lstRes == null || lstRes.size() <= 0)
				return ret;
			int count = lstRes.size();
			db = openDatabase();
			if(db != null)
			{
				db.beginTransaction();
				ret = new long[count];
				for(int i = 0; i < count; i++)
				{
					LocalMediaRes res = lstRes.get(i);
					// A null element leaves its slot at 0, and a row that SQLiteDatabase.insert
					// fails to write gets -1 without ending the transaction.
					if(res != null)
						ret[i] = db.insert("Photo", null, parseValue(res));
				}
				// Marking success before endTransaction commits the whole batch; after an
				// exception endTransaction runs without it, so the batch rolls back, yet ret is
				// still returned with the values set before the failure.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(db != null && db.isOpen())
				db.endTransaction();
		}
		return ret;
	}

	@Override
	public synchronized int[] update(List<LocalMediaRes> lstRes)
	{
		int[] ret = null;
		SQLiteDatabase db = null;
		try
		{
			if(lstRes == null || lstRes.size() <= 0)
				return ret;
			int count = lstRes.size();
			ret = new int[count];
			db = openDatabase();
			if(db != null)
			{
				db.beginTransaction();
				for(int i = 0; i < count; i++)
				{
					LocalMediaRes res = lstRes.get(i);
					if(res != null)
						ret[i] = db.update("Photo", parseValue(res), "id = ?", new String[]{String.valueOf(res.getId())});
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(db != null && db.isOpen())
				db.endTransaction();
		}
		return ret;
	}

	@Override
	public synchronized int[] delete(List<LocalMediaRes> lstRes)
	{
		int[] ret = null;
		SQLiteDatabase db = null;
		try
		{
			if(lstRes == null || lstRes.size() <= 0)
				return ret;
			int count = lstRes.size();
			ret = new int[count];
			db = openDatabase();
			if(db != null)
			{
				db.beginTransaction();
				for(int i = 0; i < count; i++)
				{
					LocalMediaRes res = lstRes.get(i);
					if(res != null)
						ret[i] = db.delete("Photo", "id= ?", new String[]{String.valueOf(res.getId())});
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(db != null && db.isOpen())
				db.endTransaction();
		}
		return ret;
	}

	@Override
	public synchronized ArrayList<LocalMediaRes> query(int offset, int limit)
	{
		ArrayList<LocalMediaRes> lstRet = new ArrayList<>();
		Cursor cur = null;
		try
		{
			// openDatabase is used without a null check, so a null database ends in the catch and
			// an empty list is returned.
			SQLiteDatabase db = openDatabase();
			// limit and offset travel inside the orderBy text, which query places after ORDER BY;
			// offset 20 with limit 10 selects rows 21 to 30, newest first.
			cur = db.query("Photo", null, null, null, null, null, "create_date DESC limit " + limit + " offset " + offset);
			List<LocalMediaRes> deleteList = new ArrayList<>();
			LocalMediaRes res = null;
			if(cur.moveToFirst())
			{
				do
				{
					res = transformRes(cur);
					// A row whose file no longer exists is queued for deletion and left out, so a
					// page can hold fewer than limit records.
					if(!FileUtils.isFileExists(res.getResUri()))
					{
						deleteList.add(res);
						continue;
					}
					lstRet.add(res);
				} while(cur.moveToNext());
			}
			// The cursor is closed and nulled before delete so the finally block does not close it
			// again; delete re-enters this object's lock, which Java allows, and returns at once
			// for an empty list.
			cur.close();
			cur = null;
			delete(deleteList);
		}
		catch(Exception e)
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

		return lstRet;
	}

	@Override
	public synchronized ArrayList<LocalMediaRes> queryAll()
	{
		ArrayList<LocalMediaRes> lstRet = new ArrayList<>();
		Cursor cur = null;
		try
		{
			SQLiteDatabase db = openDatabase();
			// Same as query but over every row, with the same removal of rows whose file is
			// missing.
			cur = db.query("Photo", null, null, null, null, null, "create_date DESC");
			List<LocalMediaRes> deleteList = new ArrayList<>();
			LocalMediaRes res = null;
			if(cur.moveToFirst())
			{
				do
				{
					res = transformRes(cur);
					if(!FileUtils.isFileExists(res.getResUri()))
					{
						deleteList.add(res);
						continue;
					}
					lstRet.add(res);
				} while(cur.moveToNext());
			}
			cur.close();
			cur = null;
			delete(deleteList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cur != null)
				cur.close();
		}

		return lstRet;
	}

	public synchronized int queryTableLineCount()
	{
		int ret = 0;
		Cursor cur = null;
		try
		{
			SQLiteDatabase db = openDatabase();
			if(db != null)
				cur = db.rawQuery("SELECT count(*) FROM Photo", null);
			if(cur != null)
			{
				if(cur.moveToFirst())
					ret = cur.getInt(0);
				cur.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cur != null)
				cur.close();
		}
		return ret;
	}

	@Nullable
	@Override
	public File createSdDatabaseFile(String dbName, String dbPath)
	{
		return null;
	}

	@Nullable
	@Override
	public String getSdDatabaseDir()
	{
		return null;
	}

	@NonNull
	@Override
	public String getCreateTableSQL()
	{
		// Only the Photo table's SQL is supplied here; Content and ActivitySet are created in
		// PhotoDatabaseHelper.onCreate.
		return PhotoDatabaseHelper.SQL_CREATE_TABLE_PHOTO;
	}

	@NonNull
	@Override
	public String getDBName()
	{
		// The name and version match the defaults of PhotoDatabaseHelper's one-argument
		// constructor.
		return "Camera21.db";
	}

	@Override
	public int getDBVersion()
	{
		return 2;
	}
}
