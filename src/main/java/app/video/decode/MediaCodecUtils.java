/*
 * Queries the platform codec list for video codecs: it finds a codec that lists a MIME type, reads
 * its video capabilities, counts how many instances a named codec allows, and derives an upper
 * limit from the profile levels a codec reports. alignedSize() uses the AVC capabilities to keep
 * or round a frame size before decoding. getMaxMacroblocks() keeps its last result in two static
 * fields, so repeated calls for the same type skip the codec scan. Failed lookups give null, 0 or
 * -1 rather than throwing.
 */
package app.video.decode;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.codec.CodecSelector;

public class MediaCodecUtils {
    /**
     * Last result of getMaxMacroblocks(); -1 means nothing has been computed yet, since every
     * computed value is 0 or more.
     */
    private static long cachedMaxMb=-1;
    /**
     * Type the cached value belongs to; a call with any other type recomputes and overwrites both
     * fields.
     */
    private static String cachedMime="";

    /**
     * 返回指定编码级别对应的上限值
     *
     * @param level 编码级别，取自 {@link MediaCodecInfo.CodecProfileLevel}
     * @return 该级别对应的上限值，未定义的级别或媒体类型返回-1
     */
    private static long levelMacroblocks(int level,String mimeType){
        // -1 is returned for any level or type not in the tables, and getMaxMacroblocks() ignores
        // it because it keeps the larger of each value and a running maximum that starts at 0.
        long mb=-1;
        if(MediaFormat.MIMETYPE_VIDEO_AVC.equals(mimeType)){
            switch (level) {
                case 1:
                case 2:
                    mb = 25344;
                    break;
                case 8:
                case 16:
                case 32:
                    mb = 101376;
                    break;
                case 64:
                    mb = 202752;
                    break;
                case 128:
                case 256:
                    mb = 414720;
                    break;
                case 512:
                    mb = 921600;
                    break;
                case 1024:
                    mb = 1310720;
                    break;
                case 2048:
                case 4096:
                    mb = 2097152;
                    break;
                case 8192:
                    mb = 2228224;
                    break;
                case 16384:
                    mb = 5652480;
                    break;
                case 32768:
                case 65536:
                    mb = 9437184;
                    break;
                default: // Do nothing.
            }
        }else if(MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)){
            // HEVC level constants reuse the same numbers as the AVC ones, so they are looked up
            // in their own table.
            switch(level){
                case 1:
                    mb = 522960;
                    break;
                case 2:
                    mb = 36864;
                    break;
                case 4:
                    mb = 3686400;
                    break;
                case 8:
                    mb = 122880;
                    break;
                case 16:
                    mb = 7372800;
                    break;
                case 32:
                    mb = 245760;
                    break;
                case 64:
                    mb = 16588800;
                    break;
                case 128:
                    mb = 552960;
                    break;
                case 256:
                    mb = 33177600;
                    break;
                case 512:
                    mb = 983040;
                    break;
                case 1024:
                    mb = 66846720;
                    break;
                case 2048:
                    mb = 2228224;
                    break;
                case 4096:
                    mb = 133693440;
                    break;
                case 8192:
                    mb = 2228224;
                    break;
                case 16384:
                    mb = 267386880;
                    break;
                case 32768:
                    mb = 8912896;
                    break;
                case 65536:
                    mb = 534773760;
                    break;
                case 131072:
                    mb = 8912896;
                    break;
                case 262144:
                case 1048576:
                    mb = 1069547520;
                    break;
                case 524288:
                    mb = 8912896;
                    break;
                case 2097152:
                    mb = 35651584;
                    break;
                case 4194304:
                    mb = 2139095040;
                    break;
                case 8388608:
                    mb = 35651584;
                    break;
                case 16777216:
                    mb = 4278190080L;
                    break;
                case 33554432:
                    mb = 35651584;
                    break;

                default:
            }
        }

