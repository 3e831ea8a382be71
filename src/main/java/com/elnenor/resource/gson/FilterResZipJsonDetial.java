package com.elnenor.resource.gson;

/** filter.json inside a downloaded filter zip (the same file FilterResDetial reads). */
public class FilterResZipJsonDetial extends FilterResDetial {
}
