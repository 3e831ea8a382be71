/*
 * Serializable record of one media item being edited or posted, holding remote and local paths for
 * the image, the clipped image and the video, plus a numeric type and an ImageRect.
 */
package com.elnenor.socialitylib.publish.upload;

import com.elnenor.socialitylib.publish.data.ImageRect;

import java.io.Serializable;

public class EditImageInfo implements Serializable {
    public String imgUrl;
    public String imgPath;
    public int type;
    public String clipImagePath;
    public String videoUrl;//视频如果有返回地址
    public String videoPath;//视频地址
    public ImageRect rect;
}
