// Stand-in for MaterialShowcaseView (not served here): the settings shared by a sequence's hints.
package uk.co.deanwild.materialshowcaseview;

/** How long to wait before each hint, and the padding around its target. */
public class ShowcaseConfig {

    long delay;
    /** Kept but unused: the plain overlay draws no shape around the target. */
    int shapePadding;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setShapePadding(int shapePadding) {
        this.shapePadding = shapePadding;
    }
}
