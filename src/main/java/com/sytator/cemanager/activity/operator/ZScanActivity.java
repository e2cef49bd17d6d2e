/*
 * Decodes a code from the camera through CaptureHelper and forwards the matching server record to
 * the detail screen. The helper is created in init and then receives this activity's onResume,
 * onPause, onDestroy and touch events. It therefore has to exist before any of those calls arrive.
 * The server lookup runs asynchronously, and the scanner closes only after a successful reply.
 */
package com.sytator.cemanager.activity.operator;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseActivity;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.entity.UserHealth;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Camera scanner built on CaptureHelper. The decoded text is an appointment code; its record is
 * handed to QueryUserHealthActivity under the "userHealth" extra.
 */
public class ZScanActivity extends BaseActivity implements OnCaptureCallback {
    private CaptureHelper _captureHelper;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void init() {
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        ViewfinderView viewfinderView = findViewById(R.id.viewfinder_view);
        // The helper drives the camera preview on the surface view and draws the scan frame on the
        // viewfinder view.
        _captureHelper = new CaptureHelper(this, surfaceView,viewfinderView);
        _captureHelper.setOnCaptureCallback(this);
        // onCreate is called on the helper here so it is set up before the forwarded onResume
        // call.
        _captureHelper.onCreate();
    }

    @Override
    public boolean onResultCallback(String s) {
        // The scanned text is the appointment code; QueryUserHealthActivity reads the record with
        // its visitor under "userHealth", so the record is fetched by that code first.
        RetrofitManager.yqService().operatorUserHealth(s).enqueue(new Callback<Resp<UserHealth>>() {
            @Override
            public void onResponse(Call<Resp<UserHealth>> call, Response<Resp<UserHealth>> response) {
                // A null body (non-success HTTP status) or a failed result shows a toast and
                // leaves the scanner open.
                Resp<UserHealth> resp = response.body();
                if (resp == null || !resp.success()) {
                    showToast(resp != null ? resp.message : "请求失败");
                    return;
                }
                Intent intent = new Intent(_context, QueryUserHealthActivity.class);
                // The record travels as a Serializable extra, which QueryUserHealthActivity reads
                // back with getSerializableExtra.
                intent.putExtra("userHealth", resp.value);
                startActivity(intent);
                // Closing the scanner means Back from the detail screen does not return to the
                // camera.
                finish();
            }

            @Override
            public void onFailure(Call<Resp<UserHealth>> call, Throwable t) {
                // On a network failure only a toast is shown, and the scanner stays open.
                showToast("网络错误");
            }
        });
        // Returns at once with false; the result is handled later in the Retrofit callbacks.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        _captureHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _captureHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _captureHelper.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the helper first, then to the default activity handling.
        _captureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected String getToolbarTitle() {
        return "扫码";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }
}
