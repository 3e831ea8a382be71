package com.elnenor.socialitylib.discovery;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ActivityRouter;
import app.router.ActivityRoutes;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.discovery.OpusLikeListInfo;
import com.elnenor.socialitylib.discovery.adapter.OpusLikeListAdapter;
import com.elnenor.socialitylib.discovery.presenter.OpusLikePresenter;
import com.elnenor.socialitylib.discovery.presenter.OpusLikeView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The users who liked one opus (art_id), 20 a page; scrolling to the end loads the page after
 * the last row's art_like_id.
 */
public class OpusLikeListActivity extends BaseActivity implements OpusLikeView {
    private final ArrayList<OpusDetailInfo.OpusUserinfo> users = new ArrayList<>();
    private OpusLikeListAdapter adapter;
    private OpusLikePresenter presenter;
    private int artId;
    private boolean loading;
    private boolean hasMore = true;

    public static void start(Context context, int artId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("art_id", artId);
        ActivityRouter.open(context, ActivityRoutes.routeKeyOpusLikeList, params);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        artId = getIntent().getIntExtra("art_id", 0);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OpusLikeListAdapter(this, users);
        adapter.setPageIn(OpusPageIn.OPUS_LIKE_LIST);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (!view.canScrollVertically(1) && hasMore && !loading && !users.isEmpty()) {
                    load(users.get(users.size() - 1).art_like_id, false);
                }
            }
        });
        setContentView(recyclerView);
        presenter = new OpusLikePresenter(this);
        presenter.attachView(this);
        load(0, true);
    }

    private void load(int cursor, boolean first) {
        loading = true;
        presenter.loadLikeList(artId, cursor, first);
    }

    @Override
    public void showLikeList(OpusLikeListInfo likeList) {
        loading = false;
        if (likeList == null || likeList.models == null || likeList.models.isEmpty()) {
            hasMore = false;
            return;
        }
        users.addAll(likeList.models);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLikeError(String errMsg) {
        loading = false;
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
