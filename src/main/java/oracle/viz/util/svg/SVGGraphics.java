/*
 * Records Java2D drawing calls as SVG markup while also passing them on to a wrapped Graphics2D,
 * and assembles the recorded markup into an SVG document on request. Each recording method first
 * paints on the buffer. It then builds an SVGShape, SVGText or SVGImage from the buffer's current
 * color, font, transform and stroke, and appends it to the SVGElement list, alongside group tags
 * added by startGroup and endGroup. Custom rendering-hint keys carry per-primitive values (id,
 * script, image source, coordinate arrays) that the next drawing call reading them consumes.
 * getXMLDocument and getDocumentFragment concatenate header, definitions, elements and trailer. In
 * interactive mode the recorded elements move into the defs block and the body only references
 * them through use elements, optionally with a slider and its script.
 */
package oracle.viz.util.svg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;
import java.util.Vector;

import oracle.viz.util.svg.internal.ATag;
import oracle.viz.util.svg.internal.ATagEnd;
import oracle.viz.util.svg.internal.SVGImage;
import oracle.viz.util.svg.internal.SVGShape;
import oracle.viz.util.svg.internal.SVGText;
import oracle.viz.util.svg.internal.TagGroup;
import oracle.viz.util.svg.internal.TagGroupEnd;
import oracle.viz.util.svg.internal.Util;

/**
 * Subclassing Graphics2D lets existing painting code draw into this object unchanged. Only the
 * overrides that append to SVGElement leave a trace in the SVG output; the rest affect the buffer
 * alone.
 */
public class SVGGraphics extends Graphics2D
{
  // Graphics2D that every drawing call is delegated to
  protected Graphics2D buffer;  

  // Housekeeping arrays and strings
  protected Vector SVGElement = new Vector();
  /**
   * getXMLHeader joins this prefix with xmlEncoding; the result is cached in xmlHeader, where null
   * means it must be rebuilt.
   */
  protected String xmlHeader_start = "<?xml version=\"1.0\" encoding=";
  protected String xmlEncoding = "UTF-8"; //default value
  protected String xmlHeader = null;
  /**
   * Inserted into the generated svg start tag; the xlink namespace is what makes the xlink:href
   * attributes of the interactive-mode use elements valid.
   */
  protected String xmlNameSpace =
  "xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"";
  /**
   * getXMLDocument emits this after the XML declaration and before the svg root element.
   */
  protected String xmlDocType =
  "<!DOCTYPE svg PUBLIC '-//W3C//DTD SVG 1.0//EN' 'http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd'>\n";
  /**
   * When non-null, getSVGHeader returns this text verbatim, so documentWidth, documentHeight and
   * the interactive onload attribute are then not applied.
   */
  protected String svgHeader;
  protected String svgTrailer = "</svg>\n";
  protected String svgDefsHeader = "\n<defs>\n";
  protected String svgDefsTrailer = "</defs>";
  /**
   * Caller-supplied definitions, appended inside defs in every mode after any internal content.
   */
  protected String svgDefsBody = "";
  /**
   * Emitted by getSVGDefinitions only in interactive mode without the slider, the same case in
   * which getSVGElementXLinks emits the clipped use elements.
   */
  protected String svgDefsBodyInternal = "";
  /**
   * Written at the start of every rendering of the recorded elements by getSVGElementsInternal.
   */
  protected String copyrightString = "\n<!-- Copyright (c) 1996, 2005, Example Corp. All rights reserved. -->\n";

  // Tags for grouping elements
  protected TagGroup elementsGroupStart;
  /**
   * Together with elementsGroupStart, wraps the recorded elements only in non-interactive output.
   * Both are written directly rather than through getSVGCommand, so they do not change indent.
   */
  protected TagGroupEnd elementsGroupEnd;

  // Storage for hints
  protected String imageSource = null;
  /**
   * These and imageSource hold values set through the SVG hint keys. Each is one-shot: the next
   * drawing call that handles it resets it to null. Calls that do not touch it, such as drawLine,
   * drawRect or fillOval, leave it pending for a later call.
   */
  protected String svgPrimitiveID = null;
  protected String userScript = null;

  // For document auto-indenting
  protected int indent = 0;
  /**
   * Spaces added per nesting level by getSVGCommand. The running depth in indent persists between
   * renders, so it only returns to its start value when group and link tags are balanced.
   */
  protected int IndentSpaces = 1;

  // Variables for document properties
  protected int documentHeight = 100;
  /**
   * Defaults to 100 by 100; used only in the generated svg start tag.
   */
  protected int documentWidth = 100;
  /**
   * Updated by setStroke. Only drawLine, drawOval and drawPolyline pass it on to the SVG shape.
   */
  protected float strokeWidth = 1.0f;

  // Rendering Hints
  public abstract static class SVGKey extends RenderingHints.Key
  {
      
      /**
       * The integer becomes the RenderingHints.Key private key; the five keys below use 0 to 4.
       * setRenderingHint recognizes them by identity against these static instances.
       */
      SVGKey(int i)
      {
          super(i);
      }
      
  }
  
  /**
   * isCompatibleValue lets a RenderingHints map reject a wrong value type. setRenderingHint here
   * casts to String, so a non-String value throws ClassCastException before the buffer sees it.
   */
  public final static RenderingHints.Key IMAGE_SOURCE =
      new SVGKey(0) {
          public boolean isCompatibleValue(Object val) {
              return val instanceof String;
          }
      };

  /**
   * Id consumed by the next fill, fillRect, fillRectInvisible, fillPolygon, drawPolyline or
   * drawGlyphVector call.
   */
  public final static RenderingHints.Key SVG_PRIMITIVE_ID =
          new SVGKey(1) {
              public boolean isCompatibleValue(Object val) {
                  return val instanceof String;
              }
          };

  /**
   * Script text consumed by the same calls as SVG_PRIMITIVE_ID, and also by draw and drawString.
   */
  public final static RenderingHints.Key USER_SCRIPT = 
          new SVGKey(2) {
              public boolean isCompatibleValue(Object val) {
                  return val instanceof String;
              }
          };

