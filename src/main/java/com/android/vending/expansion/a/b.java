/*
 * Groups seven public static final int constants; as compile-time constants their values are
 * inlined into any code that reads them.
 */
package com.android.vending.expansion.a;

public final class b {

  public static final int description = 2131427475;
  public static final int mU = 2131427470;
  public static final int mV = 2131427474;
  public static final int mW = 2131427473;
  public static final int mX = 2131427471;
  public static final int mY = 2131427472;
  public static final int title = 2131427330;
}
