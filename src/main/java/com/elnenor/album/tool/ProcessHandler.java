/*
 * Builds a watermark bitmap on the thread of the given looper and passes it back to a second
 * handler. A caller sends PROCESS_WATER_MARK, with an optional String id in obj. The bitmap comes
 * back as obj of a PROCESS_WATER_MARK_FINISH message on resultHandler.
 */
package com.elnenor.album.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnenor.album.AlbumUtil;
import com.elnenor.camera21.R;

public class ProcessHandler extends Handler {
    public static final int PROCESS_WATER_MARK = 1;
    public static final int PROCESS_WATER_MARK_FINISH = 2;

    private Context context;
    private Handler resultHandler;

    public ProcessHandler(Context context, Looper looper, Handler resultHandler) {
        super(looper);
        this.context = context;
        this.resultHandler = resultHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any other what value is ignored, so nothing is sent back for it.
        if (msg.what == PROCESS_WATER_MARK) {
            Bitmap wbmp;
            // Only a String obj picks the id-specific watermark; a null or non-String obj falls
            // back to the plain one.
            if (msg.obj != null && msg.obj instanceof String) {//有传递id
                wbmp = AlbumUtil.getWaterMarkBtpById(context, R.drawable.ic_watermark_temp, String.valueOf(msg.obj));
            } else {
                wbmp = AlbumUtil.getWaterMarkBtp(context, R.drawable.ic_watermark_temp);
            }
            // Message.obtain takes a pooled message; the bitmap is sent even when the util call
            // returns null.
            Message resultMsg = Message.obtain();
            resultMsg.what = PROCESS_WATER_MARK_FINISH;
            resultMsg.obj = wbmp;
            resultHandler.sendMessage(resultMsg);
        }
    }
}
