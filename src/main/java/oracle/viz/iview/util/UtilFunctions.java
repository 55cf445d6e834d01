/*
 * Static helpers that copy an Enumeration into a set, replace substrings, print stack traces,
 * memory use and NodeContainer contents to standard out, convert angles, flatten AttributedString
 * text, pick a node label, and choose where a link attaches to its source and destination nodes.
 * The class keeps no fields, so each method works only from its arguments. getDynSrcLocation and
 * getDynDestLocation inspect the topology's layout manager first, then node attributes, and share
 * nodeHasBox to treat borderless node styles differently; when no special rule applies they fall
 * back to the location stored on the link itself.
 */
package oracle.viz.iview.util;

import java.io.PrintStream;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.layout.BusLayout;
import oracle.viz.iview.layout.HierarchicalLayout;
import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LabelAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Node;

public class UtilFunctions
{

    /**
     * Copies each remaining element into a new HashSet, so duplicates collapse to one entry; a
     * null enumeration gives an empty set instead of an exception.
     */
    static public Set getSetFromEnum(Enumeration setEnum)
    {
        Set set = new HashSet();

        if (setEnum != null)
        {
            // note:  setEnum is consumed by the nextElement() calls

            while (setEnum.hasMoreElements())
            {
                set.add(setEnum.nextElement());
            }
        }

        return set;
    }

    /**
     * Replace the pattern in the original with the given replacement.
     * 
     * @param original original string
     * @param pattern search pattern
     * @param replace replacement string
     * @return a String with all instances of pattern replaced by replacement
     */
    public static String patternReplace(String original, String pattern, String replace)
    {
        // An empty pattern returns the original unchanged, because indexOf("") matches at every
        // index and the loop below would never end.
        if ((original == null) || (pattern == null) || (replace == null) || (pattern.length() == 0))
        {
            return original;
        }

        StringBuffer retstring= new StringBuffer(original);
        int patlen= pattern.length();

        // Resuming the search at idx + replace.length() skips the text just inserted, so a
        // replacement containing the pattern is not rescanned; e.g. "aaa" with pattern "a" and
        // replacement "aa" gives "aaaaaa" after three replacements.
        for(int idx= retstring.toString().indexOf(pattern);idx != -1; idx= retstring.toString().indexOf(pattern, idx + replace.length()))
        {
            retstring.replace(idx, idx + patlen, replace);
        }

        return retstring.toString();
    }

    /**
     * Print the stack trace to standard out.  Useful when you want to see how
     * you got to this part of the code. 
     */
    public static void printStackTrace()
    {
        printStackTrace(System.out);
    }

    public static void printStackTrace(PrintStream stream)
    {
        // The Throwable records the stack at this point, so the printed trace starts with this
        // method (and the no-argument overload when it was used) before reaching the caller.
        Throwable t= new Throwable();
        t.fillInStackTrace();
        t.printStackTrace(stream);
    }

    public static long memUsedK()
    { 
        // Heap in use is total minus free memory, divided by 1024 and truncated; e.g. 2,500,000
        // bytes gives 2441.
        return((Runtime.getRuntime().totalMemory() -
                Runtime.getRuntime().freeMemory()) / 1024);
    }
    public static void reportMemory(String s)
    {
        System.out.print("***** " + s + ": ");
        System.out.print(memUsedK());
        System.out.println(" K");
    }

    public static void printNodeContainer(NodeContainer nodeC, String header, boolean printLinks)
    {
        // Prints outgoing links only.
        printNodeContainer(nodeC, header, printLinks, false);
    }

