package ue.ykx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The start command: starts the backend stand-in where the app looks for its server, launches
 * StartActivity as a launcher would, lets the app run what it runs by itself, and prints the
 * screen it reaches (its activity and visible texts). Run with {@code mvn -Dtest=StartExample test}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** Simulated time the app gets without starting another screen before it counts as settled. */
    private static final Duration SETTLE = Duration.ofSeconds(5);
    private static final Duration STEP = Duration.ofMillis(100);

    @Test
    public void start() throws Exception {
        Backend.start(Backend.DEFAULT_PORT);
        try {
            Activity reached = launch(StartActivity.class);
            System.out.println("Reached: " + reached.getClass().getName());
            for (String text : visibleTexts(reached.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            Backend.stop();
        }
    }

    /**
     * Launches the activity as the launcher does, then runs the main looper (and lets background
     * tasks finish) and opens every activity the app starts, until no new one is started for
     * {@link #SETTLE}. Returns the last opened activity that is not finishing.
     */
    static Activity launch(Class<? extends Activity> launcher) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher);
        List<Activity> opened = new ArrayList<>();
        opened.add(Robolectric.buildActivity(launcher, intent).setup().get());
        long quiet = 0;
        while (quiet < SETTLE.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Thread.sleep(10);
            // The shadow hands back the latest started intent first: open them in start order.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            if (started.isEmpty()) {
                quiet += STEP.toMillis();
                continue;
            }
            quiet = 0;
            for (Intent next : started) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                opened.add(Robolectric.buildActivity(cls, next).setup().get());
            }
        }
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).isFinishing()) {
                return opened.get(i);
            }
        }
        return opened.get(opened.size() - 1);
    }

    /** The texts of the shown text views (an empty input shows its hint), in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (TextUtils.isEmpty(text) && view instanceof EditText && !TextUtils.isEmpty(textView.getHint())) {
                text = "[" + textView.getHint() + "]";
            }
            if (!TextUtils.isEmpty(text)) {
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
}
