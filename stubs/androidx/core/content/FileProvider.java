// Stand-in for androidx.core.content.FileProvider (androidx.core is not served as a jar here): a declarable
// ContentProvider whose getUriForFile maps a file to content://<authority>/<name>/<path> using the provider's paths xml.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileProvider extends ContentProvider {
    private static final String META_DATA = "android.support.FILE_PROVIDER_PATHS";

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        XmlResourceParser in = info.loadXmlMetaData(pm, META_DATA);
        if (in == null) throw new IllegalArgumentException("Missing " + META_DATA + " meta-data");
        String bestName = null, bestRoot = null;
        try {
            String path = file.getCanonicalPath();
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) continue;
                File root = root(context, in.getName());
                if (root == null) continue;
                String sub = in.getAttributeValue(null, "path");
                String rootPath = (sub != null ? new File(root, sub) : root).getCanonicalPath();
                boolean under = path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
                if (under && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                    bestName = in.getAttributeValue(null, "name");
                    bestRoot = rootPath;
                }
            }
            if (bestRoot == null) throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            String rel = path.substring(Math.min(path.length(), bestRoot.endsWith("/") ? bestRoot.length() : bestRoot.length() + 1));
            return new Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(Uri.encode(bestName) + '/' + Uri.encode(rel, "/")).build();
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to resolve paths for " + file, e);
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
            default: return null;
        }
    }
}
