/*
 * Shows the signed-in user's profile and sends edits to the server. Each resume re-reads the
 * access token from the "xers" preferences and calls getData, which fills the nickname, gender,
 * phone, WeChat and avatar views and records the gender and binding state. Avatar, gender and
 * nickname edits all end in uploadData, which posts the whole profile from the shared fields
 * mNikename, imgUrl and genderSix. The avatar path runs from the choice popup to a PermissionGen
 * request, then to LQRPhotoSelectUtils via onActivityResult, then to uploadFile and finally
 * uploadData. WeChat binding asks UMShareAPI for the user's platform info and posts it to the
 * bindWx endpoint.
 */
package com.ixterix.read.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ixterix.read.R;
import com.ixterix.read.utils.HttpUtils;
import com.ixterix.read.utils.LQRPhotoSelectUtils;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.weight.GenderPopupWindow;
import com.ixterix.read.weight.LoadingDialog;
import com.ixterix.read.weight.MyPopupWindow;
import com.ixterix.read.widget.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Request;

import org.json.JSONObject;

public class MyDataActivity extends Activity implements View.OnClickListener {
private LinearLayout head_portrait_set,gender_set,personal_information_username;
private ProgressDialog progDialog;
private RoundImageView head_img;
private ImageView my_data_banck;
private SharedPreferences spf;
private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
private TextView nickname_tv,mydata_gender_tv;
private String accessToken,mNikename,imgUrl,wxUnionId,coin,coupons,phone;
/**
 * Set to the current instance in onCreate so other code can reach this screen statically.
 */
public static MyDataActivity instance;
File tempFile;
/**
 * Gender code used by uploadData: 1 for "男", 0 for "女", and -1 when unknown, which is sent as a
 * null sex.
 */
private  int genderSix = -1;
private TextView load_tv,mydata_binding;
private LoadingDialog dialog;
    private TextView mWechat;
    /**
     * Filled by the WeChat authorization callback in onComplete (openid, nickname, sex,
     * headimgurl, language, city, country, province) before they are posted to bindWx.
     */
    String openid;
    String nickname;
    String unionid;
    String headimgurl;
    String language;
    String city;
    String country;
    String province;
    String  sex;
    String access_token;
    String  refresh_token;
    String expires_in;
@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        // 沉浸式状态栏
        SystemBarUtils.transparentStatusBar(this);
    spf = getSharedPreferences("xers",Context.MODE_PRIVATE);
    // A missing token yields the literal string "null", which getData and the upload calls then
    // send as the token.
    accessToken=spf.getString("accessToken","null");
        setContentView(R.layout.activity_my_data);
    dialog = new LoadingDialog(this);
    dialog.setOnOutSide(true);
        // Views must be bound before init and before any callback writes to them; init creates the
        // photo helper that the avatar clicks and onActivityResult depend on.
        initView();
    init();
}

    private void init() {
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                // The helper hands back the cropped or captured file; its path is kept in
                // tempFile, which uploadFile reads.
                tempFile = new File(""+outputFile.toString());
                uploadFile();//上传头像
            }
        }, true);
    }

    /**
     * Lazily creates a single non-cancelable spinner and reuses it, only replacing its message on
     * each call.
     */
    public  void showPopup(String msg) {
        if(progDialog == null){
            progDialog = new ProgressDialog(this);
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
        }
        progDialog.setMessage(msg);
        progDialog.show();
    }
    public  void dismissPopup(){
        if(progDialog != null){
            progDialog.dismiss();
        }
    }


    private void initView() {
    head_portrait_set= (LinearLayout) findViewById(R.id.head_portrait_set);
        personal_information_username= (LinearLayout) findViewById(R.id.personal_information_username);
        gender_set= (LinearLayout) findViewById(R.id.gender_set);
        nickname_tv= (TextView) findViewById(R.id.nickname_tv);
    mydata_gender_tv= (TextView) findViewById(R.id.mydata_gender_tv);
    mydata_binding= (TextView) findViewById(R.id.mydata_binding);
    head_img= (RoundImageView) findViewById(R.id.head_img);
    my_data_banck= (ImageView) findViewById(R.id.my_data_banck);
    load_tv= (TextView) findViewById(R.id.load_tv);
    mWechat = (TextView) findViewById(R.id.wechat_binding);
    head_portrait_set.setOnClickListener(this);
        personal_information_username.setOnClickListener(this);
    my_data_banck.setOnClickListener(this);
    gender_set.setOnClickListener(this);
        mWechat.setOnClickListener(this);
    mydata_binding.setOnClickListener(this);
    load_tv.setOnClickListener(this);
}

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the token again on every resume, so a token saved while another screen (such as
        // LoginActivity from the phone row) was in front is used for the refresh.
        spf = getSharedPreferences("xers",Context.MODE_PRIVATE);
        accessToken=spf.getString("accessToken","null");
        getData();

    }

    public void getData(){
    // The token is concatenated into the query string as is.
    String url="https://m.api.reader.example/mobile/auth/user/getUserInfo?accessToken="+accessToken;
        OkHttpUrls.getAsync(url,new OkHttpUrls.DataCallBack(){
        @Override
        public void requestFailure(Request request, IOException e) {
            LogUtils.d(request);
        }
        @Override
        public void requestSuccess(String result) throws Exception {
            Log.i("TAG","getData成功="+result);
            JSONObject jsonObject=new JSONObject(result);
            // Only code "200" updates the screen; any other code leaves the views unchanged.
            // getString throws if any key read below is missing, so the server must send all of
            // them.
            if ("200".equals(jsonObject.getString("code"))){
                String data = jsonObject.getString("data");
                JSONObject json=new JSONObject(data);
                String headImgurl = json.getString("headImgurl");
                phone =json.getString("phone");
                String nickName = json.getString("nickName");
                String sex = json.getString("sex");
                // For example, sex "1" gives 1, "0" gives 0, and "2" or "" gives -1, which
                // uploadData later sends as null.
                genderSix = "1".equals(sex) ? 1 : "0".equals(sex) ? 0 : -1;
                json.getString("language");
                json.getString("userId");
                wxUnionId = json.getString("wxUnionId");
                 coin = json.getString("coin");
                 coupons = json.getString("coupons");
                nickname_tv.setText(nickName);
                // Any value other than "1" or "0" leaves the gender label as it was.
                if ("1".equals(sex)){
                    mydata_gender_tv.setText("男");
                }else if ("0".equals(sex)){
                    mydata_gender_tv.setText("女");
                }
                // An empty string or the text "null" both count as unbound. A bound account
                // disables the row so a second binding cannot start from it.
                if(!"".equals(wxUnionId)&&!"null".equals(wxUnionId)){
                    mWechat.setText("已绑定");
                    mWechat.setClickable(false);

                }else {
                    mWechat.setClickable(true);
                }
                // The same empty-or-"null" rule decides whether the phone row still opens
                // LoginActivity.
                if(!"".equals(phone)&&!"null".equals(phone)){
                    mydata_binding.setText(phone);
                    mydata_binding.setClickable(false);
                }else {
                    mydata_binding.setClickable(true);
                }
                Glide.with(MyDataActivity.this).load(headImgurl).asBitmap().into(head_img);
            }
        }
    });
}

    @Override
    public void onClick(View v) {
        // Each profile row opens its own editor. The phone row opens the login screen and the
        // WeChat row starts authorization.
        switch (v.getId()){
            case R.id.my_data_banck:
                finish();//返回
                break;
            case R.id.head_portrait_set://头像修改
                showimgPop();
                break;
            case R.id.gender_set://性别修改
                showgenderPop();
                break;
            case R.id.personal_information_username://昵称修改
                showNikeNamePop();
                break;
            case R.id.mydata_binding://绑定号码
                Intent intent_mobile=new Intent(MyDataActivity.this,LoginActivity.class);
                startActivity(intent_mobile);
                break;
            case R.id.wechat_binding://绑定微信
                authorization(SHARE_MEDIA.WEIXIN);
                // The loading dialog is shown right after authorization is requested; the
                // listener's onStart, onComplete and bindWx failure callbacks dismiss it.
                dialog.show();
                break;
            default:
                break;
        }
    }


