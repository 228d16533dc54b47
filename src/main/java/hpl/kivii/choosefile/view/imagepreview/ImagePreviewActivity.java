/*
 * Shows a swipeable preview of the image strings passed in the launching intent, starting at a
 * chosen index. onCreate reads the intent extras once and hands them to an ImgViewPagerAdapter. A
 * tap on any image closes the screen through the back action.
 */
package hpl.kivii.choosefile.view.imagepreview;

import android.graphics.RectF;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import hpl.kivii.choosefile.R;
import hpl.kivii.choosefile.view.BaseActivity;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivity {

  public static final String KEY_IMAGES = "images";
  public static final String KEY_POSITION = "position";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_preview);
    ArrayList<String> images = getIntent().getStringArrayListExtra(KEY_IMAGES);
    // Without a position extra, the preview opens on the first image.
    int position = getIntent().getIntExtra(KEY_POSITION, 0);
    ImgViewPagerAdapter adapter =
        new ImgViewPagerAdapter(
            this,
            images,
            new ImgViewPagerAdapter.Callback() {
              @Override
              public void onMatrixChanged(int position, RectF rect) {}

              @Override
              public void onItemClick() {
                onBackPressed();
              }
            });
    ViewPager vpImage = findViewById(R.id.vpImage);
    vpImage.setAdapter(adapter);
    // This is called after setAdapter so the pager has pages to select. ViewPager clamps an index
    // past the end to the last page.
    vpImage.setCurrentItem(position);
  }
}
