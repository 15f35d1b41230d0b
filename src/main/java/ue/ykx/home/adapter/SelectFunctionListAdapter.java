/*
 * Backs a list in which a user browses function entries, turns each one on or off, and opens the
 * screen behind it. setDatas and refreshDatas sort the incoming beans by number into three groups,
 * each headed by a title bean, and refreshDatas also removes entries that the role's app
 * permissions switch off. getView draws title rows and function rows with separate holders. Each
 * row's toggle records its choice in selectedFunctions or removeFunctions and saves the bean
 * through FunctionDbDao, and a tap on the row opens a screen chosen by the bean's name. The sync
 * entry runs a data sync, reloads the role permissions, and then calls refreshDatas, so the list
 * is rebuilt with the new permissions.
 */
package ue.ykx.home.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadRoleAppPermissionListAsyncTask;
import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.me.SettingActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.other.carsalesdaily.VisitSalesDailyActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.report.CustomerAnalysisReportActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.RankingActivity;
import ue.ykx.report.ReceiptCollectReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.HomeSalesmanFragmentUtils;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

public class SelectFunctionListAdapter extends BaseAdapter {
    /**
     * Rows in display order: each group's title bean is followed by that group's functions.
     * getCount, getItem, getItemViewType and getView all index into this list.
     */
    private List<FunctionBean> functionList = new ArrayList<FunctionBean>();
    /**
     * Beans switched on by the toggle and not switched off again since. The click handler keeps a
     * bean out of this list and removeFunctions at the same time.
     */
    private List<FunctionBean> selectedFunctions = new ArrayList<>();
    /**
     * Set only by addAlreadyDatas. No other method here reads it.
     */
    private List<FunctionBean> alreadyDatas = new ArrayList<>();
    /**
     * Beans switched off by the toggle and not switched on again since. getRemoveFunctions exposes
     * this same list.
     */
    private List<FunctionBean> removeFunctions = new ArrayList<>();
    /**
     * Used to start screens, to show and hide the loading indicator, and as the context for the
     * principal lookups and the async tasks.
     */
    private MainActivity activity;
    /**
     * Opens the customer picker for the two row actions that need a customer before they start a
     * report.
     */
    private SelectCustomerManager customerManager;
    /**
     * Read once when the adapter is built. Both list builders use it to decide whether the
     * director-only entry numbered 2009 stays in the list.
     */
    private final EnterpriseUser.Role role;

    public SelectFunctionListAdapter(MainActivity activity) {
        this.activity = activity;
        customerManager = new SelectCustomerManager(this.activity, false);
        role = PrincipalUtils.getLastRole(activity);
    }

    /**
     * Appends grouped rows to functionList without clearing it, so a second call adds a second set
     * of rows. Unlike refreshDatas, this method does not filter by app permissions. A null or
     * empty list leaves the adapter unchanged and sends no change notification.
     */
    public void setDatas(List<FunctionBean> datas) {
        if (datas != null && datas.size() > 0) {
            List<FunctionBean> hasFunctionBeanList = new ArrayList<FunctionBean>();
            // Each group starts with its title bean. A group with no matching functions therefore
            // still shows its header.
            hasFunctionBeanList.add(HomeSalesmanFragmentUtils.createFunctionTypeBean());
            List<FunctionBean> hasReportFormBeanList = new ArrayList<FunctionBean>();
            hasReportFormBeanList.add(HomeSalesmanFragmentUtils.createReportTypeBean());
            List<FunctionBean> hasSystemFunctionBeanList = new ArrayList<FunctionBean>();
            hasSystemFunctionBeanList.add(HomeSalesmanFragmentUtils.createSettingTypeBean());
            for (FunctionBean beanModel : datas) {
                // Numbers 1 to 2000 go to the function group, 2001 to 3000 to the report group,
                // and 3001 to 3999 to the settings group. For example, 2500 lands under reports,
                // and 0, negative numbers and 4000 or more are dropped.
                if (beanModel.getNumber() > 0 && beanModel.getNumber() <= 2000) {
                    hasFunctionBeanList.add(beanModel);
                } else if (beanModel.getNumber() > 2000 && beanModel.getNumber() <= 3000) {
                    hasReportFormBeanList.add(beanModel);
                } else if (beanModel.getNumber() > 3000 && beanModel.getNumber() < 4000) {
                    hasSystemFunctionBeanList.add(beanModel);
                }

            }

            // Adding the groups in this order puts all functions first, then reports, then
            // settings, whatever order the input had.
            functionList.addAll(hasFunctionBeanList);
            functionList.addAll(hasReportFormBeanList);
            functionList.addAll(hasSystemFunctionBeanList);
            // only directors see function 2009
            if (!role.equals(EnterpriseUser.Role.director)) {
                // The iterator's own remove is used so that entries can be deleted during the walk
                // without a concurrent-modification failure. Every bean numbered 2009 is removed,
                // not just the first one.
                for (Iterator<FunctionBean> iterator = functionList.iterator(); iterator.hasNext(); ) {
                    FunctionBean bean = iterator.next();
                    if (bean.getNumber() == 2009) {
                        iterator.remove();
                    }
                }

            }
            notifyDataSetChanged();

        }
    }

