/*
 * Exposes each generated styleable as an int array plus index constants. The array goes to
 * obtainStyledAttributes, and each index reads one attribute from the returned TypedArray. An
 * index only has meaning with its own array, since each styleable numbers its attributes from 0.
 * Several constants are renamed from the generated name, so trace a constant by the R field on its
 * right.
 */
package app.res;

import app.R;

/**
 * Aliases for the generated styleable arrays and indices of the social widgets
 * (values/attrs_social.xml), so callers don't reference R directly.
 */
public final class StyleableAttrs {
    /**
     * Pass this array when obtaining attributes, then read BeLikeEntryView_iconBackground from the
     * result. Used against another styleable's TypedArray, that index gets whatever attribute sits
     * at that position there.
     */
    public static final int[] BeLikeEntryView = R.styleable.BeLikeEntryView;
    public static final int BeLikeEntryView_iconBackground = R.styleable.BeLikeEntryView_iconBackground;

    public static final int[] CommentListView = R.styleable.CommentListView;
    /**
     * Upper-case aliases of the CommentListView indices. The names drop the styleable prefix, but
     * they must still be used only with the CommentListView array.
     */
    public static final int USER_NAME_COLOR = R.styleable.CommentListView_userNameColor;
    public static final int ITEM_SELECTOR_COLOR = R.styleable.CommentListView_itemSelectorColor;
    public static final int REPLY_TEXT_COLOR = R.styleable.CommentListView_replyTextColor;
    public static final int COMMENT_COLOR = R.styleable.CommentListView_commentColor;

    public static final int[] FriendCircleImageContainer = R.styleable.FriendCircleImageContainer;
    /**
     * The itemSpacing index here and the one in HorizontalTopicContainer are different constants,
     * each tied to its own array.
     */
    public static final int FriendCircleImageContainer_lineSpacing = R.styleable.FriendCircleImageContainer_lineSpacing;
    public static final int FriendCircleImageContainer_itemSpacing = R.styleable.FriendCircleImageContainer_itemSpacing;
    public static final int FriendCircleImageContainer_itemWidth = R.styleable.FriendCircleImageContainer_itemWidth;
    public static final int FriendCircleImageContainer_itemHeight = R.styleable.FriendCircleImageContainer_itemHeight;

    public static final int[] OvalImageView = R.styleable.OvalImageView;
    /**
     * radius and the four corner radii are separate attributes, each with its own index in the
     * OvalImageView array.
     */
    public static final int OvalImageView_radius = R.styleable.OvalImageView_radius;
    public static final int OvalImageView_topLeftRadius = R.styleable.OvalImageView_topLeftRadius;
    public static final int OvalImageView_topRightRadius = R.styleable.OvalImageView_topRightRadius;
    public static final int OvalImageView_bottomRightRadius = R.styleable.OvalImageView_bottomRightRadius;
    public static final int OvalImageView_bottomLeftRadius = R.styleable.OvalImageView_bottomLeftRadius;

    /**
     * REDITTEXT aliases the REditText styleable under an upper-case name, and its two indices keep
     * that prefix.
     */
    public static final int[] REDITTEXT = R.styleable.REditText;
    public static final int REDITTEXT_BACKGROUND_COLOR = R.styleable.REditText_backgroundColor;
    public static final int REDITTEXT_LINK_COLOR = R.styleable.REditText_linkColor;

    /**
     * RoundImageView points to the SocialRoundImageView styleable, not to one named
     * RoundImageView, so its radius index belongs to that array.
     */
    public static final int[] RoundImageView = R.styleable.SocialRoundImageView;
    public static final int RoundImageView_radius = R.styleable.SocialRoundImageView_radius;

    /**
     * Background, text colour, text size and text come from attributes prefixed arc, while radius
     * and strokeWidth are unprefixed.
     */
    public static final int[] arcProgressBar = R.styleable.ArcProgressBar;
    public static final int arcProgressBarRadius = R.styleable.ArcProgressBar_radius;
    public static final int arcProgressBarStrokeWidth = R.styleable.ArcProgressBar_strokeWidth;
    public static final int arcProgressBarBackgroundColor = R.styleable.ArcProgressBar_arcBackgroundColor;
    public static final int arcProgressBarTextColor = R.styleable.ArcProgressBar_arcTextColor;
    public static final int arcProgressBarTextSize = R.styleable.ArcProgressBar_arcTextSize;
    public static final int arcProgressBarText = R.styleable.ArcProgressBar_arcText;

