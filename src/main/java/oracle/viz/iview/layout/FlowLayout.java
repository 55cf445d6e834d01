/*
 * Places the nodes of a directed graph on a grid of layers, starting at the focus node, and then
 * turns that grid into coordinates. layoutNodes puts the focus at layer 0, column 0 and its best
 * outgoing path to the right of it. It then drains a queue of placed BoardNodes: flagged nodes get
 * a further path to their right, and their other unplaced successors go into later layers, either
 * next to the nodes they reach or one column to the right. Board holds the layers, each Layer is a
 * sparse array indexed by grid column, and each BoardNode records its own layer and column.
 * Afterwards, links between non-adjacent nodes of one layer are rerouted through dummy nodes in
 * inserted layers, and the style flags mirror, flip or transpose the board before column widths
 * and row heights fix the final positions.
 */
package oracle.viz.iview.layout;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.iview.util.IntIterator;
import oracle.viz.iview.util.NonNullArrayIndexIterator;
import oracle.viz.iview.util.NonNullArrayIterator;
import oracle.viz.iview.util.Queue;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * The state kept between calls is the layout descriptor and zoomFactor. layoutNodes reloads
 * zoomFactor at the start of every run, and every later step of that run reads it.
 */
public class FlowLayout extends LayoutManager
{
    /**
     * Hides the LayoutManager field of the same name with the narrower FlowLayoutDesc type. The
     * constructor points both fields at one object, so style and spacing set through either one
     * are what this class reads.
     */
    protected FlowLayoutDesc layoutD = null;

    /**
     * Debug output to standard output, with each line prefixed by the class name; print uses it.
     */
    private void log(String s)
    {
        System.out.println("FlowLayout: " + s);
    }
    
    public FlowLayout(TopologyDesc topologyD)
    {
        super(topologyD);
        
        layoutD = new FlowLayoutDesc();
        super.layoutD = layoutD;  // the default setLayout destination
    }
    
    
    /**
     * Debug dump of a neighbour vector for x, one element per line between marker lines; a null
     * vector logs NULL instead.
     */
    protected void print(Object x, Vector v)
    {
        if (v == null)
        {
            log("NULL");
            return;
        }
        log("@@@@@@@@@neigh of " + x + " @@@@@@@@@@@@");
        
        for (int i = 0; i < v.size(); i++)
            log("" + v.elementAt(i));
        
        log("@@@@@@@@@@@@@@@@@@@@@");
    }
    
    /**
     * Scale applied to every node measurement and to both level spacings. It is reloaded from the
     * topology at the start of layoutNodes and written to the result container at the end.
     */
    protected double zoomFactor = 1.0;
    
    /**
    * Populate the coordinates of the nodes in nc.  Note, if any or all of
    * the nodes in nc have had their coordinates set, they will be changed
    * by this method.
    */
    public LayoutNodeContainer layoutNodes(NodeContainer nc)
    {
        zoomFactor = topD.getZoomFactor();        
        LayoutNodeContainer lNodeC = new LayoutNodeContainer(topD, nc);
        // With no focus there is no starting node, so the container comes back with no coordinates
        // filled in and without its zoom factor being set.
        Object vizId = lNodeC.getFocus();
        if (vizId == null)
            return lNodeC;
        // This changes the topology's own default link descriptor, so every link drawn with the
        // defaults afterwards attaches at the inner centre of both of its end nodes.
        LinkDesc defLinkD = topD.getDefaultLinkDesc();
        defLinkD.setAttribute(LayoutManager.SRCLOC, LayoutManager.LOC_CENTER_INNER);
        defLinkD.setAttribute(LayoutManager.DESTLOC, LayoutManager.LOC_CENTER_INNER);

        // Grid of layers that receives the nodes
        
        Board b = new Board();
        
        // Place the focus node at the start of the first layer
            
        Queue q = new Queue();
            
        Node startNode = nc.getDataNodeByVizId(vizId);
        // On the empty board neither occupancy test fires, so fillUpLayerB creates layer 0, puts
        // the focus at column 0 flagged as first and enqueues it. This makes the focus the first
        // node dequeued below.
        b.populateLayerB(lNodeC, q, 0, 0, vizId, startNode, true);

        // Passing -1 for the space means no room limit applies. The result leaves out the focus
        // itself, so it is the run of nodes to place right of the focus, or null when the focus
        // has no unplaced successor.
        Vector longestPath = computeLongestOptimalPath(b, vizId, nc, -1);

        // The path starts at column 1 beside the focus and is flagged not first, so these nodes
        // never start a path of their own in the loop below. A null path places nothing.
        b.populateLayerA(lNodeC, nc, q, 0, 1, longestPath, false);
        
        ////////////////////////////
        // Loop through the queue //
        ////////////////////////////
        
        while (q.isNotEmpty())
        {
            // Nodes come out in the order they were enqueued. Each queued BoardNode is the same
            // object that sits on the board, so layer shifts made by pushLayersDown are visible
            // through it.
            BoardNode bn = (BoardNode) q.deQueue();
            vizId = bn.getVizId();
            // Stays -1 unless a path is placed for this node. In that case it holds the layer
            // actually used, which is one further down than the node's own layer when
            // populateLayerA had to insert a layer.
            int ret_layerIdx = (-1);

            ////////////////////////////////////
            // Take care of the first  child  //
            ////////////////////////////////////

            if (bn.isFirst() && bn.getNode() != startNode)
            {
                // Only nodes placed through fillUpLayerB carry the first flag, and the focus
                // already got its path before the loop. The space is the distance to the nearest
                // occupied column to the right in this node's layer, or -1 when the rest of the
                // layer is free. For example, a node at column 2 with other nodes at 5 and 7 gets
                // 3.
                int rightSpaceAvailable = b.findRightSpaceAvailable(vizId, bn.getLayerIndex());

                // The chosen path is laid out starting one column right of this node.
                // populateLayerA moves the whole path to a newly inserted layer below when any of
                // its columns is already taken.
                longestPath = computeLongestOptimalPath(b, vizId, nc,
                                                            rightSpaceAvailable);
                 
                if (longestPath != null)
                    ret_layerIdx = b.populateLayerA(lNodeC, nc, q, bn.getLayerIndex(), bn.getGridIndex()+1,
                                                    longestPath, false);
            }

            //////////////////////////////////////////////////////
            // Take care of the rest of the children... if any. //
            //////////////////////////////////////////////////////

            Vector neighbors = getNeighbors(vizId, nc);
            
            // getNeighbors returns null rather than an empty vector when the node has no outgoing
            // links, so nodes without successors are skipped here.
            if (neighbors == null)
                continue;
             
            ////////////////////////////////////////////////////
            // Since we have already handled the first child  //
            // we will remove it from the list                //
            ////////////////////////////////////////////////////
            
             if (bn.isFirst() && longestPath != null && longestPath.size() > 0)
             {
                // longestPath is the path laid out for this node (for the focus, the one placed
                // before the loop), so its first element is the successor already sitting next to
                // the node. Vector.remove drops only the first occurrence.
                Object removeVizId = longestPath.elementAt(0);
                neighbors.remove(removeVizId );
            }
        
            ///////////////////////////////////
            // handle rest of kids if any ...//
            ///////////////////////////////////
            
            int layerIndex = 0;
            
            // The remaining successors are stacked below the layer that received the path, or
            // below the node's own layer when no path was placed.
            if (ret_layerIdx > (-1))
                layerIndex = ret_layerIdx;
            else
                layerIndex = bn.getLayerIndex();
                  
            for (int i = 0; i < neighbors.size(); i++)
            {
                vizId =  neighbors.elementAt(i);
                Node linkNode = nc.getDataNodeByVizId(vizId);
                // Successors already on the board, whether path nodes or nodes placed in earlier
                // iterations, keep their position.
                if (!b.isInBoard(vizId))
                {
                    // A successor with an outgoing link into the board goes one layer below the
                    // layer holding the most nodes it can reach, in a free column near those
                    // nodes. For example, if it reaches two nodes in layer 3 and one in layer 1,
                    // it goes into layer 4.
                    if (b.connectsTo(vizId, nc))
                    {
                        int maxConnectedLayerIdx = b.findMaxConnectionLayer(vizId, nc);
                        Vector vizIdVect = b.findGridConnectivityVizIds(vizId, maxConnectedLayerIdx, nc);
                        b.insertNodeInlayer(lNodeC, q, vizId, nc, maxConnectedLayerIdx+1, vizIdVect);
                    }
                    else
                    {
                        // Otherwise the successor goes one layer below the current one, one column
                        // right of the parent. Bumping layerIndex stacks each further successor of
                        // this kind one layer lower in the same column. For example, a parent at
                        // layer 0, column 2 with unconnected successors x and y puts x at layer 1,
                        // column 3 and y at layer 2, column 3.
                        b.populateLayerB(lNodeC, q, layerIndex+1, bn.getGridIndex()+1, vizId,
                                                    linkNode, true);
                        layerIndex++;
                    }
                }
            } 
        } // WHILE
        
        ///////////////////////////////////////////////////
        // Route links within one layer via dummy nodes  //
        ///////////////////////////////////////////////////

        handleDummies(lNodeC, b, nc);
       
        //////////////////////////////////////////////////
        // Apply the orientation of the layout style    //
        //////////////////////////////////////////////////

        if ((layoutD.getLayoutStyle() & layoutD.ORIENT_LEFT_TO_RIGHT_TRANSFORM) != 0)
        {
            // Mirrors every layer around the highest occupied column of the board, so column c
            // becomes maxGridIndex - c.
            rightToLeftTransform(b);
        }

        if ((layoutD.getLayoutStyle() & layoutD.ORIENT_TOP_TO_BOTTOM_TRANSFORM) != 0)
        {
                 // Reverses the layer list only. BoardNode.layerIndex is not updated;
                 // transformBoardToCoords takes each layer's row from iteration order, not from
                 // that field.
                 b.reverseOrderOfLayers();
        }

        // Under transpose, layers end up as columns and grid indices as rows. The swap itself
        // happens in transformBoardToCoords, after the mirror and reverse steps above have run.
        boolean transpose = false;
        if ((layoutD.getLayoutStyle() & layoutD.ORIENT_NEEDS_TRANSPOSED) != 0)
        {
                transpose = true;
        }

        ///////////////////////////////////////////////////////////////
        // turn the grid positions of the board into coordinates     //
        ///////////////////////////////////////////////////////////////

        transformBoardToCoords(b, lNodeC, transpose);

        // The container carries the zoom factor that all measures and spacings were scaled with.
        lNodeC.setZoomFactor(zoomFactor);        
        return lNodeC;
    }

