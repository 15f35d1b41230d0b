/*
 * Builds a fresh OrderVo from an order type code and an optional customer, and delivers it through
 * OrderCallBack together with a flag for the order buttons. An existing order is left untouched.
 */
package ue.ykx.util;

import java.math.BigDecimal;

import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.entity.Customer;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;

public class BillingUtils {
	public static void CreateOrder (OrderVo orderVo,int ORDER_TYPE ,Customer customer,
                                    boolean ignoreWarehouse,OrderCallBack orderCallBack){
		OrderVo mOrder;
		// When orderVo is non-null nothing happens and neither callback is called.
		if (orderVo==null) {
			mOrder = new OrderVo();
			// Type 41 marks a return order, 82 gives an owe-goods order, and any other code gives
			// a sales order.
			mOrder.setIsReturn(ORDER_TYPE == 41);
			// 订单类型
			if(ORDER_TYPE ==  41){
				mOrder.setType(Order.Type.returnOrder);
			}else if(ORDER_TYPE ==  82){
                mOrder.setType(Order.Type.oweGoodsOrder);
            }else{
				mOrder.setType(Order.Type.salesOrder);
			}
			// 客户信息
			if(customer!=null){
				mOrder.setCustomer(customer.getId());
				mOrder.setCustomerName(customer.getName());
                // A null truck-sale flag counts as false.
                mOrder.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
                if(customer.getLastTradeDate()!=null){
                    // mInitOrderButtom is called only when a customer is given, always before
                    // returnOrder, with true when the customer has a last trade date.
                    orderCallBack.mInitOrderButtom(true);
                }else{
                    orderCallBack.mInitOrderButtom(false);
                }
				if (!ignoreWarehouse) {//自动带出送货仓库
					mOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
				}
			}

			// 应付款
			mOrder.setTotalMoney(BigDecimal.ZERO);
			orderCallBack.returnOrder(mOrder);
		}
	}

	public interface OrderCallBack{ 
		void returnOrder(OrderVo order);
		void mInitOrderButtom(boolean canSaveAndCheckOut);
	}
}
