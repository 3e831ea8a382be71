/*
 * Turns a list of ChatMessage objects into RecyclerView rows, with up to four optional header
 * views before the messages and an optional footer after them. getItemViewType maps each message's
 * direction and type to a layout constant, ChatHolder finds only that layout's child views and
 * leaves the rest null, and onBindViewHolder dispatches on the same direction and type to a bind
 * method that fills those views and wires callbacks to listeners set from outside. Media and gifts
 * load asynchronously, and gift download callbacks are posted through a Handler. setRecyclerView
 * must come before updateStatus, refreshMediaItems and removeFirstHeaderView, and detach stops
 * later binds and posted callbacks.
 */
package com.elnenor.socialitylib.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.im.chat.JsonPathReader;
import app.social.lib.R;
import app.dialog.DateUtil;
import app.dialog.UrlRouter;
import app.dialog.ViewUtils;
import app.stat.StatHelper;

import com.elnenor.socialitylib.bean.chatmodel.GuideExtraInfo;
import com.elnenor.socialitylib.chat.audio2.GiftResourceCache;
import com.elnenor.socialitylib.chat.audio2.PlaybackListener;
import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.elnenor.socialitylib.ui.widget.CircleImageView;
import com.elnenor.socialitylib.ui.widget.link.OnLinkClickListener;
import com.elnenor.socialitylib.ui.widget.link.TextLinkBuilder;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.imsdk.mqtt.entity.ChatMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天视图适配器
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {
    /**
     * Listener fields are filled by the public setters near the end of the class. Most click
     * closures read the field when the tap happens, not when the row is bound, so a listener set
     * after binding still receives taps from rows already on screen.
     */
    private OnMsgLongClickListener msgLongClickListener;
    private OnItemViewClickListener itemViewClickListener;
    private OnHeadIconClickListener headIconListener;
    private OnReportAnonymousClickListener reportAnonymousListener;
    private OnAgainGiveGiftClickListener againGiveGiftListener;
    private OnLookIncomeClickListener lookIncomeListener;
    private OnGiftPlayClickListener giftPlayListener;
    OnPictureClickListener pictureListener;
    OnVideoClickListener videoClickListener;
    private OnAudioPlayClickListener audioPlayListener;
    private OnCallClickListener callClickListener;

    /**
     * detach sets this to null. onBindViewHolder and the posted gift-download callbacks test for
     * null so they stop touching views after that. getItemViewType and the retry taps cast it to
     * IMChatActivity, so it must be an instance of that class.
     */
    Context context;
    /**
     * Held by reference, so the caller changes this same list and must notify the adapter. A
     * message index equals the adapter position minus the number of header views present.
     */
    ArrayList<ChatMessage> messages;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the adapter. Gift download callbacks use it to reach that thread before changing
     * views.
     */
    Handler handler = new Handler();

    /**
     * Set by setRecyclerView. updateStatus and refreshMediaItems use it to find live holders, and
     * removeFirstHeaderView uses its layout manager.
     */
    private RecyclerView recyclerView;
    private final LayoutInflater inflater;

    /**
     * bindTimeTip compares this with the absolute difference between a message's time and the
     * previous message's time. A larger gap starts a new time divider.
     */
    private long timeGapMillis = 240L;// 显示时间分割线的间隔

    /**
     * While peerId is non-null, every successful send-status branch forces peerOnline to true.
     */
    private String peerId, ownId;
    /**
     * Parsed with Long.valueOf each time a successful send status is shown, so it must hold a
     * decimal long by then. A message whose non-zero serverTime is at or below it gets the first
     * of the two status labels.
     */
    private String lastReadTime;// 好友最后阅读消息的时间

    //自己的头像地址，好友的头像地址
    private String ownAvatarUrl;
    private String peerAvatarUrl;

    /**
     * Timestamps that have already shown a divider. bindTimeTip shows the divider again for any
     * message whose time is in this list, so a divider keeps its place when rows are rebound after
     * scrolling. Nothing in the class removes entries.
     */
    private List<Long> shownTimes = new ArrayList<Long>();
    /**
     * Set by updatePeerOnline. The success branches of updateStatus and bindReceivedStatus
     * overwrite it with true while peerId is non-null, and hide the status text when it is false.
     */
    private boolean peerOnline;// 好友是否在线


    private int unreadOffset;

    /**
     * Header and footer views come from the caller and are kept by reference. ChatHolder
     * recognises them by identity and does no child lookup for them.
     */
    public View headerView;
    public View firstHeaderView;
    public View secondHeaderView;
    public View thirdHeaderView;
    public View footerView;

    /**
     * View type constants. Each value must be distinct, because RecyclerView pools holders per
     * view type and onCreateViewHolder picks the layout by comparing against these values.
     * typeFirstHeader is also a header type even though its number stands apart from the others.
     */
    private int typeDefault = 1000;
    private int typeHeader = 1001;
    private int typeSecondHeader = 1002;
    private int typeThirdHeader = 1004;
    private int typeFooter = 1003;
    private int typeFirstHeader = 2000;//第一个header，这个排在最前面
    private int typeReceivedText = 3001;
    private int typeReceivedGift = 3002;
    private int typeReceivedImage = 3003;
    private int typeReceivedVideo = 3004;
    private int typeReceivedHeart = 3005;
    private int typeReceivedSound = 3006;
    private int typeSentText = 3007;
    private int typeSentGift = 3008;
    private int typeSentImage = 3009;
    private int typeSentVideo = 3010;
    private int typeSentHeart = 3011;
    private int typeSentSound = 3012;
    private int typeTip = 3013;
    private int typeGuide = 3014;
    private int typeReceivedCall = 3015;
    private int typeSentCall = 3016;


    public void setUnreadOffset(int unreadOffset) {
        this.unreadOffset = unreadOffset;
    }

    /**
     * Replaces both avatar URLs. Rows already on screen show the new images only after their next
     * bind.
     */
    public void setAvatarUrls(String ownAvatarUrl, String peerAvatarUrlL) {

        this.ownAvatarUrl = ownAvatarUrl;
        this.peerAvatarUrl = peerAvatarUrlL;
    }

    public void setLastReadTime(String lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    /**
     * Takes the own id first and the peer id second.
     */
    public void setUserIds(String ownId, String peerId) {
        this.peerId = peerId;
        this.ownId = ownId;
    }

    /**
     * Any non-empty state other than the literal text "null" counts as online. A null state, an
     * empty state and "null" all count as offline.
     */
    public void updatePeerOnline(String state) {
        if (!TextUtils.isEmpty(state) && !state.equals("null")) {
            peerOnline = true;
        } else {
            peerOnline = false;
        }
    }

    /**
     * Refreshes the send-status views of one row in place, without a full rebind. positon is an
     * adapter position, headers included. If the row has no live holder, for example because it is
     * off screen, the item is marked changed so its next bind reflects the message. Only direction
     * 1 messages other than tips, sysmsg and custom are touched, and only when their layout bound
     * sendStatusText.
     */
    public void updateStatus(ChatMessage msg, int positon) {
        ChatHolder holder= (ChatHolder) recyclerView.findViewHolderForAdapterPosition(positon);
        if(holder==null){
            ChatAdapter.this.notifyItemChanged(positon);
            return;
        }
        int direction = msg.direction;
        String msgType = msg.type;
        if (direction == 1 && !msgType.equals("tips") && !msgType.equals("sysmsg") && !msgType.equals("custom")) {
            if (holder.sendStatusText != null) {
                int isRead = msg.readState;
                // Call messages take their label from readState alone and return early, skipping
                // the sendStatus branches below. A readState of 1 gives the first label and any
                // other value gives the second.
                if(msgType.equals("call")){
                    holder.setStatusVisibility(false, false, true);
                    holder.sendStatusText.setTextColor(Color.parseColor("#a3a3a3"));
                    if (isRead == 1) {
                        holder.sendStatusText.setText("\u5df2\u8bfb");
                    } else {
                        holder.sendStatusText.setText("\u5df2\u53d1\u9001");
                    }
                    return;
                }
                int status = msg.sendStatus;
                // An empty serverTime becomes 0, which the read test below never accepts. A value
                // that is not a number makes parseLong throw.
                long time = Long.parseLong(TextUtils.isEmpty(msg.serverTime)?"0":msg.serverTime);
                if (status == 0) {// 发送失败
                    holder.setStatusVisibility(true, false, true);
                    holder.sendStatusText.setText("\u53d1\u9001\u5931\u8d25");
                    holder.sendStatusText.setTextColor(Color.parseColor("#fa2626"));
                    if (msgType.equals("gift")) {
                        if (holder.recvGiftFailIcon != null) {
                            holder.recvGiftFailIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (status == 2) {// 发送中
                    holder.setStatusVisibility(false, true, false);
                } else {// 成功
                    // While peerId is set, this overrides whatever updatePeerOnline stored, so
                    // here only gifts hide the status text.
                    if(peerId != null)
                        peerOnline = true;
                    if (msgType.equals("gift") || !peerOnline) {
                        holder.setStatusVisibility(false, false, false);
                    } else {
                        holder.setStatusVisibility(false, false, true);
                    }
                    holder.sendStatusText.setTextColor(Color.parseColor("#a3a3a3"));
                    // Worked example: a serverTime of "1500" with a lastReadTime of "2000" gives
                    // the first label. A serverTime of "2500", or an empty serverTime that becomes
                    // 0, gives the second.
                    if (time <= Long.valueOf(lastReadTime) && time != 0) {
                        holder.sendStatusText.setText("\u5df2\u8bfb");
                    } else {
                        holder.sendStatusText.setText("\u5df2\u53d1\u9001");
                    }
                }

                // A failed gift also hides recvGiftBubble. bindGiftMessage does the same and hides
                // its bubble whenever sendStatus is 0.
                if (msg.sendStatus == 0) {// 消息失败
                    if (msgType.equals("gift")) {// gift
                        if (holder.recvGiftBubble != null)
                            holder.recvGiftBubble.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    //根据语音时长设置占位符的长度
    private void setAudioDuration(int duration, FrameLayout contentLayout, TextView timeText) {
        // The label is the seconds padded to two digits, followed by a double-quote mark, so a
        // duration of 7 shows as 07".
        timeText.setText(String.format("%02d", Integer.valueOf(duration)) + "\"");
        // The bubble is at least 17dp wide and grows 5dp for each started block of three seconds
        // after the first. Examples: 2 s gives unit 0 and 17dp. 3 s gives unit 1 and rest 0, so
        // (1-1)*5+17 = 17dp. 4 s gives 1*5+17 = 22dp. 7 s gives unit 2 and rest 1, so 27dp.
        int unit = duration / 3;
        int rest = duration % 3;
        if (unit > 0) {
            if (rest == 0) {
                ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                params.width = ViewUtils.dpToPx(context, (unit - 1) * 5 + 17);
                contentLayout.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                params.width = ViewUtils.dpToPx(context, unit * 5 + 17);
                contentLayout.setLayoutParams(params);
            }
        } else {
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            params.width = ViewUtils.dpToPx(context, 17.0f);
            contentLayout.setLayoutParams(params);
        }
    }

    /**
     * Call this when the screen goes away. With context null, onBindViewHolder returns before
     * touching any views and posted download callbacks return early. Removing callbacks drops
     * runnables still queued on handler.
     */
    public void detach() {
        context=null;
        handler.removeCallbacksAndMessages(null);
    }

    //加载结束后刷新 图片和媒体对应的缩略图
    public void refreshMediaItems(int headerSize) {
        // Rewires click and long-press handlers on visible image and video rows without restarting
        // their loads, and fully rebinds every other visible row. headerSize must equal the number
        // of header views before the messages, because it turns adapter positions into message
        // indexes. Rows without a live holder are skipped, and they get a full bind when they next
        // appear.
        for (int i = headerSize; i < messages.size() + headerSize; i++) {
            final ChatHolder holder = (ChatHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null ) {
                continue;
            }
            int index = i - headerSize;
            ChatMessage message = messages.get(index);
            int direction = message.direction;
            String msgType = message.type;
            boolean isDeleted = message.isDeleted;
            // Deleted media fails these tests and reaches the final branch, so it is rebound in
            // full and its deleted placeholder is drawn again.
            if (msgType.equals("image") && !isDeleted && direction == 1) {
                ImageMessageHolder imgHolder = new ImageMessageHolder();
                imgHolder.rootLayout = holder.recvImageRoot;
                imgHolder.imageView = holder.recvImageCover;
                imgHolder.contentLayout = holder.recvContentLayout;
                imgHolder.timeText = holder.recvDurationText;
                imgHolder.position = index;
                imgHolder.message = message;
                // Only the tap and long-press handlers change here. Whatever image has already
                // loaded into the view stays in place.
                bindRetryClick(imgHolder);
                bindReceivedCommon(holder, index, msgType, direction);
            } else if (msgType.equals("image") && !isDeleted && direction == 2) {
                ImageMessageHolder imgHolder = new ImageMessageHolder();
                imgHolder.rootLayout = holder.sentImageRoot;
                imgHolder.imageView = holder.sentImageCover;
                imgHolder.contentLayout = holder.sentImageContent;
                imgHolder.timeText = holder.sentImageDuration;
                imgHolder.position = index;
                imgHolder.message = message;
                bindRetryClick(imgHolder);
                bindSentCommon(holder, index, direction, msgType);
            } else if (msgType.equals("video") && !isDeleted && direction == 1) {
                String extraInfo = message.extra;
                int[] imageSize = new int[2];
                computeImageSize(imageSize, extraInfo);
                VoiceMessageHolder mediaHolder = new VoiceMessageHolder();
                mediaHolder.rootLayout = holder.recvVideoRoot;
                mediaHolder.avatarView = holder.recvVideoImage;
                mediaHolder.contentLayout = holder.recvVideoContent;
                mediaHolder.timeText = holder.recvVideoTitle;
                mediaHolder.position = index;
                mediaHolder.message = message;
                mediaHolder.width = imageSize[0];
                mediaHolder.height = imageSize[1];
                bindMediaClick(mediaHolder);
                bindReceivedCommon(holder, index, msgType, direction);
            } else if (msgType.equals("video") && !isDeleted && direction == 2) {
                String extraInfo = message.extra;
                int[] imageSize = new int[2];
                computeImageSize(imageSize, extraInfo);
                VoiceMessageHolder mediaHolder = new VoiceMessageHolder();
                mediaHolder.rootLayout = holder.sentVideoRoot;
                mediaHolder.avatarView = holder.sentVideoImage;
                mediaHolder.contentLayout = holder.sentVideoContent;
                mediaHolder.timeText = holder.sentVideoTitle;
                mediaHolder.position = index;
                mediaHolder.message = message;
                mediaHolder.width = imageSize[0];
                mediaHolder.height = imageSize[1];
                bindMediaClick(mediaHolder);
                bindSentCommon(holder, index, direction, msgType);
            } else {
                // i is already an adapter position, so no header offset is added here.
                ChatAdapter.this.notifyItemChanged(i);
            }
        }

    }

    /**
     * lastReadTime must parse as a long once a successful status is shown; see the success
     * branches of updateStatus and bindReceivedStatus. The inflater is taken from this context
     * once and is kept after detach.
     */
    public ChatAdapter(Context context, ArrayList<ChatMessage> messages, String lastReadTime, String ownAvatarUrl, String peerAvatarUrl) {
        this.context = context;
        this.messages = messages;
        this.lastReadTime = lastReadTime;
        this.ownAvatarUrl = ownAvatarUrl;
        this.peerAvatarUrl = peerAvatarUrl;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and the footer are checked first, so their positions never reach the message
        // lookup. Each check tests one fixed index that depends on which headers are present.
        if (isHeaderPosition(position)) {
            return typeHeader;
        } else if (isSecondHeaderPosition(position)) {
            return typeSecondHeader;
        } else if (isThirdHeaderPosition(position)) {
            return typeThirdHeader;
        } else if (isFooterPosition(position)) {
            return typeFooter;
        } else if (isFirstHeaderPosition(position)) {
            return typeFirstHeader;
        }

        // The activity's header count turns the position into a message index, while
        // onBindViewHolder subtracts one for each non-null header field. The two counts must
        // agree, or a row would be inflated for one message and bound with another.
        int index = position - (((IMChatActivity) context).getHeaderCount());


        // An index outside the message range gets the default layout instead of throwing.
        if (index >= 0 && index < messages.size()) {
            ChatMessage msg = this.messages.get(index);
            return viewTypeFor(msg);
        } else {
            return typeDefault;
        }

    }


    //根据type的不同返回对应的Holder
    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer types wrap the stored caller view instead of inflating one, and
        // ChatHolder binds no child views for them.
        if (viewType == typeFooter) {
            return new ChatHolder(footerView, typeFooter);
        }
        if (viewType == typeHeader) {
            return new ChatHolder(headerView, typeHeader);
        }
        if (viewType == typeSecondHeader) {
            return new ChatHolder(secondHeaderView, typeSecondHeader);
        }
        if (viewType == typeThirdHeader) {
            return new ChatHolder(thirdHeaderView, typeThirdHeader);
        }
        if (viewType == typeFirstHeader) {
            return new ChatHolder(firstHeaderView, typeFirstHeader);
        }


        // Each message type inflates its own layout with attachToRoot false, because RecyclerView
        // adds the view itself. ChatHolder then binds the child views that exist in this type's
        // layout.
        if (viewType == typeReceivedText) {
            View v = inflater.inflate(R.layout.item_chat_received_text, parent, false);
            return new ChatHolder(v, typeReceivedText);
        }
        if (viewType == typeReceivedGift) {
            View v = inflater.inflate(R.layout.item_chat_received_gift, parent, false);

            return new ChatHolder(v, typeReceivedGift);
        }
        if (viewType == typeReceivedImage) {
            View v = inflater.inflate(R.layout.item_chat_received_image, parent, false);
            return new ChatHolder(v, typeReceivedImage);
        }

        if (viewType == typeReceivedVideo) {
            View v = inflater.inflate(R.layout.item_chat_received_video, parent, false);
            return new ChatHolder(v, typeReceivedVideo);
        }

        if (viewType == typeReceivedHeart) {
            View v = inflater.inflate(R.layout.item_chat_received_heart, parent, false);
            return new ChatHolder(v, typeReceivedHeart);
        }

        if (viewType == typeReceivedSound) {
            View v = inflater.inflate(R.layout.item_chat_received_sound, parent, false);
            return new ChatHolder(v, typeReceivedSound);
        }


        if (viewType == typeReceivedCall) {
            View v = inflater.inflate(R.layout.item_chat_received_call, parent, false);
            return new ChatHolder(v, typeReceivedCall);
        }


        //-----------------------

        if (viewType == typeSentText) {
            View v = inflater.inflate(R.layout.item_chat_send_text, parent, false);
            return new ChatHolder(v, typeSentText);
        }

        if (viewType == typeSentGift) {
            View v = inflater.inflate(R.layout.item_chat_send_gift, parent, false);
            return new ChatHolder(v, typeSentGift);
        }

        if (viewType == typeSentImage) {
            View v = inflater.inflate(R.layout.item_chat_send_image, parent, false);
            return new ChatHolder(v, typeSentImage);
        }
        if (viewType == typeSentVideo) {
            View v = inflater.inflate(R.layout.item_chat_send_video, parent, false);
            return new ChatHolder(v, typeSentVideo);
        }
        if (viewType == typeSentHeart) {
            View v = inflater.inflate(R.layout.item_chat_send_heart, parent, false);
            return new ChatHolder(v, typeSentHeart);
        }
        if (viewType == typeSentSound) {
            View v = inflater.inflate(R.layout.item_chat_sent_sound, parent, false);
            return new ChatHolder(v, typeSentSound);
        }
        if (viewType == typeTip) {
            View v = inflater.inflate(R.layout.item_chat_tips, parent, false);
            return new ChatHolder(v, typeTip);
        }


        if (viewType == typeGuide) {
            View v = inflater.inflate(R.layout.item_chat_guide, parent, false);
            return new ChatHolder(v, typeGuide);
        }

        if (viewType == typeSentCall) {
            View v = inflater.inflate(R.layout.item_chat_sent_call, parent, false);
            return new ChatHolder(v, typeSentCall);
        }

        // Any type not matched above, typeDefault included, gets the default text layout.
        View v = inflater.inflate(R.layout.item_chat_default_text, parent, false);
        return new ChatHolder(v, typeDefault);
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {

        // Header and footer rows hold views the caller manages, so they need no binding.
        if (isHeaderPosition(position)) {
            return;
        }
        if (isSecondHeaderPosition(position)) {
            return;
        }
        if (isThirdHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }

        if (isFirstHeaderPosition(position)) {
            return;
        }

        // Subtracts one for each header present, which turns the adapter position into a message
        // index. The footer comes after all messages, so it needs no adjustment.
        if (hasHeaderView()) position--;
        if (hasSecondHeaderView()) position--;
        if (hasThirdHeaderView()) position--;
        if (hasFirstHeaderView()) position--;

        if (position<0) return;
        final ChatMessage msg = messages.get(position);
        int direction = msg.direction;
        String msgType = msg.type;
        long time = msg.time;
        // After detach, binding stops here, before the time divider and before any load that needs
        // context.
        if (context == null) {
            return;
        }
        bindTimeTip(holder, position, time);

        // This dispatch must cover the same direction and type pairs as viewTypeFor, because each
        // bind method reads fields that only its own layout's holder has. Direction 1 has no tip,
        // system, custom or Guide branch. Those go to hideViews, which matches viewTypeFor
        // returning typeDefault for them.
        if (direction == 1) {
            if (msgType.equals("text")) {
                bindReceivedText(holder, msg, position);
            } else if (msgType.equals("call")) {
                bindReceivedCall(holder, msg, position);
            } else if (msgType.equals("gift")) {
                bindReceivedGift(holder, msg, position);
            } else if (msgType.equals("image")) {
                bindReceivedImage(holder, msg, position);
            } else if (msgType.equals("video")) {
                bindReceivedVideo(holder, msg, position);
            } else if (msgType.equals("sound")) {
                bindReceivedAudio(holder, msg, position);
            } else if (msgType.equals("heart")) {
                bindReceivedHeart(holder, msg, position);
            } else {
                hideViews(holder, msg, position);
            }

        } else if (direction == 2) {

            if (msgType.equals("text")) {
                bindSentText(holder, msg, position);
            } else if (msgType.equals("call")) {
                bindSentCall(holder, msg, position);
            } else if (msgType.equals("gift")) {
                bindSentGift(holder, msg, position);
            } else if (msgType.equals("image")) {
                bindSentImage(holder, msg, position);
            } else if (msgType.equals("video")) {
                bindSentVideo(holder, msg, position);
            } else if (msgType.equals("sound")) {
                bindSentAudio(holder, msg, position);
            } else if (msgType.equals("heart")) {
                bindSentHeart(holder, msg, position);
            } else if (msgType.equals("tips") || msgType.equals("sysmsg") || msgType.equals("custom")) {
                // tips, sysmsg and custom all share typeTip and its layout, and bindSystemMessage
                // picks the content.
                bindSystemMessage(holder, msg, position);
            } else if (msgType.equals("Guide")) {
                // Matches "Guide" with a capital G only. A lowercase "guide" goes to hideViews.
                bindGuideMessage(holder, msg, position);
            } else {
                hideViews(holder, msg, position);
            }
        } else {
            hideViews(holder, msg, position);
        }
    }

    /**
     * Sent heart rows need only the shared avatar load and the long-press and avatar-tap wiring
     * from bindCommon.
     */
    private void bindSentHeart(ChatHolder holder, final ChatMessage msg, int position) {
        bindCommon(holder, msg, position);
    }

    /**
     * Received heart rows bind status, avatar and tap wiring only. No heart-specific data is read
     * from the message.
     */
    private void bindReceivedHeart(ChatHolder holder, final ChatMessage msg, int position) {
        bindReceivedStatus(holder, msg, position);
    }

    /**
     * Shared first step for every direction 2 row. It loads peerAvatarUrl into avatarView, the
     * im_message_peerhead view that bindStatusViews finds, and then wires long-press and avatar
     * taps. A layout without that view leaves avatarView null and skips the load.
     */
    private void bindCommon(ChatHolder holder, ChatMessage msg, int position) {
        int direction = msg.direction;
        String msgType = msg.type;
        if (!TextUtils.isEmpty(peerAvatarUrl) && holder.avatarView != null) {
            // Loads at most 640 by 640 pixels, fitted inside, and caches the transformed resource
            // on disk, so rebinds while scrolling can be served from the cache.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter()
                    .override(640, 640);
            Glide.with(context).load(peerAvatarUrl).apply(options).into(holder.avatarView);
        }
        bindSentCommon(holder, position, direction, msgType);
    }

    /**
     * Shared first step for every direction 1 row, run on each full bind. It loads ownAvatarUrl
     * into baseAvatar and sets the fail icon, sending progress and status text from sendStatus,
     * mostly following the decision table in updateStatus. It then applies the call override and
     * wires long-press and avatar taps through bindReceivedCommon.
     */
    private void bindReceivedStatus(ChatHolder holder, ChatMessage msg, int position) {
        String msgType = msg.type;
        int status = msg.sendStatus;
        int isRead = msg.readState;
        String serverTime = msg.serverTime;
        int direction = msg.direction;
        long time = Long.parseLong(TextUtils.isEmpty(serverTime) ? "0" : serverTime);
        if (!TextUtils.isEmpty(ownAvatarUrl) && holder.baseAvatar != null) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter()
                    .override(640, 640);
            Glide.with(context).load(ownAvatarUrl).apply(options).into(holder.baseAvatar);
        }
        if (status == 0) {// 发送失败
            holder.setStatusVisibility(true, false, true);
            holder.sendStatusText.setText("\u53d1\u9001\u5931\u8d25");
            holder.sendStatusText.setTextColor(Color.parseColor("#fa2626"));
        } else if (status == 2) {// 发送中
            holder.setStatusVisibility(false, true, false);
        } else {// 成功
            if (peerId != null)
                peerOnline = true;
            if (!msgType.equals("gift") && peerOnline) {
                holder.setStatusVisibility(false, false, true);
            } else {
                holder.setStatusVisibility(false, false, false);
            }
            holder.sendStatusText.setTextColor(Color.parseColor("#a3a3a3"));
            holder.sendStatusText.setVisibility(View.VISIBLE);
            if (time <= Long.valueOf(lastReadTime) && time != 0L) {
                holder.sendStatusText.setText("\u5df2\u8bfb");
            } else {
                holder.sendStatusText.setText("\u5df2\u53d1\u9001");
            }
        }
        // Runs after the sendStatus branches, so for call messages readState decides the label and
        // the status text is shown whatever sendStatus said.
        if (msgType.equals("call")) {
            holder.setStatusVisibility(false, false, true);
            holder.sendStatusText.setTextColor(Color.parseColor("#a3a3a3"));
            if (isRead == 1) {
                holder.sendStatusText.setText("\u5df2\u8bfb");
            } else {
                holder.sendStatusText.setText("\u5df2\u53d1\u9001");
            }
        }
        bindReceivedCommon(holder, position, msgType, direction);
    }

    /**
     * Long-press is wired on every received-side view a holder might have. setMsgLongClick skips
     * null views, so one list serves every received layout. A tap on the fail icon goes to
     * msgLongClickListener.onClick.
     */
    private void bindReceivedCommon(ChatHolder holder, int position, String msgType, int direction) {
        bindItemClick(holder.sendFailIcon, position);
        setMsgLongClick(holder.receivedTextView, position, direction, msgType);
        setMsgLongClick(holder.recvSoundBubble, position, direction, msgType);
        setMsgLongClick(holder.recvGiftRoot, position, direction, msgType);
        setMsgLongClick(holder.recvImageRoot, position, direction, msgType);
        setMsgLongClick(holder.recvImageCover, position, direction, msgType);
        setMsgLongClick(holder.recvDeletedView, position, direction, msgType);
        setMsgLongClick(holder.recvVideoImage, position, direction, msgType);
        setMsgLongClick(holder.recvVideoRoot, position, direction, msgType);
        setMsgLongClick(holder.recvVideoContent, position, direction, msgType);
        setMsgLongClick(holder.recvHeartIcon, position, direction, msgType);
        bindAvatarClicks(holder.rootView, holder.baseAvatar, holder.avatarView);
    }

    /**
     * Binds custom rows, whose subtype is customType and whose payload is extra. dirty_send shows
     * the retry and delete pair, which report isRetry true or false along with the message index.
     * hot_topic parses extra as JSON, and any other subtype hides both panels. tipsLayout is
     * hidden first because tips and sysmsg rows share this layout.
     */
    private void bindCustomMessage(ChatHolder holder, ChatMessage msg, final int position) {
        holder.tipsLayout.setVisibility(View.GONE);
        final String msgType = msg.customType;//自定义消息子类型
        final String msgBody = msg.extra;//自定义消息内容
        if (msgType.equals("dirty_send")) {
            holder.dirtySendView.setVisibility(View.VISIBLE);
            holder.hotTopicsView.setVisibility(View.GONE);
            holder.dirtySendRetryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportAnonymousListener != null)
                        reportAnonymousListener.onClick(v, position, true);
                }
            });

            holder.dirtySendDeleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportAnonymousListener != null)
                        reportAnonymousListener.onClick(v, position, false);
                }
            });
        } else if (msgType.equals("hot_topic")) {
            try {
                holder.dirtySendView.setVisibility(View.GONE);
                holder.hotTopicsView.setVisibility(View.VISIBLE);
                // If msgBody is not valid JSON, this constructor throws before the three topic
                // texts are reset, so they keep whatever a previous bind left in them.
                JSONObject hotTopicObj = new JSONObject(msgBody);
                // Shows up to three topics. Counts above 3 show only three; 0 or less shows none.
                // If a topic key is missing, the exception stops the loop, so earlier topics stay
                // shown and later ones are not set. Topic views the loop does not set stay
                // hidden.
                holder.hotTopic1Text.setVisibility(View.GONE);
                holder.hotTopic2Text.setVisibility(View.GONE);
                holder.hotTopic3Text.setVisibility(View.GONE);
                int count = hotTopicObj.getInt("count");
                for (int i = 1; i <= count; i++) {
                    if (i == 1) {
                        String c = hotTopicObj.getString("firstHotTopic");
                        holder.hotTopic1Text.setVisibility(View.VISIBLE);
                        holder.hotTopic1Text.setText(c);
                    } else if (i == 2) {
                        String c = hotTopicObj.getString("secondHotTopic");
                        holder.hotTopic2Text.setVisibility(View.VISIBLE);
                        holder.hotTopic2Text.setText(c);
                    } else if (i == 3) {
                        String c = hotTopicObj.getString("thirdHotTopic");
                        holder.hotTopic3Text.setVisibility(View.VISIBLE);
                        holder.hotTopic3Text.setText(c);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            holder.dirtySendView.setVisibility(View.GONE);
            holder.hotTopicsView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows text in one of two tip views. A tip at index 0, or the first tip after a non-tip
     * message, uses tipsTextRight. A tip directly after another tips or sysmsg message uses
     * tipsTextLeft, and a preceding custom row counts as a non-tip. position is a message index,
     * not an adapter position.
     */
    private void bindTipMessage(ChatHolder holder, int position, String text) {
        LinearLayout tipsLayout = holder.tipsLayout;
        // Only the tip layout binds tipsLayout, so any other holder returns here unchanged.
        if (tipsLayout == null) {
            return;
        }
        tipsLayout.setVisibility(View.VISIBLE);
        // Both custom panels are hidden because a recycled tip holder may last have shown a custom
        // message.
        holder.hotTopicsView.setVisibility(View.GONE);
        holder.dirtySendView.setVisibility(View.GONE);
        if (position > 0) {
            ChatMessage previous = messages.get(position - 1);
            if (!previous.type.equals("tips") && !previous.type.equals("sysmsg")) {
                holder.tipsTextRight.setVisibility(View.VISIBLE);
                holder.tipsTextLeft.setVisibility(View.GONE);
                holder.tipsTextRight.setText(text);
            } else {
                holder.tipsTextRight.setVisibility(View.GONE);
                holder.tipsTextLeft.setVisibility(View.VISIBLE);
                holder.tipsTextLeft.setText(text);
            }
        } else {
            holder.tipsTextRight.setVisibility(View.VISIBLE);
            holder.tipsTextLeft.setVisibility(View.GONE);
            holder.tipsTextRight.setText(text);
        }
    }

    /**
     * Uses msg.tips as the text for tips rows and msg.sysMsg for sysmsg rows. Any other type
     * leaves the holder as it was.
     */
    private void bindSystemMessage(ChatHolder holder, ChatMessage msg, final int position) {
        final String msgBodyType = msg.type;//内容类型
        final String tipsMsg = msg.tips;//提示内容
        final String sysMsg = msg.sysMsg;//系统消息内容
        if (msgBodyType.equals("tips")) {//提示消息
            bindTipMessage(holder, position, tipsMsg);//简单提示
        } else if (msgBodyType.equals("sysmsg")) {//系统消息
            bindTipMessage(holder, position, sysMsg);//简单提示
        } else if (msgBodyType.equals("custom")) {//定制消息
            bindCustomMessage(holder, msg, position);//定制消息
        }
    }

    /**
     * Call rows show msg_text from the extra JSON, followed by a space and the time value when
     * that value is non-empty. Example: {"msg_text":"A","time":"00:31"} shows "A 00:31". If time
     * is missing, getString throws after msgText is set, so only msg_text shows. If msg_text is
     * missing or extra is not JSON, the text is empty.
     */
    private void bindReceivedCall(ChatHolder holder, ChatMessage msg, final int position) {
        bindReceivedStatus(holder, msg, position);
        String msgText = "";
        try {
            JSONObject object = new JSONObject(msg.extra);
            msgText = object.getString("msg_text");
            String time = object.getString("time");
            if (!TextUtils.isEmpty(time)) msgText += " " + time;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.receivedTextView.setText(msgText);

        // Tapping the text reports the message index to callClickListener.
        holder.receivedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callClickListener != null)
                    callClickListener.onCallClick(v, position);
            }
        });


    }


    /**
     * Sets the plain text first, and TextLinkBuilder then adds link and emoji handling to the same
     * view. When a link is tapped and its first data item is non-empty, that item is routed as a
     * URL.
     */
    private void bindReceivedText(ChatHolder holder, ChatMessage msg, int position) {
        bindReceivedStatus(holder, msg, position);
        String msgText = msg.text;
        holder.receivedTextView.setText(msgText);
        TextLinkBuilder.create().setEmojiEnabled(true).attachTo(holder.receivedTextView).setonClickListener(new OnLinkClickListener() {
            @Override
            public void onClick(View view, Object... data) {
                if (data != null && data[0] != null && data[0].toString().length() > 0)
                    UrlRouter.getInstance().handleUrl(ChatAdapter.this.context, data[0].toString());
            }
        });
        // LinkMovementMethod lets the clickable spans in the text receive taps. Without it, links
        // would show but would not respond.
        holder.receivedTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }


    /**
     * Direction 1 gifts set selected to true. In bindGiftMessage this picks the first name
     * template and stops reply tips from showing.
     */
    private void bindReceivedGift(ChatHolder holder, final ChatMessage msg, final int position) {
        bindReceivedStatus(holder, msg, position);
        final int status = msg.sendStatus;
        final SendMessageHolder gHolder = new SendMessageHolder();
        gHolder.rootLayout = holder.recvGiftRoot;
        gHolder.nameText = holder.recvGiftNameText;
        gHolder.timeText = holder.recvGiftTimeText;
        gHolder.bodyText = holder.recvGiftBodyText;
        gHolder.imageView = holder.recvGiftIcon;
        gHolder.progressBar = holder.recvGiftProgress;
        gHolder.statusText = holder.recvGiftStatusText;
        gHolder.bubbleLayout = holder.recvGiftBubble;
        gHolder.retryText = holder.recvGiftRetryText;
        gHolder.copyText = holder.recvGiftCopyText;
        gHolder.deleteText = holder.giftDeleteText;
        gHolder.position = position;
        gHolder.message = msg;
        gHolder.path = peerId;
        gHolder.selected = true;
        bindGiftMessage(gHolder);
        if (status == 0) {
            holder.recvGiftFailIcon.setVisibility(View.VISIBLE);
            bindItemClick(holder.recvGiftFailIcon, position);
        } else {
            holder.recvGiftFailIcon.setVisibility(View.GONE);
        }
        // This listener replaces the one bindItemClick set above. Both pass a tap to
        // msgLongClickListener.onClick with the message index.
        holder.recvGiftFailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgLongClickListener != null)
                    msgLongClickListener.onClick(v, position);
            }
        });

    }

    /**
     * Deleted images show only the placeholder. In both branches the cover drawable is cleared
     * first, so a recycled holder does not show the previous message's picture while the new load
     * runs.
     */
    private void bindReceivedImage(ChatHolder holder, ChatMessage msg, final int position) {
        bindReceivedStatus(holder, msg, position);
        if (msg.isDeleted) {// 图片已被销毁
            holder.recvImageView.setVisibility(View.GONE);
            holder.recvDeletedView.setVisibility(View.VISIBLE);
            holder.recvDeletedText.setText("图片已被销毁");
            holder.recvImageCover.setImageDrawable(null);
        } else {
            holder.recvImageView.setVisibility(View.VISIBLE);
            holder.recvDeletedView.setVisibility(View.GONE);
            holder.recvImageCover.setImageDrawable(null);
            VideoMessageHolder vHolder = new VideoMessageHolder();
            vHolder.rootLayout = holder.recvImageRoot;
            vHolder.leftLayout = holder.recvImageLeft;
            vHolder.coverView = holder.recvImageCover;
            vHolder.contentLayout = holder.recvContentLayout;
            vHolder.playIcon = holder.recvPlayIcon;
            vHolder.statusIcon = holder.recvStatusIcon;
            vHolder.durationText = holder.recvDurationText;

            vHolder.position = position;
            vHolder.message = msg;
            bindImageMessage(vHolder);
        }
    }

    /**
     * Follows the same pattern as bindReceivedImage for video rows, filling a CardMessageHolder
     * for bindVideoMedia.
     */
    private void bindReceivedVideo(ChatHolder holder, ChatMessage msg, final int position) {
        bindReceivedStatus(holder, msg, position);
        if (msg.isDeleted) {// 视频已被销毁
            holder.recvDeletedView.setVisibility(View.VISIBLE);
            holder.recvVideoView.setVisibility(View.GONE);
            holder.recvDeletedText.setText("视频已被销毁");
            holder.recvVideoImage.setImageDrawable(null);
        } else {
            holder.recvDeletedView.setVisibility(View.GONE);
            holder.recvVideoView.setVisibility(View.VISIBLE);

            CardMessageHolder vHolder = new CardMessageHolder();
            vHolder.rootLayout = holder.recvVideoRoot;
            vHolder.avatarView = holder.recvVideoImage;
            vHolder.coverView = holder.recvVideoCover;
            vHolder.contentLayout = holder.recvVideoContent;
            vHolder.iconView = holder.recvVideoIcon;
            vHolder.statusIcon = holder.recvVideoStatusIcon;
            vHolder.titleText = holder.recvVideoTitle;

            vHolder.position = position;
            vHolder.message = msg;
            bindVideoMedia(vHolder);
        }
    }

    /**
     * Carries the received sound views into bindAudioMessage through a GiftMessageHolder.
     */
    private void bindReceivedAudio(ChatHolder holder, ChatMessage msg, int position) {
        bindReceivedStatus(holder, msg, position);
        GiftMessageHolder vHolder = new GiftMessageHolder();
        vHolder.rootLayout = holder.recvSoundBubble;
        vHolder.contentText = holder.recvSoundDuration;
        vHolder.avatarView = holder.recvSoundStatus;
        vHolder.giftContainer = holder.recvSoundFrame;
        vHolder.animationView = holder.recvSoundAnim;
        vHolder.message = msg;
        vHolder.position = position;
        bindAudioMessage(vHolder);
    }

    /**
     * Used for fail icons. A tap on v reaches msgLongClickListener.onClick with the message index.
     * A null view is ignored because most layouts lack it.
     */
    private void bindItemClick(View v, final int position) {
        if (v != null)
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgLongClickListener != null)
                        msgLongClickListener.onClick(v, position);
                }
            });
    }

    /**
     * Decides whether a time divider shows above a message, where position is its message index. A
     * time already in shownTimes always shows. Otherwise index 0 shows, and a later message shows
     * when its time is more than timeGapMillis from the previous message's time. Example with a
     * gap of 240: previous 1000 and current 1300 differ by 300, so the divider shows; a current
     * time of 1200 differs by 200, so it stays hidden. An empty formatTime result hides the
     * divider and records nothing.
     */
    private void bindTimeTip(ChatHolder holder, int position, long time) {
        if (holder.timeText != null) {// 显示时间分割线
            // Hidden first, so a recycled holder does not keep the previous message's divider.
            holder.timeText.setVisibility(View.GONE);
            if (shownTimes.contains(time)) {
                String f_time = DateUtil.formatTime(time);
                if (!TextUtils.isEmpty(f_time)) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(f_time);
                }
            } else {
                if (position == 0) {//第一个也需要显示时间
                    String f_time = DateUtil.formatTime(time);
                    if (!TextUtils.isEmpty(f_time)) {
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.timeText.setText(f_time);
                        shownTimes.add(time);
                    }
                } else {
                    if (Math.abs(time - messages.get(position - 1).time) > timeGapMillis) {
                        String f_time = DateUtil.formatTime(time);
                        if (!TextUtils.isEmpty(f_time)) {
                            holder.timeText.setVisibility(View.VISIBLE);
                            holder.timeText.setText(f_time);
                            shownTimes.add(time);
                        }
                    } else {
                        holder.timeText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private boolean hasHeaderView() {
        return headerView != null;
    }

    private boolean hasFirstHeaderView() {
        return firstHeaderView != null;
    }

    private boolean hasSecondHeaderView() {
        return secondHeaderView != null;
    }

    private boolean hasThirdHeaderView() {
        return thirdHeaderView != null;
    }

    /**
     * headerView sits at index 1 when firstHeaderView exists, and at index 0 otherwise.
     */
    private boolean isHeaderPosition(int position) {
        if (firstHeaderView != null) {
            return hasHeaderView() && position == 1;
        }
        return hasHeaderView() && position == 0;
    }

    private boolean isFooterPosition(int position) {
        // The footer is always the last adapter position, after every message.
        return hasFooterView() && position == getItemCount() - 1;
    }

    private boolean isFirstHeaderPosition(int position) {
        return hasFirstHeaderView() && position == 0;
    }

    /**
     * The second header comes after whichever of the first header and headerView are present.
     */
    private boolean isSecondHeaderPosition(int position) {
        return hasSecondHeaderView() && position == secondHeaderIndex();
    }

    /**
     * Counts the headers that come before the second header. Example: with both the first header
     * and headerView present, the result is 2.
     */
    private int secondHeaderIndex() {
        return (hasFirstHeaderView() ? 1 : 0) + (hasHeaderView() ? 1 : 0);
    }

    /**
     * The third header's index equals the number of first, plain and second headers present, from
     * 0 to 3. Example: with only headerView and secondHeaderView present, the index is 2.
     */
    private boolean isThirdHeaderPosition(int position) {
        if (!hasThirdHeaderView()) return false;
        if (firstHeaderView != null) {
            if (hasHeaderView()) {
                if (hasSecondHeaderView()) {
                    return position == 3;
                } else {
                    return position == 2;
                }
            } else {
                if (hasSecondHeaderView()) {
                    return position == 2;
                } else {
                    return position == 1;
                }
            }
        } else {
            if (hasHeaderView()) {
                if (hasSecondHeaderView()) {
                    return position == 2;
                } else {
                    return position == 1;
                }
            } else {
                if (hasSecondHeaderView()) {
                    return position == 1;
                } else {
                    return position == 0;
                }
            }
        }
    }

    /**
     * Maps direction and type to a view type, using case-sensitive matches. Direction 1 covers
     * text, gift, image, video, heart, sound and call. Direction 2 adds tips, sysmsg and custom,
     * which share typeTip, and Guide. Anything else, including any other direction, becomes
     * typeDefault, which onBindViewHolder hides.
     */
    private int viewTypeFor(ChatMessage msg) {
        int direction = msg.direction;
        String type = msg.type;
        if (direction == 1 && type.equals("text")) {
            return typeReceivedText;
        } else if (direction == 1 && type.equals("gift")) {
            return typeReceivedGift;
        } else if (direction == 1 && type.equals("image")) {
            return typeReceivedImage;
        } else if (direction == 1 && type.equals("video")) {
            return typeReceivedVideo;
        } else if (direction == 1 && type.equals("heart")) {
            return typeReceivedHeart;
        } else if (direction == 1 && type.equals("sound")) {
            return typeReceivedSound;
        } else if (direction == 1 && type.equals("call")) {
            return typeReceivedCall;
        } else if (direction == 2 && type.equals("text")) {
            return typeSentText;
        } else if (direction == 2 && type.equals("gift")) {
            return typeSentGift;
        } else if (direction == 2 && type.equals("image")) {
            return typeSentImage;
        } else if (direction == 2 && type.equals("video")) {
            return typeSentVideo;
        } else if (direction == 2 && type.equals("heart")) {
            return typeSentHeart;
        } else if (direction == 2 && type.equals("sound")) {
            return typeSentSound;
        } else if (direction == 2 && type.equals("tips")) {// 提示消息
            return typeTip;
        } else if (direction == 2 && type.equals("sysmsg")) {// 系统消息提示
            return typeTip;
        } else if (direction == 2 && type.equals("custom")) {// 自定义消息提示
            return typeTip;
        } else if (direction == 2 && type.equals("Guide")) {// 引导
            return typeGuide;
        } else if (direction == 2 && type.equals("call")) {
            return typeSentCall;
        } else {
            return typeDefault;
        }
    }

    /**
     * Builds a local file name from the current time as yyyyMMddHHmmss, then an underscore, a
     * random number from 0 to 99999, a dot and the extension, giving a name of the form
     * yyyyMMddHHmmss_4821.jpg. The format contains no spaces, colons or path separators, so the
     * replacements and the File round trip leave the text unchanged.
     */
    private String buildFileName(String strType) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = simpleDateFormat.format(new Date());
        int i = (int) (Math.random() * 100000);
        dateString = dateString + "_" + i;
        String fileName = dateString.replaceAll(" ", "_").replaceAll(":", "_");
        File file = new File(fileName);
        fileName = file.getName() + "." + strType;
        return fileName;
    }

    /**
     * Throws if a plain header is already set. The notified index is where isHeaderPosition will
     * now find the header: 1 behind a first header, and 0 otherwise. Layout params make the header
     * fill the row's width.
     */
    public void addHeaderView(View header) {
        if (hasHeaderView()) {
            throw new IllegalStateException("first hearview has already exists!");
        }
        //动态关联layoutparams
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.headerView = header;
        if (firstHeaderView == null) {
            notifyItemInserted(0);
        } else {
            notifyItemInserted(1);
        }
    }

    /**
     * Reports the removal at the index the header had, then also refreshes the whole list. Does
     * nothing when no plain header is set.
     */
    public void removeHeaderView() {
        if (hasHeaderView()) {
            this.headerView = null;
            if (firstHeaderView == null) {
                notifyItemRemoved(0);
            } else {
                notifyItemRemoved(1);
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Always inserted at index 0, so every existing row moves down by one position.
     */
    public void addFirstHeaderView(View firstHeaderView) {
        if (hasFirstHeaderView()) {
            throw new IllegalStateException("first hearview has already exists!");
        }
        firstHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.firstHeaderView = firstHeaderView;
        notifyItemInserted(0);

    }

    /**
     * Needs setRecyclerView to have been called with a layout manager attached, because
     * recyclerView is dereferenced here.
     */
    public void removeFirstHeaderView() {
        if (hasFirstHeaderView()) {
            View oldFirstHeader = this.firstHeaderView;
            this.firstHeaderView = null;
            notifyItemRemoved(0);
            // Also removes the old header view from the layout manager straight away, so it is
            // not left on screen.
            recyclerView.getLayoutManager().removeView(oldFirstHeader);
        }
    }

    /**
     * Insert index counts whichever of the first header and headerView are present.
     */
    public void addSecondHeaderView(View header) {
        if (hasSecondHeaderView()) {
            throw new IllegalStateException("second hearview has already exists!");
        }
        //动态关联layoutparams
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.secondHeaderView = header;
        notifyItemInserted(secondHeaderIndex());
    }

    public void removeSecondHeaderView() {
        if (hasSecondHeaderView()) {
            // secondHeaderIndex does not depend on secondHeaderView, so the removal index is the
            // same before or after the field is cleared.
            notifyItemRemoved(secondHeaderIndex());

            this.secondHeaderView = null;
        }
    }

    /**
     * The insert index mirrors isThirdHeaderPosition: one for each of the first, plain and second
     * headers already present.
     */
    public void addThirdHeaderView(View header) {
        if (hasThirdHeaderView()) {
            throw new IllegalStateException("third hearview has already exists!");
        }
        //动态关联layoutparams
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.thirdHeaderView = header;
        if (firstHeaderView != null) {
            if (hasHeaderView()) {
                if (hasSecondHeaderView()) {
                    notifyItemInserted(3);
                } else {
                    notifyItemInserted(2);
                }
            } else {
                if (hasSecondHeaderView()) {
                    notifyItemInserted(2);
                } else {
                    notifyItemInserted(1);
                }
            }
        } else {
            if (hasHeaderView()) {
                if (hasSecondHeaderView()) {
                    notifyItemInserted(2);
                } else {
                    notifyItemInserted(1);
                }
            } else {
                if (hasSecondHeaderView()) {
                    notifyItemInserted(1);
                } else {
                    notifyItemInserted(0);
                }
            }
        }


    }

    /**
     * Keeps the list for holder lookups and sets the item view cache to 0. Rows leaving the screen
     * then go straight to the recycled pool and are fully rebound through onBindViewHolder when
     * they return.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setItemViewCacheSize(0);
    }

    public void addFooterView(View footer) {
        if (hasFooterView()) {
            throw new IllegalStateException("footerView has already exists!");
        }
        //动态关联layoutparams
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.footerView = footer;
        // footerView is stored first, so getItemCount already includes it and the last index
        // belongs to the footer.
        notifyItemInserted(getItemCount() - 1);


    }

    @Override
    public int getItemCount() {
        // A null message list counts as empty. Each non-null header and the footer add one row.
        int count = (messages == null ? 0 : messages.size());
        if (footerView != null) {
            count++;
        }
        if (headerView != null) {
            count++;
        }
        if (secondHeaderView != null) {
            count++;
        }
        if (thirdHeaderView != null) {
            count++;
        }
        if (firstHeaderView != null) {
            count++;
        }
        return count;
    }

    public boolean hasFooterView() {
        return footerView != null;
    }

    @Override
    public void onViewRecycled(@NonNull ChatHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * One holder class serves every layout. Only the fields that the layout's binder finds are set
     * and all others stay null, which is why the bind helpers null-check views that some layouts
     * lack.
     */
    public class ChatHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView timeText;//时间
        RelativeLayout commonRoot;
        CircleImageView avatarView;


        TextView tipsTextLeft;
        TextView tipsTextRight;
        LinearLayout tipsLayout;

        TextView defaultText;//其它默认类型

        TextView textContent;//文本消息文本内容
        ImageView callFailIcon;

        TextView receivedTextView;

        //礼物信息
        View recvGiftView;//整个礼物信息的view
        RelativeLayout recvGiftRoot;//对应着点击事件的root
        ImageView recvGiftIcon;//图标
        TextView recvGiftNameText;
        TextView recvGiftTimeText;
        TextView recvGiftBodyText;
        TextView recvGiftStatusText;
        ImageView recvGiftFailIcon;//失败感叹号
        ProgressBar recvGiftProgress;//礼物进度
        LinearLayout recvGiftBubble;
        TextView recvGiftRetryText;
        TextView recvGiftCopyText;

        //图片信息
        View recvImageView;//整个图片信息的view
        RelativeLayout recvImageRoot;
        LinearLayout recvImageLeft;
        ImageView recvImageCover;

        LinearLayout recvContentLayout;
        ImageView recvPlayIcon;
        ImageView recvStatusIcon;
        TextView recvDurationText;


        //video
        View recvVideoView;
        RelativeLayout recvVideoRoot;
        ImageView recvVideoImage;
        ImageView recvVideoCover;
        LinearLayout recvVideoContent;
        ImageView recvVideoIcon;
        ImageView recvVideoStatusIcon;
        TextView recvVideoTitle;


        //heart信息
        ImageView recvHeartIcon;

        //语音信息
        View recvSoundView;
        TextView recvSoundDuration;//语音时间
        LinearLayout recvSoundBubble;
        FrameLayout recvSoundFrame;//语音容器
        LottieAnimationView recvSoundAnim;//语音动画
        ImageView recvSoundStatus;

        ImageView sentHeartIcon;

        //语音container
        View sentSoundView;
        LinearLayout sentSoundRoot;
        TextView sentSoundText;
        FrameLayout sentSoundFrame;
        LottieAnimationView sentSoundAnim;
        ImageView sentSoundAvatar;

        View sentGiftView;
        RelativeLayout sentGiftRoot;
        ImageView sentGiftIcon;
        TextView sentGiftNameText;
        TextView sentGiftTimeText;
        TextView sentGiftBodyText;
        TextView sentGiftStatusText;
        ProgressBar sentGiftProgress;
        LinearLayout sentGiftBubble;
        TextView sentGiftRetryText;
        TextView sentGiftCopyText;

        View sentImageView;
        RelativeLayout sentImageRoot;
        ImageView sentImageCover;
        LinearLayout sentImageLeft;
        LinearLayout sentImageContent;
        ImageView sentImagePlayIcon;
        ImageView sentImageStatusIcon;
        TextView sentImageDuration;

        View sentDeletedView;
        TextView sentDeletedText;


        View sentVideoView;
        RelativeLayout sentVideoRoot;
        ImageView sentVideoImage;
        ImageView sentVideoCover;
        LinearLayout sentVideoContent;
        ImageView sentVideoIcon;
        ImageView sentVideoStatusIcon;
        TextView sentVideoTitle;



        TextView recvDeletedText;
        View recvDeletedView;

        View dirtySendView;
        TextView dirtySendRetryText;
        TextView dirtySendDeleteText;

        View hotTopicsView;
        TextView hotTopic1Text;
        TextView hotTopic2Text;
        TextView hotTopic3Text;

        ImageView sendFailIcon; //发送失败icon
        ProgressBar sendingProgress; //发送中ProgressBar
        TextView sendStatusText; //发送成功状态字样    已读 已发送

        RelativeLayout baseRoot;//base的root
        LinearLayout baseContainer;//base的container
        LinearLayout baseStatusLayout;//base状态的layout
        CircleImageView baseAvatar;//base的头像

        //引导消息
        TextView guideTitle;
        LinearLayout guideContainer;

        /**
         * Header and footer views are matched by identity against the adapter's current fields.
         * For them no child lookup happens and rootView stays null.
         */
        public ChatHolder(View itemView, int type) {
            super(itemView);

            if (itemView == headerView
                    || itemView == secondHeaderView
                    || itemView == footerView
                    || itemView == firstHeaderView
                    || itemView == thirdHeaderView) {
                return;//header直接跳过
            }
            rootView = itemView;

            //按照type的值进行相关的View绑定
            bindViewsByType(itemView, type);
        }


        /**
         * Picks the binder for each view type. Direction 1 layouts go through bindBaseViews, which
         * finds baseAvatar and the send-status views. Direction 2 layouts go through
         * bindStatusViews, which finds avatarView but no status views, so setStatusVisibility
         * changes nothing on them. The default layout binds neither.
         */
        private void bindViewsByType(View itemView, int type) {
            if (type == typeReceivedText) {
                bindLeftTextViews(itemView);
            } else if (type == typeReceivedGift) {
                bindImageViewsLeft(itemView);
            } else if (type == typeReceivedImage) {
                bindImageViewsRight(itemView);
            } else if (type == typeReceivedVideo) {
                bindVideoViewsRight(itemView);
            } else if (type == typeReceivedHeart) {
                bindImageOnlyViews(itemView);
            } else if (type == typeReceivedSound) {
                bindVoiceViews(itemView);
            } else if (type == typeReceivedCall) {
                bindTextViews(itemView);
            } else if (type == typeSentText) {
                bindRightTextViews(itemView);
            } else if (type == typeSentGift) {
                bindGiftViews(itemView);
            } else if (type == typeSentImage) {
                bindImageViews(itemView);
            } else if (type == typeSentVideo) {
                bindVideoViewsLeft(itemView);
            } else if (type == typeSentHeart) {
                bindImageRefresh(itemView);
            } else if (type == typeSentSound) {
                bindAudioViews(itemView);
            } else if (type == typeTip) {
                bindTipsViews(itemView);
            } else if (type == typeGuide) {
                bindGuideViews(itemView);
            } else if (type == typeSentCall) {
                bindReportViews(itemView);
            } else if (type == typeDefault) {
                bindTextTipView(itemView);
            }

        }

        private void bindTextTipView(View itemView) {
            defaultText = (TextView) itemView.findViewById(R.id.im_chat_text);
        }

        /**
         * Sent call rows bind the text view and the fail icon that bindSentCall toggles.
         */
        private void bindReportViews(View itemView) {
            bindStatusViews(itemView);
            textContent = (TextView) itemView.findViewById(R.id.im_message_text);
            callFailIcon = (ImageView) itemView.findViewById(R.id.callFailIcon);
        }

        private void bindAudioViews(View itemView) {
            bindStatusViews(itemView);
            sentSoundView = itemView.findViewById(R.id.ll_send_sound);
            // These children are looked up inside ll_send_sound, so that container must exist in
            // the layout.
            sentSoundRoot = (LinearLayout) sentSoundView.findViewById(R.id.ll_send_sound_root);
            sentSoundText = (TextView) sentSoundView.findViewById(R.id.im_send_sound_text);
            sentSoundFrame = (FrameLayout) sentSoundView.findViewById(R.id.fl_send_sound);
            sentSoundAnim = (LottieAnimationView) sentSoundView.findViewById(R.id.sound_anim);
            sentSoundAvatar = (ImageView) sentSoundView.findViewById(R.id.im_sound_avatar);

        }

        private void bindGuideViews(View itemView) {
            bindStatusViews(itemView);
            guideTitle = (TextView) itemView.findViewById(R.id.guideTitle);
            guideContainer = (LinearLayout) itemView.findViewById(R.id.guideContainer);
        }

        /**
         * Each argument sets one view to VISIBLE or GONE, in the order fail icon, sending
         * progress, status text. Views the layout lacks are skipped.
         */
        public void setStatusVisibility(boolean isShowFailIcon, boolean isShowSendingProgress, boolean isShowStatusText) {
            if (sendFailIcon != null) {
                int sendFail = isShowFailIcon ? View.VISIBLE : View.GONE;
                sendFailIcon.setVisibility(sendFail);
            }

            if (sendingProgress != null) {
                int sending = isShowSendingProgress ? View.VISIBLE : View.GONE;
                sendingProgress.setVisibility(sending);
            }

            if (sendStatusText != null) {
                int status = isShowStatusText ? View.VISIBLE : View.GONE;
                sendStatusText.setVisibility(status);
            }
        }

        /**
         * The dirty-send and hot-topic texts are looked up inside their containers, so the tip
         * layout must include both containers. bindTipMessage and bindCustomMessage rely on all of
         * these being non-null.
         */
        private void bindTipsViews(View itemView) {
            bindStatusViews(itemView);
            tipsLayout = (LinearLayout) itemView.findViewById(R.id.ll_tips_layout);
            tipsTextRight = (TextView) itemView.findViewById(R.id.tv_tips_text_right);
            tipsTextLeft = (TextView) itemView.findViewById(R.id.tv_tips_text_left);
            hotTopicsView = itemView.findViewById(R.id.ll_hot_topics_layout);
            dirtySendView = itemView.findViewById(R.id.ll_dirty_send_layout);
            dirtySendRetryText = (TextView) dirtySendView.findViewById(R.id.dirty_send_retry_text);
            dirtySendDeleteText = (TextView) dirtySendView.findViewById(R.id.dirty_send_delete_text);
            hotTopic1Text = (TextView) hotTopicsView.findViewById(R.id.hot_topic_1_text);
            hotTopic2Text = (TextView) hotTopicsView.findViewById(R.id.hot_topic_2_text);
            hotTopic3Text = (TextView) hotTopicsView.findViewById(R.id.hot_topic_3_text);
        }

        private void bindImageOnlyViews(View itemView) {
            bindBaseViews(itemView);
            recvHeartIcon = (ImageView) itemView.findViewById(R.id.left_heart);
        }

        private void bindImageRefresh(View itemView) {
            bindStatusViews(itemView);
            sentHeartIcon = (ImageView) itemView.findViewById(R.id.right_heart);
        }

        private void bindVideoViewsLeft(View itemView) {
            bindStatusViews(itemView);
            sentVideoView = itemView.findViewById(R.id.ll_send_video);
            sentVideoRoot = (RelativeLayout) sentVideoView.findViewById(R.id.rl_video_root);
            sentVideoImage = (ImageView) sentVideoView.findViewById(R.id.video_image);
            sentVideoCover = (ImageView) sentVideoView.findViewById(R.id.video_cover);
            sentVideoContent = (LinearLayout) sentVideoView.findViewById(R.id.video_content);
            sentVideoIcon = (ImageView) sentVideoView.findViewById(R.id.video_icon);
            sentVideoStatusIcon = (ImageView) sentVideoView.findViewById(R.id.video_status_icon);
            sentVideoTitle = (TextView) sentVideoView.findViewById(R.id.video_title);

            sentDeletedView = itemView.findViewById(R.id.ll_sent_deleted);
            sentDeletedText = (TextView) sentDeletedView.findViewById(R.id.deleted_tips_text);
        }

        private void bindImageViews(View itemView) {
            bindStatusViews(itemView);
            sentImageView = itemView.findViewById(R.id.ll_send_image);
            sentImageRoot = (RelativeLayout) sentImageView.findViewById(R.id.rl_image_root);
            sentImageCover = (ImageView) sentImageView.findViewById(R.id.image_cover);
            sentImageLeft = (LinearLayout) sentImageView.findViewById(R.id.ll_image_left);
            sentImageContent = (LinearLayout) sentImageView.findViewById(R.id.image_content);
            sentImagePlayIcon = (ImageView) sentImageView.findViewById(R.id.image_play_icon);
            sentImageStatusIcon = (ImageView) sentImageView.findViewById(R.id.image_status_icon);
            sentImageDuration = (TextView) sentImageView.findViewById(R.id.image_duration);
            sentDeletedView = itemView.findViewById(R.id.ll_sent_deleted);
            sentDeletedText = (TextView) sentDeletedView.findViewById(R.id.deleted_tips_text);
        }

        /**
         * Binds the received gift views for typeReceivedGift, looking them up inside ll_rec_gift.
         * giftDeleteText is not bound here, so it stays null for received gifts.
         */
        private void bindImageViewsLeft(View itemView) {
            bindBaseViews(itemView);
            recvGiftView = itemView.findViewById(R.id.ll_rec_gift);
            recvGiftRoot = (RelativeLayout) recvGiftView.findViewById(R.id.rl_item_root);
            recvGiftIcon = (ImageView) recvGiftView.findViewById(R.id.gift_icon);
            recvGiftTimeText = (TextView) recvGiftView.findViewById(R.id.gift_time_text);
            recvGiftBodyText = (TextView) recvGiftView.findViewById(R.id.gift_body);
            recvGiftNameText = (TextView) recvGiftView.findViewById(R.id.gift_name_tv);
            recvGiftProgress = (ProgressBar) recvGiftView.findViewById(R.id.gift_progress);
            recvGiftFailIcon = (ImageView) recvGiftView.findViewById(R.id.fail_icon_gift_rec);
            recvGiftStatusText = (TextView) recvGiftView.findViewById(R.id.icon_tip_status);
            recvGiftBubble = (LinearLayout) recvGiftView.findViewById(R.id.ll_gift_bottom);
            recvGiftRetryText = (TextView) recvGiftView.findViewById(R.id.tv_gift_bottom_retry);
            recvGiftCopyText = (TextView) recvGiftView.findViewById(R.id.tv_gift_bottom_copy);
        }

        private void bindImageViewsRight(View itemView) {
            bindBaseViews(itemView);

            recvImageView = itemView.findViewById(R.id.ll_rec_image);
            recvImageRoot = (RelativeLayout) recvImageView.findViewById(R.id.rl_image_root);
            recvImageCover = (ImageView) recvImageView.findViewById(R.id.image_cover);
            recvImageLeft = (LinearLayout) recvImageView.findViewById(R.id.ll_image_left);
            recvContentLayout = (LinearLayout) recvImageView.findViewById(R.id.image_content);
            recvPlayIcon = (ImageView) recvImageView.findViewById(R.id.image_play_icon);
            recvStatusIcon = (ImageView) recvImageView.findViewById(R.id.image_status_icon);
            recvDurationText = (TextView) recvImageView.findViewById(R.id.image_duration);

            recvDeletedView = itemView.findViewById(R.id.ll_rec_deleted);
            recvDeletedText = (TextView) recvDeletedView.findViewById(R.id.deleted_tips_text);
        }


        private void bindVideoViewsRight(View itemView) {
            bindBaseViews(itemView);
            recvVideoView = itemView.findViewById(R.id.ll_rec_video);
            recvVideoRoot = (RelativeLayout) recvVideoView.findViewById(R.id.rl_video_root);
            recvVideoImage = (ImageView) recvVideoView.findViewById(R.id.video_image);
            recvVideoCover = (ImageView) recvVideoView.findViewById(R.id.video_cover);
            recvVideoContent = (LinearLayout) recvVideoView.findViewById(R.id.video_content);
            recvVideoIcon = (ImageView) recvVideoView.findViewById(R.id.video_icon);
            recvVideoStatusIcon = (ImageView) recvVideoView.findViewById(R.id.video_status_icon);
            recvVideoTitle = (TextView) recvVideoView.findViewById(R.id.video_title);

            recvDeletedView = itemView.findViewById(R.id.ll_rec_deleted);
            recvDeletedText = (TextView) recvDeletedView.findViewById(R.id.deleted_tips_text);
        }

        /**
         * Sent gift layout. Unlike the received one, it also binds giftDeleteText, and this is the
         * only place that field is set.
         */
        private void bindGiftViews(View itemView) {
            bindStatusViews(itemView);
            sentGiftView = itemView.findViewById(R.id.ll_send_gift);
            sentGiftRoot = (RelativeLayout) sentGiftView.findViewById(R.id.rl_item_root);
            sentGiftIcon = (ImageView) sentGiftView.findViewById(R.id.gift_icon);
            sentGiftTimeText = (TextView) sentGiftView.findViewById(R.id.gift_time_text);
            sentGiftBodyText = (TextView) sentGiftView.findViewById(R.id.gift_body);
            sentGiftNameText = (TextView) sentGiftView.findViewById(R.id.gift_name_tv);
            sentGiftProgress = (ProgressBar) sentGiftView.findViewById(R.id.gift_progress);
            sentGiftStatusText = (TextView) sentGiftView.findViewById(R.id.icon_tip_status);
            sentGiftBubble = (LinearLayout) sentGiftView.findViewById(R.id.ll_gift_bottom);
            sentGiftRetryText = (TextView) sentGiftView.findViewById(R.id.tv_gift_bottom_retry);
            sentGiftCopyText = (TextView) sentGiftView.findViewById(R.id.tv_gift_bottom_copy);
            giftDeleteText = (TextView) sentGiftView.findViewById(R.id.gift_delete_text);
        }

        TextView giftDeleteText;

        private void bindRightTextViews(View itemView) {
            bindStatusViews(itemView);
            textContent = (TextView) itemView.findViewById(R.id.im_message_text);

        }

        private void bindLeftTextViews(View itemView) {
            bindBaseViews(itemView);
            receivedTextView = (TextView) itemView.findViewById(R.id.tv_rec_time_text);
        }

        /**
         * Base views for direction 1 layouts: the time divider, the avatar, and the three
         * send-status views that bindReceivedStatus and updateStatus use.
         */
        private void bindBaseViews(View itemView) {
            //此次将status的common也放到这里使用
            timeText = (TextView) itemView.findViewById(R.id.im_message_time);
            baseRoot = (RelativeLayout) itemView.findViewById(R.id.rl_item_chat_root);
            baseContainer = (LinearLayout) itemView.findViewById(R.id.ll_item_container);
            baseAvatar = (CircleImageView) itemView.findViewById(R.id.im_message_userhead);

            sendStatusText = (TextView) itemView.findViewById(R.id.im_message_status);
            baseStatusLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_status);
            sendingProgress = (ProgressBar) itemView.findViewById(R.id.pb_message_sending);
            sendFailIcon = (ImageView) itemView.findViewById(R.id.iv_message_sendfail);

        }

        private void bindVoiceViews(View itemView) {
            bindBaseViews(itemView);

            recvSoundView = itemView.findViewById(R.id.include_rec_sound);
            recvSoundDuration = (TextView) recvSoundView.findViewById(R.id.rec_sound_duration);
            recvSoundBubble = (LinearLayout) recvSoundView.findViewById(R.id.ll_sound_container);
            recvSoundFrame = (FrameLayout) recvSoundView.findViewById(R.id.fl_rec_sound);
            recvSoundAnim = (LottieAnimationView) recvSoundView.findViewById(R.id.rec_sound_anim);
            recvSoundStatus = (ImageView) recvSoundView.findViewById(R.id.rec_sound_status);


        }

        /**
         * Finds the same view id as bindLeftTextViews, so received call and text rows share
         * receivedTextView.
         */
        private void bindTextViews(View itemView) {
            bindBaseViews(itemView);
            receivedTextView = (TextView) itemView.findViewById(R.id.tv_rec_time_text);
        }

        /**
         * Status views for direction 2 layouts: only the time divider, the root and avatarView,
         * with no send-status views.
         */
        private void bindStatusViews(View itemView) {
            timeText = (TextView) itemView.findViewById(R.id.im_message_time);
            commonRoot = (RelativeLayout) itemView.findViewById(R.id.rl_item_peer_root);
            avatarView = (CircleImageView) itemView.findViewById(R.id.im_message_peerhead);
        }

    }

    /**
     * Wires three taps. The row root goes to itemViewClickListener, idenfity goes to
     * headIconListener with true, and identify2 goes with false. Both common binders pass
     * baseAvatar and avatarView, and whichever one the layout lacks is null and skipped, so
     * direction 1 rows report true and direction 2 rows report false.
     */
    private void bindAvatarClicks(final View v, View idenfity, View identify2) {
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ChatAdapter.this.itemViewClickListener != null) {
                        ChatAdapter.this.itemViewClickListener.onClick(v);
                    }
                }
            });
        }

        if (idenfity != null) {
            idenfity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ChatAdapter.this.headIconListener != null) {
                        ChatAdapter.this.headIconListener.onClick(view, true);
                    }
                }
            });

        }

        if (identify2 != null) {
            identify2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ChatAdapter.this.headIconListener != null) {
                        ChatAdapter.this.headIconListener.onClick(view, false);
                    }
                }
            });

        }
    }

    /**
     * Sizes the sound bubble from msg.duration and sends taps to audioPlayListener. onAudioBound
     * also runs on every bind, which lets the listener act on the icon and animation views that
     * now show msg.
     */
    private void bindAudioMessage(final GiftMessageHolder vHolder) {
        final LinearLayout contentRootView = vHolder.rootLayout;
        final TextView timeText = vHolder.contentText;
        final ImageView avatarView = vHolder.avatarView;
        final FrameLayout animRootView = vHolder.giftContainer;
        final LottieAnimationView lottieAnimationView = vHolder.animationView;
        final ChatMessage msg = vHolder.message;

        int time = msg.duration;

        setAudioDuration(time, animRootView, timeText);

        contentRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayListener != null)
                    audioPlayListener.onAudioClick(v, avatarView, lottieAnimationView, msg);
            }
        });
        if (audioPlayListener != null)
            audioPlayListener.onAudioBound(avatarView, lottieAnimationView, msg);
    }

    /**
     * Fills a gift card from the JSON in msg.extra. gift_title falls back to a fixed default,
     * gift_price to an empty string, gift_resource_url to the literal text "null", and the
     * remaining optional keys to null. When selected is true, the first name template is used and
     * reply tips never show.
     */
    private void bindGiftMessage(final SendMessageHolder gHolder) {
        final RelativeLayout rootLayout = gHolder.rootLayout;
        final TextView nameText = gHolder.nameText;
        final TextView timeText = gHolder.timeText;
        final TextView bodyText = gHolder.bodyText;
        final ImageView imageView = gHolder.imageView;
        final ProgressBar progressBar = gHolder.progressBar;
        final TextView statusText = gHolder.statusText;
        final LinearLayout bubbleLayout = gHolder.bubbleLayout;
        final TextView retryText = gHolder.retryText;
        final TextView copyText = gHolder.copyText;
        final TextView deleteText = gHolder.deleteText;
        final int position = gHolder.position;
        final ChatMessage msg = gHolder.message;
        final boolean selected = gHolder.selected;
        // gift_id is required. If it is missing, getString throws and the catch clears the
        // progress, text, image, click handlers and the bubble instead.
        try {
            String extraInfo = msg.extra;
            JSONObject object = new JSONObject(extraInfo);
            final String giftId = object.getString("gift_id");
            String giftTitle = object.has("gift_title") ? object.getString("gift_title") : "\u793c\u7269";
            String giftPrice = object.has("gift_price") ? object.getString("gift_price") : "";
            final String resourceUrl = object.has("gift_resource_url") ? object.getString("gift_resource_url") : "null";
            String thumbUrl = object.has("gift_thumb_url") ? object.getString("gift_thumb_url") : null;
            String theme = object.has("gift_theme") ? object.getString("gift_theme") : null;
            String intimacyTips = object.has("incr_intimacy_tips") ? object.getString("incr_intimacy_tips") : null;
            String replyTips = object.has("gift_reply_tips") ? object.getString("gift_reply_tips") : null;
            String giftDesc = object.has("gift_desc") ? object.getString("gift_desc") : null;
            // The progress bar shows until the gift resource is in GiftResourceCache. If it is
            // already there the bar hides at once. Otherwise a download starts and either callback
            // hides the bar.
            progressBar.setVisibility(View.VISIBLE);
            if (GiftResourceCache.isDownloaded(giftId)) {
                progressBar.setVisibility(View.GONE);
            } else {
                GiftResourceCache.downloadGiftByUrl(giftId, resourceUrl, 0, new PlaybackListener() {
                    @Override
                    public void onProgress(int code) {
                        // Posting through handler moves the view change onto the adapter's thread,
                        // and the context check drops it after detach.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context == null) {
                                    return;
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context == null) {
                                    return;
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
            // theme is a hex colour without the leading '#'. It is applied to the card background,
            // which must be a GradientDrawable for the cast to succeed.
            if (!TextUtils.isEmpty(theme)) {
                ((GradientDrawable) rootLayout.getBackground()).setColor(Color.parseColor("#" + theme));
            }
            // Puts a fixed prefix before the title. The name line below wraps giftPrice in one of
            // two fixed templates, chosen by selected.
            timeText.setText("\u9001\u4e86" + giftTitle);
            if (TextUtils.isEmpty(giftDesc)) {
                bodyText.setVisibility(View.GONE);
            } else {
                bodyText.setVisibility(View.VISIBLE);
                bodyText.setText(giftDesc);
            }
            if (selected) {
                nameText.setText("\u4e3a\u6536\u793c\u4eba+" + giftPrice + "\u82b1\u857e");
            } else {
                nameText.setText("\u4e3a\u4f60+" + giftPrice + "\u82b1\u857e");
            }
            if (!TextUtils.isEmpty(thumbUrl)) {
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter();
                Glide.with(context).load(thumbUrl).apply(options).into(imageView);
            }
            // Bubble rules: intimacy tips take the first text slot and reply tips the second, the
            // reply tips only when not selected. With only reply tips and not selected, the reply
            // tips take the first slot. Otherwise the bubble hides. Example: a direction 1 gift
            // with only gift_reply_tips hides the bubble, because selected is true.
            if (!TextUtils.isEmpty(intimacyTips)) {
                bubbleLayout.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.VISIBLE);
                copyText.setVisibility(View.GONE);
                retryText.setText(intimacyTips);
                if (!TextUtils.isEmpty(replyTips) && !selected) {
                    copyText.setVisibility(View.VISIBLE);
                    copyText.setText(replyTips);
                }
            } else if (!TextUtils.isEmpty(replyTips) && !selected) {
                bubbleLayout.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.VISIBLE);
                copyText.setVisibility(View.GONE);
                retryText.setText(replyTips);
            } else {
                bubbleLayout.setVisibility(View.GONE);
            }
            // A failed send hides the bubble whatever the tips said.
            if (msg.sendStatus == 0) {
                bubbleLayout.setVisibility(View.GONE);
            }
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giftPlayListener != null)
                        giftPlayListener.onClick(v, giftId, resourceUrl, position);
                }
            });
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (againGiveGiftListener != null)
                        againGiveGiftListener.onAgainGiveGiftClick(v, true);
                }
            });
            // deleteText is non-null only on sent gift holders.
            if (deleteText != null) {
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lookIncomeListener != null)
                            lookIncomeListener.onLookIncomeClick();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            timeText.setText("");
            nameText.setText("");
            bodyText.setVisibility(View.GONE);
            // Clearing the Glide request cancels any thumbnail load still headed for this view, so
            // it cannot arrive after the reset.
            Glide.with(context).clear(imageView);
            imageView.setImageDrawable(null);
            bubbleLayout.setVisibility(View.GONE);
            rootLayout.setOnClickListener(null);
            statusText.setOnClickListener(null);
        }
    }

    /**
     * onBindViewHolder calls this only for messages that viewTypeFor maps to typeDefault. Only
     * default-layout holders are hidden, so no other bind path needs to make a row visible again.
     */
    private void hideViews(ChatHolder holder, ChatMessage msg, int position) {
        if (holder.rootView != null) holder.rootView.setVisibility(View.GONE);
        if (holder.receivedTextView != null) holder.receivedTextView.setVisibility(View.GONE);
    }


    /**
     * Scales the media width and height read from extra into pixel sizes, written into imageSize
     * as width then height. Landscape media gets a width of 152dp, while portrait and square media
     * get a height of 152dp. The other side follows the aspect ratio but does not drop below 76dp;
     * when it would, the long side grows instead. Missing or non-positive sizes leave the array at
     * zero, which callers treat as a signal to use the 90 by 120dp fallback.
     */
    private void computeImageSize(final int[] imageSize, String extraInfo) {

        final String MEDIA_WIDTH = "width";
        final String MEDIA_HEIGHT = "height";
        if (imageSize != null && imageSize.length == 2 && !TextUtils.isEmpty(extraInfo)) {
            JsonPathReader reader = new JsonPathReader(extraInfo);
            int width = reader.getInt(MEDIA_WIDTH);
            int height = reader.getInt(MEDIA_HEIGHT);
            int stdMinWidth = ViewUtils.dpToPx(context, 152.0f);//此为展示横向图片设置的宽度
            int minWidthForHorizontalImage = ViewUtils.dpToPx(context, 76.0f);//此为展示竖向图片的最小宽度

            int stdMinHeight = ViewUtils.dpToPx(context, 152.0f);//此为展示竖向图片设置的高度
            int minHeightForHorizontalImage = ViewUtils.dpToPx(context, 76.0f);//此为展示横向图片的最小高度
            if (width > 0 && height > 0) {
                if (width > height) {
                    //横向图片
                    int h = (int) ((stdMinWidth * 1.0f / width) * height);
                    // At density 1, a 400 by 300 image gives h = 152/400*300 = 114, so the result
                    // is 152 by 114. A 400 by 100 image gives 38, which is raised to 76, and the
                    // width becomes 76*400/100 = 304.
                    if (h < minHeightForHorizontalImage) {
                        h = minHeightForHorizontalImage;
                        stdMinWidth = (int) ((minHeightForHorizontalImage * 1.0f * width) / height);
                    }
                    imageSize[0] = stdMinWidth;
                    imageSize[1] = h;
                } else {
                    //竖向图片
                    int w = (int) ((stdMinHeight * 1.0f / height) * width);
                    // At density 1, a 300 by 600 image gives w = 76, which is kept, so the result
                    // is 76 by 152. A 100 by 1000 image gives 15, which is raised to 76, and the
                    // height becomes 1000*76/100 = 760; no upper limit applies.
                    if (w < minWidthForHorizontalImage) {
                        w = minWidthForHorizontalImage;
                        stdMinHeight = (int) (height * minWidthForHorizontalImage * 1.0f / width);
                    }
                    imageSize[0] = w;
                    imageSize[1] = stdMinHeight;
                }
            }

        }
    }

    /**
     * Puts a video row into its loading state, starts loading the cover and wires taps. The cover
     * loads from the local videoCoverPath through Glide when that file exists. Otherwise
     * ImageLoadTask runs on BackgroundTaskRunner with videoCoverUrl and a fresh jpg file name.
     * imageSize is reused so the click handler gets the same width and height used for layout.
     */
    private void bindVideoMedia(final CardMessageHolder holder) {
        final RelativeLayout contentRootView = holder.rootLayout;
        final ImageView avatarView = holder.avatarView;
        final ImageView coverView = holder.coverView;
        final LinearLayout animRootView = holder.contentLayout;
        final ImageView lottieAnimationView = holder.iconView;
        final ImageView statusView = holder.statusIcon;
        final TextView titleText = holder.titleText;

        final int position = holder.position;
        final ChatMessage msg = holder.message;
        final boolean isSelf = msg.isSelf;
        final String imagePath = msg.videoCoverPath;
        final String imgUrl = msg.videoCoverUrl;

        final String extraInfo = msg.extra;
        int[] imageSize = new int[2];
        computeImageSize(imageSize, extraInfo);
        if (imageSize[0] > 0 && imageSize[1] > 0) {
            ViewGroup.LayoutParams params = avatarView.getLayoutParams();
            params.width = imageSize[0];
            params.height = imageSize[1];
            avatarView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = avatarView.getLayoutParams();
            params.width = ViewUtils.dpToPx(context, 90.0f);
            params.height = ViewUtils.dpToPx(context, 120.0f);
            avatarView.setLayoutParams(params);
        }
        // bindMediaClick's retry taps act only while avatarView is INVISIBLE and titleText reads
        // 加载失败, so this INVISIBLE start state is part of that test.
        avatarView.setVisibility(View.INVISIBLE);
        coverView.setVisibility(View.GONE);
        animRootView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        lottieAnimationView.setVisibility(View.VISIBLE);
        titleText.setText("加载中");

        // A local cover file takes priority over the URL, and the existence check runs again on
        // every bind.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            // After detach no load starts, and the row keeps its loading state.
            if (context == null) return;
            avatarView.setTag(imagePath);
            Glide.with(context).asBitmap().load(new File(imagePath)).into(new ImageTarget(ChatAdapter.this, isSelf, imagePath, avatarView, animRootView, coverView, statusView, lottieAnimationView, titleText, msg));
        } else {
            String filename = buildFileName("jpg");
            BackgroundTaskRunner.getInstance().execute(new ImageLoadTask(ChatAdapter.this, avatarView, imgUrl, filename, msg, isSelf, animRootView, coverView, statusView, lottieAnimationView, titleText));
        }

        //此处获取placeholder的尺寸，取决于前者的尺寸信息
        VoiceMessageHolder vHolder = new VoiceMessageHolder();
        vHolder.rootLayout = contentRootView;
        vHolder.avatarView = avatarView;
        vHolder.contentLayout = animRootView;
        vHolder.timeText = titleText;
        vHolder.position = position;
        vHolder.message = msg;

        vHolder.width = imageSize[0];
        vHolder.height = imageSize[1];

        bindMediaClick(vHolder);

    }

    /**
     * Image counterpart of bindVideoMedia. The main image loads from the local imgPath when that
     * file exists; otherwise ImageDownloadTask fetches msg.imgUrl into a new jpg file name.
     * Separately, when imgThumbPath is empty or has no file on disk, ChatFileDownloadTask fetches
     * imgThumb under a name ending in gif or img, as ViewUtils.isGifPath decides.
     */
    private void bindImageMessage(final VideoMessageHolder vHolder) {
        final RelativeLayout contentRootView = vHolder.rootLayout;
        final LinearLayout relativeLayout = vHolder.leftLayout;
        final ImageView avatarView = vHolder.coverView;
        final LinearLayout animRootView = vHolder.contentLayout;
        final ImageView lottieAnimationView = vHolder.playIcon;
        final ImageView statusView = vHolder.statusIcon;
        final TextView titleText = vHolder.durationText;


        final int position = vHolder.position;
        final ChatMessage msg = vHolder.message;
        final boolean isSelf = msg.isSelf;
        final String imagePath = msg.imgPath;
        final String imgCoverUrl = msg.imgThumbPath;
        final String mp4Url = msg.imgUrl;
        final String imgUrl = msg.imgThumb;

        final String extraInfo = msg.extra;
        int[] imageSize = new int[2];
        computeImageSize(imageSize, extraInfo);
        if (imageSize[0] > 0 && imageSize[1] > 0) {
            ViewGroup.LayoutParams params = avatarView.getLayoutParams();
            params.width = imageSize[0];
            params.height = imageSize[1];
            avatarView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = avatarView.getLayoutParams();
            params.width = ViewUtils.dpToPx(context, 90.0f);
            params.height = ViewUtils.dpToPx(context, 120.0f);
            avatarView.setLayoutParams(params);
        }

        // Cleared and set INVISIBLE, so bindRetryClick can detect a failed load from the
        // visibility together with the 加载失败 title.
        avatarView.setImageDrawable(null);
        avatarView.setVisibility(View.INVISIBLE);
        relativeLayout.setVisibility(View.GONE);
        animRootView.setVisibility(View.VISIBLE);
        lottieAnimationView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        titleText.setText("加载中");

        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            if (context == null) return;
            avatarView.setTag(imagePath);

            Glide.with(context).asBitmap().load(new File(imagePath)).into(new ChatBitmapTarget(ChatAdapter.this, isSelf, imagePath, avatarView, relativeLayout, animRootView, statusView, lottieAnimationView, titleText, msg));
        } else {
            String filename = buildFileName("jpg");
            BackgroundTaskRunner.getInstance().execute(new ImageDownloadTask(ChatAdapter.this, avatarView, mp4Url, filename, msg, isSelf, relativeLayout, animRootView, statusView, lottieAnimationView, titleText));

        }
        if (TextUtils.isEmpty(imgCoverUrl) || !new File(imgCoverUrl).exists()) {
            String ext = "";
            if (!ViewUtils.isGifPath(imgUrl)) ext = "img";
            else ext = "gif";
            String coverFilename = buildFileName(ext);
            ChatFileDownloadTask task = new ChatFileDownloadTask(ChatAdapter.this, lottieAnimationView, imgUrl, coverFilename, msg);
            BackgroundTaskRunner.getInstance().execute(task);
        }
        ImageMessageHolder imgHolder = new ImageMessageHolder();
        imgHolder.rootLayout = contentRootView;
        imgHolder.imageView = avatarView;
        imgHolder.contentLayout = animRootView;
        imgHolder.timeText = titleText;
        imgHolder.position = position;
        imgHolder.message = msg;
        bindRetryClick(imgHolder);
    }

    /**
     * A tap on the image goes to MediaClickListener. A tap on the surrounding views rebinds the
     * row, and so restarts the load, but only after a failed load. notifyItemChanged gets an
     * adapter position by adding the activity's header count back to the message index.
     */
    private void bindRetryClick(final ImageMessageHolder imgHolder) {
        final RelativeLayout contentRootView = imgHolder.rootLayout;
        final ImageView imageView = imgHolder.imageView;
        final LinearLayout animRootView = imgHolder.contentLayout;
        final TextView titleText = imgHolder.timeText;

        final int position = imgHolder.position;
        final ChatMessage msg = imgHolder.message;
        final boolean isSelf = msg.isSelf;
        final boolean isDeleted = msg.isDeleted;
        imageView.setOnClickListener(new MediaClickListener(ChatAdapter.this, isSelf, msg, position, isDeleted));
        animRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageView.getVisibility() == View.INVISIBLE && titleText.getText().toString().equals("加载失败")) {
                    notifyItemChanged(position + ((IMChatActivity) context).getHeaderCount());
                }

            }
        });

        contentRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageView.getVisibility() == View.INVISIBLE && titleText.getText().toString().equals("加载失败")) {
                    notifyItemChanged(position + ((IMChatActivity) context).getHeaderCount());
                }

            }
        });
    }

    /**
     * Video counterpart of bindRetryClick. A tap on the image goes to MessageClickListener with
     * the media fields and the computed width and height, both 0 when the size was unknown.
     */
    private void bindMediaClick(final VoiceMessageHolder mediaHolder) {
        final RelativeLayout contentRootView = mediaHolder.rootLayout;
        final ImageView avatarView = mediaHolder.avatarView;
        final LinearLayout animRootView = mediaHolder.contentLayout;
        final TextView titleText = mediaHolder.timeText;

        final int position = mediaHolder.position;
        final ChatMessage msg = mediaHolder.message;
        final boolean isSelf = msg.isSelf;
        final boolean isDeleted = msg.isDeleted;
        final String imagePath = msg.videoCoverPath;
        final String imgUrl = msg.videoCoverUrl;

        final String mediaId = msg.mediaId;
        final String mediaType = msg.mediaType;
        final String mediaUrl = msg.mediaUrl;
        final long createTime = msg.createTime;

        final int width = mediaHolder.width;
        final int height = mediaHolder.height;
        // The listener receives the message index, not the adapter position, together with the
        // cover path and URL.
        avatarView.setOnClickListener(new MessageClickListener(ChatAdapter.this, mediaId, mediaType, imgUrl, mediaUrl, position, isSelf, isDeleted, createTime, width, height, imagePath));
        animRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarView.getVisibility() == View.INVISIBLE && titleText.getText().toString().equals("加载失败")) {
                    notifyItemChanged(position + ((IMChatActivity) context).getHeaderCount());
                }

            }
        });

        contentRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarView.getVisibility() == View.INVISIBLE && titleText.getText().toString().equals("加载失败")) {
                    notifyItemChanged(position + ((IMChatActivity) context).getHeaderCount());
                }

            }
        });
    }

    /**
     * Direction 2 counterpart of bindReceivedCommon. Null views are skipped.
     */
    private void bindSentCommon(ChatHolder holder, int position, int direction, String msgType) {
        setMsgLongClick(holder.textContent, position, direction, msgType);
        setMsgLongClick(holder.sentSoundRoot, position, direction, msgType);
        setMsgLongClick(holder.sentGiftRoot, position, direction, msgType);
        setMsgLongClick(holder.sentImageRoot, position, direction, msgType);
        setMsgLongClick(holder.sentImageCover, position, direction, msgType);
        setMsgLongClick(holder.sentDeletedView, position, direction, msgType);
        setMsgLongClick(holder.sentVideoImage, position, direction, msgType);
        setMsgLongClick(holder.sentVideoRoot, position, direction, msgType);
        setMsgLongClick(holder.sentVideoContent, position, direction, msgType);

        setMsgLongClick(holder.sentHeartIcon, position, direction, msgType);
        bindAvatarClicks(holder.rootView, holder.baseAvatar, holder.avatarView);

    }

    /**
     * Each setter only stores the reference. Rows already on screen read the field when tapped, so
     * a change applies to them as well.
     */
    public void setOnMsgLongClickListener(OnMsgLongClickListener listener) {
        msgLongClickListener = listener;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        itemViewClickListener = listener;
    }

    public void setOnHeadIconClickListener(OnHeadIconClickListener listener) {
        headIconListener = listener;
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        pictureListener = listener;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        videoClickListener = listener;
    }

    public void setmOnAudioPlayClickListener(OnAudioPlayClickListener audioPlayClickListener) {
        audioPlayListener = audioPlayClickListener;
    }

    public void setmOnLookIncomeClickListener(OnLookIncomeClickListener lookIncomeClickListener) {
        lookIncomeListener = lookIncomeClickListener;
    }

    public void setOnGIftClickPlayListener(OnGiftPlayClickListener giftPlayClickListener) {
        giftPlayListener = giftPlayClickListener;
    }

    public void setOnAgainGiveGIftClickListener(OnAgainGiveGiftClickListener clickListener) {
        againGiveGiftListener = clickListener;
    }

    /**
     * Returns true, so the long press is consumed and the view's click listener does not fire
     * when the finger lifts. The isText flag is true only for the "text" type.
     */
    private void setMsgLongClick(View view, final int position, final int direction, final String type) {
        if (view != null) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgLongClickListener != null)
                        msgLongClickListener.onLongClick(v, position, direction, type.equals("text"));
                    return true;
                }
            });
        }
    }

    public void setOnReportAnonymousClickListener(OnReportAnonymousClickListener listener) {
        reportAnonymousListener = listener;
    }

    public void setOnCallClickListener(OnCallClickListener callClickListener) {
        this.callClickListener = callClickListener;
    }

    /**
     * onLongClick receives the message direction in its type parameter, and onClick is used for
     * fail-icon taps. Both receive the message index, not the adapter position.
     */
    public interface OnMsgLongClickListener {
        void onLongClick(View view, int position, int type, boolean isText);

        void onClick(View view, int position);

    }

    public interface OnVideoClickListener {
        void onVideoClick(View view, int position, String imageUrl, String imagePath, boolean isSelf, boolean isDeleted, long timeSend, int width, int height);
    }

    // 用户点击头像
    public interface OnHeadIconClickListener {
        /**
         * isMine is true for taps on baseAvatar and false for taps on avatarView; see
         * bindAvatarClicks.
         */
        void onClick(View view, boolean isMine);
    }

    // 用户点击base item
    public interface OnItemViewClickListener {
        void onClick(View view);
    }

    public interface OnPictureClickListener {
        void onPictureClick(View view, int type, int position, String imageUrl, String[] imageUrls, boolean isSelf, boolean isDeleted);
    }

    //播放语音的点击事件
    public interface OnAudioPlayClickListener {
        void onAudioClick(View view, ImageView avatarView, LottieAnimationView animationView, ChatMessage msg);

        /**
         * Called on each bind of a sound row, before any tap.
         */
        void onAudioBound(ImageView avatarView, LottieAnimationView animationView, ChatMessage msg);
    }

    public interface OnGiftPlayClickListener {
        /**
         * Receives gift_id in giftName, and gift_resource_url or the text "null" in giftGifUrl.
         */
        void onClick(View view, String giftName, String giftGifUrl, int position);
    }

    public interface OnAgainGiveGiftClickListener {
        /**
         * The gift status text always calls this with true.
         */
        void onAgainGiveGiftClick(View view, boolean gift);
    }

    public interface OnLookIncomeClickListener {
        void onLookIncomeClick();
    }


    public interface OnReportAnonymousClickListener {
        /**
         * isRetry is true when the dirty-send retry text is tapped and false when its delete text
         * is tapped.
         */
        void onClick(View view, int position, boolean isRetry);
    }


    public interface OnCallClickListener {
        void onCallClick(View view, int position);
    }


    /**
     * Sent sound rows run bindCommon first, then the same bindAudioMessage path as received ones.
     */
    private void bindSentAudio(ChatHolder holder, ChatMessage msg, int position) {
        bindCommon(holder, msg, position);
        GiftMessageHolder vHolder = new GiftMessageHolder();
        vHolder.rootLayout = holder.sentSoundRoot;
        vHolder.contentText = holder.sentSoundText;
        vHolder.avatarView = holder.sentSoundAvatar;
        vHolder.giftContainer = holder.sentSoundFrame;
        vHolder.animationView = holder.sentSoundAnim;
        vHolder.message = msg;
        vHolder.position = position;
        bindAudioMessage(vHolder);
    }

    /**
     * Builds the call text the same way as bindReceivedCall. The fail icon shows only when
     * readState is 0 and the text contains 呼叫失败. Otherwise it is INVISIBLE, which keeps its layout
     * space.
     */
    private void bindSentCall(ChatHolder holder, ChatMessage msg, final int position) {
        bindCommon(holder, msg, position);
        String msgText = "";
        try {
            JSONObject object = new JSONObject(msg.extra);
            msgText = object.getString("msg_text");
            String time = object.getString("time");
            if (!TextUtils.isEmpty(time)) msgText += " " + time;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.textContent.setText(msgText);

        if (msg.readState == 0 && msgText.contains("呼叫失败")) holder.callFailIcon.setVisibility(View.VISIBLE);
        else holder.callFailIcon.setVisibility(View.INVISIBLE);

        holder.textContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callClickListener != null) callClickListener.onCallClick(v, position);
            }
        });

    }

    /**
     * Direction 2 gifts set selected to false, so bindGiftMessage uses the second name template
     * and may show reply tips.
     */
    private void bindSentGift(ChatHolder holder, ChatMessage msg, int position) {
        bindCommon(holder, msg, position);
        final SendMessageHolder gHolder = new SendMessageHolder();
        gHolder.rootLayout = holder.sentGiftRoot;
        gHolder.nameText = holder.sentGiftNameText;
        gHolder.timeText = holder.sentGiftTimeText;
        gHolder.bodyText = holder.sentGiftBodyText;
        gHolder.imageView = holder.sentGiftIcon;
        gHolder.progressBar = holder.sentGiftProgress;
        gHolder.statusText = holder.sentGiftStatusText;
        gHolder.bubbleLayout = holder.sentGiftBubble;
        gHolder.retryText = holder.sentGiftRetryText;
        gHolder.copyText = holder.sentGiftCopyText;
        gHolder.deleteText = holder.giftDeleteText;

        gHolder.position = position;
        gHolder.message = msg;
        gHolder.path = ownId;
        gHolder.selected = false;
        bindGiftMessage(gHolder);
    }


    /**
     * Direction 2 image rows follow the same flow as bindReceivedImage, using the sent views.
     */
    private void bindSentImage(ChatHolder holder, ChatMessage msg, final int position) {
        bindCommon(holder, msg, position);
        if (msg.isDeleted) {// 图片已被销毁
            holder.sentImageView.setVisibility(View.GONE);
            holder.sentDeletedView.setVisibility(View.VISIBLE);
            holder.sentDeletedText.setText("图片已被销毁");
            holder.sentImageCover.setImageDrawable(null);
        } else {
            holder.sentImageView.setVisibility(View.VISIBLE);
            holder.sentDeletedView.setVisibility(View.GONE);


            holder.sentImageCover.setImageDrawable(null);
            VideoMessageHolder vHolder = new VideoMessageHolder();
            vHolder.rootLayout = holder.sentImageRoot;
            vHolder.leftLayout = holder.sentImageLeft;
            vHolder.coverView = holder.sentImageCover;
            vHolder.contentLayout = holder.sentImageContent;
            vHolder.playIcon = holder.sentImagePlayIcon;
            vHolder.statusIcon = holder.sentImageStatusIcon;
            vHolder.durationText = holder.sentImageDuration;

            vHolder.position = position;
            vHolder.message = msg;
            bindImageMessage(vHolder);
        }

    }

    private void bindSentVideo(ChatHolder holder, ChatMessage msg, final int position) {
        bindCommon(holder, msg, position);
        if (msg.isDeleted) {// 视频已被销毁
            holder.sentVideoView.setVisibility(View.GONE);
            holder.sentDeletedView.setVisibility(View.VISIBLE);
            holder.sentDeletedText.setText("视频已被销毁");
            holder.sentVideoImage.setImageDrawable(null);
        } else {
            holder.sentVideoView.setVisibility(View.VISIBLE);
            holder.sentDeletedView.setVisibility(View.GONE);

            CardMessageHolder vHolder = new CardMessageHolder();
            vHolder.rootLayout = holder.sentVideoRoot;
            vHolder.avatarView = holder.sentVideoImage;
            vHolder.coverView = holder.sentVideoCover;
            vHolder.contentLayout = holder.sentVideoContent;
            vHolder.iconView = holder.sentVideoIcon;
            vHolder.statusIcon = holder.sentVideoStatusIcon;
            vHolder.titleText = holder.sentVideoTitle;

            vHolder.position = position;
            vHolder.message = msg;
            bindVideoMedia(vHolder);

        }
    }

    /**
     * Uses the same link handling as bindReceivedText, applied to textContent.
     */
    private void bindSentText(ChatHolder holder, ChatMessage msg, final int position) {
        bindCommon(holder, msg, position);
        String msgText = msg.text;
        holder.textContent.setText(msgText);
        TextLinkBuilder.create().setEmojiEnabled(true).attachTo(holder.textContent).setonClickListener(new OnLinkClickListener() {
            @Override
            public void onClick(View view, Object... data) {
                if (data != null && data[0] != null && data[0].toString().length() > 0)
                    UrlRouter.getInstance().handleUrl(ChatAdapter.this.context, data[0].toString());
            }
        });

        holder.textContent.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Rebuilds the guide list from extra with Gson on every bind. Old rows are removed first,
     * because a recycled holder still holds the previous message's rows. A null parse result
     * leaves the container empty, and a null or empty list shows only the title.
     */
    private void bindGuideMessage(ChatHolder holder, ChatMessage msg, int position) {
        bindCommon(holder, msg, position);
        holder.guideContainer.removeAllViews();

        GuideExtraInfo guideInfo = new Gson().fromJson(msg.extra, GuideExtraInfo.class);
        if (guideInfo != null) {
            holder.guideTitle.setText(guideInfo.title);


            ArrayList<GuideExtraInfo.GuideInfo> guideInfoList = guideInfo.list;
            if (guideInfoList != null && guideInfoList.size() > 0) {
                // Every row is full width and 100dp tall, with 30dp of left padding.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(100));
                for (int i = 0; i < guideInfo.list.size(); i++) {
                    final GuideExtraInfo.GuideInfo guide = guideInfo.list.get(i);

                    // Each row is a FrameLayout so the name, the arrow and the divider can sit at
                    // fixed gravities inside it.
                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout.setPadding(ViewUtils.dpToPxInt(30), 0, 0, 0);
                    // Ids 1 to 4 log a statistics event before routing. Any other id only routes
                    // guide.url.
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 埋点
                            switch (guide.id) {
                                case 1:
                                    StatHelper.onEventRes(context,R.string.FreeMessage);
                                    break;
                                case 2:
                                    StatHelper.onEventRes(context,R.string.ChatQProfile);
                                    break;
                                case 3:
                                    StatHelper.onEventRes(context,R.string.ChatQSquare);
                                    break;
                                case 4:
                                    StatHelper.onEventRes(context,R.string.ChatQNotifyMe);
                                    break;
                            }

                            UrlRouter.getInstance().handleUrl(context, guide.url);

                        }
                    });
                    holder.guideContainer.addView(frameLayout, params);

                    FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    textParams.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
                    TextView text = new TextView(context);
                    text.setTextColor(0xff222222);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    text.setText(guide.name);
                    frameLayout.addView(text, textParams);

                    FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    imgParams.setMargins(0, 0, ViewUtils.dpToPxInt(8), 0);
                    imgParams.gravity = Gravity.RIGHT| Gravity.CENTER_VERTICAL;
                    ImageView img = new ImageView(context);
                    img.setImageResource(R.mipmap.im_right_jiantou);
                    frameLayout.addView(img, imgParams);

                    // Rows after the first get a 2px line across their top, which acts as a
                    // divider between rows.
                    if (i > 0) {
                        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                        lineParams.gravity = Gravity.TOP;
                        ImageView lineView = new ImageView(context);
                        lineView.setBackgroundColor(0xffd9d9d9);
                        frameLayout.addView(lineView, lineParams);
                    }
                }
            }


        }
    }

}
