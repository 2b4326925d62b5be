/*
 * Builds the landing screen: a background image, a title, an upload button and a swipeable grid of
 * channels taken from LandingActivity's loungeResponse. onActivityCreated runs initViews, then
 * either builds the channel pages at once or registers as the activity's listener and calls
 * loadLounge, in which case loadChannels runs from onDataLoaded. loadChannels fills a ViewFlipper
 * with pages of rows of channel cells and adds one marker dot per page. onTouch turns horizontal
 * swipes into page flips, keeping currentPage and the markers in step. Tapping a channel stores
 * the selection in UserPreferences and asks the activity to reloadLounge.
 */
package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.callback.ActivityCallback;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.util.UserPreferences;
import com.squareup.picasso.Picasso;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class LandingFragment extends Fragment implements View.OnTouchListener, ActivityCallback {

    ViewFlipper channelFlipper;
    LinearLayout pageMarkers;

    RelativeLayout uploadWrapper;
    TourGuide tutorialPrompt;
    /**
     * Number of flipper pages; it stays 0 until loadChannels has built them, which keeps
     * updatePageMarkers from touching missing markers.
     */
    int channelPageCount = 0;
    View rootView;
    Context context;
    ImageView backgroundImage;
    UserPreferences prefs;
    TextView uploadLabel;
    TextView titleText;
    Typeface font;
    /**
     * Index of the visible flipper page, kept in step with the ViewFlipper's own position by
     * onTouch.
     */
    int currentPage = 0;
    /**
     * Set once the pages are built, so repeated loadChannels calls don't add a second set of pages
     * and markers.
     */
    boolean channelsLoaded;
    /**
     * X position recorded on ACTION_DOWN and compared on ACTION_UP to detect a swipe.
     */
    float touchStartX = 0;
    
    Picasso picasso;

    /**
     * Needs both the activity and rootView, which is why it runs from onActivityCreated and not
     * from onCreateView.
     */
    void initViews() {
        context = getActivity();
        
        picasso = Picasso.with(context);
        prefs = UserPreferences.getInstance(context);
        font = Typeface.createFromAsset(context.getAssets(), "fonts/JosefinSans_Regular.ttf");
        ((LandingActivity)context).setWindowBackground(Color.TRANSPARENT);

        backgroundImage = (ImageView)rootView.findViewById(R.id.img_landing_background);

        // The display size in pixels is used to resize the background image to the full screen.
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);

        // With no stored image path, a bundled drawable is used, portrait for the "Android/Mobile"
        // device type and landscape for any other. With a path, the local file is loaded and the
        // matching drawable is shown as a placeholder while it loads.
        if (prefs.getLandingImagePath().isEmpty()) {
            if (((LandingActivity)context).ApiClient.getDeviceType().equals("Android/Mobile")) {
                picasso.load(R.drawable.landing_background_portrait)
                        .resize(point.x, point.y)
                        .into(backgroundImage);
            } else {
            	picasso.load(R.drawable.landing_background_landscape)
                        .resize(point.x, point.y)
                        .into(backgroundImage);
            }
        } else {
            if (((LandingActivity)context).ApiClient.getDeviceType().equals("Android/Mobile")) {
            	picasso.load("file://"+ prefs.getLandingImagePath())
                        .placeholder(R.drawable.landing_background_portrait)
                        .resize(point.x, point.y)
                        .into(backgroundImage);
            } else {
            	picasso.load("file://"+ prefs.getLandingImagePath())
                        .placeholder(R.drawable.landing_background_landscape)
                        .resize(point.x, point.y)
                        .into(backgroundImage);
            }
        }

        titleText = (TextView)rootView.findViewById(R.id.txt_landing_title);
        titleText.setTypeface(font);
        // The stored color has no leading '#', so one is added; Color.parseColor throws if the
        // result is not a valid color string.
        titleText.setTextColor(Color.parseColor("#"+prefs.getLandingTitleTextColor()));
        // The two-argument Html.fromHtml exists only from API 24; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleText.setText(Html.fromHtml(((LandingActivity)context).landingConfig.getTitle(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            titleText.setText(Html.fromHtml(((LandingActivity)context).landingConfig.getTitle()));
        }

        uploadWrapper = (RelativeLayout)rootView.findViewById(R.id.lyt_landing_upload_wrapper);
        uploadLabel = (TextView)rootView.findViewById(R.id.txt_landing_upload_label);
        uploadLabel.setTypeface(font);
        uploadLabel.setText("UPLOAD\nYOUR\nTALENT");

        // The channel state is reset so that a new view starts at page 0 and rebuilds its pages.
        channelsLoaded = false;
        channelPageCount = 0;
        currentPage = 0;
        channelFlipper = (ViewFlipper)rootView.findViewById(R.id.vf_landing_page_channels);
        pageMarkers = (LinearLayout)rootView.findViewById(R.id.lyt_view_pager_page_marker_wrapper);
    }

    @Override
    public void onDataLoaded(int eventType) {
        // Only event type 32 is handled; any other value is ignored.
        switch (eventType) {
            case 32: {
                // The panel may have removed this fragment while the lounge was loading.
                if (isAdded()) {
                    // Re-reads the title because it may have changed while loading; unlike
                    // initViews, this always uses the one-argument fromHtml.
                    titleText.setText(Html.fromHtml(((LandingActivity)context).landingConfig.getTitle()));
                    loadChannels();
                }
                break;
            }
        }
    }
    
    @Override
    public void openMediaPicker(String filter) {
        
    }

    /**
     * Builds the pages only when the lounge response and its channel list exist and nothing has
     * been built yet. Marker visibility and marker colors are updated on every call, including
     * calls that skip the build.
     */
    void loadChannels() {
        if (context != null && ((LandingActivity)context).loungeResponse != null
                && ((LandingActivity)context).loungeResponse.getChannels() != null && !channelsLoaded) {
            channelsLoaded = true;
            int channelCount = ((LandingActivity)context).loungeResponse.getChannels().size();

            int columnsPerPage = prefs.getLandingStyleBasicColumnCount();
            int rowsPerPage = prefs.getLandingStyleBasicRowCount();
            int itemsPerPage = columnsPerPage * rowsPerPage;
            // Ceiling division: 10 channels with 3 columns and 2 rows (6 per page) give 9 / 6 + 1
            // = 2 pages. With 0 channels it gives one page, holding a single empty row.
            channelPageCount =  (channelCount - 1) / itemsPerPage + 1;

            for (int pageIndex = 0; pageIndex < channelPageCount; pageIndex++) {
                LinearLayout page = new LinearLayout(context);
                page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                page.setOrientation(LinearLayout.VERTICAL);
                page.setOnTouchListener(this);

                // the last page holds only the remaining channels
                int itemCountOnPage;
                if (pageIndex == channelPageCount - 1) {
                    // The last page gets what is left over: with 10 channels and 6 per page, page
                    // 1 holds 10 - 6 = 4.
                    itemCountOnPage =  channelCount - itemsPerPage * pageIndex;
                } else {
                    itemCountOnPage = itemsPerPage;
                }

                // Rows are also rounded up: 4 items in 3 columns give 3 / 3 + 1 = 2 rows.
                int rowCountOnPage = (itemCountOnPage - 1) / columnsPerPage + 1;

                for (int rowIndex = 0; rowIndex < rowCountOnPage; rowIndex++) {

                    int columnCountInRow;
                    if (rowIndex == rowCountOnPage - 1) {
                        // The last row holds the leftover cells: 4 - 3 * 1 = 1 cell in row 1.
                        columnCountInRow = itemCountOnPage - columnsPerPage *rowIndex;
                    } else {
                        columnCountInRow = columnsPerPage;
                    }

                    LinearLayout row = new LinearLayout(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The weight sum equals the number of cells in the row, so a short last row is
                    // centered rather than stretched to full width.
                    row.setWeightSum(columnCountInRow);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    row.setLayoutParams(params);
                    row.setOnTouchListener(this);

                    for (int columnIndex = 0; columnIndex < columnCountInRow; columnIndex++) {
                        // Maps the grid position to the list index: page 1, row 1, column 0 with 2
                        // rows and 3 columns gives 6 + 3 + 0 = 9, the tenth channel.
                        final int channelIndex = pageIndex * rowsPerPage * columnsPerPage + rowIndex * columnsPerPage + columnIndex;

                        final Channel channel = ((LandingActivity)context).loungeResponse.getChannels().get(channelIndex);

                        // Inflated with no parent, so the row gives the cell default LinearLayout
                        // params when adding it.
                        RelativeLayout channelCell = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.row_item_landing_page_channels_for_basic, null);

                        row.addView(channelCell);

                        // Cells, rows and pages all forward touches to onTouch, so a swipe that
                        // starts anywhere on the grid can flip pages. A swipe consumes ACTION_UP,
                        // which stops the cell's click from firing.
                        channelCell.setOnTouchListener(this);

                        ImageView channelImage = (ImageView)channelCell.findViewById(R.id.img_landing_page_channel_image);
                        // Channels with no logo URL keep the layout's default image. RGB_565 uses
                        // half the memory of ARGB_8888 but drops transparency.
                        if (channel.getLogo_url() != null && !channel.getLogo_url().isEmpty()) {
                        	picasso.load(channel.getLogo_url())
                                    .fit()
                                    .centerCrop()
                                    .config(Bitmap.Config.RGB_565)
                                    .into(channelImage);
                        }

                        TextView channelName = (TextView)channelCell.findViewById(R.id.txt_landing_page_channel_name);
                        channelName.setTypeface(font);
                        channelName.setText(Html.fromHtml(channel.getName()));

                        // show the help prompt on the first channel only
                        if (prefs.isShowHelp() && prefs.getLandingHelpCount() < 1 && pageIndex == 0 && rowIndex == 0 && columnIndex == 0) {
                            tutorialPrompt = TourGuide.init(getActivity())
                                    .with(TourGuide.Technique.Click)
                                    .setPointer(new Pointer())
                                    .setToolTip(new ToolTip().setTitle("Welcome!").setDescription("Click here to begin..."))
                                    .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#aa000000")))
                                    .playOn(channelCell);
                        }

                        // A tap also dismisses the help prompt if one was created and records it
                        // as seen. It stores this channel's index as the level-0 selection and
                        // resets levels 1 and 2 to 0 before the lounge reloads.
                        channelCell.setOnClickListener(view -> {
                            if (tutorialPrompt != null) {
                                prefs.setLandingHelpCount(1);
                                tutorialPrompt.cleanUp();
                            }
                            prefs.setSelectedChannelLevel0Position(channelIndex);
                            prefs.setSelectedChannelLevel1Position(0);
                            prefs.setSelectedChannelLevel2Position(0);
                            ((LandingActivity)context).reloadLounge(true);
                        });
                    }
                    page.addView(row);
                }

                channelFlipper.addView(page);

                // add page markers
                View pageMarker = new View(context);
                // The marker's size and margins are raw pixels, not dp.
                LinearLayout.LayoutParams pageMarkerParams = new LinearLayout.LayoutParams(20, 20);
                pageMarkerParams.setMargins(10, 10,10, 10);
                pageMarker.setLayoutParams(pageMarkerParams);
                pageMarker.setBackgroundResource(R.drawable.circular_background_transparent);
                pageMarkers.addView(pageMarker);
            }

            channelFlipper.requestLayout();

            ((LandingActivity)getActivity()).onChannelsLoaded();

            // Listeners are bound only after the first build, so the upload button and the swipe
            // handling are inactive until channels exist.
            bindListeners();
        }
        // A single page needs no page indicator.
        if (channelPageCount > 1) {
            pageMarkers.setVisibility(View.VISIBLE);
        } else {
            pageMarkers.setVisibility(View.GONE);
        }
        updatePageMarkers();
    }

    void bindListeners() {
        uploadWrapper.setOnClickListener(view -> {
            if (prefs.isAppLoggedIn()) {
                ((LandingActivity)context).showUploadFragment();
            } else {
                ((LandingActivity)context).showLogin();
            }
        });
        channelFlipper.setOnTouchListener(this);
    }

    /**
     * Colors the current page's marker grey and the others transparent. It relies on pageMarkers
     * holding at least channelPageCount children, which the build step provides.
     */
    void updatePageMarkers() {
        for (int i = 0; i < channelPageCount; i++) {
            if (i == currentPage) {
                pageMarkers.getChildAt(i).setBackgroundResource(R.drawable.circular_background_grey);
            } else {
                pageMarkers.getChildAt(i).setBackgroundResource(R.drawable.circular_background_transparent);
            }
        }
    }

    @Override
    public void onPanelExpanded() {
        
    }
    
    @Override
    public void toggleLeftDrawer() {
        
    }

    @Override
    public void toggleRightDrawer() {
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        initViews();

        // Without a lounge response, loading is started and the channel pages are built later
        // through onDataLoaded.
        if (((LandingActivity)context).loungeResponse == null) {
            ((LandingActivity)context).setLandingListener(this);
            ((LandingActivity)context).loadLounge();
        } else {
            loadChannels();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; all view setup waits for onActivityCreated, when the activity is
        // available.
        rootView = inflater.inflate(R.layout.fragment_landing_type_basic,container,false);
        return rootView;
    }

    // horizontal swipes of more than 80px flip between channel pages
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes the event; false lets the view's own handling, such as a cell
        // click, carry on.
        boolean result = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // ACTION_DOWN is never consumed, so a clickable cell still receives the press and
                // can later fire its click.
                touchStartX = event.getX();
                result = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                float touchEndX = event.getX();
                // A finger moving right by more than 80px shows the previous page, wrapping from
                // the first page to the last. With 3 pages and currentPage 0, currentPage becomes
                // 2, matching ViewFlipper's own wrap on showPrevious.
                if (touchEndX - touchStartX > 80) {
                    channelFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
                    channelFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
                    if (currentPage == 0) {
                        currentPage = channelPageCount - 1;
                    } else {
                        currentPage--;
                    }
                    channelFlipper.showPrevious();
                    updatePageMarkers();
                } else if (touchStartX - touchEndX > 80) {
                    channelFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
                    channelFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
                    if (currentPage == channelPageCount - 1) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    channelFlipper.showNext();
                    updatePageMarkers();
                } else {
                    // Movement of 80px or less is treated as a tap and left unconsumed, so the
                    // click goes through.
                    return false;
                }
                break;
            }
            default: {
                // Move, cancel and any other actions are not consumed.
                result = false;
            }
        }
        return result;
    }
}
