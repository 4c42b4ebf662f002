/*
 * Interface with no methods, so any class can implement it purely as a type tag.
 */
package app.signal;

public interface Connectable {
}
