/*
 * Shows a step-by-step picker in which each tab is one level of the address data and a list shows
 * the choices at the selected level. Picking an item stores its index in _resultPosition, renames
 * the tab and moves on to the next tab. Selecting a tab keeps only the items whose pid equals the
 * id of the choice one level up, and stores that filtered list in _result. Both lists are indexed
 * by level, so _result.get(i).get(_resultPosition.get(i)) is the bean chosen at level i. Once
 * every tab has a position, the last item click or the OK button passes the chain to
 * OnOkClickListener.
 */
package com.sytator.cemanager.custom.widget.linkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sytator.cemanager.R;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneClickListener;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

//联动菜单
public class LinkagePickerView extends RelativeLayout implements View.OnClickListener, TabLayout.OnTabSelectedListener, OneClickListener {

    private Context _context;
    private TabLayout _tabLayout;
    private RecyclerView _recyclerView;
    private TextView _tvOk;

    // item数据 集合
    private List<List<LinkageBean>> _data;  // 例如 省市区
    private List<String> _defaultTitle;  // 初始化时显示

    private OneAdapter _oneAdapter;
    //选中状态下的 结果列表
    private List<List<LinkageBean>> _result;
    /**
     * Filled from the top level down; its size is the number of levels already chosen.
     */
    private List<Integer> _resultPosition;  // 内含选中的下标
    private OnOkClickListener _onOkClickListener;  // 结果选择的回调

    public LinkagePickerView(Context context) {
        super(context);
        _context = context;
        // initData must run before initView, which reads _data and _defaultTitle to build the
        // tabs.
        initData(context, "address_epidemic.json");
        initView();
    }

