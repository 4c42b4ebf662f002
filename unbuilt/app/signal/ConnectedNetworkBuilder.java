/*
 * Collects the six properties of a ConnectedNetwork through chained setters and produces the
 * object in build. Each field starts null and becomes non-null once its setter runs, so build can
 * tell a missing property from a false or zero one. A builder can also be seeded from an existing
 * NetworkConnection, which copies every property, so only the changed ones need setting before
 * build.
 */
package app.signal;

final class ConnectedNetworkBuilder extends NetworkConnectionBuilder {
   private NetworkTransport transport;
   /**
    * Boxed so that null means the setter was never called; 0 is a valid subtype and must not count
    * as unset.
    */
   private Integer networkSubType;
   private Boolean isMetered;
   private Boolean isVpn;
   private Boolean canConnectToInternet;
   private NetworkIdentifier identifier;

   /**
    * A null argument counts as unset, so build will then list transport as missing; the same holds
    * for setIdentifier.
    */
   public final NetworkConnectionBuilder setTransport(NetworkTransport transport) {
      this.transport = transport;
      return this;
   }

   @Override
   public final NetworkConnectionBuilder setMetered(boolean metered) {
      this.isMetered = Boolean.valueOf(metered);
      return this;
   }

   @Override
   public final NetworkConnectionBuilder setVpn(boolean vpn) {
      this.isVpn = Boolean.valueOf(vpn);
      return this;
   }

   @Override
   public final NetworkConnectionBuilder setNetworkSubType(int subType) {
      this.networkSubType = Integer.valueOf(subType);
      return this;
   }

   @Override
   public final NetworkConnectionBuilder setCanConnectToInternet(boolean canConnect) {
      this.canConnectToInternet = Boolean.valueOf(canConnect);
      return this;
   }

   @Override
   public final NetworkConnectionBuilder setIdentifier(NetworkIdentifier identifier) {
      this.identifier = identifier;
      return this;
   }

   @Override
   public final NetworkConnection build() {
      // Each field is null-checked before it is unboxed, so an unset property never triggers a
      // NullPointerException here. A ConnectedNetwork is returned only when all six are present.
      NetworkTransport transport = this.transport;
      if(transport != null) {
         Integer subType = this.networkSubType;
         if(subType != null) {
            Boolean value = this.isMetered;
            if(value != null) {
               boolean metered = value.booleanValue();
               value = this.isVpn;
               if(value != null) {
                  boolean vpn = value.booleanValue();
                  value = this.canConnectToInternet;
                  if(value != null && this.identifier != null) {
                     return new ConnectedNetwork(transport, subType.intValue(), metered, vpn, value.booleanValue(), this.identifier, 0);
                  }
               }
            }
         }
      }

      // Reached when any property is missing. The message names each missing one in field order;
      // for example, with only transport and identifier set it reads "Missing required properties:
      // networkSubType isMetered isVpn canConnectToInternet".
      StringBuilder missing = new StringBuilder();
      if(this.transport == null) {
         missing.append(" transport");
      }

      if(this.networkSubType == null) {
         missing.append(" networkSubType");
      }

      if(this.isMetered == null) {
         missing.append(" isMetered");
      }

      if(this.isVpn == null) {
         missing.append(" isVpn");
      }

      if(this.canConnectToInternet == null) {
         missing.append(" canConnectToInternet");
      }

      if(this.identifier == null) {
         missing.append(" identifier");
      }

      throw new IllegalStateException("Missing required properties:" + missing);
   }

   ConnectedNetworkBuilder() {
   }

   /**
    * Autoboxes each accessor result, so the numeric and boolean fields are always non-null
    * afterwards; transport and identifier are copied as returned.
    */
   private ConnectedNetworkBuilder(NetworkConnection network) {
      this.transport = network.transport();
      this.networkSubType = network.networkSubType();
      this.isMetered = network.isMetered();
      this.isVpn = network.isVpn();
      this.canConnectToInternet = network.canConnectToInternet();
      this.identifier = network.identifier();
   }

   /**
    * The int argument is ignored; it only selects this constructor over the private one.
    */
   ConnectedNetworkBuilder(NetworkConnection network, int marker) {
      this(network);
   }
}
