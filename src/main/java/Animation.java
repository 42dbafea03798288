/*
 * Plays scripted cutscenes on a Screen, one internal scene at a time. The constructor maps the
 * requested scene number to an internal index through sceneIds and loads that scene's resources.
 * onShow resets playback and calls the matching loader, which fills actors with Track objects and
 * sets the caption string ids and a cue list of frame and event pairs. onTick counts a frame every
 * 50 ms, fires the cue due at that frame (caption toggles, rain and smoke puffs), updates every
 * Track with the frame number, and calls advanceScene once sceneTime passes the scene's entry in
 * sceneDurations. advanceScene either chains to the next internal scene by calling onShow again or
 * releases resources and returns to the parent screen. paint draws the actors in list order inside
 * the top panel, then the caption bar below it, then the effects.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Animation extends Screen
{
    /**
     * Height of the small proportional font, which sets the size of one caption line. This
     * declaration must stay above panelHeights: static initializers run in textual order, and the
     * panel heights are computed from it.
     */
    private final static int fontHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
    /**
     * Height in pixels of the animation area at the top of the screen, taken from panelHeights in
     * onShow. paint clears and draws actors inside it, and the caption bar starts at this y.
     */
    private int panelHeight;
    /**
     * Height of the caption bar below the panel, set in onShow as screenHeight minus panelHeight.
     * This equals the font-line multiple used in panelHeights, for example 5 lines for scene 0.
     */
    private int barHeight;
    /**
     * Screen x that a Track x of zero maps to. paint adds getX()/10, so Track x values count
     * tenths of a pixel from the horizontal centre. On a 240-wide screen, getX() of -935 lands at
     * 120 + (-93) = 27, because Java division truncates toward zero.
     */
    private final static int offsetX = screenWidth / 2;
    /**
     * Screen y that a Track y of zero maps to. onShow sets it to half the panel height, so the
     * vertical origin is the middle of the animation area rather than the middle of the whole
     * screen.
     */
    private int offsetY;
    /**
     * Resource item ids, one row per internal scene index. The constructor loads a row and the
     * ending path of advanceScene releases one. The 27 rows line up with the 27 entries of
     * sceneDurations and panelHeights. Rows 1, 2, 5 and 16 are empty; those are the scenes reached
     * only by chaining.
     */
    private final static int[][] sceneResources = {
                                                {11, 12, 13, 14},
                                                {},
                                                {},
                                                {15, 17},
                                                {16, 14, 15, 17},
                                                {},
                                                {18},
                                                {19, 12},
                                                {14},
                                                {14},
                                                {12, 20, 15},
                                                {15, 20, 16},
                                                {21, 16, 14},
                                                {20},
                                                {21},
                                                {21, 14},
                                                {},
                                                {21, 14},
                                                {17, 14, 15, 21},
                                                {13, 21},
                                                {16, 21},
                                                {11, 15, 21},
                                                {11, 20, 21, 16},
                                                {11, 15, 16, 20},
                                                {16, 21, 15},
                                                {14},
                                                {14},
                                                };
    /**
     * Playing time of each internal scene in milliseconds. onTick ends or chains the scene once
     * sceneTime exceeds this value. Dividing by 50 gives the approximate frame count: scene 0's
     * 15000 is about 300 frames, which leaves room for its last cue at frame 285.
     */
    private final static long[] sceneDurations = {
                                                    15000,
                                                    9000,
                                                    8500,
                                                    28000,
                                                    38000,
                                                    24000,
                                                    22000,
                                                    15000,
                                                    26000,
                                                    5000,
                                                    29000,
                                                    23000,
                                                    3600,
                                                    11000,
                                                    14000,
                                                    33000,
                                                    15500,
                                                    6000,
                                                    12000,
                                                    10500,
                                                    6000,
                                                    10000,
                                                    10000,
                                                    11000,
                                                    12000,
                                                    7000,
                                                    7000,
                                                    };
    /**
     * Panel height per internal scene, written as the screen height minus a whole number of
     * caption lines; the remainder becomes barHeight. With a 320-pixel screen and a 15-pixel font,
     * scene 3 gets a 200-pixel panel and a 120-pixel bar, and offsetY becomes 100.
     */
    private final static int[] panelHeights = {
                                                    screenHeight-5*fontHeight,
                                                    screenHeight-2*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-8*fontHeight,
                                                    screenHeight-5*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-6*fontHeight,
                                                    screenHeight-5*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-3*fontHeight,
                                                    screenHeight-5*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-3*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-3*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-5*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-3*fontHeight,
                                                    screenHeight-5*fontHeight,
                                                    screenHeight-5*fontHeight,
                                                    screenHeight-6*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    screenHeight-4*fontHeight,
                                                    };
    /**
     * Maps the constructor's scene number to an internal scene index. An entry of -1 has no
     * internal scene: the constructor would then index sceneResources with -1 and throw
     * ArrayIndexOutOfBoundsException. Internal indices 1, 2, 5 and 16 do not appear here and are
     * reached only through advanceScene.
     */
    private final static int[] sceneIds = {
                                                    0,
                                                    -1,
                                                    8,
                                                    9,
                                                    10,
                                                    11,
                                                    13,
                                                    24,
                                                    12,
                                                    14,
                                                    15,
                                                    18,
                                                    17,
                                                    19,
                                                    20,
                                                    21,
                                                    -1,
                                                    22,
                                                    -1,
                                                    23,
                                                    -1,
                                                    26,
                                                    25,
                                                    3,
                                                    4,
                                                    6,
                                                    7,
                                                };
    /**
     * Seeded from the game clock in the constructor. It drives the spawn positions, speeds and
     * frame choices of rain drops and smoke puffs.
     */
    private Random random;
    /**
     * True from onShow until advanceScene clears it. While it is false, paint returns without
     * drawing.
     */
    private boolean running;
    private boolean rainActive = false;
    /**
     * Position in screen pixels of each of the 70 rain drops. updateRain loops to a fixed 70 while
     * drawRain uses dropX.length, so all four drop arrays must keep that length.
     */
    private int[] dropX = new int[70];
    private int[] dropY = new int[70];
    /**
     * Pixels a drop falls per rain step, always 12 to 20. drawRain also derives the drop's streak
     * length from this value.
     */
    private int[] dropSpeed = new int[70];
    /**
     * Remaining rain steps for a drop. A positive value means the drop is falling and is drawn.
     * Zero or below counts down a pause, and the drop respawns once the value reaches -21.
     */
    private int[] dropLife = new int[70];
    /**
     * Milliseconds gathered toward the next 100 ms rain step. Only 100 is subtracted per step, so
     * one long tick gives at most one step and carries the surplus forward.
     */
    private long rainTimer;
    /**
     * Rain spawn box in screen pixels: x runs from rainOriginX to rainOriginX+rainSpanX-1, and y
     * likewise. A drop dies once its next step would pass rainOriginY+rainSpanY. The spans are
     * used as modulo divisors, so they must stay above zero.
     */
    private int rainOriginX = 0;
    private int rainOriginY = 0;
    private int rainSpanX = screenWidth;
    private int rainSpanY = 150;
    private int rainLayer = -1;   //actor index before which the rain is drawn, -1 draws it on top
    /**
     * Horizontal pixels a drop moves per rain step. drawRain also uses it, scaled by a tenth of
     * the streak length, as the lean of the drawn line; negative values move and lean left.
     */
    private int rainSlant = 4;          
    /**
     * Four frame ids a smoke puff can show. puffFrame holds an index from 0 to 3 into this table.
     */
    private static final int[] smokeFrames = {168, 169, 170, 171};
    /**
     * State for 15 smoke particles, allocated fresh by startPuffs. Positions and velocities are in
     * tenths of a pixel, because drawPuffs divides by ten. These arrays are read only while
     * puffActive is true, and only startPuffs sets that flag.
     */
    private int[] puffX, puffY, puffVelX, puffVelY, puffLife, puffFrame;
    private int puffTimer;
    private boolean puffActive = false;
    /**
     * Spawn point of every puff, in tenths of a pixel of absolute screen position; unlike actors,
     * it is not offset by offsetX or offsetY. Loaders that cue puffs set it before the start cue;
     * 1100, 1200 becomes pixel 110, 120.
     */
    private int puffSpawnX;
    private int puffSpawnY;
    /**
     * Lower bound of a new puff's velocity on each axis. Each puff adds 0 to 19, so -40 gives -40
     * to -21 tenths of a pixel per step.
     */
    private int puffVelMinX;
    private int puffVelMinY;
    /**
     * Internal scene index. It selects the row in every per-scene table and the loader that onShow
     * calls; advanceScene changes it when chaining.
     */
    private int sceneIndex;
    private Screen parent;
    /**
     * Milliseconds since the current scene's onShow, compared with sceneDurations after each
     * frame.
     */
    private long sceneTime;
    /**
     * Animation frame counter, reset to 0 in onShow and advanced once per 50 ms. Both the cue
     * times and Track.update are keyed to it.
     */
    private int frame;
    /**
     * Milliseconds not yet turned into frames. onTick spends it in 50 ms slices and keeps the
     * remainder.
     */
    private int frameAccum;
    /**
     * Tracks of the current scene in drawing order: paint draws index 0 first, so later entries
     * cover earlier ones. onShow replaces this Vector before each loader runs.
     */
    private Vector actors = new Vector();
    /**
     * String ids of the scene's captions, in the order the show cues use them. onShow does not
     * reset this field, but a scene without captions never reads it, because captionShown stays
     * false.
     */
    private int[] captionIds;
    /**
     * Index into captionIds of the caption last shown. onShow starts it at -1, so the first show
     * cue moves it to 0.
     */
    private int captionIndex;
    private boolean captionShown;
    /**
     * Event codes: 0 does nothing, 1 toggles the caption, 2 and 3 start and stop puffs, 4 and 5
     * start and stop rain. The initial frame -1 never equals a frame number, so nothing fires
     * until a loader replaces the list. Cue frames must rise strictly, because a cue fires only on
     * an exact frame match.
     */
    private int[][] cues = {{-1, -1}};//each cue is {frame, event}
    /**
     * Position of the next cue to check; only that one cue is compared each frame.
     */
    private int cueIndex;
    
    /**
     * Resolves the internal scene and loads its resource items, but starts no playback; that
     * begins when onShow runs. The scene argument must select a sceneIds entry other than -1.
     */
    public Animation(int scene, Screen parentScreen)
    {
        sceneIndex = sceneIds[scene];
        running = false;
        parent = parentScreen;
        random = new Random(GameCanvas.currentTime());
        // Loads each item listed for the scene. advanceScene releases the list belonging to
        // whatever index it holds when the cutscene ends.
        for (int i=0; i<sceneResources[sceneIndex].length; i++) ResourceLoader.loadItem(sceneResources[sceneIndex][i]);
    }

    private void advanceScene()//reloads next chapter if proper, otherwise ends cutscene
    {
        // Cleared first, so paint skips drawing while the scene changes. On the chaining path
        // onShow sets it true again; on the ending path it stays false.
        running = false;
        switch (sceneIndex)
        {
            // Chains run 0 to 1 to 2 and 4 to 5, and 15 to 16. onShow is called in place and
            // rebuilds actors, cues and timers, so pressing a skip key in scene 0 moves to scene 1
            // rather than leaving.
            case 0:
                sceneIndex = 1;
                onShow();
                return;
            case 1:
                sceneIndex = 2;
                onShow();
                return;
            case 4:
                sceneIndex = 5;
                onShow();
                return;
            case 15:
                sceneIndex = 16;
                onShow();
                return;
            default:
                // Ending path: releases the items listed for the current index, which for a chain
                // is its last scene, then hands control back to the parent screen.
                for (int i=0; i<sceneResources[sceneIndex].length; i++) ResourceLoader.releaseItem(sceneResources[sceneIndex][i]);
                //clear cut-scene
                Navigator.show(parent);
                GameCanvas.mode = 1;
                Navigator.go(57, this);
                return;
        }
    }
    
    /**
     * Scatters all 70 drops over the spawn box with speeds from 12 to 20. Each drop gets its own
     * starting life, so the rain builds up gradually instead of all drops falling together.
     */
    private void startRain()
    {
        int i;
        for (i=0; i<dropX.length; i++)
        {
            dropX[i] = Math.abs(random.nextInt())%rainSpanX+rainOriginX;
            dropY[i] = Math.abs(random.nextInt())%rainSpanY+rainOriginY;
            dropSpeed[i] = Math.abs(random.nextInt())%9+12;
            // Drop i starts with life i-23. Drops 0 to 23 begin hidden and drops 24 to 69 fall for
            // 1 to 46 steps. Drop 0 (life -23) respawns on the first update, while drop 23 (life
            // 0) needs 21 updates to reach -21.
            dropLife[i] = i-23;
        }
        // Reset so the first rain step comes a full 100 ms after the start cue, not early from
        // time left over in an earlier run.
        rainTimer = 0;
        rainActive = true;
    }

    /**
     * Only hides and freezes the drops. Their arrays keep their state until the next startRain
     * scatters them again.
     */
    private void stopRain()
    {
        rainActive = false;
    }
    
    /**
     * Allocates 15 new puffs, all at the spawn point and all alive at once, so the effect opens
     * with a burst; updatePuffs handles later respawns. Velocity on each axis is the minimum plus
     * 0 to 19, and the frame index is 0 to 3.
     */
    private void startPuffs()
    {
        puffActive = true;
        puffTimer = 0;
        int i;
        puffX = new int[15];
        puffY = new int[15];
        puffVelX = new int[15];
        puffVelY = new int[15];
        puffLife = new int[15];
        puffFrame = new int[15];
        for (i=0; i<15; i++)
        {
            puffX[i] = puffSpawnX;
            puffY[i] = puffSpawnY;
            puffVelX[i] = puffVelMinX+Math.abs(random.nextInt())%20;
            puffVelY[i] = puffVelMinY+Math.abs(random.nextInt())%20;
            puffFrame[i] = Math.abs(random.nextInt())%4;
            // random.nextInt() % 4 keeps the sign of the random number, so the starting life
            // ranges from 7 to 13 steps, not just 10 to 13.
            puffLife[i] = 10+random.nextInt()%4;
        }
    }

    /**
     * Stops updating and drawing the puffs. The arrays stay allocated until the next startPuffs
     * replaces them.
     */
    private void stopPuffs()
    {
        puffActive = false;
    }

    /**
     * Paints the caption bar under the panel. It always clears the bar to black first, so passing
     * null just blanks it. Otherwise it draws the text in light grey through a WrappedLabel built
     * with the screen width, starting at the bar's top edge.
     */
    private final void drawMessage(String what, Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, panelHeight, screenWidth, barHeight);
        if (what == null) return;
        g.setColor(0xCCCCCC);
        WrappedLabel line = new WrappedLabel(what, screenWidth, 2);
        line.drawLines(g, 0, panelHeight);
    }

    /**
     * Draws each live drop as a dark grey streak starting at its position. Drops with a life of
     * zero or below are skipped, which hides both paused and not-yet-started drops.
     */
    private final void drawRain(Graphics g)
    {
        int drop, length;
        g.setColor(0x222222);
        for (drop=0; drop<dropX.length; drop++)
            if (dropLife[drop] > 0)
            {
                length = dropSpeed[drop]-7;
                g.drawLine(dropX[drop], dropY[drop], dropX[drop]+length*rainSlant/10, dropY[drop]+length);
            }
    }

    private final void drawPuffs(Graphics g)//draws puffs of smoke
    {
        int puff;
        for (puff=0; puff<15; puff++)
        {
            // Only live puffs are drawn. Positions are divided by ten and are not offset from the
            // panel centre, so a puff at 1100, 1200 appears at pixel 110, 120 of the screen.
            if (puffLife[puff] > 0) ResourceLoader.drawFrame(puffX[puff]/10, puffY[puff]/10, smokeFrames[puffFrame[puff]], g);
        }
    }

    /**
     * Builds internal scene 0: eleven tracks, three captions, and a cue list that starts rain at
     * frame 0 and then alternates showing and hiding the caption.
     */
    private void loadIntroScene()
    {
        rainOriginX = 0;
        rainSpanX = screenWidth;
        rainOriginY = 0;
        // The rain covers the full width and stops at the panel's bottom edge. This reads
        // panelHeight, so it relies on onShow setting that field before calling the loader.
        // rainLayer is not set here and keeps its value, -1 for a new object, which draws the rain
        // over every actor.
        rainSpanY = panelHeight;
        Track tbg = new Track(this, 0, -370, true, 153);
        Track cloudy = new Track(this, 0, 300, false, 147);
        cloudy.addFlagKeyframe(40, true);
        cloudy.addFlagKeyframe(150, false);
        Track castleA = new Track(this, 830, -130, true, 149);
        castleA.addSteps(830, -130, 845, -130, 0, 22, 11);
        Track castleB = new Track(this, 830, -130, true, 148);
        castleB.addSteps(830, -130, 865, -130, 0, 22, 11);
        Track leaves = new Track(this, 1200, 400, true, 155);
        leaves.addKeyframe(40, 70, 350, 330);
        leaves.addKeyframe(70, 105, -600, 450);
        leaves.addFlagKeyframe(150, false);
        Track tgirlA = new Track(this, -935, -150, 160, 34, 0, false);
        tgirlA.addFlagKeyframe(40, true);
        tgirlA.addKeyframe(40, 70, -935, -200);
        tgirlA.addKeyframe(70, 105, -935, -110);
        tgirlA.addFlagKeyframe(150, false);
        Track mytakA = new Track(this, -830, -36, 160, 68, 0, false);
        mytakA.addFlagKeyframe(40, true);
        mytakA.addKeyframe(40, 75, -1840, -36);
        mytakA.addKeyframe(75, 105, -2530, -36);
        mytakA.addFlagKeyframe(150, false);
        Track tmytakB = new Track(this, 820, -36, 160, 68, 0, false);
        tmytakB.addFlagKeyframe(65, true);
        tmytakB.addKeyframe(65, 105, -270, -36);
        tmytakB.addFlagKeyframe(150, false);
        Track palgaurdA = new Track(this, -655, 530, 160, 34, 0, true);
        palgaurdA.addKeyframe(80, 92, -655, 680);
        Track shieldwall = new Track(this, 1500, 450, true, 152);
        shieldwall.addKeyframe(65, 95, 600, 525);
        shieldwall.addKeyframe(95, 105, 300, 550);
        Track spikewall = new Track(this, 1500, 450, true, 151);
        spikewall.addKeyframe(65, 95, 600, 525);
        spikewall.addKeyframe(95, 105, 300, 550);
        spikewall.addFlagKeyframe(150, false);
        //assign actors to be drawn
        actors.addElement(cloudy);
        actors.addElement(tgirlA);
        actors.addElement(mytakA);
        actors.addElement(tmytakB);
        actors.addElement(palgaurdA);
        actors.addElement(tbg);
        actors.addElement(castleA);
        actors.addElement(castleB);
        actors.addElement(leaves);
        actors.addElement(shieldwall);
        actors.addElement(spikewall);
        // Toggles at 5, 45, 55, 155, 160 and 285 show caption 131 from 5 to 45, caption 132 from
        // 55 to 155 and caption 133 from 160 to 285. Three shows match three ids, and one more
        // show would index past the array. About 300 frames of duration leaves the last hide in
        // time.
        captionIds = new int[3];
        captionIds[0] = 131;
        captionIds[1] = 132;
        captionIds[2] = 133;
        //define cues
        cues = new int[][]{{ 0, 4}, { 5, 1}, {45, 1}, {55, 1}, {155, 1}, {160, 1}, {285, 1}};
    }

    /**
     * Internal scene 1, reached only by chaining from scene 0. The rain is confined to a 50 by 130
     * pixel box starting at 65, 30, and it leans and drifts left.
     */
    private void loadScene1()
    {
        rainOriginX = 65;
        rainSpanX = 50;
        rainOriginY = 30;
        rainSpanY = 130;
        // The rain is drawn just before actor 3, cannonA. It appears over cloudy and the two
        // castle tracks and under every actor added after them.
        rainLayer = 3;
        rainSlant = -3;
        Track cloudy = new Track(this, -60, -450, true, 154);
        Track castleA = new Track(this, 100, -300, true, 149);
        castleA.addSteps(100, -300, 115, -300, 0, 22, 20);
        Track castleB = new Track(this, 100, -300, true, 148);
        castleB.addSteps(100, -300, 135, -300, 0, 22, 20);
        Track cannonA = new Track(this, -480, -540, 7, 130, 0x555555, true);
        Track cannonB = new Track(this, -375, -540, 2, 130, 0x555555, true);
        Track bullethole = new Track(this, -420, 870, true, 159);
        Track wall = new Track(this, -410, -500, true, 158);
        Track cannonballs = new Track(this, -310, 720, 50, 4, 0x555555, true);
        Track smoke2 = new Track(this, 0, 0, true, 156);
        smoke2.addKeyframe(25, 60, -65, 150);
        Track smoke = new Track(this, 0, 0, true, 157);
        smoke.addKeyframe(25, 60, -65, 150);
        Track aDefA = new Track(this, -860, -680, 80, 144, 0, true);
        aDefA.addKeyframe(  5, 37, -1085, -680);
        aDefA.addKeyframe( 37, 47, -1300, -680);
        Track aDefB = new Track(this, -160, -680, 60, 140, 0, true);
        aDefB.addKeyframe(  5, 37,    65, -680);
        aDefB.addKeyframe( 37, 47,   300, -680);
        Track aDefs = new Track(this, -310, 720, 50, 4, 0, true);
        aDefs.addKeyframe(  5, 37, -310, 740);
        aDefs.addKeyframe( 37, 47, -310, 760);
        actors.addElement(cloudy);
        actors.addElement(castleA);
        actors.addElement(castleB);
        actors.addElement(cannonA);
        actors.addElement(cannonB);
        actors.addElement(bullethole);
        actors.addElement(wall);
        actors.addElement(cannonballs);
        actors.addElement(smoke);
        actors.addElement(smoke2);
        actors.addElement(aDefA);
        actors.addElement(aDefB);
        actors.addElement(aDefs);
        captionIds = new int[1];
        captionIds[0] = 134;
        // Rain starts at frame 30, and the only caption shows from 75 to 135. No cue stops the
        // rain; onShow switches it off when the chain moves on to scene 2.
        cues = new int[][]{{30, 4}, {75, 1}, {135, 1}};
    }

    /**
     * Internal scene 2, the end of the chain from scene 0. Both tracks get the same keyframe, and
     * t1 is added first so t0 draws over it. The caption shows from frame 45 to 165 of about 170
     * frames.
     */
    private void loadScene2()
    {
        Track t0 = new Track(this, 400, 0, true, 161);
        t0.addKeyframe(5, 40, 200, 30);
        Track t1 = new Track(this, 400, 0, true, 162);
        t1.addKeyframe(5, 40, 200, 30);
        actors.addElement(t1);
        actors.addElement(t0);
        captionIds = new int[1];
        captionIds[0] = 135;
        cues = new int[][]{{45, 1}, {165, 1}};
    }

    /**
     * Only t3, t5 and t6 receive keyframes. t3 alternates short moves with addSteps runs for
     * almost the whole 28000 ms, which is about 560 frames.
     */
    private void loadScene3()
    {
        Track t0 = new Track(this, -140, -220, true, 174);
        Track t1 = new Track(this, -50, 500, true, 173);
        Track t2 = new Track(this, -50, 500, true, 172);
        Track t3 = new Track(this, -230, 70, true, 193);
        t3.addKeyframe(5, 10, -230, 85);
        // Each addSteps call here starts on the frame where the keyframe before it ends (10, 65,
        // 145, 235, 335 and 445), and its first point equals that keyframe's target. This makes
        // each step run begin where the previous move stopped.
        t3.addSteps(-230, 85, -217, 85, 10, 4, 9);
        t3.addKeyframe(46, 51, -230, 70);
        t3.addKeyframe(60, 65, -230, 85);
        t3.addSteps(-230, 85, -217, 85, 65, 4, 8);
        t3.addKeyframe(97, 102, -230, 70);
        t3.addKeyframe(105, 109, -230, 30);
        t3.addKeyframe(140, 145, -230, 40);
        t3.addSteps(-230, 40, -217, 40, 145, 4, 10);
        t3.addKeyframe(185, 190, -230, 30);
        t3.addKeyframe(230, 235, -230, 40);
        t3.addSteps(-230, 40, -217, 40, 235, 4, 11);
        t3.addKeyframe(279, 284, -230, 30);
        t3.addKeyframe(330, 335, -230, 40);
        t3.addSteps(-230, 40, -217, 40, 335, 4, 14);
        t3.addKeyframe(391, 396, -230, 30);
        t3.addKeyframe(440, 445, -230, 40);
        t3.addSteps(-230, 40, -217, 40, 445, 4, 10);
        t3.addKeyframe(485, 490, -230, 30);
        Track t4 = new Track(this, -230, 10, true, 192);
        Track t5 = new Track(this, 1400, 250, true, 175);
        t5.addKeyframe(55, 90, 700, 150);
        Track t6 = new Track(this, 1400, 250, true, 176);
        t6.addKeyframe(55, 90, 700, 150);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t4);
        actors.addElement(t3);
        actors.addElement(t2);
        actors.addElement(t6);
        actors.addElement(t5);
        captionIds = new int[4];
        captionIds[0] = 174;
        captionIds[1] = 175;
        captionIds[2] = 176;
        captionIds[3] = 177;
        // Eight toggles show captions 174 to 177 in turn: 70 to 180, 190 to 335, 340 to 410, and
        // 420 to 555.
        cues = new int[][]{{70, 1}, {180, 1}, {190, 1}, {335, 1}, {340, 1}, {410, 1}, {420, 1}, {555, 1}};
    }

    /**
     * Internal scene 4, which chains to scene 5. From frame 80 to 690, t0 always carries the
     * opposite flag value to t2 and t3 at the same frames.
     */
    private void loadScene4()
    {
        Track t0 = new Track(this, -60, 0, true, 177);
        t0.addFlagKeyframe(80, false);
        t0.addFlagKeyframe(160, true);
        t0.addFlagKeyframe(250, false);
        t0.addFlagKeyframe(370, true);
        t0.addFlagKeyframe(510, false);
        t0.addFlagKeyframe(620, true);
        t0.addFlagKeyframe(690, false);
        // t1's flag is set true and then false three frames later, at 70, 190, 380, 450 and 640.
        Track t1 = new Track(this, -60, 0, false, 179);
        t1.addFlagKeyframe(70, true);
        t1.addFlagKeyframe(73, false);
        t1.addFlagKeyframe(190, true);
        t1.addFlagKeyframe(193, false);
        t1.addFlagKeyframe(380, true);
        t1.addFlagKeyframe(383, false);
        t1.addFlagKeyframe(450, true);
        t1.addFlagKeyframe(453, false);
        t1.addFlagKeyframe(640, true);
        t1.addFlagKeyframe(643, false);
        Track t2 = new Track(this, 60, 200, false, 162);
        t2.addFlagKeyframe(80, true);
        t2.addFlagKeyframe(160, false);
        t2.addFlagKeyframe(250, true);
        t2.addFlagKeyframe(370, false);
        t2.addFlagKeyframe(510, true);
        t2.addFlagKeyframe(620, false);
        t2.addFlagKeyframe(690, true);
        t2.addFlagKeyframe(760, false);
        Track t3 = new Track(this, 60, 200, false, 161);
        t3.addFlagKeyframe(80, true);
        t3.addFlagKeyframe(160, false);
        t3.addFlagKeyframe(250, true);
        t3.addFlagKeyframe(370, false);
        t3.addFlagKeyframe(510, true);
        t3.addFlagKeyframe(620, false);
        t3.addFlagKeyframe(690, true);
        t3.addFlagKeyframe(760, false);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t3);
        captionIds = new int[7];
        captionIds[0] = 178;
        captionIds[1] = 179;
        captionIds[2] = 180;
        captionIds[3] = 181;
        captionIds[4] = 182;
        captionIds[5] = 183;
        captionIds[6] = 184;
        // Fourteen toggles show seven captions. Each one opens on a frame where t0 and t2/t3 swap
        // flags: 80, 160, 250, 370, 510, 620 and 690. The last hide cue is at frame 760, right at
        // the end of the 38000 ms duration.
        cues = new int[][]{{80, 1}, {140, 1}, {160, 1}, {240, 1}, {250, 1}, {365, 1}, {370, 1}, {500, 1}, {510, 1},
                {610, 1}, {620, 1}, {670, 1}, {690, 1}, {760, 1}};
    }

    /**
     * Internal scene 5, reached only from scene 4. Most tracks share flag keyframes at 140 and 220
     * with the opposite value to t5. Over frames 430 to 520, t0, t1, t2 and t4 all shift by -1200
     * in x together.
     */
    private void loadScene5()
    {
        Track t0 = new Track(this, -9, -300, true, 174);
        t0.addFlagKeyframe(140, false);
        t0.addFlagKeyframe(220, true);
        t0.addKeyframe(430, 520, -1209, -300);
        Track t1 = new Track(this, -9, 550, true, 173);
        t1.addFlagKeyframe(140, false);
        t1.addFlagKeyframe(220, true);
        t1.addKeyframe(430, 520, -1209, 550);
        Track t2 = new Track(this, -500, 400, true, 183);
        t2.addFlagKeyframe(140, false);
        t2.addFlagKeyframe(220, true);
        t2.addKeyframe(405, 410, -600, 300);
        t2.addKeyframe(430, 520, -1800, 300);
        Track t3 = new Track(this, -500, 400, true, 194);
        t3.addFlagKeyframe(140, false);
        t3.addFlagKeyframe(220, true);
        t3.addFlagKeyframe(405, false);
        Track t4 = new Track(this, -500, 400, false, 188);
        t4.addFlagKeyframe(405, true);
        t4.addKeyframe(405, 410, -600, 300);
        t4.addKeyframe(430, 520, -1800, 300);
        Track t5 = new Track(this, 0, 0, false, 177);
        t5.addFlagKeyframe(140, true);
        t5.addFlagKeyframe(220, false);
        Track t6 = new Track(this, 0, 0, true, 192);
        t6.addFlagKeyframe(140, false);
        t6.addFlagKeyframe(220, true);
        t6.addFlagKeyframe(260, false);
        Track t7 = new Track(this, 0, 0, true, 193);
        t7.addKeyframe(5, 10, 0, 15);
        t7.addSteps(0, 15, 15, 15, 10, 4, 10);
        t7.addKeyframe(50, 55, 0, 0);
        t7.addKeyframe(80, 85, 0, 15);
        t7.addSteps(0, 15, 15, 15, 85, 4, 10);
        t7.addKeyframe(125, 130, 0, 0);
        t7.addFlagKeyframe(140, false);
        t7.addFlagKeyframe(220, true);
        t7.addFlagKeyframe(225, false);
        t7.addFlagKeyframe(240, true);
        t7.addKeyframe(260, 261, 0, 250);
        t7.addSteps(0, 250, 15, 250, 280, 4, 10);
        // t7 and t9 get addBlink calls with the same timing but opposite final arguments, and so
        // do t10 and t11 at frame 430, which pairs each track with its partner.
        t7.addBlink(330, 10, 8, false);
        t7.addFlagKeyframe(405, false);
        Track t8 = new Track(this, 0, 250, false, 187);
        t8.addFlagKeyframe(260, true);
        t8.addFlagKeyframe(405, false);
        Track t9 = new Track(this, 0, 150, false, 186);
        t9.addFlagKeyframe(225, true);
        t9.addFlagKeyframe(240, false);
        t9.addKeyframe(241, 242, 0, 250);
        t9.addBlink(330, 10, 8, true);
        Track t10 = new Track(this, 0, 400, false, 184);
        t10.addFlagKeyframe(405, true);
        t10.addSteps(0, 400, 0, 415, 405, 5, 5);
        t10.addKeyframe(430, 520, 4000, 400);
        t10.addBlink(430, 5, 18, false);
        Track t11 = new Track(this, 0, 400, false, 185);
        t11.addKeyframe(430, 520, 4000, 400);
        t11.addBlink(430, 5, 18, true);
        // t5 is added last even though it was created earlier, so it draws over every other track
        // in the scene.
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t3);
        actors.addElement(t4);
        actors.addElement(t6);
        actors.addElement(t7);
        actors.addElement(t8);
        actors.addElement(t9);
        actors.addElement(t10);
        actors.addElement(t11);
        actors.addElement(t5);
        captionIds = new int[2];
        captionIds[0] = 185;
        captionIds[1] = 186;
        // Caption 185 shows from frame 20 to 125 and caption 186 from 140 to 220, the same window
        // in which t5's flag is true.
        cues = new int[][]{{20, 1}, {125, 1}, {140, 1}, {220, 1}};
    }

    /**
     * t1 and t2 share the same keyframes, and t2 alone has flags switched at 85, 175, 280 and 400.
     * t4 and t5 follow the same fifteen keyframes and get addBlink at the same frames with
     * opposite final arguments.
     */
    private void loadScene6()
    {
        Track t0 = new Track(this, 0, 200, true, 195);
        Track t1 = new Track(this, 0, -150, true, 196);
        t1.addKeyframe(83, 88, 30, -220);
        t1.addKeyframe(176, 184, 0, -150);
        t1.addKeyframe(277, 285, 30, -220);
        t1.addKeyframe(401, 406, 0, -150);
        Track t2 = new Track(this, 0, -150, true, 197);
        t2.addKeyframe(83, 88, 30, -220);
        t2.addFlagKeyframe(85, false);
        t2.addFlagKeyframe(175, true);
        t2.addKeyframe(176, 184, 0, -150);
        t2.addKeyframe(277, 285, 30, -220);
        t2.addFlagKeyframe(280, false);
        t2.addFlagKeyframe(400, true);
        t2.addKeyframe(401, 406, 0, -150);
        Track t3 = new Track(this, -350, 350, true, 198);
        t3.addSteps(-350, 350, -400, 300, 55, 7, 3);
        t3.addSteps(-350, 350, -400, 300, 210, 7, 4);
        t3.addSteps(-350, 350, -400, 300, 340, 7, 2);
        Track t4 = new Track(this, 200, 200, true, 199);
        t4.addKeyframe(0, 30, 100, 250);
        t4.addBlink(10, 2, 10, false);
        t4.addKeyframe(30, 60, 150, 150);
        t4.addBlink(30, 2, 15, false);
        t4.addKeyframe(60, 90, 200, 200);
        t4.addBlink(60, 2, 15, true);
        t4.addKeyframe(90, 120, 130, 250);
        t4.addBlink(90, 2, 15, false);
        t4.addKeyframe(120, 150, 100, 150);
        t4.addBlink(120, 2, 15, true);
        t4.addKeyframe(150, 180, 130, 200);
        t4.addBlink(150, 2, 15, false);
        t4.addKeyframe(180, 220, 200, 220);
        t4.addBlink(180, 2, 20, true);
        t4.addKeyframe(220, 250, 100, 150);
        t4.addBlink(220, 2, 15, true);
        t4.addKeyframe(250, 290, 200, 250);
        t4.addBlink(250, 2, 20, false);
        t4.addKeyframe(290, 320, 150, 200);
        t4.addBlink(290, 2, 15, false);
        t4.addKeyframe(320, 350, 100, 220);
        t4.addBlink(320, 2, 15, true);
        t4.addKeyframe(350, 380, 200, 150);
        t4.addBlink(350, 2, 15, false);
        t4.addKeyframe(380, 410, 100, 250);
        t4.addBlink(380, 2, 15, true);
        t4.addKeyframe(410, 440, 150, 150);
        t4.addBlink(410, 2, 15, false);
        Track t5 = new Track(this, 200, 200, false, 200);
        t5.addKeyframe(0, 30, 100, 250);
        t5.addBlink(10, 2, 10, true);
        t5.addKeyframe(30, 60, 150, 150);
        t5.addBlink(30, 2, 15, true);
        t5.addKeyframe(60, 90, 200, 200);
        t5.addBlink(60, 2, 15, false);
        t5.addKeyframe(90, 120, 130, 250);
        t5.addBlink(90, 2, 15, true);
        t5.addKeyframe(120, 150, 100, 150);
        t5.addBlink(120, 2, 15, false);
        t5.addKeyframe(150, 180, 130, 200);
        t5.addBlink(150, 2, 15, true);
        t5.addKeyframe(180, 220, 200, 220);
        t5.addBlink(180, 2, 20, false);
        t5.addKeyframe(220, 250, 100, 150);
        t5.addBlink(220, 2, 15, false);
        t5.addKeyframe(250, 290, 200, 250);
        t5.addBlink(250, 2, 20, true);
        t5.addKeyframe(290, 320, 150, 200);
        t5.addBlink(290, 2, 15, true);
        t5.addKeyframe(320, 350, 100, 220);
        t5.addBlink(320, 2, 15, false);
        t5.addKeyframe(350, 380, 200, 150);
        t5.addBlink(350, 2, 15, true);
        t5.addKeyframe(380, 410, 100, 250);
        t5.addBlink(380, 2, 15, false);
        t5.addKeyframe(410, 440, 150, 150);
        t5.addBlink(410, 2, 15, true);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t3);
        actors.addElement(t4);
        actors.addElement(t5);
        captionIds = new int[3];
        captionIds[0] = 188;
        captionIds[1] = 189;
        captionIds[2] = 190;
        // Captions 188, 189 and 190 show from 40 to 200, 210 to 275 and 285 to 440. 22000 ms is
        // about 440 frames.
        cues = new int[][]{{40, 1}, {200, 1}, {210, 1}, {275, 1}, {285, 1}, {440, 1}};
    }

    /**
     * t1 and t4 each start an addSteps run at frame 110 from the end point of their keyframe into
     * frame 110, (40, 0) and (-1500, -240). Caption 191 shows from 145 to 270 of about 300 frames.
     */
    private void loadScene7()
    {
        Track t0 = new Track(this, -50, 0, true, 201);
        Track t1 = new Track(this, 1300, 700, true, 155);
        t1.addKeyframe(20, 60, 600, 600);
        t1.addKeyframe(60, 110, 40, 0);
        t1.addSteps(40, 0, 55, 0, 110, 30, 10);
        Track t2 = new Track(this, -410, -920, 109, 130, 0, true);
        t2.addKeyframe(20, 60, -410, -920);
        t2.addKeyframe(60, 110, -410, -1520);
        Track t3 = new Track(this, -410, 380, 109, 65, 0, true);
        t3.addKeyframe(20, 60, -410, 380);
        t3.addKeyframe(95, 110, -410, 220);
        Track t4 = new Track(this, -950, -240, 109, 65, 0, true);
        t4.addKeyframe(20, 60, -950, -240);
        t4.addKeyframe(60, 110, -1500, -240);
        t4.addSteps(-1500, -240, -1485, -240, 110, 30, 10);
        Track t5 = new Track(this, 970, -240, 109, 65, 0, true);
        t5.addKeyframe(20, 60, 870, -240);
        t5.addKeyframe(60, 110, 380, -240);
        actors.addElement(t0);
        actors.addElement(t2);
        actors.addElement(t3);
        actors.addElement(t4);
        actors.addElement(t5);
        actors.addElement(t1);
        captionIds = new int[1];
        captionIds[0] = 191;
        cues = new int[][]{{145, 1}, {270, 1}};
    }

    /**
     * Five captions fill most of the 26000 ms, about 520 frames: 20 to 65, 80 to 120, 150 to 245,
     * 270 to 360, and 390 to 470. t2 is added between t0 and t1, so it draws over t0 and under t1.
     */
    private void loadScene8()
    {
        Track t0 = new Track(this, 100, 100, true, 162);
        Track t1 = new Track(this, 100, 100, true, 161);
        Track t2 = new Track(this, -500, 500, true, 166);
        t2.addKeyframe(0, 8, -300, 150);
        t2.addKeyframe(8, 15, -200, 50);
        actors.addElement(t0);
        actors.addElement(t2);
        actors.addElement(t1);
        captionIds = new int[5];
        captionIds[0] = 136;
        captionIds[1] = 137;
        captionIds[2] = 138;
        captionIds[3] = 139;
        captionIds[4] = 140;
        cues = new int[][]{{20, 1}, {65, 1}, {80, 1}, {120, 1}, {150, 1}, {245, 1}, {270, 1}, {360, 1}, {390, 1},
                {470, 1}};
    }

    private void loadScene9()
    {
        // When GameCanvas.checkString19() is true, this returns before setting anything, so the
        // actor list stays empty; paint also returns early on the same check.
        if (GameCanvas.checkString19()) return;
        // Puffs spawn at pixel 110, 120 with x speed -40 to -21 and y speed -20 to -1 tenths per
        // step, then gain 4 per step in y.
        puffSpawnX = 1100;
        puffSpawnY = 1200;
        puffVelMinX = -40;
        puffVelMinY = -20;
        Track t1 = new Track(this, -100, 150, true, 161);
        t1.addKeyframe(15, 18, -100, 250);
        t1.addFlagKeyframe(19, false);
        Track t2 = new Track(this, -100, 150, true, 162);
        t2.addKeyframe(15, 18, -100, 250);
        Track t3 = new Track(this, 600, -100, false, 163);
        t3.addFlagKeyframe(5, true);
        t3.addKeyframe(5, 15, 300, 220);
        t3.addKeyframe(15, 18, 300, 320);
        Track t4 = new Track(this, 500, 100, false, 167);
        t4.addFlagKeyframe(15, true);
        t4.addKeyframe(15, 19, 300, 450);
        Track t5 = new Track(this, 600, -100, false, 165);
        t5.addKeyframe(5, 15, 300, 220);
        t5.addFlagKeyframe(10, true);
        t5.addKeyframe(15, 18, 300, 320);
        Track t6 = new Track(this, -100, 250, false, 164);
        t6.addFlagKeyframe(19, true);
        actors.addElement(t3);
        actors.addElement(t2);
        actors.addElement(t1);
        actors.addElement(t6);
        actors.addElement(t5);
        actors.addElement(t4);
        captionIds = new int[1];
        captionIds[0] = 141;
        // Caption 141 shows at frame 10, the puffs start at 17 and stop at 40, and the caption
        // hides at 90. 5000 ms is about 100 frames.
        cues = new int[][]{{10, 1}, {17, 2}, {40, 3}, {90, 1}};
    }

    /**
     * t3, t6 and t7 each begin an addSteps run at frame 110 from their keyframe target. Captions
     * 142 to 145 show from 135 to 230, 235 to 345, 350 to 460, and 465 to 585, within about 580
     * frames.
     */
    private void loadScene10()
    {
        Track t0 = new Track(this, 0, 0, true, 174);
        Track t1 = new Track(this, 0, -20, true, 202);
        Track t2 = new Track(this, 0, -20, true, 203);
        Track t3 = new Track(this, 800, 700, true, 155);
        t3.addKeyframe(20, 60, 150, 600);
        t3.addKeyframe(60, 110, -30, 0);
        t3.addSteps(-30, 0, -15, 0, 110, 30, 20);
        Track t4 = new Track(this, -730, -560, 146, 120, 0, true);
        t4.addKeyframe(20, 60, -730, -820);
        t4.addKeyframe(60, 110, -730, -1410);
        Track t5 = new Track(this, -730, 820, 146, 102, 0, true);
        t5.addKeyframe(20, 60, -730, 820);
        t5.addKeyframe(60, 110, -730, 210);
        Track t6 = new Track(this, -1100, -510, 146, 102, 0, true);
        t6.addKeyframe(20, 60, -1730, -510);
        t6.addKeyframe(60, 110, -1940, -510);
        t6.addSteps(-1940, -510, -1925, -510, 110, 30, 20);
        Track t7 = new Track(this, 1150, -510, 73, 102, 0, true);
        t7.addKeyframe(20, 60, 460, -510);
        t7.addKeyframe(60, 110, 300, -510);
        t7.addSteps(300, -510, 315, -510, 110, 30, 20);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t4);
        actors.addElement(t5);
        actors.addElement(t6);
        actors.addElement(t7);
        actors.addElement(t3);
        captionIds = new int[4];
        captionIds[0] = 142;
        captionIds[1] = 143;
        captionIds[2] = 144;
        captionIds[3] = 145;
        cues = new int[][]{{135, 1}, {230, 1}, {235, 1}, {345, 1}, {350, 1}, {460, 1}, {465, 1}, {585, 1}};
    }

    /**
     * Every track except t9 gets a false flag at frame 335, and t9 gets a true one there, so the
     * scene's flagged tracks swap over at that frame.
     */
    private void loadScene11()
    {
        Track t0 = new Track(this, -1050, 100, true, 174);
        t0.addKeyframe(0, 60, -50, 100);
        t0.addFlagKeyframe(335, false);
        Track t1 = new Track(this, -1050, 800, true, 173);
        t1.addKeyframe(0, 60, -50, 800);
        t1.addFlagKeyframe(335, false);
        Track t2 = new Track(this, -1000, 300, true, 202);
        t2.addKeyframe(0, 60, -150, 300);
        t2.addFlagKeyframe(335, false);
        Track t3 = new Track(this, -1000, 260, true, 203);
        t3.addKeyframe(0, 60, -150, 260);
        t3.addFlagKeyframe(335, false);
        Track t4 = new Track(this, -1000, 300, true, 206);
        t4.addKeyframe(0, 60, -150, 300);
        t4.addFlagKeyframe(335, false);
        Track t5 = new Track(this, -1000, 300, true, 205);
        t5.addKeyframe(0, 60, -150, 300);
        t5.addSteps(-150, 300, -120, 300, 60, 25, 11);
        t5.addFlagKeyframe(335, false);
        Track t6 = new Track(this, -1000, 300, true, 204);
        t6.addKeyframe(0, 60, -150, 300);
        t6.addSteps(-150, 300, -100, 330, 60, 25, 11);
        t6.addFlagKeyframe(335, false);
        Track t7 = new Track(this, 600, 100, true, 175);
        // Four hops of 15 frames each: up to y 50 in 7 frames, then down to y 100 in 8, moving 30
        // in x each half. For i = 0 this is (630, 50) by frame 7 and (660, 100) by 15; i = 3 ends
        // at (840, 100) on frame 60.
        for (int i = 0; i < 4; i++)
        {
            t7.addKeyframe(i * 15, i * 15 + 7, 600 + 2 * i * 30 + 30, 50);
            t7.addKeyframe(i * 15 + 7, (i + 1) * 15, 600 + 2 * (i + 1) * 30, 100);
        }
        t7.addFlagKeyframe(335, false);
        Track t8 = new Track(this, 600, 100, true, 176);
        for (int i = 0; i < 4; i++)
        {
            t8.addKeyframe(i * 15, i * 15 + 7, 600 + 2 * i * 30 + 30, 50);
            t8.addKeyframe(i * 15 + 7, (i + 1) * 15, 600 + 2 * (i + 1) * 30, 100);
        }
        t8.addFlagKeyframe(335, false);
        Track t9 = new Track(this, -40, 0, false, 177);
        t9.addFlagKeyframe(335, true);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t4);
        actors.addElement(t3);
        actors.addElement(t5);
        actors.addElement(t6);
        actors.addElement(t7);
        actors.addElement(t8);
        actors.addElement(t9);
        captionIds = new int[3];
        captionIds[0] = 146;
        captionIds[1] = 147;
        captionIds[2] = 148;
        // Captions 146, 147 and 148 show from 80 to 180, 200 to 320 and 350 to 440, within about
        // 460 frames.
        cues = new int[][]{{80, 1}, {180, 1}, {200, 1}, {320, 1}, {350, 1}, {440, 1}};
    }

    private void loadScene12()
    {
        // Puffs spawn at pixel 90, 90 and start moving left and up, using the same velocity ranges
        // as scene 9.
        puffSpawnX = 900;
        puffSpawnY = 900;
        puffVelMinX = -40;
        puffVelMinY = -20;
        Track t0 = new Track(this, 0, 200, true, 177);
        t0.addKeyframe(30, 34, 150, 600);
        t0.addKeyframe(34, 42, 200, 1800);
        Track t1 = new Track(this, -1200, -400, true, 180);
        t1.addKeyframe(18, 30, -200, 0);
        t1.addKeyframe(30, 40, -100, -400);
        t1.addKeyframe(40, 45, -300, -500);
        t1.addKeyframe(45, 65, -200, -300);
        // Each follower repeats the lead t1's path, using the same keyframe frames, scaled by
        // (6-i)/7. Its x is -1200 plus the fraction of the lead's x offset from -1200. Its y is
        // the fraction of the lead's y, shifted by -1000/divisors[i].
        Track[] followers = new Track[6];
        for (int i = 0; i < 6; i++)
        {
            int[] divisors = {15, 7, 6, 8, 14, 20};
            // For i = 0 the fraction is 6/7 and the shift is -1000/15 = -66. That puts the start
            // at (-1200, -342 - 66) = (-1200, -408) and the first target at (-1200 + 857, -66) =
            // (-343, -66). i = 5 uses 1/7 and stays nearest the starting point.
            followers[i] = new Track(this, -1200 + Math.abs(0) * (6 - i) / 7, 0 + -400 * (6 - i) / 7 + -1000 / divisors[i], true, 181);
            followers[i].addKeyframe(18, 30, -1200 + Math.abs(1000) * (6 - i) / 7, 0 + 0 * (6 - i) / 7 + -1000 / divisors[i]);
            followers[i].addKeyframe(30, 40, -1200 + Math.abs(1100) * (6 - i) / 7, 0 + -400 * (6 - i) / 7 + -1000 / divisors[i]);
            followers[i].addKeyframe(40, 45, -1200 + Math.abs(900) * (6 - i) / 7, 0 + -500 * (6 - i) / 7 + -1000 / divisors[i]);
            followers[i].addKeyframe(45, 65, -1200 + Math.abs(1000) * (6 - i) / 7, 0 + -300 * (6 - i) / 7 + -1000 / divisors[i]);
        }
        // Followers are added from index 5 down to 0, so the one with the largest fraction draws
        // last among them. The lead t1 comes after them, and t0 goes on top.
        for (int i = 0; i < 6; i++)
        {
            actors.addElement(followers[6 - i - 1]);
        }
        actors.addElement(t1);
        actors.addElement(t0);
        captionIds = new int[1];
        captionIds[0] = 152;
        // Caption 152 shows at frame 15, the puffs start at 30 and stop at 65, and the caption
        // hides at 70. 3600 ms is only about 72 frames.
        cues = new int[][]{{15, 1}, {30, 2}, {65, 3}, {70, 1}};
    }

    /**
     * t4, t3 and t2 leave in turn with keyframes to y 2200, over frames 99 to 110, 123 to 135 and
     * 140 to 150. Caption 149 shows from 10 to 110 of about 220 frames.
     */
    private void loadScene13()
    {
        Track t0 = new Track(this, -100, 200, true, 202);
        Track t1 = new Track(this, -150, 300, true, 203);
        t1.addKeyframe(150, 175, -80, 220);
        Track t2 = new Track(this, -100, 200, true, 206);
        t2.addKeyframe(140, 150, 100, 2200);
        Track t3 = new Track(this, -100, 200, true, 205);
        t3.addSteps(-100, 200, -70, 200, 0, 15, 5);
        t3.addSteps(-100, 200, -70, 200, 75, 4, 12);
        t3.addKeyframe(123, 135, -100, 2200);
        Track t4 = new Track(this, -100, 200, true, 204);
        t4.addSteps(-100, 200, -50, 230, 0, 17, 3);
        t4.addSteps(-100, 200, -50, 230, 51, 4, 12);
        t4.addKeyframe(99, 110, -400, 2200);
        actors.addElement(t2);
        actors.addElement(t3);
        actors.addElement(t4);
        actors.addElement(t0);
        actors.addElement(t1);
        captionIds = new int[1];
        captionIds[0] = 149;
        cues = new int[][]{{10, 1}, {110, 1}};
    }

    /**
     * t2 and t3 share both keyframes, and t3's flag turns true at frame 15. Captions 150 and 151
     * show from 10 to 90 and 130 to 230, within about 240 frames.
     */
    private void loadScene24()
    {
        Track t0 = new Track(this, 300, 130, true, 175);
        t0.addKeyframe(56, 60, 330, 130);
        Track t1 = new Track(this, 300, 130, true, 176);
        t1.addKeyframe(56, 60, 330, 130);
        Track t2 = new Track(this, -400, 200, true, 177);
        t2.addKeyframe(30, 60, 240, 250);
        t2.addKeyframe(100, 120, -400, 200);
        Track t3 = new Track(this, -400, 200, false, 178);
        t3.addFlagKeyframe(15, true);
        t3.addKeyframe(30, 60, 240, 250);
        t3.addKeyframe(100, 120, -400, 200);
        actors.addElement(t2);
        actors.addElement(t3);
        actors.addElement(t0);
        actors.addElement(t1);
        captionIds = new int[2];
        captionIds[0] = 150;
        captionIds[1] = 151;
        cues = new int[][]{{10, 1}, {90, 1}, {130, 1}, {230, 1}};
    }

    /**
     * Only t3 is animated, by one addSteps run from frame 0. Captions 153 and 154 show from 45 to
     * 155 and 180 to 270, within about 280 frames.
     */
    private void loadScene14()
    {
        Track t0 = new Track(this, 0, 0, true, 219);
        Track t1 = new Track(this, -300, 200, true, 207);
        Track t2 = new Track(this, -340, 130, true, 211);
        Track t3 = new Track(this, -50, -100, true, 210);
        t3.addSteps(-50, -100, -50, -75, 0, 20, 20);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t3);
        captionIds = new int[2];
        captionIds[0] = 153;
        captionIds[1] = 154;
        cues = new int[][]{{45, 1}, {155, 1}, {180, 1}, {270, 1}};
    }

    /**
     * Internal scene 15, which chains to scene 16. t0, t1 and t2 share addBlink(120, 80, 3, false)
     * and flags at 390, 470 and 540. t4 and t5 get the same blink with true and the opposite
     * flags. t3's addSteps runs start at 0, 200 and 390, each where its flag turns true again.
     */
    private void loadScene15()
    {
        Track t0 = new Track(this, 0, 0, true, 219);
        t0.addBlink(120, 80, 3, false);
        t0.addFlagKeyframe(390, true);
        t0.addFlagKeyframe(470, false);
        t0.addFlagKeyframe(540, true);
        Track t1 = new Track(this, -300, 200, true, 207);
        t1.addBlink(120, 80, 3, false);
        t1.addFlagKeyframe(390, true);
        t1.addFlagKeyframe(470, false);
        t1.addFlagKeyframe(540, true);
        Track t2 = new Track(this, -340, 130, true, 211);
        t2.addBlink(120, 80, 3, false);
        t2.addFlagKeyframe(390, true);
        t2.addFlagKeyframe(470, false);
        t2.addFlagKeyframe(540, true);
        Track t3 = new Track(this, -50, -100, true, 210);
        t3.addSteps(-50, -100, -50, -75, 0, 20, 6);
        t3.addFlagKeyframe(120, false);
        t3.addFlagKeyframe(200, true);
        t3.addSteps(-50, -100, -50, -75, 200, 20, 4);
        t3.addFlagKeyframe(280, false);
        t3.addFlagKeyframe(390, true);
        t3.addSteps(-50, -100, -50, -75, 390, 20, 4);
        t3.addFlagKeyframe(470, false);
        t3.addFlagKeyframe(540, true);
        t3.addKeyframe(550, 560, -100, -100);
        Track t4 = new Track(this, 100, 100, false, 161);
        t4.addBlink(120, 80, 3, true);
        t4.addFlagKeyframe(390, false);
        t4.addFlagKeyframe(470, true);
        t4.addFlagKeyframe(540, false);
        Track t5 = new Track(this, 100, 100, false, 162);
        t5.addBlink(120, 80, 3, true);
        t5.addFlagKeyframe(390, false);
        t5.addFlagKeyframe(470, true);
        t5.addFlagKeyframe(540, false);
        actors.addElement(t0);
        actors.addElement(t3);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t5);
        actors.addElement(t4);
        captionIds = new int[7];
        captionIds[0] = 155;
        captionIds[1] = 156;
        captionIds[2] = 157;
        captionIds[3] = 158;
        captionIds[4] = 159;
        captionIds[5] = 160;
        captionIds[6] = 161;
        // Fourteen toggles show captions 155 to 161 starting at frames 30, 120, 200, 280, 390, 470
        // and 550, each hidden before the next one opens.
        cues = new int[][]{{30, 1}, {105, 1}, {120, 1}, {195, 1}, {200, 1}, {270, 1}, {280, 1}, {380, 1}, {390, 1},
                {460, 1}, {470, 1}, {540, 1}, {550, 1}, {670, 1}};
    }

    /**
     * Internal scene 16, reached only from scene 15, with no captions. Its single cue is a no-op
     * at frame 0, so captionShown stays false and the caption bar stays blank.
     */
    private void loadScene16()
    {
        Track t0 = new Track(this, -200, 1180, true, 214);
        // Fifteen zigzags of 20 frames, each climbing 100. For i = 0 the track reaches (-300,
        // 1130) by frame 40 and (-100, 1080) by 50; the last zigzag reaches y -320 at frame 330.
        for (int i = 0; i < 15; i++)
        {
            t0.addKeyframe(30 + i * 20, 40 + i * 20, -300, 1180 - i * 100 - 50);
            t0.addKeyframe(40 + i * 20, 30 + (i + 1) * 20, -100, 1180 - (i + 1) * 100);
        }
        // t1, t2 and t3 repeat the zigzag from y 1630 with x swinging between -100 and 100. They
        // start at frames 50, 75 and 100, so they climb one behind another.
        Track t1 = new Track(this, 0, 1630, true, 208);
        for (int i = 0; i < 15; i++)
        {
            t1.addKeyframe(50 + i * 20, 60 + i * 20, -100, 1630 - i * 100 - 50);
            t1.addKeyframe(60 + i * 20, 50 + (i + 1) * 20, 100, 1630 - (i + 1) * 100);
        }
        Track t2 = new Track(this, 0, 1630, true, 209);
        for (int i = 0; i < 15; i++)
        {
            t2.addKeyframe(75 + i * 20, 85 + i * 20, -100, 1630 - i * 100 - 50);
            t2.addKeyframe(85 + i * 20, 75 + (i + 1) * 20, 100, 1630 - (i + 1) * 100);
        }
        Track t3 = new Track(this, 0, 1630, true, 208);
        for (int i = 0; i < 15; i++)
        {
            t3.addKeyframe(100 + i * 20, 110 + i * 20, -100, 1630 - i * 100 - 50);
            t3.addKeyframe(110 + i * 20, 100 + (i + 1) * 20, 100, 1630 - (i + 1) * 100);
        }
        Track t4 = new Track(this, -500, 1000, true, 212);
        Track t5 = new Track(this, -500, 1000, true, 213);
        for (int i = 0; i < 15; i++)
        {
            for (int step = 0; step < 4; step++)
            {
                // Each cycle i spans 32 frames: four 4-frame steps starting at 5 + 32i, then 16
                // frames with no keyframe. x moves 25 per step from -500; for i = 0 the steps
                // cover frames 5-9, 9-13, 13-17 and 17-21.
                int start = 5 + i * 2 * 16 + step * 16 / 4;
                int end = 5 + i * 2 * 16 + (step + 1) * 16 / 4;
                int x = -500 + step * 25;
                // (step + 1) % 2 is 1 on steps 0 and 2 and 0 on steps 1 and 3, so y alternates by
                // 90. The base rises 90 per cycle until i = 5 and then stays. For i = 0 the
                // targets are y 910 and 1000; from i = 5 on they are 460 and 550.
                int y = 1000 - ((i <= 5 ? i : 5) + (step + 1) % 2) * 90;
                t4.addKeyframe(start, end, x, y);
                t5.addKeyframe(start, end, x, y);
            }
        }
        Track t6 = new Track(this, 400, 1000, true, 212);
        Track t7 = new Track(this, 400, 1000, true, 213);
        for (int i = 0; i < 15; i++)
        {
            for (int step = 0; step < 4; step++)
            {
                // The same walk for t6 and t7 starting at x 400, shifted 16 frames later, so their
                // steps fall in the pauses of t4 and t5.
                int start = 21 + i * 2 * 16 + step * 16 / 4;
                int end = 21 + i * 2 * 16 + (step + 1) * 16 / 4;
                int x = 400 + step * 25;
                int y = 1000 - ((i <= 5 ? i : 5) + (step + 1) % 2) * 90;
                t6.addKeyframe(start, end, x, y);
                t7.addKeyframe(start, end, x, y);
            }
        }
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t3);
        actors.addElement(t4);
        actors.addElement(t5);
        actors.addElement(t6);
        actors.addElement(t7);
        cues = new int[][]{{0, 0}};
    }

    private void loadScene17()
    {
        // Puffs spawn at pixel 190, 80 and fall from the start, with y speed 10 to 29 tenths per
        // step before gravity is added.
        puffSpawnX = 1900;
        puffSpawnY = 800;
        puffVelMinX = -40;
        puffVelMinY = 10;
        Track t0 = new Track(this, 200, 200, true, 215);
        t0.addKeyframe(0, 50, 1000, 200);
        t0.addKeyframe(60, 80, 1000, 2000);
        Track t1 = new Track(this, -400, 600, true, 212);
        Track t2 = new Track(this, -400, 600, true, 213);
        for (int i = 0; i < 9; i++)
        {
            for (int step = 0; step < 4; step++)
            {
                // step * 7 / 4 truncates to 0, 1, 3 and 5, and (step + 1) * 7 / 4 to 1, 3, 5 and
                // 7. The four keyframes therefore last 1, 2, 2 and 2 frames, inside a 14-frame
                // cycle that starts at 5 + 14i.
                int start = 5 + i * 2 * 7 + step * 7 / 4;
                int end = 5 + i * 2 * 7 + (step + 1) * 7 / 4;
                int y = 600 + step * 50;
                // Subtracting a negative multiple moves x right: steps 0 and 2 go to -400 + 120 *
                // (i + 1), and steps 1 and 3 to -400 + 120i. For i = 0, step 0 goes to (-280, 600)
                // over frames 5 to 6.
                int x = -400 - (i + (step + 1) % 2) * -120;
                t1.addKeyframe(start, end, x, y);
                t2.addKeyframe(start, end, x, y);
            }
        }
        Track t3 = new Track(this, -600, 600, true, 212);
        Track t4 = new Track(this, -600, 600, true, 213);
        for (int i = 0; i < 9; i++)
        {
            for (int step = 0; step < 4; step++)
            {
                int start = 19 + i * 2 * 7 + step * 7 / 4;
                int end = 19 + i * 2 * 7 + (step + 1) * 7 / 4;
                int y = 600 + step * 50;
                int x = -600 - (i + (step + 1) % 2) * -120;
                t3.addKeyframe(start, end, x, y);
                t4.addKeyframe(start, end, x, y);
            }
        }
        Track t5 = new Track(this, -1400, -1350, true, 214);
        t5.addKeyframe(5, 40, -700, -1450);
        t5.addKeyframe(40, 55, -400, -1350);
        t5.addKeyframe(55, 60, 1050, -1000);
        t5.addKeyframe(60, 80, 1100, -950);
        Track[] followers = new Track[6];
        for (int i = 0; i < 6; i++)
        {
            int[] divisors = {15, 7, 6, 8, 14, 20};
            // Odd i pass 208 as the last argument and even i pass 209. Positions are scaled by
            // (6-i)/7 and shifted by -1000/divisors[i]; for i = 0 the start is (-1400 + 257, 800 -
            // 1371 - 66) = (-1143, -637).
            followers[i] = new Track(this, -1400 + Math.abs(300) * (6 - i) / 7, 800 + -1600 * (6 - i) / 7 + -1000 / divisors[i], true,
                    i % 2 == 1 ? 208 : 209);
            followers[i].addKeyframe(20, 40, -700 + Math.abs(300) * (6 - i) / 7, 800 + -1700 * (6 - i) / 7 + -1000 / divisors[i]);
            followers[i].addKeyframe(40, 55, 0 + Math.abs(-100) * (6 - i) / 7, 800 + -1600 * (6 - i) / 7 + -1000 / divisors[i]);
            followers[i].addKeyframe(55, 60, 250 + Math.abs(1100) * (6 - i) / 7, 800 + -1250 * (6 - i) / 7 + -1000 / divisors[i]);
            followers[i].addKeyframe(60, 80, 300 + Math.abs(1100) * (6 - i) / 7, 800 + -1200 * (6 - i) / 7 + -1000 / divisors[i]);
        }
        for (int i = 0; i < 6; i++)
        {
            // As in scene 12, followers are added from index 5 down to 0, and t0 comes last, on
            // top of them.
            actors.addElement(followers[6 - i - 1]);
        }
        actors.addElement(t0);
        captionIds = new int[1];
        captionIds[0] = 163;
        // Caption 163 shows at frame 40, the puffs start at 60, and event 3 stops them at 90. No
        // cue hides the caption, so it stays up until the scene ends after about 120 frames.
        cues = new int[][]{{40, 1}, {60, 2}, {90, 3}};
    }

    private void loadScene18()
    {
        puffSpawnX = 950;
        puffSpawnY = 900;
        // These puffs drift right, with x speed 40 to 59 tenths per step, from pixel 95, 90.
        puffVelMinX = 40;
        puffVelMinY = -10;
        Track t0 = new Track(this, 0, 0, true, 162);
        t0.addFlagKeyframe(130, false);
        Track t1 = new Track(this, 0, 0, true, 161);
        // t1 and t2 get addBlink from frame 20 with opposite final arguments, and t2's count is
        // one higher, 6 against 5.
        t1.addBlink(20, 10, 5, false);
        Track t2 = new Track(this, 0, 0, false, 164);
        t2.addBlink(20, 10, 6, true);
        Track t3 = new Track(this, 0, 0, false, 163);
        t3.addFlagKeyframe(70, true);
        t3.addFlagKeyframe(130, false);
        Track t4 = new Track(this, 0, 0, false, 174);
        t4.addFlagKeyframe(130, true);
        t4.addFlagKeyframe(161, false);
        Track t5 = new Track(this, 0, 800, false, 173);
        t5.addFlagKeyframe(130, true);
        t5.addFlagKeyframe(161, false);
        Track t6 = new Track(this, -1400, 700, true, 184);
        t6.addKeyframe(140, 155, -275, 700);
        t6.addBlink(143, 3, 5, false);
        t6.addKeyframe(155, 160, 100, 400);
        Track t7 = new Track(this, -1400, 700, false, 185);
        t7.addKeyframe(140, 155, -275, 700);
        t7.addBlink(143, 3, 5, true);
        t7.addKeyframe(155, 160, 100, 400);
        t7.addFlagKeyframe(161, false);
        Track t8 = new Track(this, 550, 600, false, 189);
        t8.addFlagKeyframe(130, true);
        t8.addFlagKeyframe(161, false);
        Track t9 = new Track(this, 550, 600, false, 190);
        t9.addFlagKeyframe(130, true);
        t9.addFlagKeyframe(161, false);
        Track t10 = new Track(this, 200, 200, false, 215);
        t10.addFlagKeyframe(161, true);
        t10.addKeyframe(180, 183, 400, 250);
        t10.addKeyframe(183, 200, 1900, 700);
        Track t11 = new Track(this, -400, -300, false, 216);
        t11.addFlagKeyframe(161, true);
        t11.addKeyframe(166, 174, 0, 100);
        t11.addKeyframe(174, 181, 450, 200);
        t11.addKeyframe(181, 200, 1850, 280);
        Track t12 = new Track(this, -500, -200, false, 216);
        t12.addFlagKeyframe(161, true);
        t12.addKeyframe(162, 170, 50, 200);
        t12.addKeyframe(170, 176, 500, 280);
        t12.addKeyframe(176, 181, 400, 320);
        t12.addKeyframe(181, 200, 3500, 300);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t3);
        actors.addElement(t4);
        actors.addElement(t5);
        actors.addElement(t6);
        actors.addElement(t7);
        actors.addElement(t8);
        actors.addElement(t9);
        actors.addElement(t10);
        actors.addElement(t11);
        actors.addElement(t12);
        captionIds = new int[1];
        captionIds[0] = 162;
        // Caption 162 shows at frame 60 and is never hidden. The puffs start at 170 and stop at
        // 200, within about 240 frames.
        cues = new int[][]{{60, 1}, {170, 2}, {200, 3}};
    }

    /**
     * t1, t2 and t3 begin their first addSteps run at frames 0, 6 and 12, then a second at 80, 86
     * and 92, and end with keyframes 1200 lower. t0 follows t3's timing. Caption 164 shows from 70
     * to 160.
     */
    private void loadScene19()
    {
        Track t0 = new Track(this, -200, -350, true, 214);
        t0.addSteps(-200, -350, -400, -350, 12, 20, 4);
        t0.addSteps(-200, -350, -400, -350, 92, 5, 10);
        t0.addKeyframe(147, 157, -100, 1400);
        Track t1 = new Track(this, 0, 640, true, 208);
        t1.addSteps(0, 640, -200, 640, 0, 20, 4);
        t1.addSteps(0, 640, -200, 640, 80, 5, 10);
        t1.addKeyframe(135, 145, 0, 1840);
        Track t2 = new Track(this, 0, 420, true, 209);
        t2.addSteps(0, 420, -200, 420, 6, 20, 4);
        t2.addSteps(0, 420, -200, 420, 86, 5, 10);
        t2.addKeyframe(141, 151, 0, 1620);
        Track t3 = new Track(this, 0, 200, true, 209);
        t3.addSteps(0, 200, -200, 200, 12, 20, 4);
        t3.addSteps(0, 200, -200, 200, 92, 5, 10);
        t3.addKeyframe(147, 157, 0, 1400);
        Track t4 = new Track(this, -340, 500, true, 212);
        t4.addSteps(-340, 500, -290, 500, 90, 5, 8);
        t4.addKeyframe(130, 150, -340, 1400);
        Track t5 = new Track(this, -340, 500, true, 213);
        t5.addSteps(-340, 500, -290, 500, 90, 5, 8);
        t5.addKeyframe(130, 150, -340, 1400);
        Track t6 = new Track(this, 260, 500, true, 212);
        t6.addSteps(260, 500, 310, 500, 90, 5, 8);
        t6.addKeyframe(130, 150, 260, 1400);
        Track t7 = new Track(this, 260, 500, true, 213);
        t7.addSteps(260, 500, 310, 500, 90, 5, 8);
        t7.addKeyframe(130, 150, 260, 1400);
        actors.addElement(t0);
        actors.addElement(t3);
        actors.addElement(t2);
        actors.addElement(t1);
        actors.addElement(t4);
        actors.addElement(t5);
        actors.addElement(t6);
        actors.addElement(t7);
        captionIds = new int[1];
        captionIds[0] = 164;
        cues = new int[][]{{70, 1}, {160, 1}};
    }

    /**
     * t0 and t1 both move to x 1400 over frames 60 to 70. t2 and t3 get flags set true at 50 and
     * head right over the same frames. Caption 165 shows from 10 to 110 of about 120 frames.
     */
    private void loadScene20()
    {
        Track t0 = new Track(this, -1800, 300, true, 182);
        t0.addKeyframe(20, 45, -400, 280);
        t0.addKeyframe(45, 50, 100, 350);
        t0.addKeyframe(60, 70, 1400, 350);
        Track t1 = new Track(this, 100, 400, true, 207);
        t1.addKeyframe(60, 70, 1400, 400);
        Track t2 = new Track(this, -300, 600, false, 217);
        t2.addFlagKeyframe(50, true);
        t2.addKeyframe(50, 60, -200, 500);
        t2.addKeyframe(60, 70, 900, 500);
        Track t3 = new Track(this, 200, 300, false, 218);
        t3.addFlagKeyframe(50, true);
        t3.addKeyframe(50, 60, 100, 350);
        t3.addKeyframe(60, 70, 1200, 350);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t3);
        captionIds = new int[1];
        captionIds[0] = 165;
        cues = new int[][]{{10, 1}, {110, 1}};
    }

    /**
     * No track here has keyframes. Caption 167 shows from frame 40 to 170, within about 200
     * frames.
     */
    private void loadScene21()
    {
        Track t0 = new Track(this, 0, -370, true, 153);
        Track t1 = new Track(this, 500, 200, true, 175);
        Track t2 = new Track(this, 500, 200, true, 176);
        Track t3 = new Track(this, -200, 400, true, 207);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t3);
        captionIds = new int[1];
        captionIds[0] = 167;
        cues = new int[][]{{40, 1}, {170, 1}};
    }

    /**
     * t5 is added before t3 and t4, so they draw over it. Caption 169 shows from 25 to 170 of
     * about 200 frames.
     */
    private void loadScene22()
    {
        Track t0 = new Track(this, 0, -370, true, 153);
        Track t1 = new Track(this, -400, 200, true, 177);
        Track t2 = new Track(this, -400, 200, true, 178);
        Track t3 = new Track(this, 670, 350, true, 202);
        Track t4 = new Track(this, 670, 350, true, 203);
        Track t5 = new Track(this, 200, 600, true, 207);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t5);
        actors.addElement(t3);
        actors.addElement(t4);
        captionIds = new int[1];
        captionIds[0] = 169;
        cues = new int[][]{{25, 1}, {170, 1}};
    }

    /**
     * Tracks are drawn in creation order. Caption 171 shows from 20 to 195 of about 220 frames.
     */
    private void loadScene23()
    {
        Track t0 = new Track(this, 0, -370, true, 153);
        Track t1 = new Track(this, -400, 300, true, 177);
        Track t2 = new Track(this, -400, 300, true, 178);
        Track t3 = new Track(this, 150, 300, true, 202);
        Track t4 = new Track(this, 150, 300, true, 203);
        Track t5 = new Track(this, 400, 120, true, 175);
        Track t6 = new Track(this, 400, 120, true, 176);
        actors.addElement(t0);
        actors.addElement(t1);
        actors.addElement(t2);
        actors.addElement(t3);
        actors.addElement(t4);
        actors.addElement(t5);
        actors.addElement(t6);
        captionIds = new int[1];
        captionIds[0] = 171;
        cues = new int[][]{{20, 1}, {195, 1}};
    }

    /**
     * t1 is added after t0, so it draws on top. Caption 173 shows from 10 to 130 of about 140
     * frames.
     */
    private void loadScene25()
    {
        Track t0 = new Track(this, 0, 0, true, 162);
        Track t1 = new Track(this, 0, 0, true, 161);
        actors.addElement(t0);
        actors.addElement(t1);
        captionIds = new int[1];
        captionIds[0] = 173;
        cues = new int[][]{{10, 1}, {130, 1}};
    }

    /**
     * Same layout as scene 25 with a different caption, which shows from frame 20 to 130.
     */
    private void loadScene26()
    {
        Track t0 = new Track(this, 0, 0, true, 162);
        Track t1 = new Track(this, 0, 0, true, 161);
        actors.addElement(t0);
        actors.addElement(t1);
        captionIds = new int[1];
        captionIds[0] = 172;
        cues = new int[][]{{20, 1}, {130, 1}};
    }

    /**
     * Static value derived only from scene 0's panel height: half of it minus 37, using integer
     * division. A 245-pixel panel gives 122 - 37 = 85.
     */
    public static final int getIntroOffset()
    {
        return panelHeights[0] / 2 - 37;
    }

    /**
     * Paints in a fixed layer order. First the panel is cleared. Then the actors are drawn in list
     * order, with rain slotted in before actor rainLayer. Then the caption bar is drawn, and
     * finally the top-layer rain and the puffs, so puffs can cover the caption bar.
     */
    public final void paint(Graphics g)
    {
        // Nothing is drawn while this check holds or before onShow has set running.
        if (GameCanvas.checkString19()) return;
        if (!running) return;
        g.setColor(0);
        // Only the panel is cleared here; drawMessage clears the bar, so both areas are repainted
        // on every call.
        g.fillRect(0, 0, screenWidth, panelHeight);
        for (int i = 0; i < actors.size(); i++)
        {
            // Rain drawn here sits behind actor rainLayer and every later actor. A rainLayer value
            // at or beyond the actor count never matches, and only -1 draws it after the loop, so
            // such rain is not drawn.
            if (rainActive && rainLayer == i) drawRain(g);
            Track actor = (Track) actors.elementAt(i);
            if (actor.visible)
            {
                // With a 200-pixel panel, offsetY is 100, so a track whose getY() is 530 is drawn
                // at y 153.
                int x = offsetX + actor.getX() / 10;
                int y = offsetY + actor.getY() / 10;
                // A filled track draws as a solid rectangle of its own size and colour. Otherwise,
                // a non-tiled track draws its label when Track.getLabel returns one, and a single
                // frame of its sprite when it does not.
                if (actor.filled)
                {
                    g.setColor(actor.color);
                    g.fillRect(x, y, actor.width, actor.height);
                }
                else if (!actor.tiled)
                {
                    if (Track.getLabel(actor) != null)
                    {
                        g.setColor(0xCCCCCC);
                        Track.getLabel(actor).drawLines(g, x, y);
                    }
                    else
                    {
                        ResourceLoader.drawFrame(x, y, actor.sprite, g);
                    }
                }
                else
                {
                    //repeat the frame over a grid of columns x rows
                    int tileWidth = ResourceLoader.getFrameValue(actor.sprite, 2);
                    int tileHeight = ResourceLoader.getFrameValue(actor.sprite, 3);
                    // Each grid cell is offset from the base position by one tile step per column
                    // and row, and zero columns or rows draw nothing. A labelled tiled track
                    // repeats its text in every cell.
                    for (int col = 0; col < actor.columns; col++)
                    {
                        for (int row = 0; row < actor.rows; row++)
                        {
                            if (Track.getLabel(actor) != null)
                            {
                                g.setColor(0xCCCCCC);
                                Track.getLabel(actor).drawLines(g, x + col * tileWidth, y + row * tileHeight);
                            }
                            else
                            {
                                ResourceLoader.drawFrame(x + col * tileWidth, y + row * tileHeight, actor.sprite, g);
                            }
                        }
                    }
                }
            }
        }
        // The show cue advanced captionIndex before setting captionShown, so the index is at least
        // 0 here. The bar is still cleared when no caption is up.
        if (captionShown) drawMessage(ResourceLoader.getString(captionIds[captionIndex]), g);
        else drawMessage(null, g);
        // Rain with rainLayer -1 is drawn above the caption bar but is bounded by its own spawn
        // box; the intro sets that box to end at the panel's bottom.
        if (rainActive && rainLayer == -1) drawRain(g);
        if (puffActive) drawPuffs(g);
    }

    /**
     * Any of the four listed key codes skips ahead through advanceScene, either to the next scene
     * of a chain or out of the cutscene. All other keys are ignored.
     */
    public final void handleKey(int key)
    {
        if (key == 6 || key == 5 || key == 7 || key == 15) advanceScene();
    }

    public final void onKeyReleased(int key) {}

    public final void onKeyChar(int x, int y, char c) {}

    /**
     * Resets timers, frame, cues, captions and both effects, then builds the scene for sceneIndex.
     * It also runs for each chained scene. Rain geometry, rainLayer and puff settings are not
     * reset and keep their last values unless the new loader sets them.
     */
    public final void onShow()
    {
        sceneTime = 0;
        frameAccum = 0;
        frame = 0;
        captionShown = false;
        cueIndex = 0;
        captionIndex = -1;
        puffActive = false;
        rainActive = false;
        running = true;
        // panelHeight must be set before the switch, because loadIntroScene reads it for the rain
        // span. barHeight and offsetY are derived from it for drawing.
        panelHeight = panelHeights[sceneIndex];
        barHeight = screenHeight - panelHeight;
        offsetY = panelHeight / 2;
        // A fresh Vector per scene, so tracks from a chained predecessor are dropped rather than
        // drawn under the new ones.
        actors = new Vector();
        switch (sceneIndex)
        {
            case 0: loadIntroScene(); return;
            case 1: loadScene1(); return;
            case 2: loadScene2(); return;
            case 3: loadScene3(); return;
            case 4: loadScene4(); return;
            case 5: loadScene5(); return;
            case 6: loadScene6(); return;
            case 7: loadScene7(); return;
            case 8: loadScene8(); return;
            case 9: loadScene9(); return;
            case 10: loadScene10(); return;
            case 11: loadScene11(); return;
            case 12: loadScene12(); return;
            case 13: loadScene13(); return;
            case 14: loadScene14(); return;
            case 15: loadScene15(); return;
            case 16: loadScene16(); return;
            case 17: loadScene17(); return;
            case 18: loadScene18(); return;
            case 19: loadScene19(); return;
            case 20: loadScene20(); return;
            case 21: loadScene21(); return;
            case 22: loadScene22(); return;
            case 23: loadScene23(); return;
            case 24: loadScene24(); return;
            case 25: loadScene25(); return;
            case 26: loadScene26(); return;
            // Reached only for an index without a loader. The message is logged, and the actor
            // list stays empty.
            default:
                DebugLog.log("Wrong animation defined in onShow()!");
                return;
        }
    }

    /**
     * Time is split two ways. Rain and puffs step on their own 100 ms timers using the raw elapsed
     * value, while the frame counter advances in 50 ms slices; a tick shorter than the missing
     * part of a slice only accumulates.
     */
    public final void onTick(int elapsed)
    {
        sceneTime += elapsed;
        frameAccum += elapsed;
        if (rainActive) updateRain(elapsed);
        if (puffActive) updatePuffs(elapsed);
        //one animation frame every 50ms
        if (frameAccum > 50)
        {
            // A frame runs only when strictly more than 50 ms have gathered, and only 50 is spent,
            // so the remainder carries forward. An accumulator of exactly 50 waits for the next
            // tick.
            frameAccum -= 50;
            DeviceLights.flashLights();
            // At most one cue fires per frame, and only on an exact frame match. Two cues on the
            // same frame, or a cue listed out of order, would hold back every cue after it.
            if (cues[cueIndex][0] == frame)
            {
                switch (cues[cueIndex][1])
                {
                    case 0:
                        break;
                    case 1:
                        // A show moves to the next caption id, and a hide leaves captionIndex
                        // alone. The number of shows must not exceed the length of captionIds, or
                        // paint would index past it.
                        if (captionShown)
                        {
                            captionShown = false;
                            break;
                        }
                        captionShown = true;
                        captionIndex++;
                        break;
                    case 2:
                        startPuffs();
                        break;
                    case 3:
                        stopPuffs();
                        break;
                    case 4:
                        startRain();
                        break;
                    case 5:
                        stopRain();
                        break;
                    default:
                        DebugLog.log("Wrong event in Animation.onTick!");
                        break;
                }
                // After the last cue the index wraps to 0, whose frame has already passed, so no
                // cue fires again in this scene.
                cueIndex++;
                if (cueIndex >= cues.length) cueIndex = 0;
            }
            // Tracks are updated with the same frame number the cues just saw, before it is
            // incremented, so frame 0 is the first value they receive.
            for (int i = 0; i < actors.size(); i++)
            {
                ((Track) actors.elementAt(i)).update(frame);
            }
            frame++;
            // When more than one slice is pending, onTick(0) runs another frame without adding
            // time, and the end-of-scene test runs only once the backlog is spent. An elapsed of
            // 130 gives one frame, then a second with 80 pending, and leaves 30.
            if (frameAccum > 50) onTick(0);
            else if (sceneTime > sceneDurations[sceneIndex]) advanceScene();
            return;
        }
    }

    /**
     * Advances every drop by one step once more than 100 ms have gathered, with at most one step
     * per call.
     */
    private void updateRain(int elapsed)
    {
        rainTimer += elapsed;
        if (rainTimer > 100L)
        {
            for (int i = 0; i < 70; i++)
            {
                if (dropLife[i] > 0)
                {
                    // A live drop moves down by its speed and sideways by rainSlant, and loses one
                    // step of life. It is killed as soon as its next step would pass rainOriginY +
                    // rainSpanY, so after any step its shorter streak stays above the bottom edge.
                    dropY[i] = dropY[i] + dropSpeed[i];
                    dropX[i] = dropX[i] + rainSlant;
                    dropLife[i]--;
                    if (dropY[i] + dropSpeed[i] > rainOriginY + rainSpanY) dropLife[i] = 0;
                }
                else
                {
                    dropLife[i]--;
                    // A dead drop waits until its life drops below -20, then respawns at a random
                    // spot with a new speed. Its new life is i + 20, so higher-numbered drops fall
                    // longer: drop 0 gets 20 steps and drop 69 gets 89, unless either hits the
                    // bottom first.
                    if (dropLife[i] < -20)
                    {
                        dropX[i] = Math.abs(random.nextInt())%rainSpanX+rainOriginX;
                        dropY[i] = Math.abs(random.nextInt())%rainSpanY+rainOriginY;
                        dropSpeed[i] = Math.abs(random.nextInt())%9+12;
                        dropLife[i] = i+20;
                    }
                }
            }
            // Only 100 is removed, so the leftover time counts toward the next step.
            rainTimer -= 100L;
        }
    }

    /**
     * Steps every puff once more than 100 ms have gathered, using the same carry rule as
     * updateRain.
     */
    private void updatePuffs(int elapsed)
    {
        puffTimer += elapsed;
        if (puffTimer > 100)
        {
            for (int i = 0; i < 15; i++)
            {
                if (puffLife[i] > 0)
                {
                    puffX[i] += puffVelX[i];
                    puffY[i] += puffVelY[i];
                    puffLife[i]--;
                    // Gravity: each step adds 4 tenths of a pixel to the y velocity, so a puff
                    // launched at -20 stops rising after five steps and then falls.
                    puffVelY[i] += 4;
                }
                else
                {
                    puffLife[i]--;
                    // A dead puff waits until its life drops below -10, then respawns at the spawn
                    // point with a fresh velocity and frame. Its new life, 10 + nextInt() % 3,
                    // ranges from 8 to 12.
                    if (puffLife[i] < -10)
                    {
                        puffX[i] = puffSpawnX;
                        puffY[i] = puffSpawnY;
                        puffVelX[i] = puffVelMinX+Math.abs(random.nextInt())%20;
                        puffVelY[i] = puffVelMinY+Math.abs(random.nextInt())%20;
                        puffLife[i] = 10+random.nextInt()%3;
                        puffFrame[i] = Math.abs(random.nextInt())%4;
                    }
                }
            }
            // Only 100 is removed, so the leftover time counts toward the next puff step.
            puffTimer -= 100;
        }
    }

}
