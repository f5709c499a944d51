package com.pelvito.core;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The app's start on its host, Robolectric, with the backend stand-in: the launcher activity,
 * location granted and given (-Dlat=, -Dlon=), until the main screen shows. It prints what the
 * main screen shows and writes target/main-screen.png. An example of a run, not a test.
 *
 * mvn -B test -Dtest=Start -Dlat=41.39 -Dlon=2.17
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity main = install(Double.parseDouble(System.getProperty("lat", "41.39")),
                Double.parseDouble(System.getProperty("lon", "2.17")));
        View screen = main.getWindow().getDecorView();
        int[] images = {R.id.catImageView1, R.id.catImageView2, R.id.catImageView3, R.id.catImageView4};
        // Picasso shows the placeholder shape until the served icon has loaded (a screen without tiles has none to wait for)
        idleUntil(() -> Arrays.stream(images).mapToObj(id -> (ImageView) main.findViewById(id)).allMatch(image -> image == null || image.getDrawable() instanceof BitmapDrawable));
        // and fades it in over 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
        System.out.println("Drawer header: " + ((TextView) main.findViewById(R.id.titleMenuLeftHeader)).getText());
        RecyclerView menu = main.findViewById(R.id.RecyclerView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            System.out.println("Drawer menu: " + ((TextView) menu.getChildAt(i).findViewById(R.id.rowText)).getText());
        }
        int[] tiles = {R.id.catTitle1, R.id.catTitle2, R.id.catTitle3, R.id.catTitle4};
        for (int tile : tiles) {
            TextView title = main.findViewById(tile);
            if (title != null && title.isShown()) {
                System.out.println("Category tile: " + title.getText());
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
