/*
 * Builds a picture-in-picture photo on an Android screen. The picked photo is blurred behind a
 * frame mask, a second copy of it sits in a movable view, a frame overlay goes on top, and
 * stickers can be placed over everything. onCreate reads the intent, makes working copies of the
 * photo and starts LoadFrameTask for the chosen style. It then wires five tab-switched lists:
 * style, foreground filter, background filter, sticker categories and background change.
 * LoadFrameTask and the handlers share the frame bitmaps and the isFirstLoad flag, and every tap
 * that needs a loaded frame returns while that flag is true. SaveImageTask draws the sticker view
 * to a JPEG in external storage, registers it and opens the share screen.
 */
package com.valrivex.loveframes.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.tabs.TabLayout;
import com.valrivex.loveframes.StickerViewPIP.DrawableSticker;
import com.valrivex.loveframes.StickerViewPIP.PlacedSticker;
import com.valrivex.loveframes.StickerViewPIP.StickerView;
import com.valrivex.loveframes.adapter.BackChangeAdapter;
import com.valrivex.loveframes.adapter.BackgroundFilterAdapter;
import com.valrivex.loveframes.adapter.ForegroundFilterAdapter;
import com.valrivex.loveframes.adapter.FrameStyleAdapter;
import com.valrivex.loveframes.adapter.StickerAdapter;
import com.valrivex.loveframes.adapter.StickerCategoryAdapter;
import com.valrivex.loveframes.common.ActionCounter;
import com.valrivex.loveframes.common.AppUtils;
import com.valrivex.loveframes.custom.CustomTextViewLove;
import com.valrivex.loveframes.custom.ImageTouchListener;
import com.valrivex.loveframes.custom.TintableImageView;
import com.valrivex.loveframes.helper.BitmapLoader;
import com.valrivex.loveframes.helper.CrashHandler;
import com.valrivex.loveframes.helper.PathUtils;
import com.valrivex.loveframes.listener.FilterSelectListener;
import com.valrivex.loveframes.listener.FrameSelectListener;
import com.valrivex.loveframes.listener.ItemClickListener;
import com.valrivex.loveframes.model.FrameItem;
import com.valrivex.loveframes.model.StickerCategory;
import com.valrivex.loveframes.model.StickerFile;
import com.valrivex.romantic.photo.frames.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls not defined in this class, such as blurBitmap, getMinDimension, the frame list getters,
 * getPathFromUri, insertImage, scanMediaFile and baseUrl, resolve through PhotoFrameActivity. The
 * OnClickListener side handles only the close and check buttons of the option panel.
 */
