/*
 * Lets a signed-in user add extra profile photos: a list shows them through
 * MyAdditionalPhotosAdapter, and the floating button starts the picker flow. ShowImagePicker
 * either opens the EasyImage chooser or asks for storage and camera permissions, and
 * onRequestPermissionsResult retries it once both are granted. The chosen image comes back through
 * onActivityResult and is uploaded with Image.uploadImage while the upload_photo view is visible.
 * Its returned ID goes to Account.postAdditionalPhoto, and then Refresh updates the list. Without
 * a session, onViewCreated stops early and leaves the adapter and upload view null, which the
 * later null checks allow for.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.models.Image;
import com.evrovan.nearbylive.views.adapters.MyAdditionalPhotosAdapter;

import java.io.File;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class EditProfileAdditionalPhotosFragment extends BaseFragment implements RefreshableFragment {

    /**
     * Created in onViewCreated only when a session exists, so Refresh checks it for null before
     * asking it to update.
     */
    private MyAdditionalPhotosAdapter additionalPhotosAdapter;
    /**
     * Made visible when an upload starts and hidden again on success, error or cancel.
     */
    private LinearLayout uploadPhoto;

    public EditProfileAdditionalPhotosFragment() {
        // Required empty public constructor
    }

    public static EditProfileAdditionalPhotosFragment newInstance() {
        return new EditProfileAdditionalPhotosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile_photos, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stops before any view is wired, so with no session the list stays empty and the button
        // does nothing.
        if (!Session.getHasSession())
            return;

        ListView photosList = view.findViewById(R.id.additionalPhotosList);
        ViewCompat.setNestedScrollingEnabled(photosList, true);
        photosList.setAdapter(additionalPhotosAdapter = new MyAdditionalPhotosAdapter(getActivity()));

        uploadPhoto = view.findViewById(R.id.upload_photo);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> ShowImagePicker());
    }

    //region Image upload
    private static final int ADDITIONAL_PHOTOS_FRAGMENT_IMAGE_PERMISSION_REQUEST = 8777;
    /**
     * Passed to openChooserWithGallery and compared with the type argument in the callbacks below,
     * so results from other picker requests are ignored.
     */
    private static final int ADDITIONAL_PHOTOS_FRAGMENT_IMAGE_PICKER_REQUEST = 8777;

    private void ShowImagePicker() {
        // Any status other than PERMISSION_DENIED counts as granted, and both storage and camera
        // must pass before the chooser opens. Otherwise both are requested together, and the
        // answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {
            EasyImage.openChooserWithGallery(EditProfileAdditionalPhotosFragment.this, "Select photo", ADDITIONAL_PHOTOS_FRAGMENT_IMAGE_PICKER_REQUEST);
        }
        else
        {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, ADDITIONAL_PHOTOS_FRAGMENT_IMAGE_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is handed to EasyImage, which reports it through one of the three
        // callbacks below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                // Errors are shown only for this fragment's picker type; the indicator is hidden
                // and a short message appears if the view still exists.
                if (type == ADDITIONAL_PHOTOS_FRAGMENT_IMAGE_PICKER_REQUEST)
                {
                    if (uploadPhoto != null)
                        uploadPhoto.setVisibility(View.GONE);
                    if (getView() != null)
                        Snackbar.make(getView(), "Image upload failed.", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onImagesPicked(List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                if (type == ADDITIONAL_PHOTOS_FRAGMENT_IMAGE_PICKER_REQUEST) {
                    // Only the first picked file is uploaded. The indicator stays visible until
                    // one of the upload callbacks hides it.
                    uploadPhoto.setVisibility(View.VISIBLE);

                    Image.uploadImage(new DataCallback<String>() {
                        @Override
                        public void onData(String imageID) {
                            // View work is posted to the UI thread and skipped entirely when the
                            // fragment is no longer attached to an activity.
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {
                                    Log.i("ComposeStreamPost", "ImageID: " + imageID);

                                    if (uploadPhoto != null)
                                        uploadPhoto.setVisibility(View.GONE);

                                    // The new image ID is handed on first, so the Refresh that
                                    // follows asks the adapter to update after the photo was
                                    // posted.
                                    Account.postAdditionalPhoto(imageID);

                                    Refresh();
                                });
                        }

                        @Override
                        public void onError() {
                            // On failure the indicator is hidden and a message is shown; nothing
                            // is posted to the account.
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {

                                    if (uploadPhoto != null)
                                        uploadPhoto.setVisibility(View.GONE);
                                    if (getView() != null)
                                        Snackbar.make(getView(), "Image upload failed.", Snackbar.LENGTH_SHORT).show();
                                });
                        }
                    }, imagesFiles.get(0).getPath());
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Cancelling hides the indicator whatever the type, then falls back to the default
                // handling.
                if (uploadPhoto != null)
                    uploadPhoto.setVisibility(View.GONE);

                super.onCanceled(source, type);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (code) {
            case ADDITIONAL_PHOTOS_FRAGMENT_IMAGE_PERMISSION_REQUEST:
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
    public void Refresh() {
        // The adapter exists only after onViewCreated ran with a session, so a refresh before that
        // does nothing.
        if (additionalPhotosAdapter != null)
            additionalPhotosAdapter.UpdatePhotos();
    }
}
