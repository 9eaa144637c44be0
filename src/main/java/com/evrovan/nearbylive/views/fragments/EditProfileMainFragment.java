/*
 * Edits the signed-in user's profile. onViewCreated fills the gender group, the age, name,
 * interests and about fields, and the backdrop image from Session.getCurrent().profile, then wires
 * listeners that call saveProfile. saveProfile reads the fields back, normalises age and gender,
 * writes them into the session profile and posts it with Account.saveProfile when something
 * changed or the caller forces it. The floating button runs a permission check, the EasyImage
 * chooser and Image.uploadImage, and the returned ID becomes the profile's displayImageID. The
 * view fields are set only when a session exists, so they stay null otherwise.
 */
package com.evrovan.nearbylive.views.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.models.Image;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;

import java.io.File;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class EditProfileMainFragment extends BaseFragment implements RefreshableFragment {

    /**
     * Found last in onViewCreated. It is shown while a display-image upload runs and hidden when
     * the upload ends, is cancelled or Refresh succeeds.
     */
    private ProgressWheel progressWheel;
    private SimpleDraweeView backdrop;
    /**
     * Read by saveProfile to derive genderID from the checked button.
     */
    private MaterialButtonToggleGroup gender;

    public EditProfileMainFragment() {
        // Required empty public constructor
    }

    public static EditProfileMainFragment newInstance() {
        return new EditProfileMainFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                // Only errors for this fragment's picker type hide the wheel and show a message.
                if (type == EDIT_PROFILE_MAIN_FRAGMENT_IMAGE_PICKER_REQUEST)
                {
                    if (progressWheel != null)
                        progressWheel.setVisibility(View.GONE);
                    if (getView() != null)
                        Snackbar.make(getView(), "Image upload failed.", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onImagesPicked(List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                if (type == EDIT_PROFILE_MAIN_FRAGMENT_IMAGE_PICKER_REQUEST) {
                    // Only the first picked file is uploaded, and the wheel stays visible until an
                    // upload callback hides it.
                    progressWheel.setVisibility(View.VISIBLE);

                    Image.uploadImage(new DataCallback<String>() {
                        @Override
                        public void onData(String imageID) {
                            // View and session work is posted to the UI thread and skipped when
                            // the fragment has no activity.
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {
                                    Log.i("ComposeStreamPost", "ImageID: " + imageID);

                                    if (progressWheel != null)
                                        progressWheel.setVisibility(View.GONE);

                                    Session.getCurrent().profile.displayImageID = imageID;

                                    NavigationDrawersBaseActivity.clearProfileBitmap();

                                    // Refresh reloads the backdrop from the new displayImageID and
                                    // hides the wheel.
                                    Refresh();
                                    // Forced with true because displayImageID is not among the
                                    // values saveProfile compares, so a new image alone would
                                    // never set mustSave.
                                    saveProfile(true);
                                });
                        }

                        @Override
                        public void onError() {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {

                                    if (progressWheel != null)
                                        progressWheel.setVisibility(View.GONE);
                                    if (getView() != null)
                                        Snackbar.make(getView(), "Image upload failed.", Snackbar.LENGTH_SHORT).show();
                                });
                        }
                    }, imagesFiles.get(0).getPath());
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A cancel hides the wheel whatever the type, then the default handling runs.
                if (progressWheel != null)
                    progressWheel.setVisibility(View.GONE);

                super.onCanceled(source, type);
            }
        });
    }

    //region Image upload
    private static final int EDIT_PROFILE_MAIN_FRAGMENT_IMAGE_PERMISSION_REQUEST = 8776;
    /**
     * Passed to openChooserWithGallery and compared with the callbacks' type argument.
     */
    private static final int EDIT_PROFILE_MAIN_FRAGMENT_IMAGE_PICKER_REQUEST = 8776;

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (code) {
            case EDIT_PROFILE_MAIN_FRAGMENT_IMAGE_PERMISSION_REQUEST:
                // ShowImagePicker is called again only when storage and camera were both granted;
                // it would ask again for a denied one, and so on without end.
                if (allGranted(grantResults)) {
                    ShowImagePicker();
                }
                break;
        }
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile_main, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!Session.getHasSession())
            return;

        gender = view.findViewById(R.id.genderGroup);

        // genderID is 1-based: 1 checks unspecified, 2 checks male and 3 checks female. For
        // example, genderID 3 gives index 2, which checks female. Any other value leaves the group
        // unchecked.
        int index = Session.getCurrent().profile.genderID - 1;
        if(index <= 2 && index >= 0)
        {
            if(index == 0)
                gender.check(R.id.gender_unspecified);
            else if(index == 2)
                gender.check(R.id.gender_female);
            else
                gender.check(R.id.gender_male);
        }

        backdrop = view.findViewById(R.id.backdrop);
        backdrop.setImageURI(ServerImages.getImageUri(Session.getCurrent().profile.displayImageID, 400));

        // Ages above 16 are shown; 16 or below, including the 0 that saveProfile stores for an
        // empty or unparsable field, shows an empty box.
        if(Session.getCurrent().profile.age > 16)
            getAge(view).setText(Integer.toString(Session.getCurrent().profile.age));
        else
            getAge(view).setText("");
        getName(view).setText(Session.getCurrent().profile.displayName);
        getInterests(view).setText(Session.getCurrent().profile.interests);
        getAbout(view).setText(Session.getCurrent().profile.additionalInformation);

        // Leaving any text field saves with alwaysPost false, so a post happens only when a value
        // differs from the session profile.
        View.OnFocusChangeListener save = (v, hasFocus) -> {
            if(!hasFocus)
            {
                saveProfile(false);
            }
        };

        getAbout(view).setOnFocusChangeListener(save);
        getAge(view).setOnFocusChangeListener(save);
        getName(view).setOnFocusChangeListener(save);
        getInterests(view).setOnFocusChangeListener(save);

        // Added after the initial check above, so filling the group from the session does not
        // save. Each change the group reports afterwards saves with alwaysPost true, so it posts
        // even if nothing differs.
        gender.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                saveProfile(true);
            }
        });

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> ShowImagePicker());

        progressWheel = view.findViewById(R.id.progressBar);
    }

    /**
     * These look the field up in the given root view on each call instead of caching it.
     */
    private EditText getAge(View view)
    {
        return view.findViewById(R.id.age);
    }
    private EditText getName(View view)
    {
        return view.findViewById(R.id.name);
    }
    private EditText getInterests(View view)
    {
        return view.findViewById(R.id.interests);
    }
    private EditText getAbout(View view)
    {
        return view.findViewById(R.id.about);
    }

    /**
     * Copies the form into the session profile and posts it. alwaysPost true posts even when no
     * compared value changed. It does nothing without a session or before the fragment has a view.
     */
    private void saveProfile(boolean alwaysPost)
    {
        if (!Session.getHasSession())
            return;

        if(getView() == null)
            return;

        View view = getView();

        int age = 0;
        try
        {
            // Text that does not parse, such as an empty box or "abc", is replaced by "0" in the
            // field and gives age 0.
            age = Integer.parseInt(getAge(view).getText().toString());
        }
        catch (Exception e)
        {
            getAge(view).setText("0");
            age = 0;
        }

        // Clamped to 0..130: "150" becomes 130 here, while the field itself keeps showing 150.
        if(age < 0)
            age = 0;
        if(age > 130)
            age = 130;

        // The reverse of the mapping in onViewCreated: male gives 2, female gives 3, and
        // unspecified or no checked button gives 1.
        int genderID = 1;
        if(gender.getCheckedButtonId() == R.id.gender_male)
            genderID = 2;
        else if(gender.getCheckedButtonId() == R.id.gender_female)
            genderID = 3;

        boolean mustSave = false;

        // A changed age counts only when it is above 0. With a stored age of 25 and an emptied
        // field, age 0 alone does not trigger a post, but if another value changed, 0 is written.
        if(Session.getCurrent().profile.age != age && age > 0)
            mustSave = true;

        if(!Session.getCurrent().profile.displayName.equals(getName(view).getText().toString()))
            mustSave = true;

        if(!Session.getCurrent().profile.interests.equals(getInterests(view).getText().toString()))
            mustSave = true;

        if(!Session.getCurrent().profile.additionalInformation.equals(getAbout(view).getText().toString()))
            mustSave = true;

        if(!(Session.getCurrent().profile.genderID == genderID))
            mustSave = true;

        // All five fields are overwritten together, even when only one of them differed.
        if(alwaysPost || mustSave)
        {
            Session.getCurrent().profile.age = age;
            Session.getCurrent().profile.displayName = getName(view).getText().toString();
            Session.getCurrent().profile.interests = getInterests(view).getText().toString();
            Session.getCurrent().profile.additionalInformation = getAbout(view).getText().toString();
            Session.getCurrent().profile.genderID = genderID;

            // The local session is written before the server call; a failed call is reported.
            Session.getCurrent().saveSession();

            Account.saveProfile(new DataCallback<Void>() {
                @Override
                public void onData(Void data) {

                }

                @Override
                public void onError() {
                    if (getView() != null)
                        Snackbar.make(getView(), "Unable to save the profile.", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void ShowImagePicker() {
        // Any exception while checking permissions or opening the chooser is printed, and nothing
        // else happens.
        try {
            // Any status other than PERMISSION_DENIED counts as granted; both permissions are
            // needed, otherwise both are requested and onRequestPermissionsResult retries.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {
                EasyImage.openChooserWithGallery(EditProfileMainFragment.this, "Select photo", EDIT_PROFILE_MAIN_FRAGMENT_IMAGE_PICKER_REQUEST);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, EDIT_PROFILE_MAIN_FRAGMENT_IMAGE_PERMISSION_REQUEST);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void Refresh() {
        // backdrop is set only by onViewCreated with a session. Errors while loading the image or
        // hiding the wheel are ignored.
        if(backdrop != null)
        {
            try {
                backdrop.setImageURI(ServerImages.getImageUri(Session.getCurrent().profile.displayImageID, 400));
                progressWheel.setVisibility(View.GONE);
            } catch (Exception e) {}
        }
    }
}
