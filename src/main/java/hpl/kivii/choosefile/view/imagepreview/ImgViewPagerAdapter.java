/*
 * Builds one zoomable PhotoView page for each image string for a ViewPager, loading the image
 * through Glide. Each page reports its zoom or pan rectangle, along with its index, to the current
 * Callback. Taps are reported to that Callback too. The Callback may be null or replaced later
 * through setCallback. Because every page is reported as gone after a data change, the pager
 * rebuilds them all.
 */
package hpl.kivii.choosefile.view.imagepreview;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import hpl.kivii.choosefile.photoview.OnPhotoTapListener;
import hpl.kivii.choosefile.photoview.PhotoView;

import java.util.List;

public class ImgViewPagerAdapter extends PagerAdapter {
  private final Context context;
  private final List<String> imgList;
  private final RequestManager requestManager;
  /**
   * A single tap listener is shared by every page. It holds no page state and only forwards to
   * onClickItem.
   */
  private final ImgViewPagerAdapter.OnItemClickListener onItemClickListener =
      new ImgViewPagerAdapter.OnItemClickListener();
  private Callback callback;

  public ImgViewPagerAdapter(Context context, List<String> imgList, Callback callback) {
    this.context = context;
    this.imgList = imgList;
    this.callback = callback;
    // The request manager is tied to the context passed in, so image loads follow that context's
    // lifecycle.
    requestManager = Glide.with(context);
  }

  @Override
  public int getCount() {
    return imgList.size();
  }

  @Override
  public boolean isViewFromObject(@Nullable View view, @Nullable Object o) {
    // instantiateItem returns the PhotoView itself, so the page key and its view are the same
    // object.
    return view == o;
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    PhotoView img = new PhotoView(context);
    requestManager.load(imgList.get(position)).into(img);
    img.setScaleLevels(1.0f, 2.0f, 4.0f);
    img.setOnMatrixChangeListener(
        rect -> {
          if (callback != null) {
            callback.onMatrixChanged(position, rect);
          }
        });
    img.setOnPhotoTapListener(onItemClickListener);
    container.addView(img);
    return img;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    // The object is the PhotoView that instantiateItem added to the container.
    container.removeView((View) object);
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    return POSITION_NONE;
  }

  private void onClickItem() {
    if (callback != null) {
      callback.onItemClick();
    }
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  private class OnItemClickListener implements OnPhotoTapListener {
    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
      onClickItem();
    }
  }

  public interface Callback {
    void onMatrixChanged(int position, RectF rect);

    void onItemClick();
  }
}
