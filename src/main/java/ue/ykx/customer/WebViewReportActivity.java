/*
 * An Android screen that shows a web-based report in a WebView and lets the user narrow it to a
 * date range. The intent supplies a title resource id and a page URL, and the page is loaded with
 * a bearer token header when one is available. The user picks a range in a dialog, either with
 * custom start and end dates or with today, month, season or year buttons. backTime then updates
 * the header labels and calls the page's JavaScript findByDate function. The page can also ask,
 * through a JavaScript bridge, to reload all data with findByDate(0,0).
 */
package ue.ykx.customer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class WebViewReportActivity extends BaseActivity implements View.OnClickListener{
    private WebView reportWebView;

	private ImageView backButton;

	private LinearLayout screenDateLayout;

	private TextView startTimeView;

	private TextView endTimeView;

	private TextView toTimeView;

    private Dialog dialog = null;

    private TextView diaStartTime = null;

    private TextView diaEndTime = null;

    private Button diaDoneButton = null;

    private Button diaTodayButton = null;

    private Button diaMonthButton = null;

    private Button diaSeasonButton = null;

    private Button diaYearButton = null;

	/**
	 * Start of the last range applied through backTime, in epoch milliseconds; -1 means no range
	 * has been applied yet, so the dialog opens with the default range.
	 */
	private long mStartTime   = -1;

	/**
	 * End of the last applied range in epoch milliseconds, paired with mStartTime and also -1
	 * until a range is applied.
	 */
	private long endTime = -1;
	private String url = "";

	/**
	 * String resource id used as the screen title; 0 means the intent carried no title.
	 */
	private int title = 0;

	/**
	 * Extra HTTP headers for the first page load; filled by initAuthHeader before loadPage calls
	 * loadUrl.
	 */
	private Map<String,String> headers = new HashMap<String, String>();

	private TextView overrideTipView;

	private LoadErrorViewManager loadErrorViewManager;

	/**
	 * Reads the title id and URL from the launching intent, then builds the views and starts the
	 * load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_report);

		Intent intent = getIntent();
		title = intent.getIntExtra("title",0);
		url = intent.getStringExtra("url");

		setTitle(title);

		showBackKey();

		loadPage();
	}

	/**
	 * Order matters: initDateViews assigns overrideTipView, which the WebView client's callbacks
	 * use, and the auth header must be in the map before loadUrl sends it.
	 */
	private void loadPage() {
		initBackButton();

		initDateViews();

		initWebView();

		initAuthHeader();

		reportWebView.loadUrl(url, headers);
	}

	/**
	 * Sets up the WebView, its load-error overlay and a client that drives the loading indicator,
	 * error retry and link routing.
	 */
	private void initWebView() {
		reportWebView = (WebView)findViewById(R.id.wv_report_page);
		loadErrorViewManager = new LoadErrorViewManager(this,reportWebView);
		WebSettings mWebSettings = reportWebView.getSettings();
		mWebSettings.setUserAgentString(HttpUtils.getUserAgent(this.getApplication()));
		// JavaScript is needed both for the injected findByDate calls and for the getDataByDate
		// bridge registered next.
		mWebSettings.setJavaScriptEnabled(true);

		//Android JS TO java 的接口
		reportWebView.addJavascriptInterface(new GetDataByDate(), "getDataByDate");

		reportWebView.setWebViewClient(new NBSWebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Stops the failed load and blanks the page so the error overlay replaces the
				// broken content.
				view.stopLoading();//停止加载
				view.clearView();//清除内容
				loadErrorViewManager.show(getString(R.string.network_req_error), new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// On retry the override tip is shown; onPageFinished hides it again once
						// the reload completes.
						overrideTipView.setVisibility(View.VISIBLE);
						reportWebView.reload();
					}
				});
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 与本页同一主机的页面在WebView中打开，其他链接交给浏览器，不让外站调用getDataByDate
				if (Uri.parse(WebViewReportActivity.this.url).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
					// Same-host links are loaded with the plain URL; only the first load in
					// loadPage passes the headers map.
					view.loadUrl(url);
				} else {
					try {
						// If no app can handle the link, the exception is swallowed and nothing
						// opens.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// 没有可处理该链接的应用
					}
				}
				// Returning true in both branches means this method handles every navigation
				// itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The loading indicator shown here stays up until onPageFinished dismisses it.
				showLoading(R.string.common_loading);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				overrideTipView.setVisibility(View.GONE);
				dismissLoading();
				super.onPageFinished(view, url);
			}
		});

	}

	private void initDateViews(){
		screenDateLayout = (LinearLayout)findViewById(R.id.layout_screen_date);
		screenDateLayout.setOnClickListener(this);

		startTimeView = (TextView)findViewById(R.id.tv_start_time);
		endTimeView = (TextView)findViewById(R.id.tv_end_time);
		toTimeView = (TextView)findViewById(R.id.tv_to_time);
		// Default labels run from the first second of this month to the last second of today, the
		// same range the dialog uses when mStartTime is -1.
		startTimeView.setText(DateFormatUtils.format(DateUtils.getFirstSecondOfThisMonth(), DateFormatUtils.yyMMdd));
		endTimeView.setText(DateFormatUtils.format(DateUtils.getLastSecondOfToday(), DateFormatUtils.yyMMdd));
		toTimeView.setText(R.string.to_time);

		overrideTipView = (TextView)findViewById(R.id.tv_override);

		//标题为空或为销售收款统计时,不显示时间筛选框
		if(title != 0 && title != R.string.sale_collect){
			// Otherwise the date bar keeps the visibility set in the layout.
			screenDateLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initBackButton(){
		backButton = (ImageView)findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:{
                // The back icon first steps back through the page's own history and closes the
                // screen only when there is none.
                if(canGoBack()){
                    reportWebView.goBack();
                }else{
                    finish();
                }
				break;
			}
            case R.id.layout_screen_date:{
                showDateDialog();
                break;
            }
            case R.id.tv_dia_start_time:{
                // Each date TextView keeps its epoch milliseconds as a Long tag, read back through
                // toString and parseLong; the picker opens on the current tag value.
                DialogUtils.dateDialog(this, Long.parseLong(diaStartTime.getTag().toString()), new DialogUtils.IDatePickerLinster() {
                    @Override
                    public void onClick(Date date) {
                        // The start is snapped to the first second of the chosen day, and the end
                        // to its last second, so a one-day range covers the whole day.
                        diaStartTime.setTag(DateUtils.getFirstSecondOfTheDay(date).getTime());
                        diaStartTime.setText(DateFormatUtils.format(date));

                        // A start later than the end is still stored, with only a warning; the
                        // Done button then refuses to apply it.
                        if (Long.parseLong(diaStartTime.getTag().toString()) > Long.parseLong(diaEndTime.getTag().toString())) {
                            ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                        }
                    }
                });
                break;
            }
            case R.id.tv_dia_end_time: {
                DialogUtils.dateDialog(this, Long.parseLong(diaEndTime.getTag().toString()), new DialogUtils.IDatePickerLinster() {
                    @Override
                    public void onClick(Date date) {
                        diaEndTime.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        diaEndTime.setText(DateFormatUtils.format(date));

                        if (Long.parseLong(diaStartTime.getTag().toString()) > Long.parseLong(diaEndTime.getTag().toString())) {
                            ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                        }
                    }
                });
                break;
            }
            case R.id.btn_dia_done:{
                // For example, start 1 March and end 28 February compares start greater than end,
                // so a toast is shown and the dialog stays open.
                long start = Long.parseLong(diaStartTime.getTag().toString());
                long end = Long.parseLong(diaEndTime.getTag().toString());
                Log.i("test", "start " + start + " end " + end);
                if (start > end) {
                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                    break;
                }

                backTime(start, end);
                break;
            }
            case R.id.btn_dia_today:{
                // Preset buttons skip the Done check because each preset's start always precedes
                // its end.
                Date start = DateUtils.getFirstSecondOfToday();
                Date end = DateUtils.getLastSecondOfToday();
                backTime(start.getTime(), end.getTime());
                break;
            }
            case R.id.btn_dia_month:{
                Date start = DateUtils.getFirstSecondOfThisMonth();
                Date end = DateUtils.getLastSecondOfThisMonth();
                backTime(start.getTime(), end.getTime());
                break;
            }
            case R.id.btn_dia_season:{
                Date start = DateUtils.getFirstSecondOfThisSeason();
                Date end = DateUtils.getLastSecondOfThisSeason();
                backTime(start.getTime(), end.getTime());
                break;
            }
            case R.id.btn_dia_year:{
                Date start = DateUtils.getFirstSecondOfThisYear();
                Date end = DateUtils.getLastSecondOfThisYear();
                backTime(start.getTime(), end.getTime());
                break;
            }
		}
	}

    private boolean canGoBack() {
		return reportWebView.canGoBack();
    }

    private void showDateDialog() {
        dialog = new Dialog(WebViewReportActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filtrate_date);

        diaStartTime = (TextView) dialog.findViewById(R.id.tv_dia_start_time);
        diaStartTime.setOnClickListener(WebViewReportActivity.this);
        diaEndTime = (TextView) dialog.findViewById(R.id.tv_dia_end_time);
        diaEndTime.setOnClickListener(WebViewReportActivity.this);
        diaDoneButton = (Button) dialog.findViewById(R.id.btn_dia_done);
        diaDoneButton.setOnClickListener(WebViewReportActivity.this);
        diaTodayButton = (Button) dialog.findViewById(R.id.btn_dia_today);
        diaTodayButton.setOnClickListener(WebViewReportActivity.this);
        diaMonthButton = (Button) dialog.findViewById(R.id.btn_dia_month);
        diaMonthButton.setOnClickListener(WebViewReportActivity.this);
        diaSeasonButton = (Button) dialog.findViewById(R.id.btn_dia_season);
        diaSeasonButton.setOnClickListener(WebViewReportActivity.this);
        diaYearButton = (Button) dialog.findViewById(R.id.btn_dia_year);
        diaYearButton.setOnClickListener(WebViewReportActivity.this);

        // Prefills the dialog with the last applied range, or with the default range before any
        // has been applied.
        if (mStartTime == -1) {
            Date start = DateUtils.getFirstSecondOfThisMonth();
            Date end = DateUtils.getLastSecondOfToday();
            diaStartTime.setText(DateFormatUtils.format(start));
            diaEndTime.setText(DateFormatUtils.format(end));
            diaStartTime.setTag(start.getTime());
            diaEndTime.setTag(end.getTime());
        } else {
            diaStartTime.setText(DateFormatUtils.format(mStartTime));
            diaEndTime.setText(DateFormatUtils.format(endTime));
            diaStartTime.setTag(mStartTime);
            diaEndTime.setTag(endTime);
        }


        dialog.show();
    }

    /**
     * Applies a range to the labels and the page and closes the dialog; dialog must already have
     * been created by showDateDialog.
     */
    public void backTime(long startTime, long endTime) {

		// A zero in either bound means no date filter: the labels are cleared and the page is
		// asked for all data.
		if (startTime == 0 || endTime == 0) {
			startTimeView.setText("");
			endTimeView.setText("");
			toTimeView.setText(R.string.all);
			reportWebView.loadUrl("javascript: findByDate(0,0)");
        }else{
            startTimeView.setText(DateFormatUtils.format(startTime, DateFormatUtils.yyMMdd));
            endTimeView.setText(DateFormatUtils.format(endTime, DateFormatUtils.yyMMdd));
            // Only a real range is stored, so clearing to all leaves the previous range to prefill
            // the next dialog.
            mStartTime = startTime;
            this.endTime = endTime;
			toTimeView.setText(R.string.to_time);
			// Passes both bounds to findByDate as quoted millisecond strings, for example
			// findByDate("1700000000000","1700086399999").
			reportWebView.loadUrl("javascript: findByDate(\""+ startTime +"\",\""+endTime+"\")");
        }

        dialog.dismiss();
    }

	private void initAuthHeader(){
		String token = PrincipalUtils.getAccessToken(this);
		// With no token, no Authorization header is sent at all.
		if(token!=null){
			headers.put("Authorization", "Bearer "+token);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the back icon: page history first, then
		// the default behaviour.
		if(keyCode == KeyEvent.KEYCODE_BACK && canGoBack()){
			reportWebView.goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Object exposed to page scripts as getDataByDate; getDate asks the page to reload with no
	 * date filter but leaves the native date labels unchanged.
	 */
	class GetDataByDate {
		@JavascriptInterface
		public void getDate(){

			// JavascriptInterface methods run off the UI thread, so the WebView call is posted to
			// its own thread.
			reportWebView.post(new Runnable() {
				@Override
				public void run() {
					reportWebView.loadUrl("javascript: findByDate(0,0)");
				}
			});
		}
	}
}
