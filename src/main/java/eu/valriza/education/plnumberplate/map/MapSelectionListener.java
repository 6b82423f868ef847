package eu.valriza.education.plnumberplate.map;

public interface MapSelectionListener
{
  /**
   * MapInfo and MapScene use style 1 for primary and 2 for secondary.
   */
  public void onMapSelected(MapInfo info, int style, boolean fromBottombar, boolean refresh, float scale);
}
