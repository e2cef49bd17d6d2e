/*
 * Lists the current user's children fetched with userListChild, showing name, ID number and a
 * round-clipped photo for each. The add menu item opens EditChildActivity empty, and tapping a row
 * opens it with that User as the "child" extra. Both use one request code, so RESULT_OK from
 * either calls afterViewSetup, which shows the refresh spinner and fetches the list again.
 */
package com.sytator.cemanager.activity.user;

import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseRefreshListActivity;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneClickListener;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.custom.provider.CustomOutlineProvider;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.entity.User;
import com.sytator.cemanager.repository.remote.RetrofitManager;
import com.sytator.cemanager.util.ImageUtils;

import java.util.List;

import retrofit2.Call;

public class ListChildActivity extends BaseRefreshListActivity<User> implements OneClickListener {

    /**
     * Shared by the add and view/edit launches, so a save from either one reloads the list.
     */
    private static final int ADD_CHILD_REQUEST = 1001;

    @Override
    protected int getMenuId() {
        return R.menu.menu_user_add_child;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_user_add_child) {
            Intent intent = new Intent(_context, EditChildActivity.class);
            startActivityForResult(intent, ADD_CHILD_REQUEST);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_CHILD_REQUEST && resultCode == RESULT_OK) {
            // Reloads only after a successful save, not on cancel.
            afterViewSetup();
        }
    }

    @Override
    protected Call<Resp<List<User>>> getCall(int index) {
        return RetrofitManager.yqService().userListChild(getUserCode());
    }

    @Override
    protected OneAdapter getOneAdapter() {
        return new OneAdapter(new UCBinder());
    }

    @Override
    protected List<?> getHeadObjectList() {
        _oneAdapter.setOneClickListener(this::onItemClick);
        // Registers the row tap listener and supplies no head rows.
        return null;
    }

    @Override
    protected void afterViewSetup() {
        _refreshLayout.setRefreshing(true);
        fetchData(0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_list_child;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void onRefreshStart() {

    }

    @Override
    public void onItemClick(int position, OneViewHolder holder) {
        // The position indexes _objectList directly, since there are no head rows to offset it.
        User child = (User) _objectList.get(position);
        Intent intent = new Intent(_context, EditChildActivity.class);
        intent.putExtra("child", child);
        startActivityForResult(intent, ADD_CHILD_REQUEST);
    }

    @Nullable
    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return null;
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return "学生列表";
    }

    class UCBinder implements OneBinder<User> {

        @Override
        public boolean isSameViewType(int position, Object data) {
            // Every item is a User, so this single binder accepts all of them.
            return true;
        }

        @Override
        public OneViewHolder<User> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<User>(parent, R.layout.item_list_user_child) {
                @Override
                protected void bindDataCasted(int position, User child) {
                    setTvText(R.id.tv_name, child.userName);
                    setTvText(R.id.tv_id_number, child.userIdNumber);
                    ImageView iv_avatar = getView(R.id.iv_avatar);
                    // The photo is stored as base64 and decoded again on each bind.
                    iv_avatar.setImageBitmap(ImageUtils.base64ToBitmap(child.photoImg));
                    // Clips the avatar to the outline from CustomOutlineProvider built with 240;
                    // clipping takes effect only together with setClipToOutline.
                    iv_avatar.setOutlineProvider(new CustomOutlineProvider(240));
                    iv_avatar.setClipToOutline(true);
                }
            };
        }
    }
}
