/*
 * Builds and saves a grid collage of picked photos. startPhotoCollageActivity passes the list as a
 * serialized extra; onCreate reads it back and runs compose in a background task, and save is
 * enabled only once the bitmap is shown. onClick saves the stored collage in another background
 * task and reacts to the saver's callback.
 */
package com.miritix.camera.android.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.save.ImageSaveCallback;
import com.miritix.camera.android.edit.save.ImageSaver;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.loader.BitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.BitmapUtils;

import java.util.ArrayList;

/**
 * The photo collage: the 1 to 9 photos picked in the gallery (mode 30), laid out in one grid
 * image (one photo alone, two columns up to four photos, three above), each cropped to a square
 * cell. Save stores it through ImageSaver and opens the saved photos in BigPhotoActivity.
 */
public class PhotoCollageActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_PHOTOS = "collage_photos";
    /**
     * Each cell is 540 px square, and 6 px gaps surround every cell, outer edges included.
     */
    private static final int CELL = 540;
    private static final int GAP = 6;

    private ImageView collageView;
    private View saveButton;
    private Bitmap collage;

    public static void startPhotoCollageActivity(Activity activity, ArrayList<PhotoSourceBean> photos) {
        Intent intent = new Intent(activity, PhotoCollageActivity.class);
        intent.putExtra(EXTRA_PHOTOS, photos);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_collage);
        collageView = (ImageView) findViewById(R.id.collage_image);
        saveButton = findViewById(R.id.collage_save);
        saveButton.setOnClickListener(this);
        // Off until the collage exists, because onClick saves the collage field.
        saveButton.setEnabled(false);
        findViewById(R.id.collage_back).setOnClickListener(this);
        final ArrayList<PhotoSourceBean> photos =
                (ArrayList<PhotoSourceBean>) getIntent().getSerializableExtra(EXTRA_PHOTOS);
        // A missing or empty list closes the screen before any work starts.
        if (photos == null || photos.isEmpty()) {
            finish();
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return compose(photos);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                collage = bitmap;
                collageView.setImageBitmap(bitmap);
                saveButton.setEnabled(true);
            }
        }.execute();
    }

    /** Draws the photos into one grid image, row by row, each centre-cropped to a square. */
    static Bitmap compose(ArrayList<PhotoSourceBean> photos) {
        // One photo takes one column, two to four take two, five or more take three; rows round
        // up, so 5 photos give 3 columns and (5 + 2) / 3 = 2 rows.
        int columns = photos.size() == 1 ? 1 : photos.size() <= 4 ? 2 : 3;
        int rows = (photos.size() + columns - 1) / columns;
        // Width and height add one gap per cell plus a closing gap: 5 photos give 3 * 546 + 6 =
        // 1644 by 2 * 546 + 6 = 1098 px, and one photo gives 552 by 552.
        Bitmap result = Bitmap.createBitmap(columns * (CELL + GAP) + GAP, rows * (CELL + GAP) + GAP,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Empty cells and the gaps stay white.
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < photos.size(); i++) {
            Bitmap photo = BitmapLoader.loadBitmap(photos.get(i));
            // A photo that fails to load is skipped, leaving its cell white while later photos
            // keep their positions.
            if (photo == null) {
                continue;
            }
            Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());
            // The return value is not used, so any square crop reaches drawBitmap only through
            // changes cropToAspectRatio makes to src.
            BitmapUtils.cropToAspectRatio(src, 1f);
            // Cells fill row by row: with 3 columns photo 4 sits at column 1, row 1, so left and
            // top are both 6 + 546 = 552.
            int left = GAP + (i % columns) * (CELL + GAP);
            int top = GAP + (i / columns) * (CELL + GAP);
            canvas.drawBitmap(photo, src, new Rect(left, top, left + CELL, top + CELL), null);
            // Each loaded bitmap is recycled right after it is drawn into the canvas.
            photo.recycle();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.collage_back) {
            finish();
        } else if (v.getId() == R.id.collage_save && collage != null) {
            // Disabled while saving so a second tap cannot start another save; only a failed save
            // turns it back on.
            saveButton.setEnabled(false);
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return ImageSaver.save(PhotoCollageActivity.this, collage, new ImageSaveCallback() {
                        @Override
                        public void onSaved(boolean success, Uri uri) {
                            // The callback does nothing once the screen is closing.
                            if (isFinishing()) {
                                return;
                            }
                            if (success) {
                                BigPhotoActivity.finishAndStaBigAct(PhotoCollageActivity.this);
                            } else {
                                saveButton.setEnabled(true);
                                Toast.makeText(PhotoCollageActivity.this, R.string.collage_save_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }.execute();
        }
    }
}
