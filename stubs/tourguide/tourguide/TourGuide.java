// Stand-in for TourGuide's TourGuide: shows one tutorial step over a view. playOn adds to the
// activity's decor view an overlay in the overlay colour, a pointer dot on the target and a TextView
// with the tooltip's title and description placed at the target; cleanUp removes them. The overlay
// takes no touches, so the target stays clickable.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TourGuide {

    public enum Technique {
        Click
    }

    private final Activity activity;
    private Pointer pointer;
    private ToolTip toolTip;
    private Overlay overlay;
    private FrameLayout layer;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    /**
     * How the pointer is animated; the stand-in's dot stays still, so it is not kept.
     */
    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide playOn(final View target) {
        cleanUp();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        layer = new FrameLayout(activity);
        if (overlay != null) {
            layer.setBackgroundColor(overlay.backgroundColor);
        }
        final View dot = new View(activity);
        if (pointer != null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(pointer.color);
            dot.setBackground(shape);
            layer.addView(dot, new FrameLayout.LayoutParams(40, 40));
        }
        final TextView tip = new TextView(activity);
        if (toolTip != null) {
            tip.setText(toolTip.title + "\n" + toolTip.description);
            tip.setTextColor(Color.BLACK);
            tip.setBackgroundColor(Color.WHITE);
            tip.setGravity(Gravity.CENTER);
            tip.setPadding(24, 16, 24, 16);
            layer.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        decor.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // placed once the target has been laid out
        target.post(new Runnable() {
            @Override
            public void run() {
                int[] at = new int[2];
                target.getLocationInWindow(at);
                dot.setTranslationX(at[0] + target.getWidth() / 2f - 20);
                dot.setTranslationY(at[1] + target.getHeight() / 2f - 20);
                tip.setTranslationX(at[0]);
                tip.setTranslationY(at[1] + target.getHeight());
            }
        });
        return this;
    }

    public void cleanUp() {
        if (layer != null && layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
    }
}
