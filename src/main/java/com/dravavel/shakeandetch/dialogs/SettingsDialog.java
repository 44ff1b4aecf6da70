package com.dravavel.shakeandetch.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dravavel.shakeandetch.ColorManipulator;
import com.dravavel.shakeandetch.GameTable;
import com.dravavel.shakeandetch.R;
import com.dravavel.shakeandetch.ShakeAndEtchActivity;

/**
 * Dialog for zoom, vibration and table hue. Every exit path ends with a callback to the hosting
 * activity, which must implement SettingsDialogListener.
 */
public class SettingsDialog extends DialogFragment {

	public interface SettingsDialogListener {
		void onFinishSettingsDialog(int id);
	}

	private SettingsDialogListener activity;
	
	View viewColor;
	private int hue;

	public SettingsDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// to enable callback from parent activity
		activity = (SettingsDialogListener) getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must run before the view is returned; a window feature cannot be requested once the
		// dialog's content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_settings, container);

		ImageButton btnCancel = (ImageButton) view
				.findViewById(R.id.btn_cancel);
		ImageButton btnZOUT = (ImageButton) view.findViewById(R.id.btn_zout);
		ImageButton btnZNORMAL = (ImageButton) view.findViewById(R.id.btn_znormal);
		ImageButton btnZIN = (ImageButton) view.findViewById(R.id.btn_zin);
		
		ImageButton btnVibrationON = (ImageButton) view.findViewById(R.id.btn_vibration_enabled);
		ImageButton btnVibrationOff = (ImageButton) view.findViewById(R.id.btn_vibration_disabled);		
		
		LinearLayout viewColorBorder = (LinearLayout) view.findViewById(R.id.viewColorBorder);
		viewColor = view.findViewById(R.id.viewColor);
		SeekBar seekBarHue = (SeekBar) view.findViewById(R.id.seekBarHue);
		
		PaintDrawable p = new PaintDrawable();
		p.getPaint().setColor(Color.WHITE);
		p.setCornerRadius(5);
		viewColorBorder.setBackgroundDrawable(p);
		
		p = new PaintDrawable();
		p.getPaint().setColor(Color.RED);
		p.setCornerRadius(5);
		viewColor.setBackgroundDrawable(p);
		
		
		// Exact float comparison works only because setZoom is always given these same three
		// constants; any other zoom value leaves no button selected.
		if (GameTable.zoom == GameTable.ZOOM_NORMAL) {
			btnZNORMAL.setSelected(true);
		} else if (GameTable.zoom == GameTable.ZOOM_OUT) {
			btnZOUT.setSelected(true);
		} else if (GameTable.zoom == GameTable.ZOOM_IN) {
			btnZIN.setSelected(true);
		}
		
		if (ShakeAndEtchActivity.gameTable.isVibrationEnabled()) {
			btnVibrationON.setSelected(true);
		} else {
			btnVibrationOff.setSelected(true);
		}
		
		//Create on click listeners
		btnZIN.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Dismiss the settings dialog and changes the game table's
				// status

				SettingsDialog.this.dismiss();
				// Autosave runs only when the zoom really changes, so tapping the current level
				// does nothing but close the dialog.
				if (GameTable.zoom != GameTable.ZOOM_IN) {
					ShakeAndEtchActivity.saver.autoSave();
					ShakeAndEtchActivity.gameTable.setZoom(GameTable.ZOOM_IN);
				}
				activity.onFinishSettingsDialog(v.getId());
			}
		});
		btnZNORMAL.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Dismiss the settings dialog and changes the game table's
				// status

				SettingsDialog.this.dismiss();
				if (GameTable.zoom != GameTable.ZOOM_NORMAL) {
					ShakeAndEtchActivity.saver.autoSave();
					ShakeAndEtchActivity.gameTable.setZoom(GameTable.ZOOM_NORMAL);

				}
				activity.onFinishSettingsDialog(v.getId());
			}
		});

		btnZOUT.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Dismiss the settings dialog and changes the game table's
				// status

				SettingsDialog.this.dismiss();
				if (GameTable.zoom != GameTable.ZOOM_OUT) {
					ShakeAndEtchActivity.saver.autoSave();
					ShakeAndEtchActivity.gameTable.setZoom(GameTable.ZOOM_OUT);
				}
				activity.onFinishSettingsDialog(v.getId());
			}
		});
		btnVibrationON.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Dismiss the settings dialog and changes the game table's
				// status
				
				SettingsDialog.this.dismiss();
				ShakeAndEtchActivity.gameTable.enableVibration();
				
				activity.onFinishSettingsDialog(v.getId());
			}
		});

		btnVibrationOff.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Dismiss the settings dialog and changes the game table's
				// status
				
				SettingsDialog.this.dismiss();
				ShakeAndEtchActivity.gameTable.disableVibration();
				
				activity.onFinishSettingsDialog(v.getId());
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses the dialog without doing any action
				SettingsDialog.this.dismiss();
				activity.onFinishSettingsDialog(v.getId());
			}
		});
		
		viewColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//Change table color
				SettingsDialog.this.dismiss();
				ShakeAndEtchActivity.gameTable.changeTableHue(hue);
				activity.onFinishSettingsDialog(view.getId());
			}
		});
		
		seekBarHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//Change table color				
				SettingsDialog.this.dismiss();
				ShakeAndEtchActivity.gameTable.changeTableHue(hue);
				activity.onFinishSettingsDialog(seekBar.getId());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Taken from where the slider stands, so a touch with no progress change keeps the
				// hue that the slider shows.
				hue = 180 + seekBar.getProgress();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// The hue is offset by 180 from the seek position, e.g. progress 30 gives 210. The
				// preview tints red with this hue.
				hue = 180 + progress;
				viewColor.setBackgroundColor(ColorManipulator.changeHue(Color.RED, hue));
			}
		});
		

		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Each button, the colour preview and the slider tell the listener their own id, and
		// onCancel tells it of a cancel, so a dismiss adds no notification of its own.
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		activity.onFinishSettingsDialog(R.id.btn_cancel);
	}
}
