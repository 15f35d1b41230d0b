/*
 * Shows a searchable, filterable and paged list of enterprise users, and passes the one the user
 * taps to a registered callback. onCreateView sets up the views and then loads page 0. Search
 * input, pull-down, reaching the last item, the filter screen, an activity result and the
 * error-retry button all call loadingData. loadingData runs LoadEnterpriseUserListAsyncTask with
 * the current keyword and filter parameters. A page-0 result replaces the adapter contents, and
 * any later page is appended to them. The show-all and show-filter flags are read only during view
 * creation, so their setters must be called before the fragment's view is built.
 */
package ue.ykx.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

public class SelectSalesmanFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    // true显示全部,false隐藏
    private boolean showAll = false;
    // true显示筛选,false隐藏
    private boolean showScreen = true;
    // true多选,false单选
    private boolean multipleSelection = false;
    /**
     * Receives the chosen user. Its boolean return decides whether the fragment closes, and while
     * it is null a tap never closes the fragment.
     */
    private SelectSalesmanCallback selectCallback;
    /**
     * Filter parameters sent with every load. They stay null if the filter screen was disabled at
     * view creation and no filter result has arrived since.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Page index used by the next append load. A refresh resets it to 1, and each appended page
     * advances it by the count that the callback reports.
     */
    private int nextPage;
    // True while a next-page request is running
    private boolean loadingNextPage;
    /**
     * Latest search keyword. It is null until the user types, and every later load uses it,
     * including pulls and retries.
     */
    private String mKeyword;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<EnterpriseUserVo> adapter;
    private EditText searchEditText;
    private LoadErrorViewManager loadErrorViewManager;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_customer, container, false);
        // The default filter is the incumbency field only, and it is built only when the filter
        // button will be visible.
        if (showScreen) {
            FieldFilterParameter incumbency = new FieldFilterParameter();
            incumbency.setDisplayName(getString(R.string.incumbency));
            incumbency.setDisplayCode("enterprise_user_status_incumbency");
            incumbency.setName("enterprise_user_status");
            incumbency.setFieldFilters(LoadEnterpriseUserListAsyncTask.incumbencyFilters);
            mParams = new FieldFilterParameter[]{incumbency};
        }
        initViews(view);
        // The first load is a full refresh, page 0, so the adapter starts from the server's first
        // page.
        loadingData(0);
        return view;
    }

    private void initViews(View view) {
        screenManager = new ScreenManager(getActivity());
        setTitle(view, R.string.title_select_salesman);
        // The order button is hidden here, but initClickListeners still registers a click listener
        // on it.
        view.findViewById(R.id.ob_order).setVisibility(View.GONE);
        showBackKey(view, this);
        setSize(view, 0.9f, 0.7f);
        initAdapter();
        initListView(view);
        initSearchView(view);
        initClickListeners(view);
        View parentView = view.findViewById(R.id.layout_parent);
        // This is created after initListView because it needs the list view. loadingData runs only
        // after initViews returns, so its callbacks find this manager already set.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), parentView, listView, true);
    }

    private void initSearchView(View view) {
        // The text watcher and editStatusManager are attached only while searchEditText is still
        // null.
        if (searchEditText == null) {
            searchEditText = (EditText) view.findViewById(R.id.et_find);
            searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {

                @Override
                public void searchKeyWord(String keyWord) {
                    mKeyword = keyWord;
                    // A new keyword reloads from page 0, so the results replace the list instead
                    // of being appended to it.
                    loadingData(0);
                }
            });
            searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
            // onClick calls cancelEdit on this manager, so clicks rely on this setup having run.
            editStatusManager = new EditStatusManager(getActivity(), view, listView);
        }
    }

    private void initAdapter() {
        adapter = new CommonAdapter<EnterpriseUserVo>(getActivity(), R.layout.item_select_salesman_manage) {
            @Override
            public void convert(int position, ViewHolder helper, EnterpriseUserVo item) {
                helper.getView(R.id.iv_icon_salesman).setVisibility(View.GONE);
                helper.setText(R.id.txt_salesman_name, item.getName());//业务员名字
                helper.setText(R.id.txt_role, getString(getRoleStringRes(item.getRole())));
                helper.setText(R.id.txt_status, Utils.getSalesmanStatus(getActivity(), item.getStatus()));
                helper.setText(R.id.txt_mobile, item.getMobile());
                // A user with no department name is shown with the stay_distribution text instead
                // of an empty field.
                if (null != item.getDepartmentName()) {
                    helper.setText(R.id.txt_department, item.getDepartmentName());
                } else {
                    helper.setText(R.id.txt_department, getString(R.string.stay_distribution));
                }
                helper.setPaddingRC(12, getCount());
            }
        };
    }

    /**
     * Maps a role to its label resource, for example manager2 to R.string.manager2. A null role,
     * or one with no case here, falls back to R.string.no.
     */
    private int getRoleStringRes(EnterpriseUser.Role role) {
        if (null != role) {
            switch (role) {
                case boss:
                    return R.string.boss;
                case boss2:
                    return R.string.boss2;
                case boss3:
                    return R.string.boss3;
                case manager:
                    return R.string.manager;
                case manager2:
                    return R.string.manager2;
                case manager3:
                    return R.string.manager3;
                case director:
                    return R.string.director;
                case salesman:
                    return R.string.salesman;
                case billMaker:
                    return R.string.bill_maker;
                case billMaker2:
                    return R.string.bill_maker2;
                case billMaker3:
                    return R.string.bill_maker3;
                case billMaker4:
                    return R.string.bill_maker4;
                case billMaker5:
                    return R.string.bill_maker5;
                case factorySalesman:
                    return R.string.factory_salesman;
                case whKeeper:
                    return R.string.whKeeper;
                case purchaser:
                    return R.string.purchaser;
                case customer:
                    return R.string.customer;
                case logistics:
                    return R.string.logistics;
                case accountant:
                    return R.string.accountant;
                case accountant2:
                    return R.string.accountant2;
                case accountant3:
                    return R.string.accountant3;
                case other:
                    return R.string.other;
            }
        }
        return R.string.no;
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_customer);
        listView.setAdapter(adapter);
        // Only pull-down refresh is enabled here. Further pages are loaded through the
        // last-item-visible listener below.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置刷新的模式
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Requests the next page each time the last row appears. Repeat triggers while a
                // page request is running are dropped in loadingData.
                loadingData(nextPage);
            }
        });
    }

    private void initClickListeners(View view) {
        setViewClickListener(R.id.ob_order, view, this);//按订单
        setViewClickListener(R.id.ob_screen, view, this);//筛选
        setViewClickListener(R.id.ob_archiving_time, view, this);//按订货时间
        setViewClickListener(R.id.ob_arrears, view, this);
        // showAll is read only here, so setIsShowAll must be called before the view is created.
        if (showAll) {
            view.findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
            setViewClickListener(R.id.tv_all, view, this);//全部
        } else {
            view.findViewById(R.id.tv_all).setVisibility(View.GONE);
        }
        if (showScreen) {
            view.findViewById(R.id.ob_screen).setVisibility(View.VISIBLE);
            setViewClickListener(R.id.ob_screen, view, this);//筛选
        } else {
            view.findViewById(R.id.ob_screen).setVisibility(View.GONE);
        }
        view.findViewById(R.id.iv_add).setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EnterpriseUserVo salesman = adapter.getItem(position);
            boolean callbackResult = false;
            if (null != selectCallback) {
                callbackResult = selectCallback.callback(salesman);
            }
            // The fragment closes and the keyboard hides only when the callback accepts the
            // choice. A false return leaves the list open for another pick.
            if (callbackResult) {
                hideFragment(false);
                Utils.hideSoftInput(getActivity(), searchEditText);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener
            = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(nextPage);
        }
    };

    /**
     * The argument is the page to load, and 0 means a full refresh.
     */
    private void loadingData(int with) {
        // Only page loads are guarded against overlap. A page-0 refresh always starts, even while
        // another request is still pending.
        if (with != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        LoadEnterpriseUserListAsyncTask asyncTask = new LoadEnterpriseUserListAsyncTask(getActivity(), with, mKeyword, mParams, LoadEnterpriseUserListAsyncTask.departmentNameDescOrders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult, EnterpriseUserVo>(getActivity(), with) {
            @Override
            public void callback(List<EnterpriseUserVo> items, int nextPage) {
                // Checks the page requested, not the one returned, to decide whether to replace
                // the list or append to it.
                if (with == 0) {
                    adapter.notifyDataSetChanged(items);
                    // After a refresh, the following append asks for page 1.
                    SelectSalesmanFragment.this.nextPage = 1;
                } else {
                    adapter.addItems(items);
                    // The outer field is named in full because the callback parameter nextPage
                    // hides it. For example, if the callback reports 1, the field goes from 1 to
                    // 2, and the next scroll requests page 2.
                    SelectSalesmanFragment.this.nextPage += nextPage;
                    // The guard is cleared here, in the success path for appended pages.
                    loadingNextPage = false;
                }
                listView.onRefreshComplete();
                // An empty result does not hide the error view, so an existing error or empty
                // message stays on screen.
                if (CollectionUtils.isNotEmpty(items)) {
                    loadErrorViewManager.hide();
                }
                // Closes the loading indicator opened by showLoading in the retry and filter
                // paths.
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retrying always reloads from page 0, whatever page failed.
                        loadingData(0);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * 设置是否显示全部,true显示,false隐藏
     */
    public void setIsShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * 设置是否显示筛选,true显示,false隐藏
     */
    public void setIsShowScreen(boolean showScreen) {
        this.showScreen = showScreen;
    }

    /**
     * 是否多选,默认单选
     */
    public void setIsMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    /**
     * Reports null to the callback so the caller can treat it as a cancelled choice. The
     * callback's return value is ignored here.
     */
    public void cancel() {
        if (null != selectCallback) {
            selectCallback.callback(null);
        }
    }

    public void setCallback(SelectSalesmanCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void onClick(View view) {
        // Any pending edit in the search box is ended before the click is handled.
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.iv_back://返回键
                hideFragment(true);
                break;
            case R.id.tv_all://全部
                boolean callbackResult = false;
                if (null != selectCallback) {
                    // Builds a placeholder user whose only field set is the localized "all" name.
                    // All other fields keep their defaults, so the callback can tell it apart from
                    // real users.
                    EnterpriseUserVo salesman = new EnterpriseUserVo();
                    salesman.setName(getResources().getString(R.string.all));
                    callbackResult = selectCallback.callback(salesman);
                }
                if (callbackResult) {
                    hideFragment(false);
                    Utils.hideSoftInput(getActivity(), searchEditText);
                }
                break;
            case R.id.ob_screen://筛选
                screenManager.show(LoadEnterpriseUserFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // The list reloads only when the screen returns a result whose parameters
                        // differ from the current ones, as judged by screenManager.compare.
                        // Cancelling, or returning the same filter, triggers no request.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On an OK result with data, the filter parameters are replaced only if the
        // screening_result extra is present. The list reloads from page 0 either way.
        if (Activity.RESULT_OK == resultCode && null != data) {//从筛选返回过来
            ScreenResult result = (ScreenResult) data.getSerializableExtra("screening_result");
            if (null != result) {
                mParams = result.getParams();
            }
            loadingData(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Implementations return true to accept the choice and close the fragment. They must also
     * handle a null argument, which cancel passes.
     */
    public interface SelectSalesmanCallback {
        boolean callback(EnterpriseUserVo salesman);
    }
}
