/*
 * Lets the user edit the tags chosen in each category. The current choice comes in as the "LIST"
 * extra, the presenter supplies the full category list, and the adapter shows the full list with
 * the chosen tags passed as its filtered categories. Chosen tags that the server list lacks are
 * put at the front of their category. A custom tag made in another activity is added to both
 * lists. Confirm stays off until a tag is clicked or a custom tag comes back, and it returns a
 * copy of the chosen list as "LIST".
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.IdRes2;
import lib.social.app.LayoutRes2;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ActivityRouter;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineTagInfo;
import com.elnenor.socialitylib.mineedit.mvp.MineCatView;
import com.elnenor.socialitylib.mineedit.mvp.MineCatPresenter;
import com.elnenor.socialitylib.mineedit.adapter.EditTagsAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class EditTagsActivity extends BaseActivityV2 implements MineCatView, View.OnClickListener {

    private ImageView backButton;
    private TextView confirmButton;
    private RecyclerView recyclerView;
    private TextView titleView;
    /**
     * Same list object the adapter was built with, so showMineCats refills it in place.
     */
    private ArrayList<MineCatInfo> remoteCats;

    private String tagsType;

    private Context context;

    private MineCatPresenter presenter;

    /**
     * Paired with remoteCats by index, not by cat_id: entry i of each is taken to be the same
     * category.
     */
    private ArrayList<MineCatInfo> selectedCats;
    private EditTagsAdapter adapter;

    /**
     * Category of the last customize tap, read in onActivityResult to decide where the new tag
     * goes.
     */
    private String currentCatId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(LayoutRes2.activityEditTags);
        StatusBarUtil.fitStatusBarLight(this);
        // initViews must come first because initData sets the title and the recycler. initData
        // must precede bindListeners, which uses the adapter it creates.
        initViews();
        initData();
        initPresenter();
        bindListeners();
    }

    private void initData() {
        remoteCats = new ArrayList<>();
        selectedCats = new ArrayList<>();
        Intent intent = getIntent();
        titleView.setText(StringRes2.editTagsTitle);
        // The caller must pass "LIST"; without it addAll gets null and throws
        // NullPointerException.
        ArrayList<MineCatInfo> list = (ArrayList) intent.getSerializableExtra("LIST");
        selectedCats.addAll(list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new EditTagsAdapter(context, remoteCats);
        adapter.setFilteredCategories(selectedCats);
        recyclerView.setAdapter(adapter);
    }

    public void initPresenter() {

        presenter = new MineCatPresenter(context);
        presenter.attachView(this);
        // tagsType is only forwarded to the customize screen.
        tagsType = getIntent().getStringExtra("TAGS_TYPE");
        presenter.loadMineCats();
    }

    public void initViews() {

        backButton = (ImageView) findViewById(IdRes2.ivBack);
        titleView = (TextView) findViewById(IdRes2.tvTitle);
        confirmButton = (TextView) findViewById(IdRes2.tvRight);
        confirmButton.setEnabled(false);
        confirmButton.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(IdRes2.rvTags);
    }

    @Override
    public void showMineCats(ArrayList<MineCatInfo> infos) {
        // A null or empty reply keeps whatever is shown.
        if (infos == null || infos.size() <= 0) {
            return;
        }
        remoteCats.clear();
        remoteCats.addAll(infos);
        // Put locally selected tags missing from the server list at the front of each category
        for (int i = 0; i < selectedCats.size(); i++) {
            ArrayList<MineTagInfo> tagList = selectedCats.get(i).sub_tag_list;
            // selectedCats must not have more entries than remoteCats, or get(i) throws.
            // remoteTags is the same list the insert below writes to, and each iterator is
            // finished before any insert.
            Collection<MineTagInfo> remoteTags = remoteCats.get(i).sub_tag_list;
            boolean exist = true;
            int index = 0;
            // index counts the tags inserted so far, so missing tags keep their order and are
            // matched by tag_name only: remote [A, B] and local [X, A, Y] give [X, Y, A, B].
            for (int j = 0; j < tagList.size(); j++) {
                exist = false;
                Iterator iterator = remoteTags.iterator();
                while (iterator.hasNext()) {
                    MineTagInfo remoteTag = (MineTagInfo) iterator.next();
                    if (remoteTag.tag_name.equals(tagList.get(j).tag_name)) {
                        exist = true;
                        break;
                    }

                }
                if (!exist) {
                    remoteCats.get(i).sub_tag_list.add(index, tagList.get(j));
                    index++;
                }
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        // Scroll target read from the "POSITON" extra, spelled as the caller must send it; 0 when
        // absent.
        int position = getIntent().getIntExtra("POSITON", 0);
        recyclerView.scrollToPosition(position);
    }

    public void bindListeners() {

        backButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8F));
        confirmButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8F));

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        adapter.setOnTagClickListener(new EditTagsAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(MineTagInfo tagInfo, int position, boolean isRemoved) {
                // Any tag click, whether it adds or removes, enables confirm.
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(context.getResources().getColor(ColorRes2.enabledText));
            }
        });

        adapter.setOnItemCustomizeClickListener(new EditTagsAdapter.OnTagCustomizeClickListener() {
            @Override
            public void onCustomizeClick(View v, int position, String catId) {
                // Remembered for onActivityResult, which handles request code 0 only.
                currentCatId = catId;
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("PAGETITLE", getString(StringRes2.customizeTagTitle));
                params.put("CUSTOMIZE_TYPE", tagsType);
                ActivityRouter.openForResult(context, ActivityRoutes.customizeTag, params, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled, and data must then carry "CUSTOMIZE".
        if (resultCode == RESULT_OK && requestCode == 0) {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(context.getResources().getColor(ColorRes2.enabledText));
            String tagName = data.getStringExtra("CUSTOMIZE");
            MineTagInfo tagInfo = new MineTagInfo();
            tagInfo.tag_name = tagName;
            // Custom tags get tag_id "0" and is_private 1 and belong to the category last tapped.
            tagInfo.tag_id = "0";
            tagInfo.is_private = 1;
            tagInfo.cat_id = currentCatId;

            int index = 0;
            boolean exist = false;
            for (int i = 0; i < remoteCats.size(); i++) {
                // The category is found by cat_id, but the tag also goes into selectedCats at the
                // same index i, relying on both lists sharing their order.
                if (currentCatId.equals(remoteCats.get(i).cat_id)) {
                    exist = false;
                    for (int j = 0; j < remoteCats.get(i).sub_tag_list.size(); j++) {
                        // Duplicates are judged by tag_name within that category only; a duplicate
                        // shows a toast and nothing is added.
                        if (remoteCats.get(i).sub_tag_list.get(j).tag_name.equals(tagName)) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        ToastUtils.show(context, "不能设置重复标签", Toast.LENGTH_SHORT);
                        return;
                    }
                    remoteCats.get(i).sub_tag_list.add(0, tagInfo);
                    selectedCats.get(i).sub_tag_list.add(0, tagInfo);
                    index = i;
                    break;
                }
            }
            // If no category matches currentCatId, nothing is added and row 0 is refreshed, since
            // index stays 0.
            adapter.setFilteredCategories(selectedCats);
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v == backButton) {
            onBackPressed();
        } else if (v == confirmButton) {
            Intent intent = getIntent();
            ArrayList<MineCatInfo> list = new ArrayList<>();
            // A new ArrayList holding the same category objects is put on the launching intent
            // under "LIST".
            list.addAll(selectedCats);
            intent.putExtra("LIST", list);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        // adapter is created in initData, so the check covers a create that ended before it.
        if (adapter != null) {
            adapter.release();
        }
        context = null;
    }
}
