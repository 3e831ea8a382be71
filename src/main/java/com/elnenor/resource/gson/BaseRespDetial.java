package com.elnenor.resource.gson;

import cn.garmevio.materialcenter.api.entity.base.BaseRespInfo;

/** The inner envelope of a resource answer: ret_code (0 = success), ret_msg, ret_notice. */
public class BaseRespDetial extends BaseRespInfo {
}
