/*
 * Supplies a blank coloured fragment whose view, when clicked, asks the host through
 * FragmentAction to hide at once. The host must call setFragmentAction first; until then clicks do
 * nothing. Each lifecycle override only brackets the superclass call with begin and end hooks of
 * the instrumentation library, passing this class's name.
 */
package ue.ykx.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.ykx.R;

@NBSInstrumented
public class PlaceholderFragment extends BaseActivity.BaseFragment {

    public NBSTraceUnit _nbs_trace;

    private FragmentAction fragmentAction;

    @Override
    public void setFragmentAction(FragmentAction fragmentAction) {
        this.fragmentAction = fragmentAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The begin and end hooks wrap view creation; the inflater, container layout and saved
        // state are not used to build the view.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "ue.ykx.base.PlaceholderFragment", container);
        // A bare View filled with the placeholder1 colour.
        View view = new View(getActivity());
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.placeholder1));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Null until the host registers an action; the click then only passes through the
                // instrumentation calls.
                if (fragmentAction != null) {
                    fragmentAction.hide(true);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "ue.ykx.base.PlaceholderFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end hook follows it, so the hooks bracket
        // the superclass work.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        // Pause is reported with the current isVisible() value before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume begin and end hooks surround super.onResume, the same pattern as onStart below.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "ue.ykx.base.PlaceholderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "ue.ykx.base.PlaceholderFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "ue.ykx.base.PlaceholderFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "ue.ykx.base.PlaceholderFragment");
    }
}
