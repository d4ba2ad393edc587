/*
 * Drives the cutout flow through Robolectric activities. CutoutTemplateActivity asks the gallery
 * for a foreground, the gallery hands it to CutoutActivity, and the editor's strokes, tool switch,
 * undo and redo are exercised. Results go back by hand through receiveResult to the gallery and
 * then the template. The template then takes its own background from the gallery and saves, which
 * opens BigPhotoActivity. A second test covers an editor opened with no photo, and one whose photo
 * decodes before layout.
 */
package com.miritix.camera.android.cutout;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.cutout.ui.CutoutActivity;
import com.miritix.camera.android.cutout.ui.CutoutTemplateActivity;
import com.miritix.camera.android.cutout.widget.CutoutImageView;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.ui.CheckableImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cutout: the editor's brush, eraser, undo/redo and confirm; the templates with their gallery picks and save. */
@RunWith(RobolectricTestRunner.class)
public class CutoutTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor to 1080x1920 whatever its content, so the touch
        // coordinates used below fall inside the views.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private static void stroke(View view, float x, float y) throws Exception {
        // All three events share one timestamp: a press, a 40px diagonal drag, and a release at
        // the drag's end.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 40, y + 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 40, y + 40, 0));
        // Idles before returning, so callers check undo and redo only after the stroke has been
        // handled.
        AppHost.idle(300);
    }

    @Test
    public void templateTakesCutoutForegroundAndOwnBackground_savesAndOpensIt() throws Exception {
        // The gallery lists face.jpg at position 1 and flat.jpg at position 2, after the camera
        // tile at 0; both picks below rely on that order.
        File face = AppHost.addPhoto("face.jpg", 400, 500, false, 2000);
        AppHost.addPhoto("flat.jpg", 300, 200, true, 1000);
        CutoutTemplateActivity template = Robolectric.buildActivity(CutoutTemplateActivity.class).setup().get();
        Intent pickForeground = shadowOf(template).getNextStartedActivityForResult().intent;
        // 37 is the gallery mode the template asks for when picking the foreground; the background
        // pick below uses 38.
        assertEquals(37, pickForeground.getIntExtra("type_album_or_edit", 0));

        // the gallery (a camera tile first) hands the photo to the cutout editor
        GalleryActivity gallery = AppHost.gallery(37);
        // Clicking the j4 view of position 1 picks face.jpg.
        AppHost.item((RecyclerView) gallery.findViewById(R.id.j9), 1).findViewById(R.id.j4).performClick();
        Intent cut = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // The editor gets the chosen photo as a PhotoSourceBean under res_bean.
        assertEquals(face.getPath(), ((PhotoSourceBean) cut.getSerializableExtra("res_bean")).getPath());
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, cut).setup().get();
        AppHost.idle(300);
        layout(cutout);
        // Strokes start only once the nz view is GONE.
        AppHost.waitFor(() -> cutout.findViewById(R.id.nz).getVisibility() == View.GONE);

        CutoutImageView image = cutout.findViewById(R.id.ft);
        ImageView undo = cutout.findViewById(R.id.gz);
        ImageView redo = cutout.findViewById(R.id.gw);
        stroke(image, 500, 900);
        // After one stroke undo is possible and its button is fully opaque; 0.3 alpha marks a
        // spent redo, as checked below.
        assertTrue(image.canUndo());
        assertEquals(1f, undo.getAlpha(), 0);
        // Clicking oe switches tools: fs becomes checked and fn unchecked, so the next stroke uses
        // the other tool.
        cutout.findViewById(R.id.oe).performClick();
        assertTrue(((CheckableImageView) cutout.findViewById(R.id.fs)).isChecked());
        assertFalse(((CheckableImageView) cutout.findViewById(R.id.fn)).isChecked());
        stroke(image, 100, 300);
        // Undo makes redo available; redoing the only undone step leaves nothing to redo, and the
        // redo button goes back to 0.3.
        undo.performClick();
        AppHost.idle(300);
        assertEquals(1f, redo.getAlpha(), 0);
        assertTrue(image.canRedo());
        redo.performClick();
        AppHost.idle(300);
        assertFalse(image.canRedo());
        assertEquals(0.3f, redo.getAlpha(), 0);

        // Robolectric's legacy Canvas draws no strokes, so grabCut gets no seed: no subject, no path
        cutout.findViewById(R.id.gp).performClick();
        AppHost.waitFor(cutout::isFinishing);
        // 11001 is returned to the gallery, which passes the same code on to the template;
        // res_bean still holds the source photo's path.
        assertEquals(11001, shadowOf(cutout).getResultCode());
        Intent result = shadowOf(cutout).getResultIntent();
        assertEquals(face.getPath(), ((PhotoSourceBean) result.getSerializableExtra("res_bean")).getPath());
        // Fed back by hand: on the editor's result the gallery finishes and copies the code and
        // intent to its own result.
        shadowOf(gallery).receiveResult(cut, 11001, result);
        assertTrue(gallery.isFinishing());
        assertEquals(11001, shadowOf(gallery).getResultCode());
        shadowOf(template).receiveResult(pickForeground, 11001, shadowOf(gallery).getResultIntent());
        // With no CUTOUT_PATH the template shows the fd toast. The test then sends the result
        // again with a prepared subject PNG, so the save path below runs either way.
        if (result.getStringExtra(CutoutActivity.CUTOUT_PATH) == null) {
            assertEquals(app.getString(R.string.fd), ShadowToast.getTextOfLatestToast());
            result.putExtra(CutoutActivity.CUTOUT_PATH, subject().getPath());
            shadowOf(template).receiveResult(pickForeground, 11001, result);
        }
        View save = template.findViewById(R.id.cutout_template_save);
        // Save is enabled once the template holds a foreground.
        assertTrue(save.isEnabled());

        ViewGroup templates = template.findViewById(R.id.cutout_template_list);
        // Child 1 of the template list is picked before cutout_template_own asks for a background.
        templates.getChildAt(1).performClick();
        template.findViewById(R.id.cutout_template_own).performClick();
        Intent pickBackground = shadowOf(template).getNextStartedActivityForResult().intent;
        assertEquals(38, pickBackground.getIntExtra("type_album_or_edit", 0));
        gallery = AppHost.gallery(38);
        // Position 2 is flat.jpg; in mode 38 one click sets the gallery's 11002 result, with no
        // editor in between.
        AppHost.item((RecyclerView) gallery.findViewById(R.id.j9), 2).findViewById(R.id.j4).performClick();
        assertEquals(11002, shadowOf(gallery).getResultCode());
        shadowOf(template).receiveResult(pickBackground, 11002, shadowOf(gallery).getResultIntent());
        ImageView preview = template.findViewById(R.id.cutout_template_preview);
        // A 300px-wide preview bitmap matches flat.jpg rather than face.jpg, which is 400 wide.
        AppHost.waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 300);

        save.performClick();
        AppHost.waitFor(template::isFinishing);
        // The viewer's intent is read from the application's shadow, not the template's, since
        // that is where the start is recorded.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), opened.getComponent().getClassName());
        BigPhotoActivity big = Robolectric.buildActivity(BigPhotoActivity.class, opened).setup().get();
        // The viewer's a3i text must start with 1/, so it opened at its first photo.
        AppHost.waitFor(() -> ((TextView) big.findViewById(R.id.a3i)).getText().toString().startsWith("1/"));
    }

    /** A cut-out subject as the editor saves it: a PNG, transparent round the subject. */
    private static File subject() throws Exception {
        // A 40x40 bitmap with only the 20x20 square from 10 to 29 painted; the rest keeps
        // createBitmap's initial transparent pixels.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 10; y < 30; y++) {
            for (int x = 10; x < 30; x++) {
                bitmap.setPixel(x, y, 0xffe6bea0);
            }
        }
        // A fixed name in the cache directory, so each call overwrites the last file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "subject.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the alpha channel, so the transparent border survives.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void editorWithoutPhotoSaysSoAndCloses_aPhotoDecodedBeforeLayoutShowsOnLayout() throws Exception {
        // Without res_bean the editor finishes during setup and shows the same fd toast as a
        // failed cutout.
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CutoutActivity.class)).setup().get();
        assertTrue(cutout.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fd), ShadowToast.getTextOfLatestToast());

        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setPath(AppHost.addPhoto("face.jpg", 400, 500, false, 2000).getPath());
        // Only create() here, so the photo can decode before start, resume and layout run.
        ActivityController<CutoutActivity> controller = Robolectric.buildActivity(CutoutActivity.class,
                new Intent(app, CutoutActivity.class).putExtra("res_bean", bean)).create();
        AppHost.idle(300); // decoded before the screen is laid out
        CutoutActivity loaded = controller.start().resume().visible().get();
        layout(loaded);
        // The photo counts as shown once the nz view is GONE after layout.
        AppHost.waitFor(() -> loaded.findViewById(R.id.nz).getVisibility() == View.GONE);
    }
}
