package core.app.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnenor.share.ShareManager;
import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;

/**
 * Shares a social-centre link (ShareInfo: title, content, image, invite_page_url) to the channel
 * the social page picked, through ShareManager. Channels as InviteActivity names them: 1 WeChat
 * chat, 2 WeChat moments, 3 QQ, 4 Weibo, 5 copy link (the link goes to the clipboard). The listener
 * gets the channel and the share result code (1 shared, 2 failed, 3 cancelled). ShareManager's
 * WeChat flag is true for a chat, false for moments.
 */
public class SocialShareHandler {

    public interface ShareResultListener {
        void onShareResult(int type, int code);
    }

    private final ShareManager shareManager;

    public SocialShareHandler(Context context) {
        shareManager = new ShareManager(context);
    }

    public void share(Context context, ShareInfo info, final ShareResultListener listener) {
        final int channel = info.share_channel;
        ShareManager.ShareCallback callback = new ShareManager.ShareCallback() {
            @Override
            public void onResult(int code) {
                if (listener != null) {
                    listener.onShareResult(channel, code);
                }
            }
        };
        Object image = !TextUtils.isEmpty(info.share_local_img) ? info.share_local_img : info.share_img;
        String url = info.invite_page_url;
        switch (channel) {
            case 1:
                shareManager.shareWebPageWithFlag(context, image, url, info.share_title, info.share_content, true, callback);
                break;
            case 2:
                shareManager.shareWebPageWithFlag(context, image, url, info.share_title, info.share_content, false, callback);
                break;
            case 4:
                shareManager.shareWebPageToSina(context, info.share_content, image, info.share_title, url, callback);
                break;
            case 5:
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(url);
                callback.onResult(1);
                break;
            default:
                shareManager.shareWebPage(context, info.share_title, info.share_content, image, url, callback);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareManager.onActivityResult(requestCode, resultCode, data);
    }
}
