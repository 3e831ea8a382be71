/*
 * Declares the Retrofit endpoints of the social backend, one request per annotated method. Each
 * "?r=1.8.0/..." string is a relative reference that starts with a query, so it keeps the scheme,
 * host and path of the Retrofit base URL and replaces only the query with the route. GET methods
 * carry one "req" query value, which callers build with ApiConfig.sign: the param object is
 * wrapped with the common fields and sign code, then Base64-encoded. Multipart POSTs take a
 * PartMap, which ApiConfig.buildMultipartBody fills with one "req" part holding the same wrapped
 * JSON, not encoded. Observable methods send a request on each subscription and need an RxJava
 * call adapter on the Retrofit instance. Call methods run on execute() or enqueue(), once per Call
 * unless it is cloned.
 */
package app.api;

import com.elnenor.socialitylib.audiorecord.AmbientSoundList;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchLikeInfo;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;
import com.elnenor.socialitylib.bean.chatmodel.GradualGiftModel;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.bean.chatmodel.UserGreetMsgModel;
import com.elnenor.socialitylib.bean.chatmodel.UserRelationModel;
import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.bean.discovery.IgnoreResult;
import com.elnenor.socialitylib.bean.discovery.MeetMeInfo;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyCommentInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyLikeList;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.discovery.OpusInfo;
import com.elnenor.socialitylib.bean.discovery.OpusLikeListInfo;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementDropReasons;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.levelinfo.InviteInfo;
import com.elnenor.socialitylib.bean.levelinfo.LevelInfo;
import com.elnenor.socialitylib.bean.mine.BodyStamp;
import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.EduLevel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.IntentUse;
import com.elnenor.socialitylib.bean.mine.JobsInfo;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.bean.mine.Salary;
import com.elnenor.socialitylib.bean.mine.SchoolData;
import com.elnenor.socialitylib.bean.mine.TradeInfo;
import com.elnenor.socialitylib.bean.mine.VoiceInfo;
import com.elnenor.socialitylib.bean.pay.CreateOrderInfo;
import com.elnenor.socialitylib.bean.recommandvoice.RecommandVoiceListInfo;
import com.elnenor.socialitylib.bean.register.AppSideUserInfo;
import com.elnenor.socialitylib.bean.register.RegisterBannerInfo;
import com.elnenor.socialitylib.bean.settinginfo.SettingInfo;
import com.elnenor.socialitylib.bean.topic.TopicInfo;
import com.elnenor.socialitylib.bean.topic.TopicRankInfo;
import com.elnenor.socialitylib.bean.topic.TopicSearchInfo;
import com.elnenor.socialitylib.bean.vip.VipPage;
import com.elnenor.socialitylib.bean.vip.VipSubscribeInfo;
import com.elnenor.socialitylib.bean.voicecall.MatchingPoolInfo;
import com.elnenor.socialitylib.bean.voicecall.VoiceAppID;
import com.elnenor.socialitylib.bean.voicecall.VoiceMatchInfo;
import com.elnenor.socialitylib.bean.voicecall.VoiceToken;
import com.elnenor.socialitylib.publish.data.PublishInfo;
import com.imsdk.mqtt.entity.TimTokenInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 接口统一
 */

public interface ApiService {

    //========================================发现页start===========================================

    /**
     * 获取推荐列表
     */
    @GET("?r=1.8.0/article/recommend/get-list")
    Observable<BaseModel<OpusInfo>> getRecommendList(@Query("req") String params);

    /**
     * 作品详情
     */
    @GET("?r=1.8.0/article/article/article-detailed")
    Observable<BaseModel<OpusDetailInfo>> getArticleDetail(@Query("req") String params);

    /**
     * 点赞
     */
    @Multipart
    @POST("?r=1.8.0/article/like/click-like")
    Observable<BaseModel<OpusDetailInfo.LikeInfo>> clickLike(@PartMap Map<String, RequestBody> map);

    /**
     * 点赞
     */
    @Multipart
    @POST("?r=1.8.0/article/like/click-like")
    Call<BaseModel<OpusDetailInfo.LikeInfo>> clickLikeCall(@PartMap Map<String, RequestBody> map);

    /**
     * 作品点赞列表
     */
    @GET("?r=1.8.0/article/like/get-like-list")
    Observable<BaseModel<OpusLikeListInfo>> getLikeList(@Query("req") String params);

    /**
     * 作品发言列表
     */
    @GET("?r=1.8.0/article/comment/get-comment-list")
    Observable<BaseModel<NotifyCommentInfo>> getCommentList(@Query("req") String params);

    /**
     * 评论一条作品
     */
    @Multipart
    @POST("?r=1.8.0/article/comment/create-comment")
    Observable<BaseModel<CommentInfo>> createComment(@PartMap Map<String, RequestBody> map);

    //========================================发现页end=============================================

    //========================================互动页面start===========================================

    /**
     * 获得好友和非好友信息
     */
    @Multipart
    @POST("?r=1.8.0/friend/friend/get-friend-ship")
    Observable<BaseModel<UserRelationModel>> getFriendShip(@PartMap Map<String, RequestBody> map);

    /**
     * 获得好友
     */
    @Multipart
    @POST("?r=1.8.0/friend/friend/get-friend-list")
    Observable<BaseModel<EngagementListModel>> getFriendList(@PartMap Map<String, RequestBody> map);

    /**
     * 获得好友
     */
    @Multipart
    @POST("?r=1.8.0/friend/friend/get-friend-list")
    Call<BaseModel<EngagementListModel>> getFriendListCall(@PartMap Map<String, RequestBody> map);

    /**
     * 获得陌生人
     */
    @Multipart
    @POST("?r=1.8.0/friend/friend/get-stranger-list")
    Observable<BaseModel<EngagementListModel>> getStrangerList(@PartMap Map<String, RequestBody> map);

    /**
     * 获得陌生人
     */
    @Multipart
    @POST("?r=1.8.0/friend/friend/get-stranger-list")
    Call<BaseModel<EngagementListModel>> getStrangerListCall(@PartMap Map<String, RequestBody> map);

    /**
     * 标记陌生人已读
     */
    @Multipart
    @POST("?r=1.8.0/friend/friend/set-stranger-readed")
    Observable<BaseModel<Object>> setStrangerRead(@PartMap Map<String, RequestBody> params);

