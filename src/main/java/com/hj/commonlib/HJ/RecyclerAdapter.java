/*
 * Shows DataModel rows in a RecyclerView. The adapter keeps two lists: the shown list dataModels
 * and an optional full list dataModelsOrg, which filtering and group hiding draw subsets from.
 * Whole-list replacements go through update(). It queues them, runs a DiffUtil diff on a worker
 * thread, then swaps the list and dispatches changes on the main looper, keeping only the newest
 * pending list. After each swap the sum listener is called. Grid setters act only after
 * setRecyclerView, and ItemClickListener turns taps into row callbacks.
 */
package com.hj.commonlib.HJ;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.hj.commonlib.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

	/**
	 * The shown list, read by getItemCount, getItem and onBindViewHolder. init replaces a null
	 * argument with an empty list, and update ignores null, so these replacement paths keep it
	 * non-null.
	 */
	private List<DataModel> dataModels = new ArrayList<>();
	/**
	 * The full list. Null means the shown list is the whole data set. Selection export, id lookups
	 * and getAllDataItem read this list instead of dataModels whenever it is set.
	 */
	private List<DataModel> dataModelsOrg = null;
	private Context mContext = null;
	private RecyclerView recyclerView = null;
	/**
	 * When true, onBindViewHolder alternates two background drawables by row parity on rows whose
	 * view is not a CardView.
	 */
	private Boolean obarveni = false;
	/**
	 * Layout used for rows whose model has no resourceItemLayout. It also serves as their view
	 * type, and setAdapter compares it with the requested layout to decide whether an existing
	 * adapter can be reused.
	 */
	private int resourceLayout;

	/**
	 * Last fallback in the text colour chain of onBindViewHolder. It is resolved once in init, and
	 * a value of 0 would leave the colour from the previous binding in place.
	 */
	private int barva_text_vychozi = 0;

	private boolean hromadnyVyber = false;
	/**
	 * Separator used both to split the id string passed to setVyber and to join ids in getVyber,
	 * so the two stay symmetric.
	 */
	private String hromadnyVyberOddelovac = ",";


	public void setObarveni(Boolean obarveni) {
		this.obarveni = obarveni;
	}

	public RecyclerAdapter(Context context, int resource, List<DataModel> objects) {
		init(context, resource, objects, null);
	}

	public RecyclerAdapter(Context context, int resource, List<DataModel> objects, List<DataModel> objectsOrg) {
		init(context, resource, objects, objectsOrg);
	}

	/**
	 * Both lists are stored as the same objects the caller passed, not copies. Later changes the
	 * caller makes to them are therefore visible to the adapter, but no notify is sent for them.
	 */
	private void init(Context context, int resource, List<DataModel> objects, List<DataModel> objectsOrg) {

		mContext = context;
		resourceLayout = resource;
		dataModelsOrg = objectsOrg;

		if (objects==null) {
			objects = new ArrayList<DataModel>();
		}
		dataModels = objects;

		// Uses the single-argument Resources.getColor, which resolves the colour without a theme.
		barva_text_vychozi = mContext.getResources().getColor(R.color.black);

	}


	/**
	 * Součty hodnot seznamu (po každé změně dat)
	 */
	public interface OnSoucetListener {
		void onSoucet(DataModel.SoucetHodnot soucet);
	}

	/**
	 * Zobrazení položky: volá se na konci onBindViewHolder, může upravit vše nastavené předtím
	 */
	public interface OnItemShowListener {
		void onShow(ViewHolder holder, DataModel model);
	}

	private OnSoucetListener onSoucetListener = null;

	/**
	 * Fires at once with the totals of the current shown list, so the listener gets a starting
	 * state without waiting for a data change. After that, update paths call it after each swap;
	 * single-row edits such as updateData(data, id, naZacatek) and deleteData do not.
	 */
	public void setOnSoucetListener(OnSoucetListener onSoucetListener) {
		this.onSoucetListener = onSoucetListener;
		if (onSoucetListener!=null) {
			onSoucetListener.onSoucet(DataModel.soucetHodnot(dataModels));
		}
	}

	public OnSoucetListener getOnSoucetListener() {
		return onSoucetListener;
	}

	private OnItemShowListener onItemShowListener = null;
	public void setOnItemShowListener(OnItemShowListener onItemShowListener) {
		this.onItemShowListener = onItemShowListener;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	public void setHromadnyVyberOddelovac(String hromadnyVyberOddelovac) {
		this.hromadnyVyberOddelovac = hromadnyVyberOddelovac;
	}

	public void setHromadnyVyber(boolean hromadnyVyber) {
		this.hromadnyVyber = hromadnyVyber;
	}

	public boolean isHromadnyVyber() {
		return hromadnyVyber;
	}

	/**
	 * The id may hold several ids joined by hromadnyVyberOddelovac. Pattern.quote makes the
	 * separator literal, so characters such as "." or "|" are not read as regex. For each id, only
	 * the first match in the shown list changes, and i is its adapter position for
	 * notifyItemChanged. With "a,b" and true, rows a and b are checked; ids hidden by a filter are
	 * ignored.
	 */
	public void setVyber(String id, Boolean value) {

		String[] listVyber = id.split(Pattern.quote(hromadnyVyberOddelovac));
		for (String idItem : listVyber) {

			int i = 0;
			for (DataModel item :dataModels) {
				if (item.getId().equals(idItem)) {

					boolean vyberOld = item.isVyber();
					// A null value asks DataModel.setVyber to flip the flag, and the row is always
					// rebound. With an explicit value, the row is only rebound when the flag
					// actually changes.
					if (value == null) {

						boolean vybrano = item.isVyber();
						item.setVyber(value);
						notifyItemChanged(i);

					} else {
						if (vyberOld != value) {
							item.setVyber(value);
							notifyItemChanged(i);
						}
					}
					break;

				}
				i++;
			}
		}
	}

	/**
	 * Touches only rows in the shown list. Rows present only in the full list keep their flag
	 * unless they are the same objects. The whole list is redrawn because every row may have
	 * changed.
	 */
	public void setVyberVse(boolean value) {
		for (DataModel item: dataModels) {
			item.setVyber(value);
		}
		notifyDataSetChanged();
	}

	public boolean isVyberEmpty() {
		for (DataModel item: dataModels) {
			if (item.isVyber()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty list reports false here, while isVyberEmpty reports true for it. Callers can
	 * therefore treat "all selected" as requiring at least one row.
	 */
	public boolean isVyberVse() {
		for (DataModel item: dataModels) {
			if (!item.isVyber()) {
				return false;
			}
		}
		return (dataModels.size()>0);
	}

	/**
	 * Builds the export from the full list when one exists, skipping rows marked skryt. Each id is
	 * followed by the separator, and the last one is cut at lastIndexOf. With rows a and b
	 * selected and ",", "a,b," becomes "a,b". An empty separator is first reset to "," so the cut
	 * removes a real separator.
	 */
	public String getVyber() {

		if (hromadnyVyberOddelovac.equals("")) {
			hromadnyVyberOddelovac = ",";
		}

		StringBuilder out = new StringBuilder();
		List<DataModel> list = (dataModelsOrg == null) ? dataModels : dataModelsOrg;
		for (DataModel item: list) {
			if (item.isVyber() && !item.getSkryt()) {
				out.append(item.getId() +hromadnyVyberOddelovac);
			}
		}
		String s = out.toString();
		if (!s.equals("")) {
			s = s.substring(0, s.lastIndexOf(hromadnyVyberOddelovac));
		}
		return s;
	}

	/**
	 * Unlike getVyber, this keeps rows marked skryt. The two can therefore differ while a group is
	 * hidden.
	 */
	public ArrayList<String> getVyberList() {
		ArrayList<String> out = new ArrayList<>();
		List<DataModel> list = (dataModelsOrg == null) ? dataModels : dataModelsOrg;
		for (DataModel item : list) {
			if (item.isVyber()) {
				out.add(item.getId());
			}
		}
		return out;
	}

	/**
	 * DATA UPDATE TRIDA
	 */


	private final ArrayDeque<List<DataModel>> mPendingUpdates = new ArrayDeque<>();

	private boolean hasPendingUpdates() {
		return !mPendingUpdates.isEmpty();
	}

	/**
	 * Zisk posledni verze listu pro update
	 */
	private List<DataModel> peekLast() {
		if (mPendingUpdates.isEmpty()) {
			return dataModels;
		}
		return mPendingUpdates.peekLast();
	}

	/**
	 * Zapise nove data a vola procedury k aktualizaci
	 */
	private void update(final List<DataModel> newListItems) {

		// A null list is dropped without any notify or sum callback. This is why static helpers
		// that return null on failure leave the adapter unchanged.
		if (newListItems!=null) {

			// Only a fixed column count with no column width takes the direct path: the list is
			// swapped at once and redrawn whole. Every other setup, including plain linear lists,
			// queues the list for diffing. For example, after setGridPocetSloupcu(3) with width 0,
			// each update replaces the list immediately.
			if (gridVelikostSloupce!=0 || gridPocetSloupcu<=0) {
				mPendingUpdates.add(newListItems);
				// A diff is started only when this list is the sole entry. If one is already
				// running, its processQueue picks up the newest list when it finishes. The queue
				// has no lock and processQueue runs on the main looper, so the two share it from
				// that thread.
				if (mPendingUpdates.size() == 1) {
					internalUpdate(newListItems);
				}
			} else {
				dataModels = newListItems;
				notifyDataSetChanged();
				if (onSoucetListener!=null) {
					onSoucetListener.onSoucet(DataModel.soucetHodnot(dataModels));
				}
			}

		}
	}

	// handler hlavniho vlakna
	final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Procedura vypocta rozdily v nahrazovanych datech a provede aktualizaci.
	 */
	private  void internalUpdate(final List<DataModel> newListItems) {

		// Snapshot taken on the calling thread so the worker diffs a fixed list. The same snapshot
		// is compared with dataModels after the diff to detect changes made in the meantime.
		final List<DataModel> oldListItems = new ArrayList<>(dataModels);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because the diff can be slow on long lists. Rows match
				// by id and contents match by DataModel.porovnat, as defined in ItemDiffCallback.
				final DiffUtil.DiffResult result = DiffUtil.calculateDiff( new ItemDiffCallback(oldListItems, newListItems));
				// vyvola zmenu na hlavnim vlaknu
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The list must be swapped before dispatching, so the notify calls match
						// what getItemCount and onBindViewHolder now return.
						// A list changed on this thread while the diff ran no longer matches it, so
						// it is redrawn whole.
						boolean zmeneno = !oldListItems.equals(dataModels);
						dataModels = newListItems;
						if (zmeneno) {
							notifyDataSetChanged();
						} else {
							result.dispatchUpdatesTo(RecyclerAdapter.this);
						}
						// Runs after the swap so that a queued list is diffed against the list now
						// displayed, not against the old snapshot.
						processQueue();
						// Totals are computed on the new shown list only, so rows hidden or
						// filtered out do not count.
						if (onSoucetListener!=null) {
							onSoucetListener.onSoucet(DataModel.soucetHodnot(dataModels));
						}
					}
				});
			}
		}).start();

	}

	/**
	 * Zpracuje frontu pozadovanych zmen. Pokud ceka vice pozadavku, vezme jen ten nejnovejsi a ten aktualizuje.
	 */
	private void processQueue() {

		// The head is the list just applied; it stayed in the queue while its diff ran so that
		// update would not start a second diff. Only the newest waiting list is kept. If B, C and
		// D arrived while A was diffed, the queue [A,B,C,D] becomes [D], and D is diffed against
		// the current list.
		mPendingUpdates.remove();

		if (!mPendingUpdates.isEmpty()) {
			if (mPendingUpdates.size() > 1) {
				List<DataModel> peek = mPendingUpdates.peekLast();
				mPendingUpdates.clear();
				mPendingUpdates.add(peek);
			}

			internalUpdate(mPendingUpdates.peek());
		}
	}

	/**
	 * Touch listener that feeds every event to a GestureDetector and never intercepts. Rows and
	 * their children still receive their own touches, while single taps and long presses are
	 * resolved to the row under the finger and its adapter position.
	 */
	public static class ItemClickListener implements RecyclerView.OnItemTouchListener {

		// Mezirozhraní pro zachycení událostí
		public interface OnItemClickListener {
			void onItemClick(View itemZakladni, RecyclerAdapter adapter, int position, DataModel item);
			void onLongItemClick(View itemZakladni, RecyclerAdapter adapter, int position, DataModel item);
		}

		private OnItemClickListener mListener;

		// GestureDetector jako privátní proměnná
		private GestureDetector mGestureDetector;

		// Konstruktor
		public ItemClickListener(final RecyclerView recyclerView, OnItemClickListener listener) {
			Context context = recyclerView.getContext();
			mListener = listener;

			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

				// Zde definujeme, co se stane při jednoduchém kliknutí
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// findChildViewUnder takes coordinates local to the RecyclerView. The
					// hierarchy search below takes raw screen coordinates, because it compares
					// them with getLocationOnScreen.
					View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
					if (childView != null && mListener != null) {

						RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
						int position = recyclerView.getChildAdapterPosition(childView);

						List<View> underViews = new ArrayList<>();
						if (childView instanceof ViewGroup) {
							getViewHierarchyUnderChild((ViewGroup)childView, e.getRawX(), e.getRawY(), underViews);
						}
						// The search inserts each hit at index 0, so the first entry is the last
						// hit in depth-first order. For a row holding a layout that contains a
						// TextView, the list becomes [TextView, layout], and the tapped TextView
						// is reported instead of the row.
						View dView = childView;
						if (underViews.size()>0) {
							dView = underViews.get(0);
						}

						// position may be NO_POSITION (-1) while a row is animating away. item is
						// then null, so a listener relying on item should expect this case.
						mListener.onItemClick(dView , adapter, position, (adapter!=null && position != RecyclerView.NO_POSITION) ? adapter.getItem(position) : null);
						return true; // Událost byla zpracována
					}
					return false;
				}

				// Zde definujeme, co se stane při dlouhém kliknutí
				@Override
				public void onLongPress(MotionEvent e) {
					View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
					if (childView != null && mListener != null) {

						RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
						int position = recyclerView.getChildAdapterPosition(childView);
						// Long press reports the row view itself; it does not search for the
						// deepest child as the single tap does.
						mListener.onLongItemClick(childView, adapter, position, (adapter!=null && position != RecyclerView.NO_POSITION) ? adapter.getItem(position) : null);

					}
				}
			});
		}

		/**
		 * Recurses through every descendant, collecting shown views whose on-screen bounds contain
		 * the point, with the edges included. Views that are not shown are skipped, but their
		 * children are still visited and tested on their own isShown.
		 */
		public void getViewHierarchyUnderChild(ViewGroup view, float x, float y, List<View> underViewList)
		{
			int[] loc = new int[2];
			int count = view.getChildCount();

			for(int i = 0; i < count; i++)
			{
				View child = view.getChildAt(i);

				child.getLocationOnScreen(loc);
				int childX = loc[0];
				int childXMax = childX + child.getWidth();
				int childY = loc[1];
				int childYMax = childY + child.getHeight();

				if (child.isShown() && x >= childX && x <= childXMax && y >= childY && y <= childYMax) {
					underViewList.add(0, child);
				}

				if (child instanceof ViewGroup)
				{
					getViewHierarchyUnderChild(((ViewGroup)child), x, y, underViewList);
				}
			}
		}

		// Zachycení dotyku
		@Override
		public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, MotionEvent e) {
			// Returning false keeps the RecyclerView dispatching normally. The detector only
			// watches the stream and calls back from its own gesture handlers.
			mGestureDetector.onTouchEvent(e);
			return false; // Událost není zachycena, ale zpracována
		}

		// Nepoužíváme zde
		@Override
		public void onTouchEvent(@NonNull RecyclerView rv, MotionEvent e) {
		}

		// Nepoužíváme zde
		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}
	}

	/**
	 * Obsluha grid
	 */
	private float gridVelikostSloupce = 0;
	/**
	 * Column count in use: either computed from gridVelikostSloupce or set directly. A value of 0
	 * means a linear list. update reads it together with the width to choose between the diff and
	 * the direct swap.
	 */
	private int gridPocetSloupcu = 0;

	public float getGridVelikostSloupce() {
		return gridVelikostSloupce;
	}

	/**
	 * Acts on the RecyclerView only after setRecyclerView, and only when the width changes or no
	 * layout manager exists yet. The field is stored either way, but without a view no count is
	 * computed. A positive count gives a GridLayoutManager and anything else a
	 * LinearLayoutManager. The old decoration is removed first so spacing is not added twice.
	 */
	public void setGridVelikostSloupce(float gridVelikostSloupce) {

		if (recyclerView!=null) {

			if (this.gridVelikostSloupce!=gridVelikostSloupce || null==recyclerView.getLayoutManager()) {

				int pocet = 0;
				if (gridVelikostSloupce > 0) {
					pocet = vypocetSloupcu(recyclerView.getContext(), gridVelikostSloupce);
				}
				gridPocetSloupcu = pocet;

				if (pocet>0) {
					recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), pocet));
				} else {
					recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
				}

				if (gridItemDecoration!=null) {
					recyclerView.removeItemDecoration(gridItemDecoration);
				}
				gridItemDecoration = new ItemDecoration(pocet, recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.item_spacing), true);
				recyclerView.addItemDecoration(gridItemDecoration);

			}

		}
		this.gridVelikostSloupce = gridVelikostSloupce;
	}


	public int getGridPocetSloupcu() {
		return gridPocetSloupcu;
	}

	/**
	 * Same flow as the width setter, but with a fixed count and the item_spacing2 dimension.
	 * gridVelikostSloupce is left as is, so update still diffs if a width was set earlier.
	 */
	public void setGridPocetSloupcu(int gridPocetSloupcu) {

		if (recyclerView!=null) {

			if (this.gridPocetSloupcu!=gridPocetSloupcu || null==recyclerView.getLayoutManager()) {

				if (gridPocetSloupcu>0) {
					GridLayoutManager glm = new GridLayoutManager(recyclerView.getContext(), gridPocetSloupcu);
					recyclerView.setLayoutManager(glm);
				} else {
					recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
				}

				if (gridItemDecoration!=null) {
					recyclerView.removeItemDecoration(gridItemDecoration);
				}
				gridItemDecoration = new ItemDecoration(gridPocetSloupcu, recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.item_spacing2), true);
				recyclerView.addItemDecoration(gridItemDecoration);

			}

		}
		this.gridPocetSloupcu = gridPocetSloupcu;
	}

	/**
	 * Zeroing the stored width makes the change check pass. The layout manager and decoration are
	 * then rebuilt, with the column count recomputed from the current display width.
	 */
	public void gridUpdate() {
		float velikost = gridVelikostSloupce;
		gridVelikostSloupce = 0;
		setGridVelikostSloupce(velikost);
	}



	private ItemDecoration gridItemDecoration = null;
	/**
	 * Gives each cell offsets so that gaps between columns are equal. With includeEdge and
	 * spanCount 3, spacing 12: column 0 gets left 12 and right 4, column 1 gets 8 and 8, column 2
	 * gets 4 and 12. Every inner gap is then 12, and the first row also gets top spacing. Each
	 * item is assumed to span one column, since the column is position % spanCount.
	 */
	public static class ItemDecoration extends RecyclerView.ItemDecoration {
	    private int spanCount;
	    private int spacing;
	    private boolean includeEdge;

	    public ItemDecoration(int spanCount, int spacing, boolean includeEdge) {
	        this.spanCount = spanCount;
	        this.spacing = spacing;
	        this.includeEdge = includeEdge;
	    }

	    @Override
	    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
	        int position = parent.getChildAdapterPosition(view);

			if (spanCount>0) {
				int column = position % spanCount;
				if (includeEdge) {
					outRect.left = spacing - column * spacing / spanCount;
					outRect.right = (column + 1) * spacing / spanCount;
					if (position < spanCount) {
						outRect.top = spacing;
					}
					outRect.bottom = spacing;
				} else {
					outRect.left = column * spacing / spanCount;
					outRect.right = spacing - (column + 1) * spacing / spanCount;
					if (position >= spanCount) {
						outRect.top = spacing;
					}
				}
			} else {
				// Linear case: every row gets side and bottom spacing, and only the first row adds
				// top spacing, so the gap between rows is a single spacing.
				outRect.left = spacing;
				outRect.right = spacing;
				outRect.bottom = spacing;

				if (position == 0) {
					outRect.top = spacing;
				} else {
					outRect.top = 0;
				}
			}

	    }
	}

	/**
	 * Converts the screen width to dp and rounds to the nearest whole column. A 1080 px screen at
	 * density 2.625 is about 411 dp; with 120 dp columns, 3.43 + 0.5 truncates to 3. Columns wider
	 * than twice the screen give 0, and the setters then fall back to a linear list.
	 */
	static public int vypocetSloupcu(Context context, float velikostSloupceDP) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return (int) (displayMetrics.widthPixels / displayMetrics.density / velikostSloupceDP + 0.5);
	}

	/**
	 * ListUpdateCallback that forwards each change to the adapter set by bind, which must be
	 * called before use. It also keeps the smallest insert position seen, with -1 when nothing was
	 * inserted.
	 */
	class ItemCallback implements ListUpdateCallback {

		private int firstInsert = -1;
		private RecyclerAdapter adapter = null;

		void bind(RecyclerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onChanged(int position, int count, Object payload) {
			adapter.notifyItemRangeChanged(position, count, payload);
		}

		@Override
		public void onInserted(int position, int count) {
			if (firstInsert==-1 || firstInsert>position) {
				firstInsert = position;
			}
			adapter.notifyItemRangeInserted(position, count);
		}

		@Override
		public void onMoved(int fromPosition, int toPosition) {
			adapter.notifyItemMoved(fromPosition, toPosition);
		}

		@Override
		public void onRemoved(int position, int count) {
			adapter.notifyItemRangeRemoved(position, count);
		}

		public int getFirstInsert() {
			return firstInsert;
		}
	}

	/**
	 * DIFF TRIDA
	 */

	 private class ItemDiffCallback extends DiffUtil.Callback {

		/**
		 * The old list is the snapshot made in internalUpdate and the new list is the queued one.
		 * Neither is modified here.
		 */
		private final List<DataModel> oldDataModels;
		private final List<DataModel> newDataModels;

		public ItemDiffCallback(List<DataModel> oldDataModels, List<DataModel> newDataModels) {
			this.oldDataModels = oldDataModels;
			this.newDataModels = newDataModels;
		}

		@Override
		public int getOldListSize() {
			return oldDataModels.size();
		}

		@Override
		public int getNewListSize() {
			return newDataModels.size();
		}

		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
			// Rows are the same item when their ids are equal. A changed row with the same id is
			// therefore rebound in place, not removed and inserted.
			return oldDataModels.get(oldItemPosition).getId().equals(newDataModels.get(newItemPosition).getId());
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
			// Content equality covers nearly all fields, including vyber and skryt, so a selection
			// or visibility change on a new object counts as a change.
			return oldDataModels.get(oldItemPosition).porovnat(newDataModels.get(newItemPosition));
		}

		@Nullable
		@Override
		public Object getChangePayload(int oldItemPosition, int newItemPosition) {
			// The default returns null, so changed rows are rebound in full with no partial
			// payload.
			return super.getChangePayload(oldItemPosition, newItemPosition);
		}
	}


	/**
	 * AKCE RECYKLERU
	 */


	public Context getContext() {
		return mContext;
	}


	/**
	 * Reads the shown list. Out-of-range positions throw, which is why the click listener checks
	 * for NO_POSITION first.
	 */
	public DataModel getItem(int position) {
		return dataModels.get(position);
	}

	/**
	 * Zisk soucasnych dat
	 */
	public List<DataModel> getDataItem() {
		// Returns the live shown list, not a copy. Changes made through it bypass notify and the
		// sum listener.
		return dataModels;
	}

	/**
	 * Zisk vsech dat
	 */
	public List<DataModel> getAllDataItem() {
		// Returns the full list when one exists, otherwise the shown list. The result is never a
		// copy.
		return (dataModelsOrg==null) ? dataModels : dataModelsOrg;
	}

	/**
	 * Zisk puvodnich dat
	 */
	public List<DataModel> getDataOrgItem() {
		return dataModelsOrg;
	}

	/**
	 * Provede kopii dat. Vezme originalni data a pokud neexistuje vytvori novou listu, do ktere kopiruje.
	 * Nasledne zapise data z parametru a vrati listu.
	 */
	public List<DataModel> copyDataItem(List<DataModel> newdata) {

		// On the first call the current shown list is copied into a new full list. The shown list
		// is then replaced with a fresh copy of newdata, or of itself when newdata is null.
		// Nothing here notifies the adapter, so a caller that edits the returned list must refresh
		// the view on its own.
		if (newdata==null) {
			newdata = dataModels;
		}
		if (dataModelsOrg==null) {
			dataModelsOrg = new ArrayList<>();
			dataModelsOrg.addAll(dataModels);
		}

		List<DataModel> list = new ArrayList<>();
		if (newdata!=null) {
			list.addAll(newdata);
		}

		dataModels = list;
		return list;
	}

	/**
	 * Stejne jako predesla metoda jen bere aktualni data jako vzor
	 */
	public List<DataModel> copyDataItem() {
		return copyDataItem(null);
	}

	/**
	 * Vrati adapter nebo null
	 */
	static public RecyclerAdapter getAdapter(RecyclerView recyclerView ) {

		// Returns null both when no view is given and when the attached adapter is another type,
		// since the failed cast is caught.
		RecyclerAdapter out = null;
		if (recyclerView!=null) {
			try {
				out = (RecyclerAdapter) recyclerView.getAdapter();
			}catch ( Exception e){e.printStackTrace();}
		}

		return out;
	}

	public int getResourceLayout() {
		return resourceLayout;
	}

    /* DATA METHOD*/
	public static DataModel getDataID(List<DataModel> dataModels, String id){
		// Returns the first row with the id. An exception inside the loop, such as a row whose id
		// is null, is printed and yields null.
		if(dataModels == null || id == null){return null;}
		try {
			for(DataModel model : dataModels){
				if(model.getId().equals(id)){return model;}
			}
		}catch (Exception e){e.printStackTrace();}
		return null;
	}

	public DataModel getDataID(String id){
		return getDataID(((this.dataModelsOrg == null) ? this.dataModels : this.dataModelsOrg),id);
	}

	public static int getPoziceID(List<DataModel> dataModels, String id){
		if(dataModels == null || id == null){return -1;}
		try {
			int i = -1;
			for(DataModel model : dataModels){
				++i;
				if(model.getId().equals(id)){return i;}
			}
		}catch (Exception e){e.printStackTrace();}
		return -1;
	}

	/**
	 * The index is taken in the full list when one exists. While a filter is active it may not
	 * match an adapter position.
	 */
	public int getPoziceID(String id){
		return getPoziceID(((this.dataModelsOrg == null) ? this.dataModels : this.dataModelsOrg),id);
	}

	/**
	 * Replaces the row with this id in both lists. With naZacatek true the row is moved to the top
	 * instead. The result reflects only the shown list: a row found only in the full list is still
	 * replaced there, but false is returned.
	 */
	public Boolean updateData(DataModel data, String id, Boolean naZacatek){
		try {
			// A null naZacatek fails unboxing at the first match, before any list is changed, and
			// ends in the catch with false.
			if (data==null || id==null) {return false;}
			Boolean vysl = false;

			Iterator<DataModel> modelIterator = this.dataModels.iterator();
			int i = 0;
			while(modelIterator.hasNext()){
				// The list is changed by index, not through the iterator, and the loop breaks
				// straight after. The iterator is therefore never advanced past the change.
				if(modelIterator.next().getId().equals(id)){
					if(naZacatek){
						this.dataModels.remove(i);
						notifyItemRemoved(i);
						this.dataModels.add(0, data);
						notifyItemInserted(0);
					}else{
						this.dataModels.set(i, data);
						notifyItemChanged(i);
					}
					vysl = true;
					break;
				}
				++i;
			}

			if(this.dataModelsOrg != null){
				Iterator<DataModel> modelIterator2 = this.dataModelsOrg.iterator();
				int i2 = 0;
				while(modelIterator2.hasNext()){
					if(modelIterator2.next().getId().equals(id)){
						if(naZacatek){
							this.dataModelsOrg.remove(i2);
							this.dataModelsOrg.add(0, data);
						}else{
							this.dataModelsOrg.set(i2, data);
						}
						break;
					}
					++i2;
				}
			}

			return vysl;
		}catch (Exception e){e.printStackTrace();}
		return false;
	}

	/**
	 * The full list is replaced as given, so passing null drops it. The shown list goes through
	 * update. true means the list was accepted, not that the diff has already been applied.
	 */
	public Boolean updateData(List<DataModel> dataModels, List<DataModel> dataModelsOrg){
		try{
			List<DataModel> data = (dataModels == null) ? new ArrayList<>() : dataModels;
			this.dataModelsOrg = dataModelsOrg;
			update(data);
			return true;
		}catch (Exception e){e.printStackTrace();}
		return false;
	}

	public Boolean updateData(List<DataModel> dataModels){//zjednodušený stejný update
		return updateData(dataModels, null);
	}

	/**
	 * Only rebinds one row, for a model changed in place, and does not recompute totals.
	 */
	public void updateData(int index){
		notifyItemChanged(index);
	}

	/**
	 * Re-submits the lists already held. This runs update again, including the sum listener call.
	 */
	public Boolean updateData(){//opatrovaný update všeho
		return updateData(this.dataModels, this.dataModelsOrg);
	}

	/**
	 * Removes the first match from the shown list with an animation, then from the full list. True
	 * is returned when either list held the id, so a row hidden by a filter still counts as
	 * deleted.
	 */
	public Boolean deleteData(String id){
		if(id == null){return false;}
		try {
			Boolean vysl = false;

			Iterator<DataModel> modelIterator = this.dataModels.iterator();
			int i = 0;
			while(modelIterator.hasNext()){
				if(modelIterator.next().getId().equals(id)){
					this.dataModels.remove(i);
					notifyItemRemoved(i);
					vysl = true;
					break;
				}
				++i;
			}

			if(this.dataModelsOrg != null){
				Iterator<DataModel> modelIterator2 = this.dataModelsOrg.iterator();
				int i2 = 0;
				while(modelIterator2.hasNext()){
					if(modelIterator2.next().getId().equals(id)){
						this.dataModelsOrg.remove(i2);
						return true;
					}
					++i2;
				}
			}

			return vysl;
		}catch (Exception e){e.printStackTrace();}
		return false;
	}


	/**
	 * Removes only the first row whose updateIndex differs from idUpdate. With rows marked [5,4,5]
	 * and idUpdate 5, the middle row goes. To drop every such row, call it until it returns false.
	 */
	public Boolean deleteDataIsNotUpdateIndex(int idUpdate){//odstrani prvni zaznam s jinym updateIndex
		try {
			Boolean vysl = false;

			Iterator<DataModel> modelIterator = this.dataModels.iterator();
			int i = 0;
			while(modelIterator.hasNext()){
				if(modelIterator.next().getUpdateIndex() != idUpdate){
					this.dataModels.remove(i);
					notifyItemRemoved(i);
					vysl = true;
					break;
				}
				++i;
			}

			if(this.dataModelsOrg != null){
				Iterator<DataModel> modelIterator2 = this.dataModelsOrg.iterator();
				int i2 = 0;
				while(modelIterator2.hasNext()){
					if(modelIterator2.next().getUpdateIndex() != idUpdate){
						this.dataModelsOrg.remove(i2);
						return true;
					}
					++i2;
				}
			}

			return vysl;
		}catch (Exception e){e.printStackTrace();}
		return false;
	}

	/**
	 * Changes the skryt flags of the given models in place and returns a new list of those left
	 * visible. A null skupina changes no flags and just drops hidden rows. zobrazit null toggles
	 * the group, otherwise true shows it and false hides it. force also hides every other grouped
	 * row; rows with an empty group are left alone. With vyber set, the selection follows
	 * visibility.
	 */
	public static List<DataModel> skupinaVidet(List<DataModel> datas, String skupina, Boolean zobrazit, Boolean force, Boolean vyber){
		if(datas == null){return null;}
		try {
			List<DataModel> data = new ArrayList<>();
			for(DataModel model : datas) {
				if (skupina != null) {
					// Group ids are compared with equals, so a row whose idSkupiny is null throws
					// and the method returns null. zobrazit may be null, but force and vyber are
					// unboxed and must be non-null. For groups [A,A,B] with skupina "A", zobrazit
					// null and force true, both A rows flip and the B row is hidden.
					if (model.getIdSkupiny().equals(skupina)) {
						if (zobrazit == null) {
							model.setSkryt(!model.getSkryt());
						} else {
							model.setSkryt(!zobrazit);
						}
					} else if (force && !model.getIdSkupiny().equals("")) {
						model.setSkryt(true);
					}
				}

				// With vyber, every row's selection is set to match its visibility, including rows
				// outside the named group.
				if (vyber){
					model.setVyber(!model.getSkryt());
				}

				if (!model.getSkryt()){
					data.add(model);
				}
			}
			return data;
		}catch (Exception e){e.printStackTrace();}
		return null;
	}

	public Boolean skupinaVidet(String skupina, Boolean zobrazit, Boolean force, Boolean vyber){
		try {
			// The current shown list becomes the full list, so hidden rows stay reachable for a
			// later reveal. Once update applies, the shown list is a new filtered list and the two
			// are no longer the same object.
			if (this.dataModelsOrg==null) {
				this.dataModelsOrg = this.dataModels;
			}
			List<DataModel> dataModelsOrg = this.dataModelsOrg;
			if (dataModelsOrg!=null) {
				update(skupinaVidet(dataModelsOrg, skupina, zobrazit, force, vyber));
				if (Boolean.TRUE.equals(vyber)) {
					// Selection is changed on the same objects, which the diff cannot see.
					notifyItemRangeChanged(0, getItemCount());
				}
				return true;
			}
		}catch (Exception e){e.printStackTrace();}
		return false;
	}

	/**
	 * Sets skryt on every row, but unlike skupinaVidet it returns every row, hidden or not. A null
	 * zobrazit fails unboxing and the method returns null.
	 */
	public static List<DataModel> skupinaVidetVse(List<DataModel> datas, Boolean zobrazit, Boolean vyber){
		if(datas == null){return null;}
		try {
			List<DataModel> data = new ArrayList<>();
			for(DataModel model : datas) {
				model.setSkryt(!zobrazit);

				if (vyber){
					model.setVyber(!model.getSkryt());
				}

				data.add(model);
			}
			return data;
		}catch (Exception e){e.printStackTrace();}
		return null;
	}

	public Boolean skupinaVidetVse(Boolean zobrazit, Boolean vyber){
		try {
			// As in skupinaVidet, the shown list becomes the full list when none exists, so the
			// flags change on the objects the adapter already holds.
			if (this.dataModelsOrg==null) {
				this.dataModelsOrg = this.dataModels;
			}
			List<DataModel> dataModelsOrg = this.dataModelsOrg;
			if (dataModelsOrg!=null) {
				update(skupinaVidetVse(dataModelsOrg, zobrazit, vyber));
				if (Boolean.TRUE.equals(vyber)) {
					// Selection is changed on the same objects, which the diff cannot see.
					notifyItemRangeChanged(0, getItemCount());
				}
				return true;
			}
		}catch (Exception e){e.printStackTrace();}
		return false;
	}

	public static Boolean isAdapter(RecyclerView view){//zkontroluje že je k view nastaven adapter
		if(view != null){
			try {
				return (getAdapter(view) != null);
			}catch (Exception e){e.printStackTrace();}
		}
		return false;
	}

	/**
	 * With isskupinaVidet, data is taken as the full list and the visible subset keeps the current
	 * skryt flags, since no group is named. An existing adapter is reused only when its layout
	 * equals idlist. Otherwise a new one is built, and setRecyclerView runs before the grid
	 * setters, which need the view. A column count wins over a width. Any exception, such as a
	 * null view or a null isskupinaVidet, returns null.
	 */
	public static RecyclerAdapter setAdapter(RecyclerView view, int idlist, List<DataModel> data, Boolean isskupinaVidet, float sirkaSloupce, int pocetSloupcu){//nastaví adapter viewu nebo updatetuje který je nastaven stejný
		try {

			List<DataModel> dataOrg = null;
			if(isskupinaVidet){
				dataOrg = data;
				data = skupinaVidet(dataOrg, null, null, false, false);
			}

			RecyclerAdapter adapter = getAdapter(view);
			if(adapter == null || !(adapter.getResourceLayout() == idlist)){
				adapter = new RecyclerAdapter(view.getContext(), idlist, data, dataOrg);
				adapter.setRecyclerView(view);
				if (sirkaSloupce!=0 && pocetSloupcu==0) {
					adapter.setGridVelikostSloupce(sirkaSloupce);
				} else if (pocetSloupcu!=0) {
					adapter.setGridPocetSloupcu(pocetSloupcu);
				} else {
					// With a value of 0 the change check fails, so this only installs a
					// LinearLayoutManager and spacing when the view has no layout manager yet.
					adapter.setGridVelikostSloupce(0);
				}
				view.setAdapter(adapter);

			}else{

				// A reused adapter keeps its current layout unless a width or count is given. New
				// data then goes through updateData and the diff.
				if (sirkaSloupce!=0 && pocetSloupcu==0) {
					adapter.setGridVelikostSloupce(sirkaSloupce);
				} else if (pocetSloupcu!=0) {
					adapter.setGridPocetSloupcu(pocetSloupcu);
				}

				adapter.updateData(data, dataOrg);

			}
			return adapter;
		}catch (Exception e){e.printStackTrace();}
		return null;
	}

	public static RecyclerAdapter setAdapter(RecyclerView view, int idlist, List<DataModel> data, Boolean isskupinaVidet){//nastaví adapter viewu nebo updatetuje který je nastaven stejný
		return setAdapter(view, idlist, data, isskupinaVidet, 0, 0);
	}

	public static RecyclerAdapter setAdapter(RecyclerView view, int idlist, List<DataModel> data){//nastaví adapter viewu nebo updatetuje který je nastaven stejný
		return setAdapter(view, idlist, data, false);
	}

	public static RecyclerAdapter setAdapter(RecyclerView view, int idlist, List<DataModel> data, float sirkaSloupce){//nastaví adapter viewu nebo updatetuje který je nastaven stejný
		return setAdapter(view, idlist, data, false, sirkaSloupce, 0);
	}


	public static RecyclerAdapter setAdapter(RecyclerView view, int idlist, List<DataModel> data, int pocetSloupcu){//nastaví adapter viewu nebo updatetuje který je nastaven stejný
		return setAdapter(view, idlist, data, false, 0, pocetSloupcu);
	}

	/*ADAPTER METHOD*/

	public static class DataModel implements Cloneable{

		/**
		 * id identifies a row for the diff, selection, lookups and deletes. Rows missing an id
		 * fail in those id comparisons.
		 */
		private String id = null;
		private String nazev = null;
		private String popis = null;
		private String text_1 = null;
		private String text_2 = null;
		private String text_3 = null;
		private String text_4 = null;
		private String text_5 = null;
		private String text_6 = null;
		private String text_7 = null;
		private String text_8 = null;
		/**
		 * Null leaves the gravity of the popis text untouched. true right-aligns it and false
		 * left-aligns it.
		 */
		private Boolean formatCislo = null;
		/**
		 * The colour fields use 0 as "not set". onBindViewHolder then falls back to barva_vse and
		 * then to the adapter default.
		 */
		private int barva_item = 0;
		private int barva_vse = 0;
		private int barva_id = 0;
		private int barva_nazev = 0;
		private int barva_popis = 0;
		private int barva_text_1 = 0;
		private int barva_text_2 = 0;
		private int barva_text_3 = 0;
		private int barva_text_4 = 0;
		private int barva_text_5 = 0;
		private int barva_znacka_1 = 0;
		private int image_1 = 0;
		private Drawable image_draw_1 = null;
		/**
		 * A positive value gives the row its own layout and view type. 0 uses the adapter's
		 * layout.
		 */
		private int resourceItemLayout = 0;
		private boolean skryt = false;
		/**
		 * An empty string means no group. Such rows are left alone by force hiding and are not
		 * added to group sub-totals.
		 */
		private String idSkupiny = "";

		private Numeric hodnota_1 = Numeric.NULA;
		private Numeric hodnota_2 = Numeric.NULA;
		private Numeric hodnota_3 = Numeric.NULA;
		private Numeric hodnota_4 = Numeric.NULA;

		private String hodnota_mena_1 = "";
		private String hodnota_mena_2 = "";
		private String hodnota_mena_3 = "";
		private String hodnota_mena_4 = "";

		/**
		 * A positive itemWidth overrides the layout width. itemColor -1 leaves the background, 0
		 * sets white, and a positive value is used as a background resource.
		 */
		private int itemWidth = 0;
		private int itemColor = -1;

		/**
		 * Null means the row has no checkbox: onBindViewHolder hides it, and isVyber reports
		 * false.
		 */
		private Boolean vyber = null;
		private Boolean edit = null;
		private int cislo = 0;
		private boolean hlavicka = false;

		private int updateIndex = 0;
		private String kod = "";
		private String kodHodnota = "";

		private int idParametru = 0;
		private String typParametru = "";
		private String typZadani = "";

		public DataModel() {
		}

		public DataModel(String id, String popis) {
			this.id = id;
			// With this constructor the displayed name is the id itself.
			this.nazev = id;
			this.popis = popis;
		}

		public DataModel(String id, String nazev, String popis) {
			this.id = id;
			this.nazev = nazev;
			this.popis = popis;
		}

		@Override
		public DataModel clone() {
			try {
				return (DataModel) super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getNazev() {
			return nazev;
		}

		public void setNazev(String nazev) {
			this.nazev = nazev;
		}

		public String getPopis() {
			return popis;
		}

		public void setPopis(String popis) {
			this.popis = popis;
		}

		public String getText_1() {
			return text_1;
		}

		public void setText_1(String text_1) {
			this.text_1 = text_1;
		}

		public String getText_2() {
			return text_2;
		}

		public void setText_2(String text_2) {
			this.text_2 = text_2;
		}

		public String getText_3() {
			return text_3;
		}

		public void setText_3(String text_3) {
			this.text_3 = text_3;
		}

		public String getText_4() {
			return text_4;
		}

		public void setText_4(String text_4) {
			this.text_4 = text_4;
		}

		public String getText_5() {
			return text_5;
		}

		public void setText_5(String text_5) {
			this.text_5 = text_5;
		}

		public Boolean isFormatCislo() {
			return formatCislo;
		}

		public void setFormatCislo(boolean formatCislo) {
			this.formatCislo = formatCislo;
		}

		public int getBarva_item() {
			return barva_item;
		}

		public void setBarva_item(int barva_item) {
			this.barva_item = barva_item;
		}

		public int getBarva_vse() {
			return barva_vse;
		}

		public void setBarva_vse(int barva_vse) {
			this.barva_vse = barva_vse;
		}

		public int getBarva_id() {
			return barva_id;
		}

		public void setBarva_id(int barva_id) {
			this.barva_id = barva_id;
		}

		public int getBarva_nazev() {
			return barva_nazev;
		}

		public void setBarva_nazev(int barva_nazev) {
			this.barva_nazev = barva_nazev;
		}

		public int getBarva_popis() {
			return barva_popis;
		}

		public void setBarva_popis(int barva_popis) {
			this.barva_popis = barva_popis;
		}

		public int getBarva_text_1() {
			return barva_text_1;
		}

		public void setBarva_text_1(int barva_text_1) {
			this.barva_text_1 = barva_text_1;
		}

		public int getBarva_text_2() {
			return barva_text_2;
		}

		public void setBarva_text_2(int barva_text_2) {
			this.barva_text_2 = barva_text_2;
		}

		public int getBarva_text_3() {
			return barva_text_3;
		}

		public void setBarva_text_3(int barva_text_3) {
			this.barva_text_3 = barva_text_3;
		}

		public int getBarva_text_4() {
			return barva_text_4;
		}

		public void setBarva_text_4(int barva_text_4) {
			this.barva_text_4 = barva_text_4;
		}

		public int getBarva_text_5() {
			return barva_text_5;
		}

		public void setBarva_text_5(int barva_text_5) {
			this.barva_text_5 = barva_text_5;
		}

		public int getBarva_znacka_1() {
			return barva_znacka_1;
		}

		public void setBarva_znacka_1(int barva_znacka_1) {
			this.barva_znacka_1 = barva_znacka_1;
		}

		public int getImage_1() {
			return image_1;
		}

		public void setImage_1(int image_1) {
			this.image_1 = image_1;
		}

		public Drawable getImageDraw_1() {
			return image_draw_1;
		}

		/**
		 * Sets the Drawable image. onBindViewHolder shows it only when image_1 is 0, so a resource
		 * id takes priority.
		 */
		public void setImage_1(Drawable image_draw_1) {
			this.image_draw_1 = image_draw_1;
		}

		public int getResourceItemLayout() {
			return resourceItemLayout;
		}

		public void setResourceItemLayout(int resourceItemLayout) {
			this.resourceItemLayout = resourceItemLayout;
		}

		public Boolean getSkryt() {
			return skryt;
		}

		public void setSkryt(Boolean skryt) {
			this.skryt = skryt;
		}

		public String getIdSkupiny() {
			return idSkupiny;
		}

		public void setIdSkupiny(String idSkupiny) {
			this.idSkupiny = idSkupiny;
		}

		public Numeric getHodnota_1() {
			return hodnota_1;
		}

		public void setHodnota_1(Numeric hodnota_1) {
			this.hodnota_1 = hodnota_1;
		}

		public void setHodnota_1(Numeric hodnota_1, String hodnota_mena_1) {
			this.hodnota_1 = hodnota_1;
			this.hodnota_mena_1 = hodnota_mena_1;
		}

		public Numeric getHodnota_2() {
			return hodnota_2;
		}

		public void setHodnota_2(Numeric hodnota_2) {
			this.hodnota_2 = hodnota_2;
		}

		public void setHodnota_2(Numeric hodnota_2, String hodnota_mena_2) {
			this.hodnota_2 = hodnota_2;
			this.hodnota_mena_2 = hodnota_mena_2;
		}

		public Numeric getHodnota_3() {
			return hodnota_3;
		}

		public void setHodnota_3(Numeric hodnota_3) {
			this.hodnota_3 = hodnota_3;
		}

		public void setHodnota_3(Numeric hodnota_3, String hodnota_mena_3) {
			this.hodnota_3 = hodnota_3;
			this.hodnota_mena_3 = hodnota_mena_3;
		}

		public Numeric getHodnota_4() {
			return hodnota_4;
		}

		public void setHodnota_4(Numeric hodnota_4) {
			this.hodnota_4 = hodnota_4;
		}

		public void setHodnota_4(Numeric hodnota_4, String hodnota_mena_4) {
			this.hodnota_4 = hodnota_4;
			this.hodnota_mena_4 = hodnota_mena_4;
		}

		public String getHodnota_mena_4() {
			return hodnota_mena_4;
		}

		public void setHodnota_mena_4(String hodnota_mena_4) {
			this.hodnota_mena_4 = hodnota_mena_4;
		}

		public Boolean getVyber() {
			return vyber;
		}

		public boolean isVyber() {
			return (vyber==null ? false : vyber);
		}

		/**
		 * Null flips the current state. A row that had no checkbox state becomes true, so its
		 * checkbox turns visible on the next bind.
		 */
		public void setVyber(Boolean vyber) {
			if (vyber==null) {
				vyber = !isVyber();
			}
			this.vyber = vyber;
		}

		public void setVyber() {
			setVyber(null);
		}

		public boolean isHlavicka() {
			return hlavicka;
		}

		public void setHlavicka(boolean hlavicka) {
			this.hlavicka = hlavicka;
		}

		public int getItemWidth() {
			return itemWidth;
		}

		public void setItemWidth(int itemWidth) {
			this.itemWidth = itemWidth;
		}

		public int getItemColor() {
			return itemColor;
		}

		public void setItemColor(int itemColor) {
			this.itemColor = itemColor;
		}

		public String getHodnota_mena_1() {
			return hodnota_mena_1;
		}

		public void setHodnota_mena_1(String hodnota_mena_1) {
			this.hodnota_mena_1 = hodnota_mena_1;
		}

		public String getHodnota_mena_2() {
			return hodnota_mena_2;
		}

		public void setHodnota_mena_2(String hodnota_mena_2) {
			this.hodnota_mena_2 = hodnota_mena_2;
		}

		public String getHodnota_mena_3() {
			return hodnota_mena_3;
		}

		public void setHodnota_mena_3(String hodnota_mena_3) {
			this.hodnota_mena_3 = hodnota_mena_3;
		}

		public int getUpdateIndex() {
			return updateIndex;
		}

		public void setUpdateIndex(int updateIndex) {
			this.updateIndex = updateIndex;
		}

		public Boolean isEdit() {
			return edit;
		}

		public Boolean getEdit() {
			return edit;
		}

		public void setEdit(Boolean edit) {
			this.edit = edit;
		}

		public String getKod() {
			return kod;
		}

		public void setKod(String kod) {
			this.kod = kod;
		}

		public String getKodHodnota() {
			return kodHodnota;
		}

		public void setKodHodnota(String kodHodnota) {
			this.kodHodnota = kodHodnota;
		}

		public int getCislo() {
			return cislo;
		}

		public void setCislo(int cislo) {
			this.cislo = cislo;
		}

		public int getIdParametru() {
			return idParametru;
		}

		public void setIdParametru(int idParametru) {
			this.idParametru = idParametru;
		}

		public String getTypParametru() {
			return typParametru;
		}

		public void setTypParametru(String typParametru) {
			this.typParametru = typParametru;
		}

		public String getTypZadani() {
			return typZadani;
		}

		public void setTypZadani(String typZadani) {
			this.typZadani = typZadani;
		}

		public String getText_6() {
			return text_6;
		}

		public void setText_6(String text_6) {
			this.text_6 = text_6;
		}

		public String getText_7() {
			return text_7;
		}

		public void setText_7(String text_7) {
			this.text_7 = text_7;
		}

		public String getText_8() {
			return text_8;
		}

		public void setText_8(String text_8) {
			this.text_8 = text_8;
		}

		/**
		 * Adds all four values of every row in the given list, and also per group for rows that
		 * have one. The adapter passes the shown list, so hidden and filtered rows are left out.
		 */
		public static SoucetHodnot soucetHodnot(List<DataModel> data) {
			SoucetHodnot out = new SoucetHodnot();
			if(data != null) {
				for (DataModel model : data) {
						out.soucet_1(model.getHodnota_1(), model.getIdSkupiny(), model.getHodnota_mena_1());
						out.soucet_2(model.getHodnota_2(), model.getIdSkupiny(), model.getHodnota_mena_2());
						out.soucet_3(model.getHodnota_3(), model.getIdSkupiny(), model.getHodnota_mena_3());
						out.soucet_4(model.getHodnota_4(), model.getIdSkupiny(), model.getHodnota_mena_4());
				}
			}
			return out;
		}

		/**
		 * Running totals for four values. Each mena_n holds the value from the last row added; it
		 * is only overwritten, never compared.
		 */
		public static class SoucetHodnot{

			private Numeric soucet_1 = Numeric.NULA;
			private Numeric soucet_2 = Numeric.NULA;
			private Numeric soucet_3 = Numeric.NULA;
			private Numeric soucet_4 = Numeric.NULA;
			private String mena_1 = "";
			private String mena_2 = "";
			private String mena_3 = "";
			private String mena_4 = "";

			public String getMena_1() {
				return mena_1;
			}

			public String getMena_2() {
				return mena_2;
			}

			public String getMena_3() {
				return mena_3;
			}

			public String getMena_4() {
				return mena_4;
			}

			/**
			 * Also clears the group sub-totals and the cached index, so a reused instance starts
			 * empty.
			 */
			public void reset() {
				soucet_1 = Numeric.NULA;
				soucet_2 = Numeric.NULA;
				soucet_3 = Numeric.NULA;
				soucet_4 = Numeric.NULA;
				mena_1 = "";
				mena_2 = "";
				mena_3 = "";
				mena_4 = "";
				listSkupiny.clear();
				posledniSkupina = -1;
			}

			private ArrayList<Skupina> listSkupiny = new ArrayList<>();
			/**
			 * Index of the group found last, checked before scanning. New groups are inserted at
			 * index 0 and the index is then set to 0, so it stays valid even though the others
			 * shift. For groups A, A, B, A: A is created, the second A hits the cache, B goes to
			 * index 0, and the last A is found by scan at index 1.
			 */
			private int posledniSkupina = -1;
			public class Skupina {

				private String skupina = "";
				/**
				 * Each group has its own SoucetHodnot. Additions to it pass a null group, so
				 * groups never nest more than one level.
				 */
				private SoucetHodnot soucetHodnot = new SoucetHodnot();

				public Skupina(String skupina) {
					this.skupina = skupina;
				}

				public SoucetHodnot getSoucetHodnot() {
					return soucetHodnot;
				}
			}

			/**
			 * Returns the existing group with this name, or creates one. Names are matched with
			 * equals, and at most one entry per name is kept.
			 */
			public Skupina najitSkupinu(String skupina) {
				if (posledniSkupina>-1) {
					Skupina skupinaCtena = listSkupiny.get(posledniSkupina);
					if (skupinaCtena!=null) {
						if (skupinaCtena.skupina.equals(skupina)) {
							return skupinaCtena;
						}
					}
				}
				int i = 0;
				for (Skupina skupinaCtena:listSkupiny) {
					if (skupinaCtena.skupina.equals(skupina)) {
						posledniSkupina = i;
						return skupinaCtena;
					}
					i++;
				}
				Skupina skupinaCtena  = new Skupina(skupina);
				listSkupiny.add(0, skupinaCtena);
				posledniSkupina = 0;
				return skupinaCtena;
			}

			public Numeric getSoucet_1() {
				return soucet_1;
			}

			public void soucet_1(Numeric hodnota, String skupina, String mena_1) {
				// The total is replaced by what plus returns, so the result of plus is what is
				// kept.
				soucet_1 = soucet_1.plus(hodnota);
				this.mena_1 = mena_1;
				if (skupina!=null && !skupina.equals("")) {
					Skupina skupinaCtena = najitSkupinu(skupina);
					// The null group stops the nested total from looking up groups of its own.
					skupinaCtena.getSoucetHodnot().soucet_1(hodnota, null, mena_1);
				}
			}

			public Numeric getSoucet_2() {
				return soucet_2;
			}

			public void soucet_2(Numeric hodnota, String skupina, String mena_2) {
				soucet_2 = soucet_2.plus(hodnota);
				this.mena_2 = mena_2;
				if (skupina!=null && !skupina.equals("")) {
					Skupina skupinaCtena = najitSkupinu(skupina);
					skupinaCtena.getSoucetHodnot().soucet_2(hodnota, null, mena_2);
				}
			}

			public Numeric getSoucet_3() {
				return soucet_3;
			}

			public void soucet_3(Numeric hodnota, String skupina, String mena_3) {
				soucet_3 = soucet_3.plus(hodnota);
				this.mena_3=mena_3;
				if (skupina!=null && !skupina.equals("")) {
					Skupina skupinaCtena = najitSkupinu(skupina);
					skupinaCtena.getSoucetHodnot().soucet_3(hodnota, null, mena_3);
				}
			}

			public Numeric getSoucet_4() {
				return soucet_4;
			}

			public void soucet_4(Numeric hodnota, String skupina, String mena_4) {
				soucet_4 = soucet_4.plus(hodnota);
				this.mena_4 = mena_4;
				if (skupina!=null && !skupina.equals("")) {
					Skupina skupinaCtena = najitSkupinu(skupina);
					skupinaCtena.getSoucetHodnot().soucet_4(hodnota, null, mena_4);
				}
			}
		}

		/**
		 * Compares field by field through FC.porovnat. idParametru, typParametru and typZadani are
		 * not part of it, so rows differing only there count as equal content and are not rebound.
		 * item must be non-null, since its fields are read directly.
		 */
		public boolean porovnat(DataModel item) {

			return (true
					&& FC.porovnat(id, item.id)
					&& FC.porovnat(nazev, item.nazev)
					&& FC.porovnat(popis, item.popis)
					&& FC.porovnat(text_1, item.text_1)
					&& FC.porovnat(text_2, item.text_2)
					&& FC.porovnat(text_3, item.text_3)
					&& FC.porovnat(text_4, item.text_4)
					&& FC.porovnat(text_5, item.text_5)
					&& FC.porovnat(text_6, item.text_6)
					&& FC.porovnat(text_7, item.text_7)
					&& FC.porovnat(text_8, item.text_8)
					&& FC.porovnat(formatCislo, item.formatCislo)
					&& FC.porovnat(idSkupiny, item.idSkupiny)
					&& FC.porovnat(barva_item, item.barva_item)
					&& FC.porovnat(barva_vse, item.barva_vse)
					&& FC.porovnat(barva_id, item.barva_id)
					&& FC.porovnat(barva_nazev, item.barva_nazev)
					&& FC.porovnat(barva_popis, item.barva_popis)
					&& FC.porovnat(barva_text_1, item.barva_text_1)
					&& FC.porovnat(barva_text_2, item.barva_text_2)
					&& FC.porovnat(barva_text_3, item.barva_text_3)
					&& FC.porovnat(barva_text_4, item.barva_text_4)
					&& FC.porovnat(barva_text_5, item.barva_text_5)
					&& FC.porovnat(barva_znacka_1, item.barva_znacka_1)
					&& FC.porovnat(image_1, item.image_1)
					&& FC.porovnat(image_draw_1, item.image_draw_1)
					&& FC.porovnat(resourceItemLayout, item.resourceItemLayout)
					&& FC.porovnat(skryt, item.skryt)
					&& FC.porovnat(hodnota_1, item.hodnota_1)
					&& FC.porovnat(hodnota_2, item.hodnota_2)
					&& FC.porovnat(hodnota_3, item.hodnota_3)
					&& FC.porovnat(hodnota_4, item.hodnota_4)
					&& FC.porovnat(hodnota_mena_1, item.hodnota_mena_1)
					&& FC.porovnat(hodnota_mena_2, item.hodnota_mena_2)
					&& FC.porovnat(hodnota_mena_3, item.hodnota_mena_3)
					&& FC.porovnat(hodnota_mena_4, item.hodnota_mena_4)
					&& FC.porovnat(vyber, item.vyber)
					&& FC.porovnat(edit, item.edit)
					&& FC.porovnat(hlavicka, item.hlavicka)
					&& FC.porovnat(itemWidth, item.itemWidth)
					&& FC.porovnat(itemColor, item.itemColor)
					&& FC.porovnat(updateIndex, item.updateIndex)
					&& FC.porovnat(kod, item.kod)
					&& FC.porovnat(kodHodnota, item.kodHodnota)
					&& FC.porovnat(cislo, item.cislo)
			);

		}

		/**
		 * Has no null guard, unlike getDataID: a null list or a row with a null id throws.
		 */
		static public DataModel hledatID(List<DataModel> listItem, String id) {

			for (DataModel item : listItem) {
				if (item.getId().equals(id)) {
					return item;
				}
			}
			return null;

		}

		static public int poziceID(List<DataModel> listItem, String id) {

			int i = -1;
			for (DataModel item : listItem) {
				i++;
				if (item.getId().equals(id)) {
					return i;
				}
			}

			return -1;
		}

		/**
		 * Each id becomes a row whose nazev equals the id and whose popis is empty.
		 */
		static public ArrayList<DataModel> setArrayStringID(ArrayList<String> ids) {

			ArrayList<DataModel> list = new ArrayList<>();
			for (String id:ids) {
				list.add( new DataModel(id, ""));
			}
			return list;
		}

		/**
		 * A null list gives an empty result rather than null.
		 */
		static public ArrayList<String> getArrayStringID(List<DataModel> list) {

			ArrayList<String> ids = new ArrayList<>();
			if (null != list) {
				for (DataModel model: list) {
					ids.add(model.getId());
				}
			}
			return ids;
		}
	}

    @Override
    public int getItemViewType(int position) {
		// The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
		// directly. Rows with different layouts then use separate recycling pools.
		int layout = getItem(position).getResourceItemLayout();
		if (layout > 0) {
			return layout;
		} else {
			return resourceLayout;
		}
	}

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, but the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

	/**
	 * Holders are recycled, so each visual property is set or reset on every bind. Where a branch
	 * sets nothing, the previous row's state remains. For example, when the row, barva_vse and the
	 * adapter default are all 0, the text colour stays as it was.
	 */
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

		DataModel model = getItem(position);
		if(model != null){

			if (null != model) {
				if (model.barva_item != 0) {
					holder.getItemView().setBackgroundTintList(ColorStateList.valueOf(model.barva_item));
				} else {
					// Restores the tint captured when the holder was created, so a coloured row's
					// tint does not carry over to the next row bound to this holder.
					if (holder.getItemView().getBackgroundTintList()!=holder.getItemDefTintColor()) {
						holder.getItemView().setBackgroundTintList(holder.getItemDefTintColor());
					}
				}
			}

			if (null != holder.tNazev) {
				FC.HTMLText(holder.tNazev, model.getNazev());
				// Colour priority: field colour, then barva_vse, then the adapter default. With
				// barva_nazev 0 and barva_vse set, the name takes barva_vse.
				if (model.barva_nazev != 0) {
					holder.tNazev.setTextColor(model.barva_nazev);
				} else if (model.barva_vse != 0) {
					holder.tNazev.setTextColor(model.barva_vse);
				} else if (barva_text_vychozi != 0) {
					holder.tNazev.setTextColor(barva_text_vychozi);
				}
			}


			if (null != holder.tPopis) {

				FC.HTMLText(holder.tPopis, model.getPopis());

				if (model.barva_popis != 0) {
					holder.tPopis.setTextColor(model.barva_popis);
				} else if (model.barva_vse != 0) {
					holder.tPopis.setTextColor(model.barva_vse);
				} else if (barva_text_vychozi != 0) {
					holder.tPopis.setTextColor(barva_text_vychozi);
				}

				if (null != model.formatCislo) {
					if (model.formatCislo) {
						holder.tPopis.setGravity(Gravity.RIGHT);
					} else {
						holder.tPopis.setGravity(Gravity.LEFT);
					}
				}

			}

			if (null != holder.tText_1) {
				FC.HTMLText(holder.tText_1, model.getText_1());
				if (model.barva_text_1 != 0) {
					holder.tText_1.setTextColor(model.barva_text_1);
				} else if (model.barva_vse != 0) {
					holder.tText_1.setTextColor(model.barva_vse);
				} else if (barva_text_vychozi != 0) {
					holder.tText_1.setTextColor(barva_text_vychozi);
				}
			}

			if (null != holder.tText_2) {
				FC.HTMLText(holder.tText_2, model.getText_2());
				if (model.barva_text_2 != 0) {
					holder.tText_2.setTextColor(model.barva_text_2);
				} else if (model.barva_vse != 0) {
					holder.tText_2.setTextColor(model.barva_vse);
				} else if (barva_text_vychozi != 0) {
					holder.tText_2.setTextColor(barva_text_vychozi);
				}
			}
			if (null != holder.tText_3) {
				FC.HTMLText(holder.tText_3, model.getText_3());
				if (model.barva_text_3 != 0) {
					holder.tText_3.setTextColor(model.barva_text_3);
				} else if (model.barva_vse != 0) {
					holder.tText_3.setTextColor(model.barva_vse);
				} else if (barva_text_vychozi != 0) {
					holder.tText_3.setTextColor(barva_text_vychozi);
				}
			}
			if (null != holder.tText_4) {
				FC.HTMLText(holder.tText_4, model.getText_4());
				if (model.barva_text_4 != 0) {
					holder.tText_4.setTextColor(model.barva_text_4);
				} else if (model.barva_vse != 0) {
					holder.tText_4.setTextColor(model.barva_vse);
				} else if (barva_text_vychozi != 0) {
					holder.tText_4.setTextColor(barva_text_vychozi);
				}
			}
			if (null != holder.tText_5) {
				FC.HTMLText(holder.tText_5, model.getText_5());
				if (model.barva_text_5 != 0) {
					holder.tText_5.setTextColor(model.barva_text_5);
				} else if (model.barva_vse != 0) {
					holder.tText_5.setTextColor(model.barva_vse);
				} else if (barva_text_vychozi != 0) {
					holder.tText_5.setTextColor(barva_text_vychozi);
				}
			}

			if (null != holder.znacka_1) {
				FC.HTMLText(holder.tText_5, model.getText_5());
				// The marker is shown only when barva_znacka_1 is non-zero, and hidden otherwise
				// so that recycled holders do not keep it.
				if (model.barva_znacka_1 != 0) {
					holder.znacka_1.setCardBackgroundColor(model.barva_znacka_1);
					holder.znacka_1.setVisibility(View.VISIBLE);
				} else {
					holder.znacka_1.setVisibility(View.GONE);
				}
			}

			if (null != holder.image_1) {
				// A resource id takes priority over a Drawable. With neither, the image is hidden.
				if (model.image_1 != 0) {
					holder.image_1.setImageResource(model.image_1);
					holder.image_1.setVisibility(View.VISIBLE);
				} else {
					if(model.image_draw_1 != null){
						holder.image_1.setImageDrawable(model.image_draw_1);
						holder.image_1.setVisibility(View.VISIBLE);
					}else{
						holder.image_1.setVisibility(View.GONE);
					}
				}

			}

			if (null != holder.vyber) {
				// The box shows the model state. Nothing here writes a user toggle back to the
				// model; selection changes go through setVyber and related methods.
				if (null != model.vyber) {
					holder.vyber.setChecked(model.vyber);
					holder.vyber.setVisibility(View.VISIBLE);
				} else {
					holder.vyber.setVisibility(View.GONE);
				}
			}

			if (obarveni) {
				// Odd positions such as 1 and 3 get layout_style2 and even ones get layout_style.
				// Because the choice follows position, inserting a row shifts the stripes.
				if (position % 2 == 1) {
					if (!(holder.itemView instanceof CardView)) {
						holder.itemView.setBackgroundResource(R.drawable.layout_style2);
					}
				} else {
					if (!(holder.itemView instanceof CardView)) {
						holder.itemView.setBackgroundResource(R.drawable.layout_style);
					}
				}

			}

			// A row without its own width gets back the width the view had when first bound.
			if (holder.itemDefWidth == null) {
				holder.itemDefWidth = holder.itemView.getLayoutParams().width;
			}
			if (model.itemWidth>0) {
				holder.itemView.getLayoutParams().width = model.itemWidth;
			} else {
				holder.itemView.getLayoutParams().width = holder.itemDefWidth;
			}

			// Runs after the striping, so an itemColor of 0 or more replaces that background.
			if (model.itemColor>-1) {
				if (model.itemColor>0) {
					holder.itemView.setBackgroundResource(model.itemColor);
				} else {
					holder.itemView.setBackgroundResource(R.color.white);
				}
			}

			// Called last so the listener can override anything set above.
			if (onItemShowListener!=null) {
				onItemShowListener.onShow(holder, model);
			}

		}
	}

    @Override
    public int getItemCount() {
        return (null != dataModels) ? dataModels.size() : 0;
    }


    /**
     * Looks up optional child views by fixed ids. A layout that lacks one leaves the field null,
     * and onBindViewHolder skips it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

		private ColorStateList itemDefTintColor = null;
		private Integer itemDefWidth = null;
		private TextView tNazev = null;
		private TextView tPopis = null;
		private TextView tText_1 = null;
		private TextView tText_2 = null;
		private TextView tText_3 = null;
		private TextView tText_4 = null;
		private TextView tText_5 = null;
		private ImageView butt1 = null;
		private CardView znacka_1 = null;
		private ImageView image_1 = null;
		private CheckBox vyber = null;
		private View itemView;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);

			this.itemView = itemView;
			// Captured before any binding changes it. onBindViewHolder restores this value for
			// rows with no barva_item.
			itemDefTintColor = itemView.getBackgroundTintList();

			tNazev = (TextView) itemView.findViewById(R.id.nazev);
			tPopis = (TextView) itemView.findViewById(R.id.popis);
			tText_1 = (TextView) itemView.findViewById(R.id.text_1);
			tText_2 = (TextView) itemView.findViewById(R.id.text_2);
			tText_3 = (TextView) itemView.findViewById(R.id.text_3);
			tText_4 = (TextView) itemView.findViewById(R.id.text_4);
			tText_5 = (TextView) itemView.findViewById(R.id.text_5);
			znacka_1 = (CardView) itemView.findViewById(R.id.znacka_1);
			image_1 = (ImageView) itemView.findViewById(R.id.image_1);
			butt1 = (ImageView) itemView.findViewById(R.id.imageButton1);
			vyber = (CheckBox) itemView.findViewById(R.id.vyber);

		}

		public View getItemView() {
			return itemView;
		}

		public ColorStateList getItemDefTintColor() {
			return itemDefTintColor;
		}

		public TextView gettNazev() {
			return tNazev;
		}

		public TextView gettPopis() {
			return tPopis;
		}

		public TextView gettText_1() {
			return tText_1;
		}

		public TextView gettText_2() {
			return tText_2;
		}

		public TextView gettText_3() {
			return tText_3;
		}

		public TextView gettText_4() {
			return tText_4;
		}

		public TextView gettText_5() {
			return tText_5;
		}

		public CardView getZnacka_1() {
			return znacka_1;
		}

		public ImageView getImage_1() {
			return image_1;
		}

		public CheckBox getVyber() {
			return vyber;
		}

		/**
		 * Reads the checkbox view, not the model, and reports false when the layout has no
		 * checkbox.
		 */
		public boolean isVyber() {
			return (vyber!=null) ? vyber.isChecked() : false;
		}

	}

    /**
     * Filter SEARCH
     */

	public interface OnItemFilter {
		/**
		 * Called for each row of the full list during filtering. setStop drops the row, and
		 * setFound keeps it regardless of the search text.
		 */
		void onCompare(DataModel item, OnFilterResult result);
	}

	/**
	 * One instance is reused for all rows. Both flags are reset to false before each call.
	 */
	public static class OnFilterResult {

		private boolean stop = false;
		private boolean found = false;

		public boolean isStop() {
			return stop;
		}

		public void setStop(boolean stop) {
			this.stop = stop;
		}

		public boolean isFound() {
			return found;
		}

		public void setFound(boolean found) {
			this.found = found;
		}

	}

	private OnItemFilter onFilter = null;

	public void setOnFilter(OnItemFilter onFilter) {
		this.onFilter = onFilter;
	}

	/**
	 * Each call builds a new Filter. Android runs performFiltering on a worker thread and
	 * publishResults on the main thread, where update is then called.
	 */
	public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<DataModel> vysilacFilterItem = new ArrayList<>();
				// The search text is trimmed and lowercased once, before it is compared with each
				// field.
				String constraintText = charSequence.toString().trim().toLowerCase();
				List<DataModel> puvodni = dataModelsOrg;
                // An empty text with no callback restores the full list, or the shown list when
                // the full list is empty. When there is no full list, a copy of the shown list is
                // returned.
                if(constraintText.equals("") && onFilter ==null){
                    if(puvodni != null){
                        vysilacFilterItem = (puvodni.size() > 0) ? puvodni : dataModels;
                    } else {
                        vysilacFilterItem = new ArrayList<>(dataModels);
                    }
                }else{
                    if(puvodni == null){
                        puvodni = dataModels;
                    }

					DataModel bodVnitru = null;
					// po nalezene hlavicce se vkladaji vsechny polozky az do dalsi hlavicky
					boolean vlozitBod = false;

					OnFilterResult onFilterResult = new OnFilterResult();
					// Iterates a copy so the loop is not affected by changes to the full list
					// during filtering.
					for(DataModel model : new ArrayList<>(puvodni)){

						// Each header becomes pending. A header that matches turns on vlozitBod,
						// so every row up to the next header is kept. Otherwise the header is
						// added just before its first matching row. For [H1, a, b, H2, c] where
						// only b matches, the result is [H1, b]. A header dropped by setStop is
						// still pending before its following rows.
						if (model.isHlavicka()) {
							bodVnitru = model;
							vlozitBod = false;
						}

						onFilterResult.setStop(false);
						onFilterResult.setFound(false);
						if (onFilter != null) {
							onFilter.onCompare(model, onFilterResult);
							if (onFilterResult.isStop()) {
								continue;
							}
						}

						if(onFilterResult.isFound()
								|| constraintText.equals("")
								|| FC.hledatText(model.getId(), constraintText)
								|| FC.hledatText(model.getNazev(), constraintText)
								|| FC.hledatText(model.getPopis(), constraintText)
								|| FC.hledatText(model.getText_1(), constraintText)
								|| FC.hledatText(model.getText_2(), constraintText)
								|| FC.hledatText(model.getText_3(), constraintText)
								|| FC.hledatText(model.getText_4(), constraintText)
								|| FC.hledatText(model.getText_5(), constraintText)
								|| vlozitBod){

							if (model.isHlavicka()) {
								vlozitBod = true;
								bodVnitru = null;
							} else if (!model.isHlavicka()){

								if (bodVnitru!=null){
									vysilacFilterItem.add(bodVnitru);
									bodVnitru = null;
								}
							}

							vysilacFilterItem.add(model);

						}
					}
                }

                FilterResults search = new FilterResults();
                search.values =vysilacFilterItem;
                return search;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults.values != null) {
                    // An empty text without a callback clears the full list, because the result is
                    // that list itself. Otherwise the current shown list is adopted as the full
                    // list if none exists yet, before update replaces it.
                    if (charSequence.toString().trim().equals("") && onFilter == null) {
                        dataModelsOrg = null;
                    } else if (dataModelsOrg == null) {
                        dataModelsOrg = dataModels;
                    }
                }
                update((List<DataModel>)filterResults.values);
            }
        };
    }

}
