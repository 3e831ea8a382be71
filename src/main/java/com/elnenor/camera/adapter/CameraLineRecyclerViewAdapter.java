/*
 * Supplies the horizontal list of guide themes. Each item is built in code: the theme name, plus a
 * small dot at its upper right that shows while the theme is new. bindItem writes the name,
 * toggles the dot from isNewRes and colours the selected item black and the others black_30.
 * setSelectedPosition moves the selection, marks both the old and new items read through
 * ThemeTeachLineResManager and asks the list to rebind both.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;

import com.elnenor.camera.adapter.base.HorizontalRecyclerViewAdapter;
import com.elnenor.camera.adapter.base.ViewHolder;
import com.elnenor.camera21.R;
import com.elnenor.edit.widget.graffiti.MyCircleView;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource2.ThemeTeachLineRes;
import com.elnenor.resource2.cache.ThemeTeachLineResManager;
import com.elnenor.utils.DimensionScaler;

/**
 * 指南的主题View
 */
public class CameraLineRecyclerViewAdapter extends HorizontalRecyclerViewAdapter<ThemeTeachLineRes, ViewHolder> {

    /**
     * Starts at 0, so the first item is drawn as selected before any call; its dot is only cleared
     * once setSelectedPosition runs. -1 means no selection and is skipped there.
     */
    private int selectedPosition = 0;

    public CameraLineRecyclerViewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return 0;
    }

    @Override
    public View createItemView() {
        RelativeLayout layout = new RelativeLayout(context);
        // 添加文字
        TextView tvName = new TextView(context);

        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        // This id and the dot's id are the keys bindItem uses through the holder, so they must
        // stay in step with the ones below.
        tvName.setId(R.id.item_line_theme);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        layout.addView(tvName, nameParams);
        // 添加小圆点
        int dotDiameter = DimensionScaler.fitHeight1920Ratio(20);
        MyCircleView dot = new MyCircleView(context, dotDiameter, dotDiameter, true, dotDiameter,
                ThemeColors.getMutedColor(), 0, 0);
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(dotDiameter, dotDiameter);
        // The dot is placed right of the text and aligned to its top, and the negative margins
        // below pull it back over the text's right edge.
        dotParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_line_theme);
        dotParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_line_theme);
        dotParams.topMargin = DimensionScaler.fitWidth1920(4);
        dotParams.bottomMargin = - DimensionScaler.fitWidth1920(20);
        dotParams.leftMargin = - DimensionScaler.fitHeight1080(10);
        dot.setId(R.id.item_line_tip);
        layout.addView(dot, dotParams);
        // 设置布局参数
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void bindItem(@NonNull ViewHolder holder, ThemeTeachLineRes item, int position) {
        if (item != null) {
            holder.setText(R.id.item_line_theme, item.m_name);
            holder.setVisible(R.id.item_line_tip, item.isNewRes());
            holder.setTextColor2(R.id.item_line_theme, position == selectedPosition ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.black_30));
        }
    }

    // 设置已读
    public void markRead(int position) {
        // Changes only a theme still flagged new: it clears the flag in memory and passes the id
        // to addNewResId with true. Read themes and null items are left alone.
        ThemeTeachLineRes item = getItem(position);
        if (item != null && item.isNewRes()) {
            item.setNewRes(false);
            ThemeTeachLineResManager.getInstance().addNewResId(MyApplication.getApp(), item.getId(), true);
        }
    }

    public void setSelectedPosition(int position) {
        // Moving from 2 to 5 marks both read and rebinds both, so 2 turns black_30 and 5 turns
        // black without its dot. Selecting the current position again marks and notifies it twice.
        int temp = selectedPosition;
        selectedPosition = position;
        if (temp != -1) {
            markRead(temp);
            notifyItemChanged(temp);
        }
        if (selectedPosition != -1) {
            markRead(selectedPosition);
            notifyItemChanged(selectedPosition);
        }
    }
}
