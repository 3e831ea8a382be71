/*
 * Shows a user's profile as one vertical card: detail rows, a signature, two groups of tag
 * categories and a list of chat topics, all filled by setData. The card is a vertical LinearLayout
 * holding the inflated content, then a white fade strip, a hint text and an expand button built in
 * code. On the first measure where the total height exceeds 350dp, onMeasure caps the content at
 * 350dp and shows those three controls. The button then switches between full and capped height.
 * Each change is reported to the ExpandListener as a pixel difference against 350dp.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.MineTagInfo;
import com.elnenor.socialitylib.bean.mine.MineTagList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:用户资料卡片，内容超过 350dp 时折叠，可点击展开
 */
public class CardUserInfoView extends LinearLayout {
    /**
     * Lets the 350dp cap in onMeasure apply at most once per instance. Nothing sets it back to
     * true, so data that later grows the card past 350dp is not capped again.
     */
    boolean firstMeasure = true;
    private View contentView;
    private TextView statureView;//身高
    private TextView bodyStampView;


    private TextView monthlyGradeView;


    private TextView tradeView;//所在行业
    private TextView jobsView;//职位
    private TextView companyView;//所在公司
    private TextView eduView;//学历
    private TextView schoolView;//毕业院校
    private TextView petView;//萌宠


    private TextView signatureView;//个性签名


    private TextView topicTitleView;  //聊天 话题标题
    private LinearLayout topicLayout; //聊天话题布局


    private LinearLayout myTagsLayout; //我的标签布局


    private LinearLayout interestsLayout;

    private View sectionView;
    private View topicDivider;
    private View fadeView;

    private TextView hintText; //提示文本
    private ImageView expandButton;  //展开按钮
    /**
     * Hold the categories last accepted by setTags. They are cleared only when new non-empty data
     * arrives, so they outlive a later call that brings empty or null lists.
     */
    private ArrayList<MineCatInfo> interestCats = new ArrayList<>();
    private ArrayList<MineCatInfo> myCats = new ArrayList<>();
    /**
     * False while capped and before any cap. Only the expand button's listener changes it.
     */
    private boolean expanded = false;
    /**
     * Height of the whole card (content plus fade, hint and button) from the latest onMeasure. The
     * collapse deltas are computed from it.
     */
    int measuredHeight;
    private Context context;

    public CardUserInfoView(Context context) {
        this(context, null);
    }

