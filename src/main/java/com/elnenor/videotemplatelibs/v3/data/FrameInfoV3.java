/*
 * Extends FrameInfo with a public uuid string and makes the result serializable.
 */
package com.elnenor.videotemplatelibs.v3.data;

import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameInfo;

import java.io.Serializable;

public class FrameInfoV3 extends FrameInfo implements Serializable {
    private static final long serialVersionUID = -9940215756907131L;
    public String uuid;

}
