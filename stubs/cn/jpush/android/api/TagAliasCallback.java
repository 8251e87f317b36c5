package cn.jpush.android.api;

import java.util.Set;

/**
 * Plain stand-in for the JPush client's alias / tag result callback.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
