package com.belrinor.remind;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

public class CountDownActivity extends BaseActivity implements View.OnClickListener {
    private EditText txtMinutes;
    private TextView txtLeft;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_countdown);
        CardView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.btnStart).setOnClickListener(this);
        txtMinutes = findViewById(R.id.txtMinutes);
        txtLeft = findViewById(R.id.txtLeft);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnStart:
                start();
                break;
        }
    }

    private void start() {
        String text = txtMinutes.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, "请输入分钟数", Toast.LENGTH_SHORT).show();
            return;
        }
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(Long.parseLong(text) * 60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showLeft((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                showLeft(0);
                Toast.makeText(CountDownActivity.this, "倒计时结束", Toast.LENGTH_LONG).show();
            }
        }.start();
    }

    private void showLeft(long seconds) {
        txtLeft.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
