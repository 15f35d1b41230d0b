/*
 * Holds one inflated row view together with a cache of its child views looked up by id, so list
 * adapters can reuse rows without repeated findViewById calls. The holder is stored as the row
 * view's tag. get either inflates a new row or recovers the holder from a recycled view. The
 * setter methods then fill child views by id, silently skip ids the layout lacks, and return the
 * holder for chaining. The stored position drives the padding helpers, which vary padding for the
 * first or last row.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.YkxApplication;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.ScreenInfo;

/**
 * 通用的ViewHolder
 */
@NBSInstrumented
public class ViewHolder {

	private Context context;
	/**
	 * Child views keyed by view id, filled lazily by getView; entries belong to this holder's
	 * convertView only.
	 */
	private final SparseArray<View> views;
	private int layoutId;
	private View convertView;
	private int position;

	public ViewHolder(Context context, LayoutInflater inflater, ViewGroup parent, int layoutId, int position) {
		this.context = context;
		this.views = new SparseArray<View>();
		this.layoutId = layoutId;
		this.position = position;
		// Inflated with attachToRoot false so the parent's layout params apply while the list
		// itself adds the row to the parent.
		this.convertView = inflater.inflate(layoutId, parent, false);
		// The tag links the view back to this holder, which is what get reads when the view comes
		// back as a convertView.
		convertView.setTag(this);
	}

