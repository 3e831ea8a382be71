package com.elnenor.edit.widget.portrait;

/**
 * Face part a makeup sprite of {@link BeautyViewExV3} belongs to.
 */
public enum MakeupType
{
	EYEBROW_L,
	EYEBROW_R,
	EYE_L,
	EYE_R,
	LIP,
	NOSE_l,
	CHEEK_L,
	CHEEK_R
}
