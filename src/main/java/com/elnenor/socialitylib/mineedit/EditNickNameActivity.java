/*
 * Edits a single nickname-style text value and returns it to the caller under the DEFAULT extra.
 * onCreate wires the views and the text watcher before initData fills in the incoming DEFAULT
 * text. Because of that order, the watcher runs on the starting text: it shows the clear button
 * and keeps save disabled, since the text equals the default. The watcher keeps save enabled only
 * for non-empty text that differs from the default, and it cuts the text to fit a weighted length
 * limit. A back press asks for confirmation only when the text was changed and ISCOMPLETION was
 * set.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.ui.widget.AmendEditText;

/**
 * 编辑昵称页面
 */

public class EditNickNameActivity extends BaseActivityV2 implements View.OnClickListener {
    private ImageView backButton;
    private TextView saveButton;
    private AmendEditText nameInput;
    private ImageView clearButton;
    private Context context;
    /**
     * Budget in weighted units, not characters: some characters cost 2 and the rest cost 1.
     */
    private int maxLength = 18;
    /**
     * The incoming value; the watcher compares the text with it to decide whether saving is
     * allowed.
     */
    private String defaultName;
    /**
     * From the ISCOMPLETION extra; together with `changed` it decides whether leaving needs a
     * confirm dialog.
     */
    private boolean isCompletion;

    //输入内容是否与默认值不同
    private boolean changed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(ResourceIds.editNickNameLayout);
        StatusBarUtil.fitStatusBarLight(this);
        initViews();
        setListeners();
        onViewsReady();
        initData();
    }

    public void onViewsReady() {

    }

    private void initData() {
        Intent intent = getIntent();
        defaultName = intent.getStringExtra("DEFAULT");
        String hint = intent.getStringExtra("HINT");
        nameInput.setHint(hint);
        if (!TextUtils.isEmpty(defaultName)) {
            nameInput.setText(defaultName);
            nameInput.setSelection(nameInput.getText().length());
        }

        isCompletion = intent.getBooleanExtra("ISCOMPLETION", false);
        String pageTitle = intent.getStringExtra("PAGETITLE");
        titleView.setText(pageTitle);
    }

    private TextView titleView;

    public void setListeners() {
        backButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        saveButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameInput.setOnClickListener(this);
        // Only afterTextChanged does any work.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             * 限制输入长度：宽字符计 2，其余字符计 1，总长度不超过 maxLength，超出部分被截掉。
             */
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher removes itself before it may call setText, so the edit does not
                // re-enter it. It re-adds itself at the end, or through the explicit recursive
                // call on the truncating paths.
                nameInput.removeTextChangedListener(this);
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    if (s.toString().equals(defaultName)) {
                        saveButton.setEnabled(false);
                        saveButton.setTextColor(context.getResources().getColor(ColorRes2.colorDisabled));
                        changed = false;
                    } else {
                        changed = true;
                        saveButton.setEnabled(true);
                        saveButton.setTextColor(context.getResources().getColor(ColorRes2.colorEnabled));
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                    saveButton.setEnabled(false);
                    saveButton.setTextColor(context.getResources().getColor(ColorRes2.colorDisabled));
                }
                // Counts cost as it goes: a char that ViewUtils.isChineseChar accepts costs 2. A
                // char that only ViewUtils.isValidXmlChar accepts also costs 2, and these are
                // tracked in pairs through `hanzi`. Every other char costs 1. overIndex records
                // the first index where the running cost goes over maxLength.
                int currentLength = 0;
                int hanzi = 0;
                int overIndex = -1;
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (ViewUtils.isChineseChar(c)) {
                        currentLength += 2;
                    } else if (ViewUtils.isValidXmlChar(c)) {
                        currentLength += 2;
                        // When a pair has been counted and fewer than 2 units are left, the text
                        // is cut right before this char and the watcher runs again on the shorter
                        // text.
                        if (hanzi == 2) {
                            if (maxLength - currentLength < 2) {
                                nameInput.setText(s.subSequence(0, i));
                                nameInput.setSelection(nameInput.getText().length());
                                afterTextChanged(nameInput.getText());
                                return;
                            }
                            hanzi = 0;
                        }
                        hanzi++;

                    } else {
                        currentLength += 1;
                    }

                    if (currentLength > maxLength && overIndex == -1) {
                        overIndex = i;
                    }
                }

                // Example with only 1-unit chars: 19 of them reach 19 > 18 at index 18, so
                // overIndex is 18 and the text becomes the first 18 chars. If the last char passes
                // isValidXmlChar, the cut goes one char further back, to overIndex - 1.
                if (currentLength > maxLength) {
                    if (s.length() > 0 && ViewUtils.isValidXmlChar(s.charAt(s.length() - 1))) {
                        nameInput.setText(s.subSequence(0, overIndex - 1));
                    } else {
                        nameInput.setText(s.subSequence(0, overIndex));
                    }
                    nameInput.setSelection(nameInput.getText().length());
                    // Runs the watcher again so the save state matches the shortened text.
                    afterTextChanged(nameInput.getText());
                    return;
                }

                nameInput.addTextChangedListener(this);

            }
        });
    }


    public void initViews() {
        backButton = findViewById(IdRes2.backButton);
        titleView = findViewById(IdRes2.titleView);
        saveButton = findViewById(IdRes2.confirmButton);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        nameInput = findViewById(IdRes2.nameInput);
        // If the inserted text has a space or newline anywhere from `start` to its end, the whole
        // insertion is replaced with nothing. Returning null keeps the input unchanged.
        nameInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < source.length(); i++) {
                    if (source.charAt(i) == ' ' || source.charAt(i) == '\n')
                        return "";
                }

                return null;
            }
        }});
        clearButton = findViewById(IdRes2.clearButton);
        // Opening the keyboard is posted with a 50 ms delay instead of being done directly in
        // onCreate.
        nameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showSoftInput(nameInput);
            }
        }, 50);

    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first, so it does not stay up behind the dialog or the finishing
        // screen.
        ViewUtils.hideKeyboardFromContext(context);
        if (changed && isCompletion) {
            DialogUtils.showConfirmCancelDialog(context, nameInput, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (view == saveButton) {
            // The result uses a new Intent that carries only the edited text under DEFAULT.
            Intent intent = new Intent();
            intent.putExtra("DEFAULT", nameInput.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else if (view == clearButton) {
            // Clearing goes through the watcher, which hides the clear button and disables save.
            nameInput.setText("");
        }
    }


}
