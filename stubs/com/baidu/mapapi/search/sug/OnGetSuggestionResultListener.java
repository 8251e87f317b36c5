package com.baidu.mapapi.search.sug;

/**
 * Plain stand-in for the Baidu place suggestion listener.
 */
public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
