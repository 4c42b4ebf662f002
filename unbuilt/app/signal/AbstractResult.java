/*
 * Empty abstract class; it can only be subclassed, and it declares nothing for subclasses to
 * implement.
 */
package app.signal;

public abstract class AbstractResult {
}
