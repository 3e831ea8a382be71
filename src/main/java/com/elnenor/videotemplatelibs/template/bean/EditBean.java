package com.elnenor.videotemplatelibs.template.bean;

import java.io.Serializable;

/**
 * Edit state a template may carry (TemplateData.editData). Nothing reads it yet; it holds no
 * fields, so a template serialised with it round-trips.
 */
public class EditBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
