/*
 * Turns an Android LinkAddress into a JSONObject containing a nested address object with
 * hostAddress, plus flags, scope and prefixLength as integers. A null LinkAddress yields null
 * rather than an empty object.
 */
package app.signal;

import android.net.LinkAddress;

import java.net.InetAddress;

import org.json.JSONObject;

public final class LinkAddressJsonAdapter {
   private final JsonHelper jsonHelper;

   public final JSONObject toJson(LinkAddress address) {
      JSONObject json = null;
      if(address == null) {
         return null;
      } else {
         json = this.jsonHelper.createJson(address);
         // A separate helper, created on every call, builds the nested InetAddress object.
         JsonHelper inetHelper = new JsonHelper("InetAddressToJson");
         InetAddress inetAddress = address.getAddress();
         JSONObject addressJson = null;
         if(inetAddress != null) {
            addressJson = inetHelper.createJson(inetAddress);
            inetHelper.put(addressJson, "hostAddress", inetAddress.getHostAddress());
         }

         // addressJson is still null when the LinkAddress has no InetAddress, and it is passed to
         // put in that state.
         this.jsonHelper.put(json, "address", (Object)addressJson);
         this.jsonHelper.put(json, "flags", (Object)Integer.valueOf(address.getFlags()));
         this.jsonHelper.put(json, "scope", (Object)Integer.valueOf(address.getScope()));
         this.jsonHelper.put(json, "prefixLength", (Object)Integer.valueOf(address.getPrefixLength()));
         return json;
      }
   }

   public LinkAddressJsonAdapter() {
      this.jsonHelper = new JsonHelper("LinkAddressToJson");
   }
}
