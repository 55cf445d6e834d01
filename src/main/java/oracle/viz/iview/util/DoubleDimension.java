package oracle.viz.iview.util;

/**
 * A width and height in doubles.
 */
public class DoubleDimension
{
  /**
   * Set only in the constructor and never changed, since there are no setters.
   */
  private double width;
  private double height;

  public DoubleDimension(double width, double height)
  {
    this.width = width;
    this.height = height;
  }

  /**
   * The width.
   */
  public double getWidth()
  {
    return width;
  }

  /**
   * The height.
   */
  public double getHeight()
  {
    return height;
  }
}
