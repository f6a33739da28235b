// Stand-in for the Flutter host (no registry here serves the Flutter embedding): the application
// class that hosts the engine. Nothing of Flutter's own is started.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
