// Stand-in for Android-Image-Cropper (not served): the guideline option the app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
