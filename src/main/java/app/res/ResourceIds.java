/*
 * Holds integer resource ids as static final fields, so callers can read them by name instead of
 * writing the raw numbers. Each field is declared blank and gets its value only in the single
 * static initializer at the end of the class, which assigns the fields in the order they are
 * declared. The values are not set by constant initializers at their declarations, so the fields
 * are not compile-time constants. Callers therefore read them at run time, and the first such read
 * from another class triggers class initialization. Once that block has run, every field keeps its
 * number for the rest of the run.
 */
package app.res;

// Resource ids; each constant is named after its hexadecimal value, or after the layout name its
// callers read (the number is kept and pinned to that layout in res/values/public.xml).
final public class ResourceIds {
    /**
     * A blank final field that gets its number only from the static block below. The compiler
     * requires exactly one assignment there. A new field without its assignment will not compile,
     * and neither will a field assigned twice.
     */
    public static final int activity_publish_ver2;
    public static final int friendFieldItemLayout;

    /**
     * This is not a constant variable, because its value comes from the static block and not from
     * an initializer. So it cannot be used as a switch case label or an annotation value. A change
     * to its number reaches callers without recompiling them, since they read the field rather
     * than a copied literal.
     */
    public static final int mineTagItem;

    /**
     * In the fields named resId plus hex digits, the name is only a label. A caller reading
     * resId7f0d0228 gets 2131558952 because the static block assigns it, not because anything
     * computes it from the name. If the number is changed there, the name and the value no longer
     * agree.
     */
    public static final int resId7f0d0228;
    public static final int activity_real_avatar;
    public static final int giftDownloadingPopup;

    public static final int mine_info_layout;

    public static final int resId7f0d022a;
    public static final int activity_real_avatar_new;

    public static final int giftLongClickPromptPopup;

    public static final int mine_top_layout;

    public static final int resId7f0d022b;
    public static final int activity_register_avatar;

    public static final int giftsFactoryLayout;

    public static final int newsTab;

    public static final int resId7f0d022c;
    public static final int activity_register_info;

    public static final int grantTipsDialogLayout;

    public static final int noMatchUserTipsView;

    public static final int resId7f0d022d;
    public static final int activity_setting;

    public static final int headerAvatarFirstItem;

    public static final int normalDialogView;

    public static final int resId7f0d022e;
    public static final int activity_ta_info;

    public static final int headerAvatarItem;

    public static final int oneKeySendLayout;

    public static final int resId7f0d0237;
    public static final int activity_topic;


    public static final int header_add_customize;

    public static final int openNoticeDialogView;

    public static final int resId7f0d0238;
    public static final int activity_voice_picker;


    public static final int header_avatar_footer;

    public static final int opusTab;

    public static final int resId7f0d0239;
    public static final int audioRecordPopup;

    public static final int itemImageLayout;

    public static final int opusUserinfoLayout;

    public static final int resId7f0d023a;
    public static final int audio_item;

    public static final int item_college_layout;

    public static final int opus_list_header;

    public static final int resId7f0d023b;
    public static final int avatarMenuHeader;

    public static final int item_edit_check;

    public static final int pagerVideoItemLayout;

    public static final int resId7f0d023c;
    public static final int avatarMenuItem;

    public static final int item_edit_school;

    public static final int photoSourcePopup;

    public static final int resId7f0d023d;
    public static final int bottom_dialog_layout;

    public static final int item_edit_tags;

    public static final int popupBottomMenu;

    public static final int resId7f0d023e;
    public static final int buy_flowers_layout;

    public static final int item_emotion;

    public static final int popupDefault;

    public static final int resId7f0d0242;
    public static final int capturePopup;

    public static final int item_friend_domain;

    public static final int popupOptionPicker;

    public static final int resId7f0d0243;
    public static final int catItemLayout;

    public static final int item_gift;

    public static final int popup_chat_menu;

    public static final int resId7f0d0244;
    public static final int chatHotTopicView;

    public static final int item_mood;

    public static final int progressBarLayout;

