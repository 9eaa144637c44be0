/*
 * Edits the signed-in user's extra profile fields in a list, one row per extension field. A field
 * that defines more than one allowed value is shown as a drop-down, any other as a free text box.
 * Both row kinds read the current value from the session profile's field list by matching the
 * field name. Edits are written back into that same list, adding an entry when none matches, and
 * the whole profile is then passed to the session's updateProfile. Without a session the list is
 * empty, so no rows show; edits are pushed on each change and again when a field loses focus.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.entities.profile.extensions.ProfileExtensionFieldEntity;
import com.evrovan.nearbylive.data.entities.profile.extensions.ProfileFieldEntity;

import java.util.ArrayList;
import java.util.List;

public class AdditionalProfileFieldEditorAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The profile object got from the session once in the constructor; every row reads and writes
     * its profileFields.
     */
    private ProfileEntity current_profile;
    private boolean isDirty = false;

    /**
     * Extension field definitions from the session; they set the row count and what each row
     * edits.
     */
    private List<ProfileExtensionFieldEntity> objects;

    public AdditionalProfileFieldEditorAdapter(Context context)
    {
        this.context = context;

        this.layoutInflater = LayoutInflater.from(context);

        if (Session.getHasSession())
        {
            current_profile = Session.getCurrent().getProfile();

            this.objects = Session.getCurrent().getProfileExtensions();
        } else
        {
            current_profile = new ProfileEntity();

            this.objects = new ArrayList<>();
        }


    }

    @Override
    public int getCount()
    {
        return this.objects.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just the position.
        return position;
    }

    @Override
    public ProfileExtensionFieldEntity getItem(int position)
    {
        return this.objects.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.profile_extension_field, null);

            ViewHolder viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        }

        ProfileExtensionFieldEntity item = getItem(position);

        initializeViews(item, (ViewHolder) convertView.getTag());

        return convertView;
    }

    private void initializeViews(final ProfileExtensionFieldEntity object, final ViewHolder holder)
    {
        // More than one defined value means a fixed choice list; zero or one value falls to the
        // free text box.
        if (object.fieldValues.size() > 1)
        {
            holder.freeformLayout.setVisibility(View.GONE);

            holder.spinnerLayout.setVisibility(View.VISIBLE);

            holder.spinnerLayout.setHint(object.fieldName);

            // Tag 1 marks binding in progress, so the click listener below ignores events until
            // the tag is reset to 0 at the end.
            holder.spinner.setTag(1);

            String selected = "N/A";

            // The first entry whose name equals the field name gives the stored value; with no
            // entry the text stays "N/A".
            for (int i = 0; i < current_profile.profileFields.size(); i++)
            {
                if (current_profile.profileFields.get(i).name.equals(object.fieldName))
                {
                    selected = current_profile.profileFields.get(i).value;

                    break;
                }
            }

            // "N/A" takes index 0 and option i goes to i + 1. For example, options Red and Blue
            // with stored value Blue give the list N/A, Red, Blue and selectedIndex 2. A stored
            // value that matches no option is still shown as text, with index 0.
            List<String> data = new ArrayList<>();

            int selectedIndex = 0;
            data.add("N/A");
            for (int i = 0; i < object.fieldValues.size(); i++)
            {
                data.add(i + 1, object.fieldValues.get(i).description);

                if (object.fieldValues.get(i).description.equals(selected))
                {
                    selectedIndex = i + 1;
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.drop_down_menu_popup_item, data);
            holder.spinner.setAdapter(adapter);

            // The false argument sets the text without filtering the drop-down.
            holder.spinner.setText(selected, false);
            holder.spinner.setListSelection(selectedIndex);

            // Setting a listener replaces the previous one, so a recycled row does not write into
            // the field it showed before.
            holder.spinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    int tag = (int) holder.spinner.getTag();

                    // tag 1 means the view is still being set up
                    if (tag == 1)
                    {
                        return;
                    }

                    boolean updated = false;
                    for (int i = 0; i < current_profile.profileFields.size(); i++)
                    {
                        if (current_profile.profileFields.get(i).name.equals(object.fieldName))
                        {
                            // Stores the text now shown in the box, which is the picked option.
                            current_profile.profileFields.get(i).value = holder.spinner.getText().toString();
                            updated = true;
                            break;
                        }
                    }

                    // When no entry has this name yet, one is appended to the profile's list.
                    if (!updated)
                    {
                        ProfileFieldEntity newField = new ProfileFieldEntity();
                        newField.name = object.fieldName;
                        newField.value = holder.spinner.getText().toString();

                        current_profile.profileFields.add(newField);
                    }

                    Session.getCurrent().updateProfile(current_profile);
                }
            });

            // Pushes the profile again when the drop-down loses focus.
            holder.spinner.setOnFocusChangeListener((v, hasFocus) ->
            {
                if (!hasFocus)
                {
                    Session.getCurrent().updateProfile(current_profile);
                }
            });

            // Binding is done; clicks from here on are saved.
            holder.spinner.setTag(0);
        } else
        {
            holder.freeformLayout.setVisibility(View.VISIBLE);

            holder.spinnerLayout.setVisibility(View.GONE);

            holder.freeformLayout.setHint(object.fieldName);

            // A recycled row still carries the watcher of the field it showed before.
            holder.freeform.removeTextChangedListener(holder.watcher);

            boolean found = false;

            // Same name lookup as the drop-down path; an empty stored value is shown as "N/A".
            for (int i = 0; i < current_profile.profileFields.size(); i++)
            {
                if (current_profile.profileFields.get(i).name.equals(object.fieldName))
                {
                    found = true;
                    String value = current_profile.profileFields.get(i).value;
                    if (value.length() == 0)
                    {
                        value = "N/A";
                    }

                    holder.freeform.setText(value);

                    break;
                }
            }

            // With no entry for this field, "N/A" is shown and no entry is created until the text
            // changes.
            if (!found)
            {
                holder.freeform.setText("N/A");
            }

            // Added after setText, so loading the stored value does not write it back. It is kept
            // in the holder so the next bind can remove it, since text watchers accumulate instead
            // of replacing each other.
            holder.freeform.addTextChangedListener(holder.watcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Each edit writes the full text into the entry named after this field,
                    // appending one if needed, and pushes the whole profile at once.
                    boolean updated = false;
                    for (int i = 0; i < current_profile.profileFields.size(); i++)
                    {
                        if (current_profile.profileFields.get(i).name.equals(object.fieldName))
                        {
                            current_profile.profileFields.get(i).value = s.toString();
                            updated = true;
                            break;
                        }
                    }

                    if (!updated)
                    {
                        ProfileFieldEntity newField = new ProfileFieldEntity();
                        newField.name = object.fieldName;
                        newField.value = s.toString();

                        current_profile.profileFields.add(newField);
                    }

                    Session.getCurrent().updateProfile(current_profile);
                }
            });

            // Unlike the watcher, the focus listener is replaced on each bind.
            holder.freeform.setOnFocusChangeListener((v, hasFocus) ->
            {
                if (!hasFocus)
                {
                    Session.getCurrent().updateProfile(current_profile);
                }
            });
        }
    }

    /**
     * Holds the views of both row variants; binding makes exactly one of the two layouts visible.
     */
    protected class ViewHolder
    {
        private TextInputLayout freeformLayout;

        private TextInputEditText freeform;

        /**
         * The watcher last attached to freeform; initializeViews removes it before attaching a new
         * one.
         */
        private TextWatcher watcher;

        private AutoCompleteTextView spinner;

        private TextInputLayout spinnerLayout;

        public ViewHolder(View view)
        {
            this.freeformLayout = view.findViewById(R.id.freeform_layout);
            this.freeform = view.findViewById(R.id.freeform);

            this.spinner = view.findViewById(R.id.spinner);
            this.spinnerLayout = view.findViewById(R.id.spinner_layout);

        }
    }
}
