/*
 * Shows the signed-in user's feedback history from the server and lets them open one entry in a
 * bottom popup to read its content and the reply. On each onResume the screen asks for storage and
 * network-state permissions, then posts the stored user id as JSON to the feedbacks endpoint
 * through HttpAsyncTask. The shared handler parses the returned JSON array into feedbackItems,
 * which is the same list the adapter is bound to, and then switches between the empty view and the
 * data view. Tapping a row opens the popup; if that item is flagged unread, a state update for its
 * id is sent and the local flag is cleared. List positions, the popup and the update call all
 * index into that one list.
 */
package com.belrinor.remind;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.belrinor.remind.adapter.FeedbackAdapter;
import com.belrinor.remind.entry.FeedbackItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.HttpAsyncTask;
import com.belrinor.remind.utils.PersistenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class FeedbackActivity extends BaseActivity implements  View.OnClickListener,EasyPermissions.PermissionCallbacks {
    private static String TAG = FeedbackActivity.class.getName();
    private LinearLayoutCompat nodata, dataArea;
    private View rootView;
    private TextView txtState, txtFeedbackCnt;
    private FeedbackAdapter adapter;
    private PopupWindow popWindow;
    /**
     * Checked and, if any are missing, requested through EasyPermissions each time the screen
     * resumes, under request code 1.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE};

    /**
     * Handed to the adapter by reference and refilled in place, with notifyDataSetChanged
     * afterwards; assigning a new list here would leave the ListView showing the old one.
     */
    private ArrayList<FeedbackItem> feedbackItems= new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_feedback);
        CardView cdv = findViewById(R.id.btnBack);
        cdv.setOnClickListener(this);
        cdv= findViewById(R.id.btnAdd);
        cdv.setOnClickListener(this);
        nodata=findViewById(R.id.nodata);
        dataArea=findViewById(R.id.dataArea);
        ListView feedbacks=findViewById(R.id.feedbacks);
        txtFeedbackCnt=findViewById(R.id.txtFeedbackCnt);
        // The adapter shares feedbackItems, so changes made by the handler show up once it is
        // notified.
        adapter = new FeedbackAdapter(this,R.layout.item_feedback,feedbackItems);
        feedbacks.setAdapter(adapter);
        feedbacks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as a direct index into feedbackItems; no header views are
                // added to this ListView.
                showPopupWindow(position);
            }
        });
    }

    /**
     * Picks the visible container from the list size. For example, 3 items show dataArea with a
     * count text naming 3; 0 items show nodata and hide dataArea.
     */
    private void showFeedbacks(){
        if(feedbackItems.size()>0){
            nodata.setVisibility(View.GONE);
            dataArea.setVisibility(View.VISIBLE);
            txtFeedbackCnt.setText("以上是最近"+feedbackItems.size()+"条反馈记录");
        }else{
            nodata.setVisibility(View.VISIBLE);
            dataArea.setVisibility(View.GONE);
        }
    }


    private void initFeedbacks(){
        JSONObject jsonObject;
        // User info is rebuilt from the persisted parcel. A null user, a null id or an empty id
        // stops here with a login toast, before any network call.
        UserInfo userinfo = UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(this, Constant.USER_INFO));

        if(userinfo==null||userinfo.getUserid()==null||userinfo.getUserid().length()<1){
            Toast.makeText(this,"请先登陆才能浏览反馈记录",Toast.LENGTH_LONG).show();
            return;
        }
        // The host name comes from a string resource, so the endpoint follows whatever
        // R.string.website holds.
        String url="https://"+getString(R.string.website)+"/index/meitu/feedbacks";

        try{
            jsonObject=new JSONObject();
            jsonObject.put("uname",userinfo.getUserid());
            // The response arrives later in the handler, tagged HTTP_REQUEST, so feedbackItems is
            // not yet filled when this method returns.
            HttpAsyncTask httpAsyncTask=new HttpAsyncTask(handler,Constant.HTTP_REQUEST);
            httpAsyncTask.execute(url, jsonObject.toString());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Created with no Looper argument while the activity is constructed, so messages run on the
     * main thread and may touch views and the adapter. It also receives the HTTP_UPDATE replies
     * from updateFeedbackState, but it only acts on HTTP_REQUEST.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what==Constant.HTTP_REQUEST){
                // A null obj becomes the text "null", which JSONArray rejects, so that case lands
                // in the catch and the list stays as it was.
                String jsonStr=String.valueOf(msg.obj);
                try{
                    JSONArray jsonArray=new JSONArray(jsonStr);
                    Log.i(TAG,"jsonArray length=="+jsonArray.length());
                    // An empty array leaves the previous entries and views unchanged.
                    if(jsonArray.length()>0){
                        // The list is cleared before it is refilled, so the fetch repeated on
                        // every resume replaces the entries instead of appending duplicates.
                        feedbackItems.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObj=jsonArray.getJSONObject(i);
                            // A missing state defaults to 0. Any positive value marks the item
                            // unread, so 1 gives true and 0 gives false.
                            int state=jsonObj.optInt("state",0);
                            boolean unread=state>0;
                            FeedbackItem feedbackItem=new FeedbackItem();
                            feedbackItem.setId(jsonObj.optInt("id"));
                            feedbackItem.setContent(jsonObj.optString("content",""));
                            feedbackItem.setReply(jsonObj.optString("reply",""));
                            feedbackItem.setInTime(jsonObj.optString("intime",""));
                            feedbackItem.setState(unread);
                            feedbackItems.add(feedbackItem);
                        }
                        if(feedbackItems.size()>0){
                            // The adapter is notified before the containers are toggled, so the
                            // data area is filled when it becomes visible.
                            adapter.notifyDataSetChanged();
                            showFeedbacks();
                        }

                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

    };
    @Override
    protected void onResume() {
        super.onResume();
        // The permission prompt is not awaited; the fetch below starts whether or not the
        // permissions are granted.
        requestPermission();
        // The list is fetched again on every resume, so coming back from FeedbackAddActivity
        // reloads it with the new entry.
        initFeedbacks();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // btnCancel lives in the popup layout; its clicks reach this method because
        // showPopupWindow registers this activity as its listener.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnCancel:
                closePopupWindow();
                break;
            case R.id.btnAdd:
                gotoAddFeedback();
            default:
                break;
        }
    }

    private void gotoAddFeedback(){
        Intent intent=new Intent(this,FeedbackAddActivity.class);
        startActivity(intent);
    }
    /**
     * Inflates the given layout into a full-screen popup at the bottom of the decor view and keeps
     * it in popWindow so closePopupWindow can dismiss it. It also dims the activity window, and
     * the dismiss listener undoes the dimming. It returns the inflated view for the caller to
     * fill.
     */
    private View popUpWindow(int layId) {
        //获取窗口布局
        View viewInPopWindow= LayoutInflater.from(this).inflate(layId, null);
        //创建点击外边关闭的PopupWindow，PopupWindow需要自己写关闭代码，点外边默认不关闭
        popWindow = new PopupWindow(viewInPopWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出关闭动画
        popWindow.setAnimationStyle(R.style.Popupwindow);
        popWindow.setClippingEnabled(true);
        //设置关闭PopupWindow后，恢复窗口透明度
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // Reverses maskView(0.5f) by restoring full alpha and clearing the dim flag,
                // however the popup was dismissed.
                layoutParams.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(layoutParams);
            }
        });
        //设置点击外边关闭PopupWindow
        popWindow.setOutsideTouchable(true);
        //设置PopupWindow弹出键盘时调整布局大小
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置PopupWindow获取焦点，不然点击文本框没法弹出键盘
        popWindow.setFocusable(true);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        //背景变暗
        maskView(0.5f);
        return viewInPopWindow;
    }

    /**
     * 设置窗口背景透明度
     *
     * @param alpha
     */
    private void maskView(float alpha) {
        // An alpha of exactly 1 clears the dim flag; any other value sets it. For example, 0.5
        // gives a half-transparent window with dimming behind it.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        if (alpha == 1f) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(layoutParams);
    }


    private void closePopupWindow() {
        // Does nothing if no popup has been created yet or if it is already dismissed.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }

    }



    /**
     * key is a position in feedbackItems. The popup shows that item's content and reply, and the
     * cancel icon dismisses it through onClick.
     */
    private void showPopupWindow(int key) {
        AppCompatImageView cancel;
        TextView content,reply;
        //获取窗口布局
        View viewInPopWindow = popUpWindow(R.layout.popup_feedback);
        cancel = viewInPopWindow.findViewById(R.id.btnCancel);
        content = viewInPopWindow.findViewById(R.id.content);
        reply = viewInPopWindow.findViewById(R.id.reply);
        content.setText(feedbackItems.get(key).getContent());
        reply.setText(feedbackItems.get(key).getReply());
        cancel.setOnClickListener(this);
        // Only unread items trigger the server update, and the local flag is cleared at once, so
        // opening the same item again does not send the update a second time.
        if(feedbackItems.get(key).state()){
            updateFeedbackState(key);
            feedbackItems.get(key).setState(false);
        }

    }
    /**
     * 更新反馈记录
     * @param key
     */
    private void updateFeedbackState(int key){
        // The feedback id is sent as the fid query parameter, with no JSON body argument.
        String url="https://"+getString(R.string.website)+"/index/meitu/updateFeedbackState?"+"fid="+feedbackItems.get(key).getId();
        Log.i(TAG,"url="+url);
        // The reply comes back tagged HTTP_UPDATE, which the shared handler does not act on.
        HttpAsyncTask httpAsyncTask=new HttpAsyncTask(handler,Constant.HTTP_UPDATE);
        httpAsyncTask.execute(url);

    }


    /**
     * Prompts only when at least one permission is missing. The outcome comes back through
     * onRequestPermissionsResult to the granted and denied callbacks.
     */
    private void requestPermission() {
        if ( 
                !EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "需要获取您的网络使用权限", 1, permissions);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "相关权限获取成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what makes it call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
