/*
 * Builds and binds one card in the theme list: a poster pinned to the top, a dimming cover over
 * the frame, a price badge with a lock icon at the bottom right, and an info column holding an
 * icon, a name and a subtitle. The owner assigns the size fields, calls initViews once, and then
 * calls bindItem for each item it shows. bindItem and centerInfoLayout use views that exist only
 * after initViews. onMeasure fixes the card height at frameHeight and sizes the poster at
 * posterWidth by posterHeight.
 */
package com.elnenor.resourceShop;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;

public class ThemeItemView extends FrameLayout{
    public ImageView posterImage;
    public ImageView iconImage;
    /**
     * Pixel sizes that must be set before initViews, which copies them into layout params. Only
     * frameHeight, posterWidth and posterHeight are read again later, by onMeasure on every pass.
     */
    public int iconWidth;
    public int iconHeight;
    public int posterWidth;
    public int posterHeight;
    public int frameWidth;
    public int frameHeight;

    private LinearLayout infoLayout;
    private TextView nameText;
    private TextView subtitleText;
    private ImageView lockIcon;
    private LinearLayout priceLayout;
    protected TextView priceText;

    public ThemeItemView(@NonNull Context context) {
        super(context);
    }

    public void initViews(){
        setPadding(0, 0, 0, 0);

        // The poster must be the first child, because onMeasure remeasures getChildAt(0) as the
        // poster.
        posterImage = new ImageView(getContext());
        posterImage.setScaleType(ImageView.ScaleType.FIT_END);
        LayoutParams lp = new LayoutParams(posterWidth, posterHeight);
        lp.gravity = Gravity.TOP;
        // Moves the poster by minus half the gap between the screen width and 380 dp, then raises
        // it by 6% of the list's edge offset. For example, a 1440 px screen with 380 dp at 1140 px
        // gives -(300)/2 = -150, and an edge offset of 100 takes it to -156. The inner int cast
        // truncates before the offset is subtracted.
        lp.topMargin = (int) ((int) (-(DisplayUtils.screenWidth - DisplayUtils.toPx(380)) / 2f) - com.elnenor.content.widget.RecylerViewV2.edgeOffset * 0.06f);
        posterImage.setLayoutParams(lp);
        addView(posterImage);

        // Added after the poster, so it draws above it. It is centered and sized to the whole
        // frame.
        ImageView cover = new ImageView(getContext());
        cover.setBackgroundColor(Color.parseColor("#7D000000"));
        LayoutParams clp = new LayoutParams(frameWidth, frameHeight);
        clp.gravity = Gravity.CENTER;
        cover.setLayoutParams(clp);
        addView(cover);

        priceLayout = new LinearLayout(getContext());
        priceLayout.setBackgroundColor(0xB3FFC433);
        priceLayout.setGravity(Gravity.CENTER);
        // Fixed 175 x 74 dp badge, inset 30 dp from the bottom and right edges.
        LayoutParams llp = new LayoutParams(DisplayUtils.toPx(175), DisplayUtils.toPx(74));
        llp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        llp.setMargins(0, 0, DisplayUtils.toPx(30), DisplayUtils.toPx(30));
        priceLayout.setLayoutParams(llp);
        addView(priceLayout);

        lockIcon = new ImageView(getContext());
        lockIcon.setImageResource(R.drawable.mgr_lock_img);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        plp.rightMargin = DisplayUtils.toPx(10);
        lockIcon.setLayoutParams(plp);
        priceLayout.addView(lockIcon);

        priceText = new TextView(getContext());
        priceText.setTextColor(Color.WHITE);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        // Shows the free label until bindItem sets the text for the item's status.
        priceText.setText(getResources().getString(R.string.theme_free));
        LinearLayout.LayoutParams pplp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        priceText.setLayoutParams(pplp);
        priceLayout.addView(priceText);

        infoLayout = new LinearLayout(getContext());
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setGravity(Gravity.CENTER);
        // The column starts as a 100 x 48 dp box at the bottom right. centerInfoLayout later
        // replaces these params.
        LayoutParams ilp = new LayoutParams(DisplayUtils.toPx(100), DisplayUtils.toPx(48));
        ilp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        infoLayout.setLayoutParams(ilp);
        addView(infoLayout);

        iconImage = new ImageView(getContext());
        // Reads iconWidth and iconHeight, so both must be assigned before initViews.
        LinearLayout.LayoutParams ilplp = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        ilplp.bottomMargin = DisplayUtils.toPx(20);
        iconImage.setLayoutParams(ilplp);
        infoLayout.addView(iconImage);

        nameText = new TextView(getContext());
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameText.setLayoutParams(nlp);
        infoLayout.addView(nameText);

        subtitleText = new TextView(getContext());
        subtitleText.setTextColor(Color.parseColor("#eeeeee"));
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        slp.topMargin = DisplayUtils.toPx(20);
        subtitleText.setLayoutParams(slp);
        infoLayout.addView(subtitleText);
    }
    /**
     * Creates fresh wrap-content params centered in the frame each time, so repeated calls give
     * the same layout.
     */
    public void centerInfoLayout(){
        infoLayout.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        infoLayout.setLayoutParams(lp);
    }

    /**
     * resType must be non-null, because switching on a null enum throws NullPointerException.
     * Views that a given path does not set keep the values from the card's previous bind.
     */
    public void bindItem(ThemeItem item, int index){
        if(item != null){
            if(item.themeRes != null) {
                // 203: the theme is in use
                if(item.status == 203){
                    // In-use badge: dark grey at alpha 204 of 255 (80%), with the lock icon
                    // removed and any compound drawables cleared from the text.
                    priceLayout.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor("#FF333333"), 204));
                    priceLayout.setAlpha(1f);
                    priceText.setText(getResources().getString(R.string.theme_use));
                    priceText.setGravity(Gravity.CENTER);
                    priceText.setCompoundDrawables(null, null, null, null);
                    lockIcon.setVisibility(GONE);
                }else{
                    // Every other status shows the gradient badge at 80% view alpha with the icon
                    // visible. The icon is the lock drawable when unlocked is true and the
                    // download drawable otherwise.
                    priceLayout.setBackgroundResource(R.drawable.dialog_rect_confirm_btn_gradient);
                    priceLayout.setAlpha(0.8f);
                    priceText.setText(getResources().getString(R.string.theme_free));
                    priceText.setGravity(Gravity.CENTER);
                    lockIcon.setVisibility(VISIBLE);
                    if(item.unlocked){
                        lockIcon.setImageResource(R.drawable.mgr_lock_img);
                    }else{
                        lockIcon.setImageResource(R.drawable.ic_res_down);
                    }
                }
            }
            switch (item.resType) {
                case FILTER: //独立显示文字和icon
                    this.infoLayout.setVisibility(VISIBLE);
                    // FILTER cards move the info column from the bottom-right box to the card
                    // center.
                    centerInfoLayout();
                    this.iconImage.setVisibility(VISIBLE);
                    subtitleText.setVisibility(GONE);
                    if(item.themeRes != null){
                        nameText.setText(item.themeRes.m_name);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The card height is forced to exactly frameHeight, whatever the parent asks, while the
        // width follows the parent spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(frameHeight, MeasureSpec.EXACTLY));
        View child = getChildAt(0);
        if(child != null){
            // Remeasures the poster after super, so it ends up exactly posterWidth by posterHeight
            // whatever size the FrameLayout pass gave it.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(posterWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(posterHeight, MeasureSpec.EXACTLY);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
