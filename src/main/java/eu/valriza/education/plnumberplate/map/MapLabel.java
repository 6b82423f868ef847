package eu.valriza.education.plnumberplate.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the text fields of one label. pIndex, pOriginX and pOriginY are accepted but not stored.
 */
public class MapLabel
{
  // local members
  private String name;
  private String id;
  private String type;
  private String description;
  private String unit;

  // constructor of the MapLabel class
  public MapLabel(int pIndex, String pName, String pId, String pType, String pDescription, String pUnit, int pOriginX, int pOriginY)
  {
    name = pName;
    id = pId;
    type = pType;
    description = pDescription;
    unit = pUnit;
  }

  // get unit
  public String getUnit()
  {
    return unit;
  }

  // get name
  public String getName()
  {
    return name;
  }

  // get id
  public String getId()
  {
    return id;
  }

  // get type
  public String getType()
  {
    return type;
  }

  // get description
  public String getDescription()
  {
    return description;
  }

  // the display string is the name
  @Override
  public String toString()
  {
    return name;
  }

  // parcelable constructor
  private MapLabel(Parcel parcel)
  {
    // The parcel must hold an int, five strings in the order name, type, id, description, unit,
    // and then two ints. Reading in another order shifts every field. A failure leaves the fields
    // not yet read null.
    try
    {
      // leading int is skipped
      parcel.readInt();

      // read all data from parcel
      name = parcel.readString();
      type = parcel.readString();
      id = parcel.readString();
      description = parcel.readString();
      unit = parcel.readString();

      // trailing ints are skipped
      parcel.readInt();
      parcel.readInt();
    }
    catch (Exception ex)
    {
    }
  }

  // a creator is built but not kept
  static
  {
    new Parcelable.Creator<MapLabel>()
    {

      @Override
      public MapLabel createFromParcel(Parcel source)
      {
        return new MapLabel(source);
      }

      @Override
      public MapLabel[] newArray(int size)
      {
        return new MapLabel[size];
      }
    };
  }
}
