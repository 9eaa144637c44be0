/*
 * Holds a name-value pair for query strings, plus buildUri, which turns an API path into a full
 * server URL. buildUri prefixes the server address and "/api/"; e.g. path "posts" with ("page",
 * "2") gives <server>/api/posts?page=2, with Uri.Builder encoding each name and value. An empty
 * params array, which varargs callers pass when they give no params, returns the parsed URI
 * unchanged.
 */
package com.evrovan.nearbylive.data.transport;

import android.net.Uri;
import android.util.Log;

import com.evrovan.nearbylive.data.Constants;

public class RequestQueryParam {
    private String Name;
    private String Value;

    public RequestQueryParam(String name, String value) {
        setName(name);
        setValue(value);
    }

    public static Uri buildUri(String path, RequestQueryParam[] params) {
        Uri uri = Uri.parse(Constants.serverAddress() + "/api/" + path);
        if (params.length == 0) {
            Log.i("uri", uri.toString());
            return uri;
        }
        Uri.Builder builder = uri.buildUpon();
        for (RequestQueryParam param : params) {
            builder.appendQueryParameter(param.getName(), param.getValue());
        }
        uri = builder.build();
        Log.i("uri", uri.toString());
        return uri;
    }

    final String getName() {
        return Name;
    }

    final void setName(String name) {
        Name = name;
    }

    final String getValue() {
        return Value;
    }

    final void setValue(String value) {
        this.Value = value;
    }
}
