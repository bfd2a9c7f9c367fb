/*
 * Fakes the external-storage documents provider on top of a real folder. install stores the folder
 * in a static field, registers this provider under the platform's external-storage authority and
 * returns a tree URI. Every document id is "primary:" plus a path under that folder, and query,
 * call and openFile each turn ids back into files through file. install must run before any
 * request, and a later install repoints every instance at the new folder.
 */
package com.bratatia.miband8_watchface;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The device's shared storage as the document picker hands it out: the document and tree URIs
 * of a folder, whose document ids are "primary:" and the path below that folder.
 */
public class StorageTree extends ContentProvider {
    static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Static because Robolectric builds the provider instance itself, so install cannot hand the
     * folder to it directly; it stays null until install runs.
     */
    static File base;

    static Uri install(File folder, String treePath) {
        base = folder;
        Robolectric.setupContentProvider(StorageTree.class, AUTHORITY);
        // For example, treePath "Faces" gives tree document id "primary:Faces", which file maps to
        // base/Faces.
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + treePath);
    }

    private static File file(String documentId) {
        // Assumes the id starts with "primary:"; for example, "primary:Faces/a.bin" becomes
        // base/Faces/a.bin.
        return new File(base, documentId.substring("primary:".length()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rows fill only the columns the caller asked for, because RowBuilder.add skips columns
        // that are not in the projection.
        MatrixCursor cursor = new MatrixCursor(projection);
        String documentId = DocumentsContract.getDocumentId(uri);
        // A path ending in "/children" asks for a folder's listing. Any other URI asks about the
        // document itself, which the single empty name stands for. list gives null for a
        // non-directory, which the next line turns into no rows.
        String[] names = uri.getPath().endsWith("/children") ? file(documentId).list() : new String[]{""};
        for (String name : names != null ? names : new String[0]) {
            String id = name.isEmpty() ? documentId : documentId + "/" + name;
            File file = file(id);
            // A missing document yields an empty cursor instead of an error.
            if (!file.exists()) continue;
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, id);
            row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
            row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            // Every row claims write, delete and create-child support, whatever the file is.
            row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_DIR_SUPPORTS_CREATE);
        }
        return cursor;
    }

    /** Creating and deleting documents, as DocumentsContract asks for them. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // DocumentsContract passes the parent or target document URI under the extra "uri".
        Uri uri = extras.getParcelable("uri");
        String documentId = DocumentsContract.getDocumentId(uri);
        Bundle out = new Bundle();
        try {
            if (method.equals("android:createDocument")) {
                // The child id is the parent id plus "/" and the display name, so "primary:Faces"
                // with "x.bin" gives "primary:Faces/x.bin". An existing name is reused, not
                // renamed.
                String id = documentId + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
                if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))) {
                    FileUtils.forceMkdir(file(id));
                } else {
                    FileUtils.touch(file(id));
                }
                // The returned URI keeps the request's tree, so later calls with it resolve under
                // the same folder.
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id));
            } else if (method.equals("android:deleteDocument")) {
                // forceDelete removes folders recursively and throws if the file is already gone.
                FileUtils.forceDelete(file(documentId));
            }
        } catch (IOException e) {
            // call cannot throw checked exceptions, so I/O failures surface as unchecked ones.
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns strings such as "r" or "rw" into open flags. A file missing in read mode
        // throws FileNotFoundException.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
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
