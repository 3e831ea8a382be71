package com.elnenor.camera.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnenor.specialActivity.bean.CompositionLine;

/**
 * Prepares a campaign entry's picture on its own looper and reports to the result handler with
 * message 65286: arg1 up to 100 is progress, 101 means done and obj is the CompositionLine of the
 * picture. The beauty engine is a stand-in here, so the picture is used as it is.
 */
public class BeautyProcessor extends Handler
{
	public static final int MSG_PROCESS = 65286;

	private final Handler resultHandler;

	public BeautyProcessor(Looper looper, Context context, Handler resultHandler)
	{
		super(looper);
		this.resultHandler = resultHandler;
	}

	/** rate is the picture's width to height. */
	public void process(String picturePath, float rate)
	{
		Message msg = obtainMessage(MSG_PROCESS);
		msg.obj = new Object[]{picturePath, rate};
		sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what != MSG_PROCESS)
		{
			return;
		}
		Object[] args = (Object[])msg.obj;
		String path = (String)args[0];
		resultHandler.obtainMessage(MSG_PROCESS, 50, 0).sendToTarget();

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		CompositionLine line = new CompositionLine();
		line.setFace_img(path);
		line.setWidth(Math.max(opts.outWidth, 0));
		line.setHeight(Math.max(opts.outHeight, 0));
		line.setScale(String.valueOf(args[1]));
		line.setHasCompositionLine(false);
		resultHandler.obtainMessage(MSG_PROCESS, 101, 0, line).sendToTarget();
	}
}
