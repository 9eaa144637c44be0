/*
 * Lists groups in a RecyclerView backed by a GroupsAdapter that is given this fragment. In
 * my-groups mode it loads the user's groups and hides the search field. Otherwise it runs an empty
 * search first and then a new one on each keyboard search action. Refresh repeats the load that
 * matches the mode. showEmptyDataPlaceholder and showPrograssWheel toggle views found in
 * onCreateView.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.adapters.GroupsAdapter;

public class GroupsFragment extends BaseFragment implements RefreshableFragment {

    private ProgressWheel progressBar;
    private RelativeLayout emptyData;
    private GroupsAdapter listAdapter;

    private boolean _isMyGroups = false;

    /**
     * isMyGroups is kept in the arguments too, so a fragment the system recreates (through the
     * no-argument constructor) gets it back in onCreate.
     */
    public GroupsFragment(boolean isMyGroups)
    {
        _isMyGroups = isMyGroups;
    }

    public GroupsFragment() {
    }

    public static GroupsFragment newInstance(boolean isMyGroups)
    {
        GroupsFragment fragment = new GroupsFragment(isMyGroups);
        Bundle args = new Bundle();
        args.putBoolean("isMyGroups", isMyGroups);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the flag from the arguments that newInstance stored, so a recreated instance gets
        // the same mode as the one built through the constructor.
        _isMyGroups = getArguments().getBoolean("isMyGroups");
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container,false);
        getToolbar().setTitle("Groups");

        emptyData = view.findViewById(R.id.empty_data);
        emptyData.setVisibility(View.GONE);

        listAdapter = new GroupsAdapter(this);

        RecyclerView recyclerView = view.findViewById(R.id.listView);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        progressBar = view.findViewById(R.id.progressBar);

        searchBox = view.findViewById(R.id.searchBox);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query and is consumed by returning
                // true; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    if(listAdapter != null)
                        listAdapter.search(searchBox.getText().toString());

                    return true;
                }
                return false;
            }
        });

        // My-groups mode loads that list and hides the whole search layout, so the box is never
        // used in this mode.
        if(_isMyGroups) {
            listAdapter.getMyGroups();
            TextInputLayout searchLayout = view.findViewById(R.id.searchLayout);
            searchLayout.setVisibility(View.GONE);
        }
        else {
            // The normal mode starts with an empty query as its first load.
            listAdapter.search("");
        }

        return view;
    }

    private TextInputEditText searchBox;

    /**
     * Both toggles expect onCreateView to have run, since the views they change are found there.
     */
    public void showEmptyDataPlaceholder(boolean show)
    {
        if(show)
        {
            emptyData.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyData.setVisibility(View.GONE);
        }
    }

    public void showPrograssWheel(boolean show)
    {
        if(show)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void Refresh() {
        // Repeats the load for the current mode; in search mode the box's current text is sent
        // again.
        if(_isMyGroups)
            listAdapter.getMyGroups();
        else
            listAdapter.search(searchBox.getText().toString());
    }
}
