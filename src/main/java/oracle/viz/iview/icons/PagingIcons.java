/*
 * Loads eight arrow images, four plain and four muted, from resources beside this class into
 * public static fields, then waits until all have finished loading. Each image goes through the
 * same steps. The resource URL is looked up through the cached PagingIcons class object, the image
 * is created if the URL exists, and a message is printed if the field is still null.
 * LoadPagingIcons must run before the fields are used.
 */
package oracle.viz.iview.icons;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

public class PagingIcons
{
  /**
   * These stay null until LoadPagingIcons assigns them; a resource that is not found leaves its
   * field unchanged.
   */
  public static Image ArrowLeft = null;
  public static Image ArrowRight = null;
  public static Image ArrowUp = null;
  public static Image ArrowDown = null;
  public static Image ArrowLeftMute = null;
  public static Image ArrowRightMute = null;
  public static Image ArrowUpMute = null;
  public static Image ArrowDownMute = null;

  /**
   * Set on the first lookup and reused by every later lookup in LoadPagingIcons.
   */
  static Class pagingIconsClass;

  public static void LoadPagingIcons() {
    URL url = null;
    try
    {
      // The file name is resolved relative to this class's package.
      url = (pagingIconsClass == null ? (pagingIconsClass = classForName("oracle.viz.iview.icons.PagingIcons")) : pagingIconsClass).getResource("arrow12left.png");
      if (url != null)
        ArrowLeft = Toolkit.getDefaultToolkit().createImage(url);
      // Every image prints the same message, so the output does not say which resource was
      // missing.
      if (ArrowLeft == null)
        System.out.println("null image ");
      url = (pagingIconsClass == null ? (pagingIconsClass = classForName("oracle.viz.iview.icons.PagingIcons")) : pagingIconsClass).getResource("arrow12right.png");
      if (url != null)
        ArrowRight = Toolkit.getDefaultToolkit().createImage(url);
      if (ArrowRight == null)
        System.out.println("null image ");
      url = (pagingIconsClass == null ? (pagingIconsClass = classForName("oracle.viz.iview.icons.PagingIcons")) : pagingIconsClass).getResource("arrow12down.png");
      if (url != null)
        ArrowDown = Toolkit.getDefaultToolkit().createImage(url);
      if (ArrowDown == null)
        System.out.println("null image ");
      url = (pagingIconsClass == null ? (pagingIconsClass = classForName("oracle.viz.iview.icons.PagingIcons")) : pagingIconsClass).getResource("arrow12up.png");
      if (url != null)
        ArrowUp = Toolkit.getDefaultToolkit().createImage(url);
      if (ArrowUp == null)
        System.out.println("null image ");
      // The muted versions load in the same left, right, down, up order as the plain ones.
      url = (pagingIconsClass == null ? (pagingIconsClass = classForName("oracle.viz.iview.icons.PagingIcons")) : pagingIconsClass).getResource("arrow12leftmute.png");
      if (url != null)
        ArrowLeftMute = Toolkit.getDefaultToolkit().createImage(url);
      if (ArrowLeftMute == null)
        System.out.println("null image ");
      url = (pagingIconsClass == null ? (pagingIconsClass = classForName("oracle.viz.iview.icons.PagingIcons")) : pagingIconsClass).getResource("arrow12rightmute.png");
      if (url != null)
        ArrowRightMute = Toolkit.getDefaultToolkit().createImage(url);
      if (ArrowRightMute == null)
        System.out.println("null image ");
      url = (pagingIconsClass == null ? (pagingIconsClass = classForName("oracle.viz.iview.icons.PagingIcons")) : pagingIconsClass).getResource("arrow12downmute.png");
      if (url != null)
        ArrowDownMute = Toolkit.getDefaultToolkit().createImage(url);
      if (ArrowDownMute == null)
        System.out.println("null image ");
      url = (pagingIconsClass == null ? (pagingIconsClass = classForName("oracle.viz.iview.icons.PagingIcons")) : pagingIconsClass).getResource("arrow12upmute.png");
      if (url != null)
        ArrowUpMute = Toolkit.getDefaultToolkit().createImage(url);
      if (ArrowUpMute == null)
        System.out.println("null image ");
    } catch (Exception ex) {
      System.out.println("ex " + ex);
    }
    // createImage returns at once and reads pixels later, so waitForAll blocks until every added
    // image has finished or failed.
    MediaTracker tracker = new MediaTracker(new Container());
    tracker.addImage(ArrowLeft, 2);
    tracker.addImage(ArrowRight, 3);
    tracker.addImage(ArrowDown, 4);
    tracker.addImage(ArrowUp, 5);
    // Each muted image's tracker ID is its plain counterpart's ID plus ten, for example ArrowLeft
    // 2 and ArrowLeftMute 12.
    tracker.addImage(ArrowLeftMute, 12);
    tracker.addImage(ArrowRightMute, 13);
    tracker.addImage(ArrowDownMute, 14);
    tracker.addImage(ArrowUpMute, 15);
    try {
      tracker.waitForAll();
    } catch (InterruptedException ie) {
      System.out.println("ex " + ie);
    }
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // This Error is not taken by the catch for Exception in LoadPagingIcons, so it propagates to
      // the caller.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