public class PIPMakingLoveFramesAct extends PhotoFrameActivity
        implements View.OnClickListener {
    /**
     * Index into frameItems and backgroundItems for the frame pair now shown. It starts from the
     * "Style" intent extra, default 0, and selectStyle changes it.
     */
    int selectedStyle = 0;
    /**
     * backFrameView shows the blurred background with the frame shape cut out, movImageView shows
     * the photo the user can move, and mainFrameView shows the overlay frame.
     */
    ImageView movImageView, backFrameView,mainFrameView;
    RecyclerView backgroundRecycler;
    RecyclerView foregroundRecycler;
    RecyclerView styleRecycler;
    boolean filterApplied;
    FrameStyleAdapter frameStyleAdapter;
    /**
     * These bitmaps hold working copies of the photo and the stages of the frame pipeline.
     * blurSourceBitmap is the input to the blur. sourceCopyBitmap is the unfiltered base for
     * foreground filters, and filteredBackgroundBitmap is their latest output. originalBitmap is
     * restored by back-change position 1. frameBitmap is the raw mask, scaledFrameBitmap is the
     * mask at screen scale, blendedBitmap is the blurred photo at that size, and resultBitmap is
     * the composited background.
     */
    Bitmap blurSourceBitmap,backgroundSourceBitmap, filteredBackgroundBitmap,sourceCopyBitmap, originalBitmap,resultBitmap,blendedBitmap,frameBitmap,scaledFrameBitmap;
    BackgroundFilterAdapter backgroundFilterAdapter;
    ForegroundFilterAdapter foregroundFilterAdapter;
    /**
     * Filter position from AppUtils.getFilterIndex for the source Uri; both filter adapters
     * receive it as their initial selection.
     */
    int selectedFilterIndex;
    /**
     * Set by SaveImageTask only when insertImage returns a Uri; openShareActivity reads it.
     */
    Uri savedUri;
    String currentImagePath;
    private TabLayout tabLayout;
    StickerView stickerView;
    /**
     * Sticker the user last touched; it is used when deleting and when the close or check button
     * resolves a selection.
     */
    PlacedSticker selectedSticker;
    RecyclerView stickerRecycler;
    RecyclerView categoryRecycler;
    ArrayList<StickerCategory> stickerCategories;
    StickerCategoryAdapter categoryAdapter;
    StickerAdapter stickerAdapter;
    LinearLayout optionPanel;
    AppCompatImageView closeButton, checkButton;
    View moduleTabView, foregroundTabView, backgroundTabView, stickersTabView, backChangeTabView;
    /**
     * The photo that feeds the blurred background. Back-change taps and gallery picks replace it,
     * and background filters copy from it each time.
     */
    Bitmap sourceImage = null;
    CustomTextViewLove saveButton;
    /**
     * Name of the file this screen last saved; the next save deletes that file before writing a
     * new one.
     */
    String lastSavedName, fromScreen = "";
    /**
     * Empty list the StickerAdapter starts with, before any category is opened.
     */
    List<StickerFile> stickerFiles = new ArrayList<>();
    /**
     * Name of the category opened last. The sticker click uses it to choose which URL prefix to
     * strip and which storage folder to look in.
     */
    String selectedCategory = "";
    int stickerClickCount;

    /**
     * These five arrays stay empty until buildStickerCategories fills them. After that they are
     * parallel and indexed by the same category index, so buildStickerFiles and
     * loadStickerCategory need that method to have run first.
     */
    String[] categoryNames = {
    };
    String[] categoryFolders = {
    };
    String[] categoryPrefixes = {
    };
    Integer[] categoryIcons = {
    };
    Integer[] categoryCounts = {
    };

    public Animation slideUpAnimation;
    public Animation slideDownAnimation;
    public AVLoadingIndicatorView loadingIndicator;
    /**
     * screenDensity is the display density truncated to an int, used to scale the frame mask.
     * bitmapDensity copies the scaled mask's density so the overlay bitmap can match it.
     */
    int screenDensity, bitmapDensity;
    public ArrayList<FrameItem> frameItems;
    public ArrayList<FrameItem> backgroundItems;
    public ArrayList<FrameItem> styleItems;
    /**
     * Full sticker URLs for the open category, rebuilt by loadStickerCategory. The sticker click
     * indexes it with the adapter position.
     */
    public ArrayList<String> stickerPaths;
    public String pendingImagePath;
    RecyclerView backChangeRecycler;
    /**
     * Uri returned by the image picker; getPathFromUri turns it into currentImagePath.
     */
    Uri pickedUri = null;
    /**
     * True while LoadFrameTask runs, and also from creation until the first load finishes. Style,
     * back-change and filter taps return while it is set, because the task nulls the frame bitmaps
     * they read.
     */
    boolean isFirstLoad = true;

    static {
        // The filter classes from FilterPack process images through this native library, so it is
        // loaded once when the class is first used, before any Filter runs.
        System.loadLibrary("NativeImageProcessor");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pip_making_love);
        // Uncaught exceptions on any thread go to CrashHandler from this point on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(PIPMakingLoveFramesAct.this));
        loadBannerAd(findViewById(R.id.adView));
        loadingIndicator = findViewById(R.id.avi);
        // The indicator stays hidden until LoadFrameTask or a save shows it.
        loadingIndicator.hide();
        // The cast drops the fraction: a density of 2.625 gives 2 and 3.0 gives 3. Frame masks are
        // later multiplied by this whole number.
        screenDensity = (int) getResources().getDisplayMetrics().density;
        backFrameView = findViewById(R.id.back_frame);
        movImageView = findViewById(R.id.iv_mov);
        mainFrameView = findViewById(R.id.main_frame);
        RelativeLayout layPIPImage = findViewById(R.id.rel_image_pip);
        stickerView = findViewById(R.id.sticker_view);
        tabLayout = findViewById(R.id.tabs);
        setupTabs();
        // Tab 0 is selected before the tab listener is registered further down in onCreate, so
        // this selection does not run that listener.
        TabLayout.Tab tabAt = tabLayout.getTabAt(0);
        tabAt.select();
        optionPanel = findViewById(R.id.linThirdDivisionOption);
        optionPanel.setVisibility(View.GONE);
        closeButton = findViewById(R.id.ivClose);
        closeButton.setOnClickListener(this);
        checkButton = findViewById(R.id.ivCheckMark);
        checkButton.setOnClickListener(this);
        setupStickerView();
        // The frame views and the sticker view become a square as wide as the screen, centered
        // vertically. For example, a 1080 px wide display gives 1080x1080.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mainFrameView.setLayoutParams(layoutParams);
        backFrameView.setLayoutParams(layoutParams);
        stickerView.setLayoutParams(layoutParams);
        frameItems = new ArrayList<>();
        backgroundItems = new ArrayList<>();
        styleItems = new ArrayList<>();
        // Picks the frame lists by the screen that opened this one. Downloaded frames serve the
        // camera, more-frames and gallery paths, and bundled ones serve hot stickers. Any other
        // value leaves all three lists empty.
        if (getIntent() != null && getIntent().hasExtra("FromMain")) {
            fromScreen = getIntent().getStringExtra("FromMain");
            if (fromScreen.equalsIgnoreCase(getString(R.string.txt_pip_cam)) || fromScreen.equalsIgnoreCase(getString(R.string.txt_more_frames)) || fromScreen.equalsIgnoreCase(getString(R.string.txt_gallery))) {
                styleItems = getDownloadedFrameThumbs();
                backgroundItems = getDownloadedFrames();
                frameItems = getDownloadedMasks();
            } else if (fromScreen.equalsIgnoreCase(getString(R.string.txt_hot_stickers))) {
                frameItems = getMasks();
                backgroundItems = getFrames();
                styleItems = getMaskThumbs();
            }
        }

        styleRecycler = findViewById(R.id.recyclerPIPStyle);
        foregroundRecycler = findViewById(R.id.recyclerForegroundFilter);
        backgroundRecycler = findViewById(R.id.recyclerBackgroundFilter);
        backChangeRecycler = findViewById(R.id.recyclerBackChang);
        categoryRecycler = findViewById(R.id.recyclerStickerCategory);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerRecycler = findViewById(R.id.recyclerSticker);
        stickerRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        movImageView.setOnTouchListener(new ImageTouchListener());
        // selectedStyle must be a valid index into both frameItems and backgroundItems, because
        // both are read with it when the first frame loads.
        selectedStyle = getIntent().getIntExtra("Style", 0);
        saveButton = findViewById(R.id.iv_save);
        currentImagePath = getIntent().getStringExtra("selectedImagePath");
        // The same path is parsed as a Uri only so getFilterIndex can look up the filter index;
        // the bitmap itself is loaded from the path string.
        Uri sourceUri = Uri.parse(currentImagePath);
        sourceImage = BitmapLoader.loadBitmap(getIntent().getStringExtra("selectedImagePath"));

        // With CropReq, extractThumbnail with equal sides center-crops the photo to a square whose
        // side is the value getMinDimension returns.
        if (getIntent().hasExtra("CropReq")){
            if (sourceImage != null) {
                int height = getMinDimension(sourceImage);
                sourceImage = ThumbnailUtils.extractThumbnail(sourceImage, height, height);
            }
        }
        // Five independent mutable ARGB_8888 copies are made so that blurring, filtering and
        // restoring each work on their own bitmap. Without a decodable image the screen closes in
        // the else branch.
        if (sourceImage != null) {
            blurSourceBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
            backgroundSourceBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
            filteredBackgroundBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
            sourceCopyBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
            originalBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);

            // The frameItems entry becomes the mask and the backgroundItems entry becomes the
            // overlay, because loadFrameImages passes them to LoadFrameTask in reverse order.
            loadFrameImages(frameItems.get(selectedStyle), backgroundItems.get(selectedStyle));
            styleRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            foregroundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            backgroundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            backChangeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            selectedFilterIndex = AppUtils.getFilterIndex(this, sourceUri);
            // Filter previews run on a 128x128 center-cropped thumbnail instead of the full photo.
            loadFilterPreviews(ThumbnailUtils.extractThumbnail(sourceImage, 128, 128));
            // Back-change positions work as follows: 0 opens the gallery, possibly after a
            // permission request; 1 restores the original photo; 2 and up use a bundled drawable
            // at the same index of getBackgroundResIds.
            BackChangeAdapter backChangeAdapter = new BackChangeAdapter(this, getBackgroundIconResIds(), originalBitmap, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Like style taps, ignored while a frame loads (the task clears the frame
                    // bitmaps it reads) and when no frame has loaded.
                    if (isFirstLoad || scaledFrameBitmap == null) {
                        return;
                    }
                    if (position == 0) {
                        PIPMakingLoveFramesAct.this.checkStoragePermission();
                    } else {
                        if (position == 1) {
                            // The original photo is re-squared, blurred to the scaled mask's size
                            // and composited the same way LoadFrameTask does it. Only
                            // backFrameView changes; the movable photo and the overlay stay as
                            // they are.
                            sourceImage = originalBitmap;
                            int height = getMinDimension(sourceImage);
                            sourceImage = ThumbnailUtils.extractThumbnail(sourceImage, height, height);
                            blurSourceBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
                            resultBitmap = Bitmap.createBitmap(scaledFrameBitmap.getWidth(), scaledFrameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            blendedBitmap = PhotoFrameActivity.blurBitmap(PIPMakingLoveFramesAct.this, blurSourceBitmap,
                                    scaledFrameBitmap.getWidth(), scaledFrameBitmap.getHeight());
                            Canvas canvas = new Canvas(resultBitmap);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            canvas.drawBitmap(blendedBitmap, 0.0f, 0.0f, null);
                            canvas.drawBitmap(scaledFrameBitmap, 0.0f, 0.0f, paint);
                            paint.setXfermode(null);
                            backFrameView.setImageBitmap(resultBitmap);
                        } else {
                            // The position indexes getBackgroundResIds directly, so that list must
                            // line up with the adapter's items, including the two leading entries.
                            // The resource is assumed to decode to a BitmapDrawable.
                            sourceImage = ((BitmapDrawable) getResources().getDrawable(getBackgroundResIds().get(position))).getBitmap();
                            int height2 = getMinDimension(sourceImage);
                            sourceImage = ThumbnailUtils.extractThumbnail(sourceImage, height2, height2);
                            blurSourceBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
                            resultBitmap = Bitmap.createBitmap(scaledFrameBitmap.getWidth(), scaledFrameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            blendedBitmap = PhotoFrameActivity.blurBitmap(PIPMakingLoveFramesAct.this, blurSourceBitmap,
                                    scaledFrameBitmap.getWidth(), scaledFrameBitmap.getHeight());
                            Canvas canvas2 = new Canvas(resultBitmap);
                            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            canvas2.drawBitmap(blendedBitmap, 0.0f, 0.0f, null);
                            canvas2.drawBitmap(scaledFrameBitmap, 0.0f, 0.0f, paint2);
                            paint2.setXfermode(null);
                            backFrameView.setImageBitmap(resultBitmap);
                        }
                    }
                }
            });
            backChangeRecycler.setAdapter(backChangeAdapter);
            // The style adapter reports two numbers. index selects the frame pair and position is
            // the row to highlight; selectStyle receives both.
            frameStyleAdapter = new FrameStyleAdapter(this, styleItems, new FrameSelectListener() {
                @Override
                public void onFrameSelected(int index, int position) {
                    // Repeated taps on the current style and taps during a load are dropped before
                    // reaching the click counter.
                    if (isFirstLoad || selectedStyle == index) {
                        return;
                    }
                    // selectStyle runs only when ActionCounter calls onProceed; this screen does
                    // not decide when that happens.
                    ActionCounter.countClick("PREF_ON_FRAME_APPLY_CLICKS", 3,
                            new ActionCounter.ActionCallback() {
                                @Override
                                public void onProceed() {
                                    selectStyle(index, position);
                                }
                            });
                }
            });
            styleRecycler.setAdapter(frameStyleAdapter);
            // The initial highlight and scroll follow the style passed in the intent.
            frameStyleAdapter.setSelectedPosition(selectedStyle);
            styleRecycler.scrollToPosition(selectedStyle);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSaving();
                }
            });
            findViewById(R.id.mIvBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PIPMakingLoveFramesAct.this.onBackPressed();
                }
            });
            // Sticker categories are built only after a source image has loaded, inside this
            // branch.
            setupStickerLists();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tab positions follow the order of setupTabs: 0 is style, 1 is foreground
                    // filters, 2 is background filters, 3 is sticker categories and 4 is
                    // background change.
                    if (tab.getPosition() == 0) {
                        styleRecycler.setVisibility(View.VISIBLE);
                        foregroundRecycler.setVisibility(View.GONE);
                        backgroundRecycler.setVisibility(View.GONE);
                        categoryRecycler.setVisibility(View.GONE);
                    } else if (tab.getPosition() != 1) {
                        if (tab.getPosition() == 2) {
                            styleRecycler.setVisibility(View.GONE);
                            foregroundRecycler.setVisibility(View.GONE);
                            backgroundRecycler.setVisibility(View.VISIBLE);
                            categoryRecycler.setVisibility(View.GONE);
                        } else if (tab.getPosition() == 3) {
                            styleRecycler.setVisibility(View.GONE);
                            foregroundRecycler.setVisibility(View.GONE);
                            backgroundRecycler.setVisibility(View.GONE);
                            categoryRecycler.setVisibility(View.VISIBLE);
                        } else {
                            // Position 4 returns early so that the shared line after this block,
                            // which hides the back-change list, does not run for it.
                            if (tab.getPosition() == 4) {
                                styleRecycler.setVisibility(View.GONE);
                                foregroundRecycler.setVisibility(View.GONE);
                                backgroundRecycler.setVisibility(View.GONE);
                                categoryRecycler.setVisibility(View.GONE);
                                backChangeRecycler.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                    } else {
                        styleRecycler.setVisibility(View.GONE);
                        foregroundRecycler.setVisibility(View.VISIBLE);
                        backgroundRecycler.setVisibility(View.GONE);
                        categoryRecycler.setVisibility(View.GONE);
                    }
                    // Every tab except 4 reaches this line, so the back-change list shows only
                    // while tab 4 is selected.
                    backChangeRecycler.setVisibility(View.GONE);
                }
            });
        } else {
            // Without a decodable source image nothing is wired up and the screen closes.
            finish();
        }
    }

     /**
      * Builds the category list and wires two adapters. A category tap fills the sticker grid and
      * slides the option panel up; a sticker tap slides it down and adds the sticker to the
      * sticker view.
      */
     private void setupStickerLists() {
        stickerCategories = buildStickerCategories();
        categoryAdapter = new StickerCategoryAdapter(this, stickerCategories, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // The grid is filled before the panel slides up, so the panel opens on the new
                // category, scrolled to its top.
                loadStickerCategory(i);
                toggleOptionPanel(optionPanel, stickerRecycler, true);
            }
        });
        categoryRecycler.setAdapter(categoryAdapter);
        stickerAdapter = new StickerAdapter(this, stickerFiles, selectedCategory);
        stickerAdapter.setStickerClickListener(new StickerAdapter.StickerClickListener() {
            @Override
            public void onStickerClick(View view, int i) {
                String localPath;
                Drawable stickerDrawable;
                String selectedFilePath = null;
                // The panel closes on every sticker tap, even if the sticker then fails to load.
                toggleOptionPanel(optionPanel, stickerRecycler, false);
                stickerClickCount++;
                // Online, the sticker must already exist in local storage; the URL only supplies
                // its file name. Offline, the path comes straight from the adapter.
                if (AppUtils.isNetworkAvailable(PIPMakingLoveFramesAct.this)) {
                    // Removing baseUrl plus the category folder leaves the file name. For example,
                    // the seventh Food URL ".../PIPStickers/food/food_7.png" becomes "food_7.png".
                    // Each folder here must match the same category in categoryFolders.
                    if (selectedCategory.equalsIgnoreCase("Love")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/sticker_love/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Birthday")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/sticker_Birthday/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Cartoon")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/sticker_cartton/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Festival")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/sticker_festival/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Comic")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/cosmic/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Decorative")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/decorative/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Emoji")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/sticker_emoji/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Food")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/food/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Glasses")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/glasses/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Magic")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/magic/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Panda")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/panda/", "");
                    } else if (selectedCategory.equalsIgnoreCase("PopArt")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/popart/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Socialize")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/socialize/", "");
                    } else if (selectedCategory.equalsIgnoreCase("Space")) {
                        selectedFilePath = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + "/PIPStickers/space/", "");
                    }
                    // Stickers are looked up under external storage, then the app_folder_sticker
                    // folder, then a subfolder named after the category.
                    File file = new File(Environment.getExternalStorageDirectory().toString() +
                            PIPMakingLoveFramesAct.this.getString(R.string.app_folder_sticker) +
                            "/" + PIPMakingLoveFramesAct.this.selectedCategory, selectedFilePath);
                    if (file.exists()) {
                        String stickerPath = file.getAbsolutePath();
                        Uri imageUri;
                        // Below API 26 a plain file Uri is used; from 26 on the file goes through
                        // the app's FileProvider authority. Both are opened with the content
                        // resolver below.
                        if (Build.VERSION.SDK_INT < 26) {
                            imageUri = Uri.fromFile(new File(stickerPath));
                        } else {
                            imageUri = FileProvider.getUriForFile(PIPMakingLoveFramesAct.this,
                                    "com.valrivex.romantic.photo.frames.provider",
                                    new File(stickerPath));
                        }
                        // try-with-resources closes the stream once the drawable has been decoded.
                        // A read failure shows the exception message instead of adding anything.
                        try (InputStream in = PIPMakingLoveFramesAct.this.getContentResolver().openInputStream(imageUri)) {
                            stickerDrawable = Drawable.createFromStream(in, imageUri.toString());
                            stickerView.addSticker(new DrawableSticker(stickerDrawable));
                            return;
                        } catch (IOException e2) {
                            Toast.makeText(PIPMakingLoveFramesAct.this, "" + e2.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        // A URL whose file has not been saved locally yet only gets a message and
                        // adds no sticker.
                        Toast.makeText(PIPMakingLoveFramesAct.this, PIPMakingLoveFramesAct.this.getString(R.string.txt_image_is_not_load_yet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For all fourteen known category names, the path comes from the adapter's own
                    // list. Offline, loadStickerCategory filled that list with absolute paths of
                    // files that exist.
                    if (selectedCategory.equalsIgnoreCase("Love") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Birthday") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Cartoon") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Festival") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Comic") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Decorative") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Emoji") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Food") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Glasses") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Magic") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Panda") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("PopArt") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Socialize") ||
                            PIPMakingLoveFramesAct.this.selectedCategory.equalsIgnoreCase("Space")) {
                        localPath = stickerAdapter.getStickers().get(i).getPath();
                    } else {
                        localPath = selectedFilePath;
                    }
                    // Offline paths are opened through a plain file Uri on every API level, unlike
                    // the online branch.
                    Uri imageUri = Uri.fromFile(new File(localPath));
                    try (InputStream in = PIPMakingLoveFramesAct.this.getContentResolver().openInputStream(imageUri)) {
                        stickerDrawable = Drawable.createFromStream(in, imageUri.toString());
                        stickerView.addSticker(new DrawableSticker(stickerDrawable));
                        return;
                    } catch (IOException e3) {
                        Toast.makeText(PIPMakingLoveFramesAct.this, "" + e3.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        });
        stickerRecycler.setAdapter(stickerAdapter);
    }

    /**
     * Adds five tabs built from the same custom layout, each with its own label and icon. Their
     * order sets the positions that the tab listener in onCreate switches on.
     */
    private void setupTabs() {
        moduleTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_love, null);
        CustomTextViewLove tvModule = moduleTabView.findViewById(R.id.text);
        TintableImageView ivModule = moduleTabView.findViewById(R.id.image);
        tvModule.setText(getString(R.string.txt_module));
        ivModule.setImageResource(R.drawable.ic_module);
        tabLayout.addTab(tabLayout.newTab().setCustomView(moduleTabView));
        foregroundTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_love, null);
        CustomTextViewLove tvForeground = foregroundTabView.findViewById(R.id.text);
        TintableImageView ivForeground = foregroundTabView.findViewById(R.id.image);
        tvForeground.setText(getString(R.string.txt_foreground));
        ivForeground.setImageResource(R.drawable.ic_foreground);
        tabLayout.addTab(tabLayout.newTab().setCustomView(foregroundTabView));
        backgroundTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_love, null);
        CustomTextViewLove tvBackground = backgroundTabView.findViewById(R.id.text);
        TintableImageView ivBackground = backgroundTabView.findViewById(R.id.image);
        tvBackground.setText(getString(R.string.txt_background));
        ivBackground.setImageResource(R.drawable.ic_background);
        tabLayout.addTab(tabLayout.newTab().setCustomView(backgroundTabView));
        stickersTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_love, null);
        CustomTextViewLove tvStickers = stickersTabView.findViewById(R.id.text);
        TintableImageView ivStickers = stickersTabView.findViewById(R.id.image);
        tvStickers.setText(getString(R.string.txt_stickers));
        ivStickers.setImageResource(R.drawable.ic_stickers);
        tabLayout.addTab(tabLayout.newTab().setCustomView(stickersTabView));
        backChangeTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_love, null);
        CustomTextViewLove tvBackChange = backChangeTabView.findViewById(R.id.text);
        TintableImageView ivBackChange = backChangeTabView.findViewById(R.id.image);
        tvBackChange.setText(getString(R.string.txt_back_change));
        ivBackChange.setImageResource(R.drawable.ic_backchange);
        tabLayout.addTab(tabLayout.newTab().setCustomView(backChangeTabView));
    }

    /**
     * The sticker view starts unlocked and constrained. Of its callbacks, only touch-down and
     * delete change this screen's state; the others just log.
     */
    private void setupStickerView() {
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setStickerListener(new StickerView.StickerEventListener() {
            @Override
            public void onStickerClicked(PlacedSticker stickerComponent) {
                Log.e("TAG", "onStickerClicked");
            }

            @Override
            public void onStickerDragFinished(PlacedSticker stickerComponent) {
                Log.e("TAG", "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(PlacedSticker stickerComponent) {
                onStickerTouched(stickerComponent);
            }

            @Override
            public void onStickerAdded(PlacedSticker stickerComponent) {
                Log.e("TAG", "onStickerAdded");
            }

            @Override
            public void onStickerDeleted(PlacedSticker stickerComponent) {
                // Keeps selectedSticker pointing at a sticker that is still present after a
                // deletion.
                removeSelectedSticker();
                Log.e("TAG", "onStickerDeleted");
            }

            @Override
            public void onStickerDoubleTapped(PlacedSticker stickerComponent) {
                Log.e("TAG", "onDoubleTapped: double tap will be with two click");
            }

            @Override
            public void onStickerZoomFinished(PlacedSticker stickerComponent) {
                Log.e("TAG", "onStickerZoomFinished");
            }
        });
    }

    /**
     * After removal the last remaining sticker becomes the selection, or null when none are left.
     */
    private void removeSelectedSticker() {
        stickerView.removeSticker(selectedSticker);
        selectedSticker = null;
        if (stickerView.getStickerCount() != 0) {
            selectedSticker = stickerView.getLastSticker();
        }
    }

    /**
     * The close and check buttons behave the same way. If the option panel is open, they take the
     * view's current sticker as the selection when none is set, and slide the panel down if the
     * sticker grid is showing. Any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        int clickedId = view.getId();
        if (clickedId != R.id.ivCheckMark) {
            if (clickedId == R.id.ivClose) {
                if (optionPanel.getVisibility() == View.VISIBLE) {
                    if (selectedSticker == null) {
                        selectedSticker = stickerView.getCurrentSticker();
                    }
                    if (stickerRecycler.getVisibility() == View.VISIBLE) {
                        toggleOptionPanel(optionPanel, stickerRecycler, false);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        if (optionPanel.getVisibility() == View.VISIBLE) {
            if (selectedSticker == null) {
                selectedSticker = stickerView.getCurrentSticker();
            }
            if (stickerRecycler.getVisibility() == View.VISIBLE) {
                toggleOptionPanel(optionPanel, stickerRecycler, false);
            }
        }
    }

    /**
     * The loading indicator is shown here and hidden by SaveImageTask.onPostExecute on both
     * success and failure.
     */
    private void startSaving() {
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();
        new SaveImageTask().execute();
    }

    /**
     * Request code 1 comes from launchImagePicker. Whenever the result is OK the current path is
     * rendered if PathUtils accepts it, so a result without new data re-renders the earlier path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The Uri is read only for request codes 1 and 2 and only when data and its Uri are
            // present.
            if (data != null && data.getData() != null && (requestCode == 1 || requestCode == 2)) {
                if (requestCode == 1) {
                    pickedUri = data.getData();
                    currentImagePath = getPathFromUri(pickedUri);
                } else if (requestCode != 2) {
                    currentImagePath = pendingImagePath;
                } else {
                    pickedUri = data.getData();
                    if (pickedUri != null) {
                        // Only the read and write grant flags are kept, which is what
                        // takePersistableUriPermission accepts.
                        getContentResolver().takePersistableUriPermission(pickedUri,
                                data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        currentImagePath = getPathFromUri(pickedUri);
                    }
                }
            }
            if (PathUtils.isValidPath(currentImagePath)) {
                renderSourceImage();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the blurred background with the photo at currentImagePath. The photo is squared,
     * blurred to the scaled mask's size and the mask is cut out with DST_OUT. scaledFrameBitmap
     * must be set, which the back-change gate checks before the picker can open.
     */
    public void renderSourceImage() {
        sourceImage = BitmapLoader.loadBitmap(currentImagePath);
        int height = getMinDimension(sourceImage);
        sourceImage = ThumbnailUtils.extractThumbnail(sourceImage, height, height);
        blurSourceBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
        resultBitmap = Bitmap.createBitmap(scaledFrameBitmap.getWidth(), scaledFrameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        blendedBitmap = PhotoFrameActivity.blurBitmap(PIPMakingLoveFramesAct.this, blurSourceBitmap,
                scaledFrameBitmap.getWidth(), scaledFrameBitmap.getHeight());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(blendedBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(scaledFrameBitmap, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        backFrameView.setImageBitmap(resultBitmap);
    }

    /**
     * The picker opens at once if write access is already granted. Otherwise the permission
     * request is made, and onRequestPermissionsResult opens the picker after a grant.
     */
    protected void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission(1);
        } else {
            launchImagePicker();
        }
    }

    /**
     * Chooser over ACTION_PICK for images, with request code 1, which onActivityResult reads as a
     * gallery pick.
     */
    private void launchImagePicker() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent,
                getString(R.string.txt_select_picture)), 1);
    }

    /**
     * Request code 3 is the one onRequestPermissionsResult answers.
     */
    public void requestStoragePermission(int galleryPickRequestType) {
        // Only type 1 triggers a request; other values do nothing.
        if (galleryPickRequestType == 1) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission state is checked again through checkSelfPermission instead of reading
        // grantResults. A refusal only shows a message.
        if (requestCode == 3) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                launchImagePicker();
            } else {
                Toast.makeText(this,
                        getString(R.string.media_access_denied_msg),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * savedUri must be set, which SaveImageTask does before it calls this on success.
     */
    public void openShareActivity() {
        Intent intent = new Intent(this, ShareLoveFramesAct.class);
        intent.putExtra("uriImage", savedUri.toString());
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /**
     * The image views drop their bitmaps before the activity is torn down; System.gc is only a
     * request to collect.
     */
    @Override
    protected void onDestroy() {
        backFrameView.setImageBitmap(null);
        mainFrameView.setImageBitmap(null);
        movImageView.setImageBitmap(null);
        System.gc();
        super.onDestroy();
    }

    /**
     * Back never leaves directly. The discard button closes the screen with a slide transition,
     * and the keep button only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.discard_dialog_view_love);
        // The dialog is 90% of screen width, e.g. 972px on a 1080px screen, and wraps its
        // height.
        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9d), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.tvDiscard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PIPMakingLoveFramesAct.this.finish();
                overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_right_to_left);
            }
        });
        dialog.findViewById(R.id.tvKeep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * index is the index into the frame lists, and position is the adapter position to highlight.
     */
    public void selectStyle(int index, int position) {
        // Loading is asynchronous. The highlight moves right away, while the frame images change
        // when LoadFrameTask finishes.
        selectedStyle = index;
        loadFrameImages(frameItems.get(selectedStyle), backgroundItems.get(selectedStyle));
        frameStyleAdapter.updateSelection(position, index);
    }

    /**
     * Loads one frame pair off the main thread. mainFrame is the overlay and frame is the mask. A
     * mainFrame path of "offLine" means both come from resources by id; any other path means the
     * mask is decoded from a file and the overlay is fetched with Glide.
     */
    private class LoadFrameTask extends AsyncTask<String, String, Exception> {

        FrameItem mainFrame, frame;

        public LoadFrameTask(FrameItem mainFrame, FrameItem frame) {
            this.mainFrame = mainFrame;
            this.frame = frame;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
            isFirstLoad = true;
        }

        @Override
        protected Exception doInBackground(String... strings) {

            // The shared frame bitmaps are nulled first, so a handler that checks
            // scaledFrameBitmap sees no frame while the new one is built.
            try {
                if (resultBitmap != null) {
                    resultBitmap = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (scaledFrameBitmap != null) {
                    scaledFrameBitmap = null;
                }
            } catch (Exception e2) {
            }
            try {
                if (frameBitmap != null) {
                    frameBitmap = null;
                }
            } catch (Exception e3) {
            }
            try {
                if (blendedBitmap != null) {
                    blendedBitmap = null;
                }
            } catch (Exception e5) {
                e5.printStackTrace();
            }
            // The mask source follows the overlay's path: a file path means the mask is decoded
            // from its path, and "offLine" means it comes from its resource id.
            Drawable frameDrawable = !this.mainFrame.getPath().equalsIgnoreCase("offLine")? Drawable.createFromPath(this.frame.getPath()) :
                    getResources().getDrawable(this.frame.getResId());

            // The cast holds only if the drawable is a BitmapDrawable. A null from createFromPath
            // or another drawable type stops the task here, and onPostExecute reports it.
            if (!(frameDrawable instanceof BitmapDrawable)) {
                return new FileNotFoundException(this.frame.getPath());
            }
            frameBitmap = ((BitmapDrawable) frameDrawable).getBitmap();
            // The mask is scaled by the whole-number density. For example, a 400x600 mask at
            // screenDensity 3 becomes 1200x1800, and the blur and result use that size.
            int scaledWidth = Math.round(frameBitmap.getWidth() * screenDensity);
            int scaledHeight = Math.round(frameBitmap.getHeight() * screenDensity);
            scaledFrameBitmap = Bitmap.createScaledBitmap(frameBitmap, scaledWidth, scaledHeight, false);
            int blurredWidth = scaledFrameBitmap.getWidth();
            int blurredHeight = scaledFrameBitmap.getHeight();

            // The blur output is scaled again to exactly the mask's size, so both draws below
            // cover the same area from the origin.
            blendedBitmap = PhotoFrameActivity.blurBitmap(PIPMakingLoveFramesAct.this, blurSourceBitmap,
                    blurredWidth, blurredHeight);
            blendedBitmap = Bitmap.createScaledBitmap(blendedBitmap, scaledWidth, scaledHeight, false);

            resultBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            // The result, the blur and bitmapDensity take the scaled mask's density, so the views
            // and the offline overlay are drawn at one matching scale.
            resultBitmap.setDensity(scaledFrameBitmap.getDensity());
            blendedBitmap.setDensity(scaledFrameBitmap.getDensity());
            bitmapDensity = scaledFrameBitmap.getDensity();
            // Cut the frame's shape out of the blurred background
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(blendedBitmap, 0.0f, 0.0f, null);
            canvas.drawBitmap(scaledFrameBitmap, 0.0f, 0.0f, paint);
            paint.setXfermode(null);
            return null;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception != null) {
                loadingIndicator.setVisibility(View.GONE);
                loadingIndicator.hide();
                isFirstLoad = false;
                Toast.makeText(PIPMakingLoveFramesAct.this, exception.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            backFrameView.setImageBitmap(resultBitmap);
            // The movable photo shows the current foreground filter result, scaled to the new mask
            // size, so a filter chosen before the frame change is kept.
            Bitmap resizedBackgroundBitmap = Bitmap.createScaledBitmap(filteredBackgroundBitmap,
                    scaledFrameBitmap.getWidth(), scaledFrameBitmap.getHeight(), true);
            movImageView.setImageBitmap(resizedBackgroundBitmap);

            // An online overlay is fetched by Glide from its path. A bundled overlay is decoded
            // from its resource and given bitmapDensity so it matches the mask scale.
            if (!this.mainFrame.getPath().equalsIgnoreCase("offLine")) {
                RequestBuilder<Bitmap> requestBuilder = Glide.with(PIPMakingLoveFramesAct.this).asBitmap();
                requestBuilder.load(this.mainFrame.getPath());
                requestBuilder.into(mainFrameView);
            }else {
                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(mainFrame.getResId())).getBitmap();
                bitmap.setDensity(bitmapDensity);
                mainFrameView.setImageBitmap(bitmap);
            }
            try {
                blendedBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing isFirstLoad last re-enables style, back-change and filter taps only after
            // the views are updated.
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
            isFirstLoad = false;
        }
    }

    /**
     * The parameters are passed in reverse order: the first argument becomes the task's mask and
     * the second its overlay.
     */
    public void loadFrameImages(FrameItem frame, FrameItem mainFrame) {
        new LoadFrameTask(mainFrame, frame).execute();
    }

    /**
     * Runs on the main thread for background filters. The mask is scaled again from frameBitmap,
     * the given bitmap is filtered, blurred to the mask size and the mask shape is cut out.
     * frameBitmap must be set, which the isFirstLoad and scaledFrameBitmap gate in the caller
     * checks.
     */
    public void applyFilterToImage(Bitmap bitmap, Filter filter) {

        int scaledWidth = Math.round(frameBitmap.getWidth() * screenDensity);
        int scaledHeight = Math.round(frameBitmap.getHeight() * screenDensity);
        scaledFrameBitmap = Bitmap.createScaledBitmap(frameBitmap, scaledWidth, scaledHeight, false);
        int blurredWidth = scaledFrameBitmap.getWidth();
        int blurredHeight = scaledFrameBitmap.getHeight();
        // processFilter's output is the input to the blur; callers pass a fresh copy of
        // sourceImage, so filters never stack.
        Bitmap filteredBitmap = filter.processFilter(bitmap);

        blendedBitmap = PhotoFrameActivity.blurBitmap(PIPMakingLoveFramesAct.this, filteredBitmap,
                blurredWidth, blurredHeight);
        blendedBitmap = Bitmap.createScaledBitmap(blendedBitmap, scaledWidth, scaledHeight, false);

        resultBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        resultBitmap.setDensity(scaledFrameBitmap.getDensity());
        blendedBitmap.setDensity(scaledFrameBitmap.getDensity());
        bitmapDensity = scaledFrameBitmap.getDensity();
        Canvas canvas = new Canvas(resultBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(blendedBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(scaledFrameBitmap, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        backFrameView.setImageBitmap(resultBitmap);
    }

    /**
     * Showing makes the panel visible, slides it up and scrolls the list to the top. Hiding keeps
     * it visible until the slide-down animation ends and only then sets it to GONE.
     */
    public void toggleOptionPanel(final LinearLayout linearLayout, final RecyclerView recyclerView, boolean show) {
        if (show) {
            linearLayout.setVisibility(View.VISIBLE);
            slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_up);
            linearLayout.startAnimation(slideUpAnimation);
            recyclerView.scrollToPosition(0);
            return;
        }
        // A new animation and listener are created on each hide, so the GONE step belongs to the
        // most recent slide-down.
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_down);
        linearLayout.startAnimation(slideDownAnimation);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A touched sticker becomes the selection, the view is unlocked and the sticker view's own
     * selection is updated to match. stickerClickCount is reset to 0.
     */
    public void onStickerTouched(PlacedSticker stickerComponent) {
        stickerClickCount = 0;
        stickerView.setLocked(false);
        selectedSticker = stickerComponent;
        stickerView.applySelection(stickerView.selectionOf(selectedSticker));
        Log.e("TAG", "onStickerTouchedDown");
    }

    /**
     * Builds the filter previews on a new thread and creates both filter adapters on the main
     * thread. ThumbnailsManager keeps a shared list, which is why it is cleared first; the two
     * adapters share the processed list and selectedFilterIndex.
     */
    public void loadFilterPreviews(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThumbnailsManager.clearThumbs();
                final List<ThumbnailItem> filterItems = new ArrayList<>();
                ThumbnailItem filterItem = new ThumbnailItem();
                filterItem.image = bitmap;
                filterItem.filterName = getString(R.string.filter_normal);
                // The "Normal" entry comes first and carries no Filter of its own; processThumbs
                // hands it back with the others, so it is not added to filterItems here.
                ThumbnailsManager.addThumb(filterItem);
                List<Filter> filters = FilterPack.getFilterPack(PIPMakingLoveFramesAct.this);
                // The last three filters of the pack are left out. For example, a pack of 20 gives
                // indices 0 to 16, so 17 filter thumbnails plus Normal make 18 entries.
                for (int index = 0; index < filters.size() - 3; index++) {
                    Filter filter = filters.get(index);
                    ThumbnailItem fi = new ThumbnailItem();
                    fi.image = bitmap;
                    fi.filter = filter;
                    fi.filterName = filter.getName();
                    ThumbnailsManager.addThumb(fi);
                }
                // processThumbs returns the queued items with their preview images, and that list
                // is what both adapters show.
                filterItems.addAll(ThumbnailsManager.processThumbs(PIPMakingLoveFramesAct.this));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A background filter re-blurs the photo behind the frame through
                        // applyFilterToImage. Exceptions from filtering are caught and printed, so
                        // the previous background stays in place.
                        backgroundFilterAdapter = new BackgroundFilterAdapter(filterItems,
                                selectedFilterIndex,
                                new FilterSelectListener() {
                                    @Override
                                    public void onFilterSelected(Filter filter) {
                                        // Ignored with no loaded frame, as back-change taps are.
                                        if (isFirstLoad || scaledFrameBitmap == null) {
                                            return;
                                        }
                                        filterApplied = true;
                                        // A new copy of sourceImage is filtered each time, so each
                                        // choice replaces the last one instead of adding to it.
                                        blurSourceBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
                                        try {
                                            applyFilterToImage(blurSourceBitmap, filter);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                });
                        backgroundRecycler.setAdapter(backgroundFilterAdapter);
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        foregroundFilterAdapter = new ForegroundFilterAdapter(filterItems,
                                selectedFilterIndex,
                                new FilterSelectListener() {
                                    @Override
                                    public void onFilterSelected(Filter filter) {
                                        // Ignored with no loaded frame, as back-change taps are.
                                        if (isFirstLoad || scaledFrameBitmap == null) {
                                            return;
                                        }
                                        filterApplied = true;
                                        // A foreground filter changes only the movable photo. It
                                        // always filters a new copy of the untouched
                                        // sourceCopyBitmap, and the result is kept in
                                        // filteredBackgroundBitmap so that a later frame load can
                                        // reuse it.
                                        backgroundSourceBitmap = sourceCopyBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        filteredBackgroundBitmap = filter.processFilter(backgroundSourceBitmap);
                                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(filteredBackgroundBitmap,
                                                scaledFrameBitmap.getWidth(), scaledFrameBitmap.getHeight(), true);
                                        movImageView.setImageBitmap(resizedBitmap);
                                    }
                                });
                        foregroundRecycler.setAdapter(foregroundFilterAdapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds StickerFile entries with full URLs numbered from 1 to the category's count. For
     * example, index 7 (Food) gives baseUrl + "/PIPStickers/food/food_1.png" through food_14.png.
     */
    public ArrayList<StickerFile> buildStickerFiles(int categoryIndex) {
        ArrayList<StickerFile> resultFiles = new ArrayList<>();
        for (int fileIndex = 1; fileIndex <= categoryCounts[categoryIndex]; fileIndex++) {
            StickerFile stickerFile = new StickerFile();
            stickerFile.setPath(PhotoFrameActivity.baseUrl + categoryFolders[categoryIndex] +
                    categoryPrefixes[categoryIndex] + (fileIndex) + ".png");
            resultFiles.add(stickerFile);
        }
        return resultFiles;
    }

    /**
     * Fills the five parallel arrays; all hold fourteen entries in the same category order. Each
     * category's sticker list starts as its URLs.
     */
    private ArrayList<StickerCategory> buildStickerCategories() {
        categoryNames = new String[]{"Love", "Birthday", "Cartoon", "Festival", "Comic", "Decorative", "Emoji",
                "Food", "Glasses", "Magic", "Panda", "PopArt", "Socialize", "Space"
        };
        categoryFolders = new String[]{"/PIPStickers/sticker_love/", "/PIPStickers/sticker_Birthday/",
                "/PIPStickers/sticker_cartton/", "/PIPStickers/sticker_festival/",
                "/PIPStickers/cosmic/", "/PIPStickers/decorative/", "/PIPStickers/sticker_emoji/",
                "/PIPStickers/food/", "/PIPStickers/glasses/", "/PIPStickers/magic/",
                "/PIPStickers/panda/", "/PIPStickers/popart/", "/PIPStickers/socialize/",
                "/PIPStickers/space/"
        };
        categoryPrefixes = new String[]{"", "", "", "", "comic_", "decorative_",
                "", "food_", "glasses_", "magic_",
                "panda_", "popart_", "socialize_", "space_"
        };
        categoryIcons = new Integer[]{R.drawable.ic_category_1, R.drawable.ic_category_2,
                R.drawable.ic_category_3, R.drawable.ic_category_4,
                R.drawable.ic_category_5, R.drawable.ic_category_6,
                R.drawable.ic_category_7, R.drawable.ic_category_8,
                R.drawable.ic_category_9, R.drawable.ic_category_10,
                R.drawable.ic_category_11, R.drawable.ic_category_12,
                R.drawable.ic_category_13, R.drawable.ic_category_14
        };
        // Number of stickers per category, in the same order as categoryNames. Each value is the
        // highest file number built for that category.
        categoryCounts = new Integer[]{116, 61, 79, 47, 8,
                10, 46, 14, 6,
                30, 9, 14, 13,
                9
        };

        ArrayList<StickerCategory> categories = new ArrayList<>();
        // The loop runs over the icon array's length, so the other four arrays need at least that
        // many entries.
        for (int i = 0; i < categoryIcons.length; i++) {
            StickerCategory item = new StickerCategory();
            item.setStickers(buildStickerFiles(i));
            item.setIcon(getResources().getDrawable(categoryIcons[i]));
            item.setName(categoryNames[i]);
            categories.add(item);
        }
        return categories;
    }

    /**
     * Rebuilds the category at categoryIndex and shows it in the grid. Online it lists every URL;
     * offline it lists only files already in local storage. The rebuilt category replaces the old
     * one in stickerCategories.
     */
    public void loadStickerCategory(int categoryIndex) {
        ArrayList<StickerFile> files;
        StickerCategory category = stickerCategories.get(categoryIndex);
        selectedCategory = category.getName();
        // stickerPaths is always the full URL list, whatever the network state, because the online
        // sticker click indexes into it.
        stickerPaths = new ArrayList<>();
        for (int m = 1; m <= categoryCounts[categoryIndex]; m++) {
            stickerPaths.add(PhotoFrameActivity.baseUrl + categoryFolders[categoryIndex] +
                    categoryPrefixes[categoryIndex] + (m) + ".png");
        }
        // Network state is checked both here and again on each sticker click, so the grid's paths
        // and the click's lookup can follow different branches if it changes in between.
        if (AppUtils.isNetworkAvailable(this)) {
            files = new ArrayList<>();
            category = new StickerCategory();
            for (int i = 1; i <= categoryCounts[categoryIndex]; i++) {
                StickerFile stickerFile = new StickerFile();
                stickerFile.setPath(PhotoFrameActivity.baseUrl + categoryFolders[categoryIndex] +
                        categoryPrefixes[categoryIndex] + i + ".png");
                files.add(stickerFile);
            }
            category.setStickers(files);
            category.setIcon(getResources().getDrawable(categoryIcons[categoryIndex]));
            category.setName(categoryNames[categoryIndex]);
        } else {
            ArrayList<String> filePaths = new ArrayList<>();
            files = new ArrayList<>();
            category = new StickerCategory();
            for (int i = 0; i < stickerPaths.size(); i++) {
                // The offline local name is the URL without the folder, e.g. ".../food/food_3.png"
                // gives "food_3.png", the name the online click reads. Only files present on
                // storage are listed.
                String imageName = stickerPaths.get(i).replace(PhotoFrameActivity.baseUrl + categoryFolders[categoryIndex], "");
                File file = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.app_folder_sticker) + "/" + selectedCategory, imageName);
                boolean success = file.exists();
                String filePath = file.getAbsolutePath();
                if (success) {
                    filePaths.add(filePath);
                    StickerFile stickerFile = new StickerFile();
                    stickerFile.setPath(filePath);
                    files.add(stickerFile);
                }
            }
            // An empty offline result only shows the no-connection message; the empty list is
            // still set on the grid.
            if (filePaths.size() == 0) {
                Toast.makeText(this, getString(R.string.txt_no_internet_connection), Toast.LENGTH_SHORT)
                        .show();
            }
            category.setStickers(files);
            category.setIcon(getResources().getDrawable(categoryIcons[categoryIndex]));
            category.setName(categoryNames[categoryIndex]);
        }
        // The recycled view pool is cleared so that rows from the previous category are rebound
        // with the new list and category name.
        stickerCategories.set(categoryIndex, category);
        stickerRecycler.getRecycledViewPool().clear();
        stickerAdapter.updateStickers(stickerCategories.get(categoryIndex).getStickers(), selectedCategory);
    }

    /**
     * Saves the picture without blocking the main thread. onPreExecute locks the sticker view,
     * doInBackground writes the file and registers it, and onPostExecute reports the result and
     * opens the share screen on success.
     */
    private class SaveImageTask extends AsyncTask<String, String, Exception> {
        private SaveImageTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The view is locked before drawing starts; it stays locked afterwards until a sticker
            // is touched again.
            stickerView.setLocked(true);
        }

        @Override
        protected Exception doInBackground(String... strArr) {
            // The output is a bitmap the size of the sticker view with the view drawn into it, so
            // it matches what the square on screen shows.
            Bitmap outBitmap = Bitmap.createBitmap(stickerView.getWidth(),
                    stickerView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);
            stickerView.draw(canvas);
            File file = new File(Environment.getExternalStorageDirectory().toString() +
                    PIPMakingLoveFramesAct.this.getString(R.string.app_folder));
            if (!file.exists()) {
                file.mkdirs();
            }
            // The name is app_file followed by the current time in milliseconds and ".jpg", so
            // each save gets a new name.
            String filename = PIPMakingLoveFramesAct.this.getString(R.string.app_file) +
                    System.currentTimeMillis() + ".jpg";
            File outFile = new File(file, filename);
            // Deleting the previous save means repeated saves from one visit leave only the newest
            // file in the folder.
            if (lastSavedName != null) {
                File previousFile = new File(file, lastSavedName);
                if (previousFile.exists()) {
                    previousFile.delete();
                }
            }
            lastSavedName = filename;
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                // JPEG at quality 100. Any exception from here through insertImage and the scan is
                // returned, and onPostExecute shows it.
                outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // insertImage registers the file; a null return keeps savedUri from any earlier
                // save.
                Uri imageUri = insertImage(outFile.getAbsolutePath());
                if (imageUri != null) {
                    savedUri = imageUri;
                }
                // The media scan is given the folder path, not the path of the file that was just
                // written.
                PhotoFrameActivity.scanMediaFile(PIPMakingLoveFramesAct.this, file.getAbsolutePath());
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
            // The saved message and the share screen come only on success. Any other result shows
            // the exception text.
            if (e == null) {
                Toast.makeText(PIPMakingLoveFramesAct.this, PIPMakingLoveFramesAct.this.getString(R.string.txt_saved), Toast.LENGTH_SHORT).show();
                openShareActivity();
            } else {
                Toast.makeText(PIPMakingLoveFramesAct.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
