package com.ren68.rexing.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's picture gallery (the MediaStore provider, authority "media"), which
 * Robolectric lacks: each inserted image gets a file in a folder of this machine's temp directory,
 * written through openOutputStream, and read back through openFile.
 */
public class Gallery extends ContentProvider {
    final List<File> files = new ArrayList<>();
    private final File dir = new File(System.getProperty("java.io.tmpdir"), "phone-gallery-" + ProcessHandle.current().pid());

    /** Registers a gallery with the app's content resolver; returns it. */
    public static Gallery install() {
        return Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        dir.mkdirs();
        String name = values == null ? null : values.getAsString("_display_name");
        File file = new File(dir, files.size() + 1 + "-" + (name == null ? "image.jpg" : name));
        files.add(file);
        Uri item = ContentUris.withAppendedId(uri, files.size());
        // the app writes through a plain file stream, as through the real provider's file descriptor
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
            System.out.println("[phone] gallery picture " + file);
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return item;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int i = (int) ContentUris.parseId(uri) - 1;
        if (i < 0 || i >= files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(i), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
