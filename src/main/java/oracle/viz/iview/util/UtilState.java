/*
 * Builds text that reads like Java source for recreating stored values. getAttributedStringStr
 * writes an assignment statement holding the string's characters, and getObjectStr writes a
 * constructor expression for colors, fonts and boxed numbers, or a quoted literal for strings;
 * both return a fresh StringBuffer for the caller to append to.
 */
package oracle.viz.iview.util;

import java.awt.Color;
import java.awt.Font;
import java.text.AttributedString;
import java.text.CharacterIterator;

/**
 * Methods to get the string representation
 * of the objects contained within state.
 */
public class UtilState
{

    static public StringBuffer getAttributedStringStr(AttributedString value)
    {
        StringBuffer                 Sbuf = new StringBuffer();
        char                         c;
        // Characters are copied as they are, with no escaping, and no attributes are written; e.g.
        // "ab" becomes aString = new AttributedString("ab"); followed by a newline.
        CharacterIterator            iter = value.getIterator();

        Sbuf.append("aString = new AttributedString(\"");
        for (c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) 
        {
            Sbuf.append(c);
        }
        Sbuf.append("\"");
        Sbuf.append(");\n");
        return Sbuf;
    }

    static public StringBuffer getObjectStr(Object value)
    {
        StringBuffer  Sbuf = new StringBuffer();

        if (value instanceof Color) 
        {
            // Starts with a space, unlike the other forms, and writes only red, green and blue, so
            // alpha is left out.
            Sbuf.append(" new Color(");
            Sbuf.append(((Color) value).getRed());
            Sbuf.append(",");
            Sbuf.append(((Color) value).getGreen());
            Sbuf.append(",");
            Sbuf.append(((Color) value).getBlue());
            Sbuf.append(")");
        } 
        else if (value instanceof Font) 
        {
            Sbuf.append("new Font(\"");
            Sbuf.append(((Font) value).getName());
            Sbuf.append("\",");
            // Style is written as its int constant and size as whole points.
            Sbuf.append(((Font) value).getStyle());
            Sbuf.append(",");
            Sbuf.append(((Font) value).getSize());
            Sbuf.append(")");
        } 
        else if (value instanceof String) 
        {
            Sbuf.append("\"");
            Sbuf.append(value);
            Sbuf.append("\"");
        } 
        else if (value instanceof Float) 
        {
            Sbuf.append("new Float(");
            Sbuf.append(value);
            Sbuf.append(")");
        } 
        else if (value instanceof Integer) 
        {
            Sbuf.append("new Integer(");
            Sbuf.append(value);
            Sbuf.append(")");
        } 
        else if (value instanceof Boolean)
        {
            Sbuf.append("new Boolean(");
            Sbuf.append(value);
            Sbuf.append(")");
        }
        else
        {
            // Any other type, including null (appended as "null"), is wrapped in ^^^ markers
            // rather than a constructor.
            Sbuf.append("^^^");
            Sbuf.append(value);
            Sbuf.append("^^^");
        }
        return Sbuf;
    }


}
