/*
 * Maps string keys to the activity each key opens, together with a request code, and gives callers
 * named constants for those keys. The key fields hold numeric strings, plus one word key,
 * CARTOON_AVATAR. Many more fields are aliases that copy a key's value when the class is
 * initialized, so several names resolve to one route. registerAll must run before find returns
 * anything: it empties the private table and fills it with a new Route for each key. find is then
 * a plain lookup in that table.
 */
package app.router;

import app.social.res.RequestCodes;

import com.elnenor.socialitylib.ImageBrowse.BurnAfterReadedActivity;
import com.elnenor.socialitylib.ImageBrowse.ImageBrowseActivity;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.appointment.ChooseMatchModelActivity;
import com.elnenor.socialitylib.audiorecord.AudioRecordActivity;
import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.chat.friendscall.FriendsCallActivity;
import com.elnenor.socialitylib.chat.matchcall.CallEndActivity;
import com.elnenor.socialitylib.chat.matchcall.CallingActivity;
import com.elnenor.socialitylib.chat.matchcall.MatchCallMainActivity;
import com.elnenor.socialitylib.chat.matchcall.dialog.MatchDialogActivity;
import com.elnenor.socialitylib.commentviewpage.CommentActivity;
import com.elnenor.socialitylib.discovery.MeetMeActivity;
import com.elnenor.socialitylib.discovery.MoodActivity;
import com.elnenor.socialitylib.discovery.OpusDetailActivity;
import com.elnenor.socialitylib.discovery.OpusLikeListActivity;
import com.elnenor.socialitylib.discovery.OpusNotifyActivity;
import com.elnenor.socialitylib.engagementlist.MatchListActivity;
import com.elnenor.socialitylib.friendfield.FriendFieldActivity;
import com.elnenor.socialitylib.level.UserLevelActivityV2;
import com.elnenor.socialitylib.mine.TaInfoActivity;
import com.elnenor.socialitylib.mine.TaOpusActivity;
import com.elnenor.socialitylib.mine.vip.PurchaseVipActivity;
import com.elnenor.socialitylib.mine.vip.VipPrivilegeActivityV2;
import com.elnenor.socialitylib.mineedit.CustomizeActivity;
import com.elnenor.socialitylib.mineedit.EditCountryActivity;
import com.elnenor.socialitylib.mineedit.EditHotChatActivity;
import com.elnenor.socialitylib.mineedit.EditInputActivity;
import com.elnenor.socialitylib.mineedit.EditMutiCheckActivity;
import com.elnenor.socialitylib.mineedit.EditNickNameActivity;
import com.elnenor.socialitylib.mineedit.EditSchoolActivity;
import com.elnenor.socialitylib.mineedit.EditTagsActivity;
import com.elnenor.socialitylib.mineedit.MineEditNewActivity;
import com.elnenor.socialitylib.mineedit.RegisterAvatarActivity;
import com.elnenor.socialitylib.mineedit.RegisterInfoActivity;
import com.elnenor.socialitylib.opusbrowser.OpusBrowserActivity;
import com.elnenor.socialitylib.photopicker.PhotoPickerActivity;
import com.elnenor.socialitylib.photopicker.imagebrowser.PhotoPickeBrowserActivity;
import com.elnenor.socialitylib.publish.CutVideoActivity;
import com.elnenor.socialitylib.publish.PublishActivityVer2;
import com.elnenor.socialitylib.publish.PublishImageBrowseActivity;
import com.elnenor.socialitylib.publish.addr.SearchNearActivity;
import com.elnenor.socialitylib.publishVoicePicker.VoicePickerActivity;
import com.elnenor.socialitylib.routepage.InviteActivity;
import com.elnenor.socialitylib.routepage.MatchTwoActivity;
import com.elnenor.socialitylib.send.SendPhotoActivity;
import com.elnenor.socialitylib.send.SendVideoActivity;
import com.elnenor.socialitylib.setting.SettingActivity;
import com.elnenor.socialitylib.toolspage.AutoPlayActivity;
import com.elnenor.socialitylib.toolspage.ImageClipAvtivity;
import com.elnenor.socialitylib.toolspage.MediaBrowserActivity;
import com.elnenor.socialitylib.toolspage.VideoClipActivity;
import com.elnenor.socialitylib.toolspage.WebViewActivity;
import com.elnenor.socialitylib.topic.TopicActivity;
import com.elnenor.socialitylib.topic.TopicSearchActivity;

