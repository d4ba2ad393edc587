/*
 * Shows one sticker store tab as a five-column grid of Flow items and passes taps on to an
 * ArStickerControlView.StickerControlListener. For store types 0 and -10, the list is built on a
 * pool thread from ResourceDatabase and handed to the adapter on the UI thread. Type 0 gives the
 * local stickers; type -10 gives a fixed leading entry followed by the stored stickers. Other
 * types show the list passed to the constructor. dataLoaded and hasPendingSelect cover the wait: a
 * selection asked for before the load finishes is kept in selectedPaster and replayed once the
 * data arrives. updatePaster and selectInList match items by package name.
 */
package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.entity.StickerInfo;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.edit.sticker.model.StickerModel;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.shoot.adapter.StickerAdapter;
import com.miritix.camera.android.shoot.manager.StickerManager;
import com.miritix.camera.android.util.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * AR的贴纸列表
 */
public class ArStickerListView extends RelativeLayout {

    private RecyclerView recyclerView;
    private StickerAdapter stickerAdapter;

    /**
     * 贴纸列表数据
     */
    private List<Flow> pasterList;

    /**
     * Read by the adapter listener at the moment of each tap; only the Activity constructors
     * assign it.
     */
    private ArStickerControlView.StickerControlListener controlCallback;
    /**
     * Models from StickerManager, refreshed only when initData is called with 0.
     */
    private List<StickerModel> stickerItems;

    /**
     * 数据是否加载完毕
     */
    boolean dataLoaded = false ;

    /**
     * 是否有等待选中的
     */
    boolean hasPendingSelect = false ;
    /**
     * Sent back with every sticker click so the listener knows which tab the tap came from.
     */
    private int storeId;
    private StoreTypeBean storeTypeBean;
    /**
     * Package name kept by setSelectPaster while the data is still loading; read only when
     * hasPendingSelect is true.
     */
    String selectedPaster;

    /**
     * Copy of the store type that decides whether selection and removal take the database-loaded
     * path.
     */
    int storeKind ;

    /**
     * Instantiates a new Paster list view.
     *
     * @param context  the context
     */
    public ArStickerListView(Activity context, int storeId, StoreTypeBean storeTypeBean, ArStickerControlView.StickerControlListener callback) {
        // Chaining to the attrs constructor first inflates the layout and creates the adapter;
        // these fields are set after that body has run.
        this(context, null);
        this.storeId = storeId;
        this.storeTypeBean = storeTypeBean;
        this.controlCallback = callback;
    }

    public ArStickerListView(Activity context, int storeId, StoreTypeBean storeTypeBean, List<Flow> mPasterList,
                           ArStickerControlView.StickerControlListener callback) {
        // The chained constructor has already created stickerAdapter, so the setData call in the
        // else branch below has an adapter to use.
        this(context, null);
        this.controlCallback = callback;
        pasterList = mPasterList;
        this.storeId = storeId;
        this.storeTypeBean = storeTypeBean;
        storeKind = storeTypeBean.getType() ;

        //默认需要本地和下载的贴纸需要 从数据库中加载
        if (storeTypeBean.getType() == 0 || storeTypeBean.getType() == -10) {
            // initData only schedules the load and returns, so the grid stays empty until the
            // UI-thread callback in loadStickers runs.
            initData(context, storeTypeBean.getType());
        } else {
            // The same list object becomes the field that updatePaster and selectInList search.
            stickerAdapter.setData(pasterList, context);
        }
    }

