/*
 * Shows a multi-select list of either hot-chat topics or pets; the mode comes from comparing the
 * intent's page title with the hot-chat and pet title strings. The launching intent supplies the
 * items already selected under LIST, and the presenter then delivers the full list to
 * showHotTopics or showPetList. Those methods put the selected items first, followed by the
 * remaining items without duplicates. Checking items, or adding a custom one through a header row
 * that opens the customize page for a result, edits the selection, which is capped at three. On
 * back, an edited selection is returned to the caller as the activity result.
 */
package com.elnenor.socialitylib.mineedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.ToastUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.mine.WrapperLinearLayoutManager;
import com.elnenor.socialitylib.mineedit.mvp.PetTopicView;
import com.elnenor.socialitylib.mineedit.mvp.HotChatPetPresenter;
import com.elnenor.socialitylib.mineedit.adapter.EditMultiCheckAdapter;
import com.elnenor.socialitylib.ui.widget.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 热聊模块
 */
public class EditHotChatActivity extends BaseActivityV2 implements View.OnClickListener, PetTopicView {
    /**
     * Selection cap; once this many are selected, the header refuses to open the customize page.
     */
    private static final int MAX_TALK_LIST_LENGTH = 3;
    /**
     * Request code for the customize page, matched again in onActivityResult.
     */
    private static final int FOR_RESULT = 0;
    /**
     * Intent extra keys; LIST carries the selected items both into this page and back out to the
     * caller.
     */
    private static final String PAGE_TITLE = "PAGETITLE";
    private static final String LIST = "LIST";
    private static final String CUSTOMIZE = "CUSTOMIZE";
    private static final String CUSTOMIZE_TYPE = "CUSTOMIZE_TYPE";

