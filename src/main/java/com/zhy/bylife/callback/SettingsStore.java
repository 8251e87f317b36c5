/*
 * Holds one app-wide int mode in a lazily created, double-checked singleton. The mode starts as
 * TYPE_NORMAL and is replaced by setMode.
 */
package com.zhy.bylife.callback;

public class SettingsStore {

    private int mode;
    /**
     * Being volatile lets the double-checked creation in getInstance publish a fully built
     * instance.
     */
    private static volatile SettingsStore instance;

    private SettingsStore() {
        mode = Mode.TYPE_NORMAL;
    }

    public static SettingsStore getInstance() {
        if (instance == null)
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public static class Mode {

        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_ALTERNATE = 1;

    }

}
