// Stand-in for the Flutter host (no registry here serves the Flutter embedding): a plugin that is
// told of the activity it runs in.
package io.flutter.embedding.engine.plugins.activity;

import androidx.annotation.NonNull;

public interface ActivityAware {
    void onAttachedToActivity(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
