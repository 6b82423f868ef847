/*
 * Wraps a string to a width, reports whether it fits within a height, and draws the layout from
 * the most recent measure call, so measure must run before draw.
 */
package eu.valriza.education.plnumberplate.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Lays text out within a width with the given paint, and draws the last layout measured.
 */
public class TextLayout
{
  private TextPaint paint;
  private StaticLayout layout = null;

  public TextLayout(Paint pPaint)
  {
    paint = new TextPaint(pPaint);
  }

  // the height of the text wrapped within pMaxWidth, or 0 when it is taller than pMaxHeight
  public int measure(String pText, int pMaxWidth, int pMaxHeight)
  {
    layout = StaticLayout.Builder.obtain(pText, 0, pText.length(), paint, pMaxWidth).build();
    int aHeight = layout.getHeight();
    // Math.max keeps a fitting result above 0, so 0 only signals text that is too tall: a height
    // of 40 gives 40 under a limit of 50, and 0 under a limit of 30.
    return aHeight <= pMaxHeight ? Math.max(aHeight, 1) : 0;
  }

  // draws the text with its top left corner at pX, pY
  public void draw(Canvas pCanvas, int pX, int pY)
  {
    pCanvas.save();
    pCanvas.translate(pX, pY);
    layout.draw(pCanvas);
    pCanvas.restore();
  }
}
