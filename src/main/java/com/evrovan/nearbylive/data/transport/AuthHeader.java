/*
 * Builds the Authorization header value by signing each request with HMAC-SHA256. The signed
 * string joins the upper-cased method, the lower-cased path and query after ".com", a timestamp
 * string and a random nonce. It is keyed with either the stored token or a freshly generated
 * temporary one. Token, nonce and signature are joined with colons, Base64-encoded and prefixed
 * with "Basic ". Callers must pass the same date string they send in their Date header, taken from
 * getDate.
 */
package com.evrovan.nearbylive.data.transport;

import android.util.Base64;

import com.evrovan.nearbylive.data.AuthToken;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthHeader {

    public static String getHeader(String method, String url, String date) {
        // Without a stored token an empty string is returned, which the request classes treat as
        // "add no Authorization header".
        if (AuthToken.getHasToken()) {

            String uri = url.substring(url.indexOf(".com") + 4);
            String nonce = getNonce();
            String token = AuthToken.getCurrent();
            String key = method.toUpperCase() + uri.toLowerCase() + date + nonce;
            String hmac = "UHF";
            try {
                hmac = HmacSha256(key, token);
            } catch (Exception e) {
            }
            String hash = Base64.encodeToString((token + ":" + nonce + ":" + hmac).getBytes(), Base64.NO_WRAP);

            return "Basic " + hash;
        } else return "";
    }

    public static String getTemporaryHeader(String method, String url, String date) {
        String uri = url.substring(url.indexOf(".com") + 4);

        // Same signing as getHeader, but the key comes from a generated temporary token, and no
        // stored token is required.
        String token = AuthToken.generateTemporaryToken();
        String nonce = getNonce();
        String key = method.toUpperCase() + uri.toLowerCase() + date + nonce;

        String hmac = "UHF";
        try {
            hmac = HmacSha256(key, token);
        } catch (Exception e) {
        }
        String hash = Base64.encodeToString((token + ":" + nonce + ":" + hmac).getBytes(), Base64.NO_WRAP);

        return "Basic " + hash;
    }

    public static String getDate() {
        // Milliseconds since the epoch as a decimal string.
        return Long.toString(new Date().getTime());
    }

    private static String getNonce() {
        String reservedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+$";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (10 > i) {
            // floor(random * 64) is always 0..63, so charAt stays inside the 64-character
            // alphabet; ten picks give a 10-character nonce.
            int number = (int) Math.floor(Math.random() * 64);
            sb.append(reservedChars.charAt(number));
            i++;
        }
        return sb.toString();
    }

    private static String HmacSha256(String value, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        mac.init(secret);
        byte[] digest = mac.doFinal(value.getBytes());
        return Base64.encodeToString(digest, Base64.DEFAULT);
    }
}
