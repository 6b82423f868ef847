/*
 * Holds the list of map regions and one scene-wide box, and moves their geometry in place.
 * computeBounds sizes the box from the regions' primary shapes and saves that as the origin.
 * translateAll and scaleAll change current coordinates relative to where they are, while
 * translateFromOriginal and restoreOriginal rebuild them from each item's stored origin. Every
 * transform catches and drops any exception, so a failure midway leaves some regions changed and
 * the rest not. toMapX and toViewX convert one coordinate between view and map space.
 */
package eu.valriza.education.plnumberplate.map;

import android.content.Context;

import java.util.ArrayList;

public class MapScene
{
    /**
     * This is public and replaceable through setMaps; every transform walks this list and edits
     * its MapInfo objects in place.
     */
    public ArrayList<MapInfo> maps;
    /**
     * The min and max fields move with translate and scale, while the origin fields are written
     * only by computeBounds and are the base that translateFromOriginal and restoreOriginal return
     * to.
     */
    private MapBounds bounds;

    /**
     * The context and screen size are not read; the scene starts with no maps and an all-zero box.
     */
    public MapScene(Context pContext, int pScreenWidth, int pScreenHeight)
    {
        // init structures
        this.maps = new ArrayList<MapInfo>();
        bounds = new MapBounds(0, 0, 0, 0, 0, 0 , 0, 0, 0, 0, 0, 0);
    }

    /**
     * Keeps the caller's list itself, so later edits to that list are seen here; the scene box
     * stays as it is until computeBounds runs.
     */
    public void setMaps(ArrayList<MapInfo> maps)
    {
      try
      {
        this.maps = maps;
      }
      catch(Exception ignore)
      {}
    }

    /**
     * pStyle is not read, so only primary shapes widen the box. Because the box starts at zero and
     * only grows, it always contains 0: shapes spanning x 10 to 50 give minX 0 and maxX 50. A
     * later call starts from the current, possibly moved, box.
     */
    public void computeBounds(String pStyle)
    {
      try
      {
        for (int aIndex = 0; aIndex < maps.size(); aIndex++)
        {
          MapInfo aInfo = maps.get(aIndex);

          // shapes
          for (int aShapeIndex = 0; aShapeIndex < aInfo.getPrimaryShapes().size(); aShapeIndex++)
          {
            MapShape aShape = aInfo.getPrimaryShapes().get(aShapeIndex);

            // set min values
            if (bounds.minX > aShape.minX)
            {
              bounds.minX = bounds.originMinX = aShape.minX;
            }
            if (bounds.minY > aShape.minY)
            {
              bounds.minY = bounds.originMinY = aShape.minY;
            }
            // set max values
            if (bounds.maxX < aShape.maxX)
            {
              bounds.maxX = bounds.originMaxX = aShape.maxX;
            }
            if (bounds.maxY < aShape.maxY)
            {
              bounds.maxY = bounds.originMaxY = aShape.maxY;
            }
          }
        }
      }
      catch(Exception ignore)
      {}
    }

    /**
     * Adds the offset to every current coordinate, so two calls with 5 move everything by 10;
     * origin values stay untouched.
     */
    public void translateAll(int pStyle, float pOffsetX, float pOffsetY)
    {
      try
      {
        for (int aIndex = 0; aIndex < maps.size(); aIndex++)
        {
          MapInfo aInfo = maps.get(aIndex);

          // borders and shapes
          ArrayList<MapBorderList> aBorders = null;
          ArrayList<MapShape> aShapes = null;
          // Style 1 picks primary geometry and style 2 picks secondary geometry. With a non-empty
          // list, any other value leaves aBorders null, so size() throws on the first map before
          // anything moves, and the catch ends the call.
          if (pStyle == 1)
          {
            aBorders = aInfo.getPrimaryBorders();
            aShapes = aInfo.getPrimaryShapes();
          }
          if (pStyle == 2)
          {
            aBorders = aInfo.getSecondaryBorders();
            aShapes = aInfo.getSecondaryShapes();
          }
          // Borders and shapes are paired by index, so each border needs a shape at the same
          // position. A shorter shape list throws, and the catch stops the walk with the earlier
          // maps already moved.
          for (int aBorderIndex = 0; aBorderIndex < aBorders.size(); aBorderIndex++)
          {
            MapBorderList aBorder = aBorders.get(aBorderIndex);

            // points
            for (int aPointIndex = 0; aPointIndex < aBorder.points.size(); aPointIndex++)
            {
              // get point
              MapPoint aPoint = aBorder.points.get(aPointIndex);

              // translate
              aPoint.x += pOffsetX;
              aPoint.y += pOffsetY;
            }

            // shape
            MapShape aShape = aShapes.get(aBorderIndex);

            // translate
            aShape.x += pOffsetX;
            aShape.y += pOffsetY;
          } // for all borders

          // translate outline
          aInfo.getOutline().x += pOffsetX;
          aInfo.getOutline().y += pOffsetY;

          // and bounds
          aInfo.getBounds().minX += pOffsetX;
          aInfo.getBounds().minY += pOffsetY;
          // and bounds
          aInfo.getBounds().maxX += pOffsetX;
          aInfo.getBounds().maxY += pOffsetY;
        } // for all maps

        // and bounds
        bounds.minX += pOffsetX;
        bounds.minY += pOffsetY;
        // and bounds
        bounds.maxX += pOffsetX;
        bounds.maxY += pOffsetY;
      }
      catch(Exception ignore)
      {}
    }

