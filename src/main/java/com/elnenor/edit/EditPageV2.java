/*
 * Runs a photo editing page that shows a swipeable set of photos, sends the shown picture to an
 * edit tool chosen from a bottom bar, and keeps the files those tools return as an undo and redo
 * history. onEnter reads where the list came from. It either shows a decoded bitmap at once, or
 * loads an album on a worker thread whose result reaches onAlbumPhotosLoaded through mainHandler.
 * Tapping a tool hides the bars, and when the animation ends dispatchPageAction hands the bitmap
 * and layout sizes to the site. Results come back through onNotify into handleEditResult, which
 * grows picturePaths and moves currentIndex, the shared history cursor. Saving runs through
 * ImageSaveHelper and onSaveResult, which may reload the list before moving to the next page.
 * onScreenLayout attaches listeners and reads bar heights that setupViews creates.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.ids.touch.ScaleViewBase;

import app.theme.ThemeColors;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.BitmapUtils;
import cn.garmevio.tianutils.DisplayUtils;
import com.elnenor.utils.ThreadUtils;

import com.elnenor.account.util.RouterHub;
import com.elnenor.account.util.AccountRouter;
import com.elnenor.account.util.AbstractPageListener;
import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.album.photocache.AlbumMedia;
import com.elnenor.album.photocache.PhotoItem;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.album.picker.FolderState;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.album.storage.ImageSaveHelper;
import com.elnenor.album.util.PermissionDialogs;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.edit.adapter.EditRecyclerViewAdapter;
import com.elnenor.edit.callback.EditSite;
import com.elnenor.edit.callback.MainEditSite;
import com.elnenor.edit.widget.EditShowOldView;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.edit.widget.portrait.UndoPanel;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.photoPicker.ImageViewerV2;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.widget.UserModeDialog;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.BitmapLoader;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.FileUtils;
import com.elnenor.utils.MainThreadUtils;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditPageV2 extends CommonPage<EditSite> {

    /**
     * Views built in onScreenLayout; each stays null until that method has run, which is why
     * several methods null-check them.
     */
    private FrameLayout rootLayout;
    private FrameLayout topBarLayout;
    private ImageView backButton;
    private UndoPanel undoPanel;
    private FrameLayout saveButton;
    private FrameLayout imageContainer;
    private ImageViewerV2 imageViewer;
    private EditShowOldView showOldView;
    private FrameLayout loadingMask;
    private FrameLayout bottomBarLayout;

    /**
     * Router registered under "cmd_edit_page" in initListeners, registered again on every
     * onNotify, and released with its registration in onPagePause.
     */
    private AccountRouter accountManager;
    /**
     * Read only by the abandon dialog. When true, confirming leaves the page through site.goBack;
     * when false, confirming reports the page state instead.
     */
    private boolean exitRequested;
    /**
     * Set by an applied edit and by undo or redo, cleared when a save starts. It decides whether
     * back asks first, whether save writes a file, and whether a swipe captures the before image.
     */
    private boolean edited;
    /**
     * Set in onPagePause. The background album loader checks it between steps and returns without
     * calling back once it is true.
     */
    private boolean released;
    /**
     * Source tag from the entry params: "system", "local_db", "only_one_picture" or anything else.
     * It picks the paging, reload and after-save behaviour.
     */
    private String pictureListFrom;
    /**
     * Refreshed from the cache's photo count on each local_db paging check.
     */
    private int totalPictureCount;
    /**
     * Cursor into picturePaths. Undo and redo move it by one, and updateUndoRedo derives the
     * button states from it.
     */
    private int currentIndex;
    /**
     * Enables loading more photos as the user swipes near the end of the list.
     */
    private boolean autoPagingLoad;
    /**
     * Index to select in photoList, or -1 for none. It is volatile because the worker-thread
     * loader reads it as its fallback index.
     */
    private volatile int selectedIndex = -1;
    /**
     * Album of the last successful system load, used for paging counts and for reloading by
     * display name.
     */
    private Album currentAlbum;
    /**
     * Both bar heights are set in setupViews, sized into the layout, and passed to the tool pages.
     */
    private int topBarHeight;
    private int bottomBarHeight;
    /**
     * Bitmap of the picture on screen. It is refreshed from the viewer before each dispatch and
     * replaced by the scaled result after an edit.
     */
    private Bitmap currentBitmap;
    /**
     * Picture captured on a swipe while nothing is edited; a long press shows it as the before
     * image.
     */
    private Bitmap oldBitmap;
    /**
     * History of image file paths. With one entry it follows the picture on screen; more than one
     * entry means edits exist, which freezes paging and reloads.
     */
    private List<String> picturePaths;
    /**
     * Each path saved after an edit is appended here.
     */
    private List<String> savedPaths;
    /**
     * True while an album load is in flight; save taps are ignored meanwhile.
     */
    private volatile boolean albumLoading;
    /**
     * Set when an edited picture starts saving and cleared once the page moves on, so the reload
     * callbacks know a save is waiting to continue.
     */
    private volatile boolean savePending;
    /**
     * Saved path parked while the list reloads; the load callback navigates with it and then
     * clears it.
     */
    private volatile String pendingSavePath;
    /**
     * Set by the media observer; a system-source reload needs it to be true.
     */
    private volatile boolean mediaChanged;
    /**
     * Number of media change notifications since the last reload, added to the reload size. For
     * example, 100 shown and 2 notifications give a reload of 102.
     */
    private volatile int pendingNewCount;
    /**
     * Replaced as a whole when onNotify gets flag 9 with an int[] under key_use_filter_tj_ids.
     */
    private int[] filterTjIds = {-1, -1};

    /**
     * Main-looper handler created in setupViews. Loader results and postDelayedTask work run
     * through it, and postDelayedTask drops its task while it is null.
     */
    private Handler mainHandler;
    /**
     * Created on first show and nulled on dismiss, so each show after a dismiss builds a new
     * dialog.
     */
    private ProgressDialog loadingDialog;
    /**
     * Full-page overlay added on first save; while it shows, onBack does nothing.
     */
    private EditSaveDialog saveDialog;
    private AlbumTipDialog abandonDialog;
    /**
     * Backing list handed to imageViewer. Loads and paging mutate it in place and then push it to
     * the viewer again.
     */
    private ArrayList<PhotoItem> photoList;

    /**
     * The listeners below are built once in initListeners so that the same instances are attached
     * in onScreenLayout and to the router.
     */
    private ContentObserver mediaObserver;
    private ImageSaveHelper.OnPathSavedListener pathSavedListener;
    private OnPhotosLoadedListener loadCallback;
    private ScaleViewBase backClickListener;
    private UndoPanel.UndoListener undoCallback;
    private EditRecyclerViewAdapter.OnItemActionListener itemClickListener;
    private View.OnLongClickListener imageLongClickListener;
    private ImageViewerV2.OnEventListener imageEventListener;
    private ImageViewerV2.SwitchListener imageSwitchListener;

    /**
     * Registers this object with EventBus for onSocialPublishEvent unless it is already
     * registered, then calls the base registerEventBus helper. The user-mode check runs 100 ms
     * later through postDelayed.
     */
    public EditPageV2(Context context, EditSite site) {
        super(context, site);
        showToastCentered(R.string.图片处理_图片编辑页_照片美化页);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        registerEventBus();
        postDelayed(() -> checkAppUserMode(), 100);
    }

    /**
     * Runs the loader on the calling thread with results posted through mainHandler;
     * loadAlbumPhotosOnThread uses it as the body of its worker thread.
     */
    private void loadAlbumPhotos(String albumName, int maxCount, String targetPath, OnPhotosLoadedListener callback) {
        loadPhotosFromAlbum(albumName, maxCount, targetPath, callback, mainHandler);
    }

    /**
     * Main-thread end of a local_db reload. It swaps the list contents, selects index with bitmap
     * as the image to show, and then finishes any waiting save by closing the overlay and going on
     * with the parked path. When photoList is null, only the save part runs.
     */
    private void applyLoadedPhotos(ArrayList photos, int index, Bitmap bitmap) {
        if (photoList != null) {
            photoList.clear();
            photoList.addAll(photos);
            selectedIndex = index;
            currentBitmap = bitmap;
            refreshImages(true, bitmap);
        }
        if (savePending) {
            if (saveDialog != null) {
                saveDialog.reset();
            }
            savePending = false;
            if (pendingSavePath != null) {
                gotoSiteWithPath(pendingSavePath);
                pendingSavePath = null;
            }
        }
    }

    private void checkAppUserMode() {
        if (!SettingInfo.hasSelectedUserMode()) {
            showModeSelectDialog();
        }
    }

    /**
     * The next page gets the path under "img" plus EC_TYPE copied from the site extras when they
     * have it.
     */
    private void navigateToResult(String path) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("img", path);
        if (site.extras != null && site.extras.containsKey("EC_TYPE")) {
            params.put("EC_TYPE", site.extras.get("EC_TYPE"));
        }
        site.onPrepare(getContext(), params);
    }

    private void launchSite(String path) {
        site.onCameraResult(getContext(), path);
    }

    /**
     * The mode is stored and saved to preferences before the change event goes out, so listeners
     * read the new value.
     */
    private void applyUserMode(AppUserMode mode) {
        SettingInfo.setUserMode(mode);
        SettingInfo.save(MyApplication.getInstance());
        postUserModeEvent();
    }

    /**
     * Rebuilds the local_db list after a save by querying the cache from offset 0 for one more
     * item than is shown (30 shown gives 31). It runs on the calling thread and hands the result
     * to the main thread. It does nothing when the history is empty.
     */
    private void loadLocalPictures() {
        if (picturePaths == null || picturePaths.size() < 1) {
            return;
        }
        int targetIndex = selectedIndex;
        Bitmap targetBitmap = null;
        final ArrayList<PhotoItem> localList = new ArrayList<>();
        // The first history entry is the picture the user started from, so it is the one to find
        // again.
        final String targetPath = picturePaths.get(0);
        int limit = photoList.size() + 1;
        ArrayList<PhotoItem> allPhotos = AlbumCache.getInstance(getContext()).queryPhotos(0, limit);
        if (allPhotos != null) {
            boolean found = false;
            for (int i = 0, count = allPhotos.size(); i < count; i++) {
                PhotoItem photo = allPhotos.get(i);
                // There is no break, so a later item with the same path wins. If the file no
                // longer exists, nothing matches and the fallback below applies.
                if (photo != null && FileUtils.exists(targetPath) && photo.getResPath().equals(targetPath)) {
                    targetIndex = i;
                    targetBitmap = BitmapLoader.decode(getContext(), photo.getResPath());
                    found = true;
                }
                localList.add(photo);
            }
            // Without a match the old selection is kept but clamped to the new size. For example,
            // selectedIndex 40 with 31 results becomes 30. An empty result gives -1 and no bitmap.
            if (!found && targetIndex >= 0) {
                if (targetIndex > allPhotos.size() - 1) {
                    targetIndex = allPhotos.size() - 1;
                }
                PhotoItem fallback = targetIndex >= 0 ? localList.get(targetIndex) : null;
                if (fallback != null) {
                    targetBitmap = BitmapLoader.decode(getContext(), fallback.getResPath());
                }
            }
            final int finalIndex = targetIndex;
            final Bitmap finalBitmap = targetBitmap;
            MainThreadUtils.runOnMain(() -> applyLoadedPhotos(localList, finalIndex, finalBitmap));
        }
    }

    /**
     * Finds the album whose display name equals albumName, reads its first maxCount media, and
     * picks the photo with targetPath, or else a clamped selectedIndex, as the one to decode. An
     * empty albumName skips the search, so the callback gets a null album and null photos. Every
     * released check returns without calling back.
     */
    private void loadPhotosFromAlbum(String albumName, int maxCount, String targetPath, OnPhotosLoadedListener callback, Handler handler) {
        Album targetAlbum = null;
        ArrayList<PhotoItem> photos = null;
        int targetIndex = selectedIndex;
        Bitmap targetBitmap = null;

        if (!TextUtils.isEmpty(albumName)) {
            ArrayList<Album> albums = AlbumCache.getInstance(getContext()).loadSystemAlbums(getContext(), 1, true);
            if (albums != null) {
                for (Album album : albums) {
                    if (released) {
                        return;
                    }
                    // Names must match exactly; the first matching album is used.
                    if (album != null && album.getDisplayName().equals(albumName)) {
                        targetAlbum = album;
                        break;
                    }
                }
            }
            if (released) {
                return;
            }
            if (targetAlbum != null) {
                ArrayList<AlbumMedia> medias = AlbumCache.getInstance(getContext()).loadAlbumMedia(getContext(), targetAlbum, 0, maxCount);
                if (medias != null) {
                    photos = new ArrayList<>();
                    boolean found = false;
                    for (int j = 0, size = medias.size(); j < size && !released; j++) {
                        AlbumMedia media = medias.get(j);
                        // Only PhotoItem entries are collected into photos. Other media types are
                        // skipped.
                        if (media != null && media instanceof PhotoItem) {
                            // The index is taken before the add, so it counts photos only. A video
                            // at media 0 followed by the target at media 1 gives index 0.
                            if (!TextUtils.isEmpty(targetPath) && ((PhotoItem) media).getResPath().equals(targetPath)) {
                                targetIndex = photos.size();
                                targetBitmap = BitmapLoader.decode(getContext(), ((PhotoItem) media).getResPath());
                                found = true;
                            }
                            photos.add((PhotoItem) media);
                        }
                    }
                    // No match keeps selectedIndex, clamped to the last photo. For example, 5
                    // photos and selectedIndex 9 give 4, while -1 stays -1 and nothing is decoded.
                    if (!found && targetIndex >= 0) {
                        if (targetIndex > photos.size() - 1) {
                            targetIndex = photos.size() - 1;
                        }
                        if (targetIndex >= 0) {
                            targetBitmap = BitmapLoader.decode(getContext(), photos.get(targetIndex).getResPath());
                        }
                    }
                }
            }
        }

        if (released) {
            return;
        }

        // Locals are copied to finals so that the posted lambda can capture them.
        final Album finalAlbum = targetAlbum;
        final ArrayList<PhotoItem> finalPhotos = photos;
        final Bitmap finalBitmap = targetBitmap;
        final int finalIndex = targetIndex;
        // With a handler the callback runs on that handler's thread; without one it runs on the
        // loader's thread.
        if (handler != null) {
            handler.post(() -> {
                if (callback != null) {
                    callback.onLoaded(finalPhotos, finalAlbum, finalBitmap, finalIndex);
                }
            });
        } else if (callback != null) {
            callback.onLoaded(finalPhotos, finalAlbum, finalBitmap, finalIndex);
        }
    }

    /**
     * Sends the list size, the viewer's selection and the shown path to the site. It is used for
     * back without edits and for confirming the abandon dialog when no exit was requested.
     */
    private void reportPageState() {
        if (site != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_picture_list_size", photoList.size());
            params.put("key_current_picture_index", imageViewer.getCurSel());
            if (imageViewer != null && imageViewer.getCurImage() != null) {
                params.put("key_current_show_picture_path", imageViewer.getCurImage().getResPath());
            }
            site.onNotify(getContext(), params);
        }
    }

    /**
     * When the site is a MainEditSite the saved path goes straight to the next page; otherwise it
     * goes through onSaveResult, which may reload the list first.
     */
    private void handleSavedPath(String savedPath) {
        if (isSubPresenter()) {
            saveToNewPage(savedPath);
        } else if (pathSavedListener != null) {
            pathSavedListener.onPathReady(savedPath);
        }
    }

    /**
     * Posting with zero delay moves the navigation onto the main handler even when the save
     * callback came from another thread.
     */
    private void saveToNewPage(String path) {
        postDelayedTask(() -> navigateToResult(path), 0);
    }

    /**
     * Off the main thread the same site call is posted to mainHandler; on it the call runs at
     * once.
     */
    private void gotoSiteWithPath(String path) {
        if (!ThreadUtils.isMainThread()) {
            postDelayedTask(() -> launchSite(path), 0);
            return;
        }
        site.onCameraResult(getContext(), path);
    }

    /**
     * Opens the tool page for an action code: 0 nested, 1 face, 2 filter, 3 adjust, 4 heighten.
     * Each receives the current bitmap, its history position and path. Any other code, or a
     * missing bitmap, only releases the face cache.
     */
    private void dispatchPageAction(int action) {
        if (site == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // The face cache is released on every dispatch, before the action is checked.
        FaceFeatureCache.release();
        // The viewer's bitmap wins over the stored one, so the tool gets exactly what is on
        // screen.
        if (imageViewer != null && imageViewer.getCurBitmap() != null) {
            currentBitmap = imageViewer.getCurBitmap();
        }

        switch (action) {
            case 0:
                if (currentBitmap == null) {
                    break;
                }
                // Codes 0 and 4 also send the shown image rectangle, the bitmap size and both bar
                // heights, so the tool page can line up with this layout.
                if (imageViewer != null && imageViewer.getCurCache() != null) {
                    params.put("imgShowW", imageViewer.getCurCache().width());
                    params.put("imgShowH", imageViewer.getCurCache().height());
                    params.put("imgShowTop", imageViewer.getCurCache().top);
                }
                params.put("imgW", currentBitmap.getWidth());
                params.put("imgH", currentBitmap.getHeight());
                params.put("topHeight", topBarHeight);
                params.put("bottomHeight", bottomBarHeight);
                // The path is sent only when currentIndex is inside the history; the position is
                // sent either way.
                if (picturePaths != null && currentIndex >= 0 && currentIndex < picturePaths.size()) {
                    params.put("key_current_show_picture_path", picturePaths.get(currentIndex));
                }
                params.put("key_current_show_image_position", currentIndex);
                params.put("key_current_show_bitmap", currentBitmap);
                site.openNestedSite(getContext(), params);
                break;
            case 1:
                if (currentBitmap != null) {
                    params.put("key_current_show_image_position", currentIndex);
                    params.put("key_current_show_bitmap", currentBitmap);
                    if (picturePaths != null && currentIndex >= 0 && currentIndex < picturePaths.size()) {
                        params.put("key_current_show_picture_path", picturePaths.get(currentIndex));
                    }
                    site.openModifiedFaceSite(getContext(), params);
                }
                break;
            case 2:
                if (currentBitmap != null) {
                    params.put("key_current_show_image_position", currentIndex);
                    params.put("key_current_show_bitmap", currentBitmap);
                    if (picturePaths != null && currentIndex >= 0 && currentIndex < picturePaths.size()) {
                        params.put("key_current_show_picture_path", picturePaths.get(currentIndex));
                    }
                    site.openFilterSite(getContext(), params);
                }
                break;
            case 3:
                if (currentBitmap != null) {
                    params.put("key_current_show_image_position", currentIndex);
                    if (picturePaths != null && currentIndex >= 0 && currentIndex < picturePaths.size()) {
                        params.put("key_current_show_picture_path", picturePaths.get(currentIndex));
                    }
                    params.put("key_current_show_bitmap", currentBitmap);
                    site.openAdjustSite(getContext(), params);
                }
                break;
            case 4:
                if (currentBitmap != null) {
                    if (imageViewer != null && imageViewer.getCurCache() != null) {
                        params.put("imgShowW", imageViewer.getCurCache().width());
                        params.put("imgShowH", imageViewer.getCurCache().height());
                        params.put("imgShowTop", imageViewer.getCurCache().top);
                    }
                    params.put("imgW", currentBitmap.getWidth());
                    params.put("imgH", currentBitmap.getHeight());
                    params.put("topHeight", topBarHeight);
                    params.put("bottomHeight", bottomBarHeight);
                    if (picturePaths != null && currentIndex >= 0 && currentIndex < picturePaths.size()) {
                        params.put("key_current_show_picture_path", picturePaths.get(currentIndex));
                    }
                    params.put("key_current_show_image_position", currentIndex);
                    params.put("key_current_show_bitmap", currentBitmap);
                    site.openHeightenSite(getContext(), params);
                }
                break;
        }
    }

    private void postDelayedTask(Runnable task, long delay) {
        if (mainHandler != null) {
            mainHandler.postDelayed(task, delay);
        }
    }

    /**
     * With preserveState the viewer receives the list through updateImages(list, true); otherwise
     * through setImages. Either way it is reset and moved to selectedIndex, with fallbackBitmap as
     * the image to show there.
     */
    private void refreshImages(boolean preserveState, Bitmap fallbackBitmap) {
        if (preserveState) {
            imageViewer.updateImages(photoList, true);
        } else {
            imageViewer.setImages(photoList);
        }
        imageViewer.setIsNeedWaterMark(false);
        imageViewer.resetView();
        imageViewer.setCurSel(selectedIndex, fallbackBitmap);
        // the history follows the picture on screen until the first edit, as after a swipe
        if (picturePaths != null && picturePaths.size() <= 1 && selectedIndex >= 0 && selectedIndex < photoList.size() && !TextUtils.isEmpty(photoList.get(selectedIndex).getResPath())) {
            picturePaths.clear();
            picturePaths.add(photoList.get(selectedIndex).getResPath());
        }
    }

    /**
     * After an edit, undo or redo the list shrinks to a single item for the history entry at
     * currentIndex, so the viewer can no longer swipe to other photos. currentIndex has to index
     * picturePaths.
     */
    private void showEditedImage(Bitmap bitmap) {
        if (picturePaths != null) {
            PhotoItem photo = new PhotoItem();
            photo.setResPath(picturePaths.get(currentIndex));
            photoList.clear();
            photoList.add(photo);
            imageViewer.updateImages(photoList, true);
            imageViewer.resetView();
            imageViewer.setCurSel(0, bitmap);
        }
    }

    /**
     * A reload is needed only while the history has at most one entry. A system list also needs a
     * media change and a known album; a local_db list always reloads in that state. Other sources
     * never reload.
     */
    private boolean needsReload() {
        if (TextUtils.isEmpty(pictureListFrom)) {
            return false;
        }
        switch (pictureListFrom) {
            case "system":
                return (mediaChanged && !hasMultiplePictures() && currentAlbum != null) ? true : false;
            case "local_db":
                return !hasMultiplePictures();
            default:
                return false;
        }
    }

    /**
     * Undo needs an earlier entry and redo a later one. With 3 entries, index 0 enables only redo,
     * 1 enables both and 2 enables only undo. A single entry disables both.
     */
    private void updateUndoRedo() {
        if (picturePaths == null || undoPanel == null) {
            return;
        }
        int size = picturePaths.size();
        if (currentIndex > 0 && currentIndex <= size - 1) {
            undoPanel.setCanUndo(true);
        } else {
            undoPanel.setCanUndo(false);
        }
        if (size > 0 && currentIndex >= 0 && currentIndex < size - 1) {
            undoPanel.setCanRedo(true);
        } else {
            undoPanel.setCanRedo(false);
        }
    }

    /**
     * The spinner cannot be cancelled by the user; the router's onStop closes it.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(getResources().getString(R.string.loading));
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The context is cast to Activity for the dialog. Dismissing it, by any means, sets
     * CameraPageV3.backPressPending.
     */
    private void showModeSelectDialog() {
        if (!SettingInfo.hasSelectedUserMode()) {
            UserModeDialog dialog = new UserModeDialog((Activity) getContext(), mode -> applyUserMode(mode));
            dialog.setOnDismissListener(dialogInterface -> CameraPageV3.backPressPending = true);
            dialog.show();
        }
    }

    /**
     * The back button runs onBack and then falls through to the save-button check, which returns
     * for it. Save taps are ignored while an album load runs.
     */
    private void onViewClick(View v) {
        if (v == backButton) {
            onBack();
        }
        if (albumLoading) {
            return;
        }
        if (v != saveButton) {
            return;
        }
        showToast(R.string.保存与分享_保存与分享_保存);

        if (imageViewer == null) {
            return;
        }
        // No current image gives an empty path, which stops the save.
        String curPath = imageViewer.getCurImage() != null ? imageViewer.getCurImage().getResPath() : "";
        // checkPhotoExists returns true when the file is missing, after showing a toast, so a
        // deleted file stops the save.
        if (TextUtils.isEmpty(curPath) || checkPhotoExists(curPath)) {
            return;
        }
        if (!FileUtils.hasStoragePermission(getContext())) {
            PermissionDialogs.showStorageDialog(getContext());
            return;
        }
        // edited is cleared before saving, so the next tap skips writing. savePending is set
        // before the save call, so onSaveResult sees it even if the helper calls back at once.
        if (edited) {
            edited = false;
            if (savedPaths != null) {
                savedPaths.add(curPath);
            }
            addSaveDialog(getContext());
            saveDialog.show();
            savePending = true;
            ImageSaveHelper.saveImage(getContext(), curPath, null, null, false, savedPath -> handleSavedPath(savedPath));
        } else {
            // Without edits nothing is written and the current file goes straight to the next
            // page.
            if (isSubPresenter()) {
                saveToNewPage(curPath);
            } else {
                gotoSiteWithPath(curPath);
            }
        }
    }

    /**
     * The dialog is built once and reused. Its listener reads exitRequested at confirm time, not
     * when the dialog is built.
     */
    private void showAbandonDialog() {
        if (abandonDialog == null) {
            abandonDialog = AlbumTipDialog.obtain(getContext(), 1);
            abandonDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
            abandonDialog.setListener(new AlbumTipDialog.TipDialogListener() {
                @Override
                public void onCancel(AlbumTipDialog dialog) {
                    exitRequested = false;
                }

                @Override
                public void onConfirm(AlbumTipDialog dialog) {
                    if (exitRequested) {
                        if (site != null) {
                            site.goBack(getContext(), null);
                        }
                    } else {
                        reportPageState();
                    }
                }
            });
        }
        abandonDialog.show();
    }

    /**
     * Applies a tool's result when key_is_edited is true. The returned bitmap becomes
     * currentBitmap, and the returned file joins the history after currentIndex. For history
     * [a,b,c] at index 1 and new file d, c is deleted if it sits in the edit directory, the
     * history becomes [a,b,d] and the index becomes 2. An empty path leaves the history alone but
     * still redraws the image.
     */
    private void handleEditResult(HashMap<String, Object> params) {
        boolean isEdited = false;
        // Without this key isEdited stays false and the method returns; with it, the value must be
        // a Boolean, since it is unboxed by the cast.
        if (params.containsKey("key_is_edited")) {
            isEdited = (boolean) params.get("key_is_edited");
        }
        if (!isEdited) {
            return;
        }

        edited = true;
        if (picturePaths != null) {
            if (params.containsKey("key_edit_bmp")) {
                Bitmap bitmap = (Bitmap) params.get("key_edit_bmp");
                currentBitmap = BitmapUtils.scale(bitmap, 1280, 1280, -1, 0, Bitmap.Config.ARGB_8888);
            }
            String savedPath = "";
            if (params.containsKey("key_edit_path")) {
                savedPath = (String) params.get("key_edit_path");
                // The path is removed from the caller's map after it is read.
                params.remove("key_edit_path");
            }
            // drop the oldest history entry once more than ten are kept
            if (picturePaths.size() > 10 && currentIndex > 0) {
                picturePaths.remove(0);
                currentIndex--;
            }
            int originalSize = picturePaths.size();
            if (currentIndex == originalSize - 1 && !TextUtils.isEmpty(savedPath)) {
                picturePaths.add(savedPath);
                currentIndex = picturePaths.size() - 1;
            } else if (currentIndex < originalSize - 1 && !TextUtils.isEmpty(savedPath)) {
                for (int i = currentIndex + 1; i < originalSize; i++) {
                    String oldPath = picturePaths.get(i);
                    File file = new File(oldPath);
                    // Only files under the edit directory are deleted, so original photos in the
                    // redo branch survive.
                    if (!TextUtils.isEmpty(oldPath) && file.exists() && file.isFile() && oldPath.contains(AppDirs.getEditDir())) {
                        file.delete();
                    }
                }
                // From here picturePaths is a subList view of the earlier list; later adds and
                // removes go through to that list.
                picturePaths = picturePaths.subList(0, currentIndex + 1);
                picturePaths.add(savedPath);
                currentIndex = picturePaths.size() - 1;
            }
            showEditedImage(currentBitmap);
            updateUndoRedo();
        }
    }

    /**
     * Showing fades both bars in over 150 ms while sliding them back from the offset
     * DimenUtils.toPx(174) gives. Hiding fades the viewer and slides the bars out, and only when
     * the bottom bar's animation ends is the tool for targetSite opened.
     */
    private void animateBars(boolean show, int targetSite) {
        if (show) {
            AnimUtils.alphaTranslateY(topBarLayout, 150, 0, 1, -DimenUtils.toPx(174), 0, null);
            AnimUtils.alphaTranslateY(bottomBarLayout, 150, 0, 1, DimenUtils.toPx(174), 0, null);
        } else {
            imageViewer.animateHide(150);
            AnimUtils.alphaTranslateY(topBarLayout, 150, 1, 0, 0, -DimenUtils.toPx(174), null);
            AnimUtils.alphaTranslateY(bottomBarLayout, 150, 1, 0, 0, DimenUtils.toPx(174), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dispatchPageAction(targetSite);
                }
            });
        }
    }

    /**
     * Called from setupViews before the views exist, so every view hook below already exists when
     * onScreenLayout attaches it.
     */
    private void initListeners() {
        pathSavedListener = path -> onSaveResult(path);

        loadCallback = (photos, album, bitmap, index) -> onAlbumPhotosLoaded(photos, album, bitmap, index);

        backClickListener = new ScaleViewBase() {
            @Override
            public void onTouch(View v) {
                onViewClick(v);
            }
        };

        // Undo and redo decode the history file at the new cursor and show it as the only image.
        // They mark the page edited, so back asks first and save writes the file again.
        undoCallback = new UndoPanel.UndoListener() {
            @Override
            public void onUndo() {
                if (picturePaths != null) {
                    currentIndex--;
                    if (currentIndex >= 0 && currentIndex < picturePaths.size()) {
                        Bitmap bitmap = BitmapLoader.decode(getContext(), picturePaths.get(currentIndex));
                        showEditedImage(bitmap);
                        updateUndoRedo();
                        edited = true;
                    }
                }
            }

            @Override
            public void onRedo() {
                if (picturePaths != null) {
                    currentIndex++;
                    if (currentIndex >= 0 && currentIndex < picturePaths.size()) {
                        Bitmap bitmap = BitmapLoader.decode(getContext(), picturePaths.get(currentIndex));
                        showEditedImage(bitmap);
                        updateUndoRedo();
                        edited = true;
                    }
                }
            }
        };

        itemClickListener = new EditRecyclerViewAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View v, int type) {
                // A tool opens only while the current history file still exists; otherwise
                // checkPhotoExists shows its toast and the bars stay.
                boolean isEdited = false;
                if (picturePaths != null) {
                    if (currentIndex >= 0 && currentIndex < picturePaths.size()) {
                        String curPath = picturePaths.get(currentIndex);
                        isEdited = checkPhotoExists(curPath);
                    }
                }
                if (!isEdited) {
                    animateBars(false, type);
                }
            }

            @Override
            public void onItemLongClick(View v, int type) {
            }
        };

        imageLongClickListener = v -> onImageLongClick(v);

        imageEventListener = () -> hideOldView();

        imageSwitchListener = (album, position) -> onPictureSwitched(album, position);

        accountManager = new AccountRouter(getContext());
        // Failure type 1 opens the face tool in place; any other type opens the given site class.
        // onStop and onFinish hide and show the loading spinner.
        accountManager.setRouter(new AbstractPageListener() {
            @Override
            public void openPage(Context context, int failType, @Nullable Class<? extends BaseSite> site, @Nullable HashMap<String, Object> params, @Nullable String... argv) {
                if (params == null) {
                    params = new HashMap<>();
                }
                if (failType == 1) {
                    dispatchPageAction(failType);
                } else {
                    ActivityProvider.openSite(context, site, params, 1);
                }
            }

            @Override
            public void openWebPage(Context context, @Nullable String str, @Nullable HashMap<String, Object> params) {
                ActivityProvider.openSite(context, CommonWebSite.class, params, 0);
            }

            @Override
            public void onStop() {
                dismissLoadingDialog();
            }

            @Override
            public void onFinish() {
                showLoadingDialog();
            }
        });
        RouterHub.register("cmd_edit_page", accountManager);
        RouterHub.setCurrentModule("cmd_edit_page");
    }

    /**
     * The overlay is created once, added over the whole page with visibility GONE, and shown by
     * the caller.
     */
    private void addSaveDialog(Context context) {
        if (saveDialog == null) {
            saveDialog = new EditSaveDialog(context);
            saveDialog.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(saveDialog, lp);
        }
    }

    /**
     * Album queries must not run on the main thread, so from there a new worker thread is started.
     * From any other thread the loader runs inline. Either way the callback is posted through
     * mainHandler.
     */
    private void loadAlbumPhotosOnThread(String albumName, int maxCount, String targetPath, OnPhotosLoadedListener callback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Runnable task = () -> loadAlbumPhotos(albumName, maxCount, targetPath, callback);
            new Thread(task).start();
        } else {
            loadPhotosFromAlbum(albumName, maxCount, targetPath, callback, mainHandler);
        }
    }

    private boolean checkPhotoExists(String path) {
        if (!FileUtils.exists(path)) {
            ToastUtils.show(getContext(), getContext().getString(R.string.PhotoNotExist));
            return true;
        }
        return false;
    }

    /**
     * More than one entry means at least one edit has been applied.
     */
    private boolean hasMultiplePictures() {
        return picturePaths != null && picturePaths.size() > 1;
    }

    /**
     * True when the site's class is MainEditSite or a subclass of it; the save path then goes to
     * navigateToResult instead of onSaveResult.
     */
    private boolean isSubPresenter() {
        return MainEditSite.class.isAssignableFrom(site.getClass());
    }

    /**
     * Keeps a single-entry history pointed at the swiped-to picture and captures the before image
     * while nothing is edited. Near the end of the list it pages in more photos, as long as no
     * edit history exists.
     */
    private void onPictureSwitched(PhotoItem photo, int index) {
        if (picturePaths != null) {
            if (picturePaths.size() == 0 && !TextUtils.isEmpty(photo.getResPath())) {
                picturePaths.add(photo.getResPath());
            } else if (picturePaths.size() == 1 && !TextUtils.isEmpty(photo.getResPath())) {
                picturePaths.clear();
                picturePaths.add(photo.getResPath());
            }
        }
        if (!edited && imageViewer != null) {
            oldBitmap = imageViewer.getCurBitmap();
        }
        if (!TextUtils.isEmpty(pictureListFrom) && !pictureListFrom.equals("only_one_picture")) {
            switch (pictureListFrom) {
                case "system":
                    // System paging starts within 10 items of the end, while the album holds more
                    // than is loaded. For example, with 100 loaded, reaching index 90 reads 101
                    // more from offset 100.
                    if (picturePaths != null && picturePaths.size() <= 1 && autoPagingLoad && currentAlbum != null && currentAlbum.getCount() > photoList.size() && index >= photoList.size() - 10) {
                        ArrayList<AlbumMedia> medias = AlbumCache.getInstance(getContext()).loadAlbumMediaSorted(getContext(), currentAlbum, photoList.size(), 101);
                        if (medias != null && medias.size() > 0) {
                            int size = medias.size();
                            for (int i = 0; i < size; i++) {
                                AlbumMedia media = medias.get(i);
                                if (media instanceof PhotoItem) {
                                    photoList.add((PhotoItem) media);
                                }
                            }
                            if (imageViewer != null) {
                                imageViewer.updateImages(photoList, true);
                            }
                        }
                    }
                    break;
                // Local paging re-reads the total each time and queries the next 100 items after
                // the current list size.
                case "local_db":
                    if (picturePaths != null && picturePaths.size() <= 1 && autoPagingLoad) {
                        AlbumCache cacheManager = AlbumCache.getInstance(getContext());
                        totalPictureCount = cacheManager.getPhotoCount();
                        if (photoList != null) {
                            int listSize = photoList.size();
                            if (totalPictureCount > listSize && index >= listSize - 10) {
                                ArrayList<PhotoItem> newPhotos = cacheManager.queryPhotos(listSize, 100);
                                if (newPhotos != null) {
                                    photoList.addAll(newPhotos);
                                    if (imageViewer != null) {
                                        imageViewer.updateImages(photoList, true);
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decides what follows a finished save. If the list needs a reload, the path is parked when a
     * save is pending and the list reloads; the load callback then moves on. Otherwise a pending
     * save moves on through the main thread. loadLocalPictures runs on whatever thread delivers
     * this callback.
     */
    private void onSaveResult(String savedPath) {
        String from = pictureListFrom == null ? "" : pictureListFrom;
        switch (from) {
            case "local_db":
                if (needsReload()) {
                    if (savePending) {
                        pendingSavePath = savedPath;
                    } else {
                        pendingSavePath = null;
                    }
                    loadLocalPictures();
                } else if (savePending && mainHandler != null) {
                    MainThreadUtils.runOnMain(() -> onSaveDoneLocal(savedPath));
                }
                break;
            case "system":
                if (needsReload()) {
                    if (savePending) {
                        pendingSavePath = savedPath;
                    } else {
                        pendingSavePath = null;
                    }
                    // The change flag and counter are reset before the reload starts, so
                    // notifications arriving during the load count toward the next one.
                    mediaChanged = false;
                    int limit = photoList.size() + pendingNewCount;
                    pendingNewCount = 0;
                    // The first history entry is passed as the target so that the reload selects
                    // the same picture.
                    String firstPath = picturePaths.get(0);
                    loadAlbumPhotosOnThread(currentAlbum.getDisplayName(), limit, firstPath, loadCallback);
                } else if (savePending && mainHandler != null) {
                    MainThreadUtils.runOnMain(() -> onSaveDoneSystem(savedPath));
                }
                break;
            default:
                if (savePending && mainHandler != null) {
                    MainThreadUtils.runOnMain(() -> onSaveDoneOther(savedPath));
                }
                break;
        }
    }

    /**
     * Closes the save overlay and clears savePending before navigating, so a later reload callback
     * does not navigate a second time.
     */
    private void onSaveDoneLocal(String savedPath) {
        if (saveDialog != null) {
            saveDialog.reset();
        }
        savePending = false;
        gotoSiteWithPath(savedPath);
    }

    private void onSaveDoneSystem(String savedPath) {
        if (saveDialog != null) {
            saveDialog.reset();
        }
        savePending = false;
        gotoSiteWithPath(savedPath);
    }

    private void onSaveDoneOther(String savedPath) {
        if (saveDialog != null) {
            saveDialog.reset();
        }
        savePending = false;
        gotoSiteWithPath(savedPath);
    }

    /**
     * Main-thread end of an album load. It always hides the mask and clears the loading flag. A
     * null album resets FolderState.folderIndex to 0, notifies the site with null params and shows
     * a toast; otherwise the list, selection, bitmap and album are replaced. Any waiting save is
     * then finished with the parked path.
     */
    private void onAlbumPhotosLoaded(ArrayList photos, Album album, Bitmap bitmap, int index) {
        albumLoading = false;
        if (loadingMask != null) {
            loadingMask.setVisibility(View.GONE);
        }
        if (album == null) {
            FolderState.folderIndex = 0;
            if (site != null) {
                site.onNotify(getContext(), null);
                String msg = ResourceUtils.getStringFormatted(getContext(), R.string.album_not_exist_and_reset);
                ToastUtils.show(getContext(), msg);
            }
        } else {
            if (photoList != null && photos != null) {
                photoList.clear();
                photoList.addAll(photos);
                selectedIndex = index;
                currentBitmap = bitmap;
                currentAlbum = album;
                refreshImages(true, bitmap);
            }
        }
        if (savePending) {
            if (saveDialog != null) {
                saveDialog.reset();
            }
            savePending = false;
            if (pendingSavePath != null) {
                gotoSiteWithPath(pendingSavePath);
                pendingSavePath = null;
            }
        }
    }

    /**
     * Covers the viewer with the captured before image. Returning false reports the long click as
     * not consumed.
     */
    private boolean onImageLongClick(View v) {
        showOldView.setBitmap(oldBitmap);
        showOldView.setShowOld(true);
        return false;
    }

    /**
     * Runs on the viewer's event callback; the before image is hidden only while there are edits.
     */
    private void hideOldView() {
        if (edited && showOldView != null && showOldView.isShowOld()) {
            showOldView.setShowOld(false);
        }
    }

    /**
     * Reads the entry params, defaulting to 100 items. A photo array or a single existing path is
     * decoded at once; otherwise the loading mask shows and the album loads in the background.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        int maxCount = 100;
        String albumName = null;
        String targetPath = null;
        if (params != null) {
            pictureListFrom = null;
            Object fromObj = params.get("key_picture_list_from");
            if (fromObj instanceof String) {
                pictureListFrom = (String) fromObj;
            }
            Object listObj = params.get("key_picture_list_size");
            if (listObj instanceof Integer) {
                maxCount = (Integer) listObj;
            }
            Object albumObj = params.get("key_picture_list_album_name");
            if (albumObj instanceof String) {
                albumName = (String) albumObj;
            }
            Object indexObj = params.get("key_current_picture_index");
            if (indexObj instanceof Integer) {
                selectedIndex = (Integer) indexObj;
            }
            Object photoArrObj = params.get("key_photo_arr");
            // A passed photo array replaces the list, and the bitmap at selectedIndex is decoded
            // on the main thread.
            if (photoArrObj instanceof ArrayList) {
                if (photoList != null) {
                    photoList.clear();
                    photoList.addAll((ArrayList<PhotoItem>) photoArrObj);
                    if (selectedIndex >= 0 && selectedIndex < photoList.size()) {
                        PhotoItem currentPhoto = photoList.get(selectedIndex);
                        if (currentPhoto != null) {
                            currentBitmap = BitmapLoader.decode(getContext(), currentPhoto.getResPath());
                        }
                    }
                }
            }
            Object pathObj = params.get("key_current_show_picture_path");
            if (pathObj instanceof String) {
                targetPath = (String) pathObj;
                // A lone existing path becomes a one-item list. This happens for
                // "only_one_picture" or when no album name was given, and only if nothing has
                // filled the list yet.
                if (FileUtils.exists(targetPath) && ((pictureListFrom != null && pictureListFrom.equals("only_one_picture")) || TextUtils.isEmpty(albumName)) && photoList != null && photoList.size() <= 0) {
                    PhotoItem photo = new PhotoItem();
                    photo.setResPath(targetPath);
                    photo.setMimeType("image");
                    photo.setCreateDate(System.currentTimeMillis());
                    photoList.clear();
                    photoList.add(photo);
                    selectedIndex = photoList.size() - 1;
                    currentBitmap = BitmapLoader.decode(getContext(), targetPath);
                }
            }
            Object autoPagingObj = params.get("key_auto_paging_load");
            if (autoPagingObj instanceof Boolean) {
                autoPagingLoad = (boolean) autoPagingObj;
            }
            Object ecTypeObj = null;
            if (params.containsKey("EC_TYPE")) {
                ecTypeObj = params.get("EC_TYPE");
            }
            // The caller's map is emptied except for EC_TYPE, which is put back.
            params.clear();
            if (ecTypeObj != null) {
                params.put("EC_TYPE", ecTypeObj);
            }
        }
        if (currentBitmap != null) {
            refreshImages(false, currentBitmap);
        } else {
            if (loadingMask != null) {
                loadingMask.setVisibility(View.VISIBLE);
            }
            albumLoading = true;
            loadAlbumPhotosOnThread(albumName, maxCount, targetPath, loadCallback);
        }
    }

    /**
     * Recomputes the image area height as screen height minus navigation, both bars and bottom
     * padding, using the same formula as onScreenLayout.
     */
    @Override
    public void onScreenLayoutFallback(Context context, float screenRatio, boolean hasNav, int navHeight, int bottomPadding) {
        if (imageContainer != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
            lp.height = DisplayUtils.screenHeight - navHeight - topBarHeight - bottomBarHeight - bottomPadding;
            imageContainer.setLayoutParams(lp);
        }
    }

    /**
     * Back does nothing while the save overlay shows. With edits it asks before leaving; without
     * them it reports the page state.
     */
    @Override
    public void onBack() {
        if (saveDialog != null && saveDialog.isShowing()) {
            return;
        }
        if (edited) {
            showAbandonDialog();
        } else {
            reportPageState();
        }
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        unregisterEventBus();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        registerEventBus();
    }

    /**
     * When shown again, a system list with pending media changes reloads the album with its grown
     * size. A local_db list in the same state only asks the viewer to refresh.
     */
    @Override
    public void onPageShow() {
        super.onPageShow();
        if (!needsReload() || TextUtils.isEmpty(pictureListFrom)) {
            return;
        }
        if (pictureListFrom.equals("system")) {
            albumLoading = true;
            mediaChanged = false;
            if (loadingMask != null) {
                loadingMask.setVisibility(View.VISIBLE);
            }
            int limit = photoList.size() + pendingNewCount;
            pendingNewCount = 0;
            // The reload needs the first history path as its target and is skipped when the
            // history is empty.
            if (picturePaths.size() > 0) {
                String firstPath = picturePaths.get(0);
                loadAlbumPhotosOnThread(currentAlbum.getDisplayName(), limit, firstPath, loadCallback);
            }
        } else if (pictureListFrom.equals("local_db") && imageViewer != null) {
            imageViewer.refresh();
        }
    }

    /**
     * Runs when a tool page reports back. The router registration is renewed, the layout updated
     * and any edit applied. Flag 9 may bring filter ids, and any flag other than 16 slides the
     * bars back in.
     */
    @Override
    public void onNotify(int flag, HashMap<String, Object> params) {
        super.onNotify(flag, params);
        RouterHub.register("cmd_edit_page", accountManager);
        RouterHub.setCurrentModule("cmd_edit_page");
        updateLayout(false);
        if (params != null && params.containsKey("key_is_edited")) {
            handleEditResult(params);
        }
        if (flag == 9 && params != null) {
            Object idsObj = params.get("key_use_filter_tj_ids");
            if (idsObj instanceof int[]) {
                filterTjIds = (int[]) idsObj;
            }
        }
        if (flag != 16) {
            animateBars(true, -1);
        }
    }

    @Override
    public void onUserModeChanged(@NonNull AppUserMode mode) {
        super.onUserModeChanged(mode);
    }

    @Override
    public boolean onPageResult(int siteId, int resultCode, Intent intent) {
        return super.onPageResult(siteId, resultCode, intent);
    }

    /**
     * Builds the whole view tree in code: a top bar with back, undo and save, an image area
     * stacking the viewer, the before-image view and a loading mask, and a bottom bar with a
     * horizontal tool list.
     */
    @Override
    public void onScreenLayout(Context context, float screenRatio, boolean hasNav, int navHeight, int bottomPadding) {
        setBackgroundColor(ThemeColors.getWhiteColor());
        // The value depends on whether the ratio is exactly 1.7777778F, that is 16:9: 260 then,
        // 220 otherwise.
        DimenUtils.scaleHeight(screenRatio == 1.7777778F ? 260 : 220);

        rootLayout = new FrameLayout(context);
        rootLayout.setBackgroundColor(ThemeColors.getWhiteColor());
        // Top padding equal to navHeight pushes all content below that area.
        rootLayout.setPadding(0, navHeight, 0, 0);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(rootLayout, rootLp);

        topBarLayout = new FrameLayout(context);
        FrameLayout.LayoutParams topBarLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        rootLayout.addView(topBarLayout, topBarLp);

        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.ic_back);
        ThemeColors.applyShadowColor(getContext(), backButton);
        // The back button is handled as a touch, through the ScaleViewBase listener, which
        // forwards to onViewClick.
        backButton.setOnTouchListener(backClickListener);
        FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(DimenUtils.scaleWidth(132), DimenUtils.scaleWidth(132));
        backLp.gravity = Gravity.CENTER_VERTICAL;
        topBarLayout.addView(backButton, backLp);
        addBarWord(topBarLayout, backButton, R.string.album2_back, false);

        undoPanel = new UndoPanel(context);
        undoPanel.setCanRedo(false);
        undoPanel.setCanUndo(false);
        undoPanel.setCallback(undoCallback);
        FrameLayout.LayoutParams undoLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        undoLp.gravity = Gravity.CENTER;
        topBarLayout.addView(undoPanel, undoLp);

        saveButton = new FrameLayout(context);
        // Adding 0.5 before the cast rounds to the nearest pixel, so 83dp
        // at density 3 gives 249.
        int shareWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 83.0f, getResources().getDisplayMetrics()) + 0.5f);
        int shareHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28.0f, getResources().getDisplayMetrics()) + 0.5f);
        saveButton.setBackgroundResource(R.drawable.shape_page_edit_share_save_layout_bg);
        // The touch listener only dims the button to 0.8 alpha while pressed; the click itself
        // goes to onViewClick.
        saveButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        saveButton.setOnClickListener(this::onViewClick);
        FrameLayout.LayoutParams saveLp = new FrameLayout.LayoutParams(shareWidth, shareHeight);
        saveLp.rightMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics()) + 0.5f);
        saveLp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        topBarLayout.addView(saveButton, saveLp);

        TextView saveText = new TextView(context);
        saveText.setTextSize(13.0f);
        saveText.setTextColor(0xFFFFFFFF);
        saveText.setGravity(Gravity.CENTER);
        saveText.setText(R.string.page_preview_save_and_publish);
        FrameLayout.LayoutParams saveTextLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        saveTextLp.gravity = Gravity.CENTER;
        saveButton.addView(saveText);

        // For example, a 2000 px screen with nav 80, top 150, bottom 400 and no padding leaves
        // 1370 px for the image.
        int imageHeight = DisplayUtils.screenHeight - navHeight - topBarHeight - bottomBarHeight - bottomPadding;
        imageContainer = new FrameLayout(context);
        FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight);
        imageLp.topMargin = topBarHeight;
        rootLayout.addView(imageContainer, imageLp);

        imageViewer = new ImageViewerV2(context);
        imageViewer.setScaleEnabled(false);
        imageViewer.setOnEventListener(imageEventListener);
        imageViewer.setSwitchListener(imageSwitchListener);
        imageViewer.setOnLongClickListener(imageLongClickListener);
        FrameLayout.LayoutParams viewerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageContainer.addView(imageViewer, viewerLp);

        // Stacked above the viewer and not clickable, so it does not take clicks meant for the
        // viewer.
        showOldView = new EditShowOldView(context);
        showOldView.setClickable(false);
        showOldView.setLongClickable(false);
        FrameLayout.LayoutParams oldViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageContainer.addView(showOldView, oldViewLp);

        loadingMask = new FrameLayout(context);
        loadingMask.setVisibility(View.GONE);
        loadingMask.setBackgroundColor(0xFFFFFFFF);
        // The mask is clickable so that it swallows touches on the image while an album loads.
        loadingMask.setClickable(true);
        loadingMask.setLongClickable(true);
        FrameLayout.LayoutParams maskLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageContainer.addView(loadingMask, maskLp);

        ProgressBar progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressLp.gravity = Gravity.CENTER;
        loadingMask.addView(progressBar, progressLp);

        bottomBarLayout = new FrameLayout(context);
        FrameLayout.LayoutParams bottomBarLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
        bottomBarLp.gravity = Gravity.BOTTOM;
        rootLayout.addView(bottomBarLayout, bottomBarLp);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so that item updates redraw in place without a flash.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            itemAnimator.setChangeDuration(0);
        }
        // Each tool gets 90 scaled units of space after it. The first gets 60 before it, and the
        // last gets 60 after it instead of 90. With 3 items the offsets are (60,90), (0,90) and
        // (0,60).
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int spacing = DimenUtils.scaleWidth(90);
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter == null) {
                    return;
                }
                int pos = parent.getChildAdapterPosition(view);
                int left = 0;
                int right = spacing;
                if (pos == 0) {
                    left = DimenUtils.scaleWidth(60);
                } else if (pos == adapter.getItemCount() - 1) {
                    right = DimenUtils.scaleWidth(60);
                }
                outRect.set(left, 0, right, 0);
            }
        });
        FrameLayout.LayoutParams rvLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bottomBarLayout.addView(recyclerView, rvLp);

        EditRecyclerViewAdapter adapter = new EditRecyclerViewAdapter(getContext(), appUserMode, 0);
        adapter.setOnItemLitener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Marks the page released so background loaders stop. It drops the router registration and the
     * media observer before the base pause runs.
     */
    @Override
    public void onPagePause() {
        unregisterEventBus();
        released = true;
        if (accountManager != null) {
            accountManager.release();
            RouterHub.unregister("cmd_edit_page");
            RouterHub.setCurrentModule("");
        }
        getContext().getContentResolver().unregisterContentObserver(mediaObserver);
        showToastLong(R.string.图片处理_图片编辑页_照片美化页);
        super.onPagePause();
    }

    /**
     * Creates the lists, bar heights, listeners and handler in that order. The observer comes last
     * because it is built on mainHandler.
     */
    @Override
    public void setupViews() {
        photoList = new ArrayList<>();
        picturePaths = new ArrayList<>();
        savedPaths = new ArrayList<>();
        topBarHeight = DimenUtils.scaleHeight(132);
        bottomBarHeight = DimenUtils.scaleHeight(348);
        initListeners();
        mainHandler = new Handler(Looper.getMainLooper());
        // counts new media so the album list can be reloaded when the page is shown again
        mediaObserver = new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Changes count only while no edit history exists, since reloads are skipped once
                // edits exist.
                if (!hasMultiplePictures()) {
                    pendingNewCount++;
                    mediaChanged = true;
                }
            }
        };
        // The true flag also reports changes to descendant URIs of the images collection.
        getContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                mediaObserver
        );
    }

    /**
     * On PUBLISH_INFO the page unregisters from EventBus and asks the host activity's site to
     * finish or go home. Which call is used depends on the activity type; any other context does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocialPublishEvent(EventMessage message) {
        if (message == null || message.getEventId() != EventId.PUBLISH_INFO) {
            return;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (getContext() instanceof SocialGoMainActivity) {
            ((SocialGoMainActivity) getContext()).getSite().SiteFinishAndBackHome(getContext(), -1, null);
        } else if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).getSite().GotoHomeSocial(getContext());
        } else if (getContext() instanceof SocialGateActivity) {
            ((SocialGateActivity) getContext()).getSite().SiteFinish(getContext(), -1, null);
        }
    }

    /**
     * photos is null when the album was not found or had no media list. album is null when no
     * album matched, and index is -1 when nothing is selected.
     */
    private interface OnPhotosLoadedListener {
        void onLoaded(ArrayList<PhotoItem> photos, Album album, Bitmap bitmap, int index);
    }
}