import java.util.HashMap;

public class ActivityRoutes {
    /**
     * The key fields are public static but not final, so they can be reassigned. The aliases below
     * copy a key once, at class initialization, while registerAll reads the keys each time it
     * runs. For example, after setting routeKeyWebView1000029 to another string and calling
     * registerAll again, WEB_PAGE still holds "1000029" and find(WEB_PAGE) returns null.
     */
    public static String routeKeyWebView1000029 = "1000029";
    public static String routeKeySetting = "1000030";
    public static String routeKeyImageClip = "1000034";

    public static String routeKeyVideoClip = "1000035";
    public static String routeKeyInvite = "1000036";
    public static String routeKeyWebView1000037 = "1000037";

    public static String routeKeyBurnAfterReaded = "1000038";
    public static String routeKeyPhotoPicker = "1000040";
    public static String routeKeyPhotoPickeBrowser = "1000041";

    public static String routeKeyEditInput1000043 = "1000043";
    public static String routeKeyChooseMatchModel = "1000044";
    public static String routeKeyMatchTwo = "1000045";
    public static String routeKeyImageBrowse = "1000046";
    public static String routeKeyWebView1000047 = "1000047";
    public static String routeKeySendPhoto = "1000048";
    public static String routeKeySendVideo = "1000049";
    public static String routeKeyEditInput1000050 = "1000050";
    public static String routeKeyOpusNotify = "1000051";
    public static String routeKeyOpusLikeList = "1000052";
    public static String routeKeyMediaBrowser = "1000053";
    public static String routeKeyOpusDetail = "1000054";
    public static String routeKeyPublish = "1000055";
    public static String routeKeyCutVideo = "1000056";
    public static String routeKeyTaOpus = "1000057";
    public static String routeKeySearchNear = "1000058";
    public static String routeKeyAudioRecord = "1000059";


    /**
     * Key "1000000" is registered to AppointmentActivity with request code 0. It is also the value
     * copied by routeToMainPage, MAIN_PAGE, mainPage and socialPageId further down.
     */
    public static String routeKeyAppointment = "1000000";
    public static String routeKeyMood = "1000060";

    public static String routeKeyEditCountry = "1000001";
    public static String routeKeyComment = "1000061";

    public static String routeKey1000002 = "1000002";
    public static String routeKeyFriendField = "1000063";

    public static String routeKeyMineEdit = "1000003";
    public static String routeKey1000064 = "1000064";

    public static String routeKeyEditNickName = "1000004";
    public static String routeKeyMeetMe = "1000065";

    /**
     * One of eight keys, from 1000005 to 1000019 with gaps, that registerAll binds to
     * EditMutiCheckActivity with request code 0. Their Routes have identical contents, so a Route
     * alone cannot tell them apart.
     */
    public static String routeKeyEditMutiCheck1000005 = "1000005";
    public static String routeKeyUserLevel = "1000074";

    public static String routeKeyEditHotChat1000006 = "1000006";
    public static String routeKey1000066 = "1000066";

    public static String routeKeyEditMutiCheck1000007 = "1000007";
    public static String routeKeyTopicSearch1000067 = "1000067";

    public static String routeKeyEditSchool = "1000008";
    public static String routeKeyOpusBrowser = "1000068";

    public static String routeKeyEditHotChat1000009 = "1000009";
    public static String routeKeyTopic = "1000070";

    public static String routeKeyEditTags1000010 = "1000010";
    public static String routeKeyPublishImageBrowse = "1000071";

    public static String routeKeyEditTags1000011 = "1000011";
    public static String routeKeyTopicSearch1000072 = "1000072";

