/*
 * Shows a looping, auto-scrolling pager of seven guide images with a circle indicator, and closes
 * when the start button is tapped. GuidePagerAdapter inflates one image page per position and
 * removes it again on destroy. When the screen is destroyed it saves a time one day ahead in the
 * "tutorial" preferences.
 */
package com.ixlefen.meeting.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixlefen.meeting.utils.looppager.LoopViewPager;
import com.ixlefen.v02.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Calendar;

public class TutorialActivity extends SecureActivity {

	private LoopViewPager viewPager;
	private CirclePageIndicator indicator;
	
	private GuidePagerAdapter adapter;
	
	/**
	 * Page images in display order; getCount returns this array's length, so adding or removing an
	 * entry changes the page count.
	 */
	private static final int[] guideImages = {
		R.drawable.guide_0,
		R.drawable.guide_1,
		R.drawable.guide_2,
		R.drawable.guide_3,
		R.drawable.guide_4,
		R.drawable.guide_5,
		R.drawable.guide_6
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		adapter = new GuidePagerAdapter(getApplicationContext());
		viewPager = findViewById(R.id.container);
		viewPager.setAdapter(adapter);

        indicator = findViewById(R.id.indicator);
        // The indicator is bound after the adapter is set, so it sees the seven pages.
        indicator.setViewPager(viewPager);
        
        // Pages advance every 5000 ms.
        viewPager.startAutoScroll(5000);
        
        findViewById(R.id.btStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
	}
	
	@Override
	protected void onDestroy() {
		// set day after
		SharedPreferences pref = getSharedPreferences("tutorial", MODE_PRIVATE);
		// 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int, so the product does not
		// overflow before it is added to the long time.
		long dayAfter = Calendar.getInstance().getTimeInMillis() + 24 * 3600 * 1000; // add one day
		SharedPreferences.Editor e = pref.edit();
		e.putLong("day_after", dayAfter);
		// commit writes synchronously, so the value is stored before the activity finishes tearing
		// down.
		e.commit();
		
		super.onDestroy();
	}
	
	private class GuidePagerAdapter extends PagerAdapter {
		
		private LayoutInflater inflater;
		
		public GuidePagerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public Parcelable saveState() { return null; }
		@Override
		public void startUpdate(View container) {}
		@Override
		public void finishUpdate(View container) {}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// Inflates with a null parent; the view is attached by the addView below.
			View v = inflater.inflate(R.layout.fragment_tutorial, null);
			ImageView im = v.findViewById(R.id.section_label);
			im.setImageResource(guideImages[position]);
			
            ((ViewPager)container).addView(v, 0);
			
			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the key and the view are the same
			// object.
			return view == object;
		}

		@Override
		public int getCount() {
			return guideImages.length;
		}
	}
}
