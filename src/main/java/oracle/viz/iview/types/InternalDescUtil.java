/*
 * Static methods give code outside this package reach to the protected and package-level members
 * of TopologyDesc, NodeDesc and LinkDesc. Most forward their arguments unchanged;
 * drawNodeBackground also supplies the topology's current time, and hasBusInterface scans a node's
 * bus locations itself. The integer location scheme is classified here too: inner compass places
 * from LOCATION_CENTER to LOCATION_NORTHWEST, outer places stored LOCATION_OUTER higher, bus
 * interface places, and a range from 18 to LOCATION_CENTER_EAST that counts as inside but is never
 * shifted.
 */
package oracle.viz.iview.types;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import oracle.viz.iview.RenderTopology;
import oracle.viz.iview.ds.DataSource;

/**
 * Class used to access non-public members of TopologyDesc, NodeDesc and LinkDesc from the
 * other packages, and to hold the internal node and link attribute keys.
 */
public class InternalDescUtil {

  // internal node keys; their names do not start with "NodeAttribute", so they are not logged
  public static final NodeAttribute GLYPH_CONTAINER_DIMENSION =
    new NodeAttribute("GlyphContainerDimension");
  /**
   * These keys are built with NodeAttribute's own constructor, reachable here because this class
   * shares its package; code elsewhere can get new keys through createNodeAttribute.
   */
  public static final NodeAttribute NODE_EXPAND = new NodeAttribute("NodeExpand");
  public static final NodeAttribute NODE_GROUP_EXPAND = new NodeAttribute("NodeGroupExpand");
  public static final NodeAttribute NODE_GROUP_CHILD = new NodeAttribute("NodeGroupChild");
  public static final NodeAttribute NODE_GROUP_WITH_INTERIOR_LINKS =
    new NodeAttribute("NodeGroupWithInteriorLinks");
  public static final NodeAttribute NODE_CHILD_INTERIOR_LINKED =
    new NodeAttribute("NodeChildInteriorLinked");
  public static final NodeAttribute NODE_GROUP = new NodeAttribute("NodeGroup");
  public static final NodeAttribute NODE_GROUP_NEST_LEVEL2 =
    new NodeAttribute("NodeGroupNestLevel2");
  public static final NodeAttribute GROUP_MAX_COL_WIDTH = new NodeAttribute("GroupMaxColWidth");
  public static final NodeAttribute GROUP_MAX_ROW_HEIGHT = new NodeAttribute("GroupMaxRowHeight");
  public static final NodeAttribute NODE_DO_NOT_PAGE = new NodeAttribute("NodeDoNotPage");
  public static final NodeAttribute NODE_BUS_ORIENTATION = new NodeAttribute("NodeBusOrientation");
  public static final NodeAttribute NODE_ID = new NodeAttribute("NodeId");

  // internal link keys
  public static final LinkAttribute LINK_KEYBINDING_UP = new LinkAttribute("LinkKeyBindingUp");
  /**
   * LinkAttribute's constructor is protected, so only code in this package can call it as done
   * here.
   */
  public static final LinkAttribute LINK_KEYBINDING_DOWN = new LinkAttribute("LinkKeyBindingDown");
  public static final LinkAttribute LINK_KEYBINDING_LEFT = new LinkAttribute("LinkKeyBindingLeft");
  public static final LinkAttribute LINK_KEYBINDING_RIGHT =
    new LinkAttribute("LinkKeyBindingRight");
  public static final LinkAttribute BUS_LINK = new LinkAttribute("BusLink");

  public static NodeAttribute createNodeAttribute(String key) {
    return new NodeAttribute(key);
  }
  /**
   * Every call makes a new key, and LinkDesc's Hashtables match keys by identity, so two calls
   * with the same string give keys that never see each other's values.
   */
  public static LinkAttribute createLinkAttribute(String key) {
    return new LinkAttribute(key);
  }

