/*
 * Writes one complete SVG text element at integer x and y, with whitespace kept through
 * xml:space="preserve". Its output runs in order: the user script, position, inherited style and
 * transform attributes from getSVGInline, an optional six-value matrix transform, then the escaped
 * text and the closing </text> tag.
 */
package oracle.viz.util.svg.internal;

public class SVGText extends SVGStyle{
    int x;
    int y;
    /**
     * When not null, the array must hold at least six entries because getSVG reads indexes 0 to 5.
     */
    double transformMatrix[] = null;  // 6 values for SVG style matrix
    String text = null;
    public String userScript = null;
    
    public SVGText()
    {
        super();
    }
    
    public void setUserScript(String userScript) {
      this.userScript = userScript;
    }
    
    public void setText(String text)
    {
        this.text = text;
    }
    
    public void setLocation(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    public void setTransformMatrix(double matrix[])
    {   
      // A matrix whose entries 0 and 3 are both 1 is dropped, so no matrix transform is written
      // for it; any other array is kept by reference, not copied.
      if (matrix == null) {
        transformMatrix = null;
      } else if (matrix[0] == 1 && matrix[3] == 1)
      {
        transformMatrix = null;
      } else {
        transformMatrix = matrix;
      }
    }
    
    public String getSVG() 
    {
        StringBuffer sbuf = new StringBuffer();
       
       sbuf.append("<text");
       
       // The script is appended as is, with no escaping and no space added, directly after
       // "<text".
       if (userScript != null)
           sbuf.append(userScript);
       
       sbuf.append(" x=\"").append(x).append("\"");
       sbuf.append(" y=\"").append(y).append("\"");
       sbuf.append(" xml:space=\"preserve\"");
        
        // set style values if any
        sbuf.append(getSVGInline());
        
        // add matrix transformation
        if (transformMatrix != null) {
          // For example, {2,0,0,2,10,20} produces ` transform="matrix( 2.0 0.0 0.0 2.0 10.0 20.0
          // )"`, with every value followed by a space.
          sbuf.append(" transform=\"matrix( ");
          
          // put the first five values
          for(int i = 0; i < 5; i++) {
              sbuf.append(transformMatrix[i]).append(" ");
          }
          
          // put the last value and ending )
          sbuf.append(transformMatrix[5]).append(" ");
           
          sbuf.append(")\"");
        }
        
       // add ending '>'

       sbuf.append(">");
       
       // add text
       if ( text != null)
           sbuf.append(escapeXml(text));
       
       // add ending </text>
       sbuf.append("</text>\n");
       
       return sbuf.toString();
    }

    /**
     * This is the same four-character escaping as SVGStyle's private copy; the text content goes
     * through it before </text>.
     */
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