    public static final int resId7f0d0245;
    public static final int chatInfoHeader;
    public static final int item_notify;

    public static final int publishRecorderLayout;

    public static final int resId7f0d0247;
    public static final int chatInfoHeaderHistory;

    public static final int item_publish_address;

    public static final int publishVoicePlayerLayout;

    public static final int resId7f0d024a;
    public static final int chat_header_view;

    public static final int item_publish_picture;

    public static final int recordPopup;

    public static final int resId7f0d024b;
    public static final int chooseMatchSexDialog;

    public static final int item_recommend_topic;

    public static final int reloadAvatarLayout;

    public static final int resId7f0d024c;

    public static final int clipLoadView;

    public static final int item_topic_search;

    /**
     * This name follows neither the hexadecimal pattern nor the layout-name pattern. Like every
     * other field, it is only a label for the number the static block gives it.
     */
    public static final int resIdSmallV2;

    public static final int resId7f0d025c;
    public static final int closeDialogView;

    public static final int layoutContactDialog;

    public static final int sayHiShareLayout;

    public static final int resId7f0d025f;
    public static final int cutVideoLayout;

    public static final int layoutCustomDialog;

    public static final int search_edit_text;

    public static final int resId7f0d0260;
    public static final int dialogConfirm;

    public static final int layoutCutVideoPage;

    public static final int search_near_item;

    public static final int resId7f0d0261;
    public static final int activityBoot;

    public static final int dialogContentLayout;

    public static final int layoutCutVideoView;

    public static final int search_near_page;

    public static final int resId7f0d0262;
    public static final int activityCalling;

    public static final int dialogCustom;

    public static final int layoutDateMatchTips;

    public static final int selectAvatarLayout;

    public static final int resId7f0d0263;
    public static final int activityCompletionInfo;

    public static final int dialogIdentifyLayout;

    public static final int layoutMatchCallMain;

    public static final int sexChooseRangeLayout;

    public static final int resId7f0d0264;
    public static final int activityImChat;

    public static final int dialogInviteMatchLayout;

    public static final int layoutPhotoPicker;

    public static final int shareMenuLayout;

    public static final int resId7f0d0265;
    public static final int activityMeetMe;

    public static final int dialog_edit_emotion;

    public static final int layoutPhotoPickerItem;

    public static final int share_more_view;

    public static final int resId7f0d0266;
    public static final int activityMineInfo;

    public static final int discoveryFragment;

    public static final int layoutTabItem;

    public static final int showMoreTextLayout;

    public static final int resId7f0d0267;
    public static final int activityPurchaseVip;

    public static final int dragGridItemLayout;

    public static final int layoutTabLayout;

    public static final int siftDialogLayout;

    public static final int resId7f0d0268;
    public static final int activityShareForMatch;

    public static final int editCheckHeaderLayout;

    public static final int layoutVipPrivilege;

    public static final int simpleDialogLayout;

    public static final int resId7f0d0269;

    public static final int activityTaOpus;

    public static final int editMutiCheckLayout;

    public static final int layoutVipPrivilegeItem;

    public static final int singleLineDialogLayout;

    public static final int resId7f0d026a;
    public static final int activity_call_end;

    public static final int editNickNameLayout;

    public static final int layoutVipPrivilegeV2;

    public static final int smileyView;

    public static final int resId7f0d026b;
    public static final int activity_choose_match_model;

    public static final int empty_opus_layout;

    public static final int layout_add_virtual_tips;

    public static final int socialitylib_layout_card_item;

    public static final int resId7f0d026c;
    public static final int activity_city_choose_range;

    public static final int empty_topic_layout;

    public static final int layout_age_seek_bar;

    public static final int taInfoTopLayout;

    public static final int resId7f0d026d;
    public static final int activity_comment;

    public static final int fillInfoDialogLayout;

    public static final int layout_card_container;

    public static final int textureAvatarFirstItem;

    public static final int resId7f0d026e;
    public static final int activity_contract_setting;

    public static final int float_audio_layout;

    public static final int layout_match_bottom;

    public static final int textureAvatarItem;

