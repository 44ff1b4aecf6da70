/*
 * Recolors the nine table background images to a chosen hue on a background thread, while a
 * horizontal progress dialog tracks the work. Each image is decoded, hue-shifted through
 * ColorManipulator and handed to the UI thread through publishProgress. There, onProgressUpdate
 * installs it with GameTable.setBodyBackground. The two threads hand off through the shared bg
 * field and nextIndex, so only one image is in flight at a time. If memory runs out, onPostExecute
 * restores the images already replaced from their original resources; in every case it then
 * notifies the game table and closes the dialog.
 */
package com.dravavel.shakeandetch;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.Toast;

class AsyncColorChanger extends AsyncTask<Void, Integer, Void> {
	
	private int hue;
	private Bitmap bg;
	private Context context;
	/**
	 * Counts the images already installed. It is volatile so that the background loop sees the
	 * increments made on the UI thread in onProgressUpdate.
	 */
	private volatile int nextIndex = 0;
	private GameTable gameTable;
	private ProgressDialog progressDialog;
	/**
	 * Cumulative progress values, one per image, in increasing order. The last value is the dialog
	 * maximum, so after the first image the bar reads 385 of 10000.
	 */
	private int[] progressPortion={385,2621,3009,4572,4601,6174,6664,9507,10000};
	private boolean outOfmemory=false;
	
	AsyncColorChanger(GameTable gameTable, int hue) {
		this.hue = hue;
		this.gameTable = gameTable;
		this.context = this.gameTable.getContext();
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getString(R.string.i_pleaseWait));
		progressDialog.setMessage(context.getString(R.string.i_changingColor));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(progressPortion[8]);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			for (int i = 0; i < 9; i++) {
				// Spins until onProgressUpdate has installed image i-1 and incremented nextIndex;
				// without this, the next decode would overwrite bg before the UI thread wrapped
				// it.
				while (i > nextIndex) {}//wait until the previous bitmap has been published
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inMutable = true; // make the Bitmap editable
				// Displays narrower than 500 px load the small variants. Names are built from the
				// one-based index, so i = 0 loads table_small_1 or table_1.
				if (GameTable.displayWidth < 500)
					bg = BitmapFactory
							.decodeResource(
									context.getResources(),
									context.getResources().getIdentifier(
											"table_small_"+String.valueOf(i + 1),
											"drawable",
											context.getPackageName()),
									options);
				else
					bg = BitmapFactory
							.decodeResource(
									context.getResources(),
									context.getResources()
											.getIdentifier("table_"+String.valueOf(i + 1),
													"drawable",
													context.getPackageName()),
									options);
				// Only the fifth image is recolored through a mask, which limits the change to
				// white mask pixels in a 2% border band. The mask is decoded immutable in RGB_565
				// and recycled right after use.
				if(i==4){
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inMutable = false;
					Bitmap mask;
					if(GameTable.displayWidth<500)
						mask=BitmapFactory.decodeResource(
								context.getResources(),
								context.getResources().getIdentifier(
										"mask_small",
										"drawable",
										context.getPackageName()),
								options);
					else mask=BitmapFactory.decodeResource(
							context.getResources(),
							context.getResources().getIdentifier(
									"mask",
									"drawable",
									context.getPackageName()),
							options);
					ColorManipulator.changeHue(bg, mask, hue);
					mask.recycle();
				}else
					ColorManipulator.changeHue(bg, hue);
				publishProgress(i);
			}
		} catch (OutOfMemoryError e) { //in case the old bitmaps can't be recycled until this point
			outOfmemory=true;
		}
		return null;
	}
	
	/**
	 * Runs on the UI thread and fills slot args[0]; incrementing nextIndex releases the background
	 * loop for the next image.
	 */
	protected void onProgressUpdate(Integer... args) {
		GameTable.setBodyBackground(args[0],
				new BitmapDrawable(context.getResources(), bg));
		progressDialog.setProgress(progressPortion[nextIndex]);
		nextIndex++;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Re-decodes the unrecolored resources for slots 0 to nextIndex-1 so the table is not left
		// in mixed hues.
		if (outOfmemory) {//in case of OutOfMemoryError, restore the original tables already replaced
			for (int i = 0; i < nextIndex; i++) {
				if (GameTable.displayWidth < 500)
					bg = BitmapFactory
							.decodeResource(
									context.getResources(),
									context.getResources().getIdentifier(
											"table_small_"+String.valueOf(i + 1),
											"drawable",
											context.getPackageName()));
				else
					bg = BitmapFactory
							.decodeResource(
									context.getResources(),
									context.getResources()
											.getIdentifier("table_"+String.valueOf(i + 1),
													"drawable",
													context.getPackageName()));
				GameTable.setBodyBackground(i, new BitmapDrawable(context
						.getResources(), bg));
			}
			Toast.makeText(context, R.string.e_color_memory, Toast.LENGTH_SHORT).show();
		}
		// Called on both success and failure, before the dialog is dismissed.
		gameTable.onTableHueChanged();
		progressDialog.dismiss();
	}

}