    /**
     * Replaces the rows with a fresh grouping of the given beans, using the same ranges and
     * director rule as setDatas. When the input is null or empty, the current rows are kept, but
     * they are still filtered by permission and the list is still redrawn.
     */
    public void refreshDatas(List<FunctionBean> datas) {
        if (CollectionUtils.isNotEmpty(datas)) {
            if (functionList == null) {
                functionList = new ArrayList<FunctionBean>();
            } else {
                functionList.clear();
            }
            List<FunctionBean> hasFunctionBeanList = new ArrayList<FunctionBean>();
            hasFunctionBeanList.add(HomeSalesmanFragmentUtils.createFunctionTypeBean());
            List<FunctionBean> hasReportFormBeanList = new ArrayList<FunctionBean>();
            hasReportFormBeanList.add(HomeSalesmanFragmentUtils.createReportTypeBean());
            List<FunctionBean> hasSystemFunctionBeanList = new ArrayList<FunctionBean>();
            hasSystemFunctionBeanList.add(HomeSalesmanFragmentUtils.createSettingTypeBean());
            for (FunctionBean beanModel : datas) {
                if (beanModel.getNumber() > 0 && beanModel.getNumber() <= 2000) {
                    hasFunctionBeanList.add(beanModel);
                } else if (beanModel.getNumber() > 2000 && beanModel.getNumber() <= 3000) {
                    hasReportFormBeanList.add(beanModel);
                } else if (beanModel.getNumber() > 3000 && beanModel.getNumber() < 4000) {
                    hasSystemFunctionBeanList.add(beanModel);
                }

            }
            functionList.addAll(hasFunctionBeanList);
            functionList.addAll(hasReportFormBeanList);
            functionList.addAll(hasSystemFunctionBeanList);

            // only directors see function 2009
            if (!role.equals(EnterpriseUser.Role.director)) {
                for (Iterator<FunctionBean> iterator = functionList.iterator(); iterator.hasNext(); ) {
                    FunctionBean bean = iterator.next();
                    if (bean.getNumber() == 2009) {
                        iterator.remove();
                    }
                }
            }
        }
        // hide functions that the role's app permissions disable
        filterByPermissions(functionList);
        notifyDataSetChanged();
    }

