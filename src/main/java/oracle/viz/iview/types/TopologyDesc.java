/*
 * Holds the display state of one topology view: a table of typed settings, zoom and scroll offset,
 * image size, layout manager and renderer, plus the per-attribute and per-location tables that
 * belong to the bound data source. The constructor installs default settings, binds the data
 * source and records itself as the shared instance. Binding a source moves those attribute tables
 * between the old source and this object and points every node description at the new owner, and
 * the useDefaultAttributeValue methods and clearAttr work on the same tables. Setting a layout
 * manager also logs Java code that rebuilds that layout, which getState returns.
 */
package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.viz.iview.RenderTopology;
import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.ds.InternalDSUtil;
import oracle.viz.iview.layout.BusLayout;
import oracle.viz.iview.layout.HierarchicalLayout;
import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

public class TopologyDesc { 
	
	/**
	 * Holds the setup code written by setLayoutManager; it is replaced, not appended to, on each
	 * call.
	 */
	protected StringBuffer Sbuf = new StringBuffer();
	boolean Co = true;
	private final static boolean debug=false;
	
	/**
	 * Helper for developers.
	 * @return the logged layout setup code followed by a newline
	 */
	public String getState() {
	    return Sbuf.toString()+"\n";
	}
	
	/**
	 * Little helper
	 */
	private void log(String s) {
	    System.out.println("TopologyDesc: "+s);
	}
	
    /**
     * Order matters: the settings table is filled before the source is bound, and setDataSource
     * runs while dataSource is still null, so its save-back step is skipped here. Instance field
     * initializers such as properties and LogState run before this body even though they are
     * declared further down.
     */
    protected TopologyDesc(DataSource ds) {
        setDefaults();
        setDataSource(ds);
        setInstance(this);
    }
	
	/*
	 * Define default colors
	 */	
	private static Color DEFAULT_SUBGRAPH_CONTAINER_BACKGROUND_COLOR =
		Color.white;
	private static Color DEFAULT_SUBGRAPH_CONTAINER_OUTLINE_COLOR =
		Color.white;
	/**
	 * Fallbacks installed by setDefaults; each must be a Color, or isValidType rejects it and
	 * setAttribute drops it without error.
	 */
	private static Color DEFAULT_MUTE_NODE_COLOR = new Color(204, 204, 204);
	private static Color DEFAULT_MUTE_LINK_COLOR = new Color(204, 204, 204);
	private static Color DEFAULT_MUTE_BUS_LINK_COLOR = new Color(220, 220, 220);
	private static Color DEFAULT_MUTE_BUSINTERFACE_CONNECTOR_COLOR =
		new Color(245, 245, 245);
	private static Color DEFAULT_BUSINTERFACE_CONNECTOR_OUTLINE_COLOR =
		new Color(204, 204, 204);
	private static Color DEFAULT_MUTE_BUSINTERFACE_CONNECTOR_OUTLINE_COLOR =
		new Color(230, 230, 230);
	
