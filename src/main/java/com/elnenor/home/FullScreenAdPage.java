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

/**
 * Page that shows one full-screen ad as an image or a muted video. Clicks on either dispatch the
 * ad's click command and send its click tracking URLs.
 */
public class FullScreenAdPage
  extends IPage
  implements View.OnClickListener
{
  private ImageView adImageView;
  private FullScreenAdPageSite adSite;
  private FullScreenAdRes adRes;
  private ICmdProtocolCallback commandListener;
  private VideoView adVideoView;
  
  public FullScreenAdPage(Context paramContext, BaseSite paramBaseSite)
  {
    super(paramContext, paramBaseSite);
    this.adSite = ((FullScreenAdPageSite)paramBaseSite);
    // Commands are registered before the views exist; onPageClose undoes this and onNotify repeats
    // it.
    registerCommands();
    bindViews(LayoutInflater.from(paramContext).inflate(R.layout.page_full_screen_ad, this, true));
  }
  
  private void bindViews(View paramView)
  {
    TouchListener localTouchListener = new TouchListener()
    {
      @Override
      public void onTouchDown(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {}
      
      @Override
      public void onTouchUp(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent)
      {
        // The page closes on touch-up over the back icon, not on touch-down.
        if (paramAnonymousView.getId() == com.elnenor.certify.R.id.iv_back) {
          FullScreenAdPage.this.closePage();
        }
      }
      
      @Override
      public void onTouchMove(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {}
      
      @Override
      public void onTouchCancel(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {}
    };
    ((ImageView)paramView.findViewById(com.elnenor.certify.R.id.iv_back)).setOnTouchListener(localTouchListener);
    this.adImageView = ((ImageView)paramView.findViewById(R.id.iv_ad));
    this.adImageView.setOnClickListener(this);
    this.adVideoView = ((VideoView)paramView.findViewById(R.id.vv_video));
    this.adVideoView.setOnClickListener(this);
  }
  
  private void closePage()
  {
    this.adSite.onBack(getContext(), null);
  }
  
  private void registerCommands()
  {
    this.commandListener = new AbsCmdProtocolCBAdapter()
    {
      @Override
      public void OpenPage(Context paramAnonymousContext, int paramAnonymousInt, @Nullable Class<? extends BaseSite> paramAnonymousClass, @Nullable HashMap<String, Object> paramAnonymousHashMap, @Nullable String... paramAnonymousVarArgs)
      {
        FrameworkUtils.openPage(paramAnonymousContext, paramAnonymousClass, paramAnonymousHashMap, 1);
      }
      
      @Override
      public void OpenInnerWeb(Context paramAnonymousContext, @Nullable String paramAnonymousString, @Nullable HashMap<String, Object> paramAnonymousHashMap)
      {
        // Empty links and a missing site are ignored.
        if ((FullScreenAdPage.this.adSite == null) || (TextUtils.isEmpty(paramAnonymousString))) {
          return;
        }
        FullScreenAdPage.this.adSite.openInnerWeb(FullScreenAdPage.this.getContext(), AdUtils.AdDecodeUrl(FullScreenAdPage.this.getContext(), paramAnonymousString), paramAnonymousHashMap);
      }
    };
    CmdProtocolUtil.addCmdProtocolCB("cmd_full_screen_ad_page", this.commandListener);
    CmdProtocolUtil.SetCurrentCmdKey("cmd_full_screen_ad_page");
  }
  
  @Override
  public void onEnter(HashMap<String, Object> paramHashMap)
  {
    if ((paramHashMap != null) && (paramHashMap.containsKey("key_full_screen_res")))
    {
      this.adRes = ((FullScreenAdRes)paramHashMap.get("key_full_screen_res"));
      if (this.adRes != null)
      {
        // Show tracking is sent every time SetData receives a resource.
        if ((this.adRes.mPageShowTjs != null) && (this.adRes.mPageShowTjs.length > 0)) {
          NetworkUtils.sendTrackingUrls(getContext(), this.adRes.mPageShowTjs);
        }
        if ((this.adRes.mPageAdm != null) && (this.adRes.mPageAdm.length > 0))
        {
          // Only the first entry is used, and it is read as a local file path.
          String localString = this.adRes.mPageAdm[0];
          if ((localString == null) || (localString.length() <= 0)) {
            return;
          }
          // a file that decodes as an image is shown as a picture, anything else is played as a video
          BitmapFactory.Options localOptions = new BitmapFactory.Options();
          // Reads only the header without allocating pixels. outMimeType stays null when the file
          // is not a decodable image.
          localOptions.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(localString, localOptions);
          if (localOptions.outMimeType != null)
          {
            // The cast requires the page's context to be an Activity.
            Bitmap localBitmap = Utils.DecodeShowImage((Activity)getContext(), localString, 0, -1.0F, 0);
            // If decoding fails, the image view keeps its layout visibility and nothing is shown.
            if (localBitmap != null)
            {
              this.adImageView.setVisibility(View.VISIBLE);
              this.adImageView.setImageBitmap(localBitmap);
            }
          }
          else
          {
            this.adVideoView.setVisibility(View.VISIBLE);
            this.adVideoView.setVideoPath(localString);
            this.adVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
              @Override
              public void onPrepared(MediaPlayer paramAnonymousMediaPlayer)
              {
                // Video plays muted and starts only once prepared.
                paramAnonymousMediaPlayer.setVolume(0.0F, 0.0F);
                FullScreenAdPage.this.adVideoView.start();
              }
            });
            this.adVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
              @Override
              public void onCompletion(MediaPlayer paramAnonymousMediaPlayer) {}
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
  public void onClick(View paramView)
  {
    int i = paramView.getId();
    if ((i == R.id.iv_ad) || (i == R.id.vv_video))
    {
      // Clicks assume SetData has already stored a non-null adRes.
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
      this.adVideoView.stopPlayback();
    }
    if (this.commandListener != null)
    {
      // The listener is released before its key is unregistered and the active key is cleared.
      this.commandListener.Release();
      this.commandListener = null;
    }
    CmdProtocolUtil.removeCmdProtocolCB("cmd_full_screen_ad_page");
    CmdProtocolUtil.SetCurrentCmdKey("");
  }
  
  @Override
  public void onNotify(int paramInt, HashMap<String, Object> paramHashMap)
  {
    super.onNotify(paramInt, paramHashMap);
    // Registration is restored when this page becomes active again after a page opened from it
    // returns.
    if (this.commandListener != null)
    {
      CmdProtocolUtil.addCmdProtocolCB("cmd_full_screen_ad_page", this.commandListener);
      CmdProtocolUtil.SetCurrentCmdKey("cmd_full_screen_ad_page");
    }
  }
}
