/*
 * Shows a form for adding a person or, when a User arrives in the "user" intent extra, for showing
 * that person and then editing them. The list holds a photo header at adapter position 0 and six
 * labelled rows at positions 1 to 6, each drawn by a binder chosen by item type. Values collect in
 * the shared params array from three sources: the loaded user, the unit picker chain (onItemClick,
 * then fetchData, then the radio dialog), and the face-camera result. submitData reads the other
 * fields back from the row views, checks them, and sends an add or an edit request depending on
 * whether a user was passed in.
 */
package com.sytator.cemanager.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseListActivity;
import com.sytator.cemanager.adapter.data.DataEdit;
import com.sytator.cemanager.adapter.data.DataText;
import com.sytator.cemanager.adapter.data.EditTextType;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneClickListener;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.custom.dialog.AddressPickerDialog;
import com.sytator.cemanager.custom.dialog.RadioPickerDialog;
import com.sytator.cemanager.custom.widget.linkage.LinkagePickerView;
import com.sytator.cemanager.entity.Park;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.entity.User;
import com.sytator.cemanager.repository.remote.RetrofitManager;
import com.sytator.cemanager.util.ImageUtils;
import com.sytator.cemanager.util.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles two kinds of clicks: onClick for the submit button and onItemClick for taps on list
 * rows.
 */
public class _EditUserActivity extends BaseListActivity implements View.OnClickListener, OneClickListener {

    /**
     * onRequestPermissionsResult matches this code, and when permission is granted it launches the
     * face camera itself, so the user does not have to tap again.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    /**
     * onActivityResult treats this code as the face camera's result and checks storage before it
     * reads the image.
     */
    private static final int DETECT_FACE_REQUEST_CODE = 101;
    /**
     * These are adapter positions, not params indices. Position 0 is the photo header, so the name
     * row is 1 and the work address row is 6. They must stay in step with the order built in
     * getHeadObjectList.
     */
    private static final int ET_NAME = 1;
    private static final int ET_MOBILE = 2;
    private static final int ET_ID_NUMBER = 3;
    private static final int ET_HOME_ADDRESS = 4;
    private static final int TV_HOME_PARK_NAME = 5;
    private static final int ET_COMPANY_ADDRESS = 6;

    private Button _btnSubmit;
    private User _user;
    /**
     * Starts false, so a loaded user is shown read-only. The edit menu item flips it.
     */
    private boolean _editable = false;
    /**
     * Slots: 0 user code, 1 name, 2 mobile, 3 ID number, 4 home address, 5 home unit code, 6 work
     * address, 7 work unit code, 8 Base64 photo.
     */
    private String[] params = new String[9];

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A new person's form is already editable, so the edit menu is inflated only when a user
        // was loaded.
        if (_user == null) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.menu_user_query, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected OneAdapter getOneAdapter() {
        return new OneAdapter(new DIBinder(), new DEBinder(), new DTBinder());
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return allRowsLayoutManager();
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new OneItemDecoration(_context);
    }

    @Override
    protected List<?> getHeadObjectList() {
        // Sends row taps to onItemClick, which opens the unit picker.
        _oneAdapter.setOneClickListener(this);

        List<Object> objectList = new ArrayList<>();

        int i = 0;

        // For a new person the header item is an empty String, which DIBinder still matches, and
        // each row is built with a title only.
        if (_user == null) {

            objectList.add(i++, "");
            objectList.add(i++, new DataEdit("姓名"));
            objectList.add(i++, new DataEdit("手机号", EditTextType.MOBILE));
            objectList.add(i++, new DataEdit("身份证号", EditTextType.ID_NUMBER));
            objectList.add(i++, new DataEdit("常住地址"));
            objectList.add(i++, new DataText("责任单位"));
            objectList.add(i++, new DataEdit("单位地址"));
        } else {
            // The photo stays as Base64 text, and DIBinder decodes it for display.
            objectList.add(i++, _user.photoImg);
            objectList.add(i++, new DataEdit("姓名", _user.userName));
            objectList.add(i++, new DataEdit("手机号", _user.userMobile, EditTextType.MOBILE));
            objectList.add(i++, new DataEdit("身份证号", _user.userIdNumber, EditTextType.ID_NUMBER));
            objectList.add(i++, new DataEdit("常住地址", _user.userPermanentAddress));
            objectList.add(i++, new DataText("责任单位", _user.userPermanentParkName));
            objectList.add(i++, new DataEdit("单位地址", _user.userWorkAddress));

            // Seeds the codes and the photo so an unchanged edit still sends them. submitData
            // never writes params[7], and it writes params[5] only when the unit row is empty.
            params[5] = _user.userPermanentParkCode;
            params[7] = _user.userWorkParkCode;
            params[8] = _user.photoImg;
        }

        return objectList;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_user;
    }

