/*
 * Shows a read-only profile passed in the "MINEINFO" extra and opens an editor for result when the
 * edit button is clicked. onCreate finds the views, sets the click listeners, fills the view from
 * the intent, and then attaches a PublishPresenter. An accepted edit result replaces the held
 * MineInfo and marks it changed. It may also offer a dialog whose button publishes an opus, and it
 * stores the first media image URL as the user icon. On back, a changed profile is handed to the
 * caller with RESULT_OK, and a successful publish is broadcast on the EventBus.
 */
package com.elnenor.socialitylib.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.router.ActivityRoutes;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.opus.PublishPresenter;
import com.elnenor.socialitylib.mine.opus.PublishView;
import com.elnenor.socialitylib.mine.view.MineInfoView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MineInfoActivity extends BaseActivityV2 implements View.OnClickListener, PublishView {
    private MineInfoView infoView;
    private MineInfo mineInfo;
    private PublishPresenter presenter;
    private ImageView backButton;
    private TextView editButton;
    /**
     * Set only after an accepted edit result; decides whether onBackPressed returns the updated
     * MineInfo to the caller.
     */
    private boolean infoChanged;

    /**
     * Relies on initViews having run, since infoView is used here; the view stays non-editable
     * because editing happens on the separate screen opened from onClick.
     */
    private void loadIntentData() {
        mineInfo = (MineInfo) getIntent().getSerializableExtra("MINEINFO");
        infoView.setEditable(false);
        infoView.setData(mineInfo);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.show(getApplicationContext(),msg,Toast.LENGTH_SHORT);
    }

    @Override
    public void onPublished(BaseModel<Object> result) {
        //执行成功
        EventBus.getDefault().post(new EventMessage(EventId.POST_OPUS_SUCCESS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, leaving the shown profile and infoChanged as
        // they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Code 0 is the request code passed to openForResult in onClick, so only the editor's
        // result is handled.
        if (requestCode == 0) {
            mineInfo = (MineInfo) data.getSerializableExtra("MINEINFO");
            infoChanged = true;
            infoView.setData(mineInfo);
            // When the editor sets AVATAR2OPUS, publishOpus runs only if the dialog's button is
            // clicked; success then arrives in onPublished.
            if (data.getBooleanExtra("AVATAR2OPUS",false)) {
                DialogUtils.showCloseDialog(this, infoView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.publishOpus();
                    }
                });
            }
            // The first media image becomes the stored user icon; a null or empty list leaves the
            // stored icon unchanged.
            if (mineInfo.media_images!=null&&mineInfo.media_images.size()>0) {
                UserPrefs.setUserIcon(this,mineInfo.media_images.get(0).photo_url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (infoChanged) {
            Intent data = new Intent();
            data.putExtra("MINEINFO", mineInfo);
            // setResult has to come before super.onBackPressed, which finishes the activity; with
            // no change, no result is set here.
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // The back button goes through onBackPressed so that a changed profile is returned on
            // this path as well.
            onBackPressed();
        } else if (v == editButton) {
            // 编辑资料
            HashMap<String, Object> map = new HashMap<>();
            map.put("MINEINFO", mineInfo);
            ActivityRouter.openForResult(this, ActivityRoutes.editMineInfo, map, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activityMineInfo);
        StatusBarUtil.fitStatusBarLight(this);
        initViews();
        setListeners();
        loadIntentData();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    public void setListeners() {
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    public void initPresenter() {
        presenter = new PublishPresenter(this);
        presenter.attachView(this);
    }

    public void initViews() {
        backButton = (ImageView) findViewById(IdRes2.ivBack);
        TextView titleView = (TextView) findViewById(IdRes2.tvTitle);
        titleView.getPaint().setFakeBoldText(true);
        editButton = (TextView) findViewById(IdRes2.tvEdit);
        infoView = (MineInfoView) findViewById(IdRes2.mineInfoView);
    }
}
