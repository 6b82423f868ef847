package eu.valriza.education.plnumberplate.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A closed polygon: the hit test joins the last point back to the first. The parcel holds only the
 * typed point list, so writing and reading must stay in step.
 */
public class MapBorderList implements Parcelable
{
  // local members
  public ArrayList<MapPoint> points;
  
  // constructor
  public MapBorderList(ArrayList<MapPoint> points)
  {
    // The list is kept by reference, so MapScene's translate and scale calls move these points in
    // place.
    this.points = points;
  }

  // fixed display string
  @Override
  public String toString()
  {
    return "MapBorder";
  }

  // parcelable constructor
  private MapBorderList(Parcel parcel)
  {
    // read all typed data from parcel
    points = new ArrayList<MapPoint>();
    // readTypedList fills an existing list, so the list must be created first.
    parcel.readTypedList(points, MapPoint.CREATOR);
  }

  // the creator interface
  public static final Parcelable.Creator<MapBorderList> CREATOR = new Parcelable.Creator<MapBorderList>()
  {

    @Override
    public MapBorderList createFromParcel(Parcel source)
    {
      return new MapBorderList(source);
    }

    @Override
    public MapBorderList[] newArray(int size)
    {
      return new MapBorderList[size];
    }
  };

  // describe the kinds of special objects contained in this Parcelable's marshaled representation
  @Override
  public int describeContents()
  {
    return 0;
  }

  // flatten this object into a Parcel (required for Parcelable interface)
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // write all typed data to parcel
    parcel.writeTypedList(points);
  }
}
