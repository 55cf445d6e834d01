/*
 * Writes the closing </g> line of a group; the stored ID comes back only through getID.
 */
package oracle.viz.util.svg.internal;

public class TagGroupEnd {
  
  public TagGroupEnd()
  {
  }

  String ID = "";
  
  public TagGroupEnd(String ID)
  {
    this.ID = ID;
  }
  
  public String getSVG()  {
        String sbuf = "</g>\n";
        return sbuf;
    }
    
  public String getID()  {
    return ID;
  }
}
