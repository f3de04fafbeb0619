package com.belrinor.remind;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;

import com.kyleduo.switchbutton.SwitchButton;
import com.belrinor.remind.utils.PersistenceHelper;

public class NotifyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_notify);
        CardView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        SwitchButton swRemind = findViewById(R.id.swRemind);
        String isfixed = String.valueOf(PersistenceHelper.getValue(this, Constant.EVERYDAY_REMIND, "0"));
        swRemind.setChecked(isfixed.equals("1"));
        swRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PersistenceHelper.putValue(NotifyActivity.this, Constant.EVERYDAY_REMIND, b ? "1" : "0");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }
}
