/*
 * Lets the user pick one of three face beauty adjustments and a level for it, then passes the
 * result to a FaceUnityBeautyListener. The three BeautyItem entries take their levels from
 * CameraPrefs. Picking an entry shows its level in a six-column grid and applies it. Picking a
 * level also stores it in CameraPrefs and notifies the outer item listener. Each level reaches the
 * listener as level × 0.2, routed by comparing the entry's display name with string resources;
 * currentItem is shared by both adapters' callbacks.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.shoot.adapter.BeautyLevelAdapter;
import com.miritix.camera.android.shoot.adapter.BeautyTypeAdapter;
import com.miritix.camera.android.shoot.bean.BeautyItem;
import com.miritix.camera.android.shoot.fragment.ControlFragment;
import com.miritix.camera.android.shoot.helper.CameraPrefs;
import com.miritix.camera.faceunity.FaceUnityBeautyListener;

import java.util.ArrayList;
import java.util.List;

public class BeautyControlView extends FrameLayout {

    private Context context;
    private RecyclerView beautyTypeList, levelList;
    private FaceUnityBeautyListener faceUnityListener;
    private BeautyTypeAdapter typeAdapter;
    private BeautyLevelAdapter levelAdapter;
    private List<BeautyItem> beautyItems;
    private BeautyItem currentItem;
    /**
     * Values last read from CameraPrefs in initSettingValue, with defaults of 3, 2 and 2.
     */
    private int skinLevel, enlargeLevel, liftLevel;
    private ControlFragment.OuterItemClickListener outerItemListener;

    public void setOnFUControlListener(@NonNull FaceUnityBeautyListener listener) {
        this.faceUnityListener = listener;
    }

    public BeautyControlView(@NonNull Context context) {
        this(context, null);
    }

    public BeautyControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.az, this);
        setupViews();
    }


    private void setupViews() {
        beautyTypeList = findViewById(R.id.hx);
        levelList = findViewById(R.id.bi);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
        levelList.setLayoutManager(layoutManager);
        levelAdapter = new BeautyLevelAdapter(context);
        levelList.setAdapter(levelAdapter);

        ImageView upIcon = findViewById(R.id.hu);
        ImageView downIcon = findViewById(R.id.hs);

        // Runs before typeAdapter exists, so its typeAdapter branch is skipped and the filled list
        // goes to the BeautyTypeAdapter constructor below; it also sets currentItem, which the
        // next lines read.
        initSettingValue();

        GridLayoutManager typeLayoutManager = new GridLayoutManager(context, 3);
        beautyTypeList.setLayoutManager(typeLayoutManager);
        typeAdapter = new BeautyTypeAdapter(context, this.beautyItems);
        beautyTypeList.setAdapter(typeAdapter);

        // Shows the skin entry's level, since initSettingValue made that entry currentItem.
        levelAdapter.setLevel(currentItem.getLevel());

        typeAdapter.setOnBeautyItemClickListener(new BeautyTypeAdapter.OnBeautyItemClickListener() {
            @Override
            public void onItemClick(BeautyItem item) {
                // Switching entries applies the entry's stored level without saving it or calling
                // outerItemListener. Example: level 3 is sent as 0.2f × 3, about 0.6.
                currentItem = item;
                levelAdapter.setLevel(currentItem.getLevel());
                onChangeFaceBeautyLevel(currentItem.getName(), 0.2f * currentItem.getLevel());
            }
        });

        levelAdapter.setOnLevelChangeListener(new BeautyLevelAdapter.OnLevelChangeListener() {
            @Override
            public void onLevelChanged(int level) {
                // Writing the level into the item lets a later switch back show it. The level is
                // then applied, saved and reported, in that order.
                currentItem.setLevel(level);
                onChangeFaceBeautyLevel(currentItem.getName(), 0.2f * level);
                //更新Preference值
                saveLevel(level);

                if (null != outerItemListener) {
                    outerItemListener.onItemClick();
                }
            }
        });

        upIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener != null) {
                    // Each arrow passes on its own view id, so the listener tells them apart by
                    // R.id.hu or R.id.hs.
                    iconClickListener.onIconClick(R.id.hu);
                }
            }
        });

        downIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener != null) {
                    iconClickListener.onIconClick(R.id.hs);
                }
            }
        });
    }

    private void saveLevel(int level) {
        // A name matching none of the three resources stores nothing; the keys are the ones
        // initSettingValue reads back.
        if (currentItem.getName().equals(getResources().getString(R.string.b2))) {
            CameraPrefs.putInt(context, "beauty_face_skin", level);
        } else if (currentItem.getName().equals(getResources().getString(R.string.b0))) {
            CameraPrefs.putInt(context, "beauty_face_enlarge", level);
        } else if (currentItem.getName().equals(getResources().getString(R.string.b1))) {
            CameraPrefs.putInt(context, "beauty_face_lift", level);
        }
    }

    public void onChangeFaceBeautyLevel(String beautyType, float level) {
        if (faceUnityListener == null) {
            // Without a listener the level is not applied, though onLevelChanged still saves it
            // afterwards.
            return;
        }
        // Example: the skin entry at level 5 calls onSkinLevelSelected with about 1.0.
        if (beautyType.equals(getResources().getString(R.string.b2))) {
            faceUnityListener.onSkinLevelSelected(level);
        } else if (beautyType.equals(getResources().getString(R.string.b0))) {
            faceUnityListener.onEnlargeLevelSelected(level);
        } else if (beautyType.equals(getResources().getString(R.string.b1))) {
            faceUnityListener.onLiftLevelSelected(level);
        }
    }

    public void initSettingValue() {
        if (this.beautyItems == null) {
            this.beautyItems = new ArrayList<>();
        } else {
            // Clearing keeps this.beautyItems the same list object that setupViews passed to
            // BeautyTypeAdapter.
            this.beautyItems.clear();
        }
        skinLevel = CameraPrefs.getInt(context, "beauty_face_skin", 3);
        enlargeLevel = CameraPrefs.getInt(context, "beauty_face_enlarge", 2);
        liftLevel = CameraPrefs.getInt(context, "beauty_face_lift", 2);

        // Every call makes the skin entry currentItem again, so a reload returns the selection to
        // skin.
        currentItem = new BeautyItem(getResources().getString(R.string.b2), R.mipmap.bw,
                skinLevel);
        beautyItems.add(currentItem);

        beautyItems.add(new BeautyItem(getResources().getString(R.string.b0), R.mipmap.bu,
                enlargeLevel));

        beautyItems.add(new BeautyItem(getResources().getString(R.string.b1), R.mipmap.bv,
                liftLevel));

        // Both adapters are null on the first call from setupViews; later calls refresh them from
        // the stored preferences.
        if (typeAdapter != null) {
            typeAdapter.setData(beautyItems);
        }

        if (levelAdapter != null) {
            levelAdapter.setLevel(currentItem.getLevel());
        }
    }

    public void setOuterItemClickListener(ControlFragment.OuterItemClickListener outerItemClickListener) {
        this.outerItemListener = outerItemClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //消耗掉触摸事件，不传给父控件
        return true;
    }

    /**
     * While null, taps on the up and down icons are ignored.
     */
    private OnIconClickListener iconClickListener;

    public interface OnIconClickListener {
        void onIconClick(int type);
    }

    public void setOnIconClickListener(OnIconClickListener cl) {
        this.iconClickListener = cl;
    }
}
