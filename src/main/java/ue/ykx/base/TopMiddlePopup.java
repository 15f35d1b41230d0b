/*
 * Shows a full-window popup list anchored under a view, with placement chosen by an integer
 * anchorMode. The constructor inflates the layout, sizes and margins the list container for the
 * mode, and sets up the window; show(View) attaches a PopupAdapter on first use and then drops the
 * window below the anchor. Mode 2 keeps a match-parent window, while other modes shrink the window
 * to the space right of and below the anchor. A touch released beyond the list's bottom or sides
 * dismisses the popup.
 */
package ue.ykx.base;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ue.ykx.R;
import ue.ykx.adapter.PopupAdapter;

public class TopMiddlePopup extends PopupWindow {

	private ListView listView;
	private LinearLayout listLayout;
	private PopupAdapter adapter;
	/**
	 * Cleared on the first show, so the adapter is built once and later shows reuse it.
	 */
	private boolean needAdapter = true;
	private LayoutInflater inflater = null;
	private View contentView;
	private Context mContext;
	private ArrayList<String> items;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * 1, 2 and 3 pick the layouts below; any other value keeps the inflated layout params and sets
	 * no animation.
	 */
	private int anchorMode;
	private int screenWidth;
	private int screenHeight;

	public TopMiddlePopup(Context context, int screenWidth, int screenHeight, AdapterView.OnItemClickListener itemClickListener, ArrayList<String> items, int anchorMode) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.top_popup, null);
		mContext = context;
		this.items = items;
		this.itemClickListener = itemClickListener;
		this.anchorMode = anchorMode;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		initViews();
		setupWindow();
	}

	private void initViews() {
		listView = (ListView) contentView.findViewById(R.id.popup_lv);
		listLayout = (LinearLayout) contentView.findViewById(R.id.popup_layout);
		listView.setOnItemClickListener(itemClickListener);
		// Mode 1: width is a third of the screen with a right margin of three fifths; a 1080 px
		// screen gives width 360 and right margin 648.
		if (anchorMode == 1) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
			layoutParams.width = (int) (screenWidth * 1.0 / 3.0);
			layoutParams.setMargins(0, 0, (int) (screenWidth * 3.0 / 5.0), 0);
			listLayout.setLayoutParams(layoutParams);
		} else if (anchorMode == 2) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
			layoutParams.width = (int) (screenWidth * 1.0 / 3.0);
			// Mode 2 uses a left margin of screenWidth*3/4.5, two thirds; 1080 px gives width 360
			// and left margin 720.
			layoutParams.setMargins((int) (screenWidth * 3.0 / 4.5), 0, 0, 0);
			listLayout.setLayoutParams(layoutParams);
		} else if (anchorMode == 3) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
			layoutParams.width = (int) (screenWidth * 1.0 / 3.0);
			// Mode 3 is mode 1 plus a height of a quarter of the screen, 480 px on a 1920 px tall
			// screen.
			layoutParams.height = (int) (screenHeight * 1.0 / 4.0);
			layoutParams.setMargins(0, 0, (int) (screenWidth * 3.0 / 5.0), 0);
			listLayout.setLayoutParams(layoutParams);
		}
	}

	private void setupWindow()  {
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the window takes input, including the back key, while open.
		setFocusable(true);
		if (anchorMode == 1) {
			setAnimationStyle(R.style.AnimTopLeft);
		} else if (anchorMode == 2) {
			setAnimationStyle(R.style.AnimTopRight);
		}
		// Colour 0 makes the window background fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
		// A touch released outside the list area closes the popup
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int bottom = listLayout.getBottom();
				int left = listLayout.getLeft();
				int right = listLayout.getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only the bottom, left and right edges are checked, so a release above the
					// list but within its width does not dismiss.
					if (y > bottom || x < left || x > right) {
						dismiss();
					}
				}
				// Consumes every touch that reaches the background view.
				return true;
			}
		});
	}

	public void show(View v) {
		// Adapter creation waits for the first show and runs once.
		if (needAdapter) {
			needAdapter = false;
			adapter = new PopupAdapter(mContext, items, anchorMode);
			listView.setAdapter(adapter);
		}
		// Mode 2 drops the match-parent window directly under the anchor; every other mode resizes
		// the window first.
		if (anchorMode == 2) {
			showAsDropDown(v, 0, 0);
		} else {
			Rect frame = new Rect();
			v.getGlobalVisibleRect(frame);
			int w = 0;
			if (anchorMode == 1) {
				// Mode 1 measures width from the anchor's left edge to the right screen edge: an
				// anchor at left 100 on a 1080 px display gives 980.
				w = v.getResources().getDisplayMetrics().widthPixels - frame.left;
			} else {
				// Mode 3 and any other mode measure from the anchor's right edge instead.
				w = v.getResources().getDisplayMetrics().widthPixels - frame.right;
			}
			// Height is the space below the anchor's visible bottom, for example 1920 - 200 =
			// 1720.
			int h = v.getResources().getDisplayMetrics().heightPixels - frame.bottom;
			setWidth(w);
			setHeight(h);
			// Offset 12 px right and 30 px down from the anchor.
			showAsDropDown(v, 12, 30);
		}
	}
}
