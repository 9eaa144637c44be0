// Stand-in for EasyImage's DefaultCallback (library not served): what a pick ends in.
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback {
    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);

    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);

    /**
     * Nothing is left to clean up after a cancelled pick from the gallery.
     */
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
