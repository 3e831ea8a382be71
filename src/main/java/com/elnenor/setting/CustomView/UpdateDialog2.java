package com.elnenor.setting.CustomView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import app.prefs.PrefsStore;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.camera.widget.RoundRectDrawable;
import com.elnenor.camera21.R;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.image.ImageBlur;
import com.elnenor.net.UpdateAppInfo;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.SafeDialog;
import com.elnenor.utils.ToastUtils;

import java.util.List;

/**
 * Update prompt dialog built entirely in code: a rounded white card centred over a full-screen
 * root, with a logo overlapping its top edge. A force option of 2 hides the skip row and blocks
 * every way of closing the dialog except leaving the app.
 */
public class UpdateDialog2 extends SafeDialog implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private TextView skipButton;
    private TextView confirmButton;
    private RelativeLayout skipLayout;
    private RelativeLayout buttonLayout;
    private Activity activity;
    private UpdateAppInfo updateInfo;
    private boolean forced = false;
    private Bitmap blurredBackground;

    public UpdateDialog2(Activity activity, UpdateAppInfo updateInfo) {
        // The theme is picked from DisplayUtils.hasNotch, so DisplayUtils.init must already have
        // run; create() guarantees that, while calling this constructor directly does not.
        super(activity, DisplayUtils.hasNotch ? R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
        this.activity = activity;
        this.updateInfo = updateInfo;
        initViews();
    }

    /**
     * Initialises DisplayUtils before construction, because the constructor reads hasNotch and
     * initViews uses DisplayUtils.scaleSize.
     */
    public static UpdateDialog2 create(Activity activity, UpdateAppInfo updateInfo) {
        DisplayUtils.init(activity);
        return new UpdateDialog2(activity, updateInfo);
    }

    /**
     * Only the value 2 turns on forced mode; any other value leaves the dialog cancelable with the
     * skip row visible. The bottom margin of 80 replaces the space the hidden skip row would have
     * given under the button.
     */
    private void applyForceMode(int forceOption) {
        if (forceOption == 2) {  // 强制更新模式
            forced = true;
            skipLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            params.setMargins(0, DimensionScaler.fitHeight1920Ratio(68), 0, DimensionScaler.fitHeight1920Ratio(80));
            buttonLayout.invalidate();
        }

        // This branch runs only when forced is true, so both calls always pass false and turn off
        // back-key and outside-touch cancelling.
        if (forced) {
            setCancelable(!forced);
            setCanceledOnTouchOutside(!forced);
        }
    }

    protected void initViews() {
        // 根布局
        rootLayout = new RelativeLayout(getContext());
        // The root is clickable so taps around the card reach onClick and can dismiss. The card at
        // 100 has its own listener, which consumes taps on the card so they do not count as
        // outside taps.
        rootLayout.setClickable(true);
        rootLayout.setOnClickListener(this);
        rootLayout.setBackgroundResource(R.drawable.update_dialog_bg);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        setContentView(rootLayout);

        contentLayout = new LinearLayout(activity);
        // This id is required by the logo's ABOVE rule at 113.
        contentLayout.setId(R.id.rl_update_dialog_group);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RoundRectDrawable bg = new RoundRectDrawable();
        bg.setColor(0xffffffff);
        bg.setRadius(DisplayUtils.scaleSize(42.0F), DisplayUtils.scaleSize(42.0F));
        contentLayout.setBackground(bg);
        contentLayout.setOnClickListener(this);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                DimensionScaler.fitHeight1080(930),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(contentLayout, contentLayoutParams);

        ImageView logo = new ImageView(activity);
        logo.setBackgroundColor(Color.parseColor("#00000000"));
        logo.setImageResource(R.drawable.update_logo);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoParams.addRule(RelativeLayout.ABOVE, R.id.rl_update_dialog_group);
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The negative bottom margin pulls the logo down over the top of the card. The title's top
        // margin of 174 leaves room for the overlapping part.
        logoParams.setMargins(0, 0, 0, DimensionScaler.fitHeight1920Ratio(-114));
        rootLayout.addView(logo, logoParams);

        // 标题
        TextView tvTitle = new TextView(activity);
        // A null title text leaves the view empty. The same pattern guards the version, features
        // and button text below.
        if (updateInfo.getData().getRetData().getTitle().getVal() != null) {
            tvTitle.setText(updateInfo.getData().getRetData().getTitle().getVal());
        }
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(DimensionScaler.fitHeight1080(66), DimensionScaler.fitHeight1920Ratio(174), DimensionScaler.fitHeight1080(66), 0);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(tvTitle, titleParams);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DimensionScaler.fitHeight1080(66), DimensionScaler.fitHeight1920Ratio(26), DimensionScaler.fitHeight1080(66), 0);
        contentLayout.addView(layout, layoutParams);

        RelativeLayout lineLeft = new RelativeLayout(activity);
        lineLeft.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // Width WRAP_CONTENT with weight 1 on both lines makes them split the leftover width
        // equally, which keeps the version label centred between them.
        LinearLayout.LayoutParams leftLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimensionScaler.fitHeight1920Ratio(2));
        leftLineParams.weight = 1;
        leftLineParams.setMargins(0, 0, DimensionScaler.fitHeight1080(28), 0);
        leftLineParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(lineLeft, leftLineParams);

        // 版本号
        TextView tvVersion = new TextView(activity);
        if (updateInfo.getData().getRetData().getVersion().getVal() != null) {
            tvVersion.setText("V" + updateInfo.getData().getRetData().getVersion().getVal());
        }
        tvVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tvVersion.setTextColor(Color.parseColor("#000000"));
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        versionParams.gravity = Gravity.CENTER;
        layout.addView(tvVersion, versionParams);

        RelativeLayout lineRight = new RelativeLayout(activity);
        lineRight.setBackgroundColor(Color.parseColor("#E5E5E5"));
        LinearLayout.LayoutParams rightLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimensionScaler.fitHeight1920Ratio(2));
        rightLineParams.weight = 1;
        rightLineParams.setMargins(DimensionScaler.fitHeight1080(28), 0, 0, 0);
        rightLineParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(lineRight, rightLineParams);

        ListView lv = new ListView(activity);
        lv.setDivider(null);
        // With a null feature list no adapter is set and the list area stays blank at its fixed
        // height of 410.
        if (updateInfo.getData().getRetData().getDetails().getVal() != null) {
            lv.setAdapter(new FeatureAdapter(updateInfo.getData().getRetData().getDetails().getVal(), activity));
        }
        LinearLayout.LayoutParams lvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(410));
        lvParams.gravity = Gravity.CENTER_HORIZONTAL;
        lvParams.setMargins(DimensionScaler.fitHeight1080(66), DimensionScaler.fitHeight1920Ratio(42), DimensionScaler.fitHeight1080(66), 0);
        contentLayout.addView(lv, lvParams);

        // 升级按钮
        buttonLayout = new RelativeLayout(activity);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                DimensionScaler.fitHeight1080(798),
                DimensionScaler.fitHeight1920Ratio(123));
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayoutParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(68), 0, 0);
        contentLayout.addView(buttonLayout, buttonLayoutParams);

        confirmButton = new TextView(activity);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        confirmButton.setTextColor(0xffffffff);
        confirmButton.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);
        confirmButton.setOnClickListener(this);
        if (updateInfo.getData().getRetData().getDownloadUrlBtn().getName() != null) {
            confirmButton.setText(updateInfo.getData().getRetData().getDownloadUrlBtn().getName());
        }
        RelativeLayout.LayoutParams confirmButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        confirmButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayout.addView(confirmButton, confirmButtonParams);

        // 跳过按钮
        LinearLayout.LayoutParams skipLayoutParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(150));
        skipLayout = new RelativeLayout(activity);
        contentLayout.addView(skipLayout, skipLayoutParams);

        skipButton = new TextView(activity);
        skipButton.setGravity(Gravity.CENTER);
        skipButton.setText(getContext().getString(R.string.skip));
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        skipButton.setTextColor(Color.parseColor("#808080"));
        skipButton.setOnClickListener(this);
        RelativeLayout.LayoutParams skipButtonParams = new RelativeLayout.LayoutParams(
                DimensionScaler.fitHeight1080(378), FrameLayout.LayoutParams.MATCH_PARENT);
        skipButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        skipLayout.addView(skipButton, skipButtonParams);

        // Must run last, because it changes skipLayout and buttonLayout, which exist only from
        // this point.
        applyForceMode(updateInfo.getData().getRetData().getUpdateType());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // An outside tap closes the dialog only when not forced. cancel() also notifies any cancel
        // listener; the dismiss it makes internally does nothing the second time.
        if (v == rootLayout && !forced) {
            dismiss();
            cancel();
        }

        if (v == confirmButton) {
            // A null URL makes the button do nothing, and the dialog stays open.
            if (this.updateInfo.getData().getRetData().getDownloadUrlBtn().getVal() != null) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(this.updateInfo.getData().getRetData().getDownloadUrlBtn().getVal());
                    intent.setData(uri);
                    this.activity.startActivity(intent);
                } catch (Throwable e) {
                    ToastUtils.show(activity, getContext().getString(R.string.installAppStore), Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
            }
        }

        if (v == skipButton) {
            // The skipped version text is stored under "new_app_version" and committed at once,
            // and it may be null. The dialog closes even if the chain is incomplete and nothing is
            // stored.
            if (updateInfo != null && updateInfo.getData() != null && updateInfo.getData().getRetData() != null
                    && updateInfo.getData().getRetData().getVersion() != null) {
                String lastBlockedVersion = updateInfo.getData().getRetData().getVersion().getVal();

                // 写入 SP
                PrefsStore.putString(this.getContext(), "new_app_version", lastBlockedVersion);
                PrefsStore.getInstance().commit(this.getContext());
            }

            this.dismiss();
            this.cancel();
        }
    }

    @Override
    public void show() {
        // 用当前界面截图的模糊效果作为背景
        Bitmap bitmap = ScreenshotHelper.captureView(ActivityProvider.getRootView(activity));
        if (bitmap != null) {

            blurredBackground = ImageBlur.blur(bitmap, ColorCompat.getCompatColor(activity, R.color.black_10));

            BitmapDrawable drawable = new BitmapDrawable(blurredBackground);
            rootLayout.setBackground(drawable);
        }

        super.show();
    }

    /**
     * One row per feature string: a small dot followed by wrapping text. Rows are reused through
     * an ItemHolder stored in the view tag.
     */
    class FeatureAdapter extends BaseAdapter {
        private List<String> texts;
        private Context context;

        public FeatureAdapter(List<String> texts, Context context) {
            this.texts = texts;
            this.context = context;
        }

        @Override
        public int getCount() {
            return texts.size();
        }

        @Override
        public Object getItem(int position) {
            return texts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();

                LinearLayout layout = new LinearLayout(context);
                convertView = layout;
                layout.setOrientation(LinearLayout.HORIZONTAL);

                View view = new View(context);
                view.setBackgroundResource(R.drawable.dot_shape_15);
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(15), DimensionScaler.fitHeight1920Ratio(15));
                // The top margin of 20 moves the dot down so it sits level with the first line of
                // text rather than the row's top edge.
                viewParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(20), 0, 0);
                layout.addView(view, viewParams);

                TextView textView = new TextView(context);
                // Adds 21 scaled pixels and multiplies the line height by 0.7.
                textView.setLineSpacing(DimensionScaler.fitHeight1920Ratio(21), 0.7f);
                textView.setGravity(Gravity.LEFT);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setTextColor(Color.parseColor("#4c4c4c"));
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textParams.setMargins(DimensionScaler.fitHeight1080(15), 0, 0, DimensionScaler.fitHeight1920Ratio(17));
                textParams.weight = 1;
                layout.addView(textView, textParams);

                holder.textView = textView;

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            String text = texts.get(position);
            if (!TextUtils.isEmpty(text)) holder.textView.setText(texts.get(position));

            return convertView;
        }

        class ItemHolder {
            private TextView textView;
        }
    }
}
