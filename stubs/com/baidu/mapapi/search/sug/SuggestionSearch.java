package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Plain stand-in for the Baidu place suggestion service: asks no server and answers, on the main
 * thread, with the places a test has set (setTestSuggestions), none by default.
 */
public class SuggestionSearch {

    private static List<SuggestionResult.SuggestionInfo> testSuggestions;
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    /** For tests only. */
    public static void setTestSuggestions(List<SuggestionResult.SuggestionInfo> suggestions) {
        testSuggestions = suggestions;
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult(testSuggestions));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
