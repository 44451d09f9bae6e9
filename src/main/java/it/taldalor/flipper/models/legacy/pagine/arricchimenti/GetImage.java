/*
 * Downloads the image at the URL string in params[0] on a background thread, decodes it into a
 * Bitmap, and sets it on the ImageView in onPostExecute on the main thread. On any failure the
 * result stays null and the view is left unchanged.
 */
package it.taldalor.flipper.models.legacy.pagine.arricchimenti;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class GetImage extends AsyncTask<Object, Object, Object> {
    private HttpURLConnection connection;
    private InputStream inputStream;
    private Bitmap bitmap;
    ImageView imageView;

    public GetImage(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Object doInBackground(Object... params) {

        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL((String) params[0]).openConnection());
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode. OutOfMemoryError is an
                // Error, not an Exception, so it needs its own catch to be logged instead of
                // ending the task.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (OutOfMemoryError outOfMemoryError) {
                Timber.e(outOfMemoryError, "Image too large to decode");
            }
            inputStream.close();
        } catch (Exception e) {
            Timber.e(e, "Error in getting the image");
        } finally {
            // Runs on both the success and the failure path, so the stream and connection are
            // released even after a partial read; errors while closing are ignored.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (connection != null)
                    connection.disconnect();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (o != null) {
            imageView.setImageBitmap((Bitmap) o);
        }
    }

}
