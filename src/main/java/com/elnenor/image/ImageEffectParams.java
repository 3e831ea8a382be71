/*
 * Public mutable holder for faces and a color filter resource, plus two index fields that start at
 * -1.
 */
package com.elnenor.image;

import com.elnenor.face.IFace;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;

import java.util.ArrayList;

public class ImageEffectParams
{
	public int          faceIndex        = -1;
	public int          colorFilterIndex = -1;
	public ArrayList<IFace> faces;
	public IColorFilterRes colorFilter;
}
