// Stand-in for the Crashlytics kit (crash reporting service, not served here): an empty kit that
// Fabric.with takes.
package com.crashlytics.android;

public class Crashlytics {
}
