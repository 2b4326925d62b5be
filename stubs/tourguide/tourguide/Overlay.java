// Stand-in for TourGuide's Overlay: the tinted layer laid over the screen during a tutorial step.
package tourguide.tourguide;

public class Overlay {
    int backgroundColor = 0x88000000;

    public Overlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
