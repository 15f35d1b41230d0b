/*
 * Builds the tree filter screen's list adapter and a click listener that expands, collapses and
 * marks rows, and hands both back through Callback. A click compares the clicked bean with the
 * controller's previous selection. Depending on their class codes, it toggles the clicked bean's
 * children, closes the old selection, or walks up the old selection's parents to close a whole
 * branch. Children are shown by inserting a bean's child list into the adapter after its row and
 * hidden by removing that list, with is_open tracking the state. The clicked bean then becomes the
 * selection and, for class codes 1 and 2, replaces its parent's marked child.
 */
package ue.ykx.screen.processor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.base.BaseActivity;
import ue.ykx.screen.adapter.NewTreeScreenFragmentColonAdapter;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.screen.controller.NewTreeScreenFragmentController;

public class NewTreeScreenFragmentAdapterAndOnClickListenerProcessor {
    private NewTreeScreenFragmentColonAdapter adapter;
    private final LayoutInflater mInflater;
    private BaseActivity activity;
    private NewTreeScreenFragmentController controller;
    private Callback callback;

    public interface Callback {
        public void returnListViewAdapter(BaseAdapter adapter);
        public void returnListViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);
    }

    public NewTreeScreenFragmentAdapterAndOnClickListenerProcessor(BaseActivity activity, NewTreeScreenFragmentController controller, Callback callback) {
        this.activity = activity;
        this.controller = controller;
        this.callback = callback;
        mInflater = activity.getLayoutInflater();
    }

    public void createAdapter(){
        adapter = new NewTreeScreenFragmentColonAdapter(mInflater, activity, controller);
        callback.returnListViewAdapter(adapter);
    }

    public void createOnItemClickListener(){
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The previous selection is read before setSelectedBean below replaces it, so all
                // comparisons use the old value. NewScreenBean does not override equals, so equals
                // compares identity.
                NewScreenBean selectedBeanNoWhat = (NewScreenBean) adapter.getItem(position);
                NewScreenBean selectedBean = controller.getSelectedBean();
                if (selectedBean == null || selectedBean.equals(selectedBeanNoWhat)) {
                    toggleChildren(position, selectedBeanNoWhat);
                } else if (selectedBeanNoWhat.getClassCode() == selectedBean.getClassCode()) {
                    toggleChildren(position, selectedBeanNoWhat);
                    if (selectedBean.is_open()) {
                        adapter.removeList(selectedBean.getChildList());
                        selectedBean.setIs_open(false);
                    }
                } else if (selectedBeanNoWhat.getClassCode() > selectedBean.getClassCode()) {
                    toggleChildren(position, selectedBeanNoWhat);
                } else {
                    // Lower class code: toggle the clicked row and close the previous selection's
                    // branch up to the ancestor on the clicked row's level.
                    toggleBeanAndCollapseOthers(position, selectedBeanNoWhat, selectedBean);

                }

                controller.setSelectedBean(selectedBeanNoWhat);
                // StringUtils.endsWith returns false for a null display code, so such rows still
                // get selection marking; rows whose code ends in _date skip it.
                if (!StringUtils.endsWith(selectedBeanNoWhat.getDisplay_code(), "_date")) {
                    switch (selectedBeanNoWhat.getClassCode()) {
                        case 2:
                            // The parent must be set for class-2 beans. Its former marked child is
                            // unmarked so that only the clicked one stays selected.
                            NewScreenBean oneFatherBean = selectedBeanNoWhat.getFatherBean();
                            if (oneFatherBean.getChildBean() != null) {
                                oneFatherBean.getChildBean().setIs_selected(false);
                                oneFatherBean.setChildBean(null);
                            }
                            selectedBeanNoWhat.setIs_selected(true);
                            oneFatherBean.setChildBean(selectedBeanNoWhat);
                            break;
                        case 1:
                            NewScreenBean twoFatherBean = selectedBeanNoWhat.getFatherBean();
                            // Nothing changes when the clicked bean is the previous selection's
                            // parent, is already its parent's marked child, or is the previous
                            // selection itself.
                            if (selectedBean != null && selectedBean.getFatherBean() != null && selectedBean.getFatherBean().equals(selectedBeanNoWhat)) {
                            } else if (twoFatherBean.getChildBean() != null && twoFatherBean.getChildBean().equals(selectedBeanNoWhat)) {

                            } else if (selectedBeanNoWhat.equals(selectedBean)) {
                            } else {
                                // Otherwise, the parent's old marked child and that child's own
                                // marked child are both unmarked and unlinked before the clicked
                                // bean takes its place.
                                if (twoFatherBean.getChildBean() != null) {
                                    twoFatherBean.getChildBean().setIs_selected(false);
                                    if (twoFatherBean.getChildBean().getChildBean() != null) {
                                        twoFatherBean.getChildBean().getChildBean().setIs_selected(false);
                                        twoFatherBean.getChildBean().setChildBean(null);
                                    }
                                    twoFatherBean.setChildBean(null);
                                }

                                selectedBeanNoWhat.setIs_selected(true);
                                twoFatherBean.setChildBean(selectedBeanNoWhat);
                                break;
                            }
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        };
        callback.returnListViewOnItemClickListener(onItemClickListener);
    }

    private void toggleBeanAndCollapseOthers(int position, NewScreenBean newSelectedBean,
                                             NewScreenBean oldSelectedBean) {
        if (!newSelectedBean.is_open()) {
            adapter.addDateList(newSelectedBean.getChildList(), position + 1);
            newSelectedBean.setIs_open(true);
        } else {
            adapter.removeList(newSelectedBean.getChildList());
            newSelectedBean.setIs_open(false);
        }
        collapseAncestors(position, newSelectedBean, oldSelectedBean);
    }
    /**
     * Example: the old selection has class code 3, its parent has 2 and its grandparent has 1, and
     * a class-1 row is clicked. The old row's children are removed. The parent's code 2 differs
     * from 1, so the call repeats with the parent and removes its children. The grandparent's code
     * matches, so its child list is removed and it is marked closed, which ends the walk.
     * Recursion also stops at a bean with no parent.
     */
    private void collapseAncestors(int position, NewScreenBean newSelectedBean,NewScreenBean oldSelectedBean) {
        if (oldSelectedBean.getChildList() != null && oldSelectedBean.getChildList().size() > 0) {
            adapter.removeList(oldSelectedBean.getChildList());
            oldSelectedBean.setIs_open(false);
        }
        NewScreenBean fatherBean = oldSelectedBean.getFatherBean();

        if (fatherBean != null) {
            if (fatherBean.getClassCode() == newSelectedBean.getClassCode()) {
                adapter.removeList(fatherBean.getChildList());
                fatherBean.setIs_open(false);
                oldSelectedBean.setFatherBean(fatherBean);
            } else {
                collapseAncestors(position, newSelectedBean, fatherBean);
            }
        }
    }

    private void toggleChildren(int position, NewScreenBean beanNoWhat) {
        // A bean with a null child list is a leaf and toggles nothing.
        if (beanNoWhat.getChildList() != null) {
            if (beanNoWhat.is_open()) {
                adapter.removeList(beanNoWhat.getChildList());
                beanNoWhat.setIs_open(false);
            } else {
                beanNoWhat.setIs_open(true);
                // Inserting at position + 1 places the children directly under the clicked row.
                adapter.addDateList(beanNoWhat.getChildList(), position + 1);
            }
        }
    }

}
