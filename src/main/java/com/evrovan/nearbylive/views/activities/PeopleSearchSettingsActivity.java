/*
 * Edits the people-search filters for one PeopleViews value, whose name is passed in the intent.
 * The PeopleSettings for that view are loaded into the widgets, the age minimums are set from the
 * viewer's age, and leaving the screen by back or by the toolbar arrow writes every widget back
 * and saves. The two gender checkboxes map to one preference id, and the last-online spinner is
 * matched to its stored number through the parallel last_online and last_online_values arrays.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.PeopleSettings;
import com.evrovan.nearbylive.data.PeopleViews;
import com.evrovan.nearbylive.data.Session;
import com.travijuu.numberpicker.library.NumberPicker;

public class PeopleSearchSettingsActivity extends BaseActivity {

    /**
     * Intent extra holding a PeopleViews constant name; valueOf throws if the extra is missing or
     * does not match a constant.
     */
    public static final String CURRENT_VIEW = "CURRENT_VIEW";
    private CheckBox showFemales;
    private CheckBox showMales;
    private CheckBox onlyWithName;
    private CheckBox onlyWithPhoto;
    private NumberPicker minAge;
    private NumberPicker maxAge;
    private Spinner lastOnline;
    private EditText name;
    private TextView nameHeader;
    private PeopleSettings settings;

    /**
     * Parallel to the last_online titles: spinner position i stands for lastOnlineValues[i], which
     * is parsed as an int on save.
     */
    private String[] lastOnlineValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_search_settings);
        showFemales = this.findViewById(R.id.showFemales);
        showMales = this.findViewById(R.id.showMales);
        onlyWithName = this.findViewById(R.id.onlyWithName);
        onlyWithPhoto = this.findViewById(R.id.onlyWithPhoto);

        AppBarLayout appBarLayout = this.findViewById(R.id.tabanim_appbar);
        Toolbar toolbar = this.findViewById(R.id.toolbar);


        lastOnline = this.findViewById(R.id.lastOnline);

        minAge = this.findViewById(R.id.minAge);
        maxAge = this.findViewById(R.id.maxAge);

        name = this.findViewById(R.id.name);

        final Intent intent = getIntent();        
        final String currentView = intent.getStringExtra(CURRENT_VIEW);        
        PeopleViews view = PeopleViews.valueOf(currentView);

        settings = new PeopleSettings(view);

        name.setText(settings.getName());
        // Id 0 checks both boxes, 2 checks only females, 1 checks only males; any other id leaves
        // both unchecked.
        showFemales.setChecked((settings.getGenderPreferenceId() == 0 || settings.getGenderPreferenceId() == 2));
        showMales.setChecked((settings.getGenderPreferenceId() == 0 || settings.getGenderPreferenceId() == 1));
        onlyWithName.setChecked(settings.isOnlyWithName());
        onlyWithPhoto.setChecked(settings.isOnlyWithPhotos());

        minAge.setValue(settings.getMinAge());
        maxAge.setValue(settings.getMaxAge());

        // Viewers aged 13 to 17 can lower both limits to 13. Everyone else, including when there
        // is no session or profile, is held at 18, with stored values raised first; for example a
        // stored minimum of 16 becomes 18.
        if (Session.getHasSession() && Session.getCurrent().profile!=null && 
                Session.getCurrent().profile.age>=13 && Session.getCurrent().profile.age<18) {
            minAge.setMin(13);
            maxAge.setMin(13);            
        }
        else {
            if (minAge.getValue()<18)
                minAge.setValue(18);
            if (maxAge.getValue()<18)
                maxAge.setValue(18);

            minAge.setMin(18);
            maxAge.setMin(18);
        }

        lastOnlineValues = this.getResources().getStringArray(R.array.last_online_values);
        String[] lastOnlineTitles = this.getResources().getStringArray(R.array.last_online);

        ArrayAdapter<CharSequence> lastOnlineAdapter = ArrayAdapter.createFromResource(this,
                R.array.last_online, 
                android.R.layout.simple_spinner_item);
        lastOnlineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lastOnline.setAdapter(lastOnlineAdapter);

        // For example, a stored lastConnected of 7 matches the value "7" at index i and yields
        // title i. With no match the first title is used, and the loop below selects the first
        // position holding that title.
        String title = lookupValue(lastOnlineTitles, lastOnlineValues, Integer.toString(settings.getLastConnected()));

        if (title.equals(""))
            title = lastOnlineTitles[0];

        for (int i = 0; i < lastOnlineTitles.length; i++){
            if (lastOnlineTitles[i].equals(title)){
                lastOnline.setSelection(i);
                break;
            }
        }
        // The Online view hides the last-online and name controls, but saveAndFinish still writes
        // whatever those widgets hold.
        if (view == PeopleViews.Online) {
            this.findViewById(R.id.lastOnlineHeader).setVisibility(View.GONE);
            lastOnline.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            this.findViewById(R.id.nameHeader).setVisibility(View.GONE);
        }
        else {
            lastOnline.setVisibility(View.VISIBLE);
        }

        setSupportActionBar(toolbar);
        toolbar.setTitle("Filter criteria");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // The toolbar arrow saves exactly as the back button does.
        toolbar.setNavigationOnClickListener((v -> this.saveAndFinish()));
    }

    /**
     * Returns titles[i] for the first i where keys[i] equals key, or "" when no key matches;
     * titles needs at least as many entries as keys.
     */
    String lookupValue(final String titles[], final String keys[], final String key){
        for(int i = 0; i < keys.length; i++){
            if (keys[i].equals(key)){
                return titles[i];
            }
        }
        return "";
    }

    private void saveAndFinish() {
        // Both boxes checked and both unchecked give 0; only a single checked box gives 2
        // (females) or 1 (males).
        int genderPreferenceId = 0;
        if (showFemales.isChecked() && !showMales.isChecked())
            genderPreferenceId = 2;
        else if (!showFemales.isChecked() && showMales.isChecked())
            genderPreferenceId = 1;

        settings.setGenderPreferenceId(genderPreferenceId);
        settings.setOnlyWithName(onlyWithName.isChecked());
        settings.setOnlyWithPhotos(onlyWithPhoto.isChecked());
        settings.setName(name.getText().toString());
        settings.setMinAge(minAge.getValue());
        settings.setMaxAge(maxAge.getValue());
        // The selected spinner position indexes the values array, and parseInt throws if that
        // entry is not numeric.
        settings.setLastConnected(Integer.parseInt(lastOnlineValues[lastOnline.getSelectedItemPosition()]));
        settings.save();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back saves the edits before closing.
        saveAndFinish();
    }

}
