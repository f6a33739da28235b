package com.cyvitro.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.List;

public class FlutterNativeOpenFile implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Channel name the Dart side must use; onAttachedToEngine binds this handler to it.
     */
    public static String CHANNEL = "openFileChannel";
    /**
     * Set by the constructor; selectedFile goes through it, so the most recently constructed
     * instance receives picker results.
     */
    static FlutterNativeOpenFile _instance;
    private Context _context;
    /**
     * Holds the result of the last openFile call and is what the openFile reply returns; it stays
     * null until the first call.
     */
    private String _filePath;
    /**
     * Static and shared; onDetachedFromEngine clears it, and a later attach creates a new channel.
     */
    static MethodChannel channel;
    /**
     * Pending reply for openDir, answered later by selectedFile; a newer openDir replaces it.
     */
    MethodChannel.Result selectedFileResult;
    private Activity activity;
    /**
     * Path handed to Dart by the startWithFile call; an empty string means none is pending.
     */
    public static String startWithFile="";

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    public static void registerWith(PluginRegistry registry, Activity activity, Context context) {
        registry.add(new FlutterNativeOpenFile(activity,context));
    }

    private FlutterNativeOpenFile(Activity activity,Context context) {
        this.activity = activity;
        _context = context;
        // Lets the static selectedFile reach this object's pending result.
        _instance = this;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("openFile")) {
            String path = call.argument("path");
            openFile(path);
            result.success(this._filePath);
        } else if (call.method.equals("openDir")) {
            // No reply here; the stored result is answered by selectedFile once a file is chosen.
            selectedFileResult = result;
            openDir();
        } else if (call.method.equals("previewfile")) {
            String path = call.argument("path");
            openAssignFolder(path);
            result.success(null);
        } else if (call.method.equals("openQQServer")) {
            String qq = call.argument("qq");
            openQQServer(qq);
            result.success(null);
        } else if (call.method.equals("installAPK")) {
            String path = call.argument("path");
            // The path argument is parsed as a Uri and resolved to a filesystem path by FileUtils
            // before the File is built.
            File apkFile = new File(FileUtils.getRealFilePath(_context, Uri.parse(path)));
            installApk(apkFile, _context);
            result.success(null);
        } else if (call.method.equals("startWithFile")) {
            Log.d("Sqflite", "onMethodCall: "+startWithFile);
            // An empty string means nothing is pending, and is the reply then. Clearing it after
            // replying makes each launch file go out only once.
            if (startWithFile.length()>0){
                result.success(startWithFile);
                startWithFile="";
            } else {
                result.success("");
            }
        } else {
            result.notImplemented();
        }
    }

    private void openQQServer(String qq) {
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;//uin是发送过去的qq号码
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Started from the activity; if no installed app handles the mqqwpa scheme, startActivity
        // throws ActivityNotFoundException.
        activity.startActivity(intent);
    }

    public static void selectedFile(String path) {
        // Completes the pending openDir reply, so openDir must have run first and set
        // selectedFileResult on _instance.
        _instance.selectedFileResult.success(path);
    }

    // 为文件路径补上 file:// 前缀
    private void openFile(String filePath) {
        try {
                _filePath = filePath.contains("file://") ? filePath : "file://" + filePath;
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Opens a picker for any MIME type, limited to openable items, under request code 1; the
     * openDir reply is only sent when selectedFile is later called with the choice.
     */
    private void openDir() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 1);
    }

    private void openAssignFolder(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Returns without acting when the path has no parent or the parent folder does not exist;
        // e.g. a bare "a.txt" has a null parent.
        if (null == parent || !parent.exists()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Above API 23 the folder is shared as a content URI under the package name plus
        // ".fileprovider" authority, because file URIs passed to other apps are rejected for apps
        // targeting API 24 or later; older versions use a plain file URI.
        if (android.os.Build.VERSION.SDK_INT > 23) {
            Uri contentUri = FileProvider.getUriForFile(_context, _context.getPackageName() + ".fileprovider", parent);
            intent.setDataAndNormalize(contentUri);
        } else {
            intent.setDataAndNormalize(Uri.fromFile(parent));
        }
        PackageManager manager = activity.getPackageManager();

        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        // Starts only if some activity resolves the intent, so a missing handler ends silently
        // instead of throwing.
        if (infos.size() > 0) {
            activity.startActivity(intent);
        }

    }

    /**
     * Maps an extension to a MIME type by exact, case-sensitive match; "report.PDF" yields "PDF",
     * which matches no branch and falls back to text/plain.
     */
    private String getFileTypeParam(String filePath) {
        String ext = getFileType(filePath);
        if (ext.equals("docx") || ext.equals("dotx") || ext.equals("doc") || ext.equals("dot") || ext.equals("pagers"))
            return "application/msword";
        if (ext.equals("pdf"))
            return "application/pdf";
        if (ext.equals("ppt") || ext.equals("pptx"))
            return "application/vnd.ms-powerpoint";
        if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("xlt") || ext.equals("xltx"))
            return "application/vnd.ms-excel";
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("png") || ext.equals("bmp") || ext.equals("tiff"))
            return "image/*";
        return "text/plain";
    }

    private String getFileType(String filePath) {
        filePath = filePath.trim();
        // Splits on literal dots and keeps the last piece, e.g. "a.tar.gz" gives "gz"; a name
        // without a dot, or "a." whose trailing empty piece split drops, gives "".
        String[] leftParams = filePath.split("\\.");
        if (leftParams.length >= 2)
            return leftParams[leftParams.length - 1];
        return "";
    }

    /**
     * Scans every installed package, logging each name, and compares names ignoring case; returns
     * false when none match.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            Log.i("isAvilible", "i=" + i + ", " + pinfo.get(i).packageName);
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;//判断packageName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    private void installApk(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri contentUri;
        // Same version split as openAssignFolder; the read grant lets the installer open the
        // content URI.
        if (android.os.Build.VERSION.SDK_INT > 23) {
            contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            contentUri = Uri.fromFile(file);
        }
        // The APK MIME type routes the view intent to a package installer.
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        PackageManager manager = context.getPackageManager();

        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        // Launched from a Context rather than an Activity, which is why FLAG_ACTIVITY_NEW_TASK is
        // set; nothing happens when no activity can handle it.
        if (infos.size() > 0) context.startActivity(intent);
    }



}
