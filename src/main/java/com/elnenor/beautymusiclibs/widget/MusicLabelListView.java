/*
 * Builds a titled list panel entirely in code. A top bar 88 units tall, in DimenUtils.toPx units,
 * holds a left image button, a centred title and a right image button. Below it sits a vertical
 * RecyclerView whose top margin is that same height. While pressed, the buttons shrink through
 * touchListener, and their clicks reach TopBarListener through clickListener. showList sets the
 * title and installs a new InnerListAdapter wired to the caller's listener, lifecycle and info
 * callbacks.
 */
package com.elnenor.beautymusiclibs.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.beautymusiclibs.adpter.AbsInnerListAdapterV2;
import com.elnenor.beautymusiclibs.adpter.InnerListAdapter;
import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.bean.RestoreBean;
import com.elnenor.beautymusiclibs.DrawableIds;
import com.elnenor.beautymusiclibs.imp.ThrottledClickListener;
import com.elnenor.beautymusiclibs.j.InfoCallback;
import com.elnenor.beautymusiclibs.j.LifecycleCallback;
import com.elnenor.beautymusiclibs.j.ProgressListener;
import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;

public class MusicLabelListView extends RelativeLayout {
    private ImageView leftButton;
    private ImageView rightButton;
    private RecyclerView recyclerView;
    private TopBarListener topBarListener;
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener touchListener = MusicLabelListView.this::onTouchButton;
    private TextView titleView;
    /**
     * Routes clicks from both buttons by identity. With no TopBarListener set, clicks are ignored.
     */
    ThrottledClickListener clickListener = new ThrottledClickListener() {

        @Override
        public void onSingleClick(View view) {
            if (view == null) {
                return;
            }
            if (view == leftButton) {
                if (topBarListener != null) {
                    topBarListener.onLeftClick();
                }
            }
            if (view == rightButton) {
                if (topBarListener != null) {
                    topBarListener.onRightClick();
                }
            }
        }
    };

    public MusicLabelListView(Context context) {
        // Passes null attrs, so both constructors reach initViews.
        this(context, null);
    }

    public MusicLabelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The top bar is added first and the list second. The list's margin, not the order, keeps
        // the two from overlapping.
        initViews();
    }

    @SuppressLint("WrongConstant")
    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        // With no item animator, item changes are shown without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Must match the top bar height in initTopBar (88), or the list would sit under the bar or
        // leave a gap.
        lp.topMargin = DimenUtils.toPx(88);
        addView(recyclerView, lp);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTopBar() {
        // A square 88 button with 20 padding on each side and 23 on top and bottom leaves 48 by 42
        // for the icon.
        int padding = DimenUtils.toPx(20);
        int paddingV = DimenUtils.toPx(23);
        int height = DimenUtils.toPx(88);
        RelativeLayout layout = new RelativeLayout(getContext());
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        leftButton = new ImageView(getContext());
        leftButton.setPadding(padding, paddingV, padding, paddingV);
        leftButton.setOnTouchListener(touchListener);
        leftButton.setOnClickListener(clickListener);
        leftButton.setImageResource(DrawableIds.topBarLeftIcon);
        // The width equals the bar height, so the button is square. With no alignment rule, it
        // sits at the top-left of the bar.
        LayoutParams lp = new LayoutParams(height, LayoutParams.MATCH_PARENT);
        layout.addView(leftButton, lp);

        titleView = new TextView(getContext());
        titleView.setText("标签");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(Color.WHITE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(titleView, lp);

        rightButton = new ImageView(getContext());
        rightButton.setPadding(padding, paddingV, padding, paddingV);
        rightButton.setOnClickListener(clickListener);
        rightButton.setOnTouchListener(touchListener);
        rightButton.setImageResource(DrawableIds.topBarRightIcon);
        lp = new LayoutParams(height, LayoutParams.MATCH_PARENT);
        // Pins the second square button to the right edge of the bar.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(rightButton, lp);
    }

    private void initViews() {
        initTopBar();
        initRecyclerView();
    }

    /**
     * Shrinks the touched button to 85% on ACTION_DOWN and restores it on ACTION_UP or
     * ACTION_CANCEL. On ACTION_UP it also calls performClick on this layout, not on the button.
     * The button's own click still comes from its OnClickListener, because this method returns
     * false.
     */
    private boolean onTouchButton(View view, MotionEvent e) {
        if (view == null) {
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setScaleX(0.85f);
                view.setScaleY(0.85f);
            }
            break;
            case MotionEvent.ACTION_UP: {
                view.setScaleX(1f);
                view.setScaleY(1f);
                performClick();
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
            break;
        }
        return false;
    }

    /**
     * Each call creates a new RestoreBean and adapter and replaces any adapter set before.
     * infoCallback must be non-null: it is used as the music source and answers every
     * getSelectDuration request.
     */
    public void showList(String title, ArrayList<MusicAdapter> musics, ProgressListener listener, LifecycleCallback lifecycleCallback, InfoCallback infoCallback, Handler handler) {
        titleView.setText(title);
        AbsInnerListAdapterV2 adapter;
        RestoreBean restoreBean = new RestoreBean();
        adapter = new InnerListAdapter(getContext(), title, musics, restoreBean, false, handler) {
            @Override
            public long getSelectDuration(MusicAdapter data) {
                // Forwards each duration lookup to the caller's InfoCallback.
                return infoCallback.getSelectDuration(data);
            }
        };
        adapter.setOnMusicEventsListener(listener);
        adapter.setActionListener(lifecycleCallback);
        adapter.setMusicSource(infoCallback);
        // The adapter is attached only after all its listeners are set.
        recyclerView.setAdapter(adapter);
    }

    public void setOnTopBarListener(TopBarListener topBarListener) {
        this.topBarListener = topBarListener;
    }

    public interface TopBarListener {
        void onLeftClick();

        void onRightClick();
    }
}
