/*
 * A vertical LinearLayout that inflates and fills a row describing a work's author: avatar,
 * nickname, age, gender, badges, distance, source, dating fields and a follow or chat control.
 * setData binds one OpusUserinfo for the page the row appears on. VIP status, the page and is_free
 * together decide whether the avatar is blurred and whether a frosted snapshot covers the info
 * area. userIconUrl and lastFreeAccess keep the avatar from reloading when nothing relevant has
 * changed. A tap on the row opens the user's profile, and the follow button either opens chat or
 * sends a meet request through MeetTaManager, using the position given by setPosition.
 */
package com.elnenor.socialitylib.discovery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ActivityRouter;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;
import app.stat.StatHelper;

import com.elnenor.rslibs.RSBlurUtils;
import com.elnenor.socialitylib.bean.discovery.DateFieldInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.OpusPageIn;
import com.elnenor.socialitylib.discovery.MeetTaManager;
import com.elnenor.socialitylib.mine.TaInfoActivity;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.elnenor.socialitylib.ui.widget.BlurCenterCrop;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;

public class OpusUserinfoView extends LinearLayout implements View.OnClickListener {
    /**
     * The last non-null info given to setData. onClick reads it, so a bind with data must come
     * before any tap.
     */
    private OpusDetailInfo.OpusUserinfo userInfo;
    private Context context;

    RoundedImageView avatarView;
    TextView nicknameView;
    TextView ageView;
    TextView datingFieldView;
    TextView distanceView;
    TextView sourceView;
    ImageView genderIcon;
    ImageView verifiedIcon;
    ImageView vipIcon;
    public ImageView decorIcon;
    ImageView videoIcon;
    ImageView voiceIcon;
    ImageView newIcon;

    public FrameLayout infoContainer;
    public FrameLayout moreContainer;
    public TextView followButton;
    public ImageView chatIcon;

    private String userIconUrl;
    /**
     * The result of isAccessible at the last avatar load. Together with userIconUrl it decides
     * whether Glide has to load the avatar again.
     */
    private boolean lastFreeAccess = false;
    /**
     * Set on every setData call, even when the info is null.
     */
    private OpusPageIn pageIn;

    public OpusUserinfoView(Context context) {
        this(context, null);
    }

