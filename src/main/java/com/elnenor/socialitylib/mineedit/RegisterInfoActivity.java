/*
 * Collects a new user's nickname, birthday, sex and a show-age choice, then saves them through
 * MineInfoPresenter and moves on to RegisterAvatarActivity. onCreate binds views and listeners
 * before asking the presenter for user_info and displayConfig. That answer arrives in
 * showMineInfo, which either skips the form or prefills it. Each field keeps a validity flag set
 * by its listener. Submit checks all three flags: it either shakes the form, or saves and shows a
 * spinning icon until onSaveResult or dismissLoading. Several MineInfoView2 callbacks have empty
 * bodies here.
 */
package com.elnenor.socialitylib.mineedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stat.StatHelper;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.AnimUtils;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.aliyun.AliyunUploader.UploadBatch;
import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.mineedit.mvp.MineInfoView2;
import com.elnenor.socialitylib.mineedit.mvp.MineInfoPresenter;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.datepicker.PickerDateView;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;

import java.util.ArrayList;

public class RegisterInfoActivity extends BaseActivityV2 implements View.OnClickListener, MineInfoView2 {
    private RadioGroup sexGroup;
    private ImageView submitButton;
    private RelativeLayout containerLayout;
    private TextView birthdayText;
    private EditText nicknameEdit;
    private TextView nicknameHint;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private TextView birthdayHint;
    private TextView sexHint;
    private CheckBox agreeCheck;
    private Context context;
    /**
     * Replaced by the server copy in showMineInfo. The listeners write sex and birthday into its
     * user_info, and the nickname is written only on submit.
     */
    private MineInfo mineInfo;
    private MineInfoPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_register_info);
        context = this;
        StatusBarUtil.makeStatusBarTransparent(this);
        StatusBarUtil.applyStatusBarLight(this);
        bindViews();
        initMineInfo();
        bindListeners();
        // The presenter is created last, so views and listeners exist by the time its answer
        // reaches showMineInfo.
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is set in onCreate, so it is non-null here.
        presenter.detachView();
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void showEmotions(ArrayList<Emotion> emotions) {

    }

    @Override
    public void onSaveResult(BaseModel baseModel) {
        // Only code 0 moves on; any other code leaves the form and the loading icon as they are.
        if (baseModel.getCode() == 0) {
            StatHelper.onEventRes(context, StringRes2.stat_info_saved);
            UserPrefs.setFillInfo(this, true);
            hideLoadingIcon();
            // Opens the avatar screen at page 0 and returns the filled MineInfo to the caller as
            // the result before finishing.
            Intent intent = new Intent(this, RegisterAvatarActivity.class);
            intent.putExtra("page", 0);
            startActivity(intent);
            Intent resultIntent = new Intent();
            resultIntent.putExtra(SocialCenterExtras.completeUserInfoExtra, mineInfo);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            SocialCenterManager.getInstance().handleEvent(new EventMessage<>(mineInfo, 8008));
        }
    }

    @Override
    public void onUploadSuccess(UploadBatch uploadBatch) {

    }

    @Override
    public void onAvatarSaved(BaseModel baseModel) {

    }

    @Override
    public void dismissLoading() {
        hideLoadingIcon();
    }

    @Override
    public void showMineInfo(MineInfo mineInfo) {
        if (mineInfo == null) {
            return;
        }
        this.mineInfo = mineInfo;
        if (mineInfo.match != null) {
            SayHiManager.getInstance().setSayHiCount(mineInfo.match.sayhi_total_num);
        }

        // When displayConfig needs no complement, the form is skipped: avatar page 0 opens and
        // this screen closes without prefilling.
        if (!this.mineInfo.displayConfig.requireComplement) {
            Intent intent = new Intent(this, RegisterAvatarActivity.class);
            intent.putExtra("page", 0);
            startActivity(intent);
            finish();
            return;
        }

        MineBaseInfo userInfo = mineInfo.user_info;
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.nickname)) {
                // setText fires nicknameWatcher, so a stored nickname of 1 to 9 characters becomes
                // valid without any typing.
                nicknameEdit.setText(userInfo.nickname);
            }
            // An empty year or year "0" counts as no birthday. Otherwise the parts are joined as
            // stored, e.g. 1996, 3, 7 gives 1996-3-7. birthdayValid is set here because the text
            // view has no listener that would set it.
            if (!TextUtils.isEmpty(userInfo.birthday_year) && !"0".equals(userInfo.birthday_year)) {
                birthdayValid = true;
                birthdayText.setText(userInfo.birthday_year
                        .concat("-")
                        .concat(userInfo.birthday_month)
                        .concat("-")
                        .concat(userInfo.birthday_day));
                birthdayText.setTextColor(Color.parseColor("#222222"));
            }
            // setChecked runs the sexGroup listener, which sets sexValid and stores the sex in
            // UserPrefs. On the first change it also shows the dialog.
            if (userInfo.sex == 1) {
                maleRadio.setChecked(true);
            } else if (userInfo.sex == 2) {
                femaleRadio.setChecked(true);
            }
        }
    }

    private void bindViews() {
        sexGroup = findViewById(IdRes2.rg_sex);
        birthdayText = findViewById(IdRes2.tv_birthday);
        submitButton = findViewById(IdRes2.iv_submit);
        containerLayout = findViewById(IdRes2.rl_container);
        nicknameEdit = findViewById(IdRes2.et_nickname);
        nicknameEdit.setFilters(new InputFilter[]{spaceFilter});
        nicknameHint = findViewById(IdRes2.tv_nickname_hint);
        birthdayHint = findViewById(IdRes2.tv_birthday_hint);
        sexHint = findViewById(IdRes2.tv_sex_hint);
        agreeCheck = findViewById(IdRes2.cb_agree);
        maleRadio = findViewById(IdRes2.rb_male);
        femaleRadio = findViewById(IdRes2.rb_female);
    }

    /**
     * One animation object drives both the form container and the submit button.
     */
    private void playShakeAnimation() {
        Animation shakeAnim = AnimUtils.createShakeAnimation(context);
        containerLayout.startAnimation(shakeAnim);
        submitButton.startAnimation(shakeAnim);
    }

    TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            StatHelper.onEventRes(context, StringRes2.stat_nickname_input);
            // Length is counted on the trimmed text, so leading and trailing spaces do not count.
            // For example, 12 characters give an excess of 3 in the hint.
            String nickname = s.toString().trim();
            // Nicknames are limited to 9 characters
            if (nickname.length() > 9) {
                nicknameHint.setVisibility(View.VISIBLE);
                String excess = "已超出".concat(String.valueOf(nickname.length() - 9)).concat("个字符");
                nicknameHint.setText(excess);
                nicknameValid = false;
            } else if (nickname.length() > 0 && nickname.length() <= 9) {
                nicknameHint.setVisibility(View.GONE);
                nicknameValid = true;
            } else {
                nicknameValid = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private boolean nicknameValid = false;

    private boolean birthdayValid = false;

    private boolean sexValid = false;

    /**
     * Defaults to true, so age is shown unless the box is unchecked. The value is passed to
     * presenter.setShowAge on submit.
     */
    private boolean agreeChecked = true;

    /**
     * Limits the dialog to the first sex change in this activity instance.
     */
    private boolean sexTouched = false;
    
    /**
     * Checks all three fields without stopping at the first failure, so every invalid field shows
     * its hint at once.
     */
    private boolean validateInputs() {
        if (!nicknameValid) {
            nicknameHint.setVisibility(View.VISIBLE);
            // The empty-field text replaces the hint only when nothing is typed; an over-long
            // nickname keeps its excess message.
            if (nicknameEdit.getText().length() == 0){
                nicknameHint.setText("请输入你的昵称");
            }
        }

        if (!birthdayValid) {
            birthdayHint.setVisibility(View.VISIBLE);
        }

        if (!sexValid) {
            sexHint.setVisibility(View.VISIBLE);
        }

        return nicknameValid && birthdayValid && sexValid;
    }

    /**
     * An empty MineInfo, so the listeners have a user_info to write into before the server copy
     * arrives. initPresenter sets the same thing again.
     */
    private void initMineInfo() {
        mineInfo = new MineInfo();
        mineInfo.user_info = new MineBaseInfo();
    }

    private void bindListeners() {
        birthdayText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        birthdayText.setOnTouchListener(ViewUtils.createAlphaPressListener());
        submitButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        maleRadio.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        femaleRadio.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));

        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                StatHelper.onEventRes(context, StringRes2.stat_sex_select);
                if (!sexTouched) {
                    DialogUtils.showSimpleCustomDialog(context, sexGroup);
                    sexTouched = true;
                }
                // The chosen label is drawn in fake bold and the other one is reset.
                TextPaint mPaint = maleRadio.getPaint();
                TextPaint fPaint = femaleRadio.getPaint();
                if (checkedId == IdRes2.rb_male) {
                    mineInfo.user_info.sex = 1;
                    UserPrefs.setUserSexual(context, 1);
                    sexValid = true;
                    UserPrefs.setUserSex(context, getString(StringRes2.sex_male));
                    sexHint.setVisibility(View.GONE);
                    mPaint.setFakeBoldText(true);
                    fPaint.setFakeBoldText(false);
                } else {
                    mineInfo.user_info.sex = 2;
                    UserPrefs.setUserSexual(context, 2);
                    sexValid = true;
                    UserPrefs.setUserSex(context, getString(StringRes2.sex_female));
                    sexHint.setVisibility(View.GONE);
                    fPaint.setFakeBoldText(true);
                    mPaint.setFakeBoldText(false);
                }
            }
        });

        agreeCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatHelper.onEventRes(context, StringRes2.stat_show_age_toggle);
                if (isChecked) {
                    agreeChecked = true;
                } else {
                    agreeChecked = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            if (validateInputs()) {
                // Stores the trimmed text, the same length that validation counted.
                mineInfo.user_info.nickname = nicknameEdit.getText().toString().trim();
                // The order is base info, then the show-age flag, then saveInfo; the outcome comes
                // back in onSaveResult.
                presenter.saveBaseInfo(mineInfo.user_info);
                presenter.setShowAge(agreeChecked);
                presenter.saveInfo();
                showLoadingIcon();
            } else {
                playShakeAnimation();
            }
         } else if (v == birthdayText) {
            // Hides the soft keyboard first so it does not cover the date picker.
            if (ViewUtils.isSoftInputShown(this)) {
                ViewUtils.hideKeyboard(this);
            }
            showBirthdayPicker(v);
        }
    }

    // Blocks typed spaces and line breaks
    private InputFilter spaceFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals(" ")) {
                return "";
            }
            if (source.equals("\n")) {
                return "";
            }
            return null;
        }
    };

    private void showBirthdayPicker(View anchor) {
        StatHelper.onEventRes(context, StringRes2.stat_birthday_click);
        PickerDateView pickerDateView = new PickerDateView(context);
        // With no stored birthday (null info, empty year or year "0"), the picker opens on
        // 1996-1-1. Otherwise the stored strings are parsed, and a non-numeric part throws
        // NumberFormatException.
        if ((mineInfo.user_info == null) || TextUtils.isEmpty(mineInfo.user_info.birthday_year)
                || "0".equals(mineInfo.user_info.birthday_year)) {
            pickerDateView.setCyclic(false).setDate(1996, 1, 1);
        } else {
            pickerDateView
                    .setCyclic(false)
                    .setDate(Integer.parseInt(mineInfo.user_info.birthday_year),
                            Integer.parseInt(mineInfo.user_info.birthday_month),
                            Integer.parseInt(mineInfo.user_info.birthday_day));
        }
        CallbackPopup callbackPopup = new CallbackPopup(this);

        pickerDateView.setDateListener(new PickerDateView.DateSelectListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Stored as unpadded strings and shown the same way, e.g. 2001, 5, 9 becomes
                // 2001-5-9.
                mineInfo.user_info.birthday_day = String.valueOf(day);
                mineInfo.user_info.birthday_month = String.valueOf(month);
                mineInfo.user_info.birthday_year = String.valueOf(year);
                birthdayText.setText(year + "-" + month + "-" + day);
                birthdayText.setTextColor(Color.parseColor("#222222"));
                birthdayValid = true;
                birthdayHint.setVisibility(View.GONE);
            }
        });
        callbackPopup.show2(anchor, pickerDateView);
    }

    public void initPresenter() {
        presenter = new MineInfoPresenter(context);
        presenter.attachView(this);
        mineInfo = new MineInfo();
        mineInfo.user_info = new MineBaseInfo();
        // Requests only these two attributes; showMineInfo reads user_info and displayConfig from
        // the answer.
        ArrayList<String> attrs = new ArrayList<>();
        attrs.add("user_info");
        attrs.add("displayConfig");
        presenter.updateInfoAttrs(attrs);
    }

    /**
     * Swaps the submit image for a spinning loading icon while saving; hideLoadingIcon restores
     * the next image and stops the spin.
     */
    private void showLoadingIcon() {
        submitButton.setImageResource(DrawableIds.ic_submit_loading);
        Animation rotateAnim = ViewUtils.createDefaultSpinAnimation();
        submitButton.setAnimation(rotateAnim);
    }

    private void hideLoadingIcon() {
        submitButton.setImageResource(DrawableIds.ic_submit_next);
        submitButton.clearAnimation();
    }
}
