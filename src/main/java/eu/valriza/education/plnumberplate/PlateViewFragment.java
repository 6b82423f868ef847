/*
 * Hosts a PlateView drawn from MainActivity.mapData as the fragment's whole view and keeps its
 * pan, zoom and pivot in SettingsStore across pauses. onCreateView calls loadState first, so
 * createPlateView can give the restored offsets, scale and pivot to the new view; it then
 * announces the selected type with message 14. As the view's MapSelectionListener, onMapSelected
 * forwards a selection as message 10, applies any zoom action and reports the selected type again.
 * onPause writes the view's current offsets, scale and pivot back through saveState.
 */
package eu.valriza.education.plnumberplate;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.valriza.education.plnumberplate.map.MapInfo;
import eu.valriza.education.plnumberplate.map.MapSelectionListener;
import eu.valriza.education.plnumberplate.map.PlateView;
import eu.valriza.education.plnumberplate.prefs.SettingsStore;
import eu.valriza.education.plnumberplate.tools.AppUtils;

import java.util.ArrayList;

public class PlateViewFragment extends Fragment implements MapSelectionListener {
	
	// -------------------------------------------------------------------------
	
	public PlateView plateView;
	
	/**
	 * Type given by the creating code; createPlateView copies it into selectedType.
	 */
	private int plateType = 0;
	/**
	 * Set by loadState and then replaced by plateType in createPlateView before the view is built.
	 */
	private int selectedType = -1;
	
	/**
	 * Pan, scale and pivot restored by loadState and passed to the new PlateView; these fields do
	 * not follow later moves of the view.
	 */
	private float offsetX = 0f, offsetY = 0f;
	private float scaleOffset = 1f;
	private float pivotX = 0f;
	private float pivotY = 0f;

	/**
	 * Receives messages 10 and 14. It is null when the no-argument constructor is used, and
	 * sendMessage then drops each message in its catch.
	 */
	private Handler handler;
	
	// -------------------------------------------------------------------------
	
	// used by the system when it recreates the fragment
	public PlateViewFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public PlateViewFragment(int plateType, Handler handler) {
		super();
		this.plateType = plateType;
		this.handler = handler;
	}
	
	// -------------------------------------------------------------------------
	
		ArrayList<Object> results = new ArrayList<Object>();
	
	// -------------------------------------------------------------------------
	
	private PlateView createPlateView(Context context, Bundle savedInstanceState, boolean maps, int type) {
		PlateView plateView = null;
		try {
			// Replaces the selectedType that loadState read, so the view always opens with the
			// constructor's plateType.
			this.selectedType = this.plateType;
			
    		// offsetX, offsetY, scaleOffset, pivotX and pivotY come from loadState, which must run
    		// first.
    		plateView = new PlateView(getActivity(),
    								  MainActivity.mapData,
    								  "s",
    								  scaleOffset,
    								  offsetX,
    								  offsetY,
    								  this.selectedType,
    								  maps,
    								  type,
    								  0f,
    								  0f);
			
	        // Registers this fragment so that selections reach onMapSelected.
	        plateView.setOnItemClickListener(this);
	        plateView.addControl(1);
	        plateView.addControl(2);
	        plateView.addControl(3);
    		// --
    		plateView.setView(offsetX, offsetY, scaleOffset, this.pivotX, this.pivotY, this.selectedType);
		} catch (Exception ex) {
		}

		// Null if the PlateView constructor throws, since the catch swallows the exception.
		return plateView;
	}

	// -------------------------------------------------------------------------

	private void sendMessage(int kind, int type_id, Object obj) {
		try {
			// arg1 carries type_id; message 14 uses it for the selected type.
			Message m = handler.obtainMessage();
			m.what = kind;
			m.arg1 = type_id;
			m.arg2 = 0;
			m.obj = obj;
			handler.sendMessage(m);
		} catch (Exception ex) {
		}
	}
	// -------------------------------------------------------------------------

