// Stand-in for the Flutter host (no registry here serves the Flutter embedding): the activity an
// ActivityAware plugin is attached to.
package io.flutter.embedding.engine.plugins.activity;

public class ActivityPluginBinding {
}
