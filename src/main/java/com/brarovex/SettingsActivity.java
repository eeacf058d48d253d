/*
 * A settings screen that chooses the root service (bike system) whose station URL and system ID
 * the data helper uses. The choice is either automatic, taking the closest service, or manual,
 * from a list dialog. onCreate builds its own SBDataHelper, works directly on that helper's root
 * services object and keeps a clone as a backup. If those services are not initialised, it fetches
 * them on a worker thread using coordinates from the launching intent. Choices change the helper's
 * fields in memory only; nothing is persisted until the save button calls savePrefs.
 */
package com.brarovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.brarovex.data.RootService;
import com.brarovex.data.RootServices;

public class SettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	ToggleButton clsButton;
	
	Button rsButton;
	
	LinearLayout _lrschoose;

	Dialog rsDialog;

	ProgressDialog rsProgressdialog;

	SBDataHelper _dataHelper;

	Context mContext;
	
	double latitude ;
	double longitude ;
	
	ConnectionDetector cd;

	//flag for network status
	boolean isNetworkEnabled = false;
	boolean isGPSEnabled = false;
	boolean canGetLocation = false;
	
	RootServices _rs = null;
	RootServices _rs_backup = null;
	
	/**
	 * Index into _rs.nodes of the chosen service, or -1 when none is chosen yet; it sets which row
	 * of the chooser list is checked.
	 */
	public int _rs_selected = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		rsButton = (Button)findViewById(R.id.brn_get_rs);
		clsButton = (ToggleButton)findViewById(R.id.toggleUseClosest);
		_lrschoose = (LinearLayout)findViewById(R.id.def_rs_choose);
		
		// Create the data helper and keep a backup of the root services.
		mContext = getApplicationContext();
		_dataHelper = new SBDataHelper(mContext);
		// This is a reference to the helper's own object, not a copy, so changes through _rs
		// change the helper too. The clone below is the fallback used when a later fetch leaves no
		// nodes.
		_rs = _dataHelper.rootServices;
		try {
			_rs_backup = _rs.clone();
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}
		clsButton.setChecked(_dataHelper.useClosestServer);
		// The toggle is set and the visibility applied before the listener is attached, so setting
		// the initial state does not run onCheckedChanged.
		_ifChooseRSAuto();
		clsButton.setOnCheckedChangeListener(this);
		
		
		// Both coordinates default to 0 when the intent carries no extras; getRootServices passes
		// them to initServices.
		latitude = (getIntent().getDoubleExtra("latitude",0));
		longitude= (getIntent().getDoubleExtra("longitude",0));


		cd = new ConnectionDetector(getApplicationContext());

		// isInit is true when the helper parsed root services from preferences or the bundled
		// asset, and then only the label needs filling in.
		if (!_rs.isInit) {
			getRootServices();
		} else {
			RootService _r = _rs.getRSBySystemID(_dataHelper.systemID);
			if (_r != null) {
				rsButton.setText(_r.Description);
			}
		}
	}
	
	public void onChangeRSButtonClick (View v) {
		// Have we not get RootService from server, 
		// check if I can retrieve data now.
		if (!this._rs.isInit) {
			getRootServices();
		} else {
			createRootServiceChooseDialog();
			rsDialog.show();
		}
	}
	
	public void onReloadRSButtonClick (View v) {getRootServices();}
	
	public void onSaveSettingsButtonClick (View v) {
		// _rs may have been replaced by a clone of the backup in getRootServices, so it is put
		// back into the helper before saving.
		_dataHelper.rootServices = this._rs;
		_dataHelper.savePrefs();
		this.finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With no closest node available, the previous URL and system ID stay unchanged.
		_dataHelper.useClosestServer = isChecked;
		_ifChooseRSAuto();
		if (isChecked) {
			RootService _r = this._rs.getClosest();
			if (_r != null) {
				_rs_selected = _r.index;
				rsButton.setText(_r.Description);
				_dataHelper.stationServiceURL = _r.ServiceURL;
				_dataHelper.systemID = _r.SystemID;
			}
		}
	}

	private void _ifChooseRSAuto() {
		// INVISIBLE hides the manual chooser but keeps its layout space.
		_lrschoose.setVisibility(_dataHelper.useClosestServer ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Only builds the dialog; callers must call show().
	 */
	private AlertDialog alertBox(String title, String message) {
		return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.brarovex)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setCancelable(true)
                .create();

	}

	private void getRootServices() {
		// Run service in background.
		rsProgressdialog = ProgressDialog.show(this, "",
		"Loading root services. Please wait...", true);


		// The network check runs on the UI thread, and the network fetch itself runs on a worker
		// thread.
		isNetworkEnabled = cd.isConnectingToInternet();
		if(!isNetworkEnabled){
			rsProgressdialog.dismiss();
            alertBox("Network error", "Network not enabled!!!").show();
		}else{

			Thread thread = new Thread(new Runnable(){
			    @Override
			    public void run(){
			    	// Nodes are cleared before reloading, so a failed fetch leaves zero nodes, and
			    	// that empty list is what triggers the restore from the backup.
			    	SettingsActivity.this._rs.nodes.clear();
					_rs.initServices(latitude, longitude, _dataHelper.systemID);
			        SettingsActivity.this.runOnUiThread(new Runnable(){
			            @Override
			            public void run(){
			    	try {
			    		
			    		// Example: the backup holds 5 nodes and the fetch returns 0, so _rs
			    		// becomes a fresh clone of the backup and no longer refers to the helper's
			    		// object until save.
			    		if ((_rs_backup != null
								&& _rs.nodes.size() == 0 
								&& _rs_backup.nodes.size() > 0)) {
			    			try {
								_rs = _rs_backup.clone();
							} catch (CloneNotSupportedException e) {}
						}
						if (_rs.nodes.size() > 0) {
							rsProgressdialog.dismiss();
							if (_dataHelper.useClosestServer) {
								RootService _r = _rs.getClosest();
								if (_r != null) {
									_rs_selected = _r.index;
									_rs.isInit = true;
									_dataHelper.stationServiceURL = _r.ServiceURL;
									_dataHelper.systemID = _r.SystemID;
									rsButton.setText(_r.Description);
								}
							} else {
								createRootServiceChooseDialog();
								rsDialog.show();
							}
						} else {
							// Marking the services uninitialised makes the next click on the
							// change button retry the fetch instead of opening an empty chooser.
							_rs.isInit = false;
							makeConnectionProblemsDialog().show();
						}
			    	 
			           } catch (NullPointerException e) {}
			           }
			           });
			           rsProgressdialog.dismiss();

			    }
			  });
			thread.start();
		}
	}

	/**
	 * The preselected row comes first from the service that matches the current system ID, then
	 * from getClosest, then from the first node flagged Closest. The dialog is created once and
	 * reused, but its adapter is rebuilt from the current nodes on each call.
	 */
	private void createRootServiceChooseDialog() throws NullPointerException {
		String[] al = new String[this._rs.nodes.size()];
		RootService _r = _rs.getRSBySystemID(_dataHelper.systemID);
		if (_r != null) {
			_rs_selected = _r.index;
		}
		if (_rs_selected < 0) {
			_r = _rs.getClosest();
			if (_r != null) {
				_rs_selected = _r.index;
			}
		}
		for (int i = 0; i < _rs.nodes.size(); i++) {
			RootService _r1 = _rs.nodes.get(i);
			al[i] = _r1.Description;
			if (_rs_selected < 0 && _r1.Closest) {
				_rs_selected = i;
			}
		}
		if (rsDialog == null) {
			rsDialog = new Dialog(this);
			rsDialog.setContentView(R.layout.root_service_dialog);
			rsDialog.setTitle(R.string.rs_preferred_bike_system);
		}
 
		ListView lv = (ListView) rsDialog.findViewById(R.id.servicesList);
		ArrayAdapter<String> listAdap = new ArrayAdapter<String>(rsDialog.getContext(),
				R.layout.rs_list_item, al);
		lv.setAdapter(listAdap);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setItemChecked(_rs_selected,true);
		lv.setItemsCanFocus(true);

	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				RootService _r = _rs.nodes.get(position);
				String _u = _r.getStationURL();
				// The choice is accepted only when the service yields a station URL; otherwise the
				// earlier choice stays and an error dialog appears.
				if (_u != null) {
					_rs.isInit = true;
					_rs_selected = position;
					_dataHelper.stationServiceURL = _r.ServiceURL;
					_dataHelper.systemID = _r.SystemID;
					rsButton.setText(_r.Description);
					rsDialog.dismiss();
				} else {
					makeConnectionProblemsDialog().show();
				}
			}
		});
	}

	private AlertDialog makeConnectionProblemsDialog() {
 
		// A new dialog is built on each call, and its ok button only closes it.
		return new AlertDialog.Builder(this)
                  .setTitle("Connection problems")
                  .setMessage("Unable to contact "
                  		+ "the CycleHub server "
                  		+ "to get root services.\n "
                  		+ "Now going to go to "
                  		+ "get data from default server.")
                  .setIcon(R.drawable.brarovex)
                  .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                      }
                  })
                  .setCancelable(true)
                  .create();
 
      }
}
