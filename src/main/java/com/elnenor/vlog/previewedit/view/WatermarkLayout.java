/*
 * Builds a bottom sheet in code where the user picks a video watermark style and types the name it
 * shows, and reports each change through WatermarkListener. The host must call bindData before
 * anything else, then drives the sheet with setEditorShown, refreshSelection, restoreOnBack and
 * handleActivityResult. Typed text passes through a width-counting watcher that trims it and
 * mirrors it into a read-only TextView. List taps go through the adapter listener, which may first
 * load a cartoon avatar bitmap with Glide. Edits stay in inputText and the adapter until the
 * toolbar's finish action writes them to VLogSettingsStore; cancel or back restores the stored
 * values instead.
 */
package com.elnenor.vlog.previewedit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.KeyboardUtils;
import app.dialog.ViewUtils;
import app.prefs.PrefsStore;
import app.stat.StatHelper;
import app.ui.marker.Marker;

import cn.garmevio.resource.ResItem;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.R;
import com.elnenor.framework.ModuleBaseActivity;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.ViewWatermarkList;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.setting.WatermarkType;
import com.elnenor.setting.adapter.VideoWaterMarkRecyclerAdapter;
import com.elnenor.socialitylib.chat.listener.SoftKeyBoardListener;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.data.VLogSettingsStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The view must be created with an Activity context, because the keyboard attach, getActivity and
 * the status call all cast the context.
 */
public class WatermarkLayout extends FrameLayout {
    /**
     * The cap is counted in wide characters, but the watcher measures in half-width units, so the
     * real budget is twice this: 18 units.
     */
    private static int maxInputLength = 9;

    private WatermarkListener watermarkListener;
    private VideoWaterMarkRecyclerAdapter adapter;
    /**
     * True while a slide animation runs. During that time onFinish returns at once and
     * restoreOnBack consumes the press without acting, so a second close cannot start mid-slide.
     */
    private boolean animating = false;
    /**
     * Set only by bindData. Several methods use it without a null check, so bindData must run
     * first.
     */
    private VLogSettingsStore watermarkData;
    private Marker stubCallback;
    private RelativeLayout tipsView;
    /**
     * Read from the settings in bindData and cleared on the first show, so the cartoon tip is
     * scheduled at most once per bind.
     */
    private boolean showTipsOnOpen = false;
    /**
     * Holds the name being edited. It can differ from the stored key in watermarkData until
     * onFinish saves it; restoreOnBack and refreshSelection reload it from there.
     */
    private String inputText;
    private boolean keyboardShown = false;
    /**
     * -1 means no keyboard height has been measured yet; in that case showNameEditor uses a
     * height-based estimate instead.
     */
    private int savedBottomMargin = -1;
    private VideoWaterMarkRecyclerAdapter.VideoWaterSelectListener selectListener;
    private PreviewEditToolbar.ToolbarListener toolbarListener;
    /**
     * When SoftKeyBoardListener reports a keyboard change, this moves the panel by changing its
     * bottom margin and forwards the change to the host.
     */
    SoftKeyBoardListener.OnSoftKeyBoardChangeListener keyboardListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        // Posted rather than called directly, so it runs after the layout change. The cast
        // requires the context to be a ModuleBaseActivity.
        private void applyStatus() {
            ((ModuleBaseActivity) getContext()).applyStatus(8, true);
        }

        @Override
        public void keyBoardShown(int height) {
            // Puts the panel back at the bottom, switches to the read-only name view with the
            // toolbar and list restored, and reports false to the host.
            keyboardShown = false;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panelLayout.getLayoutParams();
            params.bottomMargin = 0;
            panelLayout.setLayoutParams(params);
            showNameDisplay();
            notifyKeyboardChanged(false);
            post(this::applyStatus);
        }

