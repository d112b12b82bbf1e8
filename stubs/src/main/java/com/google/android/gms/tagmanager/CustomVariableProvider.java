/* Stand-in for Google Tag Manager's CustomVariableProvider (play-services-tagmanager is not served here):
 * the interface the app implements. */
package com.google.android.gms.tagmanager;

import java.util.Map;

public interface CustomVariableProvider {
    String getValue(Map<String, Object> parameters);
}
