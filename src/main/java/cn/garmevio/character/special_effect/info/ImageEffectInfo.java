/*
 * Loads the image for an effect from a folder-relative path and caches it, choosing a decoder by
 * file ending. SVG text becomes a Picture, a .9.png becomes a NinePatchDrawable, and anything else
 * becomes a Bitmap. loadImage keeps its result in image and returns it on later calls. reset drops
 * both the image and the stored SVG bytes, so the next call reads the source again. Total time is
 * this effect's own duration alone.
 */
package cn.garmevio.character.special_effect.info;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import cn.garmevio.character.ColorParser;
import cn.garmevio.character.resource.ResourceLoader;
import cn.garmevio.ninepatch.NinePatchChunk;
import cn.garmevio.ninepatch.NinePatchResult;
import cn.garmevio.svg.SvgParser;
import cn.garmevio.svg.SvgResult;
import cn.garmevio.tianutils.FileUtils2;
import common.base.io.util.FileStreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageEffectInfo extends EffectInfo
{
	public String fileName2;
	public float posX;
	public float posY;
	public float scale;
	public float alpha2;

	public Object image;
	public boolean cached = false;
	public boolean dirty = false;
	/**
	 * Raw SVG bytes kept after the first read, so a re-parse does not touch the file or resource
	 * again; only the SVG branch fills this.
	 */
	private byte[] imageBytes;

	@Override
	public long computeTotalTime(Context context)
	{
		return computeDuration(context);
	}

	@Override
	public void reset()
	{
		image = null;
		imageBytes = null;
	}

	public Object loadImage(Context context, String folderPath)
	{
		String path = joinPath(fileName2, folderPath);
		// When frames are present, an SVG is parsed again on every call from imageBytes, so the
		// colour passed to the parser is derived from the current alpha each time.
		if (hasFrames(context) && !TextUtils.isEmpty(path) && path.endsWith(".svg"))
		{
			image = null;
		}

		// A null path, which comes from an empty folder or file name, skips loading and returns
		// whatever image already holds. A failed decode leaves image null, so the next call tries
		// again.
		if (image == null && !TextUtils.isEmpty(path))
		{
			if (path.endsWith(".svg"))
			{
				byte[] src = null;
				if (imageBytes != null)
				{
					src = imageBytes;
				}
				else
				{
					if (FileStreamUtils.isLocalFile(path))
					{
						src = FileUtils2.readFile(path);
					}
					else
					{
						src = ResourceLoader.loadBytes(context, path);
					}
					imageBytes = src;
				}

				if (src != null && src.length > 0)
				{
					try
					{
						int replaceColor = ColorParser.getColor(alpha, -1);
						SvgResult svgResult = SvgParser.parse(new String(src), null, replaceColor, true, null);
						RectF bounds = svgResult.getBounds();
						image = svgResult.getPicture();
						// When the SVG bounds do not start at the origin, the picture is
						// re-recorded shifted by minus the bounds corner. For example, bounds left
						// 10 and top 5 move content drawn at (10,5) to (0,0). The new recording
						// keeps the original picture's width and height.
						if (bounds != null && (bounds.left != 0 || bounds.top != 0))
						{
							Picture svgPicture = new Picture();
							Canvas canvas = svgPicture.beginRecording(svgResult.getPicture().getWidth(), svgResult.getPicture().getHeight());
							canvas.translate(-bounds.left, -bounds.top);
							svgResult.getPicture().draw(canvas);
							image = svgPicture;
							svgPicture.endRecording();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else if (path.endsWith(".9.png"))
			{
				InputStream is = null;
				if (FileStreamUtils.isLocalFile(path))
				{
					is = FileStreamUtils.openFile(path);
				}
				else
				{
					is = FileStreamUtils.openResource(context, path);
				}
				if (is != null)
				{
					try
					{
						NinePatchResult result = NinePatchChunk.createChunkFromRawBitmap(context, is, 160);
						if (result != null)
						{
							NinePatchDrawable drawable = result.createDrawable(context.getResources(), null);
							drawable.setDither(true);
							drawable.setFilterBitmap(true);
							image = drawable;
						}
					}
					finally
					{
						try
						{
							is.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			else
			{
				if (FileStreamUtils.isLocalFile(path))
				{
					image = BitmapFactory.decodeFile(path);
				}
				else
				{
					InputStream bis = FileStreamUtils.openResource(context, path);
					if (bis != null)
					{
						try
						{
							image = BitmapFactory.decodeStream(bis);
						}
						finally
						{
							try
							{
								bis.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return image;
	}

	protected String joinPath(String name, String folderPath)
	{
		if (!TextUtils.isEmpty(folderPath) && !TextUtils.isEmpty(name)) return folderPath + File.separator + name;
		return null;
	}
}