    public static final int resId7f0d026f;
    public static final int activity_customize;

    public static final int flowerInvestLayout;

    public static final int layout_match_guide;

    public static final int topicRecommendItemLayout;

    public static final int resId7f0d0270;
    public static final int activity_edit_country;

    public static final int fragment_appointment;

    public static final int layout_opus_progress;

    public static final int topicRecommendLayout;

    public static final int resId7f0d0275;
    public static final int activity_edit_hot_chat;

    public static final int fragment_color;

    public static final int layout_opus_view;

    public static final int userAvatarLayout;

    public static final int resId7f0d0295;
    public static final int activity_friend_field;

    public static final int fragment_gifts_base;

    public static final int match_card_item_footer;

    public static final int userInfoCardLayout;

    public static final int activity_friends_call;

    public static final int fragment_header_avatar;

    public static final int mediaMenuHeader;

    public static final int videoClipLayout;

    public static final int activity_image_clip;

    public static final int fragment_mine;

    public static final int meetMeFooter;

    public static final int video_frame_item;

    public static final int activity_invite;

    public static final int fragment_notify;

    public static final int menuHeader;

    public static final int video_seek_bar;

    public static final int activity_match_dialog;

    public static final int fragment_opus;

    public static final int menuItem;

    public static final int vip_privilege_item;
    public static final int activity_match_filter;

    public static final int fragment_publish;

    public static final int mineEditContent;

    public static final int voice_play_view;
    public static final int activity_match_two;

    public static final int fragment_publish_v2;

    public static final int mineEditHeader;

    public static final int webViewLayout;
    public static final int activity_mood;

    public static final int fragment_texture;

    public static final int mineEditTitle;

    public static final int resId7f0d0226;
    public static final int activity_opus_browser;

    public static final int fragment_topic_opus;

    public static final int mineOpusLayout;

    /**
     * The last declaration. Its assignment is also the last statement of the static block, since
     * both lists run in the same order. Adding a new field at the end of both keeps them easy to
     * compare.
     */
    public static final int resId7f0d0227;

