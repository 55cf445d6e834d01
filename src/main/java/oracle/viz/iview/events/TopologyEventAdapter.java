/*
 * Gives an empty body to each of the twelve TopologyEventListener callbacks. A subclass therefore
 * overrides only the kinds it handles and silently ignores the rest. Because the class is
 * abstract, it must be subclassed before a listener can be made.
 */
package oracle.viz.iview.events;

public abstract class TopologyEventAdapter implements TopologyEventListener {

    public TopologyEventAdapter()
    {
    }

    public void nodeClicked( TopologyEvent e ) {
    }
    
    public void nodeEntered( TopologyEvent e ) {
    }
    
    public void nodeExited( TopologyEvent e ) {
    }
    
    public void nodePressed( TopologyEvent e ) {
    }
    
    public void nodeReleased( TopologyEvent e ) {
    }
    
    public void nodeMoved( TopologyEvent e ) {
    }
    
    public void nodeDragged( TopologyEvent e ) {
    }
    
    public void canvasClicked( TopologyEvent e ) {
    }
    
    public void canvasPressed( TopologyEvent e ) {
    }
    
    public void canvasReleased( TopologyEvent e ) {
    }
    
    public void canvasMoved( TopologyEvent e ) {
    }

    public void canvasDragged( TopologyEvent e ) {
    }
    
}
