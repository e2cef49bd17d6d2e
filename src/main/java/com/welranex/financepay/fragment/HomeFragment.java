/*
 * Drives the home tab: it loads the logged-in user's trip and appointment messages page by page
 * into a RecyclerView behind one header, rotates cached and freshly fetched banners, and routes
 * header shortcuts and row buttons to other screens or to chains of HTTP calls. A pull-to-refresh
 * fires the user-scoped requests together, and each answer writes shared fields such as
 * tripOpenFlag, paymentState, carNo and the current appointment, which later taps read to pick a
 * branch. Cancelling or redoing a trip goes through a look-up, optional SMS verification and a
 * final post, then reloads the first page. Two local broadcasts trigger a reload or update the
 * stored location, and the host activity must implement FragmentInteraction to receive car changes
 * and beacon-scan requests.
 */
package com.welranex.financepay.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.mic.etoast2.Toast;
import com.cynofen.SpecialServiceActivity;
import com.welranex.app.App;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.financepay.activity.FeedbackActivity;
import com.welranex.financepay.activity.ForecastsActivity;
import com.welranex.financepay.activity.HighSpeedCarActivity;
import com.welranex.financepay.activity.InstructionActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.ModeofPaymentActivity;
import com.welranex.financepay.activity.MyRecommendActivity;
import com.welranex.financepay.activity.NewMessageReceiedActivity;
import com.welranex.financepay.activity.OutStationInfoActivity;
import com.welranex.financepay.activity.PurseActivity;
import com.welranex.financepay.activity.ServiceActivity;
import com.welranex.financepay.activity.SimpleNoCardOnlyActivity;
import com.welranex.financepay.activity.ToPathActivity;
import com.welranex.financepay.activity.UseCarActivity;
import com.welranex.financepay.adapter.TestAdapter;
import com.welranex.financepay.db.DBManager;
import com.welranex.financepay.entity.Banners;
import com.welranex.financepay.entity.CardInfo;
import com.welranex.financepay.entity.Message;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.FileUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.ToastUtils;
import com.welranex.view.CoolDialog;
import com.welranex.view.MessageDialog;
import com.welranex.view.RemindDialog;
import com.welranex.view.SendCodeDialog;
import com.welranex.view.smartrefresh.SmartRefreshLayout;
import com.welranex.view.smartrefresh.api.RefreshLayout;
import com.welranex.view.smartrefresh.listener.OnRefreshLoadmoreListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.sytator.cemanager.activity.user._UserActivity;
import com.sytator.cemanager.custom.dialog.ConfirmDialog;
import com.sytator.cemanager.entity.AUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the message and call-center icons itself; every other tap goes through the
 * adapter and banner listeners installed in initlistener and bannerlistener.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Action that MessageReceiver listens for on the local broadcast manager; any broadcast with
     * it reloads the first page of messages.
     */
    public static final String Action = "com.welranex.ui.message";
    /**
     * Action for LocationReceiver; the broadcast carries the BDLocation and city extras read
     * there.
     */
    public static final String LocationAction = "com.welranex.activity.messageadapter";

    /**
     * Request code passed to requestPermissions in checkCamera and matched again in
     * onRequestPermissionsResult.
     */
    protected static final int REQUEST_CAMERA_ACCESS_PERMISSION = 101;
    /**
     * Request code for the car picker started from UseCardialog; onActivityResult reads the chosen
     * CARNO extra under it.
     */
    protected static final int HOMEUSECAR = 9231;
    /**
     * Request code matched in onActivityResult to open PurseActivity when the returned result
     * extra is "true".
     */
    private final int HOME = 5141;

    /**
     * Cached user code, re-read from preferences in onCreateView, onResume and both refresh
     * callbacks; an empty value means no one is logged in.
     */
    private String uCode = "";
    private View view;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout image_message, call_center;
    private Banner mRollViewPager;
    /**
     * Last page decoded in httpInfo, held only until it is appended to messList.
     */
    private ArrayList<Message> list;
    private CoolDialog loading;
    /**
     * Newest banner list decoded by httpBannerList, compared with bannerclone before anything
     * shown is replaced.
     */
    private List<Banners> bannerList = new ArrayList<Banners>();
    /**
     * Banners currently displayed; its indexes match the banner positions passed to OnBannerClick,
     * and a non-empty list makes initBannerData skip the database read.
     */
    private List<Banners> bannerclone = new ArrayList<Banners>();
    /**
     * Rows shown by the adapter; page 1 replaces its contents, later pages append, and the
     * row-button callbacks index into it by position.
     */
    private List<Message> messList = new ArrayList<>();
    /**
     * Becomes true once a page comes back with anything other than exactly seven rows, which stops
     * onLoadmore from asking for another page.
     */
    private Boolean end = false;
    /**
     * Last page that loaded successfully; httpInfo moves it only in onSuccess, so a failed
     * load-more asks for the same next page again.
     */
    private int pageNumber = 1;
    private TextView textViewNotice, tv_messagenumber;
    /**
     * Id of the user's current open appointment, filled by AppointmentId and handed to
     * SimpleNoCardOnlyActivity by queryCar.
     */
    private String appointmentId = "";
    private MessageDialog dialog = null, appiontmentMsg = null;
    private RemindDialog loginDialog, cDialog, dDialog, message, payMsg;
    /**
     * Fields of the current open appointment, set together by AppointmentId and read by queryCar.
     */
    private String outStation = "", enterStation = "", state = "";
    private SendCodeDialog sendCodeDialog;
    private RecyclerView recyclerview;
    private TestAdapter mAdapter;
    /**
     * The message field of the queryInfo response; the value N makes the row buttons branch on the
     * car state instead of the trip state.
     */
    private String tripOpenFlag = "";
    /**
     * The start point comes from LocationReceiver and stays 0.0 until a location broadcast
     * arrives; the pass and end points are set per row in openTripRoute.
     */
    public double startlatitude = 0.0;
    public double startlongitude = 0.0;
    public double endlatitude = 0.0;
    public double endlongitude = 0.0;
    public double passlatitude = 0.0;
    public double passlongitude = 0.0;
    private String start = null;
    private String enterId = "";
    private String city = "";
    /**
     * Set after the first successful message load, so onResume only triggers another refresh once
     * the initial one has come back.
     */
    private boolean first = false;
    private Toolbar toolbar;
    private AppBarLayout main_home_bar;
    private TextView title_model2;

    /**
     * Full image URLs built from bannerclone or bannerList in the same order, handed to the banner
     * view.
     */
    private List<String> images = new ArrayList();

    /**
     * Host activity cast in onAttach and cleared in onDetach.
     */
    private FragmentInteraction interaction;

    /**
     * Both receivers are created and registered once in onCreateView and unregistered in release.
     */
    private MessageReceiver receiver;
    private LocationReceiver Locationreceiver;

    /**
     * Car in use as reported by QueryCarState, the car picker or a new booking; passed on to
     * ForecastsActivity and UseCarActivity.
     */
    private String carNo = "";
    private String forecastCartype = "";
    private String forecastCarColor = "";

    /**
     * Set by httpGetDefaultPay: -1 when a default payment method exists, 1 when none does; the
     * starting 0 is treated like 1, so the bind-payment prompt appears until the server reports a
     * method.
     */
    private int paymentState = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is set up here, before onCreateView, because initBannerData reads cached
        // banners from it while the view is being built.
        DBManager.getInstance().initDataBase(App.getInstanceContext());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        uCode = PreferencesUtils.getInstance(getActivity()).get("uCode");
        // Views must be bound first; every setup call that follows uses the fields initView fills.
        initView(view);
        bannerlistener();
        // The banner is configured and started with no images; initBannerData then supplies them
        // from the database or the network.
        banner();
        initlistener();
        initBannerData();
        // The null check keeps a recreated view from registering a second receiver, since the
        // receiver fields outlive the view and are cleared only in release.
        if (null == receiver) {
            receiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Action);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }

        if (null == Locationreceiver) {
            Locationreceiver = new LocationReceiver();
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction(LocationAction);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(Locationreceiver, filter1);
        }

        // Installed last because it ends with autoRefresh, whose handler uses the adapter and
        // views prepared above.
        smartRefreshlistener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only with a network, a stored user code and a finished first load; the very
        // first refresh comes from smartRefreshlistener instead.
        if (HttpUtil.isNetworkAvailable(getActivity())) {
            uCode = PreferencesUtils.getInstance(getActivity()).get("uCode");
            if (!TextUtils.isEmpty(uCode) && first) {
                Log.d("进入", "onResume");
                refreshLayout.autoRefresh();
            }
        }
        // Restarts the banner that onPause stopped.
        if (mRollViewPager != null) {
            mRollViewPager.start();
        }
    }

    /**
     * 加载缓存的轮播图，并请求最新轮播图
     */
    private void initBannerData() {
        // The early return for an already filled list still runs the finally block, so every call
        // ends with a network request for fresh banners.
        try {
            if (bannerclone.size() > 0) {
                return;
            }
            // Cached banners from the local database let the carousel show something before the
            // network answers.
            bannerclone.addAll(DBManager.getInstance().queryBanner());
            if (bannerclone.size() > 0) {
                images.clear();
                for (Banners banners : bannerclone) {
                    images.add("http://m.tollpay.example/zpay/" + banners.getImageAddress());
                }
                mRollViewPager.update(images);
                // A single banner has nothing to rotate to, so auto-play is stopped.
                if (1 == bannerclone.size()) {
                    mRollViewPager.stopAutoPlay();
                    return;
                }
                mRollViewPager.startAutoPlay();
                return;
            }
        } catch (Exception e) {
            // Any failure, including a list already nulled by release, ends the method quietly;
            // the finally block still sends the request.
            return;
        } finally {
            httpBannerList();
        }
    }

    /**
     * 刷新监听
     */
    private void smartRefreshlistener() {
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                uCode = PreferencesUtils.getInstance(getActivity()).get("uCode");
                // Loading more needs a user and a previous page of exactly seven rows (end false);
                // otherwise the callback returns without a request.
                if (!TextUtils.isEmpty(uCode) && !end) {
                    refreshlayout.finishRefresh();
                    // Asks for the page after the last successful one, e.g. page 3 after page 2;
                    // pageNumber itself advances only when that page arrives.
                    httpInfo(uCode, pageNumber + 1);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                uCode = PreferencesUtils.getInstance(getActivity()).get("uCode");
                if (!TextUtils.isEmpty(uCode)) {
                    Log.d("进入刷新", "开始刷新");
                    // Resets paging so httpInfo clears messList before adding page 1.
                    pageNumber = 1;
                    // These six requests run independently, and each updates its own field or view
                    // when its answer comes back, in no fixed order.
                    httpInfo(uCode, pageNumber);
                    QueryIsUserInfo();
                    httpUnReadMessage(uCode);//未读消息
                    QueryCarState();
                    httpGetDefaultPay();
                    httpListPerson(uCode);
                    // Re-enables load-more, which a short earlier page or the logged-out branch
                    // may have turned off.
                    refreshlayout.setLoadmoreFinished(false);
                } else {
                    // With no user there is nothing to fetch, so the spinner closes at once and
                    // load-more is disabled.
                    refreshLayout.finishRefresh();
                    refreshlayout.setLoadmoreFinished(true);
                }
                // Banners need no login, so they are reloaded on every refresh.
                initBannerData();
            }
        });
        // Starts the first load as soon as the view is built.
        refreshLayout.autoRefresh();
    }

    /*
     * 页面控件初始化
     */
    private void initView(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setDisableContentWhenLoading(true);
        //设置是否启用越界回弹
        refreshLayout.setEnableOverScrollBounce(true);
        //是否在列表不满一页时候开启上拉加载功能
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        //是否启用自动加载更多
        refreshLayout.setEnableAutoLoadmore(false);
        tv_messagenumber = (TextView) view.findViewById(R.id.tv_messagenumber);
        image_message = (RelativeLayout) view.findViewById(R.id.image_message);
        call_center = (RelativeLayout) view.findViewById(R.id.call_center);
        mRollViewPager = (Banner) view.findViewById(R.id.roll_view_pager);
        textViewNotice = (TextView) view.findViewById(R.id.textViewNotice);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(manager);
        mAdapter = new TestAdapter(messList, getActivity());
        // Headers are handed to the adapter before it is attached to the RecyclerView.
        setHeader(recyclerview);
        recyclerview.setAdapter(mAdapter);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar2);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        main_home_bar = (AppBarLayout) view.findViewById(R.id.main_home_bar);
        title_model2 = (TextView) view.findViewById(R.id.title_model2);
    }

    private void initlistener() {
        image_message.setOnClickListener(this);
        call_center.setOnClickListener(this);
        main_home_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int top = Math.abs(verticalOffset);
                // Fades the collapsed title in as the bar scrolls away: alpha is the scrolled
                // distance over the total range, so an offset of -150 with a range of 300 gives
                // 0.5.
                title_model2.setAlpha(top * 1f / ((float) appBarLayout.getTotalScrollRange()));
            }
        });
        mAdapter.setCarmeListener(new TestAdapter.carmeListener() {
            @Override
            public void carmeClick(View view, int position) {
                // The camera shortcut runs the same open-appointment check as Appointment and
                // ignores the clicked position.
                AppointmentId(true, 0);
            }
        });
        mAdapter.setOnItemClickListener(new TestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Maps the row's info type to a code; an unknown type keeps -1 and matches no case
                // below.
                int info = -1;
                // Reads messList at position - 1; setHeader registers one header view with the
                // adapter.
                switch (messList.get(position - 1).getInfoType().toString()) {
                    case "enter":
                        info = 0;
                        break;
                    case "out":
                        info = 1;
                        break;
                    case "appointment":
                        info = 2;
                        break;
                    case "recharge":
                        info = 3;
                        break;
                }
                // Of the mapped codes only 1, the out type, leads to a screen.
                switch (info) {
                    case 0:

                        break;
                    case 1:

                        // The out row's detail text is a JSON object decoded as CardInfo, whose
                        // fields become the extras for OutStationInfoActivity.
                        String str = messList.get(position - 1).getDetail().toString();
                        str = str.replaceAll("/\\/", "");
                        Gson gson5 = new Gson();
                        CardInfo out = gson5.fromJson(str, CardInfo.class);
                        Intent intent5 = new Intent(getActivity(), OutStationInfoActivity.class);
                        intent5.putExtra("code", out.getConCode());
                        intent5.putExtra("outterStation", out.getOutStationName());
                        intent5.putExtra("carNo", out.getCarNo());
                        intent5.putExtra("outStationTime", out.getOutStationTime());
                        intent5.putExtra("fee", out.getFee());
                        intent5.putExtra("payMethod",out.getPayMethod());
                        startActivity(intent5);
                        break;
                }
            }
        });
        // Every shortcut here except UseHelp first checks for a stored user code and shows the
        // login prompt instead of going on.
        mAdapter.setIsLogin(new TestAdapter.IsLogin() {
            @Override
            public void BindCardialog() {
                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }
                Intent intent = new Intent(getActivity(), HighSpeedCarActivity.class);
                startActivity(intent);
            }

            @Override
            public void ModeofPayment() {
                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }
                Intent intent = new Intent(getActivity(), ModeofPaymentActivity.class);
                startActivity(intent);
            }

            @Override
            public void UseCardialog() {
                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }
                Intent intent = new Intent(getActivity(), UseCarActivity.class);
                intent.putExtra("string", carNo);
                // Started for a result so onActivityResult can take the chosen car under
                // HOMEUSECAR.
                startActivityForResult(intent, HOMEUSECAR);
            }

            @Override
            public void RecommendCoupon() {
                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }
                Intent intent = new Intent(getActivity(), MyRecommendActivity.class);
                startActivity(intent);

            }

            @Override
            public void Epidemic() {
                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }
                startActivityForResult(new Intent(getContext(), _UserActivity.class), 10010);
            }

            @Override
            public void Advice() {
                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }
                startActivity(new Intent(getContext(), FeedbackActivity.class));
            }

            @Override
            public void UseHelp() {
                Intent intent = new Intent(getActivity(), InstructionActivity.class);
                startActivity(intent);
            }

            @Override
            public void Appointment() {
                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }

                // isUserInfo is written by QueryIsUserInfo; without "1" the user only sees the
                // coming-soon dialog.
                if ("1".equals(PreferencesUtils.getInstance(getActivity()).get("isUserInfo"))) {

                    // Test users skip the payment check; other users get the bind-payment prompt
                    // unless httpGetDefaultPay has set paymentState to -1.
                    if ("1".equals(PreferencesUtils.getInstance(getActivity()).get("testUserState"))) {
                        AppointmentId(true, 0);
                    } else if (paymentState != -1) {
                        paymentState();
                    } else {
                        AppointmentId(true, 0);
                    }

                } else {
                    noAppointmentDialog();
                }
            }

            @Override
            public void SpecialService() {

                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }

                Intent intent = new Intent(getActivity(), SpecialServiceActivity.class);
                // city comes from the last location broadcast with 市 removed, and is empty until
                // one arrives.
                intent.putExtra("city", city);
                startActivity(intent);
            }

            @Override
            public void Cancel(View view, int position) {
                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }
                // With trip flag N the action depends on the row's car state: MY_BIND books again
                // at once, BINDED first checks the car and verifies an SMS code, NO_CAR and
                // TEM_CAR only show a message, and any other state does nothing.
                if ("N".equals(tripOpenFlag)) {
                    if ("MY_BIND".equals(messList.get(position).getCarState())) {
                        ReAppointment(position);
                    } else if ("BINDED".equals(messList.get(position).getCarState())) {
                        httpQueryCarState(messList.get(position).getCarNo(), messList.get(position).getCarColor(), position, true);
                    } else if ("NO_CAR".equals(messList.get(position).getCarState()) || "TEM_CAR".equals(messList.get(position).getCarState())) {
                        showLogin("该车辆不存在");
                    }
                } else {
                    // Otherwise an entered trip asks for confirmation before cancelling, while any
                    // other state cancels the current open appointment at once.
                    if ("enter".equals(messList.get(position).getState())) {
                        showUpDate(position);
                    } else {
                        AppointmentId(false, position);
                    }
                }
            }

            @Override
            public void SetUp(View view, int position) {
                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }
                // Same car-state split as Cancel, except that the final step is Reverse, which
                // books the opposite direction.
                if ("N".equals(tripOpenFlag)) {
                    if ("MY_BIND".equals(messList.get(position).getCarState())) {
                        Reverse(position);
                    } else if ("BINDED".equals(messList.get(position).getCarState())) {
                        httpQueryCarState(messList.get(position).getCarNo(), messList.get(position).getCarColor(), position, false);
                    } else if ("NO_CAR".equals(messList.get(position).getCarState()) || "TEM_CAR".equals(messList.get(position).getCarState())) {
                        showLogin("该车辆不存在");
                    }
                } else {
                    // When the trip flag is not N, an entered row runs the open-appointment check
                    // and any other row opens the route view.
                    if ("enter".equals(messList.get(position).getState())) {
                        AppointmentId(true, 0);
                    } else {
                        openTripRoute(position);
                    }
                }
            }
        });
    }

    private void bannerlistener() {
        mRollViewPager.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The position indexes bannerclone, which holds the banners in the same order as
                // the image list given to the banner view.
                if ("url".equals(bannerclone.get(position).getLinkType())) {
                    Intent intent = new Intent(getActivity(), AgreementActivity.class);//跳转url活动
                    intent.putExtra("URL", bannerclone.get(position).getUrlAddress());
                    intent.putExtra("name", bannerclone.get(position).getTitle());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), AgreementActivity.class);//跳转内容活动
                    intent.putExtra("URL", "http://m.tollpay.example/zpay/notice/free/view.htm?id=" + bannerclone.get(position).getId());
                    intent.putExtra("name", bannerclone.get(position).getTitle());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reads the stored user code each time rather than the uCode field, so a value cleared by exit
     * is seen at once.
     */
    private boolean checkValid() {
        if (TextUtils.isEmpty(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
            return false;
        }
        return true;
    }

    private void banner() {
        mRollViewPager.setBannerStyle(1);
        //设置图片加载器
        mRollViewPager.setImageLoader(new GlideImageLoader());
        mRollViewPager.setBannerAnimation(Transformer.Stack);
        // Auto-play is switched on here, and with the delay of 4 * 1000 ms set next each slide
        // stays four seconds.
        mRollViewPager.isAutoPlay(true);
        //设置轮播时间
        mRollViewPager.setDelayTime(4 * 1000);
        //设置指示器位置（当banner模式中有指示器时）
        mRollViewPager.setIndicatorGravity(6);
        //banner设置方法全部调用完毕时最后调用
        mRollViewPager.start();
    }


    /**
     * Lets the banner library load each image path, here a full URL string, through Glide.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }

    /**
     * 登录重复错误处理
     *
     * @param string
     */
    private void showLogin(String string) {
        // Each case builds its dialog on first use and reuses it afterwards; a string that matches
        // no case shows nothing, and any exception is swallowed.
        try {
            // Login on another device: the button wipes stored preferences, opens LoginActivity in
            // a fresh task and releases this fragment before finishing the host.
            if ("重复登录".equals(string)) {
                if (cDialog == null) {

                    cDialog = new RemindDialog(getActivity(), "您的账号已在另一台设备登录请重新登录", "登录", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            exit();


                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes the activities of the
                            // current task, so pressing back does not return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                            toFinish();
                        }
                    }, 1);
                }
                cDialog.show();
            } else if ("请先登录账号".equals(string)) {
                if (loginDialog == null) {
                    loginDialog = new RemindDialog(getActivity(), string, "登录", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            toFinish();
                        }
                    });
                }
                loginDialog.show();
            } else if ("您的账户已被冻结".equals(string)) {
                if (dDialog == null) {
                    dDialog = new RemindDialog(getActivity(), "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            exit();
                            dDialog.dismiss();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("DJTS", "您的账户已被冻结");
                            startActivity(intent);
                            toFinish();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dDialog.dismiss();
                            exit();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            toFinish();
                        }
                    });
                }
                dDialog.show();
            } else if ("正在审核".equals(string)) {
                if (dialog == null) {
                    dialog = new MessageDialog(getActivity(), "正在审核您的信息，请耐心等待", "确定");
                }
                dialog.show();
            } else if ("该车辆不存在".equals(string)) {
                if (dialog == null) {
                    dialog = new MessageDialog(getActivity(), "该车辆不存在", "确定");
                }
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    private void showUpDate(int position) {
        // Asks before cancelling; the current open appointment is looked up again only when the
        // user confirms.
        message = new RemindDialog(getActivity(), "取消本次预约将导致您无法使用\"预约通行\"正常出站，出站时收费站将根据规定收取卡费，是否确定取消本次预约？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppointmentId(false, position);
            }
        });
        message.show();

    }


    @Override
    public void onClick(View v) {
        // Only the message icon needs a login; the call-center screen opens for anyone.
        switch (v.getId()) {
            case R.id.image_message:
                if (!checkValid()) {
                    showLogin("请先登录账号");
                    return;
                }
                startActivity(new Intent(getActivity(), NewMessageReceiedActivity.class));
                break;
            case R.id.call_center:
                startActivity(new Intent(getActivity(), ServiceActivity.class));
                break;
        }
    }

    private void checkCamera() {
        // From API 23 on, if any of camera, coarse or fine location is missing, all three are
        // requested together; below 23, or with all three granted, the no-card screen opens
        // directly.
        if (Build.VERSION.SDK_INT >= 23 && ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CAMERA_ACCESS_PERMISSION);
        } else {
            queryCar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_ACCESS_PERMISSION:
                // grantResults[0] is the camera entry of the requested array; the location grants
                // are checked again through checkSelfPermission, and queryCar runs only when all
                // three are held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "定位权限被禁止，将影响正常功能使用，请到设置中去修改", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "定位权限被禁止，将影响正常功能使用，请到设置中去修改", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "相机权限被限制，请在设置中修改", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    queryCar();
                } else {
                    // A denied request, or one that returned empty results, ends here.
                    Toast.makeText(getActivity(), "相机权限被限制，请在设置中修改", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 查询待处理的预约邀请
     */
    private void httpListPerson(String ucode) {
        RequestParams params = new RequestParams();
        params.put("uCode", ucode);
        // Each pending invitation in value gets its own dialog, so several invitations stack
        // several dialogs.
        HttpUtil.get("http://m.tollpay.example/zpay/yq/trafficRecord/queryTraffic.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser jsonParser = new JsonParser();
                JsonObject obj = jsonParser.parse(response).getAsJsonObject();
                JsonArray datas = obj.getAsJsonArray("value");
                Gson gson = new Gson();
                List<AUser> users = gson.fromJson(datas, new TypeToken<List<AUser>>() {
                }.getType());
                for (int i = 0; i < users.size(); i++) {
                    AUser aUser = users.get(i);
                    new ConfirmDialog(getContext()).setTitle("新预约").setMessage("姓名：" + aUser.userName + "\n" +
                            "时间：" + aUser.appointmentTime + "\n" +
                            "联系方式：" + aUser.userMobile).setConfirmTitle("同意").setOnConfirmClickListener(new View.OnClickListener() {
                        // Accepting sends status 1 for the invitation's traffic code; cancelling
                        // the dialog sends status 2 for the same code.
                        @Override
                        public void onClick(View v) {
                            httpUpdateAppointmentState(aUser.trafficCode, "1");
                        }
                    }).setCancelTitle("拒绝").setOnCancelClickListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            httpUpdateAppointmentState(aUser.trafficCode, "2");
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * 修改邀请状态
     */
    private void httpUpdateAppointmentState(String code, String acceptStatus) {
        RequestParams params = new RequestParams();
        params.put("trafficCode", code);
        params.put("acceptStatus", acceptStatus);
        // Success only shows a fixed success toast; a failure shows the server's text.
        HttpUtil.get("http://m.tollpay.example/zpay/yq/trafficRecord/updateTrafficAcceptStatus.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser jsonParser = new JsonParser();
                JsonObject obj = jsonParser.parse(response).getAsJsonObject();
                String mssg = obj.get("message").getAsString();
                ToastUtils.shortToast(getActivity(), "操作成功");
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                ToastUtils.shortToast(getActivity(), result);
            }
        });
    }

    /**
     * 检查未读消息
     */
    private void httpUnReadMessage(String mUCode) {
        String TokenID = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        RequestParams params = new RequestParams();
        params.put("uCode", mUCode);
        params.put("tokenId", TokenID);
        params.put("platform", "android");

        HttpUtil.post("https://m.tollpay.example/zpay/mobile/free/getUnReadMessageCount.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser jsonParser = new JsonParser();
                JsonObject obj = jsonParser.parse(response).getAsJsonObject();
                String data = obj.getAsJsonPrimitive("value").getAsString();
                Log.d("sssss", data + "");
                // value holds two counts separated by a semicolon, and the badge uses their sum:
                // "3;4" gives 7.
                int number = Integer.valueOf(data.substring(0, data.indexOf(";")))
                        + Integer.valueOf(data.substring(data.indexOf(";") + 1, data.length()));
                // Only the badge's visibility is set here: any positive total shows it, and zero
                // or less hides it.
                if (number > 0 && number < 100) {
                    tv_messagenumber.setVisibility(View.VISIBLE);
                } else if (number >= 100) {
                    tv_messagenumber.setVisibility(View.VISIBLE);
                } else {
                    tv_messagenumber.setVisibility(View.GONE);
                }
            }

            // Login on another device and a frozen account both show their dialog and clear stored
            // preferences; any other failure shows the server's text. The other requests below
            // handle failures the same way.
            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                try {

                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();

                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 请求轮播图信息
     */
    private void httpBannerList() {
        HttpUtil.post("http://m.tollpay.example/zpay/mobile/free/notices.htm", new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // bannerclone is null after release, so a response that arrives later is dropped.
                if (null == bannerclone) {
                    return;
                }
                JsonParser jsonParser = new JsonParser();
                JsonObject obj = jsonParser.parse(response).getAsJsonObject();
                JsonArray datas = obj.getAsJsonArray("value");
                bannerList = new Gson().fromJson(datas, new TypeToken<List<Banners>>() {
                }.getType());
                if (bannerList.size() > 0) {
                    // Only a changed list rebuilds the images, restarts rotation and rewrites the
                    // database cache, so repeated identical answers leave the carousel untouched.
                    if (!FileUtil.equalList(bannerclone, bannerList)) {
                        bannerclone.clear();
                        bannerclone.addAll(bannerList);
                        images.clear();
                        for (Banners banners : bannerList) {
                            images.add("http://m.tollpay.example/zpay/" + banners.getImageAddress());
                        }
                        mRollViewPager.update(images);
                        mRollViewPager.startAutoPlay();
                        // With one banner, the rotation started just above is stopped again.
                        if (1 == bannerList.size()) {
                            mRollViewPager.stopAutoPlay();
                        }
                        DBManager.getInstance().insertBanner(bannerList);
                    }
                } else {
                    // An empty answer keeps the banners already shown but stops rotation.
                    mRollViewPager.stopAutoPlay();
                }

            }

        });
    }

    /**
     * 请求消息推送
     */
    private void httpInfo(final String uCode, final int pageNumber1) {
        String TokenID = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        RequestParams params = new RequestParams();
        params.put("uCode", uCode);
        params.put("pageNum", pageNumber1);
        params.put("tokenId", TokenID);
        HttpUtil.post("https://m.tollpay.example/zpay/useinfo/free/queryInfo.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Marks the first successful load, which lets onResume trigger refreshes.
                first = true;
                try {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject obj = jsonParser.parse(response).getAsJsonObject();
                    JsonArray datas = obj.getAsJsonArray("value");
                    // pageNumber only advances once the requested page has arrived.
                    pageNumber = pageNumber1;
                    // The response's message field is stored as the trip flag and handed to the
                    // adapter for drawing row buttons.
                    tripOpenFlag = obj.get("message").getAsString();
                    mAdapter.setTripOpenFlag(tripOpenFlag);
                    // Page 1 replaces the list; later pages append to it.
                    if (1 == pageNumber1 && null != messList) {
                        messList.clear();
                    }
                    // Paging rule: a page of exactly seven rows means more may follow; zero rows
                    // or any other count marks the end and disables load-more. For example, page 3
                    // returning 4 rows sets end to true.
                    if (datas.size() == 0) {
                        end = true;
                        refreshLayout.setLoadmoreFinished(true);
                    } else if (datas.size() > 0 && datas.size() != 7) {
                        list = new Gson().fromJson(datas, new TypeToken<List<Message>>() {
                        }.getType());
                        messList.addAll(list);
                        refreshLayout.setLoadmoreFinished(true);
                        end = true;
                    } else if (datas.size() == 7) {
                        list = new Gson().fromJson(datas, new TypeToken<List<Message>>() {
                        }.getType());
                        messList.addAll(list);
                        end = false;
                    }
                    Log.d("HTTP", datas.size() + "");
                    // The adapter is given the whole list each time and redraws all rows.
                    mAdapter.setDatas(messList);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                try {
                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();
                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure and closes whichever of the refresh or load-more
                // indicators is open.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * 查询当前用车信息
     */
    private void QueryCarState() {
        String TokenID = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        RequestParams params = new RequestParams();
        params.put("tokenId", TokenID);
        params.put("uCode", uCode);
        HttpUtil.post("https://m.tollpay.example/zpay/tempCar/free/UseCar.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parser = new JsonParser();
                // value must be a JSON object; the car fields are read inside the try, so a
                // missing field stops the updates that follow it.
                JsonObject object = (JsonObject) parser.parse(response);
                JsonObject datas = object.get("value").getAsJsonObject();
                try {
                    carNo = datas.get("carNo").getAsString();
                    // An empty carNo clears the car everywhere: in the adapter, in the host
                    // activity and in the isExistUseCar preference, which becomes N.
                    if (TextUtils.isEmpty(carNo)) {
                        mAdapter.setUserCar("");
                        interaction.process("", "", "");
                        PreferencesUtils.getInstance(getActivity()).put("isExistUseCar", "N");
                    } else {
                        PreferencesUtils.getInstance(getActivity()).put("isExistUseCar", "Y");
                        mAdapter.setUserCar(carNo);
                        // Color and type are read only when a car exists and are kept for
                        // ForecastsActivity.
                        forecastCarColor = datas.get("carPlateColor").getAsString();
                        forecastCartype = datas.get("carType").getAsString();
                        interaction.process(carNo, forecastCarColor, forecastCartype);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                finalizeLoadingDialog();
                try {

                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();

                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 取消预约
     */
    private void Cancellation(String ids) {
        String TokenID = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        RequestParams params = new RequestParams();
        // ids is either a single appointment id or that id joined with the enter id by a comma, as
        // AppointmentId builds it.
        params.put("id", ids);
        params.put("state", "close");
        params.put("tokenId", TokenID);
        HttpUtil.post("http://m.tollpay.example/zpay/useinfo/free/closeUseInfo.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Clears the stored car and reloads page 1 so the cancelled trip's row is
                // refreshed.
                PreferencesUtils.getInstance(getActivity()).put("carNo", "");
                PreferencesUtils.getInstance(getActivity()).put("carColor", "");
                Toast.makeText(getActivity(), "取消预约成功", Toast.LENGTH_LONG).show();
                pageNumber = 1;
                httpInfo(uCode, pageNumber);
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                finalizeLoadingDialog();
                try {
                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();
                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * 查看预约状态
     */
    private void AppointmentId(final boolean tag, final int position) {
        // Looks up the user's current open appointment; with tag true it decides between a new
        // forecast and the no-card screen, and with tag false it cancels that appointment.
        RequestParams params = new RequestParams();
        params.put("uCode", uCode);
        HttpUtil.post("http://m.tollpay.example/zpay/useinfo/free/currentOpenUseInfo.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject object = (JsonObject) parser.parse(response);
                if (tag) {
                    try {
                        // The fields are cleared and filled again; a missing field throws into the
                        // catch, which, like an empty id, opens ForecastsActivity for a new
                        // booking.
                        JsonObject datas = object.get("value").getAsJsonObject();
                        appointmentId = "";
                        appointmentId = datas.get("id").getAsString();
                        state = datas.get("state").getAsString();
                        enterStation = datas.get("enterStation").getAsString();
                        outStation = datas.get("outStation").getAsString();
                        enterId = "";
                        enterId = datas.get("enterId").getAsString();
                        if (TextUtils.isEmpty(appointmentId)) {
                            Intent intent = new Intent(getActivity(), ForecastsActivity.class);
                            intent.putExtra("CarNo", carNo);
                            intent.putExtra("cartype", forecastCartype);
                            intent.putExtra("carColor", forecastCarColor);
                            startActivity(intent);
                            finalizeLoadingDialog();
                        } else {
                            // An open appointment exists, so the permission check leads on to
                            // queryCar.
                            checkCamera();         //判断定位权限.相机权限
                        }
                    } catch (Exception e) {
                        Intent intent = new Intent(getActivity(), ForecastsActivity.class);
                        intent.putExtra("CarNo", carNo);
                        intent.putExtra("cartype", forecastCartype);
                        intent.putExtra("carColor", forecastCarColor);
                        startActivity(intent);
                        finalizeLoadingDialog();
                    }
                } else {
                    JsonObject datas = object.get("value").getAsJsonObject();
                    appointmentId = "";
                    appointmentId = datas.get("id").getAsString();
                    state = datas.get("state").getAsString();
                    enterStation = datas.get("enterStation").getAsString();
                    outStation = datas.get("outStation").getAsString();
                    enterId = "";
                    enterId = datas.get("enterId").getAsString();
                    // Adds the enter record's id when present: id 12 with enter id 34 becomes
                    // "12,34".
                    if (!TextUtils.isEmpty(enterId)) {
                        appointmentId = appointmentId + "," + enterId;
                    }
                    Cancellation(appointmentId);
                }
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                finalizeLoadingDialog();
                try {
                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();
                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The loading dialog is closed when the call ends, whatever the outcome.
                finalizeLoadingDialog();
            }
        });
    }

    //查询用户绑定
    private void QueryIsUserInfo() {
        RequestParams requestParams = new RequestParams();
        // Sends no parameters; the answer is stored as isUserInfo, and a value other than 0 or 1
        // leaves the old preference in place.
        HttpUtil.post("http://m.tollpay.example/zpay/mobile/free/isUserInfo.htm", requestParams, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject object = (JsonObject) parser.parse(response);
                String value = object.get("value").getAsString();
                if ("1".equals(value)) {
                    PreferencesUtils.getInstance(getActivity()).put("isUserInfo", "1");
                } else if ("0".equals(value)) {
                    PreferencesUtils.getInstance(getActivity()).put("isUserInfo", "0");
                }
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                finalizeLoadingDialog();
                try {
                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();
                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case HOMEUSECAR:
                    // A returned car becomes the current car, starts beacon scanning through the
                    // host and, for non-test users without a bound payment method, shows the
                    // bind-payment prompt.
                    if (!TextUtils.isEmpty(data.getStringExtra("CARNO"))) {
                        carNo = data.getStringExtra("CARNO");
                        mAdapter.setUserCar(carNo);
                        interaction.startBeaconScan();
                        if (!"1".equals(PreferencesUtils.getInstance(getActivity()).get("testUserState"))) {
                            if (paymentState != -1) {
                                paymentState();
                            }
                        }
                    }
                    break;
                case 10014:
                    startActivity(new Intent(getContext(), _UserActivity.class));
                    break;
                case HOME:
                    String str = data.getStringExtra("result");
                    if ("true".equals(str)) {
                        Intent intent = new Intent(getActivity(), PurseActivity.class);
                        startActivity(intent);
                    }
                    break;

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open refresh or load-more indicator while the fragment is paused.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
        // 停止自动轮播
        if (mRollViewPager != null) {
            mRollViewPager.stopAutoPlay();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rotation follows the visibility hint; the null checks cover calls made before
        // onCreateView has bound the banner.
        if (getUserVisibleHint()) {
            // 开始自动轮播
            if (mRollViewPager != null) {
                mRollViewPager.startAutoPlay();
            }
        } else {
            // 不显示用户是暂停自动轮播
            if (mRollViewPager != null) {
                mRollViewPager.stopAutoPlay();
            }
        }
    }

    private void showsendcode(final int position, final boolean tag) {
        // The confirm button checks the entered code and dismisses the dialog; the second button
        // asks the server to send a new code to the row's bound user.
        sendCodeDialog = new SendCodeDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = sendCodeDialog._code.getText().toString();
                // An empty code keeps the dialog open with a prompt.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                httpCode(position, code, tag);
                sendCodeDialog.dismiss();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                httpHighspeedCode(position);
            }
        });
        sendCodeDialog.show();
    }

    private void httpCode(final int position, String code, final boolean tag) {
        RequestParams params = new RequestParams();
        // Sends the row's bound user code with the entered code; on success tag picks
        // ReAppointment (true, from Cancel) or Reverse (false, from SetUp).
        params.put("uCode", messList.get(position).getBindUCode());
        params.put("msg", code);
        HttpUtil.post("http://m.tollpay.example/zpay/tempCar/free/checkMsg.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (tag) {
                    ReAppointment(position);
                } else {
                    Reverse(position);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                try {
                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();
                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void httpHighspeedCode(int position) {
        String TokenID = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        RequestParams params = new RequestParams();
        params.put("verCodeType", "cloud");
        // The row's bound user code is sent as the mobile number.
        params.put("mobile", messList.get(position).getBindUCode());
        params.put("tokenId", TokenID);
        HttpUtil.post("http://m.tollpay.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Toast.makeText(getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                // The resend countdown starts only after the server has accepted the request.
                yanzheng();
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                try {

                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();
                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Resend countdown, cancelled in release.
     */
    private TimeCount time;

    private void yanzheng() {
        // 30000 ms in total with a tick every 1000 ms, so the button counts down for about thirty
        // seconds.
        time = new TimeCount(30000, 1000);// 构造CountDownTimer对象
        time.start();
    }

    public class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the send button once the countdown has run out.
            sendCodeDialog.sendcode.setText("发送");
            sendCodeDialog.sendcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Keeps the button disabled and shows whole seconds left: 29999 ms remaining shows
            // 29秒.
            sendCodeDialog.sendcode.setClickable(false);
            sendCodeDialog.sendcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    protected void release() {
        // Undoes what onCreateView and the requests set up; it runs from onDestroy and from
        // toFinish, so it may run twice, and each step checks for null first.
        if (null != receiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
        if (null != Locationreceiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(Locationreceiver);
            Locationreceiver = null;
        }
        if (null != mAdapter) {
            mAdapter.onDestory();
            mAdapter = null;
        }
        if (null != loginDialog) {
            loginDialog = null;
        }
        // After this messList, bannerList and bannerclone are null; httpBannerList checks
        // bannerclone for that case, and initBannerData's catch absorbs it.
        if (null != messList) {
            messList.clear();
            messList = null;
        }
        if (null != bannerList) {
            bannerList.clear();
            bannerList = null;
        }
        if (null != bannerclone) {
            bannerclone.clear();
            bannerclone = null;
        }
        if (null != time) {
            time.cancel();
            time = null;
        }
        if (view != null) {
            view = null;
        }
    }

    private void toFinish() {
        // Releases this fragment's receivers, lists and timer before closing the host activity.
        release();
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }


    /**
     * 初始化头部
     * recyclerView
     */
    public void setHeader(RecyclerView view) {
        // Inflated with the RecyclerView as parent but not attached; the adapter receives it as
        // the only header, with type 0.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.head3_layout, view, false);
        ArrayList<View> mHeaderViews = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        types.add(0);
        mHeaderViews.add(header);
        mAdapter.setmHeaderViews(mHeaderViews);
        mAdapter.setsHeaderTypes(types);

    }

    private void queryCar() {
        // Opens the no-card screen with the appointment fields from the last AppointmentId
        // look-up, then closes the loading dialog.
        Intent intent = new Intent(getActivity(), SimpleNoCardOnlyActivity.class);
        intent.putExtra("type", "wuka");
        intent.putExtra("appointmentId", appointmentId);
        intent.putExtra("enterStation", enterStation);
        intent.putExtra("outStation", outStation);
        intent.putExtra("state", state);
        intent.putExtra("enterId", enterId);
        startActivity(intent);
        finalizeLoadingDialog();
    }


    private void httpCalcMoney(final String carNo, final String carColor, final String carType,
                               final String enterStationName, final String enterStationNo, final String outStationName,
                               final String outStationCode, final String bridgeStationID, final String carWeight,
                               final String fee) {
        // Posts a new in-use trip with appointment 0 and an empty appointment id; ReAppointment
        // and Reverse both end here.
        final String TokenID = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        RequestParams params = new RequestParams();
        params.put("uCode", uCode);
        params.put("carNo", carNo);
        params.put("carColor", carColor);
        params.put("carType", carType);
        params.put("enterStationName", enterStationName);
        params.put("enterStationNo", enterStationNo);
        params.put("outStationName", outStationName);
        params.put("outStationCode", outStationCode);
        params.put("bridgeStationID", bridgeStationID);
        params.put("carWeight", carWeight);
        params.put("appointment", 0);
        params.put("fee", fee);
        params.put("state", "IN_USE");
        params.put("appointmentId", "");
        params.put("tokenId", TokenID);
        HttpUtil.post("http://m.tollpay.example/zpay/useinfo/free/addInfo.htm", params, new JsonHandler() {


            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // On success the host starts beacon scanning, the car is stored and shown, and
                // page 1 is reloaded to show the new trip.
                interaction.startBeaconScan();
                PreferencesUtils.getInstance(getActivity()).put("isExistUseCar", "Y");
                Toast.makeText(getActivity(), "预约成功", Toast.LENGTH_SHORT).show();
                PreferencesUtils.getInstance(getActivity()).put("carNo", carNo);
                PreferencesUtils.getInstance(getActivity()).put("carColor", carColor);
                mAdapter.setUserCar(carNo);
                interaction.process(carNo, carColor, carType);
                pageNumber = 1;
                httpInfo(uCode, pageNumber);
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                try {
                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();
                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /***
     * 百度地图
     ***/
    private void openTripRoute(int position) {
        // The row detail is CardInfo JSON, and each station coordinate is a longitude,latitude
        // string, so index 1 is latitude: "120.15,30.28" gives latitude 30.28 and longitude
        // 120.15.
        String str = messList.get(position).getDetail().toString();
        str = str.replaceAll("/\\/", "");
        Gson gson = new Gson();
        CardInfo out = gson.fromJson(str, CardInfo.class);
        String[] latlongit = out.getEnterStationCoord().split(",");
        // Values go through Float.parseFloat, so they keep only float precision before widening to
        // double.
        passlatitude = Float.parseFloat(latlongit[1].toString());
        passlongitude = Float.parseFloat(latlongit[0].toString());
        String[] latlongit1 = out.getOutStationCoord().split(",");
        endlatitude = Float.parseFloat(latlongit1[1].toString());
        endlongitude = Float.parseFloat(latlongit1[0].toString());
        Intent intent = new Intent(getActivity(), ToPathActivity.class);
        // The start point is the last broadcast location, or 0.0 if none has arrived.
        intent.putExtra("startlatitude", startlatitude);
        intent.putExtra("startlongitude", startlongitude);
        intent.putExtra("endlatitude", endlatitude);
        intent.putExtra("endlongitude", endlongitude);
        intent.putExtra("passlatitude", passlatitude);
        intent.putExtra("passlongitude", passlongitude);
        intent.putExtra("passname", out.getEnterStationName());
        intent.putExtra("passname1", out.getOutStationName());
        intent.putExtra("city", city);
        intent.putExtra("type", "road");
        Log.d("BaiDuMap", endlatitude + "/" + endlongitude + "/" + startlatitude + "/" + startlongitude + "/" + passlatitude + "/" + passlongitude);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /***
     * 退出清空缓存  把缓存里面的值都清空
     */
    private void exit() {
        PreferencesUtils put = PreferencesUtils.getInstance(getActivity());
        // Clears the user code first, then calls clearAll on the same preference store; checkValid
        // reports no login afterwards.
        put.put("uCode", "");
        put.clearAll();
    }


    /**
     * 再次预约
     */
    private void ReAppointment(int position) {
        // Books the same trip again: the row's CardInfo fields go to httpCalcMoney in their stored
        // direction.
        String str = messList.get(position).getDetail().toString();
        str = str.replaceAll("/\\/", "");
        Gson gson = new Gson();
        CardInfo out = gson.fromJson(str, CardInfo.class);
        httpCalcMoney(out.getCarNo(), out.getCarColor(), out.getCarType(), out.getEnterStationName(), out.getEnterStationNo(), out.getOutStationName(), out.getOutStationCode(), out.getBridgeStationID(), out.getCarWeight(), out.getFee());
    }

    /**
     * 反向出站
     */
    private void Reverse(int position) {
        Log.d("Reverse", position + "");
        String str = messList.get(position).getDetail().toString();
        str = str.replaceAll("/\\/", "");
        Gson gson = new Gson();
        CardInfo out = gson.fromJson(str, CardInfo.class);
        Log.d("Reverse", "" + out.getStr());
        // Swaps the stations: the out station's name and code go in as the entry and the entry's
        // as the exit, while car, bridge, weight and fee stay the same.
        httpCalcMoney(out.getCarNo(), out.getCarColor(), out.getCarType(), out.getOutStationName(), out.getOutStationCode(), out.getEnterStationName(), out.getEnterStationNo(), out.getBridgeStationID(), out.getCarWeight(), out.getFee());
    }


    //查询车辆是否存在
    private void httpQueryCarState(String carNo, String carColor, final int position, final boolean tag) {
        String TokenID = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        RequestParams params = new RequestParams();
        params.put("carNo", carNo);
        params.put("carColor", carColor);
        params.put("uCode", uCode);
        params.put("tokenId", TokenID);
        // Any successful answer opens the SMS dialog for the row; failures use the shared login
        // and message handling.
        HttpUtil.post("http://m.tollpay.example/zpay/useinfo/free/isSubscribeCar.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                showsendcode(position, tag);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                try {
                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();
                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    protected void finalizeLoadingDialog() {
        try {
            // Dismisses only when the dialog's base context is an activity that is neither
            // finishing nor destroyed; isDestroyed needs API 17, which the version check guards.
            // The field is reset even when dismissing throws.
            if (loading != null) {
                Context context = null;
                if (loading.isShowing()) {
                    // The dialog's context must be a ContextWrapper; a failed cast lands in the
                    // empty catch, and loading is still reset.
                    context = (((ContextWrapper) loading.getContext())
                            .getBaseContext());
                    if (context instanceof Activity) {
                        if (Build.VERSION.SDK_INT > 16
                                && !((Activity) context).isFinishing()
                                && !((Activity) context).isDestroyed()) {
                            loading.dismiss();
                        }
                    } else {
                        loading.dismiss();
                    }
                }
                loading = null;
            }
        } catch (Exception e) {
        } finally {
            loading = null;
        }
    }

    protected void showLoadingDialog(Context context, String message) {
        // Reuses an existing dialog; the context is used only when a new one is built.
        if (loading == null) {
            loading = new CoolDialog.Builder(context).build();
        }
        loading.show();
    }


    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the uCode field as last read, not a fresh preference value.
            if (!TextUtils.isEmpty(uCode)) {
                pageNumber = 1;
                httpInfo(uCode, pageNumber);
            }
        }
    }


    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Location arrives as a longitude,latitude string in BDLocation; a missing extra or
            // bad number throws, is swallowed and leaves the earlier values.
            try {
                start = intent.getStringExtra("BDLocation").toString();
                city = intent.getStringExtra("city").toString();
                // Drops 市 from the city name, so 杭州市 becomes 杭州.
                city = city.replace("市", "");
                String[] latlongit = start.split(",");
                startlatitude = Float.parseFloat(latlongit[1].toString());
                startlongitude = Float.parseFloat(latlongit[0].toString());
            } catch (Exception e) {
            }
            Log.d("BaiDuMap", endlatitude + "\n" + endlongitude + "\n" + startlatitude + "\n" + startlongitude + "\n" + passlatitude + "\n" + passlongitude);
        }
    }


    /**
     * Callbacks the host must provide: process receives the current car, or empty strings when
     * there is none, and startBeaconScan is called after a car is chosen or a trip is booked.
     */
    public interface FragmentInteraction {
        void process(String carNo, String carColor, String carType);

        void startBeaconScan();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        /**
         * 当activity没有实现该接口的实现，抛出异常
         */
        if (!(activity instanceof FragmentInteraction)) {

            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
        interaction = (FragmentInteraction) activity;

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached host.
        interaction = null;
    }


    //提示绑定支付方式
    private void paymentState() {
        // Built once and reused; its button opens the payment-method screen.
        if (null == payMsg) {
            payMsg = new RemindDialog(getActivity(), "您还没有绑定支付方式，是否绑定支付方式体验无感通行？", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ModeofPaymentActivity.class);
                    startActivity(intent);
                }
            });
        }
        payMsg.show();
    }


    //无预约权限
    private void noAppointmentDialog() {
        // Built once and shown each time Appointment finds isUserInfo is not 1.
        if (null == appiontmentMsg) {
            appiontmentMsg = new MessageDialog(getActivity(), "预约功能即将上线，敬请期待！", "确定");
        }
        appiontmentMsg.show();
    }

    //查询默认支付方式
    private void httpGetDefaultPay() {
        String TokenID = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        RequestParams params = new RequestParams();
        params.put("uCode", uCode);
        params.put("tokenId", TokenID);
        HttpUtil.post("https://m.tollpay.example/zpay/mpay/free/getDefaultPayType.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parse = new JsonParser();
                JsonObject object = (JsonObject) parse.parse(response);
                try {
                    // A JSON null or empty value means no default payment, giving paymentState 1
                    // and balance "1"; anything else gives -1 in both, which stops the
                    // bind-payment prompt.
                    String value = object.get("value").isJsonNull() ? "" : object.get("value").getAsString();
                    if (object.get("value").isJsonNull() || TextUtils.isEmpty(value)) {
                        mAdapter.setDrawright(1);
                        paymentState = 1;
                        PreferencesUtils.getInstance(getActivity()).put("balance", "1");
                    } else {
                        mAdapter.setDrawright(-1);
                        paymentState = -1;
                        PreferencesUtils.getInstance(getActivity()).put("balance", "-1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                try {
                    if ("重复登录".equals(result)) {
                        showLogin("重复登录");
                        exit();
                    } else if ("您的账户已被冻结".equals(result)) {
                        showLogin("您的账户已被冻结");
                        exit();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });

    }


}
