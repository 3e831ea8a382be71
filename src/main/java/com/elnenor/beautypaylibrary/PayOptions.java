/*
 * Options take effect when they are built. The constructor copies the builder's values into the
 * static PayConfig fields and sets Logger2.debug from testEnv, so each build overwrites the
 * previous settings.
 */
package com.elnenor.beautypaylibrary;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;

public class PayOptions {
    /** 是否为测试环境 */
    private boolean testEnv;

    /** 当前应用的来源 */
    private String sourceApp;

    private String channel;

    private PayOptions(Builder builder) {
        this.sourceApp = builder.sourceApp;
        this.testEnv = builder.testEnv;
        this.channel = builder.channel;

        PayConfig.isTestEnv = testEnv;
        PayConfig.sourceApp = sourceApp;
        PayConfig.channel = channel;
        Logger2.debug = testEnv;

    }

    public static class Builder {
        private boolean testEnv;
        private String sourceApp;
        private String channel;

        public Builder setSourceApp(String sourceApp){
            this.sourceApp = sourceApp;
            return this;
        }

        /**
         * Fields left unset stay false or null, and build writes those defaults into PayConfig
         * too; for example, a missing sourceApp sets PayConfig.sourceApp to null.
         */
        public PayOptions build(){
            return new PayOptions(this);
        }

        public Builder setTestEnv(boolean testEnv){
            this.testEnv = testEnv;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;

            return this;
        }
    }


}
