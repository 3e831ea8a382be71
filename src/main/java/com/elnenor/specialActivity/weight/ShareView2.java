/*
 * Adds a report row under ShareView's share buttons: a one-pixel grey line and a row with one
 * report button, placed by top margins taken from panelHeight so that the row ends where the panel
 * ends. The listener is kept here for the report button and also handed to ShareView, so every
 * click on this sheet ends in the same onClick2. The animation callback and the shown state are
 * mapped onto ShareView's own callback and getShown/setShown.
 */
package com.elnenor.specialActivity.weight;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.camera21.R;
import com.elnenor.content.widget.ShareView;
import com.elnenor.utils.DimenUtils;

/**
 * The article page's share sheet: ShareView's buttons plus a third row with the report button
 * below a parting line, panelHeight from the top. Clicks reach ShareViewClickListener.onClick2.
 */
public class ShareView2 extends ShareView
{
    public interface ShareViewClickListener extends ShareView.OnShareClickListener
    {
        void onClick2(View view);

        /**
         * Implementers write only onClick2; ShareView calls onClick, which passes the same view
         * on.
         */
        @Override
        default void onClick(View v)
        {
            onClick2(v);
        }
    }

    public interface AnimatorCallback
    {
        void onShown();

        void onHidden();
    }

    private final View partingLine;
    private final LinearLayout shareBtns3;
    private ShareViewClickListener clickListener;

    public ShareView2(Context context, int panelHeight)
    {
        super(context);
        int rowHeight = DimenUtils.scaleHeight(140);
        partingLine = new View(context);
        partingLine.setBackgroundColor(0xFFE5E5E5);
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The line sits one pixel above the row. With panelHeight 500 and rowHeight 140, the line
        // is at 359 and the row at 360. Both margins clamp to 0 when the panel is shorter than a
        // row.
        lineParams.topMargin = Math.max(panelHeight - rowHeight - 1, 0);
        addView(partingLine, lineParams);

        shareBtns3 = new LinearLayout(context);
        shareBtns3.setOrientation(LinearLayout.HORIZONTAL);
        shareBtns3.setGravity(Gravity.CENTER_VERTICAL);
        TextView report = new TextView(context);
        // The id lets onClick2 tell the report button apart from ShareView's buttons, since they
        // all reach the same method.
        report.setId(R.id.btn_report);
        report.setText(R.string.other_action_text);
        report.setTextColor(Color.DKGRAY);
        report.setGravity(Gravity.CENTER);
        report.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Until setShareViewOnClickListener runs there is no listener, and a report click
                // is dropped.
                if (clickListener != null)
                {
                    clickListener.onClick2(v);
                }
            }
        });
        shareBtns3.addView(report, new LinearLayout.LayoutParams(DimenUtils.scaleWidth(200), rowHeight));
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        rowParams.topMargin = Math.max(panelHeight - rowHeight, 0);
        addView(shareBtns3, rowParams);
    }

    public View getParting_line()
    {
        return partingLine;
    }

    public LinearLayout getShareBtns3()
    {
        return shareBtns3;
    }

    public void setShareViewOnClickListener(ShareViewClickListener listener)
    {
        clickListener = listener;
        // Handing the listener to ShareView as well sends its buttons through the default onClick
        // into onClick2.
        super.setShareViewOnClickListener(listener);
    }

    public void setAnimatorCallBack(final AnimatorCallback callback)
    {
        super.setAnimatorCallBack(new ShareView.AnimatorCallback()
        {
            @Override
            public void onOpenFinished()
            {
                // onShown is reported only if the sheet is still marked shown when the opening
                // ends.
                if (getShown())
                {
                    callback.onShown();
                }
            }

            @Override
            public void close()
            {
                callback.onHidden();
            }
        });
    }

    public boolean isShowing()
    {
        return getShown();
    }

    /**
     * Passes the wanted state straight to ShareView's setShown; the callback above reports the
     * outcome.
     */
    public void animateShow(boolean show)
    {
        setShown(show);
    }
}
