/*
 * Shows a searchable, sortable list built from MainActivity.plateRecords and reports taps to the
 * hosting activity through a Handler. onCreateView calls bindViews, which finds the views, adds a
 * header row that cannot be selected, and calls initListeners. initListeners restores the saved
 * filter, search field, scroll position and sort order, wires the buttons and builds the first
 * list. Each search change or column press runs filterAndSort, which rebuilds and sorts items in
 * place, and then updateList, which puts items into a fresh PlateListAdapter and refreshes the
 * count and the button arrows. onPause writes the state back to SettingsStore.
 */
package eu.valriza.education.plnumberplate;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import eu.valriza.education.plnumberplate.adapter.PlateListAdapter;
import eu.valriza.education.plnumberplate.map.MapLabel;
import eu.valriza.education.plnumberplate.map.PlateRecord;
import eu.valriza.education.plnumberplate.prefs.SettingsStore;
import eu.valriza.education.plnumberplate.tools.AppUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CountryListFragment extends Fragment {

	// used by the system when it recreates the fragment
	public CountryListFragment() {
		super();
	}

	/**
	 * The handler receives item taps. A fragment made with the no-argument constructor has no
	 * handler, so sendMessage throws inside its try and the message is dropped.
	 */
	@SuppressLint("ValidFragment")
	public CountryListFragment(Handler handler) {
		super();
		this.handler = handler;
	}

	private Handler handler;
	/**
	 * Labels currently shown, in display order; filterAndSort refills and sorts this list, and it
	 * is passed by reference to each new adapter.
	 */
	private ArrayList<MapLabel> items = new ArrayList<MapLabel>();
	/**
	 * Upper-cased search prefix; an empty string means no filtering.
	 */
	private String searchText = "";
	/**
	 * Active sort code: 1/2 compare names, 3/4 descriptions, 5/6 ids and 11/12 units, with the odd
	 * code negated. With -1 or any code without a branch, the comparator returns 0.
	 */
	private int sortType = -1;
	/**
	 * ListView position passed to setSelection after each rebuild; the column buttons reset it to
	 * -1, so a new sort starts at the top.
	 */
	private int savedPosition = -1;
	/**
	 * Stays true while initListeners runs, so the text watcher ignores edits made during setup.
	 */
	private boolean isUpdating = false;
    /**
     * Field the search matches against: 1 code, 2 district, 3 province, 4 capital.
     */
    private int listType = -1;
    
	private ListView listView = null;
	private EditText searchText_et = null;
	private ImageButton reset_btn = null;
	private TextView info_tv = null;
	private Button searchType_btn = null;
	private Button code_btn = null;
	private Button district_btn = null;
	private Button province_btn = null;
	private Button capital_btn = null;
    
	private PlateListAdapter adapter = null;
	SettingsStore settings = null;
	
	// -------------------------------------------------------------------------
	private void sendMessage(int what, Object obj) {
		// Posts a message with the given what code and object, with both args set to zero; any
		// exception is swallowed.
		try {
			AppUtils.isKnownDeviceId(getActivity());
			Message m = handler.obtainMessage();
			m.what = what;
			m.arg1 = 0;
			m.arg2 = 0;
			m.obj = obj;
			handler.sendMessage(m);
		} catch (Exception ex) {
		}
	}
	// -------------------------------------------------------------------------
			
	public class SortComparator implements Comparator<MapLabel> {
		Locale locale = null;
		int sortType = 1;
		/**
		 * result is a field rather than a local. A fresh comparator starts it at 0, so with
		 * sortType -1 every pair compares equal and the stable Collections.sort keeps the record
		 * order.
		 */
		int result = 0;

		// ---------------------------------------------------------------------

		public SortComparator(Locale locale, int sortType) {
			this.locale = locale;
			this.sortType = sortType;
		}

		// ---------------------------------------------------------------------

		@Override
		public int compare(MapLabel a, MapLabel b) {

			// A Collator is created for each comparison with the given locale, but only the
			// description branches use it.
			Collator collator = Collator.getInstance(locale);
			// ---
			if (sortType == 1) {
				// Negating reverses the order: for names "b" and "a", compareTo is positive,
				// result becomes negative and "b" sorts first.
				result = -a.getName().toLowerCase(locale)
						.compareTo(b.getName().toLowerCase(locale));
			}

			if (sortType == 2) {
				result = a.getName().toLowerCase(locale)
						.compareTo(b.getName().toLowerCase(locale));
			}
			// ---
			if (sortType == 3) {
				result = -collator.compare(a.getDescription(),
										   b.getDescription());
			}

			if (sortType == 4) {
				result = collator.compare(a.getDescription(),
											  b.getDescription());
			}
			// ---
			if (sortType == 5) {
				result = -a.getId().toLowerCase(locale)
						.compareTo(b.getId().toLowerCase(locale));
			}

			if (sortType == 6) {
				result = a.getId().toLowerCase(locale)
						.compareTo(b.getId().toLowerCase(locale));
			}
			// ---
			if (sortType == 11) {
				result = -a.getUnit().toLowerCase(locale)
						.compareTo(b.getUnit().toLowerCase(locale));
			}
			
			if (sortType == 12) {
				result = a.getUnit().toLowerCase(locale)
						.compareTo(b.getUnit().toLowerCase(locale));
			}			
			// ---------------------
			return result;
		}
		// ---------------------------------------------------------------------		
	}
	// -------------------------------------------------------------------------
	private void filterAndSort(boolean search, int type, boolean toggle) {
		// Any exception ends the rebuild or the sort silently and leaves items as far as it got.
		try {
			// With no records loaded, the list is left unchanged.
			if (MainActivity.plateRecords == null) return;
			
			boolean addObject = false;
			// Records are rescanned only on a search or when the list is empty; otherwise the
			// current items are just sorted again.
			if (items.size() == 0 || search == true) {
				items.clear();
				
				// Both sides of the prefix test are upper-cased with the device locale, matching
				// how afterTextChanged upper-cases searchText.
				Locale locale = Locale.getDefault();	
				
				int i = 0;
				while ( i < MainActivity.plateRecords.size() ) {
					try {
						addObject = false;
						PlateRecord record = MainActivity.plateRecords.get(i);
						
						String value = "";						
						if (searchText.equals("") == false) {
							switch (listType) {
								case 1: value = record.getCode(); break;
								case 2: value = record.getDistrict(); break;
								case 3: value = record.getProvince(); break;
								case 4: value = record.getCapital(); break;
								default: value = ""; break;
							}

							// With listType 2 and searchText "WA", a district "Warszawa" becomes
							// "WARSZAWA", starts with "WA" and is kept. A null field throws, and
							// the inner catch skips that record.
							if (value.toUpperCase(locale).startsWith(searchText)) addObject = true;
						}	
						else addObject = true;

						// Records with status 1 are never listed
						if (record.getStatus() == 1) addObject = false;
			
						// Filtered by searchText
						if (addObject == true) {
							// The label id is the 1-based index of the record in plateRecords, so
							// each label stays tied to its source record after sorting.
							MapLabel label = new MapLabel((i+1),
													   record.getCode(),
													   record.getDistrict(),
													   record.getTitle(),
													   record.getProvince(),
													   record.getCapital(),
													   record.getPositionX(),
													   record.getPositionY());
							items.add(label);
						}
					} catch (Exception ex) {
					}
					i++;
				}
					   	
			}
			// Sorted by various criteria; clicking the same column again reverses the order
			if (type != -1 && toggle == true) {
				// Only the column buttons pass toggle true. Any other current code switches to the
				// odd one: with sortType 5, pressing the code button (type 1) gives 1, and
				// pressing it again gives 2.
				if (type == 1 || type == 2) {
					if (sortType == 1) sortType = 2;
					else sortType = 1;
				}
	
				if (type == 3 || type == 4) {
					if (sortType == 3) sortType = 4;
					else sortType = 3;
				}
	
				if (type == 5 || type == 6) {
					if (sortType == 5) sortType = 6;
					else sortType = 5;
				}
	
				if (type == 7 || type == 8) {
					if (sortType == 7) sortType = 8;
					else sortType = 7;
				}
	
				if (type == 9 || type == 10) {
					if (sortType == 9) sortType = 10;
					else sortType = 9;
				}
	
				if (type == 11 || type == 12) {
					if (sortType == 11) sortType = 12;
					else sortType = 11;
				}
			}
			// ---------------------
	    	// Sorting always lowercases and collates with Polish rules, whatever the device
	    	// locale.
	    	Locale polishLocale = new Locale("pl", "PL");
	    	 
			// Sorts items in place, so the adapter built next sees the new order.
			Collections.sort(items, new SortComparator(polishLocale, sortType));
		} catch (Exception ex) {
		}
	}

	// -------------------------------------------------------------------------

	private void updateList() {
		try {
			// Each refresh builds a new adapter over the same items list and sets the click
			// listener again.
			adapter = new PlateListAdapter(getActivity().getApplicationContext(),
											   R.layout.item_country_list,
											   items);	                
			listView.setAdapter(adapter);
			attachItemClickListener(listView);
	
			// Shows the number of filtered items; the header row is not counted.
			info_tv.setText(AppUtils.intToString(items.size()));
			// savedPosition is a ListView position, so it counts the header row; a value of 0 or
			// less leaves the list where the new adapter puts it.
			if (items.size() > 0 && savedPosition > 0) listView.setSelection(savedPosition); 
						
			// This call also stores sortType in settings, so the sort is kept even before onPause
			// runs.
			updateButtonLabels();
		} catch (Exception ex) {
		}
	}

	// -------------------------------------------------------------------------
	
	private void updateHintText() {
	
		String s_hint = "";

		// Maps listType to its label, which is shown both on the search-type button and as the
		// field hint; any other value clears both.
		switch (listType) {
			case 1: s_hint = getResources().getString(R.string.s_code); break;
			case 2: s_hint = getResources().getString(R.string.s_district); break;
			case 3: s_hint = getResources().getString(R.string.s_province); break;
			case 4: s_hint = getResources().getString(R.string.s_capital); break;
			default: s_hint = ""; break;
		}
		
	    searchType_btn.setText(s_hint);
		searchText_et.setHint(s_hint);
	}
	
	// -------------------------------------------------------------------------

	private void updateButtonLabels() {
		// All four labels are reset first, so only the active column keeps an arrow after the sort
		// changes.
		code_btn.setText(getResources().getString(R.string.s_code));
		district_btn.setText(getResources().getString(R.string.s_district));
		province_btn.setText(getResources().getString(R.string.s_province));
		capital_btn.setText(getResources().getString(R.string.s_capital));

		// Odd codes get the down arrow and even codes the up arrow; province uses 3/4 and district
		// uses 5/6.
		if (sortType == 1) code_btn.setText(getResources().getString(R.string.s_code) + getResources().getString(R.string.d_array_down));
		if (sortType == 2) code_btn.setText(getResources().getString(R.string.s_code) + getResources().getString(R.string.d_array_up));

		if (sortType == 3) province_btn.setText(getResources().getString(R.string.s_province) + getResources().getString(R.string.d_array_down));
		if (sortType == 4) province_btn.setText(getResources().getString(R.string.s_province) + getResources().getString(R.string.d_array_up));

		if (sortType == 5) district_btn.setText(getResources().getString(R.string.s_district) + getResources().getString(R.string.d_array_down));
		if (sortType == 6) district_btn.setText(getResources().getString(R.string.s_district) + getResources().getString(R.string.d_array_up));

		if (sortType == 11) capital_btn.setText(getResources().getString(R.string.s_capital) + getResources().getString(R.string.d_array_down));
		if (sortType == 12) capital_btn.setText(getResources().getString(R.string.s_capital) + getResources().getString(R.string.d_array_up));
		
		settings.setIntPreference(SettingsStore.listMainSortTypeKey, sortType);
	}
	
	// -------------------------------------------------------------------------

	public MapLabel getItem(int position) {
		MapLabel item = null;
		try {
			// position 0 is the list header
			item = items.get(position-1);
		} catch (Exception ex) {
		}
		// Returns null for the header or any out-of-range position, because the index exception is
		// caught.
		return item;
	}

	// -------------------------------------------------------------------------

	private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Message 13 carries the tapped MapLabel, or null when getItem found none.
			sendMessage(13, getItem(position));
		} catch (Exception ex) {
		}
	}

	// -------------------------------------------------------------------------

	private void attachItemClickListener(ListView list) {
		// Replaces any click listener set earlier on the same list.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					handleItemClick(parent, view, position, id);
				} catch (Exception ex) {
				}
			}
		});
	}

	// -------------------------------------------------------------------------

	protected void initListeners() {
		try {
			// Must run first, since it restores listType, searchText, savedPosition and sortType,
			// which the code below uses.
			loadSettings();

			// A missing or zero saved type falls back to searching by code.
			if (listType == -1 || listType == 0) listType = 1;
			
			isUpdating = true;
			// The saved text is set before the watcher is attached, so it causes no rebuild here.
			searchText_et.setText(searchText);

			searchText_et.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					try {
						if (isUpdating == true) return;
						
						String text = searchText_et.getText().toString();
						Locale tLocale = Locale.getDefault();

						// Stored upper-cased so that the prefix test in filterAndSort ignores
						// case.
						searchText = text.toUpperCase(tLocale);
						// Passes toggle false, so the current sort is applied again to the new
						// matches.
						filterAndSort(true, sortType, false);
						updateList();
					} catch (Exception ex) {
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});

			searchType_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						// Cycles code, district, province, capital and back to code; the current
						// text is then matched against the new field.
						switch (listType) {
								case 1: listType = 2; break;
								case 2: listType = 3; break;
								case 3: listType = 4; break;
								case 4: listType = 1; break;
								default: break;
						}
						
						filterAndSort(true, sortType, false);
						updateList();
						updateHintText();
				}
			});

			reset_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v1) {
					// Clearing the text fires the watcher, which rebuilds the full unfiltered
					// list.
					searchText_et.setText("");
				}
			});

			code_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					savedPosition = -1;
					// Each column button sends its odd code, and filterAndSort turns it into the
					// odd or even code depending on the current sortType.
					filterAndSort(true, 1, true);
					updateList();
				}
			});

			district_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					savedPosition = -1;
					filterAndSort(true, 5, true);
					updateList();
				}
			});

			province_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					savedPosition = -1;
					filterAndSort(true, 3, true);
					updateList();
				}
			});

			capital_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					savedPosition = -1;
					filterAndSort(true, 11, true);
					updateList();
				}
			});

			attachItemClickListener(listView);

			// With search false, records are scanned only if items is still empty; the restored
			// sortType is applied.
			filterAndSort(false, sortType, false);
			updateList();
			updateHintText();
		
			// From here on, typing in the search field filters the list.
			isUpdating = false;
		} catch (Exception ex) {
		}
	}

	// -------------------------------------------------------------------------

	protected void bindViews(View view, Bundle savedInstanceState) {
	
		try {
			// Kept in a field for updateButtonLabels, which writes sortType on every refresh.
			settings = new SettingsStore(getActivity().getApplicationContext());
			// -----------------------------------------------------------------
			
			listView = (ListView)view.findViewById(R.id.amfl_lv_country_list);
			searchText_et = (EditText)view.findViewById(R.id.amfl_et_names_servcice);
			info_tv = (TextView)view.findViewById(R.id.amfl_tv_info_data);
			searchType_btn = (Button)view.findViewById(R.id.amfl_btn_search_by_data);

			View header = View.inflate(getActivity(), R.layout.item_country_header, null);
			// The header cannot be selected, and it shifts every item position by one, which
			// getItem undoes.
			listView.addHeaderView(header, null, false);

			reset_btn = (ImageButton)view.findViewById(R.id.amfl_ib_reset);

			code_btn = (Button)view.findViewById(R.id.lvhg_btn_Code);
			district_btn = (Button)view.findViewById(R.id.lvhg_btn_District);
			province_btn = (Button)view.findViewById(R.id.lvhg_btn_Province);
			capital_btn = (Button)view.findViewById(R.id.lvhg_btn_Capital);

			// Runs only after all views are found, because the listeners and the first build use
			// them.
			initListeners();
		} catch (Exception ex) {
		}
	}

	// -------------------------------------------------------------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container,
				false);

		bindViews(rootView, savedInstanceState);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// -------------------------------------------------------------------------

	protected void loadSettings() {
		// This local SettingsStore hides the field of the same name.
		SettingsStore settings = new SettingsStore(getActivity().getApplicationContext());
		
		// The saved filter defaults to empty, which means no filtering.
		searchText = settings.getStringPreference(SettingsStore.listFiltersKey, "");
		listType = settings.getIntPreference(SettingsStore.listFilterTypeKey);
		savedPosition = settings.getIntPreference(SettingsStore.listPositionKey);
		sortType = settings.getIntPreference(SettingsStore.listMainSortTypeKey);
     }

	// -------------------------------------------------------------------------

	protected void saveSettings() {
		SettingsStore settings = new SettingsStore(getActivity().getApplicationContext());
		
		settings.setStringPreference(SettingsStore.listFiltersKey, searchText);
		settings.setIntPreference(SettingsStore.listFilterTypeKey, listType);
		// Saves the first visible ListView position, header included, which updateList restores
		// with setSelection.
		settings.setIntPreference(SettingsStore.listPositionKey, listView.getFirstVisiblePosition());
		settings.setIntPreference(SettingsStore.listMainSortTypeKey, sortType);
	}
	
	// -------------------------------------------------------------------------

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause lets the list reopen with the same filter, search field, scroll
		// position and sort.
		saveSettings();
	}

	// -------------------------------------------------------------------------

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// -------------------------------------------------------------------------
}
