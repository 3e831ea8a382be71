/*
 * Keeps gift animation packages on disk under the gifts path, each downloaded as a <key>.zip and
 * unpacked into a <key> folder. The two download methods derive the folder name (the model id or
 * the given key) and a marker name (the last url segment), and reject keys that resolve outside
 * the base. They then either fetch and unpack through downloadAndUnzip, or wipe and refetch when a
 * zip exists without its marker. verifyOrClean runs the full content check in isResourceValid and
 * deletes the leftovers when it fails, while isDownloaded only checks that the zip and folder
 * exist. All state lives in the file system; no fields are shared, and several calls create the
 * base folder and its .nomedia file before touching anything else.
 */
package com.elnenor.socialitylib.chat.audio2;

import android.text.TextUtils;

import com.elnenor.videotemplatelibs.utils.ZipUtils;

import com.elnenor.socialitylib.bean.chatmodel.GiftPlayModel;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.configure.PathConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Holds only static methods, so every call works directly on the files under PathConfig.giftsPath.
 */
public class GiftResourceCache {
    /**
     * Writes an empty .nomedia in the gifts root so Android's media scanner skips the folder; an
     * IOException, such as when the root doesn't exist yet, is only printed, which is why callers
     * run mkdirs first.
     */
    private static void createNoMediaFile() {
        File file = new File(PathConfig.giftsPath + "/.nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the base, the key folder and the key zip to canonical paths and accepts the key
     * only when both stay under the base; a key of "../other" resolves beside the base and returns
     * false. A null key or a resolution error also returns false, so callers treat it as invalid
     * and skip any deletion.
     */
    private static boolean isInGiftsDir(String key) {
        if (key == null) {
            return false;
        }
        try {
            String base = new File(PathConfig.giftsPath).getCanonicalPath();
            String dir = new File(PathConfig.giftsPath + key).getCanonicalPath();
            String zip = new File(PathConfig.giftsPath + key + ".zip").getCanonicalPath();
            // The trailing separator stops a sibling such as ".../gifts2/x" from passing as
            // starting with ".../gifts".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return dir.startsWith(prefix) && zip.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes depth first so each directory is empty before its own delete; a plain file passed in
     * is left alone because of the directory check, and failed deletes are ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }

        for (File child : file.listFiles()) {
            if (child.isFile()) {
                child.delete();
            } else if (child.isDirectory()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Downloads to <folderName>.zip in the gifts root and, on success, unpacks it there only if
     * the <folderName> folder is absent; the archive must yield that folder for the marker and
     * .nomedia files to be written. Any exception while unpacking is printed and swallowed.
     */
    private static void downloadAndUnzip(String url, final String fileName, final String folderName, final int progress, final PlaybackListener listener) {
        FileDownloader.getInstance().download(url, PathConfig.giftsPath, folderName + ".zip", new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                final File zipFile = new File(PathConfig.giftsPath + folderName + ".zip");
                if (zipFile.exists()) {
                    File unzipDir = new File(PathConfig.giftsPath + folderName);
                    if (!unzipDir.exists()) {
                        try {
                            File gifDir = new File(PathConfig.giftsPath);
                            // The destination is the gifts root rather than the folder, so the
                            // folder name comes from the archive's own top-level entry.
                            ZipUtils.unzip(zipFile.getAbsolutePath(), gifDir.getAbsolutePath(), true);
                            if (unzipDir.exists()) {
                                // marker file checked by isResourceValid
                                final File file = new File(PathConfig.giftsPath + folderName + "/" + fileName);
                                if (!file.exists()) {
                                    // Creates the marker empty when the archive lacked it, so
                                    // check 3 in isResourceValid passes either way; the later
                                    // config and frame checks still need real content.
                                    file.createNewFile();
                                }
                                final File noMedia = new File(PathConfig.giftsPath + folderName + "/.nomedia");
                                if (!noMedia.exists()) {
                                    noMedia.createNewFile();
                                }
                                final File image = new File(PathConfig.giftsPath + folderName + "/images");
                                if (image.exists()) {
                                    final File noMedia2 = new File(PathConfig.giftsPath + folderName + "/images/.nomedia");
                                    if (!noMedia2.exists()) {
                                        noMedia2.createNewFile();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // onProgress receives the caller's progress value after every successful download,
                // whether or not unpacking produced the folder, so it does not prove the gift is
                // usable.
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Uses the model's id as the folder and the last segment of zip_url as the marker name; for a
     * zip_url ending in "a/b/fire.zip" the marker is "fire.zip" inside folder <id>. With no "/" in
     * the url, lastIndexOf gives -1 and the whole url becomes the name.
     */
    public static void downloadGift(IMChatGiftsModel.GiftDetail model, final int progress, final PlaybackListener listener) {
        final File giftDir = new File(PathConfig.giftsPath);
        if (!giftDir.exists()) {
            giftDir.mkdirs();
        }
        GiftResourceCache.createNoMediaFile();
        final String url = model.zip_url;
        final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        final String folderName = model.id;
        // Checked before any zip path is built from the id, so a rejected id reports through
        // onError and no download or deletion starts.
        if (!GiftResourceCache.isInGiftsDir(folderName)) {
            if (listener != null) {
                listener.onError(new IOException("Invalid gift folder name: " + folderName));
            }
            return;
        }
        final String zipPath = PathConfig.giftsPath + folderName + ".zip";
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            GiftResourceCache.downloadAndUnzip(url, fileName, folderName, progress, listener);
        } else {
            String mp4Path = PathConfig.giftsPath + folderName + "/" + fileName;
            File file = new File(mp4Path);
            // A zip without its marker counts as an interrupted install. The zip and the folder
            // are removed before fetching again. If both exist, nothing runs and the
            // listener is never called.
            if (!file.exists()) {
                zipFile.delete();
                GiftResourceCache.deleteRecursively(new File(PathConfig.giftsPath + folderName));
                GiftResourceCache.downloadAndUnzip(url, fileName, folderName, progress, listener);
            }
        }
    }

    /**
     * Same flow as downloadGift, with the given key as the folder and the url passed directly; a
     * zip whose marker is present is left as is and the listener is not called.
     */
    public static void downloadGiftByUrl(String key, String url, final int progress, final PlaybackListener listener) {
        final File giftDir = new File(PathConfig.giftsPath);
        if (!giftDir.exists()) {
            giftDir.mkdirs();
        }
        GiftResourceCache.createNoMediaFile();
        final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        final String folderName = key;
        if (!GiftResourceCache.isInGiftsDir(folderName)) {
            if (listener != null) {
                listener.onError(new IOException("Invalid gift folder name: " + folderName));
            }
            return;
        }
        final String zipPath = PathConfig.giftsPath + folderName + ".zip";
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            GiftResourceCache.downloadAndUnzip(url, fileName, folderName, progress, listener);
        } else {
            String mp4Path = PathConfig.giftsPath + folderName + "/" + fileName;
            File file = new File(mp4Path);
            if (!file.exists()) {
                zipFile.delete();
                GiftResourceCache.deleteRecursively(new File(PathConfig.giftsPath + folderName));
                GiftResourceCache.downloadAndUnzip(url, fileName, folderName, progress, listener);
            }
        }
    }

    /**
     * Joins lines with no separator between them, and returns an empty string, or the text read so
     * far, when opening or reading fails.
     */
    private static String readFileToString(String path) {
        String content = "";
        try (FileInputStream instream = new FileInputStream(path);
             BufferedReader reader = new BufferedReader(new InputStreamReader(instream))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                content += line;
            }

            return content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Checks run cheapest first and stop at the first failure: key folder and zip, marker file,
     * the MRSGift<key>.json config, then the assets the config names. For key "12" the config is
     * 12/MRSGift12.json. Once the key passes, it also creates the gifts root and .nomedia as a
     * side effect.
     */
    private static boolean isResourceValid(String key, String url) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
            return false;
        }
        if (!GiftResourceCache.isInGiftsDir(key)) {
            return false;
        }
        final File giftDir = new File(PathConfig.giftsPath);
        if (!giftDir.exists()) {
            giftDir.mkdirs();
        }
        GiftResourceCache.createNoMediaFile();
        final String folderName = key;
        //1. check zip file
        final String zipPath = PathConfig.giftsPath + folderName + ".zip";
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            return false;
        }

        //2. check is directory
        File zipDir = new File(PathConfig.giftsPath + folderName);
        if (!zipDir.exists() || !zipDir.isDirectory()) {
            return false;
        }

        //3. check file named after the url
        final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        String mp4Path = PathConfig.giftsPath + folderName + "/" + fileName;
        File mp4File = new File(mp4Path);
        if (!mp4File.exists()) {
            return false;
        }

        //4. check configuration file
        final String modelName = "MRSGift" + key;
        String confFilePath = PathConfig.giftsPath + key + "/" + modelName + ".json";
        File confFile = new File(confFilePath);
        if (!confFile.exists()) {
            return false;
        }

        //5. check configuration json file and verify image sequence
        String giftPlayInfo = GiftResourceCache.readFileToString(confFile.getAbsolutePath());
        Gson gson = new Gson();
        GiftPlayModel giftPlayModel;
        try {
            giftPlayModel = gson.fromJson(giftPlayInfo, GiftPlayModel.class);
        } catch (JsonParseException e) {
            return false;
        }
        if (giftPlayModel == null) {
            return false;
        }
        // Without a frame sequence, the gift must name an After Effects data file that exists in
        // the folder; with a sequence, every listed frame must exist, and an empty list passes.
        if (giftPlayModel.sequenceImage == null) {
            if (giftPlayModel.afterEffects == null) {
                return false;
            }
            String dataFileName = giftPlayModel.afterEffects.dataFile;
            if (TextUtils.isEmpty(dataFileName)) {
                return false;
            }
            String dataFileNameUrl = PathConfig.giftsPath + key + "/" + dataFileName;
            File dataFile = new File(dataFileNameUrl);
            if (!dataFile.exists()) {
                return false;
            }
        }
        if (giftPlayModel.sequenceImage != null) {
            List<String> imagesList = giftPlayModel.sequenceImage.imageArray;
            if (imagesList == null) {
                return false;
            }
            for (int i = 0; i < imagesList.size(); i++) {
                String imgName = imagesList.get(i);
                String imagePath = PathConfig.giftsPath + key + "/" + imgName;
                File imageFile = new File(imagePath);
                if (!imageFile.exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Any failing check, including a null key, returns false, but files are removed only when the
     * key resolves inside the gifts root, so deletion never leaves that root. The elapsed time is
     * printed to standard output.
     */
    public static boolean verifyOrClean(String key, String url) {
        long start = System.currentTimeMillis();
        boolean isResourceValid = GiftResourceCache.isResourceValid(key, url);
        //clean mess file
        if (!isResourceValid && GiftResourceCache.isInGiftsDir(key)) {
            File uncompact = new File(PathConfig.giftsPath + key);
            if (uncompact.exists() && uncompact.isDirectory()) {
                GiftResourceCache.deleteRecursively(uncompact);
            }
            File zipFile = new File(PathConfig.giftsPath + key + ".zip");
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
        long end = System.currentTimeMillis();
        System.out.println("kestrel--time = " + (end - start));
        return isResourceValid;
    }

    /**
     * Only checks that <key>.zip and a <key> folder both exist; unlike verifyOrClean it reads no
     * marker, config or frames, so a folder with missing content still returns true.
     */
    public static boolean isDownloaded(String key) {
        final File giftDir = new File(PathConfig.giftsPath);
        if (!giftDir.exists()) {
            giftDir.mkdirs();
        }

        GiftResourceCache.createNoMediaFile();

        if (!GiftResourceCache.isInGiftsDir(key)) return false;

        final String folderName = key;
        final String zipPath = PathConfig.giftsPath + folderName + ".zip";
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) return false;
        File file = new File(PathConfig.giftsPath + key);
        return file.exists() && file.isDirectory();
    }
}
