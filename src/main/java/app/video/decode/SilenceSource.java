/*
 * Produces an endless run of zero-filled PCM frames, each 1024 16-bit samples per channel, with
 * timestamps that advance by the time those samples last. Frames are flagged as the end once the
 * timestamp reaches totalSamples. The same MediaFrame and buffer are returned on every call, and
 * reset() or release() start again from 0.
 */
package app.video.decode;

import com.elnenor.videotemplatelibs.player.entry.MediaFrame;

public class SilenceSource implements MediaSource2 {

    private MediaFrame frame;
    //当前播放时间点
    private int position;
    //静音片段的播放时长或者结束时间点
    private int totalSamples;
    private int sampleRate;
    private int frameStep;
    private int channels;
    private long framesOut;
    
    private String label;

    public SilenceSource(int sampleRate,int channels,int totalSamples){
        this.sampleRate=sampleRate;
        this.channels=channels;
        this.totalSamples=totalSamples;
        // frameStep only acts as a flag: when sampleRate is below 1024, or 0 or less, it stays 0
        // and the timestamp never advances.
        if(sampleRate>0){
            if(sampleRate<1024){
                this.frameStep=0;
            }else{
                this.frameStep=1000/(sampleRate/1024);
            }
        }

    }

    private void clearState(){
        position=0;
        framesOut=0;
        frame=null;
    }

    private byte[] newBuffer(){
        return new byte[1024*2*channels];
    }
    
    public static MediaFrame createFrame(int sampleRate, int channels){
        MediaFrame frame=new MediaFrame();
        //每帧1024个16位采样点
        byte[] data=new byte[1024*2*channels];
        frame.data=data;
        frame.size=sampleRate;
        frame.format=channels;
        return frame;
    }

    @Override
    public boolean seek(int pos) {
        return false;
    }

    @Override
    public MediaFrame nextFrame() {
        if(frame==null){
            frame=new MediaFrame();
        }
        if(frame.data==null){
            byte[] data=newBuffer();
            frame.data=data;
        }

        frame.source=label;
        frame.format=channels;
        frame.size=sampleRate;
        frame.timestamp=position;
        frame.end=frame.timestamp>=totalSamples;
        framesOut++;
        if(frameStep>0){
            // Derived from the frame count rather than summed, so rounding does not drift: at
            // 44100 Hz the first frame moves to 1024000/44100 = 23 ms, the second to 46.
            position=(int)(framesOut*1024L*1000L/sampleRate);
        }

        return frame;
    }

    @Override
    public int getStartPos() {
        return 0;
    }

    @Override
    public void release() {
        clearState();
    }

    @Override
    public boolean reset() {
        clearState();
        return true;
    }
}
