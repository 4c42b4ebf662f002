/*
 * Converts an InetAddress passed in as a plain Object into a JSON object holding its hostAddress,
 * or returns null for a null input, using a helper tagged InetAddressToJson.
 */
package app.signal;

import java.net.InetAddress;

import org.json.JSONObject;

final class InetAddressAdapter implements ObjectConverter {
   final JsonHelper jsonHelper;

   @Override
   public final Object convert(Object value) {
      // The cast throws ClassCastException if the value is not an InetAddress.
      InetAddress address = (InetAddress)value;
      JSONObject json;
      if(address == null) {
         json = null;
      } else {
         json = this.jsonHelper.createJson(address);
         this.jsonHelper.put(json, "hostAddress", address.getHostAddress());
      }
      return json;
   }

   /**
    * The argument is not used; the adapter tags its own helper "InetAddressToJson".
    */
   InetAddressAdapter(LinkPropertiesJson linkPropertiesConversion) {
      this.jsonHelper = new JsonHelper("InetAddressToJson");
   }
}
