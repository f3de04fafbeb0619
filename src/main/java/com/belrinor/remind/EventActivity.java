/*
 * Lets the user create or edit one reminder event. onCreate fills the form from an EventItem
 * passed under ITEM_KEY, or from a new item with defaults. Each form row opens a bottom popup
 * built by popUpWindow, and that popup's handlers write into the shared eventItem field as the
 * user changes its controls; the title and memo fields are copied in only at save time. saveData
 * checks the required fields, inserts or updates the row through SQLiteHelper, hands a clone back
 * as the activity result, sets a persisted change flag and calls upload. The repeat popup keeps
 * one draft per unit in yExt, mExt and wExt, so switching units brings back earlier choices.
 */
package com.belrinor.remind;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.google.android.flexbox.FlexboxLayout;
import com.kyleduo.switchbutton.SwitchButton;
import com.belrinor.remind.adapter.ImageGridAdapter;
import com.belrinor.remind.adapter.MonthViewAdapter;
import com.belrinor.remind.adapter.RemindListAdapter;
import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.entry.MonthItem;
import com.belrinor.remind.entry.RemindItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.AlbumHelper;
import com.belrinor.remind.utils.AssetHelper;
import com.belrinor.remind.utils.HttpAsyncTask;
import com.belrinor.remind.utils.Lunar;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;
import com.belrinor.remind.utils.Tool;
import com.belrinor.remind.view.CornerImageView;
import com.belrinor.remind.view.MyColorView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 添加当前事件
 */
