/*
 * Marker interface with no methods; PreferenceStore implements it.
 */
package app.signal;

public interface NetworkAddressSource {
}