    public OpusUserinfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before initListeners, because the listeners attach to views found during
     * inflation.
     */
    public OpusUserinfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        initViews(context);
        initListeners();
    }

    private void initListeners() {
        setOnClickListener(this);
        vipIcon.setOnTouchListener(ViewUtils.getPressedTouchListener(0.8f));
        moreContainer.setOnTouchListener(ViewUtils.getPressedTouchListener(0.8f));
        followButton.setOnClickListener(this);
        chatIcon.setOnClickListener(this);
    }

    /**
     * True for any VIP viewer. For a non-VIP viewer it is true only when the user is free (is_free
     * == 1) and the page is MEET_ME; for example, a non-VIP viewer on DISCOVERY gets false.
     */
    private boolean isAccessible(OpusDetailInfo.OpusUserinfo userinfo) {
        return UserPrefs.isVip(getContext()) || (!UserPrefs.isVip(getContext())
                && userinfo.is_free == 1 && pageIn == OpusPageIn.MEET_ME);
    }

    public View rootView;

    private void initViews(Context context) {
        // Inflated with no parent, so the XML root gets no layout params. addView then gives it
        // the params from generateDefaultLayoutParams: match-parent width and wrap-content height.
        rootView = LayoutInflater.from(context).inflate(ResourceIds.opusUserinfoLayout, null);
        addView(rootView);

        avatarView = rootView.findViewById(IdRes2.avatar);
        videoIcon = rootView.findViewById(IdRes2.videoIcon);
        voiceIcon = rootView.findViewById(IdRes2.voiceIcon);
        nicknameView = rootView.findViewById(IdRes2.nickname);
        genderIcon = rootView.findViewById(IdRes2.genderIcon);
        ageView = rootView.findViewById(IdRes2.age);
        verifiedIcon = rootView.findViewById(IdRes2.verifiedIcon);
        vipIcon = rootView.findViewById(IdRes2.vipIcon);
        decorIcon = rootView.findViewById(IdRes2.decorIcon);
        datingFieldView = rootView.findViewById(IdRes2.datingField);
        distanceView = rootView.findViewById(IdRes2.distance);

        infoContainer = rootView.findViewById(IdRes2.infoContainer);
        followButton = rootView.findViewById(IdRes2.followButton);
        chatIcon = rootView.findViewById(IdRes2.chatIcon);
        chatIcon.setEnabled(true);
        moreContainer = rootView.findViewById(IdRes2.moreContainer);

        newIcon = rootView.findViewById(IdRes2.newIcon);

        sourceView = rootView.findViewById(IdRes2.source);

        // These two fields are declared further down; they are found here together with the other
        // views.
        blurSource = rootView.findViewById(IdRes2.blurSource);
        blurView = rootView.findViewById(IdRes2.blurView);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private ViewGroup blurSource;
    private ImageView blurView;
    /**
     * Created on the constructing thread's looper. In this class it is used only by
     * cancelCallbacks.
     */
    private Handler handler = new Handler();

    /**
     * Rebuilds the drawing cache, copies it into a mutable ARGB_8888 bitmap and recycles the
     * cached original, so the caller owns the only live copy. Returns null when the view gives no
     * drawing cache.
     */
    public Bitmap getViewBitmap(View v) {
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap obmp = v.getDrawingCache();
        Bitmap bmp = null;
        if (obmp != null) {
            bmp = obmp.copy(Bitmap.Config.ARGB_8888, true);
            obmp.recycle();
        }
        return bmp;
    }

    /**
     * Clears every callback and message queued on handler. The blur snapshot in setData is posted
     * through blurSource, not through this handler.
     */
    public void cancelCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setData(OpusPageIn pageIn, OpusDetailInfo.OpusUserinfo info) {
        this.pageIn = pageIn;

        // A null info returns after pageIn is recorded, leaving the previously bound content on
        // screen.
        if (info==null){
            return;
        }

        this.userInfo = info;

        nicknameView.setText(info.nickname);

        // A non-VIP viewer on MEET_ME looking at a user who is not free gets half-transparent
        // colors (alpha 0x80).
        if (!UserPrefs.isVip(context) && this.pageIn == OpusPageIn.MEET_ME && info.is_free != 1) {
            if (info.is_vip == 1) {
                nicknameView.setTextColor(0x80F4BA2F);
            } else {
                nicknameView.setTextColor(0x801D1D1D);
            }
        } else if (info.is_vip == 1) {
            nicknameView.setTextColor(0xFFF4BA2F);
        } else {
            nicknameView.setTextColor(0xFF1D1D1D);
        }

        // An age of 0 counts as unknown and hides the age field.
        if (info.age != 0) {
            ageView.setVisibility(View.VISIBLE);
            ageView.setText(String.valueOf(info.age));
        } else {
            ageView.setVisibility(View.GONE);
        }

        videoIcon.setVisibility(info.has_video ? View.VISIBLE : View.GONE);
        voiceIcon.setVisibility(info.has_voice ? View.VISIBLE : View.GONE);

        newIcon.setVisibility(info.is_new ? View.VISIBLE : View.GONE);

        // An empty distance also clears the text, so a reused row shows no stale value.
        if (!TextUtils.isEmpty(info.distance)) {
            distanceView.setVisibility(VISIBLE);
            distanceView.setText(info.distance);
        } else {
            distanceView.setVisibility(GONE);
            distanceView.setText(null);
        }

        // The source line shows only on MEET_ME. A from_type other than 1, 2 or 3 leaves the text
        // from the previous bind while the line stays visible.
        if (this.pageIn == OpusPageIn.MEET_ME) {
            String gap = "";
            if (!TextUtils.isEmpty(info.distance)) {
                gap = "";
            }
            sourceView.setVisibility(View.VISIBLE);
            if (info.from_type == 1) {
                sourceView.setText(gap + "来自约会模式");
            } else if (info.from_type == 2) {
                sourceView.setText(gap + "来自朋友模式");
            } else if (info.from_type == 3) {
                sourceView.setText(gap + "来自聊天陪伴电台");
            }
        } else {
            sourceView.setVisibility(View.GONE);
        }

        List<DateFieldInfo> fieldInfoList = info.dating_field;
        if (fieldInfoList != null && fieldInfoList.size() > 0) {
            StringBuilder fieldBuilder = new StringBuilder();

            if(info.age!=0) {
                fieldBuilder.append("");
            }

            // Joins the field names in list order, with a separator between items but none after
            // the last.
            for (int i = 0; i < info.dating_field.size(); i++) {
                DateFieldInfo fieldInfo = info.dating_field.get(i);
                String fieldName = fieldInfo.dating_field_name;
                ViewUtils.colorText(fieldName, 0xFF343434);
                fieldBuilder.append(fieldName);
                if (i != info.dating_field.size() - 1) {
                    //分割符
                    fieldBuilder.append("");
                }
            }
            datingFieldView.setVisibility(View.VISIBLE);
            datingFieldView.setText(fieldBuilder);
        } else {
            datingFieldView.setVisibility(GONE);
        }

        if (info.authenticate_status == 1) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
        }

        // Runs after the earlier color choice and sets the nickname color again from resources, so
        // the final color depends only on is_vip.
        if (info.is_vip == 1) {
            vipIcon.setVisibility(View.VISIBLE);
            nicknameView.setTextColor(context.getResources().getColor(ColorRes2.vipNickname));
        } else {
            vipIcon.setVisibility(View.GONE);
            nicknameView.setTextColor(context.getResources().getColor(ColorRes2.defaultNickname));
        }

        // The listeners are set again on every bind because the blurred branch below removes them.
        // A later bind that isn't blurred gets them back this way.
        vipIcon.setOnTouchListener(ViewUtils.getPressedTouchListener(0.8f));
        vipIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP page opens only after the login permissions check passes.
                if (PermissionChecker2.checkPermissions(context, PermissionChecker2.loginPermissions())) {
                    ActivityRouter.open(getContext(), ActivityRoutes.vipPage, null);
                }
            }
        });

        // Skips the reload when the URL is the same non-empty one and the access result is
        // unchanged. OPUS_LIKE_LIST always reloads.
        if (!TextUtils.isEmpty(userIconUrl) && userIconUrl.equals(info.user_icon)
                && lastFreeAccess == isAccessible(info) && this.pageIn != OpusPageIn.OPUS_LIKE_LIST) {
            //同一张图,和访问条件没变化
        } else {
            lastFreeAccess = isAccessible(info);
            userIconUrl = info.user_icon;
            avatarView.setBackgroundResource(DrawableIds.avatarBackground);
            // The like list always shows the sharp avatar. Elsewhere a viewer who fails
            // isAccessible, such as a non-VIP viewer on DISCOVERY, gets the BlurCenterCrop
            // version.
            if (lastFreeAccess || this.pageIn == OpusPageIn.OPUS_LIKE_LIST) {
                Glide.with(context).load(info.user_icon).fitCenter()
                        .into(avatarView);
            } else {
                Glide.with(context).load(userIconUrl)
                        .apply(RequestOptions.bitmapTransform(new BlurCenterCrop(getContext())))
                        .into(avatarView);
            }
        }

        // A sexual value of 1 shows the male icon and 2 the female icon; any other value hides the
        // icon.
        if (info.sexual == 1) {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setImageResource(DrawableIds.genderMale);
        } else if (info.sexual == 2) {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setImageResource(DrawableIds.genderFemale);
        } else {
            genderIcon.setVisibility(View.GONE);
        }

        // Relation 3 hides both controls, and relation 1 shows only the chat icon. Relation 2
        // shows the button with the chat label; any other value shows the follow label.
        if (info.relation == 3) {
            chatIcon.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        } else if (info.relation == 1) {
            followButton.setEnabled(false);
            followButton.setVisibility(View.GONE);
            chatIcon.setVisibility(VISIBLE);
            chatIcon.setImageResource(DrawableIds.chatIcon);
        } else if (info.relation == 2) {
            chatIcon.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            followButton.setText(StringRes2.chatText);
            followButton.setEnabled(true);
            followButton.setTextColor(0xFFEE9452);
            ViewUtils.tintBackground(followButton, 0xFFFFF1E6);
        } else {
            chatIcon.setVisibility(View.GONE);
            followButton.setEnabled(true);
            followButton.setVisibility(View.VISIBLE);
            followButton.setText(StringRes2.followText);
            followButton.setTextColor(0xFFA68AFD);
            ViewUtils.tintBackground(followButton, 0xFFF4F0FF);
        }

        // Hidden first, so each bind starts without the frosted layer.
        blurView.setVisibility(View.GONE);
        if (!UserPrefs.isVip(context) && this.pageIn == OpusPageIn.MEET_ME && info.is_free == 0) {
            //付费访问信息,显示为模糊毛玻璃
            blurView.setVisibility(View.VISIBLE);
            vipIcon.setOnClickListener(null); // under the blur the row's tap is the one tap
            vipIcon.setOnTouchListener(null);
            blurView.setImageBitmap(null);
            // The capture waits 100 ms so the rebound views can lay out before blurSource is drawn
            // into a bitmap.
            blurSource.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = getViewBitmap(blurSource);
                    // (int)(256 * 0.4f) is 102, so the tint is white at alpha 102 out of 255.
                    int color = ColorUtils.setAlphaComponent(0xFFffffff, (int) (256 * 0.4f));
                    bitmap = RSBlurUtils.process(getContext(), bitmap, 21.0f, color, ViewUtils.toPixel(getContext(), 720.0f));
                    blurView.setImageBitmap(bitmap);
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap on the row outside the follow button and chat icon reaches here as the row
        // itself and opens the profile for userInfo.user_id.
        if (v == this) {
            TaInfoActivity.start(context, userInfo.user_id);
        } else if (v == followButton) {
            // Needs the full permissions. Statistics events are recorded only on DISCOVERY and
            // OPUS_LIKE_LIST.
            if (PermissionChecker2.checkPermissions(context, PermissionChecker2.fullPermissions())) {
                if (pageIn == OpusPageIn.DISCOVERY) {
                    StatHelper.onEventRes(context, StringRes2.discoveryFollowEvent);
                } else if (pageIn == OpusPageIn.OPUS_LIKE_LIST) {
                    StatHelper.onEventRes(context, StringRes2.likeListFollowEvent);
                }
                // Opens chat with the arguments wrapped under "key". The official flag is set to 1
                // only when official_text is not empty.
                if (userInfo.relation == 2) {
                    Bundle args = new Bundle();
                    args.putString("user_id", userInfo.user_id);
                    if (!TextUtils.isEmpty(userInfo.official_text)) {
                        args.putInt("official", 1);
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("key", args);
                    ActivityRouter.open(context, ActivityRoutes.chatPage, params);
                } else {
                    // Disabled before the request, which stops repeat taps. In this class only a
                    // later setData turns it on again, for relations other than 1 and 3.
                    followButton.setEnabled(false);
                    // Passes this view and the position stored by setPosition, which is 0 until it
                    // is set.
                    MeetTaManager.getInstance().requestMeetTa(getContext(), this, userInfo.user_id, 0,position);
                }
            }
        } else if (v == chatIcon) {
            if (PermissionChecker2.checkPermissions(context, PermissionChecker2.fullPermissions())) {
                // The chat icon acts only when relation is 2, and it opens the same chat route as
                // the follow button.
                if (userInfo.relation == 2) {
                    if (this.pageIn == OpusPageIn.OPUS_LIKE_LIST) {
                        StatHelper.onEventRes(context, StringRes2.likeListChatEvent);
                    }
                    Bundle args = new Bundle();
                    args.putString("user_id", userInfo.user_id);
                    if (!TextUtils.isEmpty(userInfo.official_text)) {
                        args.putInt("official", 1);
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("key", args);
                    ActivityRouter.open(context, ActivityRoutes.chatPage, params);
                }
            }
        }
    }

    /**
     * Stores the row position that is passed along with the meet request.
     */
    public void setPosition(int position){
        this.position=position;
    }

    private int position;
}
