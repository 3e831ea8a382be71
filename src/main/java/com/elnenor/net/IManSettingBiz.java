/*
 * Declares two string getters used by settings requests, extending IPOCO.
 */
package com.elnenor.net;

import cn.garmevio.pocointerfacelibs.IPOCO;

public interface IManSettingBiz extends IPOCO
{
    String getSettingShareUri();
    String getUploadUserPicSetting();
}
