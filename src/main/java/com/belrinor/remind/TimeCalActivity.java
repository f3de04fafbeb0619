/*
 * Computes the number of whole days between a start date and an end date that the user picks, and
 * shows the result. Tapping either date row records which text view to fill in curTxtView and
 * opens a wheel date picker. The picker's selection callback stores that day at midnight in
 * startDate or endDate, writes it as Gregorian or lunar text according to dateType, and calls
 * difference. difference shows a figure only once both dates are set. A second popup, a digit
 * keypad built by showPopupWindow, fills year, month and day text fields one digit at a time, and
 * the back key closes it.
 */
package com.belrinor.remind;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.belrinor.remind.utils.Lunar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TimeCalActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = TimeCalActivity.class.getName();

    private TextView txtStartTime;
    private TextView txtEndTime;
    private TextView txtResult;
    /**
     * These three fields are assigned only when showPopupWindow builds the keypad popup, so they
     * are null before that. Each new keypad replaces them with its own views.
     */
    private TextView txtYear;
    private TextView txtMonth;
    private TextView txtDay;

    /**
     * Holds the most recent popup from popUpWindow, which onBackPressed and closePopupWindow check
     * and dismiss.
     */
    private PopupWindow popupWindow;
    /**
     * Rebuilt on every showDatePopupWindow call. The picker's button listeners read this field, so
     * they act on the picker currently showing.
     */
    private TimePickerView pvCustomDate;

    /**
     * Each is the picked day with hour, minute and second cleared. They stay null until picked,
     * and difference waits until both are non-null.
     */
    private Date startDate;
    private Date endDate;
    private TextView curTxtView;    // 当前点击的View
    /**
     * 0 means Gregorian and 1 means lunar. It lives on the activity rather than the picker, so the
     * next picker opens in the mode chosen last, and its value is also the index of the radio
     * button that gets checked.
     */
    private int dateType;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The action bar is hidden, leaving the btnBack card and the system back key as the ways
        // out.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_timecal);

        CardView cardView = findViewById(R.id.btnBack);
        cardView.setOnClickListener(this);

        LinearLayoutCompat rowStartTime = findViewById(R.id.rowStartTime);
        LinearLayoutCompat rowEndTime = findViewById(R.id.rowEndTime);
        // Both rows share onClick, which tells them apart by view id.
        rowStartTime.setOnClickListener(this);
        rowEndTime.setOnClickListener(this);

        txtResult = findViewById(R.id.txtResult);

        txtStartTime = findViewById(R.id.txtStartTime);
        txtEndTime = findViewById(R.id.txtEndTime);

        dateType = 0;   //公历

    }

    /**
     * Inflates resID into a full-screen popup anchored at the bottom of the window, dims the
     * activity, and returns the inflated view so the caller can wire up its controls.
     */
    private View popUpWindow(int resID) {
        // 利用layoutInflater获得View
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(resID, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        popupWindow.setClippingEnabled(true);
        // Undoes the maskView(0.5f) below, whichever way the popup is dismissed: back key, outside
        // touch or cancel.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                //当消除半透明状态时，清除这个标记

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        // Focusable plus outside-touchable lets a touch outside the popup dismiss it, and that
        // dismissal runs the listener above.
        popupWindow.setOutsideTouchable(true);//设置PopupWindow外部可触摸
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        /**将view显示在哪个view的位置
         * 参数一意义为：Parent父视图
         * gravity:确定重力
         * x,y ：确定偏移
         */
        popupWindow.showAtLocation(getWindow()
                .getDecorView(), Gravity.BOTTOM, 0, 0);
        // 使屏幕半透明，此功能需要根据window来实现
        maskView(0.5f);

        return view;

    }

    /**
     * 使屏幕半透明
     *
     * @param value
     */
    private void maskView(float value) {
        // A value of exactly 1 clears the dim flag and any other value sets it. For example, 0.5
        // dims the screen and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = value;// 0.0-1.0
        if (value == 1) {
            //当为透明状态时
            //去除这个标记
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    /**
     * Builds the keypad popup. Every key shares calOnClickListener, and the year, month and day
     * views are kept in fields for setDate and clearDate.
     */
    private void showPopupWindow() {
        View view = popUpWindow(R.layout.popup_timecal);
        AppCompatImageView btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(calOnClickListener);

        TextView txtNum0 = view.findViewById(R.id.txtNum0);
        TextView txtNum1 = view.findViewById(R.id.txtNum1);
        TextView txtNum2 = view.findViewById(R.id.txtNum2);
        TextView txtNum3 = view.findViewById(R.id.txtNum3);
        TextView txtNum4 = view.findViewById(R.id.txtNum4);
        TextView txtNum5 = view.findViewById(R.id.txtNum5);
        TextView txtNum6 = view.findViewById(R.id.txtNum6);
        TextView txtNum7 = view.findViewById(R.id.txtNum7);
        TextView txtNum8 = view.findViewById(R.id.txtNum8);
        TextView txtNum9 = view.findViewById(R.id.txtNum9);

        TextView txtStart = view.findViewById(R.id.txtStart);
        TextView txtEnd = view.findViewById(R.id.txtEnd);
        TextView txtCe = view.findViewById(R.id.txtCe);
        TextView txtCal = view.findViewById(R.id.txtCal);

        txtYear = view.findViewById(R.id.txtYear);
        txtMonth = view.findViewById(R.id.txtMonth);
        txtDay = view.findViewById(R.id.txtDay);

        txtNum0.setOnClickListener(calOnClickListener);
        txtNum1.setOnClickListener(calOnClickListener);
        txtNum2.setOnClickListener(calOnClickListener);
        txtNum3.setOnClickListener(calOnClickListener);
        txtNum4.setOnClickListener(calOnClickListener);
        txtNum5.setOnClickListener(calOnClickListener);
        txtNum6.setOnClickListener(calOnClickListener);
        txtNum7.setOnClickListener(calOnClickListener);
        txtNum8.setOnClickListener(calOnClickListener);
        txtNum9.setOnClickListener(calOnClickListener);

        txtStart.setOnClickListener(calOnClickListener);
        txtEnd.setOnClickListener(calOnClickListener);

        txtCal.setOnClickListener(calOnClickListener);
        txtCe.setOnClickListener(calOnClickListener);

    }

    /**
     * Routes keypad taps by view id: digits go to setDate, cancel to closePopupWindow, and CE to
     * clearDate. Ids without a case do nothing.
     */
    private View.OnClickListener calOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txtNum0:
                case R.id.txtNum1:
                case R.id.txtNum2:
                case R.id.txtNum3:
                case R.id.txtNum4:
                case R.id.txtNum5:
                case R.id.txtNum6:
                case R.id.txtNum7:
                case R.id.txtNum8:
                case R.id.txtNum9:
                    setDate(view);
                    break;
                case R.id.btnCancel:
                    closePopupWindow();
                    break;
                case R.id.txtCe:
                    clearDate();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // An open keypad popup takes the back key first. The activity finishes only when no popup
        // is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
            Log.i(TAG, "back pressed");
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.rowStartTime:
                // Must be set before the picker opens, because onTimeSelect reads it to decide
                // which Date field and which text view receive the pick.
                curTxtView = txtStartTime;
                showDatePopupWindow();
                break;
            case R.id.rowEndTime:
                curTxtView = txtEndTime;
                showDatePopupWindow();
                break;
        }
    }

    private void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Appends the tapped key's text to the first field not yet full: year up to 4 characters, then
     * month up to 2, then day up to 2. For example, the keys 2,0,2,4,0,3,1,5 fill 2024, 03, 15,
     * and later digits change nothing. The checks below only show a toast and leave the entered
     * value in place.
     */
    private void setDate(View buttonView){
        TextView btn = (TextView) buttonView;

        if(txtYear.getText() == null || txtYear.getText().length() < 4){
            txtYear.setText((txtYear.getText() == null ? "" : txtYear.getText()) + btn.getText().toString());
        }else if(txtMonth.getText() == null || txtMonth.getText().length() < 2) {
            txtMonth.setText((txtMonth.getText() == null ? "" : txtMonth.getText()) + btn.getText().toString());
        }else if(txtDay.getText() == null || txtDay.getText().length() < 2) {
            txtDay.setText((txtDay.getText() == null ? "" : txtDay.getText()) + btn.getText().toString());
        }

        // Checked only once all four year digits are in. For example, 1899 triggers the toast and
        // 1900 does not.
        if(txtYear.getText().toString().length() == 4 &&
                (Integer.valueOf(txtYear.getText().toString()) < 1900 || Integer.valueOf(txtYear.getText().toString()) > 2049)){
            Toast.makeText(this, "年份设置错误，仅限于1900-2049", Toast.LENGTH_SHORT).show();
        }

        if(txtMonth.getText().toString().length() == 2 &&
                (Integer.valueOf(txtMonth.getText().toString()) < 1 || Integer.valueOf(txtMonth.getText().toString()) > 12)){
            Toast.makeText(this, "月份设置错误，仅限于01-12", Toast.LENGTH_SHORT).show();
        }

        // Runs once the day has two digits, which requires a full year and month before it. The
        // month picks the upper limit: 30 for April, June, September and November, 28 or 29 for
        // February, and 31 otherwise, including out-of-range months. For example, year 2023, month
        // 02, day 29 gives maxDay 28 and a toast.
        if(txtDay.getText().toString().length() == 2){
            int iYear = Integer.valueOf(txtYear.getText().toString());
            int imonth = Integer.valueOf(txtMonth.getText().toString());
            int iday = Integer.valueOf(txtDay.getText().toString());

            int maxDay = 31;
            if(imonth == 4 || imonth == 6 || imonth == 9 || imonth == 11){
                maxDay = 30;
            }else if(imonth == 2){
                maxDay = 28;
                if(isLeapYear(iYear)){
                    maxDay = 29;
                }
            }
            if(iday < 1 || iday > maxDay){
                Toast.makeText(this, "日期设置错误，仅限于01-"+maxDay, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 是否闰年
     * @param year
     * @return
     */
    private boolean isLeapYear(int year){
        // Gregorian rule. 2000 passes the 400 test, 1900 fails both tests because it is divisible
        // by 100 but not 400, and 2024 passes the second test.
        if(year % 400 == 0){
            return true;
        }else if(year % 4 == 0 && year % 100 != 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Works like a backspace: removes the last character of the last non-empty field, checking
     * day, then month, then year. For example, year 2024, month 03 and an empty day become month
     * 0. A year of one character, or an empty one, ends up empty.
     */
    private void clearDate(){

        if(txtDay.getText().length() == 2){
            txtDay.setText(txtDay.getText().toString().substring(0,1));
        }else if(txtDay.getText().length() == 1){
            txtDay.setText("");
        }else if(txtMonth.getText().length() == 2){
            txtMonth.setText(txtMonth.getText().toString().substring(0,1));
        }else if(txtMonth.getText().length() == 1){
            txtMonth.setText("");
        }else if(txtYear.getText().length() == 4){
            txtYear.setText(txtYear.getText().toString().substring(0,3));
        } else if(txtYear.getText().length() == 3){
            txtYear.setText(txtYear.getText().toString().substring(0,2));
        }else if(txtYear.getText().length() == 2){
            txtYear.setText(txtYear.getText().toString().substring(0,1));
        }else{
            txtYear.setText("");
        }
    }

    /**
     * Builds and shows a new picker each time, preselected to today and limited to the range
     * below.
     */
    private void showDatePopupWindow(){
        //选中的时间对象，默认今天
        Calendar selectedDate = Calendar.getInstance();

        //起始范围
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from zero, so the range runs from 1 February 1930 to 28 March
        // 2069. Both ends keep the current time of day.
        startDate.set(1930,1,1);

        //结束范围
        Calendar endDate = Calendar.getInstance();
        endDate.set(2069,2, 28);

        //时间选择器
        pvCustomDate = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Clearing the time parts keeps two picks of the same day equal, so difference
                // sees only whole days.
                calendar.set(Calendar.HOUR_OF_DAY,0);
                calendar.set(Calendar.MINUTE,0);
                calendar.set(Calendar.SECOND,0);
                // The comparison is by reference. Any view other than txtStartTime is treated as
                // the end date.
                if(curTxtView == txtStartTime){
                    TimeCalActivity.this.startDate = calendar.getTime();
                }else{
                    TimeCalActivity.this.endDate = calendar.getTime();
                }
                //选中后新日期
                String selectDate;
                Lunar lunar = new Lunar();

                // Only the shown text changes in lunar mode, built from the cYear, cMonth and cDay
                // entries of the solar2lunar map. The stored Date is the same in both modes, so
                // the day count does not depend on the mode.
                if(dateType == 1){
                    HashMap lunarMap = lunar.solar2lunar(date);
                    selectDate = lunarMap.get("cYear").toString() + " " + lunarMap.get("cMonth") + " " + lunarMap.get("cDay");
                }else{
                    selectDate = formatDate(date, "yyyy-MM-dd");
                }
                curTxtView.setText(selectDate);
                // Recomputes after every pick, so changing either date updates the result.
                difference();
            }
        })
                .setRangDate(startDate,endDate)
                .setLayoutRes(R.layout.popup_date, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final Button sureBtn = v.findViewById(R.id.btnSure);

                        final AppCompatImageView cancelBtn = v.findViewById(R.id.btnCancel);
                        sureBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData passes the current wheel selection to the
                                // OnTimeSelectListener above, and the picker is then dismissed.
                                pvCustomDate.returnData();
                                pvCustomDate.dismiss();
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvCustomDate.dismiss();
                            }
                        });

                        //定义农历相关的
                        RadioGroup dateTypes = v.findViewById(R.id.dateType);
                        // Checks the child whose index equals dateType, so the RadioGroup's
                        // children must be ordered Gregorian then lunar. This runs before the
                        // change listener is attached, so the initial check does not toggle the
                        // picker.
                        for(int i=0;i<dateTypes.getChildCount();i++){
                            if(dateType == i){
                                dateTypes.check(dateTypes.getChildAt(i).getId());
                            }
                        }
                        dateTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                                // Flips the picker's mode instead of setting it from
                                // radioButtonId. This stays correct only because the group and the
                                // picker both start from dateType.
                                pvCustomDate.setLunarCalendar(!pvCustomDate.isLunarCalendar());

                                dateType = (radioButtonId == R.id.dateTypeLunar ? 1 : 0);
                                // In lunar mode the year column gets weight 0.8 and the other
                                // columns 1. In Gregorian mode the year gets 1 and the others 1.1.
                                float year = dateType == 1 ? 0.8f : 1f;
                                float month = dateType == 0 ? 1.1f : 1f;
                                setTimePickerChildWeight(v, year, month);
                            }
                        });

                    }
                    /**
                     * 设置TimePicker里面的子控件比重
                     * @param view
                     * @param left
                     * @param middle
                     */
                    private void setTimePickerChildWeight(View view, float left, float middle) {
                        // Child 0 of the timepicker layout is the year column and gets left; every
                        // later child gets middle. Each child must carry
                        // LinearLayout.LayoutParams, or the casts fail.
                        ViewGroup timePicker = view.findViewById(R.id.timepicker);

                        View year = timePicker.getChildAt(0);
                        LinearLayout.LayoutParams yearParams = (LinearLayout.LayoutParams) year.getLayoutParams();
                        yearParams.weight = left;
                        year.setLayoutParams(yearParams);
                        for (int i = 1; i < timePicker.getChildCount(); i++) {
                            View child = timePicker.getChildAt(i);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                            params.weight = middle;
                            child.setLayoutParams(params);
                        }
                    }


                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .setLunarCalendar(dateType == 1)
                .setDividerColor(ContextCompat.getColor(this, R.color.myAppColor))
                .setDate(selectedDate)
                .build();

        pvCustomDate.show();
    }
    private String formatDate(Date date){
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }
    /**
     * Builds a new SimpleDateFormat on each call, using the device's default locale and time zone.
     */
    private String formatDate(Date date, String format){
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }
    private void difference(){
        if(startDate != null && endDate != null){
            // The order of the dates does not matter. If end is before start, the negative
            // difference is replaced by end minus start, so an end date ten days earlier still
            // shows 10.
            long days = startDate.getTime() - endDate.getTime();
            if(days < 0){
                days = endDate.getTime() - startDate.getTime();
            }
            // Both dates have their time of day set to zero, so the span is whole days of
            // 86,400,000 ms, give or take a daylight-saving hour: rounding gives the days. For
            // example, 2024-01-01 to 2024-03-01 gives 60.
            days = Math.round(days / (1000.0 * 60 * 60 * 24));
            txtResult.setText(String.valueOf(days));
        }
    }
}