    @Override
    protected void init() {
        // Null for a new person. This one null check later decides the menu, how the binders
        // display rows, and which request submitData sends.
        _user = (User) getIntent().getSerializableExtra("user");

        initView();
    }

    private void initView() {
        _btnSubmit = (Button) findViewById(R.id.btn_submit);

        if (_user != null) {
            // An existing user starts read-only. INVISIBLE keeps the button's space in the layout.
            _btnSubmit.setVisibility(View.INVISIBLE);
        }

        _btnSubmit.setOnClickListener(this);
    }

    private void submitData() {
        params[0] = getUserCode();

        String labelName;
        String paramValue;

        // Starts at 1 to skip the photo header. Values are read from the laid-out view at adapter
        // position i.
        for (int i = 1; i < _oneAdapter.getItemCount(); i++) {

            paramValue = "";
            // The item's toString text is what the "cannot be empty" toast shows for this row.
            labelName = _oneAdapter.getItem(i).toString();

            // Returns null for a row that is not laid out. paramValue then stays "" and the row
            // fails the empty check, except the unit row, which becomes "0".
            View view = _recyclerView.getLayoutManager().findViewByPosition(i);

            TextView tv_content = view == null ? null : (TextView) view.findViewById(R.id.tv_content);
            EditText et_content = view == null ? null : (EditText) view.findViewById(R.id.et_content);

            if (tv_content != null) {
                paramValue = tv_content.getText().toString().trim();
            }

            // Read after the TextView, so if a row has both views the EditText value wins.
            if (et_content != null) {
                paramValue = et_content.getText().toString().trim();
            }

            switch (i) {
                case ET_NAME:
                    params[1] = paramValue;
                    break;

                case ET_MOBILE:
                    params[2] = paramValue;
                    // For example, a 10-character entry fails here and stops the submit before any
                    // request. The check counts characters only.
                    if (paramValue.length() != 11) {
                        showToast("手机号应为11位");

                        return;
                    }
                    break;

                case ET_ID_NUMBER:
                    params[3] = paramValue;
                    // Same pattern as the mobile row: any trimmed length other than 18 shows the
                    // toast and aborts.
                    if (paramValue.length() != 18) {
                        showToast("身份证号应为18位");

                        return;
                    }
                    break;

                case ET_HOME_ADDRESS:
                    params[4] = paramValue;
                    break;

                // When a unit name is shown, params[5] keeps the code stored by the picker or by
                // the loaded user. The name shown on screen is never sent.
                case TV_HOME_PARK_NAME:
                    // No unit chosen: send "0" instead of rejecting the field
                    if (TextUtils.isEmpty(paramValue)) {
                        params[5] = "0";
                        continue;
                    }
                    break;

                case ET_COMPANY_ADDRESS:
                    params[6] = paramValue;
                    break;
                default:
                    break;
            }

            // Reached by every row except an empty unit row, which continued above. An empty name
            // or address row therefore stops the submit here.
            if (TextUtils.isEmpty(paramValue)) {
                showToast(labelName + "不能为空");

                return;
            }
        }

        // The photo is checked only after every row passes. For a new person it is set only by
        // onActivityResult.
        if (TextUtils.isEmpty(params[8])) {
            showToast("照片不能为空");

            return;
        }

        if (_user == null) {
            showLoading();

            // The Base64 photo string goes in as the body of a multipart part, not as raw image
            // bytes.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), params[8]);

            // Adding sends slots 0 to 6 and the photo. params[7] is not part of this call.
            RetrofitManager.yqService().userAdd(
                    params[0], params[1], params[2], params[3], params[4],
                    params[5], params[6], requestBody).enqueue(new Callback<Resp<String>>() {
                @Override
                public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
                    dismissLoading();

                    Resp<String> resp = response.body();

                    if (resp != null) {
                        showToast(resp.message);
                        if (resp.success()) {
                            // On success the next screen is opened, the caller gets RESULT_OK, and
                            // this form closes.
                            startActivity(new Intent(_context, AddHeathActivity.class));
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
        } else {
            showLoading();
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), params[8]);

            // Editing also sends the work unit code and the loaded person's personId.
            RetrofitManager.yqService().userEdit(
                    params[0], params[1], params[2], params[3], params[4],
                    params[5], params[6], params[7], requestBody, _user.personId).enqueue(new Callback<Resp<String>>() {
                @Override
                public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
                    dismissLoading();

                    Resp<String> resp = response.body();

                    if (resp != null) {
                        showToast(resp.message);
                        if (resp.success()) {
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
    }

    /**
     * Lists the units in an area and lets the user pick one. The pick writes the unit name into
     * this row's tv_content and its code into params[valueIndex]. The title argument is not used.
     */
    private void fetchData(int position, int valueIndex, String parkAreaCode, String title) {
        final int pos = position;
        final int idx = valueIndex;
        // The row view is captured before the request so the callback can write to it. This method
        // is called from a tap on this row, so the row is laid out when it is looked up.
        final TextView tv = _recyclerView.getLayoutManager().findViewByPosition(pos).findViewById(R.id.tv_content);

        RetrofitManager.yqService().listParkByAreaCode(parkAreaCode).enqueue(new Callback<Resp<List<Park>>>() {
            @Override
            public void onResponse(Call<Resp<List<Park>>> call, Response<Resp<List<Park>>> response) {
                final Resp<List<Park>> resp = response.body();

                if (resp != null) {
                    // The server message is shown for every reply that has a body, including
                    // successful ones.
                    showToast(resp.message);
                    if (resp.success()) {
                        // Hides the keyboard first so it does not cover the dialog.
                        hideInput();

                        new RadioPickerDialog(_context).setTitle("请选择社区").setItems(resp.value)
                                .setOnItemClickListener(new RadioPickerDialog.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // The clicked index maps straight into resp.value, because
                                        // the dialog was given that same list.
                                        Park park = resp.value.get(position);

                                        tv.setText(park.parkName);

                                        _EditUserActivity.this.params[idx] = park.parkCode;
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

    /**
     * Draws DataText rows, used for the unit row, which is filled by tapping rather than typing.
     * For an existing user the row is made non-clickable until setEditable turns taps back on.
     */
    class DTBinder implements OneBinder<DataText> {

        @Override
        public boolean isSameViewType(int viewType, Object itemData) {
            return itemData instanceof DataText;
        }

        @Override
        public OneViewHolder<DataText> getOneViewHolder(ViewGroup viewGroup) {
            return new OneViewHolder<DataText>(viewGroup, R.layout.item_tv_tv_iv) {
                @Override
                protected void bindDataCasted(int position, DataText model) {
                    setTvText(R.id.tv_title, model.title);

                    if (_user == null) {
                        setTvHint(R.id.tv_content, model.content);
                    } else {
                        setTvText(R.id.tv_content, model.content);

                        itemView.setClickable(false);
                    }
                }
            };
        }
    }

    /**
     * Draws DataEdit rows. For a new person model.content is set as a hint; for an existing user
     * it becomes real text in a disabled field.
     */
    class DEBinder implements OneBinder<DataEdit> {

        @Override
        public boolean isSameViewType(int viewType, Object itemData) {
            return itemData instanceof DataEdit;
        }

        @Override
        public OneViewHolder<DataEdit> getOneViewHolder(ViewGroup viewGroup) {
            return new OneViewHolder<DataEdit>(viewGroup, R.layout.item_tv_et) {
                @Override
                protected void bindDataCasted(int position, DataEdit model) {
                    setTvText(R.id.tv_title, model.title);

                    if (_user == null) {
                        setEtHint(R.id.et_content, model.content);
                    } else {
                        setEtText(R.id.et_content, model.content);

                        getView(R.id.et_content).setEnabled(false);
                    }

                    // Runs in both modes, so the input type always follows the row's EditTextType.
                    setEtType(R.id.et_content, model.type);
                }
            };
        }
    }

    /**
     * Draws the photo header. It matches any String item, and the header list holds exactly one
     * String, at position 0.
     */
    class DIBinder implements OneBinder<String> {
        @Override
        public boolean isSameViewType(int viewType, Object itemData) {
            return itemData instanceof String;
        }

        @Override
        public OneViewHolder<String> getOneViewHolder(ViewGroup viewGroup) {
            return new OneViewHolder<String>(viewGroup, R.layout.item_head_user_edit) {
                @Override
                protected void bindDataCasted(int position, String model) {
                    ImageView imageView = (ImageView) getView(R.id.iv_avatar);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On the first tap without permission, the permission result handler
                            // launches the camera once access is granted.
                            if (hasCameraPermission()) {
                                Intent intent = new Intent(_context, Camera2DetectFaceActivity.class);
                                startActivityForResult(intent, DETECT_FACE_REQUEST_CODE);
                            } else {
                                requestCameraPermission();
                            }
                        }
                    });

                    if (_user != null) {
                        imageView.setImageBitmap(ImageUtils.base64ToBitmap(model));

                        // Stays locked until setEditable(true) makes it clickable.
                        imageView.setClickable(false);
                    }
                }
            };
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitData();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(final int position, OneViewHolder oneViewHolder) {
        // Only the unit row at position 5 reacts. Taps on other rows are ignored.
        switch (position) {
            case TV_HOME_PARK_NAME:
                AddressPickerDialog addressPickerDialog = new AddressPickerDialog(_context);
                addressPickerDialog.setOnOkClickListener(new LinkagePickerView.OnOkClickListener() {
                    @Override
                    public void clickOk(List<LinkagePickerView.LinkageBean> results, String resultString) {
                        // Uses the id of the third picked level (index 2) as the area code for the
                        // unit lookup. The dialog's result string is passed along but not used.
                        fetchData(position, TV_HOME_PARK_NAME, results.get(2).id, resultString);
                    }
                }).show();

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_user_edit) {
            // Each tap flips between editing and read-only.
            _editable = !_editable;

            if (_editable) {
                item.setVisible(false);
                _btnSubmit.setVisibility(View.VISIBLE);
            } else {
                item.setIcon(R.drawable.ic_menu_edit);
                _btnSubmit.setVisibility(View.VISIBLE);
            }

            setEditable(_editable);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns taps and typing on or off for the row views attached to the RecyclerView: the avatar,
     * clickable text rows, and EditText fields.
     */
    private void setEditable(boolean editable) {
        for (int i = 0; i < _objectList.size(); i++) {
            View view = _recyclerView.getChildAt(i);

            // Searched across the whole list on every pass, so the avatar gets the same value once
            // per row.
            View iv_avatar = _recyclerView.findViewById(R.id.iv_avatar);
            if (iv_avatar != null) {
                iv_avatar.setClickable(editable);
            }

            View tv_content = view.findViewById(R.id.tv_content);
            if (tv_content != null) {
                // For text rows the row itself becomes clickable, because taps are handled at item
                // level by onItemClick.
                view.setClickable(editable);
            }

            EditText et_content = (EditText) view.findViewById(R.id.et_content);
            if (et_content != null) {
                et_content.setEnabled(editable);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The storage check applies only to the face-camera result. The decoding below runs for
        // any RESULT_OK result.
        if (resultCode == RESULT_OK) {
            if (requestCode == DETECT_FACE_REQUEST_CODE) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Logger.d("SDCard not available");
                    return;
                }
            }

            // "resultImage" holds a file path. The decoded bitmap is shown and re-encoded into
            // params[8], which submitData requires.
            Bitmap bmp = BitmapFactory.decodeFile(data.getStringExtra("resultImage"));
            // Child 0 is taken to be the header row that holds the avatar.
            ImageView imageView = _recyclerView.getChildAt(0).findViewById(R.id.iv_avatar);
            imageView.setImageBitmap(bmp);

            Logger.d(imageView.toString());

            params[8] = ImageUtils.bitmapToBase64(bmp);

            Logger.d(params[8]);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, such as from a cancelled request, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(_context, Camera2DetectFaceActivity.class);
                startActivityForResult(intent, DETECT_FACE_REQUEST_CODE);
            } else {
                Toast.makeText(this, "您拒绝了权限请求将无法使用相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean hasCameraPermission() {
        // Before API 23 the camera permission is granted at install time, so there is no runtime
        // check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        // Does nothing on older versions. It is only called when hasCameraPermission is false, and
        // that never happens below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "基本信息";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }
}
