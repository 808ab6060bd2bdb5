/*
 * Full-size dialog with no title that shows a progress bar for auto sync. The back key and outside
 * taps can't close it, so the code that shows it must also dismiss it.
 */
package com.obbetia.connect.SleepQuiet.app.Export;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.obbetia.connect.SleepQuiet.R;

public class DialogAutoSyncData extends Dialog {

	ProgressBar pb;

	public DialogAutoSyncData(Context mContext) {
		super(mContext, R.style.NoTitleFull);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_autosyncdialog);
		pb = (ProgressBar) findViewById(R.id.dialogsync_progressBar);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	


}
