/*
 * Serializes Android LinkProperties into JSON: JsonHelper turns the object into a base JSONObject,
 * then DNS servers, domains, interface name and link addresses are added to it. The two lists go
 * through per-item adapters that are given this instance.
 */
package app.signal;

import android.net.LinkProperties;
import android.os.Build;

import org.json.JSONObject;

public class LinkPropertiesJson {
    protected final JsonHelper converter;

    // API 30 and above use the adapter subclass
    public static LinkPropertiesJson create() {
        if (SdkVersions.getSdkInt() < Build.VERSION_CODES.R) {
            return new LinkPropertiesJson();
        } else {
            return new LinkPropertiesJsonAdapter();
        }
    }

    protected static VersionHelper createVersionHelper() {
        return new VersionHelper();
    }

    protected static LinkAddressJsonAdapter createLinkHelper() {
        return new LinkAddressJsonAdapter();
    }

    /**
     * Subclasses pass their own JsonHelper; the public constructor uses one tagged
     * LinkPropertiesToJson.
     */
    protected LinkPropertiesJson(JsonHelper converter) {
        this.converter = converter;
    }

    public LinkPropertiesJson() {
        this(new JsonHelper("LinkPropertiesToJson"));
    }

    public JSONObject toJson(LinkProperties linkProperties) {
        // Null input yields null rather than an empty object.
        if (linkProperties == null) {
            return null;
        }

        JSONObject j = converter.toJsonObject(linkProperties);

        converter.putArray(j,"dnsServers", converter.toJsonArray(linkProperties.getDnsServers(), new InetAddressAdapter(this)));
        converter.put(j,"domains", linkProperties.getDomains());
        converter.put(j,"interfaceName", linkProperties.getInterfaceName());
        converter.putArray(j, "linkAddresses", converter.toJsonArray(linkProperties.getLinkAddresses(), new LinkAddressAdapter(this)));

        return j;
    }
}
