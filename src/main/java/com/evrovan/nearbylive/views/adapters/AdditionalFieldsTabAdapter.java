/*
 * Builds the rows of a profile's details tab. The constructor copies the profile's own fields,
 * then prepends summary rows made from the profile entity and the current distance-unit setting.
 * The RecyclerView methods then show each row's name and value in a two-text item layout. Every
 * added row goes to index 0, so the summary rows appear in reverse order of the addField calls,
 * ahead of the copied fields.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.entities.profile.extensions.ProfileFieldEntity;
import com.evrovan.nearbylive.data.utils.Settings;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdditionalFieldsTabAdapter extends NoDataBaseRecyclerViewAdapter<AdditionalFieldsTabAdapter.AdditionalFieldViewHolder>
{
    /**
     * Rows in display order, built once in the constructor and read by position when binding.
     */
    public ArrayList<ProfileFieldEntity> fields;

    /**
     * Used only to get the inflater in onCreateViewHolder; it is assigned at the end of the
     * constructor.
     */
    public Context activity;

    public AdditionalFieldsTabAdapter(ProfileEntity entity, Context current)
    {
        // A copy, so the rows added below do not pile up in entity.profileFields.
        this.fields = new ArrayList<>(entity.profileFields);

        // Groups digits in threes with commas and shows no decimals, e.g. 1234567 is shown as
        // "1,234,567".
        DecimalFormat myFormatter = new DecimalFormat("#,###,###");

        if (entity.interests.length() > 0)
        {
            addField("Interests", entity.interests);
        }

        if (entity.additionalInformation.length() > 0)
        {
            addField("Additional Information", entity.additionalInformation);
        }

        addField("Gender", entity.getGenderText());

        // Ages below 13 are shown as "N/A"; 13 and above are printed as the number.
        String age = entity.age < 13 ? "N/A" : Integer.toString(entity.age);

        addField("Age", age);

        // While the profile is online the row reads "ONLINE NOW", otherwise the entity's
        // last-online text.
        String online = entity.isOnline() ? "ONLINE NOW" : entity.getLastOnlineString();

        addField("Last Seen", online);

        String unit = Settings.getCurrent().getIsKilometers() ? " km" : " miles";

        addField("Distance", myFormatter.format(entity.distance) + unit);

        // Adds at most one badge row. The loop stops at the first badge matching either test, so a
        // profile holding both kinds gets the row of whichever badge comes first in the list.
        for (int i = 0; i < entity.badges.size(); i++)
        {
            // is a staff member
            if (entity.badges.get(i).badgeID == 1 || entity.badges.get(i).badgeID == 2)
            {
                addField("Staff", "This user is a Nearby staff member.");
                break;
            }
            // Is a VIP user
            if (entity.badges.get(i).badgeID == 25)
            {
                addField("VIP", "This user is a VIP.");
                break;
            }
        }

        this.activity = current;
    }

    /**
     * Inserts at the front, so the final order is: badge row if any, Distance, Last Seen, Age,
     * Gender, Additional Information, Interests, then the profile's own fields.
     */
    private void addField(String name, String value)
    {
        ProfileFieldEntity field = new ProfileFieldEntity();
        field.name = name;
        field.value = value;
        this.fields.add(0, field);
    }

    @Override
    public int getItemCount()
    {
        return this.fields.size();
    }

    @Override
    public AdditionalFieldViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.additional_profile_field_list_item, parent, false);

        return new AdditionalFieldViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdditionalFieldViewHolder holder, final int position)
    {
        holder.Name.setText(this.fields.get(position).name);
        holder.Value.setText(this.fields.get(position).value);
    }

    public final class AdditionalFieldViewHolder extends RecyclerView.ViewHolder
    {
        public TextView Name;
        public TextView Value;

        public AdditionalFieldViewHolder(View v)
        {
            super(v);
            this.Name = v.findViewById(R.id.header);
            this.Value = v.findViewById(R.id.value);
        }
    }
}
