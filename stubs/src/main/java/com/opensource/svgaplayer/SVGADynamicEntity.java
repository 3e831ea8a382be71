// Stand-in for the SVGA animation player (com.opensource.svgaplayer): no SVGA decoder here; parsing reports an error, the view shows its drawable without animating frames.
package com.opensource.svgaplayer;

public class SVGADynamicEntity {
}
