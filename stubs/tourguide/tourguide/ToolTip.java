// Stand-in for TourGuide's ToolTip: the title and description shown next to the target view.
package tourguide.tourguide;

public class ToolTip {
    String title = "";
    String description = "";

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }
}
