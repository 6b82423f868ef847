/*
 * Derives one border's bounding box from its points and remembers which point sets each side,
 * alongside a movable label position, and parcels all of it. The extent is fixed at construction
 * from the points' current x and y. The origin and the label start at the label point passed in.
 */
package eu.valriza.education.plnumberplate.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The extent of one border: its label place, its corners, and the indices of the border points
 * that lie furthest out, by which PlateView culls it. x and y are moved by MapScene.
 */
public class MapShape implements Parcelable
{
  // local members
  public float x;
  public float y;
  public float originX;
  public float originY;
  public float minX;
  public float minY;
  public float maxX;
  public float maxY;
  public int minXIndex;
  public int minYIndex;
  public int maxXIndex;
  public int maxYIndex;
  public float labelX;
  public float labelY;

  // constructor: the extent of the points, placed at the label point
  public MapShape(ArrayList<MapPoint> pPoints, float pLabelX, float pLabelY)
  {
    x = originX = labelX = pLabelX;
    y = originY = labelY = pLabelY;
    // The indices start at 0 by default, so the first point is the first candidate, and the strict
    // comparisons keep the earliest of equal points. Example (3,1), (0,4), (5,2): point 1 sets
    // minX 0 and maxY 4, point 0 keeps minY 1, and point 2 sets maxX 5.
    for (int i = 0; i < pPoints.size(); i++)
    {
      MapPoint aPoint = pPoints.get(i);
      if (aPoint.x < pPoints.get(minXIndex).x) minXIndex = i;
      if (aPoint.y < pPoints.get(minYIndex).y) minYIndex = i;
      if (aPoint.x > pPoints.get(maxXIndex).x) maxXIndex = i;
      if (aPoint.y > pPoints.get(maxYIndex).y) maxYIndex = i;
    }
    // An empty list reaches here with every index at 0, and get(0) throws.
    minX = pPoints.get(minXIndex).x;
    minY = pPoints.get(minYIndex).y;
    maxX = pPoints.get(maxXIndex).x;
    maxY = pPoints.get(maxYIndex).y;
  }

  // parcelable constructor
  private MapShape(Parcel parcel)
  {
    // Four ints sit between the extent floats and the label floats, and the read order must match
    // writeToParcel.
    x = parcel.readFloat();
    y = parcel.readFloat();
    originX = parcel.readFloat();
    originY = parcel.readFloat();
    minX = parcel.readFloat();
    minY = parcel.readFloat();
    maxX = parcel.readFloat();
    maxY = parcel.readFloat();
    minXIndex = parcel.readInt();
    minYIndex = parcel.readInt();
    maxXIndex = parcel.readInt();
    maxYIndex = parcel.readInt();
    labelX = parcel.readFloat();
    labelY = parcel.readFloat();
  }

  // the creator interface
  public static final Parcelable.Creator<MapShape> CREATOR = new Parcelable.Creator<MapShape>()
  {
    @Override
    public MapShape createFromParcel(Parcel source)
    {
      return new MapShape(source);
    }

    @Override
    public MapShape[] newArray(int size)
    {
      return new MapShape[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeFloat(x);
    parcel.writeFloat(y);
    parcel.writeFloat(originX);
    parcel.writeFloat(originY);
    parcel.writeFloat(minX);
    parcel.writeFloat(minY);
    parcel.writeFloat(maxX);
    parcel.writeFloat(maxY);
    parcel.writeInt(minXIndex);
    parcel.writeInt(minYIndex);
    parcel.writeInt(maxXIndex);
    parcel.writeInt(maxYIndex);
    parcel.writeFloat(labelX);
    parcel.writeFloat(labelY);
  }
}
