/*
 * Full-screen ad page: on entry it reads a FullScreenAdRes from the params and sends its
 * show-tracking URLs. It then displays the first path in mPageAdm, either as a picture or as a
 * muted, auto-starting video. A command callback is registered under this page's key when the page
 * is built and made current. A click on the picture or video runs the ad's click command under
 * that key and sends click tracking. The back button and onBack both go back through the site.
 * onPageClose stops playback and unregisters the callback; onNotify registers it again.
 */
package com.elnenor.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.imagecore.Utils;

import com.elnenor.account.util.ICmdProtocolCallback;
import com.elnenor.account.util.AbsCmdProtocolCBAdapter;
import com.elnenor.account.util.CmdProtocolUtil;
import com.elnenor.admaster.data.FullScreenAdRes;
import com.elnenor.camera21.R;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.home.site.FullScreenAdPageSite;
import com.elnenor.admasterlibs.AdUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.TouchListener;

import java.util.HashMap;

public class FullScreenAdPage
  extends IPage
  implements View.OnClickListener
{
  private ImageView adImageView;
  private FullScreenAdPageSite adSite;
  private FullScreenAdRes adRes;
  private ICmdProtocolCallback commandListener;
  private VideoView adVideoView;
  
  public FullScreenAdPage(Context context, BaseSite site)
  {
    super(context, site);
    // The site must be a FullScreenAdPageSite; any other BaseSite fails this cast.
    this.adSite = ((FullScreenAdPageSite)site);
    // Commands are registered before the views exist; onPageClose undoes this and onNotify repeats
    // it.
    registerCommands();
    bindViews(LayoutInflater.from(context).inflate(R.layout.page_full_screen_ad, this, true));
  }
  
  private void bindViews(View root)
  {
    TouchListener backTouchListener = new TouchListener()
    {
      @Override
      public void onTouchDown(View v, MotionEvent event) {}
      
      @Override
      public void onTouchUp(View v, MotionEvent event)
      {
        // Closing happens on touch up rather than on a click, and only for the back button's id.
        if (v.getId() == com.elnenor.certify.R.id.iv_back) {
          FullScreenAdPage.this.closePage();
        }
      }
      
      @Override
      public void onTouchMove(View v, MotionEvent event) {}
      
      @Override
      public void onTouchCancel(View v, MotionEvent event) {}
    };
    ((ImageView)root.findViewById(com.elnenor.certify.R.id.iv_back)).setOnTouchListener(backTouchListener);
    this.adImageView = ((ImageView)root.findViewById(R.id.iv_ad));
    this.adImageView.setOnClickListener(this);
    this.adVideoView = ((VideoView)root.findViewById(R.id.vv_video));
    this.adVideoView.setOnClickListener(this);
  }
  
  private void closePage()
  {
    this.adSite.onBack(getContext(), null);
  }
  
  private void registerCommands()
  {
    // Only OpenPage and OpenInnerWeb are overridden here.
    this.commandListener = new AbsCmdProtocolCBAdapter()
    {
      @Override
      public void OpenPage(Context context, int type, @Nullable Class<? extends BaseSite> clz, @Nullable HashMap<String, Object> params, @Nullable String... payload)
      {
        FrameworkUtils.openPage(context, clz, params, 1);
      }
      
      @Override
      public void OpenInnerWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> params)
      {
        // A missing site or an empty url is ignored; the url goes through AdUtils.AdDecodeUrl
        // before the site opens it.
        if ((FullScreenAdPage.this.adSite == null) || (TextUtils.isEmpty(url))) {
          return;
        }
        FullScreenAdPage.this.adSite.openInnerWeb(FullScreenAdPage.this.getContext(), AdUtils.AdDecodeUrl(FullScreenAdPage.this.getContext(), url), params);
      }
    };
    // onClick passes the same key to ExecuteCommand, and onPageClose removes the callback by it.
    CmdProtocolUtil.addCmdProtocolCB("cmd_full_screen_ad_page", this.commandListener);
    CmdProtocolUtil.SetCurrentCmdKey("cmd_full_screen_ad_page");
  }
  
  @Override
  public void onEnter(HashMap<String, Object> params)
  {
    // Nothing is shown when the resource key is missing or maps to null. An empty first path
    // returns only after the show tracking has already been sent.
    if ((params != null) && (params.containsKey("key_full_screen_res")))
    {
      this.adRes = ((FullScreenAdRes)params.get("key_full_screen_res"));
      if (this.adRes != null)
      {
        if ((this.adRes.mPageShowTjs != null) && (this.adRes.mPageShowTjs.length > 0)) {
          NetworkUtils.sendTrackingUrls(getContext(), this.adRes.mPageShowTjs);
        }
        if ((this.adRes.mPageAdm != null) && (this.adRes.mPageAdm.length > 0))
        {
          String adPath = this.adRes.mPageAdm[0];
          if ((adPath == null) || (adPath.length() <= 0)) {
            return;
          }
          // a file that decodes as an image is shown as a picture, anything else is played as a video
          BitmapFactory.Options options = new BitmapFactory.Options();
          // Only the header is read, so no pixels are allocated; outMimeType stays null when the
          // file cannot be decoded as an image, and that selects the video path.
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(adPath, options);
          if (options.outMimeType != null)
          {
            // The page's context must be an Activity for this cast.
            Bitmap bitmap = Utils.DecodeShowImage((Activity)getContext(), adPath, 0, -1.0F, 0);
            if (bitmap != null)
            {
              this.adImageView.setVisibility(View.VISIBLE);
              this.adImageView.setImageBitmap(bitmap);
            }
          }
          else
          {
            this.adVideoView.setVisibility(View.VISIBLE);
            this.adVideoView.setVideoPath(adPath);
            this.adVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
              @Override
              public void onPrepared(MediaPlayer mp)
              {
                // The video is muted and started once prepared. The completion listener below does
                // nothing, so playback is neither restarted nor closed here.
                mp.setVolume(0.0F, 0.0F);
                FullScreenAdPage.this.adVideoView.start();
              }
            });
            this.adVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
              @Override
              public void onCompletion(MediaPlayer mp) {}
            });
          }
        }
      }
    }
  }
  
  @Override
  public void onBack()
  {
    closePage();
  }
  
  @Override
  public void onClick(View v)
  {
    int id = v.getId();
    // The picture and the video handle clicks the same way: first the ad's click command runs
    // under this page's key, then the click tracking is sent.
    if ((id == R.id.iv_ad) || (id == R.id.vv_video))
    {
      if (this.adRes.mPageClick != null) {
        CmdProtocolUtil.ExecuteCommand(getContext(), "cmd_full_screen_ad_page", this.adRes.mPageClick);
      }
      if ((this.adRes.mPageClickTjs != null) && (this.adRes.mPageClickTjs.length > 0)) {
        NetworkUtils.sendTrackingUrls(getContext(), this.adRes.mPageClickTjs);
      }
    }
  }
  
  @Override
  public void onPageClose()
  {
    super.onPageClose();
    if (this.adVideoView != null)
    {
      this.adVideoView.setOnCompletionListener(null);
      this.adVideoView.setOnCompletionListener(null);
      // stopPlayback releases the video's media player.
      this.adVideoView.stopPlayback();
    }
    if (this.commandListener != null)
    {
      this.commandListener.Release();
      // Nulled so that later onNotify calls no longer register the released callback again.
      this.commandListener = null;
    }
    CmdProtocolUtil.removeCmdProtocolCB("cmd_full_screen_ad_page");
    // Leaves no command key current once this page has closed.
    CmdProtocolUtil.SetCurrentCmdKey("");
  }
  
  @Override
  public void onNotify(int type, HashMap<String, Object> params)
  {
    super.onNotify(type, params);
    // While the page is open, every notify adds the callback again and makes this page's key
    // current again.
    if (this.commandListener != null)
    {
      CmdProtocolUtil.addCmdProtocolCB("cmd_full_screen_ad_page", this.commandListener);
      CmdProtocolUtil.SetCurrentCmdKey("cmd_full_screen_ad_page");
    }
  }
}
