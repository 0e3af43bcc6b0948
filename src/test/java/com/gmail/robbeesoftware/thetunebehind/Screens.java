package com.gmail.robbeesoftware.thetunebehind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import thetunebehind.mpg_ge.de.thetunebehind.R;

/**
 * Builds the screens for tests behind BaseActivity's trial check: the activity is attached, and
 * only what onCreate does after that check is done, with the project's own layouts.
 */
class Screens {
    static void reset() {
        AppState.picture = null;
        AppState.state = 0;
        BaseActivity.exitPending = false;
    }

    /**
     * The activity as BaseActivity.onCreate leaves it after the trial check: the support library's
     * part of super.onCreate, then the settings loaded.
     */
    static <T extends BaseActivity> T attached(Class<T> type) {
        T activity = Robolectric.buildActivity(type).get();
        activity.getDelegate().installViewFactory();
        activity.getDelegate().onCreate(null);
        activity.loadSettings();
        return activity;
    }

    static ImageSelectActivity imageSelect() throws Exception {
        ImageSelectActivity activity = attached(ImageSelectActivity.class);
        activity.setContentView(R.layout.activity_image_select);
        bind(activity, "chooseButton", R.id.button_choose_picture_imageselect).setOnClickListener(activity);
        bind(activity, "takePictureButton", R.id.button_take_picture_imageselect).setOnClickListener(activity);
        bind(activity, "startButton", R.id.button_start_imageselect).setOnClickListener(activity);
        bind(activity, "explanationView", R.id.textview_explanation_imageselect).setOnClickListener(activity);
        bind(activity, "imageView", R.id.imageview_image_imageselect).setOnClickListener(activity);
        return activity;
    }

    static PresentationActivity presentation() throws Exception {
        PresentationActivity activity = attached(PresentationActivity.class);
        activity.setContentView(R.layout.activity_presentation);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.player = new SoundPlayer(activity);
        bind(activity, "playButton", R.id.button_play_sound_presentation).setOnClickListener(activity);
        bind(activity, "stopButton", R.id.button_stop_sound_presentation).setOnClickListener(activity);
        bind(activity, "progressBar", R.id.progressbar_playing_presentation);
        activity.progressBar.setProgress(0);
        if (AppState.picture != null) {
            activity.<android.widget.ImageView>findViewById(R.id.imageview_picture_presentation)
                    .setImageBitmap(AppState.picture);
        } else {
            activity.<android.widget.ImageView>findViewById(R.id.imageview_picture_presentation)
                    .setImageResource(R.drawable.pic);
        }
        return activity;
    }

    static View bind(Activity activity, String field, int id) throws Exception {
        View view = activity.findViewById(id);
        Field declared = activity.getClass().getDeclaredField(field);
        declared.setAccessible(true);
        declared.set(activity, view);
        return view;
    }

    static Object field(Object owner, String name) throws Exception {
        Field declared = owner.getClass().getDeclaredField(name);
        declared.setAccessible(true);
        return declared.get(owner);
    }

    /**
     * A picture of the given colours, one column each, all rows alike.
     */
    static Bitmap picture(int height, int... columnColours) {
        Bitmap picture = Bitmap.createBitmap(columnColours.length, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < columnColours.length; x++) {
            for (int y = 0; y < height; y++) {
                picture.setPixel(x, y, columnColours[x]);
            }
        }
        return picture;
    }

    /**
     * Registers the bytes with the content resolver, as a picker app hands them over.
     */
    static Uri content(Activity activity, byte[] bytes) {
        Uri uri = Uri.parse("content://pictures/" + bytes.length);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    static byte[] png(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
