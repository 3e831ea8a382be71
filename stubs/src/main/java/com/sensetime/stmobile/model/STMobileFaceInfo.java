// Stand-in for the SenseTime STMobile SDK: one face of a detection result.
package com.sensetime.stmobile.model;

public class STMobileFaceInfo {
    STMobile106 face106;
    STPoint[] extraFacePoints;
    STPoint[] eyeballCenter;
    STPoint[] eyeballContour;

    public STMobile106 getFace() {
        return face106;
    }

    public STPoint[] getExtraFacePoints() {
        return extraFacePoints;
    }

    public STPoint[] getEyeballCenter() {
        return eyeballCenter;
    }

    public STPoint[] getEyeballContour() {
        return eyeballContour;
    }
}
