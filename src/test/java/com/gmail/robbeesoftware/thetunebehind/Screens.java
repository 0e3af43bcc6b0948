/*
 * Builds activities for tests without running BaseActivity's trial check. attached creates any
 * BaseActivity subclass without lifecycle calls, runs AppCompatActivity's onCreate directly, then
 * loads settings into AppState; imageSelect and presentation then set their layout and write the
 * views into the activity's private fields by reflection. reset must run first, because AppState
 * and the exit flag are static and outlive each test.
 */
package com.gmail.robbeesoftware.thetunebehind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import thetunebehind.mpg_ge.de.thetunebehind.R;

/**
 * Builds the screens for tests behind BaseActivity's trial check: the activity is attached, and
 * only what onCreate does after that check is done, with the project's own layouts.
 */
class Screens {
    /**
     * BaseActivity.exitPending is static as well, so it is cleared here along with the picture and
     * player state.
     */
    static void reset() {
        AppState.picture = null;
        AppState.state = 0;
        BaseActivity.exitPending = false;
    }

    /**
     * The activity as BaseActivity.onCreate leaves it after the trial check: its super.onCreate
     * (AppCompatActivity's), then the settings loaded.
     */
    static <T extends BaseActivity> T attached(Class<T> type) throws Throwable {
        // get() only constructs the activity; no lifecycle call, and so no trial check, has run
        // yet.
        T activity = Robolectric.buildActivity(type).get();
        // findSpecial with AppCompatActivity as caller binds that class's own onCreate without
        // virtual dispatch, skipping BaseActivity's override; privateLookupIn supplies the private
        // access findSpecial needs for that caller.
        MethodHandles.privateLookupIn(AppCompatActivity.class, MethodHandles.lookup())
                     .findSpecial(AppCompatActivity.class,
                                  "onCreate",
                                  MethodType.methodType(void.class, Bundle.class),
                                  AppCompatActivity.class)
                     .invoke(activity, (Bundle) null);
        // Fills AppState's settings as BaseActivity.onCreate would after its check.
        activity.loadSettings();
        return activity;
    }

    static ImageSelectActivity imageSelect() throws Throwable {
        ImageSelectActivity activity = attached(ImageSelectActivity.class);
        activity.setContentView(R.layout.activity_image_select);
        // Each view is written into the private field of that name and given the activity as its
        // click listener.
        bind(activity, "chooseButton", R.id.button_choose_picture_imageselect).setOnClickListener(activity);
        bind(activity, "takePictureButton", R.id.button_take_picture_imageselect).setOnClickListener(activity);
        bind(activity, "startButton", R.id.button_start_imageselect).setOnClickListener(activity);
        bind(activity, "explanationView", R.id.textview_explanation_imageselect).setOnClickListener(activity);
        bind(activity, "imageView", R.id.imageview_image_imageselect).setOnClickListener(activity);
        return activity;
    }

    static PresentationActivity presentation() throws Throwable {
        PresentationActivity activity = attached(PresentationActivity.class);
        activity.setContentView(R.layout.activity_presentation);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The player is created unprepared; its sounds are loaded later, on resume.
        activity.player = new SoundPlayer(activity);
        bind(activity, "playButton", R.id.button_play_sound_presentation).setOnClickListener(activity);
        bind(activity, "stopButton", R.id.button_stop_sound_presentation).setOnClickListener(activity);
        bind(activity, "progressBar", R.id.progressbar_playing_presentation);
        activity.progressBar.setProgress(0);
        ImageView imageView = activity.findViewById(R.id.imageview_picture_presentation);
        // Shows the chosen picture if there is one, otherwise the bundled drawable that
        // PresentationActivityTest expects.
        if (AppState.picture != null) {
            imageView.setImageBitmap(AppState.picture);
        } else {
            imageView.setImageResource(R.drawable.pic);
        }
        return activity;
    }

    static View bind(Activity activity, String field, int id) throws Exception {
        View view = activity.findViewById(id);
        set(activity, field, view);
        return view;
    }

    static void set(Object owner, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass, or NoSuchFieldException is thrown.
        Field declared = owner.getClass().getDeclaredField(name);
        declared.setAccessible(true);
        declared.set(owner, value);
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
        // Width is the number of colours and height is given, so picture(2, RED, BLUE) is 2 by 2
        // with a red left column.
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
        // The URI is named by the byte count; the supplier builds a new stream each time, so the
        // content can be opened more than once.
        Uri uri = Uri.parse("content://pictures/" + bytes.length);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    static byte[] png(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the decoded pixels match the bitmap
        // exactly.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
