/*
 * A filter-group tile: a Glide-loaded cover fills the tile and a 70dp title band sits at the
 * bottom. The area above that band holds a tinted overlay, a centred close icon and a top-right
 * "new" badge. Two flags drive what is shown: selected, set by onOpen and cleared by onClose, and
 * isCameraMode, set by select and cleared by deselect. When selected, the overlay and the plain
 * close icon show. When only in camera mode, the overlay shows with the camera close icon. With
 * neither flag, both hide. bind calls reset first, so a recycled tile drops the previous item's
 * state. onPressStart clears the new-item style on the bound info.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.LayoutConfig;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.BitmapUtils;
import com.bumptech.glide.Glide;

public class FilterGroup extends AbsRoundFilterGroup {
    private ImageView icon;
    private View overlay;
    private TextView title;
    private ImageView closeIcon;
    private ImageView newBadgeIcon;
    private boolean isCameraMode = false;
    private boolean selected = false;
    private FilterAdapter.ItemInfo currentInfo;
    private boolean displayBigStyle = false;

    public FilterGroup(@NonNull Context context, LayoutConfig config) {
        super(context, config);
        initViews();
        // Only a FilterLayoutConfig can mark landscape; any other config leaves displayBigStyle
        // false. This runs after initViews, so the views built there do not see it.
        if (config != null & config instanceof FilterLayoutConfig) {
            if (((FilterLayoutConfig) config).isLandscape) {
                displayBigStyle = true;
            }
        }
    }

    private void initViews() {
        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        addView(icon, layoutParams);

        overlay = new View(getContext());
        overlay.setVisibility(GONE);
        FrameLayout.LayoutParams overLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        overLayout.gravity = Gravity.TOP;
        // The overlay stops 70dp above the bottom, so it covers the cover image but not the 70dp
        // title band.
        overLayout.bottomMargin = DisplayUtils.dpToPx(70);
        addView(overlay, overLayout);

        title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        title.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(70));
        titleLayoutParams.gravity = Gravity.BOTTOM;
        addView(title, titleLayoutParams);

        // The close icon gets its own container with the same 70dp bottom margin, so CENTER places
        // it in the middle of the image area rather than the middle of the whole tile.
        FrameLayout closeIconLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams closeIconLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        closeIconLayoutParams.bottomMargin = DisplayUtils.dpToPx(70);
        addView(closeIconLayout, closeIconLayoutParams);

        closeIcon = new ImageView(getContext());
        closeIcon.setImageResource(R.drawable.ic_filter_close);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        closeIconLayout.addView(closeIcon, params);

        newBadgeIcon = new ImageView(getContext());
        newBadgeIcon.setVisibility(GONE);
        FrameLayout.LayoutParams newBadgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        newBadgeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(newBadgeIcon, newBadgeParams);
    }

    @Override
    public void select() {
        isCameraMode = true;
        // In camera mode an opened group keeps the plain close icon, while an unopened one shows
        // the camera variant.
        if (selected) {
            closeIcon.setImageResource(R.drawable.ic_filter_close);
            closeIcon.setVisibility(VISIBLE);
        } else {
            closeIcon.setImageResource(R.drawable.ic_filter_close_camera);
            closeIcon.setVisibility(VISIBLE);
        }
        overlay.setVisibility(VISIBLE);
    }

    @Override
    public void deselect() {
        isCameraMode = false;
        // On leaving camera mode, only an opened group keeps its overlay and plain close icon.
        if (selected) {
            overlay.setVisibility(VISIBLE);
            closeIcon.setImageResource(R.drawable.ic_filter_close);
            closeIcon.setVisibility(VISIBLE);
        } else {
            overlay.setVisibility(GONE);
            closeIcon.setVisibility(GONE);
        }
    }

    @Override
    public void bind(AbsAdapter.ItemInfo itemInfo, int position) {
        if (itemInfo instanceof FilterAdapter.ItemInfo) {
            reset();
            currentInfo = (FilterAdapter.ItemInfo) itemInfo;
            // Only the first entry of m_names and of m_logos is used. Both arrays need at least
            // one element, or bind throws.
            title.setText(currentInfo.m_names[0]);
            // The title band and the overlay share the item's background colour, passed through
            // BitmapUtils.withAlpha with 0.6.
            title.setBackgroundColor(BitmapUtils.withAlpha(currentInfo.m_bkColor, 0.6f));
            overlay.setBackgroundColor(BitmapUtils.withAlpha(currentInfo.m_bkColor, 0.6f));
            Object obj = currentInfo.m_logos[0];
            if (obj != null && obj instanceof String) {
                if (!TextUtils.isEmpty((CharSequence) obj)) {
                    String p = (String) obj;
                    if (p.startsWith("file:///android_asset")) {
                        obj = Uri.parse(p);
                    }
                }
            }
            Glide.with(getContext()).load(obj).into(icon);
            if (currentInfo.m_style == FilterAdapter.ItemInfo.Style.NEW) {
                newBadgeIcon.setVisibility(VISIBLE);
            } else {
                newBadgeIcon.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onOpen() {
        selected = true;
        closeIcon.setImageResource(R.drawable.ic_filter_close);
        overlay.setVisibility(VISIBLE);
        closeIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onClose() {
        selected = false;
        // Closing while in camera mode falls back to the overlay and the camera close icon, the
        // same state as select's unopened branch.
        if (isCameraMode) {
            overlay.setVisibility(VISIBLE);
            closeIcon.setImageResource(R.drawable.ic_filter_close_camera);
            closeIcon.setVisibility(VISIBLE);
        } else {
            overlay.setVisibility(GONE);
            closeIcon.setVisibility(GONE);
        }
    }

    @Override
    public void onPressStart() {
        // currentInfo is set only by bind, so this needs a FilterAdapter.ItemInfo to have been
        // bound before any press.
        if (currentInfo.m_style == FilterAdapter.ItemInfo.Style.NEW) {
            BaseRes filter = (BaseRes) currentInfo.m_ex;
            // The style is changed on the shared info object, so the badge also stays hidden when
            // this item is rebound later.
            currentInfo.m_style = FilterAdapter.ItemInfo.Style.NORMAL;
            newBadgeIcon.setVisibility(GONE);
        }
    }

    public void reset() {
        isCameraMode = false;
        selected = false;
        newBadgeIcon.setVisibility(GONE);
        closeIcon.setVisibility(GONE);
        overlay.setVisibility(GONE);
    }
}
