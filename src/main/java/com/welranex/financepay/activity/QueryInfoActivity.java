/*
 * Shows the user's reservation records as a paged list with pull-to-refresh and load-more. The
 * page number, end flag and requesting flag are shared by the refresh, load-more and response code
 * to keep one request in flight and to roll back a failed page. Tapping a record acts on its car
 * state. For a car bound to this user, the plate data goes back to the caller as the activity
 * result. For a car bound elsewhere, the state is checked, an SMS code is sent and confirmed, and
 * then the same result is returned. For a missing or temporary car, a notice dialog is shown.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.InfoAdapter;
import com.welranex.financepay.entity.Message;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.MessageDialog;
import com.welranex.view.SendCodeDialog;

import java.util.ArrayList;
import java.util.List;

public class QueryInfoActivity extends BaseActivity implements OnRefreshListener,OnLoadMoreListener{
    private SendCodeDialog sendCodeDialog;
    private ListView payHistoryListView;
    private RelativeLayout rr_payempty;//没有预约信息界面
    private View mFooterparent;//底布局父布局
    /**
     * Shared with the adapter and rebuilt in place: page 1 clears it and later pages append to it.
     * Item positions index straight into it, so it must match what the list shows.
     */
    private ArrayList<Message> list = new ArrayList<>();
    private InfoAdapter adapter;
    private Boolean end = false;//是否已无更多数据
    private int pageNumber = 1;//初始为第一页
    private Boolean requesting = false;//防止refresh和click连点
    /**
     * The 30 second countdown started after an SMS code is sent. It writes into whichever
     * SendCodeDialog is currently stored in sendCodeDialog.
     */
    private TimeCount time;
    private MessageDialog message;
    private SwipeToLoadLayout swipeToLoadLayout;
    private View foot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_queryinfo);
        setTitle("预约记录");
        showBackImage(true);
        initView();
        // There is no direct load call here. The first page is fetched through onRefresh once the
        // layout enters its refreshing state.
        autoRefresh();
    }
    public void initView() {
        rr_payempty=(RelativeLayout)findViewById(R.id.rr_payempty);
        payHistoryListView = (ListView)findViewById(R.id.swipe_target);
        adapter = new InfoAdapter(this, list);
        payHistoryListView.setAdapter(adapter);
        // The footer is inflated without a parent and added as a list footer row. Its inner
        // "footer" view stays hidden until a page comes back empty, where it marks the end of the
        // data.
        mFooterparent = LayoutInflater.from(this).inflate(R.layout.footer, null);
        foot=mFooterparent.findViewById(R.id.footer);
        payHistoryListView.addFooterView(mFooterparent);
        foot.setVisibility(View.GONE);
        swipeToLoadLayout=(SwipeToLoadLayout)findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        payHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer row, so this checks that the footer is the last
                    // visible position and the list cannot scroll further down. Load-more is
                    // triggered only while end is false.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && !ViewCompat.canScrollVertically(view, 1)) {
                        if (end == false) {
                            swipeToLoadLayout.setLoadingMore(true);
                        } else {
                            swipeToLoadLayout.setLoadingMore(false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        payHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击底部布局时不处理
                if (position >= list.size()) {
                    // The footer row has position list.size(). Returning here stops list.get from
                    // going out of range when the footer is tapped.
                    return;
                }
                // Car states other than MY_BIND, BINDED, NO_CAR and TEM_CAR fall through every
                // branch and the tap does nothing.
                if( "MY_BIND".equals(list.get(position).getCarState())){
                    //是自己的车辆,可以点击
                    Intent getdate=getIntent();
                    Bundle bundle=new Bundle();
                    bundle.putString("CarNo",list.get(position).getCarNo());
                    bundle.putString("CarPlateColor",list.get(position).getCarColor());
                    bundle.putString("id",list.get(position).getId());
                    bundle.putString("detail",list.get(position).getDetail());
                    getdate.putExtras(bundle);
                    setResult(RESULT_OK,getdate);
                    finish();
                }else if("BINDED".equals(list.get(position).getCarState())){
                    //该车辆已绑定其他个人帐号下;需要解除绑定才可以继续使用
                    showLoadingDialog(QueryInfoActivity.this,"");
                    httpQueryCarState(list.get(position).getCarNo(),list.get(position).getCarColor(),position);

                }else if("NO_CAR".equals(list.get(position).getCarState()) || "TEM_CAR".equals(list.get(position).getCarState()) ){
                    //车辆不存在,无法解除绑定
                    showMsg();
                }

            }
        });
    }

    /**
     * 加载结果列表
     *
     * @param pageNum 页码
     */
    private void httpGetPayList(int pageNum) {
        // The user code is read straight from the shared preferences file under the key "uCode",
        // not through getCode as the other requests do.
        PreferencesUtils utils = PreferencesUtils.getInstance(this, PreferencesUtils.shareName);
        RequestParams params = new RequestParams();
        params.put("uCode", utils.get("uCode"));
        params.put("pageNum", pageNum);
        params.put("tokenId",gettokenId());
        HttpUtil.post("http://m.pay.example/zpay/useinfo/free/queryInfoRemoval.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parser=new JsonParser();
                JsonObject obj=parser.parse(response).getAsJsonObject();
                JsonArray value=obj.getAsJsonArray("value");
                // A first-page response replaces the list: the old rows are cleared and the end
                // marker is hidden before the new rows are added.
                if (1 == pageNum) {
                    list.clear();
                    adapter.updateListView(list);
                    foot.setVisibility(View.GONE);
                }
                // An empty page means there is no more data. end blocks further load-more calls
                // and the footer shows the end marker, even when this is page 1.
                if(value.size()==0){
                    end = true;
                    foot.setVisibility(View.VISIBLE);
                }else if(value.size()>0){
                    ArrayList<Message> info=new Gson().fromJson(value,new TypeToken<List<Message>>(){} .getType());
                    for(Message mes:info){
                        list.add(mes);//把加载的添加到列表中
                    }
                    // A non-empty page reopens loading. end is reset so the next scroll to the
                    // bottom can ask for the following page.
                    end = false;
                    adapter.updateListView(list);
                }
                // The empty-state view depends on the whole list, not on this page. For example,
                // an empty page 3 after two full pages keeps the empty view hidden.
                if(list.size()>0){
                    rr_payempty.setVisibility(View.GONE);
                }else {
                    rr_payempty.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                if ("重复登录".equals(message)) {
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(message)){
                    setNull("您的账户已被冻结");
                }
                else {
                    showToast(message);
                }
                if (list.isEmpty()) {
                    rr_payempty.setVisibility(View.VISIBLE);
                }
                // Undo the page increment from onLoadMore so the same page is asked for again. For
                // example, a failed page 3 sets pageNumber back to 2, and the next load-more
                // requests page 3 again.
                if (pageNum > 1) {
                    pageNumber = pageNum - 1;
                }
                requesting = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure. It always ends the refresh spinner and
                // clears requesting so the next refresh or load-more can start.
                swipeToLoadLayout.setRefreshing(false);//关闭刷新
                requesting = false;
            }
        });
    }
    @Override
    public void onLoadMore() {
        // The page request only starts after a 3000 ms delay. The loading-more state is then
        // closed at once, whether or not a request was sent.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the last page was empty or a request is still running, so a
                // repeated trigger cannot advance pageNumber twice.
                if (end == false&&requesting==false) {
                    requesting = true;
                    pageNumber += 1;
                    httpGetPayList(pageNumber);
                }
                    swipeToLoadLayout.setLoadingMore(false);
            }
        }, 3000);
    }
    @Override
    public void onRefresh() {
        // A refresh during a running request is ignored, and the refreshing state is left for that
        // request's onFinish to close.
        if(requesting==false){
            requesting=true;
            pageNumber = 1;
            httpGetPayList(pageNumber);
        }
    }
    private void autoRefresh() {
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }
    private void showsendcode(final int index){
        // A new dialog replaces the stored one on every call, so the confirm handler and the
        // countdown timer always act on the latest dialog. The index ties both buttons to the same
        // list row.
        sendCodeDialog=new SendCodeDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code only shows a toast and keeps the dialog open. Any non-empty text
                // is sent to the server for checking.
                String code= sendCodeDialog._code.getText().toString();
                if(TextUtils.isEmpty(code)){
                    showToast("验证码不能为空");
                }else {
                    httpCode(index,code);
                }
            }
        }, new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // NoDoubleClickListener filters rapid repeat taps on the send button, so one tap
                // sends one SMS request.
                httpHighspeedCode(index);
            }
        });
        sendCodeDialog.show();
    }
    private void httpCode(final int position, final String code){
        RequestParams params=new RequestParams();
        // The code is checked against the account bound to the car (getBindUCode), not against the
        // current user's code.
        params.put("uCode",list.get(position).getBindUCode());
        params.put("msg",code);
        HttpUtil.post("http://m.pay.example/zpay/tempCar/free/checkMsg.htm", params, new JsonHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The dialog is closed only if it still exists and is showing, before the activity
                // finishes with the result.
                if(sendCodeDialog!=null&&sendCodeDialog.isShowing()){
                    sendCodeDialog.dismiss();
                }
                Intent getdate=getIntent();
                Bundle bundle=new Bundle();
                bundle.putString("CarNo",list.get(position).getCarNo());
                bundle.putString("CarPlateColor",list.get(position).getCarColor());
                bundle.putString("id",list.get(position).getId());
                bundle.putString("detail",list.get(position).getDetail());
                getdate.putExtras(bundle);
                setResult(RESULT_OK,getdate);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                if ("重复登录".equals(message)) {
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(message)){
                    setNull("您的账户已被冻结");
                }
                else {
                    showToast(message);
                }
            }
        });
    }
    /**
     * 判断车辆状态
     * @param carNo 车牌号
     * @param carColor 车牌颜色
     */
    private void httpQueryCarState(String carNo,String carColor,final int position) {
        RequestParams params = new RequestParams();
        params.put("carNo", carNo);         //车牌号
        params.put("carColor", carColor);   //车牌颜色
        // The car's plate number and color are sent together with the current user's code and
        // token. Any success response opens the SMS code dialog for that row.
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("http://m.pay.example/zpay/useinfo/free/isSubscribeCar.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                showsendcode(position);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog opened by the item click, on both success and failure.
                finalizeLoadingDialog();
            }
            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                if ("重复登录".equals(message)) {
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(message)){
                    setNull("您的账户已被冻结");
                }
                else {
                    showToast(message);
                }
            }
        });
    }
    private void httpHighspeedCode(int position) {
        RequestParams params = new RequestParams();
        // The SMS goes to the value of the row's bound user code, sent as "mobile". The "cloud"
        // code type is fixed here.
        params.put("verCodeType", "cloud");
        params.put("mobile", list.get(position).getBindUCode());
        params.put("tokenId",gettokenId());
        HttpUtil.post("http://m.pay.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response){
                super.onSuccess(response);
                showToast("验证码发送成功");
                // The countdown starts only after the server confirms the SMS was sent. A failed
                // send leaves the send button usable.
                yanzheng();
            }

            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                showToast(message);
            }
        });
    }
    private void yanzheng(){
        // 30000 ms in 1000 ms steps gives about thirty ticks before onFinish re-enables the
        // button.
        time=new TimeCount(30000,1000);
        time.start();
    }
//    车牌不存在弹出框
    private void showMsg(){
        // The notice dialog is built on first use and then reused for every later missing or
        // temporary car.
        if(message==null){
            message=new MessageDialog(this,"该车辆不存在","确定");
        }
        message.show();
    }
    /**
     * Drives the send button of the current SMS dialog: disabled and showing the remaining seconds
     * on each tick, then enabled again with its label restored on finish.
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeDialog.sendcode.setText("发送");
            sendCodeDialog.sendcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeDialog.sendcode.setClickable(false);
            // Whole seconds come from integer division. For example, 29500 ms left shows 29, and
            // 999 ms left shows 0, just before onFinish restores the label.
            sendCodeDialog.sendcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
