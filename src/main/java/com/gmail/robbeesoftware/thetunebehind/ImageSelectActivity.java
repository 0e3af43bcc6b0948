/*
 * Lets the user pick a picture through the system content picker, downsamples it into
 * AppState.picture, can rotate it, and starts PresentationActivity once a picture is held. The
 * buttons, the explanation text and the image all route their clicks through onClick. The picked
 * image arrives later in onActivityResult under request code 10, and showBitmap then swaps the
 * explanation text for the image.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import thetunebehind.mpg_ge.de.thetunebehind.R;

public class ImageSelectActivity extends BaseActivity implements View.OnClickListener {
    private Button chooseButton;
    private ImageButton takePictureButton;
    private Button startButton;
    private TextView explanationView;
    private ImageView imageView;

    /**
     * Null is ignored, so a failed decode leaves the explanation text showing.
     */
    private void showBitmap(Bitmap image) {
        if (image != null) {
            explanationView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(image);
        }
    }

    private void startPresentation() {
        if (AppState.picture == null) {
            Notifier.showLongToast(this.getResources().getString(R.string.invalid_image), this);
        } else {
            // Finishing first removes this screen from the back stack. PresentationActivity's up
            // action opens it again.
            finish();
            startActivity(new Intent(this, PresentationActivity.class));
        }
    }

    /**
     * Request code 10 must match the check in onActivityResult. If no installed app handles image
     * content, nothing happens and no message is shown.
     */
    private void pickImage() {
        Log.d("ImgSelAct", "getPict");
        Intent getPictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getPictureIntent.setType("image/*");
        if (getPictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(getPictureIntent, 10);
        }
    }

    /**
     * Replaces AppState.picture with a copy turned 90 degrees counterclockwise, so width and
     * height swap: 4000x3000 becomes 3000x4000. Filtering smooths the resampled pixels.
     */
    public void rotatePicture() {
        if (AppState.picture == null) {
            Notifier.showLongToast(this.getResources().getString(R.string.rotate_picture_choose), this);
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            AppState.picture = Bitmap.createBitmap(AppState.picture,
                                                   0,
                                                   0,
                                                   AppState.picture.getWidth(),
                                                   AppState.picture.getHeight(),
                                                   matrix,
                                                   true);
            showBitmap(AppState.picture);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result, such as a cancelled picker, leaves the current picture unchanged.
        if ((requestCode == 10) && (resultCode == Activity.RESULT_OK)) {
            try {
                InputStream is = this.getContentResolver().openInputStream(data.getData());
                // Only the size is read first. A picture larger than 2048 pixels on a side, such
                // as a camera photo, is decoded at a half, a quarter and so on, so it fits into
                // memory.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Only outWidth and outHeight are filled on this pass, and the stream is used up,
                // so a second stream is opened for the real decode.
                BitmapFactory.decodeStream(is, null, options);
                is.close();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Example: a 5000-pixel-wide photo tests 5000, then 2500, then 1250, which is at
                // most 2048, so inSampleSize ends at 4.
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                    options.inSampleSize *= 2;
                }
                is = this.getContentResolver().openInputStream(data.getData());
                AppState.picture = BitmapFactory.decodeStream(is, null, options);
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            showBitmap(AppState.picture);
        }
    }

    @Override
    public synchronized void onClick(View sender) {
        switch (sender.getId()) {
            case R.id.button_choose_picture_imageselect:
                pickImage();
                // The picker answers later, through onActivityResult. This call only shows the
                // picture already held.
                showBitmap(AppState.picture);
                break;
            case R.id.button_start_imageselect:
                startPresentation();
                break;
            // Tapping the explanation text or the image also opens the picker.
            case R.id.textview_explanation_imageselect:
            case R.id.imageview_image_imageselect:
                pickImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        chooseButton = (Button) findViewById(R.id.button_choose_picture_imageselect);
        takePictureButton = (ImageButton) findViewById(R.id.button_take_picture_imageselect);
        startButton = (Button) findViewById(R.id.button_start_imageselect);
        explanationView = (TextView) findViewById(R.id.textview_explanation_imageselect);
        imageView = (ImageView) findViewById(R.id.imageview_image_imageselect);
        chooseButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        explanationView.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_select, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        switch (id) {
            case R.id.rotate_picture:
                rotatePicture();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows a held picture again after returning to this screen, because the ImageView starts
        // empty whenever the activity is created.
        if (AppState.picture != null) {
            showBitmap(AppState.picture);
        }
    }
}
