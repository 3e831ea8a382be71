/*
 * Full-screen viewer that shows the images picked for a post over a black background and lets the
 * user page through them and delete one. setImages copies each Media path into paths, gives that
 * list to the NetPhotoAdapter and jumps to the start index. The adapter's page callbacks then keep
 * currentPage and position current and refresh the "n/total" indicator. mediaList and paths stay
 * index-aligned, so a delete removes the same index from both, and itemRemoved tells the caller
 * the list changed. Closing goes through the hosting Activity's back handling, so the context must
 * be an Activity.
 */
package com.elnenor.socialitylib.publish.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.photoview.NetPhotoAdapter;

import java.util.ArrayList;

public class PublishImageBrowser extends RelativeLayout {
    private AbsPhotoPage currentPage;
    private PhotosViewPager viewPager;
    private final NetPhotoAdapter adapter;
    private FrameLayout topBar;
    private TextView pageIndicator;
    private ImageView backButton;
    private ImageView deleteButton;
    /**
     * setImages assigns the caller's list here rather than a copy, so deletions made in this
     * browser also shrink the caller's list.
     */
    public ArrayList<Media> mediaList;
    /**
     * Holds the path of each Media at the same index as mediaList; this is the list the adapter
     * displays.
     */
    public ArrayList<Object> paths;
    /**
     * Index of the page being shown, updated by onPageChanged and corrected after a deletion.
     */
    int position;
    /**
     * Set once any image is deleted and never cleared here, so a caller can still read it after
     * the browser closes.
     */
    public boolean itemRemoved = false;
    /**
     * Guards closeBrowser so the back press is forwarded to the Activity at most once.
     */
    boolean backPressed = false;
    /**
     * Full-size black view behind the pager, used only for its background colour and the fade-in.
     */
    private TextView backgroundView;

