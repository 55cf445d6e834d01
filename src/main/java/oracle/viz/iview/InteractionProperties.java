package oracle.viz.iview;

/**
* Interaction properties associated with a displayable object that is a
* part of the visualizers image. This can consist of a highlight color
* (not included in this class), and also consists of a variable set
* of properties used to describe HTML interactions such as Clicking and Mouse Over
* events that are handled by passing the event information to a Javascript
* function. This information is made part of the generated image map.
*/
public class InteractionProperties
{
  /**
  * The following are a set of properties that can be used 
  * with an image map. These are used to pass the functionality 
  * of these image map properties for the child object 
  * into the HTML image map. The onClick, onMouseOver and onMouseOut 
  * attributes are Javascript functions that we wish to exceute on
  * the client. We can optionally click on the child and have the
  * server repond using some custom URL as well using hRef.
  */
  public String onMouseOut  = null ;
  /**
   * Every field defaults to null and the constructors below only assign their own parameters, so
   * any attribute not passed in stays null.
   */
  public String onMouseOver = null ;
  public String hRef        = null ;
  public String onClick     = null ;
  public String onMouseDown = null ;
  public String onMouseUp   = null ;
  public String onContextMenu = null ;
  public String style       = null ;
  public String alt         = null ;
  /**
   * The ten generic slots are only ever set by direct field assignment; no constructor takes them.
   */
  public String generic0    = null ;
  public String generic1    = null ;
  public String generic2    = null ;
  public String generic3    = null ;
  public String generic4    = null ;
  public String generic5    = null ;
  public String generic6    = null ;
  public String generic7    = null ;
  public String generic8    = null ;
  public String generic9    = null ;

  public String title = null ;

  /**
   * Leaves every property null.
   */
  public InteractionProperties()
  {
  super();
  }

  /**
   * Sets only these five properties; title, style, onContextMenu, onMouseDown and onMouseUp stay
   * null.
   */
  public InteractionProperties( String onMouseOut,
                                String onMouseOver,
                                String hRef,
                                String onClick,
                                String alt )
  {
  // Store the Java script functions that are called for the three
  // possible client side events handled by the application.
  this.onMouseOut  = onMouseOut ;
  this.onMouseOver = onMouseOver ;
  this.hRef        = hRef ;
  this.onClick     = onClick ;
  this.alt         = alt ;
  }

  /**
   * Same as the five-argument form, plus title; style and the other mouse handlers stay null.
   */
  public InteractionProperties( String onMouseOut,
                                String onMouseOver,
                                String hRef,
                                String onClick,
                                String alt,
                                String title )
  {
  // Store the Java script functions that are called for the three
  // possible client side events handled by the application.
  this.onMouseOut  = onMouseOut ;
  this.onMouseOver = onMouseOver ;
  this.hRef        = hRef ;
  this.onClick     = onClick ;
  this.alt         = alt ;
  this.title       = title ;
  }

  /**
   * Arguments are positional Strings, so swapping two handler values compiles without complaint;
   * note alt and title come after the three extra mouse handlers here.
   */
  public InteractionProperties( String onMouseOut,
                                String onMouseOver,
                                String hRef,
                                String onClick,
                                String onContextMenu,
                                String onMouseDown,
                                String onMouseUp,
                                String alt,
                                String title )
  {
  // Store the Java script functions that are called for the three
  // possible client side events handled by the application.
  this.onMouseOut    = onMouseOut ;
  this.onMouseOver   = onMouseOver ;
  this.hRef          = hRef ;
  this.onClick       = onClick ;
  this.onContextMenu = onContextMenu ;
  this.onMouseDown   = onMouseDown ;
  this.onMouseUp     = onMouseUp ;
  this.alt           = alt ;
  this.title         = title ;
  }

  /**
   * Same order as the nine-argument form with style appended last; only the generic slots stay
   * null.
   */
  public InteractionProperties( String onMouseOut,
                                String onMouseOver,
                                String hRef,
                                String onClick,
                                String onContextMenu,
                                String onMouseDown,
                                String onMouseUp,
                                String alt,
                                String title,
                                String style)
  {
  // Store the Java script functions that are called for the three
  // possible client side events handled by the application.
  this.onMouseOut    = onMouseOut ;
  this.onMouseOver   = onMouseOver ;
  this.hRef          = hRef ;
  this.onClick       = onClick ;
  this.onContextMenu = onContextMenu ;
  this.onMouseDown   = onMouseDown ;
  this.onMouseUp     = onMouseUp ;
  this.alt           = alt ;
  this.title         = title ;
  this.style         = style ;
  }
}