    public static final int[] clipMaskView = R.styleable.ClipMaskView;
    public static final int clipMaskViewRectW = R.styleable.ClipMaskView_rectW;
    public static final int clipMaskViewRectH = R.styleable.ClipMaskView_rectH;
    public static final int clipMaskViewDashWidth = R.styleable.ClipMaskView_dashWidth;
    public static final int clipMaskViewDashGap = R.styleable.ClipMaskView_dashGap;
    /**
     * clipMaskViewStrokeWidth and arcProgressBarStrokeWidth both read an attribute named
     * strokeWidth, but each index is placed within its own styleable.
     */
    public static final int clipMaskViewStrokeWidth = R.styleable.ClipMaskView_strokeWidth;

    public static final int[] engagementSelectView = R.styleable.EngagementSelectView;
    public static final int engagementSelectViewItemWidth = R.styleable.EngagementSelectView_itemWidth;
    public static final int engagementSelectViewItemHeight = R.styleable.EngagementSelectView_itemHeight;
    /**
     * engagementSelectViewPadding maps to the itemPadding attribute, not to one named padding.
     */
    public static final int engagementSelectViewPadding = R.styleable.EngagementSelectView_itemPadding;
    public static final int engagementSelectViewDotSize = R.styleable.EngagementSelectView_dotSize;
    public static final int engagementSelectViewSelectedColor = R.styleable.EngagementSelectView_selectedColor;
    public static final int engagementSelectViewUnselectedColor = R.styleable.EngagementSelectView_unselectedColor;
    public static final int engagementSelectViewFirstText = R.styleable.EngagementSelectView_firstText;
    public static final int engagementSelectViewSecondText = R.styleable.EngagementSelectView_secondText;

    public static final int[] htc_attrs = R.styleable.HorizontalTopicContainer;
    public static final int htc_attrs_itemSpacing = R.styleable.HorizontalTopicContainer_itemSpacing;

    public static final int[] ttv_attrs = R.styleable.TopicTagView;
    public static final int ttv_attrs_contentPaddingLeft = R.styleable.TopicTagView_contentPaddingLeft;
    public static final int ttv_attrs_contentPaddingTop = R.styleable.TopicTagView_contentPaddingTop;
    public static final int ttv_attrs_contentPaddingRight = R.styleable.TopicTagView_contentPaddingRight;
    public static final int ttv_attrs_contentPaddingBottom = R.styleable.TopicTagView_contentPaddingBottom;
    /**
     * The text size, text colour and background aliases map to attributes prefixed tag in the
     * TopicTagView styleable.
     */
    public static final int ttv_attrs_textSize = R.styleable.TopicTagView_tagTextSize;
    public static final int ttv_attrs_textColor = R.styleable.TopicTagView_tagTextColor;
    public static final int ttv_attrs_tagBackgroud = R.styleable.TopicTagView_tagBackgroud;

    public static final int[] styleableAttrs = R.styleable.CustomImageView;
    /**
     * CustomImageView lists the framework android:src and android:background attributes, so these
     * indices read those standard attributes as set in the view's XML.
     */
    public static final int styleableSrc = R.styleable.CustomImageView_android_src;
    public static final int styleableBackground = R.styleable.CustomImageView_android_background;

    public static final int[] styleableTabLayout = R.styleable.CustomTabLayout;
    public static final int styleableIndicatorColor = R.styleable.CustomTabLayout_indicatorColor;
    public static final int styleableIndicatorDrawable = R.styleable.CustomTabLayout_indicatorDrawable;
    public static final int styleableSelectTextColor = R.styleable.CustomTabLayout_selectTextColor;
    public static final int styleableUnselectTextColor = R.styleable.CustomTabLayout_unselectTextColor;
    public static final int styleableTabWidth = R.styleable.CustomTabLayout_tabWidth;
    public static final int styleableTabHeight = R.styleable.CustomTabLayout_tabHeight;
    public static final int styleableIndicatorMode = R.styleable.CustomTabLayout_indicatorMode;
    public static final int styleableIndicatorHeight = R.styleable.CustomTabLayout_indicatorHeight;
    /**
     * tabBottomMargin is the last index listed. A new CustomTabLayout attribute needs its own
     * constant here before code can read it through this class.
     */
    public static final int styleableTabBottomMargin = R.styleable.CustomTabLayout_tabBottomMargin;
}
