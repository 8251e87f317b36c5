package com.lzy.okgo.model;

import java.util.LinkedHashMap;

/**
 * Working replacement of OkGo's HttpHeaders (only the members the app calls): extra request headers.
 */
public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }
}