    public static String routeKeyEditMutiCheck1000012 = "1000012";
    public static String routeKeyVoicePicker = "1000073";

    public static String routeKeyEditMutiCheck1000013 = "1000013";
    public static String routeKeyAutoPlay = "1000099";

    public static String routeKeyCustomize = "1000015";
    public static String routeKey2000000 = "2000000";

    public static String routeKeyEditMutiCheck1000016 = "1000016";
    public static String routeKeyPurchaseVip = "2000001";

    public static String routeKeyEditMutiCheck1000017 = "1000017";
    public static String routeKeyMatchCallMain = "2000002";

    public static String routeKeyEditMutiCheck1000018 = "1000018";
    public static String routeKeyCalling = "2000003";

    public static String routeKeyEditMutiCheck1000019 = "1000019";
    public static String routeKeyCallEnd = "2000004";

    public static String routeKeyEditInput1000021 = "1000021";
    public static String routeKeyFriendsCall = "2000005";

    public static String routeKeyMatchList = "1000022";
    public static String routeKeyMatchDialog = "2000006";

    /**
     * Eight alias names below copy this key. Each of them opens IMChatActivity with
     * RequestCodes.requestIMChat.
     */
    public static String routeKeyIMChat = "1000023";


    public static String routeKeyRegisterInfo = "1000025";

    public static String routeKeyTaInfo = "1000026";

    public static String routeKeyEditInput1000027 = "1000027";
    public static String routeKeyVipPrivilege = "1000028";

