/*
 * Shows a single-choice list for one profile field and returns the picked value to the caller. The
 * field is chosen by comparing the PAGETITLE extra with string resources. onCreate reads the
 * intent extras, builds the views and then the list, which needs the header view and RecyclerView
 * to exist first. Next, loadData asks MineInfoPresenter2 for rows, which come back through the
 * show* callbacks into the shared `items` list. An item click, the favorite confirm dialog or a
 * customize result from the header's screen (request code 0) sets RESULT_OK with the chosen entry
 * and finishes. The presenter attached in loadData is detached in onDestroy.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.mine.BodyStamp;
import com.elnenor.socialitylib.bean.mine.EduLevel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.IntentUse;
import com.elnenor.socialitylib.bean.mine.JobsInfo;
import com.elnenor.socialitylib.bean.mine.Salary;
import com.elnenor.socialitylib.bean.mine.TradeInfo;
import com.elnenor.socialitylib.mine.WrapperLinearLayoutManager;
import com.elnenor.socialitylib.mineedit.adapter.EditCheckAdapter;
import com.elnenor.socialitylib.mineedit.mvp.MineInfoListView;
import com.elnenor.socialitylib.mineedit.mvp.MineInfoPresenter2;
import com.elnenor.socialitylib.ui.widget.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class EditMutiCheckActivity extends BaseActivityV2 implements View.OnClickListener, MineInfoListView {

    /**
     * Holds the activity itself; the string lookups that pick the page type and the dialogs use
     * it.
     */
    private Context context;

    /**
     * Starts disabled in initViews. It acts on its own click only on the favorite page, but its
     * enabled state also decides whether a back press returns RESULT_OK.
     */
    private TextView confirmButton;

    /**
     * Inflated without a parent and added as the list header only when `visibility` is VISIBLE;
     * clicking it opens the customize screen.
     */
    private RelativeLayout headerView;

    private EditCheckAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Rows shown by the adapter as (id, label) pairs. The click handler reads a row's id and label
     * by the clicked position.
     */
    private ArrayList<Pair<Integer, String>> items;

    private MineInfoPresenter2 presenter;

    /**
     * Kept index-aligned with `items` on the trade page, so `tradeInfos.get(position)` in the
     * click handler matches the clicked row.
     */
    private ArrayList<TradeInfo> tradeInfos;

    /**
     * Index-aligned with `items` on the jobs page, in the same way as `tradeInfos`.
     */
    private ArrayList<JobsInfo> jobsInfos;

    /**
     * 0 means nothing picked yet, 1 means an item is checked (or CHECKITEM was given), 2 means the
     * last click unchecked an item. onBackPressed returns a result only when this is non-zero.
     */
    private int selectState;
    /**
     * From the VISIBILITY extra, VISIBLE by default; any other value leaves out the header row.
     */
    private int visibility;
    private String pageTitle;

    private ImageView backButton;

    private TextView titleView;

    /**
     * Label of the currently selected entry. It starts from the CHECKITEM extra and is changed by
     * item clicks.
     */
    private String checkItem;

    /**
     * From the can_save_default extra; when true, the confirm button is enabled before any
     * selection is made.
     */
    private boolean canSaveDefault = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The views must be created (initViews) before initRecyclerView uses the header and
        // RecyclerView, and the adapter must exist before loadData and setListeners use it.
        setContentView(ResourceIds.editMutiCheckLayout);
        StatusBarUtil.fitStatusBarLight(this);
        Intent intent = getIntent();
        pageTitle = intent.getStringExtra("PAGETITLE");
        checkItem = intent.getStringExtra("CHECKITEM");
        visibility = intent.getIntExtra("VISIBILITY", View.VISIBLE);
        canSaveDefault = intent.getBooleanExtra("can_save_default", false);

        initViews();
        initRecyclerView();
        loadData();
        setListeners();
    }

    private void initRecyclerView() {
        tradeInfos = new ArrayList<>();
        jobsInfos = new ArrayList<>();
        items = new ArrayList<>();
        // All show* callbacks notify `recyclerView.getAdapter()`. That is the wrapper or the plain
        // adapter, whichever gets attached below, so the notification always reaches the attached
        // one.
        recyclerView.setLayoutManager(new WrapperLinearLayoutManager(context));
        adapter = new EditCheckAdapter(context, items);
        adapter.setCheckable(true);
        HeaderAndFooterWrapper wrapperAdapter = new HeaderAndFooterWrapper(adapter);
        wrapperAdapter.addHeaderView(headerView);
        // A preselected label marks the adapter selection and counts as a pick, so a plain back
        // press can still return RESULT_OK.
        if (!TextUtils.isEmpty(checkItem)) {
            selectState = 1;
            adapter.setSelectedText(checkItem);
        }
        if (visibility == View.VISIBLE) {
            recyclerView.setAdapter(wrapperAdapter);
        } else {

            recyclerView.setAdapter(adapter);
        }

        titleView.setText(pageTitle);
        if (canSaveDefault) {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(getResources().getColor(ColorRes2.colorEnabled));
        }
    }

    public void initViews() {
        backButton = findViewById(IdRes2.backButton);
        confirmButton = findViewById(IdRes2.confirmButton);
        confirmButton.setEnabled(false);
        titleView = findViewById(IdRes2.titleView);

        headerView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceIds.editCheckHeaderLayout, null);

        recyclerView = findViewById(IdRes2.recyclerView);
    }

    /**
     * Picks the presenter load call by matching pageTitle against each page-title string; a title
     * that matches none of them leaves the list empty. The favorite page is filled locally with
     * two fixed rows of id -1 and shows the confirm button, which changes how clicks and back
     * presses behave.
     */
    public void loadData() {
        presenter = new MineInfoPresenter2(context);
        presenter.attachView(this);
        if (context.getString(StringRes2.trade).equals(pageTitle)) {
            presenter.loadTrades();
        } else if (context.getString(StringRes2.jobs).equals(pageTitle)) {
            presenter.loadJobs();
        } else if (context.getString(StringRes2.eduLevel).equals(pageTitle)) {
            presenter.loadEduLevels();
        } else if (context.getString(StringRes2.bodyStamp).equals(pageTitle)) {
            presenter.loadBodyStamps();
        } else if (context.getString(StringRes2.salary).equals(pageTitle)) {
            presenter.loadSalaries();
        } else if (getString(StringRes2.emotion).equals(pageTitle)) {
            presenter.loadEmotions();
            // Turns off the checkable mode set on the adapter in initRecyclerView, for the emotion
            // page only.
            adapter.setCheckable(false);
        } else if (context.getString(StringRes2.favorite).equals(pageTitle)) {
            items.add(new Pair<Integer, String>(-1, context.getString(StringRes2.favoriteFirst)));
            items.add(new Pair<Integer, String>(-1, context.getString(StringRes2.favoriteSecond)));
            confirmButton.setVisibility(View.VISIBLE);
            recyclerView.getAdapter().notifyDataSetChanged();
        } else if (context.getString(StringRes2.intendedUse).equals(pageTitle)) {
            presenter.loadIntentUses();
        }
    }


    @Override
    public void showTrades(ArrayList<TradeInfo> tradeInfos) {
        // An empty or null response returns early and keeps the current rows.
        if (tradeInfos == null || tradeInfos.size() <= 0) {
            return;
        }
        items.clear();
        this.tradeInfos.clear();
        // The preselected label is moved to the top as a synthetic entry with id "0" and
        // is_private "0", using the first server entry's user_id. The loop then skips the server
        // entry with the same name, so the label appears once. Example: CHECKITEM "B" and server
        // [A, B, C] give rows [B, A, C], with tradeInfos in the same order.
        if (!TextUtils.isEmpty(checkItem)) {
            TradeInfo tradeInfo = new TradeInfo();
            tradeInfo.is_private = "0";
            tradeInfo.trade_id = "0";
            tradeInfo.trade_name = checkItem;
            tradeInfo.user_id = tradeInfos.get(0).user_id;
            this.tradeInfos.add(0, tradeInfo);
            items.add(0, new Pair<>(0, tradeInfo.trade_name));
        }
        for (TradeInfo tradeInfo : tradeInfos) {
            if (!tradeInfo.trade_name.equals(checkItem)) {
                items.add(new Pair<>(0, tradeInfo.trade_name));
                this.tradeInfos.add(tradeInfo);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    @Override
    public void showEduLevels(ArrayList<EduLevel> eduLevels) {
        items.clear();
        for (EduLevel eduLevel : eduLevels) {
            items.add(new Pair<>(eduLevel.edu_level_id, eduLevel.edu_level));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showJobs(ArrayList<JobsInfo> jobsInfos) {
        if (jobsInfos == null || jobsInfos.size() <= 0) {
            return;
        }
        items.clear();
        this.jobsInfos.clear();
        // Same rule as showTrades: the preselected job goes first as a synthetic entry, and its
        // duplicate from the server list is skipped, which keeps jobsInfos aligned with items.
        if (!TextUtils.isEmpty(checkItem)) {
            JobsInfo jobsInfo = new JobsInfo();
            jobsInfo.is_private = "0";
            jobsInfo.jobs_id = "0";
            jobsInfo.jobs_name = checkItem;
            jobsInfo.user_id = jobsInfos.get(0).user_id;
            this.jobsInfos.add(0, jobsInfo);
            items.add(0, new Pair<>(0, jobsInfo.jobs_name));
        }
        for (JobsInfo jobsInfo : jobsInfos) {
            if (!jobsInfo.jobs_name.equals(checkItem)) {
                this.jobsInfos.add(jobsInfo);
                items.add(new Pair<>(0, jobsInfo.jobs_name));
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showIntentUses(ArrayList<IntentUse> intentUses) {
        items.clear();
        for (IntentUse intentUse : intentUses) {
            items.add(new Pair<>(intentUse.intended_use_id, intentUse.intended_use));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showEmotions(ArrayList<Emotion> emotions) {
        items.clear();
        for (Emotion emotion : emotions) {
            items.add(new Pair<>(emotion.emotion_id, emotion.emotion_name));

        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showBodyStamps(ArrayList<BodyStamp> bodyStamps) {
        items.clear();
        for (BodyStamp bodyStamp : bodyStamps) {
            items.add(new Pair<>(bodyStamp.body_stamp_id, bodyStamp.body_stamp_name));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showSalaries(ArrayList<Salary> salaries) {
        items.clear();
        for (Salary salary : salaries) {
            items.add(new Pair<>(salary.monthly_grade, salary.monthly_grade_name));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Both buttons get a press-scale touch effect and share this activity as click listener,
     * together with the header.
     */
    public void setListeners() {
        backButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        confirmButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        headerView.setOnClickListener(this);
        adapter.setOnItemClickListener(new EditCheckAdapter.OnItemCheckListener() {
            @Override
            public void onItemChecked(View view, int position, boolean isChecked) {
                Intent intent = getIntent();
                // The favorite page only changes checkItem and the confirm button here; its result
                // is sent later from the confirm dialog. Every other page enables confirm and, on
                // a check, returns the clicked entry right away.
                selectState = isChecked ? 1 : 2;
                if (context.getString(StringRes2.favorite).equals(pageTitle)) {
                    if (isChecked) {
                        checkItem = items.get(position).second;
                        confirmButton.setEnabled(true);
                        confirmButton.setTextColor(getResources().getColor(ColorRes2.colorEnabled));
                    } else {
                        checkItem = null;
                        confirmButton.setEnabled(false);
                        confirmButton.setTextColor(getResources().getColor(ColorRes2.colorDisabled));
                    }
                } else {
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(getResources().getColor(ColorRes2.colorEnabled));
                    if (isChecked) {
                        checkItem = items.get(position).second;
                    } else {
                        checkItem = null;
                        // An uncheck on a non-favorite page stops here, with no result set and the
                        // activity still open.
                        return;
                    }
                    // Trade and jobs return the whole parcel from the aligned list, and the other
                    // pages return the row's id and label. The extras are added to the intent that
                    // started this activity, which is then sent back as the result.
                    if (context.getString(StringRes2.trade).equals(pageTitle)) {
                        intent.putExtra("TRADE", tradeInfos.get(position));
                    } else if (context.getString(StringRes2.jobs).equals(pageTitle)) {
                        intent.putExtra("JOBS", jobsInfos.get(position));
                    } else {
                        intent.putExtra("TYPE_ID", items.get(position).first);
                        intent.putExtra("TYPE_NAME", items.get(position).second);
                    }

                    EditMutiCheckActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(getResources().getColor(ColorRes2.colorEnabled));
            // Request code 0 is the customize screen opened from the header. Its CUSTOMIZE text
            // becomes a new first row and the selected label, and it is returned immediately.
            if (requestCode == 0) {
                String keyword = data.getStringExtra("CUSTOMIZE");
                items.add(0, new Pair<Integer, String>(0, keyword));
                Intent intent = getIntent();

                adapter.setSelectedText(keyword);
                // For trade and jobs, a private entry (id "0", is_private "1") is put at index 0
                // of the aligned list so it stays in step with the row added to items.
                if (context.getString(StringRes2.trade).equals(pageTitle)) {
                    TradeInfo tradeInfo = new TradeInfo();
                    tradeInfo.trade_name = keyword;
                    tradeInfo.trade_id = "0";
                    tradeInfo.is_private = "1";
                    this.tradeInfos.add(0, tradeInfo);
                    intent.putExtra("TRADE", tradeInfo);
                } else if (context.getString(StringRes2.jobs).equals(pageTitle)) {
                    JobsInfo jobsInfo = new JobsInfo();
                    jobsInfo.jobs_name = keyword;
                    jobsInfo.jobs_id = "0";
                    jobsInfo.is_private = "1";
                    this.jobsInfos.add(0, jobsInfo);
                    intent.putExtra("JOBS", jobsInfo);
                } else {
                    intent.putExtra("TYPE_ID", 0);
                    intent.putExtra("TYPE_NAME", keyword);
                }
                setResult(RESULT_OK, intent);
                finish();
                recyclerView.getAdapter().notifyItemInserted(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the confirm button visible, which only the favorite page sets, back closes without
        // setting a result. On other pages, RESULT_OK is set only if something was picked and
        // confirm is enabled; since item picks already finish, this mostly covers a preselected
        // CHECKITEM or can_save_default.
        if (confirmButton.getVisibility() == View.VISIBLE) {
            finish();
            return;
        } else {
            if (selectState != 0) {
                if (confirmButton.isEnabled()) {
                    setResult(RESULT_OK, getIntent());
                }
            }
        }
        if (context.getString(StringRes2.trade).equals(pageTitle)) {

        } else if (context.getString(StringRes2.jobs).equals(pageTitle)) {
        } else if (context.getString(StringRes2.eduLevel).equals(pageTitle)
                || context.getString(StringRes2.bodyStamp).equals(pageTitle)
                || context.getString(StringRes2.salary).equals(pageTitle)
                || getString(StringRes2.emotion).equals(pageTitle)
                || context.getString(StringRes2.favorite).equals(pageTitle)
                || context.getString(StringRes2.intendedUse).equals(pageTitle)) {
        }
        finish();

    }

    @Override
    public void onClick(View view) {
        // The back button is matched by resource id, and the other views by reference.
        if (view.getId() == IdRes2.backButton) {
            onBackPressed();
        } else if (view == confirmButton) {
            // On the favorite page, confirm asks for confirmation and then returns checkItem as
            // FAVORITE_OBJECT.
            if (context.getString(StringRes2.favorite).equals(pageTitle)) {
                DialogUtils.showConfirmCancelDialog(context, recyclerView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = getIntent();
                        intent.putExtra("FAVORITE_OBJECT", checkItem);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        } else if (view == headerView) {
            if (context.getString(StringRes2.trade).equals(pageTitle)) {
            } else if (context.getString(StringRes2.jobs).equals(pageTitle)) {
            } else if (context.getString(StringRes2.eduLevel).equals(pageTitle)) {
            } else if (context.getString(StringRes2.bodyStamp).equals(pageTitle)) {
            } else if (context.getString(StringRes2.salary).equals(pageTitle)) {
            } else if (getString(StringRes2.emotion).equals(pageTitle)) {
            } else if (context.getString(StringRes2.favorite).equals(pageTitle)) {
            } else if (context.getString(StringRes2.intendedUse).equals(pageTitle)) {
            }
            // Opens the customize screen with the page title and type. Request code 0 routes its
            // answer to the branch in onActivityResult.
            HashMap<String, String> params = new HashMap<>();
            params.put("PAGETITLE", pageTitle);
            params.put("CUSTOMIZE_TYPE", getString(StringRes2.customizeType));
            ActivityRouter.open(context, ActivityRoutes.customizeEdit, params, 0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view attached to the presenter in loadData.
        presenter.detachView();
    }

}
