/*
 * Lets the user type one line of free text under a weighted length limit and returns it to the
 * caller as the CUSTOMIZE extra with RESULT_OK. onCreate binds the views, reads the PAGETITLE and
 * CUSTOMIZE_TYPE extras, then wires the listeners. An input filter rejects newlines and a leading
 * space. A text watcher enables the confirm button only for non-empty text and trims input that
 * goes past maxLength units. The back button and system back close the page after hiding the
 * keyboard.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.StatusBarUtil;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.ui.widget.AmendEditText;

public class CustomizeActivity extends BaseActivityV2 implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private AmendEditText editText;
    private TextView confirmButton;

    /**
     * Budget in weighted units: Chinese characters and characters accepted by isValidXmlChar count
     * 2, and all other characters count 1.
     */
    private int maxLength = 20;
    private String pageTitle;
    private String customizeType;
    /**
     * Activity reference used for resources and keyboard calls; it is cleared in onDestroy.
     */
    private Context self;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(ResourceIds.activity_customize);
        StatusBarUtil.fitStatusBarLight(this);
        initViews();
        // Runs after initViews because it writes the title into titleView.
        readIntentExtras();
        setupExtras();
        bindListeners();
    }

    public void initViews() {
        backButton = findViewById(IdRes2.back_button);
        titleView = findViewById(IdRes2.title_text);
        confirmButton = findViewById(IdRes2.confirm_text);
        confirmButton.setVisibility(View.VISIBLE);
        // Starts disabled because the field starts empty; the text watcher toggles it.
        confirmButton.setEnabled(false);
        editText = findViewById(IdRes2.customize_edit);
        editText.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        try {
                            // 先输空格
                            if (dest.length() == 0 && source.length() > 0 && source.charAt(start) == ' ') {
                                return "";
                            }
                            // Returning null keeps the inserted text unchanged.
                            if (source.length() <= 0) {
                                return null;
                            } else {
                                // 判断输入的是否存在换行符
                                for (int i = 0; i < source.length(); i++) {
                                    if (source.charAt(i) == '\n') {
                                        // Any newline rejects the entire insertion, so pasting two
                                        // lines adds nothing and the field stays single-line.
                                        return "";
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }
        });
        // Opens the soft keyboard on the field 50 ms after setup.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showSoftInput(editText);
            }
        }, 50);
    }

    public void setupExtras() {
    }

    private void readIntentExtras() {
        pageTitle = getIntent().getStringExtra("PAGETITLE");
        customizeType = getIntent().getStringExtra("CUSTOMIZE_TYPE");
        titleView.setText(pageTitle);
    }

    public void bindListeners() {
        backButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        confirmButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !getString(StringRes2.customize_type_primary).equals(customizeType) && !getString(StringRes2.customize_type_secondary).equals(customizeType)) {
                    if (getString(StringRes2.customize_type_tertiary).equals(customizeType)) {
                    }
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // 不为空玩允许点击
                if (editable.length() > 0) {
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(self.getResources().getColor(ColorRes2.confirm_enabled));
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(self.getResources().getColor(ColorRes2.confirm_disabled));
                }
                // 计算长度
                int length = 0;
                int j = -1;
                int charcount = 0;
                // Walks the text summing weights, and j keeps the first index where the sum passes
                // maxLength. For eleven Chinese characters the sums run 2, 4, ..., 22, so j
                // becomes 10.
                for (int i = 0; i < editable.length(); i++) {
                    char temp = editable.charAt(i);
                    if (ViewUtils.isChineseChar(temp)) {
                        length = length + 2;
                    } else if (ViewUtils.isValidXmlChar(temp)) {
                        length = length + 2;
                        // Once charcount has reached 2, the next isValidXmlChar character checks
                        // the remaining budget. If fewer than two units are left, the text is cut
                        // before that character and the method returns.
                        if (charcount == 2) {
                            if (maxLength - length < 2) {
                                editText.setText(editable.subSequence(0, i));
                                editText.setSelection(editText.getText().length());
                                editText.addTextChangedListener(this);
                                return;
                            }
                            charcount = 0;
                        }
                        charcount = charcount + 1;
                    } else {
                        length = length + 1;
                    }
                    if (length > maxLength && j == -1) {
                        j = i;
                    }
                }

                if (length > maxLength) {
                    if (editable.length() > 0
                            && ViewUtils.isValidXmlChar(editable.charAt(editable.length() - 1))) {
                        editText.setText(editable.subSequence(0, j - 1));
                    } else editText.setText(editable.subSequence(0, j));

                    // Keeps the first j characters, whose weighted sum is at most maxLength, and
                    // then places the cursor after the kept text.
                    editText.setText(editable.subSequence(0, j));
                    editText.setSelection(editText.getText().length());
                }
            }
        });
    }

    /**
     * Hides the keyboard before the default back handling finishes the page.
     */
    public void onBackPressed() {
        ViewUtils.hideKeyboardFromContext(self);
        if (getString(StringRes2.customize_type_primary).equals(customizeType) || getString(StringRes2.customize_type_secondary).equals(customizeType)) {

        } else if (getString(StringRes2.customize_type_tertiary).equals(customizeType)) {
        }
        super.onBackPressed();
    }

    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == confirmButton) {
            if (getString(StringRes2.customize_type_primary).equals(customizeType) || getString(StringRes2.customize_type_secondary).equals(customizeType)) {

            } else if (getString(StringRes2.customize_type_tertiary).equals(customizeType)) {
            }

            ViewUtils.hideKeyboardFromContext(self);
            // Returns the raw text, including any inner or trailing spaces, under the CUSTOMIZE
            // extra.
            Intent value = new Intent();
            value.putExtra("CUSTOMIZE", editText.getText().toString());
            setResult(RESULT_OK, value);
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        self = null;
    }
}
