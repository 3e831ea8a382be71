package com.elnenor.edit.widget.face;

/**
 * Per-picture face settings of the portrait page: how many faces it edits and the big-eye level
 * of each (index aligned with the tracked faces).
 */
public class FaceLocalData
{
	public int m_faceNum;
	public int[] m_bigEyeLevel_multi;

	public FaceLocalData(int faceNum)
	{
		m_faceNum = faceNum;
		m_bigEyeLevel_multi = new int[Math.max(faceNum, 0)];
	}
}
