/*
 * Defines a fixed set of typed keys for topology-wide display settings, each wrapping a string
 * key, and decides which value class each key accepts. TopologyDesc stores settings in a table
 * keyed by these constants, and calls isValidType before storing a value under any of them.
 */
package oracle.viz.iview.types;

import java.awt.Color;

public class TopologyAttribute extends Attribute {

    public static final TopologyAttribute BACKGROUNDCOLOR =
            new TopologyAttribute("BackgroundColor");
    public static final TopologyAttribute MUTE_NODE_COLOR =
            new TopologyAttribute("MuteNodeColor");
    public static final TopologyAttribute MUTE_LINK_COLOR=
            new TopologyAttribute("MuteLinkColor");
    public static final TopologyAttribute MUTE_BUS_LINK_COLOR =
            new TopologyAttribute("MuteBusLinkColor");
    public static final TopologyAttribute MUTE_BUSINTERFACE_CONNECTOR_COLOR =
            new TopologyAttribute("MuteBusInterfaceConnectorColor");
    public static final TopologyAttribute BUSINTERFACE_CONNECTOR_OUTLINE_COLOR =
            new TopologyAttribute("BusInterfaceConnectorOutlineColor");
    public static final TopologyAttribute MUTE_BUSINTERFACE_CONNECTOR_OUTLINE_COLOR =
            new TopologyAttribute("MuteBusInterfaceConnectorOutlineColor");
    public static final TopologyAttribute MARGIN_BOTTOM = 
			new TopologyAttribute("MarginBottom");
	public static final TopologyAttribute MARGIN_LEFT = 
			new TopologyAttribute("MarginLeft");
	public static final TopologyAttribute MARGIN_RIGHT = 
		    new TopologyAttribute("MarginRight");
	public static final TopologyAttribute MARGIN_TOP = 
		    new TopologyAttribute("MarginTop");
	public static final TopologyAttribute SUBGRAPH_CONTAINER_BACKGROUND_COLOR
	= new TopologyAttribute("SubgraphBackground");
	public static final TopologyAttribute SUBGRAPH_CONTAINER_OUTLINE_COLOR 
	= new TopologyAttribute("SubgraphOutine");
	public static final TopologyAttribute SELECT_OUTLINE_THICKNESS =  
		new TopologyAttribute("SELECT_OUTLINE_THICKNESS");
	
    /**
     * The key string is the only state; it is set once in the constructor and read by equals and
     * toString.
     */
    private String attributeKeyStr = null;	
	
    /**
     * Protected, so keys can only be built here, in subclasses or in the same package; each
     * constant above is built through this constructor exactly once.
     */
    protected TopologyAttribute(String key) {
    	attributeKeyStr = key;
    }

    /**
     * Keys are matched by identity, not equals, so only the static constants pass: a separately
     * built key with the string "MarginTop" equals MARGIN_TOP yet is rejected here. Colour keys
     * accept java.awt.Color, the margin and outline-thickness keys accept Integer, and any other
     * key returns false.
     */
    public static boolean isValidType(TopologyAttribute attribute, Object value) {
        if (value == null ) {
            //Always valid to set to null, thereby removing property            
            return true;
        }
        if (attribute == TopologyAttribute.BACKGROUNDCOLOR ||
            attribute == TopologyAttribute.MUTE_NODE_COLOR ||
            attribute == TopologyAttribute.MUTE_LINK_COLOR ||
            attribute == TopologyAttribute.MUTE_BUS_LINK_COLOR ||
            attribute == TopologyAttribute.MUTE_BUSINTERFACE_CONNECTOR_COLOR ||
            attribute == TopologyAttribute.BUSINTERFACE_CONNECTOR_OUTLINE_COLOR||
            attribute == TopologyAttribute.MUTE_BUSINTERFACE_CONNECTOR_OUTLINE_COLOR ||	
            attribute == TopologyAttribute.SUBGRAPH_CONTAINER_BACKGROUND_COLOR ||
            attribute == TopologyAttribute.SUBGRAPH_CONTAINER_OUTLINE_COLOR)           
            return (value instanceof Color);
		else if (attribute == TopologyAttribute.MARGIN_BOTTOM ||
			attribute == TopologyAttribute.MARGIN_LEFT ||
			attribute == TopologyAttribute.MARGIN_RIGHT ||
			attribute == TopologyAttribute.MARGIN_TOP ||
			attribute == TopologyAttribute.SELECT_OUTLINE_THICKNESS)
			return (value instanceof Integer);
		
		return false;
    }

    public boolean equals(Object obj) {
        if(obj instanceof TopologyAttribute) {
            TopologyAttribute other = (TopologyAttribute)obj;
            // Equality rests on the key string alone, so two distinct objects built with the same
            // string compare equal.
            return attributeKeyStr.equals (other.attributeKeyStr);
        } else {
            return false;
        }
    }

    public String toString() {
        // For MARGIN_TOP this yields TopAttr(MarginTop).
        return new StringBuffer().append("TopAttr(").append(attributeKeyStr).
            append(")").toString();
    }

}
