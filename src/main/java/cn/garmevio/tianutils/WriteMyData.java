package cn.garmevio.tianutils;

/** The item file format read by {@link ReadMyData}: this marker, the item count, then the items. */
public class WriteMyData {

    /** Marker at the start of an item file. */
    public static final byte[] FLAG = {'M', 'Y', 'D', 'A', 'T', 'A'};
}
