/*
 * Shows a share menu with five channel buttons and a title over a root layout. A click on a
 * channel writes that channel's code into shareInfo. It then posts an EventMessage with code 8001,
 * carrying the context and shareInfo, to the SocialCenterManager singleton. Every click first
 * calls the DismissListener when one is set. Root and title clicks stop there, but only if a
 * listener is set. setShareInfo must be given a non-null ShareInfo before any channel button is
 * clicked.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;

import java.util.HashMap;

public class ShareMenuView extends RelativeLayout implements DismissableView, View.OnClickListener
{
    LayoutInflater inflater;
    RelativeLayout rootLayout;
    TextView titleView, wechatView, qqView, weiboView, momentsView, copyView;
    DismissListener dismissListener;
    Context context;

    //分享信息
    ShareInfo shareInfo;

    /**
     * Each constructor runs initViews before bindClicks, since bindClicks uses the views that
     * initViews finds.
     */
    public ShareMenuView(Context context)
    {
        super(context);
        this.context = context;
        initViews(context);
        bindClicks();
    }

    public ShareMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews(context);
        bindClicks();
    }

    public ShareMenuView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
        bindClicks();
    }

    private void bindClicks()
    {
        rootLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);

        wechatView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        momentsView.setOnClickListener(this);
        copyView.setOnClickListener(this);

        // The channel buttons also get ViewUtils' press-feedback touch listener, in addition to
        // their click handling.
        momentsView.setOnTouchListener(ViewUtils.getPressTouchListener());
        qqView.setOnTouchListener(ViewUtils.getPressTouchListener());
        weiboView.setOnTouchListener(ViewUtils.getPressTouchListener());
        wechatView.setOnTouchListener(ViewUtils.getPressTouchListener());
        copyView.setOnTouchListener(ViewUtils.getPressTouchListener());
    }

    private void initViews(Context context)
    {
        inflater = LayoutInflater.from(context);
        // The cast requires shareMenuLayout to have a RelativeLayout at its root.
        rootLayout = (RelativeLayout) inflater.inflate(ResourceIds.shareMenuLayout, null);
        addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = findViewById(IdRes2.shareTitle);
        copyView = findViewById(IdRes2.shareCopy);
        qqView = findViewById(IdRes2.shareQq);
        weiboView = findViewById(IdRes2.shareWeibo);
        wechatView = findViewById(IdRes2.shareWechat);
        momentsView = findViewById(IdRes2.shareMoments);
    }

    @Override
    public void onClick(View v)
    {

        /** 隐藏*/
        if(dismissListener != null)
        {
            dismissListener.onDismiss();
            // The menu is dismissed before any share event is posted.
            if(v == rootLayout || v == titleView)
            {
                return;
            }
        }

        HashMap map = new HashMap();
        map.put("context", getContext());
        // Channel codes as set: wechat 1, qq 2, copy 3, moments 4, weibo 5. They are written into
        // the shared ShareInfo object itself.
        if(v == wechatView)
        {
            shareInfo.share_channel = 1;
        }
        else if(v == qqView)
        {
            shareInfo.share_channel = 2;
        }
        else if(v == copyView)
        {
            shareInfo.share_channel = 3;
        }
        else if(v == momentsView)
        {
            shareInfo.share_channel = 4;
        }
        else if(v == weiboView)
        {
            shareInfo.share_channel = 5;
        }
        map.put("shareinfo", shareInfo);
        // The map carries the keys "context" and "shareinfo" inside an EventMessage with code
        // 8001.
        SocialCenterManager.getInstance().handleEvent(new EventMessage<>(map, 8001));

    }

    @Override
    public void setOnViewActionCallBack(DismissListener callBack)
    {
        this.dismissListener = callBack;
    }


    public void setShareInfo(ShareInfo shareInfo)
    {
        // Only the reference is kept, so a later channel click writes share_channel into the
        // caller's own object.
        this.shareInfo = shareInfo;
    }

}