    /**
     * Fades the black backdrop from transparent to opaque over 200 ms; the constructor calls it
     * once at the end.
     */
    private void fadeInBackground() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);

        backgroundView.startAnimation(animation);
    }

    /**
     * Attached to each photo page as it becomes selected, so tapping the image shows or hides the
     * top bar.
     */
    protected View.OnClickListener toggleBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (topBar.getVisibility() == GONE) {
                topBar.setVisibility(VISIBLE);
            } else {
                topBar.setVisibility(GONE);
            }
        }
    };

    public PublishImageBrowser(@NonNull Context context) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundView = new TextView(context);
        backgroundView.setBackgroundColor(0xff000000);
        addView(backgroundView, lp);
        viewPager = new PhotosViewPager(getContext());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new NetPhotoAdapter(viewPager, DisplayUtils.screenWidth, DisplayUtils.screenHeight);
        // The adapter reports the selected page view and the index through separate callbacks: the
        // click listener goes on the view and the index drives the indicator.
        adapter.setPageSelectListener(new NetPhotoAdapter.PageSelectListener() {
            @Override
            public void onPageSelected(AbsPhotoPage page, Object data, int position) {
                currentPage = page;
                // The page view can be null, so the tap listener is only attached when a view
                // exists.
                if (currentPage != null) {
                    currentPage.setOnClickListener(toggleBarListener);
                }
            }

            @Override
            public void onPageChanged(Object data, int position) {
                PublishImageBrowser.this.position = position;
                updateIndicator(position);
            }

            @Override
            public void onPageUnselected(Object data, int position) {

            }
        });
        viewPager.setAdapter(adapter);
        topBar = new FrameLayout(context);
        topBar.setBackgroundColor(0xbf232323);
        // The bar's height is 104 scaled by ViewUtils to the screen width, and it is aligned to
        // the top so it overlays the pager.
        LayoutParams topBarLP = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(104));
        topBarLP.addRule(ALIGN_PARENT_TOP);
        addView(topBar, topBarLP);

        backButton = new ImageView(context);
        backButton.setImageResource(DrawableIds.backIcon);
        backButton.setOnClickListener(actionClickListener);
        FrameLayout.LayoutParams backBtnLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        backBtnLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, backBtnLp);

        //中间页码
        FrameLayout.LayoutParams indicatorLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        indicatorLp.gravity = Gravity.CENTER;            //设置TextView居中
        pageIndicator = new TextView(context);
        // Placeholder text that updateIndicator replaces once setImages runs.
        pageIndicator.setText("1/9");
        pageIndicator.setTextColor(0xffffffff);
        pageIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        topBar.addView(pageIndicator, indicatorLp);

        deleteButton = new ImageView(context);
        deleteButton.setImageResource(DrawableIds.deleteIcon);
        deleteButton.setOnClickListener(actionClickListener);
        FrameLayout.LayoutParams deleteBtnLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        deleteBtnLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        topBar.addView(deleteButton, deleteBtnLp);

        fadeInBackground();
    }

    /**
     * Shows the one-based page over the total, e.g. pos 0 with total 9 gives "1/9"; total must
     * already be set by setImages or a delete.
     */
    private void updateIndicator(int pos) {
        pageIndicator.setText(pos + 1 + "/" + total);
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                closeBrowser();
            } else if (v == deleteButton) {
                deleteCurrentImage();
            }
        }
    };

    /**
     * Nothing is deleted until the user clicks the item in the bottom popup anchored on the delete
     * button.
     */
    public void deleteCurrentImage() {
        BottomMenuPopup popup = new BottomMenuPopup(getContext());
        popup.addItem("", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();

                PublishImageBrowser.this.itemRemoved = true;
                // The same index is removed from both lists so that mediaList and paths stay
                // aligned.
                PublishImageBrowser.this.mediaList.remove(PublishImageBrowser.this.position);
                PublishImageBrowser.this.paths.remove(PublishImageBrowser.this.position);
                PublishImageBrowser.this.total = paths.size();
                // The index is kept unless it now points past the end. Deleting index 2 of 3
                // leaves total 2, 3 <= 2 fails, and position becomes 1. Deleting index 0 of 3
                // keeps 0, which now shows the image that moved up.
                PublishImageBrowser.this.position = position + 1 <= total ? position : total - 1;
                // Once the last image is removed there is nothing to show, so the browser closes
                // instead of reloading the adapter.
                if (PublishImageBrowser.this.total <= 0) {
                    closeBrowser();
                } else {
                    // The whole list goes back to the adapter first, and only then are the pager
                    // and the indicator moved to the corrected index.
                    adapter.setData(PublishImageBrowser.this.paths);
                    viewPager.setCurrentItem(PublishImageBrowser.this.position);
                    PublishImageBrowser.this.updateIndicator(PublishImageBrowser.this.position);
                }
            }
        });
        popup.show(deleteButton);
    }

    private boolean closeAnimEnabled = true;

    /**
     * Returns false without doing anything when close is disabled or was already requested.
     * Otherwise it forwards a back press to the Activity and returns true; the cast fails if the
     * context is not an Activity.
     */
    public boolean closeBrowser() {
        if (!closeAnimEnabled || backPressed) {
            return false;
        }
        backPressed = true;

        ((Activity) getContext()).onBackPressed();
        return true;
    }

    private int total = 0;

    /**
     * Must be called before paging or deleting, because position and total are set here. The pager
     * jumps to pos only after the data is set, so that index exists.
     */
    public void setImages(ArrayList<Media> mediaList, int pos) {
        this.mediaList = mediaList;
        this.position = pos;
        this.total = mediaList.size();
        paths = new ArrayList<>();
        for (int i = 0; i < this.mediaList.size(); i++) {
            paths.add(this.mediaList.get(i).path);
        }
        adapter.setData(paths);
        viewPager.setCurrentItem(pos);
        updateIndicator(position);
    }

    public void setCanSaveImg(boolean flag) {
        adapter.setCanSaveImage2(flag);
    }

    public void setCloseAnimEnable(boolean closeAnimEnable) {
        this.closeAnimEnabled = closeAnimEnable;
    }
}
