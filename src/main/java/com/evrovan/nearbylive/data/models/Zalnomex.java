package com.evrovan.nearbylive.data.models;

public class Zalnomex {
    public static String CLIENT_ID = "YOUR_ZALNOMEX_CLIENT_ID";
    public static String SECRET = "YOUR_ZALNOMEX_CLIENT_SECRET";
}
