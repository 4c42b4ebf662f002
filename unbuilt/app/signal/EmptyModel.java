/*
 * Final class with no state or behaviour beyond what Object provides.
 */
package app.signal;

public final class EmptyModel {
}
