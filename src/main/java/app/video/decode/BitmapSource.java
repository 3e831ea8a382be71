/*
 * Supplies one still Bitmap as a media source, loading it on a background thread that the
 * constructor starts at once. nextFrame() waits for that load and returns a single reused
 * BitmapFrame, or null when no bitmap was loaded. release() drops the bitmap and makes a running
 * load discard its result; reset() starts a new load if the bitmap is gone.
 */
package app.video.decode;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.videotemplatelibs.rhythm.BitmapLoader;
import com.elnenor.videotemplatelibs.utils.FileUtils2;

public class BitmapSource implements MediaSource2, Runnable {
    private volatile Bitmap bitmap;
    private volatile boolean ready;
    private String path;
    private int maxSize;
    private Context context;
    private volatile boolean released;
    private BitmapFrame frame;

    public BitmapSource(Context context, String path){
        this(context,path,960);
    }

    /**
     * Caps the decode size at the screen width; e.g. maxSize 0 on a 720-pixel-wide screen gives
     * min(720, 960) = 720.
     */
    private int clampMaxSize(Context context,int maxSize){
        int max=maxSize>0?maxSize:960;
        DisplayUtils.init(context);
        int width= DisplayUtils.screenWidth;
        if(width<=0){
            width=960;
        }
        max=Math.min(width,max);
        return max;
    }

    public BitmapSource(Context context,String path,int maxSize){
        this.maxSize =clampMaxSize(context,maxSize);
        this.path=path;
        this.context=context;
        new Thread(this).start();
    }

    /**
     * A still image has no timeline, so seeking always succeeds without doing anything.
     */
    @Override
    public boolean seek(int pos) {
        return true;
    }

    @Override
    public BitmapFrame nextFrame() {
        if(bitmap==null){
            //等待异步加载完成
            while (!released&&bitmap==null&& FileUtils2.isValidPath(path)&&!ready) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        if(frame==null){
            frame=new BitmapFrame();
        }
        frame.setBitmap(bitmap);

        return frame.getBitmap()==null?null:frame;
    }

    @Override
    public int getStartPos() {
        return 0;
    }

    @Override
    public void release() {
        released=true;
        bitmap =null;
    }

    @Override
    public boolean reset() {
        released=false;
        ready=false;
        if(bitmap==null){
            new Thread(this).start();
        }
        return true;
    }

    @Override
    public void run() {
        if(released||context==null){
            return;
        }
        System.currentTimeMillis();
        bitmap = BitmapLoader.loadBitmap(context,path, maxSize);
        ready=true;
        if(released){
            //已经释放，舍弃掉当前任务
            bitmap =null;
        }
    }
}
