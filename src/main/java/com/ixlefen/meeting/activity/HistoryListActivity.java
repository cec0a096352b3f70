/*
 * Lists the user's history entries of the type picked in the toolbar spinner, with the point and
 * cash balances shown above the list. A spinner selection, a pull-to-refresh and a scroll near the
 * end all go through loadHistory, which requests 50 entries at a time. A request with start 0
 * replaces the list, and a larger start appends to it. canLoadMore is cleared while a
 * scroll-triggered page is loading and after a short page, so the end of the list is not requested
 * again. HistoryTypeAdapter themes the spinner's drop-down rows for the toolbar.
 */
package com.ixlefen.meeting.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.adapter.HistoryAdapter;
import com.ixlefen.meeting.data.ReportInfo;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.view.ListDividerDecoration;
import com.ixlefen.v02.R;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Paged point/cash history. historyType holds the selected history type; paging
 * uses the current item count as start.
 */
public class HistoryListActivity extends SecureActivity {

    private MyApplication app;
	private TextView titleView;
	private ProgressBar progressBar;

	SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	private HistoryAdapter historyAdapter;
	private int historyType = 0;
	private boolean canLoadMore = true;
	private ArrayList<ReportInfo> items = new ArrayList<ReportInfo>();

    private void initViews() {
		Toolbar toolBar = findViewById(R.id.toolbar);
		setSupportActionBar(toolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Spinner spinner = findViewById(R.id.spinner);
		// Built with the toolbar's context so the spinner items match the toolbar's theme.
		spinner.setAdapter(new HistoryTypeAdapter(
				toolBar.getContext(),
				getResources().getStringArray(R.array.history_type)));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Position 0 shows the point title and any other position shows the cash title.
				// start 0 replaces whatever list was loaded before.
				titleView.setText(i == 0 ? R.string.history_point : R.string.history_cash);
				loadHistory(i, 0, 50);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		// The initial type comes from app.myInfo.historyType. loadHistory only updates this
		// activity's historyType, not that stored value.
		spinner.setSelection(app.myInfo.historyType, false);

		TextView tv = findViewById(R.id.tvPoint);
		// Formatted for the default locale, so 1234567 shows as "1,234,567" under US grouping.
		tv.setText(NumberFormat.getNumberInstance().format(app.myInfo.point));

		tv = findViewById(R.id.tvCash);
		tv.setText(NumberFormat.getNumberInstance().format(app.myInfo.cash));

		titleView   = findViewById(R.id.tvTitle);
		titleView.setText(R.string.history_point);

		progressBar = findViewById(R.id.pbLoading);

		swipeRefresh = findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeResources(R.color.Blue, R.color.Purple, R.color.Green, R.color.Orange);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads the first page of the type currently shown.
				loadHistory(historyType, 0, 50);
			}
		});

		recyclerView = findViewById(R.id.list);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
		historyAdapter = new HistoryAdapter(items);
		recyclerView.setAdapter(historyAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Only downward scrolls are checked. With 50 items loaded, 10 visible and the
				// first visible at 40, 10 + 40 >= 50, so the next page starts at 50.
				if (dy > 0) {
					visibleItemCount = layoutManager.getChildCount();
					totalItemCount = layoutManager.getItemCount();
					firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
					if (canLoadMore && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
						// Cleared before the request so further onScrolled calls do not send the
						// same page again while it loads.
						canLoadMore = false;
						loadHistory(historyType, totalItemCount, 50);
					}
				}
			}
		});
	}

	/**
	 * Scratch values refreshed on every downward scroll and read only inside onScrolled.
	 */
	int visibleItemCount, totalItemCount, firstVisibleItem;

    /**
     * Records the type so later refreshes and scroll pages use it. start and count are final
     * because the callback reads them.
     */
    private void loadHistory(int type, final int start, final int count) {
        historyType = type;
        progressBar.setVisibility(View.VISIBLE);
        app.net.getHistoryList(this, app.myInfo.userId, historyType, start, count, new Net.NetCallback() {
			@Override
			public void onError(int code, String message) {
				Toast.makeText(HistoryListActivity.this, message, Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
				// Re-enabled so the next scroll retries the failed page.
				canLoadMore = true;
			}

			@Override
			public void onSuccess(Net.NetResponse response) {
				Net.HistoryResponse result = (Net.HistoryResponse) response;

				// A start of 0 means a fresh load, so old rows are dropped. Any other start
				// appends.
				if (start == 0) {
					items.clear();
				}
				items.addAll(result.items);
				historyAdapter.notifyDataSetChanged();

				// A full page means more entries may exist. A short one, such as 23 of 50, stops
				// scroll paging until a later full page turns it back on.
				if (result.items.size() >= count) {
					canLoadMore = true;
				} else {
					canLoadMore = false;
				}
				progressBar.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
			}
		});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);

		app = (MyApplication) getApplicationContext();
		onReady();
        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
    }

	/**
	 * The closed spinner uses the ArrayAdapter's default row. Drop-down rows are inflated through
	 * the helper so they follow whatever theme the spinner passes to setDropDownViewTheme.
	 */
	private static class HistoryTypeAdapter extends ArrayAdapter<String> implements ThemedSpinnerAdapter {
		private final ThemedSpinnerAdapter.Helper themeHelper;

		public HistoryTypeAdapter(Context context, String[] datas) {
			super(context, android.R.layout.simple_list_item_1, datas);
			themeHelper = new ThemedSpinnerAdapter.Helper(context);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as is, and a new row is inflated only when none is offered.
			if (view == null) {
				LayoutInflater inflater = themeHelper.getDropDownViewInflater();
				view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			}

			TextView textView = view.findViewById(android.R.id.text1);
			textView.setText(getItem(position));

			return view;
		}

		@Override
		public Resources.Theme getDropDownViewTheme() {
			return themeHelper.getDropDownViewTheme();
		}

		@Override
		public void setDropDownViewTheme(Resources.Theme theme) {
			themeHelper.setDropDownViewTheme(theme);
		}
	}
}
