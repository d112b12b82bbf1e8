/* Stand-in for the Urban Airship SDK (not served here): the common type of in-app message contents. */
package com.urbanairship.iam;

public interface DisplayContent {
}
