/*
 * Base for location sources that report at most once to a LocationResultListener. Subclasses
 * implement Start and getProvider, then call reportLocation or reportFailure. Whichever report
 * runs first is the only one delivered, and nothing is delivered when the listener is null.
 */
package com.evrovan.nearbylive.data.location;

import android.location.Location;
import android.util.Log;

public abstract class GenericLocationProvider {
    protected LocationResultListener activity;
    /**
     * This flag is never reset, so once one report has been made, a second Start on the same
     * instance delivers nothing.
     */
    protected boolean mHasReportedResult = false;

    public abstract LocationProvider getProvider();

    public GenericLocationProvider(LocationResultListener activity){
        this.activity = activity;
    }

    public abstract void Start();

    /**
     * Logs on every call, even when the report itself is skipped.
     */
    protected void reportFailure(){
        Log.d("InitialConnection", getProvider().toString() + " reporting failure!");



        if(activity != null &&
                !mHasReportedResult){
            mHasReportedResult = true;
            activity.gotLocation(LocationResultStatus.Failure, getProvider(),null);
        }
    }

    protected void reportLocation(Location location){
        if(activity != null &
                !mHasReportedResult){
            Log.d("InitialConnection", getProvider().toString() +
                    " reporting location!");


            mHasReportedResult = true;
            activity.gotLocation(LocationResultStatus.LocationFound,getProvider(),location);
        }
    }
}
