/*
 * Music search screen built entirely in code: a header with a rounded search field, a clear button
 * and a cancel label sits above a result list and an empty-state message. Each text edit is
 * debounced through a Handler and passed as a query to AudioListManager, whose listener switches
 * between the list and the empty message and submits the paged results to AudioAdapter. Tapping a
 * result resolves its duration, probing the file when needed, and finishes the host
 * VoicePickerActivity with it. onCreate creates the handler and loader before the view exists, and
 * the lifecycle methods pause, resume and release the loader and the adapter's playback.
 */
package com.elnenor.socialitylib.publishVoicePicker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ViewUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.publishVoicePicker.e.AudioItem;
import com.elnenor.socialitylib.publishVoicePicker.e.AudioListManager;
import com.elnenor.socialitylib.publishVoicePicker.helper.BackHandlerHelper;

import java.util.HashMap;
import java.util.Map;

public class SearchMusicFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView emptyView;
    private AudioAdapter adapter;

    private EditText searchInput;

    /**
     * Captured in onCreate. Item clicks cast it to VoicePickerActivity, so this fragment works
     * only when hosted there.
     */
    private Context hostActivity;
    private TextView cancelView;
    /**
     * Posts the debounced search on the thread that ran onCreate; the same handler is cleared on
     * every edit and in onDestroy.
     */
    private Handler handler;
    private AudioListManager musicLoader; //数据源

    private View createLayout(Context context){
        FrameLayout layout=new FrameLayout(context);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                ,FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(0xFFFFFFFF);
        // This height sets the header height, the search field's corner radius (height/2, giving
        // round ends) and the list's top margin. The list margin of height plus 20 matches the
        // header's own 20 top margin, so results start just below the header.
        int height= DisplayUtils.scalePx(70);
        RelativeLayout header=new RelativeLayout(getContext());
        //searchbar
        FrameLayout.LayoutParams headerParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                ,height);
        headerParams.topMargin= DisplayUtils.scalePx(20);
        layout.addView(header,headerParams);
        cancelView = new TextView(getContext());
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePicker();
            }
        });
        cancelView.setTextColor(0x66000000);
        cancelView.setText("取消");
        cancelView.setPadding(DisplayUtils.scalePx(27),0,DisplayUtils.scalePx(15),0);
        // A generated id lets the RelativeLayout rules place the search field and the clear button
        // to the left of the cancel label.
        cancelView.setId(View.generateViewId());
        RelativeLayout.LayoutParams cancelParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                ,RelativeLayout.LayoutParams.MATCH_PARENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(cancelView,cancelParams);
        // The inflated layout's root must be a VideoEditView, or this cast throws; that class
        // supplies the character filtering.
        searchInput = (VideoEditView) LayoutInflater.from(getContext()).inflate(ResourceIds.search_edit_text, null);
        searchInput.setGravity(Gravity.CENTER_VERTICAL);
        searchInput.setPadding(DisplayUtils.scaleSize(63),0,DisplayUtils.scaleSize(45),0);
        searchInput.setSingleLine();
        Drawable nav_up = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), DrawableIds.ic_search));
        // 设置图片的大小
        nav_up.setBounds(DisplayUtils.scaleSize((float) -18), 0, nav_up.getMinimumWidth() + DisplayUtils.scaleSize((float) -18), nav_up.getMinimumHeight());
        // 给textview设置左边图标
        // 可以设置四个方向的图标，textview.setCompoundDrawables(left, top, right, bottom);
        searchInput.setCompoundDrawables(nav_up, null, null, null);
        searchInput.setBackground(new RoundRectDrawable(0x1a666666,height/2));
        searchInput.setHint(StringRes2.search_music_hint);
        searchInput.setHintTextColor(0x3f666666);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        RelativeLayout.LayoutParams searchInputParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                ,RelativeLayout.LayoutParams.MATCH_PARENT);
        searchInputParams.leftMargin = DisplayUtils.scalePx(30);
        searchInputParams.addRule(RelativeLayout.LEFT_OF,cancelView.getId());
        header.addView(searchInput,searchInputParams);
        // Focusing the field and toggling the soft input opens the keyboard with the search field
        // ready for typing; onDestroy hides it again.
        searchInput.requestFocus();//获取焦点
        InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//软键盘已打开
        ImageView clearButton = new ImageView(getContext());
        clearButton.setPadding(DisplayUtils.scalePx(20),0,DisplayUtils.scalePx(21),0);
        clearButton.setScaleType(ImageView.ScaleType.CENTER);
        clearButton.setImageResource(DrawableIds.ic_search_clear);
        RelativeLayout.LayoutParams clearButtonParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                ,RelativeLayout.LayoutParams.MATCH_PARENT);
        // Also placed left of the cancel label, so the clear button sits over the right end of the
        // search field; the field's right padding leaves space at that end.
        clearButtonParams.addRule(RelativeLayout.LEFT_OF,cancelView.getId());
        header.addView(clearButton,clearButtonParams);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text goes through the watcher below, so it also schedules a load
                // with an empty query.
                searchInput.setText("");
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Dropping pending callbacks means a burst of edits runs only one search. Typing
                // "abc" quickly schedules three runs, cancels the first two, and calls load once
                // with "abc" 250 ms after the last key. The Editable is read when the runnable
                // runs, and trimming turns "  rock " into "rock".
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Jumps back to the top so the new results start from their first item.
                        recyclerView.scrollToPosition(0);
                        musicLoader.load(0,s.toString().trim());
                    }
                },250);
            }
        });
        FrameLayout.LayoutParams emptyViewParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                ,FrameLayout.LayoutParams.WRAP_CONTENT);
        // 可以设置四个方向的图标，textview.setCompoundDrawables(left, top, right, bottom);
        emptyView = new TextView(getContext());
        Drawable d = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), DrawableIds.ic_search_empty));
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        emptyView.setCompoundDrawablePadding(DisplayUtils.scalePx(30));
        emptyView.setVisibility(View.GONE);
        emptyView.setTextColor(0xff666666);
        emptyView.setText(StringRes2.search_music_empty);

        emptyViewParams.topMargin = height;
        emptyViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The margin that takes effect is 354 scaled pixels, which places the empty-state icon and
        // text well below the header.
        emptyViewParams.topMargin = DisplayUtils.scalePx(354);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        layout.addView(emptyView,emptyViewParams);

        FrameLayout.LayoutParams recyclerViewParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                ,FrameLayout.LayoutParams.MATCH_PARENT);
        recyclerViewParams.topMargin=height+DisplayUtils.scalePx(20);
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AudioAdapter(getContext());
        adapter.setOnItemClickListener(new AudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AudioItem item) {
                // A duration of 0 means unknown, so the file is probed with AVUtils. If the probe
                // also gives 0, a toast is shown and the picker stays open.
                if (item != null) {
                    long duration=item.getDuration();
                    if(duration==0){
                        AVInfo info=new AVInfo();
                        AVUtils.avInfo(item.getPath(),info,false);
                        duration=info.duration;
                    }
                    if(duration==0){
                        Toast.makeText(getContext(), StringRes2.music_duration_error, Toast.LENGTH_SHORT).show();
                    }else {
                        // Stores the resolved duration on the item so that the activity's result
                        // carries it.
                        item.setDuration(duration);
                        Map<String,Object> args=new HashMap<>();
                        args.put("music",item);
                        ((VoicePickerActivity) hostActivity).finishWithMusic(item);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        layout.addView(recyclerView,recyclerViewParams);
        return layout;
    }
    private AudioListManager.AudioListener mediaListener = new AudioListManager.AudioListener() {
        @Override
        public void onListChanged(@NonNull PagedList<AudioItem> list) {
            // A null or empty list hides the results and shows the empty-state message; any other
            // list does the reverse before being submitted.
            if (list == null || list.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.submitList(list);
            }
        }
    };

    /**
     * Delegates to BackHandlerHelper, the same path VoicePickerActivity.onBackPressed uses, but
     * ignores the result, so nothing here finishes the activity when no handler consumes it.
     */
    public void closePicker() {
        BackHandlerHelper.handleBackPressed(getActivity());
    }

    @Override
    public void onClick(View view) {
        closePicker();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The handler and loader must exist before createLayout runs, because the text watcher and
        // the list listener use them.
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        handler = new Handler();
        musicLoader = new AudioListManager(getContext());
        musicLoader.addMediaListener(mediaListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the tree from the host activity's context and does not use the inflater.
        return createLayout(hostActivity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending debounced search before the loader is released, so a late runnable
        // cannot call load on it.
        handler.removeCallbacksAndMessages(null);
        adapter.clear();
        musicLoader.removeMediaListener(mediaListener);
        musicLoader.release();
        ViewUtils.hideKeyboardFromContext(hostActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loading and preview playback stop while the fragment is not in front and restart in
        // onResume.
        musicLoader.pauseLoading();
        adapter.pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        musicLoader.resumeLoading();
        adapter.resumePlayback();
    }
}
