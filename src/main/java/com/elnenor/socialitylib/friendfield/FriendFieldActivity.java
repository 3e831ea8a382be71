/*
 * Lets the user choose dating fields from a grid and save them; the grid refuses new picks once
 * three are chosen. The field list arrives first from AppCache and then from the presenter's load,
 * and each one passes through showFieldList. showFieldList matches the previously recorded fields
 * to grid indexes by dating_field_id. The recorded fields come from the intent or, failing that,
 * from the profile via loadMineInfo. selectedIndexes is the only selection state and is shared
 * with FriendDomainAdapter: clicks toggle it, and submit turns it into selectedFields in pick
 * order. A successful save updates stats, prefs, an EventBus event and the cache, then finishes.
 */
package com.elnenor.socialitylib.friendfield;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import social.app.core.StringIds;
import social.app.core.ViewIds;
import app.stats.StatsReporter;
import app.dialog.AppCache;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.stat.StatHelper;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置行业领域activity
 */

public class FriendFieldActivity extends BaseActivityV2 implements View.OnClickListener, FriendFieldView {

    private RecyclerView                                    recyclerView;
    private FriendDomainAdapter                             adapter;
    private List<Integer>                                   selectedIndexes;
    private ArrayList<FriendFieldInfo> allFields = new ArrayList<>();
    private TextView                                        submitView;
    private FriendFieldPresenter                            presenter;
    private ArrayList<com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo>     selectedFields;//已选择的领域
    private ArrayList<com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo>     recordedFields;//先前设置的领域
    private boolean fromMine        = false;

    public FriendFieldActivity()
    {
        // This list is created here so the adapter and this activity can share the same object
        // from the start.
        selectedIndexes = new ArrayList(); //存下标
    }

