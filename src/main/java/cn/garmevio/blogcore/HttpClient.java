package cn.garmevio.blogcore;

import java.util.HashMap;
import java.util.List;

import cn.garmevio.tianutils.FileUtils3;

/** HTTP calls of the share code; each answers the body, or null when the request fails. */
public class HttpClient {

    public static byte[] get(String url) {
        FileUtils3.DownloadResult r = new FileUtils3().doGet(url);
        return r.statusCode == 200 ? r.data : null;
    }

    public static byte[] post(String url, HashMap<String, String> fields, List<FileUtils3.UploadFile> files) {
        FileUtils3.DownloadResult r = new FileUtils3().doPost(url, fields, files);
        return r.statusCode == 200 ? r.data : null;
    }

    /** A form POST; multipart is chosen by the files, so the flag changes nothing. */
    public static byte[] postForm(String url, HashMap<String, String> fields, List<FileUtils3.UploadFile> files, boolean multipart) {
        return post(url, fields, files);
    }
}
