/*
 * Shows tabbed lists of waiting users with a country filter. onCreateView sets up the toolbar, a
 * ViewPager whose NeighbourPagerAdapter makes one WaitingContentFragment per tab title, the tabs,
 * a button that starts a random search, and a country spinner. The chosen code lives in
 * selectedCountryCode: new pages are created with it, and each page change or country selection
 * pushes it to the pager's current primary fragment. The starting tab depends on the user's sex
 * field.
 */
package com.ixlefen.meeting.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.CountryArrayAdapter;
import com.ixlefen.v02.R;

import java.util.ArrayList;
import java.util.Arrays;

public class WaitingFragment extends Fragment {
	@BindView(R.id.spCountries)
	Spinner mSpCountries;
	/**
	 * Empty for the first spinner entry; otherwise one entry of country_code.
	 */
	String selectedCountryCode = "";
	private ViewPager viewPager;
	NeighbourPagerAdapter pagerAdapter;
	MainActivity activity;
	MyApplication app;

	public class NeighbourPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Read when the adapter is created, so activity must already be set; onCreateView assigns
		 * it before constructing the adapter.
		 */
		String tabTitles[] = activity.getResources().getStringArray(R.array.neighbour_tab);
		/**
		 * The page most recently made primary by the ViewPager; null until the first
		 * setPrimaryItem call.
		 */
		WaitingContentFragment primaryFragment;

		public NeighbourPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Tab positions are shifted by one: tab 0 creates content with -1, tab 1 with 0, and
			// so on.
			return WaitingContentFragment.newInstance(position-1, selectedCountryCode);
		}

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      // Cached so that page changes and country selections can reach the visible page.
      primaryFragment = (WaitingContentFragment)object;
      super.setPrimaryItem(container, position, object);
    }

    public WaitingContentFragment getPrimaryFragment() {
			return primaryFragment;
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past the title array get no title.
			if (position < tabTitles.length)
				return tabTitles[position];
			else
				return null;
		}
	}

	@OnClick
	void onClose() {
		activity.popBackStack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_waiting, container, false);
		ButterKnife.bind(this, v);
		app = (MyApplication)getContext().getApplicationContext();
		activity = (MainActivity)getActivity();

		Toolbar toolbar = v.findViewById(R.id.toolbar);
		activity.setupActionBar(toolbar, false);

		// Uses the child fragment manager, so tab fragments belong to this fragment and go with it.
		pagerAdapter = new NeighbourPagerAdapter(getChildFragmentManager());
		viewPager = v.findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				if (pagerAdapter.getPrimaryFragment() != null) {
					pagerAdapter.getPrimaryFragment().setCountryCode(selectedCountryCode);
				}
			}
		});

		TabLayout tabLayout = v.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		FloatingActionButton fab = v.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.startRandomSearch(-1);
			}
		});

		// A sex value of 0 opens tab 2; any other value opens tab 1.
		viewPager.setCurrentItem(app.myInfo.sex == 0 ? 2 : 1);

		String[] names = getContext().getResources().getStringArray(R.array.country_name);
		ArrayList<String> countryNames = new ArrayList<String>(Arrays.asList(names));
		// Inserting the worldwide entry at index 0 shifts the names by one relative to
		// country_code, hence codes[i-1] below.
		countryNames.add(0, getString(R.string.world_wide));
		mSpCountries.setAdapter(new CountryArrayAdapter(
        getContext(), R.layout.item_country_spinner_dropdown_item, countryNames));
		mSpCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Skips the update when no row view was supplied.
				if (view != null) {
					if (i > 0) {
						String[] codes = getContext().getResources().getStringArray(R.array.country_code);
						// For example, picking i = 3 takes country_code[2], the third code.
						selectedCountryCode = codes[i-1];
					} else
						selectedCountryCode = "";
					if (pagerAdapter.getPrimaryFragment() != null) {
						pagerAdapter.getPrimaryFragment().setCountryCode(selectedCountryCode);
					}
					((TextView)view.findViewById(R.id.tvName)).setTextColor(Color.WHITE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		return v;
	}

	@Override
	public void onDestroyView() {
		// Only calls super; the pager and spinner listeners set up in onCreateView are not removed
		// here.
		super.onDestroyView();
	}
}
