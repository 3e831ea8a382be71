package com.elnenor.videotemplatelibs.template.bean.info;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/** The foregrounds of a template: a list, or one file with its blend type. */
public class ForegroundInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<Foreground> foregroundList;
    public String file;
    public int blendType;
    /** True when the foreground is not shown in ordered (user-order) mode. */
    public boolean dismissOnOrder;

    public boolean isDismissOnOrder() {
        return dismissOnOrder;
    }

    public boolean hasContent() {
        return (foregroundList != null && !foregroundList.isEmpty()) || !TextUtils.isEmpty(file);
    }
}
