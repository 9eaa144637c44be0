/*
 * Base for the app's fragments. It gives them the host activity's toolbar and app bar, plus some
 * lifecycle housekeeping. The view passed to onViewCreated is cached, and getView returns it until
 * onDestroyView clears it. onDestroy then unbinds drawables from whatever view getView still
 * returns. Subclasses also share the permission-result check allGranted and the back-button hooks.
 */
package com.evrovan.nearbylive.views.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.evrovan.nearbylive.views.activities.IHasToolbar;

public class BaseFragment extends Fragment
{
    private View _view;

    public Toolbar getToolbar()
    {
        // The cast requires the host activity to implement IHasToolbar; any other host throws
        // ClassCastException. getAppBarLayout below has the same requirement.
        return ((IHasToolbar) getActivity()).getToolbar();
    }
    public AppBarLayout getAppBarLayout()
    {
        return ((IHasToolbar) getActivity()).getAppBarLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        this._view = view;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View getView()
    {
        if(this._view != null)
        {
            return this._view;
        }
        return super.getView();
    }

    @Override
    public void onDestroyView()
    {
        this._view = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        if(getView() != null)
        {
            unbindDrawables(getView());
        }
        super.onDestroy();
    }

    /**
     * True when a permission request was answered and every permission in it was granted. A
     * picker that asks again for any one missing is called again only then, or it would ask
     * without end.
     */
    static boolean allGranted(int[] grantResults)
    {
        // An empty result starts as false. Otherwise each entry is ANDed in, so results {GRANTED,
        // DENIED} go true, then true, then false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        return granted;
    }

    protected boolean handlesBackButton()
    {
        return false;
    }

    protected void onBackButtonPressed()
    {
    }

    // unbind views to avoid memory leaks.
    private void unbindDrawables(View view)
    {
        if (view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because it does not support removeAllViews and throws if it is
        // called.
        if (view instanceof ViewGroup && !(view instanceof AdapterView))
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                // Children are visited before removeAllViews detaches them, so nested backgrounds
                // also lose their callbacks.
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

}
