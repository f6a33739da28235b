/*
 * Hosts the Flutter app and passes file paths to Dart through FlutterNativeOpenFile: one from the
 * intent that opened a file, and one from the file picker's result. Both go through
 * FileUtils.getRealFilePath, which can give null for a uri it cannot resolve.
 */
package com.cyvitro.calculator;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first; the path is then kept in a static field for the plugin to
        // read, not sent at once.
        super.onCreate(savedInstanceState);
        // Opened with a file: the "startWithFile" call hands its path to Dart once.
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            FlutterNativeOpenFile.startWithFile = FileUtils.getRealFilePath(this, intent.getData());
        }
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Both plugins get this activity as activity and as context.
        FlutterNativePlugin.registerWith(flutterEngine.getPlugins(), this, this);
        FlutterNativeOpenFile.registerWith(flutterEngine.getPlugins(), this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the file picker that "openDir" starts.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            FlutterNativeOpenFile.selectedFile(FileUtils.getRealFilePath(this, data.getData()));
        }
    }
}
