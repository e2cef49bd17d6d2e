/*
 * Lets a user apply for test access by entering a name, ID number and plate, or shows an
 * application already under review. onCreate picks the mode from the testUserState extra: "0"
 * builds a read-only form via initView(false) and fills it from the server in query; any other
 * value builds the editable form via initViews, loads the open stations and shows an
 * ExplainDialog. In the editable mode the plate comes from NoCardPassActivity, either as a result
 * for request code 77 or through onNewIntent. The submit button runs check and then application,
 * which posts the form and closes the screen on success.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.Station;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.FileUtil;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.ExplainDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 内测资格申请
 */
public class NoCardActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_cardUser,et_userNnumber;
    /**
     * carNo, name and idnumber start empty. name and idnumber are overwritten only with non-empty
     * input when the plate picker opens, so a field the user cleared keeps its last captured
     * value.
     */
    private String carNo="";
    private String name="";
    private String idnumber="";
    /**
     * Plate color sent as carColor by application; it stays empty until either the picker result
     * or onNewIntent sets it.
     */
    private String carColor="";
    private TextView tv_carNum,text_speedn;
    private RelativeLayout rl_carnumbers;
    private Button butn_bindcard;
    private ExplainDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_nocards);
        setTitle("内测资格申请");
        showBackImage(true);
        // A missing extra also falls through to the editable branch, because the literal "0" is
        // compared against it.
        if("0".equals(getIntent().getStringExtra("testUserState"))){
            setTitle("审核中");
            initView(false);
            query();
        }else{
            initViews();
            if (dialog == null){
                dialog = new ExplainDialog(this);
            }
            dialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls below read the new extras rather than the launching
        // ones. Name and ID number are replaced only when the new extras are non-empty. The carNo
        // field is not touched here, but application reads the plate from tv_carNum, so updating
        // that text is enough.
        setIntent(intent);
        try{
            tv_carNum.setText(getIntent().getStringExtra("carNo"));
            carColor = getIntent().getStringExtra("CarPlateColor");
            if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))){
                et_cardUser.setText(getIntent().getStringExtra("name"));
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("idnumber"))){
                et_userNnumber.setText(getIntent().getStringExtra("idnumber"));
            }
        }catch (Exception e){
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViews(){
        et_cardUser=(EditText)findViewById(R.id.et_cardUser);
        et_userNnumber=(EditText)findViewById(R.id.et_userNnumber);
        butn_bindcard=(Button)findViewById(R.id.butn_bindcard);
        rl_carnumbers=(RelativeLayout)findViewById(R.id.rl_carnumbers);
        rl_carnumbers.setOnClickListener(this);
        et_cardUser.setFilters(new InputFilter[]{FileUtil.filer()});
        tv_carNum=(TextView)findViewById(R.id.tv_carNum) ;
        text_speedn = findViewById(R.id.text_speedn);
        // The loading dialog is shown only when check passes, right before the request is sent,
        // and it is closed by application's onFinish callback.
        butn_bindcard.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (check().booleanValue()) {
                    showLoadingDialog(NoCardActivity.this, "");
                    application();
                }
            }
        });
        // Fills text_speedn with the open-station list; only the editable mode makes this call.
        httpStattions();
    }

    /**
     * Called with false for the review mode: it disables both inputs and hides the submit button
     * and image_right. It attaches no click listener to rl_carnumbers, so the plate cannot be
     * changed, and it writes the waiting message into a local TextView.
     */
    public void initView(boolean b){
        ((ImageView)findViewById(R.id.image_right)).setVisibility(View.GONE);
        et_cardUser=(EditText)findViewById(R.id.et_cardUser);
        et_cardUser.setEnabled(b);
        et_userNnumber=(EditText)findViewById(R.id.et_userNnumber);
        et_userNnumber.setEnabled(b);
        butn_bindcard=(Button)findViewById(R.id.butn_bindcard);
        butn_bindcard.setVisibility(View.GONE);
        rl_carnumbers=(RelativeLayout)findViewById(R.id.rl_carnumbers);
        tv_carNum=(TextView)findViewById(R.id.tv_carNum) ;
        TextView text_speedn = findViewById(R.id.text_speedn);
        text_speedn.setText("您的信息正在审核中，请耐心等待");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_carnumbers:
                // The current inputs are passed to NoCardPassActivity along with type NoCard;
                // request code 77 is the one that onActivityResult handles.
                if (!TextUtils.isEmpty(et_cardUser.getText().toString()))
                    name = et_cardUser.getText().toString();
                if (!TextUtils.isEmpty(et_userNnumber.getText().toString()))
                    idnumber = et_userNnumber.getText().toString();
                Intent intent = new Intent(NoCardActivity.this, NoCardPassActivity.class);
                intent.putExtra("type","NoCard");
                intent.putExtra("name", name);
                intent.putExtra("idnumber", idnumber);
                startActivityForResult(intent, 77);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, and a result whose CarNo is empty leaves carNo,
        // carColor and the plate text unchanged.
        if(data==null){
            return;
        }
        //接收选择车牌后的返回值
        if (requestCode == 77) {
            if (!TextUtils.isEmpty(data.getStringExtra("CarNo"))) {
                carNo = data.getStringExtra("CarNo");
                carColor = data.getStringExtra("CarPlateColor");
                tv_carNum.setText(carNo);
            }
        }
    }



    /**
     * 验证
     * @return 输入是否有效
     */
    private Boolean check(){
        // Values are trimmed and checked in order, stopping at the first failure with its own
        // toast: empty name, empty ID number, an ID number rejected by FileUtil.IsIDcard, then an
        // empty plate text. Example: a filled name with a blank ID number shows only the ID toast.
        if(TextUtils.isEmpty(et_cardUser.getText().toString().trim())){
            showToast("姓名不能为空");
            return false;
        }else if(TextUtils.isEmpty(et_userNnumber.getText().toString().trim())){
            showToast("身份证号不能为空");
            return false;
        }else if (!FileUtil.IsIDcard(et_userNnumber.getText().toString().trim())){
            showToast("请输入正确的身份证号");
            return false;
        }else if(TextUtils.isEmpty(tv_carNum.getText().toString().trim())){
            showToast("车牌不能为空");
            return false;
        }
        return true;
    }

    /**
     * 申请
     */
    private void application() {
        // Sends the trimmed field text, the plate from tv_carNum rather than carNo, carColor, and
        // the session values from getCode and gettokenId.
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("uName", et_cardUser.getText().toString().trim());
        params.put("certNo", et_userNnumber.getText().toString().trim());
        params.put("carNo", tv_carNum.getText().toString().trim());
        params.put("carColor",carColor);
        params.put("tokenId", gettokenId());
        HttpUtil.post("http://m.payment.example/zpay/mobile/free/applyTest.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String entity){
                super.onSuccess(entity);
                JsonParser jp = new JsonParser();
                // On success the reply's message is toasted, testUserState "0" is saved to
                // preferences, and the screen closes.
                JsonObject object = jp.parse(entity).getAsJsonObject();
                String message = object.get("message").getAsString();
                PreferencesUtils.getInstance(NoCardActivity.this).put("testUserState","0");
                showToast(message);
                finish();
            }

            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                // The repeated-login and frozen-account messages go to setNull instead of a toast;
                // any other failure message is toasted.
                if("重复登录".equals(message)){
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(message)){
                    setNull("您的账户已被冻结");
                }else{
                    showToast(message);
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog opened by the submit click.
                finalizeLoadingDialog();

            }
        });
    }

    /**
     * 查询审核
     */
    private void query(){
        // Unlike application, this request has no onFinish override and shows no loading dialog.
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        Log.d("uCode",getCode());
        HttpUtil.post("http://m.payment.example/zpay/testUserAuth/free/authView.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String entity) {
                super.onSuccess(entity);
                JsonParser jp = new JsonParser();
                JsonObject object = jp.parse(entity).getAsJsonObject();
                // Expects value.uName, value.certNo and value.carNo. If one is missing or not a
                // string, the exception is logged and the fields set before it keep their values;
                // for example, a missing certNo leaves the name filled and both other fields
                // unchanged.
                try {
                    JsonObject jsobj =  object.get("value").getAsJsonObject();
                    String s = jsobj.get("uName").getAsString();
                    Log.d("s",s);
                    et_cardUser.setText(s);
                    et_userNnumber.setText(jsobj.get("certNo").getAsString());
                    tv_carNum.setText(jsobj.get("carNo").getAsString());
                }catch (Exception e){
                    Log.d("Exception","获取车牌失败");
                }

            }

            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                if("重复登录".equals(message)){
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(message)){
                    setNull("您的账户已被冻结");
                }else{
                    showToast(message);
                }

            }

        });
    }

    /**
     * 查询开通内测口岸
     */
    private void httpStattions() {
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
        RequestParams params = new RequestParams();
        // Province and city come from preferences, and the HttpUtil timeout is set to 6000 before
        // posting.
        params.put("provinceName",preferencesUtils.get("province"));
        params.put("stationCity", preferencesUtils.get("city"));
        HttpUtil.setTimeout(6000);
        HttpUtil.post("http://m.payment.example/zpay/mobile/free/getOpenStations.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
                LogUtils.d("开通站点信息",message);
                JsonParser jp = new JsonParser();
                JsonObject object = jp.parse(message).getAsJsonObject();
                // Only value[0].all is read, and it is parsed as a list of Station.
                JsonArray jsonArray = object.getAsJsonArray("value");
                Gson gson = new Gson();
                ArrayList<Station> stationList = gson.fromJson(jsonArray.get(0).getAsJsonObject().getAsJsonArray("all"),
                        new TypeToken<List<Station>>() {
                        }.getType());
                // The names of stations whose isNoCard is Y are appended after whatever
                // text_speedn already holds, each followed by 、, and the trailing separator is
                // then cut. Example: A with Y, B with N and C with Y gives A、C、, which is trimmed
                // to A、C.
                for(int i = 0;i < stationList.size();i++){
                    if("Y".equals(stationList.get(i).getIsNoCard())){
                        text_speedn.append(stationList.get(i).getStationName() + "、");
                    }
                }
                String s = text_speedn.getText().toString();
                if(s.endsWith("、")){

                    text_speedn.setText(s.substring(0, s.length()-1));
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
