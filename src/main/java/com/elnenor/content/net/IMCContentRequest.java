/*
 * Declares string accessors for content-center list, detail and new-message lookups, extending
 * IPOCO.
 */
package com.elnenor.content.net;

import cn.garmevio.pocointerfacelibs.IPOCO;

public interface IMCContentRequest extends IPOCO
{
    String getContentCenterList();
    String getContentCenterDetail();
    String getIsHasNewMessage();
}