    public LinkagePickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        _context = context;
        // This constructor loads the asset. If reading fails, the builder stays empty, Gson
        // returns null, and toLinkageData throws NullPointerException.
        initData(context, "address_epidemic.json");
        initView();
    }

    private void initView() {
        View view = inflate(_context, R.layout.picker_linkage, this);
        _tabLayout = view.findViewById(R.id.tab_layout);
        _recyclerView = view.findViewById(R.id.recycler_view);
        _tvOk = view.findViewById(R.id.tv_ok);
        _tvOk.setOnClickListener(this);

        // One tab per data level, so _defaultTitle needs at least as many entries as _data.
        for (int i = 0; i < _data.size(); i++) {
            this._tabLayout.addTab(this._tabLayout.newTab().setText(_defaultTitle.get(i)));
        }

        _tabLayout.addOnTabSelectedListener(this);
        _recyclerView = view.findViewById(R.id.recycler_view);
        _recyclerView.setLayoutManager(new LinearLayoutManager(_context));
        _recyclerView.addItemDecoration(new OneItemDecoration(_context));
        _oneAdapter = new OneAdapter(new VH0Binder());
        _oneAdapter.setOneClickListener(this);
        _recyclerView.setAdapter(this._oneAdapter);

        // Runs later on the UI thread and fills the list with the unfiltered top level.
        _recyclerView.post(new Runnable() {
            @Override
            public void run() {
                _oneAdapter.setObjectList(_data.get(0));
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData(Context context, String addressJsonName) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(addressJsonName)))) {
            String line = bufferedReader.readLine();
            while (line != null) {
                stringBuilder.append(line);
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        AddressPickerData addressPickerData = new Gson().fromJson(stringBuilder.toString(), AddressPickerData.class);
        _data = addressPickerData.toLinkageData();
        _resultPosition = new ArrayList<>();
        _result = new ArrayList<>();
        // The top level needs no filtering, so _result starts with the whole province list.
        _result.add(_data.get(0));
        _defaultTitle = addressPickerData.getDefaultTitle();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // Requires one position per tab; e.g. with three tabs and only province and city
            // chosen, the size is 2 and the toast is shown.
            if (_resultPosition.size() < this._tabLayout.getTabCount()) {
                Toast.makeText(_context, "地址选择不完整", Toast.LENGTH_SHORT).show();
            } else if (_onOkClickListener != null) {
                List<LinkageBean> tempList = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < this._resultPosition.size(); i++) {
                    tempList.add(_result.get(i).get(_resultPosition.get(i)));
                    // Titles are joined with no separator, top level first.
                    sb.append(tempList.get(i).title);
                }
                _onOkClickListener.clickOk(tempList, sb.toString());
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();

        // A tab can be opened only when every level above it has a choice; selecting index - 1
        // re-enters this method, so with nothing chosen a tap on tab 2 steps back to tab 1 and
        // then to tab 0, with a toast each time.
        if (_resultPosition.size() < tab.getPosition()) {
            // 跳转到上一级
            _tabLayout.getTabAt(index - 1).select();
            Toast.makeText(_context, "请先选择上级", Toast.LENGTH_LONG).show();
            return;
        }

        if (index == 0) {
            _oneAdapter.setObjectList(_data.get(index));
        } else {
            List<LinkageBean> tempList = new ArrayList<>();
            for (int i = 0; i < _data.get(index).size(); i++) {
                // 从 上一级 中找到选中的item
                String pid = _result.get(index - 1).get(_resultPosition.get(index - 1)).id;
                // 比较选中 的 id 和 本级item 的 pid 是否一致，保存目标数据
                if (_data.get(index).get(i).pid.equals(pid)) {
                    tempList.add(_data.get(index).get(i));
                }
            }
            // 更新UI
            _oneAdapter.setObjectList(tempList);
            // Overwrites this level's list if one was stored before, otherwise appends it; e.g.
            // changing the province before any city is chosen replaces the city list built for the
            // old province.
            if (_result.size() > index) {
                _result.set(index, tempList);
            } else {
                _result.add(tempList);
            }
        }
        // Scrolls back to the top so a new level starts at its first item; skipped when the filter
        // found no items.
        if (this._oneAdapter.getItemCount() > 0) {
            _recyclerView.smoothScrollToPosition(0);
        }
    }


    @Override
    public void onItemClick(int position, OneViewHolder viewHolder) {
        // 展示item 的 title
        int tabPosition = _tabLayout.getSelectedTabPosition();
        String title = ((LinkageBean) _oneAdapter.getItem(position)).title;
        this._tabLayout.getTabAt(tabPosition).setText(title);

        // Example: chosen positions [3, 5, 2] and a tap on item 1 in tab 0 leave [1]; the deeper
        // _result lists are dropped and tabs 1 and 2 get their default titles back before tab 1 is
        // rebuilt below.
        if (_resultPosition.size() > tabPosition + 1) {
            // 上一级发生变化，移除下级
            _resultPosition.set(tabPosition, position);
            for (int i = _resultPosition.size() - 1; i >= tabPosition + 1; i--) {
                _resultPosition.remove(i);
                _result.remove(i);
                _tabLayout.getTabAt(i).setText(_defaultTitle.get(i));
            }
        } else if (_resultPosition.size() == tabPosition + 1) {
            // 相邻Tab 上级选中状态未变化，修改下级
            _resultPosition.set(tabPosition, position);
        } else {
            // 上级Tab 选中，追加下级
            _resultPosition.add(position);
        }

        // Selecting the next tab triggers onTabSelected, which builds that level's filtered list;
        // on the last tab the full choice is reported at once.
        if (tabPosition + 1 < this._tabLayout.getTabCount()) {
            _tabLayout.getTabAt(tabPosition + 1).select();
        } else if (_onOkClickListener != null) {
            List<LinkageBean> optionBeanList = new ArrayList<>();// 例如 110511001_北京_110000 ，最后一级的数据
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < _resultPosition.size(); i++) {
                optionBeanList.add(_result.get(i).get(_resultPosition.get(i)));
                sb.append(optionBeanList.get(i).title);
            }
            _onOkClickListener.clickOk(optionBeanList, sb.toString());
        }
    }

    interface LinkageData<T> {
        List<List<T>> toLinkageData();
    }

    /**
     * item 数据model
     */
    public static class LinkageBean {
        /**
         * Items one level down refer to this value through their pid.
         */
        public String id;
        public String title;
        public String pid;

        public LinkageBean(String id, String title, String pid) {
            this.id = id;
            this.title = title;
            this.pid = pid;
        }
    }

    /**
     * item ViewHolder
     */
    class VH0Binder implements OneBinder<LinkageBean> {
        @Override
        public OneViewHolder<LinkageBean> getOneViewHolder(ViewGroup viewGroup) {
            return new OneViewHolder<LinkageBean>(viewGroup, R.layout.item_picker_linkage) {
                @Override
                protected void bindDataCasted(int index, LinkageBean data) {
                    setTvText(R.id.tv_title, data.title);
                }
            };
        }

        @Override
        public boolean isSameViewType(int viewType, Object data) {
            // Every item uses the same view type and holder.
            return true;
        }
    }

    /**
     * 选择回调函数
     */
    public interface OnOkClickListener {
        /**
         * Receives the chosen beans from the top level down, plus their titles joined without a
         * separator; it is called both from the OK button and from a click on the last level.
         */
        void clickOk(List<LinkageBean> optionsItem, String optionsTitle);
    }

    /**
     * Without a listener, a complete selection is not reported anywhere.
     */
    public void setOnOkClickListener(OnOkClickListener listener) {
        this._onOkClickListener = listener;
    }
}