  /**
   * Read only by drawPolyline, and only when YCOORDS is also set.
   */
  public final static RenderingHints.Key XCOORDS = 
          new SVGKey(3) {
              public boolean isCompatibleValue(Object val) {
                  return val instanceof double[];
              }
          };

  /**
   * A non-null value makes drawPolyline use its double-coordinate overload, passing the XCOORDS
   * array alongside.
   */
  public final static RenderingHints.Key YCOORDS = 
          new SVGKey(4) {
              public boolean isCompatibleValue(Object val) {
                  return val instanceof double[];
              }
          };

  /**
   * Leaves buffer null, so setGraphicsBuffer must be called before any drawing, state or transform
   * call, because all of them dereference buffer.
   */
  public SVGGraphics()
  {
    this(null);
  }

    /**
     * Construct SVGGraphics object using g to provide service methods we don't
     * override.
     */
  public SVGGraphics(Graphics2D g)
  {
    // Only the reference is stored, so state changed directly through g (color, font, transform)
    // is what the recording methods read here.
    buffer = g;
    // Created once and reused by every render; setElementsStartGroup configures the start tag's
    // attributes.
    elementsGroupStart = new TagGroup();
    elementsGroupEnd = new TagGroupEnd();
  }

  public Graphics2D getGraphicsBuffer()
  {
    return buffer;
  }

  /**
   * Later recordings read color, font and transform from the new buffer; elements already recorded
   * are kept.
   */
  public void setGraphicsBuffer(Graphics2D g)
  {
    buffer = g;
  }

  /**
   * Switches the document layout: elements go into defs and are referenced by use elements, and
   * the generated svg start tag gains an onload handler.
   */
  boolean interactiveSVG = false;

  public void setInteractiveSVG(boolean enable)
  {
    interactiveSVG = enable;
  }

  public boolean getInteractiveSVG()
  {
    return interactiveSVG;
  }

  /**
   * Only has an effect in interactive mode, where it swaps the use-reference set for the slider
   * markup and adds the slider script to defs.
   */
  boolean SVGSlider = false;
  
  /**
   * setChartType accepts any int. Every value other than GANTTCHART is laid out as the axis chart.
   */
  public static final int AXISCHART  = 0;
  public static final int GANTTCHART = 1;

  public void setSVGSlider(boolean enable)
  {
    SVGSlider = enable;
  }


  public boolean getSVGSlider()
  {
    return SVGSlider;
  }

  int chartType = AXISCHART;
  
  public void setChartType(int type)
  {
    chartType = type;
  }
  

  public char[] getSVG()
  {
    return getXMLDocument();
  }

  /**
   * Every call rebuilds the whole text from the recorded list; only the XML declaration string is
   * cached.
   */
  public char[] getXMLDocument()
  {
    StringBuffer sbuf = new StringBuffer();
    
    // Order is important
    sbuf.append(getXMLHeader());
    // The XML declaration must be the very first thing in an XML document, and the DOCTYPE must
    // precede the root element, so both go before the fragment.
    sbuf.append(getXMLDocType());
    sbuf.append(getDocumentFragment());

    return sbuf.toString().toCharArray();
  }

  // These coordinates are where the Slider and not the AxisObject should be placed
  int SliderX = 0;
  /**
   * Read by getSVGElementXLinks when it emits the slider. SliderWidth also bounds the knob range
   * in the slider script.
   */
  int SliderY = 0;
  int SliderWidth = 0;
  public void setSliderPosition(int x, int y, int width)
  {
    SliderX = x;
    SliderY = y;
    SliderWidth = width;
  }


  /**
   * Exactly one branch runs. Non-interactive output places the elements inline. Interactive output
   * places only references here, because getSVGDefinitions has already put the elements into defs.
   */
  public char[] getSVGElements()
  {
    StringBuffer sbuf = new StringBuffer();
    if( !interactiveSVG )
    {
      sbuf.append(getSVGElementsInternal());                                                                          
    }

    // The definition SVG here will be referring the real SVG, that is defined in the definitions block
    if( interactiveSVG ) 
    {
      sbuf.append(getSVGElementXLinks());
    }

    return sbuf.toString().toCharArray();
  }
    
  // Returns the document without the XML header and doctype
  public char[] getDocumentFragment()
  {
    StringBuffer sbuf = new StringBuffer();

    // Definitions precede the elements because, in interactive mode, the defs block holds the ids
    // that the use elements point to.
    sbuf.append(getSVGHeader());
    sbuf.append(getSVGDefinitions());
    sbuf.append("\n");
    sbuf.append(getSVGElements());
    sbuf.append("\n");
    sbuf.append(getSVGTrailer());
    return sbuf.toString().toCharArray();
  }


  /**
   * For example, "#cb_chart" yields <use xlink:href="#cb_chart" /> followed by a newline.
   */
  public String getUseXLink(String tag)
  {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("<use xlink:href="); //Set the tag for 'use' element before setting the style information
    sbuf.append("\"" + tag + "\"");

    sbuf.append(" />");

    sbuf.append("\n");
    return sbuf.toString();
  }

  /**
   * For example, ("#cb_xaxis_slider", 0, 15) adds transform="translate(0,15)" to the use element.
   */
  public String getUseXLinkTranslate(String tag, int x, int y)
  {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("<use xlink:href="); //Set the tag for 'use' element before setting the style information
    sbuf.append("\"" + tag + "\"");
    sbuf.append(" transform=\"translate("+Integer.toString(x)+","+Integer.toString(y)+")\"");
    sbuf.append(" />");
    sbuf.append("\n");
    return sbuf.toString();
  }

  /**
   * tag2 must name a clipPath id; the referenced content is shown only inside that clip region.
   */
  public String getUseXLinkClip(String tag, String tag2)
  {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("<use xlink:href="); //Set the tag for 'use' element before setting the style information
    sbuf.append("\"" + tag + "\"");
    sbuf.append(" style=\"clip-path: url("+tag2+");\"");
    sbuf.append(" />");
    sbuf.append("\n");
    return sbuf.toString();
  }

