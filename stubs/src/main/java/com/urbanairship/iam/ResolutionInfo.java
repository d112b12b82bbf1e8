/* Stand-in for the Urban Airship SDK (not served here): how an in-app message was finished; the app reads nothing of it. */
package com.urbanairship.iam;

public class ResolutionInfo {
}
