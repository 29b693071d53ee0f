/*
 * Fetches a JPEG screenshot of the current video from the receiver through HttpClient in the
 * background and shows it in the given ImageView. The bitmap is decoded on the UI thread, and only
 * when the response held at least one byte.
 */
package eu.cysatix.timote.asynctasks;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import eu.cysatix.timote.conn.HttpClient;

public class GetScreenShotTask extends AsyncTask<Void, Void, Boolean> {

    private byte[] mBytes;
    private ImageView iv;

    public GetScreenShotTask(ImageView iv) {
        this.iv = iv;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        publishProgress();

        HttpClient hc = HttpClient.getInstance();
        hc.fetchPageContent2("/grab?mode=video&format=jpg&filename=/tmp/timotess");

        mBytes = hc.getBytes();

        // An empty body means no image, so onPostExecute leaves the view unchanged.
        return (mBytes.length > 0)? true : false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(result)
            iv.setImageBitmap(BitmapFactory.decodeByteArray(mBytes, 0, mBytes.length));
    }
}
