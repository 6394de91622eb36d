/*
 * Shows a square crop screen. When the view is created it loads an image into the CropImageView,
 * taking the source first from saved state, then from the hosting CropImageActLoveFrames, and last
 * from a packaged drawable. The rotate buttons turn the image and Cancel hands control back to the
 * activity. Done starts a chain of callbacks: cropImage shows a progress dialog, cropCallback
 * saves the cropped bitmap to a fixed cache file, and saveCallback removes the dialog and passes
 * the saved URI to the activity's finishCrop. onSaveInstanceState stores the crop view's rectangle
 * and source URI so that a recreated fragment gets both back.
 */
package com.valrivex.loveframes.ui.screens;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrivex.loveframes.common.AppUtils;
import com.valrivex.loveframes.cropimgViewLove.CropImageView;
import com.valrivex.loveframes.cropimgViewLove.LoadRequest;
import com.valrivex.loveframes.cropimgViewLove.SaveRequest;
import com.valrivex.loveframes.cropimgViewLove.callback.CropCallback;
import com.valrivex.loveframes.cropimgViewLove.callback.CropLoadCallback;
import com.valrivex.loveframes.cropimgViewLove.callback.SaveCallback;
import com.valrivex.loveframes.cropimgViewLove.util.CropResultParser;
import com.valrivex.loveframes.ui.CropImageActLoveFrames;
import com.valrivex.romantic.photo.frames.R;

import java.io.File;