    /**
     * 标记好友已读
     */
    @Multipart
    @POST("?r=1.8.0/friend/friend/set-friend-readed")
    Observable<BaseModel<Object>> setFriendRead(@PartMap Map<String, RequestBody> params);

    /**
     * 赠送礼物
     */
    @Multipart
    @POST("?r=1.8.0/gift/gift/giving")
    Observable<BaseModel<GradualGiftModel>> sendGift(@PartMap Map<String, RequestBody> params);

    /**
     * 获取礼物列表
     */
    @Multipart
    @POST("?r=1.8.0/gift/gift/gifts")
    Observable<BaseModel<ArrayList<IMChatGiftsModel>>> getGiftList(@PartMap Map<String, RequestBody> params);

//========================================互动页面end===========================================

    //===================================注册start============================================

    /**
     * 获取轮播 banner 数据
     */
    @GET("?r=1.8.0/common/carousel/get-carousel-list")
    Call<BaseModel<ArrayList<RegisterBannerInfo>>> getCarouselListCall(@Query("req") String params);

    /**
     * 获取放弃原因
     */
    @GET("?r=1.8.0/matching/index/get-drop-reasons")
    Observable<BaseModel<ArrayList<EngagementDropReasons>>> getDropReasons(@Query("req") String map);

    /**
     * 创建或修改个人信息
     */
    @Multipart
    @POST("?r=1.8.0/user/user/save-user-datum")
    Observable<BaseModel<Object>> saveUserData(@PartMap Map<String, RequestBody> params);

    /**
     * 新增过滤话题
     */
    @Multipart
    @POST("?r=1.8.0/topic/topic/add-filter-topic")
    Observable<BaseModel<Object>> addFilterTopic(@PartMap Map<String, RequestBody> params);

    /**
     * 获得二次元素材列表
     */
    @GET("?r=1.8.0/user/cartoon-icon/material")
    Observable<BaseModel<RegisterAvatarInfo>> getCartoonMaterial(@Query("req") String params);

    /**
     * 保存二次元
     */
    @Multipart
    @POST("?r=1.8.0/user/cartoon-icon/save")
    Observable<BaseModel<Object>> saveCartoonIcon(@PartMap Map<String, RequestBody> params);

    /**
     * 将用户头像转为作品
     */
    @Multipart
    @POST("?r=1.8.0/article/article/user-icon-to-art")
    Observable<BaseModel<Object>> convertUserIconToArticle(@PartMap Map<String, RequestBody> params);

    /**
     * 提交用户认证信息
     */
    @Multipart
    @POST("?r=1.8.0/user/user-authentication/add-user-authentication-info")
    Observable<BaseModel<Object>> addUserAuthenticationInfo(@PartMap Map<String, RequestBody> params);


    //===================================注册end============================================

    //===================================Mine个人主页=============================================

    /**
     * 获取个人信息
     */
    @GET("?r=1.8.0/user/user/get-user-info")
    Observable<BaseModel<MineInfo>> getUserInfo(@Query("req") String params);

    /**
     * Same GET route and response type as getUserInfo, but it returns a Call, so the caller
     * chooses between a blocking execute() and an async enqueue(). A second execute on the same
     * Call throws IllegalStateException, so retries need clone().
     */
    @GET("?r=1.8.0/user/user/get-user-info")
    Call<BaseModel<MineInfo>> getUserInfoCall(@Query("req") String params);

    /**
     * Builds exactly the same request as getUserInfoCall. Either method can be used, and a change
     * to the route or the response type has to be made in both.
     */
    @GET("?r=1.8.0/user/user/get-user-info")
    Call<BaseModel<MineInfo>> fetchUserInfoCall(@Query("req") String params);

    /**
     * 获取侧边栏用户信息
     */
    @GET("?r=1.8.0/user/user/get-sidebar-info")
    Call<BaseModel<AppSideUserInfo>> getSidebarInfoCall(@Query("req") String params);

    /**
     * 获得二次元设定
     */
    @GET("?r=1.8.0/user/cartoon-icon/info")
    Call<BaseModel<MineInfo.CartoonInfo>> getCartoonInfoCall(@Query("req") String params);

    /**
     * 保持用户活跃
     */
    @GET("?r=1.8.0/user/alive/keep")
    Observable<BaseModel<Object>> keepUserAlive(@Query("req") String params);

    /**
     * 获取身份情绪
     */
    @GET("?r=1.8.0/user/user/get-emotion")
    Observable<BaseModel<ArrayList<Emotion>>> getEmotions(@Query("req") String params);

    /**
     * 获取他/她的主页
     */
    @GET("?r=1.8.0/user/user/get-his-info")
    Observable<BaseModel<MineInfo>> getHisInfo(@Query("req") String params);

    /**
     * 上报主动下线
     */
    @GET("?r=1.8.0/user/alive/out")
    Observable<BaseModel<Object>> reportUserOffline(@Query("req") String params);

    /**
     * 获取用户情绪
     */
    @GET("?r=1.8.0/user/mood/user-mood")
    Observable<BaseModel<MoodInfo>> getUserMood(@Query("req") String params);

    /**
     * 选择用户情绪
     */
    @Multipart
    @POST("?r=1.8.0/user/mood/choose-mood")
    Observable<BaseModel<MoodInfo>> chooseMood(@PartMap Map<String, RequestBody> params);

    /**
     * 设置我的主页背景
     */
    @Multipart
    @POST("?r=1.8.0/media/media-user/update-main-image")
    Observable<BaseModel<Object>> updateMainImage(@PartMap Map<String, RequestBody> params);


    //===================================语音匹配=================================================

    /**
     * 放入语音匹配池
     */
    @FormUrlEncoded
    @Headers("Content-type: application/x-www-form-urlencoded")
    @POST
    Observable<MatchingPoolInfo> postMatchingPoolByUrl(@Url String url, @FieldMap Map<String, String> map);


    /**
     * 获取声网平台配置
     */
    @GET("?r=1.8.0/common/agora/config")
    Observable<BaseModel<VoiceAppID>> getAgoraConfig(@Query("req") String params);