    /**
     * Multiplies every current coordinate by pScale about (0,0), not about the scene centre. With
     * pScale 2, a point at (10,20) goes to (20,40) and a box from 0 to 50 becomes 0 to 100.
     * Origins are unchanged, so restoreOriginal undoes this.
     */
    public void scaleAll(int pStyle, float pScale)
    {
      try
      {
        for (int aIndex = 0; aIndex < maps.size(); aIndex++)
        {
          MapInfo aInfo = maps.get(aIndex);

          // borders and shapes
          ArrayList<MapBorderList> aBorders = null;
          ArrayList<MapShape> aShapes = null;
          if (pStyle == 1)
          {
            aBorders = aInfo.getPrimaryBorders();
            aShapes = aInfo.getPrimaryShapes();
          }
          if (pStyle == 2)
          {
            aBorders = aInfo.getSecondaryBorders();
            aShapes = aInfo.getSecondaryShapes();
          }
          for (int aBorderIndex = 0; aBorderIndex < aBorders.size(); aBorderIndex++)
          {
            MapBorderList aBorder = aBorders.get(aBorderIndex);

            // points
            for (int aPointIndex = 0; aPointIndex < aBorder.points.size(); aPointIndex++)
            {
              // get point
              MapPoint aPoint = aBorder.points.get(aPointIndex);

              // scale
              aPoint.x *= pScale;
              aPoint.y *= pScale;
            }

            // shape
            MapShape aShape = aShapes.get(aBorderIndex);

            // scale
            aShape.x *= pScale;
            aShape.y *= pScale;
          } // for all borders

          // scale outline
          aInfo.getOutline().x *= pScale;
          aInfo.getOutline().y *= pScale;

          // and bounds
          aInfo.getBounds().minX *= pScale;
          aInfo.getBounds().minY *= pScale;
          // and bounds
          aInfo.getBounds().maxX *= pScale;
          aInfo.getBounds().maxY *= pScale;
        } // for all maps

        // and bounds
        bounds.minX *= pScale;
        bounds.minY *= pScale;
        // and bounds
        bounds.maxX *= pScale;
        bounds.maxY *= pScale;
      }
      catch(Exception ignore)
      {}
    }

    /**
     * Sets each coordinate to its origin plus the offset, so repeated calls do not add up and any
     * earlier scaleAll is discarded. For example, originX 10 with offset 5 always gives 15.
     */
    public void translateFromOriginal(int pStyle, float pOffsetX, float pOffsetY)
    {
      try
      {
        for (int aIndex = 0; aIndex < maps.size(); aIndex++)
        {
          MapInfo aInfo = maps.get(aIndex);

          // borders and shapes
          ArrayList<MapBorderList> aBorders = null;
          ArrayList<MapShape> aShapes = null;
          if (pStyle == 1)
          {
            aBorders = aInfo.getPrimaryBorders();
            aShapes = aInfo.getPrimaryShapes();
          }
          if (pStyle == 2)
          {
            aBorders = aInfo.getSecondaryBorders();
            aShapes = aInfo.getSecondaryShapes();
          }
          for (int aBorderIndex = 0; aBorderIndex < aBorders.size(); aBorderIndex++)
          {
            MapBorderList aBorder = aBorders.get(aBorderIndex);

            // points
            for (int aPointIndex = 0; aPointIndex < aBorder.points.size(); aPointIndex++)
            {
              // get point
              MapPoint aPoint = aBorder.points.get(aPointIndex);

              // translate
              aPoint.x = aPoint.originX + pOffsetX;
              aPoint.y = aPoint.originY + pOffsetY;
            }

            // shape
            MapShape aShape = aShapes.get(aBorderIndex);

            // translate
            aShape.x = aShape.originX + pOffsetX;
            aShape.y = aShape.originY + pOffsetY;
          } // for all borders

          // translate outline
          aInfo.getOutline().x = aInfo.getOutline().originX + pOffsetX;
          aInfo.getOutline().y = aInfo.getOutline().originY + pOffsetY;

          // and bounds
          aInfo.getBounds().minX = aInfo.getBounds().originMinX + pOffsetX;
          aInfo.getBounds().minY = aInfo.getBounds().originMinY + pOffsetY;
          // and bounds
          aInfo.getBounds().maxX = aInfo.getBounds().originMaxX + pOffsetX;
          aInfo.getBounds().maxY = aInfo.getBounds().originMaxY + pOffsetY;
        } // for all maps

        // and bounds
        bounds.minX = bounds.originMinX + pOffsetX;
        bounds.minY = bounds.originMinY + pOffsetY;
        // and bounds
        bounds.maxX = bounds.originMaxX + pOffsetX;
        bounds.maxY = bounds.originMaxY + pOffsetY;
      }
      catch(Exception ignore)
      {}
    }

