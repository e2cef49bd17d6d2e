/*
 * Shows a pull-to-refresh list of Alart entries fetched from the server for the province stored in
 * preferences, and offers to phone the number of a tapped entry. onCreateView wires the list and
 * swipe layout, then autoRefresh sets the layout refreshing, which leads to onRefresh and
 * httptell. Pulling down and reaching the bottom both run the same unpaged request again. A tap
 * stores the entry's number in tel, shows a dialog, and then goes through the runtime CALL_PHONE
 * check. Only after that check does it start the call, either at once or from the permission
 * callback.
 */
package com.welranex.financepay.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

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
import com.welranex.financepay.adapter.AlartAdapter;
import com.welranex.financepay.entity.Alart;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;

import java.util.ArrayList;
import java.util.List;

public class AlartFramgent extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private View view;
    private ListView alartlistView;
    /**
     * The click handler indexes into this list. httptell replaces the list with the parsed
     * response only when that response is non-empty, so otherwise the earlier rows stay in place.
     */
    private List<Alart> alartlist = new ArrayList<>();
    private AlartAdapter alartadapter;
    /**
     * Set on each item click and read later by checkTelPermission and onRequestPermissionsResult,
     * so the number outlives the permission dialog round trip.
     */
    private String tel;
    private RemindDialog tellDialog;
    //swipe带有下拉刷新与上拉刷新的控件
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Reread from preferences at the start of every request, so a changed province takes effect on
     * the next refresh.
     */
    private String addressPoint = "";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so this fragment can
     * tell its own call-permission result apart from codes it forwards to super.
     */
    private final int REQUEST_CALL_PHONE = 900;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_alart, null);
        init();
        // Must run after init, because it posts to swipeToLoadLayout, which init assigns.
        autoRefresh();
        return view;
    }

    private void init() {
        alartlistView = (ListView) view.findViewById(R.id.swipe_target);
        alartadapter = new AlartAdapter(getActivity(), alartlist);
        alartlistView.setAdapter(alartadapter);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setRefreshCompleteDelayDuration(2000);
        alartlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more starts only when scrolling has stopped, the last row is visible, and
                // the list cannot scroll further down. setLoadingMore(true) is what leads to
                // onLoadMore.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !ViewCompat.canScrollVertically(view, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        alartlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stops any running refresh or load-more indicator before the dial dialog opens
                // over the list.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // The list has no header or footer views, so the click position maps straight onto
                // alartlist.
                tel = alartlist.get(position).getCallNumber();
                showTell(tel);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Waits 3000 ms before reloading. The null check skips the work if the fragment has lost
        // its activity during the delay, because httptell needs a context for preferences.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                httptell();
                // Clears the load-more indicator as soon as the request is sent rather than when
                // it returns. onFinish clears it again when the request ends.
                swipeToLoadLayout.setLoadingMore(false);
            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        httptell();
    }

    private void autoRefresh() {
        // Posting defers setRefreshing until the layout has been attached and measured.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    private void httptell() {
        addressPoint = PreferencesUtils.getInstance(getContext()).get("province");
        // The 6000 ms timeout is set through the static HttpUtil each time, before posting.
        HttpUtil.setTimeout(6000);
        RequestParams params = new RequestParams();
        params.put("province", addressPoint);
        params.put("telType", "ALART");
        params.put("condition", "");
        HttpUtil.post("https://m.payapp.example/zpay/mobile/free/queryTel.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                LogUtils.d("HTTP", response);
                // The "value" array is turned into List<Alart> with a Gson TypeToken, so Gson
                // keeps the element type that erasure would lose.
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                JsonArray array = jsonObject.getAsJsonArray("value");
                List<Alart> list = new Gson().fromJson(array, new TypeToken<List<Alart>>() {
                }.getType());
                // A null or empty result keeps the previous rows on screen instead of blanking the
                // list.
                if (list != null && list.size() > 0) {
                    alartlist = list;
                    alartadapter.updateListView(alartlist);
                }
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                LogUtils.d("查询~~", msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing both indicators here, rather than in onSuccess, also stops them after a
                // failed request.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

            }
        });
    }

    //弹窗
    private void showTell(String tel) {

        // Tapping the dialog's dial button does not call directly but goes through the permission
        // check.
        tellDialog = new RemindDialog(getActivity(), tel, "拨打", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到拨号界面，同时传递电话号码
                checkTelPermission();
            }
        });
        tellDialog.show();
    }

    private void checkTelPermission() {
        // Runtime permission exists only from API 23, so older devices go straight to the call
        // branch.
        if (Build.VERSION.SDK_INT >= 23
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Uses the fragment's own requestPermissions, so the result arrives in this fragment's
            // onRequestPermissionsResult and not only in the activity's.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        } else {
            // 表示已经授权
            Intent intent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL with a tel: URI places the call at once, which is why CALL_PHONE must be
            // granted first.
            Uri data = Uri.parse("tel:" + tel);
            intent.setData(data);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are passed to super unchanged.
        if (requestCode == REQUEST_CALL_PHONE) {
            // an interrupted request delivers empty results
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Checks the permission again, because ACTION_CALL without it would fail with a
                // SecurityException.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + tel);
                intent.setData(data);
                getActivity().startActivity(intent);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // On denial no call is attempted, and the user is pointed to the system settings.
                Toast.makeText(getActivity(), "应用权限被禁止，请到设置中去修改", Toast.LENGTH_SHORT).show();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
