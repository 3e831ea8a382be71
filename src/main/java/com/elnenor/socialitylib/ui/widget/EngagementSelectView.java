/*
 * Two-option toggle: a padded container holds a sliding highlight, two equal-width labels side by
 * side and an unread dot under each side. Sizes, colours and label texts come from XML attributes,
 * read once in the constructor before the layout is built. Taps on a label only forward to the
 * OnMatchClickListener, and the view never changes selection by itself. The caller moves the
 * highlight with setBackgroundOffset, recolours the labels with setFontSelectedColor and picks the
 * dot with setUnreadRoundDotVisible.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.StyleableAttrs;

public class EngagementSelectView extends RelativeLayout
{
    private TextView firstUnreadDot;
    private TextView secondUnreadDot;
    private TextView firstTextView;
    private TextView secondTextView;
    private TextView backgroundView;
    private String firstText;
    private String secondText;
    private int itemWidth;
    private int itemHeight;
    private int padding;
    private int dotSize;
    private int selectedColor;
    private int unselectedColor;
    public EngagementSelectView(Context context) {this(context, null);}
    public EngagementSelectView(Context context, AttributeSet attrs) {this(context, attrs, 0);}
    public EngagementSelectView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Reads every attribute before initLayout, which needs all of them; recycle returns the
        // TypedArray once reading is done.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.engagementSelectView, 0, 0);
        // The fallbacks are pixel values, not dp, since getDimension returns pixels and the
        // defaults are used as given.
        itemWidth = (int) ta.getDimension(StyleableAttrs.engagementSelectViewItemWidth, 70);
        itemHeight = (int) ta.getDimension(StyleableAttrs.engagementSelectViewItemHeight, 30);
        padding = (int) ta.getDimension(StyleableAttrs.engagementSelectViewPadding, 6);
        dotSize = (int) ta.getDimension(StyleableAttrs.engagementSelectViewDotSize, 12);
        selectedColor = ta.getColor(StyleableAttrs.engagementSelectViewSelectedColor, Color.BLUE);
        unselectedColor = ta.getColor(StyleableAttrs.engagementSelectViewUnselectedColor, Color.WHITE);
        firstText= ta.getString(StyleableAttrs.engagementSelectViewFirstText);
        secondText=ta.getString(StyleableAttrs.engagementSelectViewSecondText);

        ta.recycle();

        initLayout();
    }

    private void initLayout()
    {
        // Width fits both items plus padding on both sides: with the defaults this is 70*2 + 6*2 =
        // 152 px wide and 30 + 12 = 42 px high.
        LayoutParams rlp=new LayoutParams(itemWidth*2+padding*2,itemHeight+padding*2);
        RelativeLayout container=new RelativeLayout(getContext());
        container.setBackgroundResource(DrawableIds.selectContainerBackground);
        container.setPadding(padding,padding,padding,padding);
        addView(container,rlp);

        // sliding background behind the selected item
        RelativeLayout.LayoutParams lpItemBg= new RelativeLayout.LayoutParams(itemWidth,itemHeight);
        backgroundView=new TextView(getContext());
        backgroundView.setBackgroundResource(DrawableIds.selectSliderBackground);
        // Added first so it is drawn beneath the two labels.
        container.addView(backgroundView,lpItemBg);

        lpItemBg= new RelativeLayout.LayoutParams(itemWidth,itemHeight);
        firstTextView=new TextView(getContext());
        firstTextView.setGravity(Gravity.CENTER);
        firstTextView.setText(firstText);
        // Starts with the first item selected, matching the highlight's initial left position.
        firstTextView.setTextColor(selectedColor);
        container.addView(firstTextView,lpItemBg);

        lpItemBg= new RelativeLayout.LayoutParams(itemWidth,itemHeight);
        secondTextView=new TextView(getContext());
        // Shifts the second label one item width to the right so the two sit side by side.
        lpItemBg.leftMargin=itemWidth;
        secondTextView.setText(secondText);
        secondTextView.setGravity(Gravity.CENTER);
        secondTextView.setTextColor(unselectedColor);
        secondTextView.setSelected(true);
        container.addView(secondTextView,lpItemBg);



        RelativeLayout.LayoutParams lpDot= new RelativeLayout.LayoutParams(dotSize,dotSize);
        firstUnreadDot=new TextView(getContext());
        // Only bottom alignment, so this dot sits at the bottom-left, while the next one also
        // aligns right; both start visible until setUnreadRoundDotVisible picks one.
        lpDot.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        firstUnreadDot.setBackgroundResource(DrawableIds.unreadDot);
        firstUnreadDot.setVisibility(VISIBLE);
        container.addView(firstUnreadDot,lpDot);

        lpDot= new RelativeLayout.LayoutParams(dotSize,dotSize);
        secondUnreadDot=new TextView(getContext());
        lpDot.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpDot.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        secondUnreadDot.setBackgroundResource(DrawableIds.unreadDot);
        secondUnreadDot.setVisibility(VISIBLE);
        container.addView(secondUnreadDot,lpDot);

        firstTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (matchListener!=null)
                    matchListener.onFirstClick(v);
            }
        });
        secondTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (matchListener!=null)
                    matchListener.onSecondClick(v);
            }
        });
    }

    public void setBackgroundOffset(float offset)
    {
        RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        // offset is in item widths: 0 puts the highlight under the first label and 1 under the
        // second, while 0.5 with itemWidth 70 gives a 35 px margin, halfway between them.
        param.leftMargin = (int) (itemWidth*offset);
        // Setting the params again makes the view lay out with the new margin.
        backgroundView.setLayoutParams(param);
    }
    /**
     * true marks the first label selected and false the second; only the text colours change.
     */
    public void setFontSelectedColor(boolean left)
    {
        if (left)
        {
            firstTextView.setTextColor(selectedColor);
            secondTextView.setTextColor(unselectedColor);
        }
        else
        {
            firstTextView.setTextColor(unselectedColor);
            secondTextView.setTextColor(selectedColor);

        }
    }
    private OnMatchClickListener matchListener;
    public void setMatchOnclickListener(OnMatchClickListener listener)
    {
        matchListener=listener;
    }
    public void setUnreadRoundDotVisible(boolean left)
    {
        // Shows exactly one dot; no call here shows both dots or hides both.
        if(left)
        {
            firstUnreadDot.setVisibility(VISIBLE);
            secondUnreadDot.setVisibility(GONE);
        }
        else
        {
            firstUnreadDot.setVisibility(GONE);
            secondUnreadDot.setVisibility(VISIBLE);
        }
    }
    public interface OnMatchClickListener
    {
        void onSecondClick(View view);
        void onFirstClick(View view);
    }

}
