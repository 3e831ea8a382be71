/*
 * Demo screen that starts payments through PayLauncher for three pay types and switches the
 * PayOptions source app from a radio group. onCreate sets the layout, looks up the views, then
 * wires the click and check listeners, so the view fields are filled before any listener uses
 * them. Each pay method builds a launcher from a signed parameter, a pay type and this activity,
 * attaches a callback that reports the outcome as a toast on the UI thread, and starts it. The
 * screen also creates SingleInner objects to show their logging, once directly and once through
 * the shared holder.
 */
package com.elnenor.datingwalletlib.paydemo;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.generated.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.beautypaylibrary.PayLauncher;
import com.elnenor.beautypaylibrary.PayOptions;
import com.elnenor.beautypaylibrary.PayType;
import com.elnenor.beautypaylibrary.callback.WeChatPayCallback;
import com.elnenor.beautypaylibrary.util.PayHelper;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;

public class PayDemoActivity extends AppCompatActivity {


  /**
   * Set by initViews from the inflated layout, like the other view fields; null until onCreate has
   * run it.
   */
  private Button alipayButton;
  private Button yiwangtongButton;


  private Button wechatButton;

  /**
   * Selects which source app PayOptions is built for; bindListeners matches its checked ids
   * against ViewIds.
   */
  private RadioGroup cameraRadioGroup;

