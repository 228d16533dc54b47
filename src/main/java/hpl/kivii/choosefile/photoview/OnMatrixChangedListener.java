/*
 * Single callback that hands a RectF to the listener on matrix change.
 */
package hpl.kivii.choosefile.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
