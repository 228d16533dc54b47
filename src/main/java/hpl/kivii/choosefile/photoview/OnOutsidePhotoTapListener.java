/*
 * Single callback receiving the ImageView for a tap outside the photo.
 */
package hpl.kivii.choosefile.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
