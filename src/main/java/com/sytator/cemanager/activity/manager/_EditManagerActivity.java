/*
 * Shows a community's details as a five-row form and sends them to the server, either as a new
 * record or as an edit. When the intent carries no "manager" extra, the rows show input hints and
 * the submit button is active. When it does carry one, the rows are filled and locked, the button
 * is hidden, and the menu's edit item unlocks them and shows the button. submitData reads each
 * row's typed text by adapter position into the params array, whose region codes come from the
 * address picker or the passed-in record, and then calls managerAdd or managerEdit. On success the
 * contact name and the returned park code are saved to shared preferences, and the screen finishes
 * with RESULT_OK.
 */
package com.sytator.cemanager.activity.manager;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseListActivity;
import com.sytator.cemanager.adapter.data.EditTextType;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneClickListener;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.custom.dialog.AddressPickerDialog;
import com.sytator.cemanager.custom.widget.linkage.LinkagePickerView;
import com.sytator.cemanager.entity.Manager;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 社区填写或修改手册
 */
public class _EditManagerActivity extends BaseListActivity implements View.OnClickListener, OneClickListener {

    /**
     * Adapter position of the telephone row, which submitData maps to params[7]. Positions 1 to 3
     * are matched by literal case numbers, so these must follow the row order in
     * getHeadObjectList.
     */
    private static final int ET_TELEPHONE = 4;
    private Button _btnSubmit;
    /**
     * Null means add mode. It is set from the intent in init and read by the binders, the menu and
     * submitData to choose between add and edit behaviour.
     */
    private Manager _manager;
    /**
     * Toggled by the edit menu item. It starts false, so an existing record opens read-only.
     */
    private boolean _editable = false;

    //用户编码、联系人、省份、市区、县区、详细地址、社区名称、电话
    private String[] params = new String[8];

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu is offered only when an existing record is being viewed. In add mode the
        // form is editable from the start.
        if (_manager == null)return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_manager_query,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getToolbarTitle() {
        return "社区信息";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_complete_manager;
    }

    @Override
    protected void init() {
        // Must be read before initView, which hides the submit button when a record was passed.
        _manager = (Manager) getIntent().getSerializableExtra("manager");
        initView();
    }

    /**
     * Row model for a text-input row. Constructors without a content argument turn the title into
     * a "请输入" hint, while the others carry the record's actual value, which the binder shows as
     * real text.
     */
    class Data0 {
        String title;
        String content;
        EditTextType type;

        Data0(String title) {
            this.title = title;
            this.content = "请输入" + title;
            this.type = EditTextType.DEFAULT;
        }

        public Data0(String title, String content) {
            this.title = title;
            this.content = content;
            this.type = EditTextType.DEFAULT;
        }

        public Data0(String title, String content, EditTextType type) {
            this.title = title;
            this.content = content;
            this.type = type;
        }

        public Data0(String title, EditTextType type) {
            this.title = title;
            this.content = "请输入" + title;
            this.type = type;
        }

        @NonNull
        @Override
        public String toString() {
            // submitData uses this title to build its "不能为空" message when the row is empty.
            return title;
        }
    }

    class VH0Binder implements OneBinder<Data0> {

        @Override
        public boolean isSameViewType(int position, Object item) {
            return item instanceof Data0;
        }

