// Stand-in for androidx.core.content.FileProvider (androidx.core is not served as a jar here): a declarable
// ContentProvider whose getUriForFile maps a file to content://<authority>/<name>/<path> using the provider's paths xml,
// and which serves such a uri back to a receiving app (openFile, query for name and size, getType).
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileProvider extends ContentProvider {
    private static final String META_DATA = "android.support.FILE_PROVIDER_PATHS";

    @Override public boolean onCreate() { return true; }
    /**
     * Columns other than name and size are kept here with a null value, whereas the library's
     * provider drops unknown columns from the cursor.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        File file = fileForUri(uri);
        if (projection == null) projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) row[i] = file.getName();
            else if (OpenableColumns.SIZE.equals(projection[i])) row[i] = file.length();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override public String getType(Uri uri) {
        String name = fileForUri(uri).getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    // The file that a uri made by getUriForFile stands for: the root named by its first segment, then the rest.
    private File fileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        String name = Uri.decode(path.substring(1, split < 0 ? path.length() : split));
        String rel = split < 0 ? "" : Uri.decode(path.substring(split + 1));
        for (String[] entry : paths(getContext(), uri.getAuthority())) {
            if (!entry[0].equals(name)) continue;
            File file;
            try {
                file = new File(entry[1], rel).getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + uri, e);
            }
            if (!isUnder(file.getPath(), entry[1]))
                throw new SecurityException("Resolved path jumped beyond configured root");
            return file;
        }
        throw new IllegalArgumentException("Unable to find configured root for " + uri);
    }

    /**
     * The library's provider throws UnsupportedOperationException on insert and update; this stub
     * returns null and 0 instead.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    /**
     * Returns 0 without touching the file, unlike the library's provider, which deletes the file
     * behind the uri.
     */
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String bestName = null, bestRoot = null;
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
        for (String[] entry : paths(context, authority)) {
            String rootPath = entry[1];
            if (isUnder(path, rootPath) && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                bestName = entry[0];
                bestRoot = rootPath;
            }
        }
        if (bestRoot == null) throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        String rel = path.substring(Math.min(path.length(), bestRoot.endsWith("/") ? bestRoot.length() : bestRoot.length() + 1));
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(bestName) + '/' + Uri.encode(rel, "/")).build();
    }

    private static boolean isUnder(String path, String rootPath) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    // The provider's configured roots, read from its paths xml: each as { name, canonical root path }.
    private static List<String[]> paths(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        XmlResourceParser in = info.loadXmlMetaData(pm, META_DATA);
        if (in == null) throw new IllegalArgumentException("Missing " + META_DATA + " meta-data");
        List<String[]> paths = new ArrayList<>();
        try {
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) continue;
                File root = root(context, in.getName());
                if (root == null) continue;
                String sub = in.getAttributeValue(null, "path");
                paths.add(new String[] { in.getAttributeValue(null, "name"), (sub != null ? new File(root, sub) : root).getCanonicalPath() });
            }
            return paths;
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA + " meta-data", e);
        } finally {
            in.close();
        }
    }

    private static File root(Context context, String tag) {
        switch (tag) {
            case "files-path": return context.getFilesDir();
            case "cache-path": return context.getCacheDir();
            case "external-path": return Environment.getExternalStorageDirectory();
            case "external-files-path": return context.getExternalFilesDir(null);
            case "external-cache-path": return context.getExternalCacheDir();
            // A "root-path" entry, which the library's provider accepts, is skipped here.
            default: return null;
        }
    }
}
