/*
 * Builds a dialog view in which the user picks one emotion tag and whether they like the same or
 * the opposite sex, then submits both through EmotionPresenter. The constructor inflates the
 * layout, seeds an empty MineInfo, fills it from AppCache or asks the presenter for user info,
 * requests the emotion list, and then wires clicks, in that order. mineInfo is shared by every
 * handler, and changedFields records which of the two sections currently has a choice; submit goes
 * ahead only when it holds two entries. When a save result arrives, success or not, the dismiss
 * listener and the callback are told; only success writes UserPrefs, an EventBus message and the
 * cache.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res.AnimRes2;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.dialog.AppCache;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mineedit.mvp.EmotionPresenter;
import com.elnenor.socialitylib.mineedit.mvp.EmotionView;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 添加感情和喜欢对象
 */
public class EditEmotionDialogView extends RelativeLayout implements DismissableView, EmotionView {
    /**
     * Tokens kept in changedFields; each one marks a section that currently has a selection.
     */
    private static final String EVENT_EMOTION = "emotion";
    private static final String EVENT_FAVORITE_OBJECT = "favoriteObject";

    private Context context;
    private RelativeLayout rootLayout;
    private TextView emotionLabel; // 选择感情模块名称
    private TextView favoriteObjectLabel; // 选择喜欢对象模块名称
    private FlowLayout emotionContainer; // 感情列表容器
    private LinearLayout contentLayout;
    /**
     * Currently highlighted emotion tag and favorite-object view; null means that section has
     * nothing selected.
     */
    private TextView selectedEmotionView, selectedFavoriteView; // 选择感情和喜欢对象
    private TextView favoriteSameSexView; // 同性TextView
    private TextView favoriteOppositeSexView; // 异性TextView
    private TextView submitButton;
    /**
     * Written only when a side is selected; deselecting leaves the last value in place, and
     * applyFavoriteObject reads whatever is there.
     */
    private boolean favoriteIsSameSex; // 喜欢同性还是异性
    DismissListener dismissListener;

    private EmotionPresenter emotionPresenter;
    /**
     * Working copy of the user's info that every handler reads and edits; loadData and
     * showMineInfo replace it with cached or delivered data.
     */
    private MineInfo mineInfo;
    /**
     * Holds EVENT_EMOTION and EVENT_FAVORITE_OBJECT as sections get filled; validateForm treats a
     * size of exactly two as both sections chosen.
     */
    private ArrayList<String> changedFields;
    private boolean changed;
    private boolean loaded = false;
    private EditEmotionCallback callback;

    /**
     * The order matters: views must exist before loadData restores selections onto them, and
     * defaultData makes mineInfo.user_info non-null before any click handler can read it.
     */
    public EditEmotionDialogView(Context context) {
        super(context);
        this.context = context;
        bindViews();
        defaultData();
        loadData();
        bindEvents();
    }

    public void bindViews() {
        // Inflated with a null parent, so the XML root's layout attributes are ignored and the
        // full-size LayoutParams given to addView apply instead.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceIds.dialog_edit_emotion, null);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLayout = findViewById(IdRes2.content_layout);
        rootLayout = findViewById(IdRes2.root_layout);
        favoriteSameSexView = findViewById(IdRes2.tv_same_sex);
        favoriteOppositeSexView = findViewById(IdRes2.tv_opposite_sex);
        emotionLabel = findViewById(IdRes2.tv_emotion_label);
        favoriteObjectLabel = findViewById(IdRes2.tv_favorite_object_label);
        emotionContainer = findViewById(IdRes2.emotion_container);
        submitButton = findViewById(IdRes2.btn_submit);
    }

    /**
     * Guarantees non-null mineInfo.user_info and changedFields before loadData or any handler
     * touches them.
     */
    private void defaultData() {
        mineInfo = new MineInfo();
        mineInfo.user_info = new MineBaseInfo();
        changedFields = new ArrayList<>();
    }

    public void loadData() {
        emotionPresenter = new EmotionPresenter(context);
        emotionPresenter.attachView(this);
        // A cached entry is used only when it carries user_info; otherwise an empty MineInfo stays
        // in place and the presenter is asked to update the user_info attribute.
        MineInfo info = (MineInfo) AppCache.getCompletionMineInfo(context);
        if (info != null && info.user_info != null) {
            mineInfo = info;
            // The emotion tags are built later by showEmotions, which highlights the one matching
            // emotion_name on its own.
            showMineInfo(mineInfo);
        } else {
            mineInfo = new MineInfo();
            mineInfo.user_info = new MineBaseInfo();
            ArrayList<String> fields = new ArrayList<>();
            fields.add("user_info");
            emotionPresenter.updateInfoAttrs(fields);
        }
        emotionPresenter.loadEmotions();
    }

