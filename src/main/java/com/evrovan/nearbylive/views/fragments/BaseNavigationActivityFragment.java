package com.evrovan.nearbylive.views.fragments;

/**
 * Base fragment for NavigationActivity children.
 */

public class BaseNavigationActivityFragment extends BaseFragment
{

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public BaseNavigationActivityFragment()
    {

    }

}
