// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric), which no registry here serves: the
// type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
