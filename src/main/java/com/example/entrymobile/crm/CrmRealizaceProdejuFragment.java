/*
 * Builds a sales-summary screen with filter fields for state, item group, period type and a
 * from/to period, plus a ViewPager of seven tabs, each holding a
 * CrmRealizaceProdejuVychoziFragment. Setup runs only when isPristup() is true. It loads two value
 * lists one after the other, and only after the second has loaded does it create the combo boxes
 * and the tabs. Any change to a filter goes through tabDataUpdate, which reloads the visible tab,
 * but first reloads tab 0 unless the visible tab is 0 or 4. Public getters and setters expose the
 * filter fields and a selection (firm, period, X, Y, table), and setting the firm or period
 * retitles the action bar.
 */
package com.example.entrymobile.crm;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.DateBox;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.GenTabulkaList;
import com.hj.commonlib.HJ.ListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM Realizace prodejů
 * Souhrn prodeje jednotlivch firem.
 *
 */
public class CrmRealizaceProdejuFragment extends MainFragment {
	/**
	 * Preference key for the subtotals menu toggle; it is read with a default of true when the
	 * menu is built and written on every toggle.
	 */
	public static final String PREF_CRM_REAL_PROD_MEZISOUCET = "crm_realizace_prodeju_mezisoucet";

	private TabLayout tab = null;
	/**
	 * Index of the tab shown last; tabObnovit passes it to nextPosition and compares it with the
	 * new index to switch the options menu on or off.
	 */
	private int tabLastPosition = 0;
	/**
	 * Stays null until runNastaveni runs after both lists load, so tabDataUpdate returns early and
	 * the period-type watcher skips tab visibility changes until then.
	 */
	private ViewPager pager;
	private List<String> listStaty = new ArrayList<>();
	private GenTabulkaList genTabulka = null;
	private AutoCompleteTextView etStat = null;
	private AutoCompleteTextView etTypObdobi = null;
	private AutoCompleteTextView etObdobiOd = null;
	private AutoCompleteTextView etObdobiDo = null;
	private AutoCompleteTextView etDruhovaSkupina = null;
	/**
	 * An empty firm or period counts as "no selection", and nastavitVyber then shows the generic
	 * title.
	 */
	private String vyberFirma = "";
	private String vyberObdobi = "";
	private int vyberX = -1;
	private int vyberY = -1;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		init(new Builder()
				.setInflater(inflater).setContainer(container).setSavedInstanceState(savedInstanceState)
				.setLayoutId(R.layout.fragment_crm_realizace_prodeju).setNavId(R.id.nav_crm_realizace_prodeju)
				.setCallBackPressed(true));

