/*
 * Carries one line of the plate asset as MainActivity reads it: five strings, a status and a
 * whole-number position. It has getters and no setters, so a record does not change after loading.
 */
package eu.valriza.education.plnumberplate.map;

/**
 * One plate code with the area it belongs to. Status 1 marks a record that is never listed.
 */
public class PlateRecord
{
  // local members
  private String code;
  private String title;
  private String district;
  private String province;
  private String capital;
  private int status;
  private int positionX;
  private int positionY;

  // constructor
  public PlateRecord(String pCode, String pTitle, String pDistrict, String pProvince, String pCapital, int pStatus, int pPositionX, int pPositionY)
  {
    // The arguments follow the field order of an asset line: code, title, district, province,
    // capital, status, x, y; the colour and points fields are not kept here.
    code = pCode;
    title = pTitle;
    district = pDistrict;
    province = pProvince;
    capital = pCapital;
    status = pStatus;
    positionX = pPositionX;
    positionY = pPositionY;
  }

  public String getCode()
  {
    return code;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDistrict()
  {
    return district;
  }

  public String getProvince()
  {
    return province;
  }

  public String getCapital()
  {
    return capital;
  }

  public int getStatus()
  {
    return status;
  }

  public int getPositionX()
  {
    return positionX;
  }

  public int getPositionY()
  {
    return positionY;
  }
}
