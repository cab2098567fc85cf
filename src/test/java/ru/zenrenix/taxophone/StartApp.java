package ru.zenrenix.taxophone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.auth.AuthManagerTest;

import backend.BackendServer;
import backend.ClientRoutes;
import clientinfo.ClientInfoRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.zenrenix.taxophone.ui.auth.AuthActivity;
import ru.zenrenix.taxophone.ui.auth.AuthView;
import ru.zenrenix.taxophone.view.activities.FinishOrderActivity;
import ru.zenrenix.taxophone.view.activities.MainActivity;
import ru.zenrenix.taxophone.view.activities.SelectCrewActivity;
import ru.zenrenix.taxophone.view.activities.SelectCityActivity;
import ru.zenrenix.taxophone.view.activities.SelectVtmActivity;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

/**
 * The start command ({@code mvn -B test -Dtest=StartApp}): starts the backend stand-in, launches the app from its
 * manifest's launcher and follows it as a user would, printing each screen with its visible texts and saving its
 * PNG under {@code target/screens/}. The walk ends at the first screen that has no step below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** What the user does on each screen; a screen that opens the next by itself does nothing. */
    private static final Map<Class<? extends Activity>, Consumer<Activity>> WALK = new LinkedHashMap<>();

    static {
        WALK.put(InitialActivity.class, screen -> { });
        WALK.put(SelectCityActivity.class, screen -> tapItem(screen, R.id.select_list, 0));
        WALK.put(SelectVtmActivity.class, screen -> tapItem(screen, R.id.select_list, 0));
        WALK.put(AuthActivity.class, screen -> signIn((AuthView) ((AuthActivity) screen).view));
        WALK.put(MainActivity.class, StartApp::order);
        WALK.put(SelectCrewActivity.class, StartApp::ride);
        WALK.put(FinishOrderActivity.class, screen -> screen.findViewById(R.id.finish_order_done).performClick());
    }

    @Test
    public void start() throws Exception {
        BackendServer.start();
        saveAddresses("79001234567");
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names no launcher", intent);
        Set<Class<?>> seen = new HashSet<>();
        for (int number = 1; intent != null; number++) {
            Activity screen = open(intent);
            show(number, screen);
            Consumer<Activity> step = WALK.get(screen.getClass());
            if (step == null || !seen.add(screen.getClass())) {
                System.out.println("The walk ends at " + screen.getClass().getSimpleName());
                return;
            }
            step.accept(screen);
            intent = next(screen);
        }
    }

    /** Starts the screen that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    /** Waits (up to 10 s) for the screen to start the next one; the screen's work runs off the main thread. */
    public static Intent next(Activity screen) throws InterruptedException {
        for (int tries = 0; tries < 1000; tries++) {
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(screen.getClass().getSimpleName() + " opened no next screen");
    }

    public static void tapItem(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        System.out.println("  tap: " + list.getAdapter().getItem(position));
        shadowOf(list).performItemClick(position);
    }

    /** Fills the sign-in form, asks for the code, and types the code of the SMS the stand-in logged. */
    static void signIn(AuthView view) {
        waitFor(view.acceptCheckBox::isEnabled);
        System.out.println("  type: name Anna, phone 900 123-45-67; tick: " + view.acceptCheckBox.getText()
                + "; tap: " + view.startAuthButton.getText());
        view.nameTextInput.setText("Anna");
        view.phoneTextInput.setText("900 123-45-67");
        view.acceptCheckBox.performClick();
        view.startAuthButton.performClick();
        waitFor(view.buttonEnter::isShown);
        show("code", view);
        String code = AuthManagerTest.smsCode("79001234567");
        System.out.println("  " + view.codeInputHeader.getText() + "; type: " + code + "; tap: enter");
        Button[] keys = {view.button0, view.button1, view.button2, view.button3, view.button4,
                view.button5, view.button6, view.button7, view.button8, view.button9};
        for (char digit : code.toCharArray()) {
            keys[digit - '0'].performClick();
        }
        view.buttonEnter.performClick();
    }

    /** The addresses that the user saved in an earlier session, which the main screen finds on the map. */
    public static void saveAddresses(String phone) {
        ClientRoutes clients = BackendServer.start().area(ClientRoutes.class);
        clients.saveAddress(phone, "Home", "Lenina 1", 55.75, 37.61);
        clients.saveAddress(phone, "Work", "Mira 5", 55.77, 37.61);
    }

    /** The user's accounts came with the saved addresses (the list is looked at only once it is loaded). */
    public static boolean savedAddressesLoaded() {
        ClientInfoRepository repository = ClientInfoRepository.getInstance();
        return repository.getClientInfoList() != null && repository.getFavourites() != null
                && !repository.getFavourites().isEmpty();
    }

    /** Types the stops, once the user's saved addresses are there, and orders the taxi. */
    static void order(Activity screen) {
        waitFor(StartApp::savedAddressesLoaded);
        System.out.println("  type: from Lenina 1, to Mira 5; tap: order");
        ((TextView) screen.findViewById(R.id.main_from)).setText("Lenina 1");
        ((TextView) screen.findViewById(R.id.main_to)).setText("Mira 5");
        screen.findViewById(R.id.main_order_button).performClick();
    }

    /** Orders on the order screen, writes to the driver once a crew comes, and rides until the trip is over. */
    static void ride(Activity screen) {
        System.out.println("  tap: " + ((TextView) screen.findViewById(R.id.universal_action_button)
                .findViewById(R.id.footer_button_text)).getText());
        screen.findViewById(R.id.universal_action_button).performClick();
        String crewComes = screen.getString(R.string.order_state_crew_assigned);
        waitFor(() -> texts(screen).contains(crewComes), 30000);
        printTexts("  the crew comes", screen);
        screen.findViewById(R.id.order_control_chat).performClick();
        waitFor(() -> screen.findViewById(R.id.chat_input) != null && screen.findViewById(R.id.chat_input).isShown(), 5000);
        System.out.println("  type in the chat: Hello; tap: send");
        ((TextView) screen.findViewById(R.id.chat_input)).setText("Hello");
        screen.findViewById(R.id.chat_send).performClick();
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.chat_messages)).getChildCount() >= 2, 5000);
        printTexts("  the chat", screen);
        screen.findViewById(R.id.chat_close).performClick();
        System.out.println("  ride until the trip is over");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 60000);
    }

    static void printTexts(String title, Activity screen) {
        System.out.println(title + ": " + texts(screen));
    }

    /** The screen's visible texts. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Lets the screen work until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Prints the screen's visible texts and saves its picture as target/screens/NN-Name.png. */
    static void show(int number, Activity screen) throws IOException {
        View decor = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        shown = String.format("%02d-%s", number, screen.getClass().getSimpleName());
        System.out.println("Screen " + shown + ": " + texts);
        save(shown, decor);
    }

    /** The name of the screen shown last. */
    private static String shown;

    /** Saves the picture of the screen shown last as it is now, as target/screens/NN-Name-state.png. */
    static void show(String state, View view) {
        if (shown == null) {
            return; // not on the walk: a test signs in through the same steps
        }
        try {
            save(shown + "-" + state, view.getRootView());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void save(String name, View decor) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
