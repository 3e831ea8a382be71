/*
 * Screen that collects a name and an ID number and moves to the next fragment once both pass
 * validation. onCreateView inflates rootView. onActivityCreated then finds the views, records the
 * previous fragment's name and attaches listeners, in that order, because the listeners need the
 * views. Each keystroke updates the empty-field error text and the submit button state. Submit
 * checks the network, shows the spinner and validates. A failure resets the spinner and shows a
 * toast. Success goes to AccountEditCreateFragment when the previous fragment was
 * ConfirmationFragmentV2, and otherwise stores a preference flag and shows
 * CertificationSuccessFragment.
 */
package com.elnenor.datingwalletlib.certification.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.InputValidator;
import com.elnenor.datingwalletlib.frame.util.PrefsUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.wallet.fragments.AccountEditCreateFragment;
import com.elnenor.datingwalletlib.wallet.fragments.ConfirmationFragmentV2;

@Deprecated
public class CertificationFragment extends HallBaseFragment implements View.OnClickListener {
   private View rootView;
   private ImageView backButton;
   private TextView nameErrorView;
   private TextView idErrorView;
   private EditText nameInput;
   private EditText idInput;
   private Button submitButton;
   private TextView privacyPolicyView;
   private ProgressBar progressBar;
   private boolean submitting;
   private String preFragmentTag;

   public CertificationFragment() {
      this.submitting = false;
   }

   /**
    * A name passes if either of the two name checks accepts it; the ID must pass isValidIdNumber.
    * Both failure paths clear the spinner and show the same toast, so the user is not told which
    * field is wrong.
    */
   private void validateInput() {
      String name = this.nameInput.getText().toString();
      String id = this.idInput.getText().toString();
      if (!InputValidator.isValidName(name) && !InputValidator.isValidNameFormat(name)) {
         this.setLoading(false);
         ToastHelper.showToast(this.getContext(), "您输入的认证信息有误\n请仔细检查输入是否正确");
      } else if (!InputValidator.isValidIdNumber(id)) {
         this.setLoading(false);
         ToastHelper.showToast(this.getContext(), "您输入的认证信息有误\n请仔细检查输入是否正确");
      } else {
         this.submitInfo(name, id);
      }
   }

   /**
    * The spinner is cleared before the fragment is replaced. The route depends on preFragmentTag,
    * which initData recorded. 6661 is passed to replaceFragment unchanged on every path.
    */
   private void submitInfo(String name, String id) {
      this.setLoading(false);
      if (TextUtils.equals(this.preFragmentTag, ConfirmationFragmentV2.class.getSimpleName())) {
         AccountEditCreateFragment fragment = new AccountEditCreateFragment();
         this.replaceFragment(ViewIds.fragmentContainer, fragment, 6661, "AccountEditCreateFragment");
      } else {
         // Only the non-ConfirmationFragmentV2 path stores this Boolean preference.
         PrefsUtils.put(this.getContext(), "DateWalletName", Boolean.TRUE);
         CertificationSuccessFragment fragment = new CertificationSuccessFragment();
         this.replaceFragment(ViewIds.fragmentContainer, fragment, 6661, "CertificationSuccessFragment");
      }
   }

