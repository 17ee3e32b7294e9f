package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ralnetia.kr.alltourmap.database.DataAdapter;
import ralnetia.kr.alltourmap.database2.DataAdapter2;
import ralnetia.kr.alltourmap.monkey.MonkeyKeyHandler;
import replacement.ReplacementServer;

/**
 * Runs the app as a user does under Robolectric: from RootActivity, following the activities it
 * starts, with the replacement server up, and reads back what the screen shows.
 */
public class AppDriver {

    /** Starts the server and clears what one run leaves in static fields for the next. */
    public static void prepare() throws Exception {
        ReplacementServer.start();
        DataAdapter.instance = null;
        DataAdapter2.instance = null;
        SearchingAdDialog.showing = false;
        SearchingAdDialog.current = null;
        MonkeyKeyHandler.enabled = false;
    }

    /** RootActivity, then the MainActivity it opens; the loading screen over it is passed. */
    public static MainActivity launch() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        MainActivity main = open(root, MainActivity.class);
        Intent loading = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        return main;
    }

    /** Taps a city card of the home screen and opens the city. */
    public static SelectActivity openCity(MainActivity main, String listTitle) {
        tapCard(main, R.id.item_view, cardWith(main, R.id.item_view, listTitle));
        return open(main, SelectActivity.class);
    }

    /** The activity that the last action on from started, created and resumed. */
    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return controller.get();
    }

    /** Grants the location permissions and puts a GPS fix at (lat, lng). */
    public static void placeDevice(double lat, double lng) {
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) MyApplication.instance.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock and the background threads run for a while, where nothing is to come. */
    public static void settle(long millis) {
        for (long waited = 0; waited < millis; waited += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the clock and the background threads run until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The texts that the activity and its open dialogs show, in screen order. */
    public static List<String> screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    if (dialog != null && dialog.isShowing()) {
                        collect(dialog.getWindow().getDecorView(), texts);
                    }
                }
            }
        }
        return texts;
    }

    public static String screenText(Activity activity) {
        return String.join("\n", screen(activity));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Reads a chain of fields ("state.places"), for state that the screen keeps to itself. */
    public static Object read(Object target, String path) {
        try {
            for (String name : path.split("\\.")) {
                java.lang.reflect.Field field = null;
                for (Class<?> type = target.getClass(); field == null; type = type.getSuperclass()) {
                    for (java.lang.reflect.Field candidate : type.getDeclaredFields()) {
                        if (candidate.getName().equals(name)) {
                            field = candidate;
                        }
                    }
                }
                field.setAccessible(true);
                target = field.get(target);
            }
            return target;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the card at position of the list, as a user does. */
    public static void tapCard(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no card " + position, holder);
        holder.itemView.findViewById(R.id.cardview).performClick();
        idle();
    }

    /** The position of the first card of the list whose title contains text. */
    public static int cardWith(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no card with " + text + " in " + screenText(activity));
    }
}
