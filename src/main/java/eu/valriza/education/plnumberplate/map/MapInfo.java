package eu.valriza.education.plnumberplate.map;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One map region with two sets of borders and shapes. Style 1 selects the primary set and style 2
 * the secondary set.
 */
public class MapInfo implements Parcelable
{
  // local members
  private int id;
  private String title;
  private String subtitle;
  private String code;
  private int level;
  private String shortTitle;
  private String header;
  private String footer;
  private int pointCount;
  private float scaleX;
  private float scaleY;
  private int color;
  private ArrayList<MapBorderList> primaryBorders;
  private ArrayList<MapShape> primaryShapes;
  private ArrayList<MapBorderList> secondaryBorders;
  private ArrayList<MapShape> secondaryShapes;
  private MapPoint outline;
  private MapViewport bounds;
  private int mark;

  // constructor
  public MapInfo(int pId, String pTitle, String pShortTitle, String pSubtitle, int pLevel, String pCode, String pHeader, String pFooter, int pPointCount, int pScaleX, int pScaleY, String pColor, ArrayList<MapBorderList> pPrimaryBorders, ArrayList<MapShape> pPrimaryShapes, ArrayList<MapBorderList> pSecondaryBorders, ArrayList<MapShape> pSecondaryShapes, MapPoint pOutline, MapViewport pBounds, int pMark) {
    // basic
    id = pId;
    title = pTitle;
    subtitle = pSubtitle;
    code = pCode;
    level = pLevel;
    shortTitle = pShortTitle;
    header = pHeader;
    footer = pFooter;
    pointCount = pPointCount;
    
    // scale is given in percent
    scaleX = pScaleX / 100f;
    scaleY = pScaleY / 100f;
    
    // empty color string means no color
    if (!pColor.equals(""))
    {
      color = Color.parseColor(pColor);
    }
    else
    {
      color = 0;
    }

    // lists
    primaryBorders = pPrimaryBorders;
    primaryShapes = pPrimaryShapes;
    secondaryBorders = pSecondaryBorders;
    secondaryShapes = pSecondaryShapes;

    // the external outline
    outline = pOutline;

    // the bounds
    bounds = pBounds;

    // the mark type, 0 for none
    mark = pMark;
  }

  // parcelable constructor
  private MapInfo(Parcel parcel) {
    // Fields must be read in exactly the order writeToParcel writes them. An exception stops
    // reading and leaves the later fields null or 0.
    try {
      // basic
      id = parcel.readInt();
      title = parcel.readString();
      subtitle = parcel.readString();
      code = parcel.readString();
      level = parcel.readInt();
      shortTitle = parcel.readString();
      header = parcel.readString();
      footer = parcel.readString();
      pointCount = parcel.readInt();

      // scale
      scaleX = parcel.readFloat();
      scaleY = parcel.readFloat();

      // color
      color = parcel.readInt();

      // lists
      primaryBorders = new ArrayList<MapBorderList>();
      parcel.readTypedList(primaryBorders, MapBorderList.CREATOR);
      primaryShapes = new ArrayList<MapShape>();
      parcel.readTypedList(primaryShapes, MapShape.CREATOR);
      secondaryBorders = new ArrayList<MapBorderList>();
      parcel.readTypedList(secondaryBorders, MapBorderList.CREATOR);
      secondaryShapes = new ArrayList<MapShape>();
      parcel.readTypedList(secondaryShapes, MapShape.CREATOR);

      // the external outline
      outline = parcel.readParcelable(MapPoint.class.getClassLoader());

      // bounds
      bounds = parcel.readParcelable(MapViewport.class.getClassLoader());

      // read mark
      mark = parcel.readInt();
    } catch (Exception ignore) {
    }
  }

  // the creator interface
  public static final Parcelable.Creator<MapInfo> CREATOR = new Parcelable.Creator<MapInfo>()
  {
    @Override
    public MapInfo createFromParcel(Parcel source)
    {
      return new MapInfo(source);
    }

    @Override
    public MapInfo[] newArray(int size)
    {
      return new MapInfo[size];
    }
  };

  // describe the kinds of special objects contained in this Parcelable's marshaled representation
  @Override
  public int describeContents()
  {
    return 0;
  }

