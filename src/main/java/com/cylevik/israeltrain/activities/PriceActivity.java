/*
 * Shows a fare calculator for one train trip between two stations: the user picks a ticket type,
 * chooses ticket counts per fare, and sees the chosen fares and a running total. Trip data arrives
 * from the launching intent or from saved state, and onCreate must then run view lookup, manager
 * loading, view filling and listener wiring in that order. The ticket counts are stored on the
 * Rate objects held by the shared TrainManager instance, not in this screen. Every total is
 * rebuilt by summing those counts times each tariff. The counts are reset when the chosen ticket
 * type changes and when the screen finishes.
 */
package com.cylevik.israeltrain.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.dialogs.PriceDialog;
import com.cylevik.israeltrain.dialogs.PriceListener;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.PriceResultAdapter;
import com.cylevik.israeltrain.models.Rate;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.utils.Logger;

import java.util.ArrayList;
import com.cylevik.israeltrain.utils.Constants;

/**
 * Screen that joins the ticket-type picker, the PriceDialog count picker and the result list. It
 * implements PriceListener so the dialog can ask it to recompute the total.
 */
public class PriceActivity extends TrainBaseActivity implements PriceListener {

    private LinearLayout totalPriceLayout;
    /**
     * Distinct, filtered ticket type texts in the order they first appear in the manager's rates;
     * ticketTypes holds the same values for the choice dialog.
     */
    private ArrayList<String> ticketTypesArray;
    private String selectedTicketType;
    private String sourceStationId;
    private String destinationStationId;
    private TextView totalPrice;
    /**
     * Set only when an item is picked in the ticket type dialog, so its dismiss handler can tell a
     * real change from a cancel.
     */
    private boolean isUserChangedPassengerType = false;
    private boolean isLeftToRightTextDirection;
    private TrainManager trainManager;
    /**
     * Index into ticketTypes of the current choice; it is also the item preselected when the
     * dialog opens again.
     */
    private int selectedTicketTypePosition;
    private CharSequence[] ticketTypes;
    private Station sourceStation, destinationStation;

    private PriceResultAdapter priceResultAdapter;
    private String date;
    private String fullDate;
    private TextView sourceStationName;
    private TextView destinationStationName;
    private LinearLayout sourceStationSigns;
    private LinearLayout destinationStationSigns;
    private Button ticketType;
    private Button passengerCombo;
    /**
     * Zero selects the forward title text; any other value selects the return title text.
     */
    private int searchDirection;
    private boolean back;
    private int schedulePosition;
    private TextView titleDate;
    private TextView titleText;
    private TextView tvTicketDiscountInfo;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("back", back);
        outState.putInt("schedulePosition", schedulePosition);
        outState.putString("sourceStationId", sourceStationId);
        outState.putString("destinationStationId", destinationStationId);
        outState.putString("date", date);
        outState.putString("fullDate", fullDate);
        outState.putInt("searchDirection", searchDirection);
        outState.putString("selectedTicketType", selectedTicketType);
        outState.putInt("selectedTicketTypePosition", selectedTicketTypePosition);

        if (titleDate != null) {
            outState.putString("titleDateValue", titleDate.getText().toString());
        }
        if (titleText != null) {
            outState.putString("titleTextValue", titleText.getText().toString());
        }
        if (totalPrice != null) {
            outState.putString("totalPriceValue", totalPrice.getText().toString());
        }
        if (sourceStationName != null) {
            outState.putString("sourceStationNameValue", sourceStationName.getText().toString());
        }
        if (destinationStationName != null) {
            outState.putString("destinationStationNameValue", destinationStationName.getText().toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.PriceActivity_screen));

        if (savedInstanceState != null) {
            assignValuesFromStateBundle(savedInstanceState);
        } else {
            getBundle();
        }

