/*
 * Collects a visit time and a person to visit, then submits them as an appointment request. Two
 * text rows are shown through the base list. Tapping a row by its position opens either a date
 * dialog chained to a time dialog, or a user search dialog. The picker callbacks write the chosen
 * values into the row views and into the fields _dateTime and _targetUserCode. On submit, the
 * displayed text of both rows is checked before those fields are sent, and a successful response
 * closes the screen with RESULT_OK.
 */
package com.sytator.cemanager.activity.user;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseListActivity;
import com.sytator.cemanager.adapter.data.DataEdit;
import com.sytator.cemanager.adapter.data.DataText;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneClickListener;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.custom.dialog.RangeTimePickerDialog;
import com.sytator.cemanager.custom.dialog.SearchDialog;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.entity.User;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAppointmentActivity extends BaseListActivity implements OneClickListener {
    /**
     * Row indexes. getHeadObjectList inserts the rows at these positions, and onItemClick and the
     * pickers look rows up by the same numbers, so all of them must stay in step.
     */
    private static final int DT_DATE_TIME = 0;
    private static final int DT_PERSON = 1;

    private DatePickerDialog _datePickerDialog;
    private RangeTimePickerDialog _timePickerDialog;

    /**
     * Full "yyyy-MM-dd HH:mm" value sent to the server; it is only assigned once the chosen time
     * is later than now.
     */
    private String _dateTime;
    /**
     * Holds the date part between the date dialog's callback and the time dialog's callback.
     */
    private String _pendingDate;
    /**
     * Code of the picked user; it is only set when that user differs from the signed-in one.
     */
    private String _targetUserCode;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_base_list_submit;
    }

    @Override
    protected String getToolbarTitle() {
        return "访客预约";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void init() {
        initView();
    }

    @Override
    protected OneAdapter getOneAdapter() {
        return new OneAdapter(new DEBinder(), new DTBinder());
    }

    @Override
    protected List<?> getHeadObjectList() {
        // Registers this activity for row taps, so onItemClick receives the tapped position.
        _oneAdapter.setOneClickListener(this);
        List lists = new ArrayList();
        // Inserting at the constant indexes keeps the list order equal to DT_DATE_TIME and then
        // DT_PERSON.
        lists.add(DT_DATE_TIME, new DataText("拜访时间"));
        lists.add(DT_PERSON, new DataText("拜访人"));
        return lists;
    }

    private void initView() {
        initDateTimePicker();
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remoteAddAppointment();
            }
        });
    }

    /**
     * Two-digit zero padding shared by both picker callbacks: 5 becomes "05" and 12 stays "12".
     */
    final DecimalFormat df = new DecimalFormat("00");

    /**
     * The time dialog always opens after a date is set. That order matters: the date callback
     * stores the date and the time callback appends the time to it.
     */
    private void initDateTimePicker() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Both dialogs start preset to the date and time captured here, when the pickers are
        // built, not when they are shown.
        _datePickerDialog = new DatePickerDialog(_context, R.style.CustomDatePickerDialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, hence month + 1; month 2 and day 5 give
                        // "-03-05" after the year.
                        _pendingDate = year + "-" + df.format(month + 1) + "-" + df.format(dayOfMonth);
                        _timePickerDialog.show();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        _timePickerDialog = new RangeTimePickerDialog(_context, R.style.CustomDatePickerDialog,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourStartOfDay, int minute) {
                        // Hour 9 and minute 5 append " 09:05", which matches the pattern parsed
                        // just below.
                        String dateTime = _pendingDate + " " + df.format(hourStartOfDay) + ":" + df.format(minute);

                        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                        try {
                            Date iDate = dateFormat.parse(dateTime);
                            // A time that is not after now leaves _dateTime and the row text
                            // unchanged and only shows a warning.
                            if (iDate.after(new Date())) {
                                // The row at DT_DATE_TIME displays the value; submit validation
                                // later reads this same text view.
                                _dateTime = dateTime;
                                ((TextView) _recyclerView.getChildAt(DT_DATE_TIME).findViewById(R.id.tv_content)).setText(_dateTime);
                            } else
                          		showToast("请选择现在之后的时间");
                        } catch (ParseException e) {
                            // A parse failure is only printed, and nothing is stored.
                            e.printStackTrace();
                        }

                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
    }

    //发起预约
    private void remoteAddAppointment() {
        // Checks both rows in order and stops at the first one whose displayed content is empty,
        // naming it by the item's toString. The pickers set that text together with the matching
        // field, so non-empty text means the field was assigned.
        for (int i = 0; i < 2; i++) {
            View view = _recyclerView.getChildAt(i);
            String title = _oneAdapter.getItem(i).toString();

            String content = ((TextView) view.findViewById(R.id.tv_content)).getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToast(title + "不能为空");
                return;
            }
        }

        // The loading indicator stays until one of the two callbacks dismisses it.
        showLoading();
        RetrofitManager.yqService().userAddAppointment(getUserCode(), _dateTime, _targetUserCode)
                .enqueue(new Callback<Resp<String>>() {
                    @Override
                    public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
                        dismissLoading();

                        // A null body is reported as a failed request. A body without success
                        // shows the server's message and keeps the screen open.
                        Resp _resp = response.body();
                        if (_resp != null) {
                            if (_resp.success()) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showToast(_resp.message);
                            }
                        } else {
                            showToast("请求失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<Resp<String>> call, Throwable t) {
                        dismissLoading();
                        // onFailure covers requests that got no response at all.
                        showToast("网络错误");
                    }
                });
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return null;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    public void onItemClick(int position, OneViewHolder holder) {
        // Positions match the indexes used in getHeadObjectList.
        switch (position) {
            case DT_DATE_TIME:
                _datePickerDialog.show();
                break;

            case DT_PERSON:
                // Searches users by the typed key through the remote service; the user that is
                // picked is handed to pickT.
                SearchDialog searchDialog = new SearchDialog<User>(new SearchDialog.OnSearchListener<User>() {
                    @Override
                    public Call<Resp<List<User>>> getCall(String key) {
                        return RetrofitManager.yqService().userListUserBySearchKey(key);
                    }

                    @Override
                    public void pickT(User user) {
                    	String userCode = getUserCode();
                    	// Choosing the signed-in user is rejected, and the previous selection
                    	// stays in place.
                    	if( userCode.equals( user.userCode ) ) {
                      		showToast("不能选择自己");
                    		return ;
                    	}
                    	
                        ((TextView) _recyclerView.getChildAt(DT_PERSON).findViewById(R.id.tv_content)).setText(user.userName);
                        _targetUserCode = user.userCode;
                    }
                });
                searchDialog.show(this);
                break;
        }
    }

    /**
     * Binds DataEdit items into an editable row: the title, a hint taken from content, and the
     * input type.
     */
    class DEBinder implements OneBinder<DataEdit> {

        @Override
        public boolean isSameViewType(int position, Object object) {
            return object instanceof DataEdit;
        }

        @Override
        public OneViewHolder<DataEdit> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<DataEdit>(parent, R.layout.item_tv_et) {

                @Override
                protected void bindDataCasted(int position, DataEdit item) {
                    setTvText(R.id.tv_title, item.title);
                    setEtHint(R.id.et_content, item.content);
                    setEtType(R.id.et_content, item.type);
                }
            };
        }
    }

    /**
     * Binds DataText items into a text row whose content is only set as a hint, so the row's real
     * text stays empty until a picker sets it.
     */
    class DTBinder implements OneBinder<DataText> {

        @Override
        public boolean isSameViewType(int position, Object object) {
            return object instanceof DataText;
        }

        @Override
        public OneViewHolder<DataText> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<DataText>(parent, R.layout.item_tv_tv_iv) {

                @Override
                protected void bindDataCasted(final int position, final DataText item) {
                    setTvText(R.id.tv_title, item.title);
                    setTvHint(R.id.tv_content, item.content);
                }
            };
        }
    }
}
