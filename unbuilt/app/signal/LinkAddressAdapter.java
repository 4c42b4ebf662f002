/*
 * Adapts a LinkAddressJsonAdapter, obtained from LinkPropertiesJson, to ObjectConverter by casting
 * each value to LinkAddress and delegating the JSON conversion to it.
 */
package app.signal;

import android.net.LinkAddress;

final class LinkAddressAdapter implements ObjectConverter {
   final LinkAddressJsonAdapter linkAddressJson;

   @Override
   public final Object convert(Object value) {
      return this.linkAddressJson.toJson((LinkAddress)value);
   }

   LinkAddressAdapter(LinkPropertiesJson linkPropertiesJson) {
      this.linkAddressJson = LinkPropertiesJson.createLinkHelper();
   }
}
