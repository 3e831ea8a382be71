/*
 * Adjusts a rotation code for a mirror type: each listed mirror case forces or replaces specific
 * rotation values, and every other input passes through unchanged.
 */
package app.media.encoder;

public class RotationMapper {

    public static int mapRotation(int normalRotation, int mirrorType) {
        int adjustedRotation = normalRotation;
        switch (mirrorType) {
            // Mirror 0 forces 0 whatever the rotation; e.g. mirror 3 with rotation 2 gives 3,
            // while rotation 5 stays 5.
            case 0:
                adjustedRotation = 0;
                break;
            case 1:
                adjustedRotation = (adjustedRotation == 0) ? 1 : adjustedRotation;
                break;
            case 3:
                adjustedRotation = (adjustedRotation == 1 || adjustedRotation == 2) ? 3 : adjustedRotation;
                break;
            case 4:
                adjustedRotation = (adjustedRotation == 6) ? 4 : adjustedRotation;
                break;
            case 6:
                adjustedRotation = (adjustedRotation == 5) ? 6 : adjustedRotation;
                break;
            case 7:
                adjustedRotation = (adjustedRotation == 5) ? 7 : adjustedRotation;
                break;
        }
        return adjustedRotation;
    }
}
