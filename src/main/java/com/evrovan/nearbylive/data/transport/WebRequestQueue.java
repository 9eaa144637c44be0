package com.evrovan.nearbylive.data.transport;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one Volley queue, created on first use. It is built directly rather than with
 * Volley.newRequestQueue, whose fallback for old API levels needs the Apache HTTP client.
 */
public class WebRequestQueue {
    private static RequestQueue _queue;

    public static <T> void addToRequestQueue(Request<T> req) {
        if (_queue == null) {
            _queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            _queue.start();
        }
        _queue.add(req);
    }
}