    // Names callers use, joined to the key of the activity each name implies.
    public static String chatPage = routeKeyIMChat, CHAT_PAGE = routeKeyIMChat, chatPagePid = routeKeyIMChat, chatPageId = routeKeyIMChat;
    /**
     * Each alias is a plain field copy that holds "1000023" from class initialization on and does
     * not follow later changes to routeKeyIMChat. Static initializers run top to bottom, so an
     * alias must stay below the key it copies. The compiler rejects a forward reference by simple
     * name.
     */
    public static String routeChat = routeKeyIMChat, routeChatPage = routeKeyIMChat, routeKeyChat = routeKeyIMChat, routeKeySmallV = routeKeyIMChat;
    /**
     * All four names resolve to "1000026", so find(USER_PAGE) returns the TaInfoActivity route
     * with RequestCodes.requestTaInfo.
     */
    public static String USER_PAGE = routeKeyTaInfo, userInfoPage = routeKeyTaInfo, userHome = routeKeyTaInfo, ROUTE_USER_PROFILE = routeKeyTaInfo;
    /**
     * Six names on this line and the next, including intimacyPage, copy routeKeyPurchaseVip. Each
     * opens PurchaseVipActivity with RequestCodes.requestPurchaseVip.
     */
    public static String VIP_CENTER = routeKeyPurchaseVip, vipPage = routeKeyPurchaseVip, routeKeyOpenVip = routeKeyPurchaseVip;
    public static String routeKeyVipPay = routeKeyPurchaseVip, routePurchase = routeKeyPurchaseVip, intimacyPage = routeKeyPurchaseVip;
    /**
     * These names resolve to "1000028", which is VipPrivilegeActivityV2 with
     * RequestCodes.requestVipPrivilege. That is a different route from vipPage above, despite the
     * similar names.
     */
    public static String VIP_PAGE = routeKeyVipPrivilege, VIP_PRIVILEGE = routeKeyVipPrivilege, vipInfo = routeKeyVipPrivilege, routeVipPage = routeKeyVipPrivilege;
    /**
     * GRADE_PAGE and VIP_LEVEL open UserLevelActivityV2 with request code 0. SETTING opens
     * SettingActivity with RequestCodes.requestSetting.
     */
    public static String GRADE_PAGE = routeKeyUserLevel, VIP_LEVEL = routeKeyUserLevel, SETTING = routeKeySetting;
    /**
     * All three names take "1000029". WebViewActivity is also registered under "1000037" and
     * "1000047", but no alias copies either of those keys.
     */
    public static String WEB_PAGE = routeKeyWebView1000029, VIP_WEB_PAGE = routeKeyWebView1000029, routeKeyWebPage = routeKeyWebView1000029;
    public static String IMAGE_PICKER = routeKeyPhotoPicker, imagePicker = routeKeyPhotoPicker, mediaPicker = routeKeyPhotoPicker;
    public static String mediaPickerPage = routeKeyPhotoPicker, ALBUM_PICKER = routeKeyPhotoPicker;
    public static String imageClip = routeKeyImageClip, imageClipPage = routeKeyImageClip;
    public static String videoClip = routeKeyVideoClip, videoClipPage = routeKeyVideoClip, VIDEO_CLIP = routeKeyVideoClip;
    /**
     * Three names for "1000056", the CutVideoActivity route with code 0. This is separate from
     * videoClip above, which opens VideoClipActivity.
     */
    public static String longVideoRoute = routeKeyCutVideo, routeKeyW = routeKeyCutVideo, VIDEO_PREVIEW = routeKeyCutVideo;
    /**
     * These two reach different activities: IMAGE_PREVIEW opens PublishImageBrowseActivity through
     * "1000071", and picturePreview opens SendPhotoActivity through "1000048".
     */
    public static String IMAGE_PREVIEW = routeKeyPublishImageBrowse, picturePreview = routeKeySendPhoto;
    public static String IMAGE_BROWSE = routeKeyImageBrowse, IMAGE_VIEWER = routeKeyImageBrowse;
    public static String PHOTO_PICKER_BROWSER = routeKeyPhotoPickeBrowser, photoPreview = routeKeyPhotoPickeBrowser;
    public static String videoPlay = routeKeyAutoPlay, videoPlayPage = routeKeyAutoPlay;
    public static String MEDIA_PREVIEW = routeKeyMediaBrowser, MEDIA_BROWSER = routeKeyMediaBrowser;
    public static String publish = routeKeyPublish, publishPage = routeKeyPublish, PUBLISH_PAGE = routeKeyPublish, PUBLISH_OPUS = routeKeyPublish;
    /**
     * Both keys open TopicSearchActivity, but with different codes. TOPIC_SEARCH gets
     * RequestCodes.requestTopicSearch, while TOPIC_SELECT and PUBLISH_TOPIC_SEARCH get
     * RequestCodes.requestTopicSearchHistory.
     */
    public static String TOPIC_SEARCH = routeKeyTopicSearch1000067, TOPIC_SELECT = routeKeyTopicSearch1000072, PUBLISH_TOPIC_SEARCH = routeKeyTopicSearch1000072;
    public static String TOPIC_PAGE = routeKeyTopic, OPUS_DETAIL = routeKeyOpusDetail, COMMENT_PAGE = routeKeyComment, MOOD_PAGE = routeKeyMood;
    public static String opusBrowserPage = routeKeyOpusBrowser, taOpus = routeKeyTaOpus, meetMePage = routeKeyMeetMe;
    /**
     * These upper-case names open SearchNearActivity. The lower-case locationSelect and
     * locationPage further down open EditCountryActivity instead.
     */
    public static String LOCATION_PICKER = routeKeySearchNear, LOCATION_SELECT = routeKeySearchNear;
    public static String MATCH_MODE_SELECT = routeKeyChooseMatchModel, MATCH_SUCCESS = routeKeyMatchTwo, matchResultPage = routeKeyMatchTwo;
    public static String VOICE_CALL = routeKeyCalling, callingActivityId = routeKeyCalling, routeVoiceCall = routeKeyCalling;
    public static String friendsCall = routeKeyFriendsCall, friendsCallActivityId = routeKeyFriendsCall, callPagePid = routeKeyFriendsCall;
    public static String callEnd = routeKeyCallEnd, routeMatchCall = routeKeyMatchCallMain;
    /**
     * SOCIAL_USER_INFO is the only name on this line that does not open MineEditNewActivity. It
     * goes to RegisterInfoActivity with RequestCodes.requestRegisterInfo.
     */
    public static String EDIT_MINE_INFO = routeKeyMineEdit, editMineInfo = routeKeyMineEdit, EDIT_USER_INFO = routeKeyMineEdit, SOCIAL_USER_INFO = routeKeyRegisterInfo;
    public static String FRIEND_FIELD = routeKeyFriendField, fillFriendFieldPage = routeKeyFriendField, afterCompletionPage = routeKeyFriendField;
    public static String VOICE_RECORD = routeKeyAudioRecord, recordRoute = routeKeyAudioRecord;
    public static String nicknameEdit = routeKeyEditNickName, nicknameEditPage = routeKeyEditNickName;
    public static String schoolEdit = routeKeyEditSchool, schoolPage = routeKeyEditSchool;
    /**
     * customizeTag uses key "1000011", so it opens EditTagsActivity just as tagsEdit does through
     * "1000010". CustomizeActivity is reached through CUSTOMIZE_PAGE or customizeEdit instead.
     */
    public static String tagsEdit = routeKeyEditTags1000010, tagEditPage = routeKeyEditTags1000010, customizeTag = routeKeyEditTags1000011;
    public static String topicEdit = routeKeyEditHotChat1000006, topicEditPage = routeKeyEditHotChat1000006;
    public static String locationSelect = routeKeyEditCountry, locationPage = routeKeyEditCountry;
    public static String CUSTOMIZE_PAGE = routeKeyCustomize, customizeEdit = routeKeyCustomize;
    /**
     * Each pair from here through intendedUsePage names one of the eight EditMutiCheckActivity
     * keys, so every one of them yields a Route with that class and code 0.
     */
    public static String tradeSelect = routeKeyEditMutiCheck1000005, tradePage = routeKeyEditMutiCheck1000005;
    public static String jobsSelect = routeKeyEditMutiCheck1000007, jobsPage = routeKeyEditMutiCheck1000007;
    public static String eduLevelSelect = routeKeyEditMutiCheck1000012, eduLevelPage = routeKeyEditMutiCheck1000012;
    public static String emotionSelect = routeKeyEditMutiCheck1000013, emotionPage = routeKeyEditMutiCheck1000013;
    public static String bodyStampSelect = routeKeyEditMutiCheck1000016, bodyStampPage = routeKeyEditMutiCheck1000016;
    public static String monthlyGradeSelect = routeKeyEditMutiCheck1000017, monthlyGradePage = routeKeyEditMutiCheck1000017;
    public static String favoriteObjectSelect = routeKeyEditMutiCheck1000018, favoriteObjectPage = routeKeyEditMutiCheck1000018;
    public static String intendedUseSelect = routeKeyEditMutiCheck1000019, intendedUsePage = routeKeyEditMutiCheck1000019;
    public static String signatureEdit = routeKeyEditInput1000021, signatureEditPage = routeKeyEditInput1000021;
    public static String companyEdit = routeKeyEditInput1000027, companyEditPage = routeKeyEditInput1000027;
    /**
     * petEdit and petEditPage copy the same key as topicEdit, "1000006", so they open
     * EditHotChatActivity. "1000009" also maps to that class but has no alias.
     */
    public static String petEdit = routeKeyEditHotChat1000006, petEditPage = routeKeyEditHotChat1000006, editIntroducePage = routeKeyEditInput1000050;
    // Special pids UrlRouter handles itself (the keys the table holds without a route).
    public static String routeRecharge = routeKey2000000, flowerShop = routeKey2000000, routeSocialCenter = routeKey1000002;
    /**
     * Unlike the two keys beside it, routeToMainPage copies "1000000", which does have an entry:
     * AppointmentActivity with code 0.
     */
    public static String routeToMainPage = routeKeyAppointment, routeToMainPageTab = routeKey1000064, routeToMainPageIndex = routeKey1000066;
    /**
     * MAIN_PAGE copies routeToMainPage, which itself copies routeKeyAppointment, so the chain
     * resolves to "1000000". This only works because routeToMainPage is declared on an earlier
     * line.
     */
    public static String MAIN_PAGE = routeToMainPage, mainPage = routeToMainPage, socialPageId = routeKeyAppointment;
    /**
     * The only non-numeric key that registerAll uses. It maps to RegisterAvatarActivity with
     * request code 0.
     */
    public static String CARTOON_AVATAR = "cartoonAvatar";
    // No activity of the program answers this name (find returns null).
    public static String CARD_ENTRY = "CARD_ENTRY";
    // Ids of pages that hide the audio float window (BaseActivity); none of them is in this program.
    public static String ACTIVITY_SOUP = "ACTIVITY_SOUP", ACTIVITY_VOICE_PUBLISH = "ACTIVITY_VOICE_PUBLISH", ACTIVITY_CHAT_DETAIL = "ACTIVITY_CHAT_DETAIL";
    public static String ACTIVITY_GROUP_CHAT = "ACTIVITY_GROUP_CHAT", ACTIVITY_TSO = "ACTIVITY_TSO", ACTIVITY_NEARBY_FRIENDS = "ACTIVITY_NEARBY_FRIENDS";
    public static String ACTIVITY_TEXT_CHAT = "ACTIVITY_TEXT_CHAT", ACTIVITY_CHAT_INTRO = "ACTIVITY_CHAT_INTRO", ACTIVITY_CHAT_GREETING = "ACTIVITY_CHAT_GREETING";

