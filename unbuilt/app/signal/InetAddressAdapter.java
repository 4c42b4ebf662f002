package app.signal;

import java.net.InetAddress;

import org.json.JSONObject;

final class InetAddressAdapter implements ObjectConverter {
   final InetAddressJsonAdapter addressConverter;

   @Override
   public final Object convert(Object value) {
      InetAddress address = (InetAddress)value;
      InetAddressJsonAdapter converter = this.addressConverter;
      JSONObject json;
      if(address == null) {
         json = null;
      } else {
         json = converter.jsonHelper.createJson(address);
         converter.jsonHelper.put(json, "hostAddress", address.getHostAddress());
      }
      return json;
   }

   /**
    * The argument is not used; the converter comes from the static inetAddressJson().
    */
   InetAddressAdapter(LinkPropertiesJson linkPropertiesConversion) {
      this.addressConverter = LinkPropertiesJson.inetAddressJson();
   }
}
