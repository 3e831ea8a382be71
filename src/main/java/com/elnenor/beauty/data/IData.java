/*
 * Marker that makes data objects cloneable through Object.clone.
 */
package com.elnenor.beauty.data;

public interface IData extends Cloneable {
}
