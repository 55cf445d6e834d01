/*
 * Loads two images from resources beside this class into public static fields and blocks until the
 * toolkit has finished loading them. LoadIcons must run before the fields are read, because they
 * stay null until then.
 */
package oracle.viz.iview.icons;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

public class Icons {
    public static Image
    Collapsed = null,
    Expanded = null;
    static Class iconsClass;

    public static void LoadIcons()
    {
        URL url = null;
        
        try {
        
            // The file name is resolved against this class's package. A missing file gives a null
            // URL, which leaves the field unchanged and prints a message.
            url = ( iconsClass == null ? (iconsClass = classForName("oracle.viz.iview.icons.Icons")) : iconsClass ).getResource("disclosure_collapsed.png");
            if (url != null) {
                Collapsed = Toolkit.getDefaultToolkit().createImage(url);
            }
            if (Collapsed == null) {
               System.out.println("Problem Loading Topology: null collapsed image ");
            }

            url = ( iconsClass == null ? (iconsClass = classForName("oracle.viz.iview.icons.Icons")) : iconsClass ).getResource("disclosure_expanded.png");
            if (url != null) {
                Expanded = Toolkit.getDefaultToolkit().createImage(url);
            }
            if (Expanded == null) {
               System.out.println("Problem Loading Topology: null expanded image ");
            }
        } catch(Exception eu) {
            System.out.println("ex "+eu);
        }
        
        // createImage returns before any pixels are read, so the tracker waits here; the Container
        // only supplies the component the tracker needs.
        MediaTracker mediatracker = new MediaTracker(new Container());
        mediatracker.addImage(Collapsed, 100);
        mediatracker.addImage(Expanded, 101);

        try {
            mediatracker.waitForAll();
        }
        catch(InterruptedException ie) {
            System.out.println("ex "+ie);
        }
    }
    
    static Class classForName( String className ) {
        try {
            return Class.forName( className );
	    } 
        catch ( ClassNotFoundException ex ) {
            // This is an Error, so the catch for Exception in LoadIcons does not take it and it
            // reaches the caller.
            throw new NoClassDefFoundError( ex.getMessage() );
	    } 
    }

}
