/*
 * Static helpers run native beauty effects on ARGB_8888 bitmaps and return the same bitmap object
 * they were given. Any input that fails a check comes back untouched. The face-based helpers pick
 * the face with the largest area and convert its normalized landmarks to pixel ints with
 * ImageBlur.mapToPixels. They fill fixed 10- and 86-element arrays, which stay all zero when there
 * is no usable face. The shared realtimeVersion is passed to both face-based native calls.
 * applyFilter instead blends a filtered copy back onto the input through a Canvas.
 */
package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.garmevio.image.PocoFaceInfo;

import java.io.File;
import java.util.Arrays;

public class BeautyProcessor
{
    /**
     * This is public, static and mutable. Changing it affects every later applyRealtimeBeauty and
     * applyNewManBeauty call.
     */
    public static int realtimeVersion = 1;

    /**
     * 美肤
     */
    public static Bitmap applySkinBeauty( Bitmap bitmap , byte[] bytes , int value ) {
        if ( bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888 && value > 0 && bytes != null ) {
            // The value is halved and rounded half up before the native call, e.g. 7 → 3.5+0.5 → 4
            // and 8 → 4.5 → 4. A value of 0 or less skips the call.
            PocoNativeFilter.CameraSkinBeauty( bitmap , bytes , (int) (value * 0.5 + 0.5) );
        }
        return bitmap;
    }

    /**
     * 实时美化
     */
    public static Bitmap applyRealtimeBeauty( Context context , Bitmap bitmap , PocoFaceInfo[] faces , int value , boolean mirror ) {
        if ( context != null && bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888 ) {
            // The sizes match the counts given to mapToPixels below. When no face is mapped, the
            // native call receives zeros.
            int[] faceRect = new int[10];
            int[] makeupRect = new int[86];
            if ( faces == null ) {
                Arrays.fill( faceRect , 0 );
                Arrays.fill( makeupRect , 0 );
            }
            else {
                int size = faces.length;
                if ( size > 0 ) {
                    int posFill = 0;
                    // Float.MIN_VALUE is the smallest positive float, so a rect whose element 2 ×
                    // element 3 product is zero or negative never wins. Example: products 0.04 and
                    // 0.09 pick index 1.
                    float areaMax = Float.MIN_VALUE;
                    // 选出面积最大的人脸
                    for ( int i = 0 ; i < size ; i++ ) {
                        float[] rect = faces[i] != null ? faces[i].getFaceRect() : null;
                        // Faces with a null rect or a rect not exactly 10 long are skipped during
                        // selection.
                        if ( rect != null && rect.length == 10 ) {
                            float rectMax = rect[2] * rect[3];
                            if ( rectMax > areaMax ) {
                                areaMax = rectMax;
                                posFill = i;
                            }
                        }
                    }
                    // posFill stays 0 when no face qualified, so entry 0 is mapped in that case.
                    if ( faces[posFill] != null ) {
                        float[] rect = faces[posFill].getFaceRect();
                        float[] makeUp = faces[posFill].getMakeUpFeatures();
                        ImageBlur.mapToPixels( bitmap.getWidth() , bitmap.getHeight() , faceRect , rect , 10 );
                        ImageBlur.mapToPixels( bitmap.getWidth() , bitmap.getHeight() , makeupRect , makeUp , 86 );
                    }
                } else {
                    Arrays.fill( faceRect , 0 );
                    Arrays.fill( makeupRect , 0 );
                }
            }

            // 创建缓存文件所在的目录
            File baseDir = context.getExternalFilesDir( "" );
            // getExternalFilesDir returns null when external storage is unavailable, so the cache
            // falls back to internal app storage.
            if ( baseDir == null )
                baseDir = context.getFilesDir();
            String dir = baseDir.getAbsolutePath() + File.separator + "beautify" + File.separator;
            // Both cache files sit in the same directory, so the second mkdirs call only repeats
            // the first.
            String pathAll = dir + "CameraSmooth_all.img";
            File fileAll = new File( pathAll );
            File parentAll = fileAll.getParentFile();
            if ( parentAll != null )
                parentAll.mkdirs();

            String pathSP = dir + "CameraSmooth_firstSP.img";
            File fileSP = new File( pathSP );
            File parentSP = fileSP.getParentFile();
            if ( parentSP != null )
                parentSP.mkdirs();
            int isMirror = mirror ? 1 : 0;
            PocoNativeFilter.realtimeBeautyV2( bitmap , pathSP , pathAll , faceRect , makeupRect , realtimeVersion , value , isMirror );
        }
        return bitmap;
    }