  /**
   * SliderHeight is computed once at construction, 13 + 2 = 15; assigning SliderKnobWidth later
   * does not update it.
   */
  int SliderKnobWidth = 13;
  int SliderHeight = SliderKnobWidth + 2;

  /**
   * Builds a group with id "slider", placed at x,y. With width 200 it gives a 200x15 background, a
   * bar along y=15 from x 1 to 200, and a 13x13 knob group at the origin.
   */
  public String getSlider(int x, int y, int width)
  {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("\n");
    // The script subtracts xoffset from the mouse x, so positions are measured from the slider's
    // left edge.
    sbuf.append("<g id=\"slider\" transform=\"translate("+x+" "+y+")\" xoffset=\""+x+"\">");
    sbuf.append("\n");
    sbuf.append(" <rect x=\"0\" y=\"0\" width=\""+width+"\" height=\""+SliderHeight+"\" style=\"fill:#e0e0ff\" />");
    sbuf.append("\n");

    // slider bar
    sbuf.append(" <line style=\"stroke:#c0c0c0;stroke-width:1;\" x1=\"1\" y1=\""+SliderHeight+"\" x2=\""+width+"\" y2=\""+SliderHeight+"\" />");
    sbuf.append("\n");

    // slider knob
    sbuf.append(" <g id=\"knob\" transform=\"translate(0 0)\">");
    sbuf.append("\n");
    sbuf.append("  <rect x=\"0\" y=\"0\" width=\""+SliderKnobWidth+"\" height=\""+SliderKnobWidth+"\" style=\"fill:#a0a0f0\" />");
    sbuf.append("\n");
    // Light stroke along the knob's top and left edges; the next path draws a dark stroke along
    // the bottom and right, giving a raised look.
    sbuf.append("  <path style=\"stroke:white;fill:none;\" d=\"M "+SliderKnobWidth+",1 1,1 1,"+SliderKnobWidth+"\" />");
    sbuf.append("\n");
    sbuf.append("  <path style=\"stroke:#404040;fill:none;\" d=\"M 1,"+SliderKnobWidth+" "+SliderKnobWidth+","+ SliderKnobWidth +" "+SliderKnobWidth+",1\" />");
    sbuf.append("\n");

    sbuf.append(" </g>\n");
    sbuf.append("</g>");
    sbuf.append("\n");

    return sbuf.toString();
  }

  /**
   * Used both as a script variable name and as the element id looked up on load, so it must be a
   * valid script identifier and must match an element id in the document.
   */
  String SliderObjectName = "cb_coords";

  public void setSliderObjectName(String name)
  {
    SliderObjectName = name;
  }

  // width is the width of the slider
  public String getSliderScript(int width)
  {
    // Keeps the knob's right edge inside the slider. For width 200, w = 187, so moves and clicks
    // are accepted only for 0 < value < 187.
    int w = width - SliderKnobWidth;
    StringBuffer sbuf =  new StringBuffer();
    sbuf.append("<script type=\"text/ecmascript\">\n");
    sbuf.append("<![CDATA[\n\n");
              
    sbuf.append("var " + SliderObjectName + "=null\n");
    sbuf.append("var cb_chart=null, cb_xaxis=null, slider=null, knob=null, sliderActive = false\n\n");


    // mouse button handlers
    sbuf.append("function SliderDown(event) { sliderActive = true; }\n\n");
    sbuf.append("function SliderUp(event) {\n");
    sbuf.append("   sliderActive = false;\n");
    sbuf.append("   window.status = \"slider is inactive\";\n");
    sbuf.append("}\n\n");

    sbuf.append("function SliderMove(event) {\n");
    // Client x minus the slider's xoffset gives the pointer position relative to the slider's left
    // edge.
    sbuf.append("   var value = event.getClientX() - parseFloat(slider.getAttribute(\"xoffset\"));\n");

    // w keeps the knob inside the slider
    sbuf.append("   if (sliderActive && value > 0 && value < "+w+") {\n");
    sbuf.append("      knob.setAttribute(\"transform\", \"translate(\" + (value) + \" 0)\");\n");
    sbuf.append("      SliderCallback(value);\n");
    sbuf.append("   }}\n\n");


    // click on the slider
    sbuf.append("function SliderClick(event) {\n");
    sbuf.append("   var value = event.getClientX() - parseFloat(slider.getAttribute(\"xoffset\"));\n");
    sbuf.append("   if (value > 0 && value < "+w+") {\n");
    sbuf.append("      knob.setAttribute(\"transform\", \"translate(\" + (value) + \" 0)\");\n");
    sbuf.append("      SliderCallback(value);\n");
    sbuf.append("   }}\n\n");


    // callback
    sbuf.append("function SliderCallback(val) {\n");
    // Scrolls by twice the knob offset: value 50 translates both the slider object and cb_xaxis by
    // (100, 0).
    sbuf.append("   "+ SliderObjectName +".setAttribute(\"transform\", \"translate(\" + val * 2 + \", 0)\" );\n");
    sbuf.append("   cb_xaxis.setAttribute(\"transform\", \"translate(\" + val * 2 + \", 0)\" );\n");
    sbuf.append("}\n");

    // onload
    sbuf.append("function OnLoadEvent(event) {\n");
    // Called through the onload attribute of the generated header. It looks up slider, knob,
    // cb_chart, cb_xaxis and the slider object by id, so those must exist before the listeners are
    // attached.
    sbuf.append("   var doc = event.getTarget() != null ? event.getTarget().getOwnerDocument() : null;\n");
    sbuf.append("   if (doc != null) {\n"); 
    sbuf.append("      slider = doc.getElementById(\"slider\");\n");
    sbuf.append("      knob = doc.getElementById(\"knob\");\n");
    sbuf.append("      cb_chart = doc.getElementById(\"cb_chart\");\n");
    sbuf.append("      "+ SliderObjectName +" = doc.getElementById(\""+ SliderObjectName +"\");\n");
    sbuf.append("      cb_xaxis = doc.getElementById(\"cb_xaxis\");\n");
    sbuf.append("      slider.addEventListener(\"mousedown\", SliderDown, false);\n");
    sbuf.append("      slider.addEventListener(\"mouseup\", SliderUp, false);\n");
    sbuf.append("      slider.addEventListener(\"mousemove\", SliderMove, false);\n");
    sbuf.append("      slider.addEventListener(\"click\", SliderClick, false);\n");
    sbuf.append("   }}\n\n");

    sbuf.append("]]></script>\n");

    return sbuf.toString();
  }


