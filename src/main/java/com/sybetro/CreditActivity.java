/*
 * Shows the user's bound credit cards in a swipeable list and lets them unbind a card or open the
 * bind screen. A pull-to-refresh, or autoRefresh on resume and after an unbind, reaches onRefresh,
 * which posts the card query. requestCreditList then refills the shared data list, and refreshData
 * toggles the empty view and hands a list to CreditAdapter. Swiping a row reveals one delete item
 * whose click opens a confirm dialog, and confirming calls unbindCredit, which refreshes again on
 * success. The loading dialog lives in one field, so showLoading and dismissLoading work as a
 * pair.
 */
package com.sybetro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.http.HttpUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.SizeUtils;
import com.welranex.view.RemindDialog;
import com.welranex.view.swipeMenuListView.SwipeMenu;
import com.welranex.view.swipeMenuListView.SwipeMenuCreator;
import com.welranex.view.swipeMenuListView.SwipeMenuItem;
import com.welranex.view.swipeMenuListView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class CreditActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    /**
     * Request code 0x64 (100) for the bind-card screen; onActivityResult does not read it, and the
     * list is reloaded by onResume when that screen closes.
     */
    private final static int REQUEST_BIND_CREDIT = 0x64;

    /**
     * Found by the same view id as srl_credit in initView, so both fields refer to one
     * SwipeToLoadLayout and either can stop the spinner.
     */
    private SwipeToLoadLayout swipeToLoadLayout;
    private SwipeToLoadLayout srl_credit;
    private SwipeMenuListView rv_credit;
    private LinearLayout ll_empty;
    private Button btn_empty;
    /**
     * Same list instance the adapter is built with, so clearing and refilling it in
     * requestCreditList changes the rows shown; showDelete also reads the swiped card from it.
     */
    private List<CreditListResponse.ValueBean> data;
    private CreditAdapter adapter;
    /**
     * Null whenever no loading dialog is open; showLoading creates it on demand and dismissLoading
     * resets it.
     */
    private ProgressDialog loadingDialog;
    private RemindDialog deleteDialog;

    private void showLoading() {
        showLoading("正在请求");
    }

    /**
     * Reuses an open dialog by only swapping its title, so repeated calls never stack dialogs;
     * otherwise it creates one that carries DialogUtils' default message.
     */
    private void showLoading(String title) {
        if (loadingDialog != null) {
            loadingDialog.setTitle(DialogUtils.getTitle(title));
        } else {
            loadingDialog = DialogUtils.showProgressDialog(this, title);
        }
    }

    /**
     * Nulling the field lets the next showLoading create a fresh dialog instead of retitling a
     * dismissed one.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since findViewById finds nothing until it is.
        setContentLayout(R.layout.activity_credit);
        this.setTitle("信用卡");
        this.showBackImage(true);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        srl_credit = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        rv_credit = (SwipeMenuListView) findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        btn_empty = (Button) findViewById(R.id.btn_empty);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        // The empty view starts hidden; refreshData shows it only when a load ends with no cards.
        ll_empty.setVisibility(View.GONE);
        data = new ArrayList<>();
        adapter = new CreditAdapter(this, data);

        rv_credit.setAdapter(adapter);
    }

    private void initListener() {
        swipeToLoadLayout.setOnRefreshListener(this);
        btn_empty.setOnClickListener(this);
    }

    /**
     * Sets up the swipe menu and the list's entrance animation; it must run after initView because
     * it uses rv_credit.
     */
    private void initData() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // set item width
                deleteItem.setWidth(SizeUtils.dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        rv_credit.setMenuCreator(creator);

        // listen for item click events
        rv_credit.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                // Index 0 is the only item the creator adds, the delete button, so other indexes
                // do nothing.
                switch (index) {
                    case 0:
                        showDelete(position);
                        break;
                }
                return false;
            }
        });
        // Loaded once here; refreshData calls scheduleLayoutAnimation so the fall-down animation
        // replays each time data arrives.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        rv_credit.setLayoutAnimation(controller);
    }

    /**
     * Animates a row from its current offset and fade back to translationX 0 and alpha 1, both
     * together over 300 ms, then notifies the adapter once the animation ends so rows rebind to
     * the current data.
     */
    private void recoverItemLocation(View view) {
        ObjectAnimator transX = ObjectAnimator.ofFloat(view, "TranslationX", view.getTranslationX(), 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transX, alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                adapter.notifyDataSetChanged();
            }
        });
        animatorSet.setDuration(300).start();

    }

    /**
     * Posts the user's uCode to the bound-card query; both outcomes stop the refresh spinner and
     * end in refreshData, so the empty view matches the last result.
     */
    private void requestCreditList() {
        CreditListRequest request = new CreditListRequest();
        request.setuCode(getCode());
        new HttpRunner<>(request, CreditListResponse.class).doPost("unionpay/free/queryBindCard.htm", new HttpCallback<CreditListResponse>() {
            @Override
            public void onSuccess(CreditListResponse response) {

                srl_credit.setRefreshing(false);
                // Cleared and refilled in place rather than replaced, keeping the adapter and the
                // activity on the same list instance.
                data.clear();
                data.addAll(response.getValue());
                // An empty result stores "bankCardState" = "N" in preferences; a non-empty one
                // leaves that key unchanged.
                if (data.size() <= 0) {
                    PreferencesUtils.getInstance(CreditActivity.this).put("bankCardState", "N");
                }
                refreshData(data);
            }

            @Override
            public void onFailed(String s) {

                // Hands the adapter a new empty list, which blanks the rows and shows the empty
                // view; the activity's own data field still holds the previous cards.
                refreshData(new ArrayList<>());
                srl_credit.setRefreshing(false);

                // Two server messages, repeat login and frozen account, go to setNull instead of a
                // toast; any other message is toasted as is.
                if ("重复登录".equals(s)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(s)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(s);
                }
            }
        });
    }

    /**
     * Unbinds the card with the given id behind a loading dialog; success reloads the list through
     * autoRefresh, failure only shows the server message.
     */
    private void unbindCredit(String id) {
        showLoading();
        UnbindCreditRequest request = new UnbindCreditRequest();
        request.setId(id);
        request.setuCode(getCode());
        new HttpRunner<>(request, UnbindCreditResponse.class).doPost("unionpay/free/removeBind.htm", new HttpCallback<UnbindCreditResponse>() {
            @Override
            public void onSuccess(UnbindCreditResponse response) {

                dismissLoading();
                showToast("解绑成功");
                autoRefresh();
            }

            @Override
            public void onFailed(String s) {

                dismissLoading();
                showToast(s);
            }
        });
    }

    /**
     * Takes the list to display as a parameter, so the failure path can show an empty list without
     * touching the data field.
     */
    private void refreshData(List<CreditListResponse.ValueBean> data) {
        if (data.size() <= 0) {
            ll_empty.setVisibility(View.VISIBLE);
            srl_credit.setRefreshing(false);
        } else {
            ll_empty.setVisibility(View.GONE);
        }
        // Points the adapter at the given list and notifies it.
        adapter.updateListView(data);
        rv_credit.scheduleLayoutAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the empty-state button uses this listener, and it opens the bind-card screen.
            case R.id.btn_empty:
                Intent intent = new Intent(this, BindCreditActivity.class);
                startActivityForResult(intent, REQUEST_BIND_CREDIT);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // With an empty user code no request is made and the spinner is just stopped.
        if (!"".equals(getCode())) {
            // Checked before requesting, so an offline refresh ends at once with a toast and the
            // spinner stops.
            if (!HttpUtil.isNetworkAvailable(this)) {
                showToast("当前无网络连接");
                swipeToLoadLayout.setRefreshing(false);
                return;
            }
            requestCreditList();
        } else {
            swipeToLoadLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list each time the screen comes back, including after the bind screen
        // closes.
        autoRefresh();
    }

    /**
     * Starts pull-to-refresh in code; the layout then calls onRefresh, which sends the request.
     * Posting defers the call until the view has been laid out, which matters when it runs from
     * onResume.
     */
    private void autoRefresh() {
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    private void showDelete(final int position) {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
        // built per call so the dialog is bound to the swiped card
        deleteDialog = new RemindDialog(CreditActivity.this, "确定删除", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the user confirms, not when the dialog opens, so it
                // indexes whatever the data list holds at that moment.
                unbindCredit(data.get(position).getId());
            }
        });
        deleteDialog.show();
    }

}
