/*
 * Downloads the image ad at activity.imageUrl into the activity's cache directory and marks it
 * ready for ImageAdView. The bytes go to a temporary file that is then renamed to imagePath, after
 * which the URL's hash is stored as the image-ad version.
 */
package com.peltatra.framework;

import com.peltatra.framework.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloader implements Runnable {
    final ImageAdActivity activity;

    ImageDownloader(ImageAdActivity activity) {
        this.activity = activity;
    }

    /**
     * Does blocking network I/O, which Android requires to run off the main thread.
     */
    public void run() {
        HttpURLConnection conn = null;
        FileOutputStream os = null;
        try {
            Logger.log("fetch thread to run...");
            File tmp = new File(activity.cacheDir + File.separator + "image_ad_tmp.jpg");
            if (tmp.exists()) {
                tmp.delete();
            }

            URL url = new URL(activity.imageUrl);
            conn = (HttpURLConnection)url.openConnection();
            InputStream is = conn.getInputStream();
            os = new FileOutputStream(activity.cacheDir + File.separator + "image_ad_tmp.jpg");

            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while (true) {
                int len = is.read(buffer);
                if (len == -1) {
                    break;
                }

                os.write(buffer, 0, len);
            }

            os.flush();
            os.close();
            is.close();

            try {
                File dst = new File(activity.cacheDir, "image_ad_tmp.jpg");
                dst.renameTo(new File(activity.imagePath));
                // downloadFinished is set only after the whole download finished. A failure
                // before this point leaves it unchanged.
                activity.app.getConfig().setImageAdVersion(activity.imageUrl.hashCode());
                activity.downloadFinished = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Runs on success and on failure, releasing the connection and the output stream.
            if (conn != null) {
                conn.disconnect();
            }
            NetworkUtil.closeQuietly(os);
        }
    }
}
