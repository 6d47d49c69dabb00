package vpn.free.proxy.secure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import vpn.free.proxy.secure.main.ActivityView;
import vpn.free.proxy.secure.model.Server;

/**
 * The start: launches the app as Android would, against the backend stand-in, prints the server list it
 * received and pinged, then prints the main screen's visible texts and draws it to target/start-screen.png,
 * then opens the drawer menu with a tap and does the same (target/drawer-menu.png). Not a test: run it with
 * -Dtest=Start (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ActivityView activity = Host.launch();
        System.out.println("== server list, from the backend stand-in ==");
        for (Server server : App.mServerList) {
            System.out.println(server.getTitle() + " " + server.getIp() + (server.getPingTime() == null ? "" : " " + server.getPingTime() + "ms"));
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== start screen ==");
        printTexts(screen);
        draw(screen, "target/start-screen.png");

        activity.findViewById(R.id.iv_drawer).performClick();
        // the drawer slides in as frames are drawn
        Host.runUntil(() -> draw(screen, null) && activity.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        System.out.println("== drawer menu ==");
        printTexts((View) activity.findViewById(R.id.ll_open_vip_access).getParent());
        draw(screen, "target/drawer-menu.png");
        Host.reset();
    }

    private static boolean draw(View screen, String file) {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        if (file != null) {
            try (FileOutputStream png = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.out.println("== drawn to " + file + " ==");
        }
        return true;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