    /**
     * Fraction of the vertical spacing used next to a layer made only of dummy nodes. For example,
     * a spacing of 70 at zoom 1 gives a gap of 14.
     */
    protected static final double DUMMY_LAYER_MULTIPLIER = .20;

    /**
     * Computes a centre x for each column from the widest node in that column, and a centre y for
     * each layer from the tallest node in that layer. Each node is then placed so its own box is
     * centred there and is added to lNodeC. With transpose, the measures are swapped first and the
     * two coordinates are swapped when set, so layers run from left to right.
     */
    protected void transformBoardToCoords(Board b, LayoutNodeContainer lNodeC, boolean transpose)
    {
        // Column and row sizes use the full width and full height measures. Placing each node
        // inside its cell below uses the plain width and height instead.
        int widthMeasure = NodeDesc.MEASUREMENT_FULL_WIDTH;
        int heightMeasure = NodeDesc.MEASUREMENT_FULL_HEIGHT;
        if (transpose)
        {
            heightMeasure = NodeDesc.MEASUREMENT_FULL_WIDTH;
            widthMeasure = NodeDesc.MEASUREMENT_FULL_HEIGHT;
        }
        int numRows = b.getLayerCount();
        // The column count comes from getMaxGridIndex, which is the highest occupied grid index in
        // any layer, so maxColWidth and columnXCoords have exactly that many slots plus one.
        int numColumns = b.getMaxGridIndex() + 1;

        double[] maxColWidth = new double[numColumns]; // max width of a column.
        double[] maxRowHeight = new double[numRows]; // max height of a row.
        // Has one slot more than there are layers, so the lookahead dummyLayer[i+1] in the height
        // loop stays in range for the last layer.
        boolean[] dummyLayer = new boolean[numRows+1]; // whether a layer holds only dummy nodes
        int gridIdx;
        int layerIdx;
        double measure;
        BoardNode bn;
        Iterator layerIter;
        // layerIdx counts iterations, so it follows the current list order, including any reversal
        // done before this call.
        for (layerIdx = (-1), layerIter = b.layerIterator(); layerIter.hasNext();)
        {            
            Layer layer = (Layer) layerIter.next(); 
            layerIdx++;
            dummyLayer[layerIdx] = isAllDummyNodes(layer);
            for (IntIterator gridIdxIter = layer.getGridIndexIter(); gridIdxIter.hasNext();)
            {
                gridIdx = gridIdxIter.next();
                bn = (BoardNode) layer.getNodeForIndex(gridIdx);               

                // The largest full width in each column and the largest full height in each layer
                // decide the cell sizes, all measured at the current zoom factor.
                measure = bn.getNodeDesc().getMeasurement(widthMeasure, zoomFactor, Boolean.FALSE);
                if (measure > maxColWidth[gridIdx])
                {
                    maxColWidth[gridIdx] = measure;
                }
                measure = bn.getNodeDesc().getMeasurement(heightMeasure, zoomFactor, Boolean.FALSE);

                if (measure > maxRowHeight[layerIdx])
                {
                    maxRowHeight[layerIdx] = measure;
                }
            }                
        }
            
        dummyLayer[numRows] = false;  // the slot past the last layer is never a dummy layer.
        
        //////////////////////
        ///    Height    /////
        //////////////////////

        double[] columnXCoords = new double[numColumns];
        double[] rowYCoords = new double[numRows];
        double yCoord; // the current y position in the drawing area
        double xCoord; // the current x position in the drawing area

        yCoord = 0;
        xCoord = 0;
        // Both spacings are scaled by zoom just as the node measures are, so gaps and nodes grow
        // and shrink together.
        double vertSpacing = layoutD.getVertLevelSpacing() * zoomFactor;
        double horzSpacing = layoutD.getHorzLevelSpacing() * zoomFactor;
        double dummyMultiplier = 1.0;
        int consecutiveDummyLayers = 0;
        // Each row centre is the running y plus half the row height. The gap after a row shrinks
        // by DUMMY_LAYER_MULTIPLIER when that row or the next one holds only dummies. Example at
        // zoom 1 with spacing 70: rows of height 40 and 20 give centres 20 and 20 + 20 + 70 + 10 =
        // 120.
        for (int i = 0; i < numRows; i++)
        {
            // halfMeasure is used to have the y value be the middle of the row
            // rather than its top.
            double halfMeasure = maxRowHeight[i] / 2.0;
            yCoord += halfMeasure;
            rowYCoords[i] = yCoord;

            // For the last layer the lookahead reads the extra slot, which is set false, so only a
            // real following dummy layer shrinks the gap.
            if (dummyLayer[i] || dummyLayer[i+1])
                dummyMultiplier = DUMMY_LAYER_MULTIPLIER;
            else
                dummyMultiplier = 1.0;

            yCoord += halfMeasure + (dummyMultiplier * vertSpacing);
        }
            //////////////////////
            ///   Width        ///
            //////////////////////

        for (int i = 0; i < numColumns; i++)
        {
            // Columns use the same centring as rows, but always with the full horizontal spacing.
            // A column with no node has width 0 yet still adds a spacing. For example, widths 50,
            // 0 and 30 with spacing 70 give centres 25, 120 and 205.
            double halfMeasure = maxColWidth[i] / 2.0;
            xCoord += halfMeasure;
            columnXCoords[i] = xCoord;
            xCoord += halfMeasure + horzSpacing;
        }
        
        //////////////////////
        ///     node        ///
        //////////////////////

        for (layerIdx = (-1), layerIter = b.layerIterator(); layerIter.hasNext();)
        {
            Layer layer = (Layer) layerIter.next(); 
            layerIdx++;
            for (IntIterator gridIdxIter = layer.getGridIndexIter(); gridIdxIter.hasNext();)
            {
                gridIdx = gridIdxIter.next();
                bn = (BoardNode) layer.getNodeForIndex(gridIdx);              

                // Measurements 0 and 4 swap under transpose like the width and height measures
                // chosen above, and node coordinates are corner positions found by subtracting
                // half of each measure from the centre.
                double halfMeasure = bn.getNodeDesc().getMeasurement(transpose ? NodeDesc.MEASUREMENT_HEIGHT : NodeDesc.MEASUREMENT_WIDTH, zoomFactor, Boolean.FALSE);
                halfMeasure /= 2.0;
                // Example: a column centre of 120 and a node width of 40 give x = 100, so a narrow
                // node sits centred in a wider column.
                xCoord = columnXCoords[gridIdx] - halfMeasure;
                
                halfMeasure = bn.getNodeDesc().getMeasurement(transpose ? NodeDesc.MEASUREMENT_WIDTH : NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, Boolean.FALSE);
                halfMeasure /= 2.0;
                yCoord = rowYCoords[layerIdx] - halfMeasure;

                if (transpose)
                {
                    // The row position becomes x and the column position becomes y, turning layers
                    // into vertical columns.
                    bn.setCoords(yCoord, xCoord);
                }
                else
                {
                    bn.setCoords(xCoord, yCoord);
                }
                // Copies the board's dummy flag into the LayoutNode state through the setDummy
                // overload that takes a boolean.
                bn.setDummy(bn.isDummy);
                // Nodes enter the container only here, layer by layer in the current list order.
                lNodeC.addLayoutNode(bn);
            }
        }
    }

    /**
     * True when every node in the layer is a dummy. A layer with no nodes also counts as all
     * dummies.
     */
    protected boolean isAllDummyNodes(Layer layer)
    {
        for (Iterator nodeIter = layer.getNodeIter();
                        nodeIter.hasNext();)
        {
            BoardNode bn = (BoardNode) nodeIter.next();
            if (!bn.isDummy)
                return false;
        }
        return true;
    }
    
    
    /**
     * Returns the highest occupied grid index over all layers, or -1 for a board with no nodes;
     * this is the same value Board.getMaxGridIndex computes.
     */
    protected int getBoardWidth(Board b)
    {
        int largestWidth = (-1);
        if (b.layers == null)
            return largestWidth;
        
        for (int i = 0; i < b.layers.size(); i++)
        {
            Layer l = (Layer) b.layers.elementAt(i);
            for (IntIterator iter = l.getGridIndexIter(); iter.hasNext();)
            {
                int gridIdx = iter.next();
                if (gridIdx > largestWidth)
                    largestWidth = gridIdx;
            }
        }
        
        return largestWidth;
    }
        
