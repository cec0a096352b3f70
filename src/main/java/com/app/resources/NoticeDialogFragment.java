/*
 * Fetches notices from a remote endpoint and shows them in a full-screen paged dialog, one page
 * per notice, with dot indicators, previous and next buttons, a close button and a button that
 * hides the dialog for 24 hours. showIfNeeded posts the app id and notice class. For each
 * non-empty "auto" or "manual" array in a successful reply it calls showDialog, which checks the
 * stored suppression time unless forced. The notices array is held both in a field and as a JSON
 * string in the arguments, so onCreate can rebuild it after the system recreates the fragment.
 * initViews wires up the pager adapter, which builds one NoticeItemFragment per array entry, and
 * then sets up the indicators.
 */
package com.app.resources;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDialogFragment extends DialogFragment implements View.OnClickListener {
	private AppCompatActivity activity = null;
	private JSONArray notices = null;
	NoticePagerAdapter adapter;
	ViewPager viewPager;

	LinearLayout indicatorLayout;
	ImageButton nextButton;
	ImageButton previousButton;
	ImageView[] dots;

	/**
	 * Non-forced variant, so a suppression stored by the "don't show today" button is respected.
	 */
	public static void showIfNeeded(AppCompatActivity activity, int appId, int noticeClass) {
		showIfNeeded(activity, appId, noticeClass, false);
	}

	public static void showIfNeeded(final AppCompatActivity activity, int appId, int noticeClass, boolean forced) {
		// Initialises the utility library so the SPUtils calls in showDialog and onClick have a
		// context to work with.
		Utils.init((Application) activity.getApplicationContext());

		AsyncHttpClient httpClient = new AsyncHttpClient();

		// Get network proxy if needed
		if (System.getProperty("http.proxyHost") != null
			&& !System.getProperty("http.proxyHost").isEmpty()) {
			httpClient.setProxy(System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("http.proxyPort")));
		}

		// The base URL falls back to a default when the notice.url property is absent; the adapter
		// prefixes the same base to each image path.
		String url = System.getProperty("notice.url", "http://notice.example/") + "api/notice/getNotices";
		RequestParams params = new RequestParams();
		params.put("category", appId);
		params.put("class", noticeClass);

		httpClient.post(url, params, new NoticeCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A non-zero result_code is an error reported by the server: its message is
					// toasted and no dialog opens.
					int result_code = response.getInt("result_code");

					if (result_code != 0) {
						String result_msg = response.getString("result_msg");
						Toast.makeText(activity, result_msg, Toast.LENGTH_SHORT).show();
					} else {
						// Each of "auto" and "manual" that is present and non-empty opens its own
						// dialog, so a reply holding both arrays can show two dialogs.
						JSONObject result_data = (JSONObject) response.get("result_data");
						if (result_data.has("auto")) {
							JSONArray array = result_data.getJSONArray("auto");
							if (array.length()  > 0)
								showDialog(activity, array, forced);
						}

						if (result_data.has("manual")) {
							JSONArray array = result_data.getJSONArray("manual");
							if (array.length() > 0)
								showDialog(activity, array, forced);
						}
					}
				} catch (JSONException e) {
					// Reached when a required key is missing or has the wrong type, for example a
					// reply without result_code.
					Toast.makeText(activity, AppResources.StringRes.msg_jsonparse_error, Toast.LENGTH_SHORT).show();
				}
			}

			// HTTP and network failures are ignored, so the user sees nothing.
			@Override
			public void onFailure(int statusCode, Header[] headers,
			                      String responseString, Throwable throwable) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
			                      Throwable throwable, JSONObject errorResponse) {
			}
		});
	}


	/**
	 * Needs notices to be set already, by showDialog or onCreate, because the adapter and
	 * setupIndicators read its length.
	 */
	private void initViews(View rootView) {
		indicatorLayout = rootView.findViewById(AppResources.IdRes.llIndicator1);

		previousButton = rootView.findViewById(AppResources.IdRes.btPrevious1);
		previousButton.setOnClickListener(this);
		nextButton = rootView.findViewById(AppResources.IdRes.btNext1);
		nextButton.setOnClickListener(this);

		rootView.findViewById(AppResources.IdRes.btDontShowToday1).setOnClickListener(this);
		rootView.findViewById(AppResources.IdRes.btClose1).setOnClickListener(this);

		adapter = new NoticePagerAdapter(getChildFragmentManager());

		viewPager = rootView.findViewById(AppResources.IdRes.container1);
		viewPager.setAdapter(adapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// With 3 notices, page 0 hides previous, page 2 hides next, and page 1 shows both;
				// only the dot at the selected position gets the selected drawable.
				previousButton.setVisibility((position== 0) ? View.GONE : View.VISIBLE);
				nextButton.setVisibility((position == adapter.getCount() - 1) ? View.GONE : View.VISIBLE);
				for(int i = 0; i < adapter.getCount(); i++){
					dots[i].setImageDrawable(
							getResources().getDrawable(
									(i == position ? AppResources.DrawableRes.selecteditem_dot : AppResources.DrawableRes.nonselecteditem_dot)
							)
					);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		setupIndicators();
	}

	/**
	 * Static so the HTTP callback can build the fragment; forced skips the suppression check
	 * entirely.
	 */
	private static void showDialog(AppCompatActivity activity, JSONArray notices, boolean forced) {
		// check time value which to expire.
		if(!forced) {
			SPUtils spUtils = SPUtils.getInstance("matenotice");
			long long_day_after = spUtils.getLong("day_after");
			Calendar calendar = Calendar.getInstance();
			// day_after is written by the "don't show today" button; while that time lies in the
			// future, the dialog is skipped.
			if (long_day_after > calendar.getTimeInMillis()) {
				return;
			}
		}

		NoticeDialogFragment dialog = new NoticeDialogFragment();
		dialog.activity = activity;
		dialog.notices = notices;
		Bundle args = new Bundle();
		// The fields assigned above are lost if the system recreates the fragment, but this JSON
		// string in the arguments survives.
		args.putString("notices", notices.toString());
		dialog.setArguments(args);
		dialog.setStyle(STYLE_NORMAL, android.R.style.Theme);

		try {
			// show commits a fragment transaction, which can throw, for instance after the
			// activity has saved its state; the exception is logged and the notice is dropped.
			dialog.show(activity.getSupportFragmentManager(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one dot per notice with 4-pixel side margins and marks the first as selected, because
	 * the pager opens at page 0. With a single notice, the next button and the indicator row are
	 * hidden.
	 */
	private void setupIndicators() {
		int indicatorCount = adapter.getCount();

		dots = new ImageView[indicatorCount];

		for(int i = 0; i < indicatorCount; i++){
			dots[i] = new ImageView(activity);
			dots[i].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.nonselecteditem_dot));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			params.setMargins(4, 0, 4, 0);

			indicatorLayout.addView(dots[i], params);
		}

		dots[0].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.selecteditem_dot));
		previousButton.setVisibility(View.GONE);
		nextButton.setVisibility((notices.length() > 1 ? View.VISIBLE : View.GONE));
		indicatorLayout.setVisibility((notices.length() > 1 ? View.VISIBLE : View.GONE));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Previous and next return early at the ends, so the pager index stays within 0 to
		// count-1.
		if (id == AppResources.IdRes.btPrevious1) {
			if (viewPager.getCurrentItem() == 0) return;
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
		} else if (id == AppResources.IdRes.btNext1) {
			if (viewPager.getCurrentItem() == adapter.getCount() - 1) return;
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		} else if (id == AppResources.IdRes.btClose1) {
			dismiss();
		} else if (id == AppResources.IdRes.btDontShowToday1) {
			Calendar calendar = Calendar.getInstance();
			// 24*60*60*1000 is 86,400,000 ms, so the suppression lasts exactly 24 hours from the
			// tap, not until midnight.
			long next_day = calendar.getTimeInMillis() + 24*60*60*1000;

			SPUtils spUtils = SPUtils.getInstance("matenotice");
			spUtils.put("day_after", next_day);
			dismiss();
		} else return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that the system recreated has its notices only in the arguments.
		if (notices != null) return;
		// The activity assigned in showDialog is lost on recreation, so it is taken from the host
		// here; if parsing fails, notices stays null.
		activity = (AppCompatActivity) getActivity();
		try {
			notices = new JSONArray(getArguments().getString("notices"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// To make dialog fragment without title bar.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Each page's content lives in child fragments that the adapter creates through the child
		// fragment manager.
		View rootView = inflater.inflate(AppResources.LayoutRes.fragment_notice1, container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog == null) return;

		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

		// To set dialog to max.
		params.horizontalMargin = 0;
		// Width and height are set to fill the parent so the dialog covers the screen.
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;

		// A ColorDrawable with color 0 is fully transparent, so only the inflated layout draws
		// anything.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * Returning false keeps asynchronous mode, in which the library posts the callbacks to the
	 * looper of the thread that made the request, so the toasts and dialog code run there.
	 */
	public static abstract class NoticeCallback extends JsonHttpResponseHandler {
		@Override
		public boolean getUseSynchronousMode() {
			return false;
		}
	}

	/**
	 * Non-static inner class, so its page count and pages follow the enclosing fragment's notices
	 * array.
	 */
	public class NoticePagerAdapter extends FragmentStatePagerAdapter {
		public NoticePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			try {
				JSONObject note = notices.getJSONObject(position);
				String image_url = note.optString("image_url");
				String text = note.optString("text");
				String link_url = note.optString("link_url");

				NoticeItemFragment fragment = new NoticeItemFragment();
				// image_url is a path relative to the request base; optString gives empty strings
				// for missing keys, so a notice without an image loads just the base URL.
				fragment.setContent(System.getProperty("notice.url", "http://notice.example/") + image_url, text, link_url);

				return fragment;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public int getCount() {
			return notices.length();
		}
	}
}
