package com.evsavio.android.mclcalc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

/*
 * Banner ad helper: holds the ad list that MenuActivityMain.AdPrepTask reads from the feed, picks
 * the ad to show and loads its image into the banner of the screen in front.
 */
public class AdRequestHelper {

    public static class AdInfo {
        public String id;
        public String redirect_url;
        public double weight;
        public String large_image_path;
        public String small_image_path;
        public int delay;   // seconds the ad stays before the next one
    }

    public static ArrayList<AdInfo> adList;
    public static double totalWeight = 0;
    public static String adBaseURL;
    public static String adTrackURL;
    public static boolean ads_ok = false;
    public static int screen_size = 0;  // 0 small screen, 1 large
    public static AdInfo currentAd;

    private static ImageView adView;
    private static Random random = new Random();

    /*
     * The banner of the screen in front. The layouts keep it gone until an ad's image is in it.
     */
    public static void setAdView(ImageView view) {
        adView = view;
    }

    /*
     * Pick the next ad at random, weighted, and load its image into the banner in the background.
     */
    public static void fetchAd() {
        if (adList == null || adList.isEmpty()) {
            return;
        }
        double pick = random.nextDouble() * totalWeight;
        AdInfo ad = adList.get(adList.size() - 1);
        for (AdInfo a : adList) {
            pick -= a.weight;
            if (pick < 0) {
                ad = a;
                break;
            }
        }
        currentAd = ad;
        String path = (screen_size == 0) ? ad.small_image_path : ad.large_image_path;
        new ImageTask(adView).execute(adBaseURL + path);
    }

    /*
     * Report a click on the current ad to the tracking URL, in the background.
     */
    public static void trackAd() {
        final String url = adTrackURL + currentAd.id;
        new Thread(new Runnable() {
            public void run() {
                try {
                    new URL(url).openStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static class ImageTask extends AsyncTask<String, Void, Bitmap> {
        private final ImageView view;

        ImageTask(ImageView view) {
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && view != null) {
                view.setImageBitmap(bitmap);
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
