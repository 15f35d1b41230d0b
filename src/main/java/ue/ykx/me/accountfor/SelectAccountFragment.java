/*
 * Splits a known pay-in total across accounts: one account picked from a popup, plus the accounts
 * named "微信" and "支付宝", whose amounts are typed in. The host passes in the total, the account
 * list, the preselected accounts and whether the print box shows, all before the view is built.
 * onCreateView starts an async settings load, builds the views and reads the screen size. Typed
 * amounts are written into the account objects through text watchers, and calculateTotal gives the
 * picked account whatever is left of the total. On finish, the accounts must add up to the total
 * exactly before they go to the callback.
 */
package ue.ykx.me.accountfor;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.TopMiddlePopup;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxTextWatcher;

@NBSInstrumented
public class SelectAccountFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

	public NBSTraceUnit _nbs_trace;
	/**
	 * Static, so every instance shares the last size read by getScreenPixels; the size is passed
	 * to each popup.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Target sum for all accounts; it must be set before onCreateView, because initViews formats
	 * it and calculateTotal subtracts from it.
	 */
	private BigDecimal actualPayInMoney;
	private boolean printingButtonVisible;
	private boolean internalDistribution = false;

	/**
	 * Its amount is never typed: calculateTotal sets it to the total minus the "微信" and "支付宝"
	 * amounts.
	 */
	private HandOverPayAccounts chosenAccount;

	private List<HandOverPayAccounts> allAccounts;
	/**
	 * Accounts whose amounts calculateTotal copies into the input fields. On finish it is replaced
	 * by a new list holding the picked account, then "微信", then "支付宝".
	 */
	private List<HandOverPayAccounts> selectedAccounts;

	private TextView txtSelectAccount;
	private TextView txtActualPayInOne;
	private EditText etWeChatPayIn;
	private EditText etAlipayPayIn;
	private HandOverPayAccounts weChatAccount;
	private HandOverPayAccounts alipayAccount;
	private CheckBox printCheckBox;
	private TextView txtActualPayInMoney;

	private SelectAccountCallback callback;
	private TopMiddlePopup accountPopup;
	/**
	 * Built by refreshAccountNames after the settings load, and read by position when a popup item
	 * is tapped.
	 */
	private ArrayList<String> accountNames;

	public SelectAccountFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Tracing hooks wrap the inflate; the Begin and End calls must stay paired.
		NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "ue.ykx.me.accountfor.SelectAccountFragment", container);
		View view = inflater.inflate(R.layout.fragment_select_account, container, false);
		// Started before initViews, but its callback finds views through the same inflated view,
		// so it works whenever the task returns.
		loadingSettingListData(view,Setting.Code.internalDistribution);
		initViews(view);
		getScreenPixels();
		NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "ue.ykx.me.accountfor.SelectAccountFragment");
		return view;
	}

	private void initViews(View view) {
		txtActualPayInMoney = (TextView) view.findViewById(R.id.txt_actual_pay_in_money);
		txtActualPayInMoney.setText(NumberFormatUtils.formatToGroupDecimal(actualPayInMoney));
		txtSelectAccount = (TextView) view.findViewById(R.id.txt_select_account);
		txtActualPayInOne = (TextView) view.findViewById(R.id.txt_actual_pay_in_one);

		view.setAlpha(1.0f);
		setTitle(view, R.string.pay_in_mode);
		showBackKey(view, this);
		goneOrder(view);
		setSize(view, 0.85f, 0.7f);
		initPayInFields(view);
		initPrintCheckBox(view);
		setClickListeners(view);

		updatePrintCheckBoxVisibility();

		// An input row is made visible only when the full account list holds an account with that
		// exact name.
		if (CollectionUtils.isNotEmpty(allAccounts)) {
			for (HandOverPayAccounts allAccount : allAccounts) {
				if (allAccount != null) {
					if (StringUtils.isNotEmpty(allAccount.getName())) {
						if (allAccount.getName().equals("微信")) {
							view.findViewById(R.id.tr_pay_in_account_two).setVisibility(View.VISIBLE);
						} else if (allAccount.getName().equals("支付宝")) {
							view.findViewById(R.id.tr_pay_in_account_three).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		// Fills the two input fields from the preselected accounts and shows the remainder for the
		// picked account.
		calculateTotal();
	}

	private void initPayInFields(View view) {
		etWeChatPayIn = (EditText) view.findViewById(R.id.et_actual_pay_in_two);
		etWeChatPayIn.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String s, int start, int before, int count) {
				if (StringUtils.isNotEmpty(s)) {
					// Partial entries such as "-" or "12." are skipped, so the account keeps its
					// last parsed amount until the text becomes a number.
					if (s.equals("-") || s.endsWith(".")) {
						return;
					}
					if (weChatAccount != null) {
						weChatAccount.setPayMoney(NumberUtils.toBigDecimal(s));
					}
				} else {
					if (weChatAccount != null) {
						weChatAccount.setPayMoney(BigDecimal.ZERO);
					}
				}
				// calculateTotal writes the formatted amount back into this field and moves the
				// cursor to the end.
				calculateTotal();
			}
		});

		etAlipayPayIn = (EditText) view.findViewById(R.id.et_actual_pay_in_three);
		etAlipayPayIn.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String s, int start, int before, int count) {
				if (StringUtils.isNotEmpty(s)) {
					if (s.equals("-") || s.endsWith(".")) {
						return;
					}
					if (alipayAccount != null) {
						alipayAccount.setPayMoney(NumberUtils.toBigDecimal(s));
					}
				} else {
					if (alipayAccount != null) {
						alipayAccount.setPayMoney(BigDecimal.ZERO);
					}
				}
				calculateTotal();
			}
		});
	}

	private void updatePrintCheckBoxVisibility() {
		if (printingButtonVisible) {
			printCheckBox.setVisibility(View.VISIBLE);
		} else {
			printCheckBox.setVisibility(View.GONE);
		}
	}

	private void initPrintCheckBox(View view) {
		printCheckBox = (CheckBox) view.findViewById(R.id.cb_finish_print);

		// Stored under "is_account_print" in the "user" preferences, defaulting to checked the
		// first time.
		boolean checked = SharedPreferencesUtils.getBoolean(this.getActivity(), "user", "is_account_print", true);
		printCheckBox.setChecked(checked);
		printCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				printCheckBox.setChecked(isChecked);
				SharedPreferencesUtils.putBoolean(SelectAccountFragment.this.getActivity(), "user", "is_account_print", printCheckBox.isChecked());
			}
		});
	}

	/**
	 * Adds up the "微信" and "支付宝" amounts in selectedAccounts and assigns the rest of the total to
	 * chosenAccount. For example, a total of 100 with 30 and 20 typed leaves 50 on the picked
	 * account. Nothing changes when selectedAccounts is null or empty.
	 */
	private void calculateTotal() {
		BigDecimal actualPayInExceptChosenAccount = BigDecimal.ZERO;
		if (CollectionUtils.isNotEmpty(selectedAccounts)) {
			for (HandOverPayAccounts account : selectedAccounts) {
				if (account != null) {
					if (StringUtils.isNotEmpty(account.getName())) {
						if (account.getName().equals("微信")) {
							// Zero or missing amounts are shown as zero. The add below still
							// receives the raw amount, so its handling of null is left to
							// NumberUtils.add.
							etWeChatPayIn.setText(NumberFormatUtils.formatToDefaultString(NumberUtils.isNotZero(account.getPayMoney()) ? account.getPayMoney() : BigDecimal.ZERO));
							etWeChatPayIn.setSelection(etWeChatPayIn.getText().toString().length());
							actualPayInExceptChosenAccount = NumberUtils.add(actualPayInExceptChosenAccount, account.getPayMoney());
						} else if (account.getName().equals("支付宝")) {
							etAlipayPayIn.setText(NumberFormatUtils.formatToDefaultString(NumberUtils.isNotZero(account.getPayMoney()) ? account.getPayMoney() : BigDecimal.ZERO));
							etAlipayPayIn.setSelection(etAlipayPayIn.getText().toString().length());
							actualPayInExceptChosenAccount = NumberUtils.add(actualPayInExceptChosenAccount, account.getPayMoney());
						}
					}
				}
			}

			if (chosenAccount != null) {
				// The remainder can be negative when the typed amounts exceed the total; here it
				// is only displayed, and the finish check catches any mismatch.
				BigDecimal actualPayRemaining = NumberUtils.subtract(actualPayInMoney, actualPayInExceptChosenAccount);
				chosenAccount.setPayMoney(actualPayRemaining);
				txtActualPayInOne.setText(NumberFormatUtils.formatToGroupDecimal(actualPayRemaining));
				txtSelectAccount.setText(ObjectUtils.toString(chosenAccount.getName()));
				txtSelectAccount.setTextColor(getResources().getColor(R.color.common_text_black));
			} else {
				txtSelectAccount.setText("");
			}
		}
	}

	private void setClickListeners(View view) {
		setViewClickListener(R.id.iv_finish, view, this);
		// Disabled until the settings task finishes; its callback enables it whether or not the
		// load succeeded.
		view.findViewById(R.id.iv_finish).setEnabled(false);
		setViewClickListener(R.id.txt_select_account, view, this);
		setViewClickListener(R.id.layout_bottom, view, this);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// The keyboard is hidden for both inputs before any click is handled, whichever view was
		// tapped.
		Utils.hideSoftInput(this.getActivity(), etWeChatPayIn);
		Utils.hideSoftInput(this.getActivity(), etAlipayPayIn);
		switch (v.getId()) {
			case R.id.iv_back:
				hideFragment(true);
				break;
			case R.id.iv_finish:
				if (callback != null) {
					BigDecimal  actual = BigDecimal.ZERO;
					if (chosenAccount != null) {
						// Rebuilds the list that goes to the callback, so any other accounts
						// preselected through setSelectDatas are dropped.
						selectedAccounts = new ArrayList<HandOverPayAccounts>();
						selectedAccounts.add(chosenAccount);
					} else {
						// With no picked account the finish stops here, and nothing is sent.
						ToastUtils.showLong("红色*为必填项，请选择。");
						break;
					}
					if (weChatAccount != null) {
						selectedAccounts.add(weChatAccount);
					}
					if (alipayAccount != null) {
						selectedAccounts.add(alipayAccount);
					}

					if (CollectionUtils.isNotEmpty(selectedAccounts)) {
						for (HandOverPayAccounts account : selectedAccounts) {
							// The picked account's amount is already the remainder, so this sum
							// differs from the total only if amounts changed after calculateTotal
							// last ran.
							actual = NumberUtils.add(actual, account.getPayMoney());
						}
					}

					// compareTo ignores scale, so 100.00 and 100 count as equal; a sum of 99.99
					// against 100 shows the mismatch toast.
					if (actual.compareTo(actualPayInMoney) != 0) {
						ToastUtils.showLong("实际缴款金额与各账户金额的和不一致，请修改。");
						break;
					}
					callback.callback(selectedAccounts);
					hideFragment(false);
				}
				break;
			case R.id.txt_select_account:
				// A new popup is built on each tap, so it always lists the current accountNames.
				createPopup(3);
				accountPopup.show(v);
				break;
			case R.id.layout_bottom:
				hideFragment(true);
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	private void createPopup(int gravity) {
		accountPopup = new TopMiddlePopup(getActivity(), screenWidth, screenHeight, popupItemClickListener, accountNames, gravity);
	}

	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// Finds the first account in the full list with the tapped name and a non-empty id. If
			// none matches, or the name or list is empty, the pick is cleared.
			String accountName = accountNames.get(position);
			if (StringUtils.isNotEmpty(accountName)) {
				if (CollectionUtils.isNotEmpty(allAccounts)) {
					chosenAccount = null;
					for(HandOverPayAccounts account : allAccounts) {
						if (account != null
								&& StringUtils.isNotEmpty(account.getId())
								&& StringUtils.isNotEmpty(account.getName())) {
							if(accountName.equals(account.getName())){
								chosenAccount = account;
								break;
							}
						} else {
							continue;
						}
					}
				} else {
					chosenAccount = null;
				}
			} else {
				chosenAccount = null;
			}
			accountPopup.dismiss();
			// Recomputes the remainder for the new pick, or clears the label if there is no pick.
			calculateTotal();
			NBSActionInstrumentation.onItemClickExit();
		}
	};
	/**
	 * Must run before the first popup is created; onCreateView calls it after initViews.
	 */
	public void getScreenPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public void setCallback(SelectAccountCallback callback) {
        this.callback = callback;
    }

	public void setActualPayInMoney(BigDecimal actualPayInMoney) {
		this.actualPayInMoney = actualPayInMoney;
	}

	/**
	 * Call before setSelectDatas, which fills in missing "微信" and "支付宝" accounts from this list.
	 */
	public void setDatas(List<HandOverPayAccounts> datas) {
		this.allAccounts = datas;
	}

	/**
	 * Sorts the preselected accounts, skipping any with no id or name. "微信" and "支付宝" go into
	 * their own fields, and any other account becomes chosenAccount, with the last one winning.
	 * The original collection is not kept; its valid items are copied into a new list.
	 */
	public void setSelectDatas(Collection<HandOverPayAccounts> selectedAccounts) {
		this.selectedAccounts = new ArrayList<HandOverPayAccounts>();
		if (CollectionUtils.isNotEmpty(selectedAccounts)) {
			for (HandOverPayAccounts account : selectedAccounts) {
				if (account != null
						&& StringUtils.isNotEmpty(account.getId())
						&& StringUtils.isNotEmpty(account.getName())) {
					if (account.getName().equals("微信")) {
						weChatAccount = account;
					} else if (account.getName().equals("支付宝")) {
						alipayAccount = account;
					} else {
						chosenAccount = account;
					}
					this.selectedAccounts.add(account);
				} else {
					continue;
				}
			}
		}

		// Fills a missing "微信" or "支付宝" account from the full list, taking the first match, so
		// both input fields have an account object to write into.
		if (weChatAccount == null || alipayAccount == null) {
			if (CollectionUtils.isNotEmpty(allAccounts)) {
				for (HandOverPayAccounts account : allAccounts) {
					if (account != null
							&& StringUtils.isNotEmpty(account.getId())
							&& StringUtils.isNotEmpty(account.getName())) {
						if (account.getName().equals("微信") && weChatAccount == null) {
							weChatAccount = account;
							this.selectedAccounts.add(account);
						} else if (account.getName().equals("支付宝") && alipayAccount == null) {
							alipayAccount = account;
							this.selectedAccounts.add(account);
						}
					} else {
						continue;
					}
				}
			}
		}
	}

	public void setPrintingButtonVisibility(boolean printingButtonVisible) {
		this.printingButtonVisible = printingButtonVisible;
	}


	/**
	 * Shows the loading view until the task returns. The callback then sets the
	 * internal-distribution flag and tip row when the load succeeded, rebuilds the popup names and
	 * enables finish. These last steps run even when the load failed or gave no setting.
	 */
	public void loadingSettingListData(final View view,final Setting.Code settingCode) {
		showLoading();
		LoadSettingDetailAsyncTask asyncTask = new LoadSettingDetailAsyncTask(getActivity(), settingCode);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
			@Override
			public void action(LoadSettingDetailAsyncTaskResult result) {
				if (result != null && result.getSetting() != null) {
					final Setting setting = result.getSetting();
					if (result.getStatus() == AsyncTaskResult.SUCCESS) {
						switch (settingCode) {
							case internalDistribution:
								// Defaults to false when the setting has no usable value, so the
								// full account list is offered.
								internalDistribution = setting.getBooleanValue(false);
								if(BooleanUtils.isTrue(internalDistribution)){
									view.findViewById(R.id.tr_internalDistribution_tips).setVisibility(View.VISIBLE);
								}else {
									view.findViewById(R.id.tr_internalDistribution_tips).setVisibility(View.GONE);
								}
								break;
							default:
								break;
						}
					}
				}
				// Runs after the flag is set, because the flag decides which names are listed and
				// whether an account is picked automatically.
				refreshAccountNames();
				view.findViewById(R.id.iv_finish).setEnabled(true);
				dismissLoading();
			}
		});
		asyncTask.execute();
	}

	// Builds the popup's account names; with internal distribution on, only that account is offered and chosen
	private void refreshAccountNames(){

		if (CollectionUtils.isNotEmpty(allAccounts)) {
			accountNames = new ArrayList<String>();
			for (HandOverPayAccounts account : allAccounts) {
				if (account != null
						&& StringUtils.isNotEmpty(account.getId())
						&& StringUtils.isNotEmpty(account.getName())) {
					if (!"微信".equals(account.getName()) && !"支付宝".equals(account.getName())) {
						// With the flag on, each earlier name clears the pick until "内部分销" is
						// reached. If that name never appears, the list stays empty and nothing is
						// picked.
						if(BooleanUtils.isTrue(internalDistribution)){
							if("内部分销".equals(account.getName())){
								accountNames.add(account.getName());
								chosenAccount = account;
								break;
							}else {
								chosenAccount = null;
							}
						}else if(!"内部分销".equals(account.getName())){
							accountNames.add(account.getName());
						}
					}
				}
			}
		}
		// Shows the remainder for any automatic pick right away.
		calculateTotal();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate, and the session end is marked after it; the same
		// bracketing is used in onResume and onStart.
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
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.me.accountfor.SelectAccountFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.me.accountfor.SelectAccountFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.me.accountfor.SelectAccountFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.me.accountfor.SelectAccountFragment");
	}

	/**
	 * Receives the picked, "微信" and "支付宝" accounts in that order, only after their amounts add up
	 * to the total.
	 */
	public interface SelectAccountCallback {
		void callback(Collection<HandOverPayAccounts> accounts);
	}
}
