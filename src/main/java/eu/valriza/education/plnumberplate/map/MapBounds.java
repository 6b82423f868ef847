/*
 * Plain holder of a current box (minX to maxY) and an origin box that MapScene resets to; the
 * position and scale constructor arguments are not stored.
 */
package eu.valriza.education.plnumberplate.map;

public class MapBounds
  {
    float originMinX;
    float originMinY;
    float originMaxX;
    float originMaxY;
    float minX;
    float minY;
    float maxX;
    float maxY;
    
    public MapBounds(float pOriginMinX, float pOriginMinY, float pOriginMaxX, float pOriginMaxY, float pMinX, float pMinY, float pMaxX, float pMaxY, float pX, float pY, float pScaleX, float pScaleY)
    {
      originMinX = pOriginMinX;
      originMinY = pOriginMinY;
      originMaxX = pOriginMaxX;
      originMaxY = pOriginMaxY;
      minX = pMinX;
      minY = pMinY;
      maxX = pMaxX;
      maxY = pMaxY;
    }
}
