/*
 * Holds one map coordinate in four copies, current, origin, label and centre, and carries it
 * through parcels as a Parcelable. Construction starts all four copies at the same place, and the
 * parcel form keeps all eight floats.
 */
package eu.valriza.education.plnumberplate.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A border point, or an area's outline. x and y are moved by MapScene and rebuilt from originX and
 * originY. An outline also holds its label place and the centre that recentring aims at.
 */
public class MapPoint implements Parcelable
{
  // local members
  public float x;
  public float y;
  public float originX;
  public float originY;
  public float labelX;
  public float labelY;
  public float centerX;
  public float centerY;

  // constructor
  public MapPoint(float pX, float pY)
  {
    // All four pairs start equal: MapPoint(3, 4) gives x, originX, labelX and centerX of 3, and
    // all the y fields of 4.
    x = originX = labelX = centerX = pX;
    y = originY = labelY = centerY = pY;
  }

  // parcelable constructor
  private MapPoint(Parcel parcel)
  {
    // Reads must follow the order of writeToParcel exactly, since a parcel holds untagged values
    // in sequence.
    x = parcel.readFloat();
    y = parcel.readFloat();
    originX = parcel.readFloat();
    originY = parcel.readFloat();
    labelX = parcel.readFloat();
    labelY = parcel.readFloat();
    centerX = parcel.readFloat();
    centerY = parcel.readFloat();
  }

  // the creator interface
  public static final Parcelable.Creator<MapPoint> CREATOR = new Parcelable.Creator<MapPoint>()
  {
    @Override
    public MapPoint createFromParcel(Parcel source)
    {
      return new MapPoint(source);
    }

    @Override
    public MapPoint[] newArray(int size)
    {
      return new MapPoint[size];
    }
  };

  @Override
  public int describeContents()
  {
    // No file descriptors are written, so there are no content flags.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeFloat(x);
    parcel.writeFloat(y);
    parcel.writeFloat(originX);
    parcel.writeFloat(originY);
    parcel.writeFloat(labelX);
    parcel.writeFloat(labelY);
    parcel.writeFloat(centerX);
    parcel.writeFloat(centerY);
  }
}
