/*
 * Builds the screen for creating or editing an album: an action bar, a single-line name field with
 * a clear button, a hint line and a list of shortcut album names. createView stacks these views
 * vertically, and initInputFieldContainer attaches a length-limited text watcher that shows the
 * clear button and enables the "next" button whenever text is present. Tapping a shortcut row
 * copies its name into the field. setShortCutAlbumNameList must run before createView, because the
 * menu reads the list once. EDIT_ALBUM mode also needs the constructor that takes a FolderInfo.
 */
package cn.garmevio.cloudalbumlibs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.cloudalbumlibs.model.FolderInfo;
import cn.garmevio.cloudalbumlibs.view.ActionBar;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ShareData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 新建相册界面
 */
public class AbsCreateAlbumFrame extends BaseCreateAlbumFrame {
    //元素
    protected ImageView mClearAlbumNameBtn;
    /**
     * Single-line name input; Enter is swallowed in its onKeyDown override.
     */
    protected EditText mCreateAlbumEditText;
    protected TextView mIndicationText;
    protected FrameLayout mInputFieldContainer;
    protected LinearLayout mViewLinearContainer;
    protected LinearLayout mAlbumNameMenu;


    //数据
    protected BaseCreateAlbumFrame.Route mMode;
    /**
     * Read once, in initAlbumNameMenu; replacing the list afterwards does not change rows already
     * built.
     */
    private List<String> mShortCutList = new ArrayList<>();
    /**
     * Set only by the three-argument constructor and read only in EDIT_ALBUM mode, where a null
     * value fails at getName().
     */
    private FolderInfo mOriginFolderInfo;

    /**
     * Passed with MAX_BYTE_NUM to CommonUtils.MyTextWatcher; going past a limit triggers its
     * OutOfBounds callback.
     */
    public static final int MAX_WORD_NUM = 16;
    public static final int MAX_BYTE_NUM = 32;
    /**
     * Created lazily on the first overflow and then reused; clearView cancels it and resets it to
     * null.
     */
    private Toast mWordBoundTip;

    /**
     * May be null; every call site checks before calling it.
     */
    public AbsCreateAlbumFrameDelegate mDelegate;


    @Override
    protected void initialize() {
        // Both getters return null in this class, so these fields stay null unless a subclass
        // overrides them.
        mUserId = getUserId();
        mAccessToken = getAccessToken();
    }

    /**
     * Leaves mOriginFolderInfo null, so use it only for modes other than EDIT_ALBUM.
     */
    public AbsCreateAlbumFrame(Context context, BaseCreateAlbumFrame.Route mode) {
        super(context);
        mMode = mode;
    }

    public AbsCreateAlbumFrame(Context context, BaseCreateAlbumFrame.Route mode, FolderInfo originInfo) {
        super(context);
        mMode = mode;
        mOriginFolderInfo = originInfo;
    }

    @Override
    public void createView(Context context) {
        //初始化actionbar
        actionBar = initActionbar();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(90));
        addView(actionBar, params);

