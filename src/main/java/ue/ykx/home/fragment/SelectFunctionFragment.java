/*
 * Shows a page titled 更多功能 that lists functions, with a back icon and a 保存 button. initData reads
 * the car-sales and promotion-sales function lists from FunctionDbDao and falls back to default
 * items when a list is empty. initView builds the list adapter, and initEvent feeds it one of the
 * two lists depending on whether a last warehouse is stored. Saving refreshes the stored functions
 * for that same list, tells the host through ReturnSelectedFunctions to refresh its list, then
 * closes the page.
 */
package ue.ykx.home.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.PrincipalUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.home.adapter.SelectFunctionListAdapter;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.util.HomeSalesmanFragmentUtils;

@NBSInstrumented
public class SelectFunctionFragment extends Fragment implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private View rootView;

    public SelectFunctionListAdapter listAdapter;
    private ImageView backImage;
    private TextView saveText;
    private ListView functionListView;

    private List<FunctionBean> carSalesItems;
    private List<FunctionBean> promotionSalesItems;

    private MainActivity mainActivity;

    /**
     * Null until setInterface is called; the save button calls it without a check, so the host
     * must set it before the user can save.
     */
    ReturnSelectedFunctions returnCallback = null;

    public void setInterface(ReturnSelectedFunctions returnSelectedFunctions){
        returnCallback = returnSelectedFunctions;
    }

    List<FunctionBean> functionList = new ArrayList<>();

    /**
     * Overwritten in initData with the lists FunctionDbDao returns for the keys carSales and
     * promotionSales.
     */
    private List<FunctionBean> carSalesFunctions = new ArrayList<>();
    private List<FunctionBean> promotionSalesFunctions = new ArrayList<>();

    /**
     * Set twice in initData; the promotion-sales check runs last, so its result alone decides the
     * final value.
     */
    private boolean usingDefaultItems = true;                                                       // 是否用的是默认内容

    /**
     * 作为数据接口提供给Activity使用
     */
    public interface ReturnSelectedFunctions{
        public void refreshFunctions();                                                              // 刷新功能列表
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.home.fragment.SelectFunctionFragment", container);
        // Inflates with the application context rather than the activity, so the layout is styled
        // with the application's theme.
        rootView = LayoutInflater.from(YkxApplication.getContext()).inflate(R.layout.fragment_select_more_function, container, false);

        // The order is required: initData sets mainActivity and both lists, initView needs
        // mainActivity for the save button colour and creates listAdapter, and initEvent needs
        // both the lists and listAdapter.
        initData();
        initView();
        initEvent();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.home.fragment.SelectFunctionFragment");
        return rootView;
    }

    private void initData(){
        mainActivity = (MainActivity) getActivity();

        carSalesFunctions = FunctionDbDao.getFunctions("carSales");
        promotionSalesFunctions = FunctionDbDao.getPromotionFunctions("promotionSales");

        // Example: if FunctionDbDao returns an empty car-sales list, the defaults from
        // HomeSalesmanFragmentUtils are appended to that same list and shown instead.
        if (carSalesFunctions == null || carSalesFunctions.size() == 0){
            carSalesItems = HomeSalesmanFragmentUtils.createCarSalesItems();
            carSalesFunctions.addAll(carSalesItems);
            usingDefaultItems = true;
        }else {
            usingDefaultItems = false;
        }

        if (promotionSalesFunctions == null || promotionSalesFunctions.size() == 0){
            promotionSalesItems = HomeSalesmanFragmentUtils.createPromotionSalesItems();
            promotionSalesFunctions.addAll(promotionSalesItems);
            usingDefaultItems = true;
        }else {
            usingDefaultItems = false;
        }
    }

    private void initView(){
        TextView titleText = (TextView) rootView.findViewById(R.id.txt_title);
        titleText.setText("更多功能");
        backImage = (ImageView) rootView.findViewById(R.id.iv_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        saveText = (TextView) rootView.findViewById(R.id.tv_right);
        saveText.setText("保存");
        saveText.setTextSize(16);
        saveText.setTextColor(mainActivity.getResources().getColor(R.color.main_color));
        saveText.setVisibility(View.VISIBLE);
        saveText.setOnClickListener(this);
        functionListView = (ListView) rootView.findViewById(R.id.ll_funcition_list);
        initListView();
    }
    private void initListView(){
        listAdapter = new SelectFunctionListAdapter(mainActivity);
        functionListView.setAdapter(listAdapter);
    }

    private void initEvent(){
        // A non-empty last warehouse selects the car-sales list, and an empty or null one selects
        // the promotion-sales list; onClick uses the same test, so the refresh targets the list
        // that was shown.
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(mainActivity))){
        listAdapter.setDatas(carSalesFunctions);
        }else {
            listAdapter.setDatas(promotionSalesFunctions);
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int id = view.getId();
        switch (id){
            case R.id.iv_back:
                // 关闭当前页面
                mainActivity.onBackPressed();
                break;
            // Stored functions are refreshed before the host is told to reload, and the page
            // closes last.
            case R.id.tv_right:
                // 将上次的功能全部清空
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(mainActivity))){
                    FunctionDbDao.refreshBufferFunctions("carSales");
                }else {
                    FunctionDbDao.refreshBufferFunctions("promotionSales");
                }

                // 刷新外面的列表
                returnCallback.refreshFunctions();

                // 关闭当前页面
                mainActivity.onBackPressed();

                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The tracing calls bracket each lifecycle super call, with start markers before it and end
     * markers after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.home.fragment.SelectFunctionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.home.fragment.SelectFunctionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.home.fragment.SelectFunctionFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.home.fragment.SelectFunctionFragment");
    }
}
