/*
 * Deprecated subclass of VideoClipInfo that adds only its own serialization id.
 */
package com.elnenor.videosupportlibs;

import java.io.Serializable;

@Deprecated
public class BaseVideoInfo extends VideoClipInfo implements Serializable {
	private static final long serialVersionUID = 144875895525599125L;
}
