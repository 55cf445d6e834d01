/*
 * Writes the opening <g> tag of an element group, with an optional id, the inherited style and
 * transform attributes, and inline mouse-event handler attributes. Every id and handler string is
 * escaped before it is placed in a double-quoted attribute. The tag ends with ">" and a newline,
 * so the group stays open until a TagGroupEnd writes "</g>".
 */
package oracle.viz.util.svg.internal;

public class TagGroup extends SVGStyle {
  
  String ID = null;
  String onMouseClick = null;
  String onMouseDown = null;
  String onMouseMove = null;
  String onMouseOut = null;
  String onMouseOver = null;
  String onMouseUp = null;
  
  public TagGroup()
  {
    super();
  }

  public void setID(String s) {
    this.ID = s;
  }

  public String getID() {
    return ID;
  }
  
  public void setOnMouseClick(String jsCode)
  {
    onMouseClick = jsCode;
  }
  
  public void setOnMouseDown(String jsCode)
  {
    onMouseDown = jsCode;  
  }
  
  public void setOnMouseMove(String jsCode)
  {
    onMouseMove = jsCode;  
  }
  
  public void setOnMouseOut(String jsCode)
  {
    onMouseOut = jsCode;  
  }
  
  public void setOnMouseOver(String jsCode)
  {
    onMouseOver = jsCode;  
  }
   
  public void setOnMouseUp(String jsCode)
  {
    onMouseUp = jsCode;  
  }
   
   
  public String getSVG()
  {
        // getSVGInline returns a string in every case, so the style and transform part is always
        // appended, even when it is only a space.
        String style = getSVGInline();
        StringBuffer sbuf = new StringBuffer("<g");
        
        // add optional id
        if (ID != null)
          sbuf.append(" id=\"").append(escapeXml(ID)).append("\"");
        
        // add svg style
        if (style != null)
            sbuf.append(style);
            
       // add mouse mouseClick mouseDown mouseMove mouseOut mouseOver mouseUp
        if (onMouseClick != null)
          sbuf.append(" onclick=\"").append(escapeXml(onMouseClick)).append("\"");
        
        // Each handler is written only when it was set, always in the same order: click, down,
        // move, out, over, up.
        if (onMouseDown != null)
          sbuf.append(" onmousedown=\"").append(escapeXml(onMouseDown)).append("\"");
        
        if (onMouseMove != null)
          sbuf.append(" onmousemove=\"").append(escapeXml(onMouseMove)).append("\"");
        
        if (onMouseOut != null)
          sbuf.append(" onmouseout=\"").append(escapeXml(onMouseOut)).append("\"");
        
        if (onMouseOver != null)
          sbuf.append(" onmouseover=\"").append(escapeXml(onMouseOver)).append("\"");
        
        if (onMouseUp != null)
          sbuf.append(" onmouseup=\"").append(escapeXml(onMouseUp)).append("\"");
        
        // Unlike SVGStyle.getSVG, this leaves the tag open so that child elements can follow.
        sbuf.append(">\n");
        return sbuf.toString();
  }

  private static String escapeXml(String s)
  {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  
}
