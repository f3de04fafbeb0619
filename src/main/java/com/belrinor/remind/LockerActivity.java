/*
 * Lets the user turn a four-digit lock code on or off and set or change it through a full-screen
 * keypad popup. onCreate reads the stored code into the passWord buffer and sets the switch and
 * the modify row to match. Turning the switch on, or tapping the modify row, opens the popup.
 * Keypad taps edit passWord and redraw four slot views. Saving stores the code, and dismissing the
 * popup re-syncs the switch with whatever code is stored.
 */
package com.belrinor.remind;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.kyleduo.switchbutton.SwitchButton;
import com.belrinor.remind.utils.PersistenceHelper;

/**
 * Handles clicks from the back button, the modify row and the popup's cancel icon; the keypad keys
 * use the separate numOnClickListtener.
 */
public class LockerActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = LockerActivity.class.getName();
    /**
     * Required code length; it is used both to decide whether a stored code counts as set and to
     * cap keypad input.
     */
    private static int MAX_LENGTH = 4;
    private TextView txtHide;
    private TextView txtShow;
    private TextView txtPw1;
    private TextView txtPw2;
    private TextView txtPw3;
    private TextView txtPw4;
    /**
     * When true, filled slots show "*" instead of digits; the value carries over from one popup
     * opening to the next.
     */
    private boolean isMask;
    private LinearLayoutCompat rowModify;
    /**
     * Holds the digits typed so far; it starts as the stored code, so a popup opened to modify
     * shows the existing digits.
     */
    private String passWord;
    private int step;
    /**
     * Points to the most recently created popup; the back, cancel and switch handlers check and
     * dismiss it.
     */
    private PopupWindow popWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_locker);
        CardView btnBAck = findViewById(R.id.btnBack);
        SwitchButton switchButton = findViewById(R.id.swPassword);
        rowModify = findViewById(R.id.rowModify);
        btnBAck.setOnClickListener(this);
        rowModify.setOnClickListener(this);
        isMask = true;
        // The stored value goes through String.valueOf, so passWord is a String here whatever type
        // PersistenceHelper returns.
        passWord = String.valueOf(PersistenceHelper.getValue(this, Constant.SYS_PASSWORD, ""));
        step=0;
        // A stored code counts as set only at exactly MAX_LENGTH characters; any other length
        // shows the switch off and hides the modify row.
        if (passWord.length() == MAX_LENGTH) {
            rowModify.setVisibility(View.VISIBLE);
            // This runs before the listener is attached, so setting the initial state here does
            // not open the popup or clear the stored code.
            switchButton.setChecked(true);
        } else {
            rowModify.setVisibility(View.INVISIBLE);
            switchButton.setChecked(false);
        }
        rowModify.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The popup opens only when the switch turns on and no popup is already showing;
                // every other change, including turning it off, clears the stored code.
                if (b && (popWindow == null || !popWindow.isShowing())) {
                    showPopupWindow();
                } else {
                    closePopupWindow();
                    PersistenceHelper.putValue(LockerActivity.this, Constant.SYS_PASSWORD, "");
                    rowModify.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnCancel:
                closePopupWindow();
                break;
            case R.id.rowModify:
                step=1;
                showPopupWindow();
                break;
        }
    }

    /**
     * Inflates layoutId into a full-screen popup anchored at the bottom of the window and dims the
     * activity behind it, then returns the content view so the caller can wire its controls.
     */
    private View popupWindow(int layoutId) {
        View contentView = LayoutInflater.from(this).inflate(layoutId, null);
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setAnimationStyle(R.style.Popupwindow);
        popWindow.setClippingEnabled(true);// 是否覆盖狀態欄
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dim that maskView(0.5f) applied when the popup opened.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                // Cancelled without a saved password, the switch goes back off.
                ((SwitchButton) findViewById(R.id.swPassword)).setChecked(String.valueOf(PersistenceHelper.getValue(LockerActivity.this, Constant.SYS_PASSWORD, "")).length() == MAX_LENGTH);
            }
        });
        popWindow.setOutsideTouchable(true); // 点击外部消失
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setFocusable(true); //PopupWindow获得焦点
        // The popup must be showing before maskView runs so the dim applies behind it.
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        maskView(0.5f);
        return contentView;
    }


    //添加上遮罩效果
    private void maskView(float opacity) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = opacity;
        if (opacity == 1f) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and leaves the activity only when no popup is showing.
        if (popWindow == null || !popWindow.isShowing()) {
            super.onBackPressed();
            Log.i(TAG, "back pressed");
        } else {
            popWindow.dismiss();
        }
    }

    private void closePopupWindow() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    /**
     * Each call builds a fresh popup, so the slot and mask-toggle fields are reassigned to that
     * popup's views before initPasswordView draws the current buffer.
     */
    private void showPopupWindow() {
        View contentView = popupWindow(R.layout.popup_passwod);
        AppCompatImageView btnCancel = contentView.findViewById(R.id.btnCancel);
        TextView lblPassword = contentView.findViewById(R.id.lblPassword);
        txtPw1 = contentView.findViewById(R.id.txtPw1);
        txtPw2 = contentView.findViewById(R.id.txtPw2);
        txtPw3 = contentView.findViewById(R.id.txtPw3);
        txtPw4 = contentView.findViewById(R.id.txtPw4);
        TextView txtNum0 = contentView.findViewById(R.id.txtNum0);
        TextView txtNum1 = contentView.findViewById(R.id.txtNum1);
        TextView txtNum2 = contentView.findViewById(R.id.txtNum2);
        TextView txtNum3 = contentView.findViewById(R.id.txtNum3);
        TextView txtNum4 = contentView.findViewById(R.id.txtNum4);
        TextView txtNum5 = contentView.findViewById(R.id.txtNum5);
        TextView txtNum6 = contentView.findViewById(R.id.txtNum6);
        TextView txtNum7 = contentView.findViewById(R.id.txtNum7);
        TextView txtNum8 = contentView.findViewById(R.id.txtNum8);
        TextView txtNum9 = contentView.findViewById(R.id.txtNum9);
        txtHide = contentView.findViewById(R.id.txtHide);
        txtShow = contentView.findViewById(R.id.txtShow);
        TextView txtSave = contentView.findViewById(R.id.txtSave);
        TextView txtCe = contentView.findViewById(R.id.txtCe);

        btnCancel.setOnClickListener(this);
        txtNum0.setOnClickListener(numOnClickListtener);
        txtNum1.setOnClickListener(numOnClickListtener);
        txtNum2.setOnClickListener(numOnClickListtener);
        txtNum3.setOnClickListener(numOnClickListtener);
        txtNum4.setOnClickListener(numOnClickListtener);
        txtNum5.setOnClickListener(numOnClickListtener);
        txtNum6.setOnClickListener(numOnClickListtener);
        txtNum7.setOnClickListener(numOnClickListtener);
        txtNum8.setOnClickListener(numOnClickListtener);
        txtNum9.setOnClickListener(numOnClickListtener);
        txtCe.setOnClickListener(numOnClickListtener);
        txtHide.setOnClickListener(numOnClickListtener);
        txtShow.setOnClickListener(numOnClickListtener);
        txtSave.setOnClickListener(numOnClickListtener);
        // Draws the buffer as it stands: the stored code when modifying, or the leftover digits
        // otherwise.
        initPasswordView();
    }


    /**
     * Appends the key's own text only while fewer than MAX_LENGTH digits are held, so a fifth
     * press just redraws; for example "12" plus key "7" gives "127".
     */
    private void setPassword(TextView textView) {
        if (passWord.length() < MAX_LENGTH) {
            passWord = passWord + textView.getText();
        }
        initPasswordView();
    }

    /**
     * Fills slots left to right from passWord, showing "*" or the digit depending on isMask. For
     * example, "127" unmasked gives "1", "2", "7" and a blank slot. A length of 0, or any length
     * above 4, leaves all four slots blank.
     */
    private void initPasswordView() {
        if (passWord.length() == MAX_LENGTH) {
            txtPw1.setText((isMask) ? "*" : passWord.substring(0, 1));
            txtPw2.setText((isMask) ? "*" : passWord.substring(1, 2));
            txtPw3.setText((isMask) ? "*" : passWord.substring(2, 3));
            txtPw4.setText((!isMask) ? passWord.substring(3) : "*");
        } else if (passWord.length() == 3) {
            txtPw1.setText(isMask ? "*" : passWord.substring(0, 1));
            txtPw2.setText(isMask ? "*" : passWord.substring(1, 2));
            txtPw3.setText(!isMask ? passWord.substring(2) : "*");
            txtPw4.setText("");

        } else if (passWord.length() == 2) {
            txtPw1.setText(isMask ? "*" : passWord.substring(0, 1));
            txtPw2.setText(!isMask ? passWord.substring(1) : "*");
            txtPw3.setText("");
            txtPw4.setText("");
        } else if (passWord.length() == 1) {
            txtPw1.setText(!isMask ? passWord : "*");
            txtPw2.setText("");
            txtPw3.setText("");
            txtPw4.setText("");
        } else {
            txtPw1.setText("");
            txtPw2.setText("");
            txtPw3.setText("");
            txtPw4.setText("");
        }
    }


    private View.OnClickListener numOnClickListtener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Digit keys reach the default branch; Hide and Show both just flip the mask mode.
            switch (view.getId()) {
                case R.id.txtCe:
                    cleanNum();
                    break;
                case R.id.txtHide:
                case R.id.txtShow:
                    switchMaskMode();
                    break;
                case R.id.txtSave:
                    savePassword();
                    break;
                default:
                    setPassword((TextView) view);
                    break;
            }
        }
    };

    /**
     * Swaps the highlighted style between the Hide and Show keys so the active mode stands out,
     * then redraws the slots.
     */
    private void switchMaskMode() {
        isMask = !isMask;
        if (isMask) {
            txtHide.setBackgroundResource(R.drawable.shape_passwd_hide);
            txtHide.setTextColor(getResources().getColor(R.color.deftxtcolor));
            txtShow.setBackgroundResource(R.drawable.shape_timecal_num);
            txtShow.setTextColor(getResources().getColor(R.color.drawerTxtColor));
            initPasswordView();
        } else {
            txtShow.setBackgroundResource(R.drawable.shape_passwd_hide);
            txtShow.setTextColor(getResources().getColor(R.color.deftxtcolor));
            txtHide.setBackgroundResource(R.drawable.shape_timecal_num);
            txtHide.setTextColor(getResources().getColor(R.color.drawerTxtColor));
            initPasswordView();
        }
        Log.i(TAG, "mask mode===" + isMask);
    }

    /**
     * Drops the last digit, for example "127" becomes "12"; a one-digit or empty buffer becomes
     * empty.
     */
    private void cleanNum() {
        if (passWord.length() > 1) {
            passWord = passWord.substring(0, passWord.length() - 1);
        } else {
            passWord = "";
        }
        initPasswordView();
    }

    /**
     * Only a full-length code is stored; a shorter one gets a warning toast and the popup stays
     * open for more input.
     */
    private void savePassword() {
        if (passWord.length() == MAX_LENGTH) {
            PersistenceHelper.putValue(this, Constant.SYS_PASSWORD, passWord);
            rowModify.setVisibility(View.VISIBLE);
            Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();
            // Closing the popup runs its dismiss listener, which finds the stored code at full
            // length and leaves the switch on.
            closePopupWindow();
        } else {
            Toast.makeText(this, "密码必须是" + MAX_LENGTH + "位,请输入" + MAX_LENGTH + "位密码", Toast.LENGTH_SHORT).show();
        }
    }


}
