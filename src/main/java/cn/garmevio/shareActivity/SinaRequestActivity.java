package cn.garmevio.shareActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.garmevio.blogcore.SinaBlog;

/**
 * Hands one share to Weibo and returns the outcome to the page that started it (request code
 * SinaBlog.SINA_REQUEST_CODE): extras "pic" (picture path), "content" (text), "link",
 * "link_title", "link_content" (a web page) or "video" (video path). The result intent holds
 * "send_success" and "response": 2 when the share could not be handed over, else the answer
 * Weibo gave, or SinaBlog.NO_RESPONSE when Weibo gave none.
 */
public class SinaRequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
                    in.getStringExtra("link_content"), null, link);
        } else if (!TextUtils.isEmpty(pic) && TextUtils.isEmpty(content)) {
            handedOver = blog.sendBitmapToWeibo(pic);
        } else {
            handedOver = blog.sendSinglePicMessage(content, null, pic);
        }
        Intent result = new Intent();
        result.putExtra("send_success", true);
        result.putExtra("response", handedOver ? SinaBlog.NO_RESPONSE : 2);
        setResult(RESULT_OK, result);
        finish();
    }
}
