/*
 * Activity that creates a Circle SDK API object and passes its launching intent, together with
 * itself, to that API's callback handler. It finishes at once only when it has no intent;
 * otherwise it stays open after handing the intent over.
 */
package com.elnenor.camera21.circleapi;

import android.app.Activity;
import android.os.Bundle;

import com.taotie.cn.circlesdk.CircleSDK;
import com.taotie.cn.circlesdk.ICIRCLEAPI;

public class CircleReceiveActivity
  extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ICIRCLEAPI circleApi = CircleSDK.createApi(this, 7);
    if (getIntent() != null)
    {
      circleApi.handleCallBackMessage(getIntent(), this);
      return;
    }
    finish();
  }
}
