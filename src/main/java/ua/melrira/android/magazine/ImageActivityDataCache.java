package ua.melrira.android.magazine;

import android.graphics.Bitmap;

import java.util.ArrayList;

import ua.melrira.android.magazine.utils.MyLog;

/**
 * Holds cached bitmaps by position
 */
public class ImageActivityDataCache
{
   /**
    * Static, so all instances share one cache; create() on any instance replaces it for every
    * holder.
    */
   public static ArrayList<Bitmap> photoCache = null;
   
   /**
    * creates the cache
    * @param size number of positions in the cache
    */
   public void create(int size)
   {
      if (photoCache != null)
         clear();
      
      photoCache = new ArrayList<Bitmap>();
      int i;
      // Filled with nulls so set() can write to any position below size; e.g. create(5) accepts
      // positions 0 to 4.
      for (i = 0; i < size; i++)
      {
         photoCache.add(null);
      }
   }
   
   /**
    * Stores the bitmap at the given position if it is within the cache
    */
   public void set(int position, Bitmap bitmap)
   {
  	  MyLog.v("ImageActivityDataCache:","trying to set bitmap om position "+position); 
	   	  
      if (photoCache != null)
      {
    	  MyLog.v("ImageActivityDataCache:","trying to set bitmap om position "+position+", PhotoCache != null"); 
    	  MyLog.v("ImageActivityDataCache:","trying to set bitmap om position "+position+", PhotoCache size="+photoCache.size()); 
    	
         // Positions at or past the size are ignored without any error.
         if (photoCache.size() > position)
         {
        	 photoCache.set(position, bitmap);
        	 MyLog.v("ImageActivityDataCache:","bitmap set om position "+position); 
         }
      }
   }
   
   /**
    * Returns the bitmap at the given position, or null
    */
   public Bitmap get(int position)
   {
      Bitmap bmp;
      // Uses the same bound as set(). A position past the end returns null, as does a slot never
      // filled.
      if (photoCache != null &&
         photoCache.size() >= position + 1)
         bmp = photoCache.get(position);
      else
         bmp = null;
      return bmp;
   }
   
   /**
    * Converts the contents of the PhotoCache into an array
    */
   public Object[] toArray()
   {
      return (photoCache == null)
         ? null
         : photoCache.toArray();
   }
   
   /**
    * Removes all the bitmaps from the cache
    */
   public void clear()
   {
      if (photoCache != null && 
         !photoCache.isEmpty())
         photoCache.clear();
   }

   /**
    * Returns the size of the cache
    */
   public int size()
   {
      return photoCache == null
         ? 0
         : photoCache.size();
   }
}
