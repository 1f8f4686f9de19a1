/*
 * Downloads one sound file from a URL into a Soundscapes folder on external storage, reporting
 * progress and the outcome. onPreExecute takes a partial wake lock and calls callback.started,
 * doInBackground streams the file through request, and onProgressUpdate moves the optional
 * progress bar. onPostExecute or onCancelled then releases the lock. request returns null on
 * success or cancellation and an error string otherwise, and that result decides which toast is
 * shown.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalrirex.sleeptracker.Request.Callback.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    ProgressBar bar;
    /**
     * Used as the file name, with .mp3 appended.
     */
    String nameOfTrack;
    File file;
    private DownloadCallback callback;

    public DownloadTask(String nameOfTrack, Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.nameOfTrack = nameOfTrack;
    }

    /**
     * Only the three-argument constructor sets context and callback, which onPreExecute and
     * onPostExecute both use.
     */
    public DownloadTask() {
    }

    /**
     * Optional: progress updates are skipped while no bar is set, so set it before execute for the
     * early updates to reach it.
     */
    public void setProgressBar(ProgressBar bar) {
        this.bar = bar;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // Only the first URL passed to execute is downloaded.
        return request(sUrl[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("preEx");
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        mWakeLock.acquire();
        callback.started();


    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (bar != null) {
            bar.setProgress(progress[0]);


        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (isCancelled()) {
            System.out.println("IS CANCELLED");
            return;
        } else {
            System.out.println("!IS CANCELLED");

            // The lock taken in onPreExecute is released here on normal completion and in
            // onCancelled after a cancel, since AsyncTask calls only one of the two.
            mWakeLock.release();
            // A null result means the read loop finished; any text is the error returned by
            // request.
            if (result != null)
                Toast.makeText(context, "Download error: " + result,
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT)
                        .show();
            callback.finished("gentoo", "gento");

        }
    }

    @Override
    protected void onCancelled(String result) {
        mWakeLock.release();
    }

    public String request(String fileUrl) {

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP "
                        + connection.getResponseCode()
                        + " "
                        + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // Target path is the external storage root, then Sleep Tracker UEVO, then Soundscapes,
            // then the track name with .mp3; mkdirs creates any folders not yet present.
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + File.separator + "Sleep Tracker UEVO" + File.separator + "Soundscapes" + File.separator);
            dir.mkdirs();
            File file = new File(dir, nameOfTrack + ".mp3");
            // Rejects a track name whose resolved path falls outside the Soundscapes folder, such
            // as one containing ../, before any file is opened.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return "Invalid track name: " + nameOfTrack;
            }
            output = new FileOutputStream(file);
            byte data[] = new byte[4096];
            // total is a long so total * 100 cannot overflow an int: 3000000 bytes read of 6000000
            // gives 50.
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    // Because the task is cancelled, this null goes to onCancelled rather than
                    // onPostExecute.
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a storage error, becomes the result string
            // shown in the error toast.
            return e.toString();
        } finally {
            // Streams are closed and the connection dropped on every path, including the early
            // returns above.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        System.out.println("Hello!" + fileUrl);
        return null;

    }
}