  /**
   * Inside locations: the compass points 1 to 9 and the group, south and center east places 18
   * to 22.
   */
  public static boolean isInside(int location) {
    // Shifted outer values lie above LOCATION_NORTHWEST and so fail the first range; a compass
    // place is inside only in its unshifted form.
    return (location >= NodeDesc.LOCATION_CENTER && location <= NodeDesc.LOCATION_NORTHWEST) ||
      (location >= 18 && location <= NodeDesc.LOCATION_CENTER_EAST);
  }
  /**
   * Outside locations as stored: the compass points shifted by LOCATION_OUTER (10 to 17) and the
   * bus interfaces.
   */
  public static boolean isOutside(int location) {
    // True for a shifted compass value or for any bus interface value from A to C inclusive.
    return isOutsideNeedsAdjustment(location) ||
      (location >= NodeDesc.LOCATION_BUSINTERFACE_A && location <= NodeDesc.LOCATION_BUSINTERFACE_C);
  }
  /**
   * Locations that stay at their own index when asked for outside: none, center and 18 to 22.
   */
  public static boolean isInsideDefault(int location) {
    // Compass places other than center are left out because each has a shifted outer form.
    return location == NodeDesc.LOCATION_NONE || location == NodeDesc.LOCATION_CENTER ||
      (location >= 18 && location <= NodeDesc.LOCATION_CENTER_EAST);
  }
  /**
   * Stored outside locations that lie LOCATION_OUTER above their compass value.
   */
  public static boolean isOutsideNeedsAdjustment(int location) {
    // The lower bound is strict, so LOCATION_NORTHWEST itself stays an inner place, while
    // LOCATION_NORTHWEST + LOCATION_OUTER is the highest value that needs shifting back.
    return location > NodeDesc.LOCATION_NORTHWEST &&
      location <= NodeDesc.LOCATION_NORTHWEST + NodeDesc.LOCATION_OUTER;
  }

  public static NodeDesc createNodeDesc(NodeDesc parentNodeDesc) {
    return new NodeDesc(parentNodeDesc);
  }
  /**
   * A null parent makes a root LinkDesc that fills in the defaults, such as a 1 pixel grey line
   * and a 10 point Dialog label font; with a parent it starts empty and inherits.
   */
  public static LinkDesc createLinkDesc(LinkDesc parentLinkDesc) {
    return new LinkDesc(parentLinkDesc);
  }
  public static TopologyDesc createTopologyDesc(DataSource ds) {
    return new TopologyDesc(ds);
  }
  public static TopologyDesc getTopologyDescInstance() {
    return TopologyDesc.getInstance();
  }
  public static DataSource getDataSource(TopologyDesc topD) {
    return topD.getDataSource();
  }
  public static void setDataSource(TopologyDesc topD, DataSource ds) {
    topD.setDataSource(ds);
  }
  public static RenderTopology getRenderer(TopologyDesc topD) {
    return topD.getRenderer();
  }
  public static void setRenderer(TopologyDesc topD, RenderTopology renderer) {
    topD.setRenderer(renderer);
  }
  public static void reset(TopologyDesc topD) {
    topD.reset();
  }
  public static void clearAttr(TopologyDesc topD) {
    topD.clearAttr();
  }

