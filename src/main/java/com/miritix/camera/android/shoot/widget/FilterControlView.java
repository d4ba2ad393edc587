/*
 * Shows a horizontal list of colour filters and pushes the picked one into the camera preview's
 * colour slot. loadFilters rebuilds the shared filters list: two built-in entries, then every
 * installed resource folder that holds lut.png and whose database record is a filter. It keeps the
 * selection on the same package where it can. The adapter binds its rows from that list, and a tap
 * goes through select, which builds a GPUImageFilter with createFilter. setCameraView must run
 * before a selection can reach the preview, and the list stays empty until checkInitDatasState,
 * setApplyData or selectFilter loads it for the first time.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ArStickerDao;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.entity.StickerInfo;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.store.ResourceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * The colour filter panel: the built-in filters, then the installed store filters (each the lookup
 * image lut.png of its resource folder). The chosen one goes to the camera preview's colour slot.
 */
public class FilterControlView extends FrameLayout {

    /**
     * Fragment shader for the built-in mono entry: each pixel's RGB is dotted with fixed weights
     * into one gray value, which fills all three channels while alpha is kept.
     */
    private static final String MONO_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  lowp float gray = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n"
            + "  gl_FragColor = vec4(vec3(gray), color.a);\n"
            + "}";

    private final RecyclerView list;
    /**
     * Backing list for the adapter; after a load, index 0 is the original entry (no package),
     * index 1 is mono, and store filters follow.
     */
    private final List<Flow> filters = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private CustomPreview cameraView;
    /**
     * Index into filters of the entry in use and of the row drawn as selected; it is 0 (original)
     * until a load or a tap changes it.
     */
    private int selected = 0;
    /**
     * Set by the first loadFilters; until then isUseVipResource and getFilterParams answer without
     * touching the empty list, and updateResource does nothing.
     */
    private boolean initialized;
    /**
     * Colour of every row's name, switched by changePreviewMode; rows pick it up on their next
     * bind.
     */
    private int textColor;

    public FilterControlView(Context context) {
        this(context, null);
    }

    public FilterControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so the findViewById below finds the list inside it.
        LayoutInflater.from(context).inflate(R.layout.camera_filter_panel, this);
        list = findViewById(R.id.camera_filter_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        textColor = ContextCompat.getColor(context, R.color.icon_white);
    }

    public void setCameraView(CustomPreview cameraView) {
        this.cameraView = cameraView;
    }

    public boolean hasInit() {
        return initialized;
    }

    /**
     * Lazy first load; once loaded, later refreshes go through updateResource or setApplyData.
     */
    public void checkInitDatasState() {
        if (!initialized) {
            loadFilters();
        }
    }

    /**
     * Builds a list entry that is already marked downloaded; a null packageName is what
     * createFilter and indexOf treat as the original, no-filter entry.
     */
    private static Flow builtIn(String packageName, String name) {
        Flow flow = new Flow();
        flow.setPackageName(packageName);
        flow.setName(name);
        flow.setDownloaded(true);
        return flow;
    }