    /**
     * Each layer is rebuilt with length maxGridIndex + 1, and the node at column c moves to
     * maxGridIndex - c, so all layers mirror around one shared axis. For example, with a maximum
     * of 4, a node at column 1 moves to column 3. BoardNode.gridIndex keeps its old value.
     */
    protected void rightToLeftTransform(Board b)
    {
        if (b.layers == null)
            return;
        
        int maxGridIdx = b.getMaxGridIndex();
        
        for (int i = 0; i < b.layers.size(); i++)
        {
            Layer l = (Layer) b.layers.elementAt(i);
            l.reverseLayer(maxGridIdx);
        }
    }
    
    /**
     * Nodes are copied into a list first because insertDummyNodes adds layers while the loop runs.
     * Each node's layer index is read on its own turn, after earlier insertions may have shifted
     * it.
     */
    protected void handleDummies(LayoutNodeContainer lNodeC, Board b, NodeContainer nc)
    {
        Vector boardNodes = new Vector();
        Iterator nodeIter;
        if (b.layers != null)
        {
            for (int i = 0; i < b.layers.size(); i++)
            {
                Layer l = (Layer) b.layers.elementAt(i);
                for (nodeIter = l.getNodeIter(); nodeIter.hasNext();)
                    boardNodes.add(nodeIter.next());
            }
        }
       
       for (int j = 0; j < boardNodes.size(); j++)
       {
            BoardNode bn = (BoardNode) boardNodes.elementAt(j);
            Vector bnLinkNodes;
            int layerIdx = bn.getLayerIndex();
            // Only outgoing links to nodes in the same layer that are not in an adjacent column
            // are rerouted. A link to a direct neighbour stays as it is drawn.
            if (hasSameLayerConnection(bn, b, layerIdx, nc))
            {
                bnLinkNodes = findConnectingNodes(bn, b, layerIdx, nc);
                insertDummyNodes(lNodeC, nc, bn, bnLinkNodes, b, layerIdx);
            }
        }
    }
    
