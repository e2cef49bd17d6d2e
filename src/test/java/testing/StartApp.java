package testing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start command (README: bash tools/start.sh), not a test: the host's part. Starts the backend
 * stand-in, starts the manifest's launcher activity with the manifest's application, and lets the app
 * go where it goes by itself; for each screen (and dialog) shown it prints the visible texts and saves
 * a screenshot under target/screens/ (drawn for real where Robolectric's native graphics run: tools/start.sh
 * asks for them on x86_64). It clicks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private int shots;

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.grantAll();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog lastDialog = null;
        for (int screen = 0; intent != null && screen < 10; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            show(type.getSimpleName(), activity.getWindow().getDecorView());
            intent = null;
            // The app's own pace: splash timers, update check, network answers.
            for (int waited = 0; waited < 8000 && intent == null; waited += 100) {
                AppHost.idle(100);
                Thread.sleep(20);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                    lastDialog = dialog;
                    show("dialog", dialog.getWindow().getDecorView());
                }
                intent = AppHost.nextStarted();
            }
            if (intent == null && !activity.isFinishing()) {
                show(type.getSimpleName(), activity.getWindow().getDecorView());
            }
        }
    }

    private void show(String name, View root) throws Exception {
        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + file + ")" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