    /**
     * Puts a value under every key that isValidType accepts, fourteen in all; getMeasurement
     * unboxes the four margin entries, so they must hold Integers when it runs.
     */
    protected void setDefaults(){
        setAttribute(TopologyAttribute.BACKGROUNDCOLOR, Color.white);
        setAttribute(TopologyAttribute.MARGIN_LEFT, DEFAULT_MARGIN);
        setAttribute(TopologyAttribute.MARGIN_RIGHT, DEFAULT_MARGIN);
        setAttribute(TopologyAttribute.MARGIN_TOP, DEFAULT_MARGIN);
        setAttribute(TopologyAttribute.MARGIN_BOTTOM, DEFAULT_MARGIN);
        setAttribute(TopologyAttribute.MUTE_NODE_COLOR, DEFAULT_MUTE_NODE_COLOR);
	    setAttribute(TopologyAttribute.MUTE_LINK_COLOR, DEFAULT_MUTE_LINK_COLOR);
	    setAttribute(TopologyAttribute.MUTE_BUS_LINK_COLOR, DEFAULT_MUTE_BUS_LINK_COLOR);
	    setAttribute(TopologyAttribute.MUTE_BUSINTERFACE_CONNECTOR_COLOR,
	    DEFAULT_MUTE_BUSINTERFACE_CONNECTOR_COLOR);
	    setAttribute(TopologyAttribute.BUSINTERFACE_CONNECTOR_OUTLINE_COLOR,
	    DEFAULT_BUSINTERFACE_CONNECTOR_OUTLINE_COLOR);
	    setAttribute(TopologyAttribute.MUTE_BUSINTERFACE_CONNECTOR_OUTLINE_COLOR,
	    DEFAULT_MUTE_BUSINTERFACE_CONNECTOR_OUTLINE_COLOR);
	    setAttribute(TopologyAttribute.SUBGRAPH_CONTAINER_BACKGROUND_COLOR, 
	    DEFAULT_SUBGRAPH_CONTAINER_BACKGROUND_COLOR);
	    setAttribute(TopologyAttribute.SUBGRAPH_CONTAINER_OUTLINE_COLOR, 
	    DEFAULT_SUBGRAPH_CONTAINER_OUTLINE_COLOR);
	    setAttribute(TopologyAttribute.SELECT_OUTLINE_THICKNESS, 
			DEFAULT_SELECT_OUTLINE_THICKNESS);
    }

    
	/**
	 * Static, so these exist from class initialization and are ready before any constructor calls
	 * setDefaults.
	 */
	private static final Integer DEFAULT_MARGIN = new Integer(10); 
	private static final Integer DEFAULT_SELECT_OUTLINE_THICKNESS =
		new Integer(2);
	
    DataSource dataSource = null;
    LayoutManager layoutManager = null;
    RenderTopology renderer = null;
    double zoomFactor = 1.0;
    boolean zoomBestFit = false;
    int horizontalOffset = 0;
    int verticalOffset = 0;
    /**
     * Stay -1 until setImageSize runs, so getMeasurement reports -1 for the image and -21 for the
     * topology size under the default margins.
     */
    int imageWidth = -1;
    int imageHeight = -1;
    
    int curTime = 0;
    protected int getCurTime() {return curTime;}
    protected int setCurTime(int time) {curTime = time; return time;}

    /**
     * One static slot shared by every TopologyDesc: each constructor overwrites it, so getInstance
     * returns the most recently constructed one.
     */
    private static TopologyDesc instance = null;
    protected static void setInstance(TopologyDesc topDInst){
        instance = topDInst;
    }
    protected static TopologyDesc getInstance() {return instance;}
    
    /**
     * Maps an attribute to a table of NodeDesc to value; locAttrHash maps a location index to a
     * table of NodeDesc to that description's attribute table. Both are taken from the data source
     * in setDataSource.
     */
    Hashtable nodeAttrHash = new Hashtable();
    Hashtable locAttrHash = new Hashtable();
    
    /**
     * Invalid key and value pairs are dropped without any error; a null value removes the key
     * instead, since a Hashtable cannot hold null.
     */
    public void setAttribute(TopologyAttribute attribute, Object value) {
        if(TopologyAttribute.isValidType(attribute, value)) {
            if (value == null) {
                properties.remove(attribute);
                return;                        
            }
            properties.put(attribute, value);
        }
    }
    
    public Object getAttribute(TopologyAttribute attribute) {
        Object ret = null;
        ret = properties.get(attribute);
        return ret;
    }
    
