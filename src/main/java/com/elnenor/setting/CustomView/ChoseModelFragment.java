/*
 * A password-gated dialog that switches the app between its debug (test) configuration and its
 * normal one. Once the entered text matches, the password area is hidden and the settings area is
 * shown. There, a radio group records a mode number that confirm turns into the stored debug flag.
 * Confirm also clears theme filter data on a pool thread and then runs the caller's onConfirm
 * callback on the main thread. Cancel, a wrong password and confirm each dismiss the dialog. The
 * view and its fields exist only after onCreateDialog has called buildView.
 */
package com.elnenor.setting.CustomView;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.config.ConfigStorage;

import com.elnenor.account.util.AccountHelper;
import com.elnenor.camera21.R;
import com.elnenor.framework.AppCore;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.utils.ToastUtils;
import cn.garmevio.tianutils.DisplayUtils;

public class ChoseModelFragment extends DialogFragment implements View.OnClickListener {
    private View pwdArea;
    private EditText pwdEdit;
    private View settingArea;
    /**
     * Stays -1 until a radio button is checked. saveMode changes the debug flag only for 1, 2 or
     * 3, so confirming with nothing checked just re-commits the stored config and settings.
     */
    private int mode = -1;
    /**
     * Set through setOnConfirm and may be null, in which case applyMode runs no callback.
     */
    private Runnable onConfirm;

    /**
     * Queues applyMode on ThreadPoolManager so that clearing theme filter data runs off the
     * calling thread; applyMode itself moves cb back to the main thread.
     */
    private void applyThen(final Runnable cb) {
        Runnable r = () -> applyMode(cb);
        ThreadPoolManager.getInstance().execute(r);
    }

    /**
     * Reads the stored debug flag on every call, so calling it after saveMode reflects the newly
     * written mode. The confirm toast relies on this.
     */
    private String getCurModeText() {
        boolean isDebug = ConfigStorage.isDebug(MyApplication.getApp());
        return isDebug ? "当前正处于 内测模式" : "当前正处于 正式模式";
    }

    private View buildView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.app_chose_model, null);
        pwdArea = rootView.findViewById(R.id.ll_pwd_area);
        pwdEdit = pwdArea.findViewById(R.id.et_pwd);
        pwdArea.findViewById(R.id.tv_commit).setOnClickListener(this);

        settingArea = rootView.findViewById(R.id.ll_setting_area);
        RadioGroup rg = settingArea.findViewById(R.id.rg);
        settingArea.findViewById(R.id.btn_cancel).setOnClickListener(this);
        settingArea.findViewById(R.id.btn_confirm).setOnClickListener(this);

        TextView tvCurMode = settingArea.findViewById(R.id.tv_cur_mode);
        tvCurMode.setText(getCurModeText());

        // Maps each radio button to a mode number: rb_devl gives 1, rb_beta gives 2 and rb_normal
        // gives 3. saveMode treats 1 and 2 the same, so both enable debug.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_devl) {
                    mode = 1;
                } else if (checkedId == R.id.rb_beta) {
                    mode = 2;
                } else if (checkedId == R.id.rb_normal) {
                    mode = 3;
                }
            }
        });
        return rootView;
    }

    /**
     * This can run after confirm has already dismissed the fragment, so getActivity may return
     * null; the AppCore context is the fallback. Any Throwable from the clear is printed and
     * swallowed, so the callback below still runs.
     */
    private void applyMode(final Runnable cb) {
        try {
            Context context = getActivity();
            if (context == null) {
                context = AppCore.getInstance().getContext();
            }
            ThemeFilterResMgr.getInstance().clearAllData(context, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The callback is posted to the UI thread through the activity while one is attached.
        // Otherwise it goes through a Handler on the main Looper, so it runs on the main thread
        // either way.
        if (cb != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(cb);
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(cb);
            }
        }
    }

    /**
     * Writes the flag only for modes 1 to 3, then always commits ConfigStorage and saves the
     * settings. Nothing is persisted until this method runs.
     */
    private void saveMode() {
        switch (mode) {
            case 0:
                break;
            case 1:
            case 2:
                ConfigStorage.setDebug(MyApplication.getApp(), true);
                break;
            case 3:
                ConfigStorage.setDebug(MyApplication.getApp(), false);
                break;
        }
        ConfigStorage.getInstance().commit(MyApplication.getApp());
        SettingStorage.getSettingsCompat(MyApplication.getApp()).saveSettings();
    }

    public void setOnConfirm(final Runnable cb) {
        this.onConfirm = cb;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            // saveMode runs synchronously, while the clear started by applyThen runs in the
            // background. Because the toast text is read after saveMode, it names the new mode.
            // Example: checking rb_normal sets mode 3 and stores debug false, and the toast shows
            // the formal-mode text plus the restart prompt.
            case R.id.btn_confirm:
                applyThen(onConfirm);
                saveMode();
                dismiss();
                ToastUtils.showToast(getActivity(), String.format("设置成功：%s", getCurModeText() + "\n请退出app重新打开"), Toast.LENGTH_SHORT);
                break;
            // Hides the keyboard and trims the input. An empty entry does nothing and leaves the
            // dialog open. A match with the fixed literal swaps the password area for the settings
            // area, and any other text shows the error tip and closes the dialog.
            case R.id.tv_commit:
                AccountHelper.hideKeyboard(getActivity());
                String pwd = pwdEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(pwd) && pwd.length() >= 1) {
                    if (pwd.equals("123321")) {
                        pwdArea.setVisibility(View.GONE);
                        settingArea.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showTip(getActivity(), getActivity().getString(R.string.pwd_error));
                        dismiss();
                    }
                }
                break;
        }
    }

    /**
     * The notch variant of the no-title style is used on notched displays. The dialog can be
     * cancelled with back but not by touching outside it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = R.style.Dialog_NoTitle;
        if (DisplayUtils.hasNotch) {
            theme = R.style.Dialog_NoTitle_Notch;
        }
        Dialog dlg = new Dialog(getActivity(), theme);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setContentView(buildView());
        return dlg;
    }
}
