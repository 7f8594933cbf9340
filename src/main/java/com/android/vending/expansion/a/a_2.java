/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.android.vending.expansion.a;

public final class a_2 {

}
