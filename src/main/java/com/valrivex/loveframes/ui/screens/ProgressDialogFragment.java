/*
 * Shows an indeterminate spinner tinted in the accent color, inside a dialog with no title and a
 * transparent background. The user has no way to close it. CropFragment adds and removes it by tag
 * around a crop, so only code takes it down.
 */
package com.valrivex.loveframes.ui.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import androidx.fragment.app.DialogFragment;

import com.valrivex.romantic.photo.frames.R;

public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance() {
		ProgressDialogFragment f = new ProgressDialogFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_progress_dialog_love, null, false);
		ProgressBar progress = view.findViewById(R.id.progress);
		Drawable ind = progress.getIndeterminateDrawable();
		// SRC_IN repaints the spinner drawable's pixels in colorAccent and keeps its shape and
		// alpha.
		ind.setColorFilter(getContext().getResources().getColor(
				R.color.colorAccent), PorterDuff.Mode.SRC_IN);

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// requestFeature has to come before the dialog's content is set, which is why it runs here
		// while the dialog is being built.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Back, an outside touch and cancel calls from the user all leave the dialog open.
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(
					final DialogInterface dialog,
					final int keyCode,
					final KeyEvent event)
			{
				// Returning true consumes back and search key events, so they never reach the
				// dialog's default handling, which could otherwise dismiss it or start a search.
				return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});

		return d;
	}
}
