/*
 * Single callback reporting a drag as horizontal and vertical deltas.
 */
package hpl.kivii.choosefile.photoview;

public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
