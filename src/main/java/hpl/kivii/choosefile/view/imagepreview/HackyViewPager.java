/*
 * A ViewPager that catches the IllegalArgumentException thrown by its own touch interception and
 * answers false, so the gesture stays with the child view instead of crashing.
 */
package hpl.kivii.choosefile.view.imagepreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 与PhotoView一起缩放时ViewPager会抛出 IllegalArgumentException（pointerIndex out of range），在此忽略
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only interception is wrapped; onTouchEvent, which is not overridden, still lets such
        // exceptions through.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