    static {
        // This block runs once, during class initialization. The JVM makes any other thread that
        // reads a field wait until the block has finished, so no such reader sees a field before
        // it holds its number.
        activity_publish_ver2 = 2131558464;
        friendFieldItemLayout = 2131558562;
        mineTagItem = 2131558713;
        resId7f0d0228 = 2131558952;
        activity_real_avatar = 2131558465;
        giftDownloadingPopup = 2131558565;
        mine_info_layout = 2131558714;
        resId7f0d022a = 2131558954;
        activity_real_avatar_new = 2131558466;
        giftLongClickPromptPopup = 2131558566;
        mine_top_layout = 2131558715;
        resId7f0d022b = 2131558955;
        activity_register_avatar = 2131558467;
        giftsFactoryLayout = 2131558571;
        newsTab = 2131558716;
        resId7f0d022c = 2131558956;
        activity_register_info = 2131558468;
        grantTipsDialogLayout = 2131558573;
        noMatchUserTipsView = 2131558717;
        resId7f0d022d = 2131558957;
        activity_setting = 2131558469;
        headerAvatarFirstItem = 2131558574;
        normalDialogView = 2131558718;
        resId7f0d022e = 2131558958;
        activity_ta_info = 2131558470;
        headerAvatarItem = 2131558576;
        oneKeySendLayout = 2131558719;
        resId7f0d0237 = 2131558967;
        activity_topic = 2131558471;
        header_add_customize = 2131558614;
        openNoticeDialogView = 2131558720;
        resId7f0d0238 = 2131558968;
        activity_voice_picker = 2131558473;
        header_avatar_footer = 2131558615;
        opusTab = 2131558721;
        resId7f0d0239 = 2131558969;
        audioRecordPopup = 2131558481;
        itemImageLayout = 2131558616;
        opusUserinfoLayout = 2131558725;
        resId7f0d023a = 2131558970;
        audio_item = 2131558482;
        item_college_layout = 2131558628;
        opus_list_header = 2131558752;
        resId7f0d023b = 2131558971;
        avatarMenuHeader = 2131558484;
        item_edit_check = 2131558629;
        pagerVideoItemLayout = 2131558793;
        resId7f0d023c = 2131558972;
        avatarMenuItem = 2131558487;
        item_edit_school = 2131558630;
        photoSourcePopup = 2131558794;
        resId7f0d023d = 2131558973;
        bottom_dialog_layout = 2131558488;
        item_edit_tags = 2131558631;
        popupBottomMenu = 2131558795;
        resId7f0d023e = 2131558974;
        buy_flowers_layout = 2131558489;
        item_emotion = 2131558632;
        popupDefault = 2131558796;
        resId7f0d0242 = 2131558978;
        capturePopup = 2131558490;
        item_friend_domain = 2131558633;
        popupOptionPicker = 2131558797;
        resId7f0d0243 = 2131558979;
        catItemLayout = 2131558491;
        item_gift = 2131558634;
        popup_chat_menu = 2131558798;
        resId7f0d0244 = 2131558980;
        chatHotTopicView = 2131558492;
        item_mood = 2131558635;
        progressBarLayout = 2131558800;
        resId7f0d0245 = 2131558981;
        chatInfoHeader = 2131558493;
        item_notify = 2131558643;
        publishRecorderLayout = 2131558801;
        resId7f0d0247 = 2131558983;
        chatInfoHeaderHistory = 2131558494;
        item_publish_address = 2131558645;
        publishVoicePlayerLayout = 2131558802;
        resId7f0d024a = 2131558986;
        chat_header_view = 2131558495;
        item_publish_picture = 2131558649;
        recordPopup = 2131558803;
        resId7f0d024b = 2131558987;
        chooseMatchSexDialog = 2131558496;
        item_recommend_topic = 2131558653;
        reloadAvatarLayout = 2131558804;
        resId7f0d024c = 2131558988;
        clipLoadView = 2131558497;
        item_topic_search = 2131558654;
        resIdSmallV2 = 2131558805;
        resId7f0d025c = 2131559004;
        closeDialogView = 2131558499;
        layoutContactDialog = 2131558655;
        sayHiShareLayout = 2131558806;
        resId7f0d025f = 2131559007;
        cutVideoLayout = 2131558502;
        layoutCustomDialog = 2131558658;
        search_edit_text = 2131558807;
        resId7f0d0260 = 2131559008;
        dialogConfirm = 2131558503;
        layoutCutVideoPage = 2131558659;
        search_near_item = 2131558808;
        resId7f0d0261 = 2131559009;


        // An assignment's place in the block does not affect its value. Each line stands alone,
        // with no arithmetic on earlier fields. For example, activityBoot gets a smaller number
        // than every field assigned above it.
        activityBoot = 2131558430;
        dialogContentLayout = 2131558505;
        layoutCutVideoView = 2131558662;
        search_near_page = 2131558809;
        resId7f0d0262 = 2131559010;
        activityCalling = 2131558431;
        dialogCustom = 2131558507;
        layoutDateMatchTips = 2131558663;
        selectAvatarLayout = 2131558810;
        resId7f0d0263 = 2131559011;
        activityCompletionInfo = 2131558432;
        dialogIdentifyLayout = 2131558513;
        layoutMatchCallMain = 2131558668;
        sexChooseRangeLayout = 2131558811;
        resId7f0d0264 = 2131559012;
        activityImChat = 2131558434;
        dialogInviteMatchLayout = 2131558514;
        layoutPhotoPicker = 2131558669;
        shareMenuLayout = 2131558812;
        resId7f0d0265 = 2131559013;
        activityMeetMe = 2131558435;
        dialog_edit_emotion = 2131558515;
        layoutPhotoPickerItem = 2131558670;
        share_more_view = 2131558813;
        resId7f0d0266 = 2131559014;
        activityMineInfo = 2131558438;
        discoveryFragment = 2131558516;
        layoutTabItem = 2131558672;
        showMoreTextLayout = 2131558814;
        resId7f0d0267 = 2131559015;
        activityPurchaseVip = 2131558439;
        dragGridItemLayout = 2131558517;
        layoutTabLayout = 2131558673;
        siftDialogLayout = 2131558815;
        resId7f0d0268 = 2131559016;
        activityShareForMatch = 2131558440;
        editCheckHeaderLayout = 2131558523;
        layoutVipPrivilege = 2131558683;
        simpleDialogLayout = 2131558816;
        resId7f0d0269 = 2131559017;
        activityTaOpus = 2131558441;
        editMutiCheckLayout = 2131558524;
        layoutVipPrivilegeItem = 2131558684;
        singleLineDialogLayout = 2131558817;
        resId7f0d026a = 2131559018;
        activity_call_end = 2131558442;
        editNickNameLayout = 2131558526;
        layoutVipPrivilegeV2 = 2131558685;
        smileyView = 2131558818;
        resId7f0d026b = 2131559019;
        activity_choose_match_model = 2131558443;
        empty_opus_layout = 2131558527;
        layout_add_virtual_tips = 2131558687;
        socialitylib_layout_card_item = 2131558819;
        resId7f0d026c = 2131559020;
        activity_city_choose_range = 2131558444;
        empty_topic_layout = 2131558528;
        layout_age_seek_bar = 2131558688;
        taInfoTopLayout = 2131558820;
        resId7f0d026d = 2131559021;

        activity_comment = 2131558445;
        fillInfoDialogLayout = 2131558529;
        layout_card_container = 2131558689;
        textureAvatarFirstItem = 2131558821;
        resId7f0d026e = 2131559022;
        activity_contract_setting = 2131558446;
        float_audio_layout = 2131558530;
        layout_match_bottom = 2131558690;
        textureAvatarItem = 2131558822;
        resId7f0d026f = 2131559023;
        activity_customize = 2131558450;
        flowerInvestLayout = 2131558531;
        layout_match_guide = 2131558694;
        topicRecommendItemLayout = 2131558825;
        resId7f0d0270 = 2131559024;
        activity_edit_country = 2131558451;
        fragment_appointment = 2131558548;
        layout_opus_progress = 2131558695;
        topicRecommendLayout = 2131558878;
        resId7f0d0275 = 2131559029;
        activity_edit_hot_chat = 2131558452;
        fragment_color = 2131558550;
        layout_opus_view = 2131558696;
        userAvatarLayout = 2131558879;
        resId7f0d0295 = 2131559061;


        activity_friend_field = 2131558453;
        fragment_gifts_base = 2131558551;
        match_card_item_footer = 2131558698;
        userInfoCardLayout = 2131558911;
        activity_friends_call = 2131558454;
        fragment_header_avatar = 2131558552;
        mediaMenuHeader = 2131558699;
        videoClipLayout = 2131558927;
        activity_image_clip = 2131558455;
        fragment_mine = 2131558555;
        meetMeFooter = 2131558700;
        video_frame_item = 2131558928;
        activity_invite = 2131558456;
        fragment_notify = 2131558556;
        menuHeader = 2131558701;
        video_seek_bar = 2131558929;
        activity_match_dialog = 2131558457;
        fragment_opus = 2131558557;
        menuItem = 2131558702;
        vip_privilege_item = 2131558943;

        activity_match_filter = 2131558459;
        fragment_publish = 2131558558;

        mineEditContent = 2131558703;
        voice_play_view = 2131558948;

        activity_match_two = 2131558460;
        fragment_publish_v2 = 2131558559;
        mineEditHeader = 2131558710;
        webViewLayout = 2131558949;
        activity_mood = 2131558461;
        fragment_texture = 2131558560;
        mineEditTitle = 2131558711;
        resId7f0d0226 = 2131558950;
        activity_opus_browser = 2131558463;
        fragment_topic_opus = 2131558561;
        mineOpusLayout = 2131558712;
        // After this last assignment, every field holds its final value. They are final and cannot
        // be written again.
        resId7f0d0227 = 2131558951;

    }
}
