/*
 * Extends BitmapDrawable with a use count. setInUse(true) raises the count and enables recycling,
 * and setInUse(false) lowers it. Once the count is zero or below and recycling is enabled, a
 * still-valid bitmap is recycled. BitmapCache calls setInUse(false) when it drops an entry.
 */
package eu.valriza.education.plnumberplate.map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

public class RecyclingBitmapDrawable extends BitmapDrawable
{
	private int referenceCount;
	private int cacheCount;
	private boolean recycleAllowed;

	private synchronized void recycleIfUnused()
	{
		try
    {
  		if(referenceCount <= 0 && cacheCount <= 0 && recycleAllowed && isBitmapValid())
  		{
  			Log.d("CountingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
  
  			getBitmap().recycle();
  		}
    }
    catch (Exception ignore)
    {   	
    }
	}

	private synchronized boolean isBitmapValid()
	{
		Bitmap bitmap = null;
		try
    {
		  bitmap = getBitmap();
    }
    catch (Exception ignore)
    {   	
    }

		return (bitmap != null && !bitmap.isRecycled());
	}
	
	public void setInUse(boolean pInUse)
	{
	  try
    {
	    synchronized (this)
      {
	      if (pInUse)
	      {
	        referenceCount++;
	        // Until the first setInUse(true), recycleAllowed stays false, so releases never
	        // recycle the bitmap.
	        recycleAllowed = true;
	      } 
	      else
	      {
	        referenceCount--;
	      }
      }
	  
	    recycleIfUnused();
    }
    catch (Exception ignore)
    {   	
    }
	}
}
