/*
 * Base for form screens whose rows are read back from their views. Values go into an eleven-slot
 * params array: slot 0 holds the user code, slots 1 to 3 the first three rows, slot 6 an area code
 * and slot 8 a chosen park code. fetchData needs the area code; it requests the parks for that
 * area and lets the user pick one in a radio dialog, writing the park's name into the row and its
 * code into params. submitData checks the rows in order and stops at the first empty one with a
 * toast.
 */
package com.sytator.cemanager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.custom.dialog.RadioPickerDialog;
import com.sytator.cemanager.entity.Park;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseSubmitActivity extends BaseListActivity {

    // 提交参数，params[0] 为 userCode
    private String[] params = new String[11];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void fetchData(int position) {
        if (params[6] == null) {
            showToast("请先选择所在地区");
            return;
        }
        // getChildAt counts laid-out children, so it matches the adapter position only while every
        // row from the first one is laid out, which allRowsLayoutManager provides.
        final View childAt = _recyclerView.getChildAt(position);
        final TextView tvText = childAt.findViewById(R.id.tv_content);
        Call<Resp<List<Park>>> call = RetrofitManager.yqService()
                .listParkByAreaCode(params[6]);

        call.enqueue(new Callback<Resp<List<Park>>>() {
            @Override
            public void onResponse(Call<Resp<List<Park>>> call, Response<Resp<List<Park>>> response) {
                final Resp<List<Park>> resp = response.body();
                if (resp != null) {
                    showToast(resp.message);
                    if (resp.success()) {
                        new RadioPickerDialog(_context)
                                .setTitle("请选择社区")
                                .setItems(resp.value)
                                .setOnItemClickListener(new RadioPickerDialog.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // This position is the index picked in the dialog, which
                                        // shadows the row position. It indexes the same list that
                                        // was passed to setItems.
                                        Park park = resp.value.get(position);
                                        tvText.setText(park.parkName);
                                        params[8] = park.parkCode;
                                    }
                                }).show();
                    }
                } else {
                    showToast("请求失败");
                }
            }

            @Override
            public void onFailure(Call<Resp<List<Park>>> call, Throwable t) {
                showToast("网络错误");
            }
        });
    }

    private void submitData() {
        params[0] = getUserCode();
        for (int i = 0; i < _oneAdapter.getItemCount(); i++) {
            final String key = _oneAdapter.getItem(i).toString();
            final View childAt = _recyclerView.getChildAt(i);
            TextView tvText = childAt.findViewById(R.id.tv_content);
            EditText etText = childAt.findViewById(R.id.et_content);
            // An EditText in the row takes precedence over its TextView, and a row with neither
            // counts as empty.
            String value = tvText != null ? tvText.getText().toString().trim() : "";
            if (etText != null) {
                value = etText.getText().toString().trim();
            }
            // Only the first three rows are copied, into params 1 to 3. The copy happens before
            // the empty check, so an empty value is still stored.
            if(i == 0 || i == 1 || i == 2) {
                params[i + 1] = value;
            }
            if (TextUtils.isEmpty(value)) {
                // The row item's toString names the field in the message.
                showToast(key + "不能为空");
                return;
            }
        }
    }
}
