/*
 * Holds two MatchLikeInfo.UserInfo references of the same type, userInfo and choiceInfo, alongside
 * ids, counts, a relation code and a toast string; only the field name tells the two apart.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchLikeInfo;

public class MeetTaInfo extends BaseInfo {
    public int choice_id;
    public int bud_num;
    public int relation;
    public String toast;
    public MatchLikeInfo.UserInfo userInfo;
    public MatchLikeInfo.UserInfo choiceInfo;
}
