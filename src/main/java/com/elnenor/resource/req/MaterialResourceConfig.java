/*
 * Holds process-wide settings for the material center requests in a lazily created singleton: the
 * debug and dev flags plus the material center version and the calling app's name, version and
 * project strings. Builder checks a set of values and copies them into that singleton. reqUrl and
 * getDebugInt derive the endpoint and the beta flag from the two flags. MaterialResourceProtocol
 * reads these values for each request, so Builder.build must run before any request, or the
 * identity strings are still null.
 */
package com.elnenor.resource.req;

import android.text.TextUtils;

/**
 * Detail：与素材中心相关的配置
 */

public class MaterialResourceConfig {
    /**
     * Sent as the app_name field of every signed request built by MaterialResourceProtocol.
     */
    public static final String APP_NAME = "material_platform_android";

    private boolean debug = false;
    private boolean dev = false;
    private String materialCenterAppVer;
    private String appName4ComeFrom;
    private String appVer4ComeFrom;
    private String prjName4ComeFrom;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * volatile field makes the constructed object visible to other threads.
     */
    public static MaterialResourceConfig getInstance() {
        if (instance == null) {
            synchronized (MaterialResourceConfig.class) {
                if (instance == null) {
                    instance = new MaterialResourceConfig();
                }
            }
        }
        return instance;
    }

    private static volatile MaterialResourceConfig instance;

    protected String getBaseEndPoint() {
        // The dev flag picks the host; reqUrl then picks the matching path.
        return dev ? "http://tw.vendor.example/" : "http://open.vendor.example/";
    }

    /**
     * Gives 1 when debug is set and 2 otherwise; sent as is_beta in template requests.
     */
    public int getDebugInt() {
        return debug ? 1 : 2;
    }

    /**
     * These public setters change the singleton directly and skip the Builder's checks.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDev(boolean dev) {
        this.dev = dev;
    }

    public void setMaterialCenterAppVer(String materialCenterAppVer) {
        this.materialCenterAppVer = materialCenterAppVer;
    }

    public void setAppName4ComeFrom(String appName4ComeFrom) {
        this.appName4ComeFrom = appName4ComeFrom;
    }

    public void setAppVer4ComeFrom(String appVer4ComeFrom) {
        this.appVer4ComeFrom = appVer4ComeFrom;
    }

    public void setPrjName4ComeFrom(String prjName4ComeFrom) {
        this.prjName4ComeFrom = prjName4ComeFrom;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isDev() {
        return dev;
    }

    public String getMaterialCenterAppVer() {
        return materialCenterAppVer;
    }

    public String getAppName4ComeFrom() {
        return appName4ComeFrom;
    }

    public String getAppVer4ComeFrom() {
        return appVer4ComeFrom;
    }

    public String getPrjName4ComeFrom() {
        return prjName4ComeFrom;
    }

    public String reqUrl() {
        StringBuilder sb = new StringBuilder(getBaseEndPoint());
        if (dev) {
            sb.append("beauty/app/api/app_source/biz/beta/api/public/index.php");
        } else {
            sb.append("app_source/biz/prod/api/public/index.php");
        }
        sb.append("?r=");
        return sb.toString();
    }

    /**
     * Fields start as false or null. Nothing reaches the singleton until build is called.
     */
    public static class Builder {
        private boolean debug;
        private boolean dev;
        private String materialCenterAppVer;
        private String appName4ComeFrom;
        private String appVer4ComeFrom;
        private String prjName4ComeFrom;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setDev(boolean dev) {
            this.dev = dev;
            return this;
        }

        public Builder setMaterialCenterAppVer(String materialCenterAppVer) {
            this.materialCenterAppVer = materialCenterAppVer;
            return this;
        }

        public Builder setAppName4ComeFrom(String appName4ComeFrom) {
            this.appName4ComeFrom = appName4ComeFrom;
            return this;
        }

        public Builder setAppVer4ComeFrom(String appVer4ComeFrom) {
            this.appVer4ComeFrom = appVer4ComeFrom;
            return this;
        }

        public Builder setPrjName4ComeFrom(String prjName4ComeFrom) {
            this.prjName4ComeFrom = prjName4ComeFrom;
            return this;
        }

        /**
         * An empty center version falls back to "3.0.0". The three come-from strings are required,
         * and a RuntimeException naming the empty field is thrown.
         */
        private void validate() {
            if (TextUtils.isEmpty(materialCenterAppVer)) {
                materialCenterAppVer = "3.0.0";
            }
            if (TextUtils.isEmpty(appName4ComeFrom)) {
                throw new RuntimeException("AppName4ComeFrom  can't be empty or null.");
            }
            if (TextUtils.isEmpty(appVer4ComeFrom)) {
                throw new RuntimeException("AppVer4ComeFrom  can't be empty or null.");
            }
            if (TextUtils.isEmpty(prjName4ComeFrom)) {
                throw new RuntimeException("ProjectName4ComeFrom can't be empty or null.");
            }
        }

        /**
         * Validation runs before any field is written, so a failed build leaves the singleton as
         * it was. A later successful build overwrites every field.
         */
        public void build() {
            validate();
            MaterialResourceConfig config = MaterialResourceConfig.getInstance();
            config.setDebug(debug);
            config.setDev(dev);
            config.setMaterialCenterAppVer(materialCenterAppVer);
            config.setAppName4ComeFrom(appName4ComeFrom);
            config.setAppVer4ComeFrom(appVer4ComeFrom);
            config.setPrjName4ComeFrom(prjName4ComeFrom);
        }


    }
}