    /**
     * 获取声网平台token
     */
    @Multipart
    @POST("?r=1.8.0/common/agora/token")
    Observable<BaseModel<VoiceToken>> getAgoraToken(@PartMap Map<String, RequestBody> params);

    /**
     * 添加语音通话记录
     */
    @Multipart
    @POST("?r=1.8.0/voicecall/voice-call-record/add")
    Observable<BaseModel<Object>> addVoiceCallRecord(@PartMap Map<String, RequestBody> params);

    /**
     * 扣除语音通话次数
     */
    @Multipart
    @POST("?r=1.8.0/voicecall/voice-call-record/deduct-use-times")
    Observable<BaseModel<Object>> deductVoiceCallTimes(@PartMap Map<String, RequestBody> params);

    /**
     * 推荐内容点喜欢
     */
    @Multipart
    @POST("?r=1.8.0/article/recommend/like")
    Observable<BaseModel<MeetTaInfo>> likeRecommendArticle(@PartMap Map<String, RequestBody> params);


    /**
     * 过滤语音
     */
    @Multipart
    @POST("?r=1.8.0/article/recommend/filter-voice")
    Call<BaseModel<Object>> filterVoice(@PartMap Map<String, RequestBody> params);


    /**
     * 获取用户匹配信息
     */
    @GET("?r=1.8.0/voicecall/voice-call-record/get-match-info")
    Observable<BaseModel<VoiceMatchInfo>> getVoiceMatchInfo(@Query("req") String params);

    //===================================语音推荐=================================================

    /**
     * 获取推荐语音列表
     */
    @GET("?r=1.8.0/article/recommend/get-voice-list")
    Call<BaseModel<RecommandVoiceListInfo>> getRecommendVoiceListCall(@Query("req") String params);


//================================个人信息编辑（非注册流程）===============================================

    /**
     * 行业列表
     */
    @GET("?r=1.8.0/user/user-work/get-work-industry-list")
    Observable<BaseModel<ArrayList<TradeInfo>>> getWorkIndustryList(@Query("req") String params);


    /**
     * 职位列表
     */
    @GET("?r=1.8.0/user/user-work/get-work-jobs-list")
    Observable<BaseModel<ArrayList<JobsInfo>>> getWorkJobsList(@Query("req") String params);

    /**
     * 用户标签内容
     */
    @GET("?r=1.8.0/tags/tag/get-tag-list")
    Observable<BaseModel<ArrayList<MineCatInfo>>> getTagList(@Query("req") String params);

    /**
     * 获取意向用途
     */
    @GET("?r=1.8.0/user/user/get-intended-use")
    Observable<BaseModel<ArrayList<IntentUse>>> getIntendedUse(@Query("req") String params);

    /**
     * 删除语音介绍
     */
    @Multipart
    @POST("?r=1.8.0/user/user/del-voice-introduce")
    Observable<BaseModel<Object>> deleteVoiceIntroduce(@PartMap Map<String, RequestBody> params);

    /**
     * 上传语音介绍
     */
    @Multipart
    @POST("?r=1.8.0/user/user/add-voice-introduce")
    Observable<BaseModel<VoiceInfo>> addVoiceIntroduce(@PartMap Map<String, RequestBody> params);

    /**
     * 获取学历列表
     */
    @GET("?r=1.8.0/user/user/get-edu-level")
    Observable<BaseModel<ArrayList<EduLevel>>> getEduLevels(@Query("req") String params);

    /**
     * 学校列表
     */
    @GET("?r=1.8.0/user/school/school-list")
    Observable<BaseModel<SchoolData>> getSchoolList(@Query("req") String params);

    /**
     * 获取薪资范围
     */
    @GET("?r=1.8.0/user/user/get-salary")
    Observable<BaseModel<ArrayList<Salary>>> getSalaryList(@Query("req") String params);

    /**
     * 获取宠物列表
     */
    @GET("?r=1.8.0/user/user-pet/get-pet-list")
    Observable<BaseModel<ArrayList<EditPetList>>> getPetList(@Query("req") String params);

//===================================打招呼====================================================