public class EventActivity extends BaseActivity implements View.OnClickListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    private static String TAG = EventActivity.class.getName();
    private EditText txtTitle;
    private EditText txtMemo;
    private TextView txtImgFile, txtCatagory, txtColor, txtDate, txtTime, txtRepeat;
    private CornerImageView selectedImg;
    private SwitchButton swDelay, swDistanceMode, swExistMode;  //是否延续，是否距离模式，遮挡模式
    /**
     * One RemindItem per entry of R.string.remind_items. An item's position in this list is the
     * number that setRemind writes into the event's before string, so reordering that resource
     * changes what stored values mean.
     */
    private List<RemindItem> remindList;
    /**
     * The single event being edited. Popup listeners, switches and pickers all change it in place,
     * and saveData validates and stores whatever it holds at that moment.
     */
    private EventItem eventItem;
    private FlexboxLayout flexLayout;

    private View viewColor;

    /**
     * Holds only the most recently shown popup. popUpWindow replaces it on every call, and
     * closePopupWindow and onBackPressed dismiss whatever it currently holds.
     */
    private PopupWindow popWindow;
    private View rootView;

    /**
     * Kept as fields because the Sure and Cancel buttons inside each picker's custom layout must
     * call returnData and dismiss on the picker that owns them.
     */
    private TimePickerView pvCustomDate, pvCustomTime;
    private Date date, time;
    /**
     * Calendar mode of the date picker: 1 shows lunar text through Lunar.solar2lunar, any other
     * value shows solar yyyy-MM-dd text. It is reset to 0 in onCreate and copied into the event
     * only when a date is picked.
     */
    private int dateType;

    /**
     * sCatagory and sColor hold a pending choice that the Sure button of the category or color
     * popup copies into the event. sRemind holds the last comma-joined reminder indexes, and sUnit
     * holds the last repeat unit picked.
     */
    private String sCatagory, sColor, sRemind, sUnit;

    /**
     * Requested by requestPermission each time the image popup opens.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set by goCamera just before the camera starts and read back in onActivityResult, so both
     * must stay valid across that round trip.
     */
    private Uri uri;
    private File cameraSavePath;

    /**
     * Image paths from the asset folder "image", sorted in onCreate so index 0 is the default
     * background and the grid order stays stable.
     */
    private ArrayList<String> images = null;

    /**
     * Per-unit drafts of the repeat popup. yExt is "month,day" such as "3,9" or "03,09", mExt is
     * comma-joined padded days such as "01,15", and wExt is a weekday index from "0" (Monday) to
     * "6" (Sunday).
     */
    private String yExt = "", mExt = "", wExt = "", dExt = "";

    /**
     * Input field of the open category popup. It stays null until that popup is first shown, which
     * is why onClick checks it before use.
     */
    private EditText txtNewCatagory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_event);
        rootView = this.getWindow().getDecorView();

        // A new event starts with delay switched on. An event passed in by the caller replaces
        // this default with its own stored delay.
        int delay = 1;
        if (getIntent().getExtras() != null) {
            eventItem = getIntent().getExtras().getParcelable(Constant.ITEM_KEY);
            delay = eventItem.getDelay();
        }

        // Defaults for a new event: distance mode on, exist mode off, the first color listed in
        // R.string.colors, and a yearly repeat with cycle 1.
        if (eventItem == null) {
            eventItem = new EventItem();
            eventItem.setModeDistance(1);
            eventItem.setModeExist(0);
            // R.string.colors is a comma-separated list of color strings that must each be
            // accepted by Color.parseColor, because the color popup and the swatch code parse
            // them.
            String[] colors = getString(R.string.colors).split("\\,");
            eventItem.setColor(colors[0]);

            eventItem.setUnit("y");
            eventItem.setCycle(1);
        }

        Log.i(TAG, "start ext=====" + eventItem.getExt());

        images = AssetHelper.getInstance(this).getImages("image");
        Collections.sort(images);

        final CardView btnBack = findViewById(R.id.btnBack);
        final CardView btnSave = findViewById(R.id.btnSave);
        final ConstraintLayout rowImage = findViewById(R.id.rowImage);
        final ConstraintLayout rowCatagory = findViewById(R.id.rowCatagory);
        final ConstraintLayout rowEventColor = findViewById(R.id.rowEventColor);
        final ConstraintLayout rowDate = findViewById(R.id.rowDate);
        final ConstraintLayout rowTime = findViewById(R.id.rowTime);
        final ConstraintLayout rowRepeat = findViewById(R.id.rowRepeat);

        txtTitle = findViewById(R.id.txtTitle);
        txtMemo = findViewById(R.id.txtMemo);
        txtImgFile = findViewById(R.id.txtImgFile);
        txtCatagory = findViewById(R.id.txtCatagory);
        txtColor = findViewById(R.id.txtColor);
        viewColor = findViewById(R.id.viewColor);
        txtDate = findViewById(R.id.txtDate);
        txtTime = findViewById(R.id.txtTime);
        txtRepeat = findViewById(R.id.txtRepeat);
        swDelay = findViewById(R.id.swDelay);
        swDistanceMode = findViewById(R.id.swDistanceMode);
        swExistMode = findViewById(R.id.swExistMode);

        // The date picker always opens in solar mode, whatever date type the event was saved with.
        this.dateType = 0;

        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        rowImage.setOnClickListener(this);
        rowCatagory.setOnClickListener(this);
        rowEventColor.setOnClickListener(this);
        rowDate.setOnClickListener(this);
        rowTime.setOnClickListener(this);
        rowRepeat.setOnClickListener(this);

        // Empty title or memo leaves the field empty so its hint stays visible.
        if (eventItem.getTitle() != null && eventItem.getTitle().length() > 0) {
            txtTitle.setText(eventItem.getTitle());
        }

        if (eventItem.getMemo() != null && eventItem.getMemo().length() > 0) {
            txtMemo.setText(eventItem.getMemo());
        }


        selectedImg = findViewById(R.id.selectedImage);
        selectedImg.setType(CornerImageView.TYPE_ROUND);
        selectedImg.setRoundRadius(15); //圆角弧度

        // An event with no background gets the first asset image. The path is written into the
        // event as well, so the background check in saveData passes without the user opening the
        // image popup.
        if (images.size() > 0 && (eventItem.getBgImg() == null || eventItem.getBgImg().length() < 1)) {
            Glide.with(this).load(images.get(0)).into(selectedImg);
            txtImgFile.setText(images.get(0));

            eventItem.setBgImg(images.get(0));
        } else {
            txtImgFile.setText(eventItem.getBgImg());
            Glide.with(this).load(eventItem.getBgImg()).into(selectedImg);
        }

        if (eventItem.getCatagory() != null && eventItem.getCatagory().length() > 0) {
            sCatagory = eventItem.getCatagory();
            txtCatagory.setText(sCatagory);
        }

        // Shows the color as a filled swatch and hides the text label. The label still keeps the
        // color string.
        if (eventItem.getColor() != null && eventItem.getColor().length() > 0) {
            sColor = eventItem.getColor();
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_color);
            drawable.setColor(Color.parseColor(sColor));
            drawable.setStroke(0, 0x0);
            viewColor.setBackground(drawable);
            viewColor.setVisibility(View.VISIBLE);
            txtColor.setVisibility(View.INVISIBLE);
            txtColor.setText(sColor);
        }

        // The date label is filled only when year and day are non-zero, the same test saveData
        // uses to decide that a date was chosen.
        if (eventItem.getYear() > 0 && eventItem.getDay() > 0) {
            Lunar lunar = new Lunar();
            String sDate;

            if (eventItem.getDateType() == 1) {
                HashMap m = lunar.solar2lunar(eventItem.getYear(), eventItem.getMonth(), eventItem.getDay());
                sDate = m.get("cYear").toString() + " " + m.get("cMonth") + " " + m.get("cDay");
            } else {
                // The month is stored 0-based, as Calendar.MONTH returns it, so it can be set
                // without adjustment. For example, month 0 and day 5 of year Y format as
                // "Y-01-05". The time of day left over from getInstance is dropped by the pattern.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, eventItem.getYear());
                cal.set(Calendar.MONTH, eventItem.getMonth());
                cal.set(Calendar.DATE, eventItem.getDay());
                sDate = formatDate(cal.getTime(), "yyyy-MM-dd");
            }

            txtDate.setText(sDate);
        }


        // Hour and minute are zero-padded to two digits, so hour 9 and minute 5 show as "09:05".
        // An event at hour 0 shows no time label.
        if (eventItem.getHour() > 0) {
            StringBuffer buffer = new StringBuffer();
            if (eventItem.getHour() < 10) buffer.append("0");
            buffer.append(eventItem.getHour());
            buffer.append(":");
            if (eventItem.getMinute() < 10) buffer.append("0");
            buffer.append(eventItem.getMinute());

            txtTime.setText(buffer.toString());
        }

        // An item starts checked when the event's before string contains its index as text, as
        // found by indexOf. For example, before "0,2" checks items 0 and 2.
        String[] remindItems = getString(R.string.remind_items).split("\\,");
        remindList = new ArrayList<>();
        String before = eventItem.getBefore();

        for (int i = 0; i < remindItems.length; i++) {
            RemindItem item = new RemindItem();
            item.setTitle(remindItems[i]);
            item.setChecked(before != null && before.indexOf("" + i) != -1);

            remindList.add(item);
        }

        // setRemind writes the checked indexes back into the event. setRepeat fills the repeat
        // label from the event's unit, cycle and ext.
        setRemind();
        setRepeat();

        // The delay is written to the event before the listener is attached, so the stored value
        // matches the switch even if the user never toggles it.
        eventItem.setDelay(delay);
        swDelay.setChecked(delay == 1);
        // Each of the three switches writes 1 or 0 into the event as soon as it is toggled. No
        // save step is needed for these flags.
        swDelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                eventItem.setDelay(b ? 1 : 0);
            }
        });

        swDistanceMode.setChecked(eventItem.getModeDistance() == 1);
        swDistanceMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                eventItem.setModeDistance(b ? 1 : 0);
            }
        });

        swExistMode.setChecked(eventItem.getModeExist() == 1);
        swExistMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                eventItem.setModeExist(b ? 1 : 0);
            }
        });
    }

    //设置需要提前的天
    private void setRemind() {
        // bufferId collects the indexes of checked items and buffer collects their titles. Both
        // get a leading comma per item, which is cut off by substring(1) below.
        StringBuffer bufferId = new StringBuffer();
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < remindList.size(); i++) {
            if (remindList.get(i).getChecked()) {
                bufferId.append(",");
                bufferId.append(i);
                String sTitle = remindList.get(i).getTitle();
                if (buffer.length() > 2)
                    sTitle = sTitle.replace("提前", "");

                buffer.append(",");
                buffer.append(sTitle);
            }
        }

        // When no item is checked, both sRemind and the event's before string keep their previous
        // values. For example, checking items 1 and 3 stores "1,3".
        if (bufferId.length() > 0) {
            sRemind = bufferId.substring(1);
            String titles = buffer.substring(1);
            eventItem.setBefore(sRemind);
        }
    }

    /**
     * Builds the label of the repeat row from the event's unit, cycle and ext. A null or empty
     * unit shows the unset text, and "d", "w" and "m" get their own wording.
     */
    private void setRepeat() {
        StringBuffer buffer = new StringBuffer("每");
        String[] weekday = {"一", "二", "三", "四", "五", "六", "日"};

        if (eventItem.getUnit() == null || eventItem.getUnit().length() < 1) {
            buffer = new StringBuffer("未设置");
        } else {
            //自定义
            if (eventItem.getUnit().equalsIgnoreCase("d")) {
                buffer.append(eventItem.getCycle());
                buffer.append("天提醒一次");
            } else if (eventItem.getUnit().equalsIgnoreCase("w")) {
                buffer.append(eventItem.getCycle());
                buffer.append("周的周");
                // In weekly mode ext is a weekday index into a Monday-first array, so ext "2"
                // picks the third entry. A non-numeric ext makes Integer.valueOf throw.
                buffer.append(weekday[Integer.valueOf(eventItem.getExt())]);
                buffer.append("提醒");
            } else if (eventItem.getUnit().equalsIgnoreCase("m")) {
                buffer.append(eventItem.getCycle());
                buffer.append("个月");
                // In monthly mode ext is appended as it is stored, for example "01,15".
                buffer.append(eventItem.getExt());
                buffer.append("日提醒");
            } else {
                // Any other unit, "y" included, is shown as a yearly date read from ext
                // "month,day". A missing ext shows month 01 and day 01, and a missing day part
                // shows day 01.
                String ext = eventItem.getExt();
                if (ext == null || ext.length() <= 0) {
                    buffer.append("年");
                    buffer.append("01");
                    buffer.append("月");
                    buffer.append("01");
                    buffer.append("日提醒");
                } else {
                    String[] raw = eventItem.getExt().split("\\,");
                    if (raw.length > 0) {
                        buffer.append("年");
                        buffer.append(raw[0]);
                        buffer.append("月");
                    }

                    if (raw.length > 1) {
                        buffer.append(raw[1]);
                    } else {
                        buffer.append("01");
                    }

                    buffer.append("日提醒");
                }
            }

        }

        txtRepeat.setText(buffer.toString());
    }

    //提交本地数据，上传第三方
    private boolean saveData() {
        // Each check that fails adds a toast; nothing is stored unless every check passed.
        boolean blnSuccess = true;

        // The text fields are copied into the event first, so the checks below see what is on
        // screen now.
        eventItem.setTitle(txtTitle.getText().toString());
        eventItem.setMemo(txtMemo.getText().toString());

        if (eventItem.getTitle() == null || eventItem.getTitle().length() < 1) {
            blnSuccess = false;
            Toast.makeText(this, "标题不能为空!", Toast.LENGTH_SHORT).show();
        }

        // A missing memo becomes an empty string, so it is never stored as null.
        if (eventItem.getMemo() == null || eventItem.getMemo().length() < 1)
            eventItem.setMemo("");

        if (eventItem.getBgImg() == null || eventItem.getBgImg().length() < 1) {
            blnSuccess = false;
            Toast.makeText(this, "背景图片未选择!", Toast.LENGTH_SHORT).show();
        }

        if (eventItem.getColor() == null || eventItem.getColor().length() < 1) {
            blnSuccess = false;
            Toast.makeText(this, "事件颜色未选择!", Toast.LENGTH_SHORT).show();
        }

        // A year or day of 0 means the date picker was never used. onCreate applies the same test
        // when it shows the date.
        if (eventItem.getYear() == 0 || eventItem.getDay() == 0) {
            blnSuccess = false;
            Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
        }

        // Returns before any database or network work when a check has failed.
        if (!blnSuccess) return false;

        // The clone for the caller is taken here, before the identifier and create time are
        // assigned below.
        EventItem returnItem = eventItem.clone();
        SQLiteHelper dbHelper = SQLiteHelper.getInstance(this);

        // A null identifier marks a new event. Its creation time in milliseconds is stored both as
        // the create time and, as a string, as the identifier; an event that already has an
        // identifier updates its row instead.
        if (eventItem.getIdentifier() == null) {
            long createTime = System.currentTimeMillis();
            eventItem.setCreateTime(createTime);
            eventItem.setIdentifier(String.valueOf(createTime));
            dbHelper.insertRow(eventItem);
        } else {
            dbHelper.updateRow(eventItem);
        }

        // The caller receives the saved event under ITEM_KEY together with RESULT_OK.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constant.ITEM_KEY, returnItem);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        // Persists the change flag after the local write.
        PersistenceHelper.putValue(this, Constant.CHANGE_FLAG, Constant.CHANGE_FLAG_YES);

        // The server upload comes after the local save. upload skips itself when no stored user or
        // no network is found, and the local row is kept either way.
        upload(eventItem);

        Log.i(TAG, "ext===" + eventItem.getExt());

        return blnSuccess;
    }

    @Override
    public void onClick(View view) {
        // One listener serves both the form rows and buttons inside the popups. The popup buttons
        // are registered with this listener by showImagePopupWindow, showCatagoryPopupWindow and
        // showRepeatPopupWindow when each popup is built.
        switch (view.getId()) {
            case R.id.rowImage:
                showImagePopupWindow();
                break;
            case R.id.rowCatagory:
                showCatagoryPopupWindow();
                break;
            case R.id.rowEventColor:
                showColorPopupWindow();
                break;
            case R.id.rowDate:
                showDatePopupWindow();
                break;
            case R.id.rowTime:
                showTimePopupWindow();
                break;
            case R.id.rowRepeat:
                showRepeatPopupWindow();
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSave:
                // The activity closes only after a successful save. A failed check leaves the form
                // open with its toasts.
                if (saveData()) finish();
                break;
            case R.id.btnToPhoto:
                goCamera();
                break;
            case R.id.btnToAlbum:
                goPhotoAlbum();
                break;
            case R.id.btnCancel:
                closePopupWindow();
                break;
            // Reveals the new-category input. The category itself is added only when
            // catagoryTextWatcher sees a line break.
            case R.id.layoutNewCatagory:
                if (txtNewCatagory != null) {
                    txtNewCatagory.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the given layout into a full-screen popup anchored at the bottom, dims the activity
     * and returns the content view for the caller to wire. Every popup in this class goes through
     * here, so popWindow always refers to the last one shown.
     */
    private View popUpWindow(int popLayout) {
        View contentView = LayoutInflater.from(this).inflate(popLayout, null);

        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setAnimationStyle(R.style.Popupwindow);
        popWindow.setClippingEnabled(true);

        // Restores full alpha and clears the dim flag however the popup is closed: by the back
        // key, an outside touch, closePopupWindow or a button.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        popWindow.setOutsideTouchable(true);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focus is needed so EditTexts inside the popup get the soft keyboard and so the popup can
        // be dismissed by the back key. The resize mode keeps inputs above the keyboard.
        popWindow.setFocusable(true);
        popWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        // The dim is applied after the popup is shown; the dismiss listener above undoes it.
        maskView(0.5f);

        // A tap on the content root that no child handles closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
                maskView(1.0f);
            }
        });

        return contentView;
    }

    /**
     * Sets the window alpha. Only an exact 1.0f clears FLAG_DIM_BEHIND; any other ratio adds it.
     */
    private void maskView(float ratio) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = ratio;
        if (ratio == 1.0f)      //不可与背景交互,取消背景遮盖
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        getWindow().setAttributes(lp);
    }

    //背景图片选择
    private void showImagePopupWindow() {
        // Camera and storage permission is requested each time this popup opens, before the user
        // picks camera or album.
        requestPermission();    //请求存储权限
        View contentView = popUpWindow(R.layout.popup_selectimage);
        ArrayList<String> imgs = new ArrayList<>();
        // The grid always lists the first ten sorted asset images.
        for (int i = 0; i < 10; i++) {
            imgs.add(images.get(i));
        }
        GridView imgsGridView = contentView.findViewById(R.id.imgsGridView);
        imgsGridView.setAdapter(new ImageGridAdapter(this, imgs, true));

        imgsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Cells 0 to 8 use that asset image directly. Any later cell opens ImagesActivity,
                // whose chosen path comes back in onActivityResult under RESULT_FROM_GRID.
                if (i < 9) {
                    String photoPath = images.get(i);

                    Glide.with(EventActivity.this).load(photoPath).into(selectedImg);
                    closePopupWindow();

                    txtImgFile.setText(photoPath);
                    eventItem.setBgImg(photoPath);
                } else {
                    Intent intent = new Intent(EventActivity.this, ImagesActivity.class);
                    startActivityForResult(intent, Constant.RESULT_FROM_GRID);
                }
            }
        });

        TextView btnToPhoto = contentView.findViewById(R.id.btnToPhoto);
        TextView btnToAlbum = contentView.findViewById(R.id.btnToAlbum);
        TextView btnCancel = contentView.findViewById(R.id.btnCancel);

        // The camera, album and cancel buttons are handled by this activity's onClick.
        btnToPhoto.setOnClickListener(this);
        btnToAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * 需求内容
     * 去相机拍摄
     */
    private void goCamera() {
        //需要添加到清单文件中 provider 配置
        int flag = checkVip();
        // Flag 1 (no user) opens UserActivity and flag 2 (not VIP) opens MemberActivity, each one
        // second later so the toast can be read. The camera is not started in either case.
        if (flag == 1) {
            Toast.makeText(EventActivity.this, "请先登录", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(EventActivity.this, UserActivity.class);
                    startActivity(intent);
                }
            }, 1000);

            return;
        } else if (flag == 2) {
            Toast.makeText(EventActivity.this, "您还不是VIP会员，请马上购买吧", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(EventActivity.this, MemberActivity.class);
                    startActivity(intent);
                }
            }, 1000);

            return;
        }

        // The photo file is named after the current millisecond time and placed in the root of
        // external storage.
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 on, the camera receives a content URI from FileProvider under the authority
        // shown, which must match a provider declared in the manifest, plus a read grant. Older
        // versions receive a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, "com.belrinor.remind.fileprovider", cameraSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else
            uri = Uri.fromFile(cameraSavePath);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, Constant.RESULT_FROM_CAMERA);

    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first. Only when no popup is showing does it leave the
        // activity.
        if (popWindow == null || !popWindow.isShowing()) {
            super.onBackPressed();
            Log.i(TAG, "back pressed");
        } else {
            popWindow.dismiss();
        }
    }

    /**
     * 去相册选择
     */
    private void goPhotoAlbum() {
        // Gated by checkVip in the same way as goCamera.
        int flag = checkVip();
        if (flag == 1) {
            Toast.makeText(EventActivity.this, "请先登录", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(EventActivity.this, UserActivity.class);
                    startActivity(intent);
                }
            }, 1000);

            return;
        } else if (flag == 2) {
            Toast.makeText(EventActivity.this, "您还不是VIP会员，请马上购买吧", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(EventActivity.this, MemberActivity.class);
                    startActivity(intent);
                }
            }, 1000);

            return;
        }

        // ACTION_PICK limited to images. The chosen content URI is turned into a file path in
        // onActivityResult.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, Constant.RESULT_FROM_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays empty for cancelled results and for request codes not handled below.
        String photoPath = "";

        if (requestCode == Constant.RESULT_FROM_CAMERA && resultCode == RESULT_OK) {
            // From API 24 on, uri is a content URI, so the path is taken from the saved file
            // instead. Older versions read it from the file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                photoPath = String.valueOf(cameraSavePath);
            } else {
                photoPath = uri.getEncodedPath();
            }

            Log.d("拍照返回图片路径:", photoPath);
            Glide.with(this).load(photoPath).into(selectedImg);

        } else if (requestCode == Constant.RESULT_FROM_ALBUM && resultCode == RESULT_OK) {
            // The album returns a content URI, and AlbumHelper turns it into a file path for Glide
            // and for storage.
            photoPath = AlbumHelper.getRealPathFromUri(this, data.getData());
            Glide.with(this).load(photoPath).into(selectedImg);

        } else if (requestCode == Constant.RESULT_FROM_GRID && resultCode == RESULT_OK) {
            // ImagesActivity returns its choice under the key "filepath".
            Bundle bundle = data.getExtras();
            photoPath = bundle.getString("filepath");

            Glide.with(this).load(photoPath).into(selectedImg);
        }

        Log.d("Event", "result=" + requestCode + ",photoPath=" + photoPath);
        // Any OK result stores photoPath as the event background and shows it in the path label.
        if (resultCode == RESULT_OK) {
            txtImgFile.setText(photoPath);
            eventItem.setBgImg(photoPath);
        }
        // The popup is closed on every result, cancelled ones included.
        closePopupWindow();

        super.onActivityResult(requestCode, resultCode, data);
    }

    //关闭菜单
    private void closePopupWindow() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    //初始化分类
    private void initCatagorys(ViewGroup layout) {
        // The persisted category string holds entries separated by "|", each with comma-separated
        // fields: the name first and a visibility flag second. Only entries whose flag is "1"
        // become chips, so "A,1,0,0|B,0,0,0" shows just A.
        String sCatagorys = String.valueOf(PersistenceHelper.getValue(EventActivity.this, Constant.EVENT_CATAGORY, ""));
        String[] listGroups = sCatagorys.split("\\|");

        Log.i(TAG, sCatagorys);

        if (listGroups.length > 0) {
            for (String raw : listGroups) {
                String[] tmpGroups = raw.split("\\,");

                if (tmpGroups[1].equalsIgnoreCase("1")) {
                    View view = newCatagory(tmpGroups[0]);
                    // Long press shows the delete buttons. The click listener is attached later by
                    // showCatagoryPopupWindow.
                    view.setOnLongClickListener(catagoryItemOnLongClickListener);

                    layout.addView(view);
                }
            }
        }
    }

    /**
     * Inflates one category chip with its title. Its delete button is wired to
     * catagoryDeleteOnClickListener; click and long-click handling is left to the caller.
     */
    private View newCatagory(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_catagory, null);
        TextView txtItem = view.findViewById(R.id.txtCatagoryItem);
        txtItem.setText(title);

        AppCompatImageView btnDeleteCatagory = view.findViewById(R.id.btnDeleteCatagory);
        btnDeleteCatagory.setOnClickListener(catagoryDeleteOnClickListener);
        return view;
    }

    /**
     * Treats a line break typed in the new-category field as the end of input. Each time the field
     * changes, afterTextChanged checks the text for one.
     */
    private TextWatcher catagoryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();

            if (text.indexOf("\r") >= 0 || text.indexOf("\n") >= 0) {
                // setText with the line breaks removed fires this watcher again, but that second
                // pass finds no break and does nothing.
                text = text.replace("\r", "").replace("\n", "");
                txtNewCatagory.setText(text);
                txtNewCatagory.clearFocus();
                // The new chip goes into flexLayout, which at this point is the category popup's
                // layout. It gets the same click, long-click and delete handlers as the chips
                // loaded from storage.
                View itemView = newCatagory(text);
                itemView.setOnClickListener(catagoryItemOnClickListener);
                itemView.setOnLongClickListener(catagoryItemOnLongClickListener);

                AppCompatImageView btnDeleteCatagory = itemView.findViewById(R.id.btnDeleteCatagory);
                btnDeleteCatagory.setOnClickListener(catagoryDeleteOnClickListener);
                flexLayout.addView(itemView);

                txtNewCatagory.setVisibility(View.INVISIBLE);
                hideKeyBoard();

                // Flag 0 adds the name to the persisted category list.
                saveCatagory(text, 0);  //添加分类
            }
        }
    };

    /**
     * 保存新的分类改动
     *
     * @param newCatagory 待添加的分类
     * @param flag        0添加，1删除
     */
    private void saveCatagory(String newCatagory, int flag) {
        // Read-modify-write of the same persisted "|"-separated string that initCatagorys reads.
        String sCatagorys = String.valueOf(PersistenceHelper.getValue(EventActivity.this, Constant.EVENT_CATAGORY, ""));
        String[] listGroups = sCatagorys.split("\\|");

        List<String> catagoryList = new ArrayList<>(Arrays.asList(listGroups));

        boolean blnChange = false;

        if (flag != 0) {    //删除
            for (int index = 0; index < catagoryList.size(); index++) {
                String raw = catagoryList.get(index);
                // An entry counts as a match when its name (the text before the first comma) is the
                // name. Only the first matching entry is removed.
                if (raw.split(",")[0].equals(newCatagory)) {
                    catagoryList.remove(index);
                    blnChange = true;
                    break;
                }
            }
        } else {
            // Adding is skipped when any existing entry contains the new name anywhere, as found
            // by indexOf. For example, adding "Wo" while "Work,1,0,0" exists changes nothing.
            blnChange = true;
            for (String raw : catagoryList) {
                if (raw.indexOf(newCatagory) != -1) {
                    blnChange = false;
                    continue;
                }
            }

            if (blnChange) {
                // New entries get visibility flag 1, so initCatagorys shows them the next time the
                // popup opens.
                catagoryList.add(newCatagory + ",1,0,0");
            }
        }

        // Writes back only when an entry was added or removed.
        if (blnChange) {
            String listStr = TextUtils.join("|", catagoryList);
            PersistenceHelper.putValue(EventActivity.this, Constant.EVENT_CATAGORY, listStr);
        }
    }

    private void hideKeyBoard() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the new-category field's window token, so it needs the category popup to have been
        // shown.
        imm.hideSoftInputFromWindow(txtNewCatagory.getWindowToken(), 0);
    }

    /**
     * A click selects this chip among its siblings and records it as the pending category.
     */
    private View.OnClickListener catagoryItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            catagoryItemClick(parent, view);
        }
    };


    /**
     * Shows the delete buttons across the chip's parent. Returning false leaves the long press
     * unconsumed.
     */
    private View.OnLongClickListener catagoryItemOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            showDelete(parent, true);
            return false;
        }
    };


    //删除自定义分类
    private View.OnClickListener catagoryDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view is the delete button: its parent is the chip and the chip's parent
            // is the flex layout.
            ViewGroup viewItem = (ViewGroup) view.getParent();
            ViewGroup parent = (ViewGroup) viewItem.getParent();

            TextView txtItem = viewItem.findViewById(R.id.txtCatagoryItem);
            // The persisted entry is removed by name before the chip is taken off the screen.
            saveCatagory(txtItem.getText().toString(), 1);

            ViewGroup group = (ViewGroup) viewItem.getParent();
            group.removeView(viewItem);
            showDelete(parent, false);  //删除完毕后，关闭提示
        }
    };

    //显示删除按钮
    private void showDelete(ViewGroup group, boolean visible) {
        // Children at index 0 to 3 never get a visible delete button, so the first four chips
        // can't be removed from this screen. A false visible hides every button.
        for (int i = 0; i < group.getChildCount(); i++) {
            View itemView = group.getChildAt(i);
            boolean blnDelete = visible && i > 3;   //当前项大于3时

            AppCompatImageView btnDeleteCatagory = itemView.findViewById(R.id.btnDeleteCatagory);
            btnDeleteCatagory.setVisibility(blnDelete ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showCatagoryPopupWindow() {
        // Chips are rebuilt from the persisted string each time this popup opens, so additions and
        // deletions show up on the next open.
        View catagoryPop = popUpWindow(R.layout.popup_catagory);

        ConstraintLayout platCatagory = catagoryPop.findViewById(R.id.platCatagory);
        LinearLayoutCompat layoutNewCatagory = catagoryPop.findViewById(R.id.layoutNewCatagory);
        txtNewCatagory = catagoryPop.findViewById(R.id.txtNewCategory);

        txtNewCatagory.setVisibility(View.INVISIBLE);

        // flexLayout is shared with the color popup and always points at the layout of whichever
        // of the two popups was built last.
        flexLayout = catagoryPop.findViewById(R.id.flexLayout);

        initCatagorys(flexLayout);

        for (int i = 0; i < flexLayout.getChildCount(); i++) {
            View view = flexLayout.getChildAt(i);
            view.setOnClickListener(catagoryItemOnClickListener);

            // The chip whose text matches the event's category, ignoring case, gets the edit
            // background. When the event has no category, backgrounds keep their layout defaults.
            if (eventItem.getCatagory() != null && eventItem.getCatagory().length() > 0) {
                TextView txtItem = view.findViewById(R.id.txtCatagoryItem);
                String sCatagory = txtItem.getText().toString();

                if (sCatagory.equalsIgnoreCase(eventItem.getCatagory())) {
                    txtItem.setBackgroundResource(R.drawable.shape_catagory_edit);
                } else {
                    txtItem.setBackgroundResource(R.drawable.shape_catagory);
                }
            }
        }

        layoutNewCatagory.setOnClickListener(this);
        final Button btnSure = catagoryPop.findViewById(R.id.btnSure);
        // Sure copies the pending sCatagory into both the label and the event. The pending value
        // is the event's category loaded in onCreate, or the last chip clicked.
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtCatagory.setText(sCatagory);
                eventItem.setCatagory(sCatagory);
                closePopupWindow();
            }
        });

        // Each popup inflates a new EditText, so the watcher is attached to a fresh field every
        // time.
        txtNewCatagory.addTextChangedListener(catagoryTextWatcher); //输入监听

        platCatagory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the category panel hides all delete buttons.
                showDelete(flexLayout, false);
            }
        });
    }

    /**
     * Single choice: only the clicked chip gets the edit background, and its text becomes the
     * pending sCatagory until Sure commits it.
     */
    private void catagoryItemClick(ViewGroup group, View v) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            TextView txtItem = view.findViewById(R.id.txtCatagoryItem);

            if (view == v) {
                txtItem.setBackgroundResource(R.drawable.shape_catagory_edit);
                sCatagory = txtItem.getText().toString();
            } else
                txtItem.setBackgroundResource(R.drawable.shape_catagory);
        }
    }

    /**
     * 需求内容
     * 事件颜色选择
     */
    private void showColorPopupWindow() {
        // Builds one 120 by 120 swatch per entry of R.string.colors and gives a border to the one
        // equal to the pending sColor.
        View contentView = popUpWindow(R.layout.popup_color);
        flexLayout = contentView.findViewById(R.id.flexLayout);

        final Button btnSure = contentView.findViewById(R.id.btnSure);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a pending color longer than three characters is applied; otherwise Sure
                // just closes the popup.
                if (sColor != null && sColor.length() > 3) {
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_color);
                    drawable.setColor(Color.parseColor(sColor));
                    drawable.setStroke(0, 0x0);
                    viewColor.setBackground(drawable);
                    viewColor.setVisibility(View.VISIBLE);
                    txtColor.setVisibility(View.INVISIBLE);

                    eventItem.setColor(sColor);
                }

                closePopupWindow();
            }
        });

        String[] colors = getString(R.string.colors).split("\\,");

        for (String color : colors) {
            MyColorView myColorView = null;
            int colorInt = Color.parseColor(color);

            boolean blnBorder = false;

            if (color.equalsIgnoreCase(sColor)) {
                blnBorder = true;
            }

            myColorView = new MyColorView(this, 120, 120, color, blnBorder);

            // The tag holds the color string that the click handler copies into sColor.
            myColorView.setTag(color);
            flexLayout.addView(myColorView);
            myColorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sColor = String.valueOf(v.getTag());

                    // Every child of flexLayout is cast to MyColorView, so this layout must hold
                    // only swatches. Exactly the clicked one gets a border.
                    for (int i = 0; i < flexLayout.getChildCount(); i++) {
                        MyColorView view = (MyColorView) flexLayout.getChildAt(i);
                        boolean blnToggle = view == v;

                        view.toggleBorder(blnToggle);
                    }

                    // The row swatch's background changes only on Sure; here it is just made
                    // visible.
                    viewColor.setVisibility(View.VISIBLE);
                    txtColor.setVisibility(View.INVISIBLE);
                }
            });
        }
    }


    /**
     * 需求内容
     * 选择日期
     */
    private void showDatePopupWindow() {
        // The picker opens on the current date.
        Calendar selectedDate = Calendar.getInstance();

        Calendar startDate = Calendar.getInstance();
        // Calendar months are 0-based here, so month argument 1 is February and month argument 2
        // is March.
        startDate.set(1930, 1, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.set(2069, 2, 28);

        pvCustomDate = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // On selection, the label uses lunar or solar text by dateType. The event gets
                // dateType plus year, 0-based month and day from Calendar, the same layout
                // onCreate reads back.
                EventActivity.this.date = date;
                Lunar lunar = new Lunar();
                String sDate = "";

                if (dateType == 1) {
                    HashMap m = lunar.solar2lunar(date);
                    sDate = m.get("cYear").toString() + " " + m.get("cMonth") + " " + m.get("cDay");
                } else {
                    sDate = formatDate(date, "yyyy-MM-dd");
                }

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);


                txtDate.setText(sDate);

                eventItem.setDateType(dateType);
                eventItem.setYear(cal.get(Calendar.YEAR));
                eventItem.setMonth(cal.get(Calendar.MONTH));
                eventItem.setDay(cal.get(Calendar.DATE));
            }
        }).setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.popup_date, new CustomListener() {
                    @Override
                    public void customLayout(final View v) {
                        Button btnSure = v.findViewById(R.id.btnSure);
                        AppCompatImageView btnCancel = v.findViewById(R.id.btnCancel);
                        btnSure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData makes the picker call onTimeSelect above. Cancel only
                                // dismisses, so the event stays unchanged.
                                pvCustomDate.returnData();
                                pvCustomDate.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvCustomDate.dismiss();
                            }
                        });

                        // This local RadioGroup hides the dateType field. The radio whose child
                        // index equals the field's value starts checked.
                        RadioGroup dateType = v.findViewById(R.id.dateType);

                        for (int i = 0; i < dateType.getChildCount(); i++) {
                            if (EventActivity.this.dateType == i)
                                dateType.check(dateType.getChildAt(i).getId());
                        }

                        dateType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int resId) {
                                // Each change flips the picker's lunar mode instead of deriving it
                                // from the radio id, which keeps the two in step only while the
                                // group has just two options.
                                pvCustomDate.setLunarCalendar(!pvCustomDate.isLunarCalendar());
                                EventActivity.this.dateType = resId == R.id.dateTypeLunar ? 1 : 0;

                                // In lunar mode the first wheel gets weight 0.8 and the others
                                // 1.0. In solar mode the first gets 1.0 and the others 1.1.
                                float lunarWeight = EventActivity.this.dateType != 0 ? 0.8f : 1.0f;
                                float otherWeight = EventActivity.this.dateType == 0 ? 1.1f : 1.0f;

                                setTimePickerChildWeight(v, lunarWeight, otherWeight);
                            }
                        });
                    }

                    //设置第一个Wheelview和其余Wheelview的weight
                    private void setTimePickerChildWeight(View v, float timeWeight, float otherWeight) {
                        // The first child of R.id.timepicker is the first wheel; every later child
                        // gets otherWeight.
                        ViewGroup timePickerView = v.findViewById(R.id.timepicker);
                        View yearView = timePickerView.getChildAt(0);
                        LinearLayout.LayoutParams yearParams = (LinearLayout.LayoutParams) yearView.getLayoutParams();
                        yearParams.weight = timeWeight;
                        yearView.setLayoutParams(yearParams);

                        for (int i = 1; i < timePickerView.getChildCount(); i++) {
                            View otherView = timePickerView.getChildAt(i);
                            LinearLayout.LayoutParams otherParams = (LinearLayout.LayoutParams) otherView.getLayoutParams();
                            otherParams.weight = otherWeight;
                            otherView.setLayoutParams(otherParams);
                        }
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDecorView((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content))
                .setLunarCalendar(this.dateType == 1)
                .setDividerColor(ContextCompat.getColor(this, R.color.myAppColor))
                .setDate(selectedDate)
                .build();

        pvCustomDate.show();
    }

    /**
     * 需求内容
     * 选择时间
     */
    private void showTimePopupWindow() {
        Calendar selectedTime = Calendar.getInstance();

        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Only the 24-hour hour and the minute of the picked time go into the event; its
                // date part is ignored.
                EventActivity.this.time = date;

                String sTime = formatDate(date, "HH:mm");
                txtTime.setText(sTime);

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                eventItem.setHour(cal.get(Calendar.HOUR_OF_DAY));
                eventItem.setMinute(cal.get(Calendar.MINUTE));
            }
        }).setLayoutRes(R.layout.popup_time, new CustomListener() {
            @Override
            public void customLayout(final View v) {
                Button btnSure = v.findViewById(R.id.btnSure);
                AppCompatImageView btnCancel = v.findViewById(R.id.btnCancel);
                btnSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pvCustomTime.returnData();
                        pvCustomTime.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pvCustomTime.dismiss();
                    }
                });
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .isCenterLabel(false)
                .setDecorView((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content))
                .setDividerColor(ContextCompat.getColor(this, R.color.myAppColor))
                .setDate(selectedTime)
                .build();

        pvCustomTime.show();
    }

    /**
     * Formats with the full date-and-time pattern.
     */
    private String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A new SimpleDateFormat is built on each call, with the default locale and time zone.
     */
    private String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Lists remindList in a popup and lets the user toggle items. The list is changed in place as
     * each item is tapped; Sure only recomputes the before string through setRemind.
     */
    private void showRemindPopupWindow() {
        View contentView = popUpWindow(R.layout.popup_remind);

        ListView listRemind = contentView.findViewById(R.id.listRemind);
        final RemindListAdapter adapter = new RemindListAdapter(this, R.layout.item_remind, remindList);
        listRemind.setAdapter(adapter);
        listRemind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RemindItem item = remindList.get(i);
                boolean blnCheck = !item.getChecked();
                // Item 0 excludes every other item: checking it clears the rest, and checking any
                // other item clears item 0. Unchecking an item changes nothing else.
                if (blnCheck) {
                    if (i == 0) {   //点击了不提前
                        for (int j = 1; j < remindList.size(); j++)
                            remindList.get(j).setChecked(false);
                    } else {
                        remindList.get(0).setChecked(false);
                    }
                }

                item.setChecked(blnCheck);
                adapter.notifyDataSetChanged();
            }
        });

        Button btnSure = contentView.findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRemind();
                closePopupWindow();
            }
        });
    }

    //重复提醒设置
    private void showRepeatPopupWindow() {
        // Builds the repeat editor. Five unit rows switch between panels for daily, weekly,
        // monthly, yearly and none. The wheels, radios and grid write unit, cycle and ext into the
        // event as they change, so Cancel leaves those changes in place; Sure only rewrites the
        // txtRepeat label.
        View contentView = popUpWindow(R.layout.popup_repeat);
        AppCompatImageView btnCancel = contentView.findViewById(R.id.btnCancel);
        Button btnSure = contentView.findViewById(R.id.btnSure);
        btnCancel.setOnClickListener(this);

        AppCompatTextView txtRepeatTips = contentView.findViewById(R.id.txtRepeatTips);

        // The yearly draft is taken from the event only when the event's unit is "y".
        if (eventItem.getExt() != null && eventItem.getExt().length() > 0 && eventItem.getUnit().equalsIgnoreCase("y")) {
            yExt = eventItem.getExt();
        }

        // Without a yearly draft, one is built from the event's date, turning its 0-based month
        // into 1-based. Month 2 and day 9 give "3,9"; a missing day gives 1.
        if (yExt.length() < 1) {
            int month = 1, day = 1;
            if (eventItem.getMonth() >= 0) month = eventItem.getMonth() + 1;
            if (eventItem.getDay() > 0) day = eventItem.getDay();
            yExt = month + "," + day;
        }

        if (eventItem.getExt() != null && eventItem.getExt().length() > 0 && eventItem.getUnit().equalsIgnoreCase("m")) {
            mExt = eventItem.getExt();
        }

        // Without a monthly draft, the event's day is used, zero-padded: day 7 gives "07" and no
        // day gives "01". A leading comma from an earlier save is cut off.
        if (mExt.length() < 1) {
            int day = eventItem.getDay();
            if (day < 1) day = 1;

            mExt = day + "";
            if (mExt.length() < 2) mExt = "0" + mExt;
        } else if (mExt.startsWith(",")) {
            mExt = mExt.substring(1);
        }

        if (eventItem.getExt() != null && eventItem.getExt().length() > 0 && eventItem.getUnit().equalsIgnoreCase("w")) {
            wExt = eventItem.getExt();
        }

        // Without a weekly draft, Monday ("0") is used.
        if (wExt.length() < 1) wExt = "0";


        final List<String> days = new ArrayList<>();
        final List<String> days30 = new ArrayList<>();
        final List<String> days29 = new ArrayList<>();
        final List<String> weeks = new ArrayList<>();
        final List<String> months = new ArrayList<>();
        final String[] weekDays = {"一", "二", "三", "四", "五", "六", "日"};

        final List<MonthItem> dayItems = new ArrayList<>();

        // days holds "01" to "31", days30 the first 30 and days29 the first 29. dayItems holds one
        // MonthItem per day for the monthly grid.
        for (int i = 1; i < 32; i++) {
            String strDay = (i < 10 ? "0" : "") + i;
            days.add(strDay);

            MonthItem dayItem = new MonthItem();
            dayItem.setTitle(strDay);
            dayItems.add(dayItem);

            if (i < 31) days30.add(strDay);
            if (i < 30) days29.add(strDay);
        }

        // months holds "01" to "12" and weeks holds "01" to "10".
        for (int i = 1; i < 13; i++) months.add((i < 10 ? "0" : "") + i);
        for (int i = 1; i < 11; i++) weeks.add((i < 10 ? "0" : "") + i);  //1-10周

        final WheelView dayCycle = contentView.findViewById(R.id.dayCycleWheel);
        dayCycle.setTextSize(20);    //设置字体大小
        dayCycle.setLineSpacingMultiplier(2.0f); //设置行间距
        dayCycle.setDividerWidth(2); //设置分隔线的宽度
        dayCycle.setDividerColor(getResources().getColor(R.color.myAppColor));
        dayCycle.setItemsVisibleCount(7);  //设置一页数据个数，需为奇数，默认5
        dayCycle.setDividerType(WheelView.DividerType.FILL);   //实心
        dayCycle.setGravity(Gravity.CENTER);//对齐方式
        // The daily wheel lists days30, so a day cycle is between 1 and 30 and equals the wheel
        // index plus 1.
        dayCycle.setAdapter(new ArrayWheelAdapter(days30));

        dayCycle.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String sCycle = days30.get(index);
                eventItem.setCycle(Integer.valueOf(sCycle));
                // A cycle of 1 leaves the number out of the tip text.
                txtRepeatTips.setText("每" + (eventItem.getCycle() == 1 ? "" : eventItem.getCycle()) + "天");
            }
        });

        // A daily event starts at its own cycle. Any other unit starts the wheel at index 14,
        // which is 15 days.
        if (eventItem.getUnit().equalsIgnoreCase("d")) dayCycle.setCurrentItem(eventItem.getCycle() - 1);
        else {
            dayCycle.setCurrentItem(14);
        }

        final WheelView weekCycle = contentView.findViewById(R.id.weekCycleWheel);
        weekCycle.setTextSize(20);    //设置字体大小
        weekCycle.setLineSpacingMultiplier(2.0f); //设置行间距
        weekCycle.setItemsVisibleCount(5);   //设置一页数据个数，需为奇数，默认5
        weekCycle.setDividerWidth(2); //设置分隔线的宽度
        weekCycle.setDividerColor(getResources().getColor(R.color.myAppColor));
        weekCycle.setDividerType(WheelView.DividerType.FILL);   //实心
        weekCycle.setGravity(Gravity.CENTER);//对齐方式
        // This position is set before the adapter and is replaced by the unit branch further down
        // when the unit is weekly.
        weekCycle.setCurrentItem(5);
        weekCycle.setAdapter(new ArrayWheelAdapter(weeks));

        final RadioGroup weekRadioGroup = contentView.findViewById(R.id.weekRadioGroup);
        // The weekly wheel sets the cycle, then reads the checked radio to set ext. Monday maps to
        // "0" and Saturday to "5"; Sunday, or no checked radio, maps to "6". wExt is updated so
        // switching units keeps the choice.
        weekCycle.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String sCycle = weeks.get(index);
                eventItem.setCycle(Integer.valueOf(sCycle));
                String sWeekDay, ext = "0";
                int radioId = weekRadioGroup.getCheckedRadioButtonId();

                if (radioId == R.id.radioMon) {
                    sWeekDay = "周一";
                } else if (radioId == R.id.radioTue) {
                    sWeekDay = "周二";
                    ext = "1";
                } else if (radioId == R.id.radioWed) {
                    sWeekDay = "周三";
                    ext = "2";
                } else if (radioId == R.id.radioThu) {
                    sWeekDay = "周四";
                    ext = "3";
                } else if (radioId == R.id.radioFri) {
                    sWeekDay = "周五";
                    ext = "4";
                } else if (radioId == R.id.radioSat) {
                    sWeekDay = "周六";
                    ext = "5";
                } else {
                    sWeekDay = "周日";
                    ext = "6";
                }

                txtRepeatTips.setText("每" + (eventItem.getCycle() == 1 ? "" : eventItem.getCycle()) + "周的" + sWeekDay);
                eventItem.setExt(ext);
                wExt = ext;
            }
        });

        // Same weekday mapping as the wheel listener above, run whenever the checked radio
        // changes, including changes made by check() in code.
        weekRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                String sWeekDay, ext = "0";

                if (radioId == R.id.radioMon) {
                    sWeekDay = "周一";
                } else if (radioId == R.id.radioTue) {
                    sWeekDay = "周二";
                    ext = "1";
                } else if (radioId == R.id.radioWed) {
                    sWeekDay = "周三";
                    ext = "2";
                } else if (radioId == R.id.radioThu) {
                    sWeekDay = "周四";
                    ext = "3";
                } else if (radioId == R.id.radioFri) {
                    sWeekDay = "周五";
                    ext = "4";
                } else if (radioId == R.id.radioSat) {
                    sWeekDay = "周六";
                    ext = "5";
                } else {
                    sWeekDay = "周日";
                    ext = "6";
                }

                txtRepeatTips.setText("每" + (eventItem.getCycle() == 1 ? "" : eventItem.getCycle()) + "周的" + sWeekDay);
                eventItem.setExt(ext);
                wExt = ext;
            }
        });


        final WheelView monthCycle = contentView.findViewById(R.id.monthCycleWheel);
        monthCycle.setTextSize(20);    //设置字体大小
        monthCycle.setLineSpacingMultiplier(2.0f); //设置行间距
        monthCycle.setItemsVisibleCount(3);   //设置一页数据个数，需为奇数，默认5
        monthCycle.setDividerWidth(2); //设置分隔线的宽度
        monthCycle.setDividerColor(getResources().getColor(R.color.myAppColor));
        monthCycle.setDividerType(WheelView.DividerType.FILL);   //实心
        monthCycle.setGravity(Gravity.CENTER);//对齐方式
        monthCycle.setAdapter(new ArrayWheelAdapter(months));

        // The monthly wheel sets the cycle and the unit "m", rebuilds the tip from the checked
        // grid days and refreshes mExt. The event's ext is left as the grid last set it.
        monthCycle.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String sCycle = months.get(index);
                eventItem.setCycle(Integer.valueOf(sCycle));

                StringBuffer buffer = new StringBuffer("每");
                buffer.append(eventItem.getCycle() == 1 ? "" : eventItem.getCycle() + "个");
                buffer.append("月 ");

                StringBuffer ext = new StringBuffer();
                for (MonthItem item : dayItems) {
                    if (item.getChecked()) {
                        buffer.append(item.getTitle());
                        buffer.append(",");

                        ext.append(item.getTitle());
                        ext.append(",");
                    }
                }

                if (buffer.lastIndexOf(",") != -1) {
                    String sDay = buffer.substring(0, buffer.lastIndexOf(",")) + "日";
                    txtRepeatTips.setText(sDay);
                }

                if (ext.lastIndexOf(",") != -1)
                    mExt = ext.substring(0, ext.lastIndexOf(","));

                eventItem.setUnit("m");
            }
        });

        GridView monthGrid = contentView.findViewById(R.id.monthGrid);
        final MonthViewAdapter adapter = new MonthViewAdapter(this, dayItems);
        monthGrid.setAdapter(adapter);
        // Toggles one day of the grid, then rebuilds ext from all checked days. The local mExt
        // hides the field; when nothing is checked, the event's ext falls back to the field's
        // mExt, the last non-empty selection.
        monthGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MonthItem item = dayItems.get(i);
                item.toggleChecked();
                adapter.notifyDataSetChanged();

                StringBuffer buffer = new StringBuffer("每");
                StringBuffer ext = new StringBuffer("");
                StringBuffer mExt = new StringBuffer("");
                for (MonthItem dayItem : dayItems) {
                    if (dayItem.getChecked()) {
                        ext.append(",");
                        ext.append(dayItem.getTitle());

                        mExt.append(",");
                        mExt.append(dayItem.getTitle());
                    }
                }

                if (mExt.length() > 0)
                    EventActivity.this.mExt = mExt.substring(1);

                if (ext.length() > 0) {
                    eventItem.setExt(ext.substring(1));
                } else {
                    eventItem.setExt(EventActivity.this.mExt);
                }

                buffer = new StringBuffer("每");
                // The tip takes the cycle from the monthly wheel's current position. For example,
                // position 2 with days 01 and 15 gives a three-month text followed by "01,15".
                String cycleVal = months.get(monthCycle.getCurrentItem());
                int nCycle = Integer.valueOf(cycleVal);
                buffer.append(nCycle == 1 ? "" : nCycle + "个");
                buffer.append("月 ");
                if (eventItem.getExt().length() > 0) {
                    buffer.append(eventItem.getExt());
                    buffer.append("日");
                }

                txtRepeatTips.setText(buffer.toString());


            }
        });

        //每年
        final WheelView yearMonth = contentView.findViewById(R.id.yearMonthWheel);
        yearMonth.setTextSize(20);    //设置字体大小
        yearMonth.setLineSpacingMultiplier(2.0f); //设置行间距
        yearMonth.setItemsVisibleCount(7);   //设置一页数据个数，需为奇数，默认5
        yearMonth.setDividerWidth(2); //设置分隔线的宽度
        yearMonth.setDividerColor(getResources().getColor(R.color.myAppColor));
        yearMonth.setDividerType(WheelView.DividerType.FILL);   //实心
        yearMonth.setGravity(Gravity.CENTER);//对齐方式

        final WheelView yearDay = contentView.findViewById(R.id.yearDayWheel);
        yearDay.setTextSize(20);    //设置字体大小
        yearDay.setLineSpacingMultiplier(2.0f); //设置行间距
        yearDay.setItemsVisibleCount(7);   //设置一页数据个数，需为奇数，默认5
        yearDay.setDividerWidth(2); //设置分隔线的宽度
        yearDay.setDividerColor(getResources().getColor(R.color.myAppColor));
        yearDay.setDividerType(WheelView.DividerType.FILL);   //实心
        yearDay.setGravity(Gravity.CENTER);//对齐方式


        yearMonth.setAdapter(new ArrayWheelAdapter(months));
        yearMonth.setAdapter(new ArrayWheelAdapter(months));
        yearDay.setAdapter(new ArrayWheelAdapter(days));

        // Swaps the day list by month length: 30 days for months 4, 6, 9 and 11, 29 for month 2,
        // and 31 otherwise. The day string is read from days by index, which matches in all three
        // lists.
        yearMonth.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String sMonth = months.get(index);
                int nMonth = Integer.valueOf(sMonth);
                if (nMonth == 4 || nMonth == 6 || nMonth == 9 || nMonth == 11) yearDay.setAdapter(new ArrayWheelAdapter(days30));
                else if (nMonth == 2) yearDay.setAdapter(new ArrayWheelAdapter(days29));
                else yearDay.setAdapter(new ArrayWheelAdapter(days));

                String sCycle = months.get(index);
                String sDay = days.get(yearDay.getCurrentItem());

                eventItem.setUnit("y");
                eventItem.setCycle(1);
                // The yearly ext is zero-padded "MM,DD", for example "04,30", with cycle fixed at
                // 1.
                eventItem.setExt(sCycle + "," + sDay);

                yExt = sCycle + "," + sDay;

                StringBuffer buffer = new StringBuffer("每年").append(sCycle).append("月").append(sDay).append("日");
                txtRepeatTips.setText(buffer.toString());
            }
        });

        // Same yearly update as the month wheel, taking the month from that wheel's current
        // position.
        yearDay.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String sDay = days.get(index);
                String sCycle = months.get(yearMonth.getCurrentItem());

                eventItem.setUnit("y");
                eventItem.setCycle(1);
                eventItem.setExt(sCycle + "," + sDay);
                yExt = sCycle + "," + sDay;

                StringBuffer buffer = new StringBuffer("每年").append(sCycle).append("月").append(sDay).append("日");
                txtRepeatTips.setText(buffer.toString());
            }
        });

        //重复模式设置
        LinearLayoutCompat everyDay = contentView.findViewById(R.id.everyDay);
        LinearLayoutCompat everyWeek = contentView.findViewById(R.id.everyWeek);
        LinearLayoutCompat everyMonth = contentView.findViewById(R.id.everyMonth);
        LinearLayoutCompat everyYear = contentView.findViewById(R.id.everyYear);
        LinearLayoutCompat noRepeat = contentView.findViewById(R.id.noRepeat);

        final View unitFlagDay = contentView.findViewById(R.id.unitFlagDay);
        final View unitFlagWeek = contentView.findViewById(R.id.unitFlagWeek);
        final View unitFlagMonth = contentView.findViewById(R.id.unitFlagMonth);
        final View unitFlagYear = contentView.findViewById(R.id.unitFlagYear);
        final View unitFlagNo = contentView.findViewById(R.id.unitFlagNo);

        final ConstraintLayout dayCycleLayout = contentView.findViewById(R.id.dayCycle);
        final ConstraintLayout weekCycleLayout = contentView.findViewById(R.id.weekCycle);
        final ConstraintLayout monthCycleLayout = contentView.findViewById(R.id.monthCycle);
        final ConstraintLayout yearCycleLayout = contentView.findViewById(R.id.yearCycle);
        final ConstraintLayout noCycleLayout = contentView.findViewById(R.id.noCycle);

        //自定义
        if (eventItem.getUnit().equalsIgnoreCase("d")) {
            unitFlagDay.setVisibility(View.VISIBLE);
            unitFlagWeek.setVisibility(View.GONE);
            unitFlagMonth.setVisibility(View.GONE);
            unitFlagYear.setVisibility(View.GONE);
            unitFlagNo.setVisibility(View.GONE);

            dayCycleLayout.setVisibility(View.VISIBLE);
            weekCycleLayout.setVisibility(View.GONE);
            monthCycleLayout.setVisibility(View.GONE);
            yearCycleLayout.setVisibility(View.GONE);
            noCycleLayout.setVisibility(View.GONE);

            // The daily wheel is placed at cycle - 1, or at 15 days when no cycle is set. The tip
            // reads the number back from days by index, which is the same value.
            if (eventItem.getCycle() > 0) dayCycle.setCurrentItem(eventItem.getCycle() - 1);
            else dayCycle.setCurrentItem(14);

            int nCycle = Integer.valueOf(days.get(dayCycle.getCurrentItem()));
            txtRepeatTips.setText("每" + (nCycle == 1 ? "" : nCycle) + "天");

            for (int i = 0; i < everyDay.getChildCount(); i++) {
                View view = everyDay.getChildAt(i);
                if (view instanceof TextView) {
                    TextView txtItem = (TextView) view;
                    txtItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }
        } else if (eventItem.getUnit().equalsIgnoreCase("w")) {
            unitFlagDay.setVisibility(View.GONE);
            unitFlagWeek.setVisibility(View.VISIBLE);
            unitFlagMonth.setVisibility(View.GONE);
            unitFlagYear.setVisibility(View.GONE);
            unitFlagNo.setVisibility(View.GONE);

            dayCycleLayout.setVisibility(View.GONE);
            weekCycleLayout.setVisibility(View.VISIBLE);
            monthCycleLayout.setVisibility(View.GONE);
            yearCycleLayout.setVisibility(View.GONE);
            noCycleLayout.setVisibility(View.GONE);

            if (eventItem.getCycle() > 0) weekCycle.setCurrentItem(eventItem.getCycle() - 1);
            else weekCycle.setCurrentItem(0);

            int nCycle = Integer.valueOf(weeks.get(weekCycle.getCurrentItem()));

            // An empty weekly ext falls back to the draft wExt.
            if (eventItem.getExt() == null || eventItem.getExt().length() == 0)
                eventItem.setExt(wExt);

            int weekday = Integer.valueOf(eventItem.getExt());
            StringBuffer buffer = new StringBuffer();
            buffer.append("每");
            buffer.append(nCycle == 1 ? "" : nCycle);
            buffer.append("周的");

            // check() fires the radio group listener attached above, which writes the same weekday
            // back into ext and wExt.
            if (weekday == 0) {
                weekRadioGroup.check(R.id.radioMon);
                buffer.append("周一");
            } else if (weekday == 1) {
                weekRadioGroup.check(R.id.radioTue);
                buffer.append("周二");
            } else if (weekday == 2) {
                weekRadioGroup.check(R.id.radioWed);
                buffer.append("周三");
            } else if (weekday == 3) {
                weekRadioGroup.check(R.id.radioThu);
                buffer.append("周四");
            } else if (weekday == 4) {
                weekRadioGroup.check(R.id.radioFri);
                buffer.append("周五");
            } else if (weekday == 5) {
                weekRadioGroup.check(R.id.radioSat);
                buffer.append("周六");
            } else {
                weekRadioGroup.check(R.id.radioSun);
                buffer.append("周日");
            }

            txtRepeatTips.setText(buffer.toString());

            for (int i = 0; i < everyWeek.getChildCount(); i++) {
                View view = everyWeek.getChildAt(i);
                if (view instanceof TextView) {
                    TextView txtItem = (TextView) view;
                    txtItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }
        } else if (eventItem.getUnit().equalsIgnoreCase("m")) {
            unitFlagDay.setVisibility(View.GONE);
            unitFlagWeek.setVisibility(View.GONE);
            unitFlagMonth.setVisibility(View.VISIBLE);
            unitFlagYear.setVisibility(View.GONE);
            unitFlagNo.setVisibility(View.GONE);

            dayCycleLayout.setVisibility(View.GONE);
            weekCycleLayout.setVisibility(View.GONE);
            monthCycleLayout.setVisibility(View.VISIBLE);
            yearCycleLayout.setVisibility(View.GONE);
            noCycleLayout.setVisibility(View.GONE);

            if (eventItem.getCycle() > 0) monthCycle.setCurrentItem(eventItem.getCycle() - 1);
            else monthCycle.setCurrentItem(0);

            int nCycle = Integer.valueOf(months.get(monthCycle.getCurrentItem()));

            // An empty monthly ext falls back to mExt. Each grid day whose title equals one of the
            // comma-separated parts of ext is checked, so ext "01,15" checks days 1 and 15.
            if (eventItem.getExt() == null || eventItem.getExt().length() == 0)
                eventItem.setExt(mExt);

            String[] extArr = eventItem.getExt().split("\\,");
            for (int i = 0; i < dayItems.size(); i++) {
                MonthItem item = dayItems.get(i);
                for (String sDay : extArr) {
                    if (item.getTitle().equalsIgnoreCase(sDay)) {
                        item.setChecked(true);
                        break;
                    }
                }
            }

            adapter.notifyDataSetChanged();

            StringBuffer buffer = new StringBuffer("每");
            buffer.append(eventItem.getCycle() == 1 ? "" : eventItem.getCycle() + "个");
            buffer.append("月 ");
            for (MonthItem item : dayItems) {
                if (item.getChecked()) {
                    buffer.append(item.getTitle());
                    buffer.append(",");
                }
            }

            if (buffer.lastIndexOf(",") != -1) {
                String sDay = buffer.substring(0, buffer.lastIndexOf(",")) + "日";
                txtRepeatTips.setText(sDay);
            }

            for (int i = 0; i < everyMonth.getChildCount(); i++) {
                View view = everyMonth.getChildAt(i);
                if (view instanceof TextView) {
                    TextView txtItem = (TextView) view;
                    txtItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }

        } else if (eventItem.getUnit().equalsIgnoreCase("y")) {
            unitFlagDay.setVisibility(View.GONE);
            unitFlagWeek.setVisibility(View.GONE);
            unitFlagMonth.setVisibility(View.GONE);
            unitFlagYear.setVisibility(View.VISIBLE);
            unitFlagNo.setVisibility(View.GONE);

            dayCycleLayout.setVisibility(View.GONE);
            weekCycleLayout.setVisibility(View.GONE);
            monthCycleLayout.setVisibility(View.GONE);
            yearCycleLayout.setVisibility(View.VISIBLE);
            noCycleLayout.setVisibility(View.GONE);

            int nCycle = eventItem.getCycle();

            // An empty yearly ext falls back to yExt, which is never empty by this point.
            String ext = eventItem.getExt();
            if (ext == null || ext.length() < 1) {
                ext = yExt;
                eventItem.setExt(yExt);
            }

            if (ext != null && ext.length() > 0) {
                // Turns "month,day" into wheel positions, so "3,9" selects month index 2 and day
                // index 8. The tip reads the padded strings back from the wheels.
                String[] arr = ext.split("\\,");
                int nMonth = Integer.valueOf(arr[0]);
                int nDay = Integer.valueOf(arr[1]);
                yearMonth.setCurrentItem(nMonth - 1);
                yearDay.setCurrentItem(nDay - 1);
            } else if (eventItem.getMonth() >= 0 && eventItem.getDay() > 0) {
                yearMonth.setCurrentItem(eventItem.getMonth());
                yearDay.setCurrentItem(eventItem.getDay() - 1);
            } else {
                yearMonth.setCurrentItem(0);
                yearDay.setCurrentItem(0);
            }

            int nMonth = yearMonth.getCurrentItem();
            int nDay = yearDay.getCurrentItem();
            String sMonth = months.get(nMonth);
            String sDay = days.get(nDay);

            StringBuffer buffer = new StringBuffer("每年").append(sMonth).append("月").append(sDay).append("日");
            txtRepeatTips.setText(buffer.toString());

            for (int i = 0; i < everyYear.getChildCount(); i++) {
                View view = everyYear.getChildAt(i);
                if (view instanceof TextView) {
                    TextView txtItem = (TextView) view;
                    txtItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }

        } else {
            unitFlagDay.setVisibility(View.GONE);
            unitFlagWeek.setVisibility(View.GONE);
            unitFlagMonth.setVisibility(View.GONE);
            unitFlagYear.setVisibility(View.GONE);
            unitFlagNo.setVisibility(View.VISIBLE);

            dayCycleLayout.setVisibility(View.GONE);
            weekCycleLayout.setVisibility(View.GONE);
            monthCycleLayout.setVisibility(View.GONE);
            yearCycleLayout.setVisibility(View.GONE);
            noCycleLayout.setVisibility(View.VISIBLE);

            txtRepeatTips.setText(getString(R.string.every_no));

            for (int i = 0; i < noRepeat.getChildCount(); i++) {
                View view = noRepeat.getChildAt(i);
                if (view instanceof TextView) {
                    TextView txtItem = (TextView) view;
                    txtItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }
        }

        // Handles a tap on one of the five unit rows. Every sibling of the tapped row must be a
        // ViewGroup: in the tapped row, text becomes bold and other children show; in the rest,
        // text becomes normal and other children hide.
        View.OnClickListener repeatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup parent = (ViewGroup) view.getParent();

                for (int i = 0; i < parent.getChildCount(); i++) {
                    ViewGroup rowView = (ViewGroup) parent.getChildAt(i);

                    boolean blnSelected = view == rowView;
                    for (int j = 0; j < rowView.getChildCount(); j++) {
                        View childView = rowView.getChildAt(j);
                        if (blnSelected) {
                            if (childView instanceof TextView) {
                                ((TextView) childView).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            } else {
                                childView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (childView instanceof TextView) {
                                ((TextView) childView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            } else {
                                childView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                StringBuffer buffer = new StringBuffer("每");
                // The cycle and ext are read before the unit changes, so the old unit's cycle
                // places the new wheel. For example, switching from a three-month cycle to daily
                // selects index 2, which is 3 days.
                int nCycle = eventItem.getCycle();
                String sExt = eventItem.getExt();

                int radioId = view.getId();

                if (radioId == R.id.everyDay) {
                    dayCycleLayout.setVisibility(View.VISIBLE);
                    weekCycleLayout.setVisibility(View.GONE);
                    monthCycleLayout.setVisibility(View.GONE);
                    yearCycleLayout.setVisibility(View.GONE);
                    noCycleLayout.setVisibility(View.GONE);

                    sUnit = "d";
                    eventItem.setUnit(sUnit);

                    // The daily cycle is read back from the wheel, so a cycle above 30 ends up at
                    // whatever position the wheel kept.
                    if (nCycle > 0) dayCycle.setCurrentItem(nCycle - 1);
                    int nDay = Integer.valueOf(days30.get(dayCycle.getCurrentItem()));
                    eventItem.setCycle(nDay);
                    buffer.append(eventItem.getCycle() == 1 ? "" : eventItem.getCycle());
                    buffer.append("天");

                    txtRepeatTips.setText(buffer.toString());
                } else if (radioId == R.id.everyWeek) {
                    dayCycleLayout.setVisibility(View.GONE);
                    weekCycleLayout.setVisibility(View.VISIBLE);
                    monthCycleLayout.setVisibility(View.GONE);
                    yearCycleLayout.setVisibility(View.GONE);
                    noCycleLayout.setVisibility(View.GONE);

                    sUnit = "w";
                    eventItem.setUnit(sUnit);

                    // The radio is restored from wExt, and check() fires the radio listener. ext
                    // is then set again from the checked radio, with the same mapping.
                    if (nCycle > 0) weekCycle.setCurrentItem(nCycle - 1);
                    if (wExt != null && wExt.length() > 0) {
                        if (wExt.equalsIgnoreCase("0")) {
                            weekRadioGroup.check(R.id.radioMon);
                        } else if (wExt.equalsIgnoreCase("1")) {
                            weekRadioGroup.check(R.id.radioTue);
                        } else if (wExt.equalsIgnoreCase("2")) {
                            weekRadioGroup.check(R.id.radioWed);
                        } else if (wExt.equalsIgnoreCase("3")) {
                            weekRadioGroup.check(R.id.radioThu);
                        } else if (wExt.equalsIgnoreCase("4")) {
                            weekRadioGroup.check(R.id.radioFri);
                        } else if (wExt.equalsIgnoreCase("5")) {
                            weekRadioGroup.check(R.id.radioSat);
                        } else {
                            weekRadioGroup.check(R.id.radioSun);
                        }
                    }

                    int nWeek = Integer.valueOf(weeks.get(weekCycle.getCurrentItem()));
                    eventItem.setCycle(nWeek);
                    buffer.append(eventItem.getCycle() == 1 ? "" : eventItem.getCycle());
                    buffer.append("周的");

                    int checkedId = weekRadioGroup.getCheckedRadioButtonId();
                    if (checkedId == R.id.radioMon) {
                        eventItem.setExt("0");
                        buffer.append("周一");
                    } else if (checkedId == R.id.radioTue) {
                        eventItem.setExt("1");
                        buffer.append("周二");
                    } else if (checkedId == R.id.radioWed) {
                        eventItem.setExt("2");
                        buffer.append("周三");
                    } else if (checkedId == R.id.radioThu) {
                        eventItem.setExt("3");
                        buffer.append("周四");
                    } else if (checkedId == R.id.radioFri) {
                        eventItem.setExt("4");
                        buffer.append("周五");
                    } else if (checkedId == R.id.radioSat) {
                        eventItem.setExt("5");
                        buffer.append("周六");
                    } else {
                        eventItem.setExt("6");
                        buffer.append("周日");
                    }

                    txtRepeatTips.setText(buffer.toString());
                } else if (radioId == R.id.everyMonth) {
                    dayCycleLayout.setVisibility(View.GONE);
                    weekCycleLayout.setVisibility(View.GONE);
                    monthCycleLayout.setVisibility(View.VISIBLE);
                    yearCycleLayout.setVisibility(View.GONE);
                    noCycleLayout.setVisibility(View.GONE);

                    sUnit = "m";
                    eventItem.setUnit(sUnit);

                    // An empty ext takes the monthly draft before the grid is marked.
                    if (eventItem.getExt() == null || eventItem.getExt().length() == 0) {
                        eventItem.setExt(mExt);
                        sExt = mExt;
                    }

                    if (nCycle > 0) monthCycle.setCurrentItem(nCycle - 1);
                    int nMonth = Integer.valueOf(months.get(monthCycle.getCurrentItem()));
                    eventItem.setCycle(nMonth);

                    // Days listed in mExt are checked. When mExt is empty, only the first day is
                    // checked. Each checked day adds ",DD" to buffer.
                    int index = 0;
                    for (MonthItem item : dayItems) {
                        index++;
                        if (mExt != null && mExt.length() > 0) {
                            String[] extArr = mExt.split("\\,");
                            for (String sDay : extArr) {
                                if (sDay.equalsIgnoreCase(item.getTitle())) {
                                    item.setChecked(true);
                                    break;
                                }
                            }
                        } else if (index == 1) {
                            item.setChecked(true);
                        }

                        if (item.getChecked()) {
                            buffer.append(",");
                            buffer.append(item.getTitle());
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // buffer still starts with its one-character prefix, so substring(1) leaves a
                    // leading comma, for example ",01,15". The Sure handler strips it before
                    // saving.
                    if (buffer.length() > 0) {
                        eventItem.setExt(buffer.substring(1));
                    } else {
                        eventItem.setExt("01");
                    }

                    buffer = new StringBuffer("每");
                    nMonth = Integer.valueOf(months.get(monthCycle.getCurrentItem()));
                    buffer.append(nMonth == 1 ? "" : nMonth + "个");
                    buffer.append("月 ");
                    if (eventItem.getExt().length() > 0) {
                        buffer.append(eventItem.getExt());
                        buffer.append("日");
                    }

                    txtRepeatTips.setText(buffer.toString());
                } else if (radioId == R.id.everyYear) {
                    dayCycleLayout.setVisibility(View.GONE);
                    weekCycleLayout.setVisibility(View.GONE);
                    monthCycleLayout.setVisibility(View.GONE);
                    yearCycleLayout.setVisibility(View.VISIBLE);
                    noCycleLayout.setVisibility(View.GONE);

                    sUnit = "y";
                    eventItem.setUnit(sUnit);


                    // The yearly wheels come from yExt when it is set, with a missing month or day
                    // part taken as 1. Otherwise they come from the event's 0-based month plus 1
                    // and its day, with at least day 1.
                    if (yExt != null && yExt.length() > 0) {
                        String[] arr = yExt.split("\\,");
                        int nMonth = 1;
                        if (arr.length > 0 && arr[0].length() > 0) nMonth = Integer.valueOf(arr[0]);

                        int nDay = 1;
                        if (arr.length > 1 && arr[1].length() > 0) nDay = Integer.valueOf(arr[1]);

                        yearMonth.setCurrentItem(nMonth - 1);
                        yearDay.setCurrentItem(nDay - 1);
                    } else {
                        int nMonth = eventItem.getMonth() + 1;
                        int nDaySelected = eventItem.getDay();
                        if (nDaySelected < 1) nDaySelected = 1;

                        yearMonth.setCurrentItem(nMonth - 1);
                        yearDay.setCurrentItem(nDaySelected - 1);
                    }

                    int nMonth = yearMonth.getCurrentItem();
                    String sMonth = months.get(nMonth);

                    int nDay = yearDay.getCurrentItem();
                    String sDay = days.get(nDay);

                    // Yearly repeats always use cycle 1 and a padded ext such as "03,09".
                    eventItem.setCycle(1);
                    eventItem.setExt(sMonth + "," + sDay);

                    buffer.append("年");
                    buffer.append(sMonth);
                    buffer.append("月");
                    buffer.append(sDay);
                    buffer.append("日");
                    txtRepeatTips.setText(buffer.toString());
                } else {
                    dayCycleLayout.setVisibility(View.GONE);
                    weekCycleLayout.setVisibility(View.GONE);
                    monthCycleLayout.setVisibility(View.GONE);
                    yearCycleLayout.setVisibility(View.GONE);
                    noCycleLayout.setVisibility(View.VISIBLE);

                    // "o" marks no repeat.
                    sUnit = "o";
                    eventItem.setUnit(sUnit);
                    txtRepeatTips.setText(getString(R.string.every_no));
                }

            }
        };

        everyDay.setOnClickListener(repeatClickListener);
        everyWeek.setOnClickListener(repeatClickListener);
        everyMonth.setOnClickListener(repeatClickListener);
        everyYear.setOnClickListener(repeatClickListener);
        noRepeat.setOnClickListener(repeatClickListener);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the main repeat label from the event as the popup left it; the event
                // itself was already changed by the controls.
                StringBuffer buffer = new StringBuffer("每");
                int nCycle = eventItem.getCycle();

                if (eventItem.getUnit().equalsIgnoreCase("d")) {
                    buffer.append(nCycle == 1 ? "" : nCycle);
                    buffer.append("天提醒一次");
                } else if (eventItem.getUnit().equalsIgnoreCase("w")) {
                    // The weekly ext must be a digit from 0 to 6, because it indexes weekDays.
                    int nWeek = Integer.valueOf(eventItem.getExt());
                    buffer.append(nCycle == 1 ? "" : nCycle);
                    buffer.append("周的周");
                    buffer.append(weekDays[nWeek]);
                    buffer.append("提醒");
                } else if (eventItem.getUnit().equalsIgnoreCase("m")) {
                    String sExt = eventItem.getExt();
                    // Drops the leading comma that the everyMonth branch leaves, and stores the
                    // trimmed ext.
                    if (sExt.startsWith(",")) sExt = sExt.substring(1);
                    eventItem.setExt(sExt);
                    buffer.append(nCycle == 1 ? "" : nCycle + "个");
                    buffer.append("月");
                    buffer.append(sExt);
                    buffer.append("日提醒");
                } else if (eventItem.getUnit().equalsIgnoreCase("y")) {
                    // The yearly ext "MM,DD" becomes month and day text, with day 1 when the day
                    // part is missing.
                    String[] arr = eventItem.getExt().split("\\,");
                    if (arr.length > 0) {
                        buffer.append("年");
                        buffer.append(arr[0]);
                        buffer.append("月");
                    }

                    if (arr.length > 1) {
                        buffer.append(arr[1]);
                        buffer.append("日");
                    } else {
                        buffer.append(1);
                        buffer.append("日");
                    }

                    buffer.append("提醒");
                } else {
                    buffer = new StringBuffer(getString(R.string.every_no));
                }

                txtRepeat.setText(buffer.toString());
                closePopupWindow();
            }
        });
    }

    private void requestPermission() {
        // Asks only for the permissions not yet granted. The answer arrives through
        // onRequestPermissionsResult below.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            //没有权限,进行权限请求
            EasyPermissions.requestPermissions(this, "需要获取您的相册、相机使用权限", 0x01, permissions);

        }
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        Toast.makeText(this, "相关权限获取成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        Toast.makeText(this, "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //0正常，1未登录，2不是VIP
    private int checkVip() {
        // The user record is rebuilt from a stored Parcel through UserInfo's CREATOR.
        UserInfo userInfo = UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(this, Constant.USER_INFO));
        String sStat = String.valueOf(PersistenceHelper.getValue(this, Constant.APP_STAT, "debug"));

        int flag = 0;
        if (sStat.equalsIgnoreCase("debug")) {
            return flag;
        }

        if (userInfo == null || userInfo.getUserid() == null || userInfo.getUserid().length() < 1) {
            flag = 1;
        } else {
            if (!userInfo.isVip()) {
                flag = 2;
            }
        }

        return flag;
    }

    /**
     * Runs on the thread that created the activity. A message whose what equals HTTP_REQUEST,
     * which is the code passed to HttpAsyncTask in upload, shows a success toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constant.HTTP_REQUEST) {
                Toast.makeText(EventActivity.this, "上传成功", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Posts the saved event as JSON to the server, but only when a stored user has a user id and
     * Tool.isNetWoring reports a network.
     */
    private void upload(EventItem event) {
        String token = String.valueOf(PersistenceHelper.getValue(EventActivity.this, Constant.TOKEN, ""));
        UserInfo userInfo = UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(this, Constant.USER_INFO));
        // The everyday-remind setting is sent as isfixed, defaulting to "0" when unset.
        String sFixed = String.valueOf(PersistenceHelper.getValue(this, Constant.EVERYDAY_REMIND, "0"));

        if (userInfo != null && userInfo.getUserid() != null && Tool.isNetWoring(this)) {
            // The host name comes from R.string.website.
            String url = "https://" + getString(R.string.website) + "/index/meitu/saveOneItem";

            JSONObject obj = new JSONObject();
            try {
                obj.put("uname", userInfo.getUserid());
                obj.put("nickname", userInfo.getNickName());
                obj.put("isfixed", sFixed);
                obj.put("model", Tool.DeviceInfo);
                // The event travels under "data" in the form that its toJSON returns. The token is
                // added only when it is longer than one character.
                obj.put("data", event.toJSON());
                if (token.length() > 1)obj.put("token", token);

                HttpAsyncTask asyncTask = new HttpAsyncTask(handler, Constant.HTTP_REQUEST);
                // Sends the URL and the JSON body in the background; the handler shows the toast
                // when the matching message arrives.
                asyncTask.execute(url, obj.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
