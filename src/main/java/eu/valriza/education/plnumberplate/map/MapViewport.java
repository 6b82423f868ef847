/*
 * Holds a rectangle as current corners and origin corners, and parcels both. Construction sets
 * both copies from the same four values; MainActivity builds one per plate from its shape's
 * extent.
 */
package eu.valriza.education.plnumberplate.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The extent of one map item. The origin fields hold the untransformed extent that MapScene
 * rebuilds the current one from.
 */
public class MapViewport implements Parcelable
{
  // local members
  public float minX;
  public float minY;
  public float maxX;
  public float maxY;
  public float originMinX;
  public float originMinY;
  public float originMaxX;
  public float originMaxY;

  // constructor
  public MapViewport(float pMinX, float pMinY, float pMaxX, float pMaxY)
  {
    // An untransformed viewport has both sets identical: MapViewport(0, 0, 10, 5) spans 10 by 5 in
    // both.
    minX = originMinX = pMinX;
    minY = originMinY = pMinY;
    maxX = originMaxX = pMaxX;
    maxY = originMaxY = pMaxY;
  }

  // parcelable constructor
  private MapViewport(Parcel parcel)
  {
    // The current corners come first, then the origin ones, matching writeToParcel; a change to
    // one order must be made in the other.
    minX = parcel.readFloat();
    minY = parcel.readFloat();
    maxX = parcel.readFloat();
    maxY = parcel.readFloat();
    originMinX = parcel.readFloat();
    originMinY = parcel.readFloat();
    originMaxX = parcel.readFloat();
    originMaxY = parcel.readFloat();
  }

  // the creator interface
  public static final Parcelable.Creator<MapViewport> CREATOR = new Parcelable.Creator<MapViewport>()
  {
    @Override
    public MapViewport createFromParcel(Parcel source)
    {
      return new MapViewport(source);
    }

    @Override
    public MapViewport[] newArray(int size)
    {
      return new MapViewport[size];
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
    parcel.writeFloat(minX);
    parcel.writeFloat(minY);
    parcel.writeFloat(maxX);
    parcel.writeFloat(maxY);
    parcel.writeFloat(originMinX);
    parcel.writeFloat(originMinY);
    parcel.writeFloat(originMaxX);
    parcel.writeFloat(originMaxY);
  }
}
