package com.elnenor.socialitylib.bean.chatmodel;

import java.util.List;

/**
 * The play description inside a downloaded gift folder (its .json): an image sequence, or an
 * After Effects (Lottie) data file.
 */
public class GiftPlayModel {
    public SequenceImage sequenceImage;
    public AfterEffects afterEffects;

    public static class SequenceImage {
        public List<String> imageArray;
    }

    public static class AfterEffects {
        public String dataFile;
    }
}
