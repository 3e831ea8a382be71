/*
 * Decodes a video file frame by frame and retimes the output to a constant frame rate scaled by a
 * speed factor. Output timestamps advance by 1000/frameRate per call; at speed 1 or more, source
 * frames are skipped until their pts catches up, and below 1 the current frame is repeated.
 * applySegment() sets the speed and the cut-off point endPts, and the end is marked by a frame
 * with null data.
 */
package video.clip;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.codec.AVFrame;
import com.elnenor.media.codec.AVYuvMediaDecoder;

/**
 * 解码原始帧，按片段速度重新计算时间戳
 */
public  class FrameReader extends AVYuvMediaDecoder {

    private AVFrameInfo frameInfo;
    private AVFrame frame;
    private int timestamp;
    private int frameRate;
    private int pts;
    private byte[] frameData;
    private int cursor;
    private float speed=1f;
    private int defaultDuration=500;
    //片段结束的时间点
    private int endPts =(int)(defaultDuration*speed);
    public FrameReader(){
        frameInfo=new AVFrameInfo();
        frame=new AVFrame();
    }

    public boolean open(String file){
        return super.create(file);
    }

    public void applySegment(SpeedSegment segment){
        speed=segment.getSpeed();
        endPts=segment.getScaled();
    }

    @Override
    public int getFrameRate() {
        if(frameRate>0){
            return frameRate;
        }
        frameRate=super.getFrameRate();
        if(frameRate>0){
            return frameRate;
        }
        //底层其实没解析到帧率，需要计算
        AVInfo info=new AVInfo();
        if(AVUtils.avInfo(getFile(),info,true)){
            // Example: 300 frames over 10000 ms give 300/10 = 30 fps.
            int rate=Math.round(((float)info.frameCount)/(info.duration/1000f));
            if(rate>0){
                frameRate=rate;
            }
        }
        return frameRate;
    }

    @Override
    public AVFrame getNextFrameData() {
        if(frameRate<=0){
            int rate=getFrameRate();
            frameRate=rate>0?rate:30;
        }

        //加速处理，跳过多余的帧
        if(speed>=1){
            frameData=super.nextFrame(frameInfo);
            pts=frameInfo.pts;
            // At speed 2 and 30 fps the wanted pts grows by 66 per call, so about every other
            // source frame is dropped; skipping stops at endPts.
            while (frameData!=null&&pts <timestamp*speed&& pts <endPts){
                frameData=super.nextFrame(frameInfo);
                pts=frameInfo.pts;
            }
        }else{//放慢处理，重复使用当前帧
            if(cursor<timestamp||frameData==null|| pts>endPts){
                frameData=super.nextFrame(frameInfo);
                int ts=frameInfo.pts;
                // Maps the source pts to output time: at speed 0.5 a frame at pts 33 gets cursor
                // 66, so it is emitted again until the output timestamp passes 66.
                cursor=(int)(ts/speed);
                pts=ts;
            }
        }

        if(frameData!=null){
            frame.setData(frameData);
            frame.setWidth(frameInfo.width);
            frame.setHeight(frameInfo.height);
            // Integer division: at 30 fps each step is 33 ms.
            timestamp+=1000/frameRate;
            frame.setTimestamps(timestamp);
        }else{
            frame.setData(null);
            frame.setEnd(true);
        }

        return frame;
    }

    @Override
    public void release() {
        super.release();
        timestamp=0;
    }
}
