/*
 * Reads the default data subscription id from SubscriptionSource.current(), casting its value to
 * Integer and returning -1 when that value is null.
 */
package com.dranenor.speedtest.sdk.internal;

import OKL.SubscriptionSource;

final class DefaultSubscriptionIdLookup
implements DefaultSubscriptionIdentifier
{
    public DefaultSubscriptionIdLookup() {
        super();
    }

    @Override
    public final int defaultDataSubscriptionId() {
        Number value = (Integer) SubscriptionSource.current().getValue();
        // -1 when no default data subscription is known
        return value == null ? -1
                             : value.intValue();
    }
}
