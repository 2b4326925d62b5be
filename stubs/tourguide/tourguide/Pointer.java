// Stand-in for TourGuide's Pointer: the marker drawn on the target view (a plain dot here).
package tourguide.tourguide;

import android.graphics.Color;

public class Pointer {
    int color = Color.WHITE;
}
