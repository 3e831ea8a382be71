package cn.garmevio.shareActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.MakeBmpV2;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Hands one share to Weibo and returns the outcome to the page that started it (request code
 * SinaBlog.SINA_REQUEST_CODE): extras "pic" (picture path), "content" (text), "link",
 * "link_title", "link_content" (a web page) or "video" (video path). The share is handed over in
 * onCreate; Weibo answers as a new intent (onNewIntent). The result intent holds "send_success"
 * (false when the share could not be handed over, after the blog's error toast) and "response",
 * in the codes ShareHelper reads: 1 when it could not, else the answer Weibo gave (0 shared,
 * 3 cancelled, 1 failed), or SinaBlog.NO_RESPONSE when Weibo gave none. A link goes with the
 * picture fitted in 150x150 as its thumbnail.
 */
public class SinaRequestActivity extends Activity implements WbShareCallback {
    private int response = SinaBlog.NO_RESPONSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the share was already handed over; Weibo's answer arrives in onNewIntent
        }
        Intent in = getIntent();
        String pic = in.getStringExtra("pic");
        String content = in.getStringExtra("content");
        String link = in.getStringExtra("link");
        String video = in.getStringExtra("video");
        SinaBlog blog = new SinaBlog(this);
        boolean handedOver;
        if (!TextUtils.isEmpty(video)) {
            handedOver = blog.sendVideo(content, video);
        } else if (!TextUtils.isEmpty(link)) {
            handedOver = blog.sendMultiMessage(content, pic, in.getStringExtra("link_title"),
                    in.getStringExtra("link_content"), MakeBmp.CreateBitmap(MakeBmpV2.DecodeImage(this, pic, 0, -1, 150, 150,
                    Bitmap.Config.ARGB_8888), 150, 150, -1, 0, Bitmap.Config.ARGB_8888), link);
        } else if (!TextUtils.isEmpty(pic) && TextUtils.isEmpty(content)) {
            handedOver = blog.sendBitmapToWeibo(pic);
        } else {
            handedOver = blog.sendSinglePicMessage(content, null, pic);
        }
        if (!handedOver) {
            blog.showErrorMessageToast(this, blog.LAST_ERROR);
            answerAndFinish(false, 1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        new WbShareHandler(this).doResultIntent(intent, this); // Weibo comes back with its answer to what it was handed
        answerAndFinish(true, response);
    }

    private void answerAndFinish(boolean handedOver, int answer) {
        Intent result = new Intent();
        result.putExtra("send_success", handedOver);
        result.putExtra("response", answer);
        setResult(SinaBlog.SINA_REQUEST_CODE, result);
        finish();
    }

    @Override
    public void onWbShareSuccess() {
        response = 0;
    }

    @Override
    public void onWbShareCancel() {
        response = 3;
    }

    @Override
    public void onWbShareFail() {
        response = 1;
    }
}
