/*
 * Caches home-screen entries in a text file named homescreen.txt inside the home-screen images
 * folder, one entry per line as position,url or position,url,href. writeToLocalDirectly produces
 * that format and readLocalHomeInfo parses it back into HomeScreenInfo objects, so the two must
 * change together.
 */
package com.elnenor.home.info;

import android.text.TextUtils;

import com.elnenor.album.customview.PhotoStoreNew;
import com.elnenor.utils.FolderPath;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppConfigUtil {

    //读取本地存的homescreen信息
    public static List<HomeScreenInfo> readLocalHomeInfo() {
        List<HomeScreenInfo> list = null;
        // Reading requires album permission. Without it, as with a missing file or an IOException
        // while reading, the result is null rather than an empty list.
        if (!PhotoStoreNew.getAlbumPermission()) {
            return null;
        }
        String filePath = FolderPath.getHomeScreenImagesPath() + File.separator + "homescreen.txt";
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            list = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    String[] splits = line.split(",");
                    // Lines with fewer than two fields are skipped, and href is taken only when
                    // there are exactly three. So 2,a.jpg,b gives position 2, url a.jpg and href
                    // b, while a fourth field drops the href. A non-numeric first field throws
                    // NumberFormatException out of the method, since only IOException is caught.
                    if (splits.length >= 2) {
                        HomeScreenInfo info = new HomeScreenInfo();
                        info.setmPicPos(Integer.parseInt(splits[0]));
                        info.setmPicUrl(splits[1]);
                        if (splits.length == 3) {
                            info.setmHref(splits[2]);
                        }
                        list.add(info);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }


    public static void writeToLocalDirectly(List<HomeScreenInfo> infos) {
        // A null or empty list returns without touching the file, so the previous cache stays as
        // it was.
        if (infos != null && infos.size() > 0) {
            String filePath = FolderPath.getHomeScreenImagesPath() + File.separator + "homescreen.txt";
            File file = new File(filePath);
            if (!file.exists()) {
                try {
                    // createNewFile throws when the parent folder does not exist, and the method
                    // then returns without writing.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            BufferedWriter writer = null;
            try {
                // FileWriter without append truncates the file, so each call replaces the whole
                // cache. Null entries are skipped, and an empty href is left off so that the
                // reader sees a two-field line.
                writer = new BufferedWriter(new FileWriter(file));
                for (HomeScreenInfo info : infos) {
                    if (info != null) {
                        writer.write(info.getmPicPos() + "," + info.getmPicUrl());
                        if (!TextUtils.isEmpty(info.getmHref())) {
                            writer.write("," + info.getmHref());
                        }
                        writer.newLine();
                    }
                }
                writer.flush();
            } catch (IOException e) {
                // write failures are ignored; the writer is still closed below
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