    public ArStickerListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Paster list view.
     *
     * @param context   the context
     * @param attrs     the attrs
     * @param defStyle the def style
     */
    public ArStickerListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.ft, this);
        recyclerView = findViewById(R.id.as);
        // Five columns; loadStickers appends five blank items to match this width.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        stickerAdapter = new StickerAdapter(context);
        recyclerView.setAdapter(stickerAdapter);
        stickerAdapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(Flow bean, int position) {
                // The listener reads controlCallback when a tap arrives, not when it is built, so
                // the value assigned later by the Activity constructors is the one used.
                controlCallback.onStickerClick( bean, position, storeId);
            }

            @Override
            public void onStickerAction(Flow bean) {
                controlCallback.onStickerAction(bean);
            }

            @Override
            public void onPositionClick(int mPosition) {
                controlCallback.onPositionClick( mPosition);
            }
        });
    }

    /**
     * 重置选中状态
     */
    public void clearPaster() {
        if (stickerAdapter != null) {
            // -1 is the adapter's no-selection position.
            stickerAdapter.setSelectedPosition(-1);
        }
    }

    public StoreTypeBean getStoreTypeBean() {
        return storeTypeBean;
    }

    /**
     * 设置选中项
     *
     * @param stickerId the guid
     */
    public void setSelectPaster(String stickerId) {
        // For kinds 0 and -10 the list is not in place until loadStickers posts its result, so the
        // id is parked instead. Example: setSelectPaster("a") right after construction with kind 0
        // sets hasPendingSelect and selectedPaster to "a". When the load finishes, the UI callback
        // calls setSelectPaster("a") again with dataLoaded true.
        if (storeKind == 0 || storeKind == -10) {
            if (dataLoaded) {
                // 本地和下载的贴纸 数据库加载，都需要异步加载
                selectInList(stickerId);
            } else {
                hasPendingSelect = true ;
                selectedPaster = stickerId ;
            }
        } else {
            // Other kinds received their list in the constructor, so the selection applies at
            // once.
            selectInList(stickerId);
        }
    }

    /**
     * 设置贴纸item状态
     *
     * @param guid      the guid
     * @param isReplace the replace
     * @param path      the path
     */
    public void updatePaster(String guid, boolean isReplace, String path) {
        // Any exception during the search or update is printed and swallowed; a null guid ends up
        // here through guid.equals.
        try {
            if (pasterList != null && pasterList.size() > 0) {
                for (int i = 0; i < pasterList.size(); i++) {
                    if (guid.equals(pasterList.get(i).getPackageName())) {
                        // For kinds 0 and -10, a replace removes the row and passes path to the
                        // adapter. For other kinds the row stays and is marked not downloaded. A
                        // non-replace marks the row downloaded.
                        if (isReplace) {
                            // 本地和下载的贴纸 数据库加载，都需要异步加载
                            if (storeKind==0 || storeKind==-10) {
                                pasterList.remove(i);
                                stickerAdapter.notifyDataSetChanged();
                                stickerAdapter.onStickerRemoved(path);
                            } else {
                                pasterList.get(i).setDownloaded(false);
                            }
                        } else {
                            pasterList.get(i).setDownloaded(true);
                        }
                        stickerAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在当前列表中找到sticker，并设置选中
     * @param stickerId
     */
    private void selectInList(String stickerId) {
        try {
            // A null list, a null id or an empty list leaves the selection unchanged.
            if (pasterList != null && stickerId != null && pasterList.size() > 0) {
                for (int i = 0; i < pasterList.size(); i++) {
                    if (stickerId.equals(pasterList.get(i).getPackageName())) {
                        // The loop does not stop at a match, so if two items share a package name
                        // the last one ends up selected.
                        stickerAdapter.locatePosition(i);
                        stickerAdapter.setSelectedPosition(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StickerAdapter getAdapter() {
        return stickerAdapter;
    }

    List<ArStickerListView> viewList;

    /**
     * 设置贴纸类
     *
     * @param pasterViewList the paster views
     */
    public void setViewList(List<ArStickerListView> pasterViewList) {
        viewList = pasterViewList;
    }


    /**
     * Init data
     * storeId为0时先取本地贴纸列表
     *
     * @param context the context
     */
    public synchronized void initData(final Activity context, final int storeId) {
        // Only 0 refreshes stickerItems; for -10 the current value is passed along, but
        // loadStickers does not read models for that type.
        if (storeId == 0) {
            stickerItems = StickerManager.getInstance().getStickerList();
        }
        // synchronized covers only the scheduling; the actual load runs later on the pool thread.
        loadStickers(context, stickerItems, storeId);
    }

    public void reSetMarks(){
        // After this, setSelectPaster for kinds 0 and -10 parks selections again until the next
        // load completes.
        dataLoaded = false ;
        hasPendingSelect = false ;
    }

    /**
     * 加载贴纸
     *
     * @param context the context 加载数据
     */
    private synchronized void loadStickers(final Activity context,
                                           final List<StickerModel> models, final int storeId) {
        // Database reads run off the UI thread into a list of their own. The view's list and
        // the adapter are only handed it inside runOnUiThread below.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                final List<Flow> pasterList = new ArrayList<>();

                // storeId here is the store type that the constructor passed to initData, not the
                // field of the same name.
                if (storeId == 0) {
                    // 本地加载
                    if (models == null || models.size() <= 0) {
                        // Returning skips the UI post, so dataLoaded stays false and any parked
                        // selection stays pending.
                        return;
                    }

                    // One database lookup per model by package name; models with no matching
                    // StickerInfo are left out, and the rest keep the models' order.
                    for(StickerModel model : models) {
                        // 数据库的值强转为bean
                        StickerInfo info = ResourceDatabase.getInstance(getContext()).arStickerDao()
                                .findByPackageName(model.getPackageName());

                        if (info != null) {
                            Flow bean = new Flow();
                            bean.setDownloaded(true);
                            bean.setIcon(info.getIcon());
                            bean.setPreview(info.getPreview());
                            bean.setId(info.getId());
                            bean.setLocalPath(info.getLocalPath());
                            bean.setType(StickerType.AR_STICKER);
                            bean.setDownloadUrl(info.getDownloadUrl());
                            bean.setPackageName(info.getPackageName());

                            bean.setStickerInfo(info);
                            if (info != null) {
                                pasterList.add(bean);
                            } else {
                                return;
                            }
                        }
                    }
                } else if (storeId == -10) {
                    // 自己写的标识
                    Flow bean = new Flow();
                    // Fixed leading entry at index 0 with id -1001, ahead of the database rows;
                    // selectInList can find it by its package name like any other item.
                    bean.setId(-1001);
                    bean.setName("gostore");
                    bean.setPackageName("com.miritix.camera.android.arsticker.gostore");
                    bean.setDownloaded(true);
                    pasterList.add(0, bean);

                    // 从数据库中读取
                    List<StickerInfo> stickerInfos = ResourceDatabase.getInstance(CameraApp.getApplication())
                            .arStickerDao().getStickers(true);
                    // A null result ends the load without a UI post, which also drops the leading
                    // entry added above.
                    if (stickerInfos == null) {
                        return;
                    }

                    List<Flow> pasterBeans = new ArrayList<>();
                    for (StickerInfo stickerInfo : stickerInfos) {
                        Flow newBean = new Flow();
                        newBean.setDownloaded(true);
                        newBean.setIcon(stickerInfo.getIcon());
                        newBean.setPreview(stickerInfo.getPreview());
                        newBean.setId(stickerInfo.getId());
                        newBean.setPackageName(stickerInfo.getPackageName());
                        newBean.setLocalPath(stickerInfo.getLocalPath());
                        newBean.setType(StickerType.AR_STICKER);
                        newBean.setDownloadUrl(stickerInfo.getDownloadUrl());
                        newBean.setStickerInfo(stickerInfo);
                        pasterBeans.add(newBean);
                    }
                    pasterList.addAll(pasterBeans);
                }

                //add for padding line
                pasterList.add( new Flow() );
                pasterList.add( new Flow() );
                pasterList.add( new Flow() );
                pasterList.add( new Flow() );
                // The five blanks add exactly one row to the five-column grid. Example: 7 stickers
                // fill 2 rows, and the 12 items with padding fill 3.
                pasterList.add( new Flow() );

                // 赋值并通知更新
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // dataLoaded is set before the replay below, so setSelectPaster goes
                        // straight to selectInList instead of parking the id again.
                        dataLoaded = true;
                        ArStickerListView.this.pasterList = pasterList;
                        stickerAdapter.setData(pasterList, context);
                        //有待选贴纸
                        if( hasPendingSelect ) {
                            // Cleared first so a later load does not replay this id a second time.
                            hasPendingSelect = false ;
                            setSelectPaster( selectedPaster );
                            LogUtils.debug( "TAG" , "----------------------loadDatas-:"+selectedPaster);
                        }
                    }
                });
            }
        });
    }
}
