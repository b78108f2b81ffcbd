package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	/**
	 * Static, so duplicate suppression and caches are shared by all loader instances; this map of
	 * the callbacks waiting on each running key is only accessed from the calling thread and the
	 * handler thread.
	 */
	private static HashMap<String, ArrayList<Callback>> loadingKeys=new HashMap<String, ArrayList<Callback>>();
	
	private static Map<String,SoftReference<Bitmap>> memoryCache=new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * The disk cache is built with the memory cache map, so both share the same soft references.
	 */
	private static DiskCache diskCache=new DiskCache(memoryCache);

	private static ExecutorService executor;

	/**
	 * A Handler bound to the thread that built this loader; callbacks are delivered there.
	 */
	private Handler handler=new Handler();

	public ImageLoader(Context context){
		initExecutor();
		setCacheDir(context.getCacheDir().getAbsolutePath());
	}
	
	/**
	 * Rebuilds the three-thread pool only when it is missing or has been shut down.
	 */
	public static void initExecutor(){
		if(executor==null || executor.isShutdown() || executor.isTerminated()){
			executor=Executors.newFixedThreadPool(3);
		}
	}
	
	public void setCacheDir(String dir){
		diskCache.setDir(dir);
	}

	public void display(final String key, Callback callback){
		load(key, true, callback);
	}

	public void load(final String url, final boolean useCache, final Callback callback){
		// A request for this key is already running: the callback waits for its result
		if(loadingKeys.containsKey(url)){
			loadingKeys.get(url).add(callback);
			return;
		}
		Bitmap bitmap=diskCache.get(url);
		if(bitmap!=null){
			if(callback!=null){
				callback.onLoaded(bitmap, url);
			}
			return;
		}
		loadingKeys.put(url, new ArrayList<Callback>());
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = diskCache.load(url, useCache);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(callback!=null){
							callback.onLoaded(bitmap, url);
						}
						// The key is released only after the callback, so a load started from
						// inside the callback for the same URL waits here too.
						for(Callback waiting : loadingKeys.remove(url)){
							if(waiting!=null){
								waiting.onLoaded(bitmap, url);
							}
						}
					}
				});
			}
		});
	}

	public void setCacheEnabled(boolean enabled){
		diskCache.setEnabled(enabled);
	}

	public interface Callback {
		public void onLoaded(Bitmap bitmap, String key);
	}
}