    /**
     * Each permission in the role's list names a function to hide, and rows are matched by their
     * display name, not by number. For example, a list that holds customerVisit and truckSale
     * removes the rows named 拜访计划, 车销日报 and 访销日报. Codes not listed in the switch remove nothing,
     * and a null or empty permission list leaves the rows untouched.
     */
    private void filterByPermissions(List<FunctionBean> functionList) {
        List<RoleAppPermission> permissions = PrincipalUtils.getRoleAppPermissionList();
        if (permissions != null && permissions.size() > 0) {
            for (RoleAppPermission rap : permissions) {
                switch (rap.getCode()) {
                    case customerVisit:
                        removeFunctionByName("拜访计划", functionList);
                        break;
                    case clock:
                        removeFunctionByName("自由打卡", functionList);
                        break;
                    case inspectionImage:
                        removeFunctionByName("巡店拍照", functionList);
                        break;
                    case fee:
                        removeFunctionByName("客户费用", functionList);
                        break;
                    case innerFee:
                        removeFunctionByName("内部费用", functionList);
                        break;
                    case receipt:
                        removeFunctionByName("订单收款", functionList);
                        break;
                    case move:
                        removeFunctionByName("车销要货", functionList);
                        break;
                    case handOverAccounts:
                        removeFunctionByName("车销交账", functionList);
                        break;
                    case overdueAccounts:
                        removeFunctionByName("逾期应收", functionList);
                        break;
                    case customerAnalysis:
                        removeFunctionByName("客户分析", functionList);
                        break;
                    case goodsSaleTotal:
                        removeFunctionByName("销售汇总", functionList);
                        break;
                    case receiptTotal:
                        removeFunctionByName("收款汇总", functionList);
                        break;
                    case customerRank:
                        removeFunctionByName("客户排行", functionList);
                        break;
                    case brandRank:
                        removeFunctionByName("品牌排行", functionList);
                        break;
                    case saleRank:
                        removeFunctionByName("畅销排行", functionList);
                        break;
                    case salemanRank:
                        removeFunctionByName("员工排行", functionList);
                        break;
                    // This one code covers two daily-report rows, so both names are removed.
                    case truckSale:
                        removeFunctionByName("车销日报", functionList);
                        removeFunctionByName("访销日报", functionList);
                        break;
                    case carInoutStock:
                        removeFunctionByName("本车库存", functionList);
                        break;
                    case preReceipt:
                        removeFunctionByName("预收款项", functionList);
                        break;
                    case saleTotal:
                        removeFunctionByName("出货汇总", functionList);
                        break;
                    case receivableTotal:
                        removeFunctionByName("应收汇总", functionList);
                        break;
                    case businessSetting:
                        removeFunctionByName("业务设置", functionList);
                        break;
                    case personalSetting:
                        removeFunctionByName("个人设置", functionList);
                        break;
                }
            }
        }
    }

