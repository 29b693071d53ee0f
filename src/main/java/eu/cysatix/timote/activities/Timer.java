package eu.cysatix.timote.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.TimerSAdapter;

/**
 * The timer screen: the receiver's timers and, where the GUI has one, the archive, as tabs.
 * TimerDialog finds the list of the first tab under "android:switcher:<timer_pager id>:0".
 */
public class Timer extends BaseActivity {
	TimerSAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_timers);

		// Title from the main menu's entry for the timers
		ab.setTitle(getResources().getStringArray(R.array.ary_main)[3]);

		mAdapter = new TimerSAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.timer_pager);
		mPager.setAdapter(mAdapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		mIndicator = indicator;
	}
}
