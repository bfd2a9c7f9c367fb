package com.bratatia.miband8_watchface;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratatia.miband8_watchface.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import faces.ApiServer;

/**
 * Shared set-up: the API stand-in on this machine, a fresh app state for each test, and waiting
 * on the main looper while the network threads answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    static {
        // Retrofit posts its callbacks to the main looper only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(0, Path.of("stubs/faces"));
        }
        System.setProperty("api_url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Each test gets a new application, so the singletons made for an earlier one go. */
    @Before
    public void resetSingletons() throws Exception {
        String[] names = {"fragment.history.HistoryRepository", "fragment.detailcategory.DetailCategoryRepository",
                "fragment.categories.CategoriesRepository", "fragment.home.HomeProductRepository",
                "fragment.products.TrendProductRepository", "fragment.tag.TagRepository",
                "fragment.filter.FilterRepository", "db.Mi7Db", "ultils.DownloadUtils"};
        for (String name : names) {
            for (Field field : Class.forName("com.bratatia.miband8_watchface." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Runs the main looper for a second, so that any answer still on its way comes in. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The grid or list shown in the container, once it holds at least one row. */
    public static RecyclerView grid(MainActivity activity) {
        waitUntil(() -> {
            RecyclerView grid = activity.findViewById(R.id.container).findViewById(R.id.rcView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
        });
        return activity.findViewById(R.id.container).findViewById(R.id.rcView);
    }

    /** Every text that the view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
