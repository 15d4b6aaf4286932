// Replacement for the text review service: it keeps its settings and reviews a text against a
// small word list of its own, answering the service's JSON reply {"code": N, "message": ...}.
package com.netease.environment;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class EnvManager {
    private static final int CODE_PASS = 0;
    private static final int CODE_LISTED_WORD = 201;
    private static final int CODE_EMPTY_TEXT = 202;
    private static final int CODE_NOT_INITED = 203;
    private static final String[] REVIEW_WORDS = {"cheat", "hack", "外挂"};

    private static String projectId;
    private static String sdkKey;
    private static String host;

    public static void initSDK(Context context, String projectId, String sdkKey, String host) {
        EnvManager.projectId = projectId;
        EnvManager.sdkKey = sdkKey;
        EnvManager.host = host;
    }

    public static String reviewNickname(String nickname) {
        return review(nickname);
    }

    public static String reviewWords(String text, String textType, String roleId) {
        return review(text);
    }

    private static String review(String text) {
        int code = CODE_PASS;
        String message = "pass";
        if (projectId == null) {
            code = CODE_NOT_INITED;
            message = "initSDK has not run";
        } else if (text == null || text.trim().isEmpty()) {
            code = CODE_EMPTY_TEXT;
            message = "empty text";
        } else {
            String lower = text.toLowerCase(Locale.ROOT);
            for (String word : REVIEW_WORDS) {
                if (lower.contains(word)) {
                    code = CODE_LISTED_WORD;
                    message = "holds a listed word: " + word;
                    break;
                }
            }
        }
        try {
            return new JSONObject().put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
