/*
 * Holds process-wide server settings in one lazily created shared instance. Callers fill a
 * Builder, and apply() checks it and copies each of its fields onto that instance. The getters
 * then derive the host and API URL from the beta flag and an integer region code from the region
 * flag. Until apply or the setters have run, the string getters return null.
 */
package com.elnenor.resource.config;

import android.text.TextUtils;

public class ServerConfig {
    private String appName;
    private String appVersion;
    private String apiVersion;
    private String projectName;

    /*
    region:区域，默认为false。
    beta:是否是测试环境，默认为false：生产环境，true：测试环境。
    */
    private boolean region = false;
    private boolean beta = false;
    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully
     * constructed object to every thread.
     */
    private static volatile ServerConfig instance;

    /**
     * The first null check skips the lock once the instance exists. The second check, taken under
     * the class lock, stops two threads that race past the first check from each creating an
     * instance.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null)
                    instance = new ServerConfig();
            }
        }
        return instance;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Returns the test host when beta is set and the production host otherwise. getApiUrl builds
     * its URL on this value.
     */
    protected String getBaseUrl() {
        return beta ? "http://tw.service.example/" : "http://open.service.example/";
    }

    /*
       1 region=true
       2 region=false
   */
    public int getRegion() {
        return region ? 1 : 2;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Appends the path for the current environment and then "?r=", so a caller adds the route
     * after the query key. For example, with beta false the result is the production host, then
     * the prod index path, then "?r=".
     */
    public String getApiUrl() {
        StringBuilder builder = new StringBuilder(getBaseUrl());
        if (beta) {
            builder.append("beauty/app/api/app_source/biz/beta/api/public/index.php");
        } else {
            builder.append("app_source/biz/prod/api/public/index.php");
        }
        return builder.append("?r=").toString();
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setRegion(boolean region) {
        this.region = region;
    }

    public void setBeta(boolean beta) {
        this.beta = beta;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }


    /**
     * Collects values without touching the shared instance. Nothing takes effect until apply is
     * called.
     */
    public static class Builder {
        private String appName;
        private String appVersion;
        private String apiVersion;
        private String projectName;
        /**
         * These two flags default to false, so apply resets the shared region and beta to false
         * unless the builder set them.
         */
        private boolean region;
        private boolean beta;

        /**
         * TextUtils.isEmpty treats both null and "" as empty. A missing API version gets the
         * default "3.0.0". The three name and version fields are checked in order, so only the
         * first missing one is reported.
         */
        private void validate() {
            if (TextUtils.isEmpty(apiVersion)) {
                setApiVersion("3.0.0");
            }
            if (TextUtils.isEmpty(appName)) {
                throw new RuntimeException("AppName4ComeFrom  can't be empty or null.");
            }
            if (TextUtils.isEmpty(appVersion)) {
                throw new RuntimeException("AppVer4ComeFrom  can't be empty or null.");
            }
            if (TextUtils.isEmpty(projectName)) {
                throw new RuntimeException("ProjectName4ComeFrom can't be empty or null.");
            }
        }

        public void apply() {
            // Validation runs before any setter, so a builder that fails leaves the shared
            // instance unchanged.
            validate();
            ServerConfig config = ServerConfig.getInstance();
            config.setRegion(region);
            config.setBeta(beta);
            config.setApiVersion(apiVersion);
            config.setAppName(appName);
            config.setAppVersion(appVersion);
            config.setProjectName(projectName);
        }


        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setRegion(boolean region) {
            this.region = region;
            return this;
        }

        public Builder setBeta(boolean beta) {
            this.beta = beta;
            return this;
        }

        public Builder setApiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder setProjectName(String projectName) {
            this.projectName = projectName;
            return this;
        }
    }

}
