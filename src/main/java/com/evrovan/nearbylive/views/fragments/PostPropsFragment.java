/*
 * Shows the users who propped one post, with its own toolbar that also becomes the activity's
 * action bar. newInstance stores the post id in the arguments, and onCreateView reads it back.
 * onViewCreated binds a PropUsersAdapter to the list and asks it for that post's users, passing
 * this fragment, which as a ProgressFragment exposes its ProgressWheel. setPropCount later
 * retitles the toolbar with a count.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.adapters.PropUsersAdapter;

public class PostPropsFragment extends BaseFragment implements ProgressFragment {

    private static final String ARG_POST_ID = "postId";
    private Toolbar toolbar;
    private int postId;
    private ProgressWheel progressBar;
    public TextView emptyData;

    public PostPropsFragment() {
    }

    /**
     * Keeping the id in the arguments bundle lets the framework restore it when the fragment is
     * recreated.
     */
    public static PostPropsFragment newInstance(int postId) {
        PostPropsFragment fragment = new PostPropsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POST_ID, postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to 0 when the argument is absent.
        postId = getArguments().getInt(ARG_POST_ID, 0);
        return inflater.inflate(R.layout.fragment_propped_userlist, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout relativeLayout = view.findViewById(R.id.relativeLayout);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Props");

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Back navigation pops this fragment off the activity's back stack.
        toolbar.setNavigationOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.refresh);
        ListView listView = view.findViewById(R.id.listView);

        progressBar = view.findViewById(R.id.progressBar);
        emptyData = view.findViewById(R.id.empty_data);
        PropUsersAdapter adapter = new PropUsersAdapter(getContext(), this);
        listView.setAdapter(adapter);
        // progressBar and emptyData are assigned before this call, so they are already set if the
        // adapter reads them through this fragment.
        adapter.getPropUsers(postId);
    }

    @Override
    public ProgressWheel getProgressBar() {
        return progressBar;
    }

    /**
     * Needs toolbar, which onViewCreated assigns. For example, 5 gives "5 props", 1 gives "1
     * prop", and 0 or any negative count gives "no props".
     */
    public void setPropCount(int count) {
        if (count > 1) {
            toolbar.setTitle(count + " props");
        } else if (count == 1) {
            toolbar.setTitle("1 prop");
        } else {
            toolbar.setTitle("no props");
        }
    }
}
