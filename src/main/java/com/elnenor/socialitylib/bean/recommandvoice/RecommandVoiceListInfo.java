/*
 * Wraps a list of RecommandVoiceInfo items; the list stays null until assigned.
 */
package com.elnenor.socialitylib.bean.recommandvoice;

import com.elnenor.socialitylib.bean.BaseInfo;

import java.util.ArrayList;

public class RecommandVoiceListInfo extends BaseInfo {
    public ArrayList<RecommandVoiceInfo> list;
}
