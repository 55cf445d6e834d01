/*
 * Holds the presentation settings of an SVG element and turns them into attribute text for the
 * subclasses that write whole tags. Setters fill fields that start as null, or -1 for the numbers,
 * and only fields that have been set reach the output. getSVGStyle builds a style attribute plus
 * separate stroke-width, stroke-dasharray and stroke-dashoffset attributes, and getSVGTransform
 * builds a transform attribute. getSVGInline joins the two, and getSVG closes a self-closing tag
 * whose opening the caller writes.
 */
package oracle.viz.util.svg.internal;

import java.awt.Color;
import java.awt.Font;

public class SVGStyle {
    /**
     * -1 marks the size as unset, so font-size is left out; calling setFontSize(-1) unsets it
     * again.
     */
    int fontSize = -1;
    String fontWeight = null;
    String fontStyle = null;
    String fontFamily = null;
    /**
     * fill and svg_stroke hold the Util.intToHex results for red, green and blue joined with no
     * leading "#"; getSVGStyle adds the "#".
     */
    String fill = null;
    String svg_stroke = null;
    String svg_display = null;
    String svg_transform = null;
    /**
     * Like fontSize, -1 means unset and keeps stroke-width out of the output.
     */
    float lineWidth = -1;
    String dashArray = null;
    String dashPhase = null;

  public SVGStyle()
    {
        super();
    }

  public void setLineWidth(float lw)
    {
      lineWidth = lw;
  }

  public float getLineWidth()
  {
    return lineWidth;
  }
    
  public void setDashPhase(float dp)
    {
      // A phase of 0 writes nothing and leaves any earlier value in place, so stroke-dashoffset is
      // emitted only for a nonzero phase; for example, 2.5f is stored as "2.5".
      if (dp != 0) {
        dashPhase = Float.toString(dp);
      }
      return;
    }

  public String getDashPhase()
  {
    return dashPhase;
  }
    
  public void setDashArray(float array[])
  {
    // The entries are joined with commas and no spaces, each in Float.toString form: {5f, 3f}
    // gives "5.0,3.0". A null array leaves the previous value.
    if (array != null) {
      StringBuffer sbuf = new StringBuffer();
      dashArray = "";
      
      for (int i = 0; i < array.length-1; i++) {
        sbuf.append(array[i]).append(",");
      }
      
      sbuf.append(array[array.length -1]);
      
      dashArray = sbuf.toString();
    }
  }
  
  public String getDashArray()
  {
    return dashArray;
  }
  
  public void setFontSize(int points)
    {
        fontSize = points;
    }
    
    public int getFontSize()
    {
      return fontSize;
    }
    
    /**
     * @param style - One of: Font.PLAIN, Font.BOLD or Font.ITALIC
     */
    public void setFontStyle(int style)
    {
        // Each case writes one field, so ITALIC followed by BOLD gives both italic and bold. A
        // value matching no case changes nothing, such as the combined BOLD|ITALIC (3).
        switch (style)
        {
            case Font.PLAIN:
                fontWeight = "normal";
                break;
                
            case Font.ITALIC:
                fontStyle  = "italic";
                break;
                
            case Font.BOLD:
                fontWeight = "bold";
                break;
   
        }
    }
    
    public void setFontFamily(String Family)
    {
        fontFamily = Family;
    }
    
    public String getFontFamily()
    {
      return fontFamily;
    }
    
    public void setDisplay(String display)
    {
      svg_display = display;
    }
    
    public String getDisplay()
    {
      return svg_display;
    }
    
    public void setTransform(String transform)
    {
      svg_transform = transform;
    }
    
    public String getTransform()
    {
      return svg_transform;
    }
    
  public void setFill(Color c)
    {
        // set the fill style
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        StringBuffer fillSB = new StringBuffer();
        // Only red, green and blue are used; the alpha channel of the Color is dropped.
        fillSB.append(Util.intToHex(r)).append(Util.intToHex(g)).append(Util.intToHex(b));
        fill = fillSB.toString();
    }
    
  public String getFill()
  {
    return fill;
  }
  
