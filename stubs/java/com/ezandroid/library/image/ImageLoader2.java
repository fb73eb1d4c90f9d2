// Stand-in for the ezandroid ImageLoader2 facade (library not served): a request builder that hands
// on to universal-image-loader, with placeholder, listener, rounded corners, blur and fade-in.
// It initializes universal-image-loader with a memory and disk cache on first use if the app has
// not.
package com.ezandroid.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoader2 {
  private final String uri;
  private int placeholder;
  private ImageLoadingListener listener;
  private int radius;
  private int blur;
  private boolean fadeIn;

  private ImageLoader2(String uri) {
    this.uri = uri;
  }

  public static ImageLoader2 load(String uri) {
    return new ImageLoader2(uri);
  }

  /** Loads into the caches without a view; skipped until the loader has been initialized. */
  public static void loadImage(String uri, ImageLoadingListener listener) {
    if (ImageLoader.getInstance().isInited()) {
      ImageLoader.getInstance().loadImage(uri, listener);
    }
  }

  public ImageLoader2 placeholder(int resId) {
    placeholder = resId;
    return this;
  }

  public ImageLoader2 listener(ImageLoadingListener listener) {
    this.listener = listener;
    return this;
  }

  /** Rounded corners, in pixels. */
  public ImageLoader2 radius(int radius) {
    this.radius = radius;
    return this;
  }

  /** Blurs the shown image with a box blur of this radius, in pixels of a quarter-size copy. */
  public ImageLoader2 blur(int radius) {
    blur = radius;
    return this;
  }

  public ImageLoader2 fadeIn(boolean fadeIn) {
    this.fadeIn = fadeIn;
    return this;
  }

  public void into(ImageView view) {
    ensureInit(view.getContext());
    DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    if (placeholder != 0) {
      options.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder);
    }
    if (radius > 0) {
      options.displayer(new RoundedBitmapDisplayer(radius));
    } else if (fadeIn) {
      options.displayer(new FadeInBitmapDisplayer(300));
    }
    if (blur > 0) {
      options.postProcessor(bitmap -> blur(bitmap, blur));
    }
    ImageLoader.getInstance().displayImage(uri, view, options.build(), listener);
  }

  private static void ensureInit(Context context) {
    if (!ImageLoader.getInstance().isInited()) {
      DisplayImageOptions defaults = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
      ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
          .defaultDisplayImageOptions(defaults).build());
    }
  }

  private static Bitmap blur(Bitmap source, int radius) {
    int w = Math.max(1, source.getWidth() / 4);
    int h = Math.max(1, source.getHeight() / 4);
    Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
    int[] pixels = new int[w * h];
    small.getPixels(pixels, 0, w, 0, 0, w, h);
    int[] tmp = new int[w * h];
    boxBlur(pixels, tmp, w, h, radius, 1, w);
    boxBlur(tmp, pixels, h, w, radius, w, 1);
    Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    out.setPixels(pixels, 0, w, 0, 0, w, h);
    return Bitmap.createScaledBitmap(out, source.getWidth(), source.getHeight(), true);
  }

  /** One pass of a box blur along lines of length len; step moves along a line, lineStep between lines. */
  private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
    for (int line = 0; line < lines; line++) {
      int base = line * lineStep;
      for (int i = 0; i < len; i++) {
        int a = 0, red = 0, g = 0, b = 0, n = 0;
        for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
          int c = in[base + k * step];
          a += c >>> 24;
          red += (c >> 16) & 0xFF;
          g += (c >> 8) & 0xFF;
          b += c & 0xFF;
          n++;
        }
        out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
      }
    }
  }
}
