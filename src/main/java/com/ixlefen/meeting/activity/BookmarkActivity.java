/*
 * Shows a toolbar with an up arrow above a tabbed pager whose page count and tab titles both come
 * from the bookmark_tab string array. The first page is a RecentMessageFragment and every later
 * page is a MomentFriendsFragment. onCreate sets the layout before initViews because initViews
 * looks up the toolbar, pager and tabs in it. The adapter is attached to the pager first, so
 * setupWithViewPager can build one tab per page from it.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.fragment.MomentFriendsFragment;
import com.ixlefen.meeting.fragment.RecentMessageFragment;
import com.ixlefen.v02.R;

public class BookmarkActivity extends SecureActivity {

	private ViewPager  viewPager;
	private MyApplication app;

	public void initViews()	{
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pagerAdapter   = new BookmarkPagerAdapter(getSupportFragmentManager());
		viewPager      = findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);
		TabLayout tabLayout      = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);

		app = (MyApplication) getApplicationContext();
		initViews();
	}

	private BookmarkPagerAdapter pagerAdapter;

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}

	public class BookmarkPagerAdapter extends FragmentStatePagerAdapter {

		String[] tabTitles;

		public BookmarkPagerAdapter(FragmentManager fm) {
			super(fm);
			// Read once here, and its length is the page count, so each extra title in the array
			// adds one more page.
			tabTitles = getResources().getStringArray(R.array.bookmark_tab);
		}

		// Fragment for the given page
		@Override
		public Fragment getItem(int position) {
			Fragment f = null;

			// Any position other than 0 gets a fresh MomentFriendsFragment. A state pager adapter
			// calls getItem again whenever a page has to be rebuilt.
			switch (position) {
				case 0:
					f = RecentMessageFragment.newInstance();
					break;
				default:
					f = new MomentFriendsFragment();
					break;
			}
			return f;
		}

		// Page count
		@Override
		public int getCount() {
			return tabTitles.length;
		}

		// Page title
		@Override
		public CharSequence getPageTitle(int position) {
			// Positions beyond the titles array get a null title rather than an index exception.
			if (position < tabTitles.length) {
				return tabTitles[position];
			} else {
				return null;
			}
		}
	}
}
