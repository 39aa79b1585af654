/*
 * Shows a searchable list of requests and lets the user change the state of one row. When access
 * is granted, the search button, the Enter key, autocomplete picks, the swipe gesture and an
 * immediate first load each start a fresh OOPPPozadavky task. Each task gets the current search
 * text and the hidden filter button's tag. Tapping a row opens a state dialog whose confirm button
 * starts the same task with the row id and a state code, so the change and the reloaded list come
 * back in one background call.
 */
package com.example.entrymobile.pracovnici;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OOPPPozadavkyFragment extends MainFragment
{
	/**
	 * Views found in nastaveni and shared by the click handlers and the background task; they stay
	 * null when access is refused, because nastaveni then never runs.
	 */
	private AutoCompleteTextView etHledat = null;
	private Button buttFiltr;
	private SwipeRefreshLayout swipeLayout = null;
	private RecyclerView listView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		init(new Builder()                                    // MainFragment
				.setLayoutId(R.layout.list_filtr_hledat)
				.setNavId(R.id.nav_oopp_pozadavky)            // Položka v navigačním panelu
				.setCallBackPressed(true)                     // Back change Fragment
				.setInflater(inflater)
				.setContainer(container)
				.setSavedInstanceState(savedInstanceState));  // Základní nastavení
		
		// Without access no views are wired and no load starts; the inflated root is returned
		// either way.
		if(isPristup()) {
			nastaveni();
		}
		
		return getRoot();
	}
	
	private void nastaveni()
	{
    	// Pole Hledat
    	etHledat = getRoot().findViewById(R.id.pole_hledat);
    	Form.init(etHledat);
    	Form.setAddClearText(etHledat);
    	
    	// ListView
    	listView = getRoot().findViewById(R.id.listVysledku);
		listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                if(dataModel != null) {
                	// Rows whose fourth text value is V, P or T only get a toast saying the state
                	// cannot be changed; any other value, such as S, Z or C, opens the state
                	// dialog for that row's id.
                	if(dataModel.getText_4().equals("V") || dataModel.getText_4().equals("P") || dataModel.getText_4().equals("T")) {
						Alert.toast(getString(R.string.oopp_pozadavky_nelze_zmenit_stav));
					}
                	else {
						OOPPPozadavkyZmenaStavuDialog(dataModel.getId(), dataModel.getText_4());
					}
				}
			}
            
            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
            }
        }));
	
		// Filtr
		buttFiltr = getRoot().findViewById(R.id.button_filtr);
		// The filter button is hidden, yet every query below still passes its tag as the filter
		// argument.
		buttFiltr.setVisibility(View.GONE);
	
		// Hledej
		final Button buttHledat = getRoot().findViewById(R.id.button_vyhledat);
		buttHledat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
		    {
				// A new task object is made on every search because an AsyncTask instance may be
				// executed only once.
				new OOPPPozadavky(
						Form.getText(etHledat),
						Form.getTag(buttFiltr)
				).execute();
		    }
		});
    	
    	// Hledej na klávesnici
		etHledat.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter triggers the search, so one press runs it once;
				// returning true consumes the key so the field does not handle it as well.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					buttHledat.callOnClick();
					return true;
				}
				return false;
			}
		});
    	
    	// Nastavení autocomplete hledat
		getEntry().listAutoCompleteForm(
				etHledat,
				"OOPPPozadavkySeznam",
				"hledat"
		);
		
		etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
				buttHledat.callOnClick();
			}
		});
		
		// Spustit
		new OOPPPozadavky(
				Form.getText(etHledat),
				Form.getTag(buttFiltr)
		).execute();
		
		// Swipe
		swipeLayout = getRoot().findViewById(R.id.swipeContainer);
    	// The layout may lack a swipe container, and pull-to-refresh is then simply not wired.
    	if(swipeLayout != null) {
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new OOPPPozadavky(
							Form.getText(etHledat),
							Form.getTag(buttFiltr)
					).execute();
				}
			});
    	}

	}
	
	private void OOPPPozadavkyZmenaStavuDialog(final String idPozadavku, String stav) {
		final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
		
		dialog.setTitle(getString(R.string.popis_stav_pozadavku));
		// Not cancelable, so back or an outside tap does not close it; only the confirm and back
		// buttons do.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.vyber_stav_dialog);
		
		final EditText edStav = dialog.findViewById(R.id.stav_polozky);
		List<String> stavPoz = new ArrayList<>();
		
		stavPoz.add(getString(R.string.popis_ceka_na_schvaleni));
		stavPoz.add(getString(R.string.popis_schvaleno));
		stavPoz.add(getString(R.string.popis_zamitnuto));
		
		Form.setSpinner(edStav, stavPoz);
		
		// Preselects the label for the current code: S gives popis_schvaleno, Z gives
		// popis_zamitnuto, and any other code, for example C, falls back to
		// popis_ceka_na_schvaleni.
		if(stav.equals("S")) {
			Form.setText(edStav, getString(R.string.popis_schvaleno));
		}
		else {
			if(stav.equals("Z")) {
				Form.setText(edStav, getString(R.string.popis_zamitnuto));
			}
			else {
				Form.setText(edStav, getString(R.string.popis_ceka_na_schvaleni));
			}
		}
		
		final Button buttPotvrdit = dialog.findViewById(R.id.button_potvrdit);
		buttPotvrdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String vyberStav = Form.getText(edStav);
				String stav;
				
				// Maps the chosen label back to a code by comparing it with the same string
				// resources; anything that is neither the approved nor the rejected label becomes
				// C, so a row opened with code X and confirmed unchanged is sent as C.
				if(vyberStav.equals(getString(R.string.popis_schvaleno))) {
					stav = "S";
				}
				else {
					if(vyberStav.equals(getString(R.string.popis_zamitnuto))) {
						stav = "Z";
					}
					else {
						stav = "C";
					}
				}
				
				// The four-argument task carries the row id, so it makes the state change and
				// reloads the list under the current search and filter in one background call.
				new OOPPPozadavky(
						Form.getText(etHledat),
						Form.getTag(buttFiltr),
						idPozadavku,
						stav
				).execute();
				
				dialog.dismiss();
			}
		});
		
		final Button buttZpet = dialog.findViewById(R.id.button_zpet);
		buttZpet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	private class OOPPPozadavky extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>>
	{
		private com.hj.commonlib.HJ.Progress progressDialog = null;
		private String hledat;
		private String filtr;
		private String idPozadavku = "";
		private String stav = "";
		
		public OOPPPozadavky(String hledat, String filtr) {
			this.hledat = hledat;
			this.filtr = filtr;
			
			progressDialog = new com.hj.commonlib.HJ.Progress();
			progressDialog.setSwipeLayout(swipeLayout);
		}
		
		public OOPPPozadavky(String hledat, String filtr, String idPozadavku, String stav) {
			this.hledat = hledat;
			this.filtr = filtr;
			this.idPozadavku = idPozadavku;
			this.stav = stav;
			
			progressDialog = new com.hj.commonlib.HJ.Progress();
			progressDialog.setSwipeLayout(swipeLayout);
		}
		
		protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
			if(!idPozadavku.equals("")) {
				// A non-empty id, set only by the four-argument constructor, selects the
				// state-change call; either inner result is handed to the one-argument
				// listOOPPPozadavky, whose list becomes the rows shown.
				return getEntry().listOOPPPozadavky(getEntry().listOOPPPozadavkyZmenaStavu(hledat, filtr, idPozadavku, stav));
			} else {
				return getEntry().listOOPPPozadavky(getEntry().listOOPPPozadavky(hledat, filtr));
			}
		}
		
		protected void onProgressUpdate(Integer ... values) {
			super.onProgressUpdate(values);
			progressDialog.stav(null, values[0]);
		}
		
		protected void onPostExecute(List<RecyclerAdapter.DataModel> data) {
			super.onPostExecute(data);
			progressDialog.ukoncit();
			// Runs on the UI thread after the background call and replaces the adapter with
			// whatever list came back.
			RecyclerAdapter.setAdapter(listView, R.layout.list_item_13, data);
			FC.zavritKlavesnici(getActivity());
			// Stores the search text under the same form and field keys that were given to
			// listAutoCompleteForm.
			getEntry().formUlozitHodnotyPole("OOPPPozadavkySeznam", "hledat", etHledat);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
		}
	}
}
