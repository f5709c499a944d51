// Stand-in for Fabric's kit type (Crashlytics' crash reporting service cannot be had here).
package io.fabric.sdk.android;

public abstract class Kit {
}