	private void saveState() {
		SettingsStore settings = new SettingsStore(getActivity().getApplicationContext());
		
		// Nothing is written before a view exists, so the earlier saved values stay.
		if (plateView != null) {
			// Stores selectedType, which createPlateView had set to plateType.
			settings.setIntPreference(SettingsStore.mapIndexActualKey, this.selectedType);
				
			// The offsets, the scale and the pivot are read back by loadState.
			settings.setFloatPreference(SettingsStore.mapTotalXKey, plateView.offsetX);
			settings.setFloatPreference(SettingsStore.mapTotalYKey, plateView.offsetY);
			// The scale comes from getScale, while the offsets and pivot are read directly from
			// the view's fields.
			settings.setFloatPreference(SettingsStore.mapScaleKey, plateView.getScale());			
			settings.setFloatPreference(SettingsStore.mapCenterXKey, plateView.pivotX);
			settings.setFloatPreference(SettingsStore.mapCenterYKey, plateView.pivotY);	
			settings.setStringPreference(SettingsStore.mapSelectedTypeKey, plateView.idsOfType(PlateView.INITIAL_TYPE));
		}			
     }
	// -------------------------------------------------------------------------
	
	protected void loadState() {
		SettingsStore settings = new SettingsStore(getActivity().getApplicationContext());
		
		// Must run before createPlateView, which reads every field set here.
		this.selectedType = settings.getIntPreference(SettingsStore.mapIndexActualKey);
		
		this.offsetX = settings.getFloatPreference(SettingsStore.mapTotalXKey);
		this.offsetY = settings.getFloatPreference(SettingsStore.mapTotalYKey);
		this.scaleOffset = settings.getFloatPreference(SettingsStore.mapScaleKey);		
		this.pivotX = settings.getFloatPreference(SettingsStore.mapCenterXKey);
		this.pivotY = settings.getFloatPreference(SettingsStore.mapCenterYKey);	
     }
	
	// -------------------------------------------------------------------------
	
	public void zoomPlate(int action, float zoomRatio) {
		
		// Actions 1 and 2 call zoomBy with true and false as its first argument; any other
		// positive action only refreshes, and zero or a negative action does nothing.
		if (action > 0) {
			if (this.plateView != null) {
				if (action == 1) plateView.zoomBy(true, false, zoomRatio);
				if (action == 2) plateView.zoomBy(false, false, zoomRatio);
			}
			// --------------------------------------------------------------------------------------------------------------------
			plateView.refresh();
			// --------------------------------------------------------------------------------------------------------------------
		}
		
	}
	
	// -------------------------------------------------------------------------	
	
	@Override
	public void onMapSelected(
		MapInfo mapInfo,
		int action,
		boolean fromSearch,
		boolean maps,
		float zoomRatio
	) {
		try {
			// Message 10 is sent only for a non-null mapInfo when maps is false.
			if (mapInfo != null && maps == false) sendMessage(10, 0, null); 
			
			// -------------------------------------------------------------------------
			zoomPlate(action, zoomRatio); 
			// -------------------------------------------------------------------------
			sendMessage(14, this.plateView.getSelectedType(), null);
		} catch (Exception ex) {
		}
	}
	
	// -------------------------------------------------------------------------
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// -------------------
		loadState();
		// -------------------
		this.plateView = null;
        // Built with maps false and type 1.
        this.plateView = createPlateView(getActivity(), savedInstanceState, false, 1);
		// -------------------
    	sendMessage(14, this.plateView.getSelectedType(), null);		        
        // The plateView itself is the root view of the fragment.
        // -------------------		        
		return this.plateView;
	}
	
	// -------------------------------------------------------------------------
	
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			// Saves before checkMode, so the state is stored even if that call throws.
			saveState();
			AppUtils.checkMode(1, "onPause");
		} catch (Exception ex) {
		}
	}
	
	// -------------------------------------------------------------------------
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the results list under "al_result_array" before the superclass saves its own
		// state.
		if (results != null) outState.putParcelableArrayList("al_result_array", (ArrayList) results);
		super.onSaveInstanceState(outState);
	}
	
	// -------------------------------------------------------------------------	
}
