package com.dravavel.shakeandetch.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.dravavel.shakeandetch.R;
import com.dravavel.shakeandetch.ShakeAndEtchActivity;

public class MenuDialog extends DialogFragment {
	public interface MenuDialogListener {
		// Close or cancel the dialog screen
        void onFinishMenuDialog(int buttonId);
	}

	private MenuDialogListener activity;

	public MenuDialog() {
		// Empty constructor is required for DialogFragment
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The hosting activity must implement MenuDialogListener and be a ShakeAndEtchActivity for
        // the casts below to work.
        activity = (MenuDialogListener) getActivity();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Disable title
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Inflate the view with the dialog_menu.xml layout
		View view = inflater.inflate(R.layout.dialog_menu, container);

		// Get widgets and attach listeners
        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.btn_cancel);
        ImageButton loadButton = (ImageButton) view.findViewById(R.id.btn_load_dialog);
        ImageButton saveButton = (ImageButton) view.findViewById(R.id.btn_save_dialog);
        ImageButton shareButton = (ImageButton) view.findViewById(R.id.btn_share);
        ImageButton clearButton = (ImageButton) view.findViewById(R.id.btn_clear);
        ImageButton settingsButton = (ImageButton) view.findViewById(R.id.btn_settings);
        
        loadButton.setOnClickListener(new View.OnClickListener() {
        
        	public void onClick(View v) {
				// Notify the main activity and dismiss the dialog
				MenuDialog.this.dismiss();
				// The activity hears of the choice before the next dialog opens, so that dialog
				// keeps the table's touches off.
				activity.onFinishMenuDialog(v.getId());
				((ShakeAndEtchActivity) activity).showLoadDialog();
			}
        });
        
        saveButton.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View v) {
				// Notify the main activity and dismiss the dialog
				MenuDialog.this.dismiss();
				activity.onFinishMenuDialog(v.getId());
				((ShakeAndEtchActivity) activity).showSaveDialog();
			}
        });
        
        shareButton.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View v) {
				// Notify the main activity and dismiss the dialog
				MenuDialog.this.dismiss();
				((ShakeAndEtchActivity) activity).share();
				activity.onFinishMenuDialog(v.getId());
			}
        });
        
        clearButton.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View v) {
				// Notify the main activity and dismiss the dialog
				MenuDialog.this.dismiss();
				// The current etch is autosaved before the animated shake clears it, so a cleared
				// drawing can still be restored with the autosave load.
				ShakeAndEtchActivity.saver.autoSave();
				activity.onFinishMenuDialog(v.getId());
				ShakeAndEtchActivity.gameTable.animatedShake();
			}
        });
        
        settingsButton.setOnClickListener(new View.OnClickListener() {
        
        	public void onClick(View v) {
				// Notify the main activity and dismiss the dialog
				MenuDialog.this.dismiss();
				activity.onFinishMenuDialog(v.getId());
				((ShakeAndEtchActivity) activity).showSettingsDialog();
			}
        });
              
        cancelButton.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// Notify the main activity and dismiss the dialog
				MenuDialog.this.dismiss();
				activity.onFinishMenuDialog(v.getId());
			}
		});	 
        

		return view;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every button path has already told the activity its id, and onCancel tells it of a
        // cancel, so a dismiss adds no notification of its own.
	}

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        activity.onFinishMenuDialog(R.id.btn_cancel);
	}
}
