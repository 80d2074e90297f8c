/*
 * Runnable used by FloatImageView: downloads the URL into the net image directory under "net-"
 * plus the URL's hash, then decodes that file. A decoded bitmap goes into BitmapCache and becomes
 * the message's obj. The message is sent from the finally block, so its handler gets a reply after
 * success and failure alike. obj stays null when the download throws or the file does not decode.
 */
package com.peltatra.framework.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.peltatra.framework.GameApplication;
import com.peltatra.framework.moreexchange.cache.BitmapCache;
import com.peltatra.framework.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class FloatImageDownloader implements Runnable
  {
    final FloatImageView view;
    private Message message;
    private String url;

    public FloatImageDownloader(FloatImageView view, Message message, String url)
    {
      this.view = view;
      this.message = message;
      this.url = url;
    }

    public void run()
    {
      HttpURLConnection connection = null;
      FileOutputStream outputStream = null;
      try
      {
        Bitmap bitmap = null;
        try
        {
          URL imageUrl = new URL(this.url);
          connection =
            (HttpURLConnection)imageUrl.openConnection();
          InputStream inputStream = connection
            .getInputStream();
          outputStream =
            new FileOutputStream(GameApplication.netImageDir +
            File.separator + "net-" +
            this.url.hashCode());
          // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
          byte[] buffer = new byte[1024];
          int count = 0;
          while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
          }
          outputStream.flush();
          outputStream.close();
          inputStream.close();
          try {
            bitmap =
              BitmapFactory.decodeFile(GameApplication.netImageDir +
              File.separator + "net-" +
              this.url.hashCode());
            // A null result is still passed on, and FloatImageHandler ignores a null bitmap.
            this.message.obj = bitmap;
            if (bitmap != null)
              BitmapCache.put("net-" + this.url.hashCode(),
                bitmap);
          }
          catch (Exception decodeException)
          {
            decodeException.printStackTrace();
          }
        }
        catch (Exception downloadException)
        {
          downloadException.printStackTrace();
        }
      }
      finally
      {
        if (connection != null) {
          connection.disconnect();
        }
        // Covers the path where an exception skipped the close in the try block and left the file
        // open.
        NetworkUtil.closeQuietly(outputStream);
        this.message.getTarget().sendMessage(this.message);
      }
    }
  }
