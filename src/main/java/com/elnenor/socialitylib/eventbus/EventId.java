/*
 * Identifiers for event-bus messages. Each constant is carried as the eventId of an EventMessage,
 * so a receiver tells events apart by comparing constants. The constants hold no data of their
 * own, and any payload travels in that message's argument array.
 */
package com.elnenor.socialitylib.eventbus;

/**
 * EventBus 的事件ID
 */

public enum EventId
{
    /**
     * 摇一摇：获取到信息
     */
    MOOD_INFO,
    /**
     * 摇一摇：信息发布成功
     */
    PUBLISH_INFO,
    /**
     * 摇一摇：某条自言自语的点赞状态
     */
    LIKE_STATE,
    /**
     * Enum constants are single instances, so comparing them with == gives the same result as
     * equals. Inserting a constant changes only ordinal() and the order of values() for those that
     * follow.
     */
    POST_OPUS_SUCCESS,
    /**
     * 参与话题传递的数据
     */
    CMT_CHANGE,
    /**
     * Carries no payload of its own; whatever goes with this event travels in the EventMessage
     * argument array.
     */
    DELETE_OPUS_SUCCESS,
    /**
     * 隐藏帖子
     */
    HATE_OPUS,
    /**
     * 对应用户绑定成功，聊天界面退出
     */
    CHAT_DESTROY,
    /**
     * 浏览人数增加接口
     */
    UPDATE_BROSWER_COUNT,
    /**
     * 解除匹配
     */
    RELIEVE_MATCH,
    /**
     * 匹配成功
     */
    MATCH_SUCCESS,
    /**
     * 推荐列表关闭或者展开后发出的通知
     */
    DISCOVERY_NEWS_DISMISS,
    /**
     * 通知发消息处取消购买
     */
    GIFT_PROMPT_CANCEL,
    /**
     * 更新到主页
     */
    TO_MAIN_PAGE,
    /**
     * 请求交友推荐数据
     */
    SET_WAIT_ENGAGEMENT_TIPS,
    /**
     * 通讯中更新头像
     */
    UPDATE_MAIN_AVATAR,
    /**
     * 获取缓存大小
     */
    GET_CACHE_SIZE,
    /**
     * 认识他
     */
    REQUEST_MEET_TA,
    /**
     * 提示有新的喜欢
     */
    BE_LIKE_NEW_TIPS,
    /**
     * 确保个人信息完整的提示
     */
    MINE_INFO_NOT_COMPLETE,
    /**
     * 进入个人社区，非法头像
     */
    ILLEGAL_AVATAR,
    /**
     * 设置界面，提示引导成功
     */
    MINE_SETTING_TIPS,
    /**
     * 修改对方的备注名称和手机号码，刷新交友列表数据列表
     */
    UPDATE_FRIEND_FIELD,
    /**
     * 获取话题详情成功后，刷新话题的相关数据
     */
    GET_TOPIC_DETAIL_SUCCESS,
    /**
     * 刷新话题的搜索头部
     */
    REFRESH_SEARCH_TITLE,
    /**
     * 移除推荐话题的item
     */
    REMOVE_TOPIC_RECOMMEND_ITEM,
    /**
     * 语音播放状态改变后，更新其他列表item的播放状态
     */
    UPDATE_AUDIO_PLAY_STATE,
    /**
     * 语音播放进度改变后，更新对应列表item的播放进度
     */
    UPDATE_AUDIO_PLAY_PROGRESS,
    /**
     * 通过了他的喜欢的请求
     */
    REQUEST_PASS_MEET_TA,

    /**
     * 更新漫画图标的显示或隐藏
     */
    UPDATE_CARTOON_ICON,
    /**
     * 进行漫画生产的时候，保持屏幕不休眠
     */
    SET_SCREEN_ON,
    /**
     * 退出漫画生产的时候，允许屏幕休眠
     */
    CLEAR_SCREEN_ON,
    /**
     * 发送将怎么漂情绪发送成功后的广播
     */
    SET_EMOTION_SUCCESS,
    /**
     * 置顶或者取消置顶话题成功
     */
    OPUS_TOP_SUCCESS,
    /**
     * 获取用户信息成功的通知
     */
    GET_USERINFO_SUCCESS,
    /**
     * 随机交友免费接通次数有更新了，刷新剩余次数
     */
    REFRESH_RADIO_FREE_TIMES,
    /**
     * 添加插入通讯消息的标记
     */
    INSERT_CALL_MESSAGE,
    /**
     * 封禁说话状态
     */
    BAN_TALK_STATUS,
    /**
     * vip支付成功后，关闭VIP界面
     */
    VIP_PAY_SUCCEED,
    /**
     * vip分享成功后，刷新vip界面
     */
    VIP_SHARE_SUCCESS,
    /**
     * 好友、黑名单、申请列表的更新关系
     */
    UPDATE_USER_RELATION,
    /**
     * 接收到身份校验的通知
     */
    RECEIVED_IDENTIFY_MSG,
}