  /**
   * Uses pay type ALIPAY; the launcher reports back through the WeChatPayCallback interface, whose
   * three methods cover failure, user cancel and success.
   */
  private void payAlipay() {


    PayLauncher payLauncher = new PayLauncher.Builder()
      .setSignedParam("")
      .setPayType(PayType.ALIPAY)
      .setActivity(this)
      .build();

    // The listener is attached before start() so it is in place when the launch begins.
    payLauncher.setListener(new WeChatPayCallback() {
      @Override
      public void onFailure() {
        // runOnUiThread runs the toast at once when already on the main thread and posts it
        // otherwise, so the callback works from whichever thread the launcher calls it on.
        PayDemoActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(PayDemoActivity.this, "", Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void cancel() {
        PayDemoActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(PayDemoActivity.this, "", Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void onSuccess() {
        PayDemoActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(PayDemoActivity.this, "", Toast.LENGTH_SHORT).show();
          }
        });
      }
    });
    payLauncher.start();
  }


  /**
   * Needs initViews first: every listener is set on a field that initViews fills, and a null field
   * would throw here.
   */
  private void bindListeners() {

    alipayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        payAlipay();
      }
    });

    yiwangtongButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        payYiwangtong();
      }
    });

    wechatButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // WeChat is launched only when PayHelper reports it installed; otherwise the user gets a
        // toast and no launcher is built.
        if (PayHelper.isWechatInstalled(getApplicationContext())) {
          payWechat();
        } else {
          ToastHelper.showToast(getApplicationContext(), "");
        }

      }
    });


    // Each choice builds a new PayOptions with a source app and test env turned on; the default
    // choice uses the same source app as jane. An id matching none of the three buttons does
    // nothing.
    cameraRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == ViewIds.janeRadioButton) {
          new PayOptions.Builder()
                  .setSourceApp("jane")
                  .setTestEnv(true)
                  .build();
          Toast.makeText(PayDemoActivity.this, "", Toast.LENGTH_SHORT).show();
        } else if (checkedId == ViewIds.beautyCameraRadioButton) {
          new PayOptions.Builder()
                  .setSourceApp("beauty_camera")
                  .setTestEnv(true)
                  .build();
          Toast.makeText(PayDemoActivity.this, "切换到美人相机", Toast.LENGTH_SHORT).show();
        } else if (checkedId == ViewIds.defaultRadioButton) {
          new PayOptions.Builder()
                  .setSourceApp("jane")
                  .setTestEnv(true)
                  .build();
          Toast.makeText(PayDemoActivity.this, "切换到默认--还是简拼", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }


  /**
   * Looks up the four views in the layout set by setContentView, which must run first or
   * findViewById returns null.
   */
  private void initViews() {

    alipayButton = (Button) findViewById(ViewIds.alipayButton);
    yiwangtongButton = (Button) findViewById(ViewIds.yiwangtongButton);
    wechatButton = (Button) findViewById(ViewIds.wechatButton);
    cameraRadioGroup = (RadioGroup) findViewById(ViewIds.appRadioGroup);

  }

  /**
   * Same flow as payAlipay with pay type YIWANGTONG; the setters are called in a different order
   * but set the same three values.
   */
  private void payYiwangtong() {
    PayLauncher payLauncher = new PayLauncher.Builder()
      .setPayType(PayType.YIWANGTONG)
      .setSignedParam("")
      .setActivity(this)
      .build();

    payLauncher.setListener(new WeChatPayCallback() {
      @Override
      public void onFailure() {
        PayDemoActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(PayDemoActivity.this, "", Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void cancel() {
        PayDemoActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(PayDemoActivity.this, "", Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void onSuccess() {

        PayDemoActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(PayDemoActivity.this, "", Toast.LENGTH_SHORT).show();
          }
        });


      }
    });
    payLauncher.start();


  }

  /**
   * Unlike the other two, this launcher also gets a trade number, and its signed parameter is JSON
   * object text carrying the WeChat order fields: app id, partner id, prepay id, package, nonce,
   * timestamp and sign.
   */
  private void payWechat() {

    // Logs the install check result under TAG before building the launcher.
    Log.i(TAG, "onCreate: " + PayHelper.isWechatInstalled(getApplicationContext()));
    PayLauncher payLauncher = new PayLauncher.Builder()
      .setSignedParam(" {\n" +
        "            \"appid\": \"WECHAT_APP_ID_PLACEHOLDER\",\n" +
        "            \"partnerid\": \"PARTNER_ID_PLACEHOLDER\",\n" +
        "            \"prepayid\": \"PREPAY_ID_PLACEHOLDER\",\n" +
        "            \"packagestr\": \"Sign=WXPay\",\n" +
        "            \"noncestr\": \"6843418338545403655\",\n" +
        "            \"timestamp\": \"1497954447\",\n" +
        "            \"sign\": \"SIGN_PLACEHOLDER\"\n" +
        "        }\n")
      .setPayType(PayType.WEICAHT)
      .setActivity(this)
      .setTradeNo("")
      .build();


    payLauncher.setListener(new WeChatPayCallback() {
      @Override
      public void onFailure() {
        PayDemoActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(PayDemoActivity.this, "", Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void cancel() {
        PayDemoActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(PayDemoActivity.this, "", Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void onSuccess() {
        PayDemoActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(PayDemoActivity.this, "", Toast.LENGTH_SHORT).show();
          }
        });
      }
    });
    payLauncher.start();
  }

  /**
   * Passes every touch straight to the default dispatch, so touch handling is unchanged.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    return super.dispatchTouchEvent(ev);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout has to be set before initViews, since the view lookups search it.
    setContentView(LayoutIds.payDemoActivity);


    initViews();

    bindListeners();

    // Builds a separate SingleInner outside the holder, so it only logs; it is not the instance
    // getInstance returns.
    new SingleInner("");

    // Starts with source app jane and test env on, the same options the default radio choice
    // applies.
    new PayOptions.Builder()
            .setSourceApp("jane")
            .setTestEnv(true)
            .build();


  }


  /**
   * Has the View parameter Android needs for a layout onClick handler; the first call loads
   * InstanceHolder, which builds the shared SingleInner and logs once.
   */
  public void singleTest(View view) {
    SingleInner.getInstance();

  }

  /**
   * Log tag used by payWechat.
   */
  private static final String TAG = "PayDemoActivity";


}
