/*
 * Shows the diary entries of a CRM opportunity as swipeable pages, one per row of a result shared
 * with CrmPrilezitostiVychoziFragment. nastaveni takes that result and closes the activity if it
 * is missing or not ok; otherwise it opens the pager on the row the result currently points at.
 * The adapter creates one page fragment per row, all holding the same result object, and the title
 * follows the selected page. Because every page and getSQLRes move the same cursor, any code
 * reading a row must position it first.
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

public class CrmPrilezitostiDenikDetailSlide extends MainActivityChild {

    /**
     * The shared result itself; its cursor is moved by getSQLRes and by each page fragment.
     */
    private SQLRes resDetail = null;
    private DetailAdapter detailAdapter = null;

    // ------------------------------------------------------------------------
    // Konstruktor

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        init(new Builder()
                .setLayoutId(R.layout.activity_crm_prilezitosti_denik_detail)
                .setNavId(R.id.nav_crm_prilezitosti)
                .setDisplayHomeAsUpEnabled(true));

        if (isPristup())
            nastaveni();
    }



    // ------------------------------------------------------------------------
    // Nastavení ...

    private void nastaveni()
    {
        resDetail = CrmPrilezitostiVychoziFragment.getResDenik();

        if ((resDetail == null) || (!(resDetail.isOk()))) {
            finish();
        }
        else {
            // Read before anything moves the cursor, so the pager starts on the entry that was
            // current when the activity opened.
            final int pos = resDetail.getPosition();
            ViewPager mPager = getRoot().findViewById(R.id.pager);

            detailAdapter = new DetailAdapter(getSupportFragmentManager());

            mPager.setPageTransformer(true, new PagerTransformer.Zoom());
            mPager.setAdapter(detailAdapter);
            // Keeps every page alive, one per row; e.g. 20 entries keep 20 fragments.
            mPager.setOffscreenPageLimit(resDetail.getCount());
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }



                @Override
                public void onPageSelected(int position)
                {
                    // The title is the subject, or the kod_popis value when the subject is empty;
                    // each getSQLRes call repositions the shared cursor to the selected page.
                    setTitle((!detailAdapter.getSQLRes(position).getNameStr("predmet", "").equals("")) ?
                            detailAdapter.getSQLRes(position).getNameStr("predmet", "") :
                            detailAdapter.getSQLRes(position).getNameStr("kod_popis", ""));
                }



                @Override
                public void onPageScrollStateChanged(int state)
                {
                }

            });

            // The same title rule is applied here directly for the starting row.
            setTitle((!detailAdapter.getSQLRes(pos).getNameStr("predmet", "").equals("")) ?
                    detailAdapter.getSQLRes(pos).getNameStr("predmet", "") :
                    detailAdapter.getSQLRes(pos).getNameStr("kod_popis", ""));
            mPager.setCurrentItem(pos);
        }

    }



    protected class DetailAdapter extends FragmentStatePagerAdapter
    {

        public DetailAdapter(FragmentManager fm)
        {
            super(fm);
        }



        public SQLRes getSQLRes()
        {
            return resDetail;
        }



        /**
         * Moves the shared cursor to pos and returns the same object, so the caller reads that
         * row; the cursor stays there afterwards.
         */
        public SQLRes getSQLRes(int pos)
        {
            resDetail.position(pos);

            return resDetail;
        }



        @Override
        public Fragment getItem(int position)
        {
            // Every page gets the same result and its own index, and positions the cursor itself
            // before reading.
            return new CrmPrilezitostiDenikDetailSlideFragment(resDetail, position);
        }



        @Override
        public int getCount()
        {
            // One page per row of the shared result.
            return resDetail.getCount();
        }

    }

}
