/*
 * Gson model tying a music and id to its list of nodes.
 */
package com.elnenor.resource.gson;

import java.util.List;

public class MusicNodeResDetailList {
    public String music;
    public String id;
    public List<MusicNodeResDetail> node;
}
