/*
 * Abstract effect base carrying colour, blur and shadow settings and a font path for subclasses.
 */
package cn.garmevio.character.special_effect.info;

public abstract class StyledEffectInfo extends EffectInfo
{
	public int color;
	public int blurType;
	public float shadowBlur;
	public float shadowDx;
	public float shadowDy;
	public int shadowType;
	public String fontPath;
	public String fileName3;
}
