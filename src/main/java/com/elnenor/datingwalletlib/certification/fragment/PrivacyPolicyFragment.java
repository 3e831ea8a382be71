/*
 * Inflates a policy layout whose only wired control is a back button that pops the back stack.
 * onActivityCreated finds the button, runs the initContent hook, which does nothing here, and then
 * attaches the listener. Any content setup added to initContent can rely on the views already
 * being found.
 */
package com.elnenor.datingwalletlib.certification.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;

@Deprecated
public class PrivacyPolicyFragment extends HallBaseFragment implements View.OnClickListener {
   private View rootView;
   private ImageView backButton;

   protected void bindListeners() {
      this.backButton.setOnClickListener(this);
   }

   protected void initViews() {
      this.backButton = (ImageView) this.rootView.findViewById(ViewIds.backButton);
   }

   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.initViews();
      this.initContent();
      this.bindListeners();
   }

   protected void initContent() {
   }

   public void onClick(View v) {
      int vId = v.getId();
      // Clicks from any other view are ignored.
      if (vId == ViewIds.backButton) {
         this.popBackStackSafely();
      }

   }

   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      this.rootView = inflater.inflate(ResourceIds2.privacyPolicyFragment, container, false);
      return this.rootView;
   }
}
