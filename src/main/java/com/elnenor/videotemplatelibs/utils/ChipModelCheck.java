/*
 * Reports whether the device chip, read once from HardwareInfo and cached in a static field, is
 * one of two listed HiSilicon models, excluding HWELE devices for the second model.
 */
package com.elnenor.videotemplatelibs.utils;

import app.media.audio.DeviceInfo;
import base.app.hardware.HardwareInfo;

public class ChipModelCheck {

    private static String chipModel;

    public static boolean isHisiliconChip(){
        if(chipModel==null){
            chipModel = HardwareInfo.getInstance().chipName;

            // Caching an empty string instead of null stops later calls from querying HardwareInfo
            // again.
            if(chipModel==null){
                chipModel="";
            }
        }

        if("HI6250".equals(chipModel)){
            return true;
        } else if(" HISILICON KIRIN980".equals(chipModel)){
            // 该芯片下排除 HWELE 设备
            if(!"HWELE".equals(DeviceInfo.device)){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }


    }
}
