package com.cyvitro.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FlutterNativeOpenFileTest {
    private static final String CHANNEL = "openFileChannel";

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void openFileRepliesWithFileUri() {
        assertEquals("file:///sdcard/a.txt", Reply.send(activity, CHANNEL, "openFile", "path", "/sdcard/a.txt").value);
        assertEquals("file:///sdcard/b.txt", Reply.send(activity, CHANNEL, "openFile", "path", "file:///sdcard/b.txt").value);
    }

    @Test
    public void openDirRepliesWithPickedFile() {
        Reply reply = Reply.send(activity, CHANNEL, "openDir");
        assertNull(reply.kind);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(1, picker.requestCode);

        Robolectric.setupContentProvider(PickedFiles.class, "picked.files");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.files/7")));
        assertEquals("/sdcard/picked.pdf", reply.value);
    }

    /** A picker's provider: its uris name files by their MediaStore data column. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/sdcard/picked.pdf"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private void handledBy(ComponentName component, IntentFilter filter) {
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void previewfileOpensExistingFolderOnly() {
        File dir = activity.getFilesDir();
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataScheme("content");
        handledBy(new ComponentName("files.app", "files.app.Browse"), filter);

        Reply.send(activity, CHANNEL, "previewfile", "path", new File(dir, "missing/a.txt").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Reply.send(activity, CHANNEL, "previewfile", "path", new File(dir, "a.txt").getPath());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        assertEquals("com.brivirel.measure.fileprovider", started.getData().getAuthority());
    }

    @Test
    public void openQQServerStartsChat() {
        Reply.send(activity, CHANNEL, "openQQServer", "qq", "12345");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", started.getDataString());
    }

    @Test
    public void installAPKStartsInstaller() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        try {
            filter.addDataType("application/vnd.android.package-archive");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        handledBy(new ComponentName("installer.app", "installer.app.Install"), filter);

        String apk = new File(activity.getFilesDir(), "update.apk").getPath();
        Reply.send(activity, CHANNEL, "installAPK", "path", apk);
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals("com.brivirel.measure.fileprovider", started.getData().getAuthority());
    }

    @Test
    public void startWithFileRepliesOnce() {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/shared.xlsx")));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("/sdcard/shared.xlsx", Reply.send(opened, CHANNEL, "startWithFile").value);
        assertEquals("", Reply.send(opened, CHANNEL, "startWithFile").value);
    }
}
