// Stand-in for the SenseTime STMobile SDK: a detection result (faces found in a frame).
package com.sensetime.stmobile.model;

public class STHumanAction {
    public int faceCount;
    STMobileFaceInfo[] faces;

    public STMobileFaceInfo[] getFaceInfos() {
        return faces;
    }
}
