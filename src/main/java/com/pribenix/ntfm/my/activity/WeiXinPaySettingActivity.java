/*
 * Collects a WeChat nickname and a cropped QR-code image, and switches between an input mode and a
 * display mode held in isInputing. Tapping the code area opens an image picker, crops the chosen
 * image to 300 by 300, and writes the returned bitmap to StorePathConstances.IMAGE_WEIXIN_DEFAULT.
 * The commit button checks the nickname and that this file exists before switching to display
 * mode, which reads the file back. The file is deleted in onDestroy, and the nickname is kept only
 * in memory.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.common.util.BitmapUtil;
import com.pribenix.ntfm.common.util.StorePathConstances;

import java.io.File;

/**
 * <p>
 * 设置微信支付
 */
public class WeiXinPaySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True means input mode, with the editor and picker shown. False means display mode, with the
     * saved nickname and image shown. onCreate starts it as true.
     */
    boolean isInputing;

    public static final String RETURN_EXTRA = "result";
    /**
     * method description:    微信昵称
     */
    private AppCompatEditText edWeiXinNikeName;
    private AppCompatTextView tvWeiXinNikeName;

    /**
     * method description:    获取微信收款图片控件界面
     */
    private LinearLayout mWeiXinCodeInputView;
    private AppCompatButton btnCommit;
    private ImageView ivWeiXinCode;
    private String mWeiXinNikeName;

    public static final int FROM_PHOTO = 1001;
    /**
     * Equals 1002, so onActivityResult can tell the crop result from the pick result (1001).
     */
    public static final int FROM_CUT = FROM_PHOTO + 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixinpay_setting);
        isInputing = true;
        initViews();
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the saved code image when the screen closes, so a later visit starts without one
        // and checkInputInfo asks for a new upload.
        File file = new File(StorePathConstances.IMAGE_WEIXIN_DEFAULT);
        if (file.exists()){
            file.delete();
        }
    }

    public void initViews(){

        setTitle("微信钱包");

        mWeiXinCodeInputView = (LinearLayout) findViewById(R.id.ll_get_weixin_code);
        edWeiXinNikeName = (AppCompatEditText) findViewById(R.id.et_input_weixin_nike_name);
        tvWeiXinNikeName = (AppCompatTextView) findViewById(R.id.tv_weixin_nike_name);
        ivWeiXinCode = (ImageView) findViewById(R.id.iv_weixin_code);
        btnCommit = (AppCompatButton) findViewById(R.id.btn_weixin_pay_commit);

        mWeiXinCodeInputView.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    /**
     * method description:  更新界面UI
     */
    private void updateView() {
        // Toggles the two groups of views and the button label. Only display mode loads the saved
        // data, through updateInfo.
        if (isInputing){
            mWeiXinCodeInputView.setVisibility(View.VISIBLE);
            edWeiXinNikeName.setVisibility(View.VISIBLE);
            tvWeiXinNikeName.setVisibility(View.GONE);
            ivWeiXinCode.setVisibility(View.GONE);
            btnCommit.setText("确定");

        }else {
            mWeiXinCodeInputView.setVisibility(View.GONE);
            edWeiXinNikeName.setVisibility(View.GONE);
            tvWeiXinNikeName.setVisibility(View.VISIBLE);
            ivWeiXinCode.setVisibility(View.VISIBLE);
            btnCommit.setText("修改");
            updateInfo();
        }
    }

    private void updateInfo() {
        BitmapUtil bitmapUtil= new BitmapUtil();
        // Reads from the same path that onActivityResult writes to, so the image shown is the last
        // crop saved.
        Bitmap bitmap=bitmapUtil.getLoacalBitmap(StorePathConstances.IMAGE_WEIXIN_DEFAULT);//获得图片
        ivWeiXinCode.setImageBitmap(bitmap);
        tvWeiXinNikeName.setText("微信昵称："+mWeiXinNikeName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked. A null intent or a null Uri leaves everything unchanged.
        if (requestCode == FROM_PHOTO){
            if (data != null){
                Uri selectedImage = data.getData();
                if (selectedImage != null){
                    // Crops to 300 by 300 with request code FROM_CUT, so the cropped result comes
                    // back to the branch below.
                    cropImageUri(selectedImage, 300, 300, FROM_CUT);
                }
            }
        }else if (requestCode == FROM_CUT){
            if (data != null){
                // The crop was requested with return-data true, so the bitmap comes back in the
                // "data" extra rather than as a file.
                Bitmap bitmap = data.getParcelableExtra("data");
                BitmapUtil bitmapUtil= new BitmapUtil();
                StorePathConstances.updataImageHeadName();
                bitmapUtil.writeSdcard(bitmap, StorePathConstances.IMAGE_WEIXIN_DEFAULT);//将图片写入SD卡
            }
        }
    }

    @Override
    protected void onToolbarClose(){
        // In display mode, the toolbar close goes back to input mode instead of closing the
        // screen. This is the only way back to editing, because the commit button does nothing in
        // display mode.
        if (isInputing){
            super.onToolbarClose();
        }else {
            isInputing = true;
            updateView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_get_weixin_code:
                selectWeixinCodePicture();
                break;

            case R.id.btn_weixin_pay_commit:
                if (isInputing){
                    // The nickname is captured before validation, so updateInfo can show it after
                    // the switch.
                    mWeiXinNikeName = edWeiXinNikeName.getText().toString();
                    if (checkInputInfo()){
                        isInputing = false;
                        updateView();
                    }
                }
                break;
        }
    }

    private boolean checkInputInfo() {
        // The nickname is checked first: an empty one shows "昵称不能为空！" even when no image exists. A
        // whitespace-only nickname such as " " passes, because only isEmpty is tested.
        if (mWeiXinNikeName != null && !mWeiXinNikeName.isEmpty()) {
            File file = new File(StorePathConstances.IMAGE_WEIXIN_DEFAULT);
            if (!file.exists()){
                Toast.makeText(this,"请上传微信二维码！",Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else {
            Toast.makeText(this,"昵称不能为空！",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * method description: 选择微信二维码头像
     */
    private void selectWeixinCodePicture() {
        if (!isExitsSdcard()) {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, FROM_PHOTO);//获取图片操作
    }

    public static boolean isExitsSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    /**
     * method description: 裁剪照片
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // Asks for a square crop (aspect 1:1) scaled to outputX by outputY, in JPEG, with face
        // detection off. The result is returned to onActivityResult under requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }
}
