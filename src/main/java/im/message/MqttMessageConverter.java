/*
 * Turns incoming chat payloads into ChatMessage objects. fromTimMessage unwraps a custom message
 * element down to the inner JSON text and passes it to parseMessage, then overwrites the id and
 * times from the envelope. parseMessage copies each known field only when its key is present, and
 * works out the deletion flag and direction relative to the given user id. It also fills the
 * duplicate field names that other readers use. A JSON error makes either method print the trace
 * and return null.
 */
package im.message;

import android.text.TextUtils;
import android.util.Log;

import app.im.chat.JsonPathReader;

import com.imsdk.mqtt.entity.ChatMessage;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttMessageConverter {

    public static ChatMessage fromTimMessage(String uid, TIMMessage timMsg) {
        ChatMessage msg = null;
        if (timMsg == null) {
            // A null message gives null, as does a first element that is not a custom element,
            // which is only logged.
            return msg;
        }
        try {
            // Only the first element is examined. Its raw bytes are decoded with the platform
            // default charset and must hold an object whose params.message is itself JSON text,
            // such as {"params":{"message":"{\"sender\":\"7\"}"}}.
            TIMElem timElem = timMsg.getElement(0);
            if (timElem instanceof TIMCustomElem) {
                TIMCustomElem custElem = (TIMCustomElem) timElem;
                String str = new String(custElem.getData());
                JSONObject jsonObj = new JSONObject(str);
                JSONObject paramsObj = jsonObj.getJSONObject("params");
                String mqttMsgJson = paramsObj.getString("message");
                msg = parseMessage(uid, mqttMsgJson);
                if (msg != null) {
                    // Envelope values replace any msg_id and time read from the inner payload.
                    msg.msgId = String.valueOf(timMsg.getMsgUniqueId());
                    msg.time = timMsg.timestamp();
                    msg.timestamp = msg.sendTime = msg.time; // the names ChatManager's receive path and VoiceCallManager read
                }
            } else {
                Log.d("milo", "TIMMsgToMqttMsg: 消息格式错误");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static ChatMessage parseMessage(String uid, String content) {
        ChatMessage chatMessage = null;
        try {
            JSONObject object = new JSONObject(content);
            // The message is created only after the text parses, so invalid text reaches the catch
            // and returns null. A missing key leaves the ChatMessage default in place, but a
            // present key of the wrong kind throws and drops the whole message.
            chatMessage = new ChatMessage();
            if (object.has("from")) {
                chatMessage.from = object.getString("from");
            }
            if (object.has("msg_id")) {
                chatMessage.msgId = object.getString("msg_id");
            }
            if (object.has("peer")) {
                chatMessage.peer = object.getString("peer");
            }
            if (object.has("peer_seq")) {
                chatMessage.peerSeq = Long.parseLong(object.getString("peer_seq"));
            }
            if (object.has("sender")) {
                chatMessage.sender = object.getString("sender");
                chatMessage.senderId = chatMessage.sender; // the name the notification and chat pages read
            }
            if (object.has("time")) {
                chatMessage.time = object.getLong("time");
            }
            if (object.has("to")) {
                chatMessage.to = object.getString("to");
            }
            if (object.has("stat_id")) {
                chatMessage.statId = object.getString("stat_id");
            }
            if (object.has("stat_from")) {
                chatMessage.statFrom = object.getString("stat_from");
            }
            if (object.has("type")) {
                String typeStr = object.getString("type");
                chatMessage.type = typeStr;
                chatMessage.msgType = typeStr; // the name the call and chat pages read
            }
            if (object.has("extra")) {
                String extra = object.getString("extra");
                chatMessage.extra = extra;
            }
            // The do-while(false) lets each break skip the remaining deletion checks. If uid is
            // the sender, deleted comes from delete.sender; otherwise, if uid is the peer, it
            // comes from delete.peer; in every other case, including an empty uid or no property,
            // deleted keeps its default. For example, uid 42 as sender with
            // {"delete":{"sender":1}} gives true, while {"delete":{}} gives false because getInt
            // returns 0 for a missing path.
            do {
                if (object.has("property")) {
                    // A property string that is not valid JSON does not fail the parse; the reader
                    // then simply yields 0.
                    JsonPathReader jsonPath = new JsonPathReader(object.getString("property"));
                    if (!TextUtils.isEmpty(uid)) {
                        if (chatMessage.sender.equals(uid)) {
                            chatMessage.deleted = jsonPath.getInt("delete.sender") == 1 ? true : false;
                            break;
                        }
                        if (!chatMessage.peer.equals(uid)) {
                            break;
                        }
                        chatMessage.deleted = jsonPath.getInt("delete.peer") == 1 ? true : false;
                    }
                }
            } while (false);

            // Whenever extra is non-empty it must be a JSON object; otherwise the JSONException
            // ends the parse and the method returns null.
            if (!TextUtils.isEmpty(chatMessage.extra)) {
                JSONObject extraobj = new JSONObject(chatMessage.extra);
                if (extraobj.has("read_destroy")) {
                    chatMessage.readDestroy = extraobj.getBoolean("read_destroy");
                }
            }

            JSONObject itemsobj = null;
            if (object.has("items")) {
                itemsobj = object.getJSONObject("items");
            }

            // Each item key is copied only when present, so a payload without items leaves every
            // one of these fields at its default.
            if (itemsobj != null) {
                if (itemsobj.has("txt_content")) {
                    chatMessage.text = itemsobj.getString("txt_content");
                }
                if (itemsobj.has("tips_content")) {
                    chatMessage.tipsContent = itemsobj.getString("tips_content");
                }
                if (itemsobj.has("img_url")) {
                    chatMessage.imgUrl = itemsobj.getString("img_url");
                }
                if (itemsobj.has("img_thumb")) {
                    chatMessage.imgThumb = itemsobj.getString("img_thumb");
                }
                if (itemsobj.has("sound_url")) {
                    chatMessage.soundUrl = itemsobj.getString("sound_url");
                }
                if (itemsobj.has("video_url")) {
                    chatMessage.videoUrl = itemsobj.getString("video_url");
                }
                if (itemsobj.has("video_shortcut")) {
                    chatMessage.videoShortcut = itemsobj.getString("video_shortcut");
                }
                if (itemsobj.has("sys_content")) {
                    chatMessage.sysContent = itemsobj.getString("sys_content");
                }
                if (itemsobj.has("andr_content")) {
                    chatMessage.andrContent = itemsobj.getString("andr_content");
                }
                if (itemsobj.has("andr_goto")) {
                    chatMessage.andrGoto = itemsobj.getString("andr_goto");
                }
                if (itemsobj.has("andr_type")) {
                    chatMessage.andrType = itemsobj.getString("andr_type");
                }
                if (itemsobj.has("andr_addon")) {
                    chatMessage.andrAddon = itemsobj.getString("andr_addon");
                }
                if (itemsobj.has("ann_txt_center")) {
                    chatMessage.annTxtCenter = itemsobj.getString("ann_txt_center");
                }
                if (itemsobj.has("ann_thumb_url")) {
                    chatMessage.annThumbUrl = itemsobj.getString("ann_thumb_url");
                }
                if (itemsobj.has("sysnot_content")) {
                    chatMessage.sysnotContent = itemsobj.getString("sysnot_content");
                }
                if (itemsobj.has("user_id")) {
                    // This user_id is replaced further down by the computed other party.
                    chatMessage.userId = itemsobj.getString("user_id");
                }
                if (itemsobj.has("roomInfos")) {
                    chatMessage.roomInfos = itemsobj.getString("roomInfos");
                }
                if (itemsobj.has("room_state")) {
                    chatMessage.roomState = itemsobj.getString("room_state");
                }
                if (itemsobj.has("user_type")) {
                    chatMessage.userType = itemsobj.getString("user_type");
                }
                if (itemsobj.has("login_seq")) {
                    chatMessage.loginSeq = itemsobj.getString("login_seq");
                }
                if (itemsobj.has("action")) {
                    chatMessage.action = itemsobj.getString("action");
                }
                if (itemsobj.has("rec_msg_id")) {
                    chatMessage.recMsgId = itemsobj.getString("rec_msg_id");
                }
                // itemType keeps whatever the items carry, unlike the top-level type, which the
                // check below may replace.
                if (itemsobj.has("type")) {
                    chatMessage.itemType = itemsobj.getString("type");
                    chatMessage.customType = chatMessage.itemType; // the name VoiceCallManager and ChatManager read
                }
                if (itemsobj.has("site")) {
                    chatMessage.site = itemsobj.getString("site");
                }
                if (itemsobj.has("content")) {
                    chatMessage.content = itemsobj.getString("content");
                }
                if (itemsobj.has("login_id")) {
                    chatMessage.loginId = itemsobj.getString("login_id");
                }
                if (itemsobj.has("access_key")) {
                    chatMessage.accessKey = itemsobj.getString("access_key");
                }
                if (itemsobj.has("withdraw_msg_id")) {
                    chatMessage.withdrawMsgId = itemsobj.getString("withdraw_msg_id");
                }
                // When the items type is heart or Guide, it replaces the top-level type. For
                // example, top-level type txt with items type heart ends with type heart, while
                // msgType, set earlier, stays txt.
                if (itemsobj.has("type")) {
                    String x = "Guide";
                    if ("heart".equals(itemsobj.getString("type"))) {
                        chatMessage.type = "heart";
                    } else if (x.equals(itemsobj.getString("type"))) {
                        chatMessage.type = x;
                    }
                }
            }

            // Direction is 1 when uid equals the sender and 2 otherwise, including when the sender
            // is null; an empty uid leaves the default. The next line then overwrites any items
            // user_id: direction 1 gives the peer, and any other value gives the sender. For
            // example, uid 42, sender 42 and peer 7 give direction 1 and userId 7.
            if (!TextUtils.isEmpty(uid)) {
                chatMessage.direction = uid.equals(chatMessage.sender) ? 1 : 2;
            }
            // the other user, under the name ChatDatabase keeps
            chatMessage.userId = chatMessage.direction == 1 ? chatMessage.peer : chatMessage.sender;
            chatMessage.fromId = chatMessage.sender; chatMessage.toId = chatMessage.peer; // as VoiceCallManager reads a call command

        } catch (JSONException e) {
            // The partly filled message is discarded, so callers see either a fully parsed message
            // or null.
            e.printStackTrace();
            return null;
        }
        return chatMessage;
    }
}
