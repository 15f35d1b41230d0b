/*
 * Edits a customer visit: with intent type 1 it creates a new one, and with type 2 it loads an
 * existing visit by its intent id and then updates it. The grid shows the visit's customers
 * followed by empty Customer placeholders. Tapping the placeholder at customerCount opens the
 * picker to add customers, the one after it opens the picker to remove customers, and any other
 * item opens that customer's details. The pick callbacks and the detail load all rewrite the
 * shared lists visitCustomers, customerList, selectedCustomers and pendingCustomers, plus
 * customerCount, and they rebuild the adapter to match. Saving turns the date, remark and current
 * customer list into detail rows and sends them to a save task or an update task, depending on
 * visitType.
 */
package ue.ykx.other.visit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerVisitDetailAsyncTask;
import ue.core.bas.asynctask.SaveCustomerVisitAsyncTask;
import ue.core.bas.asynctask.UpdateCustomerVisitAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerVisitDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.entity.CustomerVisitDtl;
import ue.core.bas.vo.CustomerVisitDtlVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerDetailsActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EnterpriseUserCustomerManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class EditCustomerVisitActivity extends BaseActivity implements
		View.OnClickListener {

	public NBSTraceUnit _nbs_trace;
	/**
	 * Customers of the loaded visit, built from its detail rows. Saving and the remove picker fall
	 * back to this list while customerList is empty.
	 */
	private List<Customer> visitCustomers;
	/**
	 * Customers returned by the most recent add pick. The next add replaces them in customerList
	 * instead of appending them again, and the remove callback drops their ids.
	 */
	private List<Customer> selectedCustomers;
	/**
	 * Working list that the add callback builds. When it is non-empty, collectVisitData saves this
	 * list instead of visitCustomers.
	 */
	private List<Customer> customerList;
	/**
	 * List handed to the pickers as the current customers. It is seeded from visitCustomers on the
	 * first load and then points at whichever list the add or remove flow last used, so removals
	 * change that same list object.
	 */
	private List<Customer> pendingCustomers;
	private GridView gridView;
	private CommonAdapter<Customer> customerAdapter;
	/**
	 * Count of real customers at the front of the adapter, which is also the position of the add
	 * placeholder; the minus placeholder sits at customerCount + 1.
	 */
	private int customerCount;
	private EnterpriseUserCustomerManager customerManager;
	private LoadErrorViewManager loadErrorManager;
	/**
	 * Mode read from the intent: 1 creates and 2 updates. The default 0 sets no title, loads
	 * nothing and makes submitVisit start no task.
	 */
	private int visitType;
	private TextView salesmanText;
	private TextView customerCountText;
	private TextView visitDateText;
	private EditText remarkText;
	private String visitId;
	/**
	 * Holds the loaded visit in edit mode, or is created on save; it is sent as the request body,
	 * so loaded fields not overwritten in collectVisitData go out unchanged.
	 */
	private CustomerVisitVo visitVo;
	/**
	 * 是否是初次加载数据
	 */
	private boolean initialLoad = true;


	/** 当前对象 */
	public static Activity INSTANCE = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: setContentView must run before initFromIntent looks up the save icon, and
		// initFromIntent must run before initAdapter, which reads visitType. The detail load
		// started in edit mode reports back through a callback that uses views assigned in
		// initViews.
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_customer_visit);
		customerManager = new EnterpriseUserCustomerManager(this);
		INSTANCE = this;
		initFromIntent();
		initAdapter();
		initGridView();
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initGridView() {
		gridView = (GridView) findViewById(R.id.myGrid);
		gridView.setAdapter(customerAdapter);
		gridView.setOnItemClickListener(itemClickListener);
	}

	public void initViews() {
		showBackKey();
		loadErrorManager = new LoadErrorViewManager(this,
				findViewById(R.id.sv_edit_customer_visit));
		initTextViews();
		initEditText();
		initClick();
		initDateArrow();
	}

	private void initTextViews() {
		customerCountText = (TextView) findViewById(R.id.txt_visit_customer_number);
		salesmanText = (TextView) findViewById(R.id.txt_salesman);
		customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(null)));
		visitDateText = (TextView) findViewById(R.id.txt_visit_date);
		visitDateText.setText(DateFormatUtils.format(DateUtils.getFirstSecondOfToday()));
	}

	private void initEditText(){
		remarkText = (EditText) findViewById(R.id.et_visit_task);
	}

	private void initClick(){
		setViewClickListener(R.id.iv_save, this);
		setViewClickListener(R.id.txt_visit_date,this);
	}

	/**
	 * 右边有小箭头
	 */
	private void initDateArrow() {
		Drawable drawableRight = getResources().getDrawable(
				R.mipmap.green_arrows_right);
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
				drawableRight.getMinimumHeight());
		visitDateText.setCompoundDrawables(null, null, drawableRight, null);
	}

	/**
	 * Wraps the count in parentheses: three customers give " (3)", while null or empty gives " ("
	 * plus the zero string resource plus ")".
	 */
	private SpannableStringBuilder buildCustomerCountText(List<Customer> customers) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (CollectionUtils.isNotEmpty(customers))
		{
			builder.append(" (").append(
					ObjectUtils.toString(customers.size())).append(")");
		} else {
			builder.append(" (").append(
					ObjectUtils.toString(getString(R.string.zero))).append(")");
		}
		return builder;
	}

	private void initAdapter()
	{
		customerAdapter = new CommonAdapter<Customer>(this,
				R.layout.manage_grid_item) {
			// Every item first gets the default image, then its header URL. Placeholders have no
			// id and get an icon by position: with customerCount 2 the items are c0, c1, add,
			// minus.
			@Override
			public void convert(int position,
								ViewHolder holder, Customer customer)
			{
				holder.setImageResource(R.id.grid_item_image, R.mipmap.icon_goods_default);
				holder.setImageUri(R.id.grid_item_image,customer.getHeaderImageUrl(),
						customer.getId());
				holder.setText(R.id.grid_item_name, customer.getName());
				//空客户项显示添加或减少按钮
				if (StringUtils.isEmpty(customer.getId())) {
					if (position == customerCount) {
						holder.setImageResource(R.id.grid_item_image,
								R.mipmap.icon_add2);
					}else if(position-1 ==customerCount){
						holder.setImageResource(R.id.grid_item_image,
								R.mipmap.minus);
					}
				}
			}
		};
		// 创建状态可新增客户数据
		if(visitType ==1){
			Customer customer = new Customer();
			customerAdapter.addItem(customer);
			// 修改状态可新增或减少客户数据
		}else if(visitType == 2){
			Customer customer = new Customer();
			customerAdapter.addItem(customer);
		}
	}


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
								int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// Add path. The callback starts from pendingCustomers (the same list object, not a
			// copy). It removes from it every customer picked by the previous add, restarting the
			// scan with i = -1 after each removal, then appends the new picks. Example: list
			// [A,B,C], previous picks [C], picker returns [C,D]: C is removed, giving [A,B], then
			// C and D are added, giving [A,B,C,D], with selectedCustomers [C,D] and count 4.
			if (position == customerCount) {
				customerManager
						.show(new EnterpriseUserManageCustomerFragment.SelectCustomerCallback() {
									  @Override
									  public void callback(Collection<Customer> customers) {
										  initialLoad = false;
										  customerList = new ArrayList<>();
										  if(CollectionUtils.isNotEmpty(pendingCustomers)){
											  customerList=pendingCustomers;
										  }
										  if (customers != null && customers.size() > 0) {
											  if(CollectionUtils.isNotEmpty(customerList)){
												  if (CollectionUtils.isNotEmpty(selectedCustomers)) {
													  for (int i = 0; i < customerList.size(); i++) {
														  for (int j = 0; j < selectedCustomers.size(); j++) {
															  // 移除已选过的客户
															  if (CollectionUtils.isNotEmpty(selectedCustomers) && customerList.get(i).getId().equals(selectedCustomers.get(j).getId())) {
																  customerList.remove(i);
																  i = -1;
																  break;
															  }
														  }
													  }
												  }
											  }
											  selectedCustomers= new ArrayList<>();
											  for (Customer customer : customers) {
												  if(customer !=null){
													  customerList.add(customer);
													  selectedCustomers.add(customer);
												  }
											  }
											  // The adapter is rebuilt from the list, then the add
											  // and minus placeholders are appended in that order,
											  // and customerCount is set to the list size so
											  // clicks map to them.
											  customerAdapter.notifyDataSetChanged(customerList);
											  Customer customer = new Customer();
											  customerAdapter.addItem(customer);
											  Customer customer1 = new Customer();
											  customerAdapter.addItem(customer1);
											  customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(customerList)));
											  customerCount = customerList.size();
										  }else{
											  // An empty pick drops the earlier picks from both
											  // customerList and selectedCustomers. The minus
											  // placeholder is added only while customers remain,
											  // so an emptied grid shows just the add placeholder
											  // at position 0.
											  if(CollectionUtils.isNotEmpty(customerList)){
												  if (CollectionUtils.isNotEmpty(selectedCustomers)) {
													  for (int i = 0; i < customerList.size(); i++) {
														  for (int j = 0; j < selectedCustomers.size(); j++) {
															  // 移除已选过的客户
															  if (CollectionUtils.isNotEmpty(selectedCustomers) && customerList.get(i).getId().equals(selectedCustomers.get(j).getId())) {
																  customerList.remove(i);
																  selectedCustomers.remove(j);
																  i = -1;
																  break;
															  }
														  }
													  }
												  }
											  }
											  pendingCustomers =customerList;
											  customerAdapter.notifyDataSetChanged(customerList);
											  Customer customer = new Customer();
											  customerAdapter.addItem(customer);
											  if (CollectionUtils.isNotEmpty(customerList) && CollectionUtils.isNotEmpty(customerList)){
												  customerCount = customerList.size();
												  Customer customer1 = new Customer();
												  customerAdapter.addItem(customer1);
											  } else {
												  customerCount = 0;
											  }
											  customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(customerList)));
										  }
									  }
								  }, selectedCustomers, pendingCustomers,
								1, true, PrincipalUtils.getId(EditCustomerVisitActivity.this));
			} else if(position-1 ==customerCount) {
				//减少客户
				pendingCustomers =new ArrayList<>();
				// The remove picker works on visitCustomers until an add has filled customerList.
				// Because pendingCustomers references that list, the removals below also change
				// what collectVisitData saves.
				if(CollectionUtils.isEmpty(customerList)){
					pendingCustomers=visitCustomers;
				}else{
					pendingCustomers=customerList;
				}
				customerManager
						.show(new EnterpriseUserManageCustomerFragment.SelectCustomerCallback() {
							@Override
							public void callback(Collection<Customer> customers) {
								// An empty result leaves the lists and grid unchanged. Otherwise
								// each returned id is dropped from selectedCustomers and from
								// pendingCustomers before the grid and count are rebuilt.
								if (CollectionUtils.isNotEmpty(customers)) {
									for (Customer customer : customers) {
										if (customer != null) {
											// 判断要移除的客户是不是新增的
											if (CollectionUtils.isNotEmpty(selectedCustomers)) {
												for (int i = 0; i < selectedCustomers.size(); i++) {
													if (customer.getId().equals(selectedCustomers.get(i).getId())) {
														selectedCustomers.remove(selectedCustomers.get(i));
														i = 0;
													}
												}
											}
											// 判断移除的客户是否存在
											for(int i = 0; i < pendingCustomers.size(); i++) {
												if (customer.getId().equals(pendingCustomers.get(i).getId())) {
													pendingCustomers.remove(pendingCustomers.get(i));
													i = 0;
												}
											}
										}
									}
									// After removal, count 3 minus one gives 2, so add sits at
									// position 2 and minus at 3. Minus is omitted when nothing is
									// left.
									customerAdapter.notifyDataSetChanged(pendingCustomers);
									customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(pendingCustomers)));
									customerCount = pendingCustomers.size();
									// 如果客户的数量为0, 不显示客户的减号
									Customer customer = new Customer();
									customerAdapter.addItem(customer);
									if (CollectionUtils.isNotEmpty(pendingCustomers)) {
										Customer customer1 = new Customer();
										customerAdapter.addItem(customer1);
									}
								}
							}
						}, pendingCustomers, null,
						4, true, PrincipalUtils.getId(EditCustomerVisitActivity.this));

			} else {
				// A real customer item opens CustomerDetailsActivity with request code 2, passing
				// its id, tag "visit" and if_on_line true.
				Bundle bundle = new Bundle();
				// 客户信息的界面
				bundle.putString("id",
						customerAdapter.getItem(position).getId());
				bundle.putString("tag", "visit");
				//区分客户是否是跟单中的客户
				bundle.putBoolean("if_on_line",true);
				startActivityForResult(CustomerDetailsActivity.class, bundle, 2);
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	/**
	 * Loads the visit detail asynchronously. Every path in the callback ends with dismissLoading
	 * and refreshGridItems, so the grid is rebuilt from visitCustomers even after a failure.
	 */
	public void loadCustomerVisitData(String customerVisitId) {
		LoadCustomerVisitDetailAsyncTask task = new LoadCustomerVisitDetailAsyncTask(
				this, customerVisitId);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerVisitDetailAsyncTaskResult>() {
			@Override
			public void action(LoadCustomerVisitDetailAsyncTaskResult result) {
				if (result != null) {
					// A non-success status goes to handleMessage, whose error callback shows the
					// retry view.
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						AsyncTaskUtils.handleMessage(EditCustomerVisitActivity.this, result,
								Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String message) {
										showLoadError(message);
									}
								});
					}
					else {
						visitVo = result.getCustomerVisitVo();
						if (visitVo != null) {
							fillVisitFields(visitVo);
							List<CustomerVisitDtlVo> vo = result.getCustomerVisitDtlVos();
							// Each detail row becomes a Customer carrying only an id, name and
							// header image URL, which is enough for the grid and for id matching
							// in the pickers.
							visitCustomers = new ArrayList<Customer>();
							if(CollectionUtils.isNotEmpty(vo)){
								int size = vo.size();
								for (int i = 0; i < size; i++) {
									Customer customer = new Customer();
									customer.setId(vo.get(i).getCustomer());
									customer.setName(vo.get(i).getCustomerName());
									customer.setHeaderImageUrl(vo.get(i).getHeaderImageUrl());
									visitCustomers.add(customer);
								}
								customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(visitCustomers)));}
							// pendingCustomers is seeded only before the first add callback, so a
							// later reload does not wipe picks made on this screen.
							if (initialLoad){
								pendingCustomers = new ArrayList<>();
								pendingCustomers = visitCustomers;
							}
						} else {
							showLoadError(AsyncTaskUtils.getMessageString(EditCustomerVisitActivity.this, result, R.string.loading_fail));
						}
						loadErrorManager.hide();
					}
				} else {
					showLoadError(AsyncTaskUtils.getMessageString(EditCustomerVisitActivity.this, result, R.string.loading_fail));
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditCustomerVisitActivity.this, result, R.string.loading_fail));
				}
				dismissLoading();
				refreshGridItems();
			}

			// The retry button shows loading and reloads using the intent's "id" extra, the same
			// value initFromIntent stored in visitId.
			private void showLoadError(String error) {
				loadErrorManager.show(error, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						showLoading();
						loadCustomerVisitData(getIntent()
								.getStringExtra("id"));
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		});
		task.execute();
	}

	private void fillVisitFields(CustomerVisitVo vo) {
		visitDateText.setText(DateFormatUtils.format(vo.getVisitDate()));
		remarkText.setText(vo.getRemark());
		// The salesman name is shown in parentheses, for example " (name)".
		salesmanText.setText(" (" + vo.getSalesmanName() +")");
	}

	private void refreshGridItems(){
		// With loaded customers, the adapter gets the list plus two placeholders (add at size,
		// minus at size+1). With none, the grid is reset to a single add placeholder and
		// customerCount is 0.
		if (visitCustomers != null && visitCustomers.size() > 0) {
			customerCount = visitCustomers.size();
			customerAdapter.notifyDataSetChanged(visitCustomers);
			/**
			 * 点添加
			 */
			Customer customer = new Customer();
			customerAdapter.addItem(customer);
		} else {
			customerCount = 0;
			customerAdapter.notifyDataSetChanged(new ArrayList<Customer>());
		}
		Customer customer = new Customer();
		customerAdapter.addItem(customer);
	}

	/**
	 * 从意图中获取数据
	 */
	private void initFromIntent(){
		// The save icon is made visible in both modes.
		findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		if (intent != null) {
			visitId = intent.getStringExtra("id");
			visitType = intent.getIntExtra("type", 0);
			// Only edit mode triggers a network load; create mode starts with an empty grid and
			// today's date.
			switch (visitType) {
				//创建状态
				case 1:
					setTitle(R.string.add_customer_visit);
					break;
				//修改状态
				case 2:
					setTitle(R.string.update_customer_visit);
					showLoading();
					// 获取拜访详情接口
					loadCustomerVisitData(visitId);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()){
			case R.id.iv_save:
				collectVisitData();
				break;
			case R.id.txt_visit_date:
				try {
					// Before the picker opens, the tag holds the last second of the shown day in
					// milliseconds, as a string. A parse failure is only logged and leaves the tag
					// as it was.
					v.setTag(DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(visitDateText.getText()),"yyyy-MM-dd")).getTime() + "");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				DialogUtils.dateDialog(this, (TextView) v, new DialogUtils.YkxDatePickerLinster(){
					@Override
					public void onClick(Date date, TextView dateTextView) {
						// The picker callback stores the chosen day's last second as a Long tag
						// and shows the date formatted; collectVisitData later reads only the
						// text.
						dateTextView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
						dateTextView.setText(DateFormatUtils.format(date));
					}
				});
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * 提交拜访数据
	 */
	private void collectVisitData(){
		// visitVo is reused when present, so in edit mode the loaded object is updated in place.
		if(visitVo == null){
			visitVo = new CustomerVisitVo();
		}
		if (StringUtils.isNotEmpty(visitId)) {
			visitVo.setId(visitId);
		}
		visitVo.setSalesman(PrincipalUtils.getId(this));
		Date date = null;
		try {
			// If the shown text fails to parse as yyyy-MM-dd, date stays null and is still set on
			// the visit.
			date = DateUtils.parseDate(ObjectUtils.toString(visitDateText.getText().toString()),"yyyy-MM-dd");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		//设置拜访开始时间
		visitVo.setVisitDate(date);
		visitVo.setRemark(remarkText.getText().toString());
		// 拜访客户Dtl表
		List<CustomerVisitDtl> customerDtls = new ArrayList<>();
		// 创建拜访状态数据
		if(CollectionUtils.isNotEmpty(customerList)){
			int size = customerList.size();
			for(int i=0; i<size;i++){
				CustomerVisitDtl vo2 = new CustomerVisitDtl();
				vo2.setCustomerVisit(visitVo.getId());
				vo2.setCustomer(customerList.get(i).getId());
				vo2.setVisitDate(visitVo.getVisitDate());
				vo2.setRemark(visitVo.getRemark());
				customerDtls.add(vo2);
			}
			submitVisit(customerDtls);
		} else {
			if(CollectionUtils.isNotEmpty(visitCustomers)){
				int size = visitCustomers.size();
				for(int i=0; i<size;i++){
					CustomerVisitDtl vo2 = new CustomerVisitDtl();
					vo2.setCustomerVisit(visitVo.getId());
					vo2.setCustomer(visitCustomers.get(i).getId());
					vo2.setVisitDate(visitVo.getVisitDate());
					vo2.setRemark(visitVo.getRemark());
					customerDtls.add(vo2);
				}
				submitVisit(customerDtls);
			} else {
				submitVisit(null);
			};
		}
	}

	private void submitVisit(List<CustomerVisitDtl> customerDtls) {
		// Loading is shown before the mode check; the type is set to the customer visit type for
		// both create and update.
		showLoading();
		visitVo.setType(CustomerVisit.Type.customer);
		// 创建状态
		if(visitType == 1){
			saveNewVisit(visitVo, customerDtls);
		}
		//修改状态
		else if(visitType == 2){
			updateExistingVisit(visitVo, customerDtls);
		}
	}

	private void saveNewVisit(CustomerVisitVo visitVo, List<CustomerVisitDtl> customerDtls) {
		SaveCustomerVisitAsyncTask task = new SaveCustomerVisitAsyncTask(this, PrincipalUtils.getId(this), visitVo, customerDtls);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				// Success shows a toast, returns RESULT_OK and finishes. ERROR_ALREADY_EXISTS gets
				// its own message, and any other failure goes to handleMessage with Common.SAVE.
				// The loading indicator is dismissed in every case.
				int status = result.getStatus();
				if (status != AsyncTaskResult.SUCCESS) {
					if (status != AsyncTaskResult.ERROR_ALREADY_EXISTS) {
						AsyncTaskUtils.handleMessage(EditCustomerVisitActivity.this, result, Common.SAVE);
					} else {
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerVisitActivity.this, result, R.string.error_already_exists));
					}
				} else {
					//成功
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerVisitActivity.this, result, R.string.save_success));
					setResult(RESULT_OK);
					finish();
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	private void updateExistingVisit(CustomerVisitVo visitVo, List<CustomerVisitDtl> customerDtls) {
		UpdateCustomerVisitAsyncTask task = new UpdateCustomerVisitAsyncTask(this, PrincipalUtils.getId(this),visitVo, customerDtls);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				// Same status handling as saveNewVisit, but the toasts use fixed string resources
				// instead of a message taken from the result.
				int status = result.getStatus();
				if (status != AsyncTaskResult.SUCCESS) {
					if (status != AsyncTaskResult.ERROR_ALREADY_EXISTS) {
						AsyncTaskUtils.handleMessage(EditCustomerVisitActivity.this, result, Common.SAVE);
					} else {
						ToastUtils.showShort(R.string.error_already_exists);
					}
				} else {
					//成功
					ToastUtils.showShort(R.string.update_success);
					setResult(RESULT_OK);
					finish();
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only records the key press for instrumentation, then returns what the base class
		// returns.
		NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// The lifecycle overrides here and below wrap the superclass calls with instrumentation
		// begin and end markers and add no other behaviour.
		NBSAppInstrumentation.activityRestartBeginIns(
				this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(
				this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				this.getClass().getName());
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// INSTANCE is cleared only if it still refers to this screen, so a newer instance that has
		// already replaced it keeps its reference.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
		super.onDestroy();
	}
}
