/*
 * Shows the logistics app's "other functions" screen for a shipper or warehouse keeper and routes
 * taps on its entries. onCreateView inflates the layout, binds views and listeners, creates the
 * controller with this fragment as its view interface, asks it to check the role and style the
 * entries, then reads the role's permission list into visibility flags. Flags start true and each
 * matching permission code clears one. applyVisibility maps the flags onto different layouts
 * depending on role, but skips its first call, so flags only reach the views when refreshView runs
 * later.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOtherFragmentController;
import ue.ykx.logistics_application.controller.LogisticalOtherFragmentControllerInterface;
import ue.ykx.other.StaffPayActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.move.MoveOrderListActivity;

/**
 * Logistical应用程序中其他功能Fragment界面
 */
@NBSInstrumented
public class LogisticalOtherFragment extends BaseActivity.BaseFragment implements
		View.OnClickListener, LogisticalOtherFragmentInterface {

	public NBSTraceUnit _nbs_trace;

	/**
	 * Host activity, cast from getActivity() in onCreateView before any view setup; used for
	 * inflating and for the PrincipalUtils lookups in initTextViews.
	 */
	private BaseActivity activity;
	private View rootView;

	/**
	 * 控制器
	 */
	private LogisticalOtherFragmentControllerInterface controller;

	/**
	 * 项目控件(Layout和TableRow)
	 */
	private LinearLayout lineZeroLayout;
	/**
	 * Driven by itemOneVisible for warehouse keepers only; the shipper branch of applyVisibility
	 * never touches it.
	 */
	private LinearLayout receiveOrderMoneyLayout;
	private LinearLayout feeLayout;
	private LinearLayout takePhotoLayout;
	private LinearLayout stockWarningLayout;
	private LinearLayout inOutStockCollectLayout;
	private LinearLayout goodsRejectedLayout;
	/**
	 * Visible at creation only when a last warehouse is recorded; later driven by itemSixVisible
	 * for shippers.
	 */
	private LinearLayout thisCarInvoicingLayout;

	/**
	 * Driven by itemOneVisible for shippers but by itemTwoVisible for warehouse keepers.
	 */
	private TableRow oweOrderManageRow;
	private TableRow staffPayRow; //员工实收
	private TableRow distributionFeesRow; //配送费

	/**
	 * Shown or hidden together with its icon by commodityTransfersVisible, in the shipper branch
	 * only.
	 */
	private TableRow commodityTransfersRow;

	/**
	 * 项目文本标签(TextView)
	 */
	private TextView lineZeroLabel;
	private TextView itemOneLabel;
	private TextView itemTwoLabel;
	private TextView itemThreeLabel;
	private TextView itemFourLabel;
	private TextView itemFiveLabel;
	private TextView itemSixLabel;

	/**
	 * 项目视图图标(ImageView)
	 */
	private ImageView lineZeroIcon;
	private ImageView itemOneIcon;
	private ImageView itemTwoIcon;
	private ImageView itemThreeIcon;
	private ImageView itemFourIcon;
	private ImageView itemFiveIcon;
	private ImageView itemSixIcon;

	/**
	 * Caption of the commodity transfers row, rewritten per role in initTextViews.
	 */
	private TextView goodsMoveText; //商品调拨
	private ImageView commodityTransfersIcon; //商品调拨图标


	/**
	 * Makes the first applyVisibility call, the one made from onCreateView, return without
	 * touching any view.
	 */
	private boolean firstLoad = true; //是否第一次加载

	/**
	 * 用户权限
	 */
	private List<RoleAppPermission> rolePermissions;

	/**
	 * Each flag starts true and is cleared by loadPermissions when the role's list holds the
	 * matching code; refreshView resets lineZero through itemSix to true before reloading.
	 */
	private boolean lineZeroVisible = true;
	private boolean itemOneVisible = true;
	private boolean itemTwoVisible = true;
	private boolean itemThreeVisible = true;
	private boolean itemFourVisible = true;
	private boolean itemFiveVisible = true;
	private boolean itemSixVisible = true;
	private boolean spareVisible = true;

	/**
	 * Read and cleared only in the shipper branches; refreshView does not reset it, so once
	 * cleared it stays false for this instance.
	 */
	private boolean commodityTransfersVisible = true;//司机端商品调拨是否显示

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The begin and end calls bracket all view creation so the instrumentation agent records
		// it as one span.
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"ue.ykx.logistics_application.view.LogisticalOtherFragment", container);
		// Must be set before initView, because initTextViews passes it to PrincipalUtils.
		activity = (BaseActivity)getActivity();
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.fragment_other_logistical, container, false);
		// Order matters: views are bound first because the controller built in initData and driven
		// in initEvent holds this fragment as its view interface, whose methods dereference the
		// fields bound here; loadPermissions comes last so its flags meet bound views.
		initView();
		initData();
		initEvent();
		loadPermissions();
		View view = rootView;
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"ue.ykx.logistics_application.view.LogisticalOtherFragment");
		return view;
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		// Labels and icons are bound first; listeners are bound last, after every layout field has
		// been found.
		initTextViews();
		initImageViews();

		lineZeroLayout = (LinearLayout)rootView.findViewById(R.id.ll_line_0);
		receiveOrderMoneyLayout = (LinearLayout)rootView.findViewById(R.id.ll_receive_order_money);
		oweOrderManageRow = (TableRow)rootView.findViewById(R.id.tr_owe_order_manage);
		goodsRejectedLayout = (LinearLayout) rootView.findViewById(R.id.ll_goods_rejected);
		feeLayout = (LinearLayout) rootView.findViewById(R.id.ll_fee);
		takePhotoLayout = (LinearLayout) rootView.findViewById(R.id.ll_take_photo);
		stockWarningLayout = (LinearLayout) rootView.findViewById(R.id.ll_ku_cun_yu_jing);
		thisCarInvoicingLayout = (LinearLayout) rootView.findViewById(R.id.tr_this_car_invoicing); //本车开单合计
		inOutStockCollectLayout = (LinearLayout) rootView.findViewById(R.id.tr_in_out_stock_collect);
		// Staff pay and distribution fee rows are never hidden by the permission flags.
		staffPayRow = (TableRow) rootView.findViewById(R.id.layout_staff_pay); //员工实收
		distributionFeesRow = (TableRow) rootView.findViewById(R.id.layout_distribution_fees); //配送费
		commodityTransfersRow = (TableRow)rootView.findViewById(R.id.tr_commodity_transfers); //商品调拨

		// A null or empty last warehouse hides the car invoicing entry and its icon;
		// StringUtils.isEmpty treats both alike.
		if(StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(activity))){
			thisCarInvoicingLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.iv_this_car_invoicing).setVisibility(View.GONE);
		}else{
			thisCarInvoicingLayout.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.iv_this_car_invoicing).setVisibility(View.VISIBLE);;
		}
		// 当用户角色为仓库管理员且有物流权限时，显示进出库汇总
		if(PrincipalUtils.isLoginAuthorizationIn(getActivity(),LoginAuthorization.logisticsApp) &&
				PrincipalUtils.getLastRole(getActivity()) != null &&
				PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.whKeeper)){
			// Shown only for a warehouse keeper with logistics authorization; for anyone else the
			// visibility from the layout file is kept.
			rootView.findViewById(R.id.iv_in_out_stock_collect).setVisibility(View.VISIBLE);
			inOutStockCollectLayout.setVisibility(View.VISIBLE);
		}
		// Must follow every findViewById above, or setOnClickListener would hit a null field.
		bindClickListeners();
	}

	private void initImageViews(){

		// Icons for line zero and items one to six, whose images the controller may set through
		// the setItem...ViewImage methods.
		lineZeroIcon = (ImageView)rootView.findViewById(R.id.iv_line0);
		itemOneIcon = (ImageView) rootView.findViewById(R.id.iv_line1);
		itemTwoIcon = (ImageView) rootView.findViewById(R.id.iv_line2);
		itemThreeIcon = (ImageView) rootView.findViewById(R.id.iv_line3);
		itemFourIcon = (ImageView) rootView.findViewById(R.id.iv_line4);
		itemFiveIcon = (ImageView) rootView.findViewById(R.id.iv_line5);
		itemSixIcon = (ImageView) rootView.findViewById(R.id.iv_line6);

		commodityTransfersIcon = (ImageView) rootView.findViewById(R.id.iv_commodity_transfers); //商品调拨图标
	}

	private void initTextViews(){
		lineZeroLabel = (TextView) rootView.findViewById(R.id.tv_line_0);
		itemOneLabel = (TextView) rootView.findViewById(R.id.tv_item_one);
		itemTwoLabel = (TextView) rootView.findViewById(R.id.tv_item_two);
		itemThreeLabel = (TextView) rootView.findViewById(R.id.tv_item_three);
		itemFourLabel = (TextView) rootView.findViewById(R.id.tv_item_four);
		itemFiveLabel = (TextView) rootView.findViewById(R.id.tv_item_five);
		itemSixLabel = (TextView) rootView.findViewById(R.id.tv_item_six);

		goodsMoveText = (TextView) rootView.findViewById(R.id.txt_goods_move);

		// Shippers see the row captioned as a return to warehouse, warehouse keepers as a
		// transfer; any other role keeps the layout's text.
		if(PrincipalUtils.isLoginAuthorizationIn(activity,LoginAuthorization.logisticsApp)&&
				EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(activity))){
			goodsMoveText.setText("商品返仓");
		}else if(PrincipalUtils.isLoginAuthorizationIn(activity,LoginAuthorization.logisticsApp)&&
				EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(activity))){
			goodsMoveText.setText("商品调拨");
		}
	}


	/**
	 * Every listener is this fragment; onClick dispatches on the clicked view's id.
	 */
	private void bindClickListeners(){
		lineZeroLayout.setOnClickListener(this);
		receiveOrderMoneyLayout.setOnClickListener(this);
		oweOrderManageRow.setOnClickListener(this);
		goodsRejectedLayout.setOnClickListener(this);
		feeLayout.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
		stockWarningLayout.setOnClickListener(this);
		thisCarInvoicingLayout.setOnClickListener(this);
		inOutStockCollectLayout.setOnClickListener(this);
		staffPayRow.setOnClickListener(this);
		distributionFeesRow.setOnClickListener(this);
		commodityTransfersRow.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// The controller gets both the activity and this fragment, through which it can set texts,
		// icons and line zero visibility.
		controller = new LogisticalOtherFragmentController(activity, this);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent(){
		controller.checkUsersRole();
		controller.setViewStyleAndViewInformationByUsersRole();

	}

	/**
	 * 加载用户权限
	 */
	private void loadPermissions(){

		// A null or empty list leaves every flag as it was and goes straight to applyVisibility.
		rolePermissions = PrincipalUtils.getRoleAppPermissionList();
		if(CollectionUtils.isNotEmpty(rolePermissions)){
			for (RoleAppPermission rolePermission : rolePermissions) {
				// The role, re-read on each iteration, decides which code maps to which flag.
				// Example: a shipper whose list holds innerFee and carInoutStock gets
				// itemOneVisible and itemSixVisible false, so a later applyVisibility hides the
				// owe-order row and the car invoicing entry with its icon. Any other role, or a
				// user without logistics authorization, clears no flag.
				if(PrincipalUtils.isLoginAuthorizationIn(getActivity(),LoginAuthorization.logisticsApp) &&
						PrincipalUtils.getLastRole(getActivity())!=null &&
						PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.shipper)){
						// Null entries and null codes are skipped; the else-if chain clears at
						// most one flag per entry, and a duplicate code just clears the same flag
						// again.
						if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.receipt)) {
						lineZeroVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.innerFee)) {
						itemOneVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.inspectionImage)) {
						itemTwoVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.deliveryDaily)) {
						itemThreeVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.deliveryAccounts)) {
						itemFourVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.oweOrderManage)) {
						itemFiveVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.carInoutStock)) {
						itemSixVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.goodsStock)) {
						commodityTransfersVisible = false;
					}

				}else if(PrincipalUtils.isLoginAuthorizationIn(getActivity(),LoginAuthorization.logisticsApp) &&
						PrincipalUtils.getLastRole(getActivity())!=null &&
						PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.whKeeper)) {

					// For warehouse keepers the same flag names map to a different code set, and
					// goodsStock clears itemTwoVisible rather than commodityTransfersVisible.
					if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.vehicleScheduling)) {
						lineZeroVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.move)) {
						itemOneVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.goodsStock)) {
						itemTwoVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.availablePeriodStock)) {
						itemThreeVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.checkStock)) {
						itemFourVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.availablePeriodAjust)) {
						itemFiveVisible = false;
					}else if(rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.stockWarning)) {
						itemSixVisible = false;
					}
				}
			}
		}

		// Runs even when no flag changed, so the call from onCreateView is the one that consumes
		// firstLoad.
		applyVisibility();
	}

	/**
	 * 根据权限设置各项目的显示状态，首次调用时不做处理
	 */
	private void applyVisibility() {
		// On creation, the layout's own visibility and initView's choices therefore stand; the
		// flags only take effect through refreshView.
		if (firstLoad) {
			// 首次加载标记设置为false
			firstLoad = false;
			return;
		}

		// Line zero is applied for every role, including users outside both branches below.
		if (lineZeroVisible) {
			lineZeroLayout.setVisibility(View.VISIBLE);
		} else {
			lineZeroLayout.setVisibility(View.GONE);
		}
		// Shipper mapping: itemOne to owe orders, itemTwo to rejected goods, itemThree to fees,
		// itemFour to photos, itemFive to stock warning, itemSix to car invoicing.
		if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp) &&
				PrincipalUtils.getLastRole(getActivity())!=null &&
				PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.shipper)){

			if (itemOneVisible) {
				oweOrderManageRow.setVisibility(View.VISIBLE);
			} else {
				oweOrderManageRow.setVisibility(View.GONE);
			}
			if (itemTwoVisible) {
				goodsRejectedLayout.setVisibility(View.VISIBLE);
			} else {
				goodsRejectedLayout.setVisibility(View.GONE);
			}
			if (itemThreeVisible) {
				feeLayout.setVisibility(View.VISIBLE);
			} else {
				feeLayout.setVisibility(View.GONE);
			}
			if (itemFourVisible) {
				takePhotoLayout.setVisibility(View.VISIBLE);
			} else {
				takePhotoLayout.setVisibility(View.GONE);
			}
			if (itemFiveVisible) {
				stockWarningLayout.setVisibility(View.VISIBLE);
			} else {
				stockWarningLayout.setVisibility(View.GONE);
			}
			// Only the flag decides here; the last-warehouse check made in initView is not
			// repeated.
			if (itemSixVisible) {
				thisCarInvoicingLayout.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.iv_this_car_invoicing).setVisibility(View.VISIBLE);;
			} else {
				thisCarInvoicingLayout.setVisibility(View.GONE);
				rootView.findViewById(R.id.iv_this_car_invoicing).setVisibility(View.GONE);;
			}
			if(commodityTransfersVisible){
				commodityTransfersIcon.setVisibility(View.VISIBLE);
				commodityTransfersRow.setVisibility(View.VISIBLE);
			}else {
				commodityTransfersIcon.setVisibility(View.GONE);
				commodityTransfersRow.setVisibility(View.GONE);
			}
		}else if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp) &&
				PrincipalUtils.getLastRole(getActivity())!=null &&
				PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.whKeeper)){
			// The warehouse keeper mapping shifts by one, so itemOne drives receive-order-money
			// and itemSix the stock warning; car invoicing and commodity transfers are left
			// untouched.
			if (itemOneVisible) {
				receiveOrderMoneyLayout.setVisibility(View.VISIBLE);
			} else {
				receiveOrderMoneyLayout.setVisibility(View.GONE);
			}
			if (itemTwoVisible) {
				oweOrderManageRow.setVisibility(View.VISIBLE);
			} else {
				oweOrderManageRow.setVisibility(View.GONE);
			}
			if (itemThreeVisible) {
				goodsRejectedLayout.setVisibility(View.VISIBLE);
			} else {
				goodsRejectedLayout.setVisibility(View.GONE);
			}
			if (itemFourVisible) {
				feeLayout.setVisibility(View.VISIBLE);
			} else {
				feeLayout.setVisibility(View.GONE);
			}
			if (itemFiveVisible) {
				takePhotoLayout.setVisibility(View.VISIBLE);
			} else {
				takePhotoLayout.setVisibility(View.GONE);
			}
			if (itemSixVisible) {
				stockWarningLayout.setVisibility(View.VISIBLE);
			} else {
				stockWarningLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Enter and exit bracket the dispatch so the instrumentation records the click; exit runs
		// after every case, including an id with no case.
		NBSActionInstrumentation.onClickEventEnter(view, this);
		switch (view.getId()) {

		// Staff pay, distribution fees (which opens the salesman commission screen) and commodity
		// transfers open screens directly; every other entry is delegated to the controller.
		case R.id.layout_staff_pay: //点击员工实收
			Intent staffPayIntent = new Intent(getActivity(),StaffPayActivity.class);
			startActivity(staffPayIntent);
			break;
			case R.id.layout_distribution_fees:
				startActivity(SalesmanSaleCommissionActivity.class);
				break;
		// Controller handlers are numbered 00 to 08 in the order of these cases.
		case R.id.ll_line_0:
			controller.processItem_00OnClickEvent();
			break;
		case R.id.ll_receive_order_money:
			controller.processItem_01OnClickEvent();
			break;
		case R.id.tr_owe_order_manage:
			controller.processItem_02OnClickEvent();
			break;
		case R.id.ll_goods_rejected:
			controller.processItem_03OnClickEvent();
			break;
		case R.id.ll_fee:
			controller.processItem_04OnClickEvent();
			break;
		case R.id.ll_take_photo:
			controller.processItem_05OnClickEvent();
			break;
		case R.id.ll_ku_cun_yu_jing:
			controller.processItem_06OnClickEvent();
			break;
		case R.id.tr_this_car_invoicing://本车开单合计
			controller.processItem_07OnClickEvent();
			break;
		case R.id.tr_in_out_stock_collect: // 进出库汇总
			controller.processItem_08OnClickEvent();
			break;
		case R.id.tr_commodity_transfers: //商品调拨
			startActivity(MoveOrderListActivity.class);
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * The setters below only change label text or icon images, never visibility.
	 */
	@Override
	public void setItemZeroText(String text) {
		lineZeroLabel.setText(text);
	}

	@Override
	public void setItemOneText(String text) {
		itemOneLabel.setText(text);
	}

	@Override
	public void setItemTwoText(String text) {
		itemTwoLabel.setText(text);
	}

	@Override
	public void setItemThreeText(String text) {
		itemThreeLabel.setText(text);
	}

	@Override
	public void setItemFourText(String text) {
		itemFourLabel.setText(text);
	}

	@Override
	public void setItemFiveText(String text) {
		itemFiveLabel.setText(text);
	}

	@Override
	public void setItemSixText(String text) {
		itemSixLabel.setText(text);
	}

	/**
	 * Sets line zero directly, regardless of lineZeroVisible; a later applyVisibility can override
	 * it.
	 */
	@Override
	public void showLineZero() {
		lineZeroLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLineZero() {
		lineZeroLayout.setVisibility(View.GONE);
	}

	/**
	 * Only the stock warning id is recognized; any other id is ignored.
	 */
	@Override
	public void hideItem(int itemId) {
		if (itemId == R.id.ll_ku_cun_yu_jing) {
			stockWarningLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void setItemZeroViewImage(int resId) {
		lineZeroIcon.setImageResource(resId);
	}

	@Override
	public void setItemOneViewImage(int resId) {
		itemOneIcon.setImageResource(resId);
	}

	@Override
	public void setItemTwoViewImage(int resId) {
		itemTwoIcon.setImageResource(resId);
	}

	@Override
	public void setItemThreeViewImage(int resId) {
		itemThreeIcon.setImageResource(resId);
	}

	@Override
	public void setItemFourViewImage(int resId) {
		itemFourIcon.setImageResource(resId);
	}

	@Override
	public void setItemFiveViewImage(int resId) {
		itemFiveIcon.setImageResource(resId);
	}

	@Override
	public void setItemSixViewImage(int resId) {
		itemSixIcon.setImageResource(resId);
	}

	/**
	 * Public entry point for reapplying permissions: it resets seven flags, rereads the list and,
	 * since firstLoad was spent during creation, applies the result to the views.
	 */
	public void refreshView(){
		lineZeroVisible = true;
		itemOneVisible = true;
		itemTwoVisible = true;
		itemThreeVisible = true;
		itemFourVisible = true;
		itemFiveVisible = true;
		itemSixVisible = true;
		loadPermissions();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and the end marker follows it, so the recorded span
		// covers the superclass work.
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public void onPause() {
		// Lifecycle overrides wrap the super call with instrumentation session markers and add no
		// behavior of their own.
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"ue.ykx.logistics_application.view.LogisticalOtherFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"ue.ykx.logistics_application.view.LogisticalOtherFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
				"ue.ykx.logistics_application.view.LogisticalOtherFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"ue.ykx.logistics_application.view.LogisticalOtherFragment");
	}
}
