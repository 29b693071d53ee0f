/*
 * Shows download and unpack progress for the picon archive through two ViewSwitchers, a
 * TextProgressBar and a button. onPreExecute disables the button and switches the outer switcher
 * to its progress view; the background loop publishes the byte count and a percent text. The
 * success field is written on the background thread and read in onPostExecute, which either starts
 * Unpacker or shows the error and switches back. Unpacker switches the inner switcher, then writes
 * the result text, turns the button into an OK button and returns the outer switcher to its first
 * view.
 */
package eu.cysatix.timote.asynctasks;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.helper.TextProgressBar;
import eu.cysatix.timote.tiMote;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the combined picon zip into /timote/picons/ on external storage, then unpacks it with
 * Unpacker. The download uses PICON_URL_COMBINED (the system property timote.piconUrl, if set), not
 * the stored url.
 */
public class PiconDownloader extends AsyncTask<String, String, String> {
    private static String PICON_URL_COMBINED = "https://downloads.example/picons/combined.zip";
    /**
     * rootDir is the external storage root; every file and folder path below is built by appending
     * to it.
     */
    String rootDir, url;
    ViewSwitcher vs,vs1;
    TextProgressBar pb;
    TextView tv;
    Button bt;
    /**
     * Set false at the start of the download and true only after all streams are closed.
     */
    Boolean success;
    Resources res;

    public PiconDownloader(String url, ViewSwitcher vs, Button bt, Resources res) {
        this.url = url;
        this.vs = vs;
        this.bt = bt;
        this.res = res;
        pb = (TextProgressBar)vs.findViewById(R.id.dlg_pcd_dl_progress1);
        tv = (TextView)vs.findViewById(R.id.dlg_pcd_textview);
        vs1 = (ViewSwitcher)vs.findViewById(R.id.dlg_pcd_Switcher2);
        this.rootDir = Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    protected void onPreExecute() {

        // The button stays disabled during the download; Unpacker enables it again.
        bt.setEnabled(false);
        vs.showNext();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... urls) {
        int count;
        try {
            success = false;
            URL zipUrl = new URL(System.getProperty("timote.piconUrl", PICON_URL_COMBINED));

            HttpURLConnection connection = (HttpURLConnection) zipUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            // A stall of ten seconds between reads throws, which ends in the catch with success
            // still false.
            connection.setReadTimeout(10000);
            connection.connect();

            int lenghtOfFile = connection.getContentLength();

            this.pb.setMax(lenghtOfFile);

            // The folder must exist before the FileOutputStream below opens the file; an existing
            // zip at that path is overwritten.
            checkAndCreateDirectory("/timote/picons/");
            File file = new File(this.rootDir+ "/timote/picons/", "titanpicons.zip");
            OutputStream output = new FileOutputStream(file);

            InputStream input = connection.getInputStream();
            byte data[] = new byte[1024];
            long total = 0;
            // Each chunk of up to 1024 bytes adds to the running total and is written to the file.
            while ((count = input.read(data)) > 0) {
                total += count;
                // The running byte count goes to onProgressUpdate as a decimal string, which
                // parses it and sets the bar on the UI thread.
                publishProgress(""+(total));
                // Percent is computed in long before dividing. For example, 524288*100/2097152 =
                // 25. Without a known length (-1, e.g. a chunked reply) no percent is shown.
                this.pb.setText(res.getString(R.string.txt_loading)+(lenghtOfFile > 0 ? " "+total*100/lenghtOfFile+"%" : ""));
                output.write(data, 0, count);
            }
            output.close();
            input.close();
            connection.disconnect();
            success = true;
        } catch (Exception e) {
            // Failures are printed only in debug mode; success stays false either way.
            if(tiMote.debug)
                e.printStackTrace();
        }
        // The outcome travels in success, not in the return value.
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        pb.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String unused) {
        // Unpacking runs in a second task; the outer switcher stays on its progress view until
        // that task ends.
        if(success)
        {
            new Unpacker(vs, tv, bt, vs1).execute();
        }
        else if(!success){
            tv.setText(res.getString(R.string.txt_download_error));
            tv.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.tm_info_small),null,null);
            // Returns to the first view with the error text and an info icon above it.
            vs.showPrevious();
        }

    }

    /**
     * Writes every entry of path plus zipname into path under its entry name; path must end with a
     * separator since names are appended directly. Returns true only when all entries were read
     * without an IOException.
     */
    private boolean unpackZip(String path, String zipname) {
        InputStream is;
        ZipInputStream zis;
        boolean result = false;
        try {
            String filename;
            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            FileOutputStream fout;
            // Canonical target folder with a trailing separator; each entry's canonical path must
            // start with this prefix to be written.
            String targetDir = new File(path).getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;

                filename = ze.getName();
                // skip entries that would be written outside the target directory
                if (!new File(path + filename).getCanonicalPath().startsWith(targetDir)) {
                    zis.closeEntry();
                    continue;
                }
                fout = new FileOutputStream(path + filename);

                // Copies the entry in chunks of up to 1024 bytes; baos is reset after each chunk,
                // so only one chunk is held at a time.
                while ((count = zis.read(buffer)) != -1) {
                    baos.write(buffer, 0, count);
                    byte[] bytes = baos.toByteArray();
                    fout.write(bytes);
                    baos.reset();
                }
                fout.close();
                zis.closeEntry();
            }

            zis.close();
            result = true;
            return result;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Creates the folder under rootDir together with any missing parent folders.
     */
    public void checkAndCreateDirectory(String dirName) {
        File new_dir = new File(rootDir + dirName);
        if(!new_dir.exists()) {
            new_dir.mkdirs();
        }
    }
    /**
     * Runs unpackZip off the UI thread after a successful download; as an inner class it uses the
     * outer res, rootDir and unpackZip.
     */
    private class Unpacker extends AsyncTask<Void, Void, String>
    {
        private ViewSwitcher vs,vs1;
        private TextView tv;
        private Button bt;

        public Unpacker(ViewSwitcher vs, TextView tv, Button bt, ViewSwitcher vs1) {
            this.vs = vs;
            this.vs1 = vs1;
            this.tv = tv;
            this.bt = bt;
        }

        @Override
        protected void onPreExecute() {

            // Switches the inner switcher to its next child for the unpack phase.
            vs1.showNext();
        }

        @Override
        protected void onPostExecute(String result) {
            tv.setText(result);
            bt.setText(res.getString(R.string.txt_ok));
            bt.setEnabled(true);
            // The outer switcher returns to its first view, which now shows the result text.
            vs.showPrevious();
            super.onPostExecute(result);


        }

        @Override
        protected String doInBackground(Void... voids) {
            // A failed unpack is told as a failed download.
            return res.getString(unpackZip(rootDir+"/timote/picons/", "titanpicons.zip") ? R.string.txt_downloaded_succesfully : R.string.txt_download_error);
        }
    }
}
