/*
 * Builds outgoing ChatMessage objects for one-to-one chats: text, image, video, sound, gift and
 * heart messages, the call commands (ask, response, refuse, public info) and call record entries.
 * Each factory stamps the time in seconds, sets sender, receiver and session, and copies the type
 * and receiver into the duplicate fields that the list, the sender and the store read. The plain
 * chat messages get an extra JSON whose uri opens the chat page with the sender. Command messages
 * carry a JSON content with a command key, and call invitations and refusals also get a push
 * payload from buildNotifyPayload. No state is kept between calls.
 */
package com.elnenor.socialitylib.mqttchat;

import app.router.ActivityRoutes;
import com.imsdk.mqtt.entity.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageFactory {
    /**
     * Returns a JSON string whose alert is the nickname followed by a voice-call tag or a
     * call-failed tag, and only voice calls add the ring sound. For nickName "Ann" and true,
     * custom_notify_alert is "Ann[语音通话]" and custom_notify_sound is "call_ring.wav". For false
     * there is only the alert "Ann[呼叫失败]". A JSONException gives an empty string.
     */
    public static String buildNotifyPayload(String nickName, boolean isVoiceCall) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("custom_notify_alert", nickName + (isVoiceCall ? "[语音通话]" : "[呼叫失败]"));
            if (isVoiceCall) {
                jo.put("custom_notify_sound", "call_ring.wav");
            }
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses content as a JSON object, sets its uri key and returns the new JSON text. If content
     * does not parse, the catch path returns an empty string, not the input. pairType is 1 for VIP
     * and 0 otherwise, so isVip false, sex 2 and friendID "u9" give a uri ending in
     * &pairType=0&sex=2&chatID=u9 after the chat page pid. The IDs are appended as given, with no
     * encoding.
     */
    public static String withGotoUri(String content, boolean isVip, int sex, String friendID) {
        String gotoUri = "mrs://goto?type=inner_app" + "&pid=" + ActivityRoutes.chatPagePid
                + "&pairType=" + (isVip ? 1 : 0) + "&sex=" + sex + "&chatID=" + friendID;
        try {
            JSONObject jo = new JSONObject(content);
            jo.put("uri", gotoUri);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the same uri and returns the same result as withGotoUri. Only the call command
     * factories call this one.
     */
    public static String withGotoUriAlt(String content, boolean isVip, int sex, String friendID) {
        String gotoUri = "mrs://goto?type=inner_app" + "&pid=" + ActivityRoutes.chatPagePid
                + "&pairType=" + (isVip ? 1 : 0) + "&sex=" + sex + "&chatID=" + friendID;
        try {
            JSONObject jo = new JSONObject(content);
            jo.put("uri", gotoUri);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static ChatMessage createTextMessage(String senderID, String receiverID, String text, boolean isVip, int sex) {
        ChatMessage chatMsg = new ChatMessage();
        // Time is kept in whole seconds, so 1234567 ms becomes 1234.
        chatMsg.time = System.currentTimeMillis() / 1000;
        chatMsg.sender = senderID;
        chatMsg.senderType = "client";
        chatMsg.text = text;
        chatMsg.receiver = receiverID;
        // The session is keyed by the receiver, so a sent message is filed under the peer's
        // conversation.
        chatMsg.sessionId = receiverID;
        chatMsg.receiverType = "client";
        // Every chat-message factory here sets direction 1 and sendStatus 2. createCallMessage
        // sets its own values.
        chatMsg.direction = 1;
        chatMsg.sendStatus = 2;
        chatMsg.msgType = "text";
        // the same data under the names the chat list, the sender and the store read
        chatMsg.type = chatMsg.msgType;
        chatMsg.peer = chatMsg.convId = chatMsg.userId = receiverID;
        // extra is taken from the fresh message, so its starting value is whatever ChatMessage
        // holds by default. If that value is not a JSON object, extra ends up empty. The uri's
        // chatID is the sender, so the link leads to the chat with whoever sent it.
        chatMsg.extra = withGotoUri(chatMsg.extra, isVip, sex, senderID);
        return chatMsg;
    }

    public static ChatMessage createImageMessage(String senderID, String receiverID, String imageUrl, String thumbnailUrl, boolean originalImage, boolean isVip, int sex) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.time = System.currentTimeMillis() / 1000;
        chatMsg.sender = senderID;
        chatMsg.senderType = "client";
        chatMsg.receiver = receiverID;
        chatMsg.sessionId = receiverID;
        chatMsg.receiverType = "client";
        chatMsg.msgType = "image";
        chatMsg.imageUrl = imageUrl;
        chatMsg.imageThumbUrl = thumbnailUrl;
        // the same data under the names the sender and the store read (the files it uploads)
        chatMsg.type = chatMsg.msgType;
        chatMsg.imgPath = imageUrl;
        chatMsg.imgThumbPath = thumbnailUrl;
        chatMsg.peer = chatMsg.convId = chatMsg.userId = receiverID;
        chatMsg.original = chatMsg.readDestroy = originalImage; // the chat hands on its burn-after-reading flag here
        chatMsg.direction = 1;
        chatMsg.sendStatus = 2;
        // The burn flag and the original flag share one value, so an original image is always
        // marked for burn-after-reading and the reverse.
        chatMsg.extra = withGotoUri(chatMsg.extra, isVip, sex, senderID);
        return chatMsg;
    }

    public static ChatMessage createVideoMessage(String senderID, String receiverID, String videoUrl, String thumbUrl, boolean isSquare, boolean isVip, int sex) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.time = System.currentTimeMillis() / 1000;
        chatMsg.sender = senderID;
        chatMsg.senderType = "client";
        chatMsg.receiver = receiverID;
        chatMsg.sessionId = receiverID;
        chatMsg.receiverType = "client";
        chatMsg.msgType = "video";
        chatMsg.videoUrl = videoUrl;
        chatMsg.videoThumbUrl = thumbUrl;
        chatMsg.type = chatMsg.msgType; chatMsg.peer = chatMsg.convId = chatMsg.userId = receiverID; // the names the list, the sender and the store read
        chatMsg.videoPath = videoUrl; chatMsg.videoThumbPath = thumbUrl; // the files the sender uploads
        // isSquare is stored in the same original field that image messages use for originalImage;
        // the chat hands on its burn-after-reading flag here.
        chatMsg.original = chatMsg.readDestroy = isSquare;
        chatMsg.direction = 1;
        chatMsg.sendStatus = 2;
        // As with images, the uri goes into extra while the media URLs stay in their own fields.
        chatMsg.extra = withGotoUri(chatMsg.extra, isVip, sex, senderID);
        return chatMsg;
    }

    public static ChatMessage createSoundMessage(String senderID, String receiverID, String soundUrl, boolean isVip, int sex) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.time = System.currentTimeMillis() / 1000;
        chatMsg.sender = senderID;
        chatMsg.senderType = "client";
        chatMsg.receiver = receiverID;
        chatMsg.sessionId = receiverID;
        chatMsg.receiverType = "client";
        chatMsg.msgType = "sound";
        chatMsg.soundUrl = soundUrl;
        chatMsg.type = chatMsg.msgType; chatMsg.peer = chatMsg.convId = chatMsg.userId = receiverID; // the names the list, the sender and the store read
        chatMsg.soundPath = soundUrl; // the file the sender uploads
        chatMsg.direction = 1;
        chatMsg.sendStatus = 2;
        chatMsg.extra = withGotoUri(chatMsg.extra, isVip, sex, senderID);
        return chatMsg;
    }

    public static ChatMessage createGiftMessage(String senderID, String receiverID, String giftId, boolean isVip, int sex) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.time = System.currentTimeMillis() / 1000;
        chatMsg.sender = senderID;
        chatMsg.senderType = "client";
        chatMsg.receiver = receiverID;
        chatMsg.sessionId = receiverID;
        chatMsg.receiverType = "client";
        chatMsg.msgType = "gift";
        chatMsg.giftId = giftId;
        // A gift message has no text; the gift is identified only by giftId and by the content set
        // below.
        chatMsg.type = chatMsg.msgType; chatMsg.peer = chatMsg.convId = chatMsg.userId = receiverID; // the names the list, the sender and the store read
        chatMsg.direction = 1;
        chatMsg.sendStatus = 2;
        chatMsg.extra = withGotoUri(chatMsg.extra, isVip, sex, senderID);
        // The gift content carries only the id. Title, price, thumbnail and resource url are sent
        // as empty strings. content is set after extra and does not depend on it.
        JSONObject jo = new JSONObject();
        try {
            jo.put("gift_id", giftId);
            jo.put("gift_title", "");
            jo.put("gift_price", "");
            jo.put("gift_thumb_url", "");
            jo.put("gift_resource_url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatMsg.content = jo.toString();
        return chatMsg;
    }

    public static ChatMessage createHeartMessage(String senderID, String receiverID, boolean isVip, int sex) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.time = System.currentTimeMillis() / 1000;
        chatMsg.sender = senderID;
        chatMsg.senderType = "client";
        chatMsg.receiver = receiverID;
        chatMsg.sessionId = receiverID;
        chatMsg.receiverType = "client";
        chatMsg.msgType = "heart";
        // Apart from call records, heart is the only factory that sets displayType.
        chatMsg.displayType = "heart";
        chatMsg.type = chatMsg.msgType; chatMsg.peer = chatMsg.convId = chatMsg.userId = receiverID; // the names the list, the sender and the store read
        chatMsg.direction = 1;
        chatMsg.sendStatus = 2;
        chatMsg.extra = withGotoUri(chatMsg.extra, isVip, sex, senderID);
        return chatMsg;
    }

    public static ChatMessage createPublicInfoMessage(String senderID, String receiverID, boolean isFriend) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.time = System.currentTimeMillis() / 1000;
        chatMsg.sender = senderID;
        chatMsg.senderType = "client";
        chatMsg.receiver = receiverID;
        chatMsg.sessionId = receiverID;
        chatMsg.receiverType = "client";
        // deliverMode online is set for public info, call responses and refusals, but not for call
        // invitations.
        chatMsg.deliverMode = "online";
        chatMsg.msgType = "custom";
        chatMsg.customType = "command";
        chatMsg.type = chatMsg.msgType; chatMsg.peer = receiverID; // the names ChatManager sends by
        // For sender "a1" and isFriend true, content holds command public_info, from_id "a1" and
        // isfriend 1. This message gets no extra, direction or sendStatus.
        JSONObject jo = new JSONObject();
        try {
            jo.put("command", "public_info");
            jo.put("from_id", senderID);
            jo.put("isfriend", isFriend ?
                    1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatMsg.content = jo.toString();
        return chatMsg;
    }


    public static ChatMessage createAskCallMessage(String senderID, String receiverID, String token, String channel, String nickName, String icon, int sex) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.time = System.currentTimeMillis() / 1000;
        chatMsg.sender = senderID;
        chatMsg.senderType = "client";
        chatMsg.receiver = receiverID;
        chatMsg.sessionId = receiverID;
        chatMsg.receiverType = "client";
        chatMsg.msgType = "custom";
        chatMsg.customType = "command";
        chatMsg.type = chatMsg.msgType; chatMsg.peer = receiverID; // the names ChatManager sends by
        JSONObject jo = new JSONObject();
        try {
            // This command value is what IMNotificationPresenter.isAskCallMessage looks for to
            // open the call page.
            jo.put("command", "ask_call");
            jo.put("token", token);
            jo.put("channel", channel);
            jo.put("nickname", nickName);
            jo.put("icon", icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatMsg.content = jo.toString();
        // pairType is forced to 1 whatever the caller's VIP state. The push payload alerts with
        // the nickname plus the voice-call tag and the ring sound.
        chatMsg.extra = withGotoUriAlt(chatMsg.extra, true, sex, senderID);
        chatMsg.pushPayload = buildNotifyPayload(nickName, true);
        return chatMsg;
    }

    public static ChatMessage createResponseAskCallMessage(String senderID, String receiverID, boolean canCall,  String token, String channel) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.time = System.currentTimeMillis() / 1000;
        chatMsg.sender = senderID;
        chatMsg.senderType = "client";
        chatMsg.receiver = receiverID;
        chatMsg.sessionId = receiverID;
        chatMsg.receiverType = "client";
        chatMsg.deliverMode = "online";
        chatMsg.msgType = "custom";
        chatMsg.customType = "command";
        chatMsg.type = chatMsg.msgType; chatMsg.peer = receiverID; // the names ChatManager sends by
        JSONObject jo = new JSONObject();
        try {
            jo.put("command", "response_ask_call");
            // can_call is sent as 1 or 0, not as a boolean. This reply gets no extra and no push
            // payload.
            jo.put("can_call", canCall ? 1: 0);
            jo.put("token", token);
            jo.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatMsg.content = jo.toString();
        return chatMsg;
    }


    public static ChatMessage createRefuseCallMessage(String senderID, String receiverID,  int sex, String friendNickName) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.time = System.currentTimeMillis() / 1000;
        chatMsg.sender = senderID;
        chatMsg.senderType = "client";
        chatMsg.receiver = receiverID;
        chatMsg.sessionId = receiverID;
        chatMsg.receiverType = "client";
        chatMsg.deliverMode = "online";
        chatMsg.msgType = "custom";
        chatMsg.customType = "command";
        chatMsg.type = chatMsg.msgType; chatMsg.peer = receiverID; // the names ChatManager sends by
        JSONObject jo = new JSONObject();
        try {
            // The refusal content holds only the command key.
            jo.put("command", "refuse_call");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatMsg.content = jo.toString();
        chatMsg.extra = withGotoUriAlt(chatMsg.extra, true, sex, senderID);
        // The push alert is friendNickName plus the call-failed tag, with no sound.
        chatMsg.pushPayload = buildNotifyPayload(friendNickName, false);
        return chatMsg;
    }


    /**
     * Builds a call record entry with sendStatus 1, a msgId and an extra that holds the call
     * status text and duration.
     */
    public static ChatMessage createCallMessage(String senderID, String receiverID, boolean isCallerMe, String callStatus, String callDuration) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.time = System.currentTimeMillis() / 1000;
        if (isCallerMe) {
            chatMsg.sender = senderID;
            chatMsg.receiver = receiverID;
            chatMsg.sessionId = receiverID;
        }else {
            chatMsg.sender = receiverID;
            chatMsg.receiver = senderID;
            chatMsg.sessionId = receiverID;
        }
        chatMsg.userId = receiverID; // the conversation's target, as the store reads it
        chatMsg.senderType = "client";
        chatMsg.receiverType = "client";
        chatMsg.msgType = "call";
        chatMsg.type = chatMsg.msgType;
        chatMsg.displayType = "call";
        chatMsg.direction = isCallerMe ? 1 : 2;
        chatMsg.sendStatus = 1;
        // msgId is the time in seconds as text, so time 1234 gives "1234".
        chatMsg.msgId = chatMsg.time + "";
        JSONObject jo = new JSONObject();
        try {
            // Status and duration go into extra, not content, exactly as the caller passes them.
            jo.put("msg_text", callStatus);
            jo.put("time", callDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatMsg.extra = jo.toString();
        return chatMsg;
    }
}