  /**
   * In interactive mode this is called from getSVGDefinitions, so the elements land in defs
   * without the wrapper group. Otherwise it is called from getSVGElements and the elements are
   * wrapped.
   */
  private char[] getSVGElementsInternal()
  {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append(copyrightString);   
    if( !interactiveSVG ) sbuf.append(elementsGroupStart.getSVG());   
    // Elements are written in insertion order, which is drawing order, so later elements paint
    // over earlier ones in SVG.
    for (int i=0; i < SVGElement.size(); i++)
    {
      sbuf.append(getSVGCommand(i));
    }
    if( !interactiveSVG ) sbuf.append(elementsGroupEnd.getSVG());

    return sbuf.toString().toCharArray();
  }

  /**
   * The use elements only render if elements with these ids exist in defs, for example groups
   * opened with startGroup(id) during drawing.
   */
  private char[] getSVGElementXLinks()
  {
    StringBuffer sbuf = new StringBuffer();
    if( interactiveSVG )
    {
      if ( chartType == GANTTCHART )
      {
        if( !SVGSlider ) 
        {
          sbuf.append("\n");
          sbuf.append(getUseXLink("#cb_chart"));
          sbuf.append(getUseXLink("#cb_tasklabels"));
          sbuf.append(getUseXLink("#cb_chartstatic"));
          sbuf.append(getUseXLink("#cb_axislabels"));

          // The plot-window clip path is expected in svgDefsBodyInternal, which getSVGDefinitions
          // emits in this same non-slider case.
          sbuf.append(getUseXLinkClip("#"+ SliderObjectName, "#cb_plotWindowClip"));
        }
        if( SVGSlider ) 
        {
          sbuf.append("\n");
          sbuf.append(getSlider(SliderX, SliderY, SliderWidth));
        }
      }
      else  //assume the (chartType == AXISCHART) case
      {  
        if( !SVGSlider ) 
        {
          sbuf.append("\n");
          sbuf.append(getUseXLink("#cb_chart"));

          sbuf.append(getUseXLink("#cb_frameoutline"));
          sbuf.append(getUseXLink("#cb_plotoutline"));

          sbuf.append(getUseXLinkClip("#cb_xaxis", "#cb_XAxisClip"));  
          sbuf.append(getUseXLinkClip("#cb_yaxis", "#cb_YAxisClip"));
          sbuf.append(getUseXLink("#cb_titles"));
          sbuf.append(getUseXLink("#cb_legend"));

          sbuf.append(getUseXLinkClip("#"+SliderObjectName, "#cb_plotWindowClip"));
        }
        if( SVGSlider ) 
        {
          sbuf.append("\n");
          // In the slider view only the x-axis copy, shifted down 15, and the slider itself are
          // shown.
          sbuf.append(getUseXLinkTranslate("#cb_xaxis_slider", 0, 15));
          sbuf.append("\n");
          sbuf.append(getSlider(SliderX, SliderY, SliderWidth));
        }
      }
    }

    return sbuf.toString().toCharArray();
  }


  /**
   * Empties only the recorded list. Header, definitions, flags, slider settings and indent stay as
   * they are.
   */
  public void clearSVG()
  {
    SVGElement.clear();
  }

  /**
   * Dispatches on element type. Opening tags indent the following lines, and closing tags step
   * back first: a TagGroup, SVGShape, TagGroupEnd sequence is written at depths 0, 1, 0.
   */
  private String getSVGCommand(int index)
  {
    StringBuffer sbuf = new StringBuffer();

    if (SVGElement.elementAt(index) instanceof SVGShape)
    {
      sbuf.append(indentLine(indent));
      SVGShape E = (SVGShape)SVGElement.elementAt(index);
      sbuf.append(E.getSVG());
    }
    else if (SVGElement.elementAt(index) instanceof SVGImage)
    {
      sbuf.append(indentLine(indent));
      SVGImage E = (SVGImage)SVGElement.elementAt(index);
      sbuf.append(E.getSVG());
    }
    else if (SVGElement.elementAt(index) instanceof SVGText)
    {
      sbuf.append(indentLine(indent));
      SVGText txt = (SVGText)SVGElement.elementAt(index);
      sbuf.append(txt.getSVG());
    }
    else if (SVGElement.elementAt(index) instanceof ATag)
    {
      sbuf.append(indentLine(indent));
      ATag A = (ATag)SVGElement.elementAt(index);
      sbuf.append(A.getSVG());
      indent += IndentSpaces;
    }
    else if (SVGElement.elementAt(index) instanceof ATagEnd)
    {
      // Decrementing before writing aligns the closing tag with its opening tag.
      indent -= IndentSpaces;
      sbuf.append(indentLine(indent));
      ATagEnd A = (ATagEnd)SVGElement.elementAt(index);
      sbuf.append(A.getSVG());
    }
    else if (SVGElement.elementAt(index) instanceof TagGroup)
    {
      sbuf.append(indentLine(indent));
      TagGroup A = (TagGroup)SVGElement.elementAt(index);
      sbuf.append(A.getSVG());
      indent += IndentSpaces;
    }
    else if (SVGElement.elementAt(index) instanceof TagGroupEnd)
    {
      indent -= IndentSpaces;
      sbuf.append(indentLine(indent));
      TagGroupEnd A = (TagGroupEnd)SVGElement.elementAt(index);
      sbuf.append(A.getSVG());
    }
    else
    {
      // An unknown element type produces a console message and contributes an empty string.
      System.out.println("No command! (" + SVGElement.elementAt(index) + ")");
    }
    return sbuf.toString();
  }


