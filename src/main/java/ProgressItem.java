/*
 * Shows a screen with an optional centred frame image, an optional block of wrapped text and, for
 * timed items, a 100-pixel bar whose indicator sweeps back and forth. onTick adds the passed time
 * to elapsed, moves the bar's indicator and, once elapsed passes the limit, calls Navigator.go
 * with the slot. handleKey calls it too, but only while the item is active. The dirty flag decides
 * whether paint redraws the background, image and text, while the bar is redrawn on every paint.
 */
import javax.microedition.lcdui.Graphics;

final public class ProgressItem extends Screen
{
    /**
     * Time summed from onTick calls since the last onShow or setLimit; compared with both limit
     * and startTime.
     */
    private int      elapsed    = 0;

    /**
     * While true, the next paint refills the background and redraws the image and text; paint
     * clears it, so later frames only redraw the bar.
     */
    private boolean  dirty      = true;

    private boolean  timed      = false;
    private int      maxValue   = 100;
    private int      barValue   = 0;
    /**
     * Flips sign every 4000 units of elapsed time; when 0, onTick stops moving the bar and paint
     * draws a solid fill instead of the sliding indicator.
     */
    private int      direction  = 1;
    /**
     * Value of elapsed at which the current sweep began.
     */
    private int      startTime;

    public  int      slot       = -1;      //message passed to Navigator.go
    public  boolean  active     = false;

    /**
     * -1 disables the timeout in onTick.
     */
    private int      limit      = -1;

    private int      imageId    = -1;
    private WrappedLabel  widget     = null;

    private int      color      = 0;

    /**
     * Instances come only from the static factory methods below.
     */
    private ProgressItem ()
    {
    }

    static final public ProgressItem createIcon (int imageId, int color)
    {
        ProgressItem result = new ProgressItem();

        result.imageId = imageId;
        result.color = color;
        return result;
    }

    /**
     * Timed bar with the default background colour 0.
     */
    static final public ProgressItem createTimerBar (int imageId)
    {
        ProgressItem result = new ProgressItem();

        result.imageId = imageId;
        result.timed = true;
        return result;
    }

    static final public ProgressItem createTimedIcon (int imageId, int color)
    {
        ProgressItem result = new ProgressItem();

        result.imageId = imageId;
        result.timed = true;
        result.color = color;
        return result;
    }

    final public void setColor (int color) {
        this.color = color;
        dirty = true;
    }

    /**
     * Resets elapsed so the new limit counts from this call.
     */
    final public void setLimit (int limit) {
        elapsed = 0;
        startTime = elapsed;
        this.limit = limit;
    }

    final public void onShow () {
        elapsed = 0;
        startTime = elapsed;
        dirty = true;
    }

    final public void handleKey (int keyCode) {
        if (slot != -1 && active)
            Navigator.go(slot, this);
    }

    /**
     * Example with maxValue 100: 1000 units into a sweep gives barValue 25, or 75 when direction
     * is -1. At 4000 the sweep restarts and direction flips, so the value continues from the same
     * end (100 becomes 100 - 0) without a jump.
     */
    final public void onTick (int time) {
        elapsed += time;
        if (slot != -1 && limit != -1 && elapsed > limit)
            Navigator.go(slot, this);

        //update
        if (timed && direction != 0) {
            //reverse direction
            if (elapsed - startTime >=  4000) {
                startTime = elapsed;
                direction = -direction;
            }

            //calculate value
            barValue = maxValue * (elapsed - startTime) / 4000;
            if (direction < 0)
                barValue = maxValue - barValue;
        }


        try {
            // Blocks the calling thread 100 ms on each tick, which paces the caller's loop; an
            // interrupt just ends the wait early.
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * h starts at -4 because each part adds its own trailing 4-pixel gap; an image 40 high plus a
     * bar gives -4 + 44 + 12 = 52, so the block starts at (screenHeight - 52) / 2.
     */
    final public void paint (Graphics g)
    {
        //----------------------------------------- measure context dimensions
        int h = -4;
        if (imageId != -1)
            h += ResourceLoader.getFrameValue(imageId, 3) + 4;
        if (widget != null)
            h += widget.totalHeight + 4;
        if (timed) h += 12;
        int offsetY = ((Screen.screenHeight - h) >> 1);

        //----------------------------------------- cleanup background
        if (dirty) {
            g.setColor(color);
            // The clip and fill cover twice the screen size in each direction.
            g.setClip(0, 0, screenWidth << 1, screenHeight << 1);
            g.fillRect(0, 0, screenWidth << 1, screenHeight << 1);
        }

        //----------------------------------------- context
        if (imageId != -1) {
            //draw frame
            if (dirty) {
                int frameWidth = ResourceLoader.getFrameValue(imageId, 2);
                int offsetX = ResourceLoader.getFrameValue(imageId, 4);
                int offsetY2 = ResourceLoader.getFrameValue(imageId, 5);
                // drawFrame subtracts the anchor offsets (keys 4 and 5), so adding them here
                // places the frame's top-left corner at the centred x and offsetY.
                ResourceLoader.drawFrame(offsetX + ((screenWidth - frameWidth) >> 1), offsetY + offsetY2, imageId, g);
            }

            offsetY += ResourceLoader.getFrameValue(imageId, 3) + 4;
        }
        if (widget != null) {
            if (dirty) {
                g.setColor(13421772);
                widget.drawLines(g, 0, offsetY);
            }

            offsetY += widget.totalHeight + 4;
        }

        //----------------------------------------- progress bar
        if (timed) {
            int barW = 100;
            int barX = (Screen.screenWidth >> 1) - (barW >> 1);
            // 8-bit fixed point: barValue 50 of 100 gives (12800 / 100) = 128, times 100 is 12800,
            // >> 8 gives 50 pixels.
            int percent = ((barValue << 8) / maxValue) * barW >> 8;
            int indicatorW = (percent - 4);

            g.setClip(barX, offsetY, barW, 8);
            g.setColor(12303291);
            g.drawRect(barX, offsetY, barW - 1, 7);
            g.setColor(0);
            g.fillRect(barX + 1, offsetY + 1, barW - 2, 6);

            g.setClip(barX + 2, offsetY, barW - 4, 8);
            g.setColor(12303291);
            if (direction != 0)
                g.fillRect(barX + (0 - 4) + indicatorW, offsetY + 2, 8, 4);
            else
                g.fillRect(barX + 2, offsetY + 2, indicatorW, 4);
        }

        dirty = false;
    }
}
