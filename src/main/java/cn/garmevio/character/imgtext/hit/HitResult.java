/*
 * Hit-test outcome with a text label, returned by ImgTextGroup's selection methods.
 */
package cn.garmevio.character.imgtext.hit;

public class HitResult extends HitTarget
{
	public String label;
}
