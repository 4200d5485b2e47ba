/*
 * Sends requests to TransLink's real-time API through one shared Volley queue, and turns the
 * replies into model objects or exceptions. getInstance builds the client once. getStopEstimates
 * builds the URL from the stop number and key, hands a JSON array reply to TransLinkParser and
 * passes an error through toTransitException, and each outcome goes to the matching caller
 * callback.
 */
package com.brivivio.radar;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Client of TransLink's real-time API. Its base address is the system property
 * "translink.api.url", TransLink's own by default.
 */
public class TransitApiClient {
    /**
     * Ends in a slash because "stops/..." is appended straight after it; a property value should
     * end the same way.
     */
    private static final String DEFAULT_BASE_URL = "https://api.translink.ca/rttiapi/v1/";

    private static TransitApiClient instance;

    private final RequestQueue queue;
    private final String apiKey;

    private TransitApiClient(Context context, String apiKey) {
        this.queue = Volley.newRequestQueue(context.getApplicationContext());
        this.apiKey = apiKey;
    }

    /**
     * The context and key count only on the first call; later calls get the first client back even
     * with a different key.
     */
    public static synchronized TransitApiClient getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TransitApiClient(context, apiKey);
        }
        return instance;
    }

    /**
     * Fetches the departure estimates of every route at a stop. Both callbacks run on the main
     * thread.
     */
    public void getStopEstimates(int stopNumber, final ResultCallback<ArrayList<Stop>> resultCallback,
            final ErrorCallback errorCallback) {
        // The property is read on each request, so a change takes effect on the next call. Stop
        // 50913 gives "<base>stops/50913/estimates?apikey=<key>".
        String url = System.getProperty("translink.api.url", DEFAULT_BASE_URL)
                + "stops/" + stopNumber + "/estimates?apikey=" + apiKey;

        queue.add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                resultCallback.onResult(TransLinkParser.parseStopEstimates(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorCallback.onError(toTransitException(error));
            }
        }) {
            // Replaces the request's headers with this single entry asking for JSON.
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Accept", "application/json");
            }
        });
    }

    /**
     * TransLink's error body gives its own code; other HTTP errors give their status code, and a
     * request that got no response is a network error.
     */
    private static Exception toTransitException(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // With no network response the request got no HTTP reply at all. String.valueOf turns a
        // null message into the text "null" instead of failing.
        if (response == null) {
            return TransitException.networkError(String.valueOf(error.getMessage()));
        }
        try {
            // A body with a "Code" field goes to throwIfError, and the TransitException it throws
            // is returned, not rethrown. A non-JSON body, or one that throwIfError lets pass,
            // falls through: a 500 with body "oops" gives TransitException(500, "HTTP 500").
            JSONObject body = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
            if (body.has("Code")) {
                TransLinkParser.throwIfError(body);
            }
        } catch (Exception ex) {
            if (ex instanceof TransitException) {
                return ex;
            }
        }
        return new TransitException(response.statusCode, "HTTP " + response.statusCode);
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    public interface ErrorCallback {
        void onError(Exception exception);
    }
}
