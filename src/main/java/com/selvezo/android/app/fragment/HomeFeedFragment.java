/*
 * Hosts two swipeable feed pages, my feed and trending, under a white tab strip, with this
 * fragment's toolbar used as the activity's support action bar. A FragmentStatePagerAdapter on the
 * child fragment manager creates the pages. When a page is selected, or an activity result
 * arrives, the live page is fetched through instantiateItem and finishUpdate and cast to
 * BaseFeedFragment. The toolbar and the drawer toggle are set up again on each resume, not in
 * onCreateView.
 */
package com.selvezo.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.feed.BaseFeedFragment;
import com.selvezo.android.app.fragment.feed.MyFeedFragment;
import com.selvezo.android.app.fragment.feed.TrendingFeedFragment;
import com.selvezo.android.app.view.SlidingTabLayout;

public class HomeFeedFragment extends BaseFragment {
	
   private ViewPager viewPager;
private Toolbar toolbar;


   @Override
   
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           // Inflate the layout for this fragment
           View root = inflater.inflate(R.layout.fragment_home2, container, false);
           viewPager = (ViewPager) root.findViewById(R.id.viewPager);
           viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
               @Override
               public Fragment getItem(int index) {

                   
                   // Default shares the branch with case 0, so any index other than 1 gives my
                   // feed; getCount keeps the index to 0 or 1.
                   switch(index){
                   default:
                   case 0:{
               		return new MyFeedFragment();}
                   case 1:{
                	   return new TrendingFeedFragment();
                   }
                   }
               }

               @Override
               public CharSequence getPageTitle(int position) {
               	// Matches getItem: position 0 is my feed and every other position is trending.
               	if (position==0) return getString(R.string.menu_my_feed);
               	return getString(R.string.menu_trending);

               }

               @Override
               public int getCount() {
                   return 2;
               }
           });

           toolbar = (Toolbar)root.findViewById(R.id.homeToolbar);
           
           final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) root.findViewById(R.id.slidingTabLayout);
           slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
           slidingTabLayout.setDistributeEvenly(true);
           slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

               // The colour is resolved once when the colorizer is built, and it is used for the
               // indicator and the dividers at every position.
               private final int color = getResources().getColor(R.color.white);

               @Override
               public int getIndicatorColor(int arg0) {
                   return color;
               }

               @Override
               public int getDividerColor(int arg0) {
                   return color;
               }
           });

           slidingTabLayout.setViewPager(viewPager);

           slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

               @Override
               public void onPageSelected(int i) {
                   // notify the current child that it is selected
                   BaseFeedFragment fragment = (BaseFeedFragment)viewPager.getAdapter().instantiateItem(viewPager, i);
                   // finish the transaction
                   viewPager.getAdapter().finishUpdate(viewPager);

                   if (fragment != null) {
                	   // The offset is set before onScrolled() runs, so the scroll listener sees it
                	   // differ and puts the shared toolbar back for the newly selected feed.
                	   fragment.toolbarOffset=100;
                       // Calls the page's own scroll listener directly, with its recycler view, a
                       // horizontal change of 0 and a negative vertical change.
                       fragment.getScrollListener().onScrolled(fragment.recyclerView,0,-1001);
                   }
           }


				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}


				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
           });
           setHasOptionsMenu(true);
           
           return root;
   }



   @Override
   public void onResume(){
       super.onResume();
       // Runs on every resume, so this fragment's toolbar is set as the support action bar again
       // each time the fragment comes back to the front.
       setupActionBar();
   }

   private void setupActionBar(){

       // The cast requires the hosting activity to be an ActionBarActivity.
       ActionBarActivity activity = ((ActionBarActivity) getActivity());
       activity.setSupportActionBar(toolbar);
       ActionBar ab = activity.getSupportActionBar();
       ab.setDisplayShowHomeEnabled(true);
       ab.setDisplayShowTitleEnabled(true);
       ab.setDisplayShowCustomEnabled(false);
       ab.setDisplayHomeAsUpEnabled(true);
       
       // The drawer is looked up in the activity's layout; without one, no toggle is created, but
       // the up button still shows.
       DrawerLayout dl = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
     ActionBarDrawerToggle drawerToggle=null;
       if (dl != null) {
            drawerToggle = new ActionBarDrawerToggle(getActivity(),
       		 dl,  R.string.old_password,
       		R.string.old_password);

 // Set the drawer toggle as the DrawerListener
            dl.setDrawerListener(drawerToggle);

           // Makes the toggle's icon match whether the drawer is open or closed right now.
           drawerToggle.syncState();

       
       }
   }
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
   	// Only the page currently shown receives the result; the other page never sees it.
   	BaseFeedFragment fragment = (BaseFeedFragment)viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
       // finish the transaction
       viewPager.getAdapter().finishUpdate(viewPager);

       if (fragment != null) {
       	fragment.onActivityResult(requestCode, resultCode, data);
       }
          
   }
    
  
}
