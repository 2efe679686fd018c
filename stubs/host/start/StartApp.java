// The start example: plays the host's part and no more. It starts the web-service stand-in,
// launches SplashActivity as the launcher would, follows the activities the app starts, and for
// each screen prints its visible texts and writes target/screens/N-Name.png. With -Danswer=accept
// or -Danswer=reject it presses that button of the consent dialog. Not a test; see README.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startWebService() {
        System.setProperty("tvturk.baseUrl", WebServiceStandIn.start().baseUrl());
    }

    @Test
    public void start() throws Exception {
        String answer = System.getProperty("answer", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        int screen = 0;
        while (activity != null) {
            waitFor(activity, 3000);
            show(activity, ++screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View button = dialog == null ? null : dialog.findViewById(answer.equals("accept")
                    ? R.id.btnAdManagerShowPersonalizedAdsYes : R.id.btnAdManagerShowPersonalizedAdsNo);
            if (!answer.isEmpty() && button != null && dialog.isShowing()) {
                System.out.println("pressing: " + ((TextView) button).getText());
                button.performClick();
                waitFor(activity, 20000);
                if (activity.isFinishing()) System.out.println("(" + activity.getClass().getSimpleName() + " closed)");
            }
            intent = shadowOf(activity).getNextStartedActivity();
            // Each started activity is built fresh and the earlier one is left as it was: unlike
            // Android, nothing pauses, stops or destroys it, even after it calls finish().
            activity = intent == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
    }

    /** Idles the main looper while background work runs, until the activity moves on or time is up. */
    private static void waitFor(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !activity.isFinishing()
                && shadowOf(activity).peekNextStartedActivity() == null) {
            // The clock moves on too, so that delayed messages (Picasso's batches) are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = screen + "-" + activity.getClass().getSimpleName();
        System.out.println("== screen " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || dialog.getOwnerActivity() != null && dialog.getOwnerActivity() != activity) continue;
            View view = dialog.getWindow().getDecorView();
            System.out.println("-- dialog");
            printTexts(view);
            canvas.save();
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ")");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
