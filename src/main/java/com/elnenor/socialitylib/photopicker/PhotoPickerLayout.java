/*
 * Builds a photo and video picker screen: it inflates one layout, wires click and press listeners,
 * and drives a three-column grid whose adapter shares this view's mediaList. Callers set the mode
 * and pick type, then call setupRecyclerView before loadAlbums or any selection setter, because
 * photosAdapter and the grid's adapter exist only after it. loadAlbums fetches the albums and the
 * current folder's media on a background thread and posts the result to mainHandler, while a
 * folder tap reloads media synchronously. Opening and closing the album list animates the list,
 * mask and mode-specific bars, with folderClosed recording which state is shown. User actions
 * reach the host through PhotoActionListener.
 */
package com.elnenor.socialitylib.photopicker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ViewUtils;

import app.album.AlbumManager;
import app.stat.StatHelper;

import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerLayout extends RelativeLayout implements View.OnClickListener {

    PhotoActionListener photoActionListener;
    LayoutInflater layoutInflater;
    RelativeLayout contentView;
    RelativeLayout.LayoutParams layoutParams;
    RecyclerView recyclerView;
    PhotosAdapter photosAdapter;
    AlbumAdapter folderListAdapter;
    GridLayoutManager gridLayoutManager;
    GridItemDivider itemDivider;
    /**
     * Backing list of the grid; the same object is handed to PhotosAdapter, so every reload clears
     * and refills it in place and then notifies the adapter instead of assigning a new list.
     */
    ArrayList<Media> mediaList = new ArrayList<>();

    /**
     * Expected to be 0, 1 or 2; chooses which bottom layout setupRecyclerView shows and which
     * folder animation runs, and becomes PhotosAdapter's pickMode, so setMode must come before
     * setupRecyclerView.
     */
    int mode = 0;

    TextView titleText;
    TextView sendButton;

    TextView folderButton;
    ImageView originalIcon;

    ImageView folderArrowIcon;

    TextView previewButton;
    ImageView pickIcon;
    TextView countText;

    TextView hintText;
    ImageView closeIcon;

    RelativeLayout imageModeLayout;
    RelativeLayout videoModeLayout;
    RelativeLayout mixModeLayout;
    LinearLayout originalLayout;

    LinearLayout folderBarLeft;
    LinearLayout folderBarRight;

    RelativeLayout folderMaskLayout;
    RelativeLayout folderContainer;
    ListView folderListView;

    /**
     * Created during construction, so it posts to the looper of the thread that built the view;
     * loadAlbums uses it to apply results there.
     */
    Handler mainHandler = new Handler();

    boolean isOriginal = false;
    /**
     * Stored by setPickType; only the loader settings that setPickType changes affect what is
     * loaded.
     */
    String pickType = "media/*";
    AlbumManager mediaLoader;
    ArrayList<Album> albums = new ArrayList<>();
    /**
     * True while the album list is hidden; each show or hide path sets or flips it, and
     * handleBackPress reads it.
     */
    boolean folderClosed = true;
    /**
     * Position in albums of the folder on screen; position 0 is titled with allLabel instead of an
     * album name. loadAlbums reads it when its thread starts and again on the main thread.
     */
    int folderIndex = 0;
    /**
     * Title used for folder position 0; setPickType replaces it for the video and mixed types.
     */
    String allLabel = "所有图片";


    /**
     * Creates photosAdapter, so it must run after setMode and before loadAlbums,
     * setSelectedMedias, setChoosePhotos or a click that reaches photosAdapter. A mode outside 0–2
     * shows none of the three bottom layouts.
     */
    public void setupRecyclerView() {

        if (mode == 0) {
            imageModeLayout.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            videoModeLayout.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            mixModeLayout.setVisibility(View.VISIBLE);
        }
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        photosAdapter = new PhotosAdapter(mediaList, getContext(), gridLayoutManager, mode);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Span count 3 matches the GridLayoutManager above, with a 4dp gap converted to pixels.
        itemDivider = new GridItemDivider(3, ViewUtils.toPixel(4), false);
        recyclerView.addItemDecoration(itemDivider);
        recyclerView.setAdapter(photosAdapter);
        // Keeps the send button label in step with the adapter's count after each select or
        // deselect tap.
        photosAdapter.setOnPickListener(new PhotosAdapter.OnPickListener() {
            @Override
            public void onSelectCountChanged(int count) {
                updateSendButton(count);
            }
        });

    }

    /**
     * Slides the album list down by its own height over 300ms and hides the mask and makes the
     * container GONE only when that animation ends, so the list stays visible while moving.
     * Callers set folderClosed themselves.
     */
    private void hideFolderList() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, folderListView.getHeight());
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        folderListView.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                folderMaskLayout.setVisibility(INVISIBLE);
                folderContainer.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Mode 0 reverses showFolderList's shifts: the original-size row and send button move from
        // 100dp above back to place and the container drops 100dp. Any other mode turns the arrow
        // from 180 to 360 degrees in 400ms, ending at its resting angle.
        if (mode == 0) {
            TranslateAnimation translateAnimationFolder = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -ViewUtils.toPixel(100), Animation.RELATIVE_TO_SELF, 0);
            translateAnimationFolder.setDuration(300);
            translateAnimationFolder.setInterpolator(new DecelerateInterpolator());
            originalLayout.startAnimation(translateAnimationFolder);
            sendButton.startAnimation(translateAnimationFolder);

            TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, ViewUtils.toPixel(100));
            translateAnimation2.setDuration(300);
            translateAnimation2.setInterpolator(new DecelerateInterpolator());
            folderContainer.startAnimation(translateAnimation2);

        } else {
            RotateAnimation rotateAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(400);
            rotateAnimation.setFillAfter(true);
            folderArrowIcon.startAnimation(rotateAnimation);
        }
    }

    /**
     * Makes the mask visible first so it catches taps during the 300ms slide of the list up from
     * one list-height below.
     */
    private void showFolderList() {
        folderMaskLayout.setVisibility(VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, folderListView.getHeight(), Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        folderListView.startAnimation(translateAnimation);

        // Mode 0 lifts the original-size row and send button 100dp and slides the container up
        // 100dp, all with fillAfter so they hold the end position; modes 1 and 2 turn the arrow to
        // 180 degrees; any other mode only animates the list.
        if (mode == 0) {
            TranslateAnimation translateAnimationFolder = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -ViewUtils.toPixel(100));
            translateAnimationFolder.setDuration(300);
            translateAnimationFolder.setInterpolator(new DecelerateInterpolator());
            translateAnimationFolder.setFillAfter(true);
            originalLayout.startAnimation(translateAnimationFolder);
            sendButton.startAnimation(translateAnimationFolder);

            folderContainer.setVisibility(VISIBLE);
            TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, ViewUtils.toPixel(100), Animation.RELATIVE_TO_SELF, 0);
            translateAnimation2.setDuration(300);
            translateAnimation2.setFillAfter(true);
            translateAnimation2.setInterpolator(new DecelerateInterpolator());
            folderContainer.startAnimation(translateAnimation2);

        } else if (mode == 1) {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            folderArrowIcon.startAnimation(rotateAnimation);
        } else if (mode == 2) {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            folderArrowIcon.startAnimation(rotateAnimation);
        }
    }

    /**
     * Every tap closes the list; tapping the folder already shown stops there. Otherwise the title
     * switches at once and the grid is refilled from the loader on the UI thread; if the loader
     * returns null, the new title shows over the old items.
     */
    private void setFolderItemListener() {

        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideFolderList();
                folderClosed = true;

                if (folderIndex == position)
                    return;

                folderIndex = position;

                titleText.setText("" + (folderIndex == 0 ? allLabel : albums.get(folderIndex).getDisplayName()));
                List<Media> medias = mediaLoader.getAllMedias(albums.get(folderIndex));
                if (medias != null) {
                    mediaList.clear();
                    mediaList.addAll(medias);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * The layout is inflated without a parent and then added with MATCH_PARENT params so it fills
     * this view; later findViewById calls on this view search that content. Views of all three
     * mode layouts are wired here, whatever the mode, since setMode can only be called after
     * construction.
     */
    private void initViews(Context context) {

        layoutInflater = LayoutInflater.from(context);
        contentView = (RelativeLayout) layoutInflater.inflate(ResourceIds.layoutPhotoPicker, null);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);

        closeIcon = findViewById(IdRes2.ivClose);
        closeIcon.setOnClickListener(this);
        closeIcon.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));



        titleText = findViewById(IdRes2.tvTitle);
        titleText.getPaint().setFakeBoldText(true);

        folderMaskLayout = findViewById(IdRes2.rlFolderMask);
        folderMaskLayout.setOnClickListener(this);

        folderListView = findViewById(IdRes2.lvFolder);

        originalLayout = findViewById(IdRes2.llOriginal);
        originalLayout.setOnClickListener(this);
        originalLayout.setOnTouchListener(ViewUtils.createAlphaPressListener(0.9F));
        folderContainer = findViewById(IdRes2.rlFolderContainer);
        folderContainer.setOnClickListener(this);

        imageModeLayout = findViewById(IdRes2.rlImageMode);
        folderButton = contentView.findViewById(IdRes2.tvFolder);
        folderButton.setOnClickListener(this);
        folderButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));

        originalIcon = contentView.findViewById(IdRes2.ivOriginal);
        sendButton = contentView.findViewById(IdRes2.tvSend);
        sendButton.setOnClickListener(this);
        sendButton.getPaint().setFakeBoldText(true);
        // Starts dimmed, matching updateSendButton's zero-selection state.
        sendButton.setAlpha(0.5f);
        // The cast requires the send button's background to be a GradientDrawable; its fill is
        // then set from ColorRes2.sendButtonBg.
        GradientDrawable gradientDrawable = (GradientDrawable) sendButton.getBackground();
        gradientDrawable.setColor(getResources().getColor(ColorRes2.sendButtonBg));
        sendButton.setOnTouchListener(ViewUtils.getPressTouchListener());

        videoModeLayout = findViewById(IdRes2.rlVideoMode);
        folderBarLeft = findViewById(IdRes2.llFolderLeft);
        folderBarLeft.setOnClickListener(this);
        folderBarLeft.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));

        hintText = findViewById(IdRes2.tvHint);
        folderArrowIcon = findViewById(IdRes2.ivFolderArrow);

        mixModeLayout = findViewById(IdRes2.rlMixMode);
        folderBarRight = findViewById(IdRes2.llFolderRight);
        folderBarRight.setOnClickListener(this);
        folderBarRight.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        countText = findViewById(IdRes2.tvCount);
        pickIcon = findViewById(IdRes2.ivPick);
        previewButton = findViewById(IdRes2.tvPreview);
        previewButton.setOnClickListener(this);
        previewButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));

        recyclerView = (RecyclerView) contentView.findViewById(IdRes2.rvPhotos);

    }

    public PhotoPickerLayout(Context context) {
        this(context, null);
    }

    public PhotoPickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Gets the loader from AlbumManager.getInstance before initViews and sets the folder item
     * listener once; grid setup waits for setupRecyclerView.
     */
    public PhotoPickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mediaLoader = AlbumManager.getInstance(context);
        initViews(context);
        setFolderItemListener();
    }

    public void setPickType(String pickType) {
        this.pickType = pickType;
        switch (pickType) {
            case "image/*":
                this.mediaLoader.setMediaType(1);
                break;
            case "video/*":
                this.mediaLoader.setMediaType(2);
                this.allLabel = "所有视频";
                this.mediaLoader.setIncludeVideoMime(true);
                break;
            case "media/*":
                this.mediaLoader.setMediaType(0);
                this.allLabel = "所有图片";
                this.mediaLoader.setIncludeVideoMime(true);
                break;
        }
    }

    /**
     * Clears both adapters, asks the loader to clear its medias and albums, then nulls mediaLoader
     * so a later loadAlbums thread returns early. Clearing photosAdapter also empties this view's
     * mediaList, which it shares.
     */
    public void release() {

        if (photosAdapter != null) {
            photosAdapter.clear();
            photosAdapter = null;
        }

        if (folderListAdapter != null) {
            folderListAdapter.release();
            folderListAdapter = null;
        }

        mediaLoader.clearMedias();
        mediaLoader.clearAlbums();
        mediaLoader = null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Reads albums and the current folder's media off the UI thread, then applies them through
     * mainHandler. The loader is copied to a local once, so a release() during the run cannot null
     * it mid-way; a null or empty album list ends the thread with no change.
     */
    public void loadAlbums() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final AlbumManager loader = mediaLoader;
                if (loader == null)
                    return;
                albums = (ArrayList<Album>) loader.getAlbums();
                if (albums != null && albums.size() > 0) {
                    // Example: loading starts with index 0, the user taps folder 2, and the posted
                    // runnable sees 0 != 2 and leaves folder 2's items in place.
                    final int index = folderIndex;
                    final List<Media> medias = loader.getAllMedias(albums.get(index));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An adapter not built yet is left for the first open, which creates
                            // it from the albums loaded here.
                            if (folderListAdapter != null) {
                                folderListAdapter = new AlbumAdapter(getContext(), albums);
                                folderListView.setAdapter(folderListAdapter);
                            }
                            // the user switched folders while loading
                            if (index != folderIndex)
                                return;
                            titleText.setText("" + (index == 0 ? allLabel : albums.get(index).getDisplayName()));
                            if (medias != null) {
                                mediaList.clear();
                                mediaList.addAll(medias);
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * Returns false when it used the back press to close an open album list, and true when the
     * list was already closed so the caller can handle back itself.
     */
    public boolean handleBackPress() {
        if (!folderClosed) {
            hideFolderList();
            folderClosed = true;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike setChoosePhotos, it accepts an empty list, sets the original flag and icon, and
     * relabels the send button; it needs setupRecyclerView first and a non-null list.
     */
    public void setSelectedMedias(ArrayList<Media> selectedList, boolean isOriginal) {
        photosAdapter.setSelectedMedia(selectedList);
        photosAdapter.setOriginal(isOriginal);
        this.isOriginal = isOriginal;
        if (isOriginal) {
            originalIcon.setImageResource(DrawableIds.originalChecked);
        } else {
            originalIcon.setImageResource(DrawableIds.originalUnchecked);
        }
        updateSendButton(selectedList.size());
    }

    /**
     * Above zero the button is opaque with the count in parentheses, e.g. 3 gives "发送(3)"; zero or
     * less dims it to half alpha with the bare label.
     */
    private void updateSendButton(int count) {
        if (count > 0) {
            sendButton.setAlpha(1f);
            sendButton.setText("发送(" + count + ")");
        } else {
            sendButton.setAlpha(0.5f);
            sendButton.setText("发送");
        }
    }

    /**
     * Dispatches by identity of the clicked view; the branches that call photoActionListener or
     * photosAdapter need both set first.
     */
    @Override
    public void onClick(View v) {
        if (v == originalLayout) {
            isOriginal = !isOriginal;
            if (isOriginal) {
                originalIcon.setImageResource(DrawableIds.originalChecked);
            } else {
                originalIcon.setImageResource(DrawableIds.originalUnchecked);
            }
            photosAdapter.setOriginal(isOriginal);
            photoActionListener.onOriginalChanged(isOriginal);
        } else if (v == sendButton) {
            // Hands over the adapter's own selectedList object, so the host sees later changes to
            // the selection through it.
            photoActionListener.onSend(photosAdapter.selectedList, isOriginal);

        } else if (v == previewButton) {
            // Records a preview statistic before handing the selection to the host.
            StatHelper.onEventRes(getContext(), StringRes2.statPreview);
            photoActionListener.onPreview(photosAdapter.selectedList);

        } else if (v == folderButton) {

            // The folder adapter is built on first open with whatever list albums refers to at
            // that moment. loadAlbums rebuilds it when it has loaded a new list.
            if (folderListAdapter == null) {
                folderListAdapter = new AlbumAdapter(getContext(), albums);
                folderListView.setAdapter(folderListAdapter);
            }

            if (folderClosed) {
                showFolderList();
            } else {
                hideFolderList();
            }
            folderClosed = !folderClosed;

        } else if (v == folderBarLeft || v == folderBarRight) {

            // Same toggle as the folder button, shared by the two folder bars.
            if (folderListAdapter == null) {
                folderListAdapter = new AlbumAdapter(getContext(), albums);
                folderListView.setAdapter(folderListAdapter);
            }

            if (folderClosed) {
                showFolderList();
            } else {
                hideFolderList();
            }
            folderClosed = !folderClosed;

        } else if (v == closeIcon) {
            photoActionListener.onClose();
        } else if (v == folderMaskLayout) {
            // Taps on the mask or the container close the list.
            hideFolderList();
            folderClosed = true;
        } else if (v == folderContainer) {
            hideFolderList();
            folderClosed = true;
        }
    }

    /**
     * Null or empty input leaves the current selection untouched; unlike setSelectedMedias, it
     * leaves the send button label and original flag unchanged.
     */
    public void setChoosePhotos(ArrayList<Media> photos) {
        if (photos != null && photos.size() > 0) {
            photosAdapter.setSelectedMedia(photos);
        }
    }

    public void setOnPhotoActionListener(PhotoActionListener listener) {
        this.photoActionListener = listener;
    }

    /**
     * Host callbacks; onSend and onOriginalChanged carry the current original-size flag.
     */
    public interface PhotoActionListener {
        void onClose();

        void onOriginalChanged(boolean isAvatarOriPick);

        void onPreview(ArrayList<Media> selectedList);

        void onSend(ArrayList<Media> selectedList, boolean isAvatarOriPick);
    }

}