  // point in polygon test by ray casting
  private boolean isInsideBorder(MapBorderList pBorder, float pX, float pY) {
    //
    if (pBorder == null) {
      return false;
    }

    // compute total points
    int aTotalPoints = pBorder.points.size();
    int i, j;
    boolean result = false;
    for (i = 0, j = aTotalPoints - 1; i < aTotalPoints; j = i++) {
      MapPoint aCurrent = pBorder.points.get(i);
      MapPoint aPrevious = pBorder.points.get(j);

      // edge crosses the horizontal line through Y
      if ((aCurrent.y > pY) != (aPrevious.y > pY)) {
        // Example: the edge (0,0)-(10,10) at pY 5 gives x 5. A point at x 3 toggles, and one at x
        // 7 does not.
        float aIntersectX = aCurrent.x + ((aPrevious.x - aCurrent.x) * (pY - aCurrent.y) / (aPrevious.y - aCurrent.y));
        if (pX < aIntersectX) {
          // "intersect" is right of the point
          result = !result;
        }
      }
    }

    // return until here
    return result;
  }

  // returns the id if the point lies inside one of the borders of the given style, else 0
  public int hitTestId(int pStyle, float pX, float pY) {
    // check
    ArrayList<MapBorderList> aBorders = null;
    if (pStyle == 1) {
      aBorders = primaryBorders;
    }
    if (pStyle == 2) {
      aBorders = secondaryBorders;
    }

    //
    if (aBorders != null) {
      // test all borders for any match
      for (int aIndex = 0; aIndex < aBorders.size(); aIndex++) {
        // get and invoke
        MapBorderList aCurrentBorder = aBorders.get(aIndex);
        if (isInsideBorder(aCurrentBorder, pX, pY)) {
          // found and return until here
          return id;
        }
      }

    }

    // not found
    return 0;
  }

  // flatten this object into a Parcel (required for Parcelable interface)
  @Override
  public void writeToParcel(Parcel parcel, int pFlags) {
    // basic
    parcel.writeInt(id);
    parcel.writeString(title);
    parcel.writeString(subtitle);
    parcel.writeString(code);
    parcel.writeInt(level);
    parcel.writeString(shortTitle);
    parcel.writeString(header);
    parcel.writeString(footer);
    parcel.writeInt(pointCount);

    // scale
    parcel.writeFloat(scaleX);
    parcel.writeFloat(scaleY);

    // color
    parcel.writeInt(color);

    // lists
    parcel.writeTypedList(primaryBorders);
    parcel.writeTypedList(primaryShapes);
    parcel.writeTypedList(secondaryBorders);
    parcel.writeTypedList(secondaryShapes);

    // the external outline
    parcel.writeParcelable(outline, pFlags);

    // the bounds
    parcel.writeParcelable(bounds, pFlags);

    // write mark
    parcel.writeInt(mark);
  }

  // the display string is the title
  @Override
  public String toString() {
    return title;
  }

  // set mark
  public void setMark(int pMark) {
    mark = pMark;
  }

  // getters
  public int getId() {
    return id;
  }

  public MapPoint getOutline() {
    return outline;
  }

  public int getColor() {
    return color;
  }

  public float getScaleY() {
    return scaleY;
  }

  public float getScaleX() {
    return scaleX;
  }

  public int getLevel() {
    return level;
  }

  public String getFooter() {
    return footer;
  }

  public String getHeader() {
    return header;
  }

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public int getMark() {
    return mark;
  }

  public String getShortTitle() {
    return shortTitle;
  }

  public String getCode() {
    return code;
  }
  public MapViewport getBounds() {
    return bounds;
  }

  public ArrayList<MapBorderList> getPrimaryBorders() {
    return primaryBorders;
  }

  public ArrayList<MapShape> getPrimaryShapes() {
    return primaryShapes;
  }

  public ArrayList<MapBorderList> getSecondaryBorders() {
    return secondaryBorders;
  }
  public ArrayList<MapShape> getSecondaryShapes() {
    return secondaryShapes;
  }

  /**
   * bounds must not be null. The edges count as inside.
   */
  public boolean containsPoint(float pX, float pY)
  {
    // check
    return bounds.minX <= pX && bounds.minY <= pY && bounds.maxX >= pX && bounds.maxY >= pY;
  }
}
