/*
 * Shows the selectable background colors in a four-column grid and applies the picked color at
 * once to the avatar preview, the header view and the shared config. The host must call setData
 * before the view is created, because onViewCreated builds the adapter from the context,
 * backgrounds, config and header view stored there. setSelectedIndex is read at that point as the
 * initial selection, and refreshAdapter only redraws once the adapter exists.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.stat.StatHelper;

import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.mine.MineAvatarInfo;
import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;
import com.elnenor.socialitylib.mineedit.adapter.ColorAvatarAdapter;
import com.elnenor.socialitylib.ui.widget.MagicsHeaderView;

import java.util.List;

/**
 * @Description 背景颜色Fragment
 */
public class ColorFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private Context context;
    private ColorAvatarAdapter adapter;
    private List<RegisterAvatarInfo.Background> backgrounds;
    /**
     * Position highlighted when the adapter is built; changes made after onViewCreated are not
     * passed on to the adapter.
     */
    private int selectedIndex;
    private MineAvatarInfo.Config config;
    private MagicsHeaderView headerView;

    private void bindViews(View view) {
        recyclerView = view.findViewById(IdRes2.color_recycler);
    }

    private void initAdapter() {
        (adapter = new ColorAvatarAdapter(context, backgrounds, new ColorAvatarAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int color, int position) {
                // 背景色
                getActivity().findViewById(IdRes2.avatar_background).setBackgroundColor(color);
                headerView.setBgColor(color);
                // 背景色值
                String s = Integer.toHexString(backgrounds.get(position).getColor()).substring(2);
                config.setBg(s);
            }
        })).setSelectedPosition(selectedIndex);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setData(Context context, List<RegisterAvatarInfo.Background> backgrounds, MineAvatarInfo.Config config, MagicsHeaderView headerView) {
        this.backgrounds = backgrounds;
        this.context = context;
        this.config = config;
        this.headerView = headerView;
    }

    public void setSelectedIndex(int index) {
        // Logs a statistics event on every call, before the index is stored.
        StatHelper.onEventRes(getContext(), StringRes2.stat_avatar_color);
        this.selectedIndex = index;
    }

    public void refreshAdapter() {
        // Guards calls made before onViewCreated, when no adapter exists yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.fragment_color, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initAdapter();
    }
}
