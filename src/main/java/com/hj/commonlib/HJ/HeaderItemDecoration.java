/*
 * Draws a pinned section header over the top of a RecyclerView. On each onDrawOver pass it asks
 * the StickyHeaderInterface which header covers the first visible item. It builds that header's
 * view through the list's RecyclerAdapter, lays it out against the parent and draws it at the top
 * edge. When the child touching the header's bottom edge is itself a header, the pinned header is
 * drawn shifted up so the incoming one pushes it away.
 */
package com.hj.commonlib.HJ;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Callbacks that say where sections start: getHeaderPositionForItem maps an adapter position
     * to its header position or NO_POSITION, getHeaderLayout gives the layout id handed to
     * createViewHolder, and bindHeaderData runs after the adapter has bound the header.
     */
    public interface StickyHeaderInterface {
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }
    /**
     * Gap in pixels kept between the pushed header's bottom and the next header's top.
     */
    private int spacing;

    private final StickyHeaderInterface mListener;

    private int mStickyHeaderHeight;

    public HeaderItemDecoration(RecyclerView recyclerView, int spacing, StickyHeaderInterface listener) {
        mListener = listener;
        this.spacing = spacing;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // Nothing is drawn unless adapter position 0 is a header.
        if (!mListener.isHeader(0)) {
            return;
        }

        // A new header view is created and bound on every draw pass; nothing is cached between
        // frames.
        View currentHeader = getHeaderViewForItem(topChildPosition, parent);

        // The detached view has no size until it is measured and laid out here, so getBottom and
        // draw depend on this call.
        fixLayoutSize(parent, currentHeader);
        int contactPoint = currentHeader.getBottom();
        View childInContact = getChildInContact(parent, contactPoint);

        if (childInContact != null && mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(c, currentHeader, childInContact);
            return;
        }

        drawHeader(c, currentHeader);
    }

    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        RecyclerAdapter adapter = (RecyclerAdapter) parent.getAdapter();
        if (adapter == null) return null;
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        if (headerPosition == RecyclerView.NO_POSITION)
            return null;
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        RecyclerAdapter.ViewHolder holder = adapter.createViewHolder(parent, layoutResId);
        if (holder == null) return null;

        View header = holder.getItemView();

        adapter.onBindViewHolder(holder, headerPosition);
        mListener.bindHeaderData(header, headerPosition);

        return header;
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        // E.g. next header top 40, header height 60 and spacing 8 give an offset of -28, leaving
        // the pinned header's bottom 8 above the next one.
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight() - this.spacing);
        currentHeader.draw(c);
        c.restore();
    }

    /**
     * Returns the first child, in child order, with top <= contactPoint < bottom, or null when no
     * child spans that point.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }

    private void fixLayoutSize(ViewGroup parent, View view) {

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);

        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        view.layout(0, 0, view.getMeasuredWidth(), mStickyHeaderHeight = view.getMeasuredHeight());
    }
}
