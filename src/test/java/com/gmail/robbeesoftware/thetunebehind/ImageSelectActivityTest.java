/*
 * Drives ImageSelectActivity through its buttons, menu and onActivityResult, then checks what
 * lands in AppState.picture and which activity is started next. Each test starts from a screen
 * built by Screens, so the trial check never runs and the picture and player state are cleared
 * first. Picker results are fed in by hand with request code 10 and PNG bytes registered under a
 * content URI, because no real picker runs under Robolectric.
 */
package com.gmail.robbeesoftware.thetunebehind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import thetunebehind.mpg_ge.de.thetunebehind.R;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {
    private ImageSelectActivity activity;

    @Before
    public void setUp() throws Throwable {
        Screens.reset();
        activity = Screens.imageSelect();
    }

    @Test
    public void chooseOpensPickerAndShowsTheResult() {
        // Registers an app that answers the picker intent, so the activity finds something to
        // start for image content.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);

        activity.findViewById(R.id.button_choose_picture_imageselect).performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // Request code 10 is the one the onActivityResult calls below pass back.
        assertEquals(10, request.requestCode);
        // Tapping the picture itself opens the same picker again.
        activity.findViewById(R.id.imageview_image_imageselect).performClick();
        assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Three transparent columns two rows high, so the decoded picture must come back 3 by 2.
        Intent result = new Intent().setData(Screens.content(activity, Screens.png(Screens.picture(2, 0, 0, 0))));
        activity.onActivityResult(10, Activity.RESULT_OK, result);
        assertEquals(3, AppState.picture.getWidth());
        assertEquals(2, AppState.picture.getHeight());
        // Once a picture is loaded, the explanation text gives way to the image view.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textview_explanation_imageselect).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageview_image_imageselect).getVisibility());

        // A picture over 2048 pixels wide, as from a camera, is decoded at half its size.
        result = new Intent().setData(Screens.content(activity, Screens.png(Screens.picture(2, new int[3000]))));
        activity.onActivityResult(10, Activity.RESULT_OK, result);
        assertEquals(1500, AppState.picture.getWidth());
        // Both sides are halved: 3000 by 2 becomes 1500 by 1.
        assertEquals(1, AppState.picture.getHeight());
    }

    @Test
    public void cancelledResultKeepsPictureAndNoImageLeavesNone() {
        Bitmap old = Screens.picture(1, Color.RED);
        AppState.picture = old;
        // A cancelled result with no data leaves the previous picture object untouched.
        activity.onActivityResult(10, Activity.RESULT_CANCELED, null);
        assertSame(old, AppState.picture);

        // Bytes that do not decode as an image clear the picture to null rather than keeping the
        // old one.
        Intent result = new Intent().setData(Screens.content(activity, "no picture".getBytes()));
        activity.onActivityResult(10, Activity.RESULT_OK, result);
        assertNull(AppState.picture);
    }

    @Test
    public void rotateTurnsCounterclockwise() {
        // With no picture yet, rotating only shows a toast asking for one.
        shadowOf(activity).clickMenuItem(R.id.rotate_picture);
        assertEquals(activity.getString(R.string.rotate_picture_choose), ShadowToast.getTextOfLatestToast());

        AppState.picture = Screens.picture(2, Color.WHITE, Color.WHITE, Color.WHITE);
        // Marks the top-left corner so the turn can be traced: in a 3-wide, 2-high picture,
        // counterclockwise maps (x, y) to (y, 2 - x), so (0, 0) ends at (0, 2).
        AppState.picture.setPixel(0, 0, Color.RED);
        shadowOf(activity).clickMenuItem(R.id.rotate_picture);
        assertEquals(2, AppState.picture.getWidth());
        assertEquals(3, AppState.picture.getHeight());
        assertEquals(Color.RED, AppState.picture.getPixel(0, 2));
        assertEquals(Color.WHITE, AppState.picture.getPixel(0, 0));
    }

    @Test
    public void startNeedsAPictureThenOpensThePresentation() {
        // Without a picture, Start shows a toast and keeps this screen open.
        activity.findViewById(R.id.button_start_imageselect).performClick();
        assertEquals(activity.getString(R.string.invalid_image), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        AppState.picture = Screens.picture(1, Color.RED);
        activity.findViewById(R.id.button_start_imageselect).performClick();
        // With a picture, Start finishes this screen as it opens the presentation.
        assertTrue(activity.isFinishing());
        assertEquals(PresentationActivity.class.getName(),
                     shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuHoldsRotateAndSettingsWhichOpensSettings() {
        // An empty menu taken from a PopupMenu gives onCreateOptionsMenu something to inflate
        // into, since Screens never builds the options menu.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.rotate_picture));
        assertNotNull(menu.findItem(R.id.action_settings));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                     shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
