// Stand-in for the Flutter host (no registry here serves the Flutter embedding): the engine holds
// the messenger its channels are registered on and the registry its plugins are added to.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();
    private final PluginRegistry plugins;

    public FlutterEngine() {
        plugins = new PluginRegistry(binaryMessenger);
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** The host side: what Dart sends its calls through. */
    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
