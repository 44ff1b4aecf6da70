package com.dravavel.shakeandetch.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dravavel.shakeandetch.R;
import com.dravavel.shakeandetch.ShakeAndEtchActivity;
import com.flurry.android.FlurryAgent;

/**
 * Prompts the user whether they would like to exit the Shake and Etch
 * application or rate it. Either choice will autosave their current state.
 *
 */
public class CloseDialog extends DialogFragment {

	public interface CloseDialogListener {
		// Close or cancel the dialog screen
	    void onFinishCloseDialog(int buttonId);
	}	
	
	private CloseDialogListener activity;
	
	public CloseDialog() {
		// Empty constructor is required for DialogFragment
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The hosting activity must implement CloseDialogListener and be a ShakeAndEtchActivity,
        // or the casts here and in the click handlers throw ClassCastException.
        activity = (CloseDialogListener) getActivity();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  // Disable title
		  getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		  // Inflate the view with the dialog_close.xml layout
		  View view = inflater.inflate(R.layout.dialog_close, container);
		  
		  // Get widgets and attach listeners
		  ImageButton exitButton = (ImageButton) view.findViewById(R.id.btn_exit);
		  ImageButton rateButton = (ImageButton) view.findViewById(R.id.btn_rate);
		  ImageButton cancelButton = (ImageButton) view.findViewById(R.id.btn_cancel);
		  
		  exitButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Notify the main activity and dismiss the dialog
				CloseDialog.this.dismiss();
				// The state is saved before finish, so leaving through this button keeps the
				// current etch.
				ShakeAndEtchActivity.saver.autoSave();
				activity.onFinishCloseDialog(v.getId());
				FlurryAgent.logEvent("Exit");
				((ShakeAndEtchActivity) activity).finish();
			}
		});
		
		  rateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Dismiss the dialog and open the app's store page
				CloseDialog.this.dismiss();
				ShakeAndEtchActivity.saver.autoSave();
				activity.onFinishCloseDialog(v.getId());
				
        		// This market URI needs an app store installed; without one startActivity throws
        		// and a toast is shown instead.
        		Uri uri = Uri.parse("market://details?id=" + ((Context) activity).getPackageName());
        		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);	
				} catch (ActivityNotFoundException e) {
					Toast.makeText((Context) activity, R.string.e_rating, Toast.LENGTH_LONG).show();
				}				
			}
		});
		
		  cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Notify the main activity and dismiss the dialog
				CloseDialog.this.dismiss();
				activity.onFinishCloseDialog(v.getId());
			}
		});
		  
		  return view;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Each button tells the activity its own id and onCancel tells it of a cancel, so a
        // dismiss adds no notification of its own.
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        activity.onFinishCloseDialog(R.id.btn_cancel);
    }
}
