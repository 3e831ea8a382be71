/*
 * Holds one public static int: 0xFF with bit 0x08 cleared, i.e. 0xF7.
 */
package com.elnenor.image;

public class ByteMask
{
	public static int mask = ~0x08 & 0xff;
}
