/*
 * Lets subclass screens sell point packages through in-app billing, logging analytics events at
 * each step. onCreate starts billing setup asynchronously, and its callback records whether setup
 * succeeded before wiring the buy button. addPackages fills a spinner whose selection sets
 * selectedPackage. The buy click reads that package to launch the purchase, consume it, and pass
 * its token and SKU to Gift.processPointPurchase. Subclasses decide what happens on a package
 * change, after a finished purchase, and on a purchase attempted when billing setup failed.
 * onActivityResult must forward results to the helper so the purchase flow can finish.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.billing.util.IabHelper;
import com.evrovan.nearbylive.data.entities.virtualextras.IPurchasePackage;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Gift;
import com.evrovan.nearbylive.views.adapters.PointPackageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class IabBaseActivity extends BaseActivity {
    /**
     * Packages in spinner order; the adapter is built over this same list, so a spinner position
     * indexes it directly.
     */
    private List<IPurchasePackage> pointPackages = new ArrayList<>();
    private IabHelper mHelper;
    /**
     * Set only by the setup callback, and read at click time to choose between the billing flow
     * and performAlternativePurchase.
     */
    private boolean iabSetupComplete = false;
    /**
     * Package the buy button acts on; read on click and again inside the later asynchronous
     * purchase callbacks.
     */
    IPurchasePackage selectedPackage;

    public IPurchasePackage getSelectedPackage(){
        return selectedPackage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set up purchases
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // The buy button is wired only when this callback runs, whether or not setup succeeded;
        // after a failure, clicks go to performAlternativePurchase.
        mHelper.startSetup(result -> {
            if (!result.isSuccess()) {
                iabSetupComplete = false;
            }
            else
                iabSetupComplete = true;

            updateUI();
        });
    }

    /**
     * Appends the packages and rebinds the spinner with a fresh listener and adapter over the
     * whole accumulated list. The list must end up non-empty, since get(0) below throws on an
     * empty list.
     */
    public void addPackages(IPurchasePackage... ipps){
        // The first package's category stands for the whole batch in view_item_list; with no
        // arguments nothing is logged.
        if(ipps.length > 0) {
            Bundle params = new Bundle();
            params.putString("item_category", ipps[0].getType());
            LogEvent("view_item_list",params);
        }


        Collections.addAll(pointPackages, ipps);
        final Spinner pointsPackages = findViewById(R.id.packages);
        pointsPackages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into pointPackages because the adapter below wraps
                // that list.
                selectedPackage =  pointPackages.get(position);

                Bundle params = new Bundle();
                params.putString("item_id", selectedPackage.getSKu());
                params.putString("item_name", selectedPackage.getName());
                params.putString("item_category", selectedPackage.getType());
                params.putDouble("value", selectedPackage.getPrice());
                params.putDouble("price", selectedPackage.getPrice());
                params.putLong("quantity", 1L);
                params.putString("currency","USD");

                LogEvent("view_item", params);

                Bundle params1 = new Bundle();
                params1.putString("item_id", selectedPackage.getSKu());
                params1.putString("item_name", selectedPackage.getName());
                params1.putString("item_category", selectedPackage.getType());
                params1.putDouble("value", selectedPackage.getPrice());
                params1.putDouble("price", selectedPackage.getPrice());
                params1.putLong("quantity", 1L);
                params1.putString("currency","USD");

                LogEvent("present_offer", params1);


                // The subclass hook runs only after both analytics events for the new selection
                // are logged.
                onPackageChange(selectedPackage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first package, matching the default set below.
                selectedPackage = pointPackages.get(0);
            }
        });
        // Gives the buy button a package before the user touches the spinner.
        selectedPackage = pointPackages.get(0);
        final PointPackageAdapter adapter = new PointPackageAdapter(this, R.layout.point_package_list_item, pointPackages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pointsPackages.setAdapter(adapter);
    }

    /**
     * Enables the buy button and sets its click handler; does nothing if the current layout has no
     * buy_btn view.
     */
    private void updateUI(){
        Button buyButton = findViewById(R.id.buy_btn);

        if(buyButton != null){
            buyButton.setEnabled(true);

            // Captured so the nested listeners pass the activity, not themselves, to the helper
            // and the dialog.
            final IabBaseActivity activity = this;
            buyButton.setOnClickListener(v -> {
                try {
                    Bundle params = new Bundle();
                    params.putString("item_id", selectedPackage.getSKu());
                    params.putString("item_name", selectedPackage.getName());
                    params.putString("item_category", selectedPackage.getType());
                    params.putDouble("value", selectedPackage.getPrice());
                    params.putDouble("price", selectedPackage.getPrice());
                    params.putLong("quantity", 1L);
                    params.putString("currency","USD");

                    LogEvent("add_to_cart", params);

                    Bundle params1 = new Bundle();
                    params1.putDouble("value", selectedPackage.getPrice());
                    params1.putString("currency","USD");

                    LogEvent("begin_checkout", params1);


                    // When setup failed, the subclass handles the purchase instead of the billing
                    // helper.
                    if (iabSetupComplete) {
                        // 10001 is the request code; the result comes back through
                        // onActivityResult, which hands it to mHelper.
                        mHelper.launchPurchaseFlow(activity, selectedPackage.getSKu(), 10001,
                                (IabHelper.OnIabPurchaseFinishedListener) (result, purchase) -> {
                                    // A failed purchase is only logged; nothing is consumed or
                                    // sent on.
                                    if (result.isFailure()) {
                                        Log.d("IAB", "Error purchasing: " + String.valueOf(result));
                                        return;
                                    }
                                    try {
                                        // The server call is made inside the consume callback,
                                        // using the purchase passed back there, so it runs only
                                        // after the consume attempt finishes.
                                        mHelper.consumeAsync(purchase,
                                                (IabHelper.OnConsumeFinishedListener) (purchase1, result1) -> {
                                                    Gift.processPointPurchase(purchase1.getToken(), selectedPackage.getSKu(), new DataCallback<Object>() {
                                                        @Override
                                                        public void onData(Object data) {
                                                            Bundle params2 = new Bundle();
                                                            params2.putDouble("value", selectedPackage.getPrice());
                                                            params2.putString("currency","USD");
                                                            LogEvent("ecommerce_purchase", params2);


                                                            // The dialog's OK button finishes the activity, but
                                                            // onPurchaseComplete below runs at once without
                                                            // waiting for it.
                                                            new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MaterialDialog))
                                                                    .setMessage("Your purchase is complete.  You may need to restart the app.")
                                                                    .setPositiveButton("OK", (dialog, which) -> activity.finish())
                                                                    .create().show();
                                                            onPurchaseComplete();

                                                        }

                                                        @Override
                                                        public void onError() {
                                                            // A processing failure is only logged; no dialog is
                                                            // shown and onPurchaseComplete is not called.
                                                            Log.d("Purchase", "Failed to process");
                                                        }
                                                    });
                                                });
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                        // Thrown when another asynchronous helper operation is
                                        // still running; consumeAsync is then not started.
                                        e.printStackTrace();
                                    }
                                });
                    } else {
                        performAlternativePurchase();
                    }
                }
                catch (Exception e){
                    // Any exception from the click, such as a null selectedPackage, is printed and
                    // the click is otherwise ignored.
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a helper, results are dropped rather than passed to super.
        if (mHelper == null)
            return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Only results the helper does not claim reach normal activity handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called after each spinner selection, once its analytics events are logged.
     */
    protected abstract void onPackageChange(IPurchasePackage selectedPackage);

    /**
     * Called after Gift.processPointPurchase reports success, while the completion dialog is
     * showing.
     */
    public abstract void onPurchaseComplete();

    /**
     * Called on a buy click when billing setup did not succeed.
     */
    protected abstract void performAlternativePurchase();
}
