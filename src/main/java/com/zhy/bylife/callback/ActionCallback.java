/*
 * Declares a single callback with a no-argument perform method that returns nothing.
 */
package com.zhy.bylife.callback;

public interface ActionCallback {
    void perform();
}
