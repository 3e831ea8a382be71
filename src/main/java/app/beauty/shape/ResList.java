/*
 * Collection operations the base cache uses to build and count infos.
 */
package app.beauty.shape;

public interface ResList<ResInfoType, ResInfoArrType> {

    int size(ResInfoArrType array);

    ResInfoArrType createEmpty();

    boolean addInfo(ResInfoArrType array, ResInfoType info);

}
