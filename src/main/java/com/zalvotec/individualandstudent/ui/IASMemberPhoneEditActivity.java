package com.zalvotec.individualandstudent.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.ToastHelper;

import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.data.remote.request.SetFamilyAccountRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Edits the name and phone of member mFamilyIndex of mFamilyList of device terId (the first is the
 * main guardian) and saves them on the server.
 */
public class IASMemberPhoneEditActivity extends BaseActivity {

    private FamilyModel mMember;
    private long mTerId;
    private EditText mEtName;
    private EditText mEtPhone;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ias_phone_edit);
        ArrayList<FamilyModel> familyList = (ArrayList<FamilyModel>) getIntent().getSerializableExtra("mFamilyList");
        int index = getIntent().getIntExtra("mFamilyIndex", 0);
        mMember = familyList.get(index);
        mTerId = getIntent().getLongExtra("terId", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(index == 0 ? R.string.text_main_guardian : R.string.ias_member);
        mEtName = findViewById(R.id.et_name);
        mEtPhone = findViewById(R.id.et_phone);
        mEtName.setText(mMember.Name);
        mEtPhone.setText(mMember.Tel);
        addListener(R.id.rl_return, R.id.tv_save);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
            return;
        }
        final String name = mEtName.getText().toString().trim();
        final String phone = mEtPhone.getText().toString().trim();
        if (name.isEmpty() || phone.isEmpty()) {
            ToastHelper.showToast(getString(R.string.ias_input_empty));
            return;
        }
        mLoadingDialog.show();
        SetFamilyAccountRequest request = new SetFamilyAccountRequest();
        request.addParams("IMEI", String.valueOf(mTerId));
        request.addParams("UserId", String.valueOf(mUser.UserId));
        request.addParams("Sort", String.valueOf(mMember.Sort));
        request.addParams("Name", name);
        request.addParams("Tel", phone);
        request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        mLoadingDialog.dismiss();
                        ToastHelper.showToast(model.Message);
                        if (model.Code == 1) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mLoadingDialog.dismiss();
                        ToastHelper.showToast(throwable.getMessage());
                    }
                });
    }
}
