/*
 * Shows a searchable list of items and lets the user submit a quantity for a chosen row, confirmed
 * by a PIN or an RFID value. The search button, the Enter key, autocomplete picks, the swipe
 * gesture and an immediate first load each start an OOPPSuplik task. Each task gets the search
 * text and the hidden filter button's tag. Tapping a row opens a quantity prompt, and an accepted
 * count leads to a bottom sheet offering PIN or RFID entry. Confirming either entry starts the
 * six-argument task, which sends the submission and reloads the list in one background call. The
 * list is rebound only when the returned SQLRes reports success.
 */
package com.example.entrymobile.pracovnici;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.List;

public class OOPPSuplikFragment extends MainFragment
{
	/**
	 * Views set in nastaveni and read later by the dialogs and tasks; they stay null if access was
	 * refused, since nastaveni then never runs.
	 */
	private AutoCompleteTextView etHledat = null;
	private Button buttFiltr;
	private SwipeRefreshLayout swipeLayout = null;
	private RecyclerView listView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		init(new Builder()                                    // MainFragment
				.setLayoutId(R.layout.list_filtr_hledat)
				.setNavId(R.id.nav_oopp_suplik)               // Položka v navigačním panelu
				.setCallBackPressed(true)                     // Back change Fragment
				.setInflater(inflater)
				.setContainer(container)
				.setSavedInstanceState(savedInstanceState));  // Základní nastavení
		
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
            public void onItemClick(View view, RecyclerAdapter adapter, int position, final RecyclerAdapter.DataModel dataModel) {
                if(dataModel != null) {
					// Passes the row id and its second text value; that value only appears in the
					// prompt caption, for example "(5)" after the count label, and is not compared
					// with the entered count.
					prevodPolozkyMnozstviDialog(dataModel.getId(), dataModel.getText_2());
				}
            }
            
            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
            }
        }));
	
		// Filtr
		buttFiltr = getRoot().findViewById(R.id.button_filtr);
		// The filter button is hidden, yet every query still passes its tag as the filter
		// argument.
		buttFiltr.setVisibility(View.GONE);
	
		// Hledej
		final Button buttHledat = getRoot().findViewById(R.id.button_vyhledat);
		buttHledat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A new task is built each time because an AsyncTask instance may be executed only
				// once.
				new OOPPSuplik(
						Form.getText(etHledat),
						Form.getTag(buttFiltr)
				).execute();
		    }
		});
    	
    	// Hledej na klávesnici
		etHledat.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter triggers the search, and returning true consumes
				// the key so the field does not handle it too.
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
				"OOPPSuplikSeznam",
				"hledat"
		);
		
		etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
				buttHledat.callOnClick();
			}
		});
		
		// Spustit
		new OOPPSuplik(
				Form.getText(etHledat),
				Form.getTag(buttFiltr)
		).execute();
		
		// Swipe
		swipeLayout = getRoot().findViewById(R.id.swipeContainer);
    	// Pull-to-refresh is wired only when the layout contains a swipe container.
    	if(swipeLayout != null) {
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new OOPPSuplik(
							Form.getText(etHledat),
							Form.getTag(buttFiltr)
					).execute();
				}
			});
    	}
	
	}

	private void prevodPolozkyMnozstviDialog(final String id, String pocet) {
		final Confirm confirm = new Confirm(getActivity());
		
		confirm.yesText(getString(R.string.potvrdit));
		confirm.noText(getString(R.string.zpet));
		confirm.yesClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The typed text is parsed into a Numeric; only when vetsiNula holds is the
				// verification sheet opened and this prompt closed, otherwise the chyba_poctu
				// alert appears and the prompt stays open for another try.
				Numeric pocet = FC.getNumeric(Form.getText(confirm.getFormPole()));
				if(pocet.vetsiNula()) {
					potvrditPrevodOsobouDialog(id, pocet);
					confirm.close();
				}
				else {
					Alert.show(getString(R.string.chyba_poctu));
				}
			}
		});
		
		// The Confirm's plain message view is hidden and its input form shown instead, so the
		// prompt works as a single-field entry.
		Form.hide(confirm.getTextView());
		
		confirm.getForm().setVisibility(View.VISIBLE);
		Form.setText(confirm.getFormPolePopis(), getString(R.string.popis_pocet) + " (" + pocet + ")");
		// The field starts at 1 and is limited to integer input by the next call.
		Form.setText(confirm.getFormPole(), "1");
		
		Form.setType(Form.TYPE_INT, confirm.getFormPole());
		// The keyboard done action presses the yes button, so it goes through the same count
		// check.
		Form.setDone(confirm.getFormPole(), new Runnable() {
			@Override
			public void run() {
				confirm.getButtYes().callOnClick();
			}
		});
		
		confirm.show("", getString(R.string.popis_prevod_polozky));
	}

	/**
	 * Each of the two buttons builds its own Confirm input prompt, and only that prompt's yes
	 * handler starts the task and closes both the prompt and this sheet.
	 */
	public void potvrditPrevodOsobouDialog(final String id, final Numeric pocet) {
		final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.CustomBottomSheet);
		dialog.setContentView(R.layout.overeni_dialog);
		
		TextView popis = dialog.findViewById(R.id.popis);
		Form.setText(popis, getString(R.string.potvrdit_prevzeti_s_overeni));
		
		final Button buttPin = dialog.findViewById(R.id.button_pin);
		buttPin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Confirm confirm = new Confirm(getContext());
				confirm.yesText(getString(R.string.potvrdit));
				confirm.noText(getString(R.string.zpet));
				confirm.yesClick(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// PIN path: the typed text fills the pin argument and rfid is passed
						// empty.
						new OOPPSuplik(
								Form.getText(etHledat),
								Form.getTag(buttFiltr),
								id,
								pocet,
								Form.getText(confirm.getFormPole()),
								""
						).execute();
						confirm.close();
						dialog.dismiss();
					}
				});
				
				Form.hide(confirm.getTextView());
				
				confirm.getForm().setVisibility(View.VISIBLE);
				Form.setText(confirm.getFormPolePopis(), getString(R.string.zadejte_pin));
				
				Form.init(confirm.getFormPole());
				Form.setType(Form.TYPE_PIN, confirm.getFormPole());
				Form.setDone(confirm.getFormPole(), new Runnable() {
					@Override
					public void run() {
						confirm.getButtYes().callOnClick();
					}
				});
				
				confirm.show("", getString(R.string.overeni));
				// Focus is requested after show so the field is on screen when it gets it.
				Form.focus(confirm.getFormPole());
			}
		});
		
		final Button buttRfid = dialog.findViewById(R.id.button_rfid);
		buttRfid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Confirm confirm = new Confirm(getContext());
				confirm.yesText(getString(R.string.potvrdit));
				confirm.noText(getString(R.string.zpet));
				confirm.yesClick(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// RFID path: the entered text goes through FC.strRFIDDecode into the rfid
						// argument, while pin is passed empty.
						new OOPPSuplik(
								Form.getText(etHledat),
								Form.getTag(buttFiltr),
								id,
								pocet,
								"",
								FC.strRFIDDecode(Form.getText(confirm.getFormPole()))
						).execute();
						confirm.close();
						dialog.dismiss();
					}
				});
				
				Form.hide(confirm.getTextView());
				
				confirm.getForm().setVisibility(View.VISIBLE);
				Form.setText(confirm.getFormPolePopis(), getString(R.string.naskenujte_rfid));
				
				Form.init(confirm.getFormPole());
				Form.setType(Form.TYPE_RFID, confirm.getFormPole());
				Form.setDone(confirm.getFormPole(), new Runnable() {
					@Override
					public void run() {
						confirm.getButtYes().callOnClick();
					}
				});
				
				confirm.show("", getString(R.string.overeni));
				Form.focus(confirm.getFormPole());
			}
		});
		
		// However the sheet closes, the keyboard opened for the PIN or RFID field is closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				FC.zavritKlavesnici(getActivity());
			}
		});
		
		dialog.show();
	}
	
	private class OOPPSuplik extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>>
	{
		private com.hj.commonlib.HJ.Progress progressDialog = null;
		/**
		 * Kept as a field so onPostExecute, on the UI thread, can check the outcome of the call
		 * made in doInBackground.
		 */
		private SQLRes res = null;
		private String hledat;
		private String filtr;
		private String id = "";
		/**
		 * These defaults stay in place for the two-argument constructor, whose empty id selects a
		 * plain list load.
		 */
		private Numeric pocet = Numeric.NULA;
		private String pin = "";
		private String rfid = "";
		
		public OOPPSuplik(String hledat, String filtr, String id, Numeric pocet, String pin, String rfid)
		{
			this.hledat = hledat;
			this.filtr = filtr;
			this.id = id;
			this.pocet = pocet;
			this.pin = pin;
			this.rfid = rfid;
			
			this.progressDialog = new com.hj.commonlib.HJ.Progress();
			this.progressDialog.setSwipeLayout(swipeLayout);
		}
		
		public OOPPSuplik(String hledat, String filtr)
		{
			this.hledat = hledat;
			this.filtr = filtr;
			
			this.progressDialog = new com.hj.commonlib.HJ.Progress();
			this.progressDialog.setSwipeLayout(swipeLayout);
		}
		
		protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
			// A non-empty id selects the submission call, otherwise the plain list query runs;
			// either SQLRes is then turned into rows by the one-argument listOOPPSuplik.
			if(!id.equals("")) {
				res = getEntry().listOOPPSuplikPrevod(hledat, filtr, id, pocet, pin, rfid);
			}
			else {
				res = getEntry().listOOPPSuplik(hledat, filtr);
			}
			return getEntry().listOOPPSuplik(res);
		}
		
		protected void onProgressUpdate(Integer ... values) {
			super.onProgressUpdate(values);
			progressDialog.stav(null, values[0]);
		}
		
		protected void onPostExecute(List<RecyclerAdapter.DataModel> data) {
			super.onPostExecute(data);
			progressDialog.ukoncit();
			// When isOk is false the current list stays and the search text is not stored; the
			// keyboard is closed in both cases.
			if(res.isOk()) {
				RecyclerAdapter.setAdapter(listView, R.layout.list_item_9, data);
				getEntry().formUlozitHodnotyPole("OOPPSuplikSeznam", "hledat", etHledat);
			}
			FC.zavritKlavesnici(getActivity());
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
		}
	}
}
