/*
 * Empty abstract base type that HitResult extends for hit-test outcomes.
 */
package cn.garmevio.character.imgtext.hit;

public abstract class HitTarget
{
}
