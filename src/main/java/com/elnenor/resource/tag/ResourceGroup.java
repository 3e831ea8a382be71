/*
 * Source-only annotation type that holds four named int constants, ranging from -2 to 1.
 */
package com.elnenor.resource.tag;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ResourceGroup {
    int local_res = 0;
    int download = -2;
    int download_before = -1;
    int download_after = 1;
}
