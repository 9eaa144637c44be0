/*
 * Volley POST counterpart of GsonGetRequest: it sends a string body, signs itself with AuthHeader,
 * and applies X-BADGES through GsonGetRequest.parseBadgeCounts. It then parses the JSON reply,
 * gzip-compressed or not, into the given Type. Results reach the DataCallback only through
 * deliverResponse, since the base Request here is given just an error listener. Headers are
 * rebuilt into a new map on every getHeaders call, so there is no way to add extra ones.
 */
package com.evrovan.nearbylive.data.transport;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrovan.nearbylive.data.AuthToken;
import com.evrovan.nearbylive.data.Constants;
import com.evrovan.nearbylive.data.entities.messaging.MessageDirection;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.utils.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class GsonPostRequest<T> extends Request<T> {
    /**
     * Static, so a single Gson instance with both custom adapters is shared by every POST request.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .registerTypeAdapter(MessageDirection.class, new MessageDirectionDeserializer())
            .create();
    private final String body;
    private final Type clazz;
    private final DataCallback<T> callback;
    public Boolean isRegistration = false;

    public GsonPostRequest(String url, Type clazz, final DataCallback<T> callback, String body, RequestQueryParam... params) {
        super(Method.POST, RequestQueryParam.buildUri(url, params).toString(),
                error -> {
                    // onError fires for everything except a 403 that carries a response; a 403 is
                    // only logged.
                    if (error == null || error.networkResponse == null || error.networkResponse.statusCode != 403) {
                        if (callback != null) callback.onError();
                    } else Log.d("Unauthorized", url);
                }
        );
        this.body = body;
        this.clazz = clazz;
        this.callback = callback;
        // Responses to POSTs are never stored in Volley's cache.
        setShouldCache(false);
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected void deliverResponse(T response) {
        if (callback != null) callback.onData(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        if (response.headers.containsKey("X-BADGES"))
            GsonGetRequest.parseBadgeCounts(response.headers.get("X-BADGES"));
        // Void requests skip body parsing and deliver null, after the badges have already been
        // applied.
        if (clazz.equals(Void.class)) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }
        try {
            StringBuilder builder = new StringBuilder();
            // Gzip bodies are inflated line by line, so line breaks are dropped; any other body is
            // decoded as UTF-8 in one step.
            if (response.headers.containsKey("Content-Encoding") && response.headers.get("Content-Encoding").contains("gzip")) {
                GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(response.data));
                InputStreamReader reader = new InputStreamReader(gis);
                BufferedReader in = new BufferedReader(reader);
                String read;
                while ((read = in.readLine()) != null) {
                    builder.append(read);
                }

                reader.close();
                in.close();
                gis.close();
            } else builder.append(new String(response.data, "UTF-8"));
            // Any parse failure becomes a ParseError without a network response, so the error
            // listener calls callback.onError.
            return Response.success(gson.fromJson(builder.toString(), clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body is sent as zero bytes; otherwise the string's bytes in the platform default
        // charset are sent.
        return body == null ? new byte[0] : body.getBytes();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "gzip");
        String date = AuthHeader.getDate();
        headers.put("Date", date);
        String auth;
        // Signed like a GET, but with "POST" as the method, so the signature differs from a GET to
        // the same URL.
        if (isRegistration) auth = AuthHeader.getTemporaryHeader("POST", getUrl(), date);
        else if (AuthToken.getHasToken()) auth = AuthHeader.getHeader("POST", getUrl(), date);
        else auth = "";
        if (auth.length() > 0) {
            Log.d("AUTH", "Authorization header set");
            headers.put("Authorization", auth);
        }
        headers.put("X-UNIT-MEASUREMENT",
                Settings.getCurrent().getIsKilometers() ? "true" : "false");
        headers.put("User-Agent", "Nearby-Android/" + Constants.APP_VERSION);
        headers.put("Accept", "\"application/json, text/javascript, */*\"");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // The body string is sent unchanged under this type; nothing here form-encodes it.
        return "application/x-www-form-urlencoded";
    }
}
