/*
 * Simple FIFO holding objects in arrival order: enQueue appends, deQueue takes from the front.
 */
package oracle.viz.iview.util;

import java.util.Vector;

// Simple FIFO queue backed by a Vector
public class Queue 
{
    Vector elements = null;

    public Queue()
    {
        elements = new Vector();	
    }

    public void _print()
    {
	    System.out.println("Queue._print(): elements.size() = " + elements.size());
	    for (int i=0; i < elements.size(); i++)
	        System.out.println("  elements["+i+"]: "+elements.elementAt(i));
    }

    /**
     * Matches by reference (==), not equals, so an equal but distinct object counts as absent.
     */
    public boolean isInQueue(Object o)
    {
	for (int i=0; i<elements.size(); i++)
	    if (elements.elementAt(i) == o) return true;

	return false;
    }
    public void enQueue(Object o)	      { elements.add(o); }

    public Object deQueue()
    {
        // An empty queue yields null, the same value a queued null returns; isNotEmpty separates
        // the two.
        if (elements.size() == 0) return null;
        Object o = elements.elementAt(0);
        elements.remove(0);
        return o;
    }
    public boolean isNotEmpty()
    {
        if (elements.size() == 0) return false;
	return true;
    }

} // class Queue