    /**
     * Pushes the flag to the default link and node descriptions and to the layout manager's draw
     * buffer; if no manager is set, getLayoutManager may create a HierarchicalLayout here.
     */
    public void setAllAntiAlias(boolean antiAlias) {
		Boolean antiAlias_bool;

	    if (antiAlias) {antiAlias_bool=Boolean.TRUE;}
		else {antiAlias_bool=Boolean.FALSE;}
		
        getDefaultLinkDesc().setAllAntiAlias(antiAlias);
        getDefaultNodeDesc().setAllAntiAlias(antiAlias);
        getLayoutManager().setDrawBufferAntiAlias(antiAlias);
    }
    
    protected Hashtable properties = new Hashtable();
    
    
    public static final int MEASUREMENT_IMAGEWIDTH = 0;
    public static final int MEASUREMENT_IMAGEHEIGHT = 1;
    public static final int MEASUREMENT_TOPOLOGYWIDTH = 2;
    public static final int MEASUREMENT_TOPOLOGYHEIGHT = 3;
    public static final int MEASUREMENT_MARGINLEFT = 4;
    public static final int MEASUREMENT_MARGINRIGHT = 5;
    public static final int MEASUREMENT_MARGINTOP = 6;
    public static final int MEASUREMENT_MARGINBOTTOM = 7;

    /**
     * Topology sizes subtract the margins from the image size: an image width of 500 with left and
     * right margins of 10 gives 480. Unknown codes give -1. Margin entries are cast and unboxed,
     * so each must hold an Integer when this runs.
     */
    public int getMeasurement(int measurement) {
		int measure = -1;

		if(measurement == MEASUREMENT_IMAGEWIDTH) 
			measure = imageWidth;
		else if (measurement == MEASUREMENT_IMAGEHEIGHT) 
			measure = imageHeight;
		else if (measurement == MEASUREMENT_TOPOLOGYWIDTH)
			measure = imageWidth - (Integer) properties.get(TopologyAttribute.MARGIN_LEFT)
				- (Integer) properties.get(TopologyAttribute.MARGIN_RIGHT);
		else if (measurement == MEASUREMENT_TOPOLOGYHEIGHT) 
			measure = imageHeight - (Integer) properties.get(TopologyAttribute.MARGIN_TOP)
				- (Integer) properties.get(TopologyAttribute.MARGIN_BOTTOM);
		else if (measurement == MEASUREMENT_MARGINLEFT) 
			measure = (Integer) properties.get(TopologyAttribute.MARGIN_LEFT);
		else if (measurement == MEASUREMENT_MARGINRIGHT) 
			measure = (Integer) properties.get(TopologyAttribute.MARGIN_RIGHT);
		else if (measurement == MEASUREMENT_MARGINTOP) 
			measure = (Integer) properties.get(TopologyAttribute.MARGIN_TOP);
		else if (measurement == MEASUREMENT_MARGINBOTTOM) 
			measure = (Integer) properties.get(TopologyAttribute.MARGIN_BOTTOM);

		return measure;
	}
	
    protected DataSource getDataSource() {
        return dataSource;
    }
        
    /**
     * Synchronized so two source swaps cannot interleave. When a source is already bound, its live
     * tables are saved onto it, and every node description of that source is pointed back at those
     * saved tables with no owner.
     */
    protected synchronized void setDataSource(DataSource ds) {
        
        // save away current attributes 
        if(dataSource != null ) {
            InternalDSUtil.setVizAttrs(dataSource, nodeAttrHash, locAttrHash);
            setTopDescAndAttrsOnAllNodes(dataSource, null, 
                                         InternalDSUtil.getNodeAttrHash(dataSource), 
                                         InternalDSUtil.getLocAttrHash(dataSource));
        }
        // Fresh empty tables are the fallback for a source that has none stored.
        dataSource = ds;
        nodeAttrHash = new Hashtable();
        locAttrHash = new Hashtable();
                
        if(InternalDSUtil.getNodeAttrHash(dataSource) != null)
            nodeAttrHash = InternalDSUtil.getNodeAttrHash(dataSource);
        
        if(InternalDSUtil.getLocAttrHash(dataSource) != null)
            locAttrHash = InternalDSUtil.getLocAttrHash(dataSource);
        
        // Once adopted, the source's stored copies are cleared, so only this object holds the live
        // tables; every node description is then pointed at this owner and these tables.
        InternalDSUtil.setVizAttrs(dataSource, null, null);        
        setTopDescAndAttrsOnAllNodes(dataSource, this, nodeAttrHash, locAttrHash);
        
        // If either table is empty, the source brought no attributes, so the default node
        // description rebuilds its tables and default values.
        if(nodeAttrHash.size() == 0 || locAttrHash.size() == 0){
            // set up the default node attributes
            getDefaultNodeDesc().setupHashtables();
            getDefaultNodeDesc().setDefaults();
        }
    }
    
