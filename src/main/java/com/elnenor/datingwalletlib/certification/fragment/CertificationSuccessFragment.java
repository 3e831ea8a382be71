/*
 * Shows a name and an ID number on a result screen, with a back button. onActivityCreated looks up
 * the views, fills the two text fields with fixed values and only then attaches the click
 * listener, so fillInfo and bindListeners depend on initViews running first. Pressing back creates
 * a new WalletSettingFragment and hands it to navigateBackTo instead of popping this fragment.
 */
package com.elnenor.datingwalletlib.certification.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.wallet.fragments.WalletSettingFragment;

/**
 * 认证成功
 */
@Deprecated
public class CertificationSuccessFragment extends HallBaseFragment implements View.OnClickListener {
   private View rootView;
   private ImageView backButton;
   private TextView nameView;
   private TextView idView;

   /**
    * Writes fixed literal values, not the data entered on the previous screen.
    */
   protected void fillInfo() {
      this.nameView.setText("张三");
      idView.setText("110101200001011234");
   }

   protected void bindListeners() {
      this.backButton.setOnClickListener(this);
   }

   protected void initViews() {
      this.backButton = (ImageView) this.rootView.findViewById(ViewIds.backButton);
      this.nameView = (TextView) this.rootView.findViewById(ViewIds.nameText);
      this.idView = (TextView) this.rootView.findViewById(ViewIds.idNumberText);
   }

   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.initViews();
      this.fillInfo();
      this.bindListeners();
   }

   public void onClick(View v) {
      if (v.getId() == ViewIds.backButton) {
         WalletSettingFragment manageFragment = new WalletSettingFragment();
         // A fresh instance is created on each back press.
         this.navigateBackTo(manageFragment);
      }

   }

   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      this.rootView = inflater.inflate(ResourceIds2.certificationSuccessFragment, container, false);
      return this.rootView;
   }
}
