/*
 * Redraw callbacks for components registered through a topology component's addRedrawableObject.
 */
package oracle.viz.iview;

/**
* RedrawableObject interface
*/
public interface RedrawableObject
{
public void redraw ( ) ;
public void redrawNoNewData( ) ;
public void redrawNoLayout( ) ;
}
