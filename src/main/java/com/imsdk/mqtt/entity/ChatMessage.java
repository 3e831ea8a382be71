package com.imsdk.mqtt.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One chat message of the IM wrapper: what is sent, received, stored in ChatDatabase and shown
 * by the chat pages. Fields are filled by the converters (JSON from the IM service, database
 * rows) and read by the pages; several pages and stores name the same datum differently.
 */
public class ChatMessage implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String msgId;
    public long time;
    public String from;
    public String peer;
    public long peerSeq;
    public String sender;
    public String to;
    public String statId;
    public String statFrom;
    public String type;
    /** A new message's extra JSON (ChatMessageFactory adds the goto uri to it; IMChatActivity's resend reads the default). */
    public String extra = "{\"channel\":\"social\"}";
    public boolean deleted;
    public boolean readDestroy;
    public String tipsContent;
    public String imgUrl;
    public String imgThumb;
    public String soundUrl;
    public String videoUrl;
    public String videoShortcut;
    public String sysContent;
    public String andrContent;
    public String andrGoto;
    public String andrType;
    public String andrAddon;
    public String annTxtCenter;
    public String annThumbUrl;
    public String sysnotContent;
    public String userId;
    public String roomInfos;
    public String roomState;
    public String userType;
    public String loginSeq;
    public String action;
    public String recMsgId;
    public String itemType;
    public String site;
    public String content;
    public String loginId;
    public String accessKey;
    public String withdrawMsgId;
    public int direction;
    public String videoThumb;
    public String roomUserId;
    public String androidType;
    public String androidContent;
    public String giftId;
    /** A one-to-one chat unless set (the IM payload carries no app type; ChatManager stores "client" messages under the sender). */
    public String appType = "client";
    public String customType;
    public String environment;
    public String sendMode;
    /** JSON the sender adds its channel to (ChatManager.buildMessageJson). */
    public String notifyAddon = "{}";
    public long timestamp;
    public String sign;
    public String nickname;
    public int sendStatus;
    public int readState;
    public int soundState;
    public String convId;
    public String imgPath;
    public String soundPath;
    public String videoPath;
    public String videoThumbPath;
    public String filePath;
    public String fileUrl;
    public boolean hidden;
    public String androidTitle;
    public String targetMsgId;
    public String videoSourceUrl;
    public long rowId;
    public long id;
    public int readStatus;
    public int soundReadStatus;
    public boolean destroyed;
    public boolean withdrawn;
    public String imgThumbPath;
    public int soundLength;
    public String originalVideoPath;
    public String videoShortcutPath;
    public String customContent;
    public String senderId;
    public String senderType;
    public String contentType;
    public String contentJson;
    public String notifyText;
    public String text;
    public String receiver;
    public String sessionId;
    public String receiverType;
    public int status;
    public String msgType;
    public String imageUrl;
    public String imageThumbUrl;
    public boolean original;
    public String videoThumbUrl;
    public String displayType;
    public String deliverMode;
    public String pushPayload;
    public String displayPath;
    public int sendState;
    public String serverTime;
    public boolean isDeleted;
    public String tips;
    public String sysMsg;
    public int duration;
    public boolean isSelf;
    public String videoCoverPath;
    public String videoCoverUrl;
    public String imagePath;
    public String coverPath;
    public String coverUrl;
    public String mediaId;
    public String mediaType;
    public String mediaUrl;
    public long createTime;
    public String extInfo;
    public String audioPath;
    public String tipText;
    public String receiverId;
    public String conversationId;
    public String source;
    private static final java.util.concurrent.atomic.AtomicLong LOCAL_IDS = new java.util.concurrent.atomic.AtomicLong();
    /** Names this message while the page holds it (a send's status update finds its row by it). */
    public long localId = LOCAL_IDS.incrementAndGet();
    public int stickerType;
    public String readTime;
    public int state;
    public boolean viewed;
    public String localMsgId;
    public String localUrl;
    public String localPath;
    public String remoteUrl;
    public String fileName;
    public String objectKey;
    public String toId;
    public String fromId;
    public long sendTime;
    public String altDisplayPath;
    public int chatType;
    public String peerId;
    public String relatedUserId;
    public long sequence;
    public String packetId;

    /**
     * Message types the chat pages show and the database keeps.
     */
    public static boolean isStorable(ChatMessage msg) {
        if (msg == null || msg.type == null) return false;
        switch (msg.type) {
            case "text":
            case "image":
            case "sound":
            case "video":
            case "gift":
            case "heart":
            case "tips":
            case "file":
            case "location":
            case "call":
                return true;
            default:
                return false;
        }
    }

    /**
     * A shown message has a type and, for media, something to show.
     */
    public static boolean isValid(ChatMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.type)) return false;
        if ("draft".equals(msg.type) || "withdraw".equals(msg.type)) return false;
        return isStorable(msg) || "custom".equals(msg.type) || "sysmsg".equals(msg.type);
    }

    /**
     * Messages from other users that are kept get a notification; state and command messages
     * do not.
     */
    public static boolean shouldNotify(ChatMessage msg) {
        if (msg == null || msg.direction == 1) return false;
        return isStorable(msg) && !"tips".equals(msg.type);
    }

    @Override
    public ChatMessage clone() {
        try {
            return (ChatMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
