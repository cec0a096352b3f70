/*
 * Builds a tabbed screen of talk lists. onCreateView inflates the layout, installs the toolbar
 * through the hosting MainActivity and attaches a TalkPagerAdapter to the ViewPager, which the
 * TabLayout then shows as tabs. Each page is a single-column TalkListFragment whose sort value is
 * chosen from the tab position. The floating button opens CreateTalkActivity. The activity field
 * must be set before the adapter is built, because the adapter reads its tab titles through it.
 */
package com.ixlefen.meeting.fragment;

import android.content.Intent;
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

import com.ixlefen.meeting.activity.CreateTalkActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.v02.R;

public class IxleFenFragment extends Fragment {
	MainActivity activity;
	private ViewPager viewPager;
	private TalkPagerAdapter pagerAdapter;

	public IxleFenFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_talk, container, false);
		// The cast assumes the host is a MainActivity. This line must run before the adapter is
		// created, since TalkPagerAdapter's field initializer calls activity.getResources().
		activity = (MainActivity) getActivity();

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		activity.setupActionBar(toolbar, false);

		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		pagerAdapter = new TalkPagerAdapter(getChildFragmentManager());
		viewPager = view.findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);

		TabLayout tabLayout = view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		FloatingActionButton fabButton = view.findViewById(R.id.fab);
		fabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CreateTalkActivity.class);
				startActivity(intent);
			}
		});

		return view;
	}

	public class TalkPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The length of this array sets the number of pages, and its entries are the tab labels.
		 */
		String[] titles = activity.getResources().getStringArray(R.array.talk_tab);

		public TalkPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// maps the tab position to the server-side sort order
			int sort = 0;
			// Position 1 gives sort 5, for example, and position 4 gives sort 4. Any position past
			// 4 keeps sort 0.
			if (position == 0)
				sort = 0;
			else if (position == 1)
				sort = 5;
			else if (position == 2)
				sort = 1;
			else if (position == 3)
				sort = 2;
			else if (position == 4)
				sort = 4;

			return TalkListFragment.newInstance(1, sort);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions beyond the title array get no title (null).
			if (position < titles.length)
				return titles[position];
			return null;
		}
	}
}
