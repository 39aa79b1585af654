/*
 * Array adapter whose filter matches entries by substring after stripping dots, dashes,
 * underscores and spaces and lowercasing both sides. dataList is what the adapter currently
 * exposes. dataListAllItems is a snapshot of all entries taken on the first filter run and used as
 * the search base from then on. addData and the filter share ListFilter.lock, so the lists stay
 * consistent while filtering runs on the filter's worker thread.
 */
package com.hj.commonlib.HJ;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class AutoComplete extends ArrayAdapter {

    private final Context mContext;

    private final ListFilter listFilter = new ListFilter();



    private final int itemLayout;
    private ArrayList<String> dataList;             //skutečná položka adapteru
    private ArrayList<String> dataListAllItems;     //všechny položky skutečné položky

    public AutoComplete(Context context, int resource, ArrayList<String> algorithmList) {
        super(context, resource, algorithmList);

        this.dataList = algorithmList;
        mContext = context;
        itemLayout = resource;
    }

    /**
     * Normalizes text for matching. For example, Ab-c.d 1 becomes abcd1, so typing abc matches
     * both A.B.C and a_b_c.
     */
    private String upravitZnaky(final String text) {
        return text.replace(".", "").replace("-", "").replace("_", "").replace(" ", "").toLowerCase();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        return dataList.get(position);
    }
    public void addData (String nazev) {
        synchronized (listFilter.lock) {
            dataList.add(nazev);
            // seznam všech položek vzniká až při prvním filtrování a může být totožný s dataList
            if (dataListAllItems != null && dataListAllItems != dataList) {
                dataListAllItems.add(nazev);
            }
        }
    }

    public ArrayList<String> getData() {
        return dataList;
    }





    @NonNull
    @Override
    public Filter getFilter() {
        return listFilter;
    }

    public class ListFilter extends Filter {
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The full list is copied once, before any filtered result replaces dataList, so every
            // later search starts from all entries.
            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<>(dataList);
                }
            }

            // An empty prefix returns the full list object itself, not a copy. After
            // publishResults, dataList and dataListAllItems are then the same list, which is why
            // addData checks identity to avoid adding twice.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                final String searchStrLowerCase = upravitZnaky(prefix.toString());

                ArrayList<String> matchValues = new ArrayList<>();
                String dataName;


                ArrayList<String> allItems;
                // Scanning a copy lets addData append to the full list during the loop without a
                // concurrent modification error.
                synchronized (lock) {
                    allItems = new ArrayList<>(dataListAllItems);
                }
                for (String dataItem : allItems) {

                    dataName = upravitZnaky(dataItem);
                    if (dataName.contains(searchStrLowerCase)) {
                        matchValues.add(dataItem);

                    }
                }

                results.values = matchValues;
                results.count = matchValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            if (results.values != null) {
                // Replacing dataList changes what getCount and getItem report. A zero count calls
                // notifyDataSetInvalidated instead of notifyDataSetChanged.
                dataList = (ArrayList) results.values;
            } else {
                dataList = null;
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
