/*
 * Sends a Volley request whose JSON body yields a yes/no flag and whose headers may carry an
 * alert. parseNetworkResponse stores any alert in a field and returns the flag, and
 * deliverResponse then hands both to the listener.
 */
package com.brivivio.radar;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

class AlertCheckRequest extends com.android.volley.Request<Boolean> {
    private final ResponseListener listener;
    /**
     * Set in parseNetworkResponse and read in deliverResponse. It is null when the response lacked
     * the title or the message header.
     */
    private Alert alertInfo;

    AlertCheckRequest(int method, String url, ResponseListener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
        this.alertInfo = null;
    }

    @Override
    protected com.android.volley.Response<Boolean> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        if (response.headers.containsKey("X-Radar-Alert-Title") &&
                response.headers.containsKey("X-Radar-Alert-Message")) {
            String presentation = response.headers.get("X-Radar-Alert-Presentation");
            // Only the exact value "muted" marks the alert low priority; a missing or other value
            // leaves it normal.
            boolean lowPriority = presentation != null && presentation.equals("muted");
            this.alertInfo = new Alert(
                    response.headers.get("X-Radar-Alert-Title"),
                    response.headers.get("X-Radar-Alert-Message"),
                    lowPriority
            );
        } else {
            this.alertInfo = null;
        }

        try {
            String json = new String(response.data,
                    com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONArray jsonArray = new JSONArray(json);
            // Only a one-element array holding 1 counts as good: [1] gives true, [0] or [1,1] give
            // false, and a body that is not a JSON array gives a ParseError.
            boolean good = jsonArray.length() == 1 && jsonArray.getInt(0) == 1;
            return com.android.volley.Response.success(
                    good,
                    com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return com.android.volley.Response.error(new com.android.volley.ParseError(e));
        }
    }

    /**
     * Triggers listener callback with nullable alert data.
     */
    @Override
    protected void deliverResponse(Boolean response) {
        listener.onResponse(response, alertInfo);
    }

    interface ResponseListener {
        void onResponse(Boolean good, Alert alert);
    }
}
