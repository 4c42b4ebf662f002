/*
 * Immutable NetworkConnection value holding a transport, a subtype number, metered, VPN and
 * internet-reachability flags, and a NetworkIdentifier. ConnectedNetworkBuilder.build creates it
 * through the package-level constructor once it has checked that no property is unset. The
 * accessors return the stored values unchanged. equals, hashCode and toString all cover the same
 * six fields, so two connections built from identical properties behave as the same key in maps
 * and sets.
 */
package app.signal;

final class ConnectedNetwork extends NetworkConnection {
   private final NetworkTransport transport;
   private final int networkSubType;
   private final boolean isMetered;
   private final boolean isVpn;
   private final boolean canConnectToInternet;
   private final NetworkIdentifier identifier;

   @Override
   public final boolean canConnectToInternet() {
      return this.canConnectToInternet;
   }

   @Override
   public final NetworkIdentifier identifier() {
      return this.identifier;
   }

   @Override
   public final boolean isMetered() {
      return this.isMetered;
   }

   @Override
   public final boolean isVpn() {
      return this.isVpn;
   }

   @Override
   public final int networkSubType() {
      return this.networkSubType;
   }

   /**
    * Fields are compared in declaration order and the first mismatch returns false. The identifier
    * is compared last, with its own equals, so it decides the result only when every other field
    * matches.
    */
   @Override
   public final boolean equals(Object o) {
      if(o == this) {
         return true;
      } else if(!(o instanceof NetworkConnection)) {
         return false;
      } else {
         NetworkConnection other = (NetworkConnection)o;
         return !this.transport.equals(((ConnectedNetwork)other).transport)?false:(this.networkSubType != ((ConnectedNetwork)other).networkSubType?false:(this.isMetered != ((ConnectedNetwork)other).isMetered?false:(this.isVpn != ((ConnectedNetwork)other).isVpn?false:(this.canConnectToInternet != ((ConnectedNetwork)other).canConnectToInternet?false:this.identifier.equals(((ConnectedNetwork)other).identifier)))));
      }
   }

   @Override
   public final NetworkTransport transport() {
      return this.transport;
   }

   @Override
   public final int hashCode() {
      // Each step multiplies by 1000003 and XORs in the next field, with booleans counting as 1231
      // for true and 1237 for false. For example, isMetered true mixes in 1231. Integer overflow
      // simply wraps, as Java int arithmetic does.
      int hash = this.transport.hashCode();
      hash = ((((hash ^ 1000003) * 1000003 ^ this.networkSubType) * 1000003 ^ (this.isMetered?1231:1237)) * 1000003 ^ (this.isVpn?1231:1237)) * 1000003;
      int connectHash;
      if(this.canConnectToInternet) {
         connectHash = 1231;
      } else {
         connectHash = 1237;
      }

      return (hash ^ connectHash) * 1000003 ^ this.identifier.hashCode();
   }

   @Override
   public final String toString() {
      return "ConnectedNetwork{transport=" + this.transport + ", networkSubType=" + this.networkSubType + ", isMetered=" + this.isMetered + ", isVpn=" + this.isVpn + ", canConnectToInternet=" + this.canConnectToInternet + ", identifier=" + this.identifier + "}";
   }

   private ConnectedNetwork(NetworkTransport transport, int networkSubType, boolean isMetered, boolean isVpn, boolean canConnectToInternet, NetworkIdentifier identifier) {
      this.transport = transport;
      this.networkSubType = networkSubType;
      this.isMetered = isMetered;
      this.isVpn = isVpn;
      this.canConnectToInternet = canConnectToInternet;
      this.identifier = identifier;
   }

   /**
    * The int argument is unused. It only distinguishes this package-visible constructor, which
    * ConnectedNetworkBuilder calls with 0, from the private one.
    */
   ConnectedNetwork(NetworkTransport transport, int networkSubType, boolean isMetered, boolean isVpn, boolean canConnectToInternet, NetworkIdentifier identifier, int marker) {
      this(transport, networkSubType, isMetered, isVpn, canConnectToInternet, identifier);
   }
}
