package com.dravavel.shakeandetch.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravavel.shakeandetch.R;
import com.dravavel.shakeandetch.ShakeAndEtchActivity;

import java.io.File;

/**
 * Prompts the user to load a recent auto-saved file or to load a file from
 * their device. The load button will spawn a FileDialog which handles
 * browsing for an etch file. This dialog allows the user to either
 * load their last auto-saved etch or choose an etch from their local device.
 * 	
 */
public class LoadDialog extends DialogFragment implements TextView.OnEditorActionListener,
														  FileDialog.FileSelectedListener {
	public interface LoadDialogListener {
		// Called when the dialog is closed
	    void onFinishLoadDialog();
	}
	
	private LoadDialogListener activity;
	private FileDialog.FileSelectedListener loadDialog;
	private ImageButton cancelButton;
	private ImageButton autoSaveButton;
	private ImageButton loadButton;
	
	
	public LoadDialog() {
		// Empty constructor is required for DialogFragment
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The hosting activity must implement LoadDialogListener and be an Activity, as the cast
        // in the load handler needs.
        activity = (LoadDialogListener) getActivity();
        // Kept as a field because inside the anonymous click listener this would refer to the
        // listener rather than the dialog.
        loadDialog = this;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_load, container);
		
		// Get dialog items and attach listeners
		cancelButton = (ImageButton) view.findViewById(R.id.btn_cancel);
		autoSaveButton = (ImageButton) view.findViewById(R.id.btn_autosave);
		loadButton = (ImageButton) view.findViewById(R.id.btn_load);
		
		// Set dialog title
		getDialog().setTitle(R.string.load);
					
		autoSaveButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {						
				// Load last auto-saved etch file
				LoadDialog.this.dismiss();
				ShakeAndEtchActivity.saver.loadAutoSave();
			}
		});
		
		loadButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Create and display the fileDialog for browsing local etch files
				FileDialog fileDialog = new FileDialog((Activity) activity, 
							new File(ShakeAndEtchActivity.saver.getLastPath()), ".etch");
				fileDialog.addFileListener(loadDialog);
				
				// The file browser is shown after this dialog is dismissed and reports back to
				// fileSelected on this fragment.
				LoadDialog.this.dismiss();
				fileDialog.showDialog();		
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Dismiss the dialog without doing anything
				LoadDialog.this.dismiss();
			}
		});
		  
		return view;
	}


	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The one notification for every way the dialog closes: buttons, back and cancel.
        activity.onFinishLoadDialog();
	}

	@Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onDismiss follows and tells the activity.
	}


	public void fileSelected(File file) {
		dismiss();

        // Make sure we don't lose their latest etch job
		ShakeAndEtchActivity.saver.autoSave();
		ShakeAndEtchActivity.saver.load(file);
	}
}
