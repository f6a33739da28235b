// Stand-in for the Flutter host (no registry here serves the Flutter embedding): adding a plugin
// attaches it to the engine, and to the activity when it is ActivityAware.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class PluginRegistry {
    private final Activity activity;
    private final BinaryMessenger binaryMessenger;

    public PluginRegistry(Activity activity, BinaryMessenger binaryMessenger) {
        this.activity = activity;
        this.binaryMessenger = binaryMessenger;
    }

    public void add(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), binaryMessenger));
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
        }
    }
}
