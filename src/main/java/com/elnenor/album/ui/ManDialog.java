/*
 * Builds a small confirmation dialog whose layout, button captions and cancelability are chosen by
 * an integer type. getInstance constructs the dialog and calls setType, and setType inflates and
 * installs the content view for that type, so the text setters and the tip helpers work only after
 * that call. Every button routes through onClick, which forwards to an optional OnDialogItemClick
 * and then dismisses, except for the cancel button in the picture-correction type.
 * onWindowFocusChanged calls ShareData.hideStatusAndNavigation for the lens-correction types and
 * the beauty-shape type.
 */
package com.elnenor.album.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;

/**
 * The dialog is its own click listener, so every button in every layout shares one onClick
 * dispatcher keyed by view id.
 */
public class ManDialog extends Dialog implements View.OnClickListener {

    /**
     * Type codes run 1 to 9 here and 10 to 16 at the end of the class; each must stay distinct
     * because initContentView tests mType with ==, and a value matching no branch inflates nothing
     * and leaves the view fields unassigned.
     */
    public static final int DIALOG_TYPE_DEFEAULT = 1;
    public static final int DIALOG_TYPE_CONTENT_CENTER = 2;//类型为网络错误
    public static final int DIALOG_TYPE_CLEAR_CACHE = 3;//删除缓存
    public static final int DIALOG_TYPE_CAMERRA_PATCH_PRE = 4;  // 提示前置镜头校正
    public static final int DIALOG_TYPE_CAMERRA_PATCH_PIC = 5;  // 图片校正成功，确认方向正确
    public static final int DIALOG_TYPE_CAMERRA_PATCH_CONTINUE = 6;// 提示镜头校正完成
    public static final int DIALOG_TYPE_CAMERRA_PATCH_OK = 7;// 校正完成，关闭
    public static final int DIALOG_TYPE_QUIT_LOGIN = 8;// 退出登录
    public static final int DIALOG_TYPE_LOGIN_EXPIRE = 9;
    /**
     * Kept for inflating layouts and for resolving string resources in setTipForStopScreenRecord.
     */
    protected Context mContext;
    /**
     * Rebound on every setType call; one-button types (CONTENT_CENTER, ACTIVITY_UPLOAD_FAIL,
     * CAMERRA_PATCH_OK, LOGIN_EXPIRE) assign only mTvTip and mTvComfirm, so mTvCancle keeps
     * whatever it held before.
     */
    protected TextView mTvTip;
    protected TextView mTvCancle;
    protected TextView mTvComfirm;
    /**
     * Looked up only for CAMERRA_PATCH_PRE and CAMERRA_PATCH_PIC respectively, where they are
     * switched from their layout state to visible.
     */
    private LinearLayout patchPreLayout, patchPicLayout;

    /**
     * The field starts at type 1, but the constructor inflates nothing; the content view exists
     * only after setType runs.
     */
    public int mType = DIALOG_TYPE_DEFEAULT;
    /**
     * Changed only through setTitleTip; initContentView never writes this initial value into any
     * view.
     */
    private String titleTip = "确定删除这1项吗?";


    // 拍摄校正图片
    public ImageView iv_patch_pic;

    /**
     * The constructors are private, so this is the only way to build the dialog; for example
     * getInstance(ctx, DIALOG_TYPE_CLEAR_CACHE) inflates the two-button delete layout and leaves
     * the dialog cancelable.
     */
    public static ManDialog getInstance(Context context, int type) {
        ManDialog manDialog = new ManDialog(context);
        manDialog.setType(type);
        return manDialog;
    }

    /**
     * Writes straight to mTvTip, so it must follow setType; unlike the button setters it does not
     * skip empty text.
     */
    public void setTitleTip(String tip) {
        this.titleTip = tip;
        mTvTip.setText(titleTip);
    }

