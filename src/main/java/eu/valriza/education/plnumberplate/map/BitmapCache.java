/*
 * Keeps one lazily created LRU cache of RecyclingBitmapDrawable entries keyed by string, whose 6
 * MiB limit is counted in bitmap bytes rather than in entries.
 */
package eu.valriza.education.plnumberplate.map;

import android.os.Build;
import android.util.LruCache;

public class BitmapCache
{
	private static BitmapCache instance = null;
	private LruCache<String, RecyclingBitmapDrawable> memoryCache = null;
	
	public static BitmapCache getInstance()
	{
	  if (instance == null)
		{
		  instance = new BitmapCache();
		  instance.createMemoryCache();
		}

		return instance;
	}
	
	private void createMemoryCache()
	{
		// cache sized by bitmap bytes
		memoryCache = new LruCache<String, RecyclingBitmapDrawable>(6291456)
		{
			@Override
			protected int sizeOf(String key, RecyclingBitmapDrawable bitmap)
		  {
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getBitmap().getByteCount() : bitmap.getBitmap().getRowBytes() * bitmap.getBitmap().getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, RecyclingBitmapDrawable oldBitmap, RecyclingBitmapDrawable newBitmap)
		  {
				super.entryRemoved(evicted, key, oldBitmap, newBitmap);
				// This runs on eviction, explicit removal and replacement alike, and drops the
				// cache's hold so the drawable can recycle its bitmap once no other holder
				// remains.
				oldBitmap.setInUse(false);
			}
		};
	}
}
