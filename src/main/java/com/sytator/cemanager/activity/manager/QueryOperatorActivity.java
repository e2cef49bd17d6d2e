/*
 * Shows a form for one operator: five rows (name, ID number, mobile, password, account switch)
 * when adding, or four rows without the password when showing the operator passed in the intent's
 * "operator" extra. Whether that extra is null decides the mode at init, and the binders,
 * validators, menu and submit button all branch on _operator in the same way. The row binders copy
 * typed text and switch changes back into the DataEdit and DataSwitch items. The submit handlers
 * then read those items by position, so the row constants must match the list order. In view mode
 * the submit button stays hidden until the edit menu item turns on _editable, which enables every
 * row except mobile.
 */
package com.sytator.cemanager.activity.manager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseListActivity;
import com.sytator.cemanager.adapter.data.EditTextType;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.entity.Operator;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QueryOperatorActivity extends BaseListActivity implements View.OnClickListener {

  /**
   * Row positions in the form list. getHeadObjectList inserts rows at these indexes and the submit
   * handlers switch on them, so they must stay equal to the insertion order.
   */
  private static final int ET_NAME = 0;
  private static final int ET_ID_NUMBER = 1;
  private static final int ET_MOBILE = 2;
  private static final int ET_PASSWORD = 3;

  /**
   * The switch row sits at position 3 in edit mode, where there is no password row, and at 4 in
   * add mode. Each value equals the list size at the moment the switch is inserted.
   */
  private static final int EDIT_SC_ACCOUNT_STATE = 3;
  private static final int ADD_SC_ACCOUNT_STATE = 4;

  private Button _btnSubmit;

  /**
   * Null means add mode. In edit mode remoteEditOperator writes the edited values into this same
   * object before sending it.
   */
  private Operator _operator;
  /**
   * Whether view-mode rows accept input. The edit menu item toggles it, and the binders read it
   * each time a row is bound.
   */
  private boolean _editable = false;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Add mode shows no menu, so the edit action is offered only when an existing operator is
    // shown.
    if (_operator == null) {
      return super.onCreateOptionsMenu(menu);
    }
    getMenuInflater().inflate(R.menu.menu_manager_query, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected OneAdapter getOneAdapter() {
    return new OneAdapter(
      new EditBinder(),
      new SwitchBinder());
  }

  @Override
  protected RecyclerView.LayoutManager getLayoutManager() {
    return new LinearLayoutManager(_context);
  }

  @Override
  protected RecyclerView.ItemDecoration getItemDecoration() {
    return new OneItemDecoration(_context);
  }

  @Override
  protected List<?> getHeadObjectList() {
    // List.add(index, item) needs an index no greater than the current size. Each constant must
    // therefore equal the count of rows already added, or the call throws
    // IndexOutOfBoundsException.
    List<Object> lst = new ArrayList<>();
    if (_operator == null) {
      lst.add(ET_NAME, new DataEdit("姓名"));
      lst.add(ET_ID_NUMBER, new DataEdit("身份证号", EditTextType.ID_NUMBER));
      lst.add(ET_MOBILE, new DataEdit("手机号", EditTextType.MOBILE));
      lst.add(ET_PASSWORD, new DataEdit("密码", EditTextType.PASSWORD));
      // The switch starts on, which the submit handlers send as "0".
      lst.add(ADD_SC_ACCOUNT_STATE, new DataSwitch("账号启用", true));
    } else {
      lst.add(ET_NAME, new DataEdit("姓名", _operator.parkAreaUserName));
      lst.add(ET_ID_NUMBER, new DataEdit("身份证号", _operator.parkAreaUserIdNumber, EditTextType.ID_NUMBER));
      lst.add(ET_MOBILE, new DataEdit("手机号", _operator.parkAreaUserMobile, EditTextType.MOBILE));
      // Only an account state of "0" shows as on; any other value, including null, shows as off.
      lst.add(EDIT_SC_ACCOUNT_STATE, new DataSwitch("账号启用", "0".equals(_operator.parkAreaUserAccountState)));
    }
    return lst;
  }

  @Override
  protected int getContentViewId() {
    return R.layout.activity_add_operator;
  }

  @Override
  protected void init() {
    // This must run before the list is bound, since getHeadObjectList and both binders branch on
    // _operator.
    _operator = (Operator) getIntent().getSerializableExtra("operator");
    initView();
  }

  private void initView() {
    _btnSubmit = findViewById(R.id.btn_submit);
    if (_operator != null) {
      // INVISIBLE keeps the button's space in the layout; the edit menu action makes it visible
      // again.
      _btnSubmit.setVisibility(View.INVISIBLE);
    }
    _btnSubmit.setOnClickListener(this);
  }

  private void remoteAddOperator() {
    // kept local so a failed attempt does not switch the screen into edit mode
    Operator operator = new Operator();
    operator.parkAreaCode = getIntent().getStringExtra("parkRegionCode");
    // Reads form values from the data list, which the row binders keep in step with their views,
    // so rows scrolled off screen or recycled are still read correctly.
    for (int i = 0; i < _oneAdapter.getItemCount(); i++) {
      Object row = _oneAdapter.getItem(i);
      // flag is the row title from DataEdit.toString and names the field in the empty-field toast.
      // The switch row never yields empty content, so its flag is never shown.
      String flag = row.toString();

      String content = "";
      if (row instanceof DataEdit) {
        content = ((DataEdit) row).value.trim();
      }

      if (row instanceof DataSwitch) {
        // A switch that is on maps to "0" and off maps to "1", matching how getHeadObjectList
        // reads the state.
        content = ((DataSwitch) row).state ? "0" : "1";
      }

      switch (i) {
        case ET_NAME:
          operator.parkAreaUserName = content;
          break;
        case ET_ID_NUMBER:
          // Length checks run before the empty check below, so an empty ID number, mobile or
          // password reports its length rule rather than "不能为空". Only the name row can reach the
          // empty toast. A 17-character ID number stops here and nothing is sent.
          if (content.length() != 18) {
            showToast("身份证号应为18位");
            return;
          }
          operator.parkAreaUserIdNumber = content;
          break;
        case ET_MOBILE:
          if (content.length() != 11) {
            showToast("手机号应为11位");
            return;
          }
          operator.parkAreaUserMobile = content;
          break;
        case ET_PASSWORD:
          // Both bounds are inclusive: 6 and 15 characters pass, while 5 and 16 fail. Length is
          // measured after trim, so surrounding spaces don't count.
          if (content.length() < 6 || content.length() > 15) {
            showToast("密码应为6-15位");
            return;
          }
          operator.parkAreaUserPwd = content;
          break;
        case ADD_SC_ACCOUNT_STATE:
          operator.parkAreaUserAccountState = content;
          break;
        default:
      }
      if (TextUtils.isEmpty(content)) {
        showToast(flag + "不能为空");
        return;
      }
    }

    // Reached only when every row has passed. Both callbacks dismiss the loading indicator.
    showLoading();
    RetrofitManager.yqService().managerAddOperator(
      operator.parkAreaCode,
      operator.parkAreaUserName,
      operator.parkAreaUserIdNumber,
      operator.parkAreaUserMobile,
      operator.parkAreaUserPwd,
      operator.parkAreaUserAccountState
    ).enqueue(new Callback<Resp<String>>() {
      @Override
      public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
        dismissLoading();
        // A null body, for example on a non-2xx HTTP status, shows the generic failure toast. A
        // body whose success is false shows the server message and keeps the form open.
        Resp res = response.body();
        if (res != null) {
          showToast(res.message);
          if (res.success()) {
            // The form reports RESULT_OK to the starting activity and closes only when the server
            // reports success.
            setResult(RESULT_OK);
            finish();
          }
        } else {
          showToast("请求失败");
        }
      }

      @Override
      public void onFailure(Call<Resp<String>> call, Throwable t) {
        dismissLoading();
        showToast("网络错误");
      }
    });
  }

  private void remoteEditOperator() {

    for (int i = 0; i < _oneAdapter.getItemCount(); i++) {
      Object row = _oneAdapter.getItem(i);
      String flag = row.toString();

      // Read from the data list, as in remoteAddOperator; in edit mode the rows keep their text in
      // content.
      String content = "";
      // Edit rows are built from operator fields that may be null. Null content is read as empty,
      // which then fails the length or empty checks.
      if (row instanceof DataEdit && ((DataEdit) row).content != null) {
        content = ((DataEdit) row).content.trim();
      }

      if (row instanceof DataSwitch) {
        content = ((DataSwitch) row).state ? "0" : "1";
      }

      switch (i) {
        case ET_NAME:
          _operator.parkAreaUserName = content;
          break;
        case ET_ID_NUMBER:
          if (content.length() != 18) {
            showToast("身份证号应为18位");
            return;
          }
          _operator.parkAreaUserIdNumber = content;
          break;
        case ET_MOBILE:
          if (content.length() != 11) {
            showToast("手机号应为11位");
            return;
          }
          _operator.parkAreaUserMobile = content;
          break;
        // Edit mode has no password row, so position 3 is the switch here.
        case EDIT_SC_ACCOUNT_STATE:
          _operator.parkAreaUserAccountState = content;
          break;
        default:
      }
      if (TextUtils.isEmpty(content)) {
        showToast(flag + "不能为空");
        return;
      }
    }

    showLoading();
    // Mobile and password are not sent. The mobile row stays disabled in edit mode, so its value
    // cannot change here.
    RetrofitManager.yqService().managerEditOperator(
      _operator.parkAreaUserCode,
      _operator.parkAreaUserName,
      _operator.parkAreaUserIdNumber,
      _operator.parkAreaUserAccountState
    ).enqueue(new Callback<Resp<String>>() {
      @Override
      public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
        dismissLoading();
        Resp res = response.body();
        if (res != null) {
          showToast(res.message);
          if (res.success()) {
            setResult(RESULT_OK);
            finish();
          }
        } else {
          showToast("请求失败");
        }
      }

      @Override
      public void onFailure(Call<Resp<String>> call, Throwable t) {
        dismissLoading();
        showToast("网络错误");
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_submit:
        // The same button submits in both modes, and the mode fixed at init decides which request
        // is built.
        if (_operator == null) {
          remoteAddOperator();
        } else {
          remoteEditOperator();
        }
        break;
      default:
    }
  }

  @Override
  public boolean onOptionsItemSelected(@androidx.annotation.NonNull MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_manager_edit:
        // The first tap turns editing on, hides the menu item so it cannot be tapped again, and
        // reveals the submit button.
        _editable = !_editable;
        if (_editable) {
          item.setVisible(false);
          _btnSubmit.setVisibility(View.VISIBLE);
        } else {
          item.setIcon(R.drawable.ic_menu_edit);
          _btnSubmit.setVisibility(View.VISIBLE);
        }
        // This updates only rows on screen now; rows bound later read _editable in their binders.
        setEditable(_editable);
        break;
      default:
    }
    return super.onOptionsItemSelected(item);
  }

  private void setEditable(boolean flag) {
    for (int i = 0; i < _objectList.size(); i++) {
      // Rows not laid out now take the state from _editable when they are bound.
      View view = _recyclerView.getLayoutManager().findViewByPosition(i);
      // The mobile row is skipped, so it stays disabled as EditBinder set it.
      if (i != ET_MOBILE && view != null) {
        EditText et = view.findViewById(R.id.et_content);
        if (et != null) {
          et.setEnabled(flag);
        }

        // Both lookups are null-checked, so one loop handles text rows and switch rows alike.
        SwitchCompat sc = view.findViewById(R.id.switch_compat);
        if (sc != null) {
          sc.setEnabled(flag);
          sc.setClickable(flag);
        }
      }
    }
  }

  class EditBinder implements OneBinder<DataEdit> {

    @Override
    public boolean isSameViewType(int position, Object item) {
      return item instanceof DataEdit;
    }

    @Override
    public OneViewHolder<DataEdit> getOneViewHolder(ViewGroup parent) {
      return new OneViewHolder<DataEdit>(parent, R.layout.item_tv_et) {
        // Each holder keeps one watcher so it can be detached when the holder is rebound to
        // another item.
        private TextWatcher _watcher;

        @Override
        protected void bindDataCasted(int position, final DataEdit item) {
          EditText et = (EditText) getView(R.id.et_content);
          // The old watcher is detached before setEtText because it holds the previously bound
          // item. Left attached, it would copy this row's text into that item.
          if (_watcher != null) {
            et.removeTextChangedListener(_watcher);
          }
          setTvText(R.id.tv_title, item.title);
          // In add mode, content is shown as the prompt hint and value as the text. In view mode,
          // content is the text and the row is enabled only when _editable is on and the row isn't
          // mobile.
          if (_operator == null) {
            setEtHint(R.id.et_content, item.content);
            setEtText(R.id.et_content, item.value);
          } else {
            setEtText(R.id.et_content, item.content);
            getView(R.id.et_content).setEnabled(_editable && position != ET_MOBILE);
          }
          setEtType(R.id.et_content, item.type);
          _watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
              // This writes into the same field that bindDataCasted reads for this mode, so the
              // text survives recycling and the submit handlers see it.
              if (_operator == null) {
                item.value = s.toString();
              } else {
                item.content = s.toString();
              }
            }
          };
          et.addTextChangedListener(_watcher);
        }
      };
    }
  }

  class DataEdit {
    String title;
    String content;
    EditTextType type;
    // Text typed into an add-mode row, kept here so it survives the row being recycled. Edit-mode
    // rows keep their text in content.
    String value = "";

    /**
     * The title-only constructors fill content with a prompt built from the title, used as the
     * add-mode hint. The other constructors take content as the operator's current value, which
     * may be null.
     */
    DataEdit(String title) {
      this.title = title;
      this.content = "请输入" + title;
      this.type = EditTextType.DEFAULT;
    }

    public DataEdit(String title, String content) {
      this.title = title;
      this.content = content;
      this.type = EditTextType.DEFAULT;
    }

    public DataEdit(String title, String content, EditTextType type) {
      this.title = title;
      this.content = content;
      this.type = type;
    }

    public DataEdit(String title, EditTextType type) {
      this.title = title;
      this.content = "请输入" + title;
      this.type = type;
    }

    @androidx.annotation.NonNull
    @Override
    public String toString() {
      return title;
    }
  }

  class SwitchBinder implements OneBinder<DataSwitch> {

    @Override
    public boolean isSameViewType(int position, Object item) {
      return item instanceof DataSwitch;
    }

    @Override
    public OneViewHolder<DataSwitch> getOneViewHolder(ViewGroup parent) {
      return new OneViewHolder<DataSwitch>(parent, R.layout.item_tv_sc) {
        @Override
        protected void bindDataCasted(int position, final DataSwitch item) {
          SwitchCompat sc = (SwitchCompat) getView(R.id.switch_compat);
          // The listener is cleared first so setScState cannot write the new state into the item
          // this holder was bound to before.
          sc.setOnCheckedChangeListener(null);
          setTvText(R.id.tv_title, item.title);
          setScState(R.id.switch_compat, item.state);
          sc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              item.state = isChecked;
            }
          });
          // In add mode the switch keeps the holder's enabled state; in view mode it follows
          // _editable.
          if (_operator != null) {
            getView(R.id.switch_compat).setEnabled(_editable);
          }
        }
      };
    }
  }

  /**
   * Data for the switch row. SwitchBinder's listener keeps state current, and both submit handlers
   * read it.
   */
  class DataSwitch {
    String title;
    boolean state;

    DataSwitch(String title, boolean state) {
      this.title = title;
      this.state = state;
    }
  }

  @Override
  protected String getToolbarTitle() {
    return "操作员信息";
  }

  @Override
  protected boolean hasBack() {
    return true;
  }

}
