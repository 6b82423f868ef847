package eu.valriza.education.plnumberplate.map;

public interface MapSelectionListener
{
  /**
   * action is the id of the control tapped, or for a pinch 1 when it grew and 2 when it shrank.
   */
  public void onMapSelected(MapInfo info, int action, boolean fromBottombar, boolean refresh, float scale);
}
