/*
 * Extracts lip outline points from a face feature array as 16 x/y pairs. It copies indices 46 to
 * 59, 62 to 67 and 70 to 81 in order and skips 60, 61, 68 and 69. The input must hold at least 82
 * values, and the result is a new 32-element array.
 */
package com.elnenor.image;

public class PocoMakeUpV2
{
    public static float[] GetLipPos(float[] fs)
    {
        float[] fs_ret = new float[32];
        fs_ret[0] = fs[46];
        fs_ret[1] = fs[47];
        fs_ret[2] = fs[48];
        fs_ret[3] = fs[49];
        fs_ret[4] = fs[50];
        fs_ret[5] = fs[51];
        fs_ret[6] = fs[52];
        fs_ret[7] = fs[53];
        fs_ret[8] = fs[54];
        fs_ret[9] = fs[55];
        fs_ret[10] = fs[56];
        fs_ret[11] = fs[57];
        fs_ret[12] = fs[58];
        fs_ret[13] = fs[59];
        fs_ret[14] = fs[62];
        fs_ret[15] = fs[63];
        fs_ret[16] = fs[64];
        fs_ret[17] = fs[65];
        fs_ret[18] = fs[66];
        fs_ret[19] = fs[67];
        fs_ret[20] = fs[70];
        fs_ret[21] = fs[71];
        fs_ret[22] = fs[72];
        fs_ret[23] = fs[73];
        fs_ret[24] = fs[74];
        fs_ret[25] = fs[75];
        fs_ret[26] = fs[76];
        fs_ret[27] = fs[77];
        fs_ret[28] = fs[78];
        fs_ret[29] = fs[79];
        fs_ret[30] = fs[80];
        fs_ret[31] = fs[81];
        return fs_ret;
    }
}
