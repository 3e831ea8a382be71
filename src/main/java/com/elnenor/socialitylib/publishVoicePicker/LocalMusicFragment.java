/*
 * Voice-picker screen listing local audio. It builds its views in code: a header with back button
 * and title, a search box, an empty-state label, and a RecyclerView backed by AudioAdapter.
 * onCreate shows a loading dialog and creates the AudioListManager. onViewCreated registers
 * loadListener and starts loading, and each delivered list dismisses the dialog, switches between
 * the list and the empty state, and goes to the adapter. Choosing an item resolves its duration
 * and passes the item to VoicePickerActivity.finishWithMusic, while back passes null. Lifecycle
 * callbacks pause, resume and release both the loader and the adapter's preview player.
 */
package com.elnenor.socialitylib.publishVoicePicker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.StringRes2;
import app.res.StyleIds;
import app.dialog.ViewUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.publishVoicePicker.e.AudioItem;
import com.elnenor.socialitylib.publishVoicePicker.e.AudioListManager;

import java.util.HashMap;

public class LocalMusicFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private AudioAdapter adapter;
    private LoadingDialog loadingDialog;
    private AudioListManager musicLoader;
    private Context activity;
    private TextView emptyView;
    private TextView searchBox;

    private AudioListManager.AudioListener loadListener = new AudioListManager.AudioListener() {
        @Override
        public void onListChanged(@NonNull PagedList<AudioItem> newList) {
            // The dialog is shown in onCreate and closed by the first list that arrives, empty or
            // not.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Null is still checked despite the annotation. An empty result hides the list and
            // also the search box, leaving only the empty-state label.
            if (newList == null || newList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                searchBox.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                adapter.submitList(newList);
            }
        }
    };
    private FrameLayout headerContainer;

    private void openSearch() {
        SearchMusicFragment fragment = new SearchMusicFragment();
        start3(fragment, null);
    }

    private View createContentView(Context context) {
// set root
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.WHITE);

// set header
        headerContainer = new FrameLayout(getContext());
        int headerheight = DisplayUtils.scaleSize(80);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerheight);
        root.addView(headerContainer, params);

//back
        backButton = new ImageView(getContext());
        backButton.setOnClickListener(this);
        backButton.setImageResource(DrawableIds.back_icon);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.leftMargin = ViewUtils.dpToPx(context, 10);
        backButton.setLayoutParams(params);
        headerContainer.addView(backButton);

//title
        TextView titleView = new TextView(getContext());
        titleView.setText("\u9009\u62e9\u97f3\u9891");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        titleView.setLayoutParams(params);
        titleView.setTextColor(Color.BLACK);
        headerContainer.addView(titleView, params);

// set search
        int searchHeight = DisplayUtils.scaleSize(80);
        searchBox = new TextView(getContext());
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        searchBox.setPadding(DisplayUtils.scaleSize(45f), 0, DisplayUtils.scaleSize(63f), 0);
        searchBox.setSingleLine();
        Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), DrawableIds.search_icon));
        // The left bound is shifted by scaleSize(-18) while the intrinsic width is kept, so the
        // icon draws that much further left inside the box's 45-unit left padding.
        drawable.setBounds(DisplayUtils.scaleSize(-18f), 0, drawable.getMinimumWidth() + DisplayUtils.scaleSize(-18f), drawable.getMinimumHeight());
        searchBox.setCompoundDrawables(drawable, null, null, null);
        // A corner radius of half the height gives the box fully rounded ends.
        searchBox.setBackground(new RoundRectDrawable(0x1A666666, searchHeight / 2));
        searchBox.setHint(StringRes2.search_hint);
        searchBox.setHintTextColor(0x3F666666);
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, searchHeight);
        params.leftMargin = DisplayUtils.scaleSize(30);
        params.rightMargin = DisplayUtils.scaleSize(30);
        params.topMargin = headerheight;
        root.addView(searchBox, params);

        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the selection pauses any preview before the search screen opens.
                adapter.clearSelection();
                openSearch();
            }
        });

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), DrawableIds.empty_music));
        emptyView = new TextView(getContext());
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        emptyView.setCompoundDrawablePadding(DisplayUtils.scaleSize(30));
        emptyView.setVisibility(View.GONE);
        emptyView.setTextColor(0xFF666666);
        emptyView.setText(StringRes2.no_music);
        params.topMargin = searchHeight;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // The empty label is horizontally centered at a fixed scaled offset from the top. The
        // topMargin assigned last is the one the layout uses.
        params.topMargin = DisplayUtils.scaleSize(354);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        root.addView(emptyView, params);

// set audio list
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The list starts below the header and the search box plus a scaled gap of 20. With both
        // heights at scaleSize(80), that is 80 + 80 + 20 in scaled units.
        params.topMargin = headerheight + searchHeight + DisplayUtils.scaleSize(20);
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created with the view, and onDestroy, onPause and onResume use it. They
        // therefore assume the view was built.
        adapter = new AudioAdapter(getContext());

        adapter.setOnItemClickListener(new AudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AudioItem item) {
                // A null item comes from a placeholder row and is ignored.
                if (item != null) {
                    long duration = item.getDuration();
                    // A stored duration of 0 means unknown, so the file is probed through
                    // AVUtils.avInfo. If it is still 0, the item is rejected with a toast.
                    // Otherwise the resolved duration is written back into the item before it is
                    // returned.
                    if (duration == 0) {
                        AVInfo info = new AVInfo();
                        AVUtils.avInfo(item.getPath(), info, false);
                        duration = info.duration;
                    }
                    if (duration == 0) {
                        Toast.makeText(getContext(), StringRes2.invalid_audio, Toast.LENGTH_SHORT).show();
                    } else {
                        item.setDuration(duration);
                        HashMap<String, Object> results = new HashMap<>();
                        results.put("music", item);
                        ((VoicePickerActivity) activity).finishWithMusic(item);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, params);
        return root;
    }

    private ImageView backButton;

    @Override
    public void onClick(View v) {
        // Returning null tells the host activity that nothing was chosen.
        if (v == backButton) {
            ((VoicePickerActivity) activity).finishWithMusic(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to VoicePickerActivity on selection and on back, so this fragment must
        // be hosted by that activity.
        activity = getActivity();
        // Created and shown before any view exists. It is dismissed by the first list callback, or
        // in onDestroy if no list ever arrived.
        loadingDialog = new LoadingDialog(activity, StyleIds.loading_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("");
        loadingDialog.show();
        musicLoader = new AudioListManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released and loadListener removed before the loader is released, so no
        // list callback reaches views after teardown.
        adapter.clear();
        musicLoader.removeMediaListener(loadListener);
        musicLoader.release();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ViewUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loading and preview playback pause together. On resume, the preview restarts only if a
        // selection still exists.
        musicLoader.pauseLoading();
        adapter.pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        musicLoader.resumeLoading();
        adapter.resumePlayback();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is registered before load is called, so the first result cannot be missed,
        // and the views it touches already exist by this point.
        musicLoader.addMediaListener(loadListener);
        musicLoader.load(0, null);
    }
}
