/*
 * Marker object without state, referenced from ImgTextItem's marker field.
 */
package cn.garmevio.character.imgtext;

public class ImgTextMarker {
	
	public ImgTextMarker() {
		
	}
}
