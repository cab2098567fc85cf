package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import addresses.Address;
import addresses.AddressList;

import app.geo.ClientDataLoader;

import buttons.ButtonsState;

import cache.CacheStatus;

import clientinfo.ClientInfoRepository;

import crews.CrewManager;

import drararex.CrewTypeSelection;

import events.UpdateParams;

import groups.VtmGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import logging.LoggingProvider;

import preferences.AppPreferences;

import services.AppServices;

import vtm.VtmGroupManager;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.OrderBundle;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationUtils;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;
import ru.zenrenix.taxophone.view.view.main_menu.MainMenuFooter;

import transport.FamilyInviteSettings;

/**
 * The main screen in its plainest form, under the app menu: the stops of the order, the footer's crew types to
 * order and the button that orders it, which runs the order checks and then opens the order screen to find a crew.
 */
public class MainActivity extends BaseActivity implements ActivityBase.ActivityBaseListener {
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /** How long the footer's additional group takes to open or close, and its buttons to fade. */
    private static final int FOOTER_ANIMATION = 300;

    private MainMenuFooter footer;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void start(Context context) {
        launch(context);
    }

    /** Back to the main screen with the order that was followed, or chosen to follow, cleared. */
    public static void launchWithReset(Context context) {
        AppPreferences.clearOrderState();
        AppPreferences.getInstance().resetRestoredOrder();
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_main);
        footer = findViewById(R.id.main_footer);
        findViewById(R.id.main_order_button).setOnClickListener(v -> order());
        // The user's accounts: their saved addresses, and how they pay, which the order checks read.
        AppServices.getInstance().getDataManager().reload();
        openRunningBundle();
        // The footer offers the crew types again once the sync has loaded them.
        subscriptions.add(ClientDataLoader.getInstance().getReadyState().observeOn(AndroidSchedulers.mainThread()).subscribe(ready -> {
            if (ready) {
                showCrewTypes();
            }
        }, LoggingProvider.getInstance()::logError));
    }

    @Override
    protected void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }

    /**
     * What the start-up sync loads (crew types, requirements, settings), which the order screen clears when it
     * closes: loaded again each time the screen is in front.
     */
    private void syncClientData() {
        VtmGroupManager groups = VtmGroupManager.getInstance();
        ClientDataLoader.getInstance().startDataSync(
                new UpdateParams(CacheStatus.State.NETWORK_VALID, groups.getVtmName(), groups.getVtmCode()));
        // The sync's outcome: a sign-in that the server no longer knows asks to sign in again, and a version
        // below the operator's minimum asks for the update.
        subscriptions.add(ClientDataLoader.getInstance().getDraraRexChecked().observeOn(AndroidSchedulers.mainThread()).subscribe(checked -> {
            if (!ClientDataLoader.getInstance().isAndroidVersionSupported(this)) {
                showDeprecatedVersionDialog(this::update);
            }
        }, this::handleError));
    }

    /** The app's page in the store opens for the update, and this version closes. */
    private void update() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        openExitScreen();
    }

    /** A bundle of special transport that runs, where the service carries it, is followed on its own screen. */
    private void openRunningBundle() {
        VtmGroup group = VtmGroupManager.getInstance().getActiveGroup();
        if (group == null || !group.isSpecialTransport()) {
            return;
        }
        FamilyInviteSettings.getInstance().fetchBundles().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bundles -> {
            for (OrderBundle bundle : bundles) {
                if (!bundle.isEnded()) {
                    FamilyInviteSettings.getInstance().setCurrentBundleId(bundle.getId());
                    BundlesStatusActivity.start(this);
                    return;
                }
            }
        }, LoggingProvider.getInstance()::logError);
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncClientData();
        // The user's orders under way, which the order limit counts.
        AppPreferences.getInstance().refreshOrderData().subscribeOn(Schedulers.io())
                .subscribe(() -> { }, LoggingProvider.getInstance()::logError);
        showCrewTypes();
    }

    /** The crew type of the order: the one the user picked, else the first on offer (as the order is priced). */
    private static CrewType pickedCrewType() {
        ButtonsState buttons = ButtonsState.getInstance();
        return buttons.getCrewType() != null ? buttons.getCrewType() : buttons.getDefaultCrewType();
    }

    /** The crew types on the footer, the order's one picked. */
    private void showCrewTypes() {
        footer.showCrewTypes(ButtonsState.getInstance().getCrewTypes(), pickedCrewType(), this::onCrewTypeClick);
    }

    /** A tap picks the crew type for the order; a tap on the picked one opens or closes the additional group. */
    private void onCrewTypeClick(CrewType type) {
        if (!type.equals(pickedCrewType())) {
            CrewTypeSelection.getInstance().select(type);
            showCrewTypes();
        } else if (footer.getAdditionalGroup().getVisibility() == View.VISIBLE) {
            AnimationUtils.collapseAdditionalGroup(footer, null, false, FOOTER_ANIMATION, FOOTER_ANIMATION, 0);
        } else {
            AnimationUtils.toggleAdditionalGroup(footer, null, FOOTER_ANIMATION, FOOTER_ANIMATION, 0);
        }
    }

    /** The order goes to the order screen once it has a pickup and passes the order checks. */
    private void order() {
        AddressList stops = new AddressList();
        addStop(stops, R.id.main_from);
        if (!stops.isEmpty()) {
            addStop(stops, R.id.main_to);
        }
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setAddressList(stops);
        checkEmptyAddresses(filled -> {
            if (filled) {
                // The screen's sync signs in again, which starts the crew-type choice over: the order goes on once
                // it is done.
                subscriptions.add(ClientDataLoader.getInstance().getDraraRexChecked().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(synced -> orderSynced(preferences), error -> orderSynced(preferences)));
            }
        });
    }

    private void orderSynced(AppPreferences preferences) {
        if (preferences.isCrewSelectionAllowed()) {
            // The crews around the pickup, which the checks and the order screen offer.
            CrewManager.getInstance().observeNearbyCrews().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(crews -> checkAndOpen(preferences), LoggingProvider.getInstance()::logError);
        } else {
            checkAndOpen(preferences);
        }
    }

    /**
     * The stops are priced for the picked crew type first: the bonus hint offers part of it, and the order screen
     * shows the price of these stops, not of an earlier order.
     */
    private void checkAndOpen(AppPreferences preferences) {
        preferences.clearPrices();
        subscriptions.add(preferences.createPaymentSource(preferences.getPaymentKey()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> checkAndOpenPriced(preferences), error -> checkAndOpenPriced(preferences)));
    }

    private void checkAndOpenPriced(AppPreferences preferences) {
        checkOrderDialogs(passed -> {
            if (passed) {
                preferences.setAutoSearchPending(true);
                SelectCrewActivity.start(this, this);
            }
        });
    }

    /** The entrance typed for the pickup passed its check: the order goes on, with it, to the order screen. */
    @Override
    protected void onChecksCompleted() {
        checkAndOpenPriced(AppPreferences.getInstance());
    }

    /**
     * A typed stop. One of the user's saved addresses, typed by its name or as it was saved, is found on the map
     * at its place; the last word, when it starts with a digit, is the house number.
     */
    private void addStop(AddressList stops, int field) {
        String text = ((EditText) findViewById(field)).getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        double lat = 0;
        double lon = 0;
        List<ClientInfo.Favourite> saved = ClientInfoRepository.getInstance().getFavourites();
        for (ClientInfo.Favourite favourite : saved != null ? saved : Collections.<ClientInfo.Favourite>emptyList()) {
            if (text.equalsIgnoreCase(favourite.getName()) || text.equalsIgnoreCase(favourite.getAddress())) {
                text = favourite.getAddress();
                lat = favourite.getLat();
                lon = favourite.getLon();
                break;
            }
        }
        int space = text.lastIndexOf(' ');
        boolean house = space > 0 && Character.isDigit(text.charAt(space + 1));
        stops.add(new Address(house ? text.substring(0, space) : text, house ? text.substring(space + 1) : "", "",
                lat, lon));
    }

    @Override
    public void reloadInterface() {
    }
}