    /**
     * Empty until registerAll fills it, and static, so one table serves every caller. It is
     * private, and registerAll is the only method that writes to it.
     */
    private static HashMap<String, Route> routes = new HashMap<>();

    /**
     * Returns the stored Route for the key. It returns null for a key registerAll never puts, for
     * any key before registerAll has first run, and for a null key, since HashMap allows null
     * lookups. For example, find(routeKeyMineEdit) returns the Route with
     * RequestCodes.requestMineEdit and MineEditNewActivity. The returned Route is the object held
     * in the table, so changing its public fields affects later lookups until registerAll runs
     * again.
     */
    public static Route find(String key) {
        return routes.get(key);
    }

    /**
     * Rebuilds the table from the current values of the key fields, pairing each key with a new
     * Route. A later put with an equal key would replace an earlier one, but every key used here
     * is a different string, so the table ends with one entry per put.
     */
    public static void registerAll() {
        // Clearing first means a repeat call ends with the same entries instead of adding to them.
        // Any Route objects handed out before the call are no longer the ones stored.
        routes.clear();
        routes.put(routeKeyAppointment, new Route(0, AppointmentActivity.class));
        //国籍
        routes.put(routeKeyEditCountry, new Route(0, EditCountryActivity.class));
        //编辑
        routes.put(routeKeyMineEdit, new Route(RequestCodes.requestMineEdit, MineEditNewActivity.class));
        //名字
        routes.put(routeKeyEditNickName, new Route(0, EditNickNameActivity.class));
        // EditInputActivity is registered under four keys, all with code 0: "1000050" here, and
        // "1000021", "1000027" and "1000043" below.
        routes.put(routeKeyEditInput1000050, new Route(0, EditInputActivity.class));
        routes.put(routeKeyEditMutiCheck1000005, new Route(0, EditMutiCheckActivity.class));
        //热聊风格
        routes.put(routeKeyEditHotChat1000006, new Route(0, EditHotChatActivity.class));
        routes.put(routeKeyEditMutiCheck1000007, new Route(0, EditMutiCheckActivity.class));
        //学校
        routes.put(routeKeyEditSchool, new Route(0, EditSchoolActivity.class));
        routes.put(routeKeyEditHotChat1000009, new Route(0, EditHotChatActivity.class));
        routes.put(routeKeyEditTags1000010, new Route(0, EditTagsActivity.class));
        routes.put(routeKeyEditTags1000011, new Route(0, EditTagsActivity.class));
        routes.put(routeKeyEditMutiCheck1000012, new Route(0, EditMutiCheckActivity.class));
        routes.put(routeKeyEditMutiCheck1000013, new Route(0, EditMutiCheckActivity.class));
        //偏好
        routes.put(routeKeyCustomize, new Route(0, CustomizeActivity.class));
        routes.put(routeKeyEditMutiCheck1000016, new Route(0, EditMutiCheckActivity.class));
        routes.put(routeKeyEditMutiCheck1000017, new Route(0, EditMutiCheckActivity.class));
        routes.put(routeKeyEditMutiCheck1000018, new Route(0, EditMutiCheckActivity.class));
        routes.put(routeKeyEditMutiCheck1000019, new Route(0, EditMutiCheckActivity.class));
        routes.put(routeKeyEditInput1000021, new Route(0, EditInputActivity.class));
        // Routes that take a RequestCodes value are the minority; most entries here pass the
        // literal 0.
        routes.put(routeKeyMatchList, new Route(RequestCodes.requestMatchList, MatchListActivity.class));
        //聊天界面
        routes.put(routeKeyIMChat, new Route(RequestCodes.requestIMChat, IMChatActivity.class));
        //注册完善基本信息
        routes.put(routeKeyRegisterInfo, new Route(RequestCodes.requestRegisterInfo, RegisterInfoActivity.class));
        //她内页
        routes.put(routeKeyTaInfo, new Route(RequestCodes.requestTaInfo, TaInfoActivity.class));
        // companyEdit and companyEditPage are the aliases for this key.
        routes.put(routeKeyEditInput1000027, new Route(0, EditInputActivity.class));

        // This key has the aliases GRADE_PAGE and VIP_LEVEL. It is one of the routes registered
        // with code 0.
        routes.put(routeKeyUserLevel, new Route(0, UserLevelActivityV2.class));

//        VIP权益
        routes.put(routeKeyVipPrivilege, new Route(RequestCodes.requestVipPrivilege, VipPrivilegeActivityV2.class));

        // The first of three keys for WebViewActivity. "1000037" and "1000047" below map to the
        // same class with the same code.
        routes.put(routeKeyWebView1000029, new Route(0, WebViewActivity.class));

        // One of the few routes that carries a RequestCodes value. The SETTING alias reaches it.
        routes.put(routeKeySetting, new Route(RequestCodes.requestSetting, SettingActivity.class));
        //图片裁减
        routes.put(routeKeyImageClip, new Route(0, ImageClipAvtivity.class));
        //视频裁减
        routes.put(routeKeyVideoClip, new Route(0, VideoClipActivity.class));
        //邀请好友
        routes.put(routeKeyInvite, new Route(0, InviteActivity.class));
        routes.put(routeKeyWebView1000037, new Route(0, WebViewActivity.class));
        //阅后即焚

        routes.put(routeKeyBurnAfterReaded, new Route(0, BurnAfterReadedActivity.class));
        //选择图片批次
        routes.put(routeKeyPhotoPicker, new Route(0, PhotoPickerActivity.class));
        //图片预览
        routes.put(routeKeyPhotoPickeBrowser, new Route(0, PhotoPickeBrowserActivity.class));
        // No alias field copies "1000043", so callers reach it through routeKeyEditInput1000043 or
        // the string itself.
        routes.put(routeKeyEditInput1000043, new Route(0, EditInputActivity.class));
        //选择匹配模式
        routes.put(routeKeyChooseMatchModel, new Route(0, ChooseMatchModelActivity.class));
        // MATCH_SUCCESS and matchResultPage are the aliases for this key.
        routes.put(routeKeyMatchTwo, new Route(0, MatchTwoActivity.class));
        //图片预览
        routes.put(routeKeyImageBrowse, new Route(0, ImageBrowseActivity.class));
        routes.put(routeKeyWebView1000047, new Route(0, WebViewActivity.class));
        //发表聊天去图片
        routes.put(routeKeySendPhoto, new Route(0, SendPhotoActivity.class));
        //发表聊天去视频
        routes.put(routeKeySendVideo, new Route(0, SendVideoActivity.class));
        //录制语音
        routes.put(routeKeyAudioRecord, new Route(0, AudioRecordActivity.class));
        routes.put(routeKeyFriendField, new Route(0, FriendFieldActivity.class));

        routes.put(routeKeyMediaBrowser, new Route(0, MediaBrowserActivity.class));

        routes.put(routeKeySearchNear, new Route(0, SearchNearActivity.class));

        //发布
        routes.put(routeKeyPublish, new Route(RequestCodes.requestPublish, PublishActivityVer2.class));
        //剪切视频
        routes.put(routeKeyCutVideo, new Route(0, CutVideoActivity.class));

        routes.put(routeKeyTaOpus, new Route(0, TaOpusActivity.class));

        //作品详情页
        routes.put(routeKeyOpusDetail, new Route(RequestCodes.requestOpusDetail, OpusDetailActivity.class));
        //通知列表
        routes.put(routeKeyOpusNotify, new Route(RequestCodes.requestOpusNotify, OpusNotifyActivity.class));
        //心情列表
        routes.put(routeKeyMood, new Route(RequestCodes.requestMood, MoodActivity.class));
        //评论列表
        routes.put(routeKeyComment, new Route(RequestCodes.requestComment, CommentActivity.class));
        //点赞列表
        routes.put(routeKeyOpusLikeList, new Route(RequestCodes.requestOpusLikeList, OpusLikeListActivity.class));
        //邂逅我
        routes.put(routeKeyMeetMe, new Route(RequestCodes.requestMeetMe, MeetMeActivity.class));

        //视频自动播放
        routes.put(routeKeyAutoPlay, new Route(0, AutoPlayActivity.class));

        //话题
        routes.put(routeKeyTopic, new Route(RequestCodes.requestTopic, TopicActivity.class));
        //话题搜索
        routes.put(routeKeyTopicSearch1000067, new Route(RequestCodes.requestTopicSearch, TopicSearchActivity.class));
        // Same activity as the entry above but a different request code, so the two Routes differ
        // only in requestCode.
        routes.put(routeKeyTopicSearch1000072, new Route(RequestCodes.requestTopicSearchHistory, TopicSearchActivity.class));

        //个人主页作品浏览
        routes.put(routeKeyOpusBrowser, new Route(0, OpusBrowserActivity.class));
        //发表时图片浏览
        routes.put(routeKeyPublishImageBrowse, new Route(0, PublishImageBrowseActivity.class));
        //语音选择器
        routes.put(routeKeyVoicePicker, new Route(0, VoicePickerActivity.class));

        //vip购买
        routes.put(routeKeyPurchaseVip, new Route(RequestCodes.requestPurchaseVip, PurchaseVipActivity.class));

        // The call-related routes from here to the MatchDialog entry all carry request code 0.
        routes.put(routeKeyMatchCallMain, new Route(0, MatchCallMainActivity.class));

        routes.put(routeKeyCalling, new Route(0, CallingActivity.class));
        routes.put(routeKeyCallEnd, new Route(0, CallEndActivity.class));
        routes.put(routeKeyFriendsCall, new Route(0, FriendsCallActivity.class));
        // No alias field copies "2000006", so callers reach it only through routeKeyMatchDialog or
        // the string itself.
        routes.put(routeKeyMatchDialog, new Route(0, MatchDialogActivity.class));
        routes.put(CARTOON_AVATAR, new Route(0, RegisterAvatarActivity.class));

    }

    /**
     * A static nested class, so a Route can be created without an ActivityRoutes instance. It
     * stores no key, only a request code and an activity class. That is why routes sharing both
     * values cannot be told apart.
     */
    public static class Route {
        /**
         * This is 0 for most routes. The rest take a named value from RequestCodes, for example
         * routeKeyMineEdit with RequestCodes.requestMineEdit. What a code of 0 means is left to
         * the code that calls find.
         */
        public int requestCode;
        /**
         * Declared as a plain Class, so the compiler accepts any class here. Every value
         * registerAll passes is one of the imported activity classes.
         */
        public Class activityClass;

        public Route(int requestCode, Class activityClass) {
            this.requestCode = requestCode;
            this.activityClass = activityClass;
        }
    }
}
