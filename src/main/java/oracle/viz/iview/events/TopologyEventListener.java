/*
 * Callbacks for the twelve TopologyEvent kinds, seven for nodes and five for the canvas, each
 * named after the constant it receives. An implementation must define all of them;
 * TopologyEventAdapter supplies empty defaults.
 */
package oracle.viz.iview.events;

public interface TopologyEventListener {
    
    public void nodeClicked( TopologyEvent me );
    
    public void nodeEntered( TopologyEvent me );
    
    public void nodeExited( TopologyEvent me );
    
    public void nodePressed( TopologyEvent me );
    
    public void nodeReleased( TopologyEvent me );

    public void nodeDragged( TopologyEvent me );
    
    public void nodeMoved( TopologyEvent me );

    public void canvasClicked( TopologyEvent me );
    
    public void canvasPressed( TopologyEvent me );
    
    public void canvasReleased( TopologyEvent me );
    
    public void canvasDragged( TopologyEvent me );
    
    public void canvasMoved( TopologyEvent me );

    
}
