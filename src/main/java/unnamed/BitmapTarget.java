/*
 * Loads a bitmap from a URL through ImageLoader with caching enabled and routes the result. load
 * records the target view and registers this object as the loader's callback. onLoaded then
 * decides whether the view or the optional listener receives the bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.renvevan.qfgj.comm.App;

/**
 * 加载并显示ImageView图片
 *
 */
public class BitmapTarget implements ImageLoader.Callback {
    public ImageView view;
    /**
     * If set, a non-null bitmap goes here instead of the view, while a null bitmap still reaches
     * the view.
     */
    public BitmapTarget.Callback listener;
    
    /**
     * 获取图片回调,处理自定义的其它操作
     */
    public interface Callback {
        public void onLoaded(Bitmap bm);
    }

    @Override
    public void onLoaded(Bitmap bm, String key) {
        if (bm == null || view == null) {
            // Reached when the view is null too, so the view is only set when present.
            if (view != null) {
                view.setImageBitmap(bm);
            }
        } else {
            if (listener != null) {
                listener.onLoaded(bm);
            } else {
                view.setImageBitmap(bm);
            }
        }
    }
    
    public void load(ImageView v, String url) {
        this.view = v;
        ImageLoader loader = new ImageLoader(App.getInstance());
        loader.setCacheEnabled(true);
        loader.display(url, BitmapTarget.this);
    }
    
    
    
}