        //其他容器
        viewContainer = new LinearLayout(context);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewContainer, params);

        // The cast holds because viewContainer was just created as a LinearLayout.
        mViewLinearContainer = (LinearLayout) viewContainer;
        mViewLinearContainer.setOrientation(LinearLayout.VERTICAL);

        //输入框容器
        mInputFieldContainer = initInputFieldContainer();
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(88));
        linearParams.topMargin = ShareData.PxToDpi_xhdpi(40);
        mInputFieldContainer.setBackgroundColor(Color.WHITE);
        mViewLinearContainer.addView(mInputFieldContainer, linearParams);

        //提示文本
        mIndicationText = initIndicationText();
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = ShareData.PxToDpi_xhdpi(30);
        linearParams.topMargin = ShareData.PxToDpi_xhdpi(90);
        mViewLinearContainer.addView(mIndicationText, linearParams);

        //相册名称列表
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = ShareData.PxToDpi_xhdpi(20);
        // Built from whatever mShortCutList holds now; an empty list yields an empty container.
        mAlbumNameMenu = initAlbumNameMenu();
        mViewLinearContainer.addView(mAlbumNameMenu, linearParams);

        initDialog();
    }

    @Override
    public void updateView() {

    }

    protected ActionBar initActionbar() {
        actionBar = new ActionBar(getContext());
        actionBar.setBackgroundColor(Color.parseColor("#f5ffffff"));
        actionBar.setRightTextBtn(getResources().getString(R.string.cloud_album_next), getResources().getColor(R.color.beauty_vesion4_theme_color), 17);
        // In create mode the field starts empty, so "next" begins disabled at alpha 0.2 until the
        // watcher sees text. In edit mode it stays enabled because the field is prefilled.
        if (mMode != Route.EDIT_ALBUM) {
            actionBar.setUpActionbarTitle(getResources().getString(R.string.cloud_album_create_album), Color.parseColor("#E6000000"), 18);
            actionBar.getRightTextBtn().setEnabled(false);
            actionBar.getRightTextBtn().setAlpha(0.2f);
        } else if (mMode == Route.EDIT_ALBUM) {
            actionBar.setUpActionbarTitle(getResources().getString(R.string.cloud_album_edit_album), Color.parseColor("#E6000000"), 18);
        }
        actionBar.setUpLeftImageBtn(R.drawable.cloudalbum_navitation_icon_bg);
        return actionBar;
    }

    protected FrameLayout initInputFieldContainer() {
        mInputFieldContainer = new FrameLayout(getContext());
        mInputFieldContainer.setFocusable(false);
        mInputFieldContainer.setFocusableInTouchMode(false);
        mInputFieldContainer.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // 屏蔽回车键，保持单行输入
        mCreateAlbumEditText = new EditText(getContext()) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        };
        mCreateAlbumEditText.setHint(getContext().getResources().getString(R.string.cloud_album_create_album_hint));
        mCreateAlbumEditText.setMaxLines(1);
        mCreateAlbumEditText.setHintTextColor(Color.parseColor("#c3c3c3"));
        mCreateAlbumEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mCreateAlbumEditText.setFocusable(true);
        mCreateAlbumEditText.setFocusableInTouchMode(true);
        mCreateAlbumEditText.requestFocus();
        // The text is set before the watcher is attached at the addTextChangedListener call. That
        // order matters: mClearAlbumNameBtn is created only afterwards, so a watcher firing here
        // would hit a null reference. As a result, the clear button stays hidden for a prefilled
        // name until the text is edited.
        if (mMode == Route.EDIT_ALBUM) {
            mCreateAlbumEditText.setText(mOriginFolderInfo.getName());
            // Moves the cursor to the end of the prefilled name.
            mCreateAlbumEditText.setSelection(mCreateAlbumEditText.length());
        }
        mCreateAlbumEditText.setPadding(ShareData.PxToDpi_xhdpi(30), 0, 0, 0);
        setCursorDrawableColor(mCreateAlbumEditText, getResources().getColor(R.color.beauty_vesion4_theme_color));
        // Removes the default field background, leaving the container's white background.
        mCreateAlbumEditText.setBackgroundDrawable(null);

        mInputFieldContainer.addView(mCreateAlbumEditText, childParams);

        mCreateAlbumEditText.addTextChangedListener(new CommonUtils.MyTextWatcher(MAX_WORD_NUM, MAX_BYTE_NUM, new CommonUtils.TextWatcherCallback() {
            @Override
            public void OutOfBounds() {
                // The tip and the delegate call happen only on the first overflow. Example: first
                // overflow creates the toast, notifies the delegate and shows it; a second
                // overflow only shows it again. After clearView, the next overflow notifies the
                // delegate once more.
                if (mWordBoundTip == null) {
                    mWordBoundTip = Toast.makeText(getContext(), getResources().getString(R.string.cloud_album_exceed_character), Toast.LENGTH_SHORT);
                    if (mDelegate != null) {
                        mDelegate.onInputAlbumNameOutOfBound();
                    }
                }
                mWordBoundTip.show();
            }
        }) {
            @Override
            public void afterTextChanged(Editable s) {
                // The parent watcher runs first so it can apply its limits before the UI state is
                // updated.
                super.afterTextChanged(s);
                // Example: "" hides the clear button and dims and disables "next" (alpha 0.2); "a"
                // shows the button and restores "next" to full alpha.
                if (s.toString().length() > 0) {
                    mClearAlbumNameBtn.setVisibility(VISIBLE);
                    if (actionBar.getRightTextBtn() != null) {
                        actionBar.getRightTextBtn().setEnabled(true);
                        actionBar.getRightTextBtn().setAlpha(1.0f);
                    }
                } else {
                    mClearAlbumNameBtn.setVisibility(INVISIBLE);
                    if (actionBar.getRightTextBtn() != null) {
                        actionBar.getRightTextBtn().setEnabled(false);
                        actionBar.getRightTextBtn().setAlpha(0.2f);
                    }
                }
            }
        });

        mClearAlbumNameBtn = new ImageView(getContext());
        childParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mClearAlbumNameBtn.setImageResource(R.drawable.cloudalbum_delete_bg);
        mClearAlbumNameBtn.setVisibility(INVISIBLE);

        mInputFieldContainer.addView(mClearAlbumNameBtn, childParams);
        mClearAlbumNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which already hides the button and
                // disables "next"; the next line hides it directly as well.
                mCreateAlbumEditText.setText("");
                mClearAlbumNameBtn.setVisibility(INVISIBLE);
            }
        });

        return mInputFieldContainer;
    }

    protected TextView initIndicationText() {
        mIndicationText = new TextView(getContext());
        mIndicationText.setText(getResources().getString(R.string.cloud_album_create_album_shortcut));
        mIndicationText.setTextColor(Color.parseColor("#acacac"));
        mIndicationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        return mIndicationText;
    }


    protected LinearLayout initAlbumNameMenu() {
        mAlbumNameMenu = new LinearLayout(getContext());
        mAlbumNameMenu.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Counts rows so the last one can be found. With three names, indices run 0, 1, 2 and
        // size() - 1 is 2, so only the third row gets isBottom true.
        int index = 0;
        for (final String s : mShortCutList) {
            // Only the item at the last index gets the bottom divider.
            final CommonMenuItem menuItem = new CommonMenuItem(getContext(), index++ == mShortCutList.size() - 1);
            menuItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the text runs the watcher, so the clear button and "next" button
                    // update as if the user had typed the name.
                    mCreateAlbumEditText.setText(menuItem.getAlbumName());
                    mCreateAlbumEditText.setSelection(mCreateAlbumEditText.length());
                    if (null != mDelegate) {
                        mDelegate.onAlbumNameShortCutClick();
                    }
                }
            });
            menuItem.setAlbumName(s);
            mAlbumNameMenu.addView(menuItem, params);
        }
        return mAlbumNameMenu;
    }

    protected void initDialog() {

    }


    @Override
    protected void clearView() {
        // Resetting mWordBoundTip means the next overflow builds a new toast and notifies the
        // delegate again.
        hideKeyboard();
        if (mWordBoundTip != null) {
            mWordBoundTip.cancel();
            mWordBoundTip = null;
        }
    }

    @Override
    protected String getAccessToken() {
        // Subclasses supply the real token; initialize() stores whatever this returns.
        return null;
    }

    @Override
    protected String getUserId() {
        return null;
    }

    public void setAbsCreateAlbumFrameDelegate(AbsCreateAlbumFrameDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void hideKeyboard() {
        // Hides the soft keyboard using the view's application window token, so it works no matter
        // which child has focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }

    /**
     * onInputAlbumNameOutOfBound fires only when the overflow tip is first created.
     * onAlbumNameShortCutClick fires after a shortcut name has been placed in the field.
     */
    public interface AbsCreateAlbumFrameDelegate {
        void onInputAlbumNameOutOfBound();

        void onAlbumNameShortCutClick();
    }

    // 通过反射替换光标图片并着色
    protected void setCursorDrawableColor(EditText editText, int color) {
        // Reads the cursor resource id from TextView's private mCursorDrawableRes, then reaches
        // the editor's mCursorDrawable array and replaces it with tinted copies. If any field is
        // missing or inaccessible, the Throwable is swallowed and the cursor keeps its default
        // look.
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // Two separate drawables are loaded so each has its own color filter; SRC_IN keeps the
            // cursor shape and replaces its color.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            drawables[1] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    public void setShortCutAlbumNameList(List<String> list) {
        // Stores the caller's list reference; call this before createView, or the menu is built
        // from the initial empty list.
        mShortCutList = list;

    }

    /**
     * One shortcut row: a 1px top divider, an 86-high title, and a bottom divider on the last row
     * only.
     */
    private static class CommonMenuItem extends LinearLayout {
        private TextView title;
        private TextView topLine;
        private TextView bottomLine;

        public CommonMenuItem(Context context, boolean isBottom) {
            super(context);
            setOrientation(VERTICAL);
            initView(context, isBottom);
        }

        /**
         * Runs no initView, so no children are built; only the (Context, boolean) constructor
         * creates the title row.
         */
        public CommonMenuItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        private void initView(Context context, boolean isBottom) {
            topLine = new TextView(context);
            topLine.setBackgroundColor(Color.parseColor("#e2e2e2"));
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(1));
            addView(topLine, params);

            title = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(86));
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setPadding(ShareData.PxToDpi_xhdpi(30), 0, 0, 0);
            addView(title, layoutParams);
            // Each row draws its own top line, so only the last row needs a closing line. This
            // avoids a doubled divider between rows.
            if (isBottom) {
                bottomLine = new TextView(context);
                bottomLine.setBackgroundColor(Color.parseColor("#e2e2e2"));
                params = new LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(1));
                addView(bottomLine, params);
            }
        }

        public void setAlbumName(CharSequence text) {
            // A null name is ignored and the previous title is kept.
            if (text != null) {
                title.setText(text);
            }
        }

        public String getAlbumName() {
            // Returns the row's current title text, which is empty if setAlbumName was never
            // called with a non-null value.
            return title.getText().toString();
        }


    }
}