    /**
     * Removes every row whose name equals the given name, not only the first match.
     * StringUtils.equals treats two nulls as equal and a single null as unequal, so a row with a
     * null name is never removed by a non-null name.
     */
    private void removeFunctionByName(String functionName, List<FunctionBean> functionList) {
        if (CollectionUtils.isNotEmpty(functionList)) {
            for (Iterator<FunctionBean> iterator = functionList.iterator(); iterator.hasNext(); ) {
                FunctionBean f = iterator.next();
                if (StringUtils.equals(f.getName(), functionName)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes show through
     * this field.
     */
    public void addAlreadyDatas(List<FunctionBean> alreadyDatas) {
        this.alreadyDatas = alreadyDatas;
    }

    /**
     * Appends at the end, after the settings group, and skips the bean if the list already holds
     * an equal bean. A null bean is ignored.
     */
    public void addItem(FunctionBean bean) {
        if (bean != null && !functionList.contains(bean)) {
            functionList.add(bean);
            this.notifyDataSetChanged();
        }
    }

    /**
     * If an equal bean is present, it is removed and the given bean is added at the end. The row
     * therefore moves to the bottom of the list and carries the new bean's data. A bean that is
     * not present is ignored.
     */
    public void refreshItem(FunctionBean bean) {
        if (bean != null) {
            if (functionList.contains(bean)) {
                functionList.remove(bean);
                functionList.add(bean);
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {

        if (functionList != null && functionList.size() > 0) return functionList.size();
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // On an empty list this returns null for any index. On a non-empty list, an index out of
        // range throws from List.get.
        if (functionList != null && functionList.size() > 0)
            return functionList.get(i);

        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across rebuilds of the list.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Only types 1 and 2 are produced, and both are below this count as the adapter contract
        // requires.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Any camp value other than "title" falls back to the function-row type 1. carSales and
        // promotionSales are listed only to make that explicit.
        int viewType = 1;
        String camp = functionList.get(position).getCamp();
        switch (camp) {
            case "carSales":
                viewType = 1;
                break;
            case "promotionSales":
                viewType = 1;
                break;
            case "title":
                //title类型显示为分组标题
                viewType = 2;
                break;
        }

        return viewType;
    }


    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        // The list only passes back a recycled view of the same view type, so the tag cast below
        // always meets the matching holder class.
        View convertView = null;
        if (getItemViewType(position) == 1) {
            //功能项
            Holder holder = null;
            if (contentView == null) {
                holder = new Holder(viewGroup);
                convertView = holder.rootView;
            } else {
                convertView = contentView;
                // The holder was stored as the view's tag when it was created. Reusing it avoids a
                // second inflation and more findViewById calls.
                holder = (Holder) convertView.getTag();
            }
            holder.bind(functionList.get(position));
        } else if (getItemViewType(position) == 2) {
            //分组标题
            GroupTitleViewHolder holder = null;
            if (contentView == null) {
                holder = new GroupTitleViewHolder(viewGroup);
                convertView = holder.titleView;
            } else {
                convertView = contentView;
                holder = (GroupTitleViewHolder) convertView.getTag();
            }
            holder.bindTitle(functionList.get(position));

        } else {
            // No other type is produced here. For any other type, the recycled view, possibly
            // null, would be returned untouched.
            convertView = contentView;
        }
        return convertView;
    }


    /**
     * Holds the views of one function row. The row's label and click listeners are rebound on
     * every bind, because recycled rows move between beans.
     */
    class Holder {
        private View rootView = null;
        private ImageView functionIcon;
        private TextView functionName;
        private TextView addFunction;

        public Holder(ViewGroup viewGroup) {
            initView(viewGroup);
            // The tag is what getView reads back when this row's view is recycled.
            rootView.setTag(this);
        }

        private void initView(ViewGroup viewGroup) {
            // The inflation uses the application context and does not attach to the parent. The
            // parent is passed so that the layout's size parameters still resolve.
            rootView = LayoutInflater.from(YkxApplication.getContext()).inflate(
                    R.layout.item_select_function, viewGroup, false);
            functionIcon = (ImageView) rootView.findViewById(R.id.iv_function_icon);
            functionName = (TextView) rootView.findViewById(R.id.tv_function_name);
            addFunction = (TextView) rootView.findViewById(R.id.tv_add_function);
            addFunction.setTextColor(YkxApplication.getContext().getResources().getColor(R.color.screen_txt_select));

        }

        private void bind(final FunctionBean bean) {
            // The icon is looked up by the field name stored in the bean. A name with no matching
            // mipmap field yields -1, which is then passed to setImageResource.
            int imageResId = getResId(bean.getImageResString(), R.mipmap.class);
            functionIcon.setImageResource(imageResId);
            functionName.setText(bean.getName());
            bindActions(bean);
        }

        private void bindActions(final FunctionBean bean) {
            // The label shows the bean's current state when the row is bound. The click listener
            // below flips the state and the label together.
            if (bean.getIsUsing()) {
                addFunction.setText("启用");
            } else {
                addFunction.setText("禁用");
                selectedFunctions.contains(bean);
            }
            // A new listener replaces any earlier one on a recycled row, so each click acts on the
            // bean bound most recently. For example, tapping an enabled bean takes it out of
            // selectedFunctions, puts it into removeFunctions, sets the label to 禁用 and clears
            // isUsing. A second tap reverses all four steps.
            addFunction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bean.getIsUsing()) {
                        if (selectedFunctions.contains(bean)) {
                            selectedFunctions.remove(bean);
                        }
                        if (!removeFunctions.contains(bean)) {
                            removeFunctions.add(bean);
                        }
                        addFunction.setText("禁用");
                        bean.setIsUsing(false);
                    } else {
                        if (!selectedFunctions.contains(bean)) {
                            selectedFunctions.add(bean);
                        }
                        if (removeFunctions.contains(bean)) {
                            removeFunctions.remove(bean);
                        }
                        addFunction.setText("启用");
                        bean.setIsUsing(true);
                    }
                    // The bean is saved after every toggle, whichever way it went, so the stored
                    // state follows the bean's isUsing flag.
                    FunctionDbDao.bufferRefreshFunctions(bean);
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rank entries share this single Bundle and set only rank_type. Each click
                    // builds a new one, so values never carry over between taps.
                    Bundle bundle = new Bundle();
                    // The target screen is chosen by the bean's exact display name. A name that is
                    // not listed here makes the tap do nothing.
                    switch (bean.getName()) {
                        case "车销日报":
                            activity.startActivity(CarSalesDailyActivity.class);
                            break;
                        case "坊销日报":
                            activity.startActivity(VisitSalesDailyActivity.class);
                            break;
                        case "业务排行":
                            bundle.putInt("rank_type", R.string.counterman_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "本车库存":
                            // The stock screen needs a warehouse. Without one, only a toast is
                            // shown and no screen opens.
                            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(activity))) {
                                bundle.putString("saleman_id", PrincipalUtils.getId(activity));
                                activity.startActivity(ThisCarInvoicingActivity.class, bundle);
                            } else {
                                ToastUtils.showShort(R.string.toast_selector_my_warehouse);
                            }
                            break;
                        case "预订货单":
                            activity.startActivity(OrderGoodsListActivity.class);
                            break;
                        case "订单收款":
                            activity.startActivity(ReceiptsListActivity.class);
                            break;
                        case "车销要货":
                            activity.startActivity(MoveOrderListActivity.class);
                            break;
                        case "车销交账":
                            activity.startActivity(SalesmanAccountForListActivity.class);
                            break;
                        case "收款汇总":
                            activity.startActivity(ReceiptCollectReportActivity.class);
                            break;
                        case "应收汇总":
                            activity.startActivity(ReceivableCollectReportActivity.class);
                            break;
                        case "客户分析":
                            // A customer is picked first. The report opens only if a customer was
                            // chosen, and it receives that customer's id and name. The callback
                            // returns true whether or not a customer was picked.
                            customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                                @Override
                                public boolean callback(Customer customer) {
                                    if (customer != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("customer_id", customer.getId());
                                        bundle.putString("customer_name", customer.getName());
                                        activity.startActivityForResult(CustomerAnalysisReportActivity.class, bundle);
                                    }
                                    return true;
                                }
                            }, 97);

                            break;
                        case "销售提成":
                            activity.startActivity(SalesmanSaleCommissionActivity.class);
                            break;
                        case "逾期应收":
                            Bundle bdl = new Bundle();
                            // Directors open the overdue view with load_type salesman, and every
                            // other role, or no stored role, gets customer. The result comes back
                            // under request code 70.
                            if (PrincipalUtils.getLastRole(activity) != null && PrincipalUtils.getLastRole(activity).equals(EnterpriseUser.Role.director)) {
                                bdl.putString("load_type", "salesman");
                            } else {
                                bdl.putString("load_type", "customer");
                            }
                            activity.startActivityForResult(OverdueAccountsActivity.class, bdl, 70);
                            break;
                        case "访销计划":
                            activity.startActivity(VisitSalesDailyActivity.class);
                            break;
                        case "预收款项":
                            activity.startActivity(PreReceiptListActivity.class);
                            break;
                        case "访销日报":
                            activity.startActivity(VisitSalesDailyActivity.class);
                            break;
                        case "出货汇总":
                            activity.startActivity(SaleCollectActivity.class);
                            break;
                        case "销售汇总":
                            customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                                @Override
                                public boolean callback(Customer customer) {
                                    if (customer != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("customer_id", customer.getId());
                                        bundle.putString("customer_name", customer.getName());
                                        activity.startActivityForResult(GoodsSaleCollectActivity.class, bundle);
                                    }
                                    return true;
                                }
                            }, 89);
                            break;
                        case "巡店拍照":
                            activity.startActivity(PatrolPhotographActivity.class);
                            break;
                        case "拜访计划":
                            activity.startActivity(VisitPlanListActivity.class);
                            break;
                        case "同步数据":
                            // The loading indicator is shown before the sync starts.
                            // synchronizationData's callback hides it once the sync reports back.
                            activity.showLoading(R.string.common_sync_data);
                            activity.updateLoadingMessage(R.string.common_sync_data_slow);
                            synchronizationData();
                            break;
                        case "个人设置":
                            activity.startActivity(SettingActivity.class);
                            break;
                        case "业务设置":
                            activity.startActivity(PersonalSettingActivity.class);
                            break;
                        case "客户费用":
                            // This entry builds its Intent directly so that it can pass the
                            // integer extra type = 14 to the fee screen.
                            Intent intent = new Intent();
                            intent.setClass(activity, FeeManageActivity.class);
                            intent.putExtra("type", 14);
                            activity.startActivity(intent);
                            break;
                        case "内部费用":
                            activity.startActivity(InsideFeeActivity.class);
                            break;
                        case "员工排行":
                            bundle.putInt("rank_type", R.string.counterman_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "品牌排行":
                            bundle.putInt("rank_type", R.string.brand_ranking);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "客户排行":
                            bundle.putInt("rank_type", R.string.customer_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "畅销排行":
                            bundle.putInt("rank_type", R.string.sell_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;

                    }


                }
            });

        }


        /**
         * Reads a static int field from the given class, such as a generated resource class,
         * through reflection. For a static field, Field.getInt ignores the object argument. A
         * missing name or any other failure prints the stack trace and returns -1.
         */
        public int getResId(String variableName, Class<?> cls) {
            try {
                Field idField = cls.getDeclaredField(variableName);
                return idField.getInt(idField);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Returns the live list, not a copy, so the caller sees the toggles made after this call.
     */
    public List<FunctionBean> getSelectedFunctions() {
        return selectedFunctions;
    }

    /**
     * Returns the live list, not a copy, so the caller sees the toggles made after this call.
     */
    public List<FunctionBean> getRemoveFunctions() {
        return removeFunctions;
    }

    /**
     * 同步数据
     */
    public void synchronizationData() {
        // Syncs the frequent tables, and the image-file fields of the three named tables, through
        // SyncAsyncTask. The result is handled on its callback.
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(activity, TableFieldConfiguration.getImageFileFields("biz_order", "bas_inspection_image_dtl", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.ERROR:
                        // The result's own message is shown when it has one, and the sync-failure
                        // string is used otherwise.
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.toast_sync_fail));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        // The network-error toast shows the network error message.
                        ToastUtils.showShort(activity.getString(R.string.toast_network_error));
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                    // Only a successful sync reloads the unit-price scale and then the role
                    // permissions. The permission load rebuilds the list.
                    case AsyncTaskResult.SUCCESS:
                        FieldLengthLimit.loadUnitPriceScale(activity);
                        loadRolePermissions();
                        break;
                }
                // Runs for every status. On success, it hides the loading indicator before the
                // asynchronous permission load has finished.
                activity.dismissLoading();
            }
        });
        syncAsyncTask.execute();
    }


    /**
     * Fetches the current role's app permissions, stores them, and rebuilds the list, so that
     * filterByPermissions sees the new set. A null result does nothing, and a failed load leaves
     * both the stored permissions and the rows as they were.
     */
    private void loadRolePermissions(){
        LoadRoleAppPermissionListAsyncTask task = new LoadRoleAppPermissionListAsyncTask(activity, PrincipalUtils.getLastRole(activity));
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>(){
            @Override
            public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<RoleAppPermission> permissions = result.getRoleAppPermissions();
                            // A null list from a successful load keeps whatever permissions were
                            // already stored, and the list is still refreshed with them.
                            if (null != permissions) {
                                PrincipalUtils.setRoleAppPermissionList(permissions);
                            }
                            final String lastWarehouse = PrincipalUtils.getLastWarehouse(activity);
                            // With a warehouse set, the carSales function set is loaded. Otherwise
                            // the promotionSales set is loaded. refreshDatas then regroups the set
                            // and filters it.
                            if (StringUtils.isNotEmpty(lastWarehouse)) {
                                refreshDatas(FunctionDbDao.getFunctions("carSales"));
                            }else{
                                refreshDatas(FunctionDbDao.
                                        getPromotionFunctions("promotionSales"));
                            }
                            ToastUtils.showShort(R.string.sync_success);
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLocation("获取禁用列表失败");
                            break;
                        // Failures with an error status, and any other status, show the same
                        // message as a network failure.
                        case AsyncTaskResult.ERROR:
                        default:
                            ToastUtils.showLocation("获取禁用列表失败");
                            break;
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Holds the header view that starts each group. It shows only the title bean's name and has no
     * click handling.
     */
    class GroupTitleViewHolder {

        private View titleView;
        private TextView titleName;

        public GroupTitleViewHolder(ViewGroup viewGroup) {
            titleView = createGroupTitleView(viewGroup);
            // Tagging the header lets getView reuse this holder when a header row is recycled.
            titleView.setTag(this);
        }

        public View createGroupTitleView(ViewGroup viewGroup) {
            View titleVw = LayoutInflater.from(YkxApplication.getContext()).inflate(
                    R.layout.item_select_function_group_title, viewGroup, false);
            titleName = (TextView) titleVw.findViewById(R.id.tv_function_name);
            return titleVw;
        }

        private void bindTitle(final FunctionBean titleBean) {
            titleName.setText(titleBean.getName());
        }

    }

}
