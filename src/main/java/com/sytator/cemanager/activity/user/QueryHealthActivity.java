/*
 * Shows one person's health card: name, avatar, a one-to-three-star level and a QR code built with
 * the app logo. The Health object arrives in the launching intent's "health" extra and is drawn
 * once from initView. The name, avatar and stars come from that Health, but the QR content and the
 * history button both use the logged-in user's code from getUserCode(). The button opens
 * ListHealthActivity and passes that code as "uCode".
 */
package com.sytator.cemanager.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseActivity;
import com.sytator.cemanager.custom.provider.CustomOutlineProvider;
import com.sytator.cemanager.entity.Health;
import com.sytator.cemanager.util.ImageUtils;
import com.sytator.cemanager.util.QRCode;
import com.sytator.cemanager.util.QRCodeUtils;

import java.io.ByteArrayOutputStream;

public class QueryHealthActivity extends BaseActivity {

    private TextView _tvUserName;
    private ImageView _ivStar0;
    private ImageView _ivStar1;
    private ImageView _ivStar2;
    private ImageView _ivAvatar;
    private ImageView _ivQrCode;
    private Button _btnMore;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_query_health;
    }

    @Override
    protected String getToolbarTitle() {
        return "健康信息";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void init() {

        initView();

    }


    private void initView() {
        _tvUserName = this.findViewById(R.id.tv_user_name);
        _ivStar0 = this.findViewById(R.id.iv_star0);
        _ivStar1 = this.findViewById(R.id.iv_star1);
        _ivStar2 = this.findViewById(R.id.iv_star2);
        _ivAvatar = this.findViewById(R.id.iv_avatar);
        // With clipping on, the avatar draws only inside the outline that CustomOutlineProvider
        // supplies.
        _ivAvatar.setOutlineProvider(new CustomOutlineProvider(240.0F));
        _ivAvatar.setClipToOutline(true);
        _ivQrCode = this.findViewById(R.id.iv_qr_code);

        _btnMore = this.findViewById(R.id.btn_more);
        _btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, ListHealthActivity.class);
                intent.putExtra("uCode", getUserCode());
                startActivity(intent);
            }
        });
        // The "health" extra must be present; updateViewByHealth reads its fields directly and
        // throws on null.
        Health health = (Health) this.getIntent().getSerializableExtra("health");
        updateViewByHealth(health);
    }

    private void updateViewByHealth(Health health) {
        _tvUserName.setText(health.userName);
        _ivAvatar.setImageBitmap(ImageUtils.base64ToBitmap(health.userImg));
        // A switch on a null String throws NullPointerException. "1" shows one star, "2" shows
        // two, and any other value shows three. Hidden stars use INVISIBLE, so the visible ones
        // keep their places.
        switch (health.userLevel) {
            case "1":
                _ivStar0.setVisibility(View.VISIBLE);
                _ivStar1.setVisibility(View.INVISIBLE);
                _ivStar2.setVisibility(View.INVISIBLE);
                break;
            case "2":
                _ivStar0.setVisibility(View.VISIBLE);
                _ivStar1.setVisibility(View.VISIBLE);
                _ivStar2.setVisibility(View.INVISIBLE);
                break;
            default:
                _ivStar0.setVisibility(View.VISIBLE);
                _ivStar1.setVisibility(View.VISIBLE);
                _ivStar2.setVisibility(View.VISIBLE);
                break;
        }
        // The QR encodes the logged-in user's code, not any field of the displayed Health.
        calculateView(this.getUserCode());
    }

    /**
     * 二维码内容
     *
     * @param qrCodeContent
     */
    private void calculateView(String qrCodeContent) {
        try {
            // Makes a size-200 QR bitmap from the content and logo, then encodes it to PNG bytes
            // so that Glide loads from the byte array rather than from these bitmaps.
            Bitmap headBitmap = QRCodeUtils.gainBitmap(_context, R.mipmap.login_logo);
            Bitmap bm = QRCode.createQRImage(_context, 200, qrCodeContent, headBitmap);
            Bitmap bitmap = bm;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            try {
                // Both Glide caches are bypassed, so every call shows the newly generated image
                // and never one from an earlier load.
                Glide.with(_context)
                        .load(bytes)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true))
                        .into(_ivQrCode);
            } catch (Exception e) {
            }
            // The ImageView is fed from the byte array, so both source bitmaps are recycled once
            // encoded; the empty catch above keeps a Glide error from skipping this step.
            bitmap.recycle();//释放资源
            headBitmap.recycle();
            baos.close();
        } catch (Exception e) {
            // Any failure, for example in QR creation, is only logged, and no image is loaded into
            // the QR view.
            e.printStackTrace();
        }
    }


}