    /**
     * Null or empty text is ignored, keeping the caption set by the layout or by initContentView.
     */
    public void setLeftTextTip(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            mTvCancle.setText(tip);
        }
    }

    /**
     * 设置右侧文本（确定处）显示文字
     */
    public void setRightTextTip(String text) {
        if (!TextUtils.isEmpty(text)) {
            mTvComfirm.setText(text);
        }
    }

    /**
     * A null drawable leaves the current background; for QUIT_LOGIN and ACTIVITY_DELETE this
     * replaces the selector set in initContentView.
     */
    public void setRightTextBackground(Drawable drawable) {
        if (drawable != null) {
            mTvComfirm.setBackground(drawable);
        }
    }

    /**
     * Calling it again inflates a fresh layout and rebinds the view fields, so captions set
     * earlier through the setters are lost.
     */
    public void setType(int type) {
        this.mType = type;
        initContentView();
    }

    private ManDialog(@NonNull Context context) {
        // Delegates with a theme id of 0.
        this(context, 0);
    }

    private ManDialog(@NonNull Context context, @StyleRes int themeResId) {
        // Dialog_NoTitle is the style applied to every instance.
        super(context, R.style.Dialog_NoTitle);
        this.mContext = context;
    }

    /**
     * Six types share the delete layout with both buttons and keep its default texts; the inner
     * branch then splits them by cancelability.
     */
    private void initContentView() {
        if (mType == DIALOG_TYPE_DEFEAULT || mType == DIALOG_TYPE_CLEAR_CACHE || mType == DIALOG_TYPE_ONLY_SAVE_TO_ALBUM ||
                mType == DIALOG_TYPE_TAKE_ACTIVITY || mType == DIALOG_TYPE_PIC_NO_MATCH || mType == DIALOG_TYPE_BEAUTY_SHAPE_VIEW) {
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tv_delete_tip);
            mTvCancle = (TextView) contentLayout.findViewById(R.id.tv_cancel_delete);
            mTvCancle.setOnClickListener(this);
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm_delete);
            mTvComfirm.setOnClickListener(this);
            setContentView(contentLayout);
            // These four types cannot be dismissed with back or an outside touch, while
            // CLEAR_CACHE and ONLY_SAVE_TO_ALBUM can.
            if (mType == DIALOG_TYPE_DEFEAULT || mType == DIALOG_TYPE_TAKE_ACTIVITY ||
                    mType == DIALOG_TYPE_PIC_NO_MATCH || mType == DIALOG_TYPE_BEAUTY_SHAPE_VIEW) {
                setCancelable(false);
            } else if (mType == DIALOG_TYPE_CLEAR_CACHE || mType == DIALOG_TYPE_ONLY_SAVE_TO_ALBUM) {
                setCancelable(true);
            }
        } else if (mType == DIALOG_TYPE_CONTENT_CENTER) {
            // One-button layout whose button id is tv_confirm, which onClick handles the same way
            // as tv_confirm_delete.
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.album_content_net_error, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tv_error_tip);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvTip.getLayoutParams();
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm);
            mTvComfirm.setOnClickListener(this);
            setContentView(contentLayout);
            setCancelable(true);
        } else if (mType == DIALOG_TYPE_CAMERRA_PATCH_PRE) {
            // Reuses the delete layout but hides the tip text, reveals the front-lens panel and
            // relabels both buttons; it is not cancelable, so only a button closes it.
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tv_delete_tip);
            mTvTip.setVisibility(View.GONE);
            patchPreLayout = (LinearLayout) contentLayout.findViewById(R.id.ll_camera_patch_pre);
            patchPreLayout.setVisibility(View.VISIBLE);
            mTvCancle = (TextView) contentLayout.findViewById(R.id.tv_cancel_delete);
            mTvCancle.setText("知道了");
            mTvCancle.setOnClickListener(this);
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm_delete);
            mTvComfirm.setText("开始校正");
            mTvComfirm.setOnClickListener(this);
            setContentView(contentLayout);
            setCancelable(false);

        }
        else if(mType == DIALOG_TYPE_CAMERRA_PATCH_PIC)
        {
            // Reveals the correction-picture panel and exposes iv_patch_pic so the caller can show
            // the captured image; the cancel button here does not dismiss the dialog in onClick.
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tv_delete_tip);
            mTvTip.setVisibility(View.GONE);
            patchPicLayout = (LinearLayout) contentLayout.findViewById(R.id.ll_camera_patch_pic);
            patchPicLayout.setVisibility(View.VISIBLE);
            iv_patch_pic = (ImageView) contentLayout.findViewById(R.id.iv_patch_pic);
            mTvCancle = (TextView) contentLayout.findViewById(R.id.tv_cancel_delete);
            mTvCancle.setText("不对，旋转");
            mTvCancle.setOnClickListener(this);
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm_delete);
            mTvComfirm.setText("方向正确");
            mTvComfirm.setOnClickListener(this);
            setContentView(contentLayout);
            setCancelable(false);
        }
        else if(mType == DIALOG_TYPE_ACTIVITY_UPLOAD_SUCC)
        {
            // Uses its own layout but the same button ids as the delete layout, so onClick routes
            // its buttons unchanged.
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.upload_activity_success, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tips);
            mTvCancle = (TextView) contentLayout.findViewById(R.id.tv_cancel_delete);
            mTvCancle.setText("返回");
            mTvCancle.setOnClickListener(this);
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm_delete);
            mTvComfirm.setText("现在看看");
            mTvComfirm.setOnClickListener(this);
            setContentView(contentLayout);
            setCancelable(false);
        }else if (mType == DIALOG_TYPE_ACTIVITY_UPLOAD_FAIL){
            // Single confirm button; the tip view is tv_error_tip, as in CONTENT_CENTER.
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.upload_pic_error, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tv_error_tip);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvTip.getLayoutParams();
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm);
            mTvComfirm.setOnClickListener(this);
            setContentView(contentLayout);
            setCancelable(true);

        }

        else if(mType == DIALOG_TYPE_CAMERRA_PATCH_CONTINUE)
        {
            // Tip text and both captions are fixed here, so callers need no setters for this step.
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tv_delete_tip);
            mTvTip.setText("前置镜头拍摄方向校正完成，\n请校正后置拍摄方向");
            mTvCancle = (TextView) contentLayout.findViewById(R.id.tv_cancel_delete);
            mTvCancle.setOnClickListener(this);
            mTvCancle.setText("完成");
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm_delete);
            mTvComfirm.setOnClickListener(this);
            mTvComfirm.setText("继续校正");
            setContentView(contentLayout);
            setCancelable(false);
        }
        else if(mType == DIALOG_TYPE_CAMERRA_PATCH_OK)
        {
            // Single-button layout; it stays cancelable, unlike the earlier correction steps.
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.album_save_error_tip, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tv_error_tip);
            mTvTip.setText("好了，校正完成");
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm);
            mTvComfirm.setText("关闭");
            mTvComfirm.setOnClickListener(this);
            setContentView(contentLayout);
            setCancelable(true);
        }
        else if(mType == DIALOG_TYPE_QUIT_LOGIN){
            // Keeps the layout's texts unless the setters change them; only the confirm background
            // is swapped for a selector drawable.
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tv_delete_tip);
            mTvCancle = (TextView) contentLayout.findViewById(R.id.tv_cancel_delete);
            mTvCancle.setOnClickListener(this);
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm_delete);
            mTvComfirm.setBackgroundResource(R.drawable.dialog_quit_login_btn_selector);
            mTvComfirm.setOnClickListener(this);
            setContentView(contentLayout);
            setCancelable(true);
        }else if (mType == DIALOG_TYPE_ACTIVITY_DELETE){
            // Same structure as QUIT_LOGIN, with fixed tip text and a fixed confirm caption.
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tv_delete_tip);
            mTvTip.setText("确定删除此作品吗？");
            mTvCancle = (TextView) contentLayout.findViewById(R.id.tv_cancel_delete);
            mTvCancle.setOnClickListener(this);
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm_delete);
            mTvComfirm.setText("删除");
            mTvComfirm.setBackgroundResource(R.drawable.dialog_quit_login_btn_selector);
            mTvComfirm.setOnClickListener(this);
            setContentView(contentLayout);
            setCancelable(true);
        }else if (mType == DIALOG_TYPE_LOGIN_EXPIRE){
            // Same layout as CONTENT_CENTER but not cancelable, so only the confirm button closes
            // it.
            View contentLayout = LayoutInflater.from(mContext).inflate(R.layout.album_content_net_error, null, false);
            mTvTip = (TextView) contentLayout.findViewById(R.id.tv_error_tip);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvTip.getLayoutParams();
            mTvComfirm = (TextView) contentLayout.findViewById(R.id.tv_confirm);
            mTvComfirm.setOnClickListener(this);
            setContentView(contentLayout);
            setCancelable(false);
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setDialogItemClickListener(OnDialogItemClick onDialogItemClick) {
        this.itemClickListener = onDialogItemClick;
    }

    @Override
    public void onClick(View v) {
        // The ids are shared across layouts, so this switch serves every type.
        switch (v.getId()) {
            case R.id.tv_cancel_delete:
                if (itemClickListener != null) {
                    // The listener runs before dismiss, so it can still read mType or iv_patch_pic
                    // from the dialog.
                    itemClickListener.onCancel(this);
                }
                // the rotate button keeps the dialog open
                if(mType == DIALOG_TYPE_CAMERRA_PATCH_PIC)
                {
                    return;
                }
                dismiss();
                break;
            // Both confirm ids fall through to the same path: onConfirm, then dismiss for every
            // type.
            case R.id.tv_confirm:
            case R.id.tv_confirm_delete:
                if (itemClickListener != null) {
                    itemClickListener.onConfirm(this);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Meant for the two-button delete layout; it relies on mTvCancle and mTvComfirm both being
     * bound.
     */
    public void setTipForTakeActivity() {
        setLeftTextTip("一会儿再说");
        setRightTextTip("现在去登录");
        setTitleTip("需要登录才能参与此活动");
    }

    /**
     * Same pattern for PIC_NO_MATCH; the title contains a newline so it wraps onto two lines.
     */
    public void setTipForPicNOMatch() {
        setLeftTextTip("一会儿再说");
        setRightTextTip("现在去调整");
        setTitleTip("活动仅支持1:1、4:3、3:4 \n 比例的图片");
    }

    /**
     * Button captions come from string resources; a tipType from 1 to 4 picks the title, and any
     * other value leaves the current title.
     */
    public void setTipForStopScreenRecord(int tipType) {
        setLeftTextTip(mContext.getString(R.string.cancel));
        setRightTextTip(mContext.getString(R.string.confirm));
        switch (tipType) {
            case RECORD_TITLE_TIP_BACK_TO_HOME:
                setTitleTip(mContext.getString(R.string.stop_record_tip_back_to_home));
                break;

            case RECORD_TITLE_TIP_OPEN_ALBUM:
                setTitleTip(mContext.getString(R.string.stop_record_tip_open_album));
                break;

            case RECORD_TITLE_TIP_CLOSE_TEACH_LINE:
                setTitleTip(mContext.getString(R.string.stop_record_tip_close_teach_line));
                break;

            case RECORD_TITLE_TIP_CLICK_TO_STOP:
                setTitleTip(mContext.getString(R.string.stop_record_tip_click_to_stop));

                break;
            default:
                break;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Because of how the || groups, the correction types trigger only on gaining focus, while
        // BEAUTY_SHAPE_VIEW triggers on every change; for example type 16 with hasFocus false
        // still calls the helper.
        if ((hasFocus && (mType == DIALOG_TYPE_CAMERRA_PATCH_PRE || mType == DIALOG_TYPE_CAMERRA_PATCH_PIC || mType == DIALOG_TYPE_CAMERRA_PATCH_CONTINUE || mType == DIALOG_TYPE_CAMERRA_PATCH_OK))
        || mType == DIALOG_TYPE_BEAUTY_SHAPE_VIEW
                ) {
            ShareData.hideStatusAndNavigation(this);
        }
    }

    /**
     * 该弹窗正常设为两边按钮，目前有设为一个按钮的类型，所以设置回调时建议统一回调两个方法
     */
    public interface OnDialogItemClick {
        /**
         * Fired only from tv_cancel_delete, so one-button types never call it.
         */
        void onCancel(ManDialog dialog);

        /**
         * Fired from either confirm id before the dialog dismisses.
         */
        void onConfirm(ManDialog dialog);
    }

    /**
     * Stays null until setDialogItemClickListener is called; until then clicks only dismiss.
     */
    private OnDialogItemClick itemClickListener;
    /**
     * These codes share the values 1 to 4 with the dialog types but are a separate set, read only
     * by setTipForStopScreenRecord.
     */
    public static final int RECORD_TITLE_TIP_BACK_TO_HOME = 1;
    public static final int RECORD_TITLE_TIP_OPEN_ALBUM = 2;
    public static final int RECORD_TITLE_TIP_CLOSE_TEACH_LINE = 3;
    public static final int RECORD_TITLE_TIP_CLICK_TO_STOP = 4;//主要用于说明当点击录屏按钮的时候，是否可以停止录屏

    /**
     * The later dialog types continue from 10 so they do not collide with the first nine.
     */
    public static final int DIALOG_TYPE_ONLY_SAVE_TO_ALBUM = 10;//只保存照片所显示的弹窗
    public static final int DIALOG_TYPE_TAKE_ACTIVITY = 11; // 在就拍界面没有登陆，点击去参与活动，提示用户登陆
    public static final int DIALOG_TYPE_PIC_NO_MATCH = 12; // 在就拍界面，图片比例，不满足活动要求，提示修改比例
    public static final int DIALOG_TYPE_ACTIVITY_UPLOAD_FAIL = 13;
    public static final int DIALOG_TYPE_ACTIVITY_UPLOAD_SUCC = 14 ;
    public static final int DIALOG_TYPE_ACTIVITY_DELETE = 15 ;
    public static final int DIALOG_TYPE_BEAUTY_SHAPE_VIEW = 16 ;



}