    /**
     * Built-in ones first, then each installed filter folder holding a lut.png.
     */
    private void loadFilters() {
        // Remembers the package of the current entry so the rebuilt list can keep it selected;
        // null (empty list or original in use) maps back to index 0.
        String selectedPackage = filters.isEmpty() ? null : filters.get(selected).getPackageName();
        filters.clear();
        filters.add(builtIn(null, getResources().getString(R.string.camera_filter_original)));
        filters.add(builtIn("mono", getResources().getString(R.string.camera_filter_mono)));
        // listFiles returns null when the folder is missing or unreadable, hence the check below;
        // in that case only the two built-in entries remain.
        File[] dirs = new File(ResourceStore.RESOURCE_DIR).listFiles();
        ArStickerDao dao = ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao();
        if (dirs != null) {
            for (File dir : dirs) {
                // The database is queried only for folders holding lut.png; a folder with no
                // record, or whose record has another StickerType, is skipped.
                StickerInfo info = new File(dir, "lut.png").exists() ? dao.findByPackageName(dir.getName()) : null;
                if (info != null && info.getType() == StickerType.FILTER.getCode()) {
                    Flow flow = builtIn(info.getPackageName(), info.getName());
                    flow.setIcon(info.getIcon());
                    flow.setStickerInfo(info);
                    filters.add(flow);
                }
            }
        }
        initialized = true;
        // If the remembered package is gone, indexOf gives -1 and the selection falls back to 0;
        // the preview's filter itself is not changed here.
        selected = Math.max(0, indexOf(selectedPackage));
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds an entry by package or, failing that, by title, and returns -1 when nothing matches.
     */
    private int indexOf(String key) {
        for (int i = 0; i < filters.size(); i++) {
            Flow flow = filters.get(i);
            // A null key matches only an entry without a package, which after a load is the
            // original at index 0.
            if (key == null ? flow.getPackageName() == null
                    : key.equals(flow.getPackageName()) || key.equals(flow.getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the row, redraws the list and, if a preview is attached, installs a fresh filter in
     * the colour slot, passing null and 1 as reset does when it resets the colour slot alone.
     */
    private void select(int position) {
        selected = position;
        adapter.notifyDataSetChanged();
        if (cameraView != null) {
            cameraView.setFilter(createFilter(filters.get(position)), null, 1);
        }
    }

    /**
     * Picks the shader by package: null gives the pass-through GPUImageFilter, "mono" gives the
     * gray shader, and anything else gives a LookupFilter that reads lut.png from that package's
     * resource folder.
     */
    private GPUImageFilter createFilter(Flow flow) {
        if (flow.getPackageName() == null) {
            return new GPUImageFilter();
        }
        if ("mono".equals(flow.getPackageName())) {
            return new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, MONO_SHADER);
        }
        return new LookupFilter(new File(ResourceStore.getResourceDir(flow.getPackageName()), "lut.png"));
    }

    /**
     * Back to no filter: the colour slot only, or with all also the art filter slot.
     */
    public void reset(boolean all) {
        selected = 0;
        adapter.notifyDataSetChanged();
        if (cameraView != null) {
            // With all, both slots get a pass-through filter and the third argument is -1;
            // otherwise only the colour slot is replaced, with the same null and 1 that select
            // uses.
            cameraView.setFilter(new GPUImageFilter(), all ? new GPUImageFilter() : null, all ? -1 : 1);
        }
    }

    public boolean isUseVipResource() {
        // True only when the entry in use is VIP and the user is not subscribed; false before the
        // first load.
        return initialized && filters.get(selected).isVip() && !FeatureToggle.isSubscribed();
    }

    /**
     * The name of the filter in use, for the reports.
     */
    public String getFilterParams() {
        // Before the first load this returns an empty string rather than reading the empty list.
        return initialized ? filters.get(selected).getTitle() : "";
    }

    /**
     * Names are light over a 9:16 preview (0), dark over the plain background otherwise.
     */
    public void changePreviewMode(int previewType) {
        // previewType 0 gives icon_white names; any other value gives icon_black.
        textColor = ContextCompat.getColor(getContext(), previewType == 0 ? R.color.icon_white : R.color.icon_black);
        adapter.notifyDataSetChanged();
    }

    public void updateResource() {
        if (initialized) {
            // Rescans only if already loaded, so a store change never triggers the first load.
            loadFilters();
        }
    }

    /**
     * A filter chosen in the store (by name or package): it is used at once.
     */
    public void selectFilter(String name, StoreTypeBean bean) {
        setApplyData(name);
    }

    public void setApplyData(String packageName) {
        // Always rescans first, so a filter installed since the last load can be found.
        loadFilters();
        int index = indexOf(packageName);
        // When nothing matches, the selection and the preview stay as they were; otherwise the
        // filter is applied and the list scrolls to it.
        if (index >= 0) {
            select(index);
            list.scrollToPosition(index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so taps on the panel don't reach the views behind it.
        return true;
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.camera_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            Flow flow = filters.get(position);
            holder.name.setText(flow.getTitle());
            holder.name.setTextColor(textColor);
            // The VIP badge shows only for a VIP entry while the user is not subscribed.
            holder.vip.setVisibility(flow.isVip() && !FeatureToggle.isSubscribed() ? VISIBLE : GONE);
            // An entry with an icon URL loads it through Glide; otherwise a bundled drawable is
            // used, the original one for no package and the mono one for any other package.
            if (flow.getIconUrl() != null) {
                Glide.with(getContext()).load(flow.getIconUrl()).into(holder.icon);
            } else {
                holder.icon.setImageResource(flow.getPackageName() == null ? R.drawable.camera_filter_original
                        : R.drawable.camera_filter_mono);
            }
            // Only the row at selected is drawn as selected; select and reset redraw every row to
            // move the mark.
            holder.itemView.setSelected(position == selected);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at tap time rather than the bound position,
                    // since rows may have moved since binding.
                    select(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView vip;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.camera_filter_icon);
            vip = view.findViewById(R.id.camera_filter_vip);
            name = view.findViewById(R.id.camera_filter_name);
        }
    }

    /**
     * Maps each colour through a 512x512 lookup image (8x8 tiles of 64x64, blue picks the tile).
     */
    static class LookupFilter extends GPUImageFilter {
        /**
         * blue*63 gives a tile index from 0 to 63. The tiles at its floor and ceiling are sampled
         * at the red/green position, and the two results are blended by the fraction. Example:
         * blue 0.5 gives 31.5, so tile 31 (row 3, column 7, origin 0.875,0.375) and tile 32 (row
         * 4, column 0, origin 0,0.5) are mixed half and half. The half-texel offset and the span
         * of 0.125-1/512 put red/green 0 on the centre of a tile's first texel and 1 on its last.
         */
        private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "highp vec2 tile(highp float index, highp vec4 color) {\n"
                + "  highp float row = floor(index / 8.0);\n"
                + "  highp vec2 origin = vec2(index - row * 8.0, row) * 0.125;\n"
                + "  return origin + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
                + "}\n"
                + "void main() {\n"
                + "  highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  highp float blue = color.b * 63.0;\n"
                + "  lowp vec4 low = texture2D(inputImageTexture2, tile(floor(blue), color));\n"
                + "  lowp vec4 high = texture2D(inputImageTexture2, tile(ceil(blue), color));\n"
                + "  gl_FragColor = vec4(mix(low, high, fract(blue)).rgb, color.a);\n"
                + "}";

        private final File lut;
        /**
         * Stays NO_TEXTURE if the image could not be decoded; onDrawArraysPre binds whatever id it
         * holds.
         */
        private int lutTexture = OpenGlUtils.NO_TEXTURE;
        private int lutUniform;

        LookupFilter(File lut) {
            super(NO_FILTER_VERTEX_SHADER, SHADER);
            this.lut = lut;
        }

        @Override
        public void onInit() {
            super.onInit();
            // Looked up after super.onInit, which creates the program it belongs to.
            lutUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
            // Decoded and uploaded on the GL thread that runs onInit; decodeFile gives null for a
            // missing or unreadable file, which skips the upload.
            Bitmap bitmap = BitmapFactory.decodeFile(lut.getAbsolutePath());
            if (bitmap != null) {
                lutTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
            }
        }

        @Override
        protected void onDrawArraysPre() {
            // The lookup image goes on texture unit 3, and the sampler uniform is given that unit
            // number, not the texture id.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
            GLES20.glUniform1i(lutUniform, 3);
        }

        @Override
        public void onDestroy() {
            GLES20.glDeleteTextures(1, new int[]{lutTexture}, 0);
            // Reset after deletion so the field no longer holds the freed id.
            lutTexture = OpenGlUtils.NO_TEXTURE;
        }
    }
}
