package com.brivivio.radar;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The body counts as good only when it is exactly the JSON array [1]. Alert headers are captured
 * alongside it.
 */
class AlertCheckRequest extends b.a.a.n<Boolean> {
    private final ResponseListener listener;
    private Alert alertInfo;

    AlertCheckRequest(int method, String url, ResponseListener listener, b.a.a.p.a_2 errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
        this.alertInfo = null;
    }

    @Override
    protected b.a.a.p<Boolean> H(b.a.a.k response) {
        // An alert needs both the title and message headers. Only presentation "muted" marks it
        // low priority.
        if (response.b.containsKey("X-Radar-Alert-Title") &&
                response.b.containsKey("X-Radar-Alert-Message")) {
            String presentation = response.b.get("X-Radar-Alert-Presentation");
            boolean lowPriority = presentation != null && presentation.equals("muted");
            this.alertInfo = new Alert(
                    response.b.get("X-Radar-Alert-Title"),
                    response.b.get("X-Radar-Alert-Message"),
                    lowPriority
            );
        } else {
            // Cleared so a response without alert headers never reports an earlier alert.
            this.alertInfo = null;
        }

        try {
            String json = new String(response.a,
                    b.a.a.w.g.d(response.b, "utf-8"));
            JSONArray jsonArray = new JSONArray(json);
            // [0], [] and [1,1] all give false. A body that is not JSON takes the error path.
            boolean good = jsonArray.length() == 1 && jsonArray.getInt(0) == 1;
            return b.a.a.p.c(
                    good,
                    b.a.a.w.g.c(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return b.a.a.p.a(new b.a.a.m(e));
        }
    }

    /**
     * Triggers listener callback with nullable alert data.
     */
    @Override
    protected void f(Boolean response) {
        listener.onResponse(response, alertInfo);
    }

    interface ResponseListener {
        void onResponse(Boolean good, Alert alert);
    }
}
