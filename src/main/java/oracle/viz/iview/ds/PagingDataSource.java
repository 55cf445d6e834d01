package oracle.viz.iview.ds;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.InternalTopUtil;
import oracle.viz.iview.TopologyObject;
import oracle.viz.iview.events.TopologyEvent;
import oracle.viz.iview.events.TopologyEventAdapter;
import oracle.viz.iview.events.TopologyEventListener;
import oracle.viz.iview.icons.PagingIcons;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.GlyphAttribute;
import oracle.viz.iview.types.ImageAttribute;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.nodenet.InternalNetUtil;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;
import oracle.viz.util.iview.InternalInteger;

/** 
 * This class is for managing the data for a Topology of graphs that have
 * large fan-out. It implements some additional node paging functions that
 * limits the number of nodes in a topology's node model at any time.
 *
 * This class is aware of TopologyEvents. It listens for clicks on the
 * paging controls it creates in order to redisplay the graph.
 *
 * The paging functions can be customized in various ways:
 * <ul>
 * <li>The number of nodes displayed at once can be modified. Note that this
 *     is the number of nodes that are in the node model of a single graph at
 *     once. This can be modified with getPageSize() and setPageSize().
 * <li>The navigation controls that are displayed can be modified using
 *     setPagingArrowStyle().
 * </ul>
 */
public class PagingDataSource extends DefaultDataSource
{

   /**
    * Attribute key under which each arrow node stores the node whose children it pages; the click
    * listener reads it back to change that node's page.
    */
   public static Object PARENT = new InternalInteger(0);
   /** The arrow navigation controls are shown as extra arrow nodes linked
    *  to the paged node.
    */
   public static final int ARROWS_ON_CHILDREN = 0;
   /** On this style, the up and down arrow controls are shown as images on
    *  the paged node itself; clicking them changes the page.
    */
   public static final int ARROWS_ON_NODE     = 1;
   
   /**
    * Attribute key holding a node's zero-based page as an Integer; getPageNumber treats a missing
    * value as page 0.
    */
   protected static Object CURRENT_PAGE = new InternalInteger(1);
   /**
    * Attribute key holding the glyph constant of an arrow node. The listener compares it by
    * identity, so only the GlyphAttribute constants themselves may be stored here.
    */
   protected static Object ARROW_NODE_GLYPH = new InternalInteger(2);

   private NodeType arrowNodeType = null;

   /**
    * Nodes whose own descriptors were given arrow images; getNodes clears their locations 2 and 6
    * and empties this set before each rebuild.
    */
   protected Set nodesWithArrowsAdded = new HashSet(1);
   protected int arrowStyle = ARROWS_ON_NODE;
   protected int pageSize = 10;

   // Vectors for holding the nodes and links for arrows,
   //   used when viewing paged nodes.
   protected Vector upArrowNodes = new Vector(1);
   protected Vector upArrowLinks = new Vector(1);
   protected Vector downArrowNodes = new Vector(1);
   protected Vector downArrowLinks = new Vector(1);
   /**
    * Next free slot in the arrow vectors. Both indexes are reset in getNodes, so each rebuild
    * reuses the same arrow nodes and links in the same order instead of creating new ones.
    */
   protected int upArrowIndex = 0;
   protected int downArrowIndex = 0;

   /** Id of an arrow navigation node; equal ids have the same text form.
    */
   public static class ArrowNodeIdType
   {
      private int num;
      private boolean upArrow;

      protected ArrowNodeIdType(boolean upArrow, int i)
      {
         num = i;
         this.upArrow = upArrow;
      }

      public boolean isUpArrow()
      {
         return upArrow;
      }

      public String toString()
      {
         return "ARROWNODE(up=" + upArrow + ",num=" + num + ")";
      }

      public boolean equals(Object other)
      {
         if (other == this)
            return true;
         if (other == null)
            return false;
         // Two ids are equal exactly when direction and number match, because both go into the
         // text form; hashCode uses the same text, so the two stay consistent.
         return other.toString().equals(toString());
      }