  public static String getState(NodeDesc nodeD) {
    return nodeD.getState();
  }
  public static void CoOff(NodeDesc nodeD) {
    nodeD.CoOff();
  }
  public static void CoOn(NodeDesc nodeD) {
    nodeD.CoOn();
  }
  public static void setStateLoggingEnable(NodeDesc nodeD, boolean value) {
    nodeD.setStateLoggingEnable(value);
  }
  public static void setTopDescAndAttrs(NodeDesc nodeD, TopologyDesc topD,
                                        Hashtable nodeAttr, Hashtable locAttr) {
    nodeD.setTopDescAndAttrs(topD, nodeAttr, locAttr);
  }
  public static void setupHashtables(NodeDesc nodeD) {
    nodeD.setupHashtables();
  }
  public static void setDefaults(NodeDesc nodeD) {
    nodeD.setDefaults();
  }
  public static void clearAttributes(NodeDesc nodeD) {
    nodeD.clearAttributes();
  }
  public static void setMustRecalc(NodeDesc nodeD) {
    nodeD.setMustRecalc();
  }
  public static void setMustRedraw(NodeDesc nodeD) {
    nodeD.setMustRedraw();
  }
  public static Rectangle2D.Double getLocationRect(NodeDesc nodeD, int location, boolean inside,
                                                   double zoomFactor, boolean drawFull) {
    return nodeD.getLocationRect(location, inside, zoomFactor, drawFull);
  }
  public static int[] getActiveLocations(NodeDesc nodeD, boolean inside) {
    return nodeD.getActiveLocations(inside);
  }
  /**
   * Draws at the current time of the node's topology, 0 without one.
   */
  public static void drawNodeBackground(NodeDesc nodeD, Graphics2D buffer, int leftX, int topY,
                                        double zoomFactor, Boolean drawFull) {
    // Reads the node's topD field directly, which this package allows; a node not yet attached to
    // a topology draws at time 0.
    int curTime = (nodeD.topD == null) ? 0 : nodeD.topD.getCurTime();
    nodeD.drawNodeBackground(buffer, curTime, leftX, topY, zoomFactor, drawFull);
  }
  public static void drawNodeLocation(NodeDesc nodeD, int location, boolean inside,
                                      Graphics2D buffer, int leftX, int topY,
                                      double zoomFactor, Boolean drawFull,
                                      boolean horizontal, boolean isBusLayout) {
    nodeD.drawNodeLocation(location, inside, buffer, leftX, topY, zoomFactor, drawFull,
                           horizontal, isBusLayout);
  }
  public static boolean mustRedrawCacheImage(NodeDesc nodeD, double zoomFactor, Boolean drawFull) {
    return nodeD.mustRedrawCacheImage(zoomFactor, drawFull);
  }
  public static Image getAppearanceImage(NodeDesc nodeD, Boolean highlight) {
    return nodeD.getAppearanceImage(highlight);
  }
  public static void setAppearanceImage(NodeDesc nodeD, Boolean highlight, Image appearanceImage) {
    nodeD.setAppearanceImage(highlight, appearanceImage);
  }
  public static int getCacheImageType(NodeDesc nodeD) {
    return nodeD.getCacheImageType();
  }
  /**
   * True when some bus interface location of the node has content.
   */
  public static boolean hasBusInterface(NodeDesc nodeD) {
    // Scans bus interface locations A to C inclusive and stops at the first whose active content
    // is set and is not ContentType.EMPTY; an unset location, read as null, counts as empty too.
    for (int loc = NodeDesc.LOCATION_BUSINTERFACE_A; loc <= NodeDesc.LOCATION_BUSINTERFACE_C; loc++) {
      Object cType = nodeD._getAttribute(loc, ContentAttribute.ACTIVE_CONTENT);
      if (cType != null && cType != ContentType.EMPTY)
        return true;
    }
    return false;
  }

  /**
   * Returns every logged setAttribute call on this link descriptor as source text, one statement
   * per line.
   */
  public static String getState(LinkDesc linkD) {
    return linkD.getState();
  }
  /**
   * CoOff and CoOn do not nest: a second CoOff before CoOn saves false, so the following CoOn
   * leaves logging off.
   */
  public static void CoOff(LinkDesc linkD) {
    linkD.CoOff();
  }
  public static void CoOn(LinkDesc linkD) {
    linkD.CoOn();
  }
  /**
   * Writes only the live flag; if a CoOff is pending, the next CoOn overwrites this value with the
   * one saved earlier.
   */
  public static void setStateLoggingEnable(LinkDesc linkD, boolean value) {
    linkD.setStateLoggingEnable(value);
  }
}
