package oracle.viz.iview.util;

/**
 * This class provides functionality for creating instances of some of the
 * classes in this package from outside of it.
 */

public class InternalUtilUtil
{

	/**
	 * SysGeneratedId's constructor is protected, so this is the way code outside the package gets
	 * an instance from an int.
	 */
	public static SysGeneratedId createSysGeneratedId(int val)
	{
		return new SysGeneratedId(val);
	}


} // class InternalUtilUtil
