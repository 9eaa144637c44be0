/*
 * Base RecyclerView adapter that shows an optional "no data" TextView when the item count is zero
 * and hides it otherwise.
 */
package com.evrovan.nearbylive.views.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class NoDataBaseRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private TextView mNoDataTextView;
    private boolean mHasNoDataTextView = false;

    public void setNoDataTextView(TextView noDataTextView) {
        this.mNoDataTextView = noDataTextView;
        mHasNoDataTextView = true;
    }

    /**
     * Does nothing until setNoDataTextView is called, and nothing here calls it when items change,
     * so callers must invoke it after each change to the count.
     */
    public void updateNoDataTextViewVisibility() {
        if (mHasNoDataTextView) {
            if (getItemCount() > 0) {
                mNoDataTextView.setVisibility(View.GONE);
            } else {
                mNoDataTextView.setVisibility(View.VISIBLE);
            }
        }
    }

}
