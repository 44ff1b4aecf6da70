package com.dravavel.shakeandetch.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavel.shakeandetch.R;
import com.dravavel.shakeandetch.ShakeAndEtchActivity;

import java.io.File;

/**
 * Prompts the user for a name and location to save their etch to. The FileDialog
 * allows the user to browse for a directory as well.
 * 	
 */
public class SaveDialog extends DialogFragment implements TextView.OnEditorActionListener, 
														  FileDialog.DirectorySelectedListener {
	public interface SaveDialogListener {
		// Close or cancel the dialog screen
	    void onFinishSaveDialog();
	}		

	private SaveDialogListener activity;
	private FileDialog.DirectorySelectedListener saveDialog;
	private ImageButton cancelButton;
	private Button saveButton;
	private EditText fileNameEditText;
	private EditText locationEditText;
	private FileDialog fileDialog;
	
	public SaveDialog() {
		// Empty constructor is required for DialogFragment
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The hosting activity must implement SaveDialogListener and be a ShakeAndEtchActivity, as
        // the toast casts need.
        activity = (SaveDialogListener) getActivity();
        // Kept as a field because the anonymous click listener cannot pass this as the dialog.
        saveDialog = this;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_save, container);
		getDialog().setTitle(R.string.save);
		
		// Get dialog items and attach listeners
		cancelButton = (ImageButton) view.findViewById(R.id.btn_cancel);
		fileNameEditText = (EditText) view.findViewById(R.id.txt_file_name);
		locationEditText = (EditText) view.findViewById(R.id.txt_file_location);
		saveButton = (Button) view.findViewById(R.id.btn_save);

		// Focus the file name and show the keyboard
		fileNameEditText.requestFocus();
		// Makes the soft keyboard appear together with the focused name field.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		fileNameEditText.setOnEditorActionListener(this);

		// Starts from the last used path; the user can replace it by choosing a directory, which
		// goes through directorySelected.
		locationEditText.setText(ShakeAndEtchActivity.saver.getLastPath());
		locationEditText.setClickable(true);
		locationEditText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Display a filebrowser so the user can choose a save location
				fileDialog = new FileDialog((Activity) activity, 
							new File(ShakeAndEtchActivity.saver.getLastPath()));
				// Lets a directory be picked rather than a file; the choice arrives in
				// directorySelected.
				fileDialog.setSelectDirectoryOption(true);
				fileDialog.addDirectoryListener(saveDialog);
				fileDialog.showDialog();
			}
		});		

		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Dismiss the dialog without doing anything
				SaveDialog.this.dismiss();	
			}
		});	
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Both fields are trimmed, so input made only of spaces counts as empty and is
				// refused below.
				String fileName = fileNameEditText.getText().toString().trim();
				String path = locationEditText.getText().toString().trim();
				
				if (fileName.length() == 0) {
					Toast.makeText((ShakeAndEtchActivity) activity, R.string.e_empty_name, Toast.LENGTH_SHORT).show();
				} else if (path.length() == 0) {
					Toast.makeText((ShakeAndEtchActivity) activity, R.string.e_location, Toast.LENGTH_SHORT).show();
				} else {
					// Save the etch as a .etch file
					ShakeAndEtchActivity.saver.save(path, fileName+".etch");
					// The dialog stays open while validation fails, so the user can correct the
					// name or location.
					SaveDialog.this.dismiss();		
				}
			}
		});	
		  
		return view;
	}


	/**
	 * Returning false leaves the editor action to its default handling.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The one notification for every way the dialog closes: buttons, back and cancel.
        activity.onFinishSaveDialog();
	}

	@Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onDismiss follows and tells the activity.
	}


	public void directorySelected(File directory) {
		// Only fills in the location field; nothing is saved until the save button is pressed.
		locationEditText.setText(directory.getPath());
	}
}
