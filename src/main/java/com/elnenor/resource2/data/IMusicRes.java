/*
 * Data contract exposing a music resource as a string value.
 */
package com.elnenor.resource2.data;

public interface IMusicRes extends IData {

    String getMusicRes();

}
