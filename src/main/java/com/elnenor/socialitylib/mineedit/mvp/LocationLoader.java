/*
 * Reads the bundled city list from the MRSCityInfo.json asset and parses it with Gson into a list
 * of LocationInfo. loadCities runs synchronously on the caller's thread.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;
import android.widget.Toast;

import app.dialog.ToastUtils;

import common.app.storage.file.FileUtils2;

import com.elnenor.socialitylib.bean.mine.LocationInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationLoader {
    private Context context;
    public LocationLoader(Context context) {
        this.context = context;
    }

    public ArrayList<LocationInfo> loadCities() {
        try {
            // readAll closes the stream, also after a failed read.
            byte[] buffer = FileUtils2.readAll(context.getAssets().open("MRSCityInfo.json"));
            // A null buffer is turned into an IOException, so it takes the same toast-and-null
            // path as a failed open.
            if (buffer == null) {
                throw new IOException("MRSCityInfo.json");
            }
            // Decodes the bytes as UTF-8 before parsing.
            String json = new String(buffer, "utf8");
            Gson gson = new Gson();

            ArrayList<LocationInfo> dataBeanList = gson.fromJson(json,
                    new TypeToken<List<LocationInfo>>() {}.getType());

            return dataBeanList;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(context, "读取地理数据失败", Toast.LENGTH_SHORT, 0);
        }
        // Reached only when reading fails, so callers must check for null before using the result.
        return null;
    }
}
