package com.theartofdev.edmodo.cropper;

/**
 * Replaces the image cropper library's view (com.theartofdev.edmodo.cropper.CropImageView).
 * Qui non c'è nessuna vista di ritaglio: resta solo l'enum delle guide che l'app passa a CropImage.
 */
public class CropImageView {

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
