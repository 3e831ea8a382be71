/*
 * Shows a block of text with a toggle label that switches the text between a three-line limit and
 * a limit of 1000 lines. After every measure pass, onMeasure shows the toggle only when the text
 * runs past three lines and showAll is off. A click on the toggle goes through setSpreadStatus,
 * which sets the label, the line limit and the spreadStatus code together, and then tells the
 * optional SpreadClickListener. Every setText overload passes its input through
 * SmileyRepository.replaceWithSpans before display.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.IdRes2;
import app.res.ResourceIds;
import com.elnenor.socialitylib.ui.widget.emoji.SmileyRepository;

public class ShowMoreTextView extends LinearLayout {
    private final int collapsedLines = 3;
    private int spreadStatus = 0; //0 初始状态，收起后变为1，展开后变为2
    private String text;
    private TextView contentView;
    private TextView spreadView;
    private SpreadClickListener spreadListener;
    private boolean showAll;

    public interface SpreadClickListener {
        void onExpand();
        void onCollapse();
    }
    public ShowMoreTextView(Context context) {
        this(context, null);
    }

    public ShowMoreTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowMoreTextView(Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent, so the layout root's own layout params are dropped and the
        // MATCH_PARENT params given to addView take their place.
        View contentView = LayoutInflater.from(context)
                .inflate(ResourceIds.showMoreTextLayout, null);
        addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.contentView = (TextView) contentView.findViewById(IdRes2.contentText);
        this.spreadView = (TextView) contentView.findViewById(IdRes2.spreadText);
        bindSpreadClick();
    }

    public void bindSpreadClick() {
        spreadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 0 and 1 both expand and only state 2 collapses, so the first click always
                // expands, whatever line limit the layout started with.
                if (spreadStatus == 0) {
                    setSpreadStatus(true);
                    if (spreadListener != null)
                        spreadListener.onExpand();
                } else if (spreadStatus == 2) {
                    setSpreadStatus(false);
                    if (spreadListener != null)
                        spreadListener.onCollapse();
                } else if (spreadStatus == 1) {
                    setSpreadStatus(true);
                    if (spreadListener != null)
                        spreadListener.onExpand();
                }
            }
        });
    }

    public TextView getTextView() {
        return contentView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Child 0 is the layout added in initView, so this finds the same TextView that
        // contentView holds.
        ViewGroup childAt = (ViewGroup) getChildAt(0);
        TextView mTvContent = (TextView) childAt.findViewById(IdRes2.contentText);
        int lineCount = mTvContent.getLineCount();
        // The line count comes from the measure super.onMeasure just did. With 5 lines and showAll
        // off the toggle shows; with 3 lines, or with showAll on, it is hidden. A switch to or
        // from GONE asks for another layout, so the toggle's space settles on the next pass.
        if (lineCount > collapsedLines && !showAll) {
            spreadView.setVisibility(VISIBLE);
        } else {
            spreadView.setVisibility(GONE);
        }
    }

    public void setOnContentClickListener(OnClickListener listener) {
        contentView.setOnClickListener(listener);
    }

    public void setOnSpreadClickListener(SpreadClickListener listener) {
        spreadListener = listener;
    }

    /**
     * Lifts the limit at once and turns later collapse requests into expands, because
     * setSpreadStatus checks showAll first.
     */
    public void setShowAll(boolean show) {
        showAll = show;
        contentView.setMaxLines(1000);
    }

    public void setSpreadBtnText(String text) {
        spreadView.setText(text);
    }

    public void setSpreadBtnTextColor(int color) {
        spreadView.setTextColor(color);
    }

    public void setSpreadStatus(boolean expand) {
        // showAll wins over a collapse request: setSpreadStatus(false) with showAll on still
        // expands and records state 2.
        if (expand || showAll) {
            spreadView.setText("收起");
            contentView.setMaxLines(1000);
            spreadStatus = 2;
        } else {
            spreadView.setText("展开");
            contentView.setMaxLines(collapsedLines);
            spreadStatus = 1;
        }
    }

    /**
     * Java picks the most specific overload: a SpannableString goes to the third method, a String
     * to this one, any other CharSequence to the second. Each builds a new SmileyRepository from
     * the view's context and passes 34 along with the text.
     */
    public void setText(String content) {
        SmileyRepository smileyRepository = new SmileyRepository(getContext());
        contentView.setText(smileyRepository.replaceWithSpans(content, 34));
        this.text = content;
    }
    public void setText(CharSequence content) {
        SmileyRepository smileyRepository = new SmileyRepository(getContext());
        contentView.setText(smileyRepository.replaceWithSpans(content, 34));
        this.text = content.toString();
    }
    public void setText(SpannableString ss) {
        SmileyRepository smileyRepository = new SmileyRepository(getContext());
        contentView.setText(smileyRepository.replaceWithSpans(ss, 34));
        this.text = ss.toString();
    }

    public void setTextColor(int color) {
        contentView.setTextColor(color);
    }

    public void setTextSize(float size) {
        contentView.setTextSize(size);
    }

    public void setTextColor(ColorStateList color) {
        contentView.setTextColor(color);
    }
}