    public CardUserInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every child view and field is created before the constructor returns, so setData can be
     * called right away.
     */
    public CardUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateViews(context);
        afterInflate();
        afterInit();
    }


    private void afterInflate() {
    }

    private void afterInit() {
    }

    private void renderTopics(List<HotChatTopic> list) {
        // A null or empty list hides the title, the rows and the divider above them. Otherwise the
        // old rows are removed before new ones are added, so repeated calls do not stack.
        if (list == null || list.size() <= 0) {
            topicTitleView.setVisibility(GONE);
            topicLayout.setVisibility(GONE);
            topicDivider.setVisibility(GONE);
        } else {
            topicTitleView.setVisibility(VISIBLE);
            topicLayout.setVisibility(VISIBLE);
            topicDivider.setVisibility(VISIBLE);
            topicLayout.removeAllViews();
            // Each topic gets a row 120 units high, sized through ViewUtils.scaleToScreenWidth. A
            // 1-unit divider inset 42 units on the left follows every row, the last one included.
            for (int i = 0; i < list.size(); i++) {
                TextView tv = new TextView(context);
                tv.setTextColor(0xff222222);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(ViewUtils.scaleToScreenWidth(42), 0, ViewUtils.scaleToScreenWidth(42), 0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setText(list.get(i).topic_content);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(120));

                topicLayout.addView(tv, params);

                View divider = new View(context);
                divider.setBackgroundColor(0xfff0f0f0);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(1));
                dividerParams.leftMargin = ViewUtils.scaleToScreenWidth(42);
                topicLayout.addView(divider, dividerParams);
            }
        }

    }

    /**
     * Rebuilds the interests group from scratch. The loop runs list.size() times but reads
     * interestCats; these agree because setTags passes interestCats itself. Each header shows the
     * category's img_url image as its background and no text, unlike renderMyTags, which shows
     * cat_name and no image.
     */
    private void renderInterests(ArrayList<MineCatInfo> list) {
        interestsLayout.setVisibility(VISIBLE);
        interestsLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View itemView = LayoutInflater.from(context).inflate(ResourceIds.catItemLayout, null);
            TextView titleView = itemView.findViewById(IdRes2.catTitle);
            FlowLayout tagsLayout = itemView.findViewById(IdRes2.tagFlow);
            // DiskCacheStrategy.RESOURCE keeps the decoded, transformed image on disk, so a later
            // render of the same URL can skip decoding the source again.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(context).load(interestCats.get(i).img_url)
                    .apply(options)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            titleView.setBackgroundDrawable(resource);
                        }
                    });
            MineCatInfo item = interestCats.get(i);
            ArrayList<MineTagInfo> subTags = item.sub_tag_list;
            if (subTags != null && subTags.size() > 0) {
                tagsLayout.setVisibility(View.VISIBLE);
                for (int j = 0; j < subTags.size(); j++) {
                    LinearLayout ll = new LinearLayout(context);
                    ll.setBackgroundResource(DrawableIds.tagBackground);
                    // Chip colors follow the same rule as the adapter: is_alike 1 gives solid
                    // background_color with white text, otherwise a 0.2 applyAlpha variant with
                    // font_color text. Color.parseColor throws on an unparsable string.
                    if (subTags.get(j).is_alike == 1) {
                        ViewUtils.tintBackground(ll, Color.parseColor(item.background_color));
                    } else {
                        ViewUtils.tintBackground(ll, ViewUtils.applyAlpha(Color.parseColor(item.background_color), 0.2f));
                    }

                    ll.setGravity(Gravity.CENTER);
                    tagsLayout.addView(ll);

                    TextView tv = new TextView(context);
                    tv.setMaxLines(1);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    if (subTags.get(j).is_alike == 1) {
                        tv.setTextColor(Color.WHITE);
                    } else {
                        tv.setTextColor(Color.parseColor(item.font_color));
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    tv.setText(subTags.get(j).tag_name);
                    tv.setMaxLines(1);
                    ll.addView(tv);
                }
            } else {
                tagsLayout.setVisibility(View.GONE);
            }

            // Each category row is followed by a light divider inset 126 scaled units, including
            // the last row.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            interestsLayout.addView(itemView, itemParams);
            View divider = new View(context);
            divider.setBackgroundColor(0xfff5f5f5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(1));
            params.leftMargin = ViewUtils.scaleToScreenWidth(126);
            interestsLayout.addView(divider, params);
        }
        interestsLayout.invalidate();
    }

    /**
     * The flow starts hidden and is shown only when the category has sub-tags. The header carries
     * the category name rather than an image.
     */
    private void renderMyTags(ArrayList<MineCatInfo> tags) {
        myTagsLayout.setVisibility(VISIBLE);
        myTagsLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            View view = LayoutInflater.from(context).inflate(ResourceIds.catItemLayout, null);
            TextView item_title = view.findViewById(IdRes2.catTitle);
            FlowLayout item_layout = view.findViewById(IdRes2.tagFlow);
            item_layout.setVisibility(View.GONE);
            item_title.setText(tags.get(i).cat_name);
            MineCatInfo item = tags.get(i);
            ArrayList<MineTagInfo> subTags = item.sub_tag_list;
            if (subTags != null && subTags.size() > 0) {
                item_layout.setVisibility(View.VISIBLE);
                for (int j = 0; j < subTags.size(); j++) {
                    LinearLayout ll = new LinearLayout(context);
                    ll.setBackgroundResource(DrawableIds.tagBackground);
                    if (subTags.get(j).is_alike == 1) {
                        ViewUtils.tintBackground(ll, Color.parseColor(item.background_color));
                    } else {
                        ViewUtils.tintBackground(ll, ViewUtils.applyAlpha(Color.parseColor(item.background_color), 0.2f));
                    }

                    ll.setGravity(Gravity.CENTER);
                    item_layout.addView(ll);

                    TextView tv = new TextView(context);
                    tv.setMaxLines(1);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    if (subTags.get(j).is_alike == 1) {
                        tv.setTextColor(Color.WHITE);
                    } else {
                        tv.setTextColor(Color.parseColor(item.font_color));
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    tv.setText(subTags.get(j).tag_name);
                    tv.setMaxLines(1);
                    ll.addView(tv);
                }
            } else {
                item_layout.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            myTagsLayout.addView(view, params);
            View divider = new View(context);
            divider.setBackgroundColor(0xfff5f5f5);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(1));
            dividerParams.leftMargin = ViewUtils.scaleToScreenWidth(126);
            myTagsLayout.addView(divider, dividerParams);
        }
        myTagsLayout.invalidate();
    }

    /**
     * The order of the addView calls sets the vertical stack: content, fade, hint, button. All
     * three controls start hidden until onMeasure decides the content needs a cap.
     */
    private void inflateViews(Context context) {
        setOrientation(VERTICAL);
        contentView = LayoutInflater.from(context).inflate(ResourceIds.userInfoCardLayout, null);
        sectionView = contentView.findViewById(IdRes2.tagSection);
        topicDivider = contentView.findViewById(IdRes2.topicDivider);
        statureView = contentView.findViewById(IdRes2.stature);
        bodyStampView = contentView.findViewById(IdRes2.bodyStamp);


        monthlyGradeView = contentView.findViewById(IdRes2.monthlyGrade);


        tradeView = contentView.findViewById(IdRes2.trade);
        jobsView = contentView.findViewById(IdRes2.jobs);

        companyView = contentView.findViewById(IdRes2.company);
        eduView = contentView.findViewById(IdRes2.eduLevel);
        schoolView = contentView.findViewById(IdRes2.school);
        petView = contentView.findViewById(IdRes2.pet);

        signatureView = contentView.findViewById(IdRes2.signature);
        topicTitleView = contentView.findViewById(IdRes2.topicTitle);
        topicLayout = contentView.findViewById(IdRes2.topicLayout);

        myTagsLayout = contentView.findViewById(IdRes2.myTagsLayout);


        interestsLayout = contentView.findViewById(IdRes2.interestsLayout);
        addView(contentView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(getContext(), 50));
        // A top margin equal to minus the strip's own 50dp pulls it up over the bottom 50dp of the
        // content, so capped content fades into white instead of being cut off. It also adds
        // nothing to the card's total height.
        params.topMargin = -ViewUtils.dp2px(getContext(), 50);
        fadeView = new View(context);
        GradientDrawable drawable = new GradientDrawable();
        // Runs from transparent white at the top to opaque white at the bottom.
        drawable.setColors(new int[]{0x00ffffff, 0xffffffff});
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        fadeView.setBackground(drawable);
        fadeView.setVisibility(GONE);
        addView(fadeView, params);

        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintParams.gravity = Gravity.CENTER_HORIZONTAL;
        hintParams.topMargin = ViewUtils.dp2px(context, 12);
        hintText = new TextView(context);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        hintText.setTextColor(0xffa38de8);
        hintText.setText(StringRes2.expandHint);
        addView(hintText, hintParams);
        hintText.setVisibility(GONE);

        LinearLayout.LayoutParams expandButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        expandButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
        expandButtonParams.topMargin = ViewUtils.dp2px(context, 6);
        expandButton = new ImageView(context);
        expandButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        expandButton.setImageResource(DrawableIds.iconExpand);
        expandButton.setVisibility(GONE);
        addView(expandButton, expandButtonParams);
        // The listener reacts only when the clicked view is expandButton.
        expandButton.setOnClickListener(toggleListener);
    }

    /**
     * Shows or hides the TextView's parent row, not the TextView itself, so any label beside it
     * goes too. Null and empty text both hide the row. A TextView with no parent is left alone and
     * gets no text.
     */
    private void setTextOrHide(String text, TextView textView) {
        View parent = ((View) textView.getParent());
        if (parent == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            parent.setVisibility(GONE);
        } else {
            parent.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Keeps only categories that have at least one sub-tag. A null or empty my-list leaves myCats
     * unchanged, so earlier entries are rendered again. An empty interest list hides its layout,
     * but renderInterests shows it again if interestCats still holds entries from an earlier call.
     */
    private void setTags(MineTagList user_tags) {
        if (user_tags != null) {
            if (user_tags.my != null && user_tags.my.size() > 0) {
                myCats.clear();
                for (MineCatInfo item : user_tags.my) {
                    if (item.sub_tag_list != null && item.sub_tag_list.size() > 0) {
                        myCats.add(item);
                    }
                }
            }
            if (user_tags.my_interests != null && user_tags.my_interests.size() > 0) {
                interestCats.clear();
                for (MineCatInfo item : user_tags.my_interests) {
                    if (item.sub_tag_list != null && item.sub_tag_list.size() > 0) {
                        interestCats.add(item);
                    }
                }
            } else {
                interestsLayout.setVisibility(GONE);
            }
        }
        if (myCats.size() > 0) {
            renderMyTags(myCats);
        } else {
            myTagsLayout.setVisibility(GONE);
        }
        if (interestCats.size() > 0) {
            renderInterests(interestCats);
        } else {
            interestsLayout.setVisibility(GONE);
        }
        // The section is hidden unless both layouts are visible, and shown again once they are.
        if (myTagsLayout.getVisibility() != VISIBLE || interestsLayout.getVisibility() != VISIBLE) {
            sectionView.setVisibility(GONE);
        } else {
            sectionView.setVisibility(VISIBLE);
        }
    }

    /**
     * Removes the cap from outside: it hides the fade, hint and button, lets the content wrap, and
     * reports through onExpand. expanded and firstMeasure are left unchanged, so onMeasure does
     * not cap again and the button stays hidden.
     */
    public void collapse() {
        fadeView.setVisibility(GONE);
        hintText.setVisibility(GONE);
        expandButton.setVisibility(GONE);
        LinearLayout.LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(params);
        if (expandListener != null) {
            // Uses measuredHeight from the latest onMeasure, which includes the hint and button if
            // they were visible then, rather than a fresh measure of the content.
            expandListener.onExpand(measuredHeight - ViewUtils.dp2px(getContext(), 350));
        }
        requestLayout();
    }

    /**
     * Switches the content between wrap and the 350dp cap. It adjusts the fade and hint visibility
     * and the button icon to match, then requests layout so the new height takes effect.
     */
    View.OnClickListener toggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == expandButton) {
                if (!expanded) {
                    expanded = true;
                    fadeView.setVisibility(GONE);
                    hintText.setVisibility(GONE);
                    expandButton.setImageResource(DrawableIds.iconCollapse);
                    LinearLayout.LayoutParams params = (LayoutParams) contentView.getLayoutParams();
                    params.height = LayoutParams.WRAP_CONTENT;
                    contentView.setLayoutParams(params);
                    if (expandListener != null) {
                        // measuredHeight still holds the capped size until the next pass, so the
                        // content is measured here at its current width with unbounded height.
                        // Example: at density 3, 350dp is 1050px; content that measures 1500px
                        // reports onExpand(450).
                        contentView.measure(View.MeasureSpec.makeMeasureSpec(contentView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        expandListener.onExpand(contentView.getMeasuredHeight() - ViewUtils.dp2px(CardUserInfoView.this.getContext(), 350));
                    }
                    requestLayout();
                } else {
                    expanded = false;
                    fadeView.setVisibility(VISIBLE);
                    hintText.setVisibility(VISIBLE);
                    expandButton.setImageResource(DrawableIds.iconExpand);
                    LinearLayout.LayoutParams params = (LayoutParams) contentView.getLayoutParams();
                    params.height = ViewUtils.dp2px(CardUserInfoView.this.getContext(), 350);
                    contentView.setLayoutParams(params);
                    if (expandListener != null) {
                        // measuredHeight here is the card height measured while expanded, so the
                        // value is normally negative. Example: 1050px minus an expanded card of
                        // 1650px reports onCollapse(-600).
                        expandListener.onCollapse(ViewUtils.dp2px(CardUserInfoView.this.getContext(), 350) - measuredHeight);
                    }
                    requestLayout();
                }
            }
        }
    };


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero measurement falls back to the height from the last layout.
        measuredHeight = getMeasuredHeight();
        if (measuredHeight == 0) {
            measuredHeight = getHeight();
        }
        // The check uses the whole card's height. This pass has already measured the uncapped
        // size; the 350dp height is applied through setLayoutParams, which requests a further
        // layout.
        if (measuredHeight > ViewUtils.dp2px(getContext(), 350) && contentView != null && firstMeasure) {
            firstMeasure = false;
            fadeView.setVisibility(VISIBLE);
            hintText.setVisibility(VISIBLE);
            expandButton.setVisibility(VISIBLE);
            LinearLayout.LayoutParams params = (LayoutParams) contentView.getLayoutParams();
            params.height = ViewUtils.dp2px(getContext(), 350);
            contentView.setLayoutParams(params);
        }
    }

    /**
     * Both callbacks receive a height difference in px relative to the 350dp cap: growth for
     * expand, the reverse for collapse.
     */
    public interface ExpandListener {
        void onExpand(int hightWith);

        void onCollapse(int hightWith);
    }

    /**
     * Public, and also settable through setExpandListener. When it is null, height changes are not
     * reported and expanding skips the extra content measure.
     */
    public ExpandListener expandListener;

    /**
     * 设置数据
     */
    public void setData(MineInfo mMineInfo) {
        // A null argument changes nothing. A null user_info skips the detail rows, but tags and
        // topics are still rendered.
        if (mMineInfo == null) {
            return;
        }
        MineBaseInfo user = mMineInfo.user_info;
        if (user != null) {
            // Stature gets a cm suffix, so 175 shows as 175cm. An empty stature passes null so the
            // row hides.
            setTextOrHide(TextUtils.isEmpty(user.stature) ? null : (user.stature + "cm"), statureView);
            setTextOrHide(user.monthly_grade_name, monthlyGradeView);
            setTextOrHide(user.body_stamp_name, bodyStampView);
            // When the nested object is missing, the parent is cast to RelativeLayout and hidden
            // directly, so the parents of these rows must be RelativeLayouts.
            if (user.trade != null) {
                setTextOrHide(user.trade.trade_name, tradeView);
            } else {
                ((RelativeLayout) tradeView.getParent()).setVisibility(View.GONE);
            }
            if (user.jobs != null) {
                setTextOrHide(user.jobs.jobs_name, jobsView);
            } else {
                ((RelativeLayout) jobsView.getParent()).setVisibility(View.GONE);
            }
            setTextOrHide(user.company, companyView);
            setTextOrHide(user.edu_level, eduView);
            setTextOrHide(user.school, schoolView);
            // Pet names are joined with line breaks and no trailing break; two pets A and B give
            // "A\nB".
            if (user.pet != null && user.pet.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < user.pet.size(); i++) {
                    if (i == user.pet.size() - 1) {
                        sb.append(user.pet.get(i).pet_name);
                    } else {
                        sb.append(user.pet.get(i).pet_name).append("\n");
                    }
                }
                setTextOrHide(sb.toString(), petView);
            } else {
                ((RelativeLayout) petView.getParent()).setVisibility(View.GONE);
            }
            setTextOrHide(user.signature, signatureView);
        }
        setTags(mMineInfo.user_tags);
        renderTopics(mMineInfo.topic);
    }


    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }
}