  /**
   * Everything that precedes the elements: XML declaration, DOCTYPE, svg start tag and
   * definitions.
   */
  private String getSVGXMLHeader()
  {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append(getXMLHeader());
    sbuf.append(getXMLDocType());
    sbuf.append(getSVGHeader());
    sbuf.append(getSVGDefinitions());

    return sbuf.toString();
  }

  /**
   * Returns that many spaces; zero or a negative count yields an empty string.
   */
  private String indentLine(int indent)
  {
    StringBuffer sbuf = new StringBuffer();
    for (int j=0; j < indent; j++) sbuf.append(" ");
    return sbuf.toString();
  }

  /**
   * Only affects the generated svg start tag, not one supplied through setSVGHeader.
   */
  public void setDocumentSize(int width, int height)
  {
    documentWidth = width;
    documentHeight = height;
  }

  public void setSVGHeader(String svgHeader)
  {
    this.svgHeader = svgHeader;
  }

  /**
   * With the defaults this yields <svg followed by the namespace attributes, then width="100"
   * height="100">, plus the onload attribute in interactive mode.
   */
  public char[] getSVGHeader()
  {
    if (svgHeader == null)
    {
      StringBuffer sbuf = new StringBuffer("<svg ");
      sbuf.append(xmlNameSpace).append(" width=\"");
      sbuf.append(Integer.toString(documentWidth)).append("\"").append(" height=\"");
      sbuf.append(Integer.toString(documentHeight));
      sbuf.append("\"");

      // OnLoadEvent is defined by the script that getSliderScript writes into defs.
      if( interactiveSVG )
        sbuf.append(" onload=\"OnLoadEvent(evt)\"");

      sbuf.append(">\n");
      return sbuf.toString().toCharArray();
    }
    else
    {
      return svgHeader.toCharArray();
    }
  }

  /** returns XML Encoding String **/
  public String getXMLEncoding()
  {
    return xmlEncoding;
  }

  /** Sets XML Encoding. **/
  public void setXMLEncoding(String encoding)
  {
    xmlEncoding = encoding;
    // forces the XML header to be regenerated
    xmlHeader = null;
  }

  /**
   * Built lazily. With the default encoding it yields the XML declaration with encoding="UTF-8"
   * followed by a newline; setXMLEncoding clears the cache.
   */
  public char[] getXMLHeader()
  {
    if (xmlHeader == null)
    {
      StringBuffer xmlHeadBuf = new StringBuffer(xmlHeader_start);
      xmlHeadBuf.append("\"").append(xmlEncoding).append("\"?>\n");
      xmlHeader = xmlHeadBuf.toString();
    }

    return xmlHeader.toCharArray();
  }

  public char[] getXMLDocType()
  {
    return xmlDocType.toCharArray();
  }

  public char[] getSVGTrailer()
  {
    return svgTrailer.toCharArray();
  }

  /**
   * Replaces any earlier definitions rather than appending to them.
   */
  public void setSVGDefinitions(String svgDefs)
  {
    svgDefsBody = svgDefs;
  }

  public void setSVGDefinitionsInternal(String svgDefs)
  {
    svgDefsBodyInternal = svgDefs;
  }

  /**
   * Order inside defs: internal clip definitions (interactive without slider), then recorded
   * elements (interactive), then slider script (interactive with slider), then caller definitions
   * in every mode.
   */
  public char[] getSVGDefinitions()
  {
    StringBuffer sbuf = new StringBuffer(svgDefsHeader);
    if( interactiveSVG )
    {
      if( !SVGSlider )  sbuf.append(svgDefsBodyInternal);   // required clip path definitions

      // The drawn elements are placed in the definitions block and referenced from outside it
      sbuf.append(getSVGElementsInternal());

      if( SVGSlider )  sbuf.append(getSliderScript(SliderWidth));        // required for slider 
    }

    // Appended in every mode, so caller definitions are never dropped by the interactive layout.
    sbuf.append(svgDefsBody).append(svgDefsTrailer);

    return sbuf.toString().toCharArray();
  }

  public String getSVGDefinitionsInternal()
  {
    return svgDefsBodyInternal;
  }

  /**
   * Configures the reused wrapper group. Unlike startGroup, it sets the id even when it is null.
   */
  public void setElementsStartGroup(String id,
                                    String onMouseClick,
                                    String onMouseDown,
                                    String onMouseMove,
                                    String onMouseOut,
                                    String onMouseOver,
                                    String onMouseUp, 
                                    String display,
                                    String transform)
  {
    TagGroup grp = elementsGroupStart;
    grp.setID(id);
    grp.setOnMouseClick(onMouseClick);
    grp.setOnMouseDown(onMouseDown);
    grp.setOnMouseMove(onMouseMove);
    grp.setOnMouseOut(onMouseOut);
    grp.setOnMouseOver(onMouseOver);
    grp.setOnMouseUp(onMouseUp);
    grp.setDisplay(display);
    grp.setTransform(transform);
  }

  /**
   * Appends an opening group tag that must be balanced by endGroup, since the list is written in
   * order and each end tag closes the nearest open one.
   */
  public void startGroup(String id,
                         String onMouseClick,
                         String onMouseDown,
                         String onMouseMove,
                         String onMouseOut,
                         String onMouseOver,
                         String onMouseUp, 
                         String display,
                         String transform)
  {
    TagGroup grp  = new TagGroup();
    // A null id leaves the TagGroup's own default in place.
    if (id != null)
      grp.setID(id);
    grp.setOnMouseClick(onMouseClick);
    grp.setOnMouseDown(onMouseDown);
    grp.setOnMouseMove(onMouseMove);
    grp.setOnMouseOut(onMouseOut);
    grp.setOnMouseOver(onMouseOver);
    grp.setOnMouseUp(onMouseUp);
    grp.setDisplay(display);
    grp.setTransform(transform);
    SVGElement.addElement(grp);
  }

