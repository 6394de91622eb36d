/*
 * Shows a finished image whose URI arrives in the arguments under resultUri. A thumbnail is drawn
 * on the share button and the file path is shown beneath it. Tapping the image sends an
 * ACTION_SEND share intent with that URI as its stream, and the back button asks
 * NewPipActLoveFrames to dismiss the fragment.
 */
package com.valrivex.loveframes.ui.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.valrivex.loveframes.data.BitmapLoader;
import com.valrivex.loveframes.ui.NewPipActLoveFrames;
import com.valrivex.romantic.photo.frames.R;

public class EditorResultFragment extends Fragment implements View.OnClickListener {

	private String sharePath;
	/**
	 * Set in onCreate, which runs before onCreateView, so the view can use it. When it is null,
	 * the thumbnail and path are left unset.
	 */
	Uri resultUri;
	
	public EditorResultFragment() {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.frag_editor_result_love, container,false);
		ImageButton button = v.findViewById(R.id.editor_share_image_button);
		button.setOnClickListener(this);
		if(resultUri != null) {
			button.setImageBitmap(BitmapLoader.getInstance().loadBitmap(getActivity(), resultUri, 10));
			// The path comes from the same BitmapLoader instance that decoded the thumbnail, and
			// only the text view shows it.
			sharePath = BitmapLoader.getInstance().getPath(getActivity(), resultUri);
			TextView tv = v.findViewById(R.id.editor_share_image_path_text_view);
			tv.setText(sharePath);
		}
		v.findViewById(R.id.editor_share_button_back).setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null when no arguments were set, so creating this fragment without a
		// bundle makes this line throw NullPointerException.
		resultUri = getArguments().getParcelable("resultUri");
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.editor_share_button_back) {
			NewPipActLoveFrames.instance.dismissFragment();
		}
		else if(id == R.id.editor_share_image_button) {
			try
			{
				if(resultUri != null) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, resultUri);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    startActivity(shareIntent);
				} else {
					Toast.makeText(getActivity(), R.string.share_image_not_found, Toast.LENGTH_SHORT).show();
				}
			}
			catch (ActivityNotFoundException anfe)
			{
			}
		}
	}

}
