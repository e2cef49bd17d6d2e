/*
 * Shows a form for one child, made of a photo row, name and ID-number edit rows and a Bluetooth
 * address row. The form starts empty for adding, or is filled from the User passed in the "child"
 * extra for viewing and later editing. getHeadObjectList and each binder branch on whether _child,
 * read in init, is null. The photo comes from Camera2DetectFaceActivity after a camera permission
 * check, and the address comes from ZXingScanActivity; both come back through onActivityResult.
 * submitData reads values back from the row views into params, validates them and posts an add or
 * an update request, returning RESULT_OK and finishing on success.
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
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseListActivity;
import com.sytator.cemanager.activity.operator.ZXingScanActivity;
import com.sytator.cemanager.adapter.data.DataEdit;
import com.sytator.cemanager.adapter.data.DataText;
import com.sytator.cemanager.adapter.data.EditTextType;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneClickListener;
import com.sytator.cemanager.adapter.one.OneViewHolder;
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

public class EditChildActivity extends BaseListActivity implements View.OnClickListener, OneClickListener {

    /**
     * Request code for the face-detection screen; its result carries a file path that
     * onActivityResult decodes into the avatar.
     */
    private static final int DETECT_FACE_REQUEST_CODE = 101;

    /**
     * 扫描蓝牙地址请求码
     */
    private static final int SCAN_MAC_ADDRESS_REQUEST_CODE = 102;
    /**
     * 相机权限请求码
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Adapter positions of the form rows. They must match the order built in getHeadObjectList,
     * because submitData switches on them and onActivityResult uses TV_MAC_ADDRESS as a child
     * index.
     */
    private static final int ET_NAME = 1;
    private static final int ET_ID_NUMBER = 2;
    private static final int TV_MAC_ADDRESS = 3;
    private Button _btnSubmit;

    /**
     * The child being shown, or null when adding; whether it is null selects the add or update
     * request, hints or filled text, and menu visibility.
     */
    private User _child;
    /**
     * Request values: 0 user code, 1 name, 2 ID number, 3 base64 photo, 4 last request argument.
     * Index 4 is set from the ID row and then from the address row, so after a full loop it holds
     * the address text.
     */
    private String[] params = new String[5];
    /**
     * Toggled by the edit menu item and passed to setEditable.
     */
    private boolean _editable = false;

    @Override
    protected OneAdapter getOneAdapter() {
        // The adapter picks a binder per item through isSameViewType: a String is the photo row,
        // DataEdit an input row and DataText a text row.
        return new OneAdapter(new DIBinder(), new DEBinder(), new DTBinder());
    }

    @Override
    protected List<?> getHeadObjectList() {
        // Registers this activity to receive row taps, used for the address row.
        _oneAdapter.setOneClickListener(this::onItemClick);
        List data = new ArrayList<>();
        // The order of the four entries fixes the positions ET_NAME, ET_ID_NUMBER and
        // TV_MAC_ADDRESS. The String at index 0 is matched by DIBinder, and in add mode it is
        // empty.
        if (_child == null) {
            data.add(0, "");
            data.add(1, new DataEdit("姓名"));
            data.add(2, new DataEdit("身份证号", EditTextType.ID_NUMBER));
            data.add(3, new DataText("蓝牙地址"));
        } else {
            data.add(0, _child.photoImg);
            data.add(1, new DataEdit("姓名", _child.userName));
            data.add(2, new DataEdit("身份证号", _child.userIdNumber, EditTextType.ID_NUMBER));
            data.add(3, new DataText("蓝牙地址", _child.watchMac));
            // Seeds the photo so that an edit submitted without retaking the picture still passes
            // the photo check in submitData.
            params[3] = _child.photoImg;
        }
        return data;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_child;
    }

    @Override
    protected void init() {
        // With no extra this is null and the screen works in add mode.
        _child = (User) getIntent().getSerializableExtra("child");
        initView();
    }

    private void initView() {
        _btnSubmit = findViewById(R.id.btn_submit);
        if (_child != null) {
            // In view mode the button stays hidden until the edit menu item is tapped.
            _btnSubmit.setVisibility(View.INVISIBLE);
        }
        _btnSubmit.setOnClickListener(this);
    }

    private void submitData() {
        // Current account's code from the base class, sent only with the add request.
        params[0] = getUserCode();
        // Row i is the adapter position, and its view is looked up by that position. A row that is
        // not laid out is scrolled into view and the submit stops. The loop
        // starts at 1 because row 0 is the photo, which is checked separately through params[3].
        for (int i = 1; i < _oneAdapter.getItemCount(); i++) {
            String title = _oneAdapter.getItem(i).toString();
            RecyclerView.ViewHolder holder = _recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                _recyclerView.scrollToPosition(i);
                return;
            }
            View childView = holder.itemView;
            TextView textView = childView.findViewById(R.id.tv_content);
            EditText editText = childView.findViewById(R.id.et_content);
            String content = "";
            // When a row has both views, the EditText value wins because it is read second.
            if (textView != null) {
                content = textView.getText().toString().trim();
            }
            if (editText != null) {
                content = editText.getText().toString().trim();
            }
            switch (i) {
                case ET_NAME:
                    params[1] = content;
                    break;
                case ET_ID_NUMBER:
                    params[2] = content;
                    // For example, a 17-character entry stops the submit with this toast. The
                    // check runs before the empty check, so an empty ID number reports the length
                    // message instead.
                    if (content.length() != 18) {
                        showToast("身份证号应为18位");
                        return;
                    }
                    params[4] = content;
                    break;
                case TV_MAC_ADDRESS:
                    params[4] = content;
                    break;
            }
            // The address row is exempt, so it may be blank. For other rows the value is already
            // stored before this check stops the submit.
            if (TextUtils.isEmpty(content) && i != TV_MAC_ADDRESS) {
                showToast(title + "不能为空");
                return;
            }
        }
        // The photo is checked only after all rows pass, because it lives in params rather than in
        // a row view.
        if (TextUtils.isEmpty(params[3])) {
            showToast("照片不能为空");
            return;
        }

        // A null child means a new record; otherwise the loaded record is updated.
        if (_child == null) {
            showLoading();
            // The base64 photo text is sent as a request body part typed multipart/form-data.
            RequestBody base64 = RequestBody.create(MediaType.parse("multipart/form-data"), params[3]);
            RetrofitManager.yqService().userAddChild(params[0], params[1], params[2], base64, params[4])
                    .enqueue(new Callback<Resp<String>>() {
                        @Override
                        public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
                            dismissLoading();
                            // Retrofit gives a null body for non-2xx responses, which falls
                            // through to the generic failure toast.
                            Resp<String> resp = response.body();
                            if (resp != null) {
                                showToast(resp.message);
                                if (resp.success()) {
                                    // RESULT_OK makes ListChildActivity fetch its list again.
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
            RequestBody base64 = RequestBody.create(MediaType.parse("multipart/form-data"), params[3]);
            // The update keeps the child's code, work park code and person id from the loaded
            // User; only name, ID number, photo and address come from the form.
            RetrofitManager.yqService().userUpdateChild(_child.userCode, params[1], params[2],
                    _child.userWorkParkCode, base64, _child.personId, params[4]).enqueue(new Callback<Resp<String>>() {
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            submitData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu item is added only when an existing child is shown.
        if (_child == null) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.menu_user_query, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_user_edit) {
            // Flips edit mode on each tap and then applies it to the row views.
            _editable = !_editable;
            if (_editable == true) {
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
     * Walks the attached row views, setting whether the avatar can be tapped and enabling or
     * disabling each EditText. It only reaches rows that currently have views in the RecyclerView.
     */
    private void setEditable(boolean editable) {
        for (int i = 0; i < _objectList.size(); i++) {
            View childView = _recyclerView.getChildAt(i);
            ImageView iv_avatar = _recyclerView.findViewById(R.id.iv_avatar);
            if (iv_avatar != null) {
                iv_avatar.setClickable(editable);
            }
            EditText editText = childView.findViewById(R.id.et_content);
            if (editText != null) {
                editText.setEnabled(editable);
            }
        }
    }

    @Override
    public void onItemClick(int position, OneViewHolder holder) {
        // Only the address row opens the scanner, and only in add mode. The extra tells the
        // scanner which screen to return its result to.
        if (position == 3 && _child == null) {
            Intent intent = new Intent(_context, ZXingScanActivity.class);
            intent.putExtra("ACTION_FROM_EDIT_CHILD", 1);
            startActivityForResult(intent, SCAN_MAC_ADDRESS_REQUEST_CODE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the photo and address unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == DETECT_FACE_REQUEST_CODE) {//人脸检测
                // check if SDCard is available
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Logger.d("SDCard not available");
                    return;
                }
                String photo = data.getStringExtra("resultImage");
                Bitmap avatar = BitmapFactory.decodeFile(photo);
                // Assumes the photo row is the first attached child view.
                ImageView iv_avatar = _recyclerView.getChildAt(0).findViewById(R.id.iv_avatar);
                iv_avatar.setImageBitmap(avatar);
                // Kept as base64 both for the non-empty check and for the upload.
                params[3] = ImageUtils.bitmapToBase64(avatar);
            } else if (requestCode == SCAN_MAC_ADDRESS_REQUEST_CODE) {
                String macAddress = data.getStringExtra("macAddress");
                TextView tv_mac_address = _recyclerView.getChildAt(TV_MAC_ADDRESS).findViewById(R.id.tv_content);
                // Only the view text is set here; submitData later reads it back from tv_content
                // into params[4].
                tv_mac_address.setText(macAddress);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, is treated like a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(_context, Camera2DetectFaceActivity.class);
                startActivityForResult(intent, DETECT_FACE_REQUEST_CODE);
            } else {
                Toast.makeText(EditChildActivity.this, "您拒绝了权限请求将无法使用相机", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private boolean hasCameraPermission() {
        // Below API 23 camera permission is granted at install time, so the check passes without a
        // runtime query.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        // Does nothing below API 23, where hasCameraPermission already returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        }
    }


    /**
     * Binds the photo row. Tapping the avatar opens face detection, or asks for camera permission
     * first when it is missing. In view mode the stored base64 photo is decoded and the tap is
     * disabled until setEditable turns it back on.
     */
    class DIBinder implements OneBinder<String> {

        @Override
        public boolean isSameViewType(int position, Object data) {
            return data instanceof String;
        }

        @Override
        public OneViewHolder<String> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<String>(parent, R.layout.item_head_user_edit) {
                @Override
                protected void bindDataCasted(int position, String photo) {
                    ImageView iv_avatar = getView(R.id.iv_avatar);
                    iv_avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (hasCameraPermission()) {
                                {
                                    Intent intent = new Intent(_context, Camera2DetectFaceActivity.class);
                                    startActivityForResult(intent, DETECT_FACE_REQUEST_CODE);
                                }

                            } else {
                                requestCameraPermission();
                            }
                        }
                    });
                    if (_child != null) {
                        iv_avatar.setImageBitmap(ImageUtils.base64ToBitmap(photo));
                        iv_avatar.setClickable(false);
                    }
                }
            };
        }
    }

    /**
     * Binds name and ID-number rows. In add mode the content is shown as a hint; in view mode it
     * is shown as text and the field is disabled until edit mode enables it. The input type comes
     * from the DataEdit.
     */
    class DEBinder implements OneBinder<DataEdit> {


        @Override
        public boolean isSameViewType(int position, Object data) {
            return data instanceof DataEdit;
        }

        @Override
        public OneViewHolder<DataEdit> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<DataEdit>(parent, R.layout.item_tv_et) {
                @Override
                protected void bindDataCasted(int position, DataEdit data) {
                    setTvText(R.id.tv_title, data.title);
                    if (_child == null) {
                        setEtHint(R.id.et_content, data.content);
                    } else {
                        setEtText(R.id.et_content, data.content);
                        getView(R.id.et_content).setEnabled(false);
                    }
                    setEtType(R.id.et_content, data.type);
                }
            };
        }
    }

    /**
     * Binds the address row. In add mode the content is a hint and tapping opens the scanner
     * through onItemClick; in view mode the stored address is shown and the row is not clickable.
     */
    class DTBinder implements OneBinder<DataText> {


        @Override
        public boolean isSameViewType(int position, Object data) {
            return data instanceof DataText;
        }

        @Override
        public OneViewHolder<DataText> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<DataText>(parent, R.layout.item_tv_tv_iv) {
                @Override
                protected void bindDataCasted(int position, DataText data) {
                    setTvText(R.id.tv_title, data.title);
                    if (_child == null) {
                        setTvHint(R.id.tv_content, data.content);
                    } else {
                        setTvText(R.id.tv_content, data.content);
                        itemView.setClickable(false);
                    }
                }
            };
        }
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // submitData and setEditable only work on rows that have laid-out views, so the layout
        // manager matters for reading and changing them.
        return allRowsLayoutManager();
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    protected boolean hasBack() {
        return false;
    }


    @Override
    protected String getToolbarTitle() {
        return "学生";
    }


}
