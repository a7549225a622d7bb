package com.zalvotec.individualandstudent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.ToastHelper;

import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.data.remote.request.GetFamilyAccountRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The family members of a device, read again from the server each time the screen shows; tapping
 * one opens its editor.
 */
public class IASMemberManagerActivity extends BaseActivity {

    private Device mDevice;
    private ArrayList<FamilyModel> mFamilyList = new ArrayList<>();
    private final List<String> mItems = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ias_member_manager);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ias_member_manager);
        ListView listView = findViewById(R.id.lv_member);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mItems);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IASMemberManagerActivity.this, IASMemberPhoneEditActivity.class);
                intent.putExtra("mFamilyList", mFamilyList);
                intent.putExtra("mFamilyIndex", position);
                intent.putExtra("terId", mDevice.II);
                intent.putExtra("ic", mDevice.IC);
                startActivity(intent);
            }
        });
        addListener(R.id.rl_return);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GetFamilyAccountRequest request = new GetFamilyAccountRequest();
        request.addParams("IMEI", String.valueOf(mDevice.II));
        request.addParams("UserId", String.valueOf(mUser.UserId));
        request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<ArrayList<FamilyModel>>>() {
                    @Override
                    public void accept(BaseModel<ArrayList<FamilyModel>> model) throws Exception {
                        if (model.Code != 1 || model.Data == null) {
                            ToastHelper.showToast(model.Message);
                            return;
                        }
                        mFamilyList = model.Data;
                        mItems.clear();
                        for (FamilyModel item : mFamilyList) {
                            mItems.add(getString(R.string.ias_member_item, item.Name, item.Tel));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastHelper.showToast(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
