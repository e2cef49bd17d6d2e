/*
 * Shows the signed-in user's payment records as a paged list with pull-to-refresh and load-more at
 * the bottom, and lets a record be opened in detail or shared. onCreate builds the views and wires
 * the listeners, then autoRefresh starts the first load through the swipe layout's refresh
 * listener. onRefresh and onLoadMore call httpGetPayList, which merges each page into the shared
 * list and updates the adapter. The requesting flag stops a second request from starting while one
 * is running, and end stops further loading once a page comes back empty. Picking a record to
 * share stores its stations and code in fields, which the share dialog's buttons read at click
 * time; a QQ share result of RESULT_OK is reported to the server through httpShare.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import com.ixsafen.ShareUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.PayHistoryAdapter;
import com.welranex.financepay.entity.PayHistory;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.ShareItemDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 缴费记录
 */
public class PayHistoryActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * App id given to WXAPIFactory when onCreate creates wxapi.
     */
    public static final String IWXAPIAPP_ID="YOUR_WECHAT_APP_ID";
    public IWXAPI wxapi;               //微信api

    private ListView payHistoryListView;                    //数据
    private PayHistoryAdapter adapter;
    private ArrayList<PayHistory> list = new ArrayList<PayHistory>();
    /**
     * Set true when a page returns no items and false when a page adds items; while it is true,
     * neither the scroll listener nor onLoadMore starts another load.
     */
    private Boolean end = false;        //是否到底部了
    /**
     * Set to 1 by onRefresh and otherwise changed only in onSuccess, so after a failed load-more
     * the next attempt asks for the same page again.
     */
    private int pageNumber = 1;         //页数，用于分页加载
    private String id;

    private RelativeLayout rr_payempty;                    //空置状态的View
    /**
     * foot is the inner view of the inflated footer layout mFooterparent; it is shown only when no
     * further pages remain.
     */
    private View foot;                                      //底部提示
    private View mFooterparent;

    private SwipeToLoadLayout swipeToLoadLayout;            //刷新加载器

    /**
     * Stations of the record last picked for sharing; both the WeChat and the QQ share text are
     * built from them.
     */
    private String EnterStation,OutterStation;               //进站、出站名称
    /**
     * Code of the record last picked for sharing; it is also saved in preferences, put into the
     * share link and sent by httpShare.
     */
    private String intentConCodeStr;

    private ShareItemDialog itemDialog;          //分享弹出框
    private ShareUtil QQshare = new ShareUtil();     //qq分享


    //按时间排序
    public class ComparatorUser implements Comparator {
        public int compare(Object arg0, Object arg1) {
            return ((PayHistory) arg1).getDate().compareTo(((PayHistory) arg0).getDate());     //降序
        }
    }


    /**
     * True while a payList request is in flight: onRefresh and onLoadMore set it before calling
     * httpGetPayList, and onSuccess, onFailuerShowMsg and onFinish all clear it, so overlapping
     * pulls do not send duplicate requests.
     */
    private Boolean requesting=false;         //点击或滑动刷新控制


    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_payhistory);

        setTitle("缴费记录");

        showBackImage(true);

        // Created here so that share() can use it later; onDestroy detaches it.
        wxapi = WXAPIFactory.createWXAPI(this, IWXAPIAPP_ID);

        initview();

        OnClicklisttenr();

        // Must run after initview, because it relies on swipeToLoadLayout and the refresh listener
        // registered there.
        autoRefresh();
    }


    private void initview() {

        rr_payempty = (RelativeLayout) findViewById(R.id.rr_payempty);          //空数据

        payHistoryListView = (ListView) findViewById(R.id.swipe_target);        //列表

        adapter = new PayHistoryAdapter(this, list);                            //适配器

        payHistoryListView.setAdapter(adapter);                                 //加载适配器

        mFooterparent = LayoutInflater.from(this).inflate(R.layout.footer, null);

        foot = mFooterparent.findViewById(R.id.footer);

        // The footer counts as a list item, so view.getCount() includes it, and a tap on the
        // footer arrives at a position equal to list.size().
        payHistoryListView.addFooterView(mFooterparent);                        //添加底部提示

        foot.setVisibility(View.GONE);                                          //初始隐藏

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);

        swipeToLoadLayout.setOnRefreshListener(this);                           //刷新监听

        swipeToLoadLayout.setOnLoadMoreListener(this);                          //加载监听

        swipeToLoadLayout.setRefreshCompleteDelayDuration(2000);
    }


    private void OnClicklisttenr(){
        //listView加载到底部
        payHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 当不滚动时
                    // Bottom check: the last visible position is the last item (the footer), and
                    // the list cannot scroll further down. With 10 records plus the footer, the
                    // count is 11 and the last visible position must be 10.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && !ViewCompat.canScrollVertically(view, 1)) {//滚动到底部
                        if(end == false){
                            // The load-more state is started only while end is false; otherwise it
                            // is kept off, so the bottom shows no loader.
                            swipeToLoadLayout.setLoadingMore(true);
                        }else {
                            swipeToLoadLayout.setLoadingMore(false);
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });


        adapter.setOnShareItemClickListener(new PayHistoryAdapter.OnShareItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //刷新视图恢复初始状态
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                PreferencesUtils preferences = PreferencesUtils.getInstance(PayHistoryActivity.this);
                // position indexes the same list the adapter shows. These fields must be set
                // before showShareDialog, since the dialog's listener reads them later.
                EnterStation = list.get(position).getEnterStation();
                OutterStation = list.get(position).getOutterStation();
                intentConCodeStr = list.get(position).getCode();
                preferences.put("intentConCodeStr", intentConCodeStr);
                showShareDialog();
            }
        });

        //item点击事件
        payHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Positions at or beyond list.size() belong to the footer, e.g. with 5 records the
                // footer is position 5, so such a tap is ignored.
                if (arg2 >= list.size()) {
                    return;
                }
                //刷新视图恢复初始状态
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                Intent intent = new Intent(PayHistoryActivity.this, PayInfoActivity.class);

                // These keys must match the ones PayInfoActivity reads with getStringExtra.
                intent.putExtra("enterStation", list.get(arg2).getEnterStation());
                intent.putExtra("date", list.get(arg2).getDate());
                intent.putExtra("conMoney", list.get(arg2).getConMoney());
                intent.putExtra("outterStation", list.get(arg2).getOutterStation());
                intent.putExtra("code", list.get(arg2).getCode());
                intent.putExtra("carNo", list.get(arg2).getCarNo());
                intent.putExtra("conDiscountMoney", list.get(arg2).getConDiscountMoney());
                intent.putExtra("conTrueMoney", list.get(arg2).getConTrueMoney());
                intent.putExtra("tradeType", list.get(arg2).getTradeType());
                intent.putExtra("payState", list.get(arg2).getPayState());

                startActivity(intent);
            }
        });

    }


    //显示分享dialog
    private void showShareDialog(){
        // The dialog is created once and reused. ItemListener reads the record fields when a
        // button is clicked, so a reused dialog still shares the record picked last.
        if(itemDialog == null){
            itemDialog = new ShareItemDialog(this, new ItemListener());
        }
        itemDialog.show();
    }


    //微信分享
    public void share(int flag){
        WXWebpageObject webpage = new WXWebpageObject();
        String url = "http://m.payapp.example/zpay/share/free/consume.htm?" +
                "uCode=" + getCode() +
                "&conCode=" + intentConCodeStr;
        webpage.webpageUrl = "" + url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "吉行宝";
        msg.description = "今天从"+EnterStation+"到"+OutterStation+"使用吉行宝支付了高速通行费，很方便，你也来试试吧。";

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.weixinfz);
        // The launcher-size resource is scaled to a 150 by 150 thumbnail for the message.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "payhistory";
        req.message = msg;
        // flag 0 sends to a chat session and any other value to the timeline; ItemListener passes
        // 0 and 1.
        req.scene = flag==0? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }


    /**
     * 获取缴费记录
     * @param page 页数
     */
    private void httpGetPayList(final int page){

        // Reads uCode from the named preference file shareName, whereas httpShare reads it from
        // getInstance(this).
        id = PreferencesUtils.getInstance(PayHistoryActivity.this,PreferencesUtils.shareName).get("uCode");

        RequestParams params = new RequestParams();

        params.put("uCode", id);
        // Page numbers start at 1; onLoadMore sends pageNumber + 1.
        params.put("pageNumber", page);
        params.put("tokenId",gettokenId());

        //网络请求
        HttpUtil.post("https://m.payapp.example/zpay/mpay/free/payList.htm", params, new JsonHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObjectt = jsonParser.parse(response).getAsJsonObject();
                JsonArray jsonArray = jsonObjectt.get("value").getAsJsonArray();
                // Records the page just loaded, so the next onLoadMore asks for page + 1.
                pageNumber = page;

                // Page 1 replaces the list: old records are cleared and the footer is hidden. Any
                // later page appends to the list.
                if (1 == page)
                {
                    list.clear();
                    foot.setVisibility(View.GONE);
                }


                // An empty page marks the end and shows the footer. For example, if pages 1 to 3
                // had data and page 4 is empty, end becomes true and pageNumber is 4.
                if (jsonArray.size() == 0) {
                    end = true;
                    foot.setVisibility(View.VISIBLE);

                } else if (jsonArray.size() > 0) {
                    Gson gson = new Gson();

                    ArrayList<PayHistory> list1 = gson.fromJson(jsonArray, new TypeToken<List<PayHistory>>() {
                    }.getType());

                    if(list1!=null){
                        if(list1.size()>0){
                            for(int i=0;i<list1.size();i++){
                                list.add(list1.get(i));
                            }
                            end = false;
                            // The adapter is refreshed only when new items were appended; page-1
                            // clearing followed by an empty page relies on the empty view below.
                            adapter.updateListView(list);
                        }

                    }
                }

                // The empty view appears whenever the list is left empty, including a first page
                // with no records.
                if(list.size()>0){
                    rr_payempty.setVisibility(View.GONE);                  //list中有缴费记录数据，隐藏空数据在View
                }else{
                    rr_payempty.setVisibility(View.VISIBLE);
                }

                requesting = false;
            }

            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);

                // These two server messages go to setNull with the message text; any other message
                // is shown as a toast.
                if ("重复登录".equals(message)) {
                    setNull("重复登录");

                } else if ("您的账户已被冻结".equals(message)) {
                    setNull("您的账户已被冻结");

                } else {
                    showToast(message);
                }
                // The empty view is shown on any failure, even if earlier pages are still in the
                // list.
                rr_payempty.setVisibility(View.VISIBLE);

                requesting = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();

                //刷新加载视图恢复初始状态
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                requesting = false;
            }
        });
    }


    //底部加载缴费记录
    @Override
    public void onLoadMore() {
        // The check runs 3000 ms later, so a change to end or requesting during the delay is still
        // honored. The load-more indicator is cleared after the delay even when no request starts,
        // and onFinish clears it again once a request ends.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run(){

                if(end == false && requesting == false){
                    requesting = true;

                    // Asks for the page after the last one loaded, e.g. pageNumber 2 leads to page
                    // 3.
                    httpGetPayList(pageNumber + 1);
                }
                swipeToLoadLayout.setLoadingMore(false);
            }
        }, 3000);
    }


    //顶部刷新缴费记录
    @Override
    public void onRefresh(){

        // While a request is running, a pull starts no new one, and the refresh indicator stays
        // until that request's onFinish.
        if(requesting == false){
            requesting = true;

            // Resetting to 1 makes onSuccess clear the list, not append to it.
            pageNumber = 1;
            httpGetPayList(pageNumber);
        }
    }


    //自动刷新
    private void autoRefresh() {
        // Posted to the layout's queue, so refreshing is switched on only after the view is
        // attached; the refresh listener, onRefresh, then does the first load.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }


    //分享回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // A result with no Intent returns here, so no share is reported for it.
        if(data == null)
            return;

        switch (requestCode)
        {
            // Both request codes take the same path, and only RESULT_OK reports the share.
            case 10103:  // QQ好友分享
            case 10104:  // QQ空间分享
                if (resultCode == RESULT_OK)
                {
                    httpShare();
                }
                break;
            default:
                break;
        }
    }


    //调用分享成功接口
    private void httpShare(){

        // Uses the default preference instance, unlike httpGetPayList. It reports
        // intentConCodeStr, i.e. the record picked last.
        PreferencesUtils preferences = PreferencesUtils.getInstance(this);
        id = preferences.get("uCode");

        RequestParams params = new RequestParams();

        params.put("uCode", id);
        params.put("conCode", intentConCodeStr);
        params.put("tokenId",gettokenId());

        //网络请求
        HttpUtil.post("https://m.payapp.example/zpay/share/free/consume.htm", params, new JsonHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                PreferencesUtils preferences = PreferencesUtils.getInstance(PayHistoryActivity.this);
                // The stored record code is cleared only after the server accepts the report.
                preferences.put("intentConCodeStr", "");


            }

            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);

                if ("重复登录".equals(message)) {
                    setNull("重复登录");

                } else if ("您的账户已被冻结".equals(message)) {
                    setNull("您的账户已被冻结");

                } else {
                    showToast(message);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching releases the API object created in onCreate.
        if(wxapi != null){
            wxapi.detach();
        }

    }


    /**
     * 点击事件监听
     */
    class ItemListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each button dismisses the dialog first. The two WeChat buttons go through share(),
            // the QQ button shares the same link and text directly, and the SMS button opens a
            // composer with fixed text.
            switch (v.getId()) {

                case R.id.ll_wxhy: {
                    if(itemDialog != null){
                        itemDialog.dismiss();
                    }
                    share(0);
                    break;
                }
                case R.id.ll_pyq: {
                    if(itemDialog != null){
                        itemDialog.dismiss();
                    }
                    share(1);
                    break;
                }
                case R.id.ll_qqhy: {
                    if(itemDialog != null){
                        itemDialog.dismiss();
                    }
                    String url = "http://m.payapp.example/zpay/share/free/consume.htm?" +
                            "uCode=" + getCode() +
                            "&conCode=" + intentConCodeStr;
                    String str = "今天从"+EnterStation+"到"+OutterStation+"使用吉行宝支付了高速通行费，很方便，你也来试试吧。";

                    // Registration is done on every QQ share, just before shareToQQ. The result
                    // comes back through onActivityResult.
                    QQshare.regToQQ(PayHistoryActivity.this);
                    QQshare.shareToQQ(PayHistoryActivity.this,url,"吉行宝",str,null);

                    break;
                }
                case R.id.ll_dxfx: {
                    if(itemDialog != null){
                        itemDialog.dismiss();
                    }
                    // A smsto: URI with no number opens the composer with no recipient filled in.
                    Uri uri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "吉行宝下载地址http://m.payapp.example/zpay/version/free/download.htm");
                    startActivity(intent);

                    break;
                }

                default:
                    break;
            }
        }
    }


}
