/*
 * Full panel for choosing one label: a cancel button at the top right, a fixed title line and a
 * centred FlowLayout with one tappable label per MusicLabelAdapter. Every click goes through the
 * single clickListener, which recognises the cancel button by identity and labels by
 * ViewIds.labelItem, then reports to the LabelClickListener set with setLableViewListener. Each
 * label's tag holds its index in labels, which maps back to the tag name.
 */
package com.elnenor.beautymusiclibs.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymusiclibs.bean.MusicAdapter.MusicLabelAdapter;
import com.elnenor.beautymusiclibs.ViewIds;
import com.elnenor.beautymusiclibs.StringIds;
import com.elnenor.beautymusiclibs.imp.ThrottledClickListener;
import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签流式容器
 */
@SuppressLint("ViewConstructor")
public class LabelFlowLayout extends RelativeLayout {
    /**
     * Labels are built in list order, so a label's tag position is its index here. The list is
     * read again on every label click.
     */
    private List<MusicLabelAdapter> labels;
    private TextView cancelButton;
    private LabelClickListener labelClickListener;

    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener touchScaleListener = (v, event) -> {
        if (v == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(0.85f);
                v.setScaleY(0.85f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1);
                v.setScaleY(1);
                break;
        }
        return false;
    };

    ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == null) {
                return;
            }
            // Clicks arriving with no listener set are ignored. The cancel button gets no id, so
            // it never enters the label branch.
            if ((cancelButton == v) && (labelClickListener != null)) {
                labelClickListener.cancel();
            }
            if (v.getId() == ViewIds.labelItem) {
                // bind stored the item position as the tag, so the cast unboxes it into an index
                // for labels.
                int position = (int) v.getTag();
                MusicLabelAdapter item = labels.get(position);
                String name = item.getTagsName();
                if (labelClickListener != null) {
                    labelClickListener.onLabelClick(name);
                }
            }
        }
    };

    /**
     * Builds the whole panel in the constructor. There is no constructor taking only attributes,
     * which is why the ViewConstructor lint warning is suppressed.
     */
    public LabelFlowLayout(Context context, List<MusicLabelAdapter> labels) {
        super(context, null);
        this.labels = labels;
        initViews();
    }

    private void addLabelViews() {
        FlowLayout labelLayout = new FlowLayout(getContext());
        LayoutParams labelLayoutParams = new LayoutParams(DimenUtils.dp(664), LayoutParams.WRAP_CONTENT);
        // The label area is 664 dp wide, centred horizontally, and 146 dp from the top, below the
        // title at 79 dp.
        labelLayoutParams.topMargin = DimenUtils.dp(146);
        labelLayoutParams.addRule(CENTER_HORIZONTAL);
        addView(labelLayout, labelLayoutParams);

        // With a null list the FlowLayout stays in place but empty.
        if (labels == null) return;
        List<String> items = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            MusicLabelAdapter item = labels.get(i);
            items.add(item.getTagsName());
        }
        labelLayout.setItems(items, null, new FlowLayout.ItemBinder<String>() {
            @Override
            void bind(String item, FlowLayout.ItemViewHolder serviceView, View dataView, int position) {
                TextView labelView = (TextView) serviceView.getView();
                labelView.setId(ViewIds.labelItem);
                labelView.setText(item);
                labelView.setTag(position);
                labelView.setOnTouchListener(touchScaleListener);
                labelView.setOnClickListener(clickListener);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Setting a click listener makes the panel clickable, so taps on empty space are consumed
        // here instead of reaching views behind it. Such clicks match neither branch and do
        // nothing.
        setOnClickListener(clickListener);

        cancelButton = new TextView(getContext());
        cancelButton.setOnTouchListener(touchScaleListener);
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText(StringIds.cancel);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setTextColor(Color.WHITE);
        LayoutParams cancelButtonParams = new LayoutParams(DimenUtils.dp(122), DimenUtils.dp(88));
        cancelButtonParams.addRule(ALIGN_PARENT_RIGHT);
        addView(cancelButton, cancelButtonParams);

        TextView textView = new TextView(getContext());
        textView.setText(StringIds.labelTitle);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(0x66FFFFFF);
        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.topMargin = DimenUtils.dp(79);
        textViewParams.leftMargin = DimenUtils.dp(28);
        addView(textView, textViewParams);

        addLabelViews();
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns off the callbacks.
     */
    public void setLableViewListener(LabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }

    public interface LabelClickListener {
        void onLabelClick(String name);

        void cancel();
    }
}
