package com.elnenor.videotemplatelibs.template.bean.info;

import java.io.Serializable;
import java.util.List;

/** A filter of a template source and the layers it applies to. */
public class FilterData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int filterId;
    public List<Layer> layers;

    public static class Layer implements Serializable {
        private static final long serialVersionUID = 1L;

        public int id;
    }
}
