/*
 * Volley request that signs itself, optionally inflates gzip, deserializes JSON into a
 * caller-supplied Type with Gson, and hands the result or a failure to a DataCallback. Both
 * constructors build the full URL through RequestQueryParam.buildUri, so the getUrl value signed
 * in getHeaders includes the query string. Before any parsing, a response's X-BADGES header is
 * applied to the current Session's unread counts via parseBadgeCounts, which GsonPostRequest also
 * calls. A 403 never reaches callback.onError: one constructor only logs it, the other logs the
 * session out.
 */
package com.evrovan.nearbylive.data.transport;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.evrovan.nearbylive.data.AuthToken;
import com.evrovan.nearbylive.data.Constants;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.messaging.MessageDirection;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.utils.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class GsonGetRequest<T> extends JsonRequest<T> {
    /**
     * When true, a body beginning with "true" in any letter case is delivered as a null result
     * instead of being parsed.
     */
    public boolean returnNullOnResponseOfTrue = false;
    /**
     * Selects a temporary-token signature instead of the stored token; see getHeaders.
     */
    public Boolean isRegistration = false;
    /**
     * Both adapters are registered so Date fields and integer MessageDirection codes in responses
     * deserialize with this project's rules.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .registerTypeAdapter(MessageDirection.class, new MessageDirectionDeserializer())
            .create();
    private final Type clazz;
    private final DataCallback<T> callback;
    /**
     * Kept across getHeaders calls, so caller-added headers persist; the fixed headers written in
     * getHeaders replace any added header with the same name.
     */
    private HashMap<String, String> additionalHeaders = new HashMap<>();

    public GsonGetRequest(int method, String url, Type clazz, final DataCallback<T> callback, RequestQueryParam... params) {
        // The request body is null, so nothing is sent; results do not arrive through this success
        // lambda, because deliverResponse is overridden below.
        super(method, RequestQueryParam.buildUri(url, params).toString(), null,
                response -> {
                    if (callback != null) callback.onData(response);
                },
                error -> {
                    if (error != null && error.networkResponse != null) {
                        // A 403 is only logged and returns early, so the callback gets neither
                        // data nor onError.
                        if (error.networkResponse.statusCode == 403) {
                            Log.d("Unauthorized", url);
                            return;
                        }
                        if(error.networkResponse.statusCode == 400){
                            error.printStackTrace();
                            Log.e("VOLLEY", error.networkResponse.toString());
                        }
                        Log.e("VOLLEY", error.networkResponse.data.toString());
                    }
                    if (callback != null) callback.onError();
                }
        );

        this.clazz = clazz;
        this.callback = callback;
    }

    /**
     * GET-only variant; unlike the other constructor, it turns off Volley's response cache.
     */
    public GsonGetRequest(String url, Type clazz, final DataCallback<T> callback, RequestQueryParam... params) {
        super(Method.GET, RequestQueryParam.buildUri(url, params).toString(), null,
                response -> {
                    if (callback != null) callback.onData(response);
                },
                error -> {
                    if (error != null && error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 403) {
                            // Here a 403 ends the session through Session.processLogout, again
                            // without calling onError.
                            Session.processLogout();
                            return;
                        }
                        Log.e("VOLLEY", error.networkResponse.toString());
                    }
                    if (callback != null) callback.onError();
                }
        );

        this.clazz = clazz;
        this.callback = callback;
        setShouldCache(false);
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    // Header format: a letter (M/m messages, W/w posts, S/s system messages) followed by its count
    public static void parseBadgeCounts(String line) {
        // Worked example: "M3W2S0" reads 'M', then digits up to the next non-digit, giving M=3,
        // W=2, S=0; with all three present, a single updateCounts(W, S, M) sets them together.
        try {
            char code;
            String digits;
            Log.i("BadgeCountsHeader", line);
            // -2 marks a letter not seen in the header; the branch after the loop uses it to
            // choose between one combined update and separate setters.
            int M = -2, W = -2, S = -2;
            int i = 0;
            while (i < line.length()) {
                code = line.charAt(i);
                digits = "";
                // The pre-increment steps past the letter before testing, so when this loop ends i
                // already points at the next letter.
                while (line.length() > ++i && Character.isDigit(line.charAt(i))) {
                    digits += line.charAt(i);
                }
                // A letter with no digits leaves digits empty, so parseInt throws; the catch below
                // prints it, and counts already pushed to the session stay as they are.
                int num = Integer.parseInt(digits);
                // Letters other than M, S and W have their number parsed and then dropped.
                switch (code) {
                    case 'm':
                    case 'M':
                        M = num;
                        break;
                    case 's':
                    case 'S':
                        // S and W are pushed to the session as soon as they are read, while M is
                        // applied only after the loop.
                        if (Session.getHasSession())
                            Session.getCurrent().setUnreadSsystemMessageCount(num);
                        S = num;
                        break;
                    case 'w':
                    case 'W':
                        if (Session.getHasSession())
                            Session.getCurrent().setUnreadPostCount(num);
                        W = num;
                        break;
                }
            }
            // If any of the three is missing, only the ones found are set one by one; with all
            // three present, one updateCounts call is made instead.
            if (M == -2 || W == -2 || S == -2) {
                if (Session.getHasSession()) {
                    if (M != -2) Session.getCurrent().setUnreadMessageCount(M);
                    if (W != -2) Session.getCurrent().setUnreadPostCount(W);
                    if (S != -2) Session.getCurrent().setUnreadSsystemMessageCount(S);
                }
            } else if (Session.getHasSession()) Session.getCurrent().updateCounts(W, S, M);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Replaces JsonRequest's delivery, which would call the listener passed to super; the
        // callback is called directly here, so onData runs once per response.
        if (callback != null) callback.onData(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = "";

        try {
            // Badges are applied before the Void check, so even requests that expect no body
            // update the unread counts.
            if (response.headers.containsKey("X-BADGES"))
                parseBadgeCounts(response.headers.get("X-BADGES"));
            if (clazz == Void.class) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            T parsedData;
            // Only gzip bodies are inflated here; readLine drops line breaks, which JSON
            // tolerates, and the returnNullOnResponseOfTrue check is repeated because this branch
            // does not go through readJsonStream.
            if (response.headers.containsKey("Content-Encoding") && response.headers.get("Content-Encoding").contains("gzip")) {
                StringBuilder builder = new StringBuilder();
                GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(response.data));
                InputStreamReader reader = new InputStreamReader(gis);
                BufferedReader in = new BufferedReader(reader, 1024 * 16);
                String read;
                while ((read = in.readLine()) != null) {
                    builder.append(read);
                }
                reader.close();
                in.close();
                gis.close();
                json = builder.toString();
                if (returnNullOnResponseOfTrue) {
                    if (json.toLowerCase().startsWith("true"))
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    else
                        parsedData = gson.fromJson(json, clazz);
                } else
                    parsedData = gson.fromJson(json, clazz);
            } else {
                parsedData = readJsonStream(response.data);
            }
            return Response.success(parsedData, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            // json is still empty if the failure happened before the body was inflated.
            Log.e("JSON", json);
            // A ParseError built from an exception carries no networkResponse, so the error
            // listener skips the 403 check and calls callback.onError.
            return Response.error(new ParseError(e));
        }
    }

    private T readJsonStream(byte[] json) throws UnsupportedEncodingException, IOException {
        if (!returnNullOnResponseOfTrue && clazz.getClass().isArray()) {
            final Class<?> type = clazz.getClass().getComponentType();
            List<T> list = new ArrayList<>();
            JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(json), "UTF-8"));
            reader.beginArray();
            while (reader.hasNext()) {
                T obj = gson.fromJson(reader, type);
                list.add(obj);
            }
            reader.endArray();
            reader.close();
            return (T) list;
        } else {
            // Uncompressed bodies are decoded as UTF-8; with the flag set, a body starting with
            // "true" yields null instead of a parse.
            String string = new String(json, "UTF-8");
            if (returnNullOnResponseOfTrue && string.toLowerCase().startsWith("true")) return null;
            else
                return gson.fromJson(string, clazz);
        }
    }

    public void addAdditionalHeader(String name, String value) {
        // Headers added here are merged into the map that getHeaders returns.
        additionalHeaders.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        additionalHeaders.put("Accept-Encoding", "gzip");
        // The same millisecond string goes into the Date header and into the signature.
        String date = AuthHeader.getDate();
        additionalHeaders.put("Date", date);
        String auth;
        // Registration requests always get a temporary-token signature; otherwise a header is
        // added only when a stored token exists.
        if (isRegistration) auth = AuthHeader.getTemporaryHeader("GET", getUrl(), date);
        else if (AuthToken.getHasToken()) auth = AuthHeader.getHeader("GET", getUrl(), date);
        else auth = "";
        if (auth.length() > 0) {
            Log.d("AUTH", "Authorization header set");
            additionalHeaders.put("Authorization", auth);
        }
        additionalHeaders.put("X-UNIT-MEASUREMENT",
                Settings.getCurrent().getIsKilometers() ? "true" : "false");
        additionalHeaders.put("User-Agent", "Nearby-Android/" + Constants.APP_VERSION);
        additionalHeaders.put("Accept", "\"application/json, text/javascript, */*\"");
        return additionalHeaders;
    }
}
