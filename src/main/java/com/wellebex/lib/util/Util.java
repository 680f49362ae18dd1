/*
 * Declares an empty class with no fields or methods.
 */
package com.wellebex.lib.util;

public class Util {

}