    private Context context;
    private String pageTitle; // 页面标题
    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout headerView; // 添加自定义
    private ArrayList<HotChatTopic> topicList; // 热聊列表数据
    private ArrayList<HotChatTopic> selectedTopics; // 选中的数据
    private ArrayList<EditPetList> petList; // 宠物列表数据
    private ArrayList<EditPetList> selectedPets; // 选中的数据
    private EditMultiCheckAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set by any check change or by an accepted custom item; only then does onBackPressed return a
     * result.
     */
    private boolean edited; // 热聊内容改变
    private HotChatPetPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(ResourceIds.activity_edit_hot_chat);
        StatusBarUtil.setStatusBarStyle(this);
        // initViews must run before initAdapter, which installs the header and reads the title,
        // and loadInitialData needs the adapter to exist.
        initViews();
        initAdapter();
        loadInitialData();
        bindEvents();
    }

    public void initViews() {
        backButton = findViewById(IdRes2.iv_back);
        titleView = findViewById(IdRes2.tv_title);
        // The header row is inflated with no parent and enters the list through
        // HeaderAndFooterWrapper.
        headerView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceIds.header_add_customize, null);
        headerView.setVisibility(View.VISIBLE);
        recyclerView = findViewById(IdRes2.recycler_view);
    }

    private void initAdapter() {
        Intent intent = getIntent();
        pageTitle = intent.getStringExtra(PAGE_TITLE);
        topicList = new ArrayList<>();
        selectedPets = new ArrayList<>();
        petList = new ArrayList<>();
        recyclerView.setLayoutManager(new WrapperLinearLayoutManager(context));
        adapter = new EditMultiCheckAdapter(context);
        // The hot-chat title selects topic mode; every other title gives the adapter the pet list.
        if (context.getString(StringRes2.hot_chat_title).equals(pageTitle)) {
            adapter.setTopics(topicList);
        } else {
            adapter.setPets(petList);
        }
        // The RecyclerView holds the wrapper, so later refreshes call notifyDataSetChanged on
        // recyclerView.getAdapter(), which is the wrapper, not the inner adapter.
        HeaderAndFooterWrapper headerAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        headerAndFooterWrapper.addHeaderView(headerView);
        recyclerView.setAdapter(headerAndFooterWrapper);
        titleView.setText(pageTitle);
    }

    /**
     * The selected list read from the intent may be null; it is then replaced with an empty list.
     */
    public void loadInitialData() {
        presenter = new HotChatPetPresenter(context);
        presenter.attachView(this);
        Intent intent = getIntent();
        // The selection goes into the adapter first; the full list then comes from the presenter.
        if (getString(StringRes2.hot_chat_title).equals(pageTitle)) {
            selectedTopics = (ArrayList<HotChatTopic>) intent.getSerializableExtra(LIST);
            if (selectedTopics == null) {
                selectedTopics = new ArrayList<>();
            }
            adapter.loadTopicValues(selectedTopics);
            presenter.loadHotChatTopics();
        } else if (getString(StringRes2.pet_title).equals((pageTitle))) {
            selectedPets = (ArrayList<EditPetList>) intent.getSerializableExtra(LIST);
            if (selectedPets == null) {
                selectedPets = new ArrayList<>();
            }
            adapter.loadPetValues(selectedPets);
            presenter.loadPets();
        }
    }

    @Override
    public void showPetList(ArrayList<EditPetList> lists) {
        // Without a list from the presenter, the selected pets alone are shown; when there is
        // neither, nothing changes.
        if (lists == null || lists.size() < 0) {
            if (selectedPets.size() <= 0) {
                return;
            }
            lists = new ArrayList<>();
            lists.addAll(selectedPets);
        }
        // Tells the adapter whether the three-item cap has been reached.
        if (selectedPets.size() >= MAX_TALK_LIST_LENGTH) {
            adapter.setCheckable(true);
        } else {
            adapter.setCheckable(false);
        }
        // petList is refilled in place, since it is the instance given to the adapter in
        // initAdapter. Selected pets come first, then fetched pets whose pet_name is not already
        // selected; for example, selected [C] and fetched [A, B, C] give [C, A, B].
        petList.clear();
        petList.addAll(selectedPets);
        for (int i = 0; i < lists.size(); i++) {
            EditPetList petList = lists.get(i);
            boolean added = false;
            for (int j = 0; j < selectedPets.size(); j++) {
                if (petList.pet_name.equals(selectedPets.get(j).pet_name)) {
                    added = true;
                    break;
                }
            }
            if (!added) {
                this.petList.add(petList);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showHotTopics(ArrayList<HotChatTopic> topics) {
        // Same merge as showPetList, but matched on topic_content.
        if (topics == null || topics.size() < 0) {
            if (selectedTopics.size() <= 0) {
                return;
            }
            topics = new ArrayList<>();
            topics.addAll(selectedTopics);
        }
        if (selectedTopics.size() >= MAX_TALK_LIST_LENGTH) {
            adapter.setCheckable(true);
        } else {
            adapter.setCheckable(false);
        }
        topicList.clear();
        topicList.addAll(selectedTopics);
        for (int i = 0; i < topics.size(); i++) {
            HotChatTopic topic = topics.get(i);
            boolean added = false;
            for (int j = 0; j < selectedTopics.size(); j++) {
                if (topic.topic_content.equals(selectedTopics.get(j).topic_content)) {
                    added = true;
                    break;
                }
            }
            if (!added) {
                topicList.add(topic);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void bindEvents() {
        backButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        backButton.setOnClickListener(this);
        headerView.setOnClickListener(this);
        // position is used as an index into topicList or petList, whichever the mode uses.
        adapter.setOnItemClickListener(new EditMultiCheckAdapter.OnMultiCheckListener() {
            @Override
            public void onItemChecked(View item, int position, boolean isChecked) {
                edited = true;
                if (context.getString(StringRes2.hot_chat_title).equals(pageTitle)) {
                    if (!isChecked) {
                        // Unchecking removes the first selected entry with the same text. The loop
                        // breaks right after the removal, so the for-each does not keep iterating
                        // over the list it just changed.
                        for (HotChatTopic topic : selectedTopics) {
                            if (topic.topic_content.equals(topicList.get(position).topic_content)) {
                                selectedTopics.remove(topic);
                                break;
                            }
                        }
                    } else {
                        selectedTopics.add(topicList.get(position));
                    }
                    // The cap flag and the adapter's values are refreshed after every change, so
                    // the adapter reflects the new count.
                    if (selectedTopics.size() >= MAX_TALK_LIST_LENGTH) {
                        adapter.setCheckable(true);
                    } else {
                        adapter.setCheckable(false);
                    }
                    adapter.loadTopicValues(selectedTopics);
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else if (getString(StringRes2.pet_title).equals(pageTitle)) {
                    if (!isChecked) {
                        for (EditPetList topic : selectedPets) {
                            if (topic.pet_name.equals(petList.get(position).pet_name)) {
                                selectedPets.remove(topic);
                                break;
                            }
                        }
                    } else {
                        selectedPets.add(petList.get(position));
                    }
                    if (selectedPets.size() >= MAX_TALK_LIST_LENGTH) {
                        adapter.setCheckable(true);
                    } else {
                        adapter.setCheckable(false);
                    }
                    adapter.loadPetValues(selectedPets);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result from the customize page leaves everything
        // unchanged.
        if (resultCode == RESULT_OK) {
            edited = true;
            switch (requestCode) {
                case FOR_RESULT:
                    String customizeTopic = data.getStringExtra(CUSTOMIZE);
                    if (getString(StringRes2.hot_chat_title).equals(pageTitle)) {
                        // onClick already refuses to open the page at three or more selected.
                        // Otherwise the returned text becomes a new entry with is_private "1" and
                        // id 0, placed first in the adapter through prependSelected and at index 0
                        // of both the selected and the shown list.
                        if (selectedTopics.size() > MAX_TALK_LIST_LENGTH) {
                            ToastUtils.showToastWithStyle(context, String.format(getString(StringRes2.max_select_format)
                                    , MAX_TALK_LIST_LENGTH), Toast.LENGTH_SHORT, Toast.LENGTH_SHORT);
                        } else {
                            adapter.prependSelected(customizeTopic);
                            HotChatTopic hotChatTopic = new HotChatTopic();
                            hotChatTopic.is_private = "1";
                            hotChatTopic.topic_id = "0";
                            hotChatTopic.topic_content = customizeTopic;
                            selectedTopics.add(0, hotChatTopic);
                            topicList.add(0, hotChatTopic);
                        }
                        if (selectedTopics.size() >= MAX_TALK_LIST_LENGTH) {
                            adapter.setCheckable(true);
                        } else {
                            adapter.setCheckable(false);
                        }
                        adapter.loadTopicValues(selectedTopics);
                    } else if (getString(StringRes2.pet_title).equals(pageTitle)) {
                        if (selectedPets.size() > MAX_TALK_LIST_LENGTH) {
                            ToastUtils.showToastWithStyle(context, String.format(getString(StringRes2.max_select_format)
                                    , MAX_TALK_LIST_LENGTH), Toast.LENGTH_SHORT, Toast.LENGTH_SHORT);
                        } else {
                            adapter.prependSelected(customizeTopic);
                            EditPetList list = new EditPetList();
                            list.is_private = "1";
                            list.pet_id = 0;
                            list.pet_name = customizeTopic;
                            selectedPets.add(0, list);
                            petList.add(0, list);
                        }
                        if (selectedPets.size() >= MAX_TALK_LIST_LENGTH) {
                            adapter.setCheckable(true);
                        } else {
                            adapter.setCheckable(false);
                        }
                        adapter.loadPetValues(selectedPets);
                    }
                    // One refresh covers both modes.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An unedited back sets no result, so the caller receives RESULT_CANCELED. An edited back
        // puts the current selection under LIST on the launching intent and returns it with
        // RESULT_OK.
        if (edited) {
            Intent intent = getIntent();
            if (context.getString(StringRes2.hot_chat_title).equals(pageTitle)) {
                intent.putExtra(LIST, selectedTopics);
                setResult(Activity.RESULT_OK, intent);
            } else if (getString(StringRes2.pet_title).equals(pageTitle)) {
                intent.putExtra(LIST, selectedPets);
                setResult(Activity.RESULT_OK, intent);
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else {
            // Titles that are neither hot-chat nor pet skip the cap check and open the page
            // directly.
            if (v == headerView) {
                if (getString(StringRes2.hot_chat_title).equals(pageTitle)) {
                    if (selectedTopics.size() >= MAX_TALK_LIST_LENGTH) {
                        ToastUtils.showToast(context, String.format(getString(StringRes2.max_select_format)
                                , MAX_TALK_LIST_LENGTH), Toast.LENGTH_SHORT);
                        return;
                    }
                } else if (getString(StringRes2.pet_title).equals(pageTitle)) {
                    if (selectedPets.size() >= MAX_TALK_LIST_LENGTH) {
                        ToastUtils.showToast(context, String.format(getString(StringRes2.max_select_format)
                                , MAX_TALK_LIST_LENGTH), Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // The customize page receives this page's title and the customize type; the text
                // it returns arrives in onActivityResult under CUSTOMIZE.
                HashMap<String, Object> maps = new HashMap<>();
                maps.put(PAGE_TITLE, pageTitle);
                maps.put(CUSTOMIZE_TYPE, getString(StringRes2.customize_type));
                ActivityRouter.openForResult(context, ActivityRoutes.CUSTOMIZE_PAGE, maps, FOR_RESULT);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        // The adapter and context fields are nulled after release, so this activity no longer
        // refers to them once destroyed.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        context = null;
    }
}
