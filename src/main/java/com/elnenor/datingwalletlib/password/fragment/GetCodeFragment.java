/*
 * Runs two steps in one fragment, clearing and refilling the same root LinearLayout for each step.
 * The code step posts JSON to send an SMS code and then to check the typed code; once the server
 * accepts it, the code is kept and the password step begins. The password step takes two full
 * entries from the on-screen keyboard, compares them, and posts the password together with any
 * kept code. The host ConfirmCodeActivity supplies the user id, app name, phone and whether a
 * password exists.
 */
package com.elnenor.datingwalletlib.password.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.password.ConfirmCodeActivity;
import com.elnenor.datingwalletlib.password.customview.keyboard.PassWordKeyBoard;
import com.elnenor.datingwalletlib.password.customview.keyboard.PasswordEditText;
import com.elnenor.datingwalletlib.password.dialog.PasswordDialog;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.postBean.ConfirmVerificationPostBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.postBean.VerificationPostBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.resultBean.VerificationCodeResultBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.resultBean.VerificationConfirmResultBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Trade password: an SMS code to the bound phone (sendVerifyCode, validateVerifyCode), then the
 * new six-digit password typed twice on the password keyboard (changePassword). Two different
 * entries show PasswordDialog error 101. In confirm mode the code step comes first.
 */
public class GetCodeFragment extends Fragment {

    private static final String TAG = "GetCodeFragment";

    /**
     * Read only in onCreateView: true opens the code step, and false goes straight to the password
     * step with no verify code. It must be set before the view is created.
     */
    private boolean confirmMode;
    private LinearLayout root;
    private EditText codeInput;
    private TextView hintText;
    private PasswordEditText passwordInput;
    /**
     * Null until validateVerifyCode answers 200; only after that does changePassword send it.
     */
    private String verifyCode;
    /**
     * Holds the first full entry until it is repeated; null means the next full entry counts as
     * the first.
     */
    private String firstPassword;

