/*
 * Zoomable, draggable image view. Touch events feed a pinch detector and a gesture detector, and
 * their callbacks change a user matrix that is combined with a fit-to-view matrix and applied as
 * the image matrix. Every change goes through checkAndApply, which keeps the image within bounds,
 * centres it when it is smaller than the view and reports the new displayed rectangle. A new
 * drawable or view size refits the image and discards the user's zoom and pan. Drags release the
 * parent's touch interception once the image edge is reached, so an enclosing pager can take over.
 */
package hpl.kivii.choosefile.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的ImageView：双击依次切换三级缩放，双指缩放，放大后拖动，单击图片回调OnPhotoTapListener
 */
public class PhotoView extends ImageView implements OnGestureListener {

    /**
     * Zoom levels relative to the fitted image; double tap steps through them and setScale clamps
     * to min..max.
     */
    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;

    // baseMatrix 让图片居中适应控件，suppMatrix 是用户的缩放与拖动
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Always built as base then supp. getDisplayRect reads it, so the rectangle reflects the last
     * checkAndApply rather than pending matrix changes.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array overwritten on each getScale call.
     */
    private final float[] values = new float[9];

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A degenerate pinch can yield NaN or infinity; returning false drops that step
                // instead of putting it into the matrix.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                PhotoView.this.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this view;
                // otherwise no scroll or tap would follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaleDetector.isInProgress()) {
                    // distanceX/Y are previous minus current position, so they are negated to move
                    // the image with the finger. The step is skipped while pinching so the two
                    // gestures don't fight.
                    onDrag(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                PhotoView.this.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Passes the tap as a fraction of the displayed image: with left 100 and width
                    // 400, a tap at x 300 gives 0.5. Taps outside the image return false.
                    photoTapListener.onPhotoTap(PhotoView.this,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Three-step cycle by current scale, centred on the tap point: at 1.0 a double tap
                // goes to 1.75, at 1.75 to 3.0, and at 3.0 back to 1.0.
                if (scale < midScale) {
                    setScale(midScale, e.getX(), e.getY());
                } else if (scale < maxScale) {
                    setScale(maxScale, e.getX(), e.getY());
                } else {
                    setScale(minScale, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        // Strict ordering keeps three distinct stops for the double-tap cycle; equal values throw.
        if (minimumScale >= mediumScale || mediumScale >= maximumScale) {
            throw new IllegalArgumentException("Scale levels must be minimum < medium < maximum");
        }
        minScale = minimumScale;
        midScale = mediumScale;
        maxScale = maximumScale;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /**
     * 当前缩放倍数（相对适应控件时）
     */
    public float getScale() {
        suppMatrix.getValues(values);
        // Length of the matrix's x-axis column, which gives the zoom even if the matrix held
        // rotation. Since it is taken from suppMatrix alone, 1.0 means the fitted size.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale, float focusX, float focusY) {
        scale = Math.max(minScale, Math.min(maxScale, scale));
        // Replaces suppMatrix outright, so any earlier pan is discarded; checkAndApply then
        // re-centres or clamps the result.
        suppMatrix.setScale(scale, scale, focusX, focusY);
        checkAndApply();
    }

    /**
     * 图片当前显示的区域，没有图片时为null
     */
    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) return null;
        // Intrinsic bounds mapped through drawMatrix give the drawn image's view-space
        // coordinates, including parts outside the view.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时（布局里设了src）就会调用，此时各Matrix字段还未初始化
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes refit the image and drop the user's zoom, since the old offsets no longer
        // match.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Without an image the plain ImageView handling applies and none of the zoom logic
            // runs.
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // 按下时先不让ViewPager拦截，拖到图片边缘时再交还
            parent.requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // Both detectors see every event; the separate statement keeps the gesture detector
        // running even when the scale detector reported handling.
        handled |= gestureDetector.onTouchEvent(event);
        // A pinch can end below minScale (see onScale); lifting the finger snaps back to minScale
        // around the view centre.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getScale() < minScale) {
            setScale(minScale, getWidth() / 2f, getHeight() / 2f);
        }
        return handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Ignores drags while a pinch is running, the same as onScroll.
        if (scaleDetector.isInProgress()) return;
        suppMatrix.postTranslate(dx, dy);
        checkAndApply();
        RectF rect = getDisplayRect();
        ViewParent parent = getParent();
        // Hands touches back to the parent only when the image edge already sits at the view edge
        // in the drag direction, e.g. dragging right with the left edge at or past 0.
        if (parent != null && rect != null
                && (rect.left >= 0 && dx > 0 || rect.right <= getWidth() - getPaddingRight() && dx < 0)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        onScale(scaleFactor, focusX, focusY, 0, 0);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy) {
        float scale = getScale();
        // Allows zooming in only below maxScale and out only above minScale. The check runs before
        // the step, so one step can overshoot: at 1.05 a factor of 0.9 gives 0.945.
        if ((scale < maxScale || scaleFactor < 1f) && (scale > minScale || scaleFactor > 1f)) {
            // Scaling around the focus keeps the pinched point under the fingers; the extra
            // translation lets a caller pan during the pinch.
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            suppMatrix.postTranslate(dx, dy);
            checkAndApply();
        }
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // Fits the intrinsic size into the padded content area, keeping aspect ratio and centring.
        // With no drawable, a zero intrinsic size or an unmeasured view, the base stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        // User zoom and pan are reset whenever the base is rebuilt.
        suppMatrix.reset();
        checkAndApply();
    }

    // 拖动不超出图片边界，图片小于控件时居中
    private void checkAndApply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so user zoom and pan act in view
        // coordinates on the already fitted image.
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            // The correction is folded into suppMatrix itself so it persists into the next
            // gesture; drawMatrix is then rebuilt from it.
            suppMatrix.postTranslate(offset(rect.left, rect.right, viewWidth),
                    offset(rect.top, rect.bottom, viewHeight));
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        setImageMatrix(drawMatrix);
        if (matrixChangeListener != null && rect != null) {
            // Reads the rectangle again so the listener sees the corrected position, not the
            // pre-correction one held in rect.
            matrixChangeListener.onMatrixChanged(getDisplayRect());
        }
    }

    /**
     * Returns the shift along one axis that keeps the image in bounds. When the image is larger
     * than the view, the shift closes a gap at the start or the end by exactly that much;
     * otherwise it is 0.
     */
    private static float offset(float start, float end, float size) {
        float length = end - start;
        // The image is not larger than the view, so it is centred. Size 1000, start 100, end 700
        // gives (1000-600)/2-100 = 100, moving the image to 200..800.
        if (length <= size) {
            return (size - length) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
