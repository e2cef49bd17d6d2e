/*
 * Shows one feedback entry whose times, text, image list and reply all arrive as intent extras
 * from the launching screen, plus the user's avatar loaded from a URL built from a stored
 * preference. When the user has not rated the reply yet and dealState is "1", two buttons let them
 * mark it useful or not useful. A tap posts the rating with the entry id and token, and on success
 * stores it, highlights the matching icon and locks both buttons. Leaving with back returns the
 * current rating as the "result" extra with RESULT_OK. onCreate must find the views and read the
 * extras before indate fills the views.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.CircleImageView;
import com.welranex.view.nineGrid.NineGridTestLayout;

import java.util.ArrayList;

public class FeedbackDetailsActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_feedback_time;
    private CircleImageView yonghu_image;
    private TextView tv_feedbackshow;
    private NineGridTestLayout layout_nine_grid;
    private TextView tv_systemfeedback_time;
    private TextView tv_systemfeedback;
    private LinearLayout butn_isuse;
    private LinearLayout butn_nouse;
    private ImageView no_use;
    private LinearLayout rl_butns;
    private ImageView good;
    private String ideaTimeStr = "";
    private String idea = "";
    private String deaTimeStr = "";
    private String dealMessage = "";
    private ArrayList<String> imagePath;
    private String id = "";
    private String dealState = "";
    /**
     * Null or empty means the reply is not rated yet. This field is also the value handed back as
     * "result" on exit.
     */
    private String userResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_feedback_details_item);
        setTitle("反馈详情");
        showBackImage(true);
        // Views are looked up first because listenr and indate dereference these fields.
        initView();
        getIntentMess();
        listenr();
        indate();
    }


    private void initView() {
        tv_feedback_time = (TextView) findViewById(R.id.tv_feedback_time);
        yonghu_image = (CircleImageView) findViewById(R.id.yonghu_image);
        tv_feedbackshow = (TextView) findViewById(R.id.tv_feedbackshow);
        layout_nine_grid = (NineGridTestLayout) findViewById(R.id.layout_nine_grid);
        tv_systemfeedback_time = (TextView) findViewById(R.id.tv_systemfeedback_time);
        tv_systemfeedback = (TextView) findViewById(R.id.tv_systemfeedback);
        butn_isuse = (LinearLayout) findViewById(R.id.butn_isuse);
        butn_nouse = (LinearLayout) findViewById(R.id.butn_nouse);
        no_use = (ImageView) findViewById(R.id.no_use);
        rl_butns = (LinearLayout) findViewById(R.id.rl_butns);
        good = (ImageView) findViewById(R.id.good);
    }

    /**
     * getStringExtra returns null for any missing key, so each field here can end up null rather
     * than the empty default.
     */
    private void getIntentMess() {
        Intent intent = getIntent();
        ideaTimeStr = intent.getStringExtra("ideaTimeStr");
        idea = intent.getStringExtra("idea");
        deaTimeStr = intent.getStringExtra("deaTimeStr");
        dealMessage = intent.getStringExtra("dealMessage");
        imagePath = intent.getStringArrayListExtra("imagePath");
        id = intent.getStringExtra("id");
        dealState = intent.getStringExtra("dealState");
        userResult = intent.getStringExtra("userResult");
    }

    private void listenr() {
        butn_isuse.setOnClickListener(this);
        butn_nouse.setOnClickListener(this);
    }

    private void indate() {
        tv_feedback_time.setText(ideaTimeStr);
        tv_feedbackshow.setText(idea);
        tv_systemfeedback_time.setText(deaTimeStr);
        tv_systemfeedback.setText(dealMessage);
        layout_nine_grid.setUrlList(imagePath);
        // TextUtils.isEmpty treats null and "" alike, so an entry without a userResult extra
        // counts as unrated.
        if (TextUtils.isEmpty(userResult)) {
            // Rating buttons appear only for dealState "1". For any other state, including null,
            // the whole button row is hidden.
            if ("1".equals(dealState)) {
                rl_butns.setVisibility(View.VISIBLE);
                butn_isuse.setClickable(true);
                butn_nouse.setClickable(true);
            } else {
                rl_butns.setVisibility(View.GONE);
            }
        } else {
            // An existing rating is shown and the buttons are disabled, so a rated entry cannot be
            // rated again from this screen.
            swtich(userResult);
            butn_isuse.setClickable(false);
            butn_nouse.setClickable(false);
        }
        // The stored head-image value is appended to a fixed server path. When Glide cannot load
        // the image, the error placeholder is shown instead.
        String imageUrl = "http://m.payapp.example/zpay/" + PreferencesUtils.getInstance(FeedbackDetailsActivity.this).get("uHeadImage");
        try {

            Glide.with(this).load(imageUrl)
                    .apply(new RequestOptions().error(R.mipmap.default_head_image)).into(yonghu_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the userResult field. The field is only updated inside onSuccess, so a
     * failed post leaves the previous state.
     */
    private void httpOnIsButn(final String userResult) {
        showLoadingDialog(FeedbackDetailsActivity.this, "");
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userResult", userResult);
        params.put("tokenId", gettokenId());
        String bankurl = "https://m.payapp.example/zpay/userIdea/free/updateuserIdea.htm";
        HttpUtil.post(bankurl, params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Keeps the confirmed rating so that leaving with back reports it to the caller.
                FeedbackDetailsActivity.this.userResult = userResult;
                swtich(userResult);
                butn_isuse.setClickable(false);
                butn_nouse.setClickable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the loading dialog opened at the start
                // of the request is always closed.
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // These two server messages go to setNull with the same text. Every other failure
                // message is only shown as a toast.
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butn_isuse:
                httpOnIsButn("对我有用");
                break;
            case R.id.butn_nouse:
                httpOnIsButn("没有用");
                break;
        }

    }

    /**
     * "对我有用" selects the checked good icon, "没有用" selects the checked no-use icon, and any other
     * value resets both. result must be non-null, because equals is called on it.
     */
    private void swtich(String result) {
        if (result.equals("对我有用")) {
            good.setBackgroundResource(R.mipmap.check_good);
            no_use.setBackgroundResource(R.mipmap.no_use);
        } else if (result.equals("没有用")) {
            no_use.setBackgroundResource(R.mipmap.check_no_use);
            good.setBackgroundResource(R.mipmap.good);
        } else {
            no_use.setBackgroundResource(R.mipmap.no_use);
            good.setBackgroundResource(R.mipmap.good);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: the result is set, the activity finishes, and false is
        // returned without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            intent.putExtra("result", userResult);
            setResult(RESULT_OK, intent);
            // String.valueOf logs "null" instead of throwing when no rating exists.
            Log.d("result", String.valueOf(userResult));
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // Mirrors onKeyDown so that a back navigation not delivered as a key event returns the
        // same result.
        Intent intent = getIntent();
        intent.putExtra("result", userResult);
        setResult(RESULT_OK, intent);
        Log.d("result", String.valueOf(userResult));
        finish();
    }
}
