/*
 * Marker annotation with source retention; the compiler discards it, so it is absent at runtime.
 */
package app.signal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceRetained {
}
