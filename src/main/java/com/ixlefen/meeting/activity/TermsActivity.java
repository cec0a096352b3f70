package com.ixlefen.meeting.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.meeting.net.Net;
import com.ixlefen.v02.R;

/**
 * Shows the terms documents in a WebView, chosen from a toolbar spinner.
 */
public class TermsActivity extends SecureActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		
		Toolbar myToolbar = findViewById(R.id.toolbar);
		this.setSupportActionBar(myToolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		Spinner spinner = findViewById(R.id.spinner);
		spinner.setAdapter(new TermsDropdownAdapter(
			myToolbar.getContext(),
			getResources().getStringArray(R.array.temrs_type))
		);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Replaces the fragment on every selection, so only one terms page is held in the
				// container.
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, TermsSectionFragment.newInstance(position)).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}
	
	public static class TermsSectionFragment extends Fragment {
		private int sectionNumber;
		public static TermsSectionFragment newInstance(int sectionNumber) {
			TermsSectionFragment fragment = new TermsSectionFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (getArguments() != null) {
				// Without arguments, sectionNumber stays 0 and the first document is shown.
				sectionNumber = getArguments().getInt("section_number");
			}
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_terms, container, false);
			
			// The order must match the R.array.temrs_type spinner entries, because the position
			// indexes this array directly; a position past 3 would throw.
			String[] terms =
				{
					Net.adminUrl + "asset/doc/usage_agreement_" + getString(R.string.server_lang) + ".html",
					Net.adminUrl + "asset/doc/privacy_policy_" + getString(R.string.server_lang) + ".html",
					Net.adminUrl + "asset/doc/locationservice_agreement_" + getString(R.string.server_lang) + ".html",
					Net.adminUrl + "asset/doc/operator_access_right_100_" + getString(R.string.server_lang) + ".html"
				}
			;

			WebView view = rootView.findViewById(R.id.webview);
			view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			view.loadUrl(terms[sectionNumber]);
			view.setBackgroundColor(Color.TRANSPARENT);
			
			return rootView;
		}
	}
	
	private static class TermsDropdownAdapter extends ArrayAdapter<java.lang.String> implements ThemedSpinnerAdapter {
		private final ThemedSpinnerAdapter.Helper themeWrapper;

		public TermsDropdownAdapter(Context context, String[] items) {
			// Uses the toolbar context so the dropdown can take the toolbar's theme through the
			// helper.
			super(context, android.R.layout.simple_list_item_1, items);
			themeWrapper = new ThemedSpinnerAdapter.Helper(context);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = themeWrapper.getDropDownViewInflater();
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			final TextView textView = convertView
					.findViewById(android.R.id.text1);
			textView.setText(getItem(position));

			return convertView;
		}

		@Override
		public Resources.Theme getDropDownViewTheme() {
			return themeWrapper.getDropDownViewTheme();
		}

		@Override
		public void setDropDownViewTheme(Resources.Theme theme) {
			themeWrapper.setDropDownViewTheme(theme);
		}
	}
}