    /**
     * Works like translateFromOriginal with a zero offset, except that the null check below lets
     * an unknown style still reset every outline, region bounds and the scene box, skipping only
     * borders and shapes.
     */
    public void restoreOriginal(int pStyle)
    {
      try
      {
        for (int aIndex = 0; aIndex < maps.size(); aIndex++)
        {
          MapInfo aInfo = maps.get(aIndex);

          // borders and shapes
          ArrayList<MapBorderList> aBorders = null;
          ArrayList<MapShape> aShapes = null;
          if (pStyle == 1)
          {
            aBorders = aInfo.getPrimaryBorders();
            aShapes = aInfo.getPrimaryShapes();
          }
          if (pStyle == 2)
          {
            aBorders = aInfo.getSecondaryBorders();
            aShapes = aInfo.getSecondaryShapes();
          }
          if (aBorders != null)
          {
            for (int aBorderIndex = 0; aBorderIndex < aBorders.size(); aBorderIndex++)
            {
              MapBorderList aBorder = aBorders.get(aBorderIndex);

              // points
              for (int aPointIndex = 0; aPointIndex < aBorder.points.size(); aPointIndex++)
              {
                // get point
                MapPoint aPoint = aBorder.points.get(aPointIndex);

                // restore
                aPoint.x = aPoint.originX;
                aPoint.y = aPoint.originY;
              }

              // shape
              MapShape aShape = aShapes.get(aBorderIndex);

              // restore
              aShape.x = aShape.originX;
              aShape.y = aShape.originY;
            } // for all borders
          }

          // restore outline
          aInfo.getOutline().x = aInfo.getOutline().originX;
          aInfo.getOutline().y = aInfo.getOutline().originY;

          // and bounds
          aInfo.getBounds().minX = aInfo.getBounds().originMinX;
          aInfo.getBounds().minY = aInfo.getBounds().originMinY;
          // and bounds
          aInfo.getBounds().maxX = aInfo.getBounds().originMaxX;
          aInfo.getBounds().maxY = aInfo.getBounds().originMaxY;
        } // for all maps

        // and bounds
        bounds.minX = bounds.originMinX;
        bounds.minY = bounds.originMinY;
        // and bounds
        bounds.maxX = bounds.originMaxX;
        bounds.maxY = bounds.originMaxY;
      }
      catch(Exception ignore)
      {}
    }

    /**
     * The four getters report the current box, so they reflect every translate or scale applied
     * since computeBounds.
     */
    public float getMaxX()
    {
      return bounds.maxX;
    }

    public float getMaxY()
    {
      return bounds.maxY;
    }

    public float getMinX()
    {
      return bounds.minX;
    }

    public float getMinY()
    {
      return bounds.minY;
    }

    /**
     * Inverse of toViewX for one axis: it removes the translation, then undoes the scale about
     * pOriginX. With translate 5, scale 2 and origin 10, view 55 gives (55-5-10)/2+10 = 30. A zero
     * scale yields infinity or NaN, not an exception.
     */
    public float toMapX(float pCanvasViewX, float pTranslateX, float pScaleX, float pOriginX)
    {
      return ((pCanvasViewX-pTranslateX-pOriginX) / pScaleX) + pOriginX;
    }

    /**
     * Scales the distance from pOriginX and adds the translation: map 30 with origin 10, scale 2
     * and translate 5 gives (30-10)*2+10+5 = 55.
     */
    public float toViewX(float pMapX, float pTranslateX, float pScaleX, float pOriginX)
    {
      return ((pMapX - pOriginX) * pScaleX) + pOriginX + pTranslateX;
    }
}
