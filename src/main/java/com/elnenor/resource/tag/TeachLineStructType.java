/*
 * Annotation type holding three ratio strings as constants: 1/1, 3/4 and 9/16.
 */
package com.elnenor.resource.tag;

public @interface TeachLineStructType {
    String ratio_1_1 = "1/1";
    String ratio_3_4 = "3/4";
    String ratio_9_16 = "9/16";
}
