/*
 * Shows the account tab: a masked phone number and the server avatar when a user code is stored,
 * or a login prompt and the default image when none is. Each row opens another screen only after
 * the same stored-user-code check. Tapping a logged-in avatar runs a chain: camera permission,
 * storage permission, a camera-or-gallery dialog, the capture or pick, a crop screen, and a
 * multipart upload whose returned path is drawn with Glide and saved as uHeadImage. Request codes
 * route each onActivityResult and onRequestPermissionsResult branch back to its step, and
 * cameraUri carries the capture target between startCamera and the camera result.
 */
package com.welranex.financepay.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.mic.etoast2.Toast;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.CouponActivity;
import com.welranex.financepay.activity.HighSpeedCarActivity;
import com.welranex.financepay.activity.InvoiceActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MyRecommendActivity;
import com.welranex.financepay.activity.PayHistoryActivity;
import com.welranex.financepay.activity.PaymentSettingActivity;
import com.welranex.financepay.activity.PurseActivity;
import com.welranex.financepay.activity.ShopActivity;
import com.welranex.financepay.activity.SimpleCropViewActivity;
import com.welranex.financepay.activity.SystemActivity;
import com.welranex.financepay.activity.UnlockGesturePasswordActivity;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PathUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.CircleImageView;
import com.welranex.view.RemindDialog;
import com.welranex.view.UpLoadImgDialog;
import com.sytator.cemanager.activity.manager._ManagerActivity;
import com.sytator.cemanager.activity.operator._OperatorActivity;
import com.sytator.cemanager.repository.local.SPManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles every row click itself in onClick, switching on the view id, while an app bar offset
 * listener fades the toolbar as the header collapses.
 */
public class MineFragment extends BaseFramgent implements View.OnClickListener {
    private CircleImageView userImgView;
    /**
     * view is the inflated root and is dropped in release; view_purse and view_invoice are shown
     * or hidden together with the wallet and invoice rows.
     */
    private View view, view_purse, view_invoice;
    private RelativeLayout rl_carBinder, rl_payHistory, rl_setting, rl_service, rl_modeofpayment, rl_purse, rl_coupon,
            rl_integration, rl_invoice, ll_epidemic, rlMySpread;
    private TextView tv_nicheng, titleTextView;
    /**
     * Holds the most recent dialog built by showLogin; its button handlers call dismiss on this
     * field, so it must be assigned before show is called.
     */
    private RemindDialog loginDialog;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Kept in a field so release can remove the exact instance that initlistener added.
     */
    private AppBarLayout.OnOffsetChangedListener listener;
    /**
     * Request code for the gesture unlock screen; a "true" result under this code opens the
     * wallet.
     */
    private static final int MINE = 5140;
    private UpLoadImgDialog upLoadImgDialog;
    /**
     * Request codes for the camera, the gallery pick and the crop screen; each selects its own
     * branch in onActivityResult, so they must stay distinct from each other and from MINE.
     */
    public static final int RESULT_CAMERA_ACTIVITY = 19;//照相获取图片
    public static final int RESULT_GALLERY_ACTIVITY = 28;//本地图库获取图片
    public static final int RESULE_ZOOM_PICTRUE = 1010;//裁剪返回结果
    //跳照相所需变量
    private Uri cameraUri = null;
    /**
     * Relative avatar path read from preferences and appended to the image host prefix when
     * loading.
     */
    private String uHeadImage;
    /**
     * One toast instance that showToast reuses, so repeated messages replace its text rather than
     * stacking new toasts.
     */
    private Toast toast;

