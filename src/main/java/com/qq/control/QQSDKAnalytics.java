/*
 * The three public methods differ only in the event kind they pass to the private log, which
 * builds one JSON object and writes it through Loggers. Task events carry a success flag; show and
 * click events pass null for it. The params string must be a JSON array in text form, as the
 * managers' helpers produce.
 */
package com.qq.control;

import com.qq.tools.Loggers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The analytics events of the library. The analytics service is not part of it: each event is
 * written as one JSON line to the log, e.g.
 * {"kind":"task","page":"ad","content":"content","action":"request","success":true,"params":[...]}.
 */
public class QQSDKAnalytics {
    private static final QQSDKAnalytics INSTANCE = new QQSDKAnalytics();

    public static QQSDKAnalytics instance() {
        return INSTANCE;
    }

    public void logTaskEventWithPage(String page, String content, String action, boolean success, String params) {
        log("task", page, content, action, success, params);
    }

    public void logShowEventWithPage(String page, String content, String action, String params) {
        log("show", page, content, action, null, params);
    }

    public void logClickEventWithPage(String page, String content, String action, String params) {
        log("click", page, content, action, null, params);
    }

    private void log(String kind, String page, String content, String action, Boolean success, String params) {
        JSONObject event = new JSONObject();
        try {
            event.put("kind", kind);
            event.put("page", page);
            event.put("content", content);
            event.put("action", action);
            // For show and click, success is null, and org.json's put with a null value removes
            // the key, so their lines have no "success" at all.
            event.put("success", success);
            // Put last, so if params does not parse as a JSON array the exception skips only this
            // key, and the event is still logged with kind, page, content, action and success.
            event.put("params", new JSONArray(params));
        } catch (Exception e) {
            // This message does not start with "{", so the test helper that collects analytics
            // events skips it.
            Loggers.LogE("analytics params are not a JSON array: " + params);
        }
        Loggers.LogE(event.toString());
    }
}
