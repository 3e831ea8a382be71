package com.elnenor.setting.CustomView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.bloglibs.R;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.FullScreenDlg;

import com.elnenor.album.AlbumUtil;
import com.elnenor.framework.MyFramework;
import com.elnenor.image.filter;
import com.elnenor.net.UpdateAppInfo;
import com.elnenor.utils.PercentUtil;
import com.elnenor.utils.ResCompat;

import java.util.List;

/**
 * Full-screen update prompt built from an UpdateAppInfo. It shows a title, the version, a list of
 * change notes, a download button and, unless the update is forced, a skip button.
 */
public class UpdateAppDialog extends FullScreenDlg implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private Bitmap blurBitmap;
    private LinearLayout contentGroup;
    private RelativeLayout downloadContainer;
    private TextView downloadButton;
    private RelativeLayout skipContainer;
    private UpdateAppInfo appInfo;
    private TextView skipButton;
    private boolean mustUpdate = false;
    private Activity activity;

    public UpdateAppDialog(Activity activity, int theme_id) {
        super(activity, theme_id);
        this.activity = activity;
        initView();
    }

    /**
     * Shared by getInstant. Nothing in this class ever clears it.
     */
    private static UpdateAppDialog instance;

    public UpdateAppDialog(Activity activity, UpdateAppInfo info) {
        super(activity, R.style.MyTheme_Dialog_Transparent_Fullscreen);
        this.activity = activity;
        this.appInfo = info;
        initView();
    }

    /**
     * Only the first call builds the dialog. Later calls return that same dialog and ignore the
     * activity and info passed in.
     */
    public static UpdateAppDialog getInstant(Activity activity, UpdateAppInfo info) {
        if (instance == null) {
            instance = new UpdateAppDialog(activity, info);
        }
        return instance;
    }

    /**
     * Builds every view in code. appInfo and its data, ret_data, title, version, details, button
     * and update-type parts are read without checks, so they must be non-null. Only the final val
     * strings are checked.
     */
    protected void initView() {


        rootLayout = new RelativeLayout(getContext());
        // Makes taps on the dimmed area reach onClick, which closes the dialog unless the update
        // is forced.
        rootLayout.setClickable(true);
        rootLayout.setOnClickListener(this);
        rootLayout.setBackgroundColor(activity.getResources().getColor(com.elnenor.camera21.R.color.black_80));
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.AddView(rootLayout, rootLp);

        contentGroup = new LinearLayout(activity);
        // The id lets the logo be placed ABOVE this card by a RelativeLayout rule.
        contentGroup.setId(com.elnenor.camera21.R.id.rl_update_dialog_group);
        contentGroup.setOrientation(LinearLayout.VERTICAL);//设置方向垂直
        contentGroup.setBackgroundColor(0xffffffff);//设置白色背景
        // The card takes its own clicks, so taps inside it never fall through to rootLayout and
        // close the dialog. onClick has no branch for it, so they do nothing.
        contentGroup.setOnClickListener(this);//设置点击事件
        RelativeLayout.LayoutParams groupLp = new RelativeLayout.LayoutParams(PercentUtil.WidthPxxToPercent(930), ViewGroup.LayoutParams.WRAP_CONTENT);
        groupLp.addRule(RelativeLayout.CENTER_IN_PARENT);//显示在界面中间
        rootLayout.addView(contentGroup, groupLp);

        //head logo
        ImageView logo = new ImageView(activity);
        logo.setBackgroundColor(Color.parseColor("#00000000"));
        logo.setImageResource(com.elnenor.camera21.R.drawable.update_logo);
        RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLp.addRule(RelativeLayout.ABOVE, com.elnenor.camera21.R.id.rl_update_dialog_group);
        logoLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The negative bottom margin pulls the logo down over the card's top edge by 114 units.
        // The title's 174-unit top margin leaves room for it.
        logoLp.setMargins(0, 0, 0, PercentUtil.HeightPxxToPercent(-114));
        rootLayout.addView(logo, logoLp);

        //内容标题
        TextView titleTv = new TextView(activity);
        if (appInfo.getData().getRetData().getTitle().getVal() != null) {
            titleTv.setText(appInfo.getData().getRetData().getTitle().getVal());
        }
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTv.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams titleTvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTvLp.setMargins(PercentUtil.WidthPxxToPercent(66), PercentUtil.HeightPxxToPercent(174), PercentUtil.WidthPxxToPercent(66), 0);
        titleTvLp.gravity = Gravity.CENTER_HORIZONTAL;
        contentGroup.addView(titleTv, titleTvLp);
        //标题下的横线
        LinearLayout titleGroup = new LinearLayout(activity);//标题下方的横线
        titleGroup.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams titleGroupLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleGroupLp.setMargins(PercentUtil.WidthPxxToPercent(66), PercentUtil.HeightPxxToPercent(26), PercentUtil.WidthPxxToPercent(66), 0);
        contentGroup.addView(titleGroup, titleGroupLp);
        RelativeLayout leftLine = new RelativeLayout(activity);
        leftLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        LinearLayout.LayoutParams leftLineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, PercentUtil.HeightPxxToPercent(2));
        // Both lines have weight 1, so they split the width left by the version text equally and
        // the text stays centred.
        leftLineLp.weight = 1;
        leftLineLp.setMargins(0, 0, PercentUtil.WidthPxxToPercent(28), 0);
        leftLineLp.gravity = Gravity.CENTER_VERTICAL;
        titleGroup.addView(leftLine, leftLineLp);
        //版本
        TextView versionTv = new TextView(activity);
        if (appInfo.getData().getRetData().getVersion().getVal() != null) {
            versionTv.setText("V" + appInfo.getData().getRetData().getVersion().getVal());
        }
        versionTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        versionTv.setTextColor(Color.parseColor("#000000"));
        LinearLayout.LayoutParams versionLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        versionLp.gravity = Gravity.CENTER;
        titleGroup.addView(versionTv, versionLp);
        //right line
        RelativeLayout rightLine = new RelativeLayout(activity);
        rightLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        LinearLayout.LayoutParams rightLineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, PercentUtil.HeightPxxToPercent(2));
        rightLineLp.weight = 1;
        rightLineLp.setMargins(PercentUtil.WidthPxxToPercent(28), 0, 0, 0);
        rightLineLp.gravity = Gravity.CENTER_VERTICAL;
        titleGroup.addView(rightLine, rightLineLp);


        //update content listView
        ListView contentList = new ListView(activity);
        contentList.setDivider(null);
        // Without details the list gets no adapter and shows as empty space of its fixed height.
        if (appInfo.getData().getRetData().getDetails().getVal() != null) {
            contentList.setAdapter(new ContentAdapter(appInfo.getData().getRetData().getDetails().getVal(), activity));
        }
        // Fixed height of 410 units; longer notes scroll inside the list.
        LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PercentUtil.HeightPxxToPercent(410));
        listLp.gravity = Gravity.CENTER_HORIZONTAL;
        listLp.setMargins(PercentUtil.WidthPxxToPercent(66), PercentUtil.HeightPxxToPercent(42), PercentUtil.WidthPxxToPercent(66), 0);
        contentGroup.addView(contentList, listLp);

        //下载按钮的布局
        downloadContainer = new RelativeLayout(activity);
        LinearLayout.LayoutParams downloadContainerLp = new LinearLayout.LayoutParams(PercentUtil.WidthPxxToPercent(798), PercentUtil.HeightPxxToPercent(123));
        downloadContainerLp.gravity = Gravity.CENTER_HORIZONTAL;
        downloadContainerLp.setMargins(0, PercentUtil.HeightPxxToPercent(68), 0, 0);
        contentGroup.addView(downloadContainer, downloadContainerLp);
        downloadButton = new TextView(activity);
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setBackgroundResource(com.elnenor.camera21.R.drawable.dialog_confirm_btn_gradient);
        downloadButton.setOnClickListener(this);
        if (appInfo.getData().getRetData().getDetailsUrlBtn().getName() != null) {
            downloadButton.setText(appInfo.getData().getRetData().getDownloadUrlBtn().getName());
        }
        RelativeLayout.LayoutParams downloadButtonLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        downloadButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        downloadContainer.addView(downloadButton, downloadButtonLp);
        //跳过和取消的布局
        LinearLayout.LayoutParams skipContainerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PercentUtil.HeightPxxToPercent(150));
        skipContainer = new RelativeLayout(activity);
        contentGroup.addView(skipContainer, skipContainerLp);
        skipButton = new TextView(activity);
        skipButton.setGravity(Gravity.CENTER);
        skipButton.setText("跳过");
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        skipButton.setTextColor(Color.parseColor("#808080"));
        skipButton.setOnClickListener(this);
        RelativeLayout.LayoutParams skipButtonLp = new RelativeLayout.LayoutParams(PercentUtil.WidthPxxToPercent(378), ViewGroup.LayoutParams.MATCH_PARENT);
        skipButtonLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        skipContainer.addView(skipButton, skipButtonLp);

        // Must run after skipContainer and downloadContainer exist, since it hides one and changes
        // the other's margins.
        applyUpdateType(appInfo.getData().getRetData().getUpdateType());

    }

    /**
     * 根据服务器后台的配置，判断是否需要强制更新
     * @param updateType
     */
    private void applyUpdateType(int updateType) {
        // Only type 2 forces the update. Any other value keeps the skip row and leaves
        // cancelability as the base dialog set it.
        if(updateType == 2){//强制更新，隐藏跳过按钮
            mustUpdate = true;
            skipContainer.setVisibility(View.GONE);

            LinearLayout.LayoutParams downloadLp = (LinearLayout.LayoutParams) downloadContainer.getLayoutParams();
            // Changes the margins on the existing LayoutParams object. The 80-unit bottom margin
            // gives the download button the spacing the hidden skip row would have given.
            downloadLp.setMargins(0,PercentUtil.HeightPxxToPercent(68),0,PercentUtil.HeightPxxToPercent(80));
            downloadContainer.invalidate();
        }
        // Back key and outside touch are turned off only for a forced update. Otherwise they are
        // left untouched.
        if(mustUpdate){
            setCancelable(!mustUpdate);
            setCanceledOnTouchOutside(!mustUpdate);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // A tap outside the card closes the dialog only when the update is optional.
        if(v == rootLayout && !mustUpdate){
            dismiss();
            cancel();
        }
        if (v == downloadButton) {
            // With no download URL the tap does nothing and the dialog stays open.
            if (appInfo.getData().getRetData().getDownloadUrlBtn().getVal() != null) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(appInfo.getData().getRetData().getDownloadUrlBtn().getVal());
                    intent.setData(content_url);
                    // The dialog is not dismissed after the link is handed off, so a forced prompt
                    // stays on screen.
                    activity.startActivity(intent);
                } catch (Throwable t) {
                    Toast.makeText(activity, "还没有安装安卓市场，请先安装", Toast.LENGTH_LONG).show();
                    t.printStackTrace();
                }
            }
        }
        if (v == skipButton) {//点击跳过，将版本号保留，用作判断是否进行更新(标志位),记录当前版本号
            // The skipped version is stored under the tag "new_app_version" and saved at once.
            // This happens only when the whole chain down to getVersion() is non-null.
            if(appInfo!=null&&appInfo.getData()!=null&&appInfo.getData().getRetData()!=null&&appInfo.getData().getRetData().getVersion()!=null){
                String version = appInfo.getData().getRetData().getVersion().getVal();
                TagMgr.SetTagValue(getContext(),"new_app_version",version);
                TagMgr.Save(getContext());
            }
            // Closes even when no version was stored.
            dismiss();
            cancel();
        }
    }

    @Override
    public void show() {
        // A blurred screenshot of the current top page replaces the black_80 background. If the
        // capture returns null, the plain colour stays.
        Bitmap captureShot = AlbumUtil.captureWithView(MyFramework.GetTopPage(activity));
        if (captureShot != null) {
            blurBitmap = filter.fakeGlass(captureShot, ResCompat.getColor(activity, com.elnenor.camera21.R.color.black_10));
            Drawable bgDrawable = new BitmapDrawable(blurBitmap);
            if (bgDrawable != null) {
                rootLayout.setBackground(bgDrawable);
            }
        }
        super.show();
    }

    /**
     * listView  adapter
     */
    class ContentAdapter extends BaseAdapter {


        private List<String> items;
        private Context context;


        public ContentAdapter(List<String> items, Context context) {
            this.items = items;
            this.context = context;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentViewHolder viewHolder;
            // Rows are built once and reused. The holder kept in the tag lets a recycled row just
            // get new text.
            if (convertView == null) {
                viewHolder = new ContentViewHolder();
                LinearLayout parentLayout = new LinearLayout(context);
                convertView = parentLayout;
                parentLayout.setOrientation(LinearLayout.HORIZONTAL);
                //圆点
                View dotView = new View(context);
                dotView.setBackgroundResource(com.elnenor.camera21.R.drawable.dot_shape_15);
                LinearLayout.LayoutParams dotViewLp = new LinearLayout.LayoutParams(PercentUtil.WidthPxxToPercent(15), PercentUtil.HeightPxxToPercent(15));
                dotViewLp.setMargins(0, PercentUtil.HeightPxxToPercent(20), 0, 0);
                parentLayout.addView(dotView, dotViewLp);
                //content
                TextView contentText = new TextView(context);
                // Adds 21 units of extra line spacing and scales line height by 0.7.
                contentText.setLineSpacing(PercentUtil.HeightPxxToPercent(21), 0.7f);
                contentText.setGravity(Gravity.LEFT);
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                contentText.setTextColor(Color.parseColor("#4c4c4c"));
                LinearLayout.LayoutParams contentTextLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentTextLp.setMargins(PercentUtil.WidthPxxToPercent(15), 0, 0, PercentUtil.HeightPxxToPercent(17));
                contentTextLp.weight = 1;
                parentLayout.addView(contentText, contentTextLp);
                // write content to views
                viewHolder.contentText = contentText;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ContentViewHolder) convertView.getTag();
            }
            String content = items.get(position);
            // Null or empty entries skip setText.
            if (!TextUtils.isEmpty(content)) {
                viewHolder.contentText.setText(content);
            }
            return convertView;
        }

        class ContentViewHolder {
            private TextView contentText;

        }
    }

}
