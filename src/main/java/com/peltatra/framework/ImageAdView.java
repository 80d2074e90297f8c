/*
 * Draws a full-screen image ad and turns taps into close or click-through actions. The button
 * rectangles come from ImageAdActivity in a 320 by 480 design space, and each touch is divided by
 * the screen's scale so it can be tested in that space. The bitmap is decoded from
 * activity.imagePath when the image is on disk, and scheduleHide queues a Timer task that finishes
 * the activity through HideTimerTask and FinishOnUiRunnable.
 */
package com.peltatra.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

class ImageAdView extends View {
    final ImageAdActivity activity;
    Bitmap bitmap;

    Rect closeRect;
    Rect linkRect;

    final Timer timer;
    TimerTask hideTask;

    float scaleX;
    float scaleY;

    public ImageAdView(ImageAdActivity activity, Context context) {
        super(context);
        this.activity = activity;

        // Rect takes left, top, right, bottom, so each position array is read in that order.
        closeRect = new Rect(
                activity.exitButtonPosition[0],
                activity.exitButtonPosition[1],
                activity.exitButtonPosition[2],
                activity.exitButtonPosition[3]);

        linkRect = new Rect(
                activity.okButtonPosition[0],
                activity.okButtonPosition[1],
                activity.okButtonPosition[2],
                activity.okButtonPosition[3]);

        timer = new Timer();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Scale from the 320x480 design size: on a 720x1280 screen scaleX is 2.25 and scaleY about
        // 2.67, so a tap at x=360 maps to 160.
        scaleX = metrics.widthPixels / 320.0f;
        scaleY = metrics.heightPixels / 480.0f;

        Bitmap bmp = null;
        // The image is decoded only when there is a cache directory and either no download is
        // needed or the download has finished; otherwise, or if decoding fails, bitmap stays null
        // and onDraw draws nothing.
        if(activity.cacheDir != null) {
            if(!activity.needsDownload) {
                try {
                    bmp = BitmapFactory.decodeFile(activity.imagePath);
                }
                catch (Exception ex) {
                }
            }
            else if(activity.downloadFinished) {
                try {
                    bmp = BitmapFactory.decodeFile(activity.imagePath);
                }
                catch (Exception ex) {
                }
            }
        }

        if(bmp != null) {
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Stretches to the exact screen size, so the aspect ratio is not kept.
            bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
        }
    }

    /**
     * A recycled bitmap can't be drawn, so the field is nulled and onDraw skips it afterwards.
     */
    public void releaseBitmap() {
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Finishes the activity after durationMs, switching to the UI thread first. A hide still
     * pending from an earlier resume is cancelled.
     */
    public void scheduleHide() {
        if (hideTask != null) {
            hideTask.cancel();
        }
        hideTask = new HideTimerTask(this);
        // Timer.schedule takes the delay in milliseconds, and the task runs on the Timer's own
        // thread, not the UI thread.
        timer.schedule(hideTask, activity.durationMs);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(bitmap != null){
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    public final boolean onTouchEvent(MotionEvent event)
    {
        int eventX = (int)(event.getX()/scaleX);
        int eventY = (int)(event.getY()/scaleY);

        // Both rectangles are tested for the same touch, so a point inside both closes the ad and
        // also clicks through.
        if(this.closeRect.contains(eventX, eventY)) {
            this.activity.runOnUiThread(new FinishRunnable(this));
        }

        if (linkRect.contains(eventX, eventY)) {
            try {
                // A null or empty clickUrl makes the link area do nothing.
                if (activity.clickUrl != null && !"".equals(activity.clickUrl)){
                    // The prefix test uses the trimmed URL; market links open externally and
                    // finish the ad.
                    if(activity.clickUrl.trim().startsWith("market://")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.clickUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    else
                    {
                        //有网页嵌入需求的逻辑
                        if(activity.webEmbedded)
                        {
                            // Embedded pages open in EmbeddedMoreActivity with the URL as the url
                            // extra, and this branch leaves the ad activity running.
                            Intent intent = new Intent(activity.mContext, EmbeddedMoreActivity.class);
                            intent.putExtra("url", activity.clickUrl);
                            this.activity.startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.clickUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                }
            }
            catch(Exception ex) {
                // Any failure, such as no app to open the URL, still closes the ad.
                activity.finish();
            }
        }

        // The return value comes from View's own touch handling.
        return super.onTouchEvent(event);
    }
}
