/*
 * Describes one mouse interaction with a topology view as an EventObject whose source is the view
 * object that raised it. The integer eventId selects one of twelve kinds: node kinds use 0 to 6
 * and canvas kinds use 7 to 11. A TopologyEventListener callback with the matching name receives
 * the event. The event carries the raw MouseEvent, two opaque identifiers and a pair of change
 * values, all fixed at construction. Only the consumed flag can change later, through consume.
 */
package oracle.viz.iview.events;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import oracle.viz.iview.TopologyObject;

public class TopologyEvent extends EventObject {
    
    private static final long serialVersionUID = 1L;
    /**
     * getEventString maps each of these values back to its name, so a new kind also needs a case
     * there.
     */
    public static final int NODE_CLICKED         = 0;
    public static final int NODE_ENTERED         = 1;
    public static final int NODE_EXITED          = 2;
    public static final int NODE_PRESSED         = 3;
    public static final int NODE_RELEASED        = 4;
    public static final int NODE_MOVED           = 5;
    public static final int NODE_DRAGGED         = 6;

    public static final int CANVAS_CLICKED       = 7;
    public static final int CANVAS_PRESSED       = 8;
    public static final int CANVAS_RELEASED      = 9;
    public static final int CANVAS_MOVED         = 10;
    public static final int CANVAS_DRAGGED       = 11;

    /**
     * These are stored as given and returned unchanged; this class reads them only in toString.
     */
    Object vizId;
    Object dataId;
    /**
     * May be null; toString then prints "null" for the point and the click count.
     */
    MouseEvent mouseEvent;
    /**
     * Starts false in the constructor, becomes true through consume, and is never reset.
     */
    boolean consumed;
    int changedX, changedY;
    int eventId;
    
    public TopologyEvent( TopologyObject source, int eventId,  
                          Object dataId, Object vizId, MouseEvent me, 
                          int changedX, int changedY) {
        super( source );
        this.eventId = eventId;
        this.dataId = dataId;
        this.vizId = vizId;
        this.mouseEvent = me;
        this.changedX = changedX;
        this.changedY = changedY;
        this.consumed = false;
    }
    
    public MouseEvent getMouseEvent() {
        return mouseEvent;
    }
    
    public Object getDataId() {
        return dataId;
    }

    public Object getVizId() {
        return vizId;
    }
    
    public Object getSource() {
        return super.getSource();
    }
    
    public int getEventId() {
        return eventId;
    }
    
    public boolean isConsumed() {
        return consumed;
    }

    public void consume() {
        this.consumed = true;
    }

    public int getChangedX() {
        return changedX;
    }

    public int getChangedY() {
        return changedY;
    }
    
    /**
     * Any value outside 0 to 11 falls to "UNKNOWN ID". For example, eventId 8 gives
     * "CANVAS_PRESSED" and 12 gives "UNKNOWN ID".
     */
    private String getEventString()
    {
        switch( eventId ) {
            case NODE_CLICKED:
                return "NODE_CLICKED";
            case NODE_ENTERED:
                return "NODE_ENTERED";
            case NODE_EXITED:
                return "NODE_EXITED";
            case NODE_PRESSED:
                return "NODE_PRESSED";
            case NODE_RELEASED:
                return "NODE_RELEASED";
            case NODE_MOVED:
                return "NODE_MOVED";
            case NODE_DRAGGED:
                return "NODE_DRAGGED";
            case CANVAS_CLICKED:
                return "CANVAS_CLICKED";
            case CANVAS_PRESSED:
                return "CANVAS_PRESSED";
            case CANVAS_RELEASED:
                return "CANVAS_RELEASED";
            case CANVAS_MOVED:
                return "CANVAS_MOVED";
            case CANVAS_DRAGGED:
                return "CANVAS_DRAGGED";
            default:
                return "UNKNOWN ID";
        }
    }
    
    /**
     * With eventId 0, dataId "a", vizId null, no mouse event and changes 3 and 4, this returns
     * TopEvent(id='NODE_CLICKED', dataid = a,vizId = null, point (null,null), clkCnt=null,
     * changed(3,4).
     */
    public String toString()
    {
        // These placeholders stay when mouseEvent is null, so an event built without a mouse event
        // still prints.
        String x = "null";
        String y = "null";
        String clkCount = "null";
        if( mouseEvent != null ) {
            x = String.valueOf( mouseEvent.getX() );
            y = String.valueOf( mouseEvent.getY() );
            clkCount = String.valueOf( mouseEvent.getClickCount() );
        }
        return new StringBuffer()
            .append( "TopEvent(id='" )
            .append( getEventString() )
            .append( "', " )
            .append( "dataid = " )
            .append( dataId )
            .append( ",vizId = " )
            .append( vizId )
            .append( ", point (" ) 
            .append( x )
            .append( "," )
            .append( y )
            .append( ")" )
            .append( ", clkCnt=" )
            .append( clkCount )
            .append( ", changed(")
            .append( changedX )
            .append( "," )
            .append( changedY )
            .append( ")" )
            .toString();
            
    }
}
