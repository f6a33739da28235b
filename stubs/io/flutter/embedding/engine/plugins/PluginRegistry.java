// Stand-in for the Flutter host (no registry here serves the Flutter embedding): adding a plugin
// attaches it to the engine, and to the activity when it is ActivityAware.
package io.flutter.embedding.engine.plugins;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class PluginRegistry {
    private final BinaryMessenger binaryMessenger;

    public PluginRegistry(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public void add(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(binaryMessenger));
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding());
        }
    }
}
