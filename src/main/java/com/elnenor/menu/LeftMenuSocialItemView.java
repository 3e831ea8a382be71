/*
 * Builds one row of a side menu in code: a thumbnail with a small badge over its top-left corner,
 * and a single-line white title with an optional new-marker image after it. Callers fill the row
 * with setThumb and setText, then call updateTips. updateTips shows either the new marker or a
 * numeric badge fed by NoticeSettings' unread count. It also shifts the badge's left margin so
 * that text of different widths sits in place over the thumbnail.
 */
package com.elnenor.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.album.tool.AlbumConfig;
import com.elnenor.camera21.R;
import com.elnenor.home.SocialTipsView;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.FileUtils;
import com.bumptech.glide.Glide;

public class LeftMenuSocialItemView extends FrameLayout
{
    private ImageView thumbImage;
    private TextView label;
    private SocialTipsView tipsView;
    private ImageView newTipImage;

    public LeftMenuSocialItemView(@NonNull Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {

        //缩略图
        FrameLayout thumbLayout = new FrameLayout(context);
        // The container is slightly larger than the 105x105 image inside it, which leaves room at
        // the top for the badge: the badge is pinned top-start and the image bottom-start.
        LayoutParams layoutParams = new LayoutParams(DimenUtils.toPx(120), DimenUtils.toPx(114));
        layoutParams.leftMargin = DimenUtils.toPx(72);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(thumbLayout, layoutParams);

        thumbImage = new ImageView(context);
        layoutParams = new LayoutParams(DimenUtils.toPx(105), DimenUtils.toPx(105));
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        thumbLayout.addView(thumbImage, layoutParams);

        tipsView = new SocialTipsView(context);
        // The badge starts hidden and empty; only updateTips makes it visible.
        tipsView.setVisibility(GONE);
        tipsView.updateTextStyle();
        tipsView.setTipsText(null);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        thumbLayout.addView(tipsView, layoutParams);

        //标题
        RelativeLayout titlePanel = new RelativeLayout(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DimenUtils.toPx(255);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(titlePanel, layoutParams);

        label = new TextView(context);
        // A generated id is needed so the new marker's END_OF rule below can refer to the label.
        label.setId(View.generateViewId());
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setSingleLine();
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        titlePanel.addView(label, layoutParams2);

        newTipImage = new ImageView(context);
        newTipImage.setVisibility(GONE);
        newTipImage.setImageResource(R.drawable.ic_home_social_new_tip);
        layoutParams2 = new RelativeLayout.LayoutParams(DimenUtils.toPx(59), DimenUtils.toPxHeight(34));
        layoutParams2.leftMargin = DimenUtils.toPx(40);
        layoutParams2.addRule(RelativeLayout.END_OF, label.getId());
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, label.getId());
        titlePanel.addView(newTipImage, layoutParams2);

    }

    /**
     * Accepts an Integer drawable resource, a Bitmap or a String path or URL; null or any other
     * type leaves the current image unchanged.
     */
    public void setThumb(Object thumb)
    {
        if (thumb == null || null == thumbImage)
        {
            return;
        }
        if (thumb instanceof Integer)
        {
            thumbImage.setImageResource((int)thumb);
        }
        else
        {
            // A recycled Bitmap is not shown, and because it also fails the String check below, it
            // is ignored.
            if(thumb instanceof Bitmap)
            {
                if(!((Bitmap) thumb).isRecycled())
                {
                    thumbImage.setImageBitmap((Bitmap) thumb);
                    return;
                }
            }
            if (thumb instanceof String)
            {
                String s= (String) thumb;
                // Only strings that name an existing file or begin with "http" are handed to
                // Glide; others are dropped.
                if(FileUtils.isFileExists(s) || s.startsWith("http"))
                {
                    Glide.with(getContext()).asBitmap().load(thumb).into(thumbImage);
                }
            }
        }
    }


    public void setText(String text)
    {
        // Empty or null text keeps the previous title.
        if (TextUtils.isEmpty(text) || null == label)
        {
            return;
        }
        label.setText(text);
    }


    /**
     * The new marker and the count badge are never shown together; when the new-tip flag is set,
     * the marker replaces the badge.
     */
    public void updateTips()
    {
        if (AlbumConfig.showSocialNewTip)
        {
            //显示new图标
            if (null != tipsView)
            {
                tipsView.setVisibility(GONE);
            }
            if(null != newTipImage)
            {
                newTipImage.setVisibility(VISIBLE);
            }
            return;
        }
        // The cast below needs FrameLayout params, which the badge has after initViews adds it to
        // the thumbnail container; otherwise nothing is changed.
        if (tipsView == null || tipsView.getLayoutParams() == null || !(tipsView.getLayoutParams() instanceof LayoutParams))
        {
            return;
        }
        tipsView.setVisibility(VISIBLE);
        if(null != newTipImage)
        {
            newTipImage.setVisibility(GONE);
        }
        String text = null;
        LayoutParams layoutParams = (LayoutParams) tipsView.getLayoutParams();
        // Sets the default margin for two-digit counts, changing the existing params object in
        // place, and the branches below adjust it. For example, 150 gives "99+" at 54, 7 gives "7"
        // at 70, and 42 keeps "42" at 60.
        layoutParams.leftMargin = DimenUtils.toPx(60);
        int notifyCount = NoticeSettings.getInstance(getContext()).getUnreadCount(getContext());
        text = String.valueOf(notifyCount);
        if (notifyCount > 99)
        {
            text = String.valueOf(99) + "+";
            layoutParams.leftMargin = DimenUtils.toPx(54);
        }else if (notifyCount <= 0)
        {
            // Zero or negative counts clear the text instead of showing 0.
            text = null;
        }else if(notifyCount < 10)
        {
            layoutParams.leftMargin = DimenUtils.toPx(70);
        }
        tipsView.setTipsText(text);

    }
}
