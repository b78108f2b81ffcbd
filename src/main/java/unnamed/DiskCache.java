package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Bitmap cache in front of the network: the shared memory map first, then one file per URL in
 * the cache directory.
 */
public class DiskCache {
	private Map<String, SoftReference<Bitmap>> memoryCache;

	private String dir;

	private boolean enabled = true;

	public DiskCache(Map<String, SoftReference<Bitmap>> memoryCache) {
		this.memoryCache = memoryCache;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private File file(String url) {
		// URLs with equal hash codes map to the same file.
		return new File(dir, String.valueOf(url.hashCode()));
	}

	/** The cached bitmap, or null when it is not in memory or on disk. */
	public Bitmap get(String url) {
		// When disabled, neither memory nor disk is read.
		if (!enabled) {
			return null;
		}
		SoftReference<Bitmap> ref = memoryCache.get(url);
		// The soft reference may already be cleared, so an entry in the map can still give null
		// and fall through to the file.
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null && file(url).exists()) {
			bitmap = BitmapFactory.decodeFile(file(url).getPath());
			if (bitmap != null) {
				// A bitmap decoded from disk goes back into memory so the next get skips the file.
				memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/** Runs on a worker thread; downloads the image unless a cached one may be used. */
	public Bitmap load(String url, boolean useCache) {
		// With useCache false, the lookup is skipped, but the download still overwrites the file.
		Bitmap bitmap = useCache ? get(url) : null;
		if (bitmap != null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file(url));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			// The bitmap is decoded from the written file, so what is cached matches what is on
			// disk. It is null if the bytes do not decode.
			bitmap = BitmapFactory.decodeFile(file(url).getPath());
			if (bitmap != null && enabled) {
				memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		} catch (Exception e) {
			// Any failure is logged and gives null, or the bitmap decoded so far.
			AppLog.error("DiskCache", url + " " + e);
		}
		return bitmap;
	}
}