   public void hideKeyboard() {
      // A null context, service or view throws here, and the catch only prints the stack trace, so
      // hiding the keyboard never interrupts submission.
      try {
         InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService("input_method");
         inputMethodManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   protected void initData() {
      this.preFragmentTag = this.getPreviousFragmentName();
      Logger2.logDebug("preFragmentTag", "initData: " + this.getPreviousFragmentName());
   }

   protected void bindListeners() {
      this.backButton.setOnClickListener(this);
      this.nameInput.addTextChangedListener(new NameWatcher());
      this.idInput.addTextChangedListener(new IdNumberWatcher());
      this.submitButton.setOnClickListener(this);
      this.privacyPolicyView.setOnClickListener(this);
   }

   protected void initViews() {
      this.backButton = (ImageView) this.rootView.findViewById(ViewIds.backButton);
      this.nameInput = (EditText) this.rootView.findViewById(ViewIds.nameInput);
      ThemeApplier.styleCursor(this.nameInput);
      this.idInput = (EditText) this.rootView.findViewById(ViewIds.idNumberInput);
      ThemeApplier.styleCursor(this.idInput);
      this.submitButton = (Button) this.rootView.findViewById(ViewIds.submitButton);
      ThemeApplier.styleButtonBackground(this.submitButton);
      this.progressBar = (ProgressBar) this.rootView.findViewById(ViewIds.progressBar);
      this.privacyPolicyView = (TextView) this.rootView.findViewById(ViewIds.privacyPolicyText);
      this.privacyPolicyView.setTextColor(WalletTheme.color);
      this.nameErrorView = (TextView) this.rootView.findViewById(ViewIds.nameErrorText);
      this.idErrorView = (TextView) this.rootView.findViewById(ViewIds.idNumberErrorText);
   }

   public void updateSubmitButton() {
      // enabled only with a name and an 18-character ID number
      if (this.nameInput.getText().length() > 0 && this.idInput.getText().length() == 18) {
         ThemeApplier.styleButtonBackgroundAlt(this.submitButton);
         this.submitButton.setEnabled(true);
      } else {
         ThemeApplier.styleButtonBackground(this.submitButton);
         this.submitButton.setEnabled(false);
      }

   }

   /**
    * Shows the error text while the field is empty (TextUtils.isEmpty also treats null as empty)
    * and hides it otherwise.
    */
   public void setErrorVisibility(String input, TextView errorView) {
      if (TextUtils.isEmpty(input)) {
         errorView.setVisibility(View.VISIBLE);
      } else {
         errorView.setVisibility(View.GONE);
      }

   }

   /**
    * While loading, the button text is cleared so only the progress bar shows; turning loading off
    * restores the submit label.
    */
   public void setLoading(boolean loading) {
      if (loading) {
         this.submitButton.setText("");
         this.progressBar.setVisibility(View.VISIBLE);
      } else {
         this.submitButton.setText("提交");
         this.progressBar.setVisibility(View.GONE);
      }

   }

   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.initViews();
      this.initData();
      this.bindListeners();
   }

   public void onClick(View v) {
      int vId = v.getId();
      if (vId == ViewIds.backButton) {
         Logger2.logDebug("preFragmentTag", "onClick: " + this.preFragmentTag);
         if (TextUtils.equals(this.preFragmentTag, ConfirmationFragmentV2.class.getSimpleName())) {
            this.popBackStackSafely();
         } else {
            this.popBackStackSafely();
         }
      } else if (vId == ViewIds.submitButton) {
         // setLoading(true) must come before validateInput, which either turns loading off on
         // failure or clears it just before navigating.
         if (NetworkUtils.isNetworkAvailable(this.getContext())) {
            this.setLoading(true);
            this.validateInput();
            this.hideKeyboard();
         } else {
            this.setLoading(false);
            ToastHelper.showToast(this.getContext(), "当前网络不可用，请稍后再试");
         }
      } else if (vId == ViewIds.privacyPolicyText) {
         PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
         this.replaceFragment(ViewIds.fragmentContainer, fragment, 6661, "PrivacyPolicyFragment");
      }

   }

   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // Kept in rootView because initViews looks every view up from it later, in
      // onActivityCreated.
      this.rootView = inflater.inflate(ResourceIds2.certificationFragment, container, false);
      return this.rootView;
   }

   /**
    * Re-evaluates the name field's error text on each change and the submit button after it.
    */
   public class NameWatcher implements TextWatcher {
      public NameWatcher() {
      }

      public void afterTextChanged(Editable s) {
         CertificationFragment.this.updateSubmitButton();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
         CertificationFragment.this.setErrorVisibility(s.toString(), CertificationFragment.this.nameErrorView);
      }
   }

   /**
    * Same as NameWatcher, but for the ID field and its error text.
    */
   public class IdNumberWatcher implements TextWatcher {
      public IdNumberWatcher() {
      }

      public void afterTextChanged(Editable s) {
         CertificationFragment.this.updateSubmitButton();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
         CertificationFragment.this.setErrorVisibility(s.toString(), CertificationFragment.this.idErrorView);
      }
   }
}
