// Stand-in for the Flutter host (no registry here serves the Flutter embedding): the binding that
// an ActivityAware plugin is attached to its activity with; the plugins read nothing from it.
package io.flutter.embedding.engine.plugins.activity;

public class ActivityPluginBinding {
}
