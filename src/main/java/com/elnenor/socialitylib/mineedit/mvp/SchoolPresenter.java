/*
 * Loads the school list for a given version and shows it. When the server returns no list, it
 * falls back to a local JSON file that is first seeded from the bundled asset school.json. The
 * response is handled on the main thread, and the fallback file read happens there too, before
 * showSchoolData is called.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.SchoolData;
import com.elnenor.socialitylib.configure.PathConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolPresenter extends SchoolBasePresenter {
    private final Context context14;
    /**
     * Cache file under PathConfig.appDataPath; it is read only when the server sends an empty or
     * null school_list.
     */
    private String schoolFilePath = PathConfig.appDataPath + "/school.json";

    public SchoolPresenter(Context context) {
        super(context);
        this.context14 = context;
    }

    public void loadSchoolData(String schoolVersion) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The caller's version string is sent along with the auth parameters. If this put
            // throws, no request is made.
            jsonObject.put("school_version", schoolVersion);
            getDataManager().getSchoolData(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context14))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<SchoolData>() {

                @Override
                protected void onSuccess(BaseModel<SchoolData> t) throws Exception {
                    // Null or empty school_list triggers the fallback. The asset is copied only
                    // when the cache file does not exist yet, so an existing file is reused as it
                    // is.
                    if (t.getData().school_list == null || t.getData().school_list.size() <= 0) {
                        File file = new File(schoolFilePath);
                        if (!file.exists()) {
                            ViewUtils.copyAssetToFile(context14, schoolFilePath, "school.json");
                        }
                        // The File object was created before the copy, but readSchoolCache checks
                        // exists() again, so a freshly copied file is found. If it is still
                        // missing or unreadable, school_list becomes null.
                        t.getData().school_list = readSchoolCache(file);
                    }
                    getView().showSchoolData(t.getData());
                }

                @Override
                protected void onFailure(SchoolData t, int code, String errMsg) {
                    // Uses ToastUtils.show, unlike the showToast calls elsewhere, and leaves the
                    // view unchanged.
                    ToastUtils.show(context14, errMsg, Toast.LENGTH_SHORT);
                }
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file as UTF-8 text and parses it with Gson as a JSON array of strings. It
     * returns null if the file is missing or on any error.
     */
    private ArrayList<String> readSchoolCache(File schoolFile) {
        if (!schoolFile.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(schoolFile);
            // The buffer is sized to available() so that a single read can fill it with the file
            // contents.
            int available = fis.available(); // 获取文件字节大小
            byte[] data = new byte[available];
            fis.read(data);
            String dataString = new String(data, "utf8");
            return new Gson().fromJson(dataString, new TypeToken<List<String>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
            // IO errors show a toast with the read-failure text and return null.
            ToastUtils.showToast(context14, "读取学校数据失败", Toast.LENGTH_SHORT, 0);
            return null;
        } catch (Throwable t) {
            // Any other failure, such as malformed JSON rejected by Gson, returns null without a
            // toast.
            return null;
        } finally {
            // The stream is closed on every path, including the early returns inside try.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
