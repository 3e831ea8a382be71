/*
 * Shows the composition-line themes and lines through a CameraLineUI and keeps three pieces of
 * state in sync: themeIndex, lineOffset within the theme, and the global lineIndex, where
 * lineIndex = getResOffset(theme) + offset. onEnter and camera event 105 load data through
 * TeachLineCache. Results are posted to the main handler, and onEnter's load also restores the
 * selection stored in CameraConfig. UI callbacks change the selection, and theme changes are saved
 * back to CameraConfig. Leaving returns to the previous site, either with the chosen TeachLineRes
 * or with key_line_to 0. onPagePause detaches the event listener, pending posts and the cache
 * callback.
 */
package com.elnenor.camera.teacheline;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.prefs.PrefsStore;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventHub;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.CameraConfig;
import com.elnenor.camera.line.TeachLineCache;
import com.elnenor.camera.site.CameraLineSite;
import com.elnenor.camera.teacheline.widget.CameraLineUI;
import com.elnenor.camera21.R;
import com.elnenor.framework.IPageImpl;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;

import java.util.HashMap;

public class CameraLinePageV2 extends IPageImpl<CameraLineSite> {
    // region 构图线主题相关
    public int themeIndex = 0;
    /**
     * Position of the line inside the current theme.
     */
    protected int lineOffset = 0;
    /**
     * 是否可以删除构图线
     */
    private boolean canDeleteLine;
    public boolean canAddCustom;
    // endregion

    // region 构图线内容相关
    private boolean hasPendingLine = false;
    /**
     * Global index into TeachLineCache.teachLineList.
     */
    private int lineIndex = 0;

    private CameraLineUI lineView;
    private LineListener lineCallback;
    // endregion

    private boolean needsTip;
    private boolean dataLoaded;
    private boolean lineTipShown;
    /**
     * Reported through isBusy, so the UI can ignore input while a load is in flight.
     */
    private volatile boolean requesting;
    /**
     * Created without a looper argument, so it posts to the thread that constructs the page.
     */
    private Handler handler = new Handler();

    public CameraLinePageV2(Context context, BaseSite baseSite) {
        super(context, baseSite);
        showToastCentered(R.string.拍照_构图线_主页面);
        // The callback must exist before createLineView, which hands it to the view.
        createLineCallback();
        registerListeners();
        createLineView();
    }