      public int hashCode()
      {
         return toString().hashCode();
      }
   }

   /** Creates a data source with no data provider. */
   public PagingDataSource()
   {
      super();
      dataSourceUtil = new DataSourceUtil();
      arrowNodeType = createNodeType();
      PagingIcons.LoadPagingIcons();
   }

   /** Creates a data source with the given provider. */
   public PagingDataSource(DataProvider provider)
   {
      super(provider);
      dataSourceUtil = new DataSourceUtil();
      arrowNodeType = createNodeType();

      PagingIcons.LoadPagingIcons();
   }


   public class DataSourceUtil extends DefaultDataSource.DataSourceUtil
   {
      protected DataSourceUtil()
      {
         super();
      }

      public Iterator getNodeLinkIterator(Node n)
      {
         NodeDesc nodeD = InternalTopUtil.getNodeDesc(PagingDataSource.this, defaultNodeDesc, n);
         // Group nodes and nodes marked do-not-page get all their links unpaged, without arrows.
         if (((Boolean)nodeD.getAttribute(InternalDescUtil.NODE_GROUP)) == Boolean.TRUE ||
             ((Boolean)nodeD.getAttribute(InternalDescUtil.NODE_DO_NOT_PAGE)) == Boolean.TRUE)
         {
            return super.getNodeLinkIterator(n);
         }
         else
            return new PagingNodeLinkIterator(pageSize, n, super.getNodeLinkIterator(n),
                  super.getNodeLinkIterator(n));
      }
   }


