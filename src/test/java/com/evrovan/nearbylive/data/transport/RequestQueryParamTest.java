/*
 * Checks that RequestQueryParam.buildUri puts the path under /api and encodes each parameter, so a
 * value holding # and & reads back whole.
 */
package com.evrovan.nearbylive.data.transport;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestQueryParamTest {
    @Test
    public void buildUriEncodesEveryParameterAfterTheApiPath() {
        Uri uri = RequestQueryParam.buildUri("stream/search", new RequestQueryParam[]{
                new RequestQueryParam("keyword", "#cats & dogs"), new RequestQueryParam("page", "2")});
        assertEquals("/api/stream/search", uri.getPath());
        assertEquals("#cats & dogs", uri.getQueryParameter("keyword"));
        assertEquals("2", uri.getQueryParameter("page"));
    }
}