    /**
     * 男士美化
     */
    public static Bitmap applyNewManBeauty( Bitmap bitmap , PocoFaceInfo[] faces , int value ) {
        // Unlike applyRealtimeBeauty, this also skips recycled bitmaps. It needs no Context
        // because it writes no cache files.
        if ( bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888 && !bitmap.isRecycled() ) {
            int[] faceRect = new int[10];
            int[] makeupRect = new int[86];
            if ( faces == null ) {
                Arrays.fill( faceRect , 0 );
                Arrays.fill( makeupRect , 0 );
            }
            else {
                int size = faces.length;
                if ( size > 0 ) {
                    int posFill = 0;
                    float areaMax = Float.MIN_VALUE;
                    // 选出面积最大的人脸
                    for ( int i = 0 ; i < size ; i++ ) {
                        float[] rect = faces[i] != null ? faces[i].getFaceRect() : null;
                        if ( rect != null && rect.length == 10 ) {
                            float rectMax = rect[2] * rect[3];
                            if ( rectMax > areaMax ) {
                                areaMax = rectMax;
                                posFill = i;
                            }
                        }
                    }
                    if ( faces[posFill] != null ) {
                        float[] rect = faces[posFill].getFaceRect();
                        float[] makeUp = faces[posFill].getMakeUpFeatures();
                        ImageBlur.mapToPixels( bitmap.getWidth() , bitmap.getHeight() , faceRect , rect , 10 );
                        ImageBlur.mapToPixels( bitmap.getWidth() , bitmap.getHeight() , makeupRect , makeUp , 86 );
                    }
                }
            }
            // This runs even with an empty or null face list, and then gets all-zero arrays.
            PocoNativeFilter.NewManBeauty( bitmap , faceRect , makeupRect , realtimeVersion , value );
        }
        return bitmap;
    }

    /**
     * 滤镜
     */
    public static Bitmap applyFilter( Bitmap bitmap , Context context , int value ) {
        if ( bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888 && !bitmap.isRecycled() ) {
            // Zero means no change. Otherwise the value is clamped to ±100, its sign picks the
            // filter resource and its magnitude sets the opacity. Example: -40 loads
            // negativeFilterId and draws at alpha (int)(0.4×255) = 102.
            if ( value == 0 ) return bitmap;
            if ( value > 100 ) {
                value = 100;
            }
            else if ( value < -100 ) {
                value = -100;
            }
            Bitmap filterBitmap = null;
            if ( value > 0 ) {
                filterBitmap = ImageBlur.loadBitmap( context , ResourceIds.positiveFilterId );
            }
            else {
                filterBitmap = ImageBlur.loadBitmap( context , ResourceIds.negativeFilterId );
            }
            if ( filterBitmap != null ) {
                // The filter runs on a mutable copy, which is then drawn over the original at
                // partial alpha. The result is a blend between the original and the fully filtered
                // image. The copy and the per-call filter bitmap are both recycled afterwards.
                Bitmap bitmapNew = bitmap.copy( Bitmap.Config.ARGB_8888 , true );
                PocoNativeFilter.LoadfilterWithNoMask( bitmapNew , filterBitmap );
                Canvas canvas = new Canvas( bitmap );
                Paint paint = new Paint();
                paint.setAlpha( (int) (Math.abs( value ) / 100f * 255) );
                canvas.drawBitmap( bitmapNew , new Matrix() , paint );
                if ( bitmapNew != null && !bitmapNew.isRecycled() ) {
                    bitmapNew.recycle();
                }
                filterBitmap.recycle();
            }
        }
        return bitmap;
    }

    /**
     * 大眼
     */
    public static Bitmap applyBigEye( Bitmap bitmap , PocoFaceInfo face , int value ) {
        // Elements 4–7 of the face rect are treated as normalized eye coordinates and scaled by
        // bitmap size, truncating. Example: width 1000 and rectf[4] = 0.3 give lEyeX 300. The rect
        // must have at least 8 elements.
        if ( bitmap != null && Bitmap.Config.ARGB_8888 == bitmap.getConfig() ) {
            if ( face == null ) return bitmap;
            if ( value == 0 ) return bitmap;
            float[] rectf = face.getFaceRect();
            if ( rectf == null ) return bitmap;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int lEyeX = (int) (w * rectf[4]);
            int lEyeY = (int) (h * rectf[5]);
            int rEyeX = (int) (w * rectf[6]);
            int rEyeY = (int) (h * rectf[7]);
            PocoNativeFilter.bigeye( bitmap , lEyeX , lEyeY , rEyeX , rEyeY , value );
        }
        return bitmap;
    }
}
