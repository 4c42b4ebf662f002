/*
 * Extends the parent class's JSON form of LinkProperties with three more keys: the DHCP server
 * address, the NAT64 prefix and the Wake-on-LAN flag. A null input, or a null result from the
 * parent's toJson, yields null. Each address becomes a nested object holding hostAddress, built by
 * a JsonHelper tagged InetAddressToJson.
 */
package app.signal;

import android.net.IpPrefix;
import android.net.LinkProperties;

import java.net.InetAddress;

import org.json.JSONObject;

public final class LinkPropertiesJsonAdapter extends LinkPropertiesJson {
   protected LinkPropertiesJsonAdapter() {
   }

   @Override
   public final JSONObject toJson(LinkProperties properties) {
      JSONObject json = null;
      if(properties == null) {
         return null;
      } else {
         // The parent builds the base object, and this override only adds keys to it, so a null
         // from the parent stops everything.
         json = super.toJson(properties);
         if(json == null) {
            return null;
         } else {
            JsonHelper inetHelper = new JsonHelper("InetAddressToJson");
            InetAddress address = properties.getDhcpServerAddress();

            JSONObject value;
            // The labeled block lets a successfully built prefix object skip the null assignment
            // below. Every path leaves value set before nat64Prefix is written.
            prefixJson: {
               // A missing DHCP server address is written as an explicit null, not omitted.
               if(address == null) {
                  value = null;
               } else {
                  value = inetHelper.createJson(address);
                  inetHelper.put(value, "hostAddress", address.getHostAddress());
               }

               this.converter.put(json, "dchpAddress", (Object)value);
               // nat64Prefix becomes a nested object with prefixLength and address, or null when
               // there is no prefix.
               IpPrefix prefix = properties.getNat64Prefix();
               if(prefix != null) {
                  JSONObject prefixObject = this.converter.createJson((Object)prefix);
                  this.converter.put(prefixObject, "prefixLength", (Object)Integer.valueOf(prefix.getPrefixLength()));
                  JsonHelper prefixInetHelper = new JsonHelper("InetAddressToJson");
                  // address is reused for the prefix's own address; the DHCP address was already
                  // written above, so overwriting it is harmless.
                  address = prefix.getAddress();
                  if(address == null) {
                     value = null;
                  } else {
                     value = prefixInetHelper.createJson(address);
                     prefixInetHelper.put(value, "hostAddress", address.getHostAddress());
                  }

                  this.converter.put(prefixObject, "address", (Object)value);
                  value = prefixObject;
                  // If createJson gave null, control falls through to the null assignment, so the
                  // key is still written.
                  if(prefixObject != null) {
                     break prefixJson;
                  }
               }

               value = null;
            }

            // On the non-null path, put is called for all three added keys whether or not a prefix
            // or DHCP address exists.
            this.converter.put(json, "nat64Prefix", (Object)value);
            this.converter.put(json, "wakeOnLandSupported", (Object)Boolean.valueOf(properties.isWakeOnLanSupported()));
            return json;
         }
      }
   }
}
