/*
 * Lists the filters of one store category in a vertical RecyclerView, using a Flow list and a
 * StoreTypeBean from the launch intent. The screen finishes at once when the list is missing or
 * empty; otherwise the bean supplies the title and, together with the list, feeds
 * FilterTypeAdapter. The entrance read from the intent is kept in storeEntrance and exposed
 * through a getter and a setter. When destroyed, the activity unregisters itself from
 * ActivityListenerManager.
 */
package com.miritix.camera.android.store.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.download.ActivityListenerManager;
import com.miritix.camera.android.store.adapter.FilterTypeAdapter;

import java.util.ArrayList;

public class FilterDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RecyclerView listView;
    private StoreTypeBean typeBean;
    public static final String EXTRA_TYPE_DATA = "type_datas";
    public static final String EXTRA_TYPE_BEAN = "type_bean";

    private ArrayList<Flow> typeList;

    /**
     * Defaults to 0 when the intent has no extra_entrance, and may be changed later through
     * setStoreEntrance.
     */
    private int storeEntrance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ci);
        Intent data = getIntent();
        if(data != null){
            typeList = (ArrayList<Flow>) getIntent().getSerializableExtra(EXTRA_TYPE_DATA);
            storeEntrance = data.getIntExtra("extra_entrance",0);
            typeBean = (StoreTypeBean) getIntent().getSerializableExtra(EXTRA_TYPE_BEAN);

            // Returns before bindViews, so no adapter is built for an empty list.
            if(typeList == null || typeList.size() == 0) { finish(); return; }
        }

        bindViews();
        bindData();
    }

    private void bindData(){
        titleView.setText(typeBean.getTitle());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        listView.setLayoutManager(layoutManager);
        FilterTypeAdapter adapter = new FilterTypeAdapter(this,typeList,typeBean);
        listView.setAdapter(adapter);
    }

    private void bindViews(){
        findViewById(R.id.b8).setOnClickListener(this);
        titleView  = (TextView) findViewById(R.id.a3w);
        listView  = (RecyclerView) findViewById(R.id.wy);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.b8){
            finish();
        }
    }

    public int getStoreEntrance() {
        return storeEntrance;
    }

    public void setStoreEntrance(int storeEntrance) {
        this.storeEntrance = storeEntrance;
    }

    /**
     * The list and bean travel as Serializable extras under the keys onCreate reads, and entrance
     * travels under extra_entrance.
     */
    public static void startActivityForResult(Activity activity, ArrayList<Flow> typeDatas, StoreTypeBean beanData, int entrance, int requestCode) {
        Intent data = new Intent(activity,FilterDetailActivity.class);
        data.putExtra(EXTRA_TYPE_DATA,typeDatas);
        data.putExtra(EXTRA_TYPE_BEAN,beanData);
        data.putExtra("extra_entrance",entrance);
        activity.startActivityForResult(data,requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and removes this activity from the ActivityListenerManager
        // singleton.
        ActivityListenerManager.getInstance().unregister(this);
    }
}
