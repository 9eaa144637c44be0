package com.evrovan.nearbylive.data.models;

import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.virtualextras.GiftEntity;
import com.evrovan.nearbylive.data.entities.virtualextras.PointPackage;
import com.evrovan.nearbylive.data.entities.virtualextras.UserPointsEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.transport.GsonGetRequest;
import com.evrovan.nearbylive.data.transport.GsonPostRequest;
import com.evrovan.nearbylive.data.transport.RequestQueryParam;
import com.evrovan.nearbylive.data.transport.WebRequestQueue;

import java.util.Locale;

public class Gift {
    /**
     * Gets all available gifts.
     *
     * @param callback the callback
     */
    public static void getGifts(DataCallback<GiftEntity[]> callback) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("gifts",
                GiftEntity[].class,
                callback));
    }

    /**
     * Gets the available member points.
     *
     * @param callback the callback
     */
    public static void getAvailablePoints(DataCallback<UserPointsEntity> callback) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("points",
                UserPointsEntity.class,
                callback));
    }

    /**
     * Processes a Google Play point purchase for the current member; does nothing without a session.
     *
     * @param purchaseData the purchase data reported by Google Play.
     * @param sku the stock keeping unit of the product as reported by google play.
     * @param callback the callback
     */
    public static void processPointPurchase(String purchaseData, String sku, DataCallback<Object> callback) {
        if(Session.getHasSession())
            WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("products/purchase/google",
                    Void.class,
                    callback,
                    purchaseData,
                    new RequestQueryParam("sku", sku),
                    new RequestQueryParam("pid", Session.getCurrent().profile.deviceProfileID)));
    }

    /**
     * Gets the PayPal payment url.
     *
     * @param callback the callback
     * @param points the points
     * @param amount the amount
     */
    public static void getPaymentUrl(DataCallback<String> callback, int points, double amount) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("paypal/paymenturl",
                String.class,
                callback,
                new RequestQueryParam("points", Integer.toString(points)),
                new RequestQueryParam("amount", String.format(Locale.US, "%.2f", amount)),
                new RequestQueryParam("provider", "4")));
    }

    /**
     * Gets the available point packages.
     *
     * @param callback the callback
     */
    public static void getPointPackages(DataCallback<PointPackage[]> callback) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("products/points",
                PointPackage[].class,
                callback));
    }
}