public class CropFragment extends Fragment {

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID) );
    }

    /**
     * The format argument has no effect on the result: the URI always comes from
     * getCroppedFileUri, so every format targets the same file.
     */
    public static Uri getCroppedUri(Context context, Bitmap.CompressFormat outputCompressFormat) {
        return getCroppedFileUri(context);
    }

    /**
     * Every call returns the URI of the single file named cropped in the app's cache directory, so
     * successive crops are all saved to that one location.
     */
    public static Uri getCroppedFileUri(Context context) {
        final File dirCache = context.getCacheDir();
        return Uri.fromFile(new File(dirCache, "cropped"));
    }

    private CropImageView cropView;
    /**
     * The compression format handed to SaveRequest in cropCallback. Nothing in this class changes
     * it from JPEG.
     */
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * The initial crop rectangle for the next load. It is restored from saved state and set back
     * to null whenever a new image arrives through onActivityResult.
     */
    private RectF frameRect = null;
    /**
     * The URI that the crop view loads and that cropImage crops from. It is resolved in
     * onViewCreated and replaced by every accepted activity result.
     */
    private Uri sourceUri = null;




    /**
     * Must run before any load, because the load, crop and rotate calls all use cropView. The four
     * buttons share buttonListener, which tells them apart by view id.
     */
    private void bindViews(View rootView) {
        cropView = rootView.findViewById(R.id.cropImageView);
        View button = rootView.findViewById(R.id.buttonCancel);
        button.setOnClickListener(buttonListener);
        button = rootView.findViewById(R.id.buttonRotateLeft);
        button.setOnClickListener(buttonListener);
        button = rootView.findViewById(R.id.buttonRotateRight);
        button.setOnClickListener(buttonListener);
        button = rootView.findViewById(R.id.buttonDone);
        button.setOnClickListener(buttonListener);
        AdView mAdView = rootView.findViewById(R.id.adView);
        loadAd(mAdView);

    }

    public static CropFragment newInstance() {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CropFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_crop_image_pip_love, null, false);
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Any other result leaves the current image untouched.
        if(resultCode == Activity.RESULT_OK) {

            // Cleared before the request code is checked. This means even an unknown code leaves
            // frameRect null, and a new image never starts with the previous image's crop
            // rectangle.
            frameRect = null;
            Uri resultUri = null;
            // Request 10011 reads the URI straight from the intent's data. Request 10012 has
            // CropResultParser extract it. Any other code returns before sourceUri or the view
            // change.
            switch(requestCode) {
                case 10011:
                    resultUri = result.getData();
                    break;
                case 10012:
                    resultUri = CropResultParser.getUri(getContext(), result);
                    break;
                default:
                    return;
            }

            sourceUri = resultUri;
            // Uses the same load sequence as onViewCreated, so a picked image replaces the shown
            // one with the same settings and the same loadCallback.
            LoadRequest loadRequest = cropView.load(sourceUri);
            loadRequest.setInitialFrameRect(frameRect);
            loadRequest.setUseThumbnail(true);
            loadRequest.startLoad(loadCallback);
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound first so that cropView is set before the load below reads it.
        bindViews(view);
        // These keys must match the ones written in onSaveInstanceState(Bundle).
        if(savedInstanceState != null) {
            frameRect = savedInstanceState.getParcelable("FrameRect");
            sourceUri = savedInstanceState.getParcelable("SourceUri");
        }


        if(sourceUri == null) {
            // The object returned by getActivity() must be a CropImageActLoveFrames, or this cast throws
            // ClassCastException.
            sourceUri = ((CropImageActLoveFrames)getActivity()).imageUri;

        }
        // A restored source stays; the launcher background shows only when no image was given.
        if(sourceUri == null) {
            sourceUri = resourceToUri(getContext(), R.drawable.ic_launcher_background);
            Log.e("crop","mSourceUri = " + sourceUri);
        }

        LoadRequest loadRequest = cropView.load(sourceUri);
        loadRequest.setInitialFrameRect(frameRect);
        loadRequest.setUseThumbnail(true);
        loadRequest.startLoad(loadCallback);
        // Every crop on this screen uses the square frame.
        cropView.setCropMode(CropImageView.CropMode.SQUARE);
    }

    /**
     * Requests a banner only when AppUtils.shouldShowAds allows it. Otherwise the view is set to
     * GONE so it takes up no layout space. The listener only logs each ad event under the tag
     * ADSTAG.
     */
    public void loadAd(AdView mAdView) {

        if(AppUtils.shouldShowAds(getContext())){
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice("7B4C5B176661F1AB4268D55F5DFAC92B");
            adRequestBuilder.addTestDevice("16F57A66A5B2EEE6A850207082D855A8");
            mAdView.loadAd(adRequestBuilder.build());
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.e("ADSTAG","Banner onAdClosed()");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("ADSTAG","Banner onAdFailedToLoad()"+errorCode);

                }

                @Override
                public void onAdLeftApplication() {
                    Log.e("ADSTAG","Banner onAdLeftApplication()");
                }

                @Override
                public void onAdLoaded() {
                    Log.e("ADSTAG","Banner onAdLoaded()");
                }

                @Override
                public void onAdOpened() {
                    Log.e("ADSTAG","Banner onAdOpened()");
                }

            });
        }else{
            mAdView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into options-menu callbacks from its host.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the rectangle and URI back from cropView instead of from the fields, so the saved
        // state reflects what the crop view currently holds. The keys match the ones onViewCreated
        // reads.
        outState.putParcelable("FrameRect", cropView.getActualCropRect());
        outState.putParcelable("SourceUri", cropView.getSourceUri());
    }



    /**
     * Like onViewCreated, Cancel casts the activity to CropImageActLoveFrames. The rotations are
     * applied to the image already loaded in cropView.
     */
    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch ( v.getId() ) {

                case R.id.buttonCancel:
                    ((CropImageActLoveFrames)getActivity()).cancelCrop();
                    break;
                case R.id.buttonRotateLeft:
                    cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;
                case R.id.buttonRotateRight:
                    cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;
                case R.id.buttonDone:
                    cropImage();
                    break;
            }
        }
    };

    public Uri getOutputUri() {
        return getCroppedUri(getContext(), outputFormat);
    }

    public void cropImage() {
        // The dialog is shown before the crop starts; it is removed once the crop fails or saving
        // succeeds or fails.
        showProgress();
        // Crops from sourceUri. The bitmap is not returned here; it arrives in
        // cropCallback.onCropped, which continues the chain.
        cropView.crop(sourceUri).startCrop(cropCallback);
    }

    private final CropLoadCallback loadCallback = new CropLoadCallback() {

        @Override
        public void onLoadError(Throwable e) {
        }

        @Override
        public void onLoaded() {

        }
    };


    /**
     * The second step of the Done chain. The cropped bitmap is saved in outputFormat to
     * getOutputUri, and saveCallback finishes the chain, so the progress dialog stays up through
     * the save.
     */
    private final CropCallback cropCallback = new CropCallback() {
        @Override
        public void onCropped(Bitmap cropped) {


            SaveRequest saveRequest = cropView.save(cropped);
            saveRequest.setCompressFormat(outputFormat);
            saveRequest.startSave(getOutputUri(), saveCallback);
        }

        @Override
        public void onCropError(Throwable e) {
            dismissProgress();
            // The "" + prefix turns a null exception message into the text null instead of
            // throwing. The dialog is removed before the toast is shown.
            Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The last step of the Done chain. On success, the activity's finishCrop receives the URI the
     * file was saved to.
     */
    private final SaveCallback saveCallback = new SaveCallback() {


        @Override
        public void onSaved(Uri outputUri) {
            dismissProgress();
            ((CropImageActLoveFrames)getActivity()).finishCrop(outputUri);
        }

        @Override
        public void onSaveError(Throwable e) {
            dismissProgress();
            Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();

        }
    };




    /**
     * The isAdded and null-manager checks let this run from a crop or save callback that arrives
     * after the fragment has left its activity. It finds the dialog by the tag showProgress used,
     * and does nothing if no dialog is found.
     */
    public void dismissProgress() {
        if (!isAdded())
            return;

        FragmentManager manager = getFragmentManager();

        if(manager == null) return;

        ProgressDialogFragment progressFragment = (ProgressDialogFragment)
                manager.findFragmentByTag("ProgressDialog");

        if( progressFragment != null ) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(progressFragment);
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state, where commit would throw IllegalStateException.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Adds a new dialog instance under the tag ProgressDialog, which dismissProgress looks up.
     * Unlike dismissProgress, it does not check isAdded.
     */
    public void showProgress() {
        ProgressDialogFragment progressFragment = ProgressDialogFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(progressFragment, "ProgressDialog");
        ft.commitAllowingStateLoss();
    }


}
