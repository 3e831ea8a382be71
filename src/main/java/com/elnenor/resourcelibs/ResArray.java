package com.elnenor.resourcelibs;

/** How a manager builds and counts its result list. */
public interface ResArray<ResType, ResArrType> {

    int GetResArrSize(ResArrType arr);

    ResArrType MakeResArrObj();

    boolean ResArrAddItem(ResArrType arr, ResType item);
}
