/*
 * Shows the user's profile page, which lists account, cache, update and logout rows and lets the
 * user change the profile photo. The photo path runs from showChooseModelDialog through a
 * PermissionGen request, then the annotated takePhoto or selectPhoto, then LQRPhotoSelectUtils,
 * whose result arrives via onActivityResult and the onFinish callback. From there Luban compresses
 * the image, uploadPhoto posts the file, and saveIcon stores the returned value on the server and
 * in prefs. onResume reloads the avatar and profile text each time the page comes back.
 * getLastVersion and the isUserChecked flag decide whether a "no update" toast is shown.
 */
package com.mibetia.magic.puzzle.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.activity.AboutUsActivity;
import com.mibetia.magic.puzzle.activity.BindPhoneActivity;
import com.mibetia.magic.puzzle.activity.CallbackActivity;
import com.mibetia.magic.puzzle.activity.ChangePwdActivity;
import com.mibetia.magic.puzzle.activity.LoginActivity;
import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.activity.RecordRankActivity;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.base.BaseFragment;
import com.mibetia.magic.puzzle.bean.CheckVersionResp;
import com.mibetia.magic.puzzle.bean.UserInfoResp;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.retrofit.file.UploadFileUtil;
import com.mibetia.magic.puzzle.util.AppInfoUtils;
import com.mibetia.magic.puzzle.util.DialogUtils;
import com.mibetia.magic.puzzle.util.ImageUtil;
import com.mibetia.magic.puzzle.util.LQRPhotoSelectUtils;
import com.mibetia.magic.puzzle.util.PermissionCheckUtil;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.util.UpdateManager;
import com.mibetia.magic.puzzle.view.CircleImageView;
import com.mibetia.magic.puzzle.web.WebThemeActivity;
import com.mibetia.magic.puzzle.web.WebViewSetting;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Both click handling and the network callbacks write into the view fields, so they rely on
 * onCreateView having run first.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView cImgPhoto;
    private TextView tvUsername;
    private TextView tvSchoolName;
    private TextView tvClassName;
    private LinearLayout llPassword;
    private LinearLayout llBindPhone;
    private LinearLayout llToClassmates;
    private LinearLayout llRank;
    private LinearLayout llHelp;
    private LinearLayout llCallback;
    private LinearLayout llAboutUs;

    /**
     * Created in onCreate so it already exists before onActivityResult forwards a camera or album
     * result to it.
     */
    private LQRPhotoSelectUtils photoSelectUtils;
    private WeakReference<MainActivity> reference;
    private static final String FORMAT_YYYYCMMCDD = "yyyy年MM月dd日";
    private static final String FORMAT_MMDD = "MM.dd";


    private LinearLayout llCache;
    private TextView tvCacheSize;
    private LinearLayout llUpdate;
    private TextView tvVersion;
    /**
     * Set only by a tap on the update row and cleared after a successful version check, so an
     * up-to-date result is announced only when the user asked for it.
     */
    private boolean isUserChecked = false;


    private TextView tvLoginOut;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        reference = new WeakReference<>((MainActivity) getActivity());

        // The trailing false is passed to the photo selector's constructor, and onFinish receives
        // the chosen or captured image as both a File and a Uri.
        photoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                // Luban's ignoreBy is in kilobytes, so files under 20 KB are passed through
                // uncompressed, and the output goes to the folder that getPath creates.
                Luban.with(getContext())
                        .load(outputFile)                     // 传入要压缩的图片
                        .ignoreBy(20)                                  // 忽略不压缩图片的大小
                        .setTargetDir(getPath())                        // 设置压缩后文件存储位置
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // Returning false tells Luban not to compress that path, which
                                // applies to empty paths and any path ending in .gif in any letter
                                // case.
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        })                      // 设置压缩规则
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                // 压缩开始前调用，显示 loading
                                DialogUtils.showProgressDialog(getContext(), "压缩中…");
                            }

                            @Override
                            public void onSuccess(File file) {
                                // The "done" message is replaced and closed at once, so the
                                // loading dialog ends here before the upload dialog opens.
                                DialogUtils.showProgressDialog(getContext(), "压缩完成");
                                DialogUtils.dismissProgressDialog();

                                //等比例压缩尺寸
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                // The bitmap is decoded and scaled only to feed the size printout
                                // below, and the file passed to uploadPhoto is Luban's compressed
                                // file.
                                bitmap = ImageUtil.scalingBitmapByMatrix(bitmap, 300, 480);
                                try {
                                    System.out.print(StringUtils.getPrintSize(bitmap.getByteCount()));
                                    System.out.print(StringUtils.getPrintSize(StringUtils.getFileSize(file)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                uploadPhoto(file);
                            }

                            @Override
                            public void onError(Throwable e) {
                                toast("压缩失败");
                                DialogUtils.dismissProgressDialog();
                            }
                        }).launch();
            }
        }, false);
    }

    /**
     * The path sits under external storage root plus qds/image/. mkdirs' boolean result is
     * ignored, so the path is returned even if the folder could not be created.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory() + "/qds/image/";

        File file = new File(path);
        file.mkdirs();
        return path;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing null as the parent means layout params on the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_me, null);

        cImgPhoto = view.findViewById(R.id.me_head_photo);
        tvUsername = view.findViewById(R.id.me_nick_name);
        tvSchoolName = view.findViewById(R.id.me_school_name);
        tvClassName = view.findViewById(R.id.me_class_name);
        llPassword = view.findViewById(R.id.me_password);
        llBindPhone = view.findViewById(R.id.me_bind_phone);
        llToClassmates = view.findViewById(R.id.me_to_classmates);
        llRank = view.findViewById(R.id.me_rank);
        llHelp = view.findViewById(R.id.me_help);
        llCallback = view.findViewById(R.id.me_callback);
        llAboutUs = view.findViewById(R.id.me_aboutus);

        llCache = view.findViewById(R.id.me_cache);
        llUpdate = view.findViewById(R.id.me_update);
        tvCacheSize = view.findViewById(R.id.me_cache_size);
        tvVersion = view.findViewById(R.id.me_version);

        //登出
        tvLoginOut = view.findViewById(R.id.me_login_out);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cImgPhoto.setOnClickListener(this);
        llPassword.setOnClickListener(this);
        llBindPhone.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        llCallback.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);

        llCache.setOnClickListener(this);
        llUpdate.setOnClickListener(this);

        tvLoginOut.setOnClickListener(this);
        llToClassmates.setOnClickListener(this);
        llRank.setOnClickListener(this);

        tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
        tvVersion.setText(AppInfoUtils.getVersionName(getContext()));

        // These three rows are hidden even though listeners are attached above, so their onClick
        // branches are reached only if they are made visible again.
        llBindPhone.setVisibility(View.GONE);
        llToClassmates.setVisibility(View.GONE);
        llCallback.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored photo address is loaded with Glide, and an empty or null value falls back to
        // the bundled default drawable.
        if (!StringUtils.isNullOrEmpty(prefs.getPhoto())) {
            Glide.with(this)
                    .load(prefs.getPhoto())
                    .into(cImgPhoto);
        } else {
            Glide.with(this)
                    .load(R.drawable.tx)
                    .into(cImgPhoto);
        }
        // Runs on every resume, so names and class text refresh after returning from any activity
        // this page started.
        getUserInfo();
    }

    /**
     * PermissionGen finds this method by request code 10001 once all the camera and storage
     * permissions are granted, which is why it can stay private.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        photoSelectUtils.takePhoto();
    }

    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        photoSelectUtils.selectPhoto();
    }

    /**
     * Runs for code 10001 when any requested permission is refused. The application context is
     * used, so the toast does not depend on the fragment still being attached.
     */
    @PermissionFail(requestCode = 10001)
    private void showCameraTip() {
        Toast.makeText(App.getCtx(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @PermissionFail(requestCode = 10002)
    private void showAlbumTip() {
        Toast.makeText(App.getCtx(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Can be called before onCreateView, so the null check skips the refresh until the views
     * exist. Any exception from reading the cache size is only printed.
     */
    public void onMeFragmentShow() {
        if (tvCacheSize == null) return;
        try {
            tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case matches the ids bound in onCreateView, and ids with no case fall into the
        // empty default.
        switch (view.getId()) {
            case R.id.me_head_photo://头像
                showChooseModelDialog(getContext());
                break;
            case R.id.me_password://密码修改
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            case R.id.me_bind_phone://绑定手机
                startActivity(new Intent(getActivity(), BindPhoneActivity.class));
                break;
            case R.id.me_cache://清除缓存
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage("确定清理软件缓存吗?");
                builder.setNegativeButton(R.string.cancel, null);
                // Clearing runs only on the positive button, and then the size label is recomputed
                // so it shows the size after clearing.
                builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    WebViewSetting.clearCache(getContext());
                    tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
                }).show();

                break;
            case R.id.me_update://检查更新
                getLastVersion();
                // The flag is set after the request starts, and the success callback reads it only
                // when a response arrives.
                isUserChecked = true;
                break;
            case R.id.me_callback://意见反馈
                startActivity(new Intent(getActivity(), CallbackActivity.class));
                break;
            case R.id.me_aboutus://关于我们
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.me_login_out://退出本次登录
                // The stored state is marked logged out before LoginActivity starts and the main
                // activity is closed.
                prefs.setUserStateLogout();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                App.getCtx().closeMainActivity();
                App.getCtx().gotoLoginActivity();
                break;
            case R.id.me_to_classmates://致同学
                // The page address is the stored web server base plus a hash route, opened in
                // WebThemeActivity with a toolbar and title.
                String url = prefs.getWebServerUrl() + "/#/ToStudent";
                Intent intent = new Intent(getContext(), WebThemeActivity.class);
                intent.putExtra("KEY_URL", url);
                intent.putExtra("KEY_TOOLBAR", true);
                intent.putExtra("KEY_TITLE", "致同学");
                startActivity(intent);
                break;
            case R.id.me_rank://我的排名
                startActivity(new Intent(getContext(), RecordRankActivity.class));
                break;
            default:
        }
    }

    /**
     * 获取最新版本
     */
    private void getLastVersion() {
        // A new version exists when the installed version code is below the server's number. For
        // example, installed 5 and server 6 shows the dialog, while 6 against 6 counts as up to
        // date.
        RequestUtils.getLastVersion(this, 7, new RequestObserver<CheckVersionResp.ResultBean>(getContext()) {
            @Override
            public void onSuccess(CheckVersionResp.ResultBean resultBean) {
                if (resultBean != null) {
                    if (AppInfoUtils.getVersionCode(getContext()) < resultBean.getNumber()) {
                        // The download address and force flag are written to PermissionCheckUtil's
                        // static fields before the empty-URL check, so they change even when no
                        // dialog follows.
                        PermissionCheckUtil.downloadUrl = resultBean.getUrl();
                        PermissionCheckUtil.isForce = resultBean.isForce();
                        final String url = resultBean.getUrl();
                        final boolean isForce = resultBean.isForce();
                        if (StringUtils.isNullOrEmpty(url)) {
                            // This early return skips the reset of isUserChecked below, so a later
                            // automatic check can still show the up-to-date toast.
                            return;
                        } else {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                            builder.setTitle("版本更新提示");
                            builder.setMessage(resultBean.getContent());

                            if (resultBean.isForce()) {
                                // For a forced update the dialog cannot be dismissed, and the only
                                // way out other than updating is to exit the app.
                                builder.setCancelable(false);
                                builder.setNegativeButton("退出", (dialogInterface, i) -> {
                                    App.getCtx().exit();
                                });
                            } else {
                                builder.setCancelable(true);
                                builder.setNegativeButton(R.string.cancel, null);
                            }

                            builder.setPositiveButton("立刻更新", (dialogInterface, i) -> {
                                // The storage permission check comes before UpdateManager opens
                                // its download dialog, and the same force flag is passed on.
                                PermissionCheckUtil.verifyStoragePermissions(getActivity());
                                new UpdateManager(getActivity(), url).showDownloadDialog(isForce);
                            }).show();
                        }
                    } else {
                        if (isUserChecked) {
                            toast("当前已是最新版!");
                        }
                    }
                    isUserChecked = false;
                } else {
                    // A null result always toasts, whether or not the user asked, and leaves
                    // isUserChecked unchanged.
                    toast("当前已是最新版!");
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                if (errorMsg != null) {
                    toast(errorMsg);
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The request is keyed by the user id stored in prefs. A failure is ignored, so the labels
        // keep whatever text they had before.
        RequestUtils.getUserInfo(this, prefs.getUserId(), new RequestObserver<UserInfoResp.ResultBean>(getContext()) {
            @Override
            public void onSuccess(UserInfoResp.ResultBean resultBean) {
                if (resultBean != null) {
                    tvUsername.setText(resultBean.getNickName());
                    tvSchoolName.setText(resultBean.getSchoolName());
                    // The grade number is turned into a string and looked up as a name. The class
                    // line reads grade name, "年级", then the class name in full-width brackets.
                    tvClassName.setText(String.format("%s年级（%s）", StringUtils.getGradeNameById(resultBean.getGrade() + ""), resultBean.getClassroomName()));
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {

            }
        });
    }

    //头像处理
    private void showChooseModelDialog(Context context) {

        final CharSequence[] items = {"拍照", "从相册选一张", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Choices are matched by their text, so renaming an item in the array also requires
        // changing the matching check.
        builder.setItems(items, (dialogInterface, i) -> {
            if (items[i].equals("拍照")) {
                // Taking a photo needs camera access as well as both storage permissions, and the
                // request code 10001 links the answer to takePhoto or showCameraTip.
                PermissionGen.with(this).addRequestCode(10001).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA).request();
            } else if (items[i].equals("从相册选一张")) {
                // Picking from the album asks only for storage read and write under code 10002,
                // which pairs with selectPhoto and showAlbumTip.
                PermissionGen.needPermission(this, 10002, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else if (items[i].equals("取消")) {
                dialogInterface.dismiss();
            }

        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the user's answer to PermissionGen, which then runs the success or fail method.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the photo helper, which calls onFinish when the result
        // belongs to a camera or album request.
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    //上传图片
    final void uploadPhoto(File file) {
        // The file is posted under the form field "file" to the server base from prefs plus
        // /file/upload.
        String url = prefs.getServerUrl() + "/file/upload";
        DialogUtils.showProgressDialog(getContext(), "头像上传中…");
        UploadFileUtil.uploadFile(file, url, "file", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog is closed but no message is shown, so the avatar
                // stays as it was.
                DialogUtils.dismissProgressDialog();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                DialogUtils.dismissProgressDialog();
                // Only HTTP 200 is parsed. The body's "result" value, turned into a string, is the
                // icon reference that saveIcon stores, and a missing key skips the save without
                // any message.
                if (response.code() == 200) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.has("result")) {
                            String respData = jsonObject.get("result").toString();
                            saveIcon(respData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 responses are closed without reading the body, which releases the
                    // connection.
                    response.close();
                }
            }
        });
    }

    //保存头像
    private void saveIcon(String headIcon) {
        RequestUtils.saveIcon(this, headIcon, new RequestObserver<String>(getContext()) {
            @Override
            public void onSuccess(String s) {

                // prefs is updated only after the server confirms, so the next onResume loads the
                // same photo.
                prefs.setPhoto(headIcon);
                Glide.with(getContext())
                        .load(prefs.getPhoto())
                        .into(cImgPhoto);
                toast("保存成功！");
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                if (errorMsg != null) {
                    toast(errorMsg);
                }
                // On failure the view shows the default image, but the photo saved in prefs is not
                // changed, so onResume can load the earlier photo again.
                cImgPhoto.setImageResource(R.drawable.tx);
            }
        });
    }

}