    public static void printNodeContainer(NodeContainer nodeC, String header, boolean printLinksOut, boolean printLinksIn)
    {
        // At most this many link ids go on one row; the counter i wraps modulo this value and each
        // wrap ends the row, so the next link starts a new row with the OUT or IN prefix again.
        int nodesPerLine= 5;

        System.out.println(header);
        System.out.println("  focus = '" + nodeC.getFocus() + "'");
        System.out.println("  depth = '" + nodeC.getDepth() + "'");
        System.out.println("  Nodes:");

        Enumeration vizIdEnum= nodeC.getVizIdEnumeration();

        while (vizIdEnum.hasMoreElements())
        {
            Object vizId= vizIdEnum.nextElement();
            // Each vizId is expected to map to a data node; a missing one makes the getDataId call
            // below throw.
            Node node= nodeC.getDataNodeByVizId(vizId);
            System.out.println("     vizId='" + vizId + "', dataId='" + node.getDataId() + "'");

            if (printLinksOut)
            {
                Enumeration linkEnum= nodeC.getVizLinksOut(vizId);
                int i= 0;

                while (linkEnum.hasMoreElements())
                {
                    Object[] linkInfo= (Object[]) linkEnum.nextElement();

                    if (i == 0)
                    {
                        System.out.print(" OUT   ");
                    }
                    else
                    {
                        System.out.print(", ");
                    }

                    // Only the first element of each link record is printed.
                    System.out.print("'" + linkInfo[0] + "'");
                    i= (i+1) % nodesPerLine;

                    if (i == 0)
                    {
                        System.out.println("");
                    }
                }

                // Ends a partly filled row; with exactly five links i is already 0 because the row
                // ended inside the loop, so no blank line is added.
                if (i > 0) System.out.println("");
            }

            if (printLinksIn)
            {
                Enumeration linkEnum= nodeC.getVizLinksIn(vizId);
                int i= 0;

                while (linkEnum.hasMoreElements())
                {
                    Object[] linkInfo= (Object[]) linkEnum.nextElement();

                    if (i == 0)
                    {
                        System.out.print(" IN    ");
                    }
                    else
                    {
                        System.out.print(", ");
                    }

                    System.out.print("'" + linkInfo[0] + "'");
                    i= (i+1) % nodesPerLine;

                    if (i == 0)
                    {
                        System.out.println("");
                    }
                }

                if (i > 0) System.out.println("");
            }
        }
    }

    public static double toRadians(double deg)
    {
        // e.g. 90 degrees gives 0.5 * PI.
        double rad = (deg / 180) * Math.PI;
        return rad;
    }

    public static double toDegrees(double rad)
    {
        double deg = (rad * 180) / Math.PI;
        return deg;
    }

    public static String getStringFromAttributedString(AttributedString atString)
    {
        AttributedCharacterIterator  iter = atString.getIterator(null);
        StringBuffer                 sBuf = new StringBuffer();

        // Only characters are appended, so attributes are discarded; an empty string yields ""
        // because first() returns DONE at once.
        for (char c = iter.first(); c != AttributedCharacterIterator.DONE; c = iter.next()) {
            sBuf.append(c);
        }
        return sBuf.toString();
    }

    public static String getNodeLabel(NodeDesc nd)
    {
        // try the label attributes in order of preference until one is set
        String label = (String) nd.getAttribute(6,  true, LabelAttribute.LABEL);
        // The first non-null value wins and later slots are not read; if every slot is empty the
        // result is null, and a non-String value would fail the cast.
        if (label == null)
        {
            label = (String) nd.getAttribute(2, true, LabelAttribute.LABEL);
        }
        if (label == null)
        {
            label = (String) nd.getAttribute(1, true, LabelAttribute.LABEL);
        }
        if (label == null)
        {
            label = (String) nd.getAttribute(8, true, LabelAttribute.LABEL);
        }
        if (label == null)
        {
            label = (String) nd.getAttribute(4, true, LabelAttribute.LABEL);
        }

        return label;
    }


    private static boolean nodeHasBox(NodeDesc nodeD)
    {
        // The style is compared by reference against the two borderless constants; any other
        // value, including no style at all, counts as having a box.
        Object nodeStyle = nodeD.getAttribute(NodeAttribute.STYLE);

        if (nodeStyle == NodeAttribute.STYLE_EM11)
        {
            return false;
        }
        else if (nodeStyle == NodeAttribute.STYLE_NO_BORDER)
        {
            return false;
        }

        return true;
    }


