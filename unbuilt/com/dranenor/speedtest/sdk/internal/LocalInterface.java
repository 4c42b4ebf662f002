/*
 * Immutable description of one network interface, holding IP, name, MAC, port and VPN flag, with
 * equals and hashCode over all five fields.
 */
package com.dranenor.speedtest.sdk.internal;

import androidx.annotation.NonNull;

import OKL.HashUtils;

/**
 * Represents a network interface on the device.
 */
public final class LocalInterface {
    /**
     * Local IP address on this interface
     */
    @NonNull
    final String mIp;
    /**
     * Name of the interface
     */
    @NonNull
    final String mName;
    /**
     * Mac address of the interface
     */
    @NonNull
    final String mMacAddr;
    /**
     * Local port if it has one
     */
    @NonNull
    final int mPort;
    /**
     * If this is a VPN interface or not
     */
    @NonNull
    final boolean mIsVpn;
    public LocalInterface (String Ip, String Name, String MacAddr, int Port, boolean IsVpn) {
        mIp = Ip;
        mName = Name;
        mMacAddr = MacAddr;
        mPort = Port;
        mIsVpn = IsVpn;
    }
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocalInterface)) {return false;}
        LocalInterface other = (LocalInterface)o;
        // Strings are compared by calling equals on this object's fields, so a null IP, name or
        // MAC here throws NullPointerException instead of returning false.
        return this.mIp.equals(other.mIp)
                && this.mName.equals(other.mName)
                && this.mMacAddr.equals(other.mMacAddr)
                && this.mPort == other.mPort
                && this.mIsVpn == other.mIsVpn;
    }
    @NonNull
    public String getIp() { return mIp; }
    @NonNull
    public boolean getIsVpn() { return mIsVpn; }
    @NonNull
    public String getMacAddr() { return mMacAddr; }
    @NonNull
    public String getName() { return mName; }
    @NonNull
    public int getPort() { return mPort; }
    @Override
    public int hashCode() {
        // Seeds with 527 and folds IP, name and MAC through HashUtils.combine with multiplier 31;
        // the port is added to the running value before the VPN step multiplies by 31, so
        // interfaces differing only by ports 80 and 81 end up 31 apart.
        int __result = HashUtils.combine(this.mIp, 527, 31);
        __result = HashUtils.combine(this.mName, __result, 31);
        __result = HashUtils.combine(this.mMacAddr, __result, 31) + this.mPort;
        __result = 31 * __result + (this.mIsVpn ? 1 : 0);
        return __result;
    }
    @Override
    public java.lang.String toString() {
        // IP and MAC are printed in full, so logging this records the device's addresses.
        return "LocalInterface{"
                + "mIp=" + mIp
                + ",mName=" + mName
                + ",mMacAddr=" + mMacAddr
                + ",mPort=" + mPort
                + ",mIsVpn=" + mIsVpn
                + "}";
    }
}
