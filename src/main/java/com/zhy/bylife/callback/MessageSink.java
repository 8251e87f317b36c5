/*
 * Declares a receiver whose one method accepts a single text message.
 */
package com.zhy.bylife.callback;

public interface MessageSink {
    void send(String text);
}