  public void setStroke(Color c)
    {
        // set the stroke style
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        StringBuffer strokeSB = new StringBuffer();
        strokeSB.append(Util.intToHex(r)).append(Util.intToHex(g)).append(Util.intToHex(b));
        svg_stroke = strokeSB.toString();
    }

  public String getStroke()
  {
    return svg_stroke;
  }
  
  // get SVG - close the tag and add newline at the end
  public String getSVG()
    {   
        // The result is the inline attributes followed by "/>" and a newline, so it ends an
        // element whose "<name" has already been written.
        StringBuffer sbuf = new StringBuffer(getSVGInline());
        
        sbuf.append("/>");
        sbuf.append("\n");
        return sbuf.toString();
    }
    
    // return SVG inline data without the trailing >
    public String getSVGInline()
    {    
        // A single space always separates the style part from the transform part, even when either
        // one is empty.
        StringBuffer svg_inline_buf = new StringBuffer();
        
        // set style
        svg_inline_buf.append(getSVGStyle()).append(" ");
        
        // set transform
        svg_inline_buf.append(getSVGTransform());
        
        return svg_inline_buf.toString();
    }
    
    public String getSVGStyle()
    {            
        // Returns "" only when no style, stroke, line width or dash value is set.
        if (fill == null && svg_display == null && svg_transform == null && fontSize == -1 &&fontWeight == null && fontStyle == null && fontFamily == null
            && svg_stroke == null && lineWidth == -1 && dashArray == null && dashPhase == null)
            return "";
        
        // For example, fill set, fontSize 12 and lineWidth 2 give ` style="fill: #<fill>;
        // font-size:12; " stroke-width="2.0"`: the CSS properties go inside the quotes, the stroke
        // attributes after them.
        StringBuffer sbuf = new StringBuffer(" style=\"");    // leading space
        
        // check display value
        if (svg_display != null)
            sbuf.append("display:").append(escapeXml(svg_display)).append("; ");
            
        // append fill
        if (fill != null)
            sbuf.append("fill: #").append(fill).append("; ");
            
        if ( svg_stroke != null)
            sbuf.append("stroke: #").append(svg_stroke).append("; ");
            
        // set font size
        if (fontSize != -1 )
            sbuf.append("font-size:").append(fontSize).append("; ");
        
        // set font style
        if (fontStyle != null)
            sbuf.append("font-style:").append(fontStyle).append("; ");
        
        // set font weight 
        if (fontWeight != null)
            sbuf.append("font-weight:").append(fontWeight).append("; ");
        
        // set font family 
        if (fontFamily != null)
            sbuf.append("font-family:").append(escapeXml(fontFamily)).append("; ");
            
        // add trailing '"';
        sbuf.append("\"");
        
        // add line width if set
        if (lineWidth != -1) {
          // Stroke width and dash settings are written as separate presentation attributes, not as
          // CSS properties inside style.
          sbuf.append(" stroke-width=").append("\"").append(lineWidth).append("\"");
        }
        
        // add dash array
        if (dashArray != null) {
          sbuf.append(" stroke-dasharray=").append("\"").append(dashArray).append("\"");
        }
        
        // add dash phase
        if (dashPhase != null) {
          sbuf.append(" stroke-dashoffset=").append("\"").append(dashPhase).append("\"");
        }
        return sbuf.toString();
    }
    
    public String getSVGTransform()
    {
        // check if we have any transform values meaningful
        if (svg_transform == null )
            return "";
  
        // The transform string is escaped so its quotes cannot end the attribute early.
        StringBuffer sbuf = new StringBuffer(" transform=\"");  // leading space
        
        // append transform
        if (svg_transform != null)
          sbuf.append(escapeXml(svg_transform));
                
        // append trailing ""
        sbuf.append("\"");
        return sbuf.toString();
    }

    private static String escapeXml(String s)
    {
        // Only &, <, > and " are replaced; for example, a<b & "c" becomes a&lt;b &amp;
        // &quot;c&quot;. Apostrophes pass through, which is enough inside the double-quoted values
        // used here.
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