		setHasOptionsMenu(true);
		// Without access no fields or tabs are set up, so pager stays null and tabDataUpdate does
		// nothing.
		if (isPristup()) {
			nastaveni();
		}
		return getRoot();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.crm_realizace_prodeju, menu);
		MenuItem it = menu.findItem(R.id.mezisoucty);
		if (it != null) {
			// Defaults to true when the preference is unset, so subtotals start checked.
			it.setChecked(getEntry().getPrefBollStr(PREF_CRM_REAL_PROD_MEZISOUCET, true));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mezisoucty) {
			// The old state is read before flipping, so the stored preference gets the new value;
			// obnovit=true makes the shown tab's item call resetID before it loads.
			boolean boll = item.isChecked();
			item.setChecked(!boll);
			getEntry().setPrefBoll(PREF_CRM_REAL_PROD_MEZISOUCET, !boll);
			tabDataUpdate(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void nastaveni() {
		etStat = getRoot().findViewById(R.id.pole_stat);
		etDruhovaSkupina = getRoot().findViewById(R.id.pole_druhova_skupina);
		etTypObdobi = getRoot().findViewById(R.id.pole_typ_obdobi);
		etObdobiOd = getRoot().findViewById(R.id.pole_obdobi_od);
		etObdobiDo = getRoot().findViewById(R.id.pole_obdobi_do);
		Form.setText(etStat, getString(R.string.popis_vyber_vse));
		Form.setText(etDruhovaSkupina, getString(R.string.popis_vyber_vse));

		DateBox.OnSelectListener datumSelect = new DateBox.OnSelectListener() {
			@Override
			public void onSelect(String vyber, View view) {
				tabDataUpdate();
			}
		};

		// The default range runs from January of the current year to the current month, in month
		// format.
		Form.setText(etObdobiOd, FC.getDateTime("01/yyyy"));
		Form.setText(etObdobiDo, FC.getDateTime("MM/yyyy"));
		Form.setMonthBox(etObdobiOd, false, false, datumSelect);
		Form.setMonthBox(etObdobiDo, false, false, datumSelect);

		ArrayList<String> typObdobi = new ArrayList<>();
		typObdobi.add(getString(R.string.popis_mesic));
		typObdobi.add(getString(R.string.popis_rok));
		Form.setSpinner(etTypObdobi, typObdobi);
		// Each change of the period type converts the from/to fields between month form "MM/yyyy"
		// and year form "yyyy" and rebinds their pickers.
		etTypObdobi.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable edit) {
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				// Existing click handlers are cleared before setYearBox or setMonthBox binds new
				// ones.
				Form.clearClick(etObdobiOd, etObdobiDo);

				ListFragment.TabAdapter adapter = pager != null ? (ListFragment.TabAdapter) pager.getAdapter() : null;
				if (Form.getText(etTypObdobi).equals(getString(R.string.popis_rok))) {
					String rel = Form.getText(etObdobiOd);
					// A value with a slash is still in month form and is reformatted to its year;
					// anything else falls back to the current year.
					if (rel.contains("/")) {
						Form.setText(etObdobiOd, FC.getDatumParseFormat(rel, "MM/yyyy", "yyyy"));
					} else {
						Form.setText(etObdobiOd, FC.getDateTime("yyyy"));
					}
					rel = Form.getText(etObdobiDo);
					if (rel.contains("/")) {
						Form.setText(etObdobiDo, FC.getDatumParseFormat(rel, "MM/yyyy", "yyyy"));
					} else {
						Form.setText(etObdobiDo, FC.getDateTime("yyyy"));
					}
					// Equal years would give a one-year range, so the start is moved back two
					// years: a start year Y becomes Y-2, giving a three-year span.
					if (Form.getText(etObdobiOd).equals(Form.getText(etObdobiDo))) {
						Form.setText(etObdobiOd,
								FC.getDatumFormat(FC.addRok((FC.getCalendar(Form.getText(etObdobiOd), "yyyy")), -2), "yyyy"));
					}
					Form.setYearBox(etObdobiOd, false, false, datumSelect);
					Form.setYearBox(etObdobiDo, false, false, datumSelect);

					// Year mode hides tabs 2 and 5 (the monthly overview and the monthly per-firm
					// overview); month mode shows them again.
					if (adapter != null) {
						adapter.tabShow(2, false, pager);
						adapter.tabShow(5, false, pager);
					}
				} else {
					// Month mode resets to the default range instead of converting the year values
					// back.
					Form.setText(etObdobiOd, FC.getDateTime("01/yyyy"));
					Form.setText(etObdobiDo, FC.getDateTime("MM/yyyy"));
					Form.setMonthBox(etObdobiOd, false, false, datumSelect);
					Form.setMonthBox(etObdobiDo, false, false, datumSelect);

					if (adapter != null) {
						adapter.tabShow(2, true, pager);
						adapter.tabShow(5, true, pager);
					}
				}
				tabDataUpdate();
			}
		});
		
		// Runs only as the callback of the second list load, so both value lists exist before the
		// combo boxes use them.
		Runnable runNastaveni = new Runnable() {
			@Override
			public void run() {
				Form.setComboBox(etStat, false, false, new Runnable() {
					@Override
					public void run() {
						getEntry().listFormHodnotDialog("firmyStaty", "stat",
								getString(R.string.popis_stat), etStat, true, new Runnable() {
									@Override
									public void run() {
										tabDataUpdate();
									}
								});
					}
				});
				Form.setComboBox(etDruhovaSkupina, false, false, new Runnable() {
					@Override
					public void run() {
						getEntry().listFormHodnotDialog("polozkySkupina", "druhova_skupina",
								getString(R.string.popis_stat), etDruhovaSkupina, true, new Runnable() {
									@Override
									public void run() {
										tabDataUpdate();
									}
								});
					}
				});

				// Tab order matters: indices 0 and 4 are special in tabDataUpdate, 2 and 5 are
				// hidden in year mode, and 3 is relabelled by nastavitTabVyberPopis.
				ArrayList<ListFragment> fragmentList = new ArrayList<>();

				fragmentList.add(new ListFragment(getString(R.string.tab_hlavni_prehled),
						new CrmRealizaceProdejuVychoziFragment(R.layout.fragment_crm_realizace_prodeju_prehled, R.string.tab_hlavni_prehled)));
				fragmentList.add(new ListFragment(getString(R.string.tab_prehled_graf),
						new CrmRealizaceProdejuVychoziFragment(R.layout.fragment_crm_realizace_prodeju_graf, R.string.tab_prehled_graf)));
				fragmentList.add(new ListFragment(getString(R.string.tab_prehled_mesicni),
						new CrmRealizaceProdejuVychoziFragment(R.layout.fragment_crm_realizace_prodeju_prehled_list, R.string.tab_prehled_mesicni)));
				fragmentList.add(new ListFragment(getString(R.string.tab_prehled_vyber),
						new CrmRealizaceProdejuVychoziFragment(R.layout.fragment_crm_realizace_prodeju_prehled_list, R.string.tab_prehled_vyber)));
				fragmentList.add(new ListFragment(getString(R.string.tab_prehled_celkovy),
						new CrmRealizaceProdejuVychoziFragment(R.layout.fragment_crm_realizace_prodeju_prehled_list, R.string.tab_prehled_celkovy)));
				fragmentList.add(new ListFragment(getString(R.string.tab_prehled_mesicni_za_firmy),
						new CrmRealizaceProdejuVychoziFragment(R.layout.fragment_crm_realizace_prodeju_prehled_list, R.string.tab_prehled_mesicni_za_firmy)));
				fragmentList.add(new ListFragment(getString(R.string.tab_prehled_prodejky),
						new CrmRealizaceProdejuVychoziFragment(R.layout.fragment_crm_realizace_prodeju_prehled_list, R.string.tab_prehled_prodejky)));

				pager = getRoot().findViewById(R.id.viewpager);
				tab = getRoot().findViewById(R.id.tablayout);

				ListFragment.tabAdd(fragmentList, tab);
				// An offscreen limit equal to the tab count keeps every page alive instead of
				// letting ViewPager destroy pages away from the current one.
				pager.setOffscreenPageLimit(tab.getTabCount());
				pager.setAdapter(new ListFragment.TabAdapter(getChildFragmentManager(), tab, fragmentList));
				pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
				tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					public void onTabSelected(TabLayout.Tab tab) {
						tabObnovit(tab.getPosition());
					}
					public void onTabReselected(TabLayout.Tab tab) {
					}
					public void onTabUnselected(TabLayout.Tab tab) {
					}
				});
				// Loads the first tab once the tabs exist.
				tabObnovit(0);
			}
		};
		// Fills "firmyStaty" from the stat column of FFIRMY, then "polozkySkupina" from the
		// skupina column of SPOLOZKY, then builds the UI.
		getEntry().listObecnyNacist("firmyStaty", "stat", "FFIRMY", "stat", "", "", new Runnable() {
			public void run() {
				getEntry().listObecnyNacist("polozkySkupina", "druhova_skupina", "SPOLOZKY", "skupina", "", "", runNastaveni);
			}
		});
	}

	/**
	 * A pozice above -1 selects a tab through adapter.nextPosition, relative to the last position;
	 * -1 keeps the current tab. Tab 3's label is refreshed first, and the chosen tab's item is
	 * then loaded.
	 */
	public void tabObnovit(int pozice, boolean obnovit) {
		nastavitTabVyberPopis();
		ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) pager.getAdapter();
		if (pozice > -1) {
	    	pozice = adapter.nextPosition(pozice, tabLastPosition);
	        pager.setCurrentItem(pozice);
		} else {
	    	pozice = pager.getCurrentItem();
		}
	    // The options menu is turned on when moving to tab 0 from another tab and off when leaving
	    // tab 0; staying on one tab changes nothing.
	    if (pozice == 0 && tabLastPosition != pozice) {
	    	setHasOptionsMenu(true);
	    } else if (tabLastPosition == 0 && tabLastPosition != pozice) {
	    	setHasOptionsMenu(false);
	    }
		tabLastPosition = pozice;
		CrmRealizaceProdejuVychoziFragment item = (CrmRealizaceProdejuVychoziFragment) adapter.getItem(pozice);
		if (item != null) {
			// With obnovit set, resetID runs before nacist(true).
			if (obnovit) {
				item.resetID();
			}
			item.nacist(true);
		}
	}

	public void tabObnovit(int pozice) {
		tabObnovit(pozice, false);
	}
	
	public void tabObnovit(boolean obnovit) {
		tabObnovit(-1, obnovit);
	}

	public void tabObnovit() {
		tabObnovit(-1, false);
	}

	/**
	 * Tabs 0 and 4 reload directly. Any other tab first has tab 0 reload, and the current tab
	 * reloads only in that load's callback, keeping obnovit.
	 */
	public void tabDataUpdate(final boolean obnovit) {
		if (pager == null) {
			return;
		}
		int pozice = pager.getCurrentItem();
		// The position is read once here, so the callback refreshes whatever tab is current when
		// the load finishes, because it calls tabObnovit with -1.
		if (pozice == 0 || pozice == 4) {
			tabObnovit(obnovit);
		} else {
			ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) pager.getAdapter();
			if (adapter != null) {
				((CrmRealizaceProdejuVychoziFragment) adapter.getItem(0)).nacist(true, new Runnable() {
					@Override
					public void run() {
						tabObnovit(obnovit);
					}
				});
			}
		}
	}

	public void tabDataUpdate() {
		tabDataUpdate(false);
	}

	/**
	 * Tab 3 shows a single period when from equals to, otherwise "from - to".
	 */
	private void nastavitTabVyberPopis() {
		ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) pager.getAdapter();
		if (adapter != null) {
			if (Form.getText(etObdobiOd).equals(Form.getText(etObdobiDo))) {
				adapter.setTabText(3, Form.getText(etObdobiOd));
			} else {
				adapter.setTabText(3, Form.getText(etObdobiOd) + " - " + Form.getText(etObdobiDo));
			}
		}
	}

	public List<String> getListStaty() {
		return listStaty;
	}

	public AutoCompleteTextView getEtStat() {
		return etStat;
	}

	public AutoCompleteTextView getEtTypObdobi() {
		return etTypObdobi;
	}

	public boolean getTypObdobiRok() {
		return Form.getText(etTypObdobi).equals(getString(R.string.popis_rok));
	}

	public AutoCompleteTextView getEtObdobiOd() {
		return etObdobiOd;
	}

	public AutoCompleteTextView getEtObdobiDo() {
		return etObdobiDo;
	}

	public AutoCompleteTextView getEtDruhovaSkupina() {
		return etDruhovaSkupina;
	}

	/**
	 * The title is generic if either the firm or the period is empty. Otherwise it reads "<crm>:
	 * firm, period", where month mode turns a stored "yyyy-MM" into "MM/yyyy" and year mode shows
	 * the value unchanged.
	 */
	private void nastavitVyber() {
		if (getVyberFirma().equals("") || getVyberObdobi().equals("")) {
			getMain().getSupportActionBar().setTitle(getString(R.string.menu_crm_realizace_prodeju2));
		} else {
			getMain().getSupportActionBar().setTitle(getString(R.string.crm) + ": " +
					getVyberFirma() + ", " +
					(getTypObdobiRok() ? getVyberObdobi() : FC.getDatumParseFormat(getVyberObdobi(), "yyyy-MM", "MM/yyyy")));
		}
	}

	public String getVyberFirma() {
		return vyberFirma;
	}
	/**
	 * Each setter call for firm or period retitles the action bar immediately.
	 */
	public void setVyberFirma(String vyberFirma) {
		this.vyberFirma = vyberFirma;
		nastavitVyber();
	}

	public String getVyberObdobi() {
		return vyberObdobi;
	}
	public void setVyberObdobi(String vyberObdobi) {
		this.vyberObdobi = vyberObdobi;
		nastavitVyber();
	}

	public GenTabulkaList getGenTabulka() {
		return genTabulka;
	}
	/**
	 * Returns the stored value so the caller can assign and use it in one expression.
	 */
	public GenTabulkaList setGenTabulka(GenTabulkaList genTabulka) {
		this.genTabulka = genTabulka;
		return this.genTabulka;
	};

	public int getVyberX() {
		return vyberX;
	}
	public void setVyberX(int vyberX) {
		this.vyberX = vyberX;
	}

	public int getVyberY() {
		return vyberY;
	}
	public void setVyberY(int vyberY) {
		this.vyberY = vyberY;
	}
}
