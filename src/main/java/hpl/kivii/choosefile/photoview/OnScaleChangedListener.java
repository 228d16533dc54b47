/*
 * Single callback reporting a scale factor and its focus point coordinates.
 */
package hpl.kivii.choosefile.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
