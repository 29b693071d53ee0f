/*
 * Pages over a growable list of list fragments and a title list, kept aligned by index.
 * addFragment inserts or appends a page. removeFragments trims pages from the end and removes each
 * fragment in its own transaction. It records them so getItemPosition reports them gone and the
 * pager drops their pages. addFragment creates all three lists, so it has to run before the pager
 * asks for the count or items.
 */
package eu.cysatix.timote.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.List;

public class TVAdapter extends FragmentPagerAdapter{
    FragmentManager fm;
	private List<SherlockListFragment> fragments;
	private List<String> titles;
	private List<SherlockListFragment> delete;
	
	public TVAdapter(FragmentManager fm) {
		super(fm);
		this.fm=fm;
	}
	/**
	 * E.g. view id 7 and index 2 give android:switcher:7:2, the tag format FragmentPagerAdapter
	 * gives its pages.
	 */
	public static String makeFragmentName(int viewId, int index) {
	     return "android:switcher:" + viewId + ":" + index;
	}
	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}
	@Override
	public int getItemPosition(Object object) {
		for (Fragment frag : delete) {
		        if (frag.equals(object)){
		        	return PagerAdapter.POSITION_NONE;
		        }
		    }
		return PagerAdapter.POSITION_UNCHANGED;
	}
	@Override
	public int getCount() {
		return this.titles.size();
	}
	public void addFragment(SherlockListFragment frag, String title, int pos){
		if(this.fragments == null) this.fragments = new ArrayList<SherlockListFragment>();
		if(this.titles == null) this.titles = new ArrayList<String>();
		if(this.delete == null) this.delete = new ArrayList<SherlockListFragment>();
		
		// A pos of 10 appends at the end; any other pos inserts at that index, shifting later
		// pages.
		if(pos==10){
			this.titles.add(title);
			this.fragments.add(frag);
		}
		else{
			this.fragments.add(pos,frag);
			this.titles.add(pos,title);
		}
		
		notifyDataSetChanged();
		
	}
	/**
	 * Keeps the first index+1 pages: with 5 pages and index 1, three are removed, last first.
	 * Clearing delete first means only this call's removals report POSITION_NONE.
	 */
	public void removeFragments(int index){
		delete.clear();
		while(fragments.size() > index+1){
			this.titles.remove(titles.size()-1);
			FragmentTransaction ft=fm.beginTransaction();
			ft.remove(this.fragments.get(this.fragments.size()-1));
			ft.commit();
			delete.add(this.fragments.get(this.fragments.size()-1));
			this.fragments.remove(this.fragments.size()-1);
		}
		notifyDataSetChanged();
	}
	public Fragment getMyItem(int i) {
		return fragments.get(i);
	}
	public String getMyTitle(int position) {
		return titles.get(position);
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
	
}