	/**
	 * 获取ViewHolder
	 */
	public static ViewHolder get(Context context, LayoutInflater inflater, View convertView, ViewGroup parent, int layoutId, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(context, inflater, parent, layoutId, position);
		} else {
			// Any recycled view passed here must carry a ViewHolder tag, since the tag is cast
			// without a check.
			holder = (ViewHolder)convertView.getTag();
			// Different layout ids mean the recycled row has the wrong structure, for example a
			// group row offered for a child slot, so a new row is inflated and the old view is not
			// used.
			if (holder.getLayoutId() != layoutId) {
				holder = new ViewHolder(context, inflater, parent, layoutId, position);
			} else {
				// Only the position is refreshed on reuse; cached child views keep their previous
				// text, colours and visibility, so callers must reset every property they vary.
				holder.position = position;
			}
		}
		return holder;
	}

	public int getLayoutId() {
		return layoutId;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		// A missing id stores null, which reads back as null, so the next call runs findViewById
		// again rather than remembering the miss.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T)view;
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * Null becomes an empty string and surrounding whitespace is trimmed.
	 */
	public ViewHolder setText(int viewId, String value) {
		TextView view = getView(viewId);
		if (view != null) {
			view.setText(StringUtils.trimToEmpty(value));
		}
		return this;
	}

	public ViewHolder append(int viewId, String value) {
		TextView view = getView(viewId);
		if (view != null) {
			view.append(StringUtils.trimToEmpty(value));
		}
		return this;
	}

	public ViewHolder setTextColor(int viewId, int textColor) {
		TextView view = getView(viewId);
		if (view != null) {
			view.setTextColor(textColor);
		}
		return this;
	}
	/**
	 * Unlike setTextColor, the argument is a colour resource id, resolved through the application
	 * context rather than the holder's context.
	 */
	public ViewHolder newSetTextColor(int viewId,int textColor){
		TextView view = getView(viewId);
		if(view != null){
			view.setTextColor(YkxApplication.getContext().getResources().getColor(textColor));
		}
		return this;
	}

	public ViewHolder setDate(int viewId, Date value) {
		TextView view = getView(viewId);
		if (view != null) {
			view.setText(DateFormatUtils.format(value));
		}
		return this;
	}

	public ViewHolder setText(int viewId, Object value) {
		TextView view = getView(viewId);
		if (view != null) {
			// Spannable builder text is set as-is to keep its styling, and any other value is
			// converted with ObjectUtils.toString.
			if(value instanceof SpannableStringBuilder) {
				SpannableStringBuilder ssb = (SpannableStringBuilder)value;
				view.setText(ssb);
			} else {
				view.setText(ObjectUtils.toString(value));
			}
		}
		return this;
	}

	/**
	 * 格式显示数字
	 */
	public ViewHolder setText(int viewId, BigDecimal value) {
		TextView view = getView(viewId);
		if (view != null) {
			view.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(value));
		}
		return this;
	}

	/**
	 * 格式显示价格
	 */
	public ViewHolder setPrice(int viewId, BigDecimal value) {
		TextView view = getView(viewId);
		if (view != null) {
			view.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(value, FieldLengthLimit.UNIT_PRICE_SCALE));
		}
		return this;
	}

	/**
	 * 格式显示数量
	 */
	public ViewHolder setNumber(int viewId, BigDecimal value) {
		TextView view = getView(viewId);
		if (view != null) {
			view.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(value));
		}
		return this;
	}

	/**
	 * 格式显示价格/unit
	 */
	public ViewHolder setPrice(int viewId, BigDecimal value, String unit) {
		TextView view = getView(viewId);
		if (view != null) {
			// The unit is appended with a slash only when it is non-empty, for example unit box
			// gives the formatted price followed by /box.
			String unitText = StringUtils.isNotEmpty(unit) ? "/" + unit : "";
			view.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(value, FieldLengthLimit.UNIT_PRICE_SCALE) + unitText);
		}
		return this;
	}

	/**
	 * 格式显示数字
	 */
	public ViewHolder setText(int viewId, Double value) {
		TextView view = getView(viewId);
		if (view != null) {
			view.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(value));
		}
		return this;
	}

	public ViewHolder setText(int viewId, int value) {
		TextView view = getView(viewId);
		if (view != null) {
			// Zero clears the text; any other value goes to TextView.setText(int), which treats it
			// as a string resource id, not a number to print.
			if (value == 0) {
				view.setText("");
			} else {
				view.setText(value);
			}
		}
		return this;
	}

	public ViewHolder setImageResource(int viewId, int iconId) {
		ImageView imageView = getView(viewId);
		if (imageView != null) {
			imageView.setImageResource(iconId);
		}
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView imageView = getView(viewId);
		// A null bitmap leaves whatever image the view already shows.
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		return this;
	}

	/**
	 * 加载图片
	 *
	 * @param storagePath
	 *            storage上的路径
	 */
	public ViewHolder setImageUri(int viewId, String uri, String storagePath) {
		ImageView view = getView(viewId);
		if (view != null) {
			ImageLoaderUtils.loadImage(view, uri, storagePath);
		}
		return this;
	}

	public ViewHolder setImageUrl(int viewId, String url, String storagePath) {
		ImageView view = getView(viewId);
		if (view != null) {
			ImageLoaderUtils.loadImage(view, url, storagePath);
		}
		return this;
	}

	public ViewHolder setImagePath(int viewId, String imagePath) {
		// Decoding runs on the calling thread, and a null decode result leaves the current image
		// unchanged through setImageBitmap.
		setImageBitmap(viewId, NBSBitmapFactoryInstrumentation.decodeFile(imagePath));
		return this;
	}

	public ViewHolder setVisibility(int viewId, int visibility) {
		View view = getView(viewId);
		if (view != null) {
			view.setVisibility(visibility);
		}
		return this;
	}

	public ViewHolder setClick(int viewId, View.OnClickListener listener) {
		View view = getView(viewId);
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return this;
	}

	public ViewHolder setBackground(int viewId, int background) {
		View view = getView(viewId);
		if (view != null) {
			view.setBackgroundResource(background);
		}
		return this;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Only the last row gets bottom padding; for example, padding 8 with size 5 gives position 4
	 * padding on all four sides and positions 0 to 3 a bottom of zero. The dp value is converted
	 * through ScreenInfo.dpCpx.
	 */
	public void setPadding(int padding, int size) {
		int dpc = ScreenInfo.dpCpx(padding);
		if (position == (size - 1)) {
			convertView.setPadding(dpc, dpc, dpc, dpc);
		} else {
			convertView.setPadding(dpc, dpc, dpc, 0);
		}
	}
	/**
	 * The first row gets full top padding and half bottom padding, and every later row, including
	 * the last, gets half top and half bottom. The half is integer division before conversion, so
	 * padding 5 gives 2 for the half sides.
	 */
	public void setPaddingRC(int padding, int size) {
		int up = ScreenInfo.dpCpx(padding);
		int dp = ScreenInfo.dpCpx(padding/2);
		if (position == 0) {
			convertView.setPadding(up, up, up, dp);
		} else if ((size - 1) == position) {
			convertView.setPadding(up, dp, up, dp);
		}else{
			convertView.setPadding(up, dp, up, dp);
		}
	}
}
