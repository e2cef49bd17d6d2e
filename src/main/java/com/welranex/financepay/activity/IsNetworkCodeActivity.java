/*
 * Shows a QR code for either card-free passage or a payment code, picked by the "type" intent
 * extra, which also sets the title; any other value leaves both the title and the image unset.
 * Each mode joins stored values from PreferencesUtils and the current time in milliseconds with
 * "|", encrypts the text with DesUtil.payencrypt and passes the result to calculateView.
 * calculateView draws the code with a logo, converts it to PNG bytes and loads them into the image
 * view through Glide.
 */
package com.welranex.financepay.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welranex.financepay.R;
import com.welranex.utils.DesUtil;
import com.welranex.utils.PreferencesUtils;
import com.zxing.QRCode;
import com.zxing.QRCodeUtils;

import java.io.ByteArrayOutputStream;

/**
 * 无卡通行和付款码的二维码界面
 * */
public class IsNetworkCodeActivity extends BaseActivity {

    //控件定义
    private ImageView image_payabar;
    /**
     * Static, and reset to a fixed 241 on every calculateView call; the view's measured width is
     * only logged, not used.
     */
    private static int width;
    private Bitmap bitmap;
    private String TAG ="IsNetworkCodeActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_isnetword);

        if ("nocard".equals(getIntent().getStringExtra("type"))){
            setTitle("无卡通行");
        }else if ("paycode".equals(getIntent().getStringExtra("type"))){
            setTitle("付款码");
        }
        showBackImage(true);

        initView();
    }

    public void initView(){

        image_payabar = (ImageView) findViewById(R.id.image_payabarss);
        //1.判断是无卡还是付码

        if ("nocard".equals(getIntent().getStringExtra("type"))){
            nocard();
        }else if ("paycode".equals(getIntent().getStringExtra("type"))){
             paycode();
        }
    }
    /**
     * 付款码二维码
     * */
  private void paycode(){
      //1、生成权限验证文本=用户手机号|当前时间戳毫秒数
      String mobile = PreferencesUtils.getInstance(this).get("uMobile");
      long currentTime = System.currentTimeMillis();
      // Appending the current time makes the encrypted text, and so the code, differ on every
      // opening.
      String mobileTime = mobile + "|" + currentTime;
      try {
          //2、调用权限加密工具进行加密
          String payencryptStr = DesUtil.payencrypt(mobileTime);

          //3、使用加密后的字符串对字符串进行编码生成图片
          calculateView(payencryptStr);
      } catch (Exception e) {
          // Only encryption failures reach this toast; drawing failures are caught inside
          // calculateView and just logged.
          showToast("二维码生成异常");

      }

   }
    /**
     * 无卡通行二维码
     * */
   private void nocard(){
       //1、生成权限验证文本=用户手机号|车牌颜色|车牌号码|当前时间戳毫秒数
       String mobile = PreferencesUtils.getInstance(this).get("uMobile");
       String carNoStr = PreferencesUtils.getInstance(this).get("carNo");
       String carColorStr = PreferencesUtils.getInstance(this).get("carColor");
       long currentTime = System.currentTimeMillis();
       // Fields are mobile, plate colour, plate number, then time, in that order.
       String mobileTime = mobile + "|" + carColorStr + "|" + carNoStr + "|" + currentTime;
       try {
           //2、调用权限加密工具进行加密
           String payencryptStr = DesUtil.payencrypt(mobileTime);
           //3、使用加密后的字符串对字符串进行编码生成图片
           calculateView(payencryptStr);
       } catch (Exception e) {
           showToast("二维码生成异常");
       }

  }

    /**
     * 生成二维码
     */
    private void calculateView(final String string){
        width = 241;
        Log.d("width",(image_payabar.getMeasuredWidth())+"");
        try{
            Bitmap Logo = QRCodeUtils.gainBitmap(IsNetworkCodeActivity.this, R.mipmap.login_logo);
            bitmap = QRCode.createQRImage(IsNetworkCodeActivity.this,width, string,Logo);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Glide is given this PNG byte copy, so the source bitmap and logo can be recycled
            // right after the load call.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
             Glide.with(IsNetworkCodeActivity.this)
                    .load(byteArray)

                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(image_payabar);
            bitmap.recycle();
            Logo.recycle();
            baos.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.i(TAG,"二维码生成异常");
        }
    }


}
