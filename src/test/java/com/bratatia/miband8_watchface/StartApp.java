/*
 * Runs the app once under Robolectric and keeps its output. The test takes the activity and its
 * home grid from the Harness base class and blocks until the grid has child views. Only then does
 * it read the decor view's text and size and draw it, so both the printed text and the image show
 * the loaded home tab.
 */
package com.bratatia.miband8_watchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bratatia.miband8_watchface.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the API stand-in and the app in Robolectric, waits for the
 * home tab, prints what the screen shows and saves target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Harness {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        RecyclerView grid = grid(activity);
        // Counting attached child views rather than adapter items means rows have been laid out
        // before the screen is read or drawn.
        waitUntil(() -> grid.getChildCount() > 0);
        View root = activity.getWindow().getDecorView();
        System.out.println("API stand-in: " + System.getProperty("api_url"));
        System.out.println("Home grid: " + grid.getAdapter().getItemCount() + " items");
        System.out.println("Screen shows:\n" + texts(root));
        // The decor view needs a nonzero width and height here, which the completed layout above
        // gives it; NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
