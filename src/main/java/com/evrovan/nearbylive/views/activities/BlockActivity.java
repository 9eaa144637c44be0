/*
 * Lists the accounts the user has blocked, loaded through Account.getBlockedUsers, and unblocks
 * one when it is tapped. onCreate binds the views with setViews, wires the swipe and tap
 * listeners, then starts the first load. A swipe-to-refresh repeats the same load. A non-empty
 * result builds a new adapter, while an empty result shows the empty view and clears any adapter
 * left from an earlier load.
 */
package com.evrovan.nearbylive.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.BlockedProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.views.adapters.BlockListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class BlockActivity extends BaseActivity {
    private ListView listView;
    private ProgressBar progressBar;
    private BlockListAdapter listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;


    private RelativeLayout emptyData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_blocked_user_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Blocked User List");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the listeners below, because they dereference swipeRefreshLayout and
        // listView.
        setViews();

        swipeRefreshLayout.setOnRefreshListener(() -> getBlockedList());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter exists here, because rows only appear after a non-empty load has
                // assigned it.
                final BlockedProfileEntity entity = listAdapter.getItem(i);
                Account.unblock(entity.profileID);
                // The row is removed locally as soon as the unblock call is issued, with no
                // reload. The empty view stays hidden even when the last row goes.
                listAdapter.remove(entity);
            }
        });
        getBlockedList();
    }

    private void getBlockedList() {
        progressBar.setVisibility(View.VISIBLE);
        Account.getBlockedUsers(new DataCallback<BlockedProfileEntity[]>() {
            @Override
            public void onData(BlockedProfileEntity[] data) {
                if(data.length>0)
                {
                    emptyData.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    // Copied into an ArrayList because Arrays.asList is fixed-size, and the
                    // adapter's remove and clear need a list that can shrink.
                    listAdapter = new BlockListAdapter(BlockActivity.this, 0, new ArrayList<>(Arrays.asList(data)));
                    listView.setAdapter(listAdapter);
                    swipeRefreshLayout.setRefreshing(false);
                }else {
                    emptyData.setVisibility(View.VISIBLE);
                    // Rows of an earlier load are gone on the server too.
                    if (listAdapter != null)
                        listAdapter.clear();
                    progressBar.setVisibility(View.INVISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            @Override
            public void onError() {
                // On failure the current list and empty view stay as they were. Only the progress
                // indicators stop.
                progressBar.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(BlockActivity.this, "Unable to load the blocked users.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setViews() {
        emptyData = findViewById(R.id.empty_data);
        // Starts hidden. It is shown only while the last load returned zero entries.
        emptyData.setVisibility(View.GONE);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);
        swipeRefreshLayout = findViewById(R.id.refresh);
    }


}
