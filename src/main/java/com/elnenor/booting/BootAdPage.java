/*
 * Shows the startup ad. onEnter reads an AbsBootAdRes from the "img" parameter and shows it as one
 * of four things: a video, a GIF, a still bitmap that onDraw scales, or a multi-frame
 * AnimationView. Unless the play limit sends it straight home, it also adds a corner badge and a
 * bottom strip with a logo and a skip button, then posts a timer that goes home after the show
 * time. Tapping the page runs the ad's click command through CmdProtocolUtil into the callback
 * built in initCmdProtocol, which opens a browser, an in-app web page or another page. The flags
 * m_openWeb, m_openMyWeb and m_playVideo keep the timer from leaving. OnHome leaves once through
 * m_uiEnabled, and onPageClose frees bitmaps, views and the command callback.
 */
package com.elnenor.booting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.util.BaseCmdProtocolCB;
import com.elnenor.account.util.AbsCmdProtocolCBAdapter;
import com.elnenor.account.util.CmdProtocolUtil;
import com.elnenor.admaster.BootAd;
import com.elnenor.admasterlibs.AdUtils;
import com.elnenor.admasterlibs.data.AbsBootAdRes;
import com.elnenor.booting.site.BootAdPageSite;
import com.elnenor.booting.customview.SkipBtn;
import com.elnenor.camera21.R;
import com.elnenor.home.GifImageView;
import com.elnenor.home.customview.BeautyVideoView;
import com.elnenor.utils.PhotoUtils;
import com.elnenor.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BootAdPage extends IPage
{
    public static final String KEY_IS_FROM_AD_PROTOCOL = "key_is_from_protocol";

    /**
     * Ad data taken from onEnter. It is null until then, which is why the click handler checks it.
     */
    protected AbsBootAdRes m_res;
    /**
     * Still image made by loadImage, drawn by onDraw and recycled in onPageClose.
     */
    protected Bitmap m_bmp;
    /**
     * onDraw draws this with m_marketLogoMatrix only when m_bmp is missing or recycled.
     */
    protected Bitmap m_marketLogo;
    protected Matrix m_marketLogoMatrix;
    /**
     * Gates both the ad click command and OnHome. The first OnHome clears it, so later clicks no
     * longer run the command.
     */
    protected boolean m_uiEnabled = true;
    protected AnimationView mView;
    /**
     * Set when the in-app web page is opened. It stops the show-time timer, and onNotify then goes
     * home.
     */
    protected boolean m_openMyWeb = false;
    /**
     * Set when the system browser is opened. It stops the timer, and onPageResume and onNotify
     * then go home.
     */
    protected boolean m_openWeb = false;

    /**
     * Set when a video starts. The timer then leaves going home to the video's finish callback or
     * the skip button.
     */
    protected boolean m_playVideo = false;
    protected BeautyVideoView m_videoView;
    protected GifImageView m_gifView;

    private BootAdPageSite site;
    private SkipBtn skipBtn;

    public BootAdPage(Context context, BaseSite core)
    {
        // The site must be a BootAdPageSite, or the cast below throws. InitData runs before
        // initLayout, so the click listener and command callback exist before any views are added.
        super(context, core);
        site = ((BootAdPageSite) core);
        InitData();
        initLayout();
    }

    /**
     * Reused on every onDraw call so no objects are created while drawing.
     */
    protected Matrix temp_matrix = new Matrix();
    protected Paint temp_paint = new Paint();

    private FrameLayout logoContainer;
    private RelativeLayout rootLayout;
    private RelativeLayout.LayoutParams rootLayoutParams;

    private BaseCmdProtocolCB cmdProtocol;

    /**
     * Registers the callback under "cmd_boot_ad_page" and makes it current, so ExecuteCommand from
     * the ad click is routed here. onClose removes it and onNotify adds it back.
     */
    private void initCmdProtocol()
    {
        cmdProtocol = new BaseCmdProtocolCB(getContext());
        cmdProtocol.setCmdProtocolCB(new AbsCmdProtocolCBAdapter()
        {

            @Override
            public void OpenSystemWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> extra)
            {
                // Empty or null URLs do nothing. The URL passes through AdUtils.AdDecodeUrl before
                // it reaches the browser.
                if (!TextUtils.isEmpty(url)) {
                    m_openWeb = true;
                    CommonUtils.OpenBrowser(context, AdUtils.AdDecodeUrl(context,url));
                }
            }

            @Override
            public void OpenInnerWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> extra)
            {
                if (!TextUtils.isEmpty(url)) {
                    if (extra == null) {
                        extra = new HashMap<>();
                    }
                    extra.put("key_show_url", AdUtils.AdDecodeUrl(context, url));
                    if (site != null) {
                        // Set before opening, so the show-time timer no longer sends the page
                        // home, and onNotify goes home when the web page returns.
                        m_openMyWeb = true;
                        site.openInnerWeb(getContext(), extra);
                    }
                }
            }

            @Override
            public void OpenPage(Context context, int eventType, @Nullable Class<? extends BaseSite> pageSite, @Nullable HashMap<String, Object> extra, @Nullable String... clickTjs)
            {
                // The event type and click stats are not used here. The target page class and
                // extras, created empty if null, go to site.toAnyWhere.
                if (extra == null) {
                    extra = new HashMap<>();
                }
                site.toAnyWhere(getContext(), pageSite, extra);
            }
        });
        CmdProtocolUtil.addCmdProtocolCB("cmd_boot_ad_page", cmdProtocol);
        CmdProtocolUtil.SetCurrentCmdKey("cmd_boot_ad_page");
    }

    private void initLayout()
    {
        rootLayout = new RelativeLayout(getContext());
        rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rootLayout, rootLayoutParams);
    }

    protected void InitData()
    {
        // The context is cast to Activity, so the page must be created with an Activity context.
        ShareData.InitData((Activity) getContext());
        // The page is a ViewGroup, which skips onDraw by default, so without this the still ad
        // bitmap would never be drawn.
        setWillNotDraw(false);
        m_uiEnabled = true;
        initCmdProtocol();
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The command runs only while the UI is enabled and mClick is non-empty. Click
                // stats below are sent whenever mClickTjs exists, even after the page has started
                // going home.
                if(m_uiEnabled && m_res != null && m_res.mClick != null && m_res.mClick.length() > 0)
                {
                    CmdProtocolUtil.ExecuteCommand(getContext(), "cmd_boot_ad_page", m_res.mClick);
                }
                if(m_res != null)
                {
                    if(m_res.mClickTjs != null)
                    {
                        PhotoUtils.SendTj(getContext(), m_res.mClickTjs);
                    }
                }
            }
        });
    }

    @Override
    public void onEnter(HashMap<String, Object> params)
    {
        if(params != null)
        {
            // Nothing is shown and no timer is posted if the resource or its asset array is
            // missing.
            m_res = (AbsBootAdRes)params.get("img");
            if(m_res != null && m_res.mAdm != null)
            {
                final int time = m_res.mShowTime;
                // Kept in a field because the video callback needs it after onEnter returns.
                showTime = time;

                boolean isPlayingVideo = false;
                boolean isHomeLogoVisible = false;

                PhotoUtils.SendTj(getContext(), m_res.mShowTjs);
                if(m_res.mAdm != null && m_res.mAdm.length == 1)
                {
                    if(m_res.mAdm[0] != null)
                    {
                        // 判断图片类型
                        BitmapFactory.Options tmp = new BitmapFactory.Options();
                        // Reads only the header to learn the MIME type without decoding pixels. A
                        // null type means BitmapFactory did not recognise the file as an image,
                        // and the file is handled as a video.
                        tmp.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(m_res.mAdm[0], tmp);
                        if(null == tmp.outMimeType) {
                            final String str = BootAd.BuildBootVideoStr(m_res);
                            // Play count stored under a tag built from the ad. The default "1"
                            // makes the first launch count as 1. For example, with mPlayTimes 2
                            // the video plays when the stored count is 1 or 2; once it reaches 3
                            // the page goes home at once. A non-numeric tag value makes parseInt
                            // throw.
                            int playedTimes = Integer.parseInt(TagMgr.GetTagValue(getContext(), str, "1"));
                            if (playedTimes <= m_res.mPlayTimes)
                            {
                                m_playVideo = true;
                                playVideo(m_res.mAdm[0]);
                                ++playedTimes;
                                TagMgr.SetTagValue(getContext(), str, playedTimes + "");
                                TagMgr.getInstance().Save(getContext());
                                isPlayingVideo = true;
                            }
                            else
                            {
                                // Leaves at once and shows the fading home logo instead of the ad
                                // badge and strip. The timer posted below then finds OnHome
                                // already done.
                                OnHome(true);
                                isHomeLogoVisible = true;
                            }
                        }
                        else
                        {
                            if ("image/gif".equals(tmp.outMimeType))
                            {
                                loadGif(m_res.mAdm[0]);
                            }
                            else
                            {
                                loadImage(m_res.mAdm[0]);
                            }
                        }
                    }
                    else
                    {
                        loadImage(null);
                    }
                }
                else
                {
                    if(m_res.mAdm != null && m_res.mAdm.length > 1)
                    {
                        mView = new AnimationView(getContext());
                        mView.SetGravity(55);

                        // The show time is split evenly with integer division. For example, 3000
                        // ms over 4 frames gives 750 ms each, and any remainder is dropped.
                        int frame_time = m_res.mShowTime /  m_res.mAdm.length;
                        ArrayList<AnimationView.AnimFrameData> frames = new ArrayList<AnimationView.AnimFrameData>();
                        for(String res : m_res.mAdm)
                        {
                            frames.add(new AnimationView.AnimFrameData(res, frame_time, false));
                        }

                        mView.SetData_nodpi(frames, null);

                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        addView(mView, lp);

                        mView.Start();
                    }
                }

                // Ad layout: a badge at the top right, then a black strip 232 xhdpi pixels tall at
                // the bottom holding the centred logo and the skip button at the right.
                if (!isHomeLogoVisible)
                {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageResource(R.drawable.ic_boot_ad);

                    rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rootLayoutParams.setMargins(0, ScreenUtils.HeightPxToPercent(6),
                            ScreenUtils.WidthPxToPercent(6), 0);
                    // On notched screens the badge moves down by the status bar height so it is
                    // not hidden.
                    rootLayoutParams.topMargin += ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0;
                    rootLayout.addView(imageView, rootLayoutParams);

                    logoContainer = new FrameLayout(getContext());
                    logoContainer.setBackgroundColor(0xff000000);
                    rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            ShareData.PxToDpi_xhdpi(232));
                    rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rootLayout.addView(logoContainer, rootLayoutParams);

                    ImageView logoImage = new ImageView(getContext());
                    logoImage.setImageResource(R.drawable.bootimgpage_my_logo);
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    flp.gravity = Gravity.CENTER;
                    logoImage.setLayoutParams(flp);
                    logoContainer.addView(logoImage);

                    skipBtn = new SkipBtn(getContext());
                    flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    flp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    flp.rightMargin = ShareData.PxToDpi_xhdpi(28);
                    logoContainer.addView(skipBtn, flp);

                    skipBtn.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            OnHome(true);
                        }
                    });

                    // 播放视频时跳过时间在视频准备好后设置
                    if (!isPlayingVideo)
                    {
                        skipBtn.startCountdown(time);
                    }
                }
                else
                {
                    // Takes the height of a 4:3 area at screen width, rounded, scales it by the
                    // factor, then subtracts 30 xhdpi pixels. For example, width 1080 gives 1440,
                    // then about 505, minus the scaled 30.
                    int top = (int)((int) (ShareData.m_screenWidth * 4 / 3f + 0.5f) * 0.35087719298245614035087719298246f
                            - ShareData.PxToDpi_xhdpi(30));
                    ImageView homeLogo = new ImageView(getContext());
                    homeLogo.setImageResource(R.drawable.homepage_logo);
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    flp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    flp.topMargin = top;

                    addView(homeLogo, flp);

                    AlphaAnimation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(800);

                    homeLogo.startAnimation(animation);
                }

                // After `time` ms the page goes home only if no web page was opened and no video
                // is playing. If OnHome has already run, the call does nothing.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(!m_openMyWeb && !m_openWeb && !m_playVideo)
                        {
                            OnHome(true);
                        }
                    }
                }, time);
            }
        }
    }

    /**
     * Decodes to at most the real screen size. The bitmap is only resized to exactly screen width
     * by real height when it is larger in both dimensions; one that is larger in only one
     * dimension is kept as it is.
     */
    private void loadImage(Object path)
    {
        Bitmap bmp = Utils.DecodeImage(getContext(), path, 0, -1f, ShareData.m_screenRealWidth, ShareData.m_screenRealHeight);
        if(bmp != null)
        {
            if(bmp.getWidth() > ShareData.m_screenWidth && bmp.getHeight() > ShareData.m_screenRealHeight)
            {
                Bitmap zoom = MakeBmp.CreateBitmap(bmp, ShareData.m_screenWidth, ShareData.m_screenRealHeight, -1f, 0, Bitmap.Config.ARGB_8888);
                m_bmp = zoom;
            }
            else
            {
                m_bmp = bmp;
            }
            // The source is recycled only when a resized copy replaced it. Recycling the kept
            // bitmap would leave onDraw with nothing to draw.
            if(m_bmp != bmp)
            {
                bmp.recycle();
            }
        }
    }

    private void loadGif(String gif)
    {
        // Fills the area above the bottom strip, stretched to fit, and plays once without looping.
        m_gifView = new GifImageView(getContext());
        m_gifView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayoutParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (ShareData.m_screenRealHeight - ShareData.PxToDpi_xhdpi(232)));
        rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(m_gifView, rootLayoutParams);
        m_gifView.setAutoPlay(true);
        m_gifView.setCanLoop(false);
        m_gifView.SetImageRes(gif);
    }

    private int playVideo(String uri)
    {
        // The video takes the area above the 232-pixel strip. When playback ends the page goes
        // home, and when the video is ready the skip countdown is set from the video's length.
        FrameLayout container = new FrameLayout(getContext());
        rootLayoutParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (ShareData.m_screenRealHeight - ShareData.PxToDpi_xhdpi(232)));
        rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        m_videoView = new BeautyVideoView(getContext());
        m_videoView.setLayoutParams(rootLayoutParams);
        rootLayout.addView(m_videoView);
        m_videoView.setVideoPath(uri);
        m_videoView.prepared();
        m_videoView.start();
        m_videoView.setVideoCallback(new BeautyVideoView.VideoCallback()
        {
            @Override
            public void onPlayFinish()
            {
                OnHome(true);
            }

            @Override
            public void onReadyToPlay()
            {
                // Relies on skipBtn, which onEnter creates after playVideo returns. The countdown
                // is the duration less 50 ms.
                skipBtn.startCountdown((int)m_videoView.getDuration(showTime) - 50);
            }
        });

        return (int)m_videoView.getDuration(showTime);
    }

    private Handler handler = new Handler();
    private int showTime = 0;

    protected void OnHome(boolean anim)
    {
        // Only the first call reaches the site. Later calls from the timer, the skip button, video
        // finish, onNotify or onPageResume do nothing.
        if(m_uiEnabled)
        {
            site.OnHome(getContext(), anim);
            m_uiEnabled = false;
        }
    }

    @Override
    public void onBack()
    {

    }

    @Override
    public void onPageResume()
    {
        super.onPageResume();

        // Goes straight home without animation when resuming after m_openWeb was set, since the
        // show-time timer no longer does.
        if(m_openWeb)
        {
            OnHome(false);
        }
    }

    @Override
    public void onPageClose()
    {
        // Releases what onEnter may have created. Each field is checked because only one display
        // path runs.
        if (m_bmp != null)
        {
            m_bmp.recycle();
            m_bmp = null;
        }

        if(mView != null)
        {
            mView.ClearAll();
            mView = null;
        }

        if (m_videoView != null)
        {
            m_videoView.setVisibility(GONE);
            m_videoView.release();
            m_videoView = null;
        }

        if (cmdProtocol != null)
        {
            cmdProtocol.Release();
            cmdProtocol = null;
        }
        // Clearing the current key stops later commands from being routed to this page once it is
        // gone.
        CmdProtocolUtil.removeCmdProtocolCB("cmd_boot_ad_page");
        CmdProtocolUtil.SetCurrentCmdKey("");
        super.onPageClose();
    }

    @Override
    public void onNotify(int id, HashMap<String, Object> params)
    {
        super.onNotify(id, params);
        // The callback is registered again because another page may have taken the current command
        // key in the meantime. The web flags are never cleared, so once a web page has been
        // opened, every later notify goes home.
        CmdProtocolUtil.addCmdProtocolCB("cmd_boot_ad_page", cmdProtocol);
        CmdProtocolUtil.SetCurrentCmdKey("cmd_boot_ad_page");
        if(m_openMyWeb || m_openWeb)
        {
            OnHome(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(m_bmp != null && !m_bmp.isRecycled())
        {
            temp_matrix.reset();
            // Scales evenly to the view's width. For example, a 720-wide bitmap in a 1080-wide
            // view scales by 1.5. It is drawn from the top left, and any height beyond the view is
            // cut off.
            float s = getWidth() / (float)m_bmp.getWidth();
            temp_matrix.postScale(s, s);
            temp_paint.reset();
            temp_paint.setFilterBitmap(true);
            temp_paint.setAntiAlias(true);
            canvas.drawBitmap(m_bmp, temp_matrix, temp_paint);
        }
        else if(m_marketLogo != null && !m_marketLogo.isRecycled())
        {
            // Uses temp_paint in whatever state the last bitmap draw left it.
            canvas.drawBitmap(m_marketLogo, m_marketLogoMatrix, temp_paint);
        }
    }
}
