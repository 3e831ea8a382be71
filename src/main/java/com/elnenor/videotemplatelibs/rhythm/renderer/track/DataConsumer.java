/*
 * Generic single-method callback that receives one data item per call.
 */
package com.elnenor.videotemplatelibs.rhythm.renderer.track;

public interface DataConsumer<T>
{
	void accept(T data);
}