    /**
     * Visits the default description first, then each node and node type whose viz$nodedesc
     * attribute holds a NodeDesc, skipping the rest. A null node-type iterator is allowed and
     * skips that pass.
     */
    private void setTopDescAndAttrsOnAllNodes(DataSource ds, TopologyDesc topD, 
											  Hashtable nodeAttr, Hashtable locAttr) {
        ds.getDefaultNodeDesc().setTopDescAndAttrs(topD, nodeAttr, locAttr);
        
        Iterator iter = ds.getDataSourceUtil().getNodeIterator();
        Object key = ds.getSpecificKey("viz$nodedesc");
        NodeType nt;
        NodeDesc nd;
        Node n;
        Object id;
        while(iter.hasNext()) {
            id = iter.next();
            n  = ds.getNodeById(id);
            if(n.getAttribute(key) != null) {
                nd = (NodeDesc) n.getAttribute(key);
                nd.setTopDescAndAttrs(topD, nodeAttr, locAttr);
            }                    
        }
        
        iter = ds.getDataSourceUtil().getNodeTypeIterator();
        if(iter != null) {
            while(iter.hasNext()) {
                id = iter.next();
                nt = ds.getNodeType(id);
                if(nt.getAttribute(key) != null) {
                    nd = (NodeDesc) nt.getAttribute(key);
                    nd.setTopDescAndAttrs(topD, nodeAttr, locAttr);
                }
            }
        }
    }
    
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }
    
    /**
     * While LogState is true, the log is restarted and filled with source lines that rebuild this
     * layout against a variable named topD. The hierarchical case writes its style as a number;
     * the bus case writes its style name and, only when the user set it, its column count. Any
     * other manager, including null, logs setLayoutManager(null).
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        
        if(LogState) {
			Sbuf = new StringBuffer();
		    
			Sbuf.append("// Topology Desc.\n");
			
			if(layoutManager instanceof HierarchicalLayout) {
	    		HierarchicalLayout hierL = (HierarchicalLayout) layoutManager;
	    		HierarchicalLayout.HierarchicalLayoutDesc hierD = 
		    		(HierarchicalLayout.HierarchicalLayoutDesc) 
				hierL.getLayoutDesc();
		    	
				int style = hierD.getLayoutStyle();
		    	
				Sbuf.append("HierarchicalLayout mLayout = new HierarchicalLayout(topD);\n");
				Sbuf.append("HierarchicalLayoutDesc layoutD = " +
							"(HierarchicalLayoutDesc) mLayout.getLayoutDesc();\n");
		    	Sbuf.append("layoutD.setLayoutStyle(");
				Sbuf.append(style);
				Sbuf.append(");\n");
				Sbuf.append("layoutD.setAlignment(LayoutDesc.");
				Sbuf.append(hierD.getAlignmentStr());
				Sbuf.append(");\n");
				Sbuf.append("topD.setLayoutManager(mLayout);\n");
				
			} else if(layoutManager instanceof BusLayout) {
				
				BusLayout busL = (BusLayout) layoutManager;
		    	BusLayout.BusLayoutDesc busD = 
					(BusLayout.BusLayoutDesc) busL.getLayoutDesc();
		    	
				Sbuf.append("BusLayout mLayout = new BusLayout(topD);\n");
				Sbuf.append("BusLayoutDesc layoutD = " +
							"(BusLayoutDesc) mLayout.getLayoutDesc();\n");
				Sbuf.append("layoutD.setLayoutStyle(BusLayout.BusLayoutDesc.");
				Sbuf.append(busD.getLayoutStyleStr());
				Sbuf.append(");\n");
		    	Sbuf.append("layoutD.setAlignment(LayoutDesc.");
				Sbuf.append(busD.getAlignmentStr());
				Sbuf.append(");\n");
				if (busD.isUserDefinedNumCols()) {
					Sbuf.append("layoutD.setNumCols(");
					Sbuf.append(busD.getNumCols());
					Sbuf.append(");\n");
				}
		    	Sbuf.append("topD.setLayoutManager(mLayout);\n");
			
	    	} else {
		    	Sbuf.append("topD.setLayoutManager(null);\n");
			}
		}
    }

    /**
     * Created lazily by reflection on first use. The constructor lookup uses this object's runtime
     * class as its parameter type, so only a constructor declared with exactly that class matches.
     * On any failure the stack trace is printed, null is returned, and the next call tries again.
     */
    public LayoutManager getLayoutManager() {
        // Create layout manager on first use unless one has been set
        if(layoutManager == null) {
            try {
                Class layoutManClass = Class.forName("oracle.viz.iview.layout.HierarchicalLayout");
                Class[] argtypes = new Class[1];
                argtypes[0] = getClass();
                Object[] args = new Object[1];
                args[0] = this;
                layoutManager = (LayoutManager) layoutManClass.getConstructor(argtypes).newInstance(args);
            } catch (Exception e){
                e.printStackTrace();
            }
            
        }
        return layoutManager;
    }
    
    protected void setRenderer(RenderTopology renderer) {
        this.renderer = renderer;
    }
    
    protected RenderTopology getRenderer() {
        return renderer;
    }
    
    /**
     * Both delegate to the bound source, so a non-null source must have been bound through
     * setDataSource.
     */
    public NodeDesc getDefaultNodeDesc() {
        return dataSource.getDefaultNodeDesc();
    }
    
    public LinkDesc getDefaultLinkDesc() {
        return dataSource.getDefaultLinkDesc();
    }
        
    /**
     * Infinite factors are ignored. The offset is scaled back to zoom 1, then forward to the new
     * factor: an offset of 100 at zoom 2 becomes 50, then 150 at zoom 3, rounded to the nearest
     * integer.
     */
    public void setZoomFactor(double zoomFactor) {
        if((zoomFactor == Double.POSITIVE_INFINITY) || 
           (zoomFactor == Double.NEGATIVE_INFINITY))
            return;

        double oldzoom = this.zoomFactor;
        this.zoomFactor = zoomFactor;

        // need to adjust offset to the new zoom factor
        double hOffset = getHorizontalOffset();
        double vOffset = getVerticalOffset();

	if(oldzoom != 1.0) {
	    hOffset /= oldzoom;
	    vOffset /= oldzoom;
	}

	hOffset *= zoomFactor;
	vOffset *= zoomFactor;
        this.setOffset((int) Math.round(hOffset), (int) Math.round(vOffset));
    }
    public double getZoomFactor() {
        return zoomFactor;
    }
    
    public void setOffset(Point offset) {
        setOffset(offset.x, offset.y);
    }
    public void setOffset(int x, int y) {
        horizontalOffset = x;
        verticalOffset = y;
    }
    public int getVerticalOffset() {
        return verticalOffset;
    }
    public int getHorizontalOffset() {
        return horizontalOffset;
    }
    public Point getOffset() {
        return new Point(horizontalOffset, verticalOffset);
    }
    
    public void setZoomBestFit(boolean zoomBestFit) {
        this.zoomBestFit = zoomBestFit;
    }
    
    public boolean getZoomBestFit() {
        return zoomBestFit;
    }
    
    /**
     * Calls updatedAttribute on each description holding its own value for this attribute, other
     * than the default one. The table is then cleared and only the default description's value is
     * put back.
     */
    public void useDefaultAttributeValue(NodeAttribute attribute) {
        Hashtable attrHash = (Hashtable) nodeAttrHash.get(attribute);
        NodeDesc defNodeD = dataSource.getDefaultNodeDesc();
        Object defaultValue = attrHash.get(defNodeD);
        
        Enumeration nodeDEnum = attrHash.keys();
        while(nodeDEnum.hasMoreElements()) {
            NodeDesc nodeD = (NodeDesc) nodeDEnum.nextElement();
            if(nodeD != defNodeD)
                nodeD.updatedAttribute(attribute);
        }
        
        attrHash.clear();
        attrHash.put(defNodeD, defaultValue);
    }
    
    /**
     * Set to true at construction; setLayoutManager writes its log only while this holds.
     */
    private boolean LogState = true;
    
    /**
     * Applies the per-location reset to every index in NodeDesc.allLocations in turn.
     */
    public void useDefaultAttributeValue(ContentAttribute attribute) {
		Iterator locIter = NodeDesc.allLocations.iterator();
		
		while(locIter.hasNext()) {
			useDefaultAttributeValue( (Integer) locIter.next(), attribute);
		}
    }
    
    /**
     * When inside is false and the location's default is not inside, the index is shifted by 8 to
     * select a different table: location 3 then uses entry 11 of intToInteger. Otherwise the
     * location is used as given.
     */
    public void useDefaultAttributeValue(int location, boolean inside,
										 ContentAttribute attribute) {
		if (!inside && !InternalDescUtil.isInsideDefault(location)) {
			location += 8;
		}
		Integer partInteger = NodeDesc.intToInteger[location];
		useDefaultAttributeValue(partInteger, attribute);
    }
    
    /**
     * Removes this attribute from the table of every non-default description at the location, and
     * calls updatedAttribute only on those that actually had it. The default description's table
     * is left as is.
     */
    protected void useDefaultAttributeValue(Integer partIdx, 
											ContentAttribute attribute) {
        Hashtable locHash = (Hashtable) locAttrHash.get(partIdx);		
        NodeDesc defNodeD = dataSource.getDefaultNodeDesc();
        
		Hashtable locInNode = (Hashtable) locHash.get(defNodeD);
		locInNode.get(attribute);
		
		Enumeration nodeDEnum = locHash.keys();
		while(nodeDEnum.hasMoreElements()) {
			NodeDesc nodeD = (NodeDesc) nodeDEnum.nextElement();
			if(nodeD != defNodeD) {
				locInNode = (Hashtable) locHash.get(nodeD);
				if (locInNode.remove(attribute) != null) {
					nodeD.updatedAttribute(attribute);
				}
			}
		}
    }
	
	public void useDefaultAttributeValue(LinkAttribute attribute) {
    }
    
    
    /**
     * Clears and re-binds the attribute tables, then returns zoom, best fit, offsets and time to
     * their starting values; image size, layout manager and the settings table are left unchanged.
     */
    protected void reset() {
        clearAttr();
        zoomFactor = 1.0;
        zoomBestFit = false;
        horizontalOffset = 0;
        verticalOffset = 0;
        curTime = 0;
    }
    
    /**
     * Empties both tables in place, then re-binds the same source. The save step stores these
     * now-empty tables on the source, they are read straight back as non-null, and because they
     * are empty the default node description rebuilds its defaults.
     */
    protected void clearAttr() {
        nodeAttrHash.clear();
        locAttrHash.clear();
        System.gc();
        setDataSource(getDataSource());
    }
}
