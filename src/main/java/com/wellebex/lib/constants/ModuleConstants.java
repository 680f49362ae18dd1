/*
 * Integer type codes for modules. The values run 0 through 9 and then jump to 16 through 18, so
 * code that switches on them or indexes by them cannot assume a contiguous range.
 */
package com.wellebex.lib.constants;

public class ModuleConstants {
	public static final int MODULE_TYPE_MAIN = 0;
	public static final int MODULE_TYPE_USER = 1;
	public static final int MODULE_TYPE_REG = 2;
	public static final int MODULE_TYPE_DEP = 3;
	public static final int MODULE_TYPE_KB = 4;
	public static final int MODULE_TYPE_HOS = 5;
	public static final int MODULE_TYPE_FORUM = 6;
	public static final int MODULE_TYPE_GRAVIDA = 7;
	public static final int MODULE_TYPE_SYMPTOM = 8;
	public static final int MODULE_TYPE_BANNER = 9;
	public static final int MODULE_TYPE_GETREPORT = 16;
	public static final int MODULE_TYPE_LINECELL = 17;
	public static final int MODULE_TYPE_SEARCHFREE = 18;
}
