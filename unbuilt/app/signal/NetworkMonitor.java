/*
 * Tracks a ConnectionState with a primary and a secondary network on top of BaseNetworkMonitor.
 * initialize registers a NetworkChangeCallback after the base setup. A capability change puts a
 * VPN network in the secondary slot and any other network in the primary slot, and a lost network
 * clears the slot whose handle matches it. Each path reads the base state, which must be non-null,
 * and calls update with the new pair.
 */
package app.signal;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkMonitor extends BaseNetworkMonitor {
    NetworkMonitor(Context context, AndroidVersion androidVersion, NetworkMeta meta) {
        super(context, androidVersion, meta);
    }

    final void handleNetworkLost(Network network) {
        // Handles are compared as longs. If the lost network is the primary, the primary is
        // cleared and the current secondary is kept.
        NetworkDescriptor primaryNetwork = ((ConnectionState) Checks.notNull(super.getState())).getPrimary();
        long handle = network.getNetworkHandle();
        boolean deletedPrimaryNetwork = primaryNetwork != null && primaryNetwork.getNetwork().getHandle() == handle;
        if (deletedPrimaryNetwork) {
            update(null, ((ConnectionState) Checks.notNull(super.getState())).getSecondary());
            return;
        }
        NetworkDescriptor secondaryNetwork = ((ConnectionState) Checks.notNull(super.getState())).getSecondary();
        // A lost network that matches neither slot changes nothing.
        if (secondaryNetwork == null || secondaryNetwork.getNetwork().getHandle() != handle) {
            return;
        }
        update(((ConnectionState) Checks.notNull(super.getState())).getPrimary(), null);
    }

    @Override
    public void initialize() {
        super.initialize();
        ConnectivityCallbacks.register(getConnectivityManager(), new NetworkChangeCallback(this));
    }

    @Override
    protected final boolean acceptsIntent(Intent intent) {
        ConnectionState state = (ConnectionState) Checks.notNull(super.getState());
        boolean accepted = true;
        // With no secondary, only intents whose networkType extra is TYPE_VPN pass; a missing
        // extra reads as 0 and is rejected. With a secondary present, every intent is accepted.
        if (state.getSecondary() == null && intent.getIntExtra("networkType", 0) != ConnectivityManager.TYPE_VPN) {
           accepted = false;
        }
        return accepted;
    }

    protected final void handleCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        NetworkDescriptor descriptor = NetworkDescriptors.fromCapabilities(network, networkCapabilities);
        if (descriptor.isVpn()) {
            update(((ConnectionState) Checks.notNull(super.getState())).getPrimary(), descriptor);
            return;
        }
        update(descriptor, ((ConnectionState) Checks.notNull(super.getState())).getSecondary());
    }
}
