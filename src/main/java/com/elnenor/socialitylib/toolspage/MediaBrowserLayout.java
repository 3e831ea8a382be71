/*
 * Full-screen, swipeable viewer for a list of MediaData images, stacked over a black background
 * layer. setData hands the items to a NetPhotoAdapter that drives a PhotosViewPager. Each page
 * selection then redraws the dot indicator and decides whether the bottom edit/save bar shows,
 * which needs both setCanShowBtnLay(true) and a cartoon item. Tapping any bound page closes the
 * host Activity. The save button shares a watermarked copy of the current image, downloading it
 * first on a background thread when it is not cached yet, and SaveResultCallback brings the result
 * back to this view's UI thread.
 */
package com.elnenor.socialitylib.toolspage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.res.AnimRes2;
import app.res.DrawableIds;
import app.res.StringRes2;
import app.dialog.ViewUtils;
import app.dialog.WatermarkDrawer;
import app.stat.StatHelper;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.socialitylib.bean.levelinfo.SharePicInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.mineedit.RegisterAvatarActivity;
import com.elnenor.socialitylib.opusbrowser.ListContainer;
import com.elnenor.socialitylib.photopicker.imagebrowser.NetPhotoAdapter;
import com.elnenor.socialitylib.photopicker.imagebrowser.SaveImageListener;
import com.elnenor.socialitylib.share.SharePopup;
import com.elnenor.socialitylib.ui.widget.BottomDialog;
import com.elnenor.socialitylib.ui.widget.photoview.PhotoLoadTask;
import com.elnenor.videosupportlibs.utils.IconLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaBrowserLayout extends ListContainer implements View.OnClickListener
{
    /**
     * Assigned to every page as it is bound, so a tap on the photo finishes the host Activity with
     * the AnimRes2 transition. The cast requires this view to be created with an Activity context.
     */
    protected View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ((Activity) getContext()).finish();
            ((Activity) getContext()).overridePendingTransition(AnimRes2.enterAnim, AnimRes2.exitAnim);
        }
    };
    /**
     * Negative, so the pull tip starts shifted 40 scaled units upward from its place at the top of
     * the layout.
     */
    public static final int pullTipsOffset = -ViewUtils.scaleDensity(40);
    /**
     * Items as passed to setData. The indicator, the button bar and the save button all read it by
     * index, so it stays null until setData runs.
     */
    private ArrayList<MediaData> nets;
    private final NetPhotoAdapter photoAdapter;
    private PhotosViewPager vp;
    private TextView bgView;
    private LinearLayout vIndicator;
    private TextView pullTipsView;
    private RelativeLayout btnLayout;
    private AbsPhotoPage currentPage;
    private TextView editButton;
    private ImageView saveButton;
    /**
     * Index of the shown item, written only through updateIndicator. The save button reads it to
     * pick the image.
     */
    private int curIndex = 0;
    /**
     * Gate for the bottom bar: while it is false, setBtnLayVisible hides the bar whatever the item
     * is.
     */
    private boolean canShowBtnLay = false;

    public MediaBrowserLayout(@NonNull Context context)
    {
        super(context);

        RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

        // Children are added back to front, each drawn over the previous ones: this full-size
        // background first, then the pager, indicator, pull tip and button bar. setBgColor
        // recolours this layer.
        bgView = new TextView(context);
        bgView.setBackgroundColor(Color.BLACK);
        addView(bgView,rlps);

        vp = new PhotosViewPager(getContext());
        rlps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(vp, rlps);
        // The adapter decodes pages at the screen size. Its listener below keeps the indicator and
        // button bar in step with the pager.
        photoAdapter = new NetPhotoAdapter(vp, DisplayUtils.screenWidth, DisplayUtils.screenHeight);
        photoAdapter.setPageListener(new NetPhotoAdapter.PageListener()
        {
            @Override
            public void onPageSelected(Object bean, int position)
            {
                // Redraws the dots and re-evaluates the bar for the newly shown item. Both read
                // nets, so setData must have run first.
                updateIndicator(position);
                setBtnLayVisible(position);
            }

            @Override
            public void onPageScrolled(Object bean, int position)
            {

            }

            @Override
            public void onPageBound(AbsPhotoPage view, Object bean, int position)
            {
                // Each page gets the close listener as it is bound, so tapping anywhere on a photo
                // closes the viewer.
                currentPage = view;
                if (null != currentPage)
                {
                    currentPage.setOnClickListener(closeClickListener);
                }
            }
        });
        vp.setAdapter(photoAdapter);

        // Dot indicator, centred at the bottom 30 scaled units above the edge. updateIndicator
        // fills it.
        rlps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlps.bottomMargin = ViewUtils.scaleToScreenWidth(30);
        vIndicator = new LinearLayout(context);
        vIndicator.setOrientation(LinearLayout.HORIZONTAL);
        vIndicator.setId(View.generateViewId());
        addView(vIndicator, rlps);

        rlps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Pull-to-close hint, hidden and shifted up by pullTipsOffset. It is exposed only through
        // getPullTipsView, for the caller to show and move.
        pullTipsView = new TextView(context);
        pullTipsView.setText("下拉关闭页面");
        pullTipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        pullTipsView.setTextColor(Color.WHITE);
        pullTipsView.setTranslationY(pullTipsOffset);
        pullTipsView.setVisibility(View.GONE);
        addView(pullTipsView, rlps);

        //底部按钮布局
        RelativeLayout.LayoutParams btnLayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bottom bar holding edit and save, placed 102 scaled units up so it sits above the dot
        // indicator. It starts hidden until setBtnLayVisible shows it.
        btnLayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnLayParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnLayParams.bottomMargin = ViewUtils.scaleToScreenWidth(102);
        btnLayout = new RelativeLayout(context);
        addView(btnLayout, btnLayParams);
        btnLayout.setVisibility(View.GONE);
        //编辑按钮
        RelativeLayout.LayoutParams editBtnParams = new RelativeLayout.LayoutParams(ViewUtils.scaleToScreenWidth(200), ViewUtils.scaleToScreenWidth(80));
        editButton = new TextView(context);
        editButton.setGravity(Gravity.CENTER);
        editButton.setText("编辑形象");
        editButton.setTextColor(Color.WHITE);
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(IconLoader.mixColors(0xffb8a5f2,0x80b8a5f2));
        // Pill-shaped because the corner radius of 40 is half the 80 height. Clicks go to onClick,
        // which tells the two buttons apart by identity.
        gradientDrawable.setCornerRadius(ViewUtils.scaleToScreenWidth(40));
        editButton.setBackground(gradientDrawable);
        editButton.setId(View.generateViewId());
        editButton.setOnClickListener(this);
        btnLayout.addView(editButton, editBtnParams);
        //保存按钮
        RelativeLayout.LayoutParams saveBtnParams = new RelativeLayout.LayoutParams(ViewUtils.scaleToScreenWidth(80), ViewUtils.scaleToScreenWidth(80));
        // Laid out to the right of the edit button, which is why editButton needed a generated id
        // before this rule.
        saveBtnParams.addRule(RelativeLayout.RIGHT_OF, editButton.getId());
        saveBtnParams.leftMargin = ViewUtils.scaleToScreenWidth(30);
        saveButton = new ImageView(context);
        saveButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        saveButton.setImageResource(DrawableIds.editIcon);
        saveButton.setOnTouchListener(ViewUtils.createAlphaPressListener());
        saveButton.setOnClickListener(this);
        btnLayout.addView(saveButton, saveBtnParams);
    }

    /**
     * Builds the local file path for an image under the network image folder and creates the
     * folder if needed. A String bean maps to a stable name from its cache key, so saving the same
     * URL twice hits the same file. Anything else, including null, gets a fresh timestamp name.
     */
    private String getSavePath(Object bean)
    {
        String path = ViewUtils.getStorageRoot() + PathConfig.networkImagePath;
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
        }
        if (bean instanceof String)
        {
            String photoUrl = (String) bean;
            // Example: a URL that isGifPath accepts becomes
            // <root><networkImagePath>/<cacheKey>.gif, and any other URL becomes <cacheKey>.jpg.
            if (ViewUtils.isGifPath(photoUrl))
            {
                path += "/" + ViewUtils.buildCacheKey(photoUrl) + ".gif";
            }
            else
            {
                path += "/" + ViewUtils.buildCacheKey(photoUrl) + ".jpg";
            }
        }
        else
        {
            path += "/" + ViewUtils.createTimestampString() + ".jpg";
        }
        return path;
    }


    /**
     * Called on the UI thread, either directly or through ShareRunnable after a download. It
     * decodes the saved file and the watermark image, draws the mark over the photo and saves the
     * result as a new timestamped file. It then opens the share popup on that file, so the cached
     * download itself stays unmarked.
     */
    final void shareImage(String savePath)
    {
        Bitmap src = Utils.DecodeImage(getContext(),savePath,0,-1.0F,-1,-1);
        Bitmap mark = Utils.DecodeImage(getContext(),DrawableIds.watermarkImage,0,-1.0F,-1,-1);
        Bitmap dst = WatermarkDrawer.drawOverlay(src,mark,false);
        savePath = ViewUtils.saveBitmapWithTimestamp(dst);

        SharePicInfo info = new SharePicInfo();
        info.share_local_img = savePath;
        SharePopup sharePopup = new SharePopup(getContext());
        sharePopup.setShareInfo(info);
        sharePopup.setContentVisible(false);
        // The pager serves only as the anchor view for the popup.
        sharePopup.show(vp);
    }

    /**
     * 弹窗询问是否需要保存
     */
    private void showSaveDialog(final String url,boolean canSave,boolean isLocal)
    {
        // No dialog appears unless the adapter reports a non-null remote URL that may be saved.
        if (url != null && canSave && !isLocal)
        {
            final BottomDialog dialog = new BottomDialog(getContext());
            dialog.addItem("保存到手机", false, new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    // Same path rule as the save button, so an image saved here is later found by
                    // onClick and shared without downloading again.
                    final String savePath = getSavePath(url);
                    // getSavePath always ends the name in .jpg or .gif, so for its paths this
                    // branch is decided by whether the file exists.
                    if (new File(savePath).exists() &&
                        (savePath.toLowerCase().lastIndexOf(".jpg") != -1
                            || savePath.toLowerCase().lastIndexOf(".jpeg") != -1
                            || savePath.toLowerCase().lastIndexOf(".png") != -1
                            || savePath.toLowerCase().lastIndexOf(".gif") != -1))
                    {
                        Toast.makeText(getContext(), "图片已存在" + savePath, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Downloads url into savePath off the UI thread. Both callbacks post to
                        // this view so the toasts run on the UI thread.
                        PhotoLoadTask task = new PhotoLoadTask(getContext(), url, savePath, new PhotoLoadTask.PhotoLoadCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                MediaBrowserLayout.this.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(getContext(), "已保存到" + savePath, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onFailure()
                            {
                                MediaBrowserLayout.this.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        new Thread(task).start();
                    }
                }
            });
            dialog.show(this);
        }
    }

    /**
     * Records position as curIndex and rebuilds the dots from scratch. With 2 to 9 items it shows
     * one dot per item: for example, 5 items at position 2 give five dots with the third selected
     * and 18-unit gaps before dots two to five. With 0, 1 or more than 9 items the indicator is
     * hidden.
     */
    private void updateIndicator(int position)
    {
        curIndex = position;
        if (nets.size() > 1)
        {
            if (nets.size() <= 9)
            {
                vIndicator.setVisibility(View.VISIBLE);
                vIndicator.removeAllViews();
                for (int i = 0; i < nets.size(); i++)
                {
                    LinearLayout.LayoutParams paramsIndicator = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if (i != 0)
                    {
                        paramsIndicator.leftMargin = ViewUtils.scaleToScreenWidth(18);
                    }
                    ImageView imageView = new ImageView(getContext());
                    if (i != position)
                    {
                        imageView.setImageResource(DrawableIds.dotUnselected);
                    }
                    else
                    {
                        imageView.setImageResource(DrawableIds.dotSelected);
                    }
                    vIndicator.addView(imageView, paramsIndicator);
                }
            }
            else
            {
                vIndicator.setVisibility(View.GONE);
            }
        }
        else
        {
            vIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bar only when canShowBtnLay is set and the item at position has isCartoon. With a
     * null list or a null item, the visibility is left as it was.
     */
    private void setBtnLayVisible(int position)
    {
        if (!canShowBtnLay)
        {
            btnLayout.setVisibility(View.GONE);
            return;
        }
        if (nets != null)
        {
            MediaData mediaData = nets.get(position);
            if (mediaData != null)
            {
                if (mediaData.isCartoon)
                {
                    btnLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public int getCurIndex()
    {
        return curIndex;
    }

    public TextView getPullTipsView()
    {
        return pullTipsView;
    }

    /**
     * Releases the adapter's page resources. Call this when the viewer is torn down.
     */
    public void recycle()
    {
        if (photoAdapter != null)
        {
            photoAdapter.recycle();
        }
    }

    /**
     * Entry point for content. The adapter gets a new List<Object> holding the same items, while
     * nets keeps a reference to the caller's list itself.
     */
    public void setData(ArrayList<MediaData> medias, int curIndex)
    {
        List<Object> nets = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++)
        {
            nets.add(medias.get(i));
        }
        this.nets = medias;
        photoAdapter.setItems(nets);
        // Items are set first so the page exists. The indicator and bar are then set directly so
        // they match curIndex without waiting for a page-selected callback.
        vp.setCurrentItem(curIndex);
        updateIndicator(curIndex);
        setBtnLayVisible(curIndex);
    }

    @Override
    public void onClick(View v)
    {
        if (v == editButton)
        {
            StatHelper.onEventRes(getContext(),
                StringRes2.editAvatarEvent);
            Intent intent = new Intent(getContext(), RegisterAvatarActivity.class);
            intent.putExtra("page", 1);// 编辑形象页
            getContext().startActivity(intent);
        }
        else if (v == saveButton)
        {
            StatHelper.onEventRes(getContext(),
                StringRes2.saveImageEvent);
            // Saves the image of the item on screen, chosen by curIndex.
            String photoUrl = nets.get(curIndex).photo_url;

            final String savePath = getSavePath(photoUrl);
            // If the image is already cached, it is shared at once. Otherwise it is downloaded
            // first, and SaveResultCallback shares it or reports a network error once the download
            // ends.
            if (new File(savePath).exists() &&
                (savePath.toLowerCase().lastIndexOf(".jpg") != -1
                    || savePath.toLowerCase().lastIndexOf(".jpeg") != -1
                    || savePath.toLowerCase().lastIndexOf(".png") != -1
                    || savePath.toLowerCase().lastIndexOf(".gif") != -1))
            {
                shareImage(savePath);
            }
            else
            {
                PhotoLoadTask task = new PhotoLoadTask(getContext(), photoUrl, savePath, new SaveResultCallback(this, savePath));
                new Thread(task).start();
            }
        }
    }

    public void setBgColor(int color)
    {
        bgView.setBackgroundColor(color);
    }

    public void setCanSaveImg(boolean canSave)
    {
        // Registers the adapter's save handler and passes it the flag. The dialog is gated by the
        // canSave value the adapter reports back, not by this parameter directly.
        photoAdapter.setOnSaveImageListener(new SaveImageListener()
        {
            @Override
            public void onSaveImage(String url, boolean canSave, boolean isLocal)
            {
                showSaveDialog(url, canSave, isLocal);
            }
        });
        photoAdapter.setCanSaveImage(canSave);
    }

    public void setCanShowBtnLay(boolean canSave)
    {
        // Stores the flag and re-evaluates the bar for the current item at once, so it can be
        // called before or after setData.
        canShowBtnLay = canSave;
        setBtnLayVisible(curIndex);
    }
}