    public void setConfirmMode(boolean confirmMode) {
        this.confirmMode = confirmMode;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        // Gives 16 dp of padding around whichever step fills the root.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (confirmMode) {
            showCodeStep();
        } else {
            showPasswordStep();
        }
        return root;
    }

    private ConfirmCodeActivity host() {
        // The host must be a ConfirmCodeActivity whenever a step or request runs, because this
        // cast is the only route to its user id, app name, phone and password state.
        return (ConfirmCodeActivity) getActivity();
    }

    private void showCodeStep() {
        root.removeAllViews();
        hintText = new TextView(getContext());
        String phone = host().getPhone();
        // A null phone shows as an empty string after the prefix.
        hintText.setText("Code to " + (phone == null ? "" : phone));
        root.addView(hintText);
        codeInput = new EditText(getContext());
        codeInput.setHint("SMS code");
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(codeInput);
        Button send = new Button(getContext());
        send.setText("Send code");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        root.addView(send);
        Button next = new Button(getContext());
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed code is trimmed, so surrounding spaces are not sent.
                confirmCode(codeInput.getText().toString().trim());
            }
        });
        root.addView(next);
    }

    private void sendCode() {
        String userId = host().getWalletUserId();
        String appChannel = host().getAppName();
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("appChannel", appChannel);
        map.put("timestamp", timestamp);
        // Signed over userId, appChannel and timestamp; the sign then travels as a field of its
        // own in the JSON body.
        String sign = RequestSigner.sign(map);
        String json = JSON.toJSONString(new VerificationPostBean(userId, appChannel, sign, timestamp));
        try {
            HttpClient.getInstance().postJson(ApiUrls.sendVerifyCodeUrl, json, new JsonCallback<VerificationCodeResultBean>() {
                @Override
                public void onSuccess(VerificationCodeResultBean bean) {
                    // Only code 200 counts as sent; a null bean or any other code shows the
                    // failure toast.
                    toast(bean != null && bean.getCode() == 200 ? "Code sent" : "Code not sent");
                }
    
                @Override
                public void onError(Call call, IOException e) {
                    Logger2.e(TAG, "sendCode: " + e);
                    toast("Network error");
                }
            });
        } catch (IOException e) {
            Logger2.e("GetCodeFragment", "request: " + e);
        }
    }

    private void confirmCode(final String code) {
        // An empty code sends nothing and shows no message.
        if (TextUtils.isEmpty(code)) return;
        String userId = host().getWalletUserId();
        String appChannel = host().getAppName();
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("appChannel", appChannel);
        map.put("verifyCode", code);
        map.put("userId", userId);
        map.put("timestamp", timestamp);
        // Unlike the sign in sendCode, this one also covers the verify code.
        String sign = RequestSigner.sign(map);
        String json = JSON.toJSONString(new ConfirmVerificationPostBean(userId, code, appChannel, sign, timestamp));
        try {
            HttpClient.getInstance().postJson(ApiUrls.validateVerifyCodeUrl, json, new JsonCallback<VerificationConfirmResultBean>() {
                @Override
                public void onSuccess(VerificationConfirmResultBean bean) {
                    if (bean != null && bean.getCode() == 200) {
                        // The code is stored only after the server accepts it, and
                        // showPasswordStep then replaces the code views.
                        verifyCode = code;
                        showPasswordStep();
                    } else {
                        toast("Wrong code");
                    }
                }
    
                @Override
                public void onError(Call call, IOException e) {
                    Logger2.e(TAG, "confirmCode: " + e);
                    toast("Network error");
                }
            });
        } catch (IOException e) {
            Logger2.e("GetCodeFragment", "request: " + e);
        }
    }

    private void showPasswordStep() {
        root.removeAllViews();
        // Every entry into this step forgets the first entry, including a restart after a mismatch
        // or a refused save.
        firstPassword = null;
        hintText = new TextView(getContext());
        hintText.setText(host().isPasswordSet() ? "New trade password" : "Set a trade password");
        root.addView(hintText);
        passwordInput = (PasswordEditText) LayoutInflater.from(getContext()).inflate(app.R.layout.wallet_password_box, root, false); // rounded, its dots dark on its fill
        // Gives the field a fixed height of 48 dp, for example 96 px at density 2.
        root.addView(passwordInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
        final PassWordKeyBoard keyBoard = new PassWordKeyBoard(getContext());
        keyBoard.setFlag(0);
        keyBoard.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> key = keyBoard.getValueList().get(position);
                String name = key.get("keyName");
                // Position 11 is the delete key; keys with an empty name or the name X add
                // nothing.
                if (position == 11) {
                    passwordInput.deleteLast();
                } else if (!TextUtils.isEmpty(name) && !"X".equals(name)) {
                    passwordInput.appendText(name);
                }
            }
        });
        root.addView(keyBoard);
        // Each pass inflates a new field, so the full-entry listener is attached again every time
        // this step is shown.
        passwordInput.setOnPasswordFullListener(new PasswordEditText.OnPasswordFullListener() {
            @Override
            public void onPasswordFull(String psw) {
                onPasswordEntered(psw);
            }
        });
    }

    private void onPasswordEntered(String password) {
        // the field reports its text on every redraw: only a full six digits is an entry
        if (password.length() < 6) return;
        // The field is cleared before either branch, so each entry starts from an empty field.
        passwordInput.clearText();
        // For example, 123456 followed by 123456 goes to changePassword, while 123456 followed by
        // 654321 shows the error dialog.
        if (firstPassword == null) {
            firstPassword = password;
            hintText.setText("Enter it again");
            return;
        }
        if (!firstPassword.equals(password)) {
            PasswordDialog dialog = new PasswordDialog(getActivity());
            // Confirm restarts the step with no first entry, and cancel closes the activity.
            dialog.setErrorType(101);
            dialog.setOnBackClickListener(new PasswordDialog.BackClickListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    showPasswordStep();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    if (getActivity() != null) getActivity().finish();
                }
            });
            dialog.show();
            return;
        }
        changePassword(password);
    }

    private void changePassword(String password) {
        String userId = host().getWalletUserId();
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("password", password);
        // Present only after a confirmed code, so the plain password step sends no code.
        if (verifyCode != null) map.put("verifyCode", verifyCode);
        map.put("timestamp", timestamp);
        // The sign covers userId, password, verifyCode when present and timestamp. It is then put
        // into the same map, so the JSON body carries it beside them.
        map.put("sign", RequestSigner.sign(map));
        try {
            HttpClient.getInstance().postJson(ApiUrls.changePasswordUrl, JSON.toJSONString(map), new JsonCallback<VerificationConfirmResultBean>() {
                @Override
                public void onSuccess(VerificationConfirmResultBean bean) {
                    if (bean != null && bean.getCode() == 200) {
                        toast("Trade password set");
                        if (getActivity() != null) getActivity().finish();
                    } else {
                        toast("Not saved");
                        // A refused save restarts the step, so both entries must be typed again.
                        showPasswordStep();
                    }
                }
    
                @Override
                public void onError(Call call, IOException e) {
                    // A network error keeps firstPassword, so the next full entry that matches it
                    // sends the request again straight away.
                    Logger2.e(TAG, "changePassword: " + e);
                    toast("Network error");
                }
            });
        } catch (IOException e) {
            Logger2.e("GetCodeFragment", "request: " + e);
        }
    }

    private void toast(String text) {
        // A callback that arrives while the fragment is detached finds no context, and the message
        // is dropped.
        if (getContext() != null) Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
