/*
 * Holds a single public static final int constant, mZ, with no behaviour.
 */
package com.android.vending.expansion.a;

public final class c {

  public static final int mZ = 2130903058;
}