private void authorization( SHARE_MEDIA platform){
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d("TAG", "onStart 授权开始");
            dialog.dismiss();

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d("TAG", "onComplete 授权完成");
            dialog.dismiss();
            // Keys are those of the Umeng user-info map. The unionid read here is a local and goes
            // into the bindWx params.
            String uid = data.get("uid");
            openid = data.get("openid");
            String unionid = data.get("unionid");
            String access_token = data.get("access_token");
            String refresh_token = data.get("refresh_token");
            String expires_in = data.get("expires_in");
            nickname = data.get("name");
            sex = data.get("gender");
            headimgurl = data.get("iconurl");
            language = data.get("language");
            city = data.get("city");
            country = data.get("country");
            province = data.get("province");

            // A HashMap is used so values the platform did not return can be put as null.
            Map<String, String> params = new HashMap<>();
            params.put("openid", openid);
            params.put("nickname", nickname);
            params.put("unionid", unionid);
            params.put("headimgurl",headimgurl);
            params.put("language",language);
            params.put("city", city);
            params.put("country", country);
            params.put("province", province);
            params.put("sex",sex);
            params.put("accessToken",accessToken);
            String url="https://m.api.reader.example/mobile/auth/user/bindWx";
            OkHttpUrls.postAsync(url, params, new OkHttpUrls.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtils.d(request);
                    dialog.dismiss();
                    }
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        Log.d("TAG","绑定成功="+result);
                        JSONObject jsonObject=new JSONObject(result);
                        // Success is shown only when code is "200" and data is false; a response
                        // without code shows its errorMsg instead.
                        if (jsonObject.has("code")){
                            if("200".equals(jsonObject.getString("code"))){
                                boolean data = jsonObject.getBoolean("data");
                                if (data==false){
                                    dialog.dismiss();
                                    ToastUtils.show("绑定成功");
                                    mWechat.setText("已绑定");
                                    mWechat.setClickable(false);
                                }
                            }
                        }else {
                            dialog.dismiss();
                            ToastUtils.show(jsonObject.getString("errorMsg"));
                        }
                    }
                });
            }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.d("TAG", "onError 授权失败");
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.d("TAG", "onCancel 授权取消");
        }
    };
    // Umeng runs the platform login and user-info request and reports the result through
    // umAuthListener.
    UMShareAPI.get(this).getPlatformInfo(this, platform, umAuthListener);

}


    private void uploadFile() {
    // The multipart request carries the token as a form field and the image under the part name
    // "file".
    HashMap<String, String> params = new HashMap<>();
    params.put("accessToken",accessToken);
    HashMap<String, Object> files = new HashMap<>();
    files.put("file",new File(""+tempFile));
    Log.e("TAG","tempFile="+tempFile);
        // The spinner is shown before the request; every callback except onProgress dismisses it.
        showPopup("正在上传");
    HttpUtils.uploadFilepicture(MyDataActivity.class, "https://m.api.reader.example/mobile/auth/file/uploadFile", params, files, new HttpUtils.OnRequestCallback() {
        @Override
        public void onStart() {
            MyDataActivity.this.dismissPopup();
            Log.i("TAG", "上传失败");
        }

        @Override
        public void onSuccess(JSONObject result) {
            MyDataActivity.this.dismissPopup();
            Log.i("TAG", "onSuccess()result=" + result);
            // On success, data holds the stored image URL. It is shown in the avatar at once and
            // then saved to the profile by uploadData.
            if (result.has("data")) {
                try {
                    imgUrl= result.getString("data");
                    //照片加载.........
                    Glide.with(MyDataActivity.this).load(imgUrl).asBitmap().into(head_img);
                    uploadData();//把图片的网址上传接口
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Without data the server is expected to send errorMsg; a missing key is
                    // caught and only printed.
                    ToastUtils.show(result.getString("errorMsg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(int error, String msg) {
            MyDataActivity.this.dismissPopup();
            Toast.makeText(MyDataActivity.this, "上传照片失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgress(String cur, String all) {
            Log.i("TAG", "onProgress()cur=" + cur);
            Log.i("TAG", "onProgress()all=" + all);
        }
    });
}


    /**
     * Posts the full profile on every edit, not just the changed field: nickname from mNikename
     * (set only by the nickname popup, so null until then), avatar from imgUrl (set only after an
     * upload), sex from genderSix with -1 mapped to null. For example, genderSix 0 sends sex "0".
     */
    private void uploadData() {
        Map<String,String> params=new HashMap<String,String>();
        params.put("nickName",mNikename);
        params.put("headImage",imgUrl);
        params.put("sex",genderSix < 0 ? null : ""+genderSix);
        params.put("accessToken",accessToken);
        String url="https://m.api.reader.example/mobile/auth/user/update";
        OkHttpUrls.postAsync(url, params, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG","我的数据失败==》"+request);
            }
            @Override
            public void requestSuccess(String result) throws Exception {
                Log.e("TAG","uploadData=="+result);
                JSONObject jsonObject=new JSONObject(result);
                // The reply is shown as msg when present, otherwise as errorMsg; getString throws
                // if neither key exists.
                if (jsonObject.has("msg")){
                    ToastUtils.show(jsonObject.getString("msg"));
                }else {
                    ToastUtils.show(jsonObject.getString("errorMsg"));
                }
            }
        });
    }



    /**
     * Gallery uses request code 10002 and needs storage permissions; camera uses 10001 and also
     * needs CAMERA. These codes must match the annotated handlers below.
     */
    private void showimgPop() {
    MyPopupWindow.showTakeAndPhoto(this, new MyPopupWindow.onPhotoClickListener() {
        @Override
        public void photo() {//打开相册
            PermissionGen.needPermission(MyDataActivity.this, 10002, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }

        @Override
        public void take() {//打开相机
            PermissionGen.with(MyDataActivity.this)
                    .addRequestCode(10001)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .request();
        }

        @Override
        public void cancel() {
            ToastUtils.show("取消");
        }
    });
}

    /**
     * PermissionGen calls these methods by request code once the result is forwarded from
     * onRequestPermissionsResult.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        mLqrPhotoSelectUtils.takePhoto();
    }
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }
    /**
     * A denial of either request shows the same settings dialog.
     */
    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        showDialog();
    }
    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Without this forwarding none of the annotated success or fail methods would run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes camera or gallery results to the helper, which then calls onFinish registered in
        // init.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Explains why the camera and storage permissions are needed; the positive button opens the
     * system settings screen for this package through an action-string intent.
     */
    public void showDialog(){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setIcon(android.R.drawable.ic_dialog_alert);
        normalDialog.setTitle("权限申请");
        normalDialog.setMessage("在设置-应用-掌上阅读-权限 中开启相机、存储权限，才能正常使用拍照或图片选择功能");
        normalDialog.setPositiveButton("去设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent localIntent = new Intent(
                                "android.settings.action.MANAGE_WRITE_SETTINGS");
                        localIntent.setData(Uri.parse("package:"
                                + getPackageName()));
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(localIntent);
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.create().show();
    }
    private void showgenderPop() {
    GenderPopupWindow.showTakeAndPhoto(this, new GenderPopupWindow.onPhotoClickListener() {
        @Override
        public void man() {
            // Each choice updates the label and genderSix first, so uploadData sends the new value
            // at once.
            mydata_gender_tv.setText("男");
            genderSix=1;
            uploadData();
        }
        @Override
        public void woman() {
            mydata_gender_tv.setText("女");
            genderSix=0;
            uploadData();

        }
        @Override
        public void gendercancel() {
            ToastUtils.show("取消");
        }
    });
}

    /**
     * Nickname editor in a focusable popup; the window is dimmed to 0.5 alpha here and restored to
     * 1 by poponDismissListener on any dismissal.
     */
    private void showNikeNamePop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_change_nickname, null);
        final PopupWindow mPopWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //设置背景半透明
        backgroundAlpha(0.5f);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mPopWindow.setContentView(view);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // A background drawable is set so outside touches and the back key can dismiss the popup
        // on older platform versions.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setAnimationStyle(R.style.take_photo_anim);
        mPopWindow.showAtLocation(LayoutInflater.from(this).inflate(R.layout.pop_change_nickname, null),
                Gravity.CENTER, 0, 0);
        final EditText nikename_input = (EditText) view.findViewById(R.id.nikename_input);
        TextView pop_cancel = (TextView) view.findViewById(R.id.pop_cancel);
        TextView pop_submit = (TextView) view.findViewById(R.id.pop_submit);
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        pop_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken as entered, so an empty field sends an empty nickname.
                mNikename=nikename_input.getText().toString();
                nickname_tv.setText(mNikename);
                uploadData();
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setOnDismissListener(new poponDismissListener()); }
    /**
     * Restores full window opacity whether the popup closed by cancel, submit or an outside touch.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener
    { @Override
    public void onDismiss() {
        backgroundAlpha(1f); } }

    /**
     * Changes the alpha of the whole activity window to dim or undim it behind a popup.
     */
    public void backgroundAlpha(float bgAlpha)
{ WindowManager.LayoutParams lp = getWindow().getAttributes(); lp.alpha = bgAlpha;
    getWindow().setAttributes(lp); }


    }
