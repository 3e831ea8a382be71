/*
 * Builds an editing screen entirely in code, with no XML layout. A RelativeLayout root holds a
 * MagicsHeaderView preview centered at 600 by 800 (converted by DisplayUtils.toPx), a row of four
 * buttons below it, and a save button beneath the first one. One shared click listener swaps the
 * preview's header or body bitmap, changes its background color, or asks it to save. Every view
 * gets a generated id so that the relative layout rules can refer to it.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.dialog.StatusBarUtil;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.ui.widget.MagicsHeaderView;

public class EditMagicHeaderActivity extends BaseActivityV2
{
    private Context context;
    private RelativeLayout rootLayout;
    /**
     * Created in buildViews; the click listener changes this same instance in place.
     */
    MagicsHeaderView headerView;
    Button changeAvatarButton;
    Button changeBodyButton;
    Button changeDecorButton;
    Button changeBgButton;
    Button saveButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        // The root is created in code and passed to setContentView. buildViews adds every child to
        // it, so it must exist before buildViews runs.
        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(lp);
        setContentView(rootLayout);
        StatusBarUtil.fitStatusBarLight(this);
        buildViews();
    }

    public void buildViews()
    {
        //view
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(DisplayUtils.toPx(600), DisplayUtils.toPx(800));
        flp.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerView = new MagicsHeaderView(this);
        headerView.setBgColor(0xffffAAAA);
        headerView.setHeaderBmp(BitmapFactory.decodeResource(getResources(), DrawableIds.default_header));
        headerView.setBodyBmp(BitmapFactory.decodeResource(getResources(), DrawableIds.default_body));
        // A generated id is needed because every button rule below positions against
        // headerView.getId().
        headerView.setId(View.generateViewId());
        rootLayout.addView(headerView, flp);

        //按钮
        RelativeLayout.LayoutParams cahlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row button sits below the preview and RIGHT_OF its predecessor, so each button's id
        // must be set before the next button's params read it.
        cahlp.addRule(RelativeLayout.BELOW, headerView.getId());
        cahlp.leftMargin = DisplayUtils.toPx(10);
        cahlp.topMargin = DisplayUtils.toPx(100);
        changeAvatarButton = new Button(context);
        changeAvatarButton.setText("更换头像");
        changeAvatarButton.setId(View.generateViewId());
        changeAvatarButton.setOnClickListener(clickListener);
        rootLayout.addView(changeAvatarButton, cahlp);

        RelativeLayout.LayoutParams cblp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cblp.addRule(RelativeLayout.BELOW, headerView.getId());
        cblp.addRule(RelativeLayout.RIGHT_OF, changeAvatarButton.getId());
        cblp.leftMargin = DisplayUtils.toPx(10);
        cblp.topMargin = DisplayUtils.toPx(100);
        changeBodyButton = new Button(context);
        changeBodyButton.setText("更换身体");
        changeBodyButton.setOnClickListener(clickListener);
        changeBodyButton.setId(View.generateViewId());
        rootLayout.addView(changeBodyButton, cblp);

        RelativeLayout.LayoutParams cdlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cdlp.addRule(RelativeLayout.BELOW, headerView.getId());
        cdlp.addRule(RelativeLayout.RIGHT_OF, changeBodyButton.getId());
        cdlp.leftMargin = DisplayUtils.toPx(10);
        cdlp.topMargin = DisplayUtils.toPx(100);
        changeDecorButton = new Button(context);
        changeDecorButton.setText("更换装饰");
        changeDecorButton.setOnClickListener(clickListener);
        changeDecorButton.setId(View.generateViewId());
        rootLayout.addView(changeDecorButton, cdlp);

        RelativeLayout.LayoutParams cbglp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cbglp.addRule(RelativeLayout.BELOW, headerView.getId());
        cbglp.addRule(RelativeLayout.RIGHT_OF, changeDecorButton.getId());
        cbglp.leftMargin = DisplayUtils.toPx(10);
        cbglp.topMargin = DisplayUtils.toPx(100);
        changeBgButton = new Button(context);
        changeBgButton.setText("更换背景");
        changeBgButton.setId(View.generateViewId());
        changeBgButton.setOnClickListener(clickListener);
        rootLayout.addView(changeBgButton, cbglp);

        RelativeLayout.LayoutParams svlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored below the first button rather than the preview, so save starts a second line
        // under the row.
        svlp.addRule(RelativeLayout.BELOW, changeAvatarButton.getId());
        svlp.leftMargin = DisplayUtils.toPx(10);
        svlp.topMargin = DisplayUtils.toPx(100);
        saveButton = new Button(context);
        saveButton.setText("保存");
        saveButton.setId(View.generateViewId());
        saveButton.setOnClickListener(clickListener);
        rootLayout.addView(saveButton, svlp);
    }

    /**
     * Initialized as a field, so it already exists when buildViews assigns it to the buttons
     * during onCreate.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v == changeAvatarButton)
            {
                // Each tap decodes a fresh bitmap from resources and hands it to the preview.
                headerView.setHeaderBmp(BitmapFactory.decodeResource(getResources(), DrawableIds.alt_header));
            }
            else if(v == changeBodyButton)
            {
                headerView.setBodyBmp(BitmapFactory.decodeResource(getResources(), DrawableIds.alt_body));
            }
            else if(v == changeDecorButton)
            {

            }
            else if(v == changeBgButton)
            {
                // A fixed color, so taps after the first leave the background unchanged.
                headerView.setBgColor(0xffffAAFF);
            }
            else if(v == saveButton)
            {
                headerView.save(-1);
            }
        }
    };
}
