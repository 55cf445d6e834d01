package oracle.viz.iview;

/**
*<P>Call-back handler interface for out-of-memory.</p>
*
*<p>This interface allows clients of product components to be notified by the
*   product code when an out-of-memory condition is detected.</p>
*
*<p>This interface declares 1 instance method.</p>
*
*<p>The client code must implement <code>handleOutOfMemoryError</code>.</p>
*
*<p>Instances of objects that implement this interface may be used as out-of-memory
*   call-back handlers.</p>
*
*<p>When any product component detects an out-of-memory condition it will dispatch
*   the <code>handleOutOfMemoryError</code> method to any client-supplied
*   out-of-memory call-back handler.</p>  
*
*/

public interface OutOfMemoryHandler
{
/**
*<P>Call-back handler for out-of-memory.</p>
*
*<p>The client must implement this method to listen for and handle
*   out-of-memory conditions.</p>
*
*<p>When the product components detect an out-of-memory condition
*   we attempt to notify the code both via the exception thrown, and
*   also via this call-back handler.</p>
*   
*<p>Depending on the actual out-of-memory condition it may not be
*   possible to deliver both notifications.</p>
*   
*<p>The recommended client practice in these situations would be
*   to implement the out-of-memory call-back handler as an independent
*   thread with priority set sufficiently high (e.g. just one below
*   the default maximum) to ensure prompt execution.</p>
*/
public void 
handleOutOfMemoryError() ;
}
