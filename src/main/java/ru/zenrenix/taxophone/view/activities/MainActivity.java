package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import addresses.Address;
import addresses.AddressList;

import app.geo.ClientDataLoader;

import cache.CacheStatus;

import clientinfo.ClientInfoRepository;

import crews.CrewManager;

import events.UpdateParams;

import groups.VtmGroup;

import java.util.Collections;
import java.util.List;

import logging.LoggingProvider;

import preferences.AppPreferences;

import services.AppServices;

import vtm.VtmGroupManager;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.OrderBundle;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;

import transport.FamilyInviteSettings;

/**
 * The main screen in its plainest form: the stops of the order and the button that orders it, which runs the
 * order checks and then opens the order screen to find a crew.
 */
public class MainActivity extends BaseActivity implements ActivityBase.ActivityBaseListener {
    private i8.b_2 syncOutcome;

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
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_order_button).setOnClickListener(v -> order());
        // The user's accounts: their saved addresses, and how they pay, which the order checks read.
        AppServices.getInstance().getDataManager().reload();
        // What the start-up sync loads (crew types, requirements, settings), which the order screen clears
        // when it closes.
        VtmGroupManager groups = VtmGroupManager.getInstance();
        ClientDataLoader.getInstance().startDataSync(
                new UpdateParams(CacheStatus.State.NETWORK_VALID, groups.getVtmName(), groups.getVtmCode()));
        openRunningBundle();
        // The sync's outcome: a sign-in that the server no longer knows asks to sign in again, and a version
        // below the operator's minimum asks for the update.
        syncOutcome = ClientDataLoader.getInstance().getDraraRexChecked().S(h8.a_2.a()).X(checked -> {
            if (!ClientDataLoader.getInstance().isAndroidVersionSupported(this)) {
                showDeprecatedVersionDialog(this::update);
            }
        }, this::handleError);
    }

    @Override
    protected void onDestroy() {
        syncOutcome.f();
        super.onDestroy();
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
        FamilyInviteSettings.getInstance().fetchBundles().D(e9.a_2.b()).u(h8.a_2.a()).B(bundles -> {
            for (OrderBundle bundle : bundles) {
                if (!bundle.isEnded()) {
                    FamilyInviteSettings.getInstance().setCurrentBundleId(bundle.getId());
                    BundlesStatusActivity.start2(this);
                    return;
                }
            }
        }, LoggingProvider.getInstance()::logError);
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
                if (preferences.isCrewSelectionAllowed()) {
                    // The crews around the pickup, which the checks and the order screen offer.
                    CrewManager.getInstance().observeNearbyCrews().p0(e9.a_2.b()).X(h8.a_2.a())
                            .l0(crews -> checkAndOpen(preferences), LoggingProvider.getInstance()::logError);
                } else {
                    checkAndOpen(preferences);
                }
            }
        });
    }

    private void checkAndOpen(AppPreferences preferences) {
        checkOrderDialogs(passed -> {
            if (passed) {
                preferences.setAutoSearchPending(true);
                SelectCrewActivity.start(this, this);
            }
        });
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