        initiateViews();
        initiateVariables();
        updateViews();
        setListeners();
        // A recreated screen keeps the chosen ticket type, and its total is rebuilt from the
        // counts still on the rates.
        if (savedInstanceState != null && savedInstanceState.getString("selectedTicketType") != null) {
            // Restored only after initiateVariables, because that method resets the position to 0.
            selectedTicketTypePosition = savedInstanceState.getInt("selectedTicketTypePosition");
            selectedTicketType = savedInstanceState.getString("selectedTicketType");
            ticketType.setText(selectedTicketType);
            ticketType.setContentDescription(getString(R.string.ticket_type) + ", " + selectedTicketType);
            calculateAndDisplayChosenTicketsAndPrice();
        } else {
            // No ticket type is chosen yet, so the total shows zero and the list stays empty.
            displayDefaultPrice();
        }
        trackScreenHit();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            // Clear all chosen ticket types.
            clearAllSelectedTickets();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "View_Route_Planner_Route_Price_Calculation_Screen", null);
    }

    /**
     * Counts can only be picked after a ticket type exists, because PriceDialog is built for the
     * selected type; an empty choice shows an error dialog instead.
     */
    protected void setListeners() {
        ticketType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View buttonView) {
                openTicketTypeDialogue();
            }
        });

        // Set the passengerCombo button click listener.
        passengerCombo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (TextUtils.isEmpty(selectedTicketType)) {
                    showErrorDialog(getString(R.string.choose_passenger_first));
                } else {
                    PriceDialog.newInstance(
                            selectedTicketType,
                            PriceActivity.this,
                            passengerCombo)
                            .show(getSupportFragmentManager(), "PriceDialog");
                }
            }
        });
    }

    private void trackScreenHit() {
        // Sends a screen hit named by the current language; any language outside these three cases
        // sends nothing.
        switch (TrainApp.getLanguage()) {
            case HEBREW:
                mApp.sendScreen("heb route planner route price calculation screen");
                break;
            case ENGLISH:
                mApp.sendScreen("eng route planner route price calculation screen");
                break;
            case ARABIC:
                mApp.sendScreen("arb route planner route price calculation screen");
                break;
        }
    }

    /**
     * Sets the ticket count of every rate in the shared manager to zero. It does nothing when the
     * manager or its rate list is null or empty.
     */
    private void clearAllSelectedTickets() {
        // Clear all user selected tickets.
        if ((trainManager != null) && (trainManager.getRates() != null)) {
            if (trainManager.getRates().size() != 0) {
                ArrayList<Rate> rates = trainManager.getRates();
                for (Rate rate : rates) {
                    if (rate.getNumberOfTickets() != 0) {
                        rate.setNumberOfTickets(0);
                    }
                }
            }
        }
    }

    /**
     * Sets the direction title, the date and the station names. Each name is shown only when the
     * manager has stations and the id resolves to a station with a localized name; otherwise the
     * layout's text stays.
     */
    private void updateViews() {
        if (titleText != null) {
            titleText.setText(getString(searchDirection == 0 ? R.string.forwardTrain : R.string.trainBack));
        }

        if (fullDate != null) {
            titleDate.setText(fullDate);
        }

        // Set station names
        if ((trainManager != null) && (trainManager.getStations() != null) && (trainManager.getStations().size() > 0)) {
            if (sourceStationId != null) {
                if (trainManager.getStationById(sourceStationId) != null) {
                    if (trainManager.getStationById(sourceStationId).getStationNameLocalized() != null) {
                        sourceStationName.setText(trainManager.getStationById(sourceStationId).getStationNameLocalized());
                    }
                }
            }
            if (destinationStationId != null) {
                if (trainManager.getStationById(destinationStationId) != null) {
                    if (trainManager.getStationById(destinationStationId).getStationNameLocalized() != null) {
                        destinationStationName.setText(trainManager.getStationById(destinationStationId).getStationNameLocalized());
                    }
                }
            }
        }

        // Also sets the station names from the cached station objects, along with their content
        // descriptions and icons.
        updateStationsSigns();
    }

    @Override
    protected void initiateVariables() {
        super.initiateVariables();

        trainManager = TrainApp.getTrainManagerInstance();
        if (
                (trainManager.getStations() == null) ||
                        (trainManager.getStations().size() == 0)
                ) {
            TrainManager.populateTrainManagerWithStationsFromSharedPreferences(this);
        }

        if (
                (trainManager.getRates() == null) ||
                        (trainManager.getRates().size() == 0)
                ) {
            TrainManager.populateTrainManagerWithRatesFromSharedPreferences(this);
        }

        // Either station is null when its id is missing or unknown, and updateStationsSigns then
        // skips that station.
        sourceStation = trainManager.getStationById(sourceStationId);
        destinationStation = trainManager.getStationById(destinationStationId);
        selectedTicketTypePosition = 0;

        createTicketTypeArray();
    }

    /**
     * Reads back the keys written by onSaveInstanceState; the ticket type choice is restored later
     * in onCreate.
     */
    private void assignValuesFromStateBundle(Bundle savedInstanceState) {
        back = savedInstanceState.getBoolean("back");
        schedulePosition = savedInstanceState.getInt("schedulePosition");
        sourceStationId = savedInstanceState.getString("sourceStationId");
        destinationStationId = savedInstanceState.getString("destinationStationId");
        date = savedInstanceState.getString("date");
        fullDate = savedInstanceState.getString("fullDate");
        searchDirection = savedInstanceState.getInt("searchDirection");
    }

    /**
     * The schedule position comes from the intent key "position" but is saved under
     * "schedulePosition". Without extras every field keeps its default: null ids, the forward
     * title and no date.
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            back = bundle.getBoolean("back");
            schedulePosition = bundle.getInt("position");
            sourceStationId = bundle.getString("sourceStationId");
            destinationStationId = bundle.getString("destinationStationId");
            date = bundle.getString("date");
            fullDate = bundle.getString("fullDate");
            searchDirection = bundle.getInt("searchDirection");
        }
    }

    @Override
    protected void initiateViews() {
        super.initiateViews();

        // Get is text RIGHT to LEFT or LEFT to RIGHT.
        isLeftToRightTextDirection = TrainApp.isLeftToRight();

        totalPriceLayout = (LinearLayout) findViewById(R.id.RelativeLayout2);
        totalPrice = (TextView) findViewById(R.id.textView_total_number);
        titleDate = (TextView) findViewById(R.id.titleDate);
        titleText = (TextView) findViewById(R.id.titleText);
        // English uses the left-to-right bar; Hebrew and Arabic use the same right-to-left bar.
        ImageView destiationStationBackground = (ImageView) findViewById(R.id.imageView_destination_station_background);
        switch (TrainApp.getLanguage()) {
            case HEBREW:
                destiationStationBackground.setImageResource(R.drawable.station_bar);
                break;
            case ENGLISH:
                destiationStationBackground.setImageResource(R.drawable.station_bar_left_to_right);
                break;
            case ARABIC:
                destiationStationBackground.setImageResource(R.drawable.station_bar);
                break;
        }
        ticketType = (Button) findViewById(R.id.ticketType);
        passengerCombo = (Button) findViewById(R.id.passengerCombo);
        ticketType.setGravity(isLeftToRightTextDirection ? Gravity.LEFT : Gravity.RIGHT);
        passengerCombo.setGravity(isLeftToRightTextDirection ? Gravity.LEFT : Gravity.RIGHT);

        sourceStationName = (TextView) findViewById(R.id.textView_source_station);
        destinationStationName = (TextView) findViewById(R.id.textView_destination_station);

        sourceStationSigns = (LinearLayout) findViewById(R.id.linearLayout_source_station_signs);
        destinationStationSigns = (LinearLayout) findViewById(R.id.linearLayout_destination_station_signs);

        // The adapter is kept in a field so calculateAndDisplayChosenTicketsAndPrice and
        // displayDefaultPrice can swap or clear its rows.
        ListView chosenTicketListView = (ListView) findViewById(R.id.listView_chosen_tickets);
        priceResultAdapter = new PriceResultAdapter(this, R.layout.price_row, new ArrayList<Rate>());
        chosenTicketListView.setAdapter(priceResultAdapter);

        tvTicketDiscountInfo = (TextView) findViewById(R.id.textView_ticket_discount_info);
        // Runs after the text direction is read, because the link length depends on it.
        initTicketDiscountInfoText();
    }

    /**
     * Makes the end of the discount text a blue link that logs the tap to both analytics services
     * and opens the FAQ address for the current language in a viewer app.
     */
    private void initTicketDiscountInfoText() {
        CharSequence ticketFaqText = getResources().getString(R.string.ticket_discount_info);
        SpannableString str = new SpannableString(ticketFaqText);

        // The link covers the last 4 (LTR) or 8 (RTL) characters of the text.
        int linkStart = isLeftToRightTextDirection ? str.length() - 4 : str.length() - 8;

        final Uri ticketPurchasingFaqUri = Uri.parse(Configuration.getTicketFaqUrl(TrainApp.getLanguage()));
        str.setSpan(new ClickableSpan() {
                        public void onClick(View view) {

                            AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "RavKav_Info_Link", null);
                            reportLinkClick();

                            Intent browseIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            browseIntent.setData(ticketPurchasingFaqUri);
                            startActivity(browseIntent);
                        }
                    },
                linkStart,
                str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        str.setSpan(new ForegroundColorSpan(Color.BLUE),
                linkStart, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTicketDiscountInfo.setText(str);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
        tvTicketDiscountInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void reportLinkClick() {
        // The event names carry the language prefix; other languages send no event.
        switch (TrainApp.getLanguage()) {
            case HEBREW:
                mApp.sendEvent("HebRoutePlannerRoutePriceCalculation", "Press", "HebRavKavInfoLink");
                break;
            case ENGLISH:
                mApp.sendEvent("EngRoutePlannerRoutePriceCalculation", "Press", "EngRavKavInfoLink");
                break;
            case ARABIC:
                mApp.sendEvent("ArbRoutePlannerRoutePriceCalculation", "Press", "ArbRavKavInfoLink");
                break;
        }
    }

    /**
     * Sets each station's name and its accessibility label, and adds a focusable, labelled
     * handicap or parking icon only when that field equals the string "2". Icons are appended to
     * the sign layouts, with 5 dp of end padding between them.
     */
    private void updateStationsSigns() {
        if (sourceStation != null) {
            if (sourceStation.getStationNameLocalized() != null) {
                if (sourceStationName != null) {
                    sourceStationName.setText(sourceStation.getStationNameLocalized());
                    sourceStationName.setContentDescription(getResources().getString(R.string.source_station) + ", " + sourceStation.getStationNameLocalized());
                }
            }
            if (sourceStation.getHandicap() != null) {
                if (sourceStation.getHandicap().equals("2")) {
                    if (sourceStationSigns != null) {
                        ImageView iv = new ImageView(this);
                        iv.setImageResource(R.drawable.handicapped_icon);
                        iv.setPadding(0, 0, toPixels(5), 0);
                        sourceStationSigns.addView(iv);
                        iv.setFocusable(true);
                        iv.setContentDescription(getResources().getString(R.string.handicap));
                    }
                }
            }
            if (sourceStation.getParking() != null) {
                if (sourceStation.getParking().equals("2")) {
                    if (sourceStationSigns != null) {
                        ImageView iv = new ImageView(this);
                        iv.setImageResource(R.drawable.parking_icon);
                        iv.setPadding(0, 0, toPixels(5), 0);
                        sourceStationSigns.addView(iv);
                        iv.setFocusable(true);
                        iv.setContentDescription(getResources().getString(R.string.parking));
                    }
                }
            }
        }
        if (destinationStation != null) {
            if (destinationStation.getStationNameLocalized() != null) {
                if (destinationStationName != null) {
                    destinationStationName.setText(destinationStation.getStationNameLocalized());
                    destinationStationName.setContentDescription(getResources().getString(R.string.dest_station) + ", " + destinationStation.getStationNameLocalized());
                }
            }

            if (destinationStation.getHandicap() != null) {
                if (destinationStation.getHandicap().equals("2")) {
                    if (destinationStationSigns != null) {
                        ImageView iv = new ImageView(this);
                        iv.setImageResource(R.drawable.handicapped_icon);
                        iv.setPadding(0, 0, toPixels(5), 0);
                        iv.setFocusable(true);
                        iv.setContentDescription(getResources().getString(R.string.handicap));
                        destinationStationSigns.addView(iv);
                    }
                }
            }
            if (destinationStation.getParking() != null) {
                if (destinationStation.getParking().equals("2")) {
                    if (destinationStationSigns != null) {
                        ImageView iv = new ImageView(this);
                        iv.setImageResource(R.drawable.parking_icon);
                        iv.setPadding(0, 0, toPixels(5), 0);
                        iv.setFocusable(true);
                        iv.setContentDescription(getResources().getString(R.string.parking));
                        destinationStationSigns.addView(iv);
                    }
                }
            }
        }
    }

    /**
     * Builds the ticket type list from the rates. For example, rate texts A, A, B and an empty
     * text give the list A, B. Texts containing "NULL", "null" or "unknown" are left out.
     */
    private void createTicketTypeArray() {
        ticketTypesArray = new ArrayList<>();
        ArrayList<Rate> myRates = trainManager.getRates();
        for (int i = 0, len = myRates.size(); i < len; i++) {
            if (!isInTicketTypeArray(myRates.get(i).getTicketTypeText())) {
                String ticketTypeText = myRates.get(i).getTicketTypeText();
                if ((!ticketTypeText.isEmpty()) && (!ticketTypeText.contains("NULL")) && (!ticketTypeText.contains("null")) && (!ticketTypeText.contains("unknown"))) {
                    ticketTypesArray.add(ticketTypeText);
                }
            }
        }

        Logger.d(Constants.LOG_TAG, "PriceActivity#createTicketTypeArray(). TOTAL: " + myRates.size() + " myRates");

        // Copied into a CharSequence array because setSingleChoiceItems takes an array.
        ticketTypes = new CharSequence[ticketTypesArray.size()];
        for (int i = 0; i < ticketTypesArray.size(); i++) {
            ticketTypes[i] = ticketTypesArray.get(i);
        }

        Logger.d(Constants.LOG_TAG, "PriceActivity#createTicketTypeArray(). TOTAL: " + ticketTypes.length + " ticketTypes");
    }

    /**
     * Empty or null text counts as absent, so the filter in createTicketTypeArray still sees it
     * and drops it.
     */
    private boolean isInTicketTypeArray(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return ticketTypesArray.contains(str);
    }

    /**
     * Opens a single-choice list with the current type preselected. Picking an item stores the
     * type, updates the button and marks the change; the dismiss handler then acts on it.
     */
    public void openTicketTypeDialogue() {
        Dialog choiceScheduleType = new AlertDialog.Builder(this)
                .setTitle(R.string.ticket_type)
                .setSingleChoiceItems(
                        ticketTypes,
                        selectedTicketTypePosition,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                selectedTicketTypePosition = item;
                                selectedTicketType = ticketTypes[item].toString();
                                ticketType.setText(selectedTicketType);
                                ticketType.setContentDescription(getString(R.string.ticket_type) + ", " + selectedTicketType);
                                Logger.d(Constants.LOG_TAG, "PriceActivity#openTicketTypeDialogue() : item " + Integer.toString(item));

                                isUserChangedPassengerType = true;

                                dialog.dismiss();
                            }
                        }
                ).create();

        choiceScheduleType.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Focus goes back to the ticket type button whether the dialog was picked from or
                // cancelled.
                setViewFocus(ticketType);

                if (!TextUtils.isEmpty(selectedTicketType)) {
                    if (isUserChangedPassengerType) {
                        // Counts made for the old type are zeroed before the total is rebuilt, so
                        // the total starts from zero for the new type. A cancel leaves the counts
                        // and the total as they were.
                        clearAllSelectedTickets();
                        calculateAndDisplayChosenTicketsAndPrice();

                        isUserChangedPassengerType = false;
                    }
                }
            }
        });

        choiceScheduleType.show();
    }

    /**
     * Shows the message as the dialog title with one neutral button. Dismissing it returns focus
     * to the passenger button, and cancelling does nothing more.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(PriceActivity.this)
                .setIcon(R.drawable.placeholder)
                .setTitle(message)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setViewFocus(passengerCombo);
                    }
                })
                .setNeutralButton("סגור", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .show();
    }

    /**
     * Walks every rate in the shared manager, keeps those with a count above zero, and adds count
     * times tariff to the sum. For example, 2 tickets at "12.5" and 1 at "6" give 31.0, shown as
     * "31.0" and read out with the shekel string. The kept rates replace the adapter's rows.
     */
    private void calculateAndDisplayChosenTicketsAndPrice() {
        float totalCost;
        ArrayList<Rate> chosenNewList;
        Rate myRate;

        totalCost = 0;
        chosenNewList = new ArrayList<>();

        for (int i = 0, len = trainManager.getRates().size(); i < len; i++) {
            myRate = trainManager.getRates().get(i);

            if (myRate.getNumberOfTickets() > 0) {
                chosenNewList.add(myRate);
                // The tariff is stored as a string, so it is parsed as a float for each rate with
                // a count.
                totalCost += myRate.getNumberOfTickets() * Float.valueOf(myRate.getTariff());
            }
        }

        totalPrice.setText(String.valueOf(totalCost));
        totalPriceLayout.setContentDescription(String.valueOf(totalCost) + getString(R.string.shekel));
        priceResultAdapter.setNewList(chosenNewList);
    }

    /**
     * A first display without a chosen ticket type shows 0.0 with an empty list.
     */
    private void displayDefaultPrice() {
        float totalCost;

        totalCost = 0;
        totalPrice.setText(String.valueOf(totalCost));

        priceResultAdapter.clearData();
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest value; for example, 5
     * dp at density 1.5 gives 7.5 plus 0.5, which is 8 pixels.
     */
    public int toPixels(int dipValue) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }


    @Override
    public void calcTickets(ArrayList<Rate> changedNewList) {
        calculateAndDisplayChosenTicketsAndPrice();
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.price;
    }

    @Override
    protected int getPageTitle() {
        return R.string.calculate_route_cost;
    }
}