    /**
     * Returns the source anchor for a link: a hierarchical layout of style 0 whose source is a
     * regular, borderless node with center-east content anchors at LOC_CENTER_EAST, a bus layout
     * of style 1 anchors nested sources at the bottom center of the group's inner width, and every
     * other case returns the link's own SRCLOC attribute, which may be null.
     */
    public static Integer getDynSrcLocation(TopologyDesc topD, LayoutNode srcNode, LinkDesc linkD)
    {
        NodeDesc srcNodeD = srcNode.getNodeDesc();
        Integer srcLoc = null;
        boolean isBusHierarchicalLayout = false;
        boolean isHierarchicalLayout = false;
        // Stays 0 unless the layout manager is hierarchical.
        int layoutStyle = 0;

        if (topD.getLayoutManager() instanceof HierarchicalLayout)
        {
            isHierarchicalLayout = true;
            HierarchicalLayout.HierarchicalLayoutDesc layoutD = (HierarchicalLayout.HierarchicalLayoutDesc) topD.getLayoutManager().getLayoutDesc();
            layoutStyle = layoutD.getLayoutStyle();
        }

        if (topD.getLayoutManager() instanceof BusLayout)
        {
            BusLayout.BusLayoutDesc busD = (BusLayout.BusLayoutDesc) topD.getLayoutManager().getLayoutDesc();
            int layoutDir = busD.getLayoutStyle();

            // Only bus layout style 1 enables the nested-group rule below.
            if (layoutDir == 1)
            {
                isBusHierarchicalLayout = true;
            }
        }

        if (isHierarchicalLayout && srcNodeD.hasCenterEastContent() && srcNodeD.isRegularNode() && !nodeHasBox(srcNodeD))
        {
            // Other hierarchical styles ignore the center-east content and keep the link's stored
            // SRCLOC.
            switch (layoutStyle)
            {
                case 0:
                {
                    srcLoc = LayoutManager.LOC_CENTER_EAST;
                    break;
                }

                default:
                {
                    srcLoc = (Integer) linkD.getAttribute(LayoutManager.SRCLOC);
                    break;
                }
            }
        }
        else if (isBusHierarchicalLayout)
        {
            // For links whose src node inside a group, use the group's center area and group's inner width to bound the layout

            Integer nest_level = (Integer) (srcNodeD.getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2));

            // The nest level attribute must be set on the source node; a null value throws on
            // intValue.
            if (nest_level.intValue() > 0)
            {
                srcLoc = LayoutManager.LOC_BOTTOM_CENTER_INNERWIDTH;
            }
            else
            {
                srcLoc = (Integer) linkD.getAttribute(LayoutManager.SRCLOC);
            }
        }
        else
        {
            srcLoc = (Integer) linkD.getAttribute(LayoutManager.SRCLOC);
        }

        return srcLoc;
    }


    /**
     * Returns the destination anchor for a link, using LOC_CENTER_INNER or
     * LOC_LEFT_CENTER_INNERHEIGHT when the node-group test below passes and the link's DESTLOC
     * attribute otherwise.
     */
    public static Integer getDynDestLocation(TopologyDesc topD, LayoutNode destNode, LinkDesc linkD, LayoutNode srcNode)
    {
        NodeDesc destNodeD = destNode.getNodeDesc();
        Integer destLoc = null;
        boolean isHierarchicalLayout = false;
        int layoutStyle = 0;

        if (topD.getLayoutManager() instanceof HierarchicalLayout)
        {
            isHierarchicalLayout = true;
            HierarchicalLayout.HierarchicalLayoutDesc layoutD = (HierarchicalLayout.HierarchicalLayoutDesc) topD.getLayoutManager().getLayoutDesc();
            layoutStyle = layoutD.getLayoutStyle();
        }	

        // Since && binds tighter than ||, this reads (hierarchical and NODE_GROUP is FALSE) or
        // (NODE_GROUP is TRUE, more than one incoming link and no box); the second half does not
        // check the layout type, and then layoutStyle stays 0 so case 0 runs. A null NODE_GROUP
        // fails both halves.
        if (isHierarchicalLayout && (Boolean)(destNodeD.getAttribute(InternalDescUtil.NODE_GROUP))== Boolean.FALSE || (Boolean) destNodeD.getAttribute(InternalDescUtil.NODE_GROUP)==Boolean.TRUE && destNode.getDataNode().getLinksInCount()>1 && !nodeHasBox(destNodeD))
        {
            switch (layoutStyle)
            {
                case 0:
                {
                    destLoc = LayoutManager.LOC_CENTER_INNER;
                    Integer dest_nest_level = (Integer) (destNodeD.getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2));
                    NodeDesc srcNodeD = srcNode.getNodeDesc();
                    Integer src_nest_level = (Integer) (srcNodeD.getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2));
                    // Both nest levels must be set; e.g. destination level 1 with source level 0
                    // gives LOC_LEFT_CENTER_INNERHEIGHT, while destination 1 with source 1 keeps
                    // LOC_CENTER_INNER.
                    if (dest_nest_level.intValue() > 0 && src_nest_level.intValue() == 0) // for link comes into a child group
                    {	destLoc = LayoutManager.LOC_LEFT_CENTER_INNERHEIGHT;
                    }
                    break;
                }

                // Styles 1, 2, 3 and any other value all give LOC_CENTER_INNER.
                case 1:
                {
                    destLoc = LayoutManager.LOC_CENTER_INNER;
                    break;
                }

                case 2:
                {
                    destLoc = LayoutManager.LOC_CENTER_INNER;
                    break;
                }

                case 3:
                default:
                {
                    destLoc = LayoutManager.LOC_CENTER_INNER;
                    break;
                }
            }
        }
        else
        {
            // May be null when the link has no DESTLOC attribute.
            destLoc = (Integer) linkD.getAttribute(LayoutManager.DESTLOC);
        }

        return destLoc;
    }

}
