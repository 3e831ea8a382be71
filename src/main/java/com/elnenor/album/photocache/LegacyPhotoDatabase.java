/*
 * Reads and prunes photo rows in the older Camera21.db store with PhotoDatabase's own query
 * methods. Every one of those calls getWritableDb, which here returns ContentCenterDao's database,
 * so the helper built from these settings is never asked for a handle. The null directory and null
 * file keep that helper on the default location.
 */
package com.elnenor.album.photocache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.album.storage.ContentCenterDao;

import java.io.File;

/**
 * 普通图片存储
 */

public class LegacyPhotoDatabase extends PhotoDatabase {


    public LegacyPhotoDatabase(Context context) {
        super(context);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDb() {
        return ContentCenterDao.getDatabase(getBaseContext());
    }

    @Nullable
    @Override
    public File resolveDbFile(String dbDirectory, String name) {
        return null;
    }

    @NonNull
    @Override
    public String getDbName() {
        return "Camera21.db";
    }

    @Override
    public int getDbVersion() {
        return 3;
    }

    @Nullable
    @Override
    public String getDbDirectory() {
        return null;
    }
}
