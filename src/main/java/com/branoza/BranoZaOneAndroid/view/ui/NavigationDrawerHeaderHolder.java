/*
 * Holds the text and image views of a navigation drawer header and fills them. The constructor
 * looks up all three children once, and every setter writes to those cached views. The picture can
 * come from a bitmap, a resource, an explicit URL with the Picasso library, or a per-user URL that
 * downloadImageAWS reloads 1.5 seconds later.
 */
package com.branoza.BranoZaOneAndroid.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpHelper;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class NavigationDrawerHeaderHolder {

    private FrameLayout viewGroup;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private ImageView imageView;

    /**
     * Fails fast with a RuntimeException unless the view is a FrameLayout containing both text
     * views, so the setters never touch a null title or subtitle.
     */
    public NavigationDrawerHeaderHolder(View view) {
        if (!(view instanceof FrameLayout)) throw new RuntimeException("Unexpected view group class");
        this.viewGroup = (FrameLayout) view;
        this.tvTitle = viewGroup.findViewById(R.id.view_navigation_drawer_header_tv_title);
        this.tvSubtitle = viewGroup.findViewById(R.id.view_navigation_drawer_header_tv_subtitle);
        // The image view is not part of the null check, so a layout lacking it only fails later
        // when an image setter runs.
        this.imageView = viewGroup.findViewById(R.id.view_navigation_drawer_header_tv_image);
        if (tvTitle == null || tvSubtitle == null) {
            throw new RuntimeException("This view has no a required text view");
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, normally the main thread.
     */
    public void downloadImageAWS() {

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Evicts Picasso's cached copy of the same URL first, so a picture that changed
                // under that URL is fetched again.
                Picasso.get().invalidate(HttpHelper.picturesUrl() + UserPreferences.getInstance().getUuid() + ".jpg");

                Picasso.get()
                        .load(HttpHelper.picturesUrl() + UserPreferences.getInstance().getUuid() + ".jpg")
                        .placeholder(R.drawable.logo_headonly)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .transform(new CropCircleTransformation())
                        .into(imageView);
            }
        };

        // reload the profile picture after a short delay
        handler.sendEmptyMessageDelayed(0, 1500);
    }

    public void setTitles(String title, String subtitle) {
        tvTitle.setText(title);
        tvSubtitle.setText(subtitle);
    }
    public void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

    }

    /**
     * Shows the local resource at once, then starts the delayed network reload that replaces it.
     */
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
        downloadImageAWS();
    }

    public void setImage(Context context, String imageUrl) {
        Picasso.get()
                .load(imageUrl)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_account_circle)
                .into(imageView);
    }

}
