/*
 * Defines a fixed, shared table of light RGB colors as a public static array that callers index
 * directly.
 */
package oracle.viz.util.color;

import java.awt.Color;

public class ColorPalette {

	/**
	 * There are 26 entries, in blank-line-separated groups of 10, 10 and 6. Every channel value is
	 * 102, 153, 204 or 255, which are steps of 51. So no entry falls below 102 in any channel.
	 */
	public static final Color [] ColorsPastel =
    	{
        new Color(255, 255, 204),
        new Color(255, 255, 153),
        new Color(255, 204, 153),
        new Color(255, 204, 102),
        new Color(255, 204, 204), 
        new Color(255, 153, 102), 
        new Color(255, 153, 153), 
        new Color(255, 153, 204), 
        new Color(255, 153, 255), 
        new Color(255, 204, 255), 
        
        new Color(204, 153, 204), 
        new Color(204, 153, 255), 
        new Color(153, 153, 204), 
        new Color(153, 153, 255), 
        new Color(102, 153, 255), 
        new Color(153, 204, 255), 
        new Color(204, 204, 255), 
        new Color(204, 255, 255),
        new Color(153, 255, 204),
        new Color(153, 204, 204), 
              
        new Color(153, 204, 153), 
        new Color(204, 204, 153),
        new Color(102, 255, 153),
        new Color(153, 255, 153),
        new Color(204, 255, 153),
        new Color(204, 255, 204), 
    
    	};
    
	
}