    /**
     * 上报已选领域数量统计
     */
    private void reportFieldStats() {
        // The request sends only the selection count, under "interest_times". If selectedFields is
        // null, an empty map is reported. Any exception is caught, so a reporting failure never
        // stops the save flow that follows.
        HashMap<String, String> paramsMap = new HashMap<>();
        try {
            if (selectedFields != null) {
                StringBuilder fields = new StringBuilder();
                int fieldsSize = selectedFields.size();
                for (int i = 0; i < selectedFields.size(); i++) {
                    fields.append(selectedFields.get(i).dating_field_name);
                    if (i < fieldsSize - 1) {
                        fields.append(",");
                    }
                }
                paramsMap.put("interest_times", "" + selectedFields.size() + "");
            }
            StatsReporter.reportInterest(this, paramsMap);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    @Override
    public void finish()
    {
        // Both leaving and a successful save go through finish, so the contract dialog check runs
        // on either path unless the screen was opened with fromMine.
        if (!fromMine) {
            DialogUtils.checkContractDialog(this);
        }
        super.finish();
    }

    public void initViews()
    {
        recyclerView = (RecyclerView) findViewById(ViewIds.friend_field_list);
        submitView = (TextView) findViewById(ViewIds.friend_field_submit);
    }

    private void initData()
    {
        StatusBarUtil.fitStatusBarLight(this);
        Intent intent = getIntent();
        fromMine = intent.getBooleanExtra("fromMine", false);
        // Fields set before may be passed in through the intent; when they are absent, they are
        // fetched from the profile once the field list arrives.
        recordedFields = (ArrayList<com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo>) intent.getExtras().getSerializable("recordFiled");

        // The adapter gets the same list objects that showFieldList and the click handler change,
        // so a later notifyDataSetChanged is enough to refresh the grid.
        adapter = new FriendDomainAdapter(this, allFields,selectedIndexes);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        ArrayList<FriendFieldInfo> fieldList = (ArrayList<FriendFieldInfo>) AppCache.getFieldField(this);
        // A cached list is shown at once. At this point the presenter does not exist yet, so
        // showFieldList cannot start the profile load from here.
        if (fieldList != null && fieldList.size() > 0) {
            showFieldList(fieldList);
        }
    }

    /**
     * 根据屏幕宽度,调整列表左右的padding
     */
    private void adjustPadding()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // The padding in dp shrinks as the screen widens, losing 1dp for every 4dp of width. For
        // example, if pxToDp gives 320, then (267 - 320) / 4 truncates to -13, and the padding is
        // 21 - 13 = 8dp on each side.
        int realPaddingWidth = 21+(42+225-ViewUtils.pxToDp(this, screenWidth))/4;
        recyclerView.setPadding(ViewUtils.dpToPx(this, realPaddingWidth),
                0, ViewUtils.dpToPx(this, realPaddingWidth), 0);
    }

    @Override
    public void onSaveSuccess()
    {
        reportFieldStats();
        UserPrefs.setFillFriendField(this, true);
        //埋点
        StatHelper.onEventRes(this, StringIds.stat_friend_field_saved);
        //更新资料
        EventBus.getDefault()
                .post(new EventMessage(EventId.UPDATE_FRIEND_FIELD, selectedFields));
        //更新缓存信息
        ArrayList<com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo> selectedFields = this.selectedFields;
        // Only the first selected field, which is the first one picked, is cached; null is cached
        // when nothing is selected.
        AppCache.saveFirstFriendField(this, selectedFields != null && selectedFields.size() > 0 ? selectedFields.get(
                0) : null);

        finish();
    }

    @Override
    public void showFieldList(ArrayList<FriendFieldInfo> fieldList)
    {
        // Every list shown is written to the cache, including the server list, so the next launch
        // can show it before the network load.
        AppCache.saveFieldField(this, fieldList);


        // The profile is fetched only when no recorded fields are known and the presenter exists.
        // That is the server-list call and not the cached one made from initData.
        if (recordedFields == null && presenter != null) {
            presenter.loadMineInfo();
        }

        allFields.clear();
        // The selection is rebuilt from the recorded fields alone, so picks made before the server
        // list arrived are thrown away.
        selectedIndexes.clear();
        allFields.addAll(fieldList);
        //显示已经设定好的数据
        if (recordedFields != null && recordedFields.size() > 0) {
            for (int i = 0; i<recordedFields.size(); i++) {
                int recordId = recordedFields.get(i).dating_field_id;
                int ii = 0;
                // Only the first field with a matching id is selected; a recorded id missing from
                // the list is skipped.
                for (int fieldCount = allFields.size(); ii < fieldCount; ii++) {
                    int tempId = allFields.get(ii).dating_field_id;
                    if (recordId == tempId) {
                        selectedIndexes.add(ii);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError(int code)
    {
    }

    //个人资料加载完成
    @Override
    public void onMineInfoLoaded(MineInfo data) {
        if (data != null) {
            ArrayList<com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo> fieldInfoArrayList = data.dating_field;
            // Fields from the profile are used only if none were recorded yet. Otherwise
            // recordedFields, and the selection built from it in showFieldList, are left as they
            // are.
            if (fieldInfoArrayList != null && recordedFields == null) {
                recordedFields = fieldInfoArrayList;

                if (recordedFields != null && recordedFields.size() > 0) {
                    for (int i = 0; i<recordedFields.size(); i++) {
                        int recordId = recordedFields.get(i).dating_field_id;
                        int ii = 0;
                        for (int fieldCount = allFields.size(); ii < fieldCount; ii++) {
                            int tempId = allFields.get(ii).dating_field_id;
                            if (recordId == tempId) {
                                // Unlike showFieldList, this does not clear selectedIndexes, so it
                                // checks for duplicates before adding an index.
                                if (!selectedIndexes.contains(ii)) {
                                    selectedIndexes.add(ii);
                                }
                                break;
                            }
                        }
                    }
                }
                //重新刷新一次recycleview的ui
                adapter.notifyDataSetChanged();
            }
        }
    }


    public void bindListeners()
    {
        submitView.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));

        submitView.setOnClickListener(this);

        // This must run after initData, which creates the adapter.
        adapter.setmOnFriendDomainClickListener(new FriendDomainAdapter.OnDomainClickListener()
        {
            @Override
            public void onDomainClick(View view, int position)
            {//选中与取消选中操作
                if (selectedIndexes.contains(position)) {
                    // Passing an Integer removes the element equal to this position; a bare int
                    // would call remove by index instead.
                    selectedIndexes.remove(Integer.valueOf(position));
                    int currentSize = selectedIndexes.size();
                } else {
                    // Adding at the end keeps pick order, which decides the order of
                    // selectedFields and which field is cached as the first one.
                    selectedIndexes.add(Integer.valueOf(position));
                }
                StatHelper.onEventRes(FriendFieldActivity.this, StringIds.stat_friend_field_item_click);
                // A full refresh is needed because crossing the three-item limit changes the
                // dimmed and blocked state of every cell, not just the one clicked.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void initPresenter()
    {
        presenter = new FriendFieldPresenter(this);
        presenter.attachView(this);
        presenter.loadFieldList();
    }

    @Override
    public void onClick(View view)
    {
        //保存领域
        if (submitView == view) {
            int size = selectedIndexes.size();
            // An empty selection is rejected here, so submitFields always receives at least one
            // field from this screen.
            if(size ==0) {
                ToastUtils.showToast(this, "请至少选择一项", Toast.LENGTH_SHORT);
                return;
            }
            selectedFields = new ArrayList<>();
            for (int j = 0; j < size; j++) {
                // The indexes point into allFields as it was when the selection was built.
                int fieldIndex = selectedIndexes.get(j);
                FriendFieldInfo fieldInfo = allFields.get(fieldIndex);
                selectedFields.add(fieldInfo);
            }
            presenter.submitFields(selectedFields);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The order of the steps below matters. Views must exist before initData sets up the
        // adapter, the adapter must exist before bindListeners, and the presenter must exist
        // before showFieldList can start the profile load.
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_friend_field);

        initViews();
        initData();
        bindListeners();
        initPresenter();
        adjustPadding();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The view is detached so that presenter callbacks arriving after destruction do not reach
        // this activity.
        presenter.detachView();
        Glide.get(this).clearMemory();
    }

    @Override
    public void showError(int code, String msg)
    {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT, 1);
    }

}
