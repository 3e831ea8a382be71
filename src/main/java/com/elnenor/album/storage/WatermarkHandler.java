/*
 * Decodes a watermark bitmap on this handler's looper thread and returns it to resultHandler. A
 * message with what 1, optionally carrying a WatermarkItem in obj, triggers the decode. The bitmap
 * then goes back in obj of a new message with what 2.
 */
package com.elnenor.album.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnenor.camera21.R;
import com.elnenor.setting.WatermarkItem;

/**
 * 处理水印加载的 Handler。
 * 在所给 Looper 的线程中解码水印位图，然后通过结果 Handler 返回结果。
 */
public class WatermarkHandler extends Handler
{
    private Context context;
    private Handler resultHandler;

    /**
     * 构造一个 WatermarkHandler。
     *
     * @param context 应用程序上下文
     * @param looper 处理消息的 Looper
     * @param handler 接收结果的 Handler
     */
    public WatermarkHandler(Context context, Looper looper, Handler handler)
    {
        super(looper);
        this.context = context;
        this.resultHandler = handler;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch(msg.what)
        {
            case 1:
                WatermarkItem waterItem = null;
                // Only what 1 is handled, and any other message is ignored with no reply. If obj
                // is not a WatermarkItem, null included, the decoder is given null.
                if(msg.obj instanceof WatermarkItem)
                {
                    waterItem = (WatermarkItem) msg.obj;
                }
                Bitmap bitmap = ScreenshotHelper.decodeBitmap(context, R.drawable.ic_watermark_temp, waterItem);
                Message mseeage = Message.obtain();
                mseeage.what = 2;
                mseeage.obj = bitmap;
                resultHandler.sendMessage(mseeage);
                break;
        }
    }
}