        @Override
        public OneViewHolder<Data0> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<Data0>(parent, R.layout.item_tv_et) {
                @Override
                protected void bindDataCasted(int position, Data0 data) {
                    setTvText(R.id.tv_title, data.title);
                    // In add mode the content is only a hint, so an untouched field reads as empty
                    // text in submitData. In edit mode it is real text, and the field starts
                    // disabled until setEditable enables it.
                    if (_manager == null)setEtHint(R.id.et_content, data.content);
                    else {
                        setEtText(R.id.et_content, data.content);
                        getView(R.id.et_content).setEnabled(false);
                    }
                    setEtType(R.id.et_content, data.type);
                }
            };
        }
    }

    /**
     * Row model for the region picker row. With only a title, the content becomes a "请选择" hint.
     */
    class Data1 {
        String title;
        String content;

        Data1(String title) {
            this.title = title;
            this.content = "请选择" + title;
        }

        public Data1(String title, String content) {
            this.title = title;
            this.content = content;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    class VH1Binder implements OneBinder<Data1> {

        @Override
        public boolean isSameViewType(int position, Object item) {
            return item instanceof Data1;
        }

        @Override
        public OneViewHolder<Data1> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<Data1>(parent, R.layout.item_tv_tv_iv) {
                @Override
                protected void bindDataCasted(int position, Data1 data) {
                    setTvText(R.id.tv_title, data.title);
                    // As in VH0Binder, this shows a hint in add mode and the stored region text in
                    // edit mode, where the row is made unclickable until setEditable turns clicks
                    // back on.
                    if (_manager == null)setTvHint(R.id.tv_content, data.content);
                    else {
                        setTvText(R.id.tv_content, data.content);
                        this.itemView.setClickable(false);
                    }
                }
            };
        }
    }

    private void initView() {
        _btnSubmit = findViewById(R.id.btn_submit);
        // Viewing an existing record starts read-only, and the edit menu item makes the button
        // visible again.
        if (_manager != null)_btnSubmit.setVisibility(View.INVISIBLE);
        _btnSubmit.setOnClickListener(this);
    }

    private void submitData() {
        // Slot 0 is the user code. Slots 2 to 4 hold the region codes, which are filled elsewhere,
        // by getHeadObjectList or by the picker.
        params[0] = getUserCode();

        // Reads typed values from the laid-out view at adapter position i. The row order in
        // getHeadObjectList and these case numbers must stay in step.
        for (int i = 0; i < _oneAdapter.getItemCount(); i++) {
            String hint = _oneAdapter.getItem(i).toString();
            // A row with no laid-out view yields empty content, which fails the check below and
            // stops submission.
            View itemView = _recyclerView.getLayoutManager().findViewByPosition(i);
            TextView tvContent = itemView == null ? null : itemView.findViewById(R.id.tv_content);
            String content = "";
            if (tvContent != null) content = tvContent.getText().toString().trim();
            EditText etContent = itemView == null ? null : itemView.findViewById(R.id.et_content);
            // Each row has either a TextView or an EditText content field. If both were found, the
            // EditText value would win.
            if (etContent != null) content = etContent.getText().toString().trim();

            // Example: position 2 is the community-name row, so its text goes to params[6].
            // Position 0, the region row, is only checked for emptiness, because its codes are
            // already in params[2..4].
            switch (i) {
                case ET_TELEPHONE:
                    params[7] = content;
                    break;
                case 3:
                    params[1] = content;
                    break;
                case 2:
                    params[6] = content;
                    break;
                case 1:
                    params[5] = content;
                default:
                    break;
            }

            // Validation runs after the assignment and returns at the first empty row, so nothing
            // is sent unless all rows have text.
            if (TextUtils.isEmpty(content)) {
                showToast(hint + "不能为空");
                return;
            }
        }



        // Add mode: the eight params go to managerAdd in the order listed at the params field.
        if (_manager == null) {
            showLoading();
            RetrofitManager.yqService()
                    .managerAdd(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7])
                    .enqueue(new Callback<Resp<String>>() {
                        @Override
                        public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
                            dismissLoading();
                            Resp<String> resp = response.body();
                            if (resp != null) {
                                showToast(resp.message);
                                if (resp.success()) {
                                    // params[1] holds the contact name, and resp.value is saved
                                    // under PARK_CODE.
                                    putStringInSP("MANAGER_NAME", params[1]);
                                    putStringInSP("PARK_CODE", resp.value);
                                    setResult(RESULT_OK);
                                    // RESULT_OK lets the caller reload its data. A failed response
                                    // keeps the form open and shows the server's message.
                                    finish();
                                }
                            } else showToast("请求失败");
                        }

                        @Override
                        public void onFailure(Call<Resp<String>> call, Throwable t) {
                            dismissLoading();
                            showToast("网络错误");
                        }
                    });
        } else {
            // Edit mode uses the same params and the same success handling, but sends them to
            // managerEdit.
            showLoading();
            RetrofitManager.yqService()
                    .managerEdit(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7])
                    .enqueue(new Callback<Resp<String>>() {
                        @Override
                        public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
                            dismissLoading();
                            Resp<String> resp = response.body();
                            if (resp != null) {
                                showToast(resp.message);
                                if (resp.success()) {
                                    putStringInSP("MANAGER_NAME", params[1]);
                                    putStringInSP("PARK_CODE", resp.value);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } else showToast("请求失败");
                        }

                        @Override
                        public void onFailure(Call<Resp<String>> call, Throwable t) {
                            dismissLoading();
                            showToast("网络错误");
                        }
                    });
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            submitData();
        }
    }



    @Override
    protected OneAdapter getOneAdapter() {
        // Binders are matched by row type: Data0 rows become input rows and Data1 rows become
        // picker rows.
        return new OneAdapter(new VH0Binder(), new VH1Binder());
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return allRowsLayoutManager();
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new OneItemDecoration(_context);
    }

    /**
     * Builds the five rows in the fixed order that submitData's switch and onItemClick's position
     * 0 rely on: region, detailed address, community name, contact, telephone.
     */
    @Override
    protected List<?> getHeadObjectList() {
        // The listener is attached here so that taps on the region row reach onItemClick.
        _oneAdapter.setOneClickListener(this);
        List<Object> objectList = new ArrayList<>();
        if (_manager == null) {
            objectList.add(new Data1("所在地区"));
            objectList.add(new Data0("详细地址"));
            objectList.add(new Data0("社区名称"));
            objectList.add(new Data0("联系人"));
            objectList.add(new Data0("固定电话", EditTextType.TELEPHONE));
        } else {
            objectList.add(new Data1("所在地区", _manager.getAddress()));
            objectList.add(new Data0("详细地址", _manager.parkAddress));
            objectList.add(new Data0("社区名称", _manager.parkName));
            objectList.add(new Data0("联系人", _manager.parkUserName));
            objectList.add(new Data0("固定电话", _manager.parkTel, EditTextType.TELEPHONE));

            // Seeds the region codes from the record, so an edit that never reopens the picker
            // still sends them.
            params[2] = _manager.provinceCode;
            params[3] = _manager.cityCode;
            params[4] = _manager.areaCode;
        }
        return objectList;
    }


    @Override
    public void onItemClick(int position, OneViewHolder holder) {
        // Only the region row, at position 0, opens the picker.
        if (position == 0) {
            new AddressPickerDialog(_context).setOnOkClickListener(new LinkagePickerView.OnOkClickListener() {
                @Override
                public void clickOk(List<LinkagePickerView.LinkageBean> address, String addressStr) {
                    holder.setTvText(R.id.tv_content, addressStr);
                    // The picker result must hold at least three levels. Their ids become the
                    // province, city and county codes in params[2..4].
                    params[2] = address.get(0).id;
                    params[3] = address.get(1).id;
                    params[4] = address.get(2).id;
                }
            }).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_manager_edit){
            // The first press makes the form editable, hides the menu item and shows the submit
            // button.
            _editable = !_editable;
            if (_editable){
                item.setVisible(false);
                _btnSubmit.setVisibility(View.VISIBLE);
            }
            else {
                item.setIcon(R.drawable.ic_menu_edit);
                _btnSubmit.setVisibility(View.VISIBLE);
            }
            setEditable(_editable);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setEditable(boolean editable) {
        // Rows are looked up by adapter position, as in submitData. The picker row is toggled
        // through clickability, the text rows through enabled.
        for (int i = 0; i < _objectList.size(); i++) {
            View itemView = _recyclerView.getLayoutManager().findViewByPosition(i);
            // Rows with no laid-out view are skipped and keep their previous state.
            if (itemView == null) continue;
            TextView tvContent = itemView.findViewById(R.id.tv_content);
            if (tvContent != null){
                itemView.setClickable(editable);
            }
            EditText etContent = itemView.findViewById(R.id.et_content);
            if (etContent != null){
                etContent.setEnabled(editable);
            }
        }
    }
}
