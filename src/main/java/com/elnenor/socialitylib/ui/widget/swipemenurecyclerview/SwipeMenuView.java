/*
 * Horizontal strip of swipe-menu buttons for one RecyclerView row. buildMenu clears the strip and
 * adds one clickable container per menu item, tagging each with a SwipeMenuClickEvent that carries
 * the mode, item index, enable checker and container, plus the Lottie and text views built for it.
 * The view also keeps references to the last-built views so callers can animate them. On click the
 * tag is read back, stamped with the holder's current adapter position and passed to the listener,
 * so setViewHolder must be called before any click.
 */
package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import app.res.ids.DimenIds;
import app.res.DrawableIds;

import java.util.List;

public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    private MenuClickListener menuClickListener;
    private SwipeEnableChecker swipeChecker;
    private int menuMode;
    private RecyclerView.ViewHolder viewHolder;
    private TextView tvBlastTime;
    private ImageView imgBlast;
    private ImageView imgBomp;
    private LinearLayout relieveView;
    private LottieAnimationView lottieBackgroundImg;

    public SwipeMenuView(Context context) {
        this(context, null);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always builds a LottieAnimationView; the blast-time variant also sets an image-assets folder
     * and rewinds to progress 0 so it starts on its first frame, while the other variant only
     * loads its animation.
     */
    private ImageView createAnimationView(MenuItemConfig menu, boolean isBlastTime) {
        ImageView view = new LottieAnimationView(getContext());
        if (isBlastTime) {
            ((LottieAnimationView) view).setAnimation("data_zadan.json");
            ((LottieAnimationView) view).setImageAssetsFolder("images");
            ((LottieAnimationView) view).setProgress(0);
        } else {
            ((LottieAnimationView) view).setAnimation("data_bz.json");
        }
        return view;
    }

    private TextView createTextView(MenuItemConfig menu) {

        TextView view = new TextView(getContext());
        view.setText(menu.getText());
        view.setGravity(Gravity.CENTER);

        int textSize = menu.getTextSize();
        // Size is applied only when positive and is read as dp; zero or negative keeps the
        // TextView default.
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }

        ColorStateList textColor = menu.getTextColor();
        if (textColor != null) {
            view.setTextColor(textColor);
        }

        // Appearance is applied after the explicit color, so a style that defines a text color
        // overrides getTextColor, and the typeface set afterwards overrides the style's.
        int appearance = menu.getTextAppearance();
        if (appearance != 0) {
            TextViewCompat.setTextAppearance(view, appearance);
        }

        Typeface typeface = menu.getTypeface();
        if (typeface != null) {
            view.setTypeface(typeface);
        }

        return view;
    }

    public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /**
     * Build menu layout. 构建菜单布局
     * @param menu swipe menu.
     */
    public void buildMenu(SwipeMenu menu, SwipeEnableChecker checker, MenuClickListener clickListener, int mode) {
        // Clearing first lets a recycled row be rebuilt: the old containers and their tags are
        // dropped before new ones are added.
        removeAllViews();
        swipeChecker = checker;
        menuClickListener = clickListener;
        menuMode = mode;
        LayoutParams params;
        List<MenuItemConfig> menuItems = menu.getItems();
        for (int i = 0, size = menuItems.size(); i < size; i++) {
            MenuItemConfig menuItem = menuItems.get(i);
            // Mode 1 nests a vertical LinearLayout inside a RelativeLayout so extra Lottie layers
            // can stack over the icon and text; any other mode uses one weighted vertical
            // LinearLayout per item.
            if (mode == 1) {
                params = new LayoutParams(menuItem.getWidth(), menuItem.getHeight());
                RelativeLayout parent = new RelativeLayout(getContext());
                // The item index doubles as the view id and is also stored in the click event.
                parent.setId(i);
                parent.setGravity(Gravity.CENTER);
                parent.setLayoutParams(params);
                ViewCompat.setBackground(parent, menuItem.getBackground());
                parent.setOnClickListener(this);
                addView(parent);

                // The event is created before the child views so their references can be attached
                // to it as they are built.
                SwipeMenuClickEvent swipeMenuClickEvent = new SwipeMenuClickEvent(menuMode, i, swipeChecker, parent);

                parent.setTag(swipeMenuClickEvent);

                LinearLayout centerParent = new LinearLayout(getContext());
                LayoutParams centerParams = new LayoutParams(menuItem.getWidth(), menuItem.getHeight());
                centerParent.setOrientation(LinearLayout.VERTICAL);
                centerParent.setLayoutParams(centerParams);
                ViewCompat.setBackground(centerParent, menuItem.getBackground());
                parent.addView(centerParent, centerParams);

                int iconSize = getResources().getDimensionPixelSize(DimenIds.iconSize);
                int paddingTop = getResources().getDimensionPixelSize(DimenIds.paddingTop);
                int paddingLeft = getResources().getDimensionPixelSize(DimenIds.paddingLeft);
                parent.setPadding(paddingLeft, paddingTop, 0, 0);
                // child view
                ImageView imageView = createAnimationView(menuItem, true);
                // Fields such as imgBlast are overwritten for every item, so after the loop they
                // point at the last item's views, while each event keeps its own item's.
                this.imgBlast = imageView;
                LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
                centerParent.addView(imageView, iconParams);
                swipeMenuClickEvent.imgBlast = imgBlast;
                // 弹窗
                imgBomp = createAnimationView(menuItem, false);
                RelativeLayout.LayoutParams bardpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, menuItem.getHeight());
                parent.addView(imgBomp, bardpParams);
                // 背景
                lottieBackgroundImg = new LottieAnimationView(getContext());
                RelativeLayout.LayoutParams backdpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, menuItem.getHeight());
                // The background layer starts hidden with a placeholder image; callers reach it
                // through getLottieBackgroundImg to show or animate it.
                lottieBackgroundImg.setImageResource(DrawableIds.placeholder);
                lottieBackgroundImg.setVisibility(GONE);
                parent.addView(lottieBackgroundImg, backdpParams);
                // A text view is added only when the item has text; otherwise tvBlastTime keeps
                // whatever view it held before, or stays null.
                if (!TextUtils.isEmpty(menuItem.getText())) {
                    View textView = createTextView(menuItem);
                    this.tvBlastTime = (TextView) textView;
                    LayoutParams dpParams = new LayoutParams(iconSize, LayoutParams.WRAP_CONTENT);
                    centerParent.addView(textView, dpParams);
                    swipeMenuClickEvent.tvBlastTime = tvBlastTime;
                }
            } else {
                params = new LayoutParams(menuItem.getWidth(), menuItem.getHeight());
                // Weight lets items share the strip's leftover width in this mode; mode 1 uses
                // fixed sizes only.
                params.weight = menuItem.getWeight();
                LinearLayout parent = new LinearLayout(getContext());
                // Only the item at index 1 is kept as relieveView; with fewer than two items in
                // this mode it keeps whatever value it had before.
                if (i == 1) {
                    relieveView = parent;
                }
                parent.setId(i);
                parent.setGravity(Gravity.CENTER);
                parent.setOrientation(LinearLayout.VERTICAL);
                parent.setLayoutParams(params);
                ViewCompat.setBackground(parent, menuItem.getBackground());
                parent.setOnClickListener(this);
                addView(parent);

                SwipeMenuClickEvent swipeMenuClickEvent = new SwipeMenuClickEvent(menuMode, i, swipeChecker, parent);
                parent.setTag(swipeMenuClickEvent);

                // The icon only decides whether the two animation views are created; their content
                // comes from createAnimationView, and the second one shows the placeholder and is
                // visible from the start.
                if (menuItem.getIcon() != null) {
                    ImageView imageView = createAnimationView(menuItem, false);
                    this.imgBlast = imageView;
                    int iconSize = getResources().getDimensionPixelSize(DimenIds.iconSizeSingle);
                    LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
                    parent.addView(imageView, iconParams);
                    swipeMenuClickEvent.imgBlast = imgBlast;
                    // 背景
                    imgBomp = createAnimationView(menuItem, false);
                    imgBomp.setImageResource(DrawableIds.placeholder);
                    LayoutParams backdpParams = new LayoutParams(LayoutParams.WRAP_CONTENT, menuItem.getHeight());
                    imgBomp.setVisibility(VISIBLE);
                    parent.addView(imgBomp, backdpParams);
                }
                if (!TextUtils.isEmpty(menuItem.getText())) {
                    View textView = createTextView(menuItem);
                    this.tvBlastTime = (TextView) textView;
                    parent.addView(textView);
                    swipeMenuClickEvent.tvBlastTime = tvBlastTime;
                }
            }
        }
    }

    public ImageView getImgBlast() {
        return imgBlast;
    }

    public ImageView getImgBomp() {
        return imgBomp;
    }

    public LottieAnimationView getLottieBackgroundImg() {
        return lottieBackgroundImg;
    }

    public View getRelieveView() {
        return relieveView;
    }

    public TextView getTvBlastTime() {
        return tvBlastTime;
    }

    @Override
    public void onClick(View v) {
        // A click is ignored when no listener is set or the checker reports swipe disabled;
        // swipeChecker must be non-null whenever a listener is.
        if (menuClickListener != null && swipeChecker.isEnabled()) {
            // judge touching when enable.
            SwipeMenuClickEvent swipeMenuClickEvent = (SwipeMenuClickEvent) v.getTag();
            // Position is read at click time rather than at build time, so it stays correct after
            // the adapter moves or inserts rows.
            swipeMenuClickEvent.position = viewHolder.getAdapterPosition();

            menuClickListener.onMenuItemClick(swipeMenuClickEvent);
        }
    }
}
