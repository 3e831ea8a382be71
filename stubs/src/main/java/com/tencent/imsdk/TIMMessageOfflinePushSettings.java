// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a small in-process IM service that stores and delivers messages.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    public enum NotifyMode {
        Normal, Custom
    }

    public static class AndroidSettings {
        private String title;
        private NotifyMode notifyMode = NotifyMode.Normal;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setNotifyMode(NotifyMode mode) {
            this.notifyMode = mode;
        }
    }

    public static class IOSSettings {
        private String title;
        private boolean badgeEnabled;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setBadgeEnabled(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
        }
    }

    /**
     * Only the description can be read back in this stub, whereas the Tencent IM SDK class also
     * has getters for these other settings.
     */
    private boolean enabled;
    private String descr;
    private byte[] ext;
    private AndroidSettings androidSettings;
    private IOSSettings iosSettings;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getDescr() {
        return descr;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public void setAndroidSettings(AndroidSettings settings) {
        this.androidSettings = settings;
    }

    public void setIosSettings(IOSSettings settings) {
        this.iosSettings = settings;
    }
}
