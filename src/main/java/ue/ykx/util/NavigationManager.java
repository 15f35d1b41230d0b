/*
 * Shows a guide dialog with one message. show builds a NavigationFragment, passes the message
 * string resource id in its arguments bundle, stores the callback directly on the fragment, and
 * shows it tagged with the class name. The fragment inflates a title-less view with that message,
 * cannot be cancelled, and on its OK button dismisses itself before calling back.
 */
package ue.ykx.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ue.ykx.R;

/**
 * 功能引导：首次进入某模块时显示一条提示，点“我知道了”后关闭并回调.
 */
public class NavigationManager {

    public static void show(Activity activity, int messageResId, NavigationFragment.NavigationCallback callback) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("message", messageResId);
        fragment.setArguments(arguments);
        // The callback lives only in this field, not in the arguments bundle, so only this
        // instance has it; the click handler checks it for null.
        fragment.callback = callback;
        fragment.show(activity.getFragmentManager(), NavigationFragment.class.getName());
    }

    public static class NavigationFragment extends DialogFragment {

        public interface NavigationCallback {
            void callback();
        }

        private NavigationCallback callback;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back key and outside touches do not close the dialog, so the user closes it through
            // the OK button, which is what fires the callback.
            setCancelable(false);
            View view = inflater.inflate(R.layout.fragment_navigation_guide, container, false);
            ((TextView) view.findViewById(R.id.txt_navigation_message)).setText(getArguments().getInt("message"));
            view.findViewById(R.id.tv_navigation_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, so the callback runs after the dialog has been asked to
                    // close.
                    dismiss();
                    if (callback != null) {
                        callback.callback();
                    }
                }
            });
            return view;
        }
    }
}
