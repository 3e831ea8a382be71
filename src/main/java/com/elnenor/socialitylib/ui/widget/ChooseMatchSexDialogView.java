/*
 * Builds a full-size dialog body from an inflated layout that offers three options, and sends
 * every click through one handler. The constructor inflates the layout and looks up the views
 * before it binds listeners, because the listeners are attached to those looked-up fields. A click
 * on an option restyles it as selected and reports its position, 0, 1 or 2, while a click on the
 * backdrop reports 0. After any click the dismiss callback fires, so the host can close the
 * dialog.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

public class ChooseMatchSexDialogView extends RelativeLayout implements DismissableView, View.OnClickListener {

    RelativeLayout thirdOption;
    RelativeLayout secondOption;
    RelativeLayout firstOption;
    ImageView thirdIcon;
    ImageView secondIcon;
    ImageView firstIcon;
    TextView thirdLabel;
    TextView secondLabel;
    TextView firstLabel;

    View root;

    /**
     * Set through setOnViewActionCallBack; while it is null, clicks still report a position but
     * nothing is dismissed.
     */
    DismissListener viewActionCallBack;

    LayoutInflater inflater;
    /**
     * Receives the chosen position; each call is null-checked, so the view works with no listener
     * set.
     */
    ItemClickListener itemClickListener;

    public ChooseMatchSexDialogView(Context context) {
        super(context);
        initViews();
        // Must run after initViews, since every view it touches is null until the lookups are
        // done.
        bindListeners();
    }

    private void bindListeners() {
        root.setOnClickListener(this);

        thirdOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        firstOption.setOnClickListener(this);
        thirdOption.setOnTouchListener(ViewUtils.getPressTouchListener());
        secondOption.setOnTouchListener(ViewUtils.getPressTouchListener());
        firstOption.setOnTouchListener(ViewUtils.getPressTouchListener());
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        // Inflating with a null parent drops the layout root's own layout_* attributes, so
        // explicit MATCH_PARENT params are supplied when adding it.
        root = inflater.inflate(ResourceIds.chooseMatchSexDialog,null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(root,params);

        thirdOption = root.findViewById(IdRes2.thirdOption);

        secondOption = root.findViewById(IdRes2.secondOption);

        firstOption = root.findViewById(IdRes2.firstOption);

        thirdLabel = root.findViewById(IdRes2.thirdLabel);

        secondLabel = root.findViewById(IdRes2.secondLabel);

        firstLabel = root.findViewById(IdRes2.firstLabel);
        thirdIcon = root.findViewById(IdRes2.thirdIcon);
        secondIcon = root.findViewById(IdRes2.secondIcon);
        firstIcon = root.findViewById(IdRes2.firstIcon);
    }

    @Override
    public void onClick(View v) {
        // A backdrop click reports position 0, the same value as the first option.
        if (v == root){
            if (itemClickListener != null){
                itemClickListener.onItemClick(0);
            }
        }else if (v == firstOption){
            // The option's background must be a GradientDrawable, such as a shape drawable, or the
            // cast throws ClassCastException; setColor then changes that drawable's fill to the
            // option's highlight colour.
            firstLabel.setTextColor(0xffffffff);
            firstIcon.setImageResource(DrawableIds.firstIconSelected);
            ((GradientDrawable)firstOption.getBackground()).setColor(0xFFFCC635);
            if (itemClickListener != null){
                itemClickListener.onItemClick(0);
            }

        }else if (v == secondOption){
            secondLabel.setTextColor(0xffffffff);
            secondIcon.setImageResource(DrawableIds.secondIconSelected);
            ((GradientDrawable)secondOption.getBackground()).setColor(0xFF7C9BFF);
            if (itemClickListener != null){
                itemClickListener.onItemClick(1);
            }
        }else if (v == thirdOption){
            thirdLabel.setTextColor(0xffffffff);
            thirdIcon.setImageResource(DrawableIds.thirdIconSelected);
            ((GradientDrawable)thirdOption.getBackground()).setColor(0xFFFF8FB6);
            if (itemClickListener != null){
                itemClickListener.onItemClick(2);
            }
        }

        // Runs after the item listener for every click, so the choice is reported before the host
        // dismisses.
        if (viewActionCallBack != null){
            viewActionCallBack.onDismiss();
        }
    }

    public void setOnItemClickListener(final ItemClickListener listener){
        itemClickListener = listener;
    }

    public interface ItemClickListener{
        void onItemClick(int pos);
    }


    @Override
    public void setOnViewActionCallBack(DismissListener callback) {
        viewActionCallBack = callback;
    }
}
