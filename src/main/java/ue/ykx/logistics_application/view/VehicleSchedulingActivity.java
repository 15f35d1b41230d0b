/*
 * Shows a form for creating a vehicle dispatch or editing an existing one, in which the user picks
 * a vehicle, a driver, a main deliverer, assistant deliverers, a send date and, when a setting
 * allows, a transfer warehouse, and attaches a list of orders before saving. onCreate reads the
 * mode and record id from the launching intent, builds the views and starts several independent
 * background loads (setting, vehicles, drivers, deliverers, and in edit mode the dispatch itself).
 * Each load callback stores its list and calls settingSelector, which rebuilds only the selector
 * lists whose source data has arrived, so the callbacks may finish in any order. Choices come back
 * from selector screens through onActivityResult. orderList, orderIds and checkedOrders are shared
 * by the adapter, the selection result, deletion and submit. submit validates the form, builds a
 * new VehicleSchedulingVo and hands it, with the order ids, to a save task or an update task
 * depending on the mode.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadDriverListAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadShipVehicleListAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadDriverListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadShipVehicleListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.ShipVehicle;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.asynctask.LoadVehicleSchedulingDetailAsyncTask;
import ue.core.biz.asynctask.SaveVehicleSchedulingAsyncTask;
import ue.core.biz.asynctask.UpdateVehicleSchedulingAsyncTask;
import ue.core.biz.asynctask.result.LoadVehicleSchedulingDetailAsyncTaskResult;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.SelectOweOrderReceiveOrderActivity;
import ue.ykx.selector.CommonMultiSelectActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class VehicleSchedulingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Trace handle for the instrumentation calls made in the lifecycle methods.
	 */
	public NBSTraceUnit _nbs_trace;
	/**
	 * Renders orderList and highlights rows that are in checkedOrders.
	 */
	private CommonAdapter<OrderVo> orderAdapter;
	private EditText remarkEdit;
	private TextView switchWarehouseText;
	/**
	 * Set from the transfer-warehouse setting. When false the warehouse row is hidden and submit
	 * neither checks nor sends the warehouse text.
	 */
	private boolean switchWarehouseEnabled;
	private ArrayList<SelectorObject> plateNumberSelectors;
	/**
	 * Id of the chosen vehicle, sent on save. It is set from a loaded record or from a pick, and
	 * submit rejects the form while it is empty.
	 */
	private String shipVehicleId;
	private List<String> drivers;
	private ArrayList<SelectorObject> driverSelectors;
	private ArrayList<SelectorObject> principalsSelectors;
	private ArrayList<SelectorObject> assistSelectors;
	/**
	 * Overwritten by every non-order selector result. Only the assistant-deliverer branch reads
	 * it.
	 */
	private ArrayList<String> salesmanNames;
	private TextView plateNumberText;
	private TextView driverText;
	private TextView principalsText;
	private TextView assistPrincipalsText;
	private TextView sendDateText;
	private EditText volumeEdit;
	private EditText capacityEdit;
	private EditText totalWeightEdit;
	private EditText totalVolumeEdit;
	private PullToRefreshSwipeMenuListView listView;
	/**
	 * Orders attached to this dispatch. It is merged without duplicates when orders are picked and
	 * shrunk by deleteCheckedOrders.
	 */
	private List<OrderVo> orderList;
	/**
	 * Ids of the orders in orderList, kept in step with it and turned into the id array sent on
	 * save or update.
	 */
	private List<String> orderIds;
	/**
	 * Rows the user has tapped to mark for deletion. Toggled by itemClickListener and emptied by
	 * deleteCheckedOrders.
	 */
	private List<OrderVo> checkedOrders;
	private VehicleSchedulingVo schedulingVo;
	private List<ShipVehicle> shipVehicles;
	private List<String> plateNumbers;
	/**
	 * Mode from the launching intent: 2 means edit an existing dispatch, and any other value,
	 * including -1 when the extra is absent, means create a new one.
	 */
	private int type;
	private List<String> userNames;
	private List<EnterpriseUserVo> enterpriseUsers;
	/**
	 * Scratch reference reused by the selector builders for each new SelectorObject. It holds no
	 * lasting meaning.
	 */
	private SelectorObject selectorObject;
	private ArrayList<SelectorObject> warehouseSelectors;
	private ArrayList<String> warehouseNames;
	private SelectSalesmanManager salesmanManager;

	/**
	 * 车辆调度Id
	 */
	private String vehicleSchedulingId;
	/**
	 * Position of the picked vehicle in shipVehicles, or -1 when no pick has returned one.
	 */
	private int selectedVehicleIndex = -1;
	/**
	 * 日期
	 */
	private Date sendDate;
	/**
	 * Id returned with the last accepted main-deliverer pick. fillWarehouseByPrincipal uses it to
	 * find the matching user.
	 */
	private String principalId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate so the whole creation is measured.
		// activityCreateEndIns closes the measurement at the end.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_scheduling_details);
		salesmanManager = new SelectSalesmanManager(this, false, true);
		// The mode must be read before initView, because the title depends on it.
		type = this.getIntent().getIntExtra("type", -1);
		vehicleSchedulingId = this.getIntent().getStringExtra("id");
		initView();
		// These loads run in parallel and fill shared fields in whatever order their callbacks
		// arrive.
		loadSettingDetail(Setting.Code.switchWarehouse);
        loadShipVehicleList();
        loadDriverList();
        loadEnterpriseUsers();
		// Only edit mode fetches the stored dispatch. Create mode starts from the defaults set in
		// initTextViews.
		if (type == 2) {
			loadingDatas(vehicleSchedulingId);
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initView() {
		if (type == 2) {
			setTitle("编辑车辆调度");
		} else {
			setTitle("新增车辆调度");
		}
		showBackKey();

        // The adapter is created before initListView because initListView attaches it.
        initAdapter();
        initTextViews();
        initEditTexts();
		initListView();
        initClick();
	}

    private void initAdapter() {
        orderAdapter = new CommonAdapter<OrderVo>(this,
                R.layout.item_vehicle_scheduling) {
            @Override
            public void convert(int position, ViewHolder holder, OrderVo item) {
                holder.setText(R.id.txt_customer_name,
                        ObjectUtils.toString(item.getCustomerName()));
                holder.setText(R.id.txt_code, ObjectUtils.toString(item.getCode()));
                holder.setDate(R.id.txt_order_date, item.getOrderDate());
                holder.setText(R.id.txt_total_num,
                        NumberFormatUtils.formatToGroupDecimal(item.getTotalQty()));
                holder.setText(R.id.txt_total_money,
                        NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
                holder.setText(R.id.txt_salesman,
                        ObjectUtils.toString(item.getOperatorName()));
                holder.setText(R.id.txt_volume,
                        NumberFormatUtils.formatToGroupDecimal(item.getTotalVolume()));
                // Membership uses contains, so whether a row is highlighted follows OrderVo
                // equality, not list position.
                if (CollectionUtils.isNotEmpty(checkedOrders)
                        && checkedOrders.contains(item)) {
                    holder.setBackground(R.id.layout_item, R.color.delete_item);
                } else {
                    holder.setBackground(R.id.layout_item,
                            R.drawable.item_order_selector);
                }
            }
        };
    }

	private void initTextViews(){
        plateNumberText = (TextView) findViewById(R.id.txt_plate_number);
        driverText = (TextView) findViewById(R.id.txt_driver);
        principalsText = (TextView) findViewById(R.id.txt_principals);
        assistPrincipalsText = (TextView) findViewById(R.id.txt_auxiliary_marki);
        switchWarehouseText = (TextView) findViewById(R.id.txt_switch_warehouse);
        sendDateText = (TextView) findViewById(R.id.txt_send_date);
        // In create mode the send date defaults to the current time, shown to the minute.
        // refreshView replaces it when an existing record loads.
        sendDateText.setText(
                DateFormatUtils.format(DateUtils.now(), DateFormatUtils.yyyyMmDdHhMm));
        sendDate = DateUtils.now();
    }

    private void initEditTexts(){
        volumeEdit = (EditText) findViewById(R.id.et_car_volume);
        capacityEdit = (EditText) findViewById(R.id.et_car_capacity);
        totalVolumeEdit = (EditText) findViewById(R.id.et_order_total_volume);
        totalWeightEdit = (EditText) findViewById(R.id.et_total_order_weight);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
    }

	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_vehicle_scheduling);
		listView.setAdapter(orderAdapter);
		listView.setShowBackTop(true);
		// Pull-to-refresh is disabled because the list is filled only from loaded or picked
		// orders. The later onRefreshComplete calls only end any refresh state after updates.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Tapping a row toggles its deletion mark instead of opening the order.
		listView.setOnItemClickListener(itemClickListener);
	}

    private void initClick(){

        // Every listed row and button routes to onClick below, which switches on the view id.
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.tr_plate_number, this);
        setViewClickListener(R.id.tr_driver, this);
        setViewClickListener(R.id.tr_principals, this);
        setViewClickListener(R.id.tr_send_date, this);
        setViewClickListener(R.id.ob_delete, this);
        setViewClickListener(R.id.ob_order_select, this);
        setViewClickListener(R.id.tr_auxiliary_marki, this);
        setViewClickListener(R.id.tr_switch_warehouse, this);

    }

	/**
	 * 加载车辆调度明细
	 *
	 * @param vehicleSchedulingId
	 */
	private void loadingDatas(String vehicleSchedulingId) {
		// Fills the form and the order list from the stored dispatch. On a non-success status the
		// callback does nothing, so the form keeps its defaults.
		LoadVehicleSchedulingDetailAsyncTask asyncTask = new LoadVehicleSchedulingDetailAsyncTask(
				this, vehicleSchedulingId);
		asyncTask
				.setAsyncTaskCallback(new AsyncTaskCallback<LoadVehicleSchedulingDetailAsyncTaskResult>() {
					@Override
					public void action(
							LoadVehicleSchedulingDetailAsyncTaskResult result) {
						if (result.getStatus() == AsyncTaskResult.SUCCESS) {
							schedulingVo = result.getVehicleSchedulingVo();
							// The form is filled before the orders are handled, so the header
							// fields show even when the record has no orders.
							refreshView();
							orderList = result.getOrderVos();
							if (CollectionUtils.isNotEmpty(orderList)) {
								// Ids are added without duplicates. For example, a loaded list of
								// orders A, B, A yields ids A and B.
								if (orderIds == null) {
									orderIds = new ArrayList<>();
								}
								for (OrderVo order : orderList) {
									if (!orderIds.contains(order.getId())) {
										orderIds.add(order.getId());
									}
								}
								orderAdapter.notifyDataSetChanged(orderList);
								listView.onRefreshComplete();
							}
						}
					}
				});
		asyncTask.execute();
	}

	/**
	 * 刷新界面
	 */
	private void refreshView() {
		// A null record leaves every field as it was.
		if (schedulingVo != null) {
			plateNumberText.setText(ObjectUtils.toString(schedulingVo
					.getPlateNumber()));
			// The vehicle id is restored along with its text, so saving without picking a vehicle
			// again still passes the vehicle check in submit.
			shipVehicleId = schedulingVo.getShipVehicle();
			driverText.setText(ObjectUtils.toString(schedulingVo.getDriver()));
			principalsText.setText(ObjectUtils.toString(schedulingVo
					.getPrincipals()));
			assistPrincipalsText.setText(ObjectUtils.toString(schedulingVo
					.getAssistPrincipals()));
			switchWarehouseText.setText(ObjectUtils.toString(schedulingVo
					.getSwitchWarehouse()));
			sendDateText.setText(DateFormatUtils.format(
					schedulingVo.getSendDate(),
					DateFormatUtils.yyyyMmDdHhMm));
			// The dialog in onClick starts from this date, so an edited record opens the picker at
			// its stored send date.
			sendDate = schedulingVo.getSendDate();
			volumeEdit.setText(NumberFormatUtils.formatToDecimal(schedulingVo
					.getVolume()));
			capacityEdit.setText(NumberFormatUtils
					.formatToDecimal(schedulingVo.getWeight()));
			totalWeightEdit.setText(NumberFormatUtils
					.formatToDecimal(schedulingVo.getTotalWeight()));
			totalVolumeEdit.setText(NumberFormatUtils
					.formatToDecimal(schedulingVo.getTotalVolume()));
			remarkEdit.setText(ObjectUtils.toString(schedulingVo.getRemark()));

			// settingSelector is run again so the plate and driver texts are re-applied once the
			// vehicle and driver lists exist, whichever of these loads finishes last.
			settingSelector();
		}
	}
	
	// 加载参数设置
	private void loadSettingDetail(final Setting.Code settingCode) {
		// Only the transfer-warehouse code is handled. Other codes still show load errors but
		// change nothing.
		LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(
				this, settingCode);
		loadSettingDetailAsyncTask
				.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
					@Override
					public void action(
							LoadSettingDetailAsyncTaskResult asyncTaskResult) {
						if (asyncTaskResult != null) {
							if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
								AsyncTaskUtils.handleMessage(VehicleSchedulingActivity.this,
										asyncTaskResult,
										Common.LOAD);
							} else {
								Setting settings = asyncTaskResult.getSetting();
								switch (settingCode) {
								case switchWarehouse :
									if (settings != null) {
										switchWarehouseEnabled = settings
												.getBooleanValue(false);
										// The warehouse list is fetched only when the setting is
										// on, so warehouseSelectors stays unset while the row is
										// hidden. A null setting leaves the row as the layout
										// defines it.
										if (switchWarehouseEnabled) {
											findViewById(R.id.tr_switch_warehouse).setVisibility(View.VISIBLE);
											loadDeliveryWarehouse();
										} else {
											findViewById(R.id.tr_switch_warehouse).setVisibility(View.GONE);
										}
									}
									break;
								default:
									break;
								}
							}
						} else {
							// A null result gets a generic load-failure toast. A non-null failure
							// is reported through AsyncTaskUtils with its own message.
							ToastUtils.showShort(AsyncTaskUtils
									.getMessageString(
											VehicleSchedulingActivity.this,
											null, R.string.loading_fail));
						}
						dismissLoading();
					}
				});
		loadSettingDetailAsyncTask.execute();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		// Each single-choice row passes its current text, the list built in settingSelector and a
		// request code. onActivityResult uses the request code to tell the replies apart.
		case R.id.tr_plate_number://选择车牌
			startSelectorActivity(R.string.title_select_car,
					plateNumberText.getText().toString(), plateNumberSelectors,
					Common.SELECT_CAR_KEY);
			break;
		case R.id.tr_driver://选择司机
			startSelectorActivity(R.string.title_select_driver,
					driverText.getText().toString(), driverSelectors, Common.SELECT_DRIVER_KEY);
			break;
		case R.id.tr_principals://选择主配送员
			startSelectorActivity(R.string.title_select_ship,
					principalsText.getText().toString(), principalsSelectors,
					Common.SELECT_SHIP_KEY);
			break;
		case R.id.tr_auxiliary_marki://选择辅配送员
			// The assistant deliverers use the multi-select screen with request code 152. The same
			// code is matched in onActivityResult.
			startMultiSelectorActivity(R.string.title_select_ship_l,
					assistPrincipalsText.getText().toString(), assistSelectors,
					152);
			break;
		case R.id.ob_delete://删除选中的单据
			deleteCheckedOrders();
			break;
		case R.id.ob_order_select://选择赊销单
			// Picked orders come back through the application object, not through the result
			// intent (see onActivityResult).
			startActivityForResult(SelectOweOrderReceiveOrderActivity.class, Common.VEHICLE_SCHEDULING_KEY);
			break;
		case R.id.iv_save:
			// A dispatch needs at least one attached order. Without one the save button stays
			// enabled and nothing is submitted.
			if (!CollectionUtils.isNotEmpty(orderList)) {
				ToastUtils.showShort(R.string.toast_please_add_order);
				break;
			}
			// The button is disabled before submitting so a second tap cannot start another save.
			// Every early return in submit and both task callbacks enable it again.
			findViewById(R.id.iv_save).setEnabled(false);
			submit();
			break;
		case R.id.tr_switch_warehouse://选择转仓仓库
			// Request code 42 is matched in onActivityResult to fill the warehouse text.
			startSelectorActivity(R.string.title_select_switch_warehouse,
					switchWarehouseText.getText().toString(), warehouseSelectors,
					42);
			break;
		case R.id.tr_send_date://配送日期
			// The picker is seeded with the current send date in milliseconds. The chosen date
			// replaces both the field and the displayed text.
			DialogUtils.dateDialog(this, sendDate.getTime(), new DialogUtils.IDatePickerLinster() {
				@Override
				public void onClick(Date date) {
					sendDate = date;
					sendDateText.setText(DateFormatUtils.format(
							sendDate,
							DateFormatUtils.yyyyMmDdHhMm));
				}
			});
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * 提交表单
	 */
	private void submit(){
		// Validation runs in this order: vehicle, then main deliverer, then, only when the setting
		// is on, the transfer warehouse. The driver, the numbers and the remark are optional.
		String plateNumber = plateNumberText.getText().toString();//车牌号
		String driver = driverText.getText().toString();//司机
		String principals = principalsText.getText().toString();//主配送员
		String volume = volumeEdit.getText().toString();//最大体积
		String capacity = capacityEdit.getText().toString();//最大载量
		String totalVolume = totalVolumeEdit.getText().toString();//总体积
		String totalWeight = totalWeightEdit.getText().toString();//总重量
		String remark = remarkEdit.getText().toString();//备注
		String assistPrincipals = assistPrincipalsText.getText().toString();// 辅配送员
		// Both the id and the shown plate are required. A plate text without an id, or an id
		// without text, is rejected.
		if (StringUtils.isEmpty(shipVehicleId) || StringUtils.isEmpty(plateNumber)) {// 判断车牌号是否为空
			ToastUtils.showLong("请选择车辆");
			findViewById(R.id.iv_save).setEnabled(true);
			return;
		}
		if (StringUtils.isEmpty(principals)) {// 判断主配送员是否为空
			ToastUtils.showLong("请选择配送员");
			findViewById(R.id.iv_save).setEnabled(true);
			return;
		}

		// A new object is built on each submit, so only the fields set below are sent. In edit
		// mode the record is identified by vehicleSchedulingId, not by the loaded object.
		schedulingVo = new VehicleSchedulingVo();
		schedulingVo.setShipVehicle(shipVehicleId);//车牌Id
		schedulingVo.setDriver(driver);//司机
		schedulingVo.setPrincipals(principals);//主配送员
		// An empty assistant text is sent as null rather than as an empty string.
		if (StringUtils.isNotEmpty(assistPrincipals)) {//辅配送员
			schedulingVo.setAssistPrincipals(assistPrincipals);
		} else {
			schedulingVo.setAssistPrincipals(null);
		}
		if (switchWarehouseEnabled) {// 判断是否启用转仓
			String switchWarehouse = switchWarehouseText.getText().toString();
			if (!StringUtils.isNotEmpty(switchWarehouse)) {
				ToastUtils.showLong("请选择转仓仓库");
				findViewById(R.id.iv_save).setEnabled(true);
				return;
			} else {
				schedulingVo.setSwitchWarehouse(switchWarehouse);// 转仓仓库
			}
		}

		schedulingVo.setSendDate(sendDate);//配送时间
		schedulingVo.setVolume(NumberUtils.toBigDecimal(volume));//体积
		schedulingVo.setWeight(NumberUtils.toBigDecimal(capacity));//重量
		schedulingVo.setTotalVolume(NumberUtils.toBigDecimal(totalVolume));//总体积
		schedulingVo.setTotalWeight(NumberUtils.toBigDecimal(totalWeight));//总重量
		schedulingVo.setRemark(remark);//备注
		// Edit mode attaches the record id and updates. Every other mode creates a new record.
		if (type == 2) {
			schedulingVo.setId(vehicleSchedulingId);
			updateVehicleScheduling();
		} else {
			saveVehicleScheduling();
		}
	}

	/**
	 * 新增车辆调度
	 */
	private void saveVehicleScheduling() {
		// Sends the new dispatch with the ids of the attached orders. When orderIds is empty or
		// null, the array stays null.
		String[] orderIdArray = null;
		if (CollectionUtils.isNotEmpty(orderIds)) {
			orderIdArray = orderIds.toArray(new String[orderIds.size()]);
		}
		showCancelableLoading(R.string.common_save_loading);
		SaveVehicleSchedulingAsyncTask saveVehicleSchedulingAsyncTask = new SaveVehicleSchedulingAsyncTask(
				this, schedulingVo, orderIdArray);
		saveVehicleSchedulingAsyncTask
				.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {

					@Override
					public void action(AsyncTaskResult result) {
						if (result != null) {
							if (result.getStatus() != AsyncTaskResult.SUCCESS) {
								AsyncTaskUtils.handleMessage(
										VehicleSchedulingActivity.this, result,
										Common.SAVE);
							} else {
								ToastUtils.showShort(AsyncTaskUtils
										.getMessageString(
												VehicleSchedulingActivity.this,
												result, R.string.save_success));
								// On success the result code is set before finish, so the
								// launching screen receives RESULT_OK.
								setResult(RESULT_OK);
								finish();
							}
						}
						// Reached for success, failure and a null result alike, so the button and
						// the loading dialog are always reset.
						findViewById(R.id.iv_save).setEnabled(true);
						dismissLoading();
					}
				});
		saveVehicleSchedulingAsyncTask.execute();
	}

	/**
	 * 编辑车辆调度
	 */
	private void updateVehicleScheduling() {
		// Same flow as saveVehicleScheduling, but it runs the update task on the object whose id
		// was set in submit.
		String[] orderIdArray = null;
		if (CollectionUtils.isNotEmpty(orderIds)) {
			orderIdArray = orderIds.toArray(new String[orderIds.size()]);
		}
		showCancelableLoading(R.string.common_save_loading);
		UpdateVehicleSchedulingAsyncTask updateVehicleSchedulingAsyncTask = new UpdateVehicleSchedulingAsyncTask(
				this, schedulingVo, orderIdArray);
		updateVehicleSchedulingAsyncTask
				.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {

					@Override
					public void action(AsyncTaskResult result) {
						if (result != null) {
							if (result.getStatus() != AsyncTaskResult.SUCCESS) {
								AsyncTaskUtils.handleMessage(
										VehicleSchedulingActivity.this, result,
										Common.SAVE);
							} else {
								ToastUtils.showShort(AsyncTaskUtils
										.getMessageString(
												VehicleSchedulingActivity.this,
												result, R.string.save_success));
								setResult(RESULT_OK);
								finish();
							}
						}
						findViewById(R.id.iv_save).setEnabled(true);
						dismissLoading();
					}
				});
		updateVehicleSchedulingAsyncTask.execute();
	}
	
	/**
	 * 启动单选的选择器页面
	 * 
	 * @param title
	 * @param name
	 * @param selector
	 * @param requestCode
	 */
	private void startSelectorActivity(int title, String name,
			ArrayList<SelectorObject> selector, int requestCode) {
		// Opens the single-choice picker. The reply carries "name" and, for vehicles, "index" and,
		// for deliverers, "id", as read in onActivityResult.
		Intent intent = new Intent(this, CommonSelectorActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("name", name);
		intent.putExtra("selector", selector);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 启动多选的选择器页面
	 * 
	 * @param title
	 * @param name
	 * @param selector
	 * @param requestCode
	 */
	private void startMultiSelectorActivity(int title, String name,
			ArrayList<SelectorObject> selector, int requestCode) {
		// Opens the multi-choice picker. Its reply is read as the "saleman_name" string list in
		// onActivityResult.
		Intent intent = new Intent(this, CommonMultiSelectActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("name", name);
		intent.putExtra("selector", selector);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so every field keeps its previous value.
		if (resultCode == RESULT_OK) {
			if (requestCode == Common.VEHICLE_SCHEDULING_KEY) {
				// The order picker leaves its selection on the application object. The
				// order-details list there is set to null after it is read.
				YkxApplication application = (YkxApplication)getApplication();
				List<OrderVo> orderVoList = application.getOrderList();
				//清空已选的orderVo列表，单据明细列表
				application.setOrderDetailsList(null);
				if (CollectionUtils.isNotEmpty(orderVoList)) {
					if (orderList == null) {
						orderList = new ArrayList<>();
					}
					// New orders are appended only if not already present, so picking an attached
					// order again does not duplicate it.
					for (OrderVo order : orderVoList) {
						if (!orderList.contains(order)) {
							orderList.add(order);
						}
					}
				}
				// orderIds is rebuilt from the whole merged orderList, not just from the new
				// picks, so ids from loaded and earlier picked orders are kept.
				if (CollectionUtils.isNotEmpty(orderVoList)) {
					orderIds = new ArrayList<>();
					for (OrderVo order : orderList) {
						if (!orderIds.contains(order.getId())) {
							orderIds.add(order.getId());
						}
					}
					orderAdapter.notifyDataSetChanged(orderList);
					listView.onRefreshComplete();
				}
			} else {
				// Every non-order reply reads "saleman_name" and "name". Each branch below uses
				// only the extras it needs.
				salesmanNames = data
						.getStringArrayListExtra("saleman_name");
				String name = data.getStringExtra("name");
				if (requestCode == Common.SELECT_CAR_KEY) {// 车牌号
					if (name != null) {
						plateNumberText.setText(name);
					}
					// The index maps straight into shipVehicles because settingSelector builds
					// plateNumberSelectors with one entry per vehicle in the same order. -1 keeps
					// the previous vehicle id.
					selectedVehicleIndex = data.getIntExtra("index", -1);
					if (selectedVehicleIndex != -1) {
						shipVehicleId = shipVehicles.get(selectedVehicleIndex)
								.getId();
					}
				}

				else if (requestCode == Common.SELECT_DRIVER_KEY) {// 司机
					if (name != null) {
						driverText.setText(name);
					}
				} else if (requestCode == Common.SELECT_SHIP_KEY) {// 配送员
					if (name != null) {
						if(assistPrincipalsText.getText().toString() != null){
							int result=-1;
							// The assistant text is split on commas and each part trimmed. For
							// example, "Li, Wang" gives "Li" and "Wang", so picking Wang as main
							// deliverer is refused.
							String str[]=assistPrincipalsText.getText().toString().split(",");
							for(int i=0; i<str.length;i++){
								 if(name.equals(str[i].trim())){
									 result=i;
								 }
							}
							// On a clash the toast is shown and the previous main deliverer, id
							// and warehouse stay unchanged.
							if(result != -1){
								ToastUtils
								.showLong("主配送员和辅配送员重复，请重新选择！");
							}else{
								principalId = data.getStringExtra("id");
								// The warehouse is filled from the chosen user before the name is
								// shown. fillWarehouseByPrincipal needs principalId, set just
								// above.
								fillWarehouseByPrincipal(name);
								principalsText.setText(name);
							}
						}else{
							principalId = data.getStringExtra("id");
							fillWarehouseByPrincipal(name);
							principalsText.setText(name);
						}
					}
				} else if (requestCode == 152) {// 辅助配送员
					if (salesmanNames != null) {
						int result=-1;
						for(int i=0; i<salesmanNames.size();i++){
							 // Each chosen assistant is compared with the current main deliverer
							 // text. A single match rejects the whole selection.
							 if(salesmanNames.get(i).equals(principalsText.getText().toString())){
								 result=i;
							 }
						}
						if(result != -1){
							ToastUtils
							.showLong("主配送员和辅配送员重复，请重新选择！");
						}else{
							// List.toString gives "[Li, Wang]", and cutting the first and last
							// characters leaves "Li, Wang". This is the comma form that the
							// main-deliverer check splits.
							assistPrincipalsText.setText(salesmanNames
									.toString().substring(1,
											salesmanNames.toString().length() - 1));
						}
					}
				} else if (requestCode == 42) {// 转仓仓库
					if (name != null) {
						switchWarehouseText.setText(name);
					}
				}
			}
		}
	}

	/**
	 * 根据主配货员会带出仓库
	 * @param name
	 */
	private void fillWarehouseByPrincipal(String name) {
		// Needs both an id and a name. A user must match on id and on trimmed name, the first
		// match wins, and no match leaves the warehouse text unchanged.
		if(!StringUtils.isNotEmpty(principalId) || !StringUtils.isNotEmpty(name)){
			return;
		}
		if(CollectionUtils.isNotEmpty(enterpriseUsers)){
			for(int i=0; i<enterpriseUsers.size();i++){
				if(principalId.equals(enterpriseUsers.get(i).getId()) && name.equals(StringUtils.trimToEmpty(enterpriseUsers.get(i).getName()))){
					// The text is set even when the warehouse row is hidden, but submit reads it
					// only when the setting is on.
					switchWarehouseText.setText(ObjectUtils.toString(enterpriseUsers.get(i).getWarehouse()));
					return;
				}
			}
		}
	}

	/**
	 * 订单列表的监听事件,选择list中的订单
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Toggles the tapped order in and out of checkedOrders, then redraws so the adapter
		// updates the highlight.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			OrderVo item = orderAdapter.getItem(position);
			if (checkedOrders == null) {
				checkedOrders = new ArrayList<OrderVo>();
			}

			if (checkedOrders.contains(item)) {
				checkedOrders.remove(item);
			} else {
				checkedOrders.add(item);
			}
			orderAdapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	/**
	 * 删除选中单据
	 */
	private void deleteCheckedOrders() {

		// Removes each marked order from orderList and its id from orderIds, keeping the two lists
		// in step. The marks are then cleared and the list redrawn. Nothing happens when no row is
		// marked.
		if (CollectionUtils.isNotEmpty(checkedOrders)) {
			for (OrderVo checkedOrder : checkedOrders) {
				if (CollectionUtils.isNotEmpty(orderList)
						&& orderList.contains(checkedOrder)) {
					orderList.remove(checkedOrder);
				}
				if (CollectionUtils.isNotEmpty(orderIds)
						&& orderIds.contains(checkedOrder.getId())) {
					orderIds.remove(checkedOrder.getId());
				}
			}
			checkedOrders.removeAll(checkedOrders);
			orderAdapter.notifyDataSetChanged(orderList);
			listView.onRefreshComplete();
		}

	}

	/**
	 * 加载所有的车辆列表
	 */
	public void loadShipVehicleList() {
		// Loads the vehicles. shipVehicles must stay in the same order as plateNumberSelectors for
		// the index lookup in onActivityResult.
		LoadShipVehicleListAsyncTask loadShipVehicleListAsyncTask = new LoadShipVehicleListAsyncTask(
				this, 0, null, null, null);
		loadShipVehicleListAsyncTask
				.setAsyncTaskCallback(new AsyncTaskCallback<LoadShipVehicleListAsyncTaskResult>() {
					@Override
					public void action(
							LoadShipVehicleListAsyncTaskResult asyncTaskResult) {
						if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
							AsyncTaskUtils.handleMessage(
									VehicleSchedulingActivity.this,
									asyncTaskResult,
									Common.LOAD);
						} else {
							shipVehicles = new ArrayList<>();
							shipVehicles = asyncTaskResult.getShipVehicles();
							plateNumbers = new ArrayList<>();
							if (shipVehicles != null
									&& shipVehicles.size() > 0) {
								int length = shipVehicles.size();
								for (int i = 0; i < length; i++) {
									plateNumbers.add(shipVehicles.get(i)
											.getPlateNumber());
								}
							}
							// 填充选择器数据
							settingSelector();
						}
					}
				});
		loadShipVehicleListAsyncTask.execute();
	}

	/**
	 * 加载所有的司机列表
	 */
	public void loadDriverList() {
		// Loads driver names as plain strings. A pick stores only the name text, with no id.
		LoadDriverListAsyncTask loadDriverListAsyncTask = new LoadDriverListAsyncTask(
				this);
		loadDriverListAsyncTask
				.setAsyncTaskCallback(new AsyncTaskCallback<LoadDriverListAsyncTaskResult>() {
					@Override
					public void action(
							LoadDriverListAsyncTaskResult asyncTaskResult) {
						if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
							AsyncTaskUtils.handleMessage(
									VehicleSchedulingActivity.this,
									asyncTaskResult,
									Common.LOAD);
						} else {
							drivers = new ArrayList<>();
							drivers = asyncTaskResult.getDrivers();
							settingSelector();
						}
					}
				});
		loadDriverListAsyncTask.execute();
	}

	/**
	 * 加载所转仓仓库列表
	 */
	public void loadDeliveryWarehouse() {
		// Runs only when the transfer-warehouse setting is on. It copies the warehouse names and
		// then builds their selector list.
		LoadWarehouseListAsyncTask loadWarehouseListAsyncTask = new LoadWarehouseListAsyncTask(this, Boolean.TRUE);
		loadWarehouseListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
			@Override
			public void action(LoadWarehouseListAsyncTaskResult asyncTaskResult) {
				if(asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
					AsyncTaskUtils.handleMessage(VehicleSchedulingActivity.this, asyncTaskResult, Common.LOAD);
				} else {
					List<String> warehouses = asyncTaskResult.getWarehouses();
					warehouseNames = new ArrayList<>();
					if (warehouses != null && warehouses.size() > 0) {
						int length = warehouses.size();
						for (int i = 0; i < length; i++) {
							warehouseNames.add(warehouses.get(i));
						}
					}
					settingDeliveryWarehouseSelector();
				}
			}
		});
		loadWarehouseListAsyncTask.execute();
	}

	/**
	 * 填充选择器数据
	 */
	public void settingSelector() {
		// Each block rebuilds its list only when its source holds data. The method can therefore
		// run after any load, or more than once, without clearing lists built earlier.
		if (CollectionUtils.isNotEmpty(shipVehicles)) {
			plateNumberSelectors = new ArrayList<>();
			int length = shipVehicles.size();
			for (int i = 0; i < length; i++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(shipVehicles.get(i).getPlateNumber());
				plateNumberSelectors.add(selectorObject);
			}
			// In edit mode the stored plate and vehicle id are re-applied here, because the stored
			// record may arrive before or after the vehicle list.
			if (type == 2) {//编辑车辆调度
				if (schedulingVo != null) {
					plateNumberText.setText(ObjectUtils.toString(schedulingVo
							.getPlateNumber()));
					shipVehicleId = schedulingVo.getShipVehicle();
				}
			}
		}
		if (CollectionUtils.isNotEmpty(drivers)) {
			driverSelectors = new ArrayList<>();
			int length = drivers.size();
			for (int i = 0; i < length; i++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(drivers.get(i));
				driverSelectors.add(selectorObject);
			}
			if (type == 2) {
				if (schedulingVo != null) {
					driverText.setText(ObjectUtils.toString(schedulingVo
							.getDriver()));
				}
			}
		}
		// The main and assistant pickers get separate lists built from the same names.
		if (CollectionUtils.isNotEmpty(userNames)) {
			principalsSelectors = new ArrayList<>();
			for (int i = 0; i < userNames.size(); i++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(userNames.get(i));
				principalsSelectors.add(selectorObject);
			}
		}
		if (CollectionUtils.isNotEmpty(userNames)) {
			assistSelectors = new ArrayList<>();
			for (int i = 0; i < userNames.size(); i++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(userNames.get(i));
				assistSelectors.add(selectorObject);
			}
		}
	}
	
	/**
	 * 填充转仓仓库选择器数据
	 */
	public void settingDeliveryWarehouseSelector() {
		// With no warehouses the previous selector list, possibly unset, is kept.
		if (CollectionUtils.isNotEmpty(warehouseNames)) {
			warehouseSelectors = new ArrayList<>();
			int length = warehouseNames.size();
			for (int i = 0; i < length; i++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(warehouseNames.get(i));
				warehouseSelectors.add(selectorObject);
			}
		}
	}

	/**
	 * 加载所有的配送员列表
	 */
	public void loadEnterpriseUsers() {
		// Loads the users allowed to deliver, sorted by name. Names are trimmed so they compare
		// equal to the trimmed text used in fillWarehouseByPrincipal.
		LoadEnterpriseUserListAsyncTask enterpriseUserListAsyncTask = new LoadEnterpriseUserListAsyncTask(
				this, LoadEnterpriseUserListAsyncTask.shipperFilters,
				LoadEnterpriseUserListAsyncTask.nameAscOrders);
		enterpriseUserListAsyncTask
				.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult>() {
					@Override
					public void action(
							LoadEnterpriseUserListAsyncTaskResult result) {
						if (result.getStatus() != AsyncTaskResult.SUCCESS) {
							AsyncTaskUtils.handleMessage(
									VehicleSchedulingActivity.this, result,
									Common.LOAD);
						} else {
							enterpriseUsers = new ArrayList<>();
							enterpriseUsers = result.getEnterpriseUsers();
							// userNames is built in the same order as enterpriseUsers. An empty
							// result leaves both the names and the deliverer selectors as they
							// were.
							if (CollectionUtils.isNotEmpty(enterpriseUsers)) {
								userNames = new ArrayList<>();
								int length = enterpriseUsers.size();
								for (int i = 0; i < length; i++) {
									String user = StringUtils
											.trimToEmpty(enterpriseUsers
													.get(i).getName());
									userNames.add(user);
								}
								settingSelector();
							}

						}
					}
				});
		enterpriseUserListAsyncTask.execute();
	}

	/**
	 * Records the key press for instrumentation and then keeps the default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Instrumentation begin and end calls wrap the superclass call so the restart is timed.
		// The resume and start overrides below follow the same pattern.
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		// Reports the stop to the state monitor before the superclass handles it.
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
