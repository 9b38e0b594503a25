/*
 * Runs as an AsyncTask: doInBackground copies the file into the app cache directory off the main
 * thread and returns it, or logs the failure and returns null. onPostExecute then hands a non-null
 * file to whatever app can view it. Only the first execute() argument is read.
 */
package it.dortevio.mobile.plast18.view.document;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads a document file (nome_file: absolute URL, or a path on the fair server) into the cache and opens it. */
public class DownloadDocument extends AsyncTask<String, Void, File> {

    private Activity activity;

    public DownloadDocument(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected File doInBackground(String... params) {
        String nomeFile = params[0];
        // For example "/docs/a.pdf" becomes CommonMethods.URL + "/docs/a.pdf" with a single slash
        // between them; a value starting with "http" is used unchanged.
        String url = nomeFile.startsWith("http") ? nomeFile : CommonMethods.URL + "/" + nomeFile.replaceFirst("^/", "");
        // Named after the last path segment, so "docs/a.pdf" and "other/a.pdf" share the cache
        // file a.pdf and a later download replaces the earlier one.
        File file = new File(StorageUtils.getCacheDirectory(activity), nomeFile.substring(nomeFile.lastIndexOf('/') + 1));
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file;
        } catch (Exception e) {
            Log.e("DownloadDocument", url + ": " + e.toString());
            // Removes a partly written file so a failed download leaves no truncated copy behind.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the file extension; when the extension is missing or unknown,
        // application/pdf is used.
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the file, the failure is only logged and nothing is shown to
            // the user.
            Log.e("DownloadDocument", e.toString());
        }
    }
}
