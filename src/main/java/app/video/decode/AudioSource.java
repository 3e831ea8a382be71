/*
 * Decodes one audio file into PCM frames for a clip and fades the clip's tail out. open() must run
 * first: it stores the parameters, computes the fade end point, creates a new decoder and seeks it
 * to the clip start. Each nextFrame() call then fills one shared MediaFrame, marks the end once
 * the clip end is reached, and scales the samples inside the fade window. seek() and reset() clear
 * the finished flag so the clip can be played again.
 */
package app.video.decode;

import android.content.Context;

import com.elnenor.media.AVAudioDecoder;
import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.player.entry.MediaFrame;
import com.elnenor.videotemplatelibs.utils.FileUtils2;

/**
 * 音频数据源，逐帧解码，并在片段结尾淡出
 */
public class AudioSource implements MediaSource2 {

    private AVAudioDecoder decoder;
    private AudioParams params;
    private int startPos;
    private AVFrameInfo frameInfo;
    private MediaFrame outputFrame;
    /**
     * Set when the clip end is passed or the decoder runs dry; nextFrame() then returns null until
     * seek() clears it.
     */
    private boolean finished;
    private boolean opened;

    private Context context;

    /**
     * Point in milliseconds where the fade reaches zero; open() computes it only when fadeLength
     * is positive.
     */
    private int endPos;

    /**
     * 音频素材参数
     */
    public static class AudioParams{
        //音频开始时间点，单位：毫秒
        public int start;
        //音频时长，单位：毫秒
        public int duration;
        //音频总长度
        public int totalDuration;
        public int fadeLength;
        public int sampleRate;
        public int channels;
        public String path;
        public boolean hasDuration(){
            return duration>0;
        }

        /**
         * Returns 0 when no duration is set, which nextFrame() reads as no end limit, so decoding
         * runs until the file ends.
         */
        public int getEnd(){
            if(hasDuration()){
                return start+duration;
            }
            return 0;
        }
    }

    public AudioSource(Context context){
        this.context=context;
    }

    /**
     * True in the last fadeLength milliseconds before endPos, e.g. 5000 to 6000 for endPos 6000
     * and fadeLength 1000, and for every frame once the clip is finished.
     */
    private boolean isInFadeRange(int pos){
        if(params!=null&&params.fadeLength>0&&endPos>0){
            return (pos<=endPos&&pos>=endPos-params.fadeLength)||finished;
        }
        return false;
    }


    /**
     * Reads the bytes as 16-bit little-endian samples and scales each one in place; gain is
     * clamped to 0..1 and an odd trailing byte is left untouched.
     */
    private byte[] applyGain(byte[] data,float gain){
        if(data==null){
            return null;
        }

        if(gain>1){
            gain=1;
        }

        if(gain<0){
            gain=0;
        }

        for(int i=0;i<data.length-1;i+=2){
            short s1 = (short)data[i+1];
            short s2 = (short)data[i];
            //注：如有需要（消除噪音或淡入效果）可在此处理得到的音频数据

            //高位左移八位，合并高低位
            s1 = (short)((s1 << 8) | (s2 & 0xFF));
            short n1 = (short)(s1*gain);
            data[i] = (byte)(n1 & 0xFF);
            data[i+1] = (byte)(n1>>8);
        }

        return data;
    }

    @Override
    public boolean seek(int pos){
        // Example: for a clip starting at 2000, seek(0) lands on 2000. Returns false before open()
        // has created a decoder.
        pos=Math.max(startPos,pos);
        finished=false;
        if(decoder!=null){
            return decoder.seek(pos);
        }
        return false;
    }

    @Override
    public MediaFrame nextFrame() {
        if(finished||!opened){
            return null;
        }

        if(frameInfo==null){
            frameInfo=new AVFrameInfo();
        }

        byte[] frame=(byte[])decoder.nextFrame(frameInfo);
        if(frame!=null){

            // The same MediaFrame is returned on every call, so callers must take what they need
            // before asking for the next frame.
            if(outputFrame==null){
                outputFrame=new MediaFrame();
            }

            outputFrame.timestamp=frameInfo.pts;
            outputFrame.data=frame;
            outputFrame.format=frameInfo.channels;
            outputFrame.size=frameInfo.sampleRate;
            outputFrame.source=params.path;

            int end=params.getEnd();
            if(end>0){
                finished=frameInfo.pts>=end;
                //标志当前片段是否已经结束
                outputFrame.end=finished;
            }

            if(isInFadeRange(frameInfo.pts)){
                // Gain falls linearly to 0 at endPos: with endPos 6000 and fadeLength 1000, pts
                // 5500 gives 0.5, and a pts past endPos gives a negative value that applyGain
                // clamps to 0.
                float delta=endPos-frameInfo.pts;
                float gain=delta/params.fadeLength;
                outputFrame.data=applyGain(outputFrame.data,gain);
            }
            return outputFrame;
        }
        finished=true;
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    @Override
    public int getStartPos() {
        return startPos;
    }

    public boolean open(AudioParams params){
        this.params=params;
        if(params!=null&&FileUtils2.isValidPath(params.path)){

            //检测是否assets中，如果是，需要设置管理器
            if(params.path.contains("file:///android_asset/")&&context!=null){
                AVUtils.setAssetManager(context.getAssets());
            }

            //默认设置从开始位点播放
            startPos=params.start;
            finished=false;
            if(this.params.fadeLength>0){
                int total=params.totalDuration;
                if(total<=0){
                    total= AVInfoCache.getAvInfo(params.path).duration;
                }
                int dur=params.duration;
                if(dur>0){
                    endPos=params.start+dur;
                }else{
                    endPos=total;
                }
                // Example: start 2000, duration 5000 and total 6000 give 7000, clamped to 6000 so
                // the fade ends where the file does.
                if(endPos>total){
                    endPos=total;
                }
            }
            int sample=params.sampleRate;
            int channel=params.channels;

            if(decoder!=null){
                decoder.release();
            }

            decoder=new AVAudioDecoder();
            //不要复用内存，否则一帧数据没有及时存储会被覆盖
            decoder.setDataReusable(false);
            opened=decoder.create(params.path,0,sample,channel);
            if(opened){
                //从片段开始的位点开始播放
                decoder.seek(startPos);
            }
            return opened;
        }
        return false;
    }

    @Override
    public void release() {
        if(decoder!=null){
            decoder.release();
        }
    }

    @Override
    public boolean reset() {
        return seek(startPos);
    }
}
