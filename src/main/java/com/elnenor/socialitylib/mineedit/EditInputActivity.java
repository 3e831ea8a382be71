/*
 * Hosts a single-field text editor that is configured by intent extras and returns the edited text
 * to the caller. onCreate finds the views, reads the title, builds the presenter and attaches
 * listeners, and only then applies the remaining extras. Those extras choose one of three modes:
 * introduction (30 units, saved through GreetingPresenter), nickname (80 units shown as 40), or
 * general (120 units). A TextWatcher recounts the text on every change, trims over-long pastes,
 * and enables confirm when the text differs from its starting value. Non-introduction modes hand
 * the text back at once as the TYPE_NAME extra, while introduction mode waits for onGreetingSaved.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.lib.res.LayoutIds;
import app.res.StringRes2;
import app.dialog.StatusBarUtil;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.mineedit.mvp.GreetingPresenter;
import com.elnenor.socialitylib.mineedit.mvp.GreetingView;

public class EditInputActivity extends BaseActivityV2 implements View.OnClickListener, GreetingView
{
    private Context context;
    private ImageView backButton;
    private TextView titleView;
    //真正的确定
    private TextView confirmButton;
    //头部的限制
    private TextView limitView;
    private EditText inputEdit;
    private TextView introView;
    private TextView countView;   //计算个数
    private String pageTitle;
    private String defaultText;
    /**
     * Budget in counting units rather than characters: updateCount counts a multibyte character as
     * 2 and any other as 1, so 80 in nickname mode holds 40 multibyte characters.
     */
    private int maxLength;
    /**
     * Kept by readIntent so that initInputFromIntent can read the other extras; onConfirm and
     * onGreetingSaved call getIntent() directly instead.
     */
    private Intent intent;
    /**
     * Set from the INTRODUCE extra; it decides the filters, whether back first only hides the
     * keyboard, and whether confirm saves through the presenter or returns at once.
     */
    private boolean introduceMode = false;
    private GreetingPresenter presenter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(LayoutIds.activity_edit_input);
        StatusBarUtil.fitStatusBarLight(this);
        findViews();
        // readIntent must run before initInputFromIntent because every mode check compares
        // pageTitle. bindListeners must also run before it, so that setting the DEFAULT text fires
        // the watcher, which fills the counter and leaves confirm disabled for the unchanged text.
        readIntent();
        createPresenter();
        bindListeners();
        initInputFromIntent();
    }
    private void readIntent()
    {
        intent = getIntent();
        pageTitle = intent.getStringExtra("PAGETITLE");
    }
    private void initInputFromIntent()
    {
        // VISIBILITY is applied only to introView and only in introduction mode; the other modes
        // ignore it.
        int visibility = intent.getIntExtra("VISIBILITY", View.VISIBLE);
        String hint = intent.getStringExtra("HINT");
        defaultText = intent.getStringExtra("DEFAULT");
        introduceMode = intent.getBooleanExtra("INTRODUCE", false);
        titleView.setText(pageTitle);
        if(introduceMode)
        {
            introView.setVisibility(visibility);
            maxLength = 30;
            // Two limits apply here: LengthFilter caps characters at 30 and updateCount caps units
            // at 30. So 20 multibyte characters pass the filter but weigh 40 units and are cut
            // back.
            inputEdit.setFilters(new InputFilter[]{introFilter, new InputFilter.LengthFilter(maxLength)});
        }else {
            if (getString(StringRes2.nickname_title).equals(pageTitle))
            {
                maxLength = 80;
                // Nickname mode has no LengthFilter, so the 80-unit cap is enforced only
                // afterwards, when updateCount trims the text.
                inputEdit.setFilters(new InputFilter[]{nameFilter});
            }else {
                maxLength = 120;     //最大输入框
                inputEdit.setFilters(new InputFilter[]{introFilter, new InputFilter.LengthFilter(maxLength)});
                limitView.setVisibility(View.VISIBLE);
            }
        }

        // The counter is set to zero here only when there is no DEFAULT text; otherwise setText
        // below fires the watcher, which computes the real count.
        if(TextUtils.isEmpty(defaultText))
        {
            if (!TextUtils.isEmpty(hint))
            {
                //设置提示语
                inputEdit.setHint(hint);
            }
            if (getString(StringRes2.nickname_title).equals(pageTitle))
            {
                // Shown halved, so 80 units read as 0/40, matching what updateCount displays for
                // nicknames.
                countView.setText("0/" + maxLength / 2);   //如果是昵称
            } else if (getString(StringRes2.inner_monologue_title).equals(pageTitle))
            {
                limitView.setVisibility(View.VISIBLE);    //内心独白
                countView.setText("0/" + maxLength);
            } else
            {
                countView.setText("0/" + maxLength);
            }
        }
        else {
            //设置默认值
            inputEdit.setText(defaultText);
            //光标定位到最后
            inputEdit.setSelection(inputEdit.getText().length());
        }
    }

    /**
     * Walks the text summing units (2 per multibyte character, 1 otherwise) and records overSize,
     * the index of the first character that pushes the sum past maxLength. Example with maxLength
     * 30 and 20 multibyte characters: after index 14 the sum is 30 and index 15 makes it 32, so
     * everything from index 15 on is deleted and 15 characters remain. The caller detaches the
     * watcher first because the delete and setText here would otherwise re-enter it.
     */
    private void updateCount(Editable s)
    {
        if (getString(StringRes2.nickname_title).equals(pageTitle)) //如果是昵称
        {
            int length = 0; //每次初始化
            int overSize = -1;
            for (int i = 0; i < s.length(); i++)
            {
                if (ViewUtils.isMultiByteChar(s.charAt(i)))
                    length += 2;
                else
                    length++;
                if (length > maxLength && overSize == -1)
                {
                    overSize = i;
                }
            }
            if (length > maxLength)           //进行截取，粘贴过来的
            {
                s.delete(overSize, s.length());
                inputEdit.setText(s);
                inputEdit.setSelection(inputEdit.getText().length());
                // After trimming, the counter shows the cap itself rather than a recount of what
                // is left.
                length = maxLength;
            }
            // Integer division halves both sides, so 7 units show as 3/40.
            countView.setText(length / 2 + "/" + maxLength / 2);
        } else
        {
            int length = 0; //每次初始化
            int overSize = -1;
            for (int i = 0; i < s.length() ; i++)
            {
                if(ViewUtils.isMultiByteChar(s.charAt(i)))
                {
                    length=length+2;
                }else{
                    length++;
                }
                if(length>maxLength && overSize==-1)
                {
                    overSize = i;
                }
            }
            if(length>maxLength)           //进行截取，粘贴过来的
            {
                s.delete(overSize,s.length());
                inputEdit.setText(s);
                inputEdit.setSelection( inputEdit.getText().length());
                length = maxLength ;
            }
            countView.setText(length + "/" + maxLength);
        }
    }
    /**
     * Returning an empty string drops the whole inserted range, and returning null accepts it
     * unchanged. A space typed first into an empty field is dropped, and any insertion holding an
     * emoji or a newline is rejected entirely, so a paste with one emoji inserts nothing.
     */
    private InputFilter nameFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            //过滤特殊字符
            if (source.length() > 0)
            {
                if (dest.length() == 0 && source.charAt(start) == ' ')  //首位
                {
                    return "";
                } else //其他位置为不可用的特殊符号
                {
                    for (int i = start; i < source.length(); i++)
                    {
                        if (ViewUtils.isEmojiChar(source.charAt(i)) || source.charAt(i) == '\n')
                        {
                            return "";
                        }
                    }
                }
            }
            return null;
        }
    };

    /**
     * Only the first inserted character is examined. An empty field refuses a leading space or
     * newline, and an insertion that starts with a newline is replaced by a single space, so Enter
     * types a space; newlines later in a paste are kept.
     */
    private InputFilter introFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.length() > 0) {
                if (dest.length() == 0 && (source.charAt(start) == ' ' || source.charAt(start) == '\n')) {
                    return "" ;
                }
                if (source.charAt(start) == '\n') {
                    return " " ;
                }
            }
            return null;
        }
    };
    private void onConfirm()
    {
        String inputText = inputEdit.getText().toString();
        if(introduceMode){
            // With the keyboard up, it is hidden first and the save is posted 200 ms later,
            // re-reading the text at that point; otherwise the save starts at once. Either way the
            // screen closes only in onGreetingSaved.
            if(ViewUtils.isSoftInputShown(this))
            {
                //隐藏键盘
                ViewUtils.hideKeyboard(this);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                String inputText = inputEdit.getText().toString();
                                if(introduceMode){
                                    presenter.saveGreeting(inputText);
                                }
                            }
                        }, 200);
            }else{
                presenter.saveGreeting(inputText);
            }

        }
        else{
            // The caller's own intent is reused as the result, so the extras it sent come back
            // alongside TYPE_NAME.
            setResult(RESULT_OK,getIntent().putExtra("TYPE_NAME",inputText));
            finish();
        }
    }

    public void findViews()
    {
        backButton = (ImageView) findViewById(IdRes2.back_btn);
        titleView = (TextView) findViewById(IdRes2.title_text);
        confirmButton = (TextView)findViewById(IdRes2.confirm_btn);
        limitView = (TextView)findViewById(IdRes2.limit_tip);    //头部提示语，为内心独白
        confirmButton.setVisibility(View.VISIBLE);      //相当于确定按钮
        // Confirm starts disabled; only the text watcher set in bindListeners enables it.
        confirmButton.setEnabled(false);
        confirmButton.setGravity(Gravity.CENTER_VERTICAL); //垂直居中显示
        inputEdit = (EditText) findViewById(IdRes2.input_edit);
        inputEdit.setBackground(null);
        introView = (TextView) findViewById(IdRes2.intro_text);
        countView = (TextView) findViewById(IdRes2.count_text);

        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                //弹出键盘
                ViewUtils.showSoftInput(inputEdit);
            }
        }, 50);
    }
    public void bindListeners()
    {
        backButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        confirmButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        //增加能否显示确定
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while updateCount may delete and reset the text, and
                // reattaches at the end; without this, those edits would call it again
                // recursively.
                inputEdit.removeTextChangedListener(this);
                updateCount(s); //会重新写，如果在此，可能会输入后变为另外一个状态，死循环
                String inputString = inputEdit.getText().toString();
                // Confirm is disabled only when the text is non-empty and equal to DEFAULT. Empty
                // text, including a cleared field, enables it.
                if(inputString.length()!=0 &&  (inputString.length()>0 && (inputString.equals(defaultText)))){
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(0xFFBCBCBC);
                }else {
                    confirmButton.setEnabled(true);
                    //高亮
                    confirmButton.setTextColor(getResources().getColor(ColorRes2.confirm_highlight));
                }
                inputEdit.addTextChangedListener(this);
            }
        });
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        introView.setOnClickListener(this);
    }
    public void createPresenter() {
        presenter = new GreetingPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives the default canceled result and no
        // TYPE_NAME.
        finish();
    }

    @Override
    public void onClick(View v)
    {
        if(v == backButton)
        {
            //如果键盘显示状态，就要先退出键盘的显示输入
            if(ViewUtils.isSoftInputShown(this) && introduceMode){
                ViewUtils.hideKeyboard(this);
            }else {
                onBackPressed();
            }
        } else if(v == confirmButton)
        {
            onConfirm();
        }
    }


    @Override
    public void onGreetingSaved(BaseModel baseModel) {
        // Only a response code of 0 stores the text in UserPrefs and closes the screen with the
        // result. Any other code leaves the screen open, and nothing here reports it.
        if(baseModel.getCode()==0){
            String inputText = inputEdit.getText().toString();
            UserPrefs.setIntroduceText(context,inputText);
            setResult(RESULT_OK,getIntent().putExtra("TYPE_NAME",inputText));
            finish();
        }
    }
}
