/*
 * Holds the client settings as one immutable instance in a static field, which each Builder.build
 * replaces. ApiReq reads getInstance on every request, so the come_from names and debug-data
 * choice of the latest build apply to requests started after it. All fields are final, so changing
 * any setting means building a whole new instance.
 */
package cn.garmevio.materialcenter.api;

/** Settings of the material-centre client: debug data, versions and the come_from names. */
public class MaterialCenterApiConfiguration {
    /**
     * Until some build runs, this holds the Builder defaults: debug and debug data off,
     * material-centre version 3.0.0 and empty come_from strings.
     */
    private static MaterialCenterApiConfiguration sInstance = new MaterialCenterApiConfiguration(new Builder());

    private final boolean debug;
    private final boolean debugData;
    private final String materialCenterAppVer;
    private final String appName4ComeFrom;
    private final String appVer4ComeFrom;
    private final String prjName4ComeFrom;

    private MaterialCenterApiConfiguration(Builder b) {
        debug = b.debug;
        debugData = b.debugData;
        materialCenterAppVer = b.materialCenterAppVer;
        appName4ComeFrom = b.appName4ComeFrom;
        appVer4ComeFrom = b.appVer4ComeFrom;
        prjName4ComeFrom = b.prjName4ComeFrom;
    }

    public static MaterialCenterApiConfiguration getInstance() {
        return sInstance;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isDebugData() {
        return debugData;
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

    public static class Builder {
        private boolean debug;
        private boolean debugData;
        private String materialCenterAppVer = "3.0.0";
        /**
         * These default to empty rather than null, so ApiReq can URL-encode them. The setters
         * accept null, which would then throw during that encoding.
         */
        private String appName4ComeFrom = "";
        private String appVer4ComeFrom = "";
        private String prjName4ComeFrom = "";

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setDebugData(boolean debugData) {
            this.debugData = debugData;
            return this;
        }

        public Builder setMaterialCenterAppVer(String ver) {
            this.materialCenterAppVer = ver;
            return this;
        }

        public Builder setAppName4ComeFrom(String name) {
            this.appName4ComeFrom = name;
            return this;
        }

        public Builder setAppVer4ComeFrom(String ver) {
            this.appVer4ComeFrom = ver;
            return this;
        }

        public Builder setPrjName4ComeFrom(String name) {
            this.prjName4ComeFrom = name;
            return this;
        }

        /** Makes these the settings of every later request. */
        public MaterialCenterApiConfiguration build() {
            // Each build makes a fresh instance from this builder alone. Values not set here fall
            // back to the Builder defaults, not to the previous settings.
            sInstance = new MaterialCenterApiConfiguration(this);
            return sInstance;
        }
    }
}
