/*
 * Shows an activity's cover, title, time, HTML content and a join button in a full-screen dialog
 * over a frosted snapshot of the top page. The caller sets the info bean with setmActivityBeen
 * before show, because show calls bindData, which reads it before the dialog appears. The join
 * button gets a click handler only when status_code is 1. Close, backdrop and join all end in
 * dismiss, and dismiss clears the listener so that each registration receives at most one
 * callback.
 */
package com.elnenor.specialActivity.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.FullScreenDlg;

import com.elnenor.album.AlbumUtil;
import com.elnenor.camera21.R;
import com.elnenor.framework.MyFramework;
import com.elnenor.image.filter;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.ResCompat;

public class JoinActivityDlg extends FullScreenDlg implements View.OnClickListener{

    private ImageView coverView;
    // 标题  时间 内容
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private TextView joinView;
    private View closeView;
    protected RelativeLayout mRl_Back;
    protected Bitmap mGasBitMap;

    private ActivitySetInfoBeen activityInfo;
    private OnJoinDlgListener dlgListener;

    private JoinActivityDlg(Activity activity){
        this(activity, R.style.Man_MyTheme_Dialog_Transparent_Fullscreen);

    }
    private JoinActivityDlg(Activity activity,int themeId){
        super(activity,themeId);
        initView();
    }

    private void initView(){
        mRl_Back = new RelativeLayout(getContext());
        mRl_Back.setClickable(true);
        mRl_Back.setOnClickListener(this);
        // This colour is the fallback backdrop; the frosted snapshot, tinted with black_50,
        // replaces it when a capture succeeds.
        mRl_Back.setBackgroundColor(getContext().getResources().getColor(R.color.black_70));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        super.AddView(mRl_Back, params);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_activity,null);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRl_Back.addView(view,contentParams);

        coverView = view.findViewById(R.id.iv_head_img);
        titleView = view.findViewById(R.id.tv_activity_title);
        timeView = view.findViewById(R.id.tv_activity_time);
        contentView = view.findViewById(R.id.tv_activity_content);
        joinView = view.findViewById(R.id.tv_join_activity);
        closeView = view.findViewById(R.id.fr_close);
        closeView.setOnClickListener(this);
        setCancelable(true);
        // This runs last because it sets the background of mRl_Back, which was created above.
        applyBlurBackground();
    }

    private void applyBlurBackground(){
        Bitmap temp = AlbumUtil.captureWithView(MyFramework.GetTopPage(getContext()));
        if (temp != null) {
            mGasBitMap = filter.fakeGlass(temp, ResCompat.getColor(getContext(), R.color.black_50));
            BitmapDrawable drawable = new BitmapDrawable(mGasBitMap);
            mRl_Back.setBackground(drawable);
        }
    }

    @Override
    public void show() {
        // The views are filled before super.show, so the dialog never appears empty; activityInfo
        // must be set by then.
        bindData();
        super.show();
    }

    @Override
    public void dismiss() {
        // After the dialog closes, onDismiss fires and the listener is cleared, so a second
        // dismiss call notifies nobody.
        super.dismiss();
        if(dlgListener != null){
            dlgListener.onDismiss();
        }
        clearListener();
    }

    public void setmActivityBeen(ActivitySetInfoBeen activityInfo){
        this.activityInfo = activityInfo;
    }

    public void setDlgListener(OnJoinDlgListener dlgListener){
        this.dlgListener = dlgListener;
    }

    public static JoinActivityDlg getInstance(Context context){
        // The context must be an Activity, or the cast throws ClassCastException.
        Activity activity = (Activity) context;
        return new JoinActivityDlg(activity);
    }

    private void bindData(){
        // load cover
        ImageLoaderUtils.displayImage(getContext(),activityInfo.cover_img_url,coverView);
        // 活动标题
        titleView.setText(activityInfo.title);
        // 活动时间 time_range
        if(!TextUtils.isEmpty(activityInfo.time_range)) {
            // TextUtils.isEmpty treats null and "" alike, so a missing time range removes the row
            // with GONE instead of showing the label alone.
            timeView.setText("活动时间：" + activityInfo.time_range);
        } else {
            timeView.setVisibility(View.GONE);
        }
        // Content is rendered as HTML, so tags in the server text become formatting.
        contentView.setText(Html.fromHtml(activityInfo.content));

        // 活动不在进行中时 不可点击
        boolean isOpen = activityInfo.status_code == 1;
        // For any status other than 1 the button is disabled and darkened; codes 2, 3 and 4 set a
        // not-started, ended or closed label, and any other code keeps the layout's own text.
        if(!isOpen){
            joinView.setClickable(false);
            joinView.setEnabled(false);
            joinView.setBackgroundColor(Color.parseColor("#1a1a1a"));
            switch (activityInfo.status_code){
                case 2:
                    joinView.setText("活动未开始");
                    break;
                case 3:
                    joinView.setText("活动已结束");
                    break;
                case 4:
                    joinView.setText("活动已关闭");
                    break;
            }
        } else {
            // The click handler is registered only for an open activity, so onClick sees joinView
            // only in that case.
            joinView.setOnClickListener(this);
        }
    }

    private void clearListener(){
        dlgListener = null;
    }

    @Override
    public void onClick(View v) {
        if(v == joinView){
            // Dismisses before the callback. Clearing the listener before dismiss means only the
            // join callback fires, each registration is notified at most once, and later clicks
            // report nothing.
            OnJoinDlgListener listener = dlgListener;
            clearListener();
            dismiss();
            if(listener != null){
                listener.onJoinActivity(activityInfo);
            }
        } else if(v == closeView || mRl_Back == v){
            dismiss();
        }
    }

    public interface OnJoinDlgListener{
        void onJoinActivity(ActivitySetInfoBeen activityInfo);
        void onDismiss();
    }
}