    /**
     * These base-class hooks are left empty; all setup happens in initViews.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    protected void startThread() {

    }

    /**
     * Order matters: initView must bind the fields before initlistener attaches listeners and
     * before updateUserLoginStatus writes to tv_nicheng and userImgView, or those calls would hit
     * null fields.
     */
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        initlistener();
        updateUserLoginStatus();
        return view;
    }

    //更新登录状态
    private void updateUserLoginStatus() {
        // Read again on each call, so an avatar saved by httpSetHeadImage appears the next time
        // this runs.
        uHeadImage = PreferencesUtils.getInstance(getActivity()).get("uHeadImage");
        // The logged-out case depends only on uCode: TextUtils.isEmpty is true for both a missing
        // (null) and an empty value.
        if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
            tv_nicheng.setText("请登录");
            try {
                // Disk and memory caching are both off, so each load fetches the image again
                // instead of showing a cached copy after the avatar changes.
                RequestOptions option = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.mipmap.default_head_image);
                Glide.with(getActivity())
                        .load(R.mipmap.default_head_image)
                        .apply(option)
                        .into(userImgView);
            } catch (Exception e) {
            }
        } else {
            // Masks the middle of the stored mobile number: "12345678901" keeps characters 0–2 and
            // 7–10 and shows "123****8901".
            tv_nicheng.setText(PreferencesUtils.getInstance(getActivity()).get("uMobile").substring(0, 3) + "****" + PreferencesUtils.getInstance(getActivity()).get("uMobile").substring(7, 11));
            try {
                RequestOptions option = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.mipmap.default_head_image);
                // The stored relative path is joined to the host prefix; if loading fails, the
                // error option draws the default head image.
                Glide.with(getActivity())
                        .load("http://m.host.example/zpay/" + uHeadImage)
                        .apply(option)
                        .into(userImgView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Base-class hook that expands the app bar; at offset 0 the offset listener sets the toolbar
     * alpha back to 1.
     */
    @Override
    protected void invisible() {
        appBarLayout.setExpanded(true);
    }

    private void initView(View view) {
        tv_nicheng = view.findViewById(R.id.tv_nicheng);
        userImgView = view.findViewById(R.id.uesr_image);
        rl_carBinder = view.findViewById(R.id.rl_carBinder);
        rl_payHistory = view.findViewById(R.id.rl_payHistory);
        rl_setting = view.findViewById(R.id.rl_setting);
        rl_service = view.findViewById(R.id.rl_service);
        rl_modeofpayment = view.findViewById(R.id.rl_modeofpayment);
        rl_integration = view.findViewById(R.id.rl_integration);
        rl_coupon = view.findViewById(R.id.rl_coupon);
        ll_epidemic = view.findViewById(R.id.ll_epidemic);
        // The role comes from a separate SPManager store, not from PreferencesUtils. "0" hides the
        // row and "1" or "2" show it; any other value leaves the layout's own visibility.
        String roleInfo = SPManager.getInstance(getContext()).getString("ROLE");
        if ("0".equals(roleInfo)) {
            ll_epidemic.setVisibility(View.GONE);
        } else if ("1".equals(roleInfo)) {
            ll_epidemic.setVisibility(View.VISIBLE);
        } else if ("2".equals(roleInfo)) {
            ll_epidemic.setVisibility(View.VISIBLE);
        }
        toolbar = view.findViewById(R.id.toolbar5);
        titleTextView = view.findViewById(R.id.main_tv_toolbar_title);
        appBarLayout = view.findViewById(R.id.main_abl_app_bar);
        //钱包和发票只显示发票
        view_purse = view.findViewById(R.id.view_purse);
        view_invoice = view.findViewById(R.id.view_invoice);
        rl_purse = view.findViewById(R.id.rl_purse);
        rl_invoice = view.findViewById(R.id.rl_invoice);
        // The invoice row and its view are forced visible and the wallet row and its view forced
        // hidden, whatever the layout declares.
        view_invoice.setVisibility(View.VISIBLE);
        rl_invoice.setVisibility(View.VISIBLE);
        rl_purse.setVisibility(View.GONE);
        view_purse.setVisibility(View.GONE);
        rlMySpread = view.findViewById(R.id.rl_my_spread);
    }

    /**
     * Every row and the avatar share this fragment as click listener, so new rows also need a case
     * in onClick.
     */
    private void initlistener() {
        rl_carBinder.setOnClickListener(this);
        rl_purse.setOnClickListener(this);
        rl_payHistory.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        userImgView.setOnClickListener(this);
        rl_service.setOnClickListener(this);
        rl_integration.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
        rl_modeofpayment.setOnClickListener(this);
        rl_invoice.setOnClickListener(this);
        ll_epidemic.setOnClickListener(this);
        rlMySpread.setOnClickListener(this);

        // Sets toolbar alpha from how far the app bar has scrolled. It falls from 1 to 0 over the
        // first half of the scroll range and rises back to 1 over the second half.
        listener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // totalScrollRange is the full distance the bar can collapse; offset runs from 0
                // (expanded) to minus that range (collapsed).
                int maxScrollHeight = appBarLayout.getTotalScrollRange(); //可以滑动的最大高度
                int currentOffset = Math.abs(offset); //移动的时候会有负数值过来,所以是绝对值
                int halfHeight = maxScrollHeight / 2; //一半的最大高度,用于头布局透明度
                float alphaCollapsed; //用于收缩布局透明度
                float alphaExpanded; //用于展开布局透明度
                //判断偏移大小小于一半,根据大小计算透明度
                if (currentOffset < halfHeight) {
                    alphaCollapsed = (float) currentOffset / halfHeight;
                    alphaExpanded = 1.0f - alphaCollapsed;
                } else {
                    //因为展开不能一直为100%的透明度,所以判断大于一半的值中的透明度
                    alphaCollapsed = (float) (currentOffset - halfHeight) / halfHeight;
                    alphaExpanded = alphaCollapsed;
                }
                //工具栏根据偏移量设置透明度
                toolbar.setAlpha(alphaExpanded);
            }
        };
        appBarLayout.addOnOffsetChangedListener(listener);
    }

    /**
     * Every case first checks the stored uCode. When it is empty, most rows open the
     * login-required dialog through showLogin, and only the target screen differs between cases.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.rl_carBinder:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    startActivity(new Intent(getActivity(), HighSpeedCarActivity.class));
                }
                break;
            case R.id.rl_payHistory:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    startActivity(new Intent(getActivity(), PayHistoryActivity.class));
                }
                break;
            case R.id.rl_setting:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    startActivity(new Intent(getActivity(), SystemActivity.class));
                }
                break;
            // Unlike the other rows, a logged-out avatar tap goes straight to LoginActivity with
            // the task cleared and no dialog; a logged-in tap starts the permission chain that
            // leads to the image picker.
            case R.id.uesr_image:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    checkCameraPermission();
                }
                break;
            case R.id.rl_modeofpayment:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    startActivity(new Intent(getActivity(), PaymentSettingActivity.class));
                }
                break;
            // The service row places a support phone call through checkTelPermission rather than
            // opening a screen.
            case R.id.rl_service:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    checkTelPermission();
                }
                break;
            case R.id.rl_coupon:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    startActivity(new Intent(getActivity(), CouponActivity.class));
                }
                break;
            case R.id.rl_integration:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    startActivity(new Intent(getActivity(), ShopActivity.class));
                }
                break;
            case R.id.rl_invoice:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    startActivity(new Intent(getActivity(), InvoiceActivity.class));
                }
                break;
            // When the "手势密码" preference is exactly "Y", the gesture unlock screen runs first for
            // a result under MINE; otherwise the wallet opens directly.
            case R.id.rl_purse:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    if ("Y".equals(PreferencesUtils.getInstance(getActivity()).get("手势密码"))) {
                        startActivityForResult(new Intent(getActivity(), UnlockGesturePasswordActivity.class), MINE);
                    } else {
                        startActivity(new Intent(getActivity(), PurseActivity.class));
                    }
                }
                break;
            // ROLE is read again at click time: "1" opens the operator screen, "2" the manager
            // screen, and any other value does nothing.
            case R.id.ll_epidemic:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    String roleInfo = SPManager.getInstance(getContext()).getString("ROLE");
                    if ("1".equals(roleInfo)) {
                        Intent intent = new Intent(getActivity(), _OperatorActivity.class);
                        startActivity(intent);
                    } else if ("2".equals(roleInfo)) {
                        Intent intent = new Intent(getActivity(), _ManagerActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rl_my_spread:
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
                    showLogin("请先登录账号");
                } else {
                    Intent intent = new Intent(getActivity(), MyRecommendActivity.class);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * The message must match one of three exact strings to build a dialog. Every button starts
     * LoginActivity, calls release and finishes the host activity; the duplicate-login and
     * frozen-account buttons also clear the stored session first.
     */
    private void showLogin(String error) {
        if ("重复登录".equals(error)) {
            loginDialog = new RemindDialog(getActivity(), "您的账号已在另一台设备登录请重新登录", "登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit(); //退出登录
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // release runs before finish so the offset listener is detached from the app
                    // bar before the activity goes away.
                    release();
                    getActivity().finish();
                }
            });
        } else if ("您的账户已被冻结".equals(error)) {
            // Both handlers dismiss, clear the session and open login. The first passes the DJTS
            // extra with the frozen-account message and keeps the task; the second clears the task
            // instead.
            loginDialog = new RemindDialog(getActivity(), "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit(); //退出登录
                    loginDialog.dismiss();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent);
                    release();
                    getActivity().finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    exit(); //退出登录
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    release();
                    getActivity().finish();
                }
            });
        } else if ("请先登录账号".equals(error)) {
            // The login-required dialog keeps preferences as they are, since no user code is
            // stored when it is shown.
            loginDialog = new RemindDialog(getActivity(), error, "登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    release();
                    getActivity().finish();
                }
            });
        }
        // Shows whichever dialog the matching branch assigned.
        loginDialog.show();
    }

    // 图片获取选择 dialog 点击事件
    class ImageListener implements View.OnClickListener {
        /**
         * Declared as an inner class so it can dismiss upLoadImgDialog and call the fragment's
         * startActivityForResult; the dialog is closed before the camera or gallery opens.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_camera:
                    if (upLoadImgDialog != null) {
                        upLoadImgDialog.dismiss();
                    }
                    startCamera();
                    break;
                case R.id.tv_dialog_gallery:
                    if (upLoadImgDialog != null) {
                        upLoadImgDialog.dismiss();
                    }
                    // Picks from the external images collection; the chosen Uri comes back under
                    // RESULT_GALLERY_ACTIVITY.
                    Intent intentGallery = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentGallery, RESULT_GALLERY_ACTIVITY);
                    break;
            }
        }
    }

    /**
     * The dialog is created once and reused, with the same ImageListener attached for the
     * fragment's lifetime.
     */
    private void showImgDialog() {
        if (upLoadImgDialog == null) {
            upLoadImgDialog = new UpLoadImgDialog(getActivity(), new ImageListener());
        }
        upLoadImgDialog.show();
    }

    /**
     * Only RESULT_OK results are handled, so cancelling any step (unlock, camera, gallery or crop)
     * quietly ends that flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MINE:
                    // The gesture unlock screen reports success as the string "true" in the
                    // "result" extra.
                    String resultString = data.getStringExtra("result");
                    if ("true".equals(resultString)) {
                        startActivity(new Intent(getActivity(), PurseActivity.class));
                    }
                    break;
                case RESULT_CAMERA_ACTIVITY:
                    // Picks the capture source in order: a Uri returned by the camera app, then
                    // the cameraUri field, then the userUri saved in preferences, which still
                    // holds the target if this fragment was recreated and the field was lost.
                    Uri fileUri = null;
                    if (data != null && data.getData() != null) {
                        fileUri = data.getData();
                    } else {
                        if (cameraUri != null) {
                            fileUri = cameraUri;
                        } else {
                            fileUri = Uri.parse(PreferencesUtils.getInstance(getActivity()).get("userUri"));
                        }
                    }
                    Intent intentImg = new Intent(getActivity(), SimpleCropViewActivity.class);
                    // PathUtil turns the Uri into a file path, because the crop screen takes its
                    // input as the "path" string extra.
                    intentImg.putExtra("path", PathUtil.getPath(getActivity(), fileUri));
                    startActivityForResult(intentImg, RESULE_ZOOM_PICTRUE);
                    break;
                case RESULT_GALLERY_ACTIVITY:// 获取图库 返回路径

                    if (data != null && data.getData() != null) {

                        Uri orgUri = data.getData();//使用选择图库
                        // A non-empty authority marks a content Uri, whose file path is looked up
                        // in MediaStore; an empty authority means a file Uri, whose path is used
                        // directly.
                        String authority = orgUri.getAuthority();
                        if (!TextUtils.isEmpty(authority)) {
                            try {
                                ContentResolver resolver = getActivity().getContentResolver();
                                // Asks only for the DATA column, which holds the image's file path
                                // on storage.
                                Cursor cursor = resolver.query(orgUri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
                                if (cursor == null) {
                                    showToast("图片未找到");
                                    return;
                                }
                                String filepath;
                                try {
                                    cursor.moveToFirst();
                                    filepath= cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                                } finally {
                                    cursor.close();
                                }
                                Intent imgintent = new Intent(getActivity(), SimpleCropViewActivity.class);
                                imgintent.putExtra("path", filepath);
                                startActivityForResult(imgintent, RESULE_ZOOM_PICTRUE);

                            } catch (Exception e) {
                                showToast("图片未找到");
                            }
                        } else {
                            Intent imgintent = new Intent(getActivity(), SimpleCropViewActivity.class);
                            imgintent.putExtra("path", orgUri.getPath());
                            startActivityForResult(imgintent, RESULE_ZOOM_PICTRUE);
                        }
                    } else {
                        showToast("图片未找到");
                    }

                    break;
                case RESULE_ZOOM_PICTRUE:
                    if (data != null) {
                        // The crop screen returns the cropped file's path in "filepath";
                        // setImageToView ignores a null path.
                        String filepath = data.getStringExtra("filepath");
                        setImageToView(filepath, userImgView);
                    }
                    break;
            }
        }
    }


    /**
     * Uploads the cropped image as a multipart POST with uCode, the stored tokenId and the file,
     * then draws the returned path and saves it as uHeadImage for updateUserLoginStatus.
     */
    private void httpSetHeadImage(String uCode, String filepath) {
        String tokenId = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        RequestParams params = new RequestParams();
        params.put("uCode", uCode);
        params.put("tokenId", tokenId);
        File f = null;
        try {
            // RequestParams.put with a File throws FileNotFoundException when the file is missing;
            // the catch then returns without sending a request or showing a message.
            f = new File(filepath);
            params.put("file", f);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The timeout is in milliseconds: 1000 * 10 gives 10 seconds.
        HttpUtil.setTimeout(1000 * 10);
        HttpUtil.post("https://m.host.example/zpay/mobile/free/changeHead.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The response is expected to be a JSON object whose "value" field holds the new
                // relative avatar path.
                JsonElement rootElement = new JsonParser().parse(response);
                JsonObject rootObj = rootElement.getAsJsonObject();
                String headUrl = rootObj.get("value").getAsString();
                try {
                    RequestOptions option = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.mipmap.default_head_image);
                    Glide.with(getActivity())
                            .load("http://m.host.example/zpay/" + headUrl)
                            .apply(option)
                            .into(userImgView);
                } catch (Exception e) {
                }
                PreferencesUtils.getInstance(getActivity()).put("uHeadImage", headUrl);
                showToast("头像上传成功");
            }

            @Override
            public void onFailuerShowMsg(String ErrorString) {
                super.onFailuerShowMsg(ErrorString);
                // Duplicate-login and frozen-account errors open the matching dialog and clear the
                // session right away; any other error text is shown as a toast.
                if ("重复登录".equals(ErrorString)) {
                    showLogin("重复登录");
                    exit(); //退出登录
                } else if ("您的账户已被冻结".equals(ErrorString)) {
                    showLogin("您的账户已被冻结");
                    exit(); //退出登录
                } else {
                    showToast(ErrorString);
                }
            }
        });
    }

    /**
     * Runtime permissions exist only from API 23 (M), so older devices skip straight to the
     * storage check. A request under code 3 is answered in onRequestPermissionsResult.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
            } else {
                checkWriteStoragePermission();
            }
        } else {
            checkWriteStoragePermission();
        }
    }

    /**
     * Second link of the chain, under request code 6; once storage access is held, the
     * camera-or-gallery dialog opens.
     */
    private void checkWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //校验是否已具有存储写入权限
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            } else {
                showImgDialog();
            }
        } else {
            showImgDialog();
        }
    }

    //请求权限的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 3 granted moves on to the storage check. Code 6 granted goes back to
        // checkCameraPermission, which passes camera (already granted) and storage (now granted)
        // and opens the dialog. Code 900 granted retries the call, and a denial under 900 gives no
        // message.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  // 允许权限
                //执行操作
                checkWriteStoragePermission();
            } else { // 拒绝权限
                showToast("相机权限被限制，请在设置中修改");
            }
        } else if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            } else {
                showToast("请开启sd卡读写权限，否则无法正常使用");
            }
        } else if (requestCode == 900) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkTelPermission();
            }
        } else {
            // Any other request code is passed to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    // 照相所需步骤
    private void startCamera() {
        // 最后文件名
        Intent intentCamera = null;
        // The yyyyMMdd_HHmmss name gives each capture its own file, unless two captures start
        // within the same second.
        File pathFile = new File(PathUtil.getFilepath("/jsonb"));
        File userFile = new File(pathFile, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        // 调用相机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, userFile.getAbsolutePath());
            cameraUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraUri = Uri.fromFile(userFile);
        }
        // The target Uri is saved so the camera result branch can recover it after the fragment is
        // recreated.
        PreferencesUtils.getInstance(getActivity(), PreferencesUtils.shareName).put("userUri", cameraUri + "");
        intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // EXTRA_OUTPUT makes the camera write the full image to cameraUri; camera apps often
        // return no data Uri then, which is why the result branch falls back to cameraUri.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intentCamera, RESULT_CAMERA_ACTIVITY);
    }


    /**
     * Decodes a bitmap scaled to the ImageView, starts the upload and recycles the bitmap; the
     * avatar on screen is then redrawn from the server path in httpSetHeadImage.
     */
    private void setImageToView(String filepath, ImageView img) {
        if (filepath != null) {
            Bitmap bitmap = createBitmap(filepath, img.getWidth(), img.getHeight());
            try {
                httpSetHeadImage(PreferencesUtils.getInstance(getActivity()).get("uCode"), new File(filepath).getAbsolutePath());
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                e.printStackTrace();
                showToast("图片转换错误");
            }
        }
    }


    /**
     * Two-pass decode: the first pass reads only the image bounds, and the second decodes pixels
     * with a sample size derived from the larger side against the target size.
     */
    public Bitmap createBitmap(String uri, int w, int h) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
            // allocating pixels.
            opts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(uri, opts);
            int imgWidth = opts.outWidth; // 获取图片的原始宽度
            int imgHeight = opts.outHeight; // 获取图片原始高度
            double ratio = 0; // 缩放比
            // When either side is already smaller than the target, ratio stays 0, so inSampleSize
            // becomes 1 and the image decodes at full size.
            if (imgWidth < w || imgHeight < h) {
                //不缩放
            } else {
                // For a 4000x3000 image and a 200x200 target, the wider side gives ratio 4000/200
                // = 20, so inSampleSize becomes 21; a portrait image scales by its height instead.
                if (imgWidth > imgHeight) {
                    ratio = (double) imgWidth / w;
                    imgWidth = w;
                    imgHeight = (int) (imgHeight / ratio);
                } else {
                    ratio = (double) imgHeight / h;
                    imgHeight = h;
                    imgWidth = (int) (imgWidth / ratio);
                }
            }
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // Adding 1 keeps the sample size at least 1 and rounds fractional ratios up: 2.5
            // becomes 3.
            newOpts.inSampleSize = (int) ratio + 1;
            newOpts.inJustDecodeBounds = false;
            newOpts.outHeight = imgHeight;
            newOpts.outWidth = imgWidth;
            bitmap = BitmapFactory.decodeFile(uri, newOpts);
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }

    /**
     * The offset listener is detached when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /*释放资源*/
    protected void release() {
        // The null check makes repeated calls harmless, since release runs from the dialog
        // handlers and again from onDestroy.
        if (listener != null) {
            appBarLayout.removeOnOffsetChangedListener(listener);
            listener = null;
        }
        if (view != null) {
            view = null;
        }
    }

    /**
     * Clears the user code and then the whole preference store, so later uCode checks treat the
     * user as logged out.
     */
    private void exit() {
        PreferencesUtils prfUtils = PreferencesUtils.getInstance(getActivity());
        prfUtils.put("uCode", "");
        prfUtils.clearAll();
    }


    /*显示toast信息*/
    private void showToast(String text) {
        // Reuses one toast by replacing its text; any exception from making or showing it is
        // ignored, so a failed message never breaks the caller.
        try {
            if (toast == null) {
                toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.show();
        } catch (Exception e) {

        }
    }

    /*拨打客服电话*/
    private void checkTelPermission() {
        // ACTION_CALL starts the call without the dialer's confirmation, which needs CALL_PHONE.
        // The request under code 900 re-enters this method when granted.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 900);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:000-00000000");
                intent.setData(data);
                // The call is started from the fragment's context rather than through
                // startActivityForResult, because no result is expected.
                getContext().startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:000-00000000");
            intent.setData(data);
            getContext().startActivity(intent);
        }
    }
}
