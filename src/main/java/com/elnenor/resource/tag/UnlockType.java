/*
 * Annotation type that groups two string constants used as unlock kind tags.
 */
package com.elnenor.resource.tag;

public @interface UnlockType {
    String free = "free";
    String weixin = "share_weixin";
}
