/*
 * Shows the user's conversations in a list filled by ConversationsAdapter, filtered by unread-only
 * and active-only flags that come in as fragment arguments and are read in onCreateView. The
 * options menu toggles the unread flag: it writes both flags back into the arguments and pushes
 * the new value to the adapter. The adapter reloads through getConversations on a base-class
 * refresh request, on a swipe, on every resume, and on each local "message-count-changed"
 * broadcast received while the fragment is resumed. The adapter reports back through
 * ConversationsAdapterParent for the swipe layout and the empty placeholder, and tapping a row
 * opens ViewConversationActivity for that profile.
 */
package com.evrovan.nearbylive.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.messaging.MessageOverviewEntity;
import com.evrovan.nearbylive.views.activities.ViewConversationActivity;
import com.evrovan.nearbylive.views.adapters.ConversationsAdapter;

public class ConversationsFragment extends GlobalRefreshFragment implements AdapterView.OnItemClickListener, ConversationsAdapter.ConversationsAdapterParent {
    /**
     * Bundle keys written by newInstance and again by onOptionsItemSelected, and read in
     * onCreateView.
     */
    public static String ARG_UNREAD_ONLY = "ARG_UNREAD_ONLY";
    public static String ARG_ACTIVE_ONLY = "ARG_ACTIVE_ONLY";

    private ConversationsAdapter listAdapter;
    private RelativeLayout emptyData;
    /**
     * Boxed so that null means onCreateView has not read the arguments yet; onCreateOptionsMenu
     * only applies the flag when it is set.
     */
    private Boolean _unreadOnly;
    private Boolean _activeOnly;
    private MenuItem unreadCheckbox;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both arguments must be non-null, because putBoolean unboxes them and a null would throw
     * NullPointerException.
     */
    public static ConversationsFragment newInstance(Boolean activeOnly, Boolean unreadOnly) {
        ConversationsFragment fragment = new ConversationsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_UNREAD_ONLY, unreadOnly);
        bundle.putBoolean(ARG_ACTIVE_ONLY, activeOnly);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onRefreshRequested() {
        // A null adapter means the view has not been built yet, so the request is dropped. Any
        // exception from the reload is caught and ignored.
        try {
            if (listAdapter != null)
                listAdapter.getConversations();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_conversations, menu);
        // The item is kept so that onCreateView can sync its check mark if the menu exists before
        // the view.
        unreadCheckbox = menu.findItem(R.id.menuUnread);
        if (_unreadOnly != null)
            unreadCheckbox.setChecked(_unreadOnly);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Toggling only takes effect once the adapter exists; before that the item still passes to
        // the superclass unchanged.
        if (listAdapter != null && getActivity() != null) {
            // The new state is the opposite of the current check mark: a checked item becomes
            // unchecked, and the adapter is then told to show all conversations.
            boolean unreadFlag = !item.isChecked();
            item.setChecked(unreadFlag);
            _unreadOnly = unreadFlag;

            // The arguments are replaced so that a later onCreateView reads the current unread
            // choice and not the one from newInstance. _activeOnly is set here because a non-null
            // adapter means onCreateView has already run.
            Bundle bundle = new Bundle();
            bundle.putBoolean(ARG_UNREAD_ONLY, _unreadOnly);
            bundle.putBoolean(ARG_ACTIVE_ONLY, _activeOnly);
            setArguments(bundle);
            listAdapter.setIsUnread(unreadFlag);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conversations, container, false);
        // getArguments must be non-null, which newInstance ensures; a missing key defaults to
        // false.
        _unreadOnly = getArguments().getBoolean(ARG_UNREAD_ONLY, false);
        _activeOnly = getArguments().getBoolean(ARG_ACTIVE_ONLY, false);
        // The menu item is updated here if the options menu already exists. Otherwise
        // onCreateOptionsMenu sets it when it creates the menu.
        if (unreadCheckbox != null)
            unreadCheckbox.setChecked(_unreadOnly);

        getToolbar().setTitle("Messages");
        emptyData = rootView.findViewById(R.id.empty_data);
        emptyData.setVisibility(View.GONE);
        ListView messagesList = rootView.findViewById(R.id.listView);
        ViewCompat.setNestedScrollingEnabled(messagesList, true);
        ProgressWheel progressBar = rootView.findViewById(R.id.progressBar);
        swipeRefreshLayout = rootView.findViewById(R.id.refresh);
        // The lambda reads listAdapter only when a swipe happens, which comes after the assignment
        // below.
        swipeRefreshLayout.setOnRefreshListener(() -> listAdapter.getConversations());

        listAdapter = new ConversationsAdapter(getActivity(), this, _unreadOnly, _activeOnly);
        messagesList.setAdapter(listAdapter);
        messagesList.setOnItemClickListener(this);
        // Starts the first load as soon as the list is wired up.
        listAdapter.getConversations();
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Null until onCreateView has run.
        return swipeRefreshLayout;
    }

    @Override
    public void showEmptyDataPlaceholder(boolean show) {
        // Depends on emptyData, which exists only after onCreateView.
        if (show)
            emptyData.setVisibility(View.VISIBLE);
        else
            emptyData.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row's count is zeroed and its unread marker hidden in place, so the row looks read
        // before any reload runs.
        MessageOverviewEntity message = listAdapter.getMessage(i);
        message.totalMessages = 0;

        view.findViewById(R.id.unread).setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), ViewConversationActivity.class);
        intent.putExtra("profileId", message.profileId);
        intent.putExtra("imageId", message.photoId);
        startActivity(intent);
    }

    /**
     * Reloads the list whenever a "message-count-changed" local broadcast arrives. The reload is
     * posted to the main looper, and any exception from it is caught and ignored.
     */
    private final BroadcastReceiver mMessageCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                try {
                    if (listAdapter != null)
                        listAdapter.getConversations();
                } catch (Exception e) {
                }
            });
        }
    };

    @Override
    public void onPause() {
        // Unregisters the receiver that onResume registers, so broadcasts only reload the list
        // while the fragment is resumed; the two calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageCountReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageCountReceiver, new IntentFilter("message-count-changed"));
        super.onResume();

        // Reloads on every resume, so counts changed elsewhere, for example inside an opened
        // conversation, show up when the user returns.
        if (listAdapter != null) {
            listAdapter.getConversations();
        }
    }
}
