/*
 * An AsyncTask that downloads one image off the main thread. Only the first URL passed to execute
 * is used, and its content stream is decoded into a Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

	// Do the long-running work in here
	protected Bitmap doInBackground(String... params) {
		return downloadBitmap(params);
	}

	protected Bitmap downloadBitmap(String... urls) {
		// Null, empty or blank input and any download or decode error all yield null rather than
		// an exception.
		String url1 = (urls!=null && urls.length>0) ? urls[0]:null;

		if (!ValidationUtils.isNotBlank(url1)) {
			return null;
		}

		try (InputStream inputStream = (InputStream) new URL(url1).getContent()) {
			return BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			Log.e("DownloadImageAsynTask", "Error downloading image", e);
		}
		return null;
	}

}