  /**
   * Passes null for the transform.
   */
  public void startGroup(String id,
                         String onMouseClick,
                         String onMouseDown,
                         String onMouseMove,
                         String onMouseOut,
                         String onMouseOver,
                         String onMouseUp, 
                         String display)
  {
    startGroup(id, onMouseClick, onMouseDown, onMouseMove, onMouseOut, onMouseOver, onMouseUp, display, null);
  }

  /**
   * Passes null for display and transform.
   */
  public void startGroup(String id,
                         String onMouseClick,
                         String onMouseDown,
                         String onMouseMove,
                         String onMouseOut,
                         String onMouseOver,
                         String onMouseUp)
  {
    startGroup(id, onMouseClick, onMouseDown, onMouseMove, onMouseOut, onMouseOver, onMouseUp, null, null);
  }

  /**
   * Sets only the id; handlers and display keep the TagGroup defaults.
   */
  public void startGroup(String id)
  {
    TagGroup grp  = new TagGroup();
    if (id != null)
    {
      grp.setID(id);
    }
    SVGElement.addElement(grp);
  }

  /**
   * No check is made that a group is open; an unmatched end tag would drive indent below its start
   * value.
   */
  public void endGroup()
  {
    SVGElement.addElement(new TagGroupEnd());
  }

  /**
   * Recorded only, with nothing painted on the buffer. It uses no color and ignores pending hints.
   */
  public void drawRectInvisible(String id, int x, int y, long width, long height)
  {
    SVGShape s = new SVGShape();
    s.drawRectInvisible(id, x, y, width, height);
    SVGElement.addElement(s);
  }

  /**
   * Also not painted on the buffer; the current color and pending id and script are passed into
   * the SVG shape, and the hints are then cleared.
   */
  public void fillRectInvisible(int x, int y, int width, int height)
  {
    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.fillRectInvisible(userScript, svgPrimitiveID, x, y, width, height, cString, oString);
    svgPrimitiveID = null;
    userScript = null;

    SVGElement.addElement(s);
  }

  /**
   * Passes the pending script but not the pending id to the SVG shape, yet clears both.
   */
  public void draw(Shape s)
  {
    buffer.draw(s);

    SVGShape svgShape = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    svgShape.draw(userScript, s, cString, oString);
    userScript = null;
    svgPrimitiveID = null;

    SVGElement.addElement(svgShape);
  }

  public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
  {
    return buffer.drawImage(img, xform, obs);
  }