    private void requestLines(final boolean isCameraResult) {
        // The page's hashCode identifies this request, so onPagePause can remove it with
        // removeCallback.
        TeachLineCache.preloadTeachLines(getContext(), SettingStorage.getAppUserMode(), this.hashCode(), new LineRequestCallback() {
            @Override
            public void onPreRequest() {
                // These callbacks are declared for a worker thread, so every state change is
                // posted to the handler.
                handler.post(() -> {
                    requesting = true;
                });
            }

            @Override
            public void onResult(final boolean success) {
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dataLoaded = success;
                            if (success) {
                                if (isCameraResult){
                                    // tips[0] is a stored theme id and tips[1] a line id. A
                                    // negative theme id resets everything to 0; a negative line id
                                    // keeps the theme and picks its first line, giving lineIndex =
                                    // getResOffset(theme).
                                    int[] tips = CameraConfig.getTeachlineIds(SettingStorage.getAppUserMode());
                                    if(tips != null){
                                        if(tips[0] < 0){
                                            themeIndex = 0;
                                            lineOffset = 0;
                                            lineIndex = 0;
                                        }else{
                                            themeIndex = TeachLineCache.findThemeIndex(tips[0]);
                                            lineOffset = tips[1] < 0 ? 0 : TeachLineCache.getResIndex(themeIndex, tips[1]);
                                            lineIndex = lineOffset + TeachLineCache.getResOffset(themeIndex);
                                        }
                                    }
                                }
                                refreshLineView();
                            }
                            // The error view is hidden after any result, success or failure.
                            if(lineView != null){
                                lineView.showError(false);
                            }
                            // Holding requesting for 300 ms more keeps isBusy true while the newly
                            // set data settles.
                            handler.postDelayed(() -> requesting = false, 300);
                        }
                    });
                }


            }
        });
    }

    private void openLinePage() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_line_to", 0);
        site.returnToPrevious(getContext(), params);
    }

    /**
     * An offset above 0 selects that item in the more-line list; 0 only shows the theme.
     */
    private void applyLineOffset(int theme, int offset) {
        lineOffset = offset;
        if (offset > 0) {
            lineView.moreLine.selectItem(theme, offset);
        } else {
            lineView.moreLine.setMoreLine(theme);
        }
    }

    private void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
        lineView.pageLine.setLine(lineIndex);
    }

    private void onLineChanged(int lineIndex) {
        int cur = this.lineIndex;
        if (!TeachLineCache.isSameTheme(lineIndex, cur)) {
            int newTheme = themeIndex;
            if (lineIndex >= cur) {
                ++newTheme;
            } else {
                --newTheme;
            }
            setThemeIndex(newTheme);
            applyLineOffset(newTheme, 0);
        }
        this.lineIndex = lineIndex;
    }

    private void setThemeIndex(int themeIndex) {
        applyThemeAndOffset(themeIndex, 0);
    }

    /**
     * Saves to CameraConfig only when the theme actually changes, so re-applying the same theme
     * writes nothing.
     */
    private void applyThemeAndOffset(int themeIndex, int lineOffset) {
        if (themeIndex != this.themeIndex) {
            saveLineSelection(themeIndex, lineOffset);
        }
        this.themeIndex = themeIndex;
        lineView.themeLine.setTheme(themeIndex);
    }

    private void hideTip() {
        if (needsTip) {
            needsTip = false;
            // needsTip was just set false, so this always stores "1".
            PrefsStore.putString(getContext(), "camera_line_tip_anm", needsTip ? "0" : "1");
            PrefsStore.getInstance().save(getContext());
            if(lineView != null){
                lineView.pageLine.setFacesTipsShown(false);
            }
        }
    }

    private void registerListeners() {
        DisplayUtils.init(getContext());
        EventHub.addListener(eventListener);
        needsTip = false;
    }

    private void createLineCallback() {
        if (lineCallback == null) {
            lineCallback = new LineListener() {
                @Override
                public void onThemeSelected(int lineIndex) {
                    hideLineTip(false);
                    onLineChanged(lineIndex);
                }

                @Override
                public void onScrolled(int scrollOffset, int themeIndex) {

                }

                @Override
                public void onBackClicked() {
                    onBack();
                }

                @Override
                public void onMoreLineToggled(boolean visible) {
                    if (visible) {
                        showToastCentered(R.string.拍照_构图线_更多构图线);
                    } else {
                        showToastLong(R.string.拍照_构图线_更多构图线);
                    }
                }

                @Override
                public boolean isBusy() {
                    // Busy while the more-line list scrolls or a request is in flight.
                    return lineView.moreLine.isScrolling() || requesting;
                }

                @Override
                public void onLineTapped() {
                    hideTip();
                    toggleLineVisibility();
                }

                @Override
                public void onLineItemClicked(View view, int themeIndex, int index) {
                    navigateToLineEdit(themeIndex, index);
                }

                @Override
                public void onAnimationEnd(boolean isExpanded) {}

                @Override
                public void onThemeItemClicked(View view, int index) {
                    setThemeAndLine(index);
                }

                @Override
                public void onThemeChanged(int themeIndex) {
                    if(themeIndex != CameraLinePageV2.this.themeIndex){
                        setThemeIndex(themeIndex);
                        setLineIndex(TeachLineCache.getResOffset(themeIndex));
                    }
                }

                @Override
                public void onLineAdjustDone(boolean isTransparent) {
                    // Converts the global index back into an offset within the current theme
                    // before saving.
                    saveLineSelection(themeIndex, lineIndex - TeachLineCache.getResOffset(themeIndex));
                    useSelectedLine();
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                }
            };
        }
    }

    private void createLineView() {
        lineView = new CameraLineUI(getContext());
        lineView.setCallback(lineCallback);
        lineView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(lineView);
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        EventHub.removeListener(eventListener);
        showToastLong(R.string.拍照_构图线_主页面);
        if(lineView != null){
            lineView.recycle();
        }
        if(handler != null){
            // Drops pending result posts and the delayed requesting reset, so no view updates run
            // after pause.
            handler.removeCallbacksAndMessages(null);
        }
        TeachLineCache.removeCallback(this.hashCode());
    }

    private EventHub.HubListener eventListener = this::onCameraEvent;

    private void onCameraEvent(int type, Object[] args) {
        switch (type) {
            // A reload from event 105 passes false, so it refreshes the lists but does not restore
            // the stored selection.
            case 105:
                requestLines(false);
                break;
        }
    }


    private void resetLine() {
        hideLineTip(true);
        openLinePage();
    }

    private void refreshLineView() {
        if(lineView != null){
            lineView.pageLine.setFacesTipsShown(needsTip);
            lineView.themeLine.setData(TeachLineCache.themeList);
            lineView.pageLine.setData(TeachLineCache.hotList);
            lineView.moreLine.setData(TeachLineCache.teachLineGroups);

            // The page line is hidden and the UI expanded before the saved selection is applied to
            // all three lists.
            lineView.pageLine.setVisibility(GONE);
            lineView.setExpanded(true, false);
            applyThemeLineOffset(themeIndex, lineIndex, lineOffset);
        }

    }

    private void hideLineTip(boolean instant) {
        if (lineTipShown) {
            lineTipShown = false;
            if (instant) {
                lineView.pageLine.showLineTip(lineIndex, false);
            }
        }
    }

    private void saveLineSelection(int themeIndex, int lineOffset) {
        AppUserMode userMode = SettingStorage.getAppUserMode();
        int themeId = TeachLineCache.getThemeIdAt(themeIndex);
        int lineId = TeachLineCache.getResId(themeIndex, lineOffset);
        CameraConfig.setTeachlineTid(themeId, userMode);
        CameraConfig.setTeachlineId(lineId, userMode);
        CameraConfig.getInstance().save(getContext());
    }

    /**
     * Order matters: the theme is applied first, which may save the selection, then the line, then
     * the more-line offset.
     */
    private void applyThemeLineOffset(int themeIndex, int lineIndex, int lineOffset) {
        applyThemeAndOffset(themeIndex, lineOffset);
        setLineIndex(lineIndex);
        applyLineOffset(themeIndex, lineOffset);
    }

    private void toggleLineVisibility() {
        // The tip flag flips only when showLineTip returns true; on false, the state stays as it
        // was.
        boolean visible = lineTipShown ? lineView.pageLine.showLineTip(lineIndex, false) : lineView.pageLine.showLineTip(lineIndex, true);
        if (visible) {
            lineTipShown = !lineTipShown;
        }
    }

    /**
     * @param lineThemeIndex 主题index
     * @param lineIndex line index
     */
    public void navigateToLineEdit(int lineThemeIndex, int lineIndex) {
        HashMap<String, Object> params = new HashMap<>();
        // lineIndex goes under key_position and the theme under key_theme_position for the opened
        // page.
        params.put("key_position", lineIndex);
        params.put("key_theme_position", lineThemeIndex);
        params.put("key_is_can_delete_line", canDeleteLine);
        site.openLineImageBig(getContext(), params);
    }

    private void useSelectedLine() {
        // Nothing happens when the list is missing, the index is out of range or the entry is
        // null.
        if (TeachLineCache.teachLineList != null && lineIndex >= 0 && lineIndex < TeachLineCache.teachLineList.size()) {
            TeachLineRes res = TeachLineCache.teachLineList.get(lineIndex);
            if (res != null) {
                showToast(R.string.拍摄页_构图线_点击立即使用该构图);
                HashMap<String, Object> params = new HashMap<>();
                params.put("key_line_to", 1);
                params.put("key_select_line", res);
                site.returnToPrevious(getContext(), params);
            }
        }
    }

    private void setThemeAndLine(int themeIndex) {
        // Choosing a theme jumps to its first line, with offset 0.
        int lineIndex = TeachLineCache.getResOffset(themeIndex);
        applyThemeLineOffset(themeIndex, lineIndex, 0);
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        if(params != null){
            String canAddCustomKey = "key_is_can_add_custom";
            Object o = params.get(canAddCustomKey);
            // Only Boolean values are read; a missing key or any other type keeps the current
            // value.
            if(o instanceof Boolean){
                canAddCustom = (boolean)o;
            }


            String canDeleteLineKey = "key_is_can_delete_line";
            o = params.get(canDeleteLineKey);
            if(o instanceof Boolean){
                canDeleteLine = (boolean)o;
            }
        }

        if(lineView != null){
            // The error state shows until onResult hides it.
            lineView.showError(true);
        }
        requestLines(true);
    }

    @Override
    public void onBack() {
        // Back always returns with key_line_to 0, clearing the tip first.
        resetLine();
    }

    @Override
    public void onNotify(int eventId, HashMap<String, Object> data) {
        super.onNotify(eventId, data);
        switch (eventId) {
            case 45:
                data.containsKey("key_refresh_mine_line");
                break;
        }
    }

    @Override
    public boolean onPageResult(int siteId, int resultCode, Intent data) {
        return super.onPageResult(siteId, resultCode, data);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
