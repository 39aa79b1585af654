/*
 * Pairs fragments with names and drives a ViewPager from a TabLayout. tabAdd creates one tab per
 * entry, with the name as both its text and its tag. TabAdapter resolves each pager position by
 * reading that tab's tag and searching the list by name, so the page count follows the tab count
 * rather than the list size. Tabs can be hidden together with their page, and nextPosition picks a
 * visible neighbour.
 */
package com.hj.commonlib.HJ;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class ListFragment {
    private String nazev;
    private Fragment fragment;

    public ListFragment(String nazev, Fragment fragment) {
        this.nazev = nazev;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public String getNazev() {
        return this.nazev;
    }

    //region nezarazene
    public static Fragment najitFragment(ArrayList<ListFragment> seznam, String nazev){
        Fragment out = null;
        if (seznam != null) for (ListFragment lf : seznam) {
            if (lf.getNazev().equals(nazev)) return lf.getFragment();
        }
        return out;
    }

    public static void tabAdd(ArrayList<ListFragment> seznam, TabLayout tabLayout) {
        if (seznam == null) return;
        if (tabLayout == null) return;

        for (ListFragment lf: seznam) {
            TabLayout.Tab addTab = tabLayout.newTab();
            addTab.setText(lf.getNazev());
            addTab.setTag(lf.getNazev());
            tabLayout.addTab(addTab);
        }
    }

    //endregion

    //region

    public static class TabAdapter extends FragmentPagerAdapter {

        private TabLayout tab;
        private ArrayList<ListFragment> listFragments;

        public TabAdapter(FragmentManager fm, TabLayout tab, ArrayList<ListFragment> listFragments) {
            super(fm);
            this.tab = tab;
            this.listFragments = listFragments;
        }

        @Override
        public int getCount() {
            return tab.getTabCount();
        }

        @Override
        public Fragment getItem(int position) {
            // Every tab must carry a tag, as tabAdd sets; an untagged tab makes toString throw
            // NullPointerException.
            return getItem(tab.getTabAt(position).getTag().toString());
        }

        public void update(){
            notifyDataSetChanged();
        }

        public Fragment getItem(String nazev){
            return ListFragment.najitFragment(listFragments, nazev);
        }

        public String getTabText(int position) {
            return tab.getTabAt(position).getText().toString();
        }

        public String getTabTag(int position) {
            return tab.getTabAt(position).getTag().toString();
        }

        public void setTabText(int position, String text) {
            tab.getTabAt(position).setText(text);
        }

        public TabLayout getTab() {
            return tab;
        }

        public TabLayout.Tab getTabAt(int position) {
            return tab.getTabAt(position);
        }

        // Prednastevena neviditelna zalozka (tab), vzdy se nastavi taky neviditelny fragment
        public void tabShow(int position, boolean show, ViewPager otherView) {
            // Hidden tabs use GONE, so they take no room in the strip. The ViewPager is only
            // tested for null: the page changed is the fragment's own view, and it is skipped
            // while the fragment has none.
            int int_show = show ? View.VISIBLE : View.GONE;
            getTabAt(position).view.setVisibility(int_show);
            if (otherView != null) {
                // Hides the view of the fragment that belongs to this tab, if it is loaded.
                Fragment f = getItem(position);
                View page = (f != null) ? f.getView() : null;
                if (page != null) page.setVisibility(int_show);
            }
        }

        public boolean isShow(int position) {
            return (getTabAt(position).view.getVisibility() == View.VISIBLE);
        }

        /**
         * Scans from position itself. When position lies after cilovaPosition it first searches
         * toward higher indices; otherwise, or when none there is visible, it searches back to 0.
         * E.g. with five tabs and tab 2 hidden, (2,1) returns 3 while (2,3) returns 1.
         */
        public int nextPosition(int position, int cilovaPosition) {
            boolean smer = (position > cilovaPosition); // true-dolu;false-nahoru

            // :: vyhledat dalsi zobrazenou
            if (smer) {
                for (int i = position; i < getCount(); i++) {
                    if (isShow(i)) return i;
                }
            }

            // :: vyhledat zpet zobrazenou (smer nahoru, jak dalsi zobrazena nebyla nalezena)
            for (int i = position; i > -1; i--) {
                if (isShow(i)) return i;
            }

            return 0; // toto se nikdy nestane ledaza, ze by vsechny byly skryte
        }

        public ArrayList<ListFragment> getListFragments() {
            return listFragments;
        }

    }

    //endregion
}