  public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y)
  {
    buffer.drawImage(img, op, x, y);
  }

  public void drawRenderedImage(RenderedImage img, AffineTransform xform)
  {
    buffer.drawRenderedImage(img, xform);
  }

  public void drawRenderableImage(RenderableImage img, AffineTransform xform)
  {
    buffer.drawRenderableImage(img, xform);
  }

  /**
   * Records the text with the current color, font name, size and style, and the full transform
   * matrix. Unlike drawGlyphVector, the matrix is set even when it is the identity.
   */
  public void drawString(String str, int x, int y)
  {
    buffer.drawString(str, x, y);

    SVGText txt = new SVGText();
    if (userScript != null)
      txt.setUserScript(userScript);
    txt.setText(str);
    txt.setLocation(x, y);
    txt.setFill(getColor());
    Font f = getFont();
    txt.setFontFamily(f.getName());
    txt.setFontSize(f.getSize());
    txt.setFontStyle(f.getStyle());
    AffineTransform trans = getTransform();
    double[] matrix = new double[6];
    // AffineTransform.getMatrix fills m00, m10, m01, m11, m02, m12 in that order.
    trans.getMatrix(matrix);
    txt.setTransformMatrix(matrix);

    SVGElement.addElement(txt);
    userScript = null;
    svgPrimitiveID = null;
  }

  public void drawString(String s, float x, float y)
  {
    // Math.round rounds half up: 10.5 becomes 11 and -10.5 becomes -10.
    drawString(s, Math.round(x), Math.round(y));
  }

  /**
   * TextLayout draws through this object rather than buffer, so whatever Graphics2D calls it makes
   * reach the overrides here and can be recorded.
   */
  public void drawString(AttributedCharacterIterator iterator, int x, int y)
  {
    FontRenderContext frc = getFontRenderContext();
    TextLayout tl = new TextLayout(iterator, frc);
    tl.draw(this, x, y);
  }

  public void drawString(AttributedCharacterIterator iterator, float x, float y)
  {
    FontRenderContext frc = getFontRenderContext();
    TextLayout tl = new TextLayout(iterator, frc);
    tl.draw(this, x, y);
  }

  /**
   * Glyphs are recorded as a filled outline path taken at x,y, not as text, so the output does not
   * depend on the viewer's fonts.
   */
  public void drawGlyphVector(GlyphVector g, float x, float y)
  {
    buffer.drawGlyphVector(g, x, y);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.fill(userScript, svgPrimitiveID, g.getOutline(x, y), cString, oString);
    userScript = null;
    svgPrimitiveID = null;

    AffineTransform trans = getTransform();
    // An identity transform adds nothing, so the matrix is attached only when it changes the
    // coordinates.
    if (!trans.isIdentity())
    {
      double[] matrix = new double[6];
      trans.getMatrix(matrix);
      s.setTransformMatrix(matrix);
    }

    SVGElement.addElement(s);
  }

  /**
   * Fills with the current color and consumes both the pending id and the pending script.
   */
  public void fill(Shape s)
  {
    buffer.fill(s);

    SVGShape svgShape = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    svgShape.fill(userScript, svgPrimitiveID, s, cString, oString);
    userScript = null;
    svgPrimitiveID = null;

    SVGElement.addElement(svgShape);
  }

  public boolean hit(Rectangle rect, Shape s, boolean onStroke)
  {
    return buffer.hit(rect, s, onStroke);
  }

  public GraphicsConfiguration getDeviceConfiguration()
  {
    return buffer.getDeviceConfiguration();
  }

  public void setComposite(Composite comp)
  {
    buffer.setComposite(comp);
  }

  public void setPaint(Paint paint)
  {
    buffer.setPaint(paint);
  }

  /**
   * Only BasicStroke is accepted; any other Stroke makes the casts throw ClassCastException. The
   * dash array is null for a solid stroke.
   */
  public void setStroke(Stroke stroke)
  {
    buffer.setStroke(stroke);
    strokeWidth =  ((BasicStroke)stroke).getLineWidth();
    dashArray = ((BasicStroke)stroke).getDashArray();
    dashPhase = ((BasicStroke)stroke).getDashPhase();
  }

  /**
   * SVG keys are captured by identity and then, like every other key, also forwarded to the
   * buffer.
   */
  public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
  {
    if( hintKey == IMAGE_SOURCE )
      imageSource = (String)hintValue;
    else if( hintKey == SVG_PRIMITIVE_ID )
      svgPrimitiveID = (String)hintValue;
    else if( hintKey == USER_SCRIPT )
      userScript = (String)hintValue;
    else if( hintKey == XCOORDS )
      xCoords = (double[])hintValue;
    else if( hintKey == YCOORDS )
      yCoords = (double[])hintValue;

    buffer.setRenderingHint(hintKey, hintValue);
  }

  public Object getRenderingHint(RenderingHints.Key hintKey)
  {
    return buffer.getRenderingHint(hintKey);
  }

  /**
   * Missing or null entries keep the previous values, so this cannot clear a pending hint;
   * addRenderingHints below forwards to the buffer without capturing any SVG key.
   */
  public void setRenderingHints(Map hints)
  {
    String imgSrc = (String)hints.get(IMAGE_SOURCE);
    if( imgSrc != null )
      imageSource = imgSrc;

    String rectID = (String)hints.get(SVG_PRIMITIVE_ID);
    if( rectID != null )
      svgPrimitiveID = rectID;

    String script = (String)hints.get(USER_SCRIPT);
    if( script != null )
      userScript = script;

    double[] x = (double[])hints.get(XCOORDS);
    if( x != null )
      xCoords = x;

    double[] y = (double[])hints.get(YCOORDS);
    if( y != null )
      yCoords = y;

    buffer.setRenderingHints(hints);
  }

  public void addRenderingHints(Map hints)
  {
    buffer.addRenderingHints(hints);
  }

  public RenderingHints getRenderingHints()
  {
    return buffer.getRenderingHints();
  }

  public void translate(int x, int y)
  {
    buffer.translate(x, y);
  }

  public void translate(double tx, double ty)
  {
    buffer.translate(tx, ty);
  }

  public void rotate(double theta)
  {
    buffer.rotate(theta);
  }

  public void rotate(double theta, double x, double y)
  {
    buffer.rotate(theta, x, y);
  }

  public void scale(double sx, double sy)
  {
    buffer.scale(sx, sy);
  }

  public void shear(double shx, double shy)
  {
    buffer.shear(shx, shy);
  }

  public void transform(AffineTransform Tx)
  {
    buffer.transform(Tx);
  }

  public void setTransform(AffineTransform Tx)
  {
    buffer.setTransform(Tx);
  }

  public AffineTransform getTransform()
  {
    return buffer.getTransform();
  }

  public Paint getPaint()
  {
    return buffer.getPaint();
  }

  public Composite getComposite()
  {
    return buffer.getComposite();
  }

  public void setBackground(Color color)
  {
    buffer.setBackground(color);
  }

  public Color getBackground()
  {
    return buffer.getBackground();
  }

  public Stroke getStroke()
  {
    return buffer.getStroke();
  }

  public void clip(Shape s)
  {
    buffer.clip(s);
  }

  public FontRenderContext getFontRenderContext()
  {
    return buffer.getFontRenderContext();
  }

  /**
   * The copy comes from the buffer and is not an SVGGraphics, so drawing through it is not
   * recorded.
   */
  public Graphics create()
  {
    return buffer.create();
  }

  /**
   * All recorded colors come from here, so they follow the buffer's current color.
   */
  public Color getColor()
  {
    return buffer.getColor();
  }

  public void setColor(Color c)
  {
    buffer.setColor(c);
  }

  public void setPaintMode()
  {
    buffer.setPaintMode();
  }

  public void setXORMode(Color c1)
  {
    buffer.setXORMode(c1);
  }

  public Font getFont()
  {
    return buffer.getFont();
  }

  public void setFont(Font font)
  {
    buffer.setFont(font);
  }

  public FontMetrics getFontMetrics(Font f)
  {
    return buffer.getFontMetrics(f);
  }

  public Rectangle getClipBounds()
  {
    return buffer.getClipBounds();
  }

  public void clipRect(int x, int y, int width, int height)
  {
    buffer.clipRect(x, y, width, height);
  }

  public void setClip(int x, int y, int width, int height)
  {
    buffer.setClip(x, y, width, height);
  }

  public Shape getClip()
  {
    return buffer.getClip();
  }

  public void setClip(Shape clip)
  {
    buffer.setClip(clip);
  }

  public void copyArea(int x, int y, int width, int height, int dx, int dy)
  {
    buffer.copyArea(x, y, width, height, dx, dy);
  }

  /**
   * The only call that passes the dash settings. It ignores pending hints and leaves them set.
   */
  public void drawLine(int x1, int y1, int x2, int y2)
  {
    buffer.drawLine(x1, y1, x2, y2);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.drawLine(x1, y1, x2, y2, cString, oString, strokeWidth, dashArray, dashPhase);

    SVGElement.addElement(s);
  }
  /**
   * Records outline only; no stroke width and no hints are passed.
   */
  public void drawRect(int x, int y, int width, int height)
  {
    buffer.drawRect(x, y, width, height);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.drawRect(x, y, width, height, cString, oString);

    SVGElement.addElement(s);
  }

  /**
   * Consumes the pending id and script.
   */
  public void fillRect(int x, int y, int width, int height)
  {
    buffer.fillRect(x, y, width, height);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.fillRect(userScript, svgPrimitiveID, x, y, width, height, cString, oString);
    svgPrimitiveID = null;
    userScript = null;

    SVGElement.addElement(s);
  }

  /**
   * The raster outline uses width - 1 and height - 1 because drawRect covers one pixel more than
   * its size: with width 10, both fill and outline span x to x+9. The SVG shape receives the full
   * size.
   */
  public void drawOutlinedRect(int x, int y, int width, int height, Color outlineColor)
  {
    Color saveColor = buffer.getColor();

    buffer.fillRect(x, y, width, height);
    buffer.setColor(outlineColor);
    buffer.drawRect(x, y, width - 1, height - 1);
    // Restoring the color keeps later calls from drawing in the outline color.
    buffer.setColor(saveColor);

    SVGShape s = new SVGShape();

    String innerColor = Util.colorToString(saveColor);
    String outlineColorStr = Util.colorToString(outlineColor);
    String innerOString = Util.opacityToString(saveColor);
    String outlineOString = Util.opacityToString(outlineColor);
    s.drawOutlinedRect(x, y, width, height, innerColor, outlineColorStr, innerOString, outlineOString);

    SVGElement.addElement(s);
  }

  public void clearRect(int x, int y, int width, int height)
  {
    buffer.clearRect(x, y, width, height);
  }

  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  {
    buffer.drawRoundRect(x, y, width, height, arcWidth, arcHeight);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.drawRoundRect(x, y, width, height, arcWidth, arcHeight, cString, oString);

    SVGElement.addElement(s);
  }

  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  {
    buffer.fillRoundRect(x, y, width, height, arcWidth, arcHeight);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.fillRoundRect(x, y, width, height, arcWidth, arcHeight, cString, oString);

    SVGElement.addElement(s);
  }

  public void drawOval(int x, int y, int width, int height)
  {
    buffer.drawOval(x, y, width, height);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.drawOval(x, y, width, height, cString, oString, strokeWidth);

    SVGElement.addElement(s);
  }

  public void fillOval(int x, int y, int width, int height)
  {
    buffer.fillOval(x, y, width, height);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.fillOval(x, y, width, height, cString, oString);

    SVGElement.addElement(s);
  }

  /**
   * Arcs are painted on the buffer only and do not appear in the SVG output.
   */
  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    buffer.drawArc(x, y, width, height, startAngle, arcAngle);
  }

  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    buffer.fillArc(x, y, width, height, startAngle, arcAngle);
  }
  /**
   * dashArray and dashPhase come from setStroke and are read only by drawLine; xCoords and yCoords
   * come from the hint keys.
   */
  float[] dashArray;
  float dashPhase;
  double[] xCoords;
  double[] yCoords;

  /**
   * Consumes and clears all four pending hints whichever overload is chosen.
   */
  public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
  {
    buffer.drawPolyline(xPoints, yPoints, nPoints);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    // The choice is made on yCoords alone; xCoords is passed as it stands.
    if( yCoords != null )
    {
      s.drawPolyline(userScript, svgPrimitiveID, xCoords, yCoords, xPoints, yPoints, nPoints, cString, oString, strokeWidth);
    }
    else
    {
      s.drawPolyline(userScript, svgPrimitiveID, xPoints, yPoints, nPoints, cString, oString, strokeWidth);
    }
    svgPrimitiveID = null;
    userScript = null;
    xCoords = null;
    yCoords = null;

    SVGElement.addElement(s);
  }


  /**
   * Uses neither pending hints nor stroke width.
   */
  public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
  {
    buffer.drawPolygon(xPoints, yPoints, nPoints);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.drawPolygon(xPoints, yPoints, nPoints, cString, oString);

    SVGElement.addElement(s);
  }

  /**
   * Consumes the pending id and script.
   */
  public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
  {
    buffer.fillPolygon(xPoints, yPoints, nPoints);

    SVGShape s = new SVGShape();

    Color c = getColor();
    String cString = null;
    String oString = null;
    if (c != null)
    {
      cString = Util.colorToString(c);
      oString = Util.opacityToString(c);
    }
    s.fillPolygon(userScript, svgPrimitiveID, xPoints, yPoints, nPoints, cString, oString);
    svgPrimitiveID = null;
    userScript = null;

    SVGElement.addElement(s);
  }

  public boolean drawImage(Image img, int x, int y, ImageObserver observer)
  {
    return buffer.drawImage(img, x, y, observer);
  }

  public boolean drawImage(Image img, int x, int y, int width, int height,
                           ImageObserver observer)
  {
    return buffer.drawImage(img, x, y, width, height, observer);
  }

  public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
  {
    return buffer.drawImage(img, x, y, bgcolor, observer);
  }

  public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
                           ImageObserver observer)
  {
    return buffer.drawImage(img, x, y, width, height, bgcolor, observer);
  }

  /**
   * The only drawImage overload that records. For dx1=10, dy1=20, dx2=60, dy2=50 it records x 10,
   * y 20, width 50, height 30. The source rectangle is not recorded, and imageSource is consumed.
   */
  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
                           int sx2, int sy2, ImageObserver observer)
  {
    boolean retVal = buffer.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);

    SVGImage s = new SVGImage(imageSource, dx1, dy1, dx2 - dx1, dy2 - dy1);
    SVGElement.addElement(s);
    imageSource = null;

    return retVal;
  }

  /**
   * Painted on the buffer only.
   */
  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
                           int sx2, int sy2, Color bgcolor, ImageObserver observer)
  {
    return buffer.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor,
                            observer);
  }

  /**
   * Releases the buffer only; the recorded list can still be rendered, but later drawing calls
   * would use a disposed buffer.
   */
  public void dispose()
  {
    buffer.dispose();
  }
}