        return mb;
    }

    /**
     * 根据编解码器要求，计算宽高，主要用于解码。解码配置的宽高，有一定要求，有些编解码器不要求，而有些要求是8的
     * 倍数，有些则需要16的倍数。。。
     */
    public static int[] alignedSize(int originWidth,int originHeight,int frameRate){
        //如果已经支持任意尺寸，直接使用原尺寸，否则采用对齐尺寸
        MediaCodecInfo.VideoCapabilities vc=getVideoCapabilities(MediaFormat.MIMETYPE_VIDEO_AVC);
        // If the AVC decoder accepts the exact size at this frame rate, no rounding is needed.
        if(vc!=null&&vc.areSizeAndRateSupported(originWidth,originHeight,frameRate)){
            return new int[]{originWidth,originHeight};
        }

        int wa,ha;
        if(vc!=null){
            wa=vc.getWidthAlignment();
            ha=vc.getHeightAlignment();
        }else{
            //获取不到对齐要求时，按16对齐
            wa=16;
            ha=16;
        }

        // An alignment of 0 or less can't be used as a divisor, so 16 is used instead.
        if(wa<=0||ha<=0){
            wa=16;
            ha=16;
        }
        // Rounds each side down to its alignment and then up to an even number; e.g. 1000x562 with
        // alignment 16 gives 992x560, and with alignment 1 a width of 1001 becomes 1002.
        int w=(originWidth/wa)*wa;
        int h=(originHeight/ha)*ha;
        //针对h264，宽高能被2 整除
        w+=w%2;
        h+=h%2;
        return new int[]{w,h};
    }

    /**
     * 获取编解码器实例的最大可用个数
     */
    @TargetApi(23)
    private static int getMaxInstances(String mediaCodecName, String mime){
        // Stays 0 when the name is empty, the list can't be read, no codec has that name, or that
        // codec does not list the type.
        int count=0;
        if(!TextUtils.isEmpty(mediaCodecName)){
            MediaCodecInfo[] infos=getCodecInfos2();
            if(infos!=null){
                for(MediaCodecInfo info:infos){
                    if(info!=null&&mediaCodecName.equals(info.getName())){
                        //先判断媒体类型是否包含，否则会报错crash
                        boolean contains=false;
                        for(String type:info.getSupportedTypes()){
                            if(type.equals(mime)){
                                contains=true;
                                break;
                            }
                        }
                        if(contains){
                            return info.getCapabilitiesForType(mime).getMaxSupportedInstances();
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * @return 解码器最大可用实例数，如果返回0，表示获取不到当前系统支持的最大个数
     */
    public static int getDecoderMaxInstances(){
        // getMaxSupportedInstances() needs API 23, so older systems report 0, meaning unknown.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            return getMaxInstances("OMX.google.h264.decoder",MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        return 0;
    }


    /**
     * Returns a codec whose supported types include the MIME type, or null when none does or the
     * codec list can't be read.
     */
    public static MediaCodecInfo findCodecInfo(String mime) {
        MediaCodecInfo codecInfo = null;

        MediaCodecInfo[] infos = getCodecInfos2();
        if (infos != null && infos.length > 0) {
            for(MediaCodecInfo info : infos) {
                String[] types = info.getSupportedTypes();
                for(String s : types) {
                    if(s.equals(mime)) {
                        codecInfo = info;
                        break;
                    }
                }
            }
        }

        return codecInfo;
    }

    /**
     * 获取系统编解码器列表，失败返回null
     */
    private static  MediaCodecInfo[] getCodecInfos2(){
        MediaCodecInfo[] infos=null;
        try{
            // Any failure building the list is logged and gives null, which both callers check
            // before looping.
            MediaCodecList list=new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            infos=list.getCodecInfos();
        }catch (Exception e){
            Log.e("MediaCodecUtils","Failed to get codec count!");
            e.printStackTrace();
        }
        return infos;
    }

    private static MediaCodecInfo.CodecProfileLevel[] getProfileLevels(MediaCodecInfo ci,
                                                                       String mime) {
        MediaCodecInfo.CodecCapabilities caps = null;
        // Only a null codec gives null; an unsupported type or a missing level list gives an empty
        // array, so callers can loop over the result.
        if (ci == null) {
            return null;
        }
        try {
            caps = ci.getCapabilitiesForType(mime);
        } catch (IllegalArgumentException e) {
            // mime is not supported
            e.printStackTrace();
        }
        MediaCodecInfo.CodecProfileLevel[] theLevels;
        if ((caps!= null) && (caps.profileLevels != null)) {
            theLevels = caps.profileLevels;
        } else {
            theLevels = new MediaCodecInfo.CodecProfileLevel[0];
        }
        return theLevels;
    }

    /**
     * Returns null when no codec lists the type or the codec has no video capabilities, as with an
     * audio type.
     */
    public static MediaCodecInfo.VideoCapabilities getVideoCapabilities(String mime){
        MediaCodecInfo codecInfo = findCodecInfo(mime);
        if (codecInfo != null) {
            MediaCodecInfo.CodecCapabilities caps =
                    codecInfo.getCapabilitiesForType(mime);
            if (caps != null) {
                return caps.getVideoCapabilities();
            }
        }

        return null;
    }

    /**
     * 返回默认编解码器所有编码级别中的最大上限值，结果按媒体类型缓存
     */
    public static long getMaxMacroblocks(String mime){
        // cachedMime is set before the scan, so a type with no default codec caches 0 and is not
        // looked up again.
        if(cachedMaxMb==-1||!cachedMime.equals(mime)){
            long maxMb=0;
            cachedMime=mime;
            //获取默认编解码器
            MediaCodecInfo codecInfo = CodecSelector.getCodecInfo(mime, false);
            // Without a codec the value stays 0; with one, the largest level limit is raised to a
            // floor chosen by API level.
            if (codecInfo != null) {
                MediaCodecInfo.CodecProfileLevel[] levels = getProfileLevels(codecInfo, mime);
                if (levels != null) {
                    for (MediaCodecInfo.CodecProfileLevel profileLevel : levels) {
                        // Keeps the largest limit among all profile levels the codec reports.
                        maxMb=Math.max(levelMacroblocks(profileLevel.level,mime),maxMb);
                    }
                }
                //不低于默认值
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
                    maxMb=Math.max(maxMb,172800L);
                }else{
                    maxMb=Math.max(maxMb,345600L);
                }
            }
            cachedMaxMb=maxMb;
        }
        return cachedMaxMb;
    }
}
