/*
 * Prepares one scene's video as a queued task: it cuts the requested range out of the source file,
 * re-decodes that cut with FrameReader so frames follow the scene's speed, and encodes them into a
 * new MP4. On success the scene's decode options are rewritten to point at the new file with no
 * start or end offset, so later decoding uses it as is. Every path ends in finish(), which reports
 * completion to the attached listener; setTaskListener() and cancel() do nothing.
 */
package video.clip;

import android.text.TextUtils;

import app.video.decode.FrameDecoder;
import app.video.task.QueueListener;
import app.video.task.QueueTask;
import app.video.task.TaskListener;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.codec.AVFrame;
import com.elnenor.media.codec.AVYuvMediaEncoder;
import com.elnenor.videotemplatelibs.rhythm.provider.FragmentScene;
import com.elnenor.videotemplatelibs.rhythm.provider.data.TransitionDurations;

import java.io.File;

/**
 * 队列式切割视频片段，并按片段速度重新编码
 */
public class ClipTask implements QueueTask {
    private volatile FragmentScene scene;
    private volatile String outputDir;
    private TaskListener listener;

    public ClipTask(FragmentScene scene,String outputDir){
        this.scene=scene;
        this.outputDir=outputDir;
    }

    private void finish(){
        if(listener!=null){
            listener.onTaskDone(this);
        }
    }

    @Override
    public void setTaskListener(QueueListener listener) {

    }

    @Override
    public void attachListener(TaskListener listener) {
        this.listener=listener;
    }

    @Override
    public void run() {
        // Both names are the current time appended to outputDir, so outputDir must end with a path
        // separator.
        String ts=outputDir+System.currentTimeMillis()+"_cut.mp4";
        String out=outputDir+System.currentTimeMillis()+"_out.mp4";
        FrameDecoder.DecodeOptions options=(FrameDecoder.DecodeOptions)scene.getDecodeParams();
        if(options!=null){
            if(options.endTime!=0||options.startTime!=0){
                int start=options.startTime;
                // endTime is added to start, so it acts as a length: start 2000 and endTime 3000
                // cut 2000 to 5000. An endTime of 0 with a start of 0 or more means up to the end
                // of the file.
                int end=start+options.endTime;
                if(start==end&&start>=0){
                    AVInfo info=new AVInfo();
                    AVUtils.avInfo(options.path,info,false);
                    end=info.duration;
                }
                if(start>=end){
                    finish();
                    return;
                }
                if(!AVUtils.avClip(options.path,start,end,ts)){
                    ts=null;
                }
            }else{
                // With no range at all the source file is used directly, without cutting.
                ts=options.path;
            }

            if(TextUtils.isEmpty(ts)){
                finish();
                return;
            }
            File file=new File(ts);
            if(!file.exists()){
                finish();
                return;
            }
            FrameReader source=new FrameReader();
            if(source.open(ts)){
                source.applySegment(TransitionDurations.getTransitionConfig(scene.speedType));
                AVYuvMediaEncoder encoder=null;
                try{
                    AVFrame frame;
                    do{
                        frame=source.getNextFrameData();
                        if(frame!=null){
                            if(encoder==null){
                                // The encoder is created lazily on the first frame and takes its
                                // size, frame rate and color format from the reader.
                                AVYuvMediaEncoder.EncodeConfig config=new AVYuvMediaEncoder.EncodeConfig(source.getWidth(),source.getHeight(),source.getFrameRate(),source.getColorFormat(),out);
                                encoder=new AVYuvMediaEncoder(config);
                            }

                            encoder.offerEncoder(frame);
                            // FrameReader marks the end with a frame whose data is null; that
                            // frame is still passed to the encoder before the loop stops.
                            if(frame.getData()==null){
                                break;
                            }
                        }
                    }while (frame!=null);

                    if(encoder!=null){
                        encoder.close();
                        options.startTime=0;
                        options.path=out;
                        options.endTime=0;
                    }
                    source.release();
                }catch (Exception e){
                    e.printStackTrace();
                    if(encoder!=null){
                        encoder.close();
                    }
                    source.release();
                    finish();
                    return;
                }
            }
        }
        finish();
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isFailed() {
        return false;
    }
}
