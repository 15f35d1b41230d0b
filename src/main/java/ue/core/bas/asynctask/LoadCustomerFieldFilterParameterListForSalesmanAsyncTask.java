/*
 * Offers the customer filter field names with every "salesman" entry removed; for example, five
 * names including one "salesman" yield four. The filtered list is built on the first call and
 * cached in a static field that all instances then share.
 */
package ue.core.bas.asynctask;

import java.util.ArrayList;
import java.util.List;

public final class LoadCustomerFieldFilterParameterListForSalesmanAsyncTask extends LoadCustomerFieldFilterParameterListAsyncTask {
    private static List<String> fieldFilterParameterNames;

    @Override
    public List<String> getFieldFilterParameterNames() {
        if (fieldFilterParameterNames == null) {
            List<String> temp = super.getFieldFilterParameterNames();
            fieldFilterParameterNames = new ArrayList<>(temp.size());
            for (String name : temp) {
                if (!"salesman".equals(name)) {
                    fieldFilterParameterNames.add(name);
                }
            }
        }
        return fieldFilterParameterNames;
    }
}
