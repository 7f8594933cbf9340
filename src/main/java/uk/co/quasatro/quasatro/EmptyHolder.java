/*
 * Declares a final class with no fields, constructors or methods.
 */
package uk.co.quasatro.quasatro;

public final class EmptyHolder {
}
