/* Stand-in for the Krux (Salesforce DMP) SDK (not served here): only the members the app calls. */
package com.krux.androidsdk.aggregator;

public interface KruxSegments {
    void getSegments(String segments);
}
