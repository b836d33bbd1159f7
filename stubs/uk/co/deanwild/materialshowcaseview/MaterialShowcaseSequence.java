// Stand-in for MaterialShowcaseView (not served here): hints shown one after another, once per showcase id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of hints, each its text and a dismiss button in an overlay over the activity's
 * content, placed below its target (or above it when there is more room above). Each hint
 * comes after the configured delay; dismissing one brings the next. A sequence whose id has been
 * shown once (kept in SharedPreferences) shows nothing again.
 */
public class MaterialShowcaseSequence {

    private static final String PREFS = "material_showcase_sequences";

    private final Activity activity;
    private final String showcaseId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Item> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String showcaseId) {
        this.activity = activity;
        this.showcaseId = showcaseId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        items.add(new Item(target, content, dismissText));
        return this;
    }

    public void start() {
        if (!prefs().getBoolean(showcaseId, false)) {
            showLater(0);
        }
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    private void showLater(final int index) {
        if (index >= items.size()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(index);
            }
        }, config.delay);
    }

    private void show(final int index) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (index == 0) {
            prefs().edit().putBoolean(showcaseId, true).apply();
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Unlike the library, which highlights the target with a shape cut out of the dimmed
        // layer, this overlay dims the whole content, target included, so the config's shape
        // padding changes nothing.
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xB3000000);
        overlay.setClickable(true);

        Item item = items.get(index);
        LinearLayout hint = new LinearLayout(activity);
        hint.setOrientation(LinearLayout.VERTICAL);
        hint.setPadding(48, 24, 48, 24);
        TextView text = new TextView(activity);
        text.setText(item.content);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        hint.addView(text);
        Button dismiss = new Button(activity);
        dismiss.setText(item.dismissText);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(overlay);
                showLater(index + 1);
            }
        });
        hint.addView(dismiss);

        // The target's bounds relative to the content view.
        int[] at = new int[2];
        int[] origin = new int[2];
        item.target.getLocationInWindow(at);
        content.getLocationInWindow(origin);
        int top = at[1] - origin[1];
        int bottom = top + item.target.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (content.getHeight() - bottom >= top) {
            params.gravity = Gravity.TOP;
            params.topMargin = Math.max(bottom, 0);
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = Math.max(content.getHeight() - top, 0);
        }
        overlay.addView(hint, params);
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static final class Item {
        final View target;
        final String content;
        final String dismissText;

        Item(View target, String content, String dismissText) {
            this.target = target;
            this.content = content;
            this.dismissText = dismissText;
        }
    }
}
