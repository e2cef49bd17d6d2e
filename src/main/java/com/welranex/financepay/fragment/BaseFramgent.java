/*
 * Base for lazily loaded fragments. initData runs once, when the view has been built and the
 * fragment is visible, whichever of onCreateView, setUserVisibleHint or onHiddenChanged happens
 * last. Each time the fragment becomes visible, startThread is called. Each time it becomes
 * hidden, invisible is called, but only once views exist. onResume replays the first visible hint.
 */
package com.welranex.financepay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFramgent extends Fragment {

	// 标志fragment已经初始化完毕
	private boolean isPrepared = false;
	// fragment当前状态是否可见
	private boolean isVisible = false;

	/**
	 * Only ever set to false and never reset, so initData runs at most once per instance.
	 */
	private boolean isFirstLoad = true;

	public String fragmentTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = initViews(inflater, container, savedInstanceState);
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint()有可能在fragment的生命周期外被调用
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
			// If the hint arrives before onCreateView, startThread still runs here, while lazyLoad
			// waits for isPrepared; onCreateView then loads the data.
			startThread();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			isVisible = true;
			onVisible();
			startThread();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			// On the first resume with a visible hint, going through setUserVisibleHint loads the
			// data and starts the thread together; later resumes only restart the thread.
			if (isFirstLoad) {
				setUserVisibleHint(true);
			} else {
				startThread();
			}
		}
	}

	/**
	 * 可见
	 */
	protected void onVisible() {
		lazyLoad();
	}

	/**
	 * 不可见
	 */
	protected void onInvisible() {
		if (isPrepared && !isVisible)
			invisible();
	}

	/**
	 * 懒加载数据
	 */
	protected void lazyLoad() {
		Log.d("lazyLoad", isPrepared + "," + isVisible + isFirstLoad);
		if (isPrepared && isVisible && isFirstLoad) {
			isFirstLoad = false;
			initData();
		}
	}

	/*
	 * 对fragment的title进行赋值与获取
	 */
	protected abstract void setDefaultFragmentTitle(String title);

	public String getTitle() {
		if (fragmentTitle == null) {
			// Lets the subclass assign fragmentTitle; if it is still null or empty, getTitle
			// returns "".
			setDefaultFragmentTitle(null);
		}
		return TextUtils.isEmpty(fragmentTitle) ? "" : fragmentTitle;
	}

	public void setTitle(String title) {
		this.fragmentTitle = title;
	}

	/*
	 * 启动线程
	 */
	protected abstract void startThread();

	/*
	 * 继承者在这里初始化布局
	 */
	protected abstract View initViews(LayoutInflater inflater,
                                      ViewGroup container, Bundle savedInstanceState);

	/*
	 * 继承者在这里初始化数据
	 */
	protected abstract void initData();

	/*
	 * 继承者在这里处理不可见时的逻辑
	 */
	protected abstract void invisible();
}
