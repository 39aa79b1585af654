/*
 * Shows the rows of a shared result set as swipeable detail pages, starting at the row the result
 * set points to when the activity opens. nastaveni takes the result set from
 * CrmPrilezitostiVychoziFragment, and DetailAdapter builds one
 * CrmPrilezitostiPolozkyDetailSlideFragment per row, all sharing that single SQLRes. Every page
 * and every title lookup moves the same cursor, so each reader sets the position before reading.
 */
package com.example.entrymobile.crm;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.HJ.MainActivityChild;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.PagerTransformer;
import com.hj.commonlib.HJ.SQLRes;

// prohledavani vysledku v detailech/prohlizeni vysledku hledani
public class CrmPrilezitostiPolozkyDetailSlide extends MainActivityChild {

    private ViewPager mPager = null;
    private DetailAdapter detailAdapter = null;
    private SQLRes resDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nastaveni
        init(new Builder()
                .setLayoutId(R.layout.activity_crm_prilezitosti_polozky_detail)
                .setNavId(R.id.nav_crm_prilezitosti)
                .setDisplayHomeAsUpEnabled(true)
        );
        // nastaveni pristupu
        if(isPristup()){
            nastaveni();
        }
    }

    private void nastaveni(){
        // result set pro prohledavani/prohlizeni
        resDetail = CrmPrilezitostiVychoziFragment.getResPolozky();
        // A missing or failed result set closes the activity at once.
        if(resDetail!=null && resDetail.isOk()){
            // pozice
            int pozice = resDetail.getPosition();
            // detail slide
            mPager = getRoot().findViewById(R.id.pager);
            detailAdapter = new DetailAdapter(getSupportFragmentManager());
            // page transformer
            mPager.setPageTransformer(true, new PagerTransformer.Zoom());

            mPager.setAdapter(detailAdapter);
            // With the limit equal to the row count, every page is kept alive once created.
            mPager.setOffscreenPageLimit(resDetail.getCount());
            // page change listener
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    getSupportActionBar().setTitle(detailAdapter.getSQLRes(position).getNameStr("cmat", ""));
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // zmen nazev
            getSupportActionBar().setTitle(detailAdapter.getSQLRes(pozice).getNameStr("cmat", ""));
            // nastav pozici
            mPager.setCurrentItem(pozice);
        }else{
            finish();
        }
    }

    // fragment adapter
    protected class DetailAdapter extends FragmentStatePagerAdapter {

        public DetailAdapter(FragmentManager fm) {
            super(fm);
        }

        public SQLRes getSQLRes(){
            return resDetail;
        }

        /**
         * Moves the shared cursor to the given row and returns the same object, so the caller
         * reads that row.
         */
        public SQLRes getSQLRes(int pozice){
            resDetail.position(pozice);
            return resDetail;
        }

        @Override
        public Fragment getItem(int pozice) {
            return new CrmPrilezitostiPolozkyDetailSlideFragment(resDetail, pozice);
        }

        @Override
        public int getCount() {
            return resDetail.getCount();
        }
    }
}
