/*
 * Lets the user send another profile either a virtual gift picked from a categorised catalogue or
 * a typed number of points, and shows the user's point balance. newInstance puts the target
 * profile id in the arguments, onCreate reads it back, and onViewCreated wires the toolbar, the
 * mode spinner and the send button, then asks Gift.getGifts for the catalogue. When the catalogue
 * arrives, the callback builds the category spinner, and each category choice refills the
 * horizontal gift list with an adapter whose pick callback checks the price against
 * _availablePoints and sets selectedGift. The send handler reads the mode position and either
 * selectedGift or the points field, calls People, logs an event and closes the activity.
 */
package com.evrovan.nearbylive.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.virtualextras.GiftCategoryEntity;
import com.evrovan.nearbylive.data.entities.virtualextras.GiftEntity;
import com.evrovan.nearbylive.data.entities.virtualextras.UserPointsEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Gift;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.views.activities.BaseActivity;
import com.evrovan.nearbylive.views.activities.BuyPointsActivity;
import com.evrovan.nearbylive.views.activities.SendGiftActivity;
import com.evrovan.nearbylive.views.adapters.GiftSpinnerItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class SendGiftFragment extends BaseFragment {

    /**
     * Key shared by newInstance, which writes the profile id, and onCreate, which reads it.
     */
    private static final String ARG_PROFILE_ID = "profileId";

    /**
     * This fragment's own profile id, which the send handler reads. onCreate takes it from the
     * arguments, so a fragment the system restores has it too.
     */
    private String _profileId;

    /**
     * The mode spinner shows modeGift for a gift and modePoints for points, never both.
     */
    private LinearLayout modeGift;
    private LinearLayout modePoints;
    /**
     * The catalogue callback hides loadingPanel and shows giftsPanel once the gifts have been
     * grouped.
     */
    private RelativeLayout loadingPanel;
    private LinearLayout giftsPanel;

    private TextView availablePoints;
    private Spinner category;
    private Spinner gift_type;
    private RecyclerView giftList;

    private TextView notEnoughPoints;
    private Button sendGift;

    /**
     * Null until the catalogue callback runs; the category listener filters this full list by
     * category name.
     */
    private ArrayList<GiftEntity> gifts;
    /**
     * Set only by the gift adapter's pick callback, and only for a gift the balance covers. An
     * unaffordable pick leaves the earlier value in place but hides the send button.
     */
    private GiftEntity selectedGift;
    /**
     * onViewCreated replaces this with a reference to the session's own points object, so later
     * changes here also change the session's balance.
     */
    private UserPointsEntity _availablePoints = new UserPointsEntity();
    private ArrayList<GiftCategoryEntity> categories;

    private EditText points;

    private ImageView kinLogo;

    /**
     * Changes the points object taken in onViewCreated (zero points without a session). The label
     * gets a " points" suffix here, while the other paths show the bare number.
     */
    public void addAvailablePoints(int qty) {
        // Requires onViewCreated to have run, because availablePoints is only looked up there.
        _availablePoints.AvailablePoints += qty;
        availablePoints.setText(_availablePoints.AvailablePoints + " points");
    }

    private boolean attached = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.attached = true;
    }

    public SendGiftFragment() { }

    /**
     * The id goes into the arguments bundle under ARG_PROFILE_ID; onCreate sets the field that the
     * send handler reads from it.
     */
    public static SendGiftFragment newInstance(String profileId) {
        SendGiftFragment fragment = new SendGiftFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_ID, profileId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's root view is returned unattached, and the fragment
        // manager adds it to the container.
        return inflater.inflate(R.layout.fragment_send_gift, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_send_gift, menu);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.attached = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // buy_points opens BuyPointsActivity, and home closes the host activity. Every other item
        // goes to the superclass.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case R.id.buy_points:
                this.showBuyPointsDialog();

                return true;
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
    }

    private void showBuyPointsDialog() {
        Intent intent = new Intent(getActivity(), BuyPointsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Relies on the arguments bundle from newInstance. A fragment built with the empty
        // constructor has no arguments, and getArguments() returns null here.
        _profileId = getArguments().getString(ARG_PROFILE_ID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be a SendGiftActivity; any other host throws
        // ClassCastException.
        SendGiftActivity activity = (SendGiftActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("Send Gift");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // The back arrow closes the host activity, as the home menu item does.
        toolbar.setNavigationOnClickListener(v -> {
            getActivity().finish();
        });

        loadingPanel = view.findViewById(R.id.loading_panel);
        giftsPanel = view.findViewById(R.id.gifts_panel);

        Toolbar mToolbar = view.findViewById(R.id.toolbar);

        availablePoints = view.findViewById(R.id.available_points);
        category = view.findViewById(R.id.category);
        giftList = view.findViewById(R.id.giftList);
        // Gifts scroll sideways in a single row.
        giftList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        notEnoughPoints = view.findViewById(R.id.not_enough_points);
        sendGift = view.findViewById(R.id.send_gift);

        Button getMorePoints = view.findViewById(R.id.getMorePoints);

        kinLogo = view.findViewById(R.id.kinLogo);
        modeGift = view.findViewById(R.id.modeGift);
        modePoints = view.findViewById(R.id.modePoints);

        // Without a session _availablePoints keeps its zero points, which the spinner listeners
        // and the gift affordability check below read.
        if (Session.getHasSession()) {
            _availablePoints = Session.getCurrent().points;
            // Shows the bare number; the " points" suffix only appears after addAvailablePoints.
            availablePoints.setText(Long.toString(_availablePoints.AvailablePoints));
        }

        gift_type = view.findViewById(R.id.giftType);

        // The order is significant: the send handler treats position 0 as a gift and position 1 as
        // points.
        ArrayList<String> gift_types = new ArrayList<>();
        gift_types.add("Virtual Item");
        gift_types.add("Nearby Points");

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.gift_category_spinner_item, gift_types);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gift_type.setAdapter(typeAdapter);

        gift_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both modes hide getMorePoints and rewrite the balance as a bare number, dropping
                // any suffix added by addAvailablePoints. Only points mode hides kinLogo.
                switch (position) {
                    case 0:
                        modePoints.setVisibility(View.GONE);
                        modeGift.setVisibility(View.VISIBLE);
                        availablePoints.setText(Long.toString(_availablePoints.AvailablePoints));
                        getMorePoints.setVisibility(View.GONE);
                        break;
                    case 1:
                        modePoints.setVisibility(View.VISIBLE);
                        modeGift.setVisibility(View.GONE);
                        kinLogo.setVisibility(View.GONE);
                        availablePoints.setText(Long.toString(_availablePoints.AvailablePoints));
                        getMorePoints.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, the screen falls back to the gift layout of position 0.
                modePoints.setVisibility(View.GONE);
                modeGift.setVisibility(View.VISIBLE);
                availablePoints.setText(Long.toString(_availablePoints.AvailablePoints));
                getMorePoints.setVisibility(View.GONE);
            }
        });

        points = view.findViewById(R.id.points);

        // Sends the gift or the points, logs "spend_virtual_currency" with the currency, item and
        // value, then closes the activity. In gift mode with no affordable gift chosen, or in
        // points mode with no whole amount, nothing is sent or logged and the screen stays open.
        View.OnClickListener sendGiftListener = v -> {
            Bundle params = new Bundle();

            if (gift_type.getSelectedItemPosition() == 2) {
                params.putString("virtual_currency_name", "kin");
            } else {
                params.putString("virtual_currency_name", "nearby_points");
            }

            if (gift_type.getSelectedItemPosition() == 0) {
                if (selectedGift != null) {
                    // selectedGift is non-null here only after an affordable pick in the gift
                    // list.
                    People.sendGift(_profileId, selectedGift.giftId);

                    params.putString("item_name", selectedGift.name);
                    params.putDouble("value", selectedGift.price);
                } else {
                    return;
                }
            } else if (gift_type.getSelectedItemPosition() == 1) {
                int amount;
                try {
                    // For example, "25" sends 25. An empty field, "2.5", or a value above
                    // Integer.MAX_VALUE throws, so the error is shown on the field and the handler
                    // returns before sending or logging.
                    amount = Integer.parseInt(points.getText().toString());
                } catch (NumberFormatException e) {
                    points.setError("Enter a whole number of points");
                    return;
                }
                People.sendPoints(_profileId, amount);

                params.putString("item_name", "points");
                // The int amount is widened to double, so 25 is logged as 25.0.
                params.putDouble("value", amount);
            }

            ((BaseActivity) getActivity()).LogEvent("spend_virtual_currency", params);

            if (gift_type.getSelectedItemPosition() != 2) {
                getActivity().finish();
            }
        };

        sendGift.setOnClickListener(sendGiftListener);

        getMorePoints.setOnClickListener(v -> showBuyPointsDialog());

        Button earnPoints = view.findViewById(R.id.earnPoints);
        earnPoints.setVisibility(View.GONE);

        // The call returns before the data arrives, and onData runs later. On an error, nothing on
        // screen changes.
        Gift.getGifts(new DataCallback<GiftEntity[]>() {
            @Override
            public void onData(GiftEntity[] data) {
                categories = new ArrayList<GiftCategoryEntity>();
                gifts = new ArrayList<GiftEntity>();

                // Each gift is kept, and each new categoryID adds one category named after the
                // first gift that carries it. For example, gifts in categories 3, 5, 3 yield
                // categories [3, 5], in order of first appearance.
                for (GiftEntity gift : data) {
                    boolean isCategoryFound = false;

                    gifts.add(gift);

                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).Id == gift.categoryID) {
                            isCategoryFound = true;
                            break;
                        }
                    }

                    if (!isCategoryFound) {
                        GiftCategoryEntity category = new GiftCategoryEntity();

                        category.Id = gift.categoryID;
                        category.Category = gift.categoryName;

                        categories.add(category);
                    }
                }

                ArrayList<String> category_names = new ArrayList<String>();

                for (int i = 0; i < categories.size(); i++) {
                    category_names.add(categories.get(i).Category);
                }

                // The fragment may be detached by the time the data arrives. In that case the
                // spinner is left untouched, although gifts and categories have already been
                // filled.
                if (getActivity() == null) {
                    return;
                }

                ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.gift_category_spinner_item, category_names);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                category.setAdapter(categoryAdapter);

                category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        List<GiftEntity> filtredGifts = new ArrayList<GiftEntity>();

                        for (int i = 0; i < gifts.size(); i++) {
                            // Matches on the category name shown in the spinner, not on the Id.
                            if (gifts.get(i).categoryName.equals(category.getSelectedItem().toString())) {
                                filtredGifts.add(gifts.get(i));
                            }
                        }

                        // A fresh adapter is built for every category choice, so a pick made in an
                        // earlier category does not carry over to the list.
                        GiftSpinnerItemAdapter<GiftEntity> giftAdapter = new GiftSpinnerItemAdapter<GiftEntity>(filtredGifts);
                        giftAdapter.setOnItemSelectedListener(new DataCallback<GiftEntity>() {
                            @Override
                            public void onData(GiftEntity data) {
                                // A gift whose price equals the balance is allowed. For example,
                                // with a balance of 50, a price of 50 shows the send button and a
                                // price of 51 shows notEnoughPoints.
                                if (data.price > _availablePoints.AvailablePoints) {
                                    sendGift.setVisibility(View.GONE);
                                    notEnoughPoints.setVisibility(View.VISIBLE);
                                } else {
                                    sendGift.setVisibility(View.VISIBLE);
                                    sendGift.setEnabled(true);
                                    notEnoughPoints.setVisibility(View.GONE);
                                    selectedGift = data;
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
                        giftList.setAdapter(giftAdapter);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Selecting the first category fills the gift list before the user touches the
                // spinner.
                category.setSelection(0);

                giftsPanel.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);
                // The button is enabled before any gift is picked; a tap at this point reaches the
                // send handler with a null selectedGift, which sends nothing.
                sendGift.setEnabled(true);
            }

            @Override
            public void onError() {
            }
        });
    }
}