        @Override
        public void keyBoardHidden(int height) {
            keyboardShown = true;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panelLayout.getLayoutParams();
            // Worked example: a keyboard height of 800 with getRealPixel(164) at 246 gives 554.
            // The navigation bar height is added on top of that on API 20 and up.
            params.bottomMargin = KeyboardUtils.getKeyboardHeight(getActivity()) - DisplayUtils.getRealPixel(164);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                params.bottomMargin += DisplayUtils.getNavigationBarHeight(getActivity());
            }
            // Kept so showNameEditor can lift the panel immediately the next time, before any
            // keyboard callback arrives.
            savedBottomMargin = params.bottomMargin;
            panelLayout.setLayoutParams(params);
            notifyKeyboardChanged(true);
        }
    };
    private EditText inputEditText;
    private PreviewEditToolbar toolbar;
    private View divider;
    private LinearLayout panelLayout;
    private FrameLayout nameContainer;
    private TextView nameView;
    private TextView styleLabel;
    private RecyclerView styleList;
    private TextView remainCountView;
    // Wide and emoji chars count as two units; the name is limited to maxInputLength wide chars.
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Detached while the text is rewritten below, so setText does not re-enter this
            // method. Every exit path attaches it again.
            inputEditText.removeTextChangedListener(this);
            CharSequence content = s;
            int limit = maxInputLength * 2;
            int length = 0;
            int repeat = 0;
            int trim = -1;

            // Walks every char, adding 2 for wide or emoji chars and 1 otherwise, and records in
            // trim the first index whose char pushes length past the limit. For example, ten CJK
            // chars reach 20 at index 9, so trim is 9 and nine chars are kept.
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (ViewUtils.isMultiByteChar(c)) {
                    length = length + 2;
                } else if (ViewUtils.isEmojiChar(c)) {
                    length = length + 2;
                    // repeat counts emoji chars. On the third one, and every second one after, if
                    // less than 2 units remain after adding it, the text is cut before it and the
                    // method returns. For example, 12 letters then three emoji chars: the third
                    // sits at index 14 with length 18, 18 - 18 is 0, so 14 chars are kept and the
                    // count shows 0 left.
                    if (repeat == 2) {
                        if (limit - length < 2) {
                            CharSequence fixed = s.subSequence(0, i);
                            inputEditText.setText(fixed);
                            inputEditText.setSelection(inputEditText.getText().length());
                            inputEditText.addTextChangedListener(this);
                            onInputChanged(fixed);
                            updateRemainCount(length);
                            return;
                        }
                        repeat = 0;
                    }
                    repeat++;
                } else {
                    length = length + 1;
                }
                if (length > limit && trim == -1) {
                    trim = i;
                }
            }

            if (length > limit) {
                // When the last char of the whole text is an emoji char, the cut point moves back
                // one more char. For example, 17 letters then a two-char emoji give trim 17,
                // lowered to 16, so 16 letters are kept.
                if (s.length() > 0 && ViewUtils.isEmojiChar(s.charAt(s.length() - 1))) {
                    trim--;
                    content = s.subSequence(0, trim);
                } else {
                    content = s.subSequence(0, trim);
                }
                inputEditText.setText(content);
                inputEditText.setSelection(inputEditText.getText().length());
            }

            // Runs whether or not text was trimmed. length here is the untrimmed total, which
            // updateRemainCount clamps. Empty text gives length 0, an empty name and 9 left.
            onInputChanged(content);
            updateRemainCount(length);
            inputEditText.addTextChangedListener(this);
        }
    };

    public WatermarkLayout(@NonNull Context context) {
        super(context);
        // Listeners are built first because initViews hands toolbarListener to the toolbar;
        // swapping the two calls would give the toolbar null.
        initListeners(context);
        initViews(context);
    }

    private void initListeners(Context context) {
        // Handles taps from the adapter; every path first removes the cartoon tip.
        selectListener = new VideoWaterMarkRecyclerAdapter.VideoWaterSelectListener() {
            @Override
            public void onDownloadRequested(WatermarkItem item, View anchor) {
                setTipsVisible(false);

                // With no cartoon avatar the user is sent to login with request code 65288, whose
                // result comes back through handleActivityResult. With an avatar but an empty
                // token, avatar registration starts instead.
                if (!SettingStorage.hasCartoonAvatar()) {
                    LoginActivitySite.openLoginActivity(getContext(), "social_login",
                            "normal", null, false, 65288);
                } else {
                    String token = SettingStorage.getUserToken();
                    if (TextUtils.isEmpty(token)) {
                        SocialLaunchHelper.startRegisterAvatar(getContext());
                    } else {
                        // The item first holds the token string and is marked selectable. Glide
                        // then swaps in the decoded bitmap if it is not recycled. The item is not
                        // applied here, only on a later onItemSelected.
                        item.showRes = token;
                        item.setSelectable(true);
                        loadBitmap(getContext(), (String) item.showRes, new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (!resource.isRecycled()) {
                                    item.showRes = resource;
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
                        scrollToView(anchor);
                    }
                }
            }

            @Override
            public void onItemSelected(WatermarkItem item, View anchor) {
                setTipsVisible(false);
                // A cartoon item holds either a ready Bitmap, which is applied at once, or a token
                // String, which is refreshed to the current user token and loaded first. An empty
                // string does nothing. Items of other types are applied immediately.
                if (item.type == WatermarkType.cartoon) {
                    if (item.showRes instanceof Bitmap) {
                        applySelectedWatermark(item);
                        scrollToView(anchor);
                    } else if (item.showRes instanceof String) {
                        if (!TextUtils.isEmpty((String) item.showRes)) {
                            if (!item.showRes.equals(SettingStorage.getUserToken())) {
                                item.showRes = SettingStorage.getUserToken();
                            }

                            loadBitmap(getContext(), (String) item.showRes, new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (!resource.isRecycled()) {
                                        item.showRes = resource;
                                        // Applied only once the bitmap exists, so the host
                                        // receives the cartoon item holding a Bitmap rather than a
                                        // string.
                                        applySelectedWatermark(item);
                                        scrollToView(anchor);
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                        }
                    }
                } else {
                    scrollToView(anchor);
                    applySelectedWatermark(item);
                }
            }
        };
        toolbarListener = new PreviewEditToolbar.ToolbarListener() {
            @Override
            public void onFinish() {
                // Ignored while animating. Otherwise it saves the edited name and the selected
                // item's id, not its list position, to watermarkData, then slides the panel out.
                if (animating) {
                    return;
                }

                watermarkData.setStoredKey(inputText);
                WatermarkItem item = adapter.getItem(adapter.getSelectedPosition());
                if (item != null) {
                    watermarkData.setSelectedIndex(item.id);
                }

                setEditorShown(false, true);
                if (watermarkListener != null) {
                    watermarkListener.onClose();
                }
            }

            @Override
            public void onCancel() {
                // Reverts to the stored name and item exactly as the back key does.
                restoreOnBack();
                StatHelper.onEventRes(getContext(), R.string.vlog生成页_视频水印_退出视频水印);
            }
        };
        stubCallback = new Marker() {
        };
    }

    private void initViews(Context context) {
        panelLayout = new LinearLayout(getContext());
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        panelLayout.setBackgroundColor(0xFFFFFFFF);
        // Panel height 424 equals toolbar 99 plus divider 1 plus content 324, all in the same
        // scaled units; the panel is anchored to the bottom of this frame.
        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(424));
        panelParams.gravity = Gravity.BOTTOM;
        this.addView(panelLayout, panelParams);

        toolbar = new PreviewEditToolbar(getContext(), R.string.preview_edit_watermark_title);
        toolbar.setPreviewEditToolbarListen(toolbarListener);
        LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(99));
        panelLayout.addView(toolbar, toolbarParams);

        divider = new View(getContext());
        divider.setBackgroundColor(0xFFF0F0F0);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(1));
        panelLayout.addView(divider, dividerParams);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(324));
        panelLayout.addView(contentLayout, contentParams);

        // Holds the label and the remaining-count text, and is visible only while the name is
        // being edited.
        nameContainer = new FrameLayout(context);
        nameContainer.setVisibility(View.GONE);
        LinearLayout.LayoutParams nameContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameContainerParams.topMargin = DisplayUtils.getRealPixel(38);
        nameContainerParams.leftMargin = DisplayUtils.getRealPixel(30);
        nameContainerParams.rightMargin = DisplayUtils.getRealPixel(30);
        contentLayout.addView(nameContainer, nameContainerParams);

        TextView youNameLabel = new TextView(context);
        youNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        youNameLabel.setText(getResources().getString(R.string.video_viewWaterMark_youName));
        youNameLabel.setTextColor(0xFF7F7F7F);
        youNameLabel.setAlpha(0.7f);
        FrameLayout.LayoutParams youNameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        youNameParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        nameContainer.addView(youNameLabel, youNameParams);

        remainCountView = new TextView(context);
        remainCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // Starts with the label text and is replaced by updateRemainCount on the first text
        // change.
        remainCountView.setText(getResources().getString(R.string.video_viewWaterMark_youName));
        remainCountView.setTextColor(0xFF7F7F7F);
        remainCountView.setAlpha(0.7f);
        FrameLayout.LayoutParams remainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        remainParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        nameContainer.addView(remainCountView, remainParams);

        FrameLayout inputContainer = new FrameLayout(context);
        LinearLayout.LayoutParams inputContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getRealPixel(100));
        inputContainerParams.leftMargin = DisplayUtils.getRealPixel(30);
        inputContainerParams.rightMargin = DisplayUtils.getRealPixel(30);
        inputContainerParams.topMargin = DisplayUtils.getRealPixel(20);
        contentLayout.addView(inputContainer, inputContainerParams);

        // nameView and inputEditText fill the same container. showNameDisplay and showNameEditor
        // switch which one is visible, and tapping nameView opens the editor.
        nameView = new TextView(context);
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        nameView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        nameView.setSingleLine(true);
        nameView.setTextColor(Color.parseColor("#797979"));
        nameView.setBackgroundResource(R.drawable.video_name_shape);
        nameView.setPadding(DisplayUtils.getRealPixel(30), 0, 0, 0);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameEditor();
            }
        });
        inputContainer.addView(nameView, nameParams);

        inputEditText = new EditText(context);
        FrameLayout.LayoutParams inputParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        inputEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        inputEditText.setSingleLine(true);
        inputEditText.setTextColor(Color.BLACK);
        inputEditText.setTextColor(context.getResources().getColor(R.color.black));
        inputEditText.setHintTextColor(Color.parseColor("#797979"));
        // The watcher is attached before any text is set, so every setInputText call also goes
        // through trimming and dispatch.
        inputEditText.addTextChangedListener(textWatcher);
        inputEditText.setBackgroundResource(R.drawable.video_name_shape);
        inputEditText.setPadding(DisplayUtils.getRealPixel(30), 0, 0, 0);
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // INVISIBLE rather than GONE, so the editor keeps its place in the shared container while
        // nameView is shown.
        inputEditText.setVisibility(View.INVISIBLE);
        inputContainer.addView(inputEditText, inputParams);

        styleLabel = new TextView(context);
        styleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        styleLabel.setText(getResources().getString(R.string.video_viewWaterMark_WaterMarkStyle));
        styleLabel.setGravity(Gravity.CENTER);
        styleLabel.setTextColor(0xFF7F7F7F);
        styleLabel.setAlpha(0.7f);
        styleLabel.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams styleLabelParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        styleLabelParams.topMargin = DisplayUtils.getRealPixel(17);
        styleLabelParams.leftMargin = DisplayUtils.getRealPixel(30);
        contentLayout.addView(styleLabel, styleLabelParams);

        styleList = new RecyclerView(context);
        styleList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Starting a drag hides the cartoon tip; the settling and idle states leave it alone.
        styleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    setTipsVisible(false);
                }
            }
        });
        LinearLayout.LayoutParams styleListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(styleList, styleListParams);

        // Casts the context to Activity, so this view cannot be built from a non-Activity context.
        SoftKeyBoardListener.attach((Activity) context, keyboardListener);
    }

    private void showTips() {
        setTipsVisible(true);
    }

    private void hideTips() {
        setTipsVisible(false);
    }

    /**
     * Deferred with post, so the tip is removed after the current click callback returns.
     */
    private void onTipsClicked(View view) {
        view.post(() -> hideTips());
    }

    /**
     * Decodes to at most 256 by 256 and caches both source and result on disk. The target is
     * called back later, not during this call.
     */
    private void loadBitmap(Context context, String resourcePath, CustomTarget<Bitmap> target) {
        Glide.with(context)
                .asBitmap()
                .load(resourcePath)
                .override(256, 256)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(target);
    }

    /**
     * Finds the item with id 100000, sets its new badge flag and redraws only that row. It does
     * nothing before bindData or when the item is absent.
     */
    private void updateCartoonState(boolean hasAvatar) {
        if (watermarkData != null && watermarkData.getSettings() != null) {
            WatermarkItem item = watermarkData.getSettings().findItemById(100000);
            if (item != null) {
                item.setNewBadge(hasAvatar);
                int index = watermarkData.getSettings().indexOfId(100000);
                if (adapter != null && index > -1) {
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    private void scrollToView(View view) {
        if (view == null || styleList == null) {
            return;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The offset is the anchor's screen centre minus half the screen width. For example, an
        // anchor at x 600 that is 200 wide on a 1080 screen gives 600 + 100 - 540 = 160, scrolling
        // the list 160 px so the anchor ends up centred.
        float offset = location[0] + view.getWidth() / 2.0f - (DisplayUtils.screenWidth / 2);
        styleList.smoothScrollBy((int) offset, 0);
    }

    private void setTipsVisible(boolean visible) {
        if (visible && tipsView == null) {
            // If the cartoon item has no view on screen, the tip is not added and is dropped
            // again, so a later show call can try anew.
            tipsView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_21_cartoon_set_tips, null, false);
            tipsView.setVisibility(View.VISIBLE);

            tipsView.setOnClickListener(v -> onTipsClicked(v));

            // Placement uses 45 and 60 dp, converted to pixels with the display density.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, tipsView.getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, tipsView.getResources().getDisplayMetrics());
            int index = watermarkData.getSettings().indexOfId(100000);
            if (watermarkData.getSettings().getItemAt(index) != null && styleList.getLayoutManager() != null) {
                View item = styleList.getLayoutManager().findViewByPosition(index);
                if (item != null) {
                    int[] location = new int[2];
                    item.getLocationOnScreen(location);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP);
                    // Top is the item's top minus 60 dp, plus a quarter of the item's height,
                    // minus the status bar height when DisplayUtils reports one.
                    params.topMargin = location[1] - height + (item.getHeight() / 4) - (DisplayUtils.hasStatusBar ? DisplayUtils.statusBarHeight : 0);
                    // Left is the item's centre minus 45 dp. For example, an item at x 10 that is
                    // 60 wide, with 45 dp at 90 px, gives 40 - 90 = -50; the branch below then
                    // sets the inner background's left margin to 100.
                    params.leftMargin = location[0] + item.getWidth() / 2 - width;
                    if (params.leftMargin < 0) {
                        FrameLayout bg = tipsView.findViewById(R.id.fr_cartoon_tips_bg);
                        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bg.getLayoutParams();
                        bgParams.leftMargin = Math.abs(params.leftMargin) * 2;
                        bg.setLayoutParams(bgParams);
                    }

                    addView(tipsView, params);
                }
            }
            if (tipsView.getParent() == null) {
                tipsView = null;
            }
        } else if (!visible && tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
            // Every hide of a visible tip records this flag in prefs before the view is removed.
            PrefsStore.putFlag(getContext(), "is_text_tips_cartoon_watermark");
            tipsView.setVisibility(View.GONE);
            removeView(tipsView);
            tipsView = null;
        }
    }

    private void notifyKeyboardChanged(boolean focused) {
        if (watermarkListener != null) {
            watermarkListener.onKeyboardChanged(focused);
        }
    }

    private void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }

        // Focus and a caret at the end come before the input method call, so typing continues
        // after the existing name. This is reached only from showNameEditor.
        editText.requestFocus();
        editText.setFocusable(true);
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * setText fires textWatcher, so this also trims the text, updates nameView and dispatches a
     * change to the host. The hint is set only for empty text.
     */
    private void setInputText(String text) {
        inputEditText.setText(text);
        if (TextUtils.isEmpty(text)) {
            inputEditText.setHint(R.string.video_videoWaterMark_inputYouName);
        }
    }

    private void notifyVisibilityChanged(boolean visible) {
        if (watermarkListener != null) {
            watermarkListener.onVisibilityChanged(visible);
        }
    }

    /**
     * Empty text shows the prompt string in the half-transparent black colour instead of leaving
     * the box blank.
     */
    private void updateNameText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            nameView.setText(text);
            nameView.setTextColor(Color.BLACK);
        } else {
            nameView.setText(R.string.video_videoWaterMark_inputYouName);
            nameView.setTextColor(getResources().getColor(R.color.black_50));
        }
    }

    private void setStyleListVisible(boolean visible) {
        styleList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called only from textWatcher. It dereferences adapter, so the text must not change before
     * bindData. The item sent is whatever the adapter has selected, which may be null.
     */
    private void onInputChanged(CharSequence content) {
        inputText = content.toString();
        updateNameText(content);
        dispatchWatermarkChange(adapter.getItem(adapter.getSelectedPosition()), inputText);
    }

    private void setStyleLabelVisible(boolean visible) {
        styleLabel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setNameContainerVisible(boolean visible) {
        nameContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after an avatar load completes or fails. It fills the name from the account key only
     * while nothing has been typed, then reloads the list and, once the list has processed the
     * change, marks the item with id 100000 as a pending click.
     */
    private void refreshData(final int requestCode) {
        String userName = watermarkData.getAccountKey();
        if (TextUtils.isEmpty(inputText)) {
            inputText = userName;
            setInputText(userName);
            updateNameText(inputText);
        }

        if (adapter != null) {
            final ArrayList<WatermarkItem> items = watermarkData.getItemList();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

            if (styleList != null) {
                styleList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null && watermarkData != null) {
                            WatermarkItem item = watermarkData.getSettings().findItemById(100000);
                            if (item == null) {
                                return;
                            } else if (item.type == WatermarkType.cartoon && !item.isSelectable() && requestCode == 1411) {
                                return;
                            }

                            int index = watermarkData.getSettings().indexOfId(item.id);
                            if (index >= 0) {
                                adapter.setPendingClickPosition(index);
                                adapter.notifyItemChanged(index);
                            }
                        }
                    }
                });
            }
        }
    }

    private void updateRemainCount(int length) {
        // Converts half-width units to wide characters, rounding down, and clamps to 0..9. For
        // example, length 7 gives 3, shown as 6 remaining, and length 30 clamps to 9, shown as 0.
        int count = length < 0 ? 0 : length;
        count = count / 2;
        if (count > maxInputLength) {
            count = maxInputLength;
        }
        remainCountView.setText(String.format(Locale.getDefault(), "还可以输入%d个字", maxInputLength - count));
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Null items are ignored. Otherwise the host gets the item with the current text, and a
     * preview refresh is posted.
     */
    private void applySelectedWatermark(WatermarkItem item) {
        if (item == null) {
            return;
        }

        dispatchWatermarkChange(item, inputText);
        StatHelper.onEventRes(getContext(), R.string.vlog生成页_视频水印_选择视频水印);
        PreviewEditState.postRefresh();
    }

    private void dispatchWatermarkChange(WatermarkItem item, String text) {
        if (watermarkListener != null) {
            watermarkListener.onWatermarkChanged(item, text);
        }
    }

    /**
     * Leaves edit mode: nameView takes the EditText's current text, the toolbar, list and label
     * return, and the count row hides.
     */
    private void showNameDisplay() {
        updateNameText(inputEditText.getText().toString());
        setToolbarVisible(true);
        setStyleListVisible(true);
        setStyleLabelVisible(true);
        setNameContainerVisible(false);
        nameView.setVisibility(View.VISIBLE);
        inputEditText.setVisibility(View.INVISIBLE);
    }

    private void showNameEditor() {
        setToolbarVisible(false);
        setStyleListVisible(false);
        setStyleLabelVisible(false);
        setNameContainerVisible(true);
        // Before any keyboard has been measured, the lift is estimated as
        // getRealPixelByHeight(833) minus getRealPixel(164). After that, the margin saved by the
        // keyboard listener is reused.
        int margin = savedBottomMargin == -1 ? DisplayUtils.getRealPixelByHeight(833f) - DisplayUtils.getRealPixel(164) : savedBottomMargin;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panelLayout.getLayoutParams();
        params.bottomMargin = margin;
        // The params object is the one the panel already holds, changed in place, so requestLayout
        // applies the new margin.
        panelLayout.requestLayout();
        nameView.setVisibility(View.INVISIBLE);
        inputEditText.setVisibility(View.VISIBLE);
        showKeyboard(inputEditText);
    }

    /**
     * Returns true for request codes 1411 and 65288 and false for any other, so the caller can
     * route other codes elsewhere. On RESULT_OK the avatar loads and LoginCallback passes the code
     * on to refreshData; on any other result the badge is cleared.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1411) {
            if (resultCode == Activity.RESULT_OK) {
                AccountHelper.loadCartoonAvatar(getContext(), new LoginCallback(1411));
            } else {
                updateCartoonState(false);
            }

            return true;
        } else if (requestCode == 65288) {
            if (resultCode == Activity.RESULT_OK) {
                AccountHelper.loadCartoonAvatar(getContext(), new LoginCallback(65288));
            } else {
                updateCartoonState(false);
            }

            return true;
        }

        return false;
    }

    /**
     * Back handling, where true means the press was consumed. While animating it swallows the
     * press without acting. While visible it reverts the name and item to the values last saved by
     * onFinish, tells the host, and slides out. When hidden it returns false.
     */
    public boolean restoreOnBack() {
        if (animating) {
            return true;
        } else {
            if (this.getVisibility() == View.VISIBLE) {
                inputText = watermarkData.getStoredKey();
                int index = watermarkData.getSelectedIndex();
                WatermarkItem item = watermarkData.getItem(index);
                setInputText(inputText);
                dispatchWatermarkChange(item, inputText);
                setEditorShown(false, true);
                if (watermarkListener != null) {
                    watermarkListener.onClose();
                }

                return true;
            }

            return false;
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Must be called before the show and refresh calls. Each call builds a fresh adapter with
     * persisted selection off and wires it to selectListener.
     */
    public void bindData(@NonNull VLogSettingsStore watermarkData) {
        this.watermarkData = watermarkData;

        ViewWatermarkList settings = watermarkData.getSettings();
        showTipsOnOpen = settings.shouldShowCartoonTips(getContext());

        adapter = new VideoWaterMarkRecyclerAdapter(getContext());
        adapter.setPersistSelection(false);
        adapter.setWaterSelectListener(selectListener);
        adapter.setItems(settings.getItems());
        styleList.setAdapter(adapter);
    }

    /**
     * Detaches the watcher and scroll listeners and drops the references. The name can no longer
     * be trimmed or dispatched afterwards.
     */
    public void release() {
        inputEditText.removeTextChangedListener(textWatcher);
        styleList.clearOnScrollListeners();
        keyboardListener = null;
        textWatcher = null;
    }

    public void refreshSelection() {
        inputText = watermarkData.getStoredKey();
        int index = watermarkData.getSelectedIndex();
        // The stored selected index is an item id, as onFinish stores item.id, so indexOfId maps
        // it to a list position before selecting and scrolling.
        int selectedIndex = watermarkData.getSettings().indexOfId(index);
        adapter.setSelectedPosition(selectedIndex);
        styleList.scrollToPosition(adapter.getSelectedPosition());
        adapter.notifyDataSetChanged();

        // setInputText routes the stored name through the watcher, so the host also receives a
        // change event.
        setInputText(inputText);
        updateNameText(inputText);
    }

    public void setEditorShown(boolean visible, boolean animated) {
        if (showTipsOnOpen && visible) {
            // Only the first show after bindData, when a tip is due, schedules the cartoon tip,
            // 400 ms later.
            showTipsOnOpen = false;
            postDelayed(() -> showTips(), 400L);
        }

        if (visible) {
            StatHelper.onPageStartRes(getContext(), R.string.视频处理_视频水印_水印编辑页);
            this.setVisibility(View.VISIBLE);
            // The panel is made visible in onAnimationStart rather than here when animating.
            panelLayout.setVisibility(View.INVISIBLE);
            if (animated) {
                animating = true;
                // Slides from one panel height below its place up into it over 360 ms. The host
                // hears onVisibilityChanged(true) only when the slide ends, or at once when not
                // animated.
                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0);
                anim.setDuration(360);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        panelLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        notifyVisibilityChanged(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                panelLayout.startAnimation(anim);
            } else {
                panelLayout.setVisibility(View.VISIBLE);
                notifyVisibilityChanged(true);
            }
        } else {
            // The tip is removed first, so it does not stay on screen while the panel slides away.
            setTipsVisible(false);
            StatHelper.onPageEndRes(getContext(), R.string.视频处理_视频水印_水印编辑页);
            if (animated) {
                animating = true;
                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1);
                anim.setDuration(360);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        // This view and the panel become GONE only after the slide-down ends, and
                        // then the host is told.
                        setVisibility(View.GONE);
                        panelLayout.setVisibility(View.GONE);
                        notifyVisibilityChanged(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                panelLayout.startAnimation(anim);
            } else {
                this.setVisibility(View.GONE);
                panelLayout.setVisibility(View.GONE);
                notifyVisibilityChanged(false);
            }
        }
    }

    public void setWatermarkLayoutListener(WatermarkListener listener) {
        watermarkListener = listener;
    }

    /**
     * Host callbacks. onKeyboardChanged receives the flag the keyboard listener passes, and
     * onClose follows each finish, and each back press while visible, that hides the panel. The
     * item and text may be null.
     */
    public interface WatermarkListener {
        void onVisibilityChanged(boolean visible);

        void onKeyboardChanged(boolean showing);

        void onClose();

        void onWatermarkChanged(@Nullable WatermarkItem item, @Nullable String inputText);
    }

    /**
     * Carries the request code from handleActivityResult to refreshData. Completion and failure
     * both refresh, progress is ignored, and onNoData sets the cartoon item's new badge.
     */
    private final class LoginCallback implements AccountHelper.AvatarLoadCallback {
        private int requestCode;

        LoginCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onComplete(int type, ResItem item) {
            refreshData(requestCode);
        }

        @Override
        public void onProgress(int type, ResItem item, int code) {
        }

        @Override
        public void onFail(int type, ResItem item) {
            refreshData(requestCode);
        }

        @Override
        public void onNoData() {
            updateCartoonState(true);
        }
    }
}