    /**
     * 处理匹配用户
     */
    @Multipart
    @POST("?r=1.8.0/matching/index/handle-user")
    Observable<BaseModel<IgnoreResult>> handleMatchingUser(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST of the selection to matching/index/select. The reply data is read into
     * MatchLikeInfo through the BaseModel wrapper. A null map, or a null value inside it, makes
     * Retrofit throw IllegalArgumentException before anything is sent.
     */
    @Multipart
    @POST("?r=1.8.0/matching/index/select")
    Observable<BaseModel<MatchLikeInfo>> selectMatch(@PartMap Map<String, RequestBody> params);

    /**
     * 执行匹配
     */
    @Multipart
    @POST("?r=1.8.0/matching/index/auto-match")
    Call<BaseModel<SayHiInfo>> autoMatchCall(@PartMap Map<String, RequestBody> params);

    /**
     * 获取广告列表
     */
    @GET("?r=1.8.0/matching/index/get-ad-list")
    Observable<BaseModel<MatchOppSexInfo>> getAdList(@Query("req") String params);

    /**
     * 获取推荐好友
     */
    @GET("?r=1.8.0/matching/index/get-recommend-friends")
    Observable<BaseModel<MatchOppSexInfo>> getRecommendFriends(@Query("req") String params);

    /**
     * 获取被喜欢列表
     */
    @GET("?r=1.8.0/matching/index/get-be-liked-list")
    Observable<BaseModel<MeetMeInfo>> getBeLikedList(@Query("req") String params);

    /**
     * 获取推荐异性
     */
    @GET("?r=1.8.0/matching/index/get-recommend-opp-sex")
    Observable<BaseModel<MatchOppSexInfo>> getRecommendOppSex(@Query("req") String params);


    /**
     * 上报坐标
     */
    @Multipart
    @POST("?r=1.8.0/matching/index/post-coordinates")
    Observable<BaseModel<Object>> postCoordinates(@PartMap Map<String, RequestBody> params);

    /**
     * 取消匹配
     */
    @Multipart
    @POST("?r=1.8.0/matching/index/cancel-matched")
    Observable<BaseModel<Object>> cancelMatched(@PartMap Map<String, RequestBody> params);

    /**
     * 获取打招呼语
     */
    @GET("?r=1.8.0/user/user-greet/get-greet-by-user-id")
    Observable<BaseModel<UserGreetMsgModel>> getGreetByUserId(@Query("req") String params);

    /**
     * 更新打招呼语
     */
    @Multipart
    @POST("?r=1.8.0/user/user-greet/add-or-update-greet-info")
    Observable<BaseModel<Object>> addOrUpdateGreetInfo(@PartMap Map<String, RequestBody> params);


    /**
     * 获得用户收到的评论
     */
    @GET("?r=1.8.0/article/inform/get-inform-comment-list")
    Observable<BaseModel<NotifyCommentInfo>> getInformCommentList(@Query("req") String params);

    /**
     * 获得用户收到的赞
     */
    @GET("?r=1.8.0/article/inform/get-inform-like-list")
    Observable<BaseModel<NotifyLikeList>> getInformLikeList(@Query("req") String params);


//==================================举报,黑名单====================================

    /**
     * 获得举报类型
     */
    @GET("?r=1.8.0/friend/report/types")
    Observable<BaseModel<ArrayList<ReportData>>> getReportTypes(@Query("req") String params);

    /**
     * 发起举报
     */
    @Multipart
    @POST("?r=1.8.0/friend/report/create")
    Observable<BaseModel<Object>> createReport(@PartMap Map<String, RequestBody> params);


    //==================================等级====================================

    /**
     * 获取 VIP 与等级
     */
    @GET("?r=1.8.0/user/grade/get-vip-and-grade")
    Observable<BaseModel<LevelInfo>> getVipAndGrade(@Query("req") String params);


    //==================================热门话题====================================

    /**
     * 获取用户入驻话题
     */
    @GET("?r=1.8.0/user/user-hot-chat-topic/get-user-hot-topic-or-hot-topic-list")
    Observable<BaseModel<ArrayList<HotChatTopic>>> getUserHotTopicList(@Query("req") String params);

    /**
     * 获取热门话题
     */
    @GET("?r=1.8.0/user/user-hot-chat-topic/get-hot-topic")
    Observable<BaseModel<ArrayList<HotChatTopic>>> getHotTopicList(@Query("req") String params);

    /**
     * 搜索话题
     */
    @GET("?r=1.8.0/topic/topic/search-title")
    Observable<BaseModel<ArrayList<TopicSearchInfo>>> searchTopicTitle(@Query("req") String params);

    /**
     * 设置头像显示类型
     */
    @Multipart
    @POST("?r=1.8.0/friend/friend/set-show-icon-type")
    Observable<BaseModel<Object>> setShowIconType(@PartMap Map<String, RequestBody> params);

    /**
     * 获取用户设置
     */
    @GET("?r=1.8.0/user/intercalate/get-user-intercalate")
    Observable<BaseModel<SettingInfo>> getIntercalateSettings(@Query("req") String params);

    /**
     * 新增或修改用户设置
     */
    @Multipart
    @POST("?r=1.8.0/user/intercalate/add-or-up-date-info")
    Observable<BaseModel<Object>> addOrUpdateIntercalateInfo(@PartMap Map<String, RequestBody> params);

    /**
     * 删除作品
     */
    @Multipart
    @POST("?r=1.8.0/article/article/destroy")
    Observable<BaseModel<Object>> destroyArticle(@PartMap Map<String, RequestBody> params);

    /**
     * 设置作品置顶
     */
    @Multipart
    @POST("?r=1.8.0/article/article/set-top")
    Observable<BaseModel<Object>> setArticleTop(@PartMap Map<String, RequestBody> params);

    /**
     * 获取个人发布的列表
     */
    @GET("?r=1.8.0/article/article/personage-article")
    Observable<BaseModel<List<OpusDetailInfo>>> getPersonageArticles(@Query("req") String params);

    /**
     * 评论删除
     */
    @Multipart
    @POST("?r=1.8.0/article/comment/delete-comment")
    Observable<BaseModel<Object>> deleteComment(@PartMap Map<String, RequestBody> params);


    /**
     * 获得身材印记
     */
    @GET("?r=1.8.0/user/user/get-body-stamp")
    Observable<BaseModel<ArrayList<BodyStamp>>> getBodyStamps(@Query("req") String params);

    /**
     * 添加设备信息
     */
    @Multipart
    @POST("?r=1.8.0/user/user-facility/add-facility-info")
    Observable<BaseModel<Object>> addFacilityInfo(@PartMap Map<String, RequestBody> params);


    /**
     * 添加设备信息
     */
    @Multipart
    @POST("?r=1.8.0/user/user-facility/add-facility-info")
    Call<BaseModel<Object>> addFacilityInfoCall(@PartMap Map<String, RequestBody> params);

    /**
     * 获取 TIM 用户签名
     */
    @GET("?r=1.8.0/common/tim/usersig")
    Call<BaseModel<TimTokenInfo>> getTimUserSigCall(@Query("req") String params);

    /**
     * 发布作品
     */
    @Multipart
    @POST("?r=1.8.0/article/article/create")
    Call<BaseModel<PublishInfo>> createArticleCall(@PartMap Map<String, RequestBody> params);

    /**
     * 获取分享邀请链接
     */
    @GET("?r=1.8.0/common/share-invite/get-share-invite-url")
    Call<BaseModel<InviteInfo>> getShareInviteUrlCall(@Query("req") String params);

    /**
     * 获取分享邀请链接
     */
    @GET("?r=1.8.0/common/share-invite/get-share-invite-url")
    Observable<BaseModel<InviteInfo>> getShareInviteUrl(@Query("req") String params);

    /**
     * 分享回调
     */
    @Multipart
    @POST("?r=1.8.0/common/share-invite/callback")
    Observable<BaseModel<Object>> shareInviteCallback(@PartMap Map<String, RequestBody> params);

    /**
     * 商店评价回调
     */
    @Multipart
    @POST("?r=1.8.0/common/shop-comment/callback")
    Observable<BaseModel<Object>> shopCommentCallback(@PartMap Map<String, RequestBody> params);



    /**
     * 获得vip套餐
     */
    @GET("?r=1.8.0/user/vip-member/get-vip-member-plans")
    Observable<BaseModel<VipSubscribeInfo>> getVipMemberPlans(@Query("req") String params);

    /**
     * 获取 VIP 页面信息
     */
    @GET("?r=1.8.0/user/vip-member/get-vip-member-page-info")
    Observable<BaseModel<VipPage>> getVipMemberPageInfo(@Query("req") String params);

    /**
     * 生成订单
     */
    @Multipart
    @POST("?r=1.8.0/user/vip-member/create-order")
    Observable<BaseModel<CreateOrderInfo>> createVipOrder(@PartMap Map<String, RequestBody> params);

    /**
     * 获取环境音列表
     */
    @GET("?r=1.8.0/user/ambient-sound/index")
    Observable<BaseModel<ArrayList<AmbientSoundList>>> getAmbientSounds(@Query("req") String params);

    /**
     * 按标题获取话题列表
     */
    @GET("?r=1.8.0/topic/topic/get-list-by-title")
    Observable<BaseModel<TopicInfo>> getTopicsByTitle(@Query("req") String params);

    /**
     * 获得话题排行
     */
    @GET("?r=1.8.0/topic/topic/get-topic-rank-list")
    Observable<BaseModel<TopicRankInfo>> getTopicRankList(@Query("req") String params);

    /**
     * 语音邀请反馈
     */
    @GET("?r=1.8.0/voicecall/invitation/feedback")
    Observable<BaseModel<Object>> submitVoiceInvitationFeedback(@Query("req") String params);

    /**
     * 更新偏好信息
     */
    @Multipart
    @POST("?r=1.8.0/user/dating-field/add-user-dating-field")
    Observable<BaseModel<Object>> addUserDatingField(@PartMap Map<String, RequestBody> params);


    /**
     * 获得用户偏好
     */
    @GET("?r=1.8.0/user/dating-field/list")
    Observable<BaseModel<ArrayList<FriendFieldInfo>>> getDatingFieldList(@Query("req") String params);

    /**
     * 讨厌文章
     */
    @Multipart
    @POST("?r=1.8.0/article/recommend/hate-article")
    Observable<BaseModel<Object>> hateArticle(@PartMap Map<String, RequestBody> params);



    // ---- The same endpoints under the names the presenters and managers call them by (as
    // getUserInfo/getUserInfoCall/fetchUserInfoCall above), with the body form each caller's
    // ApiConfig builder gives: a "req" query string or a "req" multipart part.

    @Multipart
    @POST("?r=1.8.0/friend/friend/add-friend")
    Observable<BaseModel<Object>> addFriend(@PartMap Map<String, RequestBody> params);

    /**
     * Same route as getSidebarInfoCall, but sent as a multipart POST with the "req" part instead
     * of a GET with the "req" query string. The caller must therefore build the map with
     * buildMultipartBody, not sign.
     */
    @Multipart
    @POST("?r=1.8.0/user/user/get-sidebar-info")
    Call<BaseModel<AppSideUserInfo>> appSideUserInfo(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST to voicecall cancel-match. The data is typed as Object, so the caller reads
     * only the BaseModel status fields.
     */
    @Multipart
    @POST("?r=1.8.0/voicecall/voice-call-record/cancel-match")
    Observable<BaseModel<Object>> cancelVoiceMatch(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST form of the cartoon-icon info route that getCartoonInfoCall reads by GET. It
     * returns a single-use Call.
     */
    @Multipart
    @POST("?r=1.8.0/user/cartoon-icon/info")
    Call<BaseModel<MineInfo.CartoonInfo>> cartoonInfo(@PartMap Map<String, RequestBody> params);

    /**
     * Sends the same request as createVipOrder. The reply data is read into CreateOrderInfo.
     */
    @Multipart
    @POST("?r=1.8.0/user/vip-member/create-order")
    Observable<BaseModel<CreateOrderInfo>> createOrder(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST to dating-field/list, with the reply data read into MineInfo. The converter
     * uses this generic type to decide how the JSON data is parsed.
     */
    @Multipart
    @POST("?r=1.8.0/user/dating-field/list")
    Call<BaseModel<MineInfo>> datingField(@PartMap Map<String, RequestBody> params);

    /**
     * Same route as deductVoiceCallTimes. Nothing is parsed from the data beyond the BaseModel
     * envelope.
     */
    @Multipart
    @POST("?r=1.8.0/voicecall/voice-call-record/deduct-use-times")
    Observable<BaseModel<Object>> deductCoins(@PartMap Map<String, RequestBody> params);

    /**
     * Same request as destroyArticle: a multipart POST whose "req" part names the article.
     */
    @Multipart
    @POST("?r=1.8.0/article/article/destroy")
    Observable<BaseModel<Object>> deleteOpus(@PartMap Map<String, RequestBody> params);

    /**
     * Same request as deleteVoiceIntroduce under another name.
     */
    @Multipart
    @POST("?r=1.8.0/user/user/del-voice-introduce")
    Observable<BaseModel<Object>> deleteVoice(@PartMap Map<String, RequestBody> params);

    /**
     * Posts to matching/index/cancel-matched, the same route as cancelMatched and dropUser.
     */
    @Multipart
    @POST("?r=1.8.0/matching/index/cancel-matched")
    Observable<BaseModel<Object>> dropEngagement(@PartMap Map<String, RequestBody> params);

    /**
     * Identical request to dropEngagement and cancelMatched. Only the method name differs.
     */
    @Multipart
    @POST("?r=1.8.0/matching/index/cancel-matched")
    Observable<BaseModel<Object>> dropUser(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST to the report-types route, which getReportTypes and getReportReasons read by
     * GET. The data is read into a list of ReportData.
     */
    @Multipart
    @POST("?r=1.8.0/friend/report/types")
    Observable<BaseModel<ArrayList<ReportData>>> fetchReports(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST form of the agora config route that getAgoraConfig reads by GET. The data is
     * read into VoiceAppID.
     */
    @Multipart
    @POST("?r=1.8.0/common/agora/config")
    Observable<BaseModel<VoiceAppID>> fetchVoiceAppId(@PartMap Map<String, RequestBody> params);

    /**
     * Same GET as getInformCommentList: comments received by the user, read into
     * NotifyCommentInfo.
     */
    @GET("?r=1.8.0/article/inform/get-inform-comment-list")
    Observable<BaseModel<NotifyCommentInfo>> getCommentNotifies(@Query("req") String params);

    /**
     * Same GET as getCommentList. The "req" value is Retrofit URL-encoded because the query is not
     * marked encoded.
     */
    @GET("?r=1.8.0/article/comment/get-comment-list")
    Observable<BaseModel<NotifyCommentInfo>> getComments(@Query("req") String params);

    /**
     * Same GET and response type as getEmotions.
     */
    @GET("?r=1.8.0/user/user/get-emotion")
    Observable<BaseModel<ArrayList<Emotion>>> getEmotionList(@Query("req") String params);

    /**
     * Multipart POST to gift/gift/gradual, a different route from sendGift's gift/gift/giving.
     * Both replies are read into GradualGiftModel.
     */
    @Multipart
    @POST("?r=1.8.0/gift/gift/gradual")
    Observable<BaseModel<GradualGiftModel>> getGradualGift(@PartMap Map<String, RequestBody> params);

    /**
     * Same GET as getGreetByUserId. The data is read into UserGreetMsgModel.
     */
    @GET("?r=1.8.0/user/user-greet/get-greet-by-user-id")
    Observable<BaseModel<UserGreetMsgModel>> getGreetMsg(@Query("req") String params);

    /**
     * Same GET as getHotTopicList. The data is read into a list of HotChatTopic.
     */
    @GET("?r=1.8.0/user/user-hot-chat-topic/get-hot-topic")
    Observable<BaseModel<ArrayList<HotChatTopic>>> getHotChatTopics(@Query("req") String params);

    /**
     * Same GET and response type as getIntendedUse.
     */
    @GET("?r=1.8.0/user/user/get-intended-use")
    Observable<BaseModel<ArrayList<IntentUse>>> getIntentUses(@Query("req") String params);

    /**
     * Same GET as getShareInviteUrl, returning an Observable. getShareInviteUrlCall is the Call
     * form of this request.
     */
    @GET("?r=1.8.0/common/share-invite/get-share-invite-url")
    Observable<BaseModel<InviteInfo>> getInviteInfo(@Query("req") String params);

    /**
     * Same GET as getWorkJobsList. The data is read into a list of JobsInfo.
     */
    @GET("?r=1.8.0/user/user-work/get-work-jobs-list")
    Observable<BaseModel<ArrayList<JobsInfo>>> getJobs(@Query("req") String params);

    /**
     * Same GET as getVipAndGrade. The data is read into LevelInfo.
     */
    @GET("?r=1.8.0/user/grade/get-vip-and-grade")
    Observable<BaseModel<LevelInfo>> getLevelInfo(@Query("req") String params);

    /**
     * Same GET as getInformLikeList. The data is read into NotifyLikeList.
     */
    @GET("?r=1.8.0/article/inform/get-inform-like-list")
    Observable<BaseModel<NotifyLikeList>> getLikeNotifies(@Query("req") String params);

    /**
     * Sends get-friend-list as a GET with the "req" query, whereas getFriendList and
     * getFriendListCall send it as a multipart POST. The caller therefore passes a sign string
     * here.
     */
    @GET("?r=1.8.0/friend/friend/get-friend-list")
    Call<BaseModel<EngagementListModel>> getMatchList(@Query("req") String params);

    /**
     * Same GET as getRecommendOppSex. The data is read into MatchOppSexInfo.
     */
    @GET("?r=1.8.0/matching/index/get-recommend-opp-sex")
    Observable<BaseModel<MatchOppSexInfo>> getMatchUsers(@Query("req") String params);

    /**
     * Same GET as getBeLikedList. The data is read into MeetMeInfo.
     */
    @GET("?r=1.8.0/matching/index/get-be-liked-list")
    Observable<BaseModel<MeetMeInfo>> getMeetMeList(@Query("req") String params);

    /**
     * Same GET as getTagList. The data is read into a list of MineCatInfo.
     */
    @GET("?r=1.8.0/tags/tag/get-tag-list")
    Observable<BaseModel<ArrayList<MineCatInfo>>> getMineCats(@Query("req") String params);

    /**
     * Same GET and response type as getUserInfo, under another name.
     */
    @GET("?r=1.8.0/user/user/get-user-info")
    Observable<BaseModel<MineInfo>> getMineInfo(@Query("req") String params);

    /**
     * Same GET as getUserMood. getMood below builds the identical request.
     */
    @GET("?r=1.8.0/user/mood/user-mood")
    Observable<BaseModel<MoodInfo>> getMoodInfo(@Query("req") String params);

    /**
     * Identical to getMoodInfo and getUserMood. Each subscription sends its own request.
     */
    @GET("?r=1.8.0/user/mood/user-mood")
    Observable<BaseModel<MoodInfo>> getMood(@Query("req") String params);

    /**
     * Same GET as getArticleDetail. The data is read into OpusDetailInfo.
     */
    @GET("?r=1.8.0/article/article/article-detailed")
    Observable<BaseModel<OpusDetailInfo>> getOpusDetail(@Query("req") String params);

    /**
     * This overload takes a Map and posts to article/personage-article, while the String overload
     * below GETs the recommendation feed. Java picks the overload by argument type, so passing a
     * multipart map or a sign string selects a different endpoint and a different response type.
     */
    @Multipart
    @POST("?r=1.8.0/article/article/personage-article")
    Observable<BaseModel<List<OpusDetailInfo>>> getOpusList(@PartMap Map<String, RequestBody> params);

    /**
     * This overload takes a String "req" value and GETs article/recommend/get-list, like
     * getRecommendList. The data is read into OpusInfo, not a list.
     */
    @GET("?r=1.8.0/article/recommend/get-list")
    Observable<BaseModel<OpusInfo>> getOpusList(@Query("req") String params);

    /**
     * Same GET and Call type as getRecommendVoiceListCall.
     */
    @GET("?r=1.8.0/article/recommend/get-voice-list")
    Call<BaseModel<RecommandVoiceListInfo>> getRecommendVoiceList(@Query("req") String params);

    /**
     * Same GET as getCartoonMaterial. The data is read into RegisterAvatarInfo.
     */
    @GET("?r=1.8.0/user/cartoon-icon/material")
    Observable<BaseModel<RegisterAvatarInfo>> getRegisterAvatarInfo(@Query("req") String params);

    /**
     * Same GET as getReportTypes. fetchReports sends this route as a multipart POST instead.
     */
    @GET("?r=1.8.0/friend/report/types")
    Observable<BaseModel<ArrayList<ReportData>>> getReportReasons(@Query("req") String params);

    /**
     * Same GET as getSalaryList.
     */
    @GET("?r=1.8.0/user/user/get-salary")
    Observable<BaseModel<ArrayList<Salary>>> getSalaries(@Query("req") String params);

    /**
     * Same GET as getSchoolList. The data is read into SchoolData.
     */
    @GET("?r=1.8.0/user/school/school-list")
    Observable<BaseModel<SchoolData>> getSchoolData(@Query("req") String params);

    /**
     * Same GET as getIntercalateSettings. The data is read into SettingInfo.
     */
    @GET("?r=1.8.0/user/intercalate/get-user-intercalate")
    Observable<BaseModel<SettingInfo>> getSettingInfo(@Query("req") String params);

    /**
     * Same GET as getVipMemberPlans. The data is read into VipSubscribeInfo.
     */
    @GET("?r=1.8.0/user/vip-member/get-vip-member-plans")
    Observable<BaseModel<VipSubscribeInfo>> getSubscribeInfo(@Query("req") String params);

    /**
     * Multipart POST form of the TIM user-signature route that getTimUserSigCall reads by GET. It
     * returns a single-use Call of TimTokenInfo.
     */
    @Multipart
    @POST("?r=1.8.0/common/tim/usersig")
    Call<BaseModel<TimTokenInfo>> getTimToken(@PartMap Map<String, RequestBody> params);

    /**
     * Same GET as getTopicsByTitle. The data is read into TopicInfo.
     */
    @GET("?r=1.8.0/topic/topic/get-list-by-title")
    Observable<BaseModel<TopicInfo>> getTopicOpus(@Query("req") String params);

    /**
     * Same GET as getTopicRankList. The data is read into TopicRankInfo.
     */
    @GET("?r=1.8.0/topic/topic/get-topic-rank-list")
    Observable<BaseModel<TopicRankInfo>> getTopicRank(@Query("req") String params);

    /**
     * Same GET as getWorkIndustryList. The data is read into a list of TradeInfo.
     */
    @GET("?r=1.8.0/user/user-work/get-work-industry-list")
    Observable<BaseModel<ArrayList<TradeInfo>>> getTrades(@Query("req") String params);

    /**
     * Sends get-stranger-list as a GET with the "req" query. getStrangerList and
     * getStrangerListCall send the same route as a multipart POST.
     */
    @GET("?r=1.8.0/friend/friend/get-stranger-list")
    Call<BaseModel<EngagementListModel>> getUserList(@Query("req") String params);

    /**
     * Same GET as getVipMemberPageInfo. The data is read into VipPage.
     */
    @GET("?r=1.8.0/user/vip-member/get-vip-member-page-info")
    Observable<BaseModel<VipPage>> getVipPage(@Query("req") String params);

    /**
     * Same multipart POST and response type (IgnoreResult) as handleMatchingUser.
     */
    @Multipart
    @POST("?r=1.8.0/matching/index/handle-user")
    Observable<BaseModel<IgnoreResult>> handleUser(@PartMap Map<String, RequestBody> params);

    /**
     * Same multipart POST as hateArticle. Only the envelope is read.
     */
    @Multipart
    @POST("?r=1.8.0/article/recommend/hate-article")
    Observable<BaseModel<Object>> hideOpus(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST to get-match-info, which getVoiceMatchInfo reads by GET. The data is read
     * into VoiceMatchInfo.
     */
    @Multipart
    @POST("?r=1.8.0/voicecall/voice-call-record/get-match-info")
    Observable<BaseModel<VoiceMatchInfo>> matchVoice(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST form of get-user-info. It returns a Call, unlike the GET methods
     * getUserInfoCall and fetchUserInfoCall.
     */
    @Multipart
    @POST("?r=1.8.0/user/user/get-user-info")
    Call<BaseModel<MineInfo>> mineInfo(@PartMap Map<String, RequestBody> params);

    /**
     * This overload takes a Map and posts to article/like/operate, reading LikeInfo. The String
     * overload below GETs the same route as a Call that ignores the data, so the argument type
     * decides both the HTTP method and the result.
     */
    @Multipart
    @POST("?r=1.8.0/article/like/operate")
    Observable<BaseModel<OpusDetailInfo.LikeInfo>> operateLike(@PartMap Map<String, RequestBody> params);

    /**
     * GET form of article/like/operate, taking a sign string. The data is typed Object, so only
     * the BaseModel envelope is usable.
     */
    @GET("?r=1.8.0/article/like/operate")
    Call<BaseModel<Object>> operateLike(@Query("req") String params);

    /**
     * Multipart POST to article/article/create, the route of createArticleCall. Here the data is
     * typed Object rather than PublishInfo, so the publish result fields are not read.
     */
    @Multipart
    @POST("?r=1.8.0/article/article/create")
    Observable<BaseModel<Object>> publishOpus(@PartMap Map<String, RequestBody> params);

    /**
     * Identical request to publishOpus.
     */
    @Multipart
    @POST("?r=1.8.0/article/article/create")
    Observable<BaseModel<Object>> publish(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST to voicecall quit-match, a different route from cancel-match above.
     */
    @Multipart
    @POST("?r=1.8.0/voicecall/voice-call-record/quit-match")
    Observable<BaseModel<Object>> quitMatch(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST form of the carousel route that getCarouselListCall reads by GET. The data is
     * read into a list of RegisterBannerInfo.
     */
    @Multipart
    @POST("?r=1.8.0/common/carousel/get-carousel-list")
    Call<BaseModel<ArrayList<RegisterBannerInfo>>> registerBanners(@PartMap Map<String, RequestBody> params);

    /**
     * Posts to user/alive/out, the route reportUserOffline sends as a GET. It is paired with
     * reportForeground, which posts to user/alive/keep.
     */
    @Multipart
    @POST("?r=1.8.0/user/alive/out")
    Observable<BaseModel<Object>> reportBackground(@PartMap Map<String, RequestBody> params);

    /**
     * Same multipart POST as addFacilityInfoCall. It returns a Call, so it can be run
     * synchronously with execute().
     */
    @Multipart
    @POST("?r=1.8.0/user/user-facility/add-facility-info")
    Call<BaseModel<Object>> reportDeviceInfo(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST to user/alive/keep, the route keepUserAlive sends as a GET with the "req"
     * query.
     */
    @Multipart
    @POST("?r=1.8.0/user/alive/keep")
    Observable<BaseModel<Object>> reportForeground(@PartMap Map<String, RequestBody> params);

    /**
     * Posts to friend/report/create, the same route as createReport, reportUser and report.
     */
    @Multipart
    @POST("?r=1.8.0/friend/report/create")
    Observable<BaseModel<Object>> reportOther(@PartMap Map<String, RequestBody> params);

    /**
     * Identical request to reportOther and report.
     */
    @Multipart
    @POST("?r=1.8.0/friend/report/create")
    Observable<BaseModel<Object>> reportUser(@PartMap Map<String, RequestBody> params);

    /**
     * GET to article/recommend/report-voice-play with a sign string. It returns a Call typed
     * Object, so the caller sees only the envelope.
     */
    @GET("?r=1.8.0/article/recommend/report-voice-play")
    Call<BaseModel<Object>> reportVoicePlay(@Query("req") String params);

    /**
     * Identical request to createReport, reportOther and reportUser.
     */
    @Multipart
    @POST("?r=1.8.0/friend/report/create")
    Observable<BaseModel<Object>> report(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST to friend/request-friend, a different route from addFriend's
     * friend/add-friend.
     */
    @Multipart
    @POST("?r=1.8.0/friend/friend/request-friend")
    Observable<BaseModel<Object>> requestFriend(@PartMap Map<String, RequestBody> params);

    /**
     * A GET carries the setting in the "req" query. The response data is read into
     * MatchOppSexInfo, like the recommendation queries.
     */
    @GET("?r=1.8.0/matching/index/save-setting")
    Observable<BaseModel<MatchOppSexInfo>> saveMatchSetting(@Query("req") String params);

    /**
     * Same multipart POST as updateMainImage.
     */
    @Multipart
    @POST("?r=1.8.0/media/media-user/update-main-image")
    Observable<BaseModel<Object>> saveMedia(@PartMap Map<String, RequestBody> params);

    /**
     * Same GET as searchTopicTitle. The data is read into a list of TopicSearchInfo.
     */
    @GET("?r=1.8.0/topic/topic/search-title")
    Observable<BaseModel<ArrayList<TopicSearchInfo>>> searchTopic(@Query("req") String params);

    /**
     * Same multipart POST and CommentInfo response as createComment.
     */
    @Multipart
    @POST("?r=1.8.0/article/comment/create-comment")
    Observable<BaseModel<CommentInfo>> sendComment(@PartMap Map<String, RequestBody> params);

    /**
     * GET to voicecall/invitation/action with the signed "req" string. Only the envelope is read.
     */
    @GET("?r=1.8.0/voicecall/invitation/action")
    Observable<BaseModel<Object>> sendMatchCallAction(@Query("req") String params);

    /**
     * Multipart POST to voicecall/invitation/notify, while submitVoiceInvitationFeedback uses the
     * invitation/feedback route by GET.
     */
    @Multipart
    @POST("?r=1.8.0/voicecall/invitation/notify")
    Observable<BaseModel<Object>> sendVoiceNotification(@PartMap Map<String, RequestBody> params);

    /**
     * Posts to article/article/set-top, the same route as setArticleTop.
     */
    @Multipart
    @POST("?r=1.8.0/article/article/set-top")
    Observable<BaseModel<Object>> setOpusStatus(@PartMap Map<String, RequestBody> params);

    /**
     * GET to matching/index/switch-sex. The reply data is read into MatchOppSexInfo, as with
     * saveMatchSetting.
     */
    @GET("?r=1.8.0/matching/index/switch-sex")
    Observable<BaseModel<MatchOppSexInfo>> switchMatchSex(@Query("req") String params);

    /**
     * Same request as the Map overload of operateLike and as unlikeOpus. The reply data is read
     * into LikeInfo.
     */
    @Multipart
    @POST("?r=1.8.0/article/like/operate")
    Observable<BaseModel<OpusDetailInfo.LikeInfo>> toggleLike(@PartMap Map<String, RequestBody> params);

    /**
     * Same route and body form as toggleLike, but the data is typed Object, so the like state in
     * the reply is not parsed.
     */
    @Multipart
    @POST("?r=1.8.0/article/like/operate")
    Observable<BaseModel<Object>> unlikeOpus(@PartMap Map<String, RequestBody> params);

    /**
     * Posts to friend/set-show-icon-type, the same route as setShowIconType.
     */
    @Multipart
    @POST("?r=1.8.0/friend/friend/set-show-icon-type")
    Observable<BaseModel<Object>> updateFriendStatus(@PartMap Map<String, RequestBody> params);

    /**
     * Multipart POST to user/update-info-attr, the only method here whose reply to a profile
     * update is read into MineInfo.
     */
    @Multipart
    @POST("?r=1.8.0/user/user/update-info-attr")
    Observable<BaseModel<MineInfo>> updateInfoAttr(@PartMap Map<String, RequestBody> params);

    /**
     * Same multipart POST as saveUserData. Only the envelope is read.
     */
    @Multipart
    @POST("?r=1.8.0/user/user/save-user-datum")
    Observable<BaseModel<Object>> updateUserInfo(@PartMap Map<String, RequestBody> params);

    /**
     * Joins a voice-match queue (a JSON-RPC call to the queue's own address).
     */
    @POST
    Observable<MatchingPoolInfo> joinMatchingPool(@Url String queueUrl, @Body RequestBody body);

    @FormUrlEncoded
    @POST
    Observable<MatchingPoolInfo> postMatchingPool(@Url String matchUrl, @FieldMap Map<String, String> fields);
}
