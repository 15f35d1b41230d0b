/*
 * Builds the boss "me" menu screen, where each row opens another screen and some rows are hidden
 * by role permissions. onCreateView inflates the layout, reads the permission list, fills in the
 * enterprise and user names, routes every row's click to onClick, and hides rows in initEvent.
 * onClick maps the clicked row id to the activity it starts. onResume runs after the view exists
 * and on every return to the screen, rereading names and permissions so that rows can be hidden or
 * shown again. rootView, the two name views and permissionList are shared state between these
 * steps.
 */
package ue.ykx.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.MakerActivity;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerBossActivity;
import ue.ykx.me.accountfor.AccountForListActivity;
import ue.ykx.me.editbusinessinfo.BusinessInfoActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.OrderBossActivity;
import ue.ykx.other.carrequiregoods.CarRequireGoodsActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity;
import ue.ykx.other.goods.GoodsListActivity;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.promotion.PromotionActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.supplier.SupplierActivity;
import ue.ykx.util.Common;

@NBSInstrumented
public class MeBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
	public NBSTraceUnit _nbs_trace;
	/**
	 * Kept so that initEvent and onResume can change row visibility after inflation.
	 */
	private View rootView;
	private TextView enterpriseNameView;
	private TextView myNameView;
	/**
	 * Set in initData and replaced in onResume only when a non-empty list is read; initEvent is
	 * its only reader in this class.
	 */
	private List<RoleAppPermission> permissionList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.me.MeBossFragment", container);
		rootView = inflater.inflate(R.layout.fragment_boss_me, container, false);
		// initData must run before initEvent, which reads permissionList, and the name views must
		// be set here before onResume writes to them.
		initData();
		initUserInfoViews(rootView);
		initClickListeners(rootView);
		initEvent();
		View view = rootView;
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.me.MeBossFragment");
		return view;
	}
	
	private void initData(){
		permissionList = PrincipalUtils.getRoleAppPermissionList();
	}
	
	private void initUserInfoViews(View rootView) {
		enterpriseNameView = (TextView) rootView.findViewById(R.id.txt_enterprise_name);
		myNameView = (TextView) rootView.findViewById(R.id.txt_my_name);
		
		enterpriseNameView.setText(PrincipalUtils.getEnterpriseName(getActivity()));
		myNameView.setText(PrincipalUtils.getName(getActivity()));
	}

	/**
	 * Every id registered here has a matching case in onClick, so a new row needs both a
	 * registration and a case.
	 */
	private void initClickListeners(View rootView) {
		setViewClickListener(R.id.layout_business_info, rootView, this);
		setViewClickListener(R.id.layout_goods, rootView, this);
		setViewClickListener(R.id.layout_goods_price, rootView, this);
		setViewClickListener(R.id.layout_promotion, rootView, this);
		setViewClickListener(R.id.layout_fee_manage, rootView, this);
		setViewClickListener(R.id.layout_billing, rootView, this);
		setViewClickListener(R.id.layout_order, rootView, this);
		setViewClickListener(R.id.layout_receipts, rootView, this);//回款
		setViewClickListener(R.id.layout_pre_receipt, rootView, this);
		setViewClickListener(R.id.layout_account_for, rootView, this);
		setViewClickListener(R.id.layout_visit, rootView, this);
		setViewClickListener(R.id.layout_my_info, rootView, this);
		setViewClickListener(R.id.layout_salesman, rootView, this);
		setViewClickListener(R.id.layout_customer, rootView, this);
		setViewClickListener(R.id.title_supplier, rootView, this);
		setViewClickListener(R.id.layout_account_for, rootView, this);
		setViewClickListener(R.id.layout_car_require_goods, rootView, this);//在途
		setViewClickListener(R.id.layout_new_car_require_goods, rootView, this);
		setViewClickListener(R.id.layout_goods_qty, rootView, this); //库存
		setViewClickListener(R.id.layout_available_period_qty, rootView, this);//临效
		setViewClickListener(R.id.layout_stock_inventory, rootView, this);
		setViewClickListener(R.id.layout_help, rootView, this);
		setViewClickListener(R.id.layout_setting, rootView, this);
		setViewClickListener(R.id.tr_personal_setting, rootView, this);//个人设置
		setViewClickListener(R.id.layout_patrol_photograph, rootView, this);//拍照
		setViewClickListener(R.id.layout_mark, rootView, this);                        //标注
	}
	
	/**
	 * This pass only hides rows and never shows them; codes outside the five cases are ignored,
	 * and a repeated code just hides the same row again. The switch on getCode() requires each
	 * entry's code to be non-null. The businessSetting code governs the tr_personal_setting row.
	 */
	private void initEvent(){
		if(permissionList==null){//若获取不到权限，不做处理
			return;
		}
		for (RoleAppPermission roleAppPermission : permissionList) {
			switch (roleAppPermission.getCode()) {
			case enterpriseUser://业务员
				setViewVisibity(R.id.layout_salesman, rootView, View.GONE);
				break;
			case customer://客户
				setViewVisibity(R.id.layout_customer, rootView, View.GONE);
				break;
			case supplier://供应商
				setViewVisibity(R.id.title_supplier, rootView, View.GONE);
				break;
			case businessSetting://业务设置
				setViewVisibity(R.id.tr_personal_setting, rootView, View.GONE);
				break;
			case personalSetting://设置
				setViewVisibity(R.id.layout_setting, rootView, View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// A new Bundle is made on each click, but only the receipts row puts anything in it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.layout_customer://客户管理
			startActivity(CustomerBossActivity.class);
			break;
		case R.id.layout_business_info://企业信息
			startActivity(BusinessInfoActivity.class);
			break;
		case R.id.layout_salesman://业务员
			startActivity(EnterpriseUserManageActivity.class);
			break;
		case R.id.layout_goods://商品信息
			startActivity(GoodsListActivity.class);
			break;
		case R.id.layout_goods_price:
			startActivity(GoodsPriceActivity.class);
			break;
		case R.id.layout_goods_qty:
			startActivity(GoodsStockListActivity.class);
			break;
		case R.id.layout_available_period_qty:
			startActivity(AvailablePeriodGoodsStockListActivity.class);
			break;
		case R.id.layout_stock_inventory:
			startActivity(GoodsStockInventoryListActivity.class);
			break;
		case R.id.layout_car_require_goods://车销在途单
			startActivity(CarRequireGoodsActivity.class);
			break;
		case R.id.layout_new_car_require_goods://新车销在途单 
			startActivity(MoveOrderListActivity.class);
			break;
		case R.id.layout_promotion:
			startActivity(PromotionActivity.class);
			break;
		case R.id.layout_order://订单管理
			// Order management and billing both open OrderBossActivity and differ only in the
			// request code, Common.ORDER_LIST here and Common.CUSTOMER_LIST for billing.
			startActivityForResult(OrderBossActivity.class, Common.ORDER_LIST);
			break;
		case R.id.layout_billing://开单
			startActivityForResult(OrderBossActivity.class, Common.CUSTOMER_LIST);
			break;
		case R.id.layout_receipts://回款
			// The receipts list is always opened with if_on_line set to true from this screen.
			bundle.putBoolean("if_on_line", true);
			startActivity(ReceiptsListActivity.class, bundle);
			break;
		case R.id.layout_pre_receipt://预收款
			startActivity(PreReceiptListActivity.class);
			break;
		case R.id.layout_account_for:
			startActivity(AccountForListActivity.class);
			break;
		case R.id.layout_visit://日程管理
			startActivity(VisitPlanListActivity.class);
			break;
		case R.id.layout_fee_manage://费用管理
			startActivity(FeeManageActivity.class);
			break;
		case R.id.layout_my_info:
			startActivity(MyInfoActivity.class);
			break;
		case R.id.layout_help:
			startActivity(HelpActivity.class);
			break;
		case R.id.layout_setting:
			startActivity(SettingActivity.class);
			break;
		case R.id.tr_personal_setting:
			startActivity(PersonalSettingActivity.class);
			break;
		case R.id.title_supplier:
			startActivity(SupplierActivity.class);
			break;
		case R.id.layout_patrol_photograph:
			startActivity(PatrolPhotographActivity.class);
			break;
		case R.id.layout_mark:
			startActivity(MakerActivity.class);
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.me.MeBossFragment");
		super.onResume();
		// Names are set again so that changes made on other screens show when the user comes back.
		enterpriseNameView.setText(PrincipalUtils.getEnterpriseName(getActivity()));
		myNameView.setText(PrincipalUtils.getName(getActivity()));
		
		// A fresh read on each resume applies permission changes made since the view was created.
		List<RoleAppPermission> roleAppPermissionList =  PrincipalUtils.getRoleAppPermissionList();
		// A null or empty list takes the else branch and shows all five rows.
		if(roleAppPermissionList!=null&&roleAppPermissionList.size() >0 ){
			boolean isEnterpriseUserPermission = false;//拥有业务员管理权限
			boolean isCustomerPermission = false;//拥有客户管理权限
			boolean isSupplierPermission = false;//拥有供应商权限
			boolean isBusinessSettingPermission = false;//拥有业务设置权限
			boolean isPersonalSettingPermission = false;//拥有设置权限
			// A flag becomes true if any entry matches, so the order of entries and duplicate
			// entries do not change the result. For example, [customer, supplier] hides
			// layout_customer and title_supplier and shows layout_salesman, tr_personal_setting
			// and layout_setting.
			for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
				if (roleAppPermission.getCode().equals(RoleAppPermission.Code.enterpriseUser)) {
					isEnterpriseUserPermission = true;
				}
				if (roleAppPermission.getCode().equals(RoleAppPermission.Code.customer)) {
					isCustomerPermission = true;
				}
				if (roleAppPermission.getCode().equals(RoleAppPermission.Code.supplier)) {
					isSupplierPermission = true;
				}
				if (roleAppPermission.getCode().equals(RoleAppPermission.Code.businessSetting)) {
					isBusinessSettingPermission = true;
				}
				if (roleAppPermission.getCode().equals(RoleAppPermission.Code.personalSetting)) {
					isPersonalSettingPermission = true;
				}
			}
			// Here a held permission hides the row and a missing one shows it again. As in
			// initEvent, the personalSetting code controls layout_setting on this path.
			if (isEnterpriseUserPermission) {
				setViewVisibity(R.id.layout_salesman, rootView, View.GONE);
			}else {
				setViewVisibity(R.id.layout_salesman, rootView, View.VISIBLE);
			}
			if (isCustomerPermission) {
				setViewVisibity(R.id.layout_customer, rootView, View.GONE);
			}else {
				setViewVisibity(R.id.layout_customer, rootView, View.VISIBLE);
			}
			if (isSupplierPermission) {
				setViewVisibity(R.id.title_supplier, rootView, View.GONE);
			}else {
				setViewVisibity(R.id.title_supplier, rootView, View.VISIBLE);
			}
			if (isBusinessSettingPermission) {
				setViewVisibity(R.id.tr_personal_setting, rootView, View.GONE);
			}else {
				setViewVisibity(R.id.tr_personal_setting, rootView, View.VISIBLE);
			}
			if (isPersonalSettingPermission) {
				setViewVisibity(R.id.layout_setting, rootView, View.GONE);
			}else {
				setViewVisibity(R.id.layout_setting, rootView, View.VISIBLE);
			}
			// Only a non-empty list is stored; on the empty path permissionList keeps whatever it
			// held before.
			permissionList = roleAppPermissionList;
		}else{//未获取到权限
			setViewVisibity(R.id.layout_salesman, rootView, View.VISIBLE);
			setViewVisibity(R.id.layout_customer, rootView, View.VISIBLE);
			setViewVisibity(R.id.title_supplier, rootView, View.VISIBLE);
			setViewVisibity(R.id.tr_personal_setting, rootView, View.VISIBLE);
			// layout_setting is made visible on this path; the non-empty path sets it from the
			// personalSetting code.
			setViewVisibity(R.id.layout_setting, rootView, View.VISIBLE);
		}
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.me.MeBossFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fragment tracing starts before super.onCreate so the whole creation is covered.
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public void onPause() {
		// The pause is recorded together with whether the fragment is currently visible.
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
		super.onPause();
	}

	@Override
	public void onStart() {
		// The session start and start end calls bracket super.onStart, as the other overrides
		// bracket theirs.
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.me.MeBossFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.me.MeBossFragment");
	}
}
