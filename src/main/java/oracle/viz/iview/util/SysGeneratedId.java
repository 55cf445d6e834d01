/*
 * Wraps an int as an identifier whose text is the prefix plus the number; equality, hashing and
 * ordering use the int alone.
 */
package oracle.viz.iview.util;

public class SysGeneratedId
    implements Comparable
{
    private static String PREFIX = "SysGeneratedId";
    private int val = 0;


    protected SysGeneratedId(int value)
    {
        val = value;
    }


    public int compareTo(Object o)
    {
        SysGeneratedId i = (SysGeneratedId)o;
        return val - i.val;
    }


    public boolean equals(Object o)
    {
        if (o instanceof SysGeneratedId && ((SysGeneratedId)o).val == val)
            return true;
        return false;
    }


    public String toString()
    {
        return new String( PREFIX + Integer.toString(val) );
    }


    public static SysGeneratedId parseString(String id)
    {
        // The prefix is 14 characters, so "SysGeneratedId5" yields 5; shorter or other text yields
        // null, and a non-numeric tail throws NumberFormatException.
        if (id.length() > 14 && id.substring(0,14).equals(PREFIX))
            return new SysGeneratedId( new Integer(id.substring(14)) );
        return null;
    }


    public int hashCode()
    {
        return val;
    }


} // class SysGeneratedId