   /** Creates a link to an arrow control node.
    */
   protected Link createArrowLink(boolean up, boolean more, Node parentNode)
   {
      // Picks the up or down vectors and index. The arrow at a given index is created once and
      // reused after that; only its attributes are set again on each call.
      Vector nodeVect = null;
      Vector linkVect = null;
      int idx;
      if (up)
      {
         nodeVect = upArrowNodes;
         linkVect = upArrowLinks;
         idx = upArrowIndex;
      }
      else
      {
         nodeVect = downArrowNodes;
         linkVect = downArrowLinks;
         idx = downArrowIndex;
      }

      Node arrowNode;
      Link arrowLink;
      if (idx < nodeVect.size()) 
      {
         arrowNode = (Node)nodeVect.elementAt(idx);
         arrowLink = (Link)linkVect.elementAt(idx);
      }
      else
      {
         // The id carries direction and index, so arrow ids stay distinct within each direction.
         arrowNode = createNode(new ArrowNodeIdType(up, idx), arrowNodeType, (String)null);
         arrowLink = InternalNetUtil.createLink(null, arrowNode, defLinkType, this);
         // The layouts read each link's descriptor and id, which createLink would have set.
         LinkDesc arrowLinkD = InternalTopUtil.getLinkDesc(this, defaultLinkDesc, arrowLink);
         InternalDescUtil.CoOff(arrowLinkD);
         arrowLinkD.setAttribute(LinkAttribute.LINK_ID, arrowNode.getDataId());
         nodeVect.addElement(arrowNode);
         linkVect.addElement(arrowLink);
      } 

      NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, arrowNode);
      nodeD.setAttribute(NodeAttribute.STYLE, NodeAttribute.STYLE_NO_BORDER);
      nodeD.setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.white);
      nodeD.setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(0));

      // Up (next-page) arrows draw at location 6, down (previous-page) arrows at location 2.
      int location = 2;
      if (up) location = 6;
      Integer glyph = GlyphAttribute.GLYPH_POINTEDEMPTY;
      // The plus glyph marks an active arrow; the listener only changes the page for arrows whose
      // glyph is GLYPH_POINTEDPLUS.
      if (more) glyph = GlyphAttribute.GLYPH_POINTEDPLUS;

      Image primaryImage = null;
      Image substituteImage = null;
      // The down link is the previous-page control, so it gets the up and left images; the up link
      // gets the down and right images.
      if (!up)  // Previous-page arrow
      {
         if (more)
         {
            primaryImage = PagingIcons.ArrowUp;
            substituteImage = PagingIcons.ArrowLeft;
         }
         else 
         {
            primaryImage = PagingIcons.ArrowUpMute;
            substituteImage = PagingIcons.ArrowLeftMute;
         }
      }
      else
      { 
         if (more)
         {
            primaryImage = PagingIcons.ArrowDown;
            substituteImage = PagingIcons.ArrowRight;
         }
         else
         {
            primaryImage = PagingIcons.ArrowDownMute;
            substituteImage = PagingIcons.ArrowRightMute;
         }
      }

      nodeD.setAttribute(location, true, ImageAttribute.IMAGE, primaryImage);
      nodeD.setAttribute(location, true, ImageAttribute.IMAGE_SUBSTITUTE, substituteImage);

      // The listener uses this to find whose page to change when the arrow is clicked.
      arrowNode.setAttribute(PARENT, parentNode);
      arrowNode.setAttribute(ARROW_NODE_GLYPH, glyph); 

      // Advancing the index means the next arrow requested in this direction gets its own node,
      // until getNodes resets the index.
      if (up)
         upArrowIndex++;
      else 
         downArrowIndex++;

      return arrowLink;
   }

   protected Iterator getNodeLinkIterator(Node n)
   {
      return ((DataSourceUtil)dataSourceUtil).getNodeLinkIterator(n);
   }

   /**
    * Returns the current page of a node's links, framed by arrows. With ARROWS_ON_CHILDREN the
    * order is down-arrow link, up to pageSize links, up-arrow link. With ARROWS_ON_NODE only the
    * links are returned, and the arrows are drawn as images on the parent's descriptor.
    */
   protected class PagingNodeLinkIterator implements Iterator
   {
      Iterator nodeLinkIter;
      int pageSize;
      int curIndex;
      boolean returnedUp = false;
      boolean returnedDown = false;
      boolean hasArrows = false;
      int page;
      Node parentNode;

      PagingNodeLinkIterator(int pageSize, Node n, Iterator iter, Iterator countIter)
      {
         this.pageSize = pageSize;
         curIndex = 0;
         nodeLinkIter = iter;
         parentNode = n;

         // Do one iteration to see if we have more than one pages of nodes
         int i = 0;
         // Arrows are needed only when there are more than pageSize links. With pageSize 10, 10
         // links give no arrows and 11 links do.
         while (i < pageSize && countIter.hasNext())
         {
            i++;
            countIter.next();
         }
         hasArrows = countIter.hasNext();
         countIter = null; // To allow gc to reclaim
         // the memory for the objects that were
         // counted out.

         i = 0;
         if (hasArrows)
         {
            // Derives how many links to skip: page 2 with pageSize 10 skips the first 20 links. A
            // page past the end skips everything and yields an empty page.
            page = getPageNumber(n);  // Note is zero-based.
            int total = page * pageSize;

            if (arrowStyle == ARROWS_ON_NODE)
            {
               // Recorded so getNodes can clear these images and the listener knows to hit-test
               // this node.
               nodesWithArrowsAdded.add(parentNode);
               Integer glyphToAdd = GlyphAttribute.GLYPH_POINTEDPLUS;
               if (page == 0) glyphToAdd = GlyphAttribute.GLYPH_POINTEDEMPTY;

               NodeDesc nodeD = InternalTopUtil.getNodeDesc(PagingDataSource.this,
                                                            defaultNodeDesc, parentNode);

               Image primaryImage = null;
               Image substituteImage = null;
               if (page == 0) 
               {
                  primaryImage = PagingIcons.ArrowUpMute;
                  substituteImage = PagingIcons.ArrowLeftMute;
               }
               else 
               {
                  primaryImage = PagingIcons.ArrowUp;
                  substituteImage = PagingIcons.ArrowLeft;
               } 
               // Location 2 holds the previous-page image; it is muted on page 0. The next-page
               // image at location 6 is set later, by hasNext, once the page is used up.
               nodeD.setAttribute(2, false, ImageAttribute.IMAGE, primaryImage);
               nodeD.setAttribute(2, false, ImageAttribute.IMAGE_SUBSTITUTE, substituteImage);

               // The arrows are shown on the node itself, so no arrow links
               // are returned.
               returnedUp = true;
               // Marking both arrows as already returned makes hasNext and next deal only with
               // links in this style.
               returnedDown = true;
            }
            else if (arrowStyle == ARROWS_ON_CHILDREN)
            {
               returnedUp = false;
               // The down arrow link is returned first.
               returnedDown = false;
            }
            // Skip the nodes of the earlier pages.
            while (nodeLinkIter.hasNext() && i < total)
            {
               i++;
               nodeLinkIter.next();
            }
         }
         else
         {
            // A single page: no arrow links are needed.
            returnedUp = true;
            returnedDown = true;
         }
      }

      public boolean hasNext()
      {
         // In ARROWS_ON_CHILDREN style with arrows, the down-arrow link is still owed, so there is
         // always a next element.
         if (!returnedDown) 
            return true;

         if (arrowStyle == ARROWS_ON_NODE)
         {
            // If there is another node object and we haven't yet returned 
            // an entire page, then we have a next.

            boolean iterHasMore = nodeLinkIter.hasNext();
            // curIndex limits the output to one page, even if the underlying iterator has more
            // links.
            if (curIndex < pageSize && iterHasMore)
               return true;

            // Show the next-page arrow on the node, muted if there are
            // no more nodes.
            if (hasArrows)
            {
               Integer glyphToAdd = GlyphAttribute.GLYPH_POINTEDEMPTY;

               if (iterHasMore) 
                  glyphToAdd = GlyphAttribute.GLYPH_POINTEDPLUS;

               NodeDesc nodeD = InternalTopUtil.getNodeDesc(PagingDataSource.this, defaultNodeDesc, parentNode);
               Image primaryImage = null;
               Image substituteImage = null;
               if (iterHasMore)  // Next arrow's direction is down
               {
                  primaryImage = PagingIcons.ArrowDown;
                  substituteImage = PagingIcons.ArrowRight;
               }
               else
               {
                  primaryImage = PagingIcons.ArrowDownMute;
                  substituteImage = PagingIcons.ArrowRightMute;
               }
               nodeD.setAttribute(6, false, ImageAttribute.IMAGE, primaryImage);
               nodeD.setAttribute(6, false, ImageAttribute.IMAGE_SUBSTITUTE, substituteImage);

            }

            // Otherwise no more
            return false;
         }
         else if (arrowStyle == ARROWS_ON_CHILDREN)
         {
            // There will always be another if there is an arrow object
            // that hasn't been returned yet.
            if (hasArrows)
               return !returnedUp;

            // Otherwise if we don't have an arrow object for "next",
            // then return if the iterator has more nodes
            return nodeLinkIter.hasNext();
         }
         else
            return false;  // unknown arrow style
      }

      public Object next()
      {
         if (!returnedDown && hasArrows)
         {
            // Return the "down arrow" link first
            returnedDown = true;
            // The previous-page arrow is active only past page 0.
            return createArrowLink(false, page > 0, parentNode);
         }

         if (nodeLinkIter.hasNext() && curIndex < pageSize)
         {
            // Just return next object from itr
            curIndex++;
            return nodeLinkIter.next();
         }

         // If we get to here we either
         // 1. The iterator is done.
         // 2. We have returned a full page.
         // Either way, the node iterator is done,
         //   return "up arrow" link object
         if (arrowStyle == ARROWS_ON_CHILDREN && hasArrows)
         {
            returnedUp = true;
            // The next-page arrow is active only if links remain after this page.
            return createArrowLink(true, nodeLinkIter.hasNext(), parentNode);
         }
         // Otherwise there is no arrow link left to return.
         throw new NoSuchElementException();
      }

      public void remove()
      {
         // The paged view is read-only; removal is never supported.
         throw new IllegalStateException();
      }
   }

   public NodeType getArrowNodeType()
   {
      return arrowNodeType;
   }

   /** Gets the current page number of nodes that are being shown for the 
    *  node, if page paging is enabled for the node. 
    *  If the Node has no set page, then 0 is returned.
    */
   public int getPageNumber(Node n)
   {
      // Get current page value:
      Integer curPage = (Integer)n.getAttribute(CURRENT_PAGE);
      if (curPage != null)
         return curPage.intValue();
      else
         return 0;
   }

   /** Sets the current page of nodes that are are shown for the Node's children.
    *  Negative pages are set to 0.
    */
   public void setPageNumber(Node n, int page)
   {
      // Clamping keeps the previous-page arrow from going below page 0. There is no upper bound
      // here; a page past the end just shows no links.
      if (page < 0) page = 0;
      n.setAttribute(CURRENT_PAGE, new Integer(page));
   }

   /** Returns the number of nodes shown at once for this datasource.
    */
   public int getPageSize()
   {
      return pageSize;
   }

   /** Sets the number of nodes shown at once for this datasource, must be
    *  greater than 0. If the number is less than or equal to 0 then it will
    *  be ignored. The default value is 10.
    */
   public void setPageSize(int pageSize)
   {
      // Zero or negative sizes are ignored so that a page always holds at least one link.
      if (pageSize > 0)
         this.pageSize = pageSize;
   }

   /** Change the style of arrows that show up for the navigation controls.
    *  Defaults to ARROWS_ON_NODE.
    */
   public void setPagingArrowStyle(int arrowStyle)
   {
      // This is not checked. An unknown style makes hasNext return false once the down arrow is
      // out of the way, so such nodes show no links.
      this.arrowStyle = arrowStyle;
   }

   public int getPagingArrowStyle()
   {
      return arrowStyle;
   }

   /** Returns true if the arrow node navigation controls are being shown
    *  on the given node.
    */
   public boolean hasPagingArrowsAdded(Node n)
   {
      return nodesWithArrowsAdded.contains(n);
   }

   /** Gets the nodes for this data source. This is overridden to clear the
    *  arrow controls that were added before.
    */
   protected NodeContainer getNodes()
   {
      // Takes away the arrow images from the previous build before the nodes are fetched again, so
      // nodes that no longer need paging lose them.
      if (nodesWithArrowsAdded.size() > 0)
      {
         Iterator nodeIter = nodesWithArrowsAdded.iterator();
         while (nodeIter.hasNext())
         {
            NodeDesc nodeD = InternalTopUtil.getNodeDesc(PagingDataSource.this, defaultNodeDesc, (Node)nodeIter.next());
            nodeD.setActiveNodeContent(ContentType.EMPTY, 2, false);
            nodeD.setActiveNodeContent(ContentType.EMPTY, 6, false);
         }
         nodesWithArrowsAdded.clear();
      }
      // Lets the rebuild reuse the existing arrow nodes starting from index 0.
      upArrowIndex = 0;
      downArrowIndex = 0;

      if (duplicateNodes)
         return getNodesWithDuplicates();
      else
         return getNodesPQ();
   }

   public TopologyEventListener createTopologyListener(TopologyObject top)
   {
      return new PagingDSListener(top);
   }


   /** Changes the page of a node when its paging controls are clicked.
    */
   protected class PagingDSListener extends TopologyEventAdapter
   {
      private static final boolean debug = false;
      private void log(String s)
      {
         System.err.print("PagDSList: ");
         System.err.println(s);
      }

      private TopologyObject topObj;
      protected PagingDSListener(TopologyObject top)
      {
         topObj = top;
      }
     
      public void nodeClicked(TopologyEvent event)
      {
         Object vizId  = event.getVizId();
         Object dataId = event.getDataId();

         PagingDataSource pageDS = PagingDataSource.this;
         Node n = pageDS.getNodeById(dataId);

         // In child-arrow style, a click on a muted arrow does nothing, but the event is still
         // consumed, so clicks on arrow nodes never reach other listeners.
         if (pageDS.getPagingArrowStyle() == ARROWS_ON_CHILDREN)
         {
            if (dataId instanceof ArrowNodeIdType)
            {
               Integer glyph = (Integer)n.getAttribute(ARROW_NODE_GLYPH);
               if (glyph == GlyphAttribute.GLYPH_POINTEDPLUS)
               {
                  Node parentNode  = (Node)n.getAttribute(PARENT);
                  ArrowNodeIdType arrowId = (ArrowNodeIdType)dataId;
                  int pageNum = pageDS.getPageNumber(parentNode);
                  if (arrowId.isUpArrow())
                  {
                     // The up arrow is the next-page control, so it moves forward.
                     pageNum++;  // Increment page for "up arrow click"
                  }
                  else
                  {
                     // setPageNumber keeps this from going below 0.
                     pageNum--;  // Decrement page for "down arrow click"
                  }
                  pageDS.setPageNumber(parentNode, pageNum);
                  topObj.redraw();
               }
               event.consume();
            }
         }
         else if (pageDS.getPagingArrowStyle() == ARROWS_ON_NODE)
         {
            // Only nodes that got arrow images in the last build are hit-tested.
            if (pageDS.hasPagingArrowsAdded(n))
            {
               // Get x,y coords of node on screen:
               Point lnPoint = topObj.getNodeCoords(vizId);
               int xpos = event.getMouseEvent().getX();
               int ypos = event.getMouseEvent().getY();

               // Get node descriptor for this node, for area of glyphs:
               NodeDesc nodeD = topObj.getNodeDesc(n);
               double zoomFactor = topObj.getTopologyDesc().getZoomFactor();
               // The next-page location 6 is tested first, in screen coordinates: the node origin
               // plus the zoomed rectangle of the location.
               Rectangle2D.Double locationRect = InternalDescUtil.getLocationRect(nodeD,
                                                                          6, false, zoomFactor, true);

               Image img = null;
               if (locationRect != null)
               { 
                  img = (Image)nodeD.getAttribute(6, false, ImageAttribute.IMAGE);
                  double startX = locationRect.getX() + lnPoint.getX();
                  double startY = locationRect.getY() + lnPoint.getY();
                  if (xpos >= startX && xpos <= startX+locationRect.getWidth() && 
                      ypos >= startY && ypos <= startY+locationRect.getHeight())
                  {
                     // Muted images do not change the page, but a click inside the rectangle is
                     // still consumed.
                     if (img == PagingIcons.ArrowUp || img == PagingIcons.ArrowDown)
                     {
                        // Next page arrow clicked
                        pageDS.setPageNumber(n, pageDS.getPageNumber(n) + 1);
                        topObj.redraw();
                     }
                     // Consume the event so the click is not handled further.
                     event.consume();
                     return;
                  }
               }
               // The previous-page location 2 is tested next. Its active image is ArrowUp, as set
               // by the iterator.
               locationRect = InternalDescUtil.getLocationRect(nodeD, 2, false, zoomFactor, true);
               if (locationRect != null) 
               { 
                  Integer glyph = (Integer)nodeD.getAttribute(2, false,
                                                                                    GlyphAttribute.GLYPH);
                  img = (Image)nodeD.getAttribute(2, false, ImageAttribute.IMAGE);
                  double startX = locationRect.getX() + lnPoint.getX();
                  double startY = locationRect.getY() + lnPoint.getY();
                  if (xpos >= startX && xpos <= startX+locationRect.getWidth() &&
                      ypos >= startY && ypos <= startY+locationRect.getHeight())
                  {
                     if (img == PagingIcons.ArrowUp || img == PagingIcons.ArrowDown)
                     {
                        // Previous page arrow clicked
                        pageDS.setPageNumber(n, pageDS.getPageNumber(n) - 1);
                        topObj.redraw();
                     }
                     // Consume the event so the click is not handled further.
                     event.consume();
                     return;
                  }
               }
            }
         }
      }
   }
}
