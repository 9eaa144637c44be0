/*
 * Two mutable static strings holding the Gfycat client id and secret.
 */
package com.evrovan.nearbylive.data.models;

public class Gfycat {
    public static String CLIENT_ID = "YOUR_GFYCAT_CLIENT_ID";
    public static String SECRET = "YOUR_GFYCAT_CLIENT_SECRET";
}