    // 恢复选中喜欢的对象
    private void restoreFavoriteSelection() {
        // favorite_object 0 means no choice, so nothing is highlighted. A value equal to the
        // user's own sex selects the same-sex view and any other non-zero value selects the
        // opposite-sex view; for example, sex 1 with favorite_object 2 selects opposite sex.
        // Selecting through the setters adds EVENT_FAVORITE_OBJECT, so a restored choice counts as
        // filled for validation.
        if (mineInfo.user_info != null) {
            if (mineInfo.user_info.favorite_object != 0) {
                if (mineInfo.user_info.favorite_object == mineInfo.user_info.sex) {
                    setOppositeSexSelected(false);
                    setSameSexSelected(true);
                    selectedFavoriteView = favoriteSameSexView;
                } else {
                    setSameSexSelected(false);
                    setOppositeSexSelected(true);
                    selectedFavoriteView = favoriteOppositeSexView;
                }
            }
        }
    }

    // 心情选中的恢复
    private void restoreEmotionSelection() {
        // Compares each tag's visible text with emotion_name and styles it as selected or normal;
        // a match also counts the emotion section as filled.
        int childCount = emotionContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                TextView tv = (TextView) emotionContainer.getChildAt(i);
                String text = tv.getText().toString();
                if (mineInfo.user_info != null && text.equals(mineInfo.user_info.emotion_name)) {
                    // White text is the selected marker that the tag click handler tests, so the
                    // selected style must keep Color.WHITE.
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundResource(DrawableIds.bg_emotion_selected);
                    selectedEmotionView = tv;
                    changedFields.add(EVENT_EMOTION);
                } else {
                    tv.setTextColor(context.getResources().getColor(ColorRes2.tag_text_normal));
                    tv.setBackgroundResource(DrawableIds.bg_tag_normal);
                }
            }
        }
    }

    /**
     * Passing false only restyles the view and leaves favoriteIsSameSex and changedFields alone,
     * so callers that deselect remove EVENT_FAVORITE_OBJECT themselves.
     */
    private void setSameSexSelected(boolean selectedStatus) {
        if (selectedStatus) {
            favoriteIsSameSex = true;
            favoriteSameSexView.setBackgroundResource(DrawableIds.bg_favorite_selected);
            favoriteSameSexView.setTextColor(Color.WHITE);
            // The contains check keeps the token from appearing twice when a side is selected
            // again, which would throw off the size check in validateForm.
            if (!changedFields.contains(EVENT_FAVORITE_OBJECT)) {
                changedFields.add(EVENT_FAVORITE_OBJECT);
            }
        } else {
            favoriteSameSexView.setBackgroundResource(DrawableIds.bg_tag_normal);
            favoriteSameSexView.setTextColor(context.getResources().getColor(ColorRes2.tag_text_normal));
        }
    }

    /**
     * Mirror of setSameSexSelected for the opposite-sex view; selecting sets favoriteIsSameSex to
     * false.
     */
    private void setOppositeSexSelected(boolean selectedStatus) {
        if (selectedStatus) {
            favoriteIsSameSex = false;
            favoriteOppositeSexView.setBackgroundResource(DrawableIds.bg_favorite_selected);
            favoriteOppositeSexView.setTextColor(Color.WHITE);
            if (!changedFields.contains(EVENT_FAVORITE_OBJECT)) {
                changedFields.add(EVENT_FAVORITE_OBJECT);
            }
        } else {
            favoriteOppositeSexView.setBackgroundResource(DrawableIds.bg_tag_normal);
            favoriteOppositeSexView.setTextColor(context.getResources().getColor(ColorRes2.tag_text_normal));
        }
    }

    /**
     * 校验表单数据
     */
    private boolean validateForm() {
        // Any size other than two puts an asterisk on both labels and shakes the first missing
        // section. For example, with only an emotion chosen the size is 1 and the favorite-object
        // label shakes.
        boolean ret = true;
        if (changedFields.size() != 2) {
            ret = false;
            emotionLabel.setText(context.getString(StringRes2.emotion_label) + "*");
            favoriteObjectLabel.setText(context.getString(StringRes2.favorite_object_label) + "*");
            showMissingField();
        }
        return ret;
    }

    /**
     * Only one label shakes per attempt; the emotion label comes first when both sections are
     * missing.
     */
    private void showMissingField() {
        if (!changedFields.contains(EVENT_EMOTION)) {
            shakeView(emotionLabel);
        } else if (!changedFields.contains(EVENT_FAVORITE_OBJECT)) {
            shakeView(favoriteObjectLabel);
        }
    }

    // 根据同性/异性的选择算出喜欢对象的性别
    private void applyFavoriteObject() {
        // With sex 0, favorite_object keeps its current value. Otherwise same sex copies sex, and
        // opposite sex maps 1 to 2 and any other value to 1; for example, sex 2 with opposite
        // chosen gives 1.
        if (mineInfo.user_info.sex != 0) {
            if (favoriteIsSameSex) {
                mineInfo.user_info.favorite_object = mineInfo.user_info.sex;
            } else {
                if (mineInfo.user_info.sex == 1) {
                    mineInfo.user_info.favorite_object = 2;
                } else {
                    mineInfo.user_info.favorite_object = 1;
                }
            }
        }
    }

    public void bindEvents() {
        // Clicks on this outer view reach the dismiss branch of clickListener. contentLayout gets
        // its own listener so that taps inside the content are consumed there and do not close the
        // dialog.
        setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        favoriteSameSexView.setOnClickListener(clickListener);
        favoriteOppositeSexView.setOnClickListener(clickListener);
        submitButton.setOnTouchListener(ViewUtils.createAlphaPressListener());
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * Runs the favorite-object mapping again, then writes the whole mineInfo to AppCache, but only
     * when a nickname is present.
     */
    public void saveMineInfo() {
        // 保存信息到本地
        applyFavoriteObject();
        if (!TextUtils.isEmpty(mineInfo.user_info.nickname)) {
            AppCache.saveCompletionMineInfo(context, mineInfo);
        }
    }

    public void releasePresenter() {
        emotionPresenter.detachView();
    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void showMineInfo(MineInfo mineInfo) {
        // Null is ignored and the current mineInfo stays.
        if (mineInfo == null) {
            return;
        }
        this.mineInfo = mineInfo;
        // The match section, when present, carries the say-hi total, which is pushed to
        // SayHiManager.
        if (mineInfo.match != null) {
            SayHiManager.getInstance().setSayHiCount(mineInfo.match.sayhi_total_num);
        }
        // 恢复选择心情和喜欢的对象的恢复结果
        restoreFavoriteSelection();
        restoreEmotionSelection();
    }

    @Override
    public void showEmotions(final ArrayList<Emotion> emotions) {
        // Null leaves the existing tags untouched; otherwise every tag is rebuilt from the list.
        if (emotions == null) {
            return;
        }
        emotionContainer.removeAllViews();
        for (int i = 0; i < emotions.size(); i++) {
            final TextView emotionView = new TextView(context);
            emotionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            emotionView.setGravity(Gravity.CENTER);
            // A tag that matches the current emotion_name starts out selected and counts the
            // emotion section as filled.
            if (mineInfo.user_info != null && emotions.get(i).emotion_name.equals(mineInfo.user_info.emotion_name)) {
                emotionView.setTextColor(Color.WHITE);
                emotionView.setBackgroundResource(DrawableIds.bg_emotion_selected);
                selectedEmotionView = emotionView;
                if (!changedFields.contains(EVENT_EMOTION)) {
                    changedFields.add(EVENT_EMOTION);
                }
            } else {
                emotionView.setTextColor(context.getResources().getColor(ColorRes2.tag_text_normal));
                emotionView.setBackgroundResource(DrawableIds.bg_tag_normal);
            }
            emotionView.setText(emotions.get(i).emotion_name);
            // Width and height are scaled by screen width from the base sizes 240 and 84 through
            // ViewUtils.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewUtils.scaleToScreenWidth(240),
                    ViewUtils.scaleToScreenWidth(84));
            emotionContainer.addView(emotionView, lp);
            final int position = i;
            emotionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    changed = true;
                    // 从选到未选中的，如果已选中的没有选中自己
                    if (selectedEmotionView != null && selectedEmotionView != emotionView) {
                        selectedEmotionView.setTextColor(context.getResources().getColor(ColorRes2.tag_text_normal));
                        selectedEmotionView.setBackgroundResource(DrawableIds.bg_tag_normal);
                        selectedEmotionView = null;
                    }
                    // 所选的就是已选中的
                    if (emotionView.getCurrentTextColor() == Color.WHITE) {
                        emotionView.setTextColor(context.getResources().getColor(ColorRes2.tag_text_normal));
                        emotionView.setBackgroundResource(DrawableIds.bg_tag_normal);
                        selectedEmotionView = null;
                        // Deselecting empties emotion_name, so the emotion section no longer
                        // counts as filled.
                        mineInfo.user_info.emotion_name = "";
                        if (changedFields.contains(EVENT_EMOTION)) {
                            changedFields.remove(EVENT_EMOTION);
                        }
                    } else {
                        emotionView.setTextColor(Color.WHITE);
                        emotionView.setBackgroundResource(DrawableIds.bg_emotion_selected);
                        selectedEmotionView = emotionView;
                        if (!changedFields.contains(EVENT_EMOTION)) {
                            changedFields.add(EVENT_EMOTION);
                        }
                        // position is captured per tag so the handler reads the emotion that this
                        // tag was built from; emotion_id is stored as a string.
                        mineInfo.user_info.emotion_id = String.valueOf((emotions.get(position).emotion_id));
                        mineInfo.user_info.emotion_name = (emotions.get(position).emotion_name);
                    }
                }
            });
        }

        // The favorite selection is applied again after the rebuild, which also re-adds
        // EVENT_FAVORITE_OBJECT when a choice exists.
        restoreFavoriteSelection();
    }

    public void setEditEmotionCallback(EditEmotionCallback callback) {
        this.callback = callback;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == favoriteSameSexView) {
                // When is_change_favorite_object is true, the selection is left as it is and a
                // once-a-month notice is shown instead.
                if (!mineInfo.user_info.is_change_favorite_object) {
                    changed = true;
                    // 是从同性到未选中的，不是就是从异性到同性的
                    if (selectedFavoriteView == favoriteSameSexView) {
                        setSameSexSelected(false);
                        selectedFavoriteView = null;
                        if (changedFields.contains(EVENT_FAVORITE_OBJECT)) {
                            changedFields.remove(EVENT_FAVORITE_OBJECT);
                        }
                    } else {
                        setOppositeSexSelected(false);
                        setSameSexSelected(true);
                        selectedFavoriteView = favoriteSameSexView;
                    }
                } else {
                    ToastUtils.showToast(context, "每月只能修改一次", Toast.LENGTH_SHORT);
                }
            } else if (view == favoriteOppositeSexView) {
                if (!mineInfo.user_info.is_change_favorite_object) {
                    changed = true;
                    // 是从异性到未选中的，不是就是从同性到异性的
                    if (selectedFavoriteView == favoriteOppositeSexView) {
                        setOppositeSexSelected(false);
                        selectedFavoriteView = null;
                        if (changedFields.contains(EVENT_FAVORITE_OBJECT)) {
                            changedFields.remove(EVENT_FAVORITE_OBJECT);
                        }
                    } else {
                        setSameSexSelected(false);
                        setOppositeSexSelected(true);
                        selectedFavoriteView = favoriteOppositeSexView;
                    }
                } else {
                    ToastUtils.showToast(context, "每月只能修改一次", Toast.LENGTH_SHORT);
                }

            } else if (view == submitButton) {
                // Validation must pass before the mapping is applied; the presenter then gets
                // emotion_id and the derived favorite_object.
                boolean b = validateForm();
                if (b) {
                    applyFavoriteObject();
                    emotionPresenter.saveEmotion(mineInfo.user_info.emotion_id, mineInfo.user_info.favorite_object);
                }
            } else if (view == contentLayout) {

            } else {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        }
    };

    /**
     * Told after a save result arrives: onSuccess when the response code is 0, onFail otherwise.
     */
    public interface EditEmotionCallback {
        void onSuccess();

        void onFail();
    }

    @Override
    public void setOnViewActionCallBack(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onEmotionSaved(BaseModel s) {
        // On code 0 the choice is stored in UserPrefs and posted as SET_EMOTION_SUCCESS with
        // emotion_id, emotion_name and favorite_object in that order. The dialog is then dismissed
        // and the callback told, before mineInfo is cached.
        if (s.getCode() == 0) {
            UserPrefs.setEmotionId(context, mineInfo.user_info.emotion_id);
            UserPrefs.setFavoriteId(getContext(), mineInfo.user_info.favorite_object);
            EventBus.getDefault().post(new EventMessage(EventId.SET_EMOTION_SUCCESS, new Object[]{mineInfo.user_info.emotion_id
                    , mineInfo.user_info.emotion_name, mineInfo.user_info.favorite_object}));
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            if (callback != null) {
                callback.onSuccess();
            }
            saveMineInfo(); //保存数据
        } else {
            // A non-zero code also closes the dialog, but leaves prefs and cache untouched.
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            if (callback != null) {
                callback.onFail();
            }

        }

    }

    // 出错抖动
    private void shakeView(TextView view) {
        // The red text colour is not reset when the animation ends.
        view.setTextColor(0xFFFF0000);
        android.view.animation.Animation shakeAnimation = android.view.animation.AnimationUtils.loadAnimation(context, AnimRes2.shake);
        shakeAnimation.setDuration(400);
        // CycleInterpolator(2) swings the shake back and forth twice within the 400 ms duration.
        shakeAnimation.setInterpolator(new android.view.animation.CycleInterpolator(2.0f));
        view.startAnimation(shakeAnimation);
    }
}
