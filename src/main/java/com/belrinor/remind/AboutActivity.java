package com.belrinor.remind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belrinor.remind.utils.Tool;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_about);
        CardView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        TextView txtAppName = findViewById(R.id.txtAppName);
        txtAppName.setText(getString(R.string.app_name));
        TextView txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setText("版本 " + Tool.getVesion(this));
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
