/*
 * Lock screen that asks for the app password before opening MainActivity. When input finishes, the
 * entered text is compared with the password stored under Constant.SYS_PASSWORD. A mismatch shakes
 * the field and clears it. A match starts MainActivity and clears the field later, because this
 * activity stays on the back stack.
 */
package com.belrinor.remind;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.ShakeHelper;
import com.belrinor.remind.view.InputEditViewLayout;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ProtectActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    private String[] permissions = {Manifest.permission.VIBRATE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_protect);

        final InputEditViewLayout inputEditView = findViewById(R.id.inputEditView);

        inputEditView.setOnInputPassworEditListener(new InputEditViewLayout.OnInputPassworEditListener() {
            @Override
            public void onFinishInput() {
                // onFinishInput is the only path out of this screen. Either branch ends by
                // clearing the field, so the next attempt starts empty.
                if(!check(inputEditView.getText().toString())){
                    new ShakeHelper(ProtectActivity.this).shake(inputEditView);
                    // Clearing waits 500 ms, which lets the shake play while the wrong input is
                    // still visible.
                    new Handler().postDelayed(new Runnable(){
                        public void run(){
                            inputEditView.cleanData();
                        }
                    }, 500);
                }
                else{

                    Intent intent = new Intent(ProtectActivity.this, MainActivity.class);
                    startActivity(intent);
                    // This activity is not finished after startActivity, so the field is cleared
                    // after 1000 ms. Returning with back then shows an empty field instead of the
                    // accepted password.
                    new Handler().postDelayed(new Runnable(){
                        public void run(){
                            inputEditView.cleanData();
                        }
                    }, 1000);

                }
            }
        });
    }
    /**
     * Comparison ignores case, and an empty stored password accepts any input. For example, stored
     * "abcd" accepts "ABCD", and stored "" accepts "12".
     */
    private boolean check(String in){
        String password = String.valueOf(PersistenceHelper.getValue(this, Constant.SYS_PASSWORD, ""));
        return password == null || password.length() == 0 || password.equalsIgnoreCase(in);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getPermission(){
        if(!EasyPermissions.hasPermissions(this, permissions))
            EasyPermissions.requestPermissions(this, "需要获取震动使用权限", 1, permissions);
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {


    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        Toast.makeText(this, "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
