/*
 * Applies face-based beauty effects to ARGB_8888 bitmaps by turning a face's landmark data into
 * pixel coordinates and passing them, with a strength value, to PocoNativeFilter. Each effect
 * checks its inputs first and returns the given bitmap untouched when a check fails. Otherwise it
 * returns that same Bitmap object rather than a new one. The landmark helpers pick fixed index
 * pairs out of the feature array from getFaceFeaturesMakeUp. The teeth methods build a padded lip
 * bounding box from PocoMakeUpV2.GetLipPos and call whiteTeeth with points relative to that box.
 */
package com.elnenor.image;

import com.elnenor.camera21.R;
import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFaceInfo;

import java.util.Arrays;

public class PocoCameraEffect
{

    public static Bitmap brightEye(Bitmap  bmp, PocoFaceInfo faceInfo,int bright_factor)
    {
        // The native filter is reached only for a non-null ARGB_8888 bitmap with face info, and a
        // zero factor counts as no effect.
        if(bmp == null || Bitmap.Config.ARGB_8888 != bmp.getConfig() || faceInfo ==null || bright_factor ==0)
        {
            return  bmp;
        }

        float[] pos = faceInfo.getFaceRect();
        if(pos == null)
        {
            return  bmp;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Entries 4 to 7 of the face rect are read as fractions of the image size, x scaled by
        // width and y by height; for example 0.25 on a 640-pixel-wide image gives 160, and the int
        // cast truncates, so the rect must hold at least eight values.
        PocoNativeFilter.brightEye(bmp, (int)(pos[4]*w),(int)(pos[5]*h),(int)(pos[6]*w),(int)(pos[7]*h),bright_factor);
        return  bmp;
    }

    public static Bitmap remove_circle(Bitmap  bmp, PocoFaceInfo faceInfo,int strength)
    {
        if(bmp == null || Bitmap.Config.ARGB_8888 != bmp.getConfig() || faceInfo ==null || strength ==0)
        {
            return  bmp;
        }

        float[] pos = faceInfo.getFaceRect();
        if(pos == null)
        {
            return  bmp;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Uses the same guard and rect scaling as brightEye, with entries 4 to 7 turned into pixel
        // coordinates for the native remove_circle call.
        PocoNativeFilter.remove_circle(bmp,(int) (pos[4] *w),(int)(pos[5]*h),(int)(pos[6]*w),(int)(pos[7]*h),strength);
        return  bmp;
    }

    /**
     * Returns two x/y pairs in a new four-element array; index 85 is the highest read, so the
     * input needs at least 86 entries, and a null array throws NullPointerException.
     */
    public static  float[] getRealtimeBigEyePoint(float[] feature_pos)
    {
        float[] pos_big_eye = new float[4];
        // 左眼坐标
        pos_big_eye[0] = feature_pos[84];
        pos_big_eye[1] = feature_pos[85];
        // 右眼坐标
        pos_big_eye[2] = feature_pos[82];
        pos_big_eye[3] = feature_pos[83];
        return pos_big_eye;
    }

    /**
     * Builds nine x/y pairs, 18 values, in the fixed order the native RealtimeSmallFace call
     * receives them after conversion; the input needs at least 86 entries.
     */
    public static  float[] getRealtimeSmallFacePoint(float[] feature_pos)
    {
        float[] pos_small_face = new float[18];
        // 左眼坐标
        pos_small_face[0] = feature_pos[84];
        pos_small_face[1] = feature_pos[85];
        // 右眼坐标
        pos_small_face[2] = feature_pos[82];
        pos_small_face[3] = feature_pos[83];
        // 左脸边
        pos_small_face[4] = feature_pos[38];
        pos_small_face[5] = feature_pos[39];
        // 右脸边
        pos_small_face[6] = feature_pos[42];
        pos_small_face[7] = feature_pos[43];
        // 左嘴角
        pos_small_face[8] = feature_pos[52];
        pos_small_face[9] = feature_pos[53];
        // 右嘴角
        pos_small_face[10] = feature_pos[64];
        pos_small_face[11] = feature_pos[65];
        // 鼻子下方
        pos_small_face[12] = feature_pos[4];
        pos_small_face[13] = feature_pos[5];
        // 边框
        pos_small_face[14] = feature_pos[0];
        pos_small_face[15] = feature_pos[1];
        pos_small_face[16] = feature_pos[2];
        pos_small_face[17] = feature_pos[3];
        return  pos_small_face;
    }

    /*
        实时瘦脸，两眼横坐标都为0时不处理
     */
    public static Bitmap RealtimeSmallFace(Bitmap  bmp, PocoFaceInfo faceInfo, int strength)
    {
        if(bmp == null || Bitmap.Config.ARGB_8888 != bmp.getConfig() || faceInfo ==null || strength ==0)
        {
            return  bmp;
        }

        float[] cameraPos = faceInfo.getFaceFeaturesMakeUp();
        if(cameraPos == null)
        {
            return  bmp;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        float[] modelPointFloat = getRealtimeSmallFacePoint(cameraPos);
        int[] finalPoint = new int[modelPointFloat.length];
        // finalPoint is the output buffer for converting modelPointFloat against the bitmap size,
        // and its length of 18 is the count passed.
        filter.convertRelp2Absp(w, h, finalPoint, modelPointFloat, finalPoint.length);
        // Indices 0 and 2 are the x values of the first two pairs placed by
        // getRealtimeSmallFacePoint.
        if(finalPoint[0] == 0 && finalPoint[2] == 0)
        {
            // 除错
            return bmp;
        }

        // Wall-clock milliseconds around the native call are printed to standard output on every
        // call.
        double lastTime = System.currentTimeMillis();
        PocoNativeFilter.RealtimeSmallFace(bmp, finalPoint, finalPoint.length, strength);
        System.out.println("SmallFace time:" + (System.currentTimeMillis() - lastTime));

        return  bmp;
    }

    /**
     * Unlike the other effects, a null or empty face array does not skip the native call, which
     * then runs with all-zero point buffers; only the first face is used, with 10 rect values and
     * 86 feature values converted against the bitmap size.
     */
    public static Bitmap realtimeBeautyMicroAdjust(Bitmap  bmp, PocoFaceInfo[] faceInfoArray,int strength)
    {
        if(bmp == null || Bitmap.Config.ARGB_8888 != bmp.getConfig() || strength ==0)
        {
            return  bmp;
        }
        int []cameraPoint = new int[10];
        int []modelPoint = new int[86];
        if(faceInfoArray == null)
        {
            Arrays.fill(cameraPoint, 0);
            Arrays.fill(modelPoint, 0);
        }
        else if(faceInfoArray.length > 0)
        {
            float[] pos = faceInfoArray[0].getFaceRect();
            float[] modelPointFloat = faceInfoArray[0].getFaceFeaturesMakeUp();
            filter.convertRelp2Absp(bmp.getWidth(), bmp.getHeight(), cameraPoint, pos, cameraPoint.length);
            filter.convertRelp2Absp(bmp.getWidth(), bmp.getHeight(), modelPoint, modelPointFloat, modelPoint.length);
        }
        else
        {
            Arrays.fill(cameraPoint, 0);
            Arrays.fill(modelPoint, 0);
        }
        // PocoBeautyFilter.beautyAutoIsOn is shared static state, so its value at the moment of
        // this call decides that argument.
        PocoNativeFilter.realtimeBeautyDefaultNoCache(bmp,cameraPoint,modelPoint, PocoBeautyFilter.beautyAutoIsOn,strength);
        return  bmp;
    }

    public static Bitmap TeethWhiten(Bitmap  bmp, Context context, PocoFaceInfo faceInfo, int strength)
    {
        if(bmp == null || Bitmap.Config.ARGB_8888 != bmp.getConfig() || faceInfo == null || strength == 0)
        {
            return  bmp;
        }

        float[] fs = faceInfo.getFaceFeaturesMakeUp();
        if(fs == null)
        {
            return  bmp;
        }
        int srcW = bmp.getWidth();
        int srcH = bmp.getHeight();
        // GetLipPos yields 16 x/y pairs as fractions; the loop scales each pair to pixels and
        // tracks their bounding box, which starts inverted (left at width, right at 0) so the
        // first point sets it.
        float[]lip_drawpos=PocoMakeUpV2.GetLipPos(fs);
        int[] lip_drawpos_int = new int[lip_drawpos.length];
        int left=srcW;
        int top = srcH;
        int right	= 0;
        int bottom 	= 0;
        for(int i=0; i<lip_drawpos.length / 2; i++)
        {
            lip_drawpos_int[i*2] = (int)(lip_drawpos[i*2]*srcW);
            lip_drawpos_int[i*2+1] = (int)(lip_drawpos[i*2+1]*srcH);
            left = Math.min(left,lip_drawpos_int[2*i]);
            right = Math.max(right,lip_drawpos_int[2*i]);
            top = Math.min(top,lip_drawpos_int[2*i+1]);
            bottom = Math.max(bottom,lip_drawpos_int[2*i+1]);
        }

        // The box is padded by 3 pixels on each side and clamped to the image; lip x from 100 to
        // 140 on a 640-wide image gives left 97 and right 143.
        left = Math.max(0, left - 3);
        right	= Math.min(srcW - 1, right + 3);
        top	= Math.max(0, top - 3);
        bottom	= Math.min(srcH - 1, bottom + 3);

        // Shifts every point so it is relative to the box's top-left corner, the frame whiteTeeth
        // receives them in.
        for(int i=0;i<lip_drawpos.length/2;i++)
        {
            lip_drawpos_int[i*2] -= left;
            lip_drawpos_int[i*2+1] -= top;
        }
        // Width and height include both edges, so a box from 97 to 143 gives mw 47.
        int mw = right-left+1;
        int mh = bottom-top+1;
        // The whitening texture is decoded on every call and recycled after use; if decoding
        // yields null, the bitmap comes back unchanged.
        Bitmap Bteethwhite = filter.decodeBmpARGB(context, R.drawable.teethwhite);
        if(Bteethwhite!=null)
        {
            PocoNativeFilter.whiteTeeth(bmp,Bteethwhite,left,top,mw,mh,lip_drawpos_int,strength);
            Bteethwhite.recycle();
        }
        return bmp;
    }



    public static Bitmap TeethWhiten_MultiFace(Bitmap  bmp, Context context, PocoFaceInfo[] faceInfoArrays, int strength)
    {
        if(bmp == null || Bitmap.Config.ARGB_8888 != bmp.getConfig())
        {
            return  bmp;
        }

        if(faceInfoArrays == null || faceInfoArrays.length<1 || strength == 0)
        {
            return  bmp;
        }

        // The texture is decoded once, shared by all faces, and recycled after the loop.
        Bitmap Bteethwhite = filter.decodeBmpARGB(context, R.drawable.teethwhite);

        for(int k = 0; k<faceInfoArrays.length; ++k)
        {

            float[] fs = faceInfoArrays[k].getFaceFeaturesMakeUp();
            if (fs == null)
            {
                // A face without feature data ends the loop, so faces after it in the array are
                // not whitened.
                break;
            }

            int srcW = bmp.getWidth();
            int srcH = bmp.getHeight();
            float[]lip_drawpos=PocoMakeUpV2.GetLipPos(fs);
            int[] lip_drawpos_int = new int[lip_drawpos.length];
            int left = srcW;
            int top = srcH;
            int right = 0;
            int bottom = 0;
            // Same pixel scaling, 3-pixel padded box and corner-relative shift as TeethWhiten,
            // done per face.
            for(int i=0; i<lip_drawpos.length / 2; i++)
            {
                lip_drawpos_int[i*2] = (int)(srcW*lip_drawpos[i*2]);
                lip_drawpos_int[i*2+1] = (int)(srcH*lip_drawpos[i*2+1]);
                left = Math.min(left,lip_drawpos_int[2*i]);
                right = Math.max(right,lip_drawpos_int[2*i]);
                top = Math.min(top,lip_drawpos_int[2*i+1]);
                bottom = Math.max(bottom,lip_drawpos_int[2*i+1]);
            }

            left = Math.max(0,left-3);
            right	= Math.min(srcW-1,right+3);
            top		= Math.max(0,top-3);
            bottom	= Math.min(srcH-1,bottom+3);

            for(int i=0;i<lip_drawpos.length/2;i++)
            {
                lip_drawpos_int[i*2] -= left;
                lip_drawpos_int[i*2+1] -= top;
            }
            int mw = right-left+1;
            int mh = bottom-top+1;

            // If the texture failed to decode, the box is still computed but nothing is drawn for
            // this face.
            if(Bteethwhite!=null && !Bteethwhite.isRecycled())
            {
                PocoNativeFilter.whiteTeeth(bmp,Bteethwhite,left,top,mw,mh,lip_drawpos_int,strength);
            }
        }

        if(Bteethwhite!=null && !Bteethwhite.isRecycled())Bteethwhite.recycle();

        return bmp;
    }
}
