/*
 * Relays ConnectivityManager capability changes and network loss to the NetworkMonitor passed in,
 * which updates its primary and secondary slots. Other NetworkCallback events keep the default
 * empty handlers.
 */
package app.signal;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    final NetworkMonitor listener;

    NetworkChangeCallback(NetworkMonitor listener) {
        this.listener = listener;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        this.listener.handleCapabilitiesChanged(network, capabilities);
    }

    @Override
    public final void onLost(Network network) {
        this.listener.handleNetworkLost(network);
    }
}
