package com.hpplay.sdk.source.browse.api;

/**
 * Plain stand-in for the LeLink casting SDK: the app's registration (not checked here).
 */
public class LelinkSetting {

    public static class LelinkSettingBuilder {
        public LelinkSettingBuilder(String appId, String appSecret) {
        }

        public LelinkSetting build() {
            return new LelinkSetting();
        }
    }
}
