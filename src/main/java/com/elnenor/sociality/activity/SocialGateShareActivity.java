/*
 * Carries out a share requested by the share action and finishes with a result. RESULT_OK or
 * RESULT_CANCELED reaches the caller through ActivityProvider.setResultAndFinish. A ShareInfo
 * extra goes to SocialShareHandler, where completion code 1 means success. A SharePicInfo extra
 * goes to ShareHelper with a local image, which reports back through shareListener. shareCount is
 * raised for channels 2 and 5 so that onResume can also end the share with RESULT_OK.
 */
package com.elnenor.sociality.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import core.app.share.SocialShareHandler;

import cn.garmevio.framework.BaseSite;

import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.BaseFwActivity;
import com.elnenor.setting.CustomView.ShareHelper;
import com.elnenor.share.ShareManager;
import com.elnenor.sociality.site.SocialGateActivitySite;
import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;
import com.elnenor.socialitylib.bean.levelinfo.SharePicInfo;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;

import java.util.ArrayList;

public class SocialGateShareActivity extends BaseFwActivity<SocialGateActivitySite> {

    /**
     * Drives onResume: 0 means no counted share, 1 a started share, and 2 one resume already seen
     * after it.
     */
    private int shareCount = 0;
    protected SocialShareHandler shareHandler;
    /**
     * Registered with ShareHelper for image shares: type 1 finishes with RESULT_OK, and any other
     * type with RESULT_CANCELED.
     */
    private ShareManager.ShareCallback shareListener = new ShareManager.ShareCallback() {
        @Override
        public void onResult(int type) {
            int code = type == 1 ? RESULT_OK : RESULT_CANCELED;
            ActivityProvider.setResultAndFinish(SocialGateShareActivity.this, code, null);
        }
    };

    @Override
    protected void restorePages(Context ctx, Bundle savedInstanceState, boolean isRestore) {

        // Same restore rule as the gate: saved pages are rebuilt only if some are listed,
        // otherwise the share action is replayed.
        if (isRestore) {
            ArrayList<BaseSite> pages = pageManager.getSiteList();
            if (pages != null && pages.size() > 0) {
                pageManager.restore(ctx, savedInstanceState);
            } else {
                handleShareAction(getIntentAction());
            }
        } else {
            handleShareAction(getIntentAction());
        }
    }

    private void handleShareAction(String action) {
        // Any other action finishes at once with RESULT_CANCELED. A share action without a
        // ShareInfo or SharePicInfo extra does nothing here.
        switch (action) {
            case "com.elnenor.camera21.sociality.action.share":
                if (null != getIntent() && null != getIntent().getExtras() && getIntent().getExtras().containsKey(SocialCenterExtras.shareInfoExtra)) {
                    Object extra = getIntent().getExtras().get(SocialCenterExtras.shareInfoExtra);
                    if (extra != null && extra instanceof ShareInfo) {
                        shareWithInfo((ShareInfo) extra);
                    } else if (extra != null && extra instanceof SharePicInfo) {
                        shareWithPicInfo((SharePicInfo) extra);
                    }
                }
                break;
            default:
                ActivityProvider.setResultAndFinish(this, RESULT_CANCELED, null);
                break;
        }
    }

    private void shareWithInfo(ShareInfo shareInfo) {
        if (shareInfo == null) {
            site.onBack(this);
            return;
        }

        // The handler is created once and kept so that onActivityResult can forward results to it.
        if (shareHandler == null) {
            shareHandler = new SocialShareHandler(SocialGateShareActivity.this);
        }

        int shareChannel = shareInfo.share_channel;
        if (shareChannel == 2 || shareChannel == 5) {
            shareCount++;
        }
        if (shareInfo.isShareApp) {
            if (shareChannel != 2) {
                if (shareChannel != 5) {
                    if (shareChannel == 1) {
                    }
                }
            }
        }
        // The handler's completion code 1 becomes RESULT_OK, and any other code becomes
        // RESULT_CANCELED.
        shareHandler.share(SocialGateShareActivity.this, shareInfo, (type, code) -> onShareFinished(type, code));
    }

    private void shareWithPicInfo(SharePicInfo shareInfo) {
        if (shareInfo == null) {
            site.onBack(this);
            return;
        }

        // Registered before the image check, so the listener is in place when ShareHelper reports;
        // finish removes it again.
        ShareHelper.putCallback("key_share_social", shareListener);

        int shareChannel = shareInfo.share_channel;
        int type = 5;
        if (shareChannel == 2 || shareChannel == 5) {
            shareCount++;
        }
        boolean isApp = shareInfo.isShareApp;
        // Without a local image path there is nothing to share, so the page backs out.
        if (TextUtils.isEmpty(shareInfo.share_local_img)) {
            site.onBack(this);
            return;
        }

        // 将分享渠道换算为 ShareHelper 的分享类型
        switch (shareChannel) {
            // Maps channel to ShareHelper type: for example, channel 2 gives type 1 and channel 5
            // gives type 2. Unknown channels fall back to type 3, like channel 1, so the initial 5
            // is always replaced.
            case 1:
                type = 3;
                break;
            case 2:
                type = 1;
                break;
            case 3:
                type = 5;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 2;
                break;
            default:
                type = 3;
                break;
        }
        ShareHelper.init(SocialGateShareActivity.this);
        ShareHelper.shareTo(SocialGateShareActivity.this, type, shareInfo.share_local_img);
    }

    private void onShareFinished(int type, int code) {
        int resCode = code == 1 ? RESULT_OK : RESULT_CANCELED;
        ActivityProvider.setResultAndFinish(this, resCode, null);
    }

    @Override
    public void finish() {
        super.finish();

        ShareHelper.removeCallback("key_share_social");
        ShareHelper.release();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareHandler != null) {
            shareHandler.onActivityResult(requestCode, resultCode, data);
        }
        ShareHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a counted share, shareCount starts at 1. The first resume moves it to 2, and the
        // next resume finishes with RESULT_OK.
        if (shareCount == 2) {
            ActivityProvider.setResultAndFinish(this, RESULT_OK, null);
        } else if (shareCount == 1) {
            shareCount++;
        }
    }

    public String getIntentAction() {
        return getIntent() != null && getIntent().getAction() != null ? getIntent().getAction() : "";
    }
}