    /**
     * Checks only the node's outgoing links against the layer it currently sits in. The column
     * test is the same one findConnectingNodes uses, so a true result here means that method
     * returns a non-null vector.
     */
    protected boolean hasSameLayerConnection(BoardNode bn, Board b, int layerIndex, NodeContainer nc)
    {
        int node_gridIdx = bn.getGridIndex();
        Enumeration linksOutEnum = nc.getVizLinksOut(bn.getVizId());
        while (linksOutEnum.hasMoreElements())
        {
            // linkInfo[0] is the target vizId of an outgoing link and linkInfo[1] is the Link
            // itself, as findConnectingNodes reads it.
            Object[] linkInfo = (Object[]) linksOutEnum.nextElement();
            Object linkVizId = linkInfo[0];
            if (isInLayer(b, layerIndex, linkVizId))
            {
                int link_gridIdx = getBoardNode(b, layerIndex, linkVizId).getGridIndex();
                if (((node_gridIdx + 1) != link_gridIdx) &&
                    ((node_gridIdx - 1) != link_gridIdx))
                    return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of one layer; returns null when the vizId is not in it. layerIndex must name an
     * existing layer.
     */
    protected BoardNode getBoardNode(Board b, int layerIndex, Object vizId)
    {
        Layer l = (Layer) b.layers.elementAt(layerIndex);
        for (Iterator nodeIter = l.getNodeIter(); nodeIter.hasNext();)
        {
            BoardNode bn = (BoardNode) nodeIter.next();
            if (vizId.equals(bn.getVizId()))
               return bn;
        }
        return null;
    }
    
    /**
     * Same scan as getBoardNode, reduced to a yes or no answer.
     */
    protected boolean isInLayer(Board b, int layerIndex, Object vizId)
    {
        boolean retVal = false;
        Layer l = (Layer) b.layers.elementAt(layerIndex);
        for (Iterator nodeIter = l.getNodeIter(); nodeIter.hasNext();)
        {
            BoardNode bn = (BoardNode) nodeIter.next();
            if (vizId.equals(bn.getVizId()))
            {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
    
     /**
      * Pairs each qualifying Link with the BoardNode it reaches. Returns null when no link
      * qualifies; handleDummies avoids that case by testing hasSameLayerConnection first.
      */
     protected Vector findConnectingNodes(BoardNode bn, Board b, 
        int layerIndex, NodeContainer nc)
    {
        Vector linkNodeVect = null;
        int node_gridIdx = bn.getGridIndex();
        Enumeration linksOutEnum = nc.getVizLinksOut(bn.getVizId());
        while (linksOutEnum.hasMoreElements())
        {
            Object[] linkInfo = (Object[]) linksOutEnum.nextElement();
            Object linkVizId = linkInfo[0];
            if (isInLayer(b, layerIndex, linkVizId))
            {
                BoardNode linkNode = getBoardNode(b, layerIndex, linkVizId);
                int link_gridIdx = linkNode.getGridIndex();
                if (((node_gridIdx + 1) != link_gridIdx) &&
                         ((node_gridIdx - 1) != link_gridIdx))
                {
                    LinkBoardNode linkBoardNode = new LinkBoardNode((Link) linkInfo[1],
                                            linkNode);
                    if (linkNodeVect == null)
                        linkNodeVect = new Vector();
                    linkNodeVect.add(linkBoardNode); 
                }
            }            
        }
        return linkNodeVect;
    }
    
    /**
     * A rerouted link together with the board node at its far end.
     */
    protected class LinkBoardNode
    {
        Link link = null;
        BoardNode node = null;
        
        LinkBoardNode(Link link, BoardNode bnode)
        {
            this.link = link;
            node = bnode;
        }
    }
    
     /**
      * For a node in layer 0 the new layer is inserted at index 0, above it; otherwise it goes
      * directly below the node's layer. In the new layer a source dummy sits under the node's
      * column and one dummy sits under each target's column. Each original link is turned into
      * node to source dummy, source dummy to target dummy, and target dummy to target.
      */
     protected void insertDummyNodes(LayoutNodeContainer lNodeC, NodeContainer nc, BoardNode bn, Vector bnLinkNodes, 
        Board b, int layerIndex)
    {
        if (layerIndex != 0)
            layerIndex++;
        // pushLayersDown increments the layer index of every node in the shifted layers, including
        // bn when the insert happens at index 0.
        b.pushLayersDown(layerIndex);

        BoardNode srcDummy = null;
        BoardNode dstDummy = null;

        // Every dummy is backed by the focus node's data node and gets a freshly generated vizId.
        Node rootDataNode = nc.getDataNodeByVizId(nc.getFocus());
        Layer layer = (Layer) b.layers.elementAt(layerIndex);
        
        srcDummy = new BoardNode(this, lNodeC, genVizId(), rootDataNode, false, layerIndex, bn.getGridIndex());
        srcDummy.setDummy();
        layer.putNodeInGrid(new Integer(bn.getGridIndex()), srcDummy);
        
        for (int i = 0; i < bnLinkNodes.size(); i++)
        {
            LinkBoardNode linkBoardNode = (LinkBoardNode) bnLinkNodes.elementAt(i);
            BoardNode destBn = linkBoardNode.node;
            Link link = linkBoardNode.link;
            
            dstDummy = new BoardNode(this, lNodeC, genVizId(), rootDataNode, false, layerIndex, destBn.getGridIndex());
            dstDummy.setDummy();
            layer.putNodeInGrid(new Integer(destBn.getGridIndex()), dstDummy);
            
            // The link from bn into the source dummy is added only once, with the first rerouted
            // link, and all later rerouted links start from the same source dummy.
            if (i == 0)
            {
                lNodeC.addVizLink(bn.getVizId(), srcDummy.getVizId(), link);
            }
            lNodeC.addVizLink(srcDummy.getVizId(), dstDummy.getVizId(), link);
            lNodeC.addVizLink(dstDummy.getVizId(), destBn.getVizId(), link);
            // The direct link from bn to the target is removed from the layout container, leaving
            // the routed chain through the two dummies in its place.
            lNodeC.deleteVizLink(bn.getVizId(), destBn.getVizId(), link);
        }
    }
    
    /**
     * Shared by all instances and never reset, so generated ids keep rising across runs: dummy$1,
     * dummy$2 and so on.
     */
    protected static int dummyVizId = 0;

    protected synchronized Object genVizId()
    {
         dummyVizId++;
        return "dummy$" + dummyVizId;
    }
 
    /**
     * Returns the grid index of vId in the first layer that holds it, or -1 when it is not on the
     * board.
     */
    protected int findColumn(Board b, Object vId)
    {
        int columnIndex;
        for (int i=0; i < b.layers.size(); i++)
        {
            Layer l = (Layer) b.layers.elementAt(i);
            for (IntIterator iter = l.getGridIndexIter(); iter.hasNext();)
            {
                columnIndex = iter.next();
                Object v = ((BoardNode) l.getNodeForIndex(columnIndex)).getVizId();
                if (vId.equals(v))  return columnIndex;
            }
        }
        return (-1);
    }

    protected static final boolean LONGEST_OF_SHORTEST = false;
    protected static final int NUMBER_OF_PATHS_TO_SAVE = -1;
    protected static final boolean COMPUTE_VALUE = true;

    
   /**
    * Targets of the node's outgoing links, in link order; a target reached by two links appears
    * twice. Returns null, not an empty vector, when there are no outgoing links.
    */
   protected Vector getNeighbors(Object vizId, NodeContainer nc)
    {
        Vector v = null;
        Enumeration linksOutEnum = nc.getVizLinksOut(vizId);
        while (linksOutEnum.hasMoreElements())
        {
            Object[] linkInfo = (Object[]) linksOutEnum.nextElement();
            Object linkVizId = linkInfo[0];
            if (v == null)
            {
                v = new Vector();
            }
            v.add(linkVizId);
        }
        return v;
    }

    /**
     * The layered grid, with layers ordered top to bottom. pushLayersDown keeps each BoardNode's
     * layerIndex equal to its layer's position in this list, but the mirror and reverse steps
     * change positions without touching those fields.
     */
    protected class Board
    {
        protected Vector layers = new Vector();  // a collection of layers

        /**
         * Debug dump of every layer and its occupied columns to standard output.
         */
        protected void _print()
        {
            if (layers == null)
               System.out.println("Board._print(): layers is null");
            else
            {
               System.out.println("Board._print(): layers.size() = " + layers.size());
               for (int i = 0; i < layers.size(); i++)
               {
                  Object l = layers.elementAt(i);
                  System.out.println("  layers[" + i + "]: " + l);
                  ((Layer)l)._print();
               }
            }
        }
        
        /**
         * Swaps layers pairwise from both ends toward the middle. For example, five layers swap 0
         * with 4 and 1 with 3, while 2 stays.
         */
        public void reverseOrderOfLayers()
        {
                if (layers == null)
                        return;

                int j = layers.size()-1;
                for (int i=0; i < j; i++, j--) {
                   Layer tmp = (Layer) layers.elementAt(i);
                   layers.setElementAt(layers.elementAt(j), i);
                   layers.setElementAt(tmp, j);
                }
        }

        /**
         * Live iterator over the layer list, in the list's current order.
         */
        protected Iterator layerIterator()
        {
            return layers.iterator();
        }
        

        /**
         * Returns -1 for a board without nodes.
         */
        protected int getMaxGridIndex()
        {
            int max = (-1);
            for (Iterator layerIter = layers.iterator();
                 layerIter.hasNext();)
            {
                Layer layer = (Layer) layerIter.next();
                // This uses the highest occupied index, so a sparse layer with nodes at 0 and 7
                // reports 7 here.
                for (IntIterator gridIter = layer.getGridIndexIter(); gridIter.hasNext();)
                    max = Math.max(gridIter.next(), max);
            }
            return max;
        }

        
        protected int getLayerCount()
        {
            return layers.size();
        }
        
         /////////////////////////////////////
        // Figure out how much room do we   //
        //  have in a layer where you find  // 
        // a VizId                          //

        protected int findRightSpaceAvailable(Object vizId, int layerIndex)
        {
           // Returns -1 when no grid index is beyond the start index.
           int min = (-1);
           // Works in two passes. The first finds the column of vizId; the second takes the
           // smallest distance from that column to any occupied column further right. For example,
           // vizId at 2 with other nodes at 0, 5 and 7 gives 3.
           Layer layer = (Layer) layers.elementAt(layerIndex);
           IntIterator iter = layer.getGridIndexIter();
           
           int index = 0;
           while (iter.hasNext())
           {
                index = iter.next();
                // This compares the vizId with the BoardNode's vizId, so index ends as the grid
                // index of the node.
                if (vizId.equals(((BoardNode) layer.getNodeForIndex(index)).getVizId())) break;
           }
           iter = layer.getGridIndexIter();
           while (iter.hasNext())
           {
                int curIdx = iter.next();
                // Distances are measured from the found index; the found slot itself is skipped.
                if (curIdx <= index) continue;

                if (min == -1)
                        min = curIdx - index;

                else {
                     curIdx -= index;
                     min = Math.min(min, curIdx);
                }
          }
          return min;           
        }
        
        /**
         * Tests only the slot at gridIndex itself. A layer index past the end of the board counts
         * as free.
         */
        protected boolean isLeftOccupied(int layerIndex, int gridIndex)
        {
            if (layers == null)
                return false;

            if (layerIndex >= layers.size())
                return false;

            Layer layer = (Layer) layers.elementAt(layerIndex);
            return (layer.getNodeForIndex(gridIndex) != null);            
        }

        /**
         * True when any of the length slots starting at gridIndex is taken. For example, gridIndex
         * 3 with length 2 checks columns 3 and 4. A length of 0 or a missing layer gives false.
         */
        protected boolean isRightOccupied(int layerIndex, int gridIndex, int length)
        {
           if (layers == null)
                        return false;
                
                if (layerIndex >= layers.size())
                        return false;

                Layer layer = (Layer) layers.elementAt(layerIndex);
                for (int idx = gridIndex; idx < (gridIndex + length); idx++)
                        if (layer.getNodeForIndex(idx) != null)
                                return true;
                
          return false;   
        }


        /////////////////////////////////
        ////////  Layer A //////////////
        ///////////////////////////////
        
        
        protected int populateLayerA(LayoutNodeContainer lNodeC, NodeContainer nc,
                Queue q, int layerIndex, int gridIndex,
                Vector vizIds, boolean isFirst)
        {
                // Places a row of vizIds from gridIndex rightward. If any needed slot is taken, an
                // empty layer is inserted just below and the row goes there instead; the recursion
                // then stops at once because the new layer is empty. Returns the index of the
                // layer actually used.
                int size = 0;
                if (vizIds != null)
                        size = vizIds.size();

                if (isRightOccupied(layerIndex, gridIndex, size)) {
                        pushLayersDown(layerIndex+1);

                        return populateLayerA(lNodeC, nc, q, layerIndex+1, gridIndex, vizIds, isFirst);
                }
                else {
                        fillUpLayerA(lNodeC, nc, q, layerIndex, gridIndex, vizIds, isFirst);
                        return layerIndex;
                }
        }

   
        /**
         * layerIndex may be at most layers.size(), in which case one new layer is appended. Only
         * the first node receives isFirst. Each node is enqueued unless isInQueue reports it
         * already queued.
         */
        protected void fillUpLayerA(LayoutNodeContainer lNodeC, NodeContainer nc, Queue q,
                                    int layerIndex, int gridIndex,Vector vizIds,
                                    boolean isFirst)
        {
                // The layer is added even when vizIds is null, so the index stays valid for later
                // placements.
                if (layers.size() <= layerIndex)
                        layers.add(new Layer());

                if (vizIds == null)
                        return;
                
                BoardNode bn = null;
                Layer layer = (Layer) layers.elementAt(layerIndex);
                Object vizId = vizIds.elementAt(0);
                bn = new BoardNode(FlowLayout.this, lNodeC, vizId,
                                   nc.getDataNodeByVizId(vizId), isFirst, layerIndex, gridIndex);
                layer.putNodeInGrid(new Integer(gridIndex), bn);

                 if (!q.isInQueue(bn))
                        q.enQueue(bn);
                gridIndex++;

                for (int i = 1; i < vizIds.size(); i++) {
                        vizId = vizIds.elementAt(i);
                        bn = new BoardNode(FlowLayout.this, lNodeC, vizId,
                                                        nc.getDataNodeByVizId(vizId), false, layerIndex, gridIndex);
                        layer.putNodeInGrid(new Integer(gridIndex), bn);
                        gridIndex++;

                        if (!q.isInQueue(bn))
                                q.enQueue(bn);
                }
        }

        /////////////////////////////////
        ////////  Layer B //////////////
        ///////////////////////////////
        
        protected void populateLayerB(LayoutNodeContainer lNodeC, Queue q, int layerIndex, int gridIndex,
                Object vizId, Node node, boolean isFirst)
        {
                // When the target slot is taken, an empty layer is inserted at layerIndex,
                // shifting the occupant and every layer below it down by one, and the node goes
                // into the new layer. Otherwise the node is placed directly.
                if (isLeftOccupied(layerIndex, gridIndex)) {
                        pushLayersDown(layerIndex);
                        fillUpLayerB(lNodeC, q, layerIndex, gridIndex, vizId, node, isFirst);
                }
                else if (isRightOccupied(layerIndex, gridIndex, 1)) {
                        populateLayerB(lNodeC, q, layerIndex+1, gridIndex, vizId, node, isFirst);
                }
                else
                        fillUpLayerB(lNodeC, q, layerIndex, gridIndex, vizId, node, isFirst);

        }
        
        /**
         * Like fillUpLayerA for a single node, but it enqueues without checking the queue first.
         * layerIndex must be at most layers.size().
         */
        protected void fillUpLayerB(LayoutNodeContainer lNodeC, Queue q, int layerIndex, int gridIndex,
                                    Object vizId, Node node, boolean isFirst)
        {
                if (layers.size() <= layerIndex)
                        layers.add(new Layer());

                Layer layer = (Layer) layers.elementAt(layerIndex);

                BoardNode bn = null;
                bn = new BoardNode(FlowLayout.this, lNodeC, vizId, node, isFirst, layerIndex, gridIndex);
                layer.putNodeInGrid(new Integer(gridIndex), bn);
                q.enQueue(bn);
        }



        /**
         * Inserts an empty layer at layerIndex and increments layerIndex on every node in the
         * shifted layers. layerIndex may equal layers.size(), which appends an empty layer at the
         * end.
         */
        protected void pushLayersDown(int layerIndex)
        {
                layers.add(layerIndex, new Layer());

                for (int i = layerIndex+1; i < layers.size(); i++) {
                        Layer layer = (Layer) layers.elementAt(i);
                        for (Iterator nodeIter = layer.getNodeIter(); nodeIter.hasNext();) {
                                BoardNode bn = (BoardNode) nodeIter.next();
                                bn.layerIndex++;
                        }
                }
        }
        
        
        /**
         * Counts, for each layer, the nodes reachable from vizId along outgoing links, and the
         * first layer with the highest count wins. Returns -1 only for an empty board; otherwise a
         * layer can win with a count of 0.
         */
        protected int findMaxConnectionLayer(Object vizId, NodeContainer nc)
        {
             int maxConnections = (-1);
             int maxLayer = (-1);
             int numConnections = 0;
             for (int i=0; i < layers.size(); i++)
             {
                  numConnections = 0;
                  Layer layer = (Layer) layers.elementAt(i);
                  for (Iterator nodeIter = layer.getNodeIter();
                        nodeIter.hasNext();)
                  {
                            BoardNode bn = (BoardNode) nodeIter.next();
                            if (isConnected(vizId, bn.getVizId(),nc))
                                numConnections++;
                  }
                  if (numConnections > maxConnections)
                  {
                      maxConnections = numConnections;
                      maxLayer = i;
                  }
             }
             return maxLayer;
        }
        
         /**
          * Finds the column span of the connected nodes in the layer above, then takes the first
          * free column in this order: inside the span, then leftward from just before the span
          * down to 0, then rightward past it with no bound. With a single column, the search runs
          * from that column leftward and then rightward. For example, connected nodes at 2 and 5,
          * with 2 and 3 taken, give column 4.
          */
         protected void insertNodeInlayer(LayoutNodeContainer lNodeC, Queue q, Object vizId, NodeContainer nc,
                    int layerIndex, Vector vizIdVect)
        {
                  ////////////////////////////////////////////////
                 // Find of the slot in layer max-min indicies //
                //////////////////////////////////////////////////
                 int[] minMaxArr = findMinMaxGridIndex(vizIdVect, layerIndex-1);
                 int min = minMaxArr[0];
                 int max = minMaxArr[1];
                 boolean inserted = false;
                 int i = (-1);
                  
                 // Creates as many layers as needed, so layerIndex may lie beyond the current end
                 // of the board.
                 while (layers.size() <= layerIndex)
                            layers.add(new Layer());

                 if (max - min >= 1)
                 { 
                    for (i=min; ((i <= max) && (!inserted)); i++)
                    {
                         if (isEmpty(layerIndex, i))
                         {
                           fillUpLayerB(lNodeC, q, layerIndex, i, vizId, nc.getDataNodeByVizId(vizId), true);
                           inserted = true;
                         }
                    }
                    for (i=min-1; ((i >= 0) && (!inserted)); i--)
                    {
                         if (isEmpty(layerIndex, i))
                         {
                           fillUpLayerB(lNodeC, q, layerIndex, i, vizId, nc.getDataNodeByVizId(vizId), true);
                           inserted = true;
                         }
                    }
                    // The loop ends because any column past the end of a layer's array reads as
                    // empty.
                    for (i=max+1; !inserted; i++)
                    {
                         if (isEmpty(layerIndex, i))
                         {
                           fillUpLayerB(lNodeC, q, layerIndex, i, vizId, nc.getDataNodeByVizId(vizId), true);
                           inserted = true;
                        }
                     }
                 }
                 else if (max == min)
                 {
                    // With a null vizIdVect both bounds are -1, so this loop does nothing and the
                    // scan below starts at column 0.
                    for (i=min; (i >= 0) && (!inserted); i--)
                    {
                         if (isEmpty(layerIndex, i))
                         {
                           fillUpLayerB(lNodeC, q, layerIndex, i, vizId, nc.getDataNodeByVizId(vizId), true);
                           inserted = true;
                        }
                    }
                    for (i=max+1; !inserted; i++)
                     {
                         if (isEmpty(layerIndex, i))
                         {
                            fillUpLayerB(lNodeC, q, layerIndex, i, vizId, nc.getDataNodeByVizId(vizId), true);
                            inserted = true;
                         }
                     }
                }
        }
         
   
       /**
        * layerIndex must name an existing layer. Columns past the layer's array count as empty.
        */
       protected boolean isEmpty(int layerIndex, int gridIndex)
        {
                Layer l = (Layer)layers.elementAt(layerIndex);
                if (l == null)
                        return true;
                else
                        return (l.getNodeForIndex(gridIndex) == null);
        }

        /**
         * Returns -1 when the layer does not exist or does not hold vizId.
         */
        protected int findGridIndex(Object vizId, int layerIndex)
        {
                if (layerIndex >= layers.size())
                        return (-1);

                Layer layer = (Layer) layers.elementAt(layerIndex);
                for (IntIterator gridIdxIter = layer.getGridIndexIter();
                     gridIdxIter.hasNext();)
                {
                        int gridIdx = gridIdxIter.next();

                        BoardNode bn = (BoardNode) layer.getNodeForIndex(gridIdx);
                        if (vizId.equals(bn.getVizId()))
                                return gridIdx;
                }

                return (-1);
        }

        /**
       * return the minimum and maximum grid indices
       * respectively.
       */
        protected int[] findMinMaxGridIndex(Vector vizIdVect, int layerIndex)
        {
                // Returns {min, max}; for example, nodes at 4, 1 and 6 give {1, 6}. A null vector
                // gives {-1, -1}.
                int min = (-1);
                int max = (-1);
                int[] retArr = new int[2];
                retArr[0] = (-1);
                retArr[1] = (-1);
                

                if (vizIdVect == null)
                        return retArr;
                
                for (int i=0; i < vizIdVect.size(); i++)
                {
                         int curr = findGridIndex(vizIdVect.elementAt(i), layerIndex);

                         if (min == (-1))
                              min = max =  curr;
                         else
                         {
                               if (curr < min)
                                  min = curr;
                                if (curr > max)
                                 max = curr;
                          }
                 }        

                 retArr = new int[2];
                 retArr[0] = min;
                 retArr[1] = max;
               return retArr;
           }
        
          /**
           * Returns the nodes of the given layer that vizId can reach along outgoing links, in
           * iteration order. Returns null when there are none or when the index is negative.
           */
          protected Vector findGridConnectivityVizIds(Object vizId, int layerIndex, NodeContainer nc)
        {
                if ((layerIndex < 0) || (layerIndex > layers.size())) return null;


                Vector vizIdVect = null;
                Layer layer = (Layer) layers.elementAt(layerIndex);
                for (Iterator nodeIter = layer.getNodeIter(); nodeIter.hasNext();)
                {
                        BoardNode bn = (BoardNode) nodeIter.next();
                        if (isConnected(vizId, bn.getVizId(), nc))
                            {
                                if (vizIdVect == null)
                                    vizIdVect = new Vector();
                              vizIdVect.add(bn.getVizId()); 
                        }                   
                }
                return vizIdVect;
        }
          
                

        // does vizId link out to a node already on the board.
        protected boolean connectsTo(Object vizId, NodeContainer nc)
        {  
                // collect the vizIds of all nodes on the board
                Set nodesInLayers = new HashSet();
                // The set is rebuilt on every call, so each call makes a pass over the whole
                // board.
                for (int i = 0; i < layers.size(); i++)
                {
                         Layer layer = (Layer) layers.elementAt(i);
                         for (Iterator nodeIter = layer.getNodeIter();
                                nodeIter.hasNext();)
                         {
                                 BoardNode bn = (BoardNode) nodeIter.next();
                                 nodesInLayers.add(bn.vizId);
                         }
                }
                 Enumeration linksOutEnum = nc.getVizLinksOut(vizId);
                 while (linksOutEnum.hasMoreElements())
                 {
                     Object[] linkInfo = (Object[]) linksOutEnum.nextElement();
                     Object linkVizId = linkInfo[0];
                     if (nodesInLayers.contains(linkVizId))
                           return true;
                 }

                return false;
        }
        
     
      /**
       * Breadth-first search along outgoing links from srcVizId, where the vector serves both as
       * the work list and as the visited set. The result is true only when dstVizId is reached in
       * one or more steps, so a node counts as connected to itself only through a cycle.
       */
      protected boolean isConnected( Object srcVizId, Object dstVizId, NodeContainer nc)
      {
        Vector tobeProcessed = new Vector();
        tobeProcessed.add(srcVizId);
        for (int i = 0; i < tobeProcessed.size(); i++)
        {
               Object vizId = tobeProcessed.elementAt(i);
               Enumeration linksOutEnum = nc.getVizLinksOut(vizId);
                while (linksOutEnum.hasMoreElements())
                 {
                     Object[] linkInfo = (Object[]) linksOutEnum.nextElement();
                     Object linkVizId = linkInfo[0];
                     if (linkVizId.equals(dstVizId))
                          return true;
                     if (!inQueue(linkVizId, tobeProcessed))
                         tobeProcessed.add(linkVizId);
                 }
        }
        return false;
      }
        
      /**
       * Linear equals scan of the vector.
       */
      protected boolean inQueue(Object vizId, Vector queue)
      {
        for (int i = 0; i < queue.size(); i++)
        {
            if (queue.elementAt(i).equals(vizId))
                    return true;
        }
        return false;
      }
    
        
        /**
         * Scans every node of every layer on each call.
         */
        protected boolean isInBoard(Object vizId)
        {
            boolean retVal = false;
            if (layers != null)
            {
                for (int i = 0; i < layers.size(); i++)
                {
                      Layer layer = (Layer) layers.elementAt(i);
                      for (Iterator boardNodeIter = layer.getNodeIter();
                                boardNodeIter.hasNext();)
                      {
                            BoardNode bn = (BoardNode) boardNodeIter.next();
                            if (vizId.equals(bn.getVizId()))
                                return true;
                      } 
                }
            }
            return retVal;
        }
    }
    
    /**
     * One row of the board, stored as an array indexed by grid column in which null means an empty
     * column. The array grows on demand and changes length otherwise only in reverseLayer.
     */
    protected class Layer
    {
        private static final int INITIAL_ARRAY_SIZE = 10;
        
        private Object[] nodeArr = new Object[INITIAL_ARRAY_SIZE];
        /**
         * Counts slots that went from empty to filled. Overwriting a filled slot leaves it
         * unchanged, and no method here lowers it.
         */
        private int nodeSize = 0;

        /**
         * maxGridIdx must be at least the highest occupied column; otherwise the target index goes
         * negative. nodeSize stays as it is, since the number of nodes does not change.
         */
        public void reverseLayer(int maxGridIdx)
        {
            Object[] newNodeArr = new Object[maxGridIdx + 1];
            
            for (int i=0; i<nodeArr.length; i++)
            {
                Object o = nodeArr[i];
                if (o != null)
                {
                    newNodeArr[maxGridIdx - i] = o;
                }
            }
            nodeArr = newNodeArr;
        }
        
        
        public Iterator getNodeIter()
        {
            return new NonNullArrayIterator(nodeArr);
        }
        
        /**
         * Callers treat every index this iterator yields as occupied and use the node there
         * without a null check.
         */
        public IntIterator getGridIndexIter()
        {
            return new NonNullArrayIndexIterator(nodeArr);
        }
        
        /**
         * Columns past the array read as empty; gridIdx must not be negative.
         */
        public Object getNodeForIndex(int gridIdx)
        {
            if (gridIdx < nodeArr.length)
                return nodeArr[gridIdx];
            else
                return null;
        }
        
        public void putNodeInGrid(int gridIdx, Object o)
        {
            if (gridIdx >= nodeArr.length)
            {
                // Grows the array enough to cover gridIdx with the same amount of room again. For
                // example, length 10 and gridIdx 12 give a new length of 16.
                int newSize = 2 * ((gridIdx - nodeArr.length) + 1) + nodeArr.length;
                Object[] newNodeArr = new Object[newSize];
                System.arraycopy(nodeArr,0, newNodeArr, 0, nodeArr.length);
                nodeArr = newNodeArr;
            }
            if (nodeArr[gridIdx] == null)
                nodeSize++;
            nodeArr[gridIdx] = o;
        }
        
        public Object getNodeForIndex(Integer gridIndex)
        {
                return getNodeForIndex(gridIndex.intValue());
        }

        public void putNodeInGrid(Integer gridIndex, Object o)
        {
                int gridIdx = gridIndex.intValue();
            putNodeInGrid(gridIdx, o);
        }

        public int getNodeSize()
        {
            return nodeSize;
        }

        /**
         * Returns the live array rather than a copy. setNodeArray replaces it and takes the given
         * count as is.
         */
        public Object[] getNodeArray()
        {
            return nodeArr;
        }

        public void setNodeArray(Object[] nodeArr, int nodeSize)
        {
            this.nodeArr = nodeArr;
            this.nodeSize = nodeSize;
        }


        protected void _print()
        {
            System.out.println("    Layer:");
            for (IntIterator gridIdxIter = getGridIndexIter(); gridIdxIter.hasNext();)
            {
                  int idx = gridIdxIter.next();
                  Object o = getNodeForIndex(idx);
                  System.out.println("      (" + idx + ") => " + o);
            }
        }
    }    
        
    /**
     * A LayoutNode plus its board position. layerIndex and gridIndex are set at creation, and
     * afterwards only pushLayersDown changes layerIndex.
     */
    protected static class BoardNode extends LayoutNode
    {
        protected Object vizId = null;
        protected Node node = null;
        /**
         * Set for nodes placed through fillUpLayerB. The main loop computes a further path only
         * for nodes carrying this flag.
         */
        protected boolean isFirstChildInNewLayer = false;
        protected int gridIndex = (-1);
        protected int layerIndex = (-1);
        protected boolean isDummy = false;
        
        public String toString()
        {
            return "BoardNode(dId=" + node.getDataId() +
                   ", vId=" + vizId +
                   ", 1stChild=" + isFirstChildInNewLayer +
                   ", gIdx=" + gridIndex +
                   ", lIdx=" + layerIndex +
                   ", isDummy=" + isDummy + ")";
        }
        
      
        /**
         * isDummy is what isAllDummyNodes reads and what transformBoardToCoords copies into the
         * LayoutNode state.
         */
        protected void setDummy()
        {
            isDummy = true;
        }
        
        protected BoardNode(FlowLayout outer,
                            LayoutNodeContainer lNodeC,
                            Object vId,
                            Node dataNode,
                            boolean isFirst,
                            int lI,
                            int gI)
        {
                super(lNodeC, dataNode, vId);
                vizId = vId;
                node = dataNode;
                isFirstChildInNewLayer = isFirst;
                layerIndex = lI;
                gridIndex = gI;
        }
        
        protected boolean isFirst()
        {  
                return isFirstChildInNewLayer;
        }
        
        public Object getVizId()
        {
            return vizId;
        }
        
        protected Node getNode()
        {
            return node;
        }

        protected int getLayerIndex()
        {
            return layerIndex;
        }
        
        protected int getGridIndex()
        {
            return gridIndex;
        }
    }
    
    
    /**
     * A list of vizIds plus a cached score, where value -1 means not yet computed. Every insert or
     * removal resets the score, so comparePaths recomputes it.
     */
    protected class Path
    {
        protected int size = (-1);
        protected int numberOfFowardCycles =0;
        protected int numberOfReverseCycles = 0; 
        protected Vector path = null;
        protected int value = (-1);
      

         protected Path(Vector path)
        {
            this.path = path;
        }
        
        protected void insertElementAt(Object vizId, int index)
        {
            path.insertElementAt(vizId, index);
            value = (-1);
        }

        protected void removeElementAt(int index)
        {
            path.removeElementAt(index);
            value = (-1);
        }

        protected int size()
        {
            return path.size();
        }

        protected Vector getPath()
        {
            return path;
        }
        
        protected int getValue()
        {
            return value;
        }
        
        protected void setValue(int value)
        {
            this.value = value;
        }
    }

    
      
     /**
      * Enumerates every maximal simple path from vizId through unplaced nodes, sorts them best
      * first and takes the top one. With a space limit, the best path starting at any unplaced
      * direct successor is also considered. It replaces the top path when both are longer than the
      * space, or when the top path fits, the alternative does not, and the alternative scores
      * higher. vizId is put in front of a chosen alternative and removed again before returning.
      */
     protected Vector computeLongestOptimalPath(Board b, Object vizId, NodeContainer nc, int rightSpacesAvailable)
        {
            Hashtable seenParents = new Hashtable();
            Vector allPaths = computeLongestPath(vizId, nc, seenParents, b);

            if (allPaths == null) return null;

            orderPaths(allPaths, nc, b);
            
            Path optimalPath = (Path) allPaths.elementAt(0);
            
            // with limited room to the right, a path starting at an unplaced
            // neighbor may be preferred over the overall optimal path
            if (rightSpacesAvailable != -1)
            {
                Hashtable neighbors = getNeighborVizIds(nc, vizId);
                Enumeration allNeighborsE = neighbors.keys();

                Path bestPath = null;
                while (allNeighborsE.hasMoreElements())
                {
                    Object nVizId = allNeighborsE.nextElement();
                    if (b.isInBoard(nVizId)) continue;
                    Hashtable ht = new Hashtable();
                    Vector tPaths = computeLongestPath(nVizId, nc, ht, b);
                    if (tPaths == null) continue;
                    orderPaths(tPaths, nc, b);
                    Path tOptimalPath = (Path) tPaths.elementAt(0);
                    if (bestPath == null)
                    {
                        bestPath = tOptimalPath;
                    } else
                    {
                        if (comparePaths(tOptimalPath, bestPath, nc, b) > 0)
                            bestPath = tOptimalPath;
                    }
                }

        
                if (bestPath != null)
                {
                    // Example with a space of 3: the top path [v,a,b,c,d] needs 4 columns, so an
                    // alternative [x,y,z,w] of size 4 is taken and becomes [v,x,y,z,w].
                    if (optimalPath.size()-1 > rightSpacesAvailable)
                    {
                        if (bestPath.size() > rightSpacesAvailable)
                        {
                            bestPath.insertElementAt(vizId,0);
                            
                            optimalPath = bestPath;
                        }
                    } else
                    {
                        if (bestPath.size() > rightSpacesAvailable)
                        {
                            if (comparePaths(bestPath, optimalPath, nc, b) > 0)
                            {
                                bestPath.insertElementAt(vizId, 0);
                               optimalPath = bestPath;
                            }
                        }
                    }
                }
            }
            // A one-element path holds only vizId and leaves nothing to place, so null is
            // returned. Otherwise [v, a, b] comes back as [a, b], and the Path object itself is
            // shortened.
            if (optimalPath.size() < 2)
            {
                return null;
            }
            optimalPath.removeElementAt(0);
            return optimalPath.getPath();
        }

        
        /**
         * For each position i, the first pass finds the farthest later node, at least two steps
         * on, that path[i] links out to; the second pass finds the farthest one that links into
         * path[i]. Every node from i to that position is marked. For example, in [A,B,C,D] a link
         * from D back to A marks all four nodes. Paths shorter than 2 mark nothing.
         */
        protected Hashtable getNodesInCycle(Path path, NodeContainer nc)
        {  
                int size = path.size();
                if (size < 2) return new Hashtable();

                Hashtable nodesInCycle = new Hashtable();
                Vector actualPath = path.getPath();
                for (int i = 0; i < (actualPath.size()-1); i++)
                {
                     Object startingVizId = actualPath.elementAt(i);
                     Hashtable neighbors = getNeighborVizIds(nc, startingVizId);
                     for (int j = (actualPath.size()-1); j > i+1; j--)
                     {
                          Object endingVizId = actualPath.elementAt(j);
                          if (neighbors.containsKey(endingVizId))
                          {
                                for (int k=i; k <= j; k++)
                                    nodesInCycle.put(actualPath.elementAt(k), "TRUE");
                               break;
                          }
                      }
                }
                
                for (int i = 0; i < (actualPath.size()-1); i++)
                {
                     Object startingVizId = actualPath.elementAt(i);
                     Hashtable neighbors = getNeighborVizIdsIn(nc, startingVizId);
                     for (int j = (actualPath.size()-1); j > i+1; j--)
                     {
                          Object endingVizId = actualPath.elementAt(j);
                          if (neighbors.containsKey(endingVizId))
                          {
                           for (int k=i; k <= j; k++)
                                    nodesInCycle.put(actualPath.elementAt(k), "TRUE");
                               break;
                          }
                      }
                }

                
                return nodesInCycle;                
        }
        
        
        
           /**
            * Set of out-neighbour vizIds stored as Hashtable keys; the values are only markers.
            */
           protected Hashtable getNeighborVizIds(NodeContainer nc, Object vizId)
        {
                Hashtable toRet = new Hashtable();
                
                 Enumeration linksOutEnum = nc.getVizLinksOut(vizId);
                 while (linksOutEnum.hasMoreElements())
                 {
                     Object[] linkInfo = (Object[]) linksOutEnum.nextElement();
                     toRet.put(linkInfo[0], "TRUE");
                 }
                return toRet;
        }
        
        
          /**
           * Same as getNeighborVizIds, taking the first element of each entry from getVizLinksIn.
           */
          protected Hashtable getNeighborVizIdsIn(NodeContainer nc, Object vizId)
        {
                Hashtable toRet = new Hashtable();
                
                 Enumeration linksInEnum = nc.getVizLinksIn(vizId);
                 while (linksInEnum.hasMoreElements())
                 {
                     Object[] linkInfo = (Object[]) linksInEnum.nextElement();
                     toRet.put(linkInfo[0], "TRUE");
                 }
                return toRet;
        }
        
        /**
         * Sorts in place, best first: each position i receives the best of the remaining paths,
         * swapping whenever comparePaths prefers a later one. Scores are cached on the Path
         * objects, so each path is scored once until it changes.
         */
        protected void orderPaths(Vector allPaths, NodeContainer nc, Board b) {
                Path bestPath = null;
                for (int i = 0; i < allPaths.size() ; i++) {
                        bestPath = (Path) allPaths.elementAt(i);
                        for (int j=i+1; j < allPaths.size(); j++) {
                                Path tPath = (Path) allPaths.elementAt(j);
                                if (comparePaths(tPath, bestPath, nc, b) > 0) {
                                        allPaths.setElementAt(tPath, i);
                                        allPaths.setElementAt(bestPath, j);
                                        bestPath = tPath;
                                }
                        }
                }
        }

        
        /**
         * Returns 1 when thisPath is preferred and -1 otherwise. A higher value wins and equal
         * values go to compareEqualPaths, so the result is never 0.
         */
        protected int comparePaths(Path thisPath, Path anotherPath, NodeContainer nc, Board b)
        {
            int thisPathValue = thisPath.getValue();
            int anotherPathValue = anotherPath.getValue();
            if (thisPathValue == (-1) )
            {
                thisPathValue = computePathValue(thisPath, nc, b);
                thisPath.setValue(thisPathValue);
            }
            if (anotherPathValue == (-1))
            {
                anotherPathValue = computePathValue(anotherPath,nc, b);
                anotherPath.setValue(anotherPathValue);
            }
            
            if (thisPathValue > anotherPathValue)
                    return 1;
            else if (thisPathValue == anotherPathValue) 
                    return compareEqualPaths(thisPath, anotherPath, nc);
            else
                    return (-1);
        }
    
             /*
               Breaks a tie between two paths of equal value: the shorter path wins;
               for equal lengths the first differing node with the smaller
               timestamp decides.
               @return:
                       -1: anotherPath is preferred
                        1: thisPath is preferred.
             */
            int compareEqualPaths(Path thisPath, Path anotherPath, NodeContainer nc)
            {
                    // Data nodes are compared by identity. When two equal-length paths differ,
                    // both nodes at the first difference must carry an Integer ds$timestamp
                    // attribute.
                    Vector tpath = thisPath.getPath();
                    Vector apath = anotherPath.getPath();
                
                    if (tpath.size() < apath.size()) return 1;
                    else  if (tpath.size() == apath.size())
                    {
                          for (int i = 0; i < tpath.size(); i++)
                           {
                                Node tnode = nc.getDataNodeByVizId(tpath.elementAt(i));
                                Node anode = nc.getDataNodeByVizId(apath.elementAt(i));
                       
                                if (tnode != anode)
                                {
                                    if (((Integer) tnode.getAttribute("ds$timestamp")).intValue() <
             ((Integer) anode.getAttribute("ds$timestamp")).intValue()) return 1;
                                 else  return (-1);
                             }
                        }
                      // all nodes equal
                      return 1;
                    }
                    else
                       return (-1);
            }
      
        
        // a node on a cycle of the path lowers the path's value if it links
        // to a node that is neither on the board nor on the path, or if its
        // cycle crosses another one
        protected int computePathValue(Path p, NodeContainer nc, Board b)
        {
                // Example: in [A,B,C] with a link from C back to A, all three nodes lie on a
                // cycle. If B also has an incoming link from an unplaced node outside the path,
                // the value is 3 - 1 = 2. Each node is deducted at most once, and paths shorter
                // than 2 score their length.
                int size = p.size();
                if (p.size() < 2) return size;

                Vector path = p.getPath();
                int numberToDeduct = 0;
 
                Hashtable nodesInCycle = getNodesInCycle(p, nc);
                for (int i = 0; i < path.size(); i++)
                {
                        boolean shouldDeduct = false;
                        Object vizId = path.elementAt(i);
                        Object nextVizId = null;

                        if (nodesInCycle.containsKey(vizId))
                        {
                                if ((i+1) < path.size())
                                        nextVizId = path.elementAt(i+1);

                                Hashtable linksInNodes = getNeighborVizIdsIn(nc, vizId);
                                Enumeration e = linksInNodes.keys();
                                while (e.hasMoreElements())
                                {
                                        Object tVizId = e.nextElement();
                                        if (!b.isInBoard(tVizId) && !isInPath(p, tVizId))
                                        {
                                                shouldDeduct = true;
                                                break;
                                        }
                                }                                        
                                if (shouldDeduct)
                                        numberToDeduct++;
                                else
                                {
                                        Hashtable linksOutNodes = getNeighborVizIds(nc, vizId);
                                        e = linksOutNodes.keys();
                                        while (e.hasMoreElements())
                                        {
                                                Object tVizId = e.nextElement();
                                                if (!b.isInBoard(tVizId) && !isInPath(p , tVizId))
                                                {
                                                        shouldDeduct = true;
                                                        break;
                                                } 
                                        }
                                        if (shouldDeduct)
                                        {
                                                numberToDeduct++;
                                                continue;
                                        }

                                        if (cycleIntersection(p, nc, b, vizId, i))
                                        {
                                                numberToDeduct++;
                                                continue;
                                        }
                                }
                        }
                }
                return size - numberToDeduct;
        }
        
        /**
         * Uses the {start, end} pairs from getAllCycles. It returns true when a pair touching
         * index is crossed by another pair that starts before it and ends strictly inside it. For
         * example, pairs {2,5} and {0,3} give true for index 2 or 5, but false for 0 or 3.
         */
        protected boolean cycleIntersection(Path p, NodeContainer nc, Board b, Object vizId, int index)
        {
            Vector v = getAllCycles(p,  nc);
            for (int i =0; i < v.size(); i++)
            {
                int[] aPath = (int[]) v.elementAt(i);
                if ((aPath[0] == index) ||  (aPath[1] == index))
                {
                    for (int j = 0; j < v.size(); j++)
                    {
                        int[] tempPath = (int[]) v.elementAt(j);
                        if ((tempPath[0] < aPath[0]) && 
                            (tempPath[1] > aPath[0]) &&
                            (tempPath[1] > aPath[0]) &&
                            (tempPath[1] < aPath[1]))
                         {   
                            return true;
                         } 
                    }
                }
            }
            return false;
        }

        /**
         * Runs the same two scans as getNodesInCycle but records each found pair of positions
         * instead of marking nodes, so one pair can appear once from each scan.
         */
        protected Vector getAllCycles(Path path, NodeContainer nc)
        {  
                int size = path.size();
                if (size < 2) new Vector();

                Vector actualPath = path.getPath();
                Vector allCycles = new Vector(); 
                for (int i = 0; i < (actualPath.size()-1); i++)
                {
                     Object startingVizId = actualPath.elementAt(i);
                     Hashtable neighbors = getNeighborVizIds(nc, startingVizId);
                     for (int j = (actualPath.size()-1); j > i+1; j--)
                     {
                          Object endingVizId = actualPath.elementAt(j);
                          if (neighbors.containsKey(endingVizId))
                          {
                              int[] aPath = new int[2];
                              aPath[0]= i;
                              aPath[1] = j;
                              allCycles.add(aPath);
                              break;
                          }
                      }
                }
                
                for (int i = 0; i < (actualPath.size()-1); i++)
                {
                     Object startingVizId = actualPath.elementAt(i);
                     Hashtable neighbors = getNeighborVizIdsIn(nc, startingVizId);
                     for (int j = (actualPath.size()-1); j > i+1; j--)
                     {
                          Object endingVizId = actualPath.elementAt(j);
                          if (neighbors.containsKey(endingVizId))
                          {
                              int[] aPath = new int[2];
                              aPath[0]= i;
                              aPath[1] = j;
                              allCycles.add(aPath);
                              break;
                          }
                     }
                }
                return allCycles;                
        }
 
        
        /**
         * Linear equals scan.
         */
        protected boolean isInPath(Path p, Object vizId)
        {
                boolean retVal = false;
                Vector path = p.getPath();
                for (int i = 0; i < path.size(); i++)
                {
                        if (vizId.equals(path.elementAt(i)))
                                return true;
                }
                return retVal;
        }
          
          
        /**
         * Depth-first enumeration along outgoing links. A successor is followed only when it is
         * off the board and not already on the current branch, which a per-branch copy of
         * seenParents tracks. With no such successor the result is [vizId]; otherwise vizId goes
         * in front of every path returned from below. For example, with links A to B, A to C and B
         * to C, A gives [A,B,C] and [A,C].
         */
        protected Vector computeLongestPath(Object vizId, NodeContainer nc, Hashtable seenParents, Board b)
        {
                Vector allPaths = null;
                boolean terminalNode = true;
                Hashtable mySeenParents = new Hashtable(seenParents);
                mySeenParents.put(vizId, vizId);

                Enumeration linksOutEnum = nc.getVizLinksOut(vizId);
                while (linksOutEnum.hasMoreElements())
                {
                         Object[] linkInfo = (Object[]) linksOutEnum.nextElement();
                         Object linkVizId = linkInfo[0];
                         terminalNode = false;
                         if (!mySeenParents.containsKey(linkVizId) && !b.isInBoard(linkVizId))
                         {
                                Vector tempLongestPath = computeLongestPath(linkVizId, nc, mySeenParents, b);
                                if (tempLongestPath != null)
                                {
                                        if (allPaths == null)
                                        {
                                              allPaths = new Vector();
                                        }
                                        for (int i = 0; i < tempLongestPath.size(); i++)
                                             allPaths.add(tempLongestPath.elementAt(i));
                                 }
                          }
                 }
                Vector pathsToReturn = new Vector();

                if (allPaths == null) {
                        Vector pathNodes = new Vector();
                        pathNodes.add(vizId);
                        Path p = new Path(pathNodes);
                        pathsToReturn.add(p);
                }
                else  {
                    for (int i=0; i < allPaths.size(); i++)
                      {
                          Path aPath = (Path) allPaths.elementAt(i);
                          aPath.insertElementAt(vizId, 0);
                     }
                     pathsToReturn = allPaths;
                  }
                return pathsToReturn;
        }
        
           /**
            * The style is a bit set of three flags: mirror each layer, reverse the layer order,
            * and transpose. Each vertical style combines transpose with the horizontal flips that
            * land on the wanted corner after the axes are swapped. For example,
            * VERTICAL_FROM_TOPRIGHT reverses the layer order, and transpose turns that into right
            * to left.
            */
           public static class FlowLayoutDesc extends LayoutDesc
           {
               /**
                * Starts at horizontal from the top left, with north-west alignment.
                */
               protected FlowLayoutDesc()
               {
                   setLayoutStyle(HORIZONTAL_FROM_TOPLEFT);
               }
              /**
               * Default gaps between layers and between columns, before zoom is applied.
               */
              protected int vertSpacing = 70;
              protected int horzSpacing = 70;
             protected int layoutStyle;
              protected final static byte ORIENT_LEFT_TO_RIGHT_TRANSFORM = 1;  // mirrors each layer horizontally
              protected final static byte ORIENT_TOP_TO_BOTTOM_TRANSFORM = 2;   // reverse the order of all layers.
              protected final static byte ORIENT_NEEDS_TRANSPOSED = 4;
              
              public final static int HORIZONTAL_FROM_TOPLEFT = 0;
              public final static int HORIZONTAL_FROM_TOPRIGHT = 
                                   ORIENT_LEFT_TO_RIGHT_TRANSFORM;
              public final static int HORIZONTAL_FROM_BOTTOMLEFT = 
                          ORIENT_TOP_TO_BOTTOM_TRANSFORM;
              public final static int HORIZONTAL_FROM_BOTTOMRIGHT =
                          ORIENT_LEFT_TO_RIGHT_TRANSFORM | ORIENT_TOP_TO_BOTTOM_TRANSFORM;

              public final static int VERTICAL_FROM_TOPLEFT = 
                             (HORIZONTAL_FROM_TOPLEFT | ORIENT_NEEDS_TRANSPOSED);
              public final static int VERTICAL_FROM_TOPRIGHT = 
                             (HORIZONTAL_FROM_BOTTOMLEFT | ORIENT_NEEDS_TRANSPOSED);
              public final static int VERTICAL_FROM_BOTTOMLEFT = 
                              (HORIZONTAL_FROM_TOPRIGHT | ORIENT_NEEDS_TRANSPOSED);
              public final static int VERTICAL_FROM_BOTTOMRIGHT = 
                             (HORIZONTAL_FROM_BOTTOMRIGHT | ORIENT_NEEDS_TRANSPOSED);
       
              
             
              public int getLayoutStyle() {
                    return layoutStyle;
            }

            /**
             * Only the eight named styles are accepted, each setting its matching corner
             * alignment. Any other value leaves both the style and the alignment unchanged.
             */
            public void setLayoutStyle(int layoutStyle) {
               switch(layoutStyle) {
                case HORIZONTAL_FROM_TOPLEFT:
                case VERTICAL_FROM_TOPLEFT:
                        this.layoutStyle = layoutStyle;
                        setAlignment(LayoutDesc.ALIGN_NORTHWEST);
                break;
                case HORIZONTAL_FROM_TOPRIGHT:
                case VERTICAL_FROM_TOPRIGHT:
                        this.layoutStyle = layoutStyle;
                        setAlignment(LayoutDesc.ALIGN_NORTHEAST);
                 break;
                case HORIZONTAL_FROM_BOTTOMLEFT:
                case VERTICAL_FROM_BOTTOMLEFT:
                       this.layoutStyle = layoutStyle;
                    setAlignment(LayoutDesc.ALIGN_SOUTHWEST);
                break;
                case HORIZONTAL_FROM_BOTTOMRIGHT:
               case VERTICAL_FROM_BOTTOMRIGHT:
                this.layoutStyle = layoutStyle;
                     setAlignment(LayoutDesc.ALIGN_SOUTHEAST);
                 break;
                default:
                 break;
               }
            }

              /**
               * Negative values are ignored here, while setVertLevelSpacing stores any value it is
               * given.
               */
              public void setHorzLevelSpacing( int horzSpacing )
              {
                  if( horzSpacing >= 0 )
                      this.horzSpacing = horzSpacing;
              }

              public int getHorzLevelSpacing()
              {
                 return horzSpacing;             
              }

              public void setVertLevelSpacing( int vertSpacing )
              {
                  this.vertSpacing = vertSpacing;
              }

              public int getVertLevelSpacing()
              {
                  return vertSpacing;
              }
          }
    
 }  

        // vim: tabstop=4 expandtab shiftwidth=4
