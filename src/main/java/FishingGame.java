/*
 * Runs a small fishing game as numbered screens. During a fishing level (screen 1), the rod cycles
 * through swinging, casting and reeling in heroState, and updateFish moves the fish rows in
 * fishData. A caught fish's value flows through pendingScore into score, and levelCounts[0] counts
 * down once per second. Between levels, the day menu (screen 25) leads to a gift shop that raises
 * a target's itemScores, a tool shop whose purchases set boost slots in heroState, and an
 * end-of-day step that advances dayNumber. After day 28, unlockFlags decide the closing screens.
 * Every step reads and writes the same static fields, so the order in which screens are entered
 * and released matters.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Runs the game loop on its own thread with all state kept in static fields. Each screen id has a
 * load step (loadScreen), a paint step (paintScreen), an input step (handleInput) and a release
 * step (unloadScreen), chosen by the id GameCanvas.peekScreen returns. Code that pushes a target id
 * followed by 4 makes the next frame run loadScreen for that target before it is painted.
 */
public final class FishingGame implements Runnable {

    /**
     * Length of every layout rectangle array; the four slots are addressed through indexX, indexY,
     * indexWidth and indexHeight.
     */
    public static int slotCount = 4;

    // Offsets inside the {x, y, width, height} rectangle arrays.
    public static int indexX = 0;

    public static int indexY = 1;

    public static int indexWidth = 2;

    public static int indexHeight = 3;

    /**
     * Created by loadMusic only when none exists yet; the settings screen stops and closes it and
     * sets it back to null when music is switched off.
     */
    public static Player musicPlayer = null;

    /**
     * Committed music setting. Key 32 on screen 11 copies soundOn into it and starts or stops the
     * player; key 64 copies it back into soundOn, discarding the edit.
     */
    public static boolean musicOn = false;

    /**
     * Value being edited and painted on the settings screen (开 or 关); it has no effect on playback
     * until key 32 commits it into musicOn.
     */
    public static boolean soundOn = false;

    /**
     * Progress flags for checkButtonPress. Only slots 1, 4 and 6 are used: a slot is set to 1 once
     * the first of a two-step send succeeds and cleared once the second does.
     */
    public static byte[] menuFlags = new byte[16];

    /**
     * Screen 24 joins monthPrefix, dayNumber and daySuffix into dateText when it loads, so a
     * change to dayNumber shows only after the screen is loaded again.
     */
    public static String monthPrefix = "2月";

    /**
     * Day counter set to 1 by a new game and raised by advanceDay. Days 15, 26 and 28 onwards
     * settle unlockFlags, and a value above 28 sends the day menu and screen 22 to the closing
     * screens.
     */
    public static int dayNumber = 1;

    /**
     * Index into weekdayNames. A new game starts it at 3, and advanceDay wraps it from 6 back to
     * 0.
     */
    public static int weekdayIndex = 3;

    public static String daySuffix = "日";

    public static String dateText = null;

    public static String[] weekdayNames = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /**
     * One score per gift target, indexed by heroState[targetIndex] (0..2). buyGift caps each at 200,
     * so the price panel's three padded digits always fit it.
     */
    public static int[] itemScores = new int[3];

    /**
     * One flag per gift target, set to 1 only if that target's itemScores entry is at least 200 on
     * its check day: day 15 for target 1, day 26 for target 0, day 28 or later for target 2.
     */
    public static int[] unlockFlags = new int[3];

    /**
     * Entries 0..2 choose the gift target written to heroState[targetIndex], entry 3 opens the tool
     * shop and entry 4 ends the day; the switch in handleInput case 25 depends on this order.
     */
    public static String[] menuItems = {"给莫里卡送礼物", "给玲子送礼物", "给璐娜送礼物", "渔具商店", "养精蓄锐，准备出海"};

    public static int[] dateRect = new int[slotCount];

    public static int[] weekdayRect = new int[slotCount];

    public static int[] buttonRect1 = new int[slotCount];

    public static int[] buttonRect2 = new int[slotCount];

    public static int[] buttonRect3 = new int[slotCount];

    public static int[] markerRect = new int[slotCount];

    /**
     * Image 39 holds five equal icons side by side, so the width of one icon is a fifth of the
     * strip; the day menu clips one icon at a time out of it.
     */
    public static int[] iconSize = new int[slotCount];

    /**
     * First row of the day menu: icons 0..2 spaced menuSpacing apart, each centred in a third of
     * the screen width.
     */
    public static int[] menuRect = new int[slotCount];

    public static int menuSpacing = 0;

    /**
     * Second row of the day menu: icons 3 and 4 spaced menuItemSpacing (half the screen width)
     * apart.
     */
    public static int[] menuItemRect2 = new int[slotCount];

    public static int menuItemSpacing = 0;

    /**
     * Size and position of the score icon (image 38). Its x leaves room for three digit glyphs at
     * the right edge, where the target's score is drawn padded to three digits.
     */
    public static int[] priceRect = new int[slotCount];

    /**
     * Highlighted entry on the day menu. It runs 0..menuItems.length-1 and wraps at both ends.
     */
    public static int menuSelection = 0;

    /**
     * Rank of the current target's score when the gift shop was entered; screen 17 compares it
     * after each purchase and pushes screen 22 when the rank changes.
     */
    public static int savedRank = 0;

    /**
     * Gain from the last gift. buyGift records the listed gain before the 200 cap is applied, so
     * the floating number can exceed the actual increase.
     */
    public static int lastGain = 0;

    /**
     * Frames left for the floating gain display. Screen 17 moves coinRect up one pixel per frame
     * while it is positive and ignores purchase keys until it reaches zero.
     */
    public static int gainFrames = 0;

    public static int gainDuration = 6;

    /**
     * Image id of the target portrait: 22 + target * 3 + tier, where the tier is 0 below 99, 1
     * below 200 and 2 at 200. For example, target 1 with score 150 gives 22 + 3 + 1 = 26.
     */
    public static int portraitId = 1;

    /**
     * Clip window for screen 22. Its height starts at the top panel's height and grows 8 pixels
     * per frame until it covers the screen, revealing the portrait downwards.
     */
    public static int[] animRect = new int[slotCount];

    /**
     * Only the y slot is used. It starts at the screen height and moves up 4 pixels per frame on
     * screen 22 until it reaches the bottom panel's y.
     */
    public static int[] scrollPos = new int[slotCount];

    /**
     * Entry 0 is the popup heading; entries 1 and 2 are the two offers drawn as rows 0 and 1 of
     * the popup.
     */
    public static String[] shopMessages = {"您金币不够:", "只需一元马上获得1000金币", "三元立刻获得5000金币"};

    /**
     * Popup panel anchored to the screen bottom and seven font lines tall; screen 13 clips all its
     * drawing to it.
     */
    public static int[] popupRect = new int[slotCount];

    public static int[] popupTextPos = new int[slotCount];

    /**
     * Highlighted popup row, 0 or 1, wrapping both ways. initPopup resets it to 1.
     */
    public static int selectedOption = 1;

    /**
     * Progress bar position in units of progressTotal (100). The slider is drawn at
     * progressCounter * stepWidth pixels from the bar's left edge.
     */
    public static int progressCounter = 0;

    public static int progressTotal = 100;

    /**
     * Units the bar advances per frame once loading is finished. stepFor(5) spreads the remaining
     * units over about five frames.
     */
    public static int stepSize = 0;

    /**
     * Switches updateFrame from drawing the progress bar to painting the current screen;
     * drawProgress sets it when the bar is nearly full.
     */
    public static boolean loadDone = false;

    /**
     * False while loadScreen runs, so drawProgress only redraws. loadScreen sets it true at the
     * end, after which each frame advances the bar by stepSize.
     */
    public static boolean loadStarted = false;

    /**
     * Pixels per progress unit, truncated. A 150-pixel bar gives 150 / 100 = 1.
     */
    public static int stepWidth = 0;

    public static int[] barRect = new int[slotCount];

    public static int[] sliderRect = new int[slotCount];

    public static int[] helpRect = new int[slotCount];

    public static int[] helpTextRect = new int[slotCount];

    /**
     * Scroll track of the help panel: 3 pixels wide, inset 6 pixels from the panel's right, top
     * and bottom edges.
     */
    public static int[] helpMarginRect = new int[slotCount];

    /**
     * Pixel offset of the help text image. It moves in whole font-height steps and stays at or
     * above zero.
     */
    public static int helpScroll = 0;

    public static Image helpImage = null;

    /**
     * Scroll thumb inside the help track. Its height is the track height divided by the number of
     * pages of text.
     */
    public static int[] scrollBarRect = new int[slotCount];

    /**
     * Pixels the help thumb moves per line scrolled, so the thumb reaches the track bottom after
     * the last line.
     */
    public static int scrollStep = 0;

    public static String helpText = null;

    /**
     * Number of entries in the main menu. Image 3 is cut into this many equal horizontal strips,
     * one per entry.
     */
    public static int menuCount = 5;

    public static int[] menuRowRect = new int[slotCount];

    public static int[] menuBarRect = new int[slotCount];

    /**
     * Main menu entry whose strip is shown. Loading screen 6 sets it to 1 when save data exists,
     * otherwise 0.
     */
    public static int menuIndex = 0;

    /**
     * Length of heroState. The index constants below go up to 23.
     */
    public static int statSize = 24;

    // Offsets inside heroState.
    public static byte heroXIndex = 0;

    public static byte heroYIndex = 1;

    /**
     * Rod state: 0 idle swing, 1 casting, 2 reeling, 4 waiting after a catch, 5 waiting after an
     * escape. updateHero acts on it and findHookedFish and updateFish also change it.
     */
    public static byte heroStateIndex = 2;

    /**
     * Fixed start of the fishing line, placed relative to the hero when a fresh level starts.
     */
    public static byte lineX1Index = 3;

    public static byte lineY1Index = 4;

    /**
     * Line end, recomputed by updateHero every frame from the start point, lineLengthIndex and
     * swingIndex.
     */
    public static byte lineX2Index = 5;

    public static byte lineY2Index = 6;

    /**
     * Size of the hook arc drawn at the line end; the same box is the hit area passed to
     * findHookedFish.
     */
    public static byte arcWidthIndex = 7;

    public static byte arcHeightIndex = 8;

    /**
     * Line angle in units of 6 degrees (a full turn is 60). While idle it swings between 10 and
     * 28, that is 60 to 168 degrees.
     */
    public static byte swingIndex = 9;

    /**
     * Fishing line length in pixels, used by the line-end formula in updateHero.
     */
    public static byte lineLengthIndex = 10;

    /**
     * Pixels added to the line per frame while casting.
     */
    public static byte stepIndex = 11;

    /**
     * Pixels reeled in per frame when no fish is hooked.
     */
    public static byte dragIndex = 12;

    /**
     * Length the line returns to after reeling, and the length it starts each cast from.
     */
    public static byte restLengthIndex = 13;

    /**
     * Frame countdown for rod states 4 and 5; the rod returns to idle when it reaches zero.
     */
    public static byte timerIndex = 14;

    /**
     * Levels left with a 10% pull boost. useTool sets it to 7, and resetBoosts(false) lowers
     * it by one after each finished level.
     */
    public static byte pullBoostLevelsIndex = 15;

    /**
     * One-level 10% pull boost; it stacks with pullBoostLevelsIndex and ends with the level.
     */
    public static byte pullBoostIndex = 16;

    /**
     * One-level boost that raises the chance of slot 6 releasing slot 8 from 60 to 80 percent.
     */
    public static byte spawnBoostIndex = 17;

    /**
     * One-level boost that makes a caught slot-8 fish worth 900.
     */
    public static byte bonusFishIndex = 18;

    /**
     * One-level boost that halves the wait after a catch.
     */
    public static byte shortCatchWaitIndex = 19;

    /**
     * One-level boost that halves the wait after slot 5 breaks free.
     */
    public static byte shortEscapeWaitIndex = 20;

    /**
     * Current gift target 0..2. It selects the itemScores and unlockFlags entry, the portrait
     * image, the labels file /gcN.bin and which toolPrices gain column applies.
     */
    public static byte targetIndex = 21;

    /**
     * Levels left on which loadLevel sets the time limit to 60 seconds. It is set to 7 by tool 3
     * and lowered by one per finished level.
     */
    public static byte longTimeLevelsIndex = 23;

    /**
     * Line length at which casting stops and reeling begins, equal to the screen height in pixels.
     */
    public static int maxLineLength = GameCanvas.HEIGHT;

    /**
     * True while the idle swing angle is increasing.
     */
    public static boolean swingDirection = false;

    public static int[] heroState = new int[statSize];

    public static Animation heroAnim = null;

    /**
     * When true, loading screen 1 keeps heroState, fishData and levelCounts and only rebuilds
     * animations. Leaving a level with key 64 sets it and saves; a new game, the end screen and
     * every level load clear it.
     */
    public static boolean hasSavedGame = false;

    /**
     * Screen the main menu's second entry resumes after ResourceManager.loadGame, when hasSaveData
     * is true.
     */
    public static byte savedScreen = 6;

    public static boolean hasSaveData = false;

    public static int[] endImageRect = new int[slotCount];

    public static int[] timeBarRect = new int[slotCount];

    public static int[] gameBackRect = new int[slotCount];

    /**
     * Counts stages passed. Screen 8 raises it when score reaches levelCounts[1], and at 10 the
     * game moves to screen 18.
     */
    public static int stageIndex = 0;

    /**
     * Milliseconds credited at frameDelay per painted frame. Each time it reaches 1000, one second
     * comes off levelCounts[0].
     */
    public static int frameTimer = 0;

    public static boolean levelComplete = false;

    /**
     * Coins, shown on the level and in both shops. Gift prices are taken from it and tools and
     * popup offers add to it.
     */
    public static int score = 0;

    public static int hitCount = 0;

    /**
     * Catch value not yet shown in score. Each level frame moves 10 of it into score, and the
     * remainder is added at once when the level ends.
     */
    public static int pendingScore = 0;

    /**
     * Eleven 16-bit values from the level file: [0] seconds left, [1] score needed to advance a
     * stage, and [2..10] nonzero when fish slot i-2 takes part in the level.
     */
    public static int[] levelCounts = new int[11];

    public static int fishSlotCount = 9;

    /**
     * Animation per fish slot. A null entry means the slot is absent from this level, and
     * updateFish and findHookedFish skip it.
     */
    public static Animation[] fishAnims = null;

    public static int fishFieldSize = 9;

    // Offsets inside each fishData row.
    public static byte fishXIndex = 0;

    public static byte fishYIndex = 1;

    public static byte fishWidthIndex = 2;

    public static byte fishHeightIndex = 3;

    /**
     * Movement type: 0 swims left from beyond the right edge, 1 swims right from beyond the left
     * edge, 2 stays put (slots 6 and 7 always use it).
     */
    public static byte fishTypeIndex = 4;

    public static byte fishSpeedIndex = 5;

    /**
     * 0 free, 1 hooked; a hooked fish is drawn at the line end.
     */
    public static byte fishStateIndex = 6;

    /**
     * Per-slot frame counter, used by slot 6's release cycle and by slot 5's escape.
     */
    public static byte fishCounterIndex = 7;

    /**
     * Positive values hide the fish and exclude it from movement and hit tests. Slot 8 starts
     * hidden and slot 7 is hidden after being caught.
     */
    public static byte fishDeadIndex = 8;

    public static int[][] fishData = new int[fishSlotCount][fishFieldSize];

    /**
     * Slot of the hooked fish, or -1. While it is -1 each level frame runs findHookedFish.
     */
    public static int targetFish = -1;

    public static int scoreX = 0;

    public static int scoreY = 0;

    public static int countdownX = 0;

    public static int countdownY = 0;

    /**
     * Colour of the game-over text, help and story text and the day menu caption.
     */
    public static int textColor = 65280;

    public static String[] gameOverTexts = {"时间到了!", "你胜利了!"};

    /**
     * Widths precomputed with the canvas font, so the game-over messages can be centred without
     * measuring each frame.
     */
    public static int[] gameOverWidths = {GameCanvas.font.stringWidth(gameOverTexts[0]), GameCanvas.font.stringWidth(gameOverTexts[1])};

    /**
     * Four values per fish slot from /fish.bin: [0] points for a catch, [1] wait after a catch in
     * tens of frames, [2] wait after an escape in tens of frames, [3] pull strength, divided by 10
     * when reeling.
     */
    public static int[] fishStats = new int[4 * fishSlotCount];

    public static String[] fishStrings = null;

    public static int toolCount = 9;

    /**
     * Eight 16-bit values per tool from /tool.bin. Only entry 0 of each group is read; useTool
     * passes it to checkButtonPress as the purchase type.
     */
    public static int[] toolFlags = new int[8 * toolCount];

    public static String[] toolNames = null;

    public static String[] toolDescs = null;

    /**
     * Number of gifts read from /tooln.bin; it bounds the selection on screen 17.
     */
    public static int toolTotal = 0;

    /**
     * Two strings per gift: [2i+1] is the first string in the file and is shown in the list, and
     * [2i] is the second string, shown wrapped in the bottom panel.
     */
    public static String[] toolInfo = null;

    /**
     * Four values per gift: [0] coin price, and [1..3] the score gain for targets 0, 1 and 2.
     */
    public static int[] toolPrices = null;

    /**
     * Lines from /gcN.bin for the current target. selectedLabel picks one: a rank 0..20 after a
     * purchase, or 21 for the closing sequence.
     */
    public static String[] toolLabels = null;

    public static int selectedLabel = 0;

    /**
     * Position of the floating gain. It restarts just above the gift list on each purchase and
     * rises one pixel per frame.
     */
    public static int[] coinRect = new int[slotCount];

    public static int[] shopRect1 = new int[slotCount];

    public static int[] shopRect2 = new int[slotCount];

    public static int[] shopRect3 = new int[slotCount];

    public static int[] listRect = new int[slotCount];

    public static int[] listTextRect = new int[slotCount];

    public static String[] buyLabels = {"可购买", "不可购买"};

    /**
     * Index of the first character of the description being drawn. It is reset to 0 when the
     * selection moves.
     */
    public static int textScroll = 0;

    /**
     * Frames since the description last changed page. After 30 frames the page advances to
     * scrollResult, or back to the start when the text fits.
     */
    public static int scrollTick = 0;

    /**
     * Last drawWrapped result: the index where the text box filled up, or -1 when all of the
     * remaining text fitted.
     */
    public static int scrollResult = 0;

    /**
     * Rows that fit in the list area at one font height each; the tool shop also caps it at the
     * number of tools.
     */
    public static int visibleRows = 0;

    /**
     * First list entry shown; it moves by one so the selection stays inside the window of
     * visibleRows.
     */
    public static int topRow = 0;

    public static int selectedRow = 0;

    /**
     * Width and height of one digit glyph in image 8; ResourceManager's number drawing uses them.
     */
    public static int charWidth = 0;

    public static int charHeight = 0;

    /**
     * Soft key corners. The right key's x is the left edge of its slot at the right screen edge.
     */
    public static int leftSoftKeyX = 0;

    public static int leftSoftKeyY = 0;

    public static int rightSoftKeyX = 0;

    public static int rightSoftKeyY = 0;

    public static int softKeyWidth = 0;

    public static int softKeyHeight = 0;

    public static GameCanvas canvas = null;

    /**
     * Target frame length in milliseconds: run sleeps off any time left over, and the level clock
     * credits this amount per frame.
     */
    public static long frameDelay = 100L;

    // Screen 4 loads the pending screen; otherwise the current screen is painted once loading has finished.
    private static int updateFrame(byte screen) {
        if (screen == 4) {
            loadScreen(GameCanvas.peekScreen(true));
        } else if (loadDone) {
            paintScreen(GameCanvas.peekScreen(false));
        } else {
            // Until loadDone is set, the bar keeps advancing each frame. For example, 30 units
            // filled at the end of loading gives a stepSize of 14, and the frames go 44, 58, 72,
            // 86, then finish, so the screen is first painted on the sixth frame.
            drawProgress();
        }
        return 0;
    }

    private static void loadDigits() {
        ResourceManager.loadImage(8);
        // Image 8 holds 11 equal-width glyphs side by side, so one glyph is one
        // eleventh of the strip; a 132-pixel strip gives 12-pixel glyphs.
        charWidth = ResourceManager.getImageWidth((byte) 8) / 11;
        charHeight = ResourceManager.getImageHeight((byte) 8);
    }

    private static void releaseDigits() {
        ResourceManager.releaseImage(8);
    }

    private static void loadSoftKeys() {
        ResourceManager.loadImage(18);
        // Image 18 holds the two soft key graphics side by side, so each key is half its width;
        // both keys sit on the bottom edge of the screen.
        softKeyWidth = ResourceManager.getImage((byte) 18).getWidth() / 2;
        softKeyHeight = ResourceManager.getImage((byte) 18).getHeight();
        leftSoftKeyX = 0;
        leftSoftKeyY = GameCanvas.HEIGHT - softKeyHeight;
        rightSoftKeyX = GameCanvas.WIDTH - softKeyWidth;
        rightSoftKeyY = leftSoftKeyY;
    }

    private static void releaseSoftKeys() {
        ResourceManager.releaseImage(18);
    }

    private static void drawSoftKeys(boolean showLeft, boolean showRight) {
        if (showLeft) {
            // The left key draws the whole image at the corner but clips to one key width, so only
            // the left half shows.
            drawClipped((byte) 18, leftSoftKeyX, leftSoftKeyY, leftSoftKeyX, leftSoftKeyY, softKeyWidth, softKeyHeight);
        }
        if (showRight) {
            // The image is placed one key width to the left of the clip, so its right half lands
            // in the bottom-right slot. For example, with WIDTH 176 and a 60-pixel image, the clip
            // starts at 146, the image at 116, and pixels 30..59 show.
            drawClipped((byte) 18, rightSoftKeyX - softKeyWidth, rightSoftKeyY, rightSoftKeyX, rightSoftKeyY, softKeyWidth, softKeyHeight);
        }
    }

    private static void initPopup() {
        // Image 36 is the background of each offer row and image 37 the highlight drawn over the
        // selected one; the offer text starts right after image 36's width.
        ResourceManager.loadImage(36);
        ResourceManager.loadImage(37);
        selectedOption = 1;
        popupTextPos[indexWidth] = ResourceManager.getImageWidth((byte) 36);
        popupTextPos[indexHeight] = ResourceManager.getImageHeight((byte) 36);
        popupTextPos[indexX] = 0;
        popupRect[indexWidth] = GameCanvas.WIDTH;
        popupRect[indexHeight] = GameCanvas.font.getHeight() * 7;
        popupRect[indexX] = 0;
        popupRect[indexY] = GameCanvas.HEIGHT - popupRect[indexHeight];
        popupTextPos[indexY] = popupRect[indexY] + GameCanvas.font.getHeight();
    }

    private static void loadPriceIcon() {
        ResourceManager.loadImage(38);
        priceRect[indexWidth] = ResourceManager.getImageWidth((byte) 38);
        priceRect[indexHeight] = ResourceManager.getImageHeight((byte) 38);
    }

    private static void releasePriceIcon() {
        ResourceManager.releaseImage(38);
    }

    private static void loadScreen(byte screen) {
        // Clears input so the key that opened this screen is not read again by its first
        // handleInput.
        GameCanvas.clearKeys();
        progressCounter = 0;
        // During loading, drawProgress only redraws because loadStarted is false; each resource
        // loaded below adds units to progressCounter and draws once.
        loadDone = false;
        loadStarted = false;
        loadProgressBar();
        progressCounter++;
        drawProgress();
        switch (screen) {
            case 1:
                // Fishing level: time bar on top, play area directly below it, then the hero, the
                // fish, the digit glyphs and the soft keys.
                ResourceManager.loadImage(6);
                timeBarRect[indexX] = 0;
                timeBarRect[indexY] = 0;
                timeBarRect[indexWidth] = ResourceManager.getImageWidth((byte) 6);
                timeBarRect[indexHeight] = ResourceManager.getImageHeight((byte) 6);
                progressCounter += 2;
                drawProgress();
                ResourceManager.loadImage(7);
                gameBackRect[indexX] = 0;
                gameBackRect[indexY] = timeBarRect[indexY] + timeBarRect[indexHeight];
                gameBackRect[indexWidth] = ResourceManager.getImageWidth((byte) 7);
                gameBackRect[indexHeight] = ResourceManager.getImageHeight((byte) 7);
                progressCounter += 2;
                drawProgress();
                heroAnim = new Animation("/hero.dat");
                heroAnim.forceSequence(0, true);
                // On a fresh level the hero stands 6 pixels from the right edge and 50 pixels
                // below the top of the play area. The line starts 25 pixels left of and 19 above
                // the hero and hangs 30 pixels down until the first updateHero call.
                if (!hasSavedGame) {
                    heroState[heroXIndex] = GameCanvas.WIDTH - 6;
                    heroState[heroYIndex] = gameBackRect[indexY] + 50;
                    heroState[heroStateIndex] = 0;
                    heroState[lineX1Index] = heroState[heroXIndex] - 25;
                    heroState[lineY1Index] = heroState[heroYIndex] - 19;
                    heroState[lineX2Index] = heroState[lineX1Index];
                    heroState[lineY2Index] = heroState[lineY1Index] + 30;
                    heroState[arcWidthIndex] = 5;
                    heroState[arcHeightIndex] = 5;
                    progressCounter += 2;
                    heroState[swingIndex] = 30;
                    heroState[restLengthIndex] = 20;
                    heroState[lineLengthIndex] = heroState[restLengthIndex];
                    heroState[stepIndex] = 10;
                    heroState[dragIndex] = 10;
                }
                drawProgress();
                levelComplete = false;
                targetFish = -1;
                // Resuming keeps fishData and levelCounts as they were saved and only recreates
                // animations for slots present in levelCounts, choosing sequence 2 for type 0 and
                // 0 for type 1, as initFish does.
                if (hasSavedGame) {
                    fishAnims = new Animation[fishSlotCount];
                    for (int i = 2; i < 11; i++) {
                        if (levelCounts[i] > 0) {
                            fishAnims[i - 2] = new Animation(new StringBuffer("/fish").append(i - 2).append(".dat").toString());
                            if (fishData[i - 2][fishTypeIndex] == 0) {
                                fishAnims[i - 2].forceSequence(2, true);
                            } else if (fishData[i - 2][fishTypeIndex] == 1) {
                                fishAnims[i - 2].forceSequence(0, true);
                            }
                        }
                    }
                } else {
                    loadLevel(stageIndex);
                }
                // Cleared here, so a level is resumed only once; a later entry starts a new level
                // unless key 64 sets the flag again.
                hasSavedGame = false;
                loadFishData();
                progressCounter += 2;
                drawProgress();
                loadDigits();
                scoreX = 20;
                // Vertically centres the digit glyphs on the time bar; the countdown shares the
                // same baseline near the right edge.
                scoreY = timeBarRect[indexY] + timeBarRect[indexHeight] / 2 - charHeight / 2;
                countdownX = GameCanvas.WIDTH - 27;
                countdownY = scoreY;
                progressCounter += 2;
                drawProgress();
                loadSoftKeys();
                progressCounter += 2;
                drawProgress();
                break;
            case 5:
                ResourceManager.loadImage(0);
                break;
            case 6:
                ResourceManager.loadImage(0);
                progressCounter += 2;
                drawProgress();
                ResourceManager.loadImage(3);
                progressCounter += 2;
                drawProgress();
                ResourceManager.loadImage(4);
                progressCounter += 2;
                drawProgress();
                menuRowRect[indexWidth] = ResourceManager.getImageWidth((byte) 3);
                // Image 3 is a vertical stack of menuCount rows, so one row's height is the image
                // height divided by menuCount.
                menuRowRect[indexHeight] = ResourceManager.getImageHeight((byte) 3) / menuCount;
                menuBarRect[indexWidth] = ResourceManager.getImageWidth((byte) 4);
                menuBarRect[indexHeight] = ResourceManager.getImageHeight((byte) 4);
                menuBarRect[indexX] = GameCanvas.CENTER_X - (menuBarRect[indexWidth] / 2);
                // The bar is centred horizontally, and its middle sits a quarter of the screen
                // height above the bottom. For example, with HEIGHT 208 (CENTER_Y 104) and a
                // 40-pixel bar, y = 208 - 52 - 20 = 136.
                menuBarRect[indexY] = GameCanvas.HEIGHT - (GameCanvas.CENTER_Y / 2) - (menuBarRect[indexHeight] / 2);
                // The visible menu row is centred inside the bar.
                menuRowRect[indexX] = (menuBarRect[indexX] + (menuBarRect[indexWidth] / 2)) - (menuRowRect[indexWidth] / 2);
                menuRowRect[indexY] = (menuBarRect[indexY] + (menuBarRect[indexHeight] / 2)) - (menuRowRect[indexHeight] / 2);
                // With save data present, the menu opens on entry 1 (continue) instead of entry 0
                // (new game).
                if (hasSaveData) {
                    menuIndex = 1;
                    break;
                }
                menuIndex = 0;
                break;
            case 10: {
                ResourceManager.loadImage(33);
                progressCounter += 2;
                drawProgress();
                loadSoftKeys();
                progressCounter += 2;
                drawProgress();
                helpText = loadText("/help.txt");
                progressCounter += 2;
                drawProgress();
                helpRect[indexWidth] = ResourceManager.getImageWidth((byte) 33);
                helpRect[indexHeight] = ResourceManager.getImageHeight((byte) 33);
                helpRect[indexX] = GameCanvas.CENTER_X - helpRect[indexWidth] / 2;
                // The help panel is centred in the space above the soft keys; the text area and
                // scroll track are inset 6 pixels from its edges.
                helpRect[indexY] = (GameCanvas.HEIGHT - softKeyHeight) / 2 - helpRect[indexHeight] / 2;
                helpMarginRect[indexWidth] = 3;
                helpMarginRect[indexHeight] = helpRect[indexHeight] - 12;
                helpMarginRect[indexX] = helpRect[indexX] + helpRect[indexWidth] - helpMarginRect[indexWidth] - 6;
                helpMarginRect[indexY] = helpRect[indexY] + 6;
                scrollBarRect[indexX] = helpMarginRect[indexX];
                scrollBarRect[indexY] = helpMarginRect[indexY];
                scrollBarRect[indexWidth] = helpMarginRect[indexWidth];
                helpTextRect[indexWidth] = helpRect[indexWidth] - 12 - helpMarginRect[indexWidth];
                helpTextRect[indexHeight] = helpRect[indexHeight] - 12;
                helpTextRect[indexX] = helpRect[indexX] + 6;
                helpTextRect[indexY] = helpRect[indexY] + 6;
                // The whole help text is rendered once into an image as wide as the text area;
                // scrolling then only changes where that image is drawn.
                helpImage = renderText(helpText, GameCanvas.font, helpTextRect[indexWidth], 3158064, textColor);
                // Pages is the rendered height divided by the track height, rounded up, and the
                // thumb height is the track divided by pages. For example, a 300-pixel image and a
                // 100-pixel track give 3 pages and a 33-pixel thumb.
                int pages = helpImage.getHeight() / helpMarginRect[indexHeight];
                if (helpImage.getHeight() % helpMarginRect[indexHeight] != 0) {
                    pages++;
                }
                scrollBarRect[indexHeight] = helpMarginRect[indexHeight] / pages;
                // Lines counts the font-height scroll steps needed to reach the bottom, rounded
                // up, and the spare track is split over them. With the figures above and a
                // 12-pixel font: lines = ceil(200 / 12) = 17, step = (100 - 33) / 17 = 3.
                int lines = (helpImage.getHeight() - helpMarginRect[indexHeight]) / GameCanvas.font.getHeight();
                if ((helpImage.getHeight() - helpMarginRect[indexHeight]) % GameCanvas.font.getHeight() != 0) {
                    lines++;
                }
                scrollStep = (helpMarginRect[indexHeight] - scrollBarRect[indexHeight]) / lines;
                helpScroll = 0;
                progressCounter += 2;
                drawProgress();
                break;
            }
            case 11:
                loadSoftKeys();
                break;
            case 17:
            case 22:
                // The portrait tier comes from the target's score, and the id is 22 + target * 3 +
                // tier. Screens 17 and 22 share this load step; screen 22 also runs on top of a
                // loaded 17 without its own load.
                portraitId = itemScores[heroState[targetIndex]] < 99 ? 0 : itemScores[heroState[targetIndex]] < 200 ? 1 : 2;
                portraitId = 22 + heroState[targetIndex] * 3 + portraitId;
                ResourceManager.loadImage(portraitId);
                progressCounter += 2;
                drawProgress();
                loadSoftKeys();
                progressCounter += 2;
                drawProgress();
                ResourceManager.loadImage(19);
                progressCounter += 2;
                drawProgress();
                ResourceManager.loadImage(20);
                progressCounter += 2;
                drawProgress();
                ResourceManager.loadImage(21);
                progressCounter += 2;
                drawProgress();
                shopRect1[indexWidth] = ResourceManager.getImageWidth((byte) 19);
                shopRect1[indexHeight] = ResourceManager.getImageHeight((byte) 19);
                shopRect1[indexX] = 0;
                shopRect1[indexY] = 0;
                shopRect2[indexWidth] = ResourceManager.getImageWidth((byte) 20);
                shopRect2[indexHeight] = ResourceManager.getImageHeight((byte) 20);
                shopRect2[indexX] = 0;
                // The three panels are stacked top to bottom: header (19), list (20), description
                // (21), each with its left edge at 0.
                shopRect2[indexY] = shopRect1[indexY] + shopRect1[indexHeight];
                shopRect3[indexWidth] = ResourceManager.getImageWidth((byte) 21);
                shopRect3[indexHeight] = ResourceManager.getImageHeight((byte) 21);
                shopRect3[indexX] = 0;
                shopRect3[indexY] = shopRect2[indexY] + shopRect2[indexHeight];
                progressCounter += 2;
                drawProgress();
                loadGifts();
                progressCounter += 2;
                drawProgress();
                // The list and description text areas are the panels inset by 6 pixels on every
                // side.
                listRect[indexX] = shopRect2[indexX] + 6;
                listRect[indexY] = shopRect2[indexY] + 6;
                listRect[indexWidth] = shopRect2[indexWidth] - 12;
                listRect[indexHeight] = shopRect2[indexHeight] - 12;
                visibleRows = listRect[indexHeight] / GameCanvas.font.getHeight();
                listTextRect[indexX] = shopRect3[indexX] + 6;
                listTextRect[indexY] = shopRect3[indexY] + 6;
                listTextRect[indexWidth] = shopRect3[indexWidth] - 12;
                listTextRect[indexHeight] = shopRect3[indexHeight] - 12;
                textScroll = 0;
                topRow = 0;
                selectedRow = 0;
                loadPriceIcon();
                loadDigits();
                // The score icon is right-aligned, leaving exactly three glyph widths after it for
                // the padded score.
                priceRect[indexX] = (GameCanvas.WIDTH - (charWidth * 3)) - priceRect[indexWidth];
                priceRect[indexY] = 0;
                animRect[indexWidth] = GameCanvas.WIDTH;
                animRect[indexHeight] = shopRect1[indexHeight];
                // The floating gain starts centred horizontally, one icon height above the list.
                coinRect[indexX] = (GameCanvas.CENTER_X - (priceRect[indexWidth] / 2)) - (charWidth / 2);
                coinRect[indexY] = listRect[indexY] - priceRect[indexHeight];
                scrollPos[indexX] = 0;
                // Starts the sliding panel of screen 22 just below the screen, and the reveal clip
                // at the header's height.
                scrollPos[indexY] = GameCanvas.HEIGHT;
                // Each target has its own labels file, for example target 2 reads /gc2.bin.
                loadLabels(new StringBuffer("/gc").append(heroState[targetIndex]).append(".bin").toString());
                gainFrames = 0;
                lastGain = 0;
                break;
            case 18:
                ResourceManager.loadImage(32);
                endImageRect[indexWidth] = ResourceManager.getImageWidth((byte) 32);
                endImageRect[indexHeight] = ResourceManager.getImageHeight((byte) 32);
                endImageRect[indexX] = GameCanvas.CENTER_X - (endImageRect[indexWidth] / 2);
                endImageRect[indexY] = GameCanvas.CENTER_Y - (endImageRect[indexHeight] / 2);
                progressCounter += 2;
                drawProgress();
                loadSoftKeys();
                progressCounter += 2;
                drawProgress();
                break;
            case 21:
                ResourceManager.loadImage(19);
                progressCounter += 2;
                drawProgress();
                ResourceManager.loadImage(20);
                progressCounter += 2;
                drawProgress();
                ResourceManager.loadImage(21);
                progressCounter += 2;
                drawProgress();
                shopRect1[indexWidth] = ResourceManager.getImageWidth((byte) 19);
                shopRect1[indexHeight] = ResourceManager.getImageHeight((byte) 19);
                shopRect1[indexX] = 0;
                shopRect1[indexY] = 0;
                shopRect2[indexWidth] = ResourceManager.getImageWidth((byte) 20);
                shopRect2[indexHeight] = ResourceManager.getImageHeight((byte) 20);
                shopRect2[indexX] = 0;
                shopRect2[indexY] = shopRect1[indexY] + shopRect1[indexHeight];
                shopRect3[indexWidth] = ResourceManager.getImageWidth((byte) 21);
                shopRect3[indexHeight] = ResourceManager.getImageHeight((byte) 21);
                shopRect3[indexX] = 0;
                shopRect3[indexY] = shopRect2[indexY] + shopRect2[indexHeight];
                progressCounter += 2;
                drawProgress();
                loadTools();
                progressCounter += 2;
                drawProgress();
                listRect[indexX] = shopRect2[indexX] + 6;
                listRect[indexY] = shopRect2[indexY] + 6;
                listRect[indexWidth] = shopRect2[indexWidth] - 12;
                listRect[indexHeight] = shopRect2[indexHeight] - 12;
                visibleRows = listRect[indexHeight] / GameCanvas.font.getHeight();
                // Caps the visible rows at the number of tools, so the paint loop never indexes
                // past toolNames.
                if (visibleRows > toolNames.length) {
                    visibleRows = toolNames.length;
                }
                listTextRect[indexX] = shopRect3[indexX] + 6;
                listTextRect[indexY] = shopRect3[indexY] + 6;
                listTextRect[indexWidth] = shopRect3[indexWidth] - 12;
                listTextRect[indexHeight] = shopRect3[indexHeight] - 12;
                textScroll = 0;
                topRow = 0;
                selectedRow = 0;
                loadDigits();
                break;
            case 23:
                // Image 34 is the story background. Image 35 is a strip tiled across the screen at
                // mid-height, and below it the rendered story scrolls up from the bottom edge.
                ResourceManager.loadImage(34);
                ResourceManager.loadImage(35);
                helpRect[indexWidth] = ResourceManager.getImageWidth((byte) 35);
                helpRect[indexHeight] = ResourceManager.getImageHeight((byte) 35);
                helpRect[indexX] = 0;
                helpRect[indexY] = GameCanvas.CENTER_Y;
                helpTextRect[indexWidth] = GameCanvas.WIDTH;
                helpTextRect[indexHeight] = GameCanvas.CENTER_Y - helpRect[indexHeight];
                helpTextRect[indexX] = 0;
                helpTextRect[indexY] = GameCanvas.HEIGHT;
                progressCounter += 2;
                drawProgress();
                loadSoftKeys();
                progressCounter += 2;
                drawProgress();
                helpText = loadText("/story.txt");
                progressCounter += 2;
                drawProgress();
                helpImage = renderText(helpText, GameCanvas.font, GameCanvas.WIDTH, 0, textColor);
                progressCounter += 2;
                drawProgress();
                break;
            case 24: {
                loadSoftKeys();
                loadDigits();
                // The date text is built once per load; screen 24 draws the date and weekday
                // centred above the screen middle.
                dateText = new StringBuffer(monthPrefix).append(dayNumber).append(daySuffix).toString();
                dateRect[indexWidth] = GameCanvas.font.stringWidth(dateText);
                dateRect[indexHeight] = GameCanvas.font.getHeight();
                dateRect[indexX] = GameCanvas.CENTER_X - (dateRect[indexWidth] / 2);
                dateRect[indexY] = (GameCanvas.CENTER_Y - GameCanvas.font.getHeight()) - softKeyHeight;
                weekdayRect[indexWidth] = GameCanvas.font.stringWidth(weekdayNames[weekdayIndex]);
                weekdayRect[indexHeight] = GameCanvas.font.getHeight();
                weekdayRect[indexX] = dateRect[indexX];
                weekdayRect[indexY] = dateRect[indexY] + dateRect[indexHeight];
                // The three button positions are the centres of the three screen-width thirds, all
                // on one row above the soft keys and digits.
                int width = GameCanvas.WIDTH / 3;
                buttonRect1[indexX] = (width / 2) - (markerRect[indexWidth] / 2);
                buttonRect1[indexY] = GameCanvas.HEIGHT - softKeyHeight - charHeight - markerRect[indexHeight] - GameCanvas.font.getHeight();
                buttonRect2[indexX] = buttonRect1[indexX] + width;
                buttonRect2[indexY] = buttonRect1[indexY];
                buttonRect3[indexX] = buttonRect2[indexX] + width;
                buttonRect3[indexY] = buttonRect1[indexY];
                loadPriceIcon();
                break;
            }
            case 25: {
                ResourceManager.loadImage(39);
                ResourceManager.loadImage(21);
                shopRect3[indexWidth] = ResourceManager.getImageWidth((byte) 21);
                shopRect3[indexHeight] = ResourceManager.getImageHeight((byte) 21);
                shopRect3[indexX] = 0;
                shopRect3[indexY] = GameCanvas.HEIGHT - shopRect3[indexHeight];
                // The five icons are laid out in two rows: three in the upper half and two in the
                // lower half of the area above the description panel.
                iconSize[indexWidth] = ResourceManager.getImageWidth((byte) 39) / 5;
                iconSize[indexHeight] = ResourceManager.getImageHeight((byte) 39);
                iconSize[indexX] = GameCanvas.CENTER_X - (iconSize[indexWidth] / 2);
                iconSize[indexY] = GameCanvas.CENTER_Y - ((iconSize[indexHeight] * menuItems.length) / 2);
                menuRect[indexWidth] = iconSize[indexWidth];
                menuRect[indexHeight] = iconSize[indexHeight];
                menuSpacing = GameCanvas.WIDTH / 3;
                menuRect[indexX] = (menuSpacing / 2) - (menuRect[indexWidth] / 2);
                // half is half the height above the bottom panel. Row one is centred at half / 2
                // and row two at half / 2 + half, so each row sits in the middle of its band.
                int half = (GameCanvas.HEIGHT - shopRect3[indexHeight]) / 2;
                menuRect[indexY] = (half / 2) - (menuRect[indexHeight] / 2);
                menuItemRect2[indexWidth] = menuRect[indexWidth];
                menuItemRect2[indexHeight] = menuRect[indexHeight];
                menuItemRect2[indexX] = (GameCanvas.CENTER_X / 2) - (menuItemRect2[indexWidth] / 2);
                menuItemRect2[indexY] = (menuRect[indexY] + half) - (menuItemRect2[indexHeight] / 2);
                menuItemSpacing = GameCanvas.CENTER_X;
                menuSelection = 0;
                break;
            }
            case 26:
                ResourceManager.loadImage(40);
                endImageRect[indexWidth] = ResourceManager.getImageWidth((byte) 40);
                endImageRect[indexHeight] = ResourceManager.getImageHeight((byte) 40);
                endImageRect[indexX] = GameCanvas.CENTER_X - (endImageRect[indexWidth] / 2);
                endImageRect[indexY] = GameCanvas.CENTER_Y - (endImageRect[indexHeight] / 2);
                progressCounter += 2;
                drawProgress();
                loadSoftKeys();
                progressCounter += 2;
                drawProgress();
                break;
            default:
                break;
        }
        stepSize = stepFor(5);
        loadStarted = true;
        GameCanvas.popScreen();
    }

    private static void unloadScreen(byte screen) {
        // Releases what loadScreen loaded for the same screen id. It runs before the next screen
        // is pushed, and the System.gc call at the end lets the freed images be collected before
        // the next load.
        switch (screen) {
            case 1:
                heroAnim = null;
                ResourceManager.releaseImage(5);
                ResourceManager.releaseImage(6);
                ResourceManager.releaseImage(7);
                if (fishAnims != null) {
                    // Each slot that had an animation also releases image 9 + slot.
                    for (int i = 0; i < fishSlotCount; i++) {
                        if (fishAnims[i] != null) {
                            fishAnims[i] = null;
                            ResourceManager.releaseImage(9 + i);
                        }
                    }
                }
                fishAnims = null;
                fishStrings = null;
                releaseDigits();
                releaseSoftKeys();
                break;
            case 5:
                ResourceManager.releaseImage(0);
                break;
            case 6:
                ResourceManager.releaseImage(0);
                ResourceManager.releaseImage(3);
                ResourceManager.releaseImage(4);
                break;
            case 10:
                helpImage = null;
                helpText = null;
                ResourceManager.releaseImage(33);
                releaseSoftKeys();
                break;
            case 11:
                releaseSoftKeys();
                break;
            // Screens 17 and 22 release the same set of resources, because they share one load
            // step.
            case 17:
                ResourceManager.releaseImage(19);
                ResourceManager.releaseImage(20);
                ResourceManager.releaseImage(21);
                ResourceManager.releaseImage(portraitId);
                releaseSoftKeys();
                releaseDigits();
                releasePriceIcon();
                toolInfo = null;
                toolPrices = null;
                toolLabels = null;
                break;
            case 21:
                ResourceManager.releaseImage(19);
                ResourceManager.releaseImage(20);
                ResourceManager.releaseImage(21);
                toolNames = null;
                toolDescs = null;
                releaseDigits();
                break;
            case 22:
                ResourceManager.releaseImage(19);
                ResourceManager.releaseImage(20);
                ResourceManager.releaseImage(21);
                ResourceManager.releaseImage(portraitId);
                releaseSoftKeys();
                releaseDigits();
                releasePriceIcon();
                toolInfo = null;
                toolPrices = null;
                toolLabels = null;
                break;
            case 23:
                helpImage = null;
                helpText = null;
                ResourceManager.releaseImage(34);
                ResourceManager.releaseImage(35);
                releaseSoftKeys();
                break;
            case 24:
                releasePriceIcon();
                releaseSoftKeys();
                break;
            case 25:
                ResourceManager.releaseImage(39);
                ResourceManager.releaseImage(21);
                break;
            case 26:
                ResourceManager.releaseImage(40);
                break;
            default:
                break;
        }
        System.gc();
    }

    private static void paintScreen(byte screen) {
        // The popup (13) is drawn over the last gift shop frame still in the buffer, so only that
        // screen skips clearing the buffer.
        if (screen != 13) {
            GameCanvas.fillScreen(GameCanvas.bufferGraphics, 0);
        }
        switch (screen) {
            case 1:
                drawImage((byte) 6, timeBarRect[indexX], timeBarRect[indexY]);
                drawImage((byte) 7, gameBackRect[indexX], gameBackRect[indexY]);
                heroAnim.draw(GameCanvas.bufferGraphics, heroState[heroXIndex], heroState[heroYIndex]);
                // The line and the hook arc are hidden during the post-catch and post-escape
                // waits.
                if (heroState[heroStateIndex] != 4 && heroState[heroStateIndex] != 5) {
                    GameCanvas.bufferGraphics.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
                    GameCanvas.bufferGraphics.setColor(16777215);
                    GameCanvas.bufferGraphics.drawLine(heroState[lineX1Index], heroState[lineY1Index], heroState[lineX2Index], heroState[lineY2Index]);
                    GameCanvas.bufferGraphics.drawArc(heroState[lineX2Index] - (heroState[arcWidthIndex] / 2), heroState[lineY2Index], heroState[arcWidthIndex], heroState[arcHeightIndex], 90, 200);
                }
                // The hit test runs on every frame with no fish hooked, in any rod state, using
                // the arc's box at the line end.
                if (targetFish == -1) {
                    findHookedFish(heroState[lineX2Index], heroState[lineY2Index], heroState[arcWidthIndex], heroState[arcHeightIndex]);
                }
                // Fish are moved and drawn before updateHero recomputes the line end, so a hooked
                // fish follows the previous frame's hook position.
                updateFish(GameCanvas.bufferGraphics);
                updateHero(heroState[heroStateIndex]);
                // Moves the catch into the displayed score 10 points per frame.
                if (pendingScore > 0) {
                    pendingScore -= 10;
                    score += 10;
                }
                // Each frame is credited frameDelay milliseconds regardless of the real time
                // taken; every full second lowers the time left, and at zero the level ends and
                // the remaining pendingScore is added at once.
                frameTimer = (int) (frameTimer + frameDelay);
                if (frameTimer >= 1000) {
                    levelCounts[0]--;
                    if (levelCounts[0] <= 0) {
                        levelComplete = true;
                        levelCounts[0] = 0;
                        score += pendingScore;
                        pendingScore = 0;
                    }
                    frameTimer = 0;
                }
                ResourceManager.drawNumber(ResourceManager.getImage((byte) 8), GameCanvas.bufferGraphics, new StringBuffer().append(score).toString(), scoreX, scoreY, charWidth, charHeight);
                // Seconds left are drawn padded to two digits.
                ResourceManager.drawNumberPadded(ResourceManager.getImage((byte) 8), GameCanvas.bufferGraphics, new StringBuffer().append(levelCounts[0]).toString(), countdownX, countdownY, charWidth, charHeight, 2, true);
                // When the level ends, its resources are released and screen 8 is pushed without a
                // load step. The message is 时间到了 when time ran out and 你胜利了 otherwise, and
                // serviceRepaints forces it onto the display at once.
                if (levelComplete) {
                    drawSoftKeys(true, false);
                    unloadScreen(GameCanvas.peekScreen(false));
                    GameCanvas.pushScreen((byte) 8);
                    int x;
                    int y;
                    String str;
                    if (levelCounts[0] == 0) {
                        x = GameCanvas.CENTER_X - (gameOverWidths[0] / 2);
                        y = GameCanvas.CENTER_Y - (GameCanvas.font.getHeight() / 2);
                        str = gameOverTexts[0];
                    } else {
                        x = GameCanvas.CENTER_X - (gameOverWidths[1] / 2);
                        y = GameCanvas.CENTER_Y - (GameCanvas.font.getHeight() / 2);
                        str = gameOverTexts[1];
                    }
                    GameCanvas.bufferGraphics.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.screenHeight);
                    GameCanvas.bufferGraphics.setColor(textColor);
                    GameCanvas.bufferGraphics.drawString(str, x, y, 0);
                    canvas.repaint();
                    canvas.serviceRepaints();
                    return;
                }
                // The right soft key is shown only while the rod is idle, the only state in which
                // key 64 leaves the level.
                if (heroState[heroStateIndex] == 0) {
                    drawSoftKeys(false, true);
                }
                canvas.repaint();
                break;
            case 5:
                drawImage((byte) 0, 0, 0);
                canvas.repaint();
                break;
            case 6:
                drawImage((byte) 0, 0, 0);
                drawImage((byte) 4, menuBarRect[indexX], menuBarRect[indexY]);
                // The row strip is drawn shifted up by menuIndex rows and clipped to one row, so
                // only the selected entry shows. For example, with 20-pixel rows and menuIndex 2,
                // the strip starts 40 pixels above the clip, showing its third row.
                drawClipped((byte) 3, menuRowRect[indexX], menuRowRect[indexY] - (menuRowRect[indexHeight] * menuIndex), menuRowRect[indexX], menuRowRect[indexY], menuRowRect[indexWidth], menuRowRect[indexHeight]);
                canvas.repaint();
                break;
            case 10:
                drawImage((byte) 33, helpRect[indexX], helpRect[indexY]);
                // The clip covers the text area plus the scroll track, so the scrolled image never
                // draws over the panel border.
                GameCanvas.bufferGraphics.setClip(helpTextRect[indexX], helpTextRect[indexY], helpTextRect[indexWidth] + helpMarginRect[indexWidth], helpTextRect[indexHeight]);
                GameCanvas.bufferGraphics.drawImage(helpImage, helpTextRect[indexX], helpTextRect[indexY] - helpScroll, 0);
                GameCanvas.bufferGraphics.setColor(255);
                GameCanvas.bufferGraphics.fillRect(helpMarginRect[indexX], helpMarginRect[indexY], helpMarginRect[indexWidth], helpMarginRect[indexHeight]);
                GameCanvas.bufferGraphics.setColor(65535);
                GameCanvas.bufferGraphics.fillRect(scrollBarRect[indexX], scrollBarRect[indexY], scrollBarRect[indexWidth], scrollBarRect[indexHeight]);
                drawSoftKeys(false, true);
                canvas.repaint();
                break;
            case 11: {
                GameCanvas.bufferGraphics.setColor(16777215);
                String str = "游戏设置";
                GameCanvas.bufferGraphics.drawString(str, GameCanvas.CENTER_X - (GameCanvas.font.stringWidth(str) / 2), 10, 0);
                String str2 = new StringBuffer("音乐     ").append(soundOn ? "开" : "关").toString();
                GameCanvas.bufferGraphics.drawString(str2, GameCanvas.CENTER_X - (GameCanvas.font.stringWidth(str2) / 2), GameCanvas.CENTER_Y - (GameCanvas.font.getHeight() / 2), 0);
                drawSoftKeys(true, true);
                canvas.repaint();
                break;
            }
            case 13: {
                // The popup clip is reset before every draw because drawWrapped and drawImage
                // leave their own clip behind.
                GameCanvas.bufferGraphics.setClip(popupRect[indexX], popupRect[indexY], popupRect[indexWidth], popupRect[indexHeight]);
                GameCanvas.bufferGraphics.setColor(3355443);
                GameCanvas.bufferGraphics.fillRect(popupRect[indexX], popupRect[indexY], popupRect[indexWidth], popupRect[indexHeight]);
                int y2 = popupRect[indexY];
                GameCanvas.bufferGraphics.setColor(16777215);
                GameCanvas.bufferGraphics.drawString(shopMessages[0], 0, y2, 0);
                int y3 = y2 + GameCanvas.font.getHeight();
                // The two offer rows are two font lines apart. The selected row gets image 37
                // drawn over its background and text.
                for (int i = 0; i < 2; i++) {
                    GameCanvas.bufferGraphics.setClip(popupRect[indexX], popupRect[indexY], popupRect[indexWidth], popupRect[indexHeight]);
                    drawImage((byte) 36, 0, y3);
                    drawWrapped(GameCanvas.bufferGraphics, shopMessages[i + 1], 0, popupTextPos[indexWidth], y3, GameCanvas.WIDTH - popupTextPos[indexWidth], (GameCanvas.font.getHeight() * 2) + 1, 16777215);
                    if (selectedOption == i) {
                        GameCanvas.bufferGraphics.setClip(popupRect[indexX], popupRect[indexY], popupRect[indexWidth], popupRect[indexHeight]);
                        drawImage((byte) 37, 0, y3);
                    }
                    y3 += GameCanvas.font.getHeight() * 2;
                }
                GameCanvas.bufferGraphics.setClip(popupRect[indexX], popupRect[indexY], popupRect[indexWidth], popupRect[indexHeight]);
                GameCanvas.bufferGraphics.drawString("立即获取", 0, GameCanvas.HEIGHT - GameCanvas.font.getHeight(), 0);
                canvas.repaint();
                break;
            }
            case 17:
                drawImage((byte) portraitId, 0, 0);
                drawImage((byte) 20, shopRect2[indexX], shopRect2[indexY]);
                drawImage((byte) 21, shopRect3[indexX], shopRect3[indexY]);
                GameCanvas.bufferGraphics.setClip(listRect[indexX], listRect[indexY], listRect[indexWidth], listRect[indexHeight]);
                // The clip is reset on each row because drawNumberPadded may change it. The price
                // of each visible gift is drawn padded to four digits at the right.
                for (int i2 = 0; i2 < visibleRows; i2++) {
                    GameCanvas.bufferGraphics.setClip(listRect[indexX], listRect[indexY], listRect[indexWidth], listRect[indexHeight]);
                    if (selectedRow - topRow == i2) {
                        GameCanvas.bufferGraphics.setColor(255);
                        GameCanvas.bufferGraphics.fillRect(listRect[indexX], listRect[indexY] + (i2 * GameCanvas.font.getHeight()), listRect[indexWidth], GameCanvas.font.getHeight());
                    }
                    GameCanvas.bufferGraphics.setColor(65535);
                    GameCanvas.bufferGraphics.drawString(toolInfo[((i2 + topRow) * 2) + 1], listRect[indexX], listRect[indexY] + (i2 * GameCanvas.font.getHeight()), 0);
                    ResourceManager.drawNumberPadded(ResourceManager.getImage((byte) 8), GameCanvas.bufferGraphics, new StringBuffer().append(toolPrices[((i2 + topRow) * 4) + 0]).toString(), GameCanvas.WIDTH - (charWidth * 5), listRect[indexY] + (i2 * GameCanvas.font.getHeight()), charWidth, charHeight, 4, false);
                }
                // Every 31 frames the description turns to the page where the last draw stopped,
                // or back to the start when it all fitted.
                scrollTick++;
                if (scrollTick > 30) {
                    textScroll = scrollResult != -1 ? scrollResult : 0;
                    scrollTick = 0;
                }
                scrollResult = drawWrapped(GameCanvas.bufferGraphics, toolInfo[(selectedRow * 2) + 0], textScroll, listTextRect[indexX], listTextRect[indexY], listTextRect[indexWidth], listTextRect[indexHeight], 65535);
                ResourceManager.drawNumber(ResourceManager.getImage((byte) 8), GameCanvas.bufferGraphics, new StringBuffer().append(score).toString(), 0, 0, charWidth, charHeight);
                drawClipped((byte) 38, priceRect[indexX], priceRect[indexY], priceRect[indexX], priceRect[indexY], priceRect[indexWidth], priceRect[indexHeight]);
                ResourceManager.drawNumberPadded(ResourceManager.getImage((byte) 8), GameCanvas.bufferGraphics, new StringBuffer().append(itemScores[heroState[targetIndex]]).toString(), priceRect[indexX] + priceRect[indexWidth], priceRect[indexY] + (priceRect[indexHeight] / 2) - (charHeight / 2), charWidth, charHeight, 3, false);
                // While gainFrames is positive, the gained amount floats up one pixel per frame
                // above the list; afterwards the position is reset for the next purchase.
                if (gainFrames > 0) {
                    gainFrames--;
                    coinRect[indexY]--;
                    drawClipped((byte) 38, coinRect[indexX], coinRect[indexY], coinRect[indexX], coinRect[indexY], priceRect[indexWidth], priceRect[indexHeight]);
                    ResourceManager.drawNumber(ResourceManager.getImage((byte) 8), GameCanvas.bufferGraphics, new StringBuffer().append(lastGain).toString(), coinRect[indexX] + priceRect[indexWidth], coinRect[indexY] + (priceRect[indexHeight] / 2) - (charHeight / 2), charWidth, charHeight);
                } else {
                    coinRect[indexY] = listRect[indexY] - priceRect[indexHeight];
                }
                canvas.repaint();
                break;
            case 18:
                drawImage((byte) 32, endImageRect[indexX], endImageRect[indexY]);
                drawSoftKeys(true, false);
                canvas.repaint();
                break;
            case 21:
                drawImage((byte) 19, shopRect1[indexX], shopRect1[indexY]);
                drawImage((byte) 20, shopRect2[indexX], shopRect2[indexY]);
                drawImage((byte) 21, shopRect3[indexX], shopRect3[indexY]);
                GameCanvas.bufferGraphics.setClip(listRect[indexX], listRect[indexY], listRect[indexWidth], listRect[indexHeight]);
                for (int i3 = 0; i3 < visibleRows; i3++) {
                    if (selectedRow - topRow == i3) {
                        GameCanvas.bufferGraphics.setColor(255);
                        GameCanvas.bufferGraphics.fillRect(listRect[indexX], listRect[indexY] + (i3 * GameCanvas.font.getHeight()), listRect[indexWidth], GameCanvas.font.getHeight());
                    }
                    GameCanvas.bufferGraphics.setColor(65535);
                    GameCanvas.bufferGraphics.drawString(toolNames[i3 + topRow], listRect[indexX], listRect[indexY] + (i3 * GameCanvas.font.getHeight()), 0);
                }
                scrollTick++;
                if (scrollTick > 30) {
                    textScroll = scrollResult != -1 ? scrollResult : 0;
                    scrollTick = 0;
                }
                scrollResult = drawWrapped(GameCanvas.bufferGraphics, toolDescs[selectedRow], textScroll, listTextRect[indexX], listTextRect[indexY], listTextRect[indexWidth], listTextRect[indexHeight], 65535);
                ResourceManager.drawNumber(ResourceManager.getImage((byte) 8), GameCanvas.bufferGraphics, new StringBuffer().append(score).toString(), 0, 0, charWidth, charHeight);
                canvas.repaint();
                break;
            case 22:
                GameCanvas.bufferGraphics.setClip(animRect[indexX], animRect[indexY], animRect[indexWidth], animRect[indexHeight]);
                drawImage((byte) portraitId, 0, 0);
                drawClipped((byte) 38, priceRect[indexX], priceRect[indexY], priceRect[indexX], priceRect[indexY], priceRect[indexWidth], priceRect[indexHeight]);
                ResourceManager.drawNumberPadded(ResourceManager.getImage((byte) 8), GameCanvas.bufferGraphics, new StringBuffer().append(itemScores[heroState[targetIndex]]).toString(), priceRect[indexX] + priceRect[indexWidth], priceRect[indexY] + (priceRect[indexHeight] / 2) - (charHeight / 2), charWidth, charHeight, 3, false);
                // Phase one grows the portrait clip 8 pixels per frame to full height. Phase two
                // slides the bottom panel up 4 pixels per frame, and only once it has settled is
                // the selected label text drawn in it.
                if (animRect[indexHeight] >= GameCanvas.HEIGHT) {
                    if (scrollPos[indexY] <= shopRect3[indexY]) {
                        scrollPos[indexY] = shopRect3[indexY];
                        drawClipped((byte) 21, 0, scrollPos[indexY], 0, scrollPos[indexY], shopRect3[indexWidth], shopRect3[indexHeight]);
                        scrollResult = drawWrapped(GameCanvas.bufferGraphics, toolLabels[selectedLabel], textScroll, listTextRect[indexX], listTextRect[indexY], listTextRect[indexWidth], listTextRect[indexHeight], 16777215);
                    } else {
                        scrollPos[indexY] -= 4;
                        drawClipped((byte) 21, 0, scrollPos[indexY], 0, scrollPos[indexY], shopRect3[indexWidth], shopRect3[indexHeight]);
                    }
                } else {
                    animRect[indexHeight] += 8;
                }
                canvas.repaint();
                break;
            case 23:
                drawImage((byte) 34, 0, 0);
                // Tiles the strip image across the screen width; any remainder narrower than one
                // tile stays uncovered.
                for (int i4 = 0; i4 < GameCanvas.WIDTH / helpRect[indexWidth]; i4++) {
                    drawImage((byte) 35, helpRect[indexX] + (i4 * helpRect[indexWidth]), helpRect[indexY]);
                }
                GameCanvas.bufferGraphics.setColor(0);
                GameCanvas.bufferGraphics.fillRect(0, GameCanvas.CENTER_Y + helpRect[indexHeight], GameCanvas.WIDTH, GameCanvas.CENTER_Y - helpRect[indexHeight]);
                GameCanvas.bufferGraphics.setClip(0, GameCanvas.CENTER_Y + helpRect[indexHeight], GameCanvas.WIDTH, GameCanvas.CENTER_Y - helpRect[indexHeight]);
                GameCanvas.bufferGraphics.drawImage(helpImage, 0, helpTextRect[indexY], 0);
                // The story moves up one pixel per frame. Once its bottom passes the strip, the
                // screen releases itself and loads the date screen.
                helpTextRect[indexY]--;
                if (helpTextRect[indexY] + helpImage.getHeight() <= GameCanvas.CENTER_Y + helpRect[indexHeight]) {
                    unloadScreen(GameCanvas.peekScreen(false));
                    GameCanvas.pushScreens((byte) 24, (byte) 4);
                    return;
                }
                canvas.repaint();
                break;
            case 24:
                GameCanvas.bufferGraphics.setColor(16777215);
                GameCanvas.bufferGraphics.drawString(dateText, dateRect[indexX], dateRect[indexY], 0);
                GameCanvas.bufferGraphics.drawString(weekdayNames[weekdayIndex], weekdayRect[indexX], weekdayRect[indexY], 0);
                drawSoftKeys(true, false);
                canvas.repaint();
                break;
            case 25:
                for (int i5 = 0; i5 < 3; i5++) {
                    // Icon i is drawn with its strip origin shifted left by i icon widths, so the
                    // clip at column i shows the i-th icon.
                    drawClipped((byte) 39, menuRect[indexX] + (i5 * menuSpacing) - (i5 * menuRect[indexWidth]), menuRect[indexY], menuRect[indexX] + (i5 * menuSpacing), menuRect[indexY], menuRect[indexWidth], menuRect[indexHeight]);
                    if (i5 == menuSelection) {
                        GameCanvas.bufferGraphics.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
                        GameCanvas.bufferGraphics.setColor(16777215);
                        GameCanvas.bufferGraphics.drawRoundRect(menuRect[indexX] + (i5 * menuSpacing), menuRect[indexY], menuRect[indexWidth], menuRect[indexHeight], 10, 5);
                    }
                }
                for (int i6 = 3; i6 < 5; i6++) {
                    // The second row uses icons 3 and 4 of the strip, shifting by i6 icon widths
                    // while the columns are placed by (i6 - 3) spacings.
                    drawClipped((byte) 39, menuItemRect2[indexX] + ((i6 - 3) * menuItemSpacing) - (i6 * menuItemRect2[indexWidth]), menuItemRect2[indexY], menuItemRect2[indexX] + ((i6 - 3) * menuItemSpacing), menuItemRect2[indexY], menuItemRect2[indexWidth], menuItemRect2[indexHeight]);
                    if (i6 == menuSelection) {
                        GameCanvas.bufferGraphics.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
                        GameCanvas.bufferGraphics.setColor(16777215);
                        GameCanvas.bufferGraphics.drawRoundRect(menuItemRect2[indexX] + ((i6 - 3) * menuItemSpacing), menuItemRect2[indexY], menuItemRect2[indexWidth], menuItemRect2[indexHeight], 10, 5);
                    }
                }
                GameCanvas.bufferGraphics.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
                drawImage((byte) 21, shopRect3[indexX], shopRect3[indexY]);
                GameCanvas.bufferGraphics.setColor(textColor);
                // The caption under the icons is the menuItems entry for the current selection.
                GameCanvas.bufferGraphics.drawString(menuItems[menuSelection], shopRect3[indexX] + 6, shopRect3[indexY] + 6, 0);
                canvas.repaint();
                break;
            case 26:
                drawImage((byte) 40, endImageRect[indexX], endImageRect[indexY]);
                drawSoftKeys(true, false);
                canvas.repaint();
                break;
            default:
                break;
        }
        handleInput(screen);
    }

    private static void handleInput(byte screen) {
        byte next;
        switch (screen) {
            case 1:
                // Key 16 starts a cast only from the idle state.
                if (GameCanvas.consumeKey(16, true) && heroState[heroStateIndex] == 0) {
                    heroState[heroStateIndex] = 1;
                }
                // Leaving a level is allowed only while idle. hasSavedGame is set before saving,
                // so continuing resumes this level as it stands.
                if (GameCanvas.consumeKey(64, true) && heroState[heroStateIndex] == 0) {
                    unloadScreen(GameCanvas.peekScreen(false));
                    hasSavedGame = true;
                    ResourceManager.saveGame();
                    GameCanvas.pushScreens((byte) 6, (byte) 4);
                    return;
                }
                return;
            case 5:
                if (GameCanvas.consumeKey(64, true)) {
                    GameCanvas.pushScreen((byte) 3);
                    return;
                }
                // A key press moves on to the main menu only when the runtime reports less than
                // 6291456 bytes of total memory.
                if (Runtime.getRuntime().totalMemory() < 6291456L && GameCanvas.keyState != 0) {
                    GameCanvas.clearKeys();
                    unloadScreen(GameCanvas.peekScreen(false));
                    GameCanvas.pushScreens((byte) 6, (byte) 4);
                    return;
                }
                return;
            case 6:
                if (GameCanvas.consumeKey(4, true)) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = menuCount - 1;
                    }
                }
                if (GameCanvas.consumeKey(8, true)) {
                    menuIndex++;
                    menuIndex %= menuCount;
                }
                // Key 16 or 32 confirms the highlighted entry; without either, the frame ends
                // here.
                if (!GameCanvas.consumeKey(16, true) && !GameCanvas.consumeKey(32, true)) {
                    return;
                }
                switch (menuIndex) {
                    case 0:
                        unloadScreen(GameCanvas.peekScreen(false));
                        // A new game clears every boost, the day and weekday, all target scores
                        // and unlock flags, and starts with the story screen.
                        resetBoosts(true);
                        hasSavedGame = false;
                        ResourceManager.saveGame();
                        score = 0;
                        pendingScore = 0;
                        stageIndex = 0;
                        frameTimer = 0;
                        dayNumber = 1;
                        weekdayIndex = 3;
                        itemScores[0] = 0;
                        itemScores[1] = 0;
                        itemScores[2] = 0;
                        unlockFlags[0] = 0;
                        unlockFlags[1] = 0;
                        unlockFlags[2] = 0;
                        GameCanvas.pushScreens((byte) 23, (byte) 4);
                        return;
                    case 1:
                        // loadGame fills hasSaveData and savedScreen; without save data the menu
                        // stays as it is.
                        ResourceManager.loadGame();
                        if (hasSaveData) {
                            unloadScreen(GameCanvas.peekScreen(false));
                            GameCanvas.pushScreens(savedScreen, (byte) 4);
                            return;
                        }
                        return;
                    case 2:
                        unloadScreen(GameCanvas.peekScreen(false));
                        GameCanvas.pushScreens((byte) 11, (byte) 4);
                        return;
                    case 3:
                        unloadScreen(GameCanvas.peekScreen(false));
                        GameCanvas.pushScreens((byte) 10, (byte) 4);
                        return;
                    case 4:
                        unloadScreen(GameCanvas.peekScreen(false));
                        // Pushing 3 ends the run loop.
                        GameCanvas.pushScreen((byte) 3);
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                if (!GameCanvas.consumeKey(16, true) && !GameCanvas.consumeKey(32, true)) {
                    return;
                }
                // Boosts end with the level: one-level ones are cleared and multi-level ones lose
                // a level. Reaching levelCounts[1] advances the stage, and the tenth advance leads
                // to screen 18 instead of the day menu.
                resetBoosts(false);
                if (score >= levelCounts[1]) {
                    stageIndex++;
                    if (stageIndex >= 10) {
                        GameCanvas.pushScreens((byte) 18, (byte) 4);
                        return;
                    }
                }
                GameCanvas.pushScreens((byte) 25, (byte) 4);
                return;
            case 10:
                // Up scrolls one line while not at the top, moving the thumb by scrollStep and
                // stopping at zero.
                if (GameCanvas.consumeKey(1, true) && helpScroll > 0) {
                    helpScroll -= GameCanvas.font.getHeight();
                    scrollBarRect[indexY] -= scrollStep;
                    if (helpScroll < 0) {
                        helpScroll = 0;
                        scrollBarRect[indexY] = 0;
                    }
                }
                // Down scrolls only while the bottom of the visible text is still above the end of
                // the rendered image.
                if (GameCanvas.consumeKey(2, true) && helpScroll + helpTextRect[indexHeight] < helpImage.getHeight()) {
                    helpScroll += GameCanvas.font.getHeight();
                    scrollBarRect[indexY] += scrollStep;
                }
                if (GameCanvas.consumeKey(64, true)) {
                    unloadScreen(GameCanvas.peekScreen(false));
                    GameCanvas.pushScreens((byte) 6, (byte) 4);
                    return;
                }
                return;
            case 11:
                if (GameCanvas.consumeKey(64, true)) {
                    soundOn = musicOn;
                    unloadScreen(GameCanvas.peekScreen(false));
                    GameCanvas.pushScreens((byte) 6, (byte) 4);
                }
                if (GameCanvas.consumeKey(32, true)) {
                    musicOn = soundOn;
                    if (musicOn) {
                        loadMusic();
                        playMusic();
                    } else if (musicPlayer != null) {
                        try {
                            musicPlayer.stop();
                            musicPlayer.close();
                        } catch (Exception e) {
                        }
                        musicPlayer = null;
                        System.gc();
                    }
                    unloadScreen(GameCanvas.peekScreen(false));
                    GameCanvas.pushScreens((byte) 6, (byte) 4);
                }
                // Keys 4 and 8 flip the edited value; the keys are cleared first so the press does
                // not carry over.
                if (!GameCanvas.isKeyHeld(4) && !GameCanvas.isKeyHeld(8)) {
                    return;
                }
                GameCanvas.clearKeys();
                soundOn = !soundOn;
                return;
            case 13:
                if (GameCanvas.consumeKey(1, true)) {
                    selectedOption--;
                    if (selectedOption < 0) {
                        selectedOption = 1;
                    }
                }
                if (GameCanvas.consumeKey(2, true)) {
                    selectedOption++;
                    if (selectedOption > 1) {
                        selectedOption = 0;
                    }
                }
                if (GameCanvas.consumeKey(16, true) || GameCanvas.consumeKey(32, true)) {
                    // Row 0 uses purchase type 2 and adds 1000 coins on success; row 1 uses type 1
                    // and adds 5000. Both outcomes return to the gift shop and save.
                    int buyType = selectedOption == 0 ? 2 : 1;
                    if (checkButtonPress(buyType)) {
                        unloadScreen(GameCanvas.peekScreen(false));
                        score += selectedOption == 1 ? 5000 : 1000;
                    } else {
                        unloadScreen(GameCanvas.peekScreen(false));
                    }
                    GameCanvas.pushScreen((byte) 17);
                    ResourceManager.saveGame();
                }
                // Key 64 closes the popup without a purchase attempt and without saving.
                if (GameCanvas.consumeKey(64, true)) {
                    GameCanvas.pushScreen((byte) 17);
                    return;
                }
                return;
            case 17:
                // Moving up stops at entry 0 and pulls the window up when the selection leaves it;
                // the description restarts at its first page.
                if (GameCanvas.consumeKey(1, true)) {
                    selectedRow--;
                    if (selectedRow < 0) {
                        selectedRow = 0;
                    }
                    if (topRow > selectedRow) {
                        topRow--;
                    }
                    textScroll = 0;
                    scrollTick = 0;
                }
                // Moving down stops at the last gift and pushes the window down by one when the
                // selection passes its bottom row.
                if (GameCanvas.consumeKey(2, true)) {
                    selectedRow++;
                    if (selectedRow >= toolTotal) {
                        selectedRow = toolTotal - 1;
                    }
                    if (selectedRow - topRow >= visibleRows) {
                        topRow++;
                    }
                    textScroll = 0;
                    scrollTick = 0;
                }
                // Purchase keys are ignored while a gain is still floating. With enough coins the
                // gift is bought, and a change of rank shows screen 22 with the label for the new
                // rank, on top of the loaded shop. Otherwise the coin popup opens.
                if (GameCanvas.consumeKey(16, true) || GameCanvas.consumeKey(32, true)) {
                    if (gainFrames > 0) {
                        return;
                    }
                    if (score >= toolPrices[selectedRow * 4 + 0]) {
                        buyGift(selectedRow);
                        if (rankOf(itemScores[heroState[targetIndex]]) != savedRank) {
                            savedRank = rankOf(itemScores[heroState[targetIndex]]);
                            selectedLabel = rankOf(itemScores[heroState[targetIndex]]);
                            textScroll = 0;
                            GameCanvas.pushScreen((byte) 22);
                        }
                    } else {
                        initPopup();
                        GameCanvas.pushScreen((byte) 13);
                    }
                }
                // Leaving the gift shop returns to the day menu.
                if (GameCanvas.consumeKey(64, true)) {
                    unloadScreen(GameCanvas.peekScreen(false));
                    GameCanvas.pushScreens((byte) 25, (byte) 4);
                    return;
                }
                return;
            case 18:
                if (!GameCanvas.consumeKey(16, true) && !GameCanvas.consumeKey(32, true)) {
                    return;
                }
                hasSavedGame = false;
                ResourceManager.saveGame();
                GameCanvas.pushScreens((byte) 6, (byte) 4);
                return;
            case 21:
                if (GameCanvas.consumeKey(1, true)) {
                    selectedRow--;
                    if (selectedRow < 0) {
                        selectedRow = 0;
                    }
                    if (topRow > selectedRow) {
                        topRow--;
                    }
                    textScroll = 0;
                    scrollTick = 0;
                }
                if (GameCanvas.consumeKey(2, true)) {
                    selectedRow++;
                    if (selectedRow >= toolCount) {
                        selectedRow = toolCount - 1;
                    }
                    if (selectedRow - topRow >= visibleRows) {
                        topRow++;
                    }
                    textScroll = 0;
                    scrollTick = 0;
                }
                // A confirmed tool is handed to useTool and the game is saved, whatever the
                // result.
                if (GameCanvas.consumeKey(16, true) || GameCanvas.consumeKey(32, true)) {
                    useTool(selectedRow);
                    ResourceManager.saveGame();
                }
                if (GameCanvas.consumeKey(64, true)) {
                    unloadScreen(GameCanvas.peekScreen(false));
                    GameCanvas.pushScreens((byte) 25, (byte) 4);
                    return;
                }
                return;
            case 22:
                if (!GameCanvas.consumeKey(16, true) && !GameCanvas.consumeKey(32, true)) {
                    return;
                }
                // Confirm is ignored while the panel is still sliding in, and it turns the page
                // while the label text continues.
                if (scrollPos[indexY] > shopRect3[indexY]) {
                    return;
                }
                if (scrollResult != -1) {
                    textScroll = scrollResult;
                    return;
                }
                unloadScreen(GameCanvas.peekScreen(false));
                // After day 28 the closing sequence walks the targets in order 0, 1, 2, showing
                // label 21 for the next one whose unlock flag is set, and ends on screen 18 when
                // none is left. Before that, the reveal returns to the gift shop.
                if (dayNumber > 28) {
                    if (heroState[targetIndex] == 0) {
                        if (unlockFlags[1] > 0) {
                            heroState[targetIndex] = 1;
                        } else {
                            if (unlockFlags[2] <= 0) {
                                GameCanvas.pushScreens((byte) 18, (byte) 4);
                                return;
                            }
                            heroState[targetIndex] = 2;
                        }
                        selectedLabel = 21;
                        GameCanvas.pushScreens((byte) 22, (byte) 4);
                        return;
                    }
                    if (heroState[targetIndex] == 1) {
                        if (unlockFlags[2] > 0) {
                            heroState[targetIndex] = 2;
                            selectedLabel = 21;
                            GameCanvas.pushScreens((byte) 22, (byte) 4);
                            return;
                        }
                        GameCanvas.pushScreens((byte) 18, (byte) 4);
                        return;
                    }
                    GameCanvas.pushScreens((byte) 18, (byte) 4);
                    return;
                }
                GameCanvas.pushScreens((byte) 17, (byte) 4);
                return;
            case 23:
                if (!GameCanvas.consumeKey(16, true) && !GameCanvas.consumeKey(32, true)) {
                    return;
                }
                unloadScreen(GameCanvas.peekScreen(false));
                next = 24;
                break;
            case 24:
                if (!GameCanvas.consumeKey(16, true) && !GameCanvas.consumeKey(32, true)) {
                    return;
                }
                unloadScreen(GameCanvas.peekScreen(false));
                // Leaving the date screen for a level settles the unlock flags that fall due on
                // this day.
                if (dayNumber == 15) {
                    unlockFlags[1] = itemScores[1] >= 200 ? 1 : 0;
                }
                if (dayNumber == 26) {
                    unlockFlags[0] = itemScores[0] >= 200 ? 1 : 0;
                }
                if (dayNumber >= 28) {
                    unlockFlags[2] = itemScores[2] >= 200 ? 1 : 0;
                }
                next = 1;
                break;
            case 25:
                // Keys 4 and 8 move through the five entries, wrapping at both ends.
                if (GameCanvas.consumeKey(4, true)) {
                    menuSelection--;
                    if (menuSelection < 0) {
                        menuSelection = menuItems.length - 1;
                    }
                }
                if (GameCanvas.consumeKey(8, true)) {
                    menuSelection++;
                    menuSelection %= menuItems.length;
                }
                if (GameCanvas.consumeKey(16, true) || GameCanvas.consumeKey(32, true)) {
                    switch (menuSelection) {
                        case 0:
                        case 1:
                        case 2:
                            // The chosen target's current rank is remembered, so screen 17 can
                            // spot a rank change.
                            savedRank = rankOf(itemScores[menuSelection]);
                            heroState[targetIndex] = menuSelection;
                            unloadScreen(GameCanvas.peekScreen(false));
                            GameCanvas.pushScreens((byte) 17, (byte) 4);
                            break;
                        case 3:
                            unloadScreen(GameCanvas.peekScreen(false));
                            GameCanvas.pushScreens((byte) 21, (byte) 4);
                            break;
                        case 4:
                            unloadScreen(GameCanvas.peekScreen(false));
                            // Ending the day advances it. Moving from day 28 to 29 starts the
                            // closing sequence: screen 26 when no target is unlocked, otherwise
                            // the reveal of the first unlocked target. Other days go to the date
                            // screen.
                            advanceDay();
                            if (dayNumber > 28) {
                                if (unlockFlags[0] == 0 && unlockFlags[1] == 0 && unlockFlags[2] == 0) {
                                    GameCanvas.pushScreens((byte) 26, (byte) 4);
                                    break;
                                }
                                if (unlockFlags[0] > 0) {
                                    heroState[targetIndex] = 0;
                                } else if (unlockFlags[1] > 0) {
                                    heroState[targetIndex] = 1;
                                } else if (unlockFlags[2] > 0) {
                                    heroState[targetIndex] = 2;
                                }
                                selectedLabel = 21;
                                GameCanvas.pushScreens((byte) 22, (byte) 4);
                                break;
                            }
                            GameCanvas.pushScreens((byte) 24, (byte) 4);
                            break;
                        default:
                            break;
                    }
                }
                // Key 64 saves and returns to the main menu.
                if (GameCanvas.consumeKey(64, true)) {
                    ResourceManager.saveGame();
                    unloadScreen(GameCanvas.peekScreen(false));
                    next = 6;
                    break;
                }
                return;
            case 26:
                if (!GameCanvas.consumeKey(16, true) && !GameCanvas.consumeKey(32, true)) {
                    return;
                }
                unloadScreen(GameCanvas.peekScreen(false));
                next = 6;
                break;
            default:
                return;
        }
        GameCanvas.pushScreens(next, (byte) 4);
    }

    /**
     * Maps a target score to a label rank: 0 for scores up to 10, one rank per further 10 points,
     * 19 for 191..199 and 20 from 200 on. For example, 57 gives 5.
     */
    private static int rankOf(int i) {
        if (i >= 200) {
            return 20;
        }
        if (i < 11) {
            return 0;
        } else if (i < 21) {
            return 1;
        } else {
            if (i < 31) {
                return 2;
            }
            if (i < 41) {
                return 3;
            }
            if (i < 51) {
                return 4;
            }
            if (i < 61) {
                return 5;
            }
            if (i < 71) {
                return 6;
            }
            if (i < 81) {
                return 7;
            }
            if (i < 91) {
                return 8;
            }
            if (i < 101) {
                return 9;
            }
            if (i < 111) {
                return 10;
            }
            if (i < 121) {
                return 11;
            }
            if (i < 131) {
                return 12;
            }
            if (i < 141) {
                return 13;
            }
            if (i < 151) {
                return 14;
            }
            if (i < 161) {
                return 15;
            }
            if (i < 171) {
                return 16;
            }
            if (i < 181) {
                return 17;
            }
            if (i < 191) {
                return 18;
            }
            if (i < 200) {
                return 19;
            }
            return 20;
        }
    }

    private static void advanceDay() {
        // Days run on without a month limit; the weekday wraps after 6.
        dayNumber++;
        weekdayIndex++;
        if (weekdayIndex >= 7) {
            weekdayIndex = 0;
        }
    }

    // Advances the rod state machine and recomputes the line end from the swing angle.
    private static void updateHero(int state) {
        switch (state) {
            case 0:
                // While idle the angle sweeps back and forth between 10 and 28, that is 60 to 168
                // degrees, one unit per frame.
                if (swingDirection) {
                    heroState[swingIndex]++;
                    if (heroState[swingIndex] >= 28) {
                        swingDirection = false;
                    }
                } else {
                    heroState[swingIndex]--;
                    if (heroState[swingIndex] <= 10) {
                        swingDirection = true;
                    }
                }
                break;
            // The line grows at a fixed angle until it reaches maxLineLength and reeling
            // starts.
            case 1:
                heroState[lineLengthIndex] += heroState[stepIndex];
                if (heroState[lineLengthIndex] >= maxLineLength) {
                    heroState[heroStateIndex] = 2;
                }
                break;
            case 2: {
                // With a fish hooked, the reel speed is its pull stat divided by 10, raised by 10
                // percent, truncated, for each active pull boost. For example, a stat of 150 gives
                // 15, then 16 with one boost and 17 with both.
                int pull;
                if (targetFish > -1) {
                    pull = fishStats[(targetFish * 4) + 3] / 10;
                    if (pull != 0) {
                        if (heroState[pullBoostLevelsIndex] > 0) {
                            pull += (pull * 10) / 100;
                        }
                        if (heroState[pullBoostIndex] > 0) {
                            pull += (pull * 10) / 100;
                        }
                    }
                } else {
                    pull = heroState[dragIndex];
                }
                heroState[lineLengthIndex] -= pull;
                // At resting length the rod goes idle, and any hooked fish is caught: its value
                // goes to pendingScore, and a positive post-catch stat starts state 4 for stat ×
                // 10 frames, halved by shortCatchWaitIndex.
                if (heroState[lineLengthIndex] <= heroState[restLengthIndex]) {
                    heroState[lineLengthIndex] = heroState[restLengthIndex];
                    heroState[heroStateIndex] = 0;
                    if (targetFish != -1) {
                        int gain = fishStats[targetFish * 4 + 0];
                        // The slot-8 fish is worth 900 while the bonusFishIndex boost is active.
                        if (targetFish == 8 && heroState[bonusFishIndex] > 0) {
                            gain = 900;
                        }
                        pendingScore += gain;
                        if (fishStats[targetFish * 4 + 1] > 0) {
                            heroState[timerIndex] = fishStats[(targetFish * 4) + 1] * 10;
                            if (heroState[shortCatchWaitIndex] > 0) {
                                heroState[timerIndex] /= 2;
                            }
                            heroState[heroStateIndex] = 4;
                        }
                        // A caught fish respawns from initFish, except slot 7, which stays hidden
                        // for the rest of the level.
                        if (targetFish != 7) {
                            initFish(targetFish);
                        } else {
                            fishData[targetFish][fishDeadIndex] = 1;
                        }
                        targetFish = -1;
                        if (isLevelDone()) {
                            levelComplete = true;
                            score += pendingScore;
                            pendingScore = 0;
                        }
                    }
                }
                break;
            }
            // During the post-catch wait the hero plays sequence 2, and sequence 0 again when it
            // ends; the post-escape wait keeps the sequence started at the escape.
            case 4:
                heroState[timerIndex]--;
                if (heroState[timerIndex] <= 0) {
                    heroState[timerIndex] = 0;
                    heroState[heroStateIndex] = 0;
                    heroAnim.playSequence(0, true);
                } else {
                    heroAnim.playSequence(2, true);
                }
                break;
            case 5:
                heroState[timerIndex]--;
                if (heroState[timerIndex] <= 0) {
                    heroState[timerIndex] = 0;
                    heroState[heroStateIndex] = 0;
                    heroAnim.playSequence(0, true);
                }
                break;
            default:
                break;
        }
        // The line end is start + length × (cos, sin) of swing × 2π / 60, in FixedMath fixed
        // point. For example, swing 15 is 90 degrees, so the line hangs straight down by its full
        // length.
        heroState[lineX2Index] = (int) FixedMath.toInt(FixedMath.fromInt(heroState[lineX1Index]) + heroState[lineLengthIndex] * FixedMath.cos(heroState[swingIndex] * (FixedMath.fromInt(2L) * FixedMath.PI / FixedMath.fromInt(60L))));
        heroState[lineY2Index] = (int) FixedMath.toInt(FixedMath.fromInt(heroState[lineY1Index]) + heroState[lineLengthIndex] * FixedMath.sin(heroState[swingIndex] * (FixedMath.fromInt(2L) * FixedMath.PI / FixedMath.fromInt(60L))));
    }

    /**
     * A new game clears both multi-level boosts; otherwise each loses one level if any remain. The
     * one-level boosts are cleared in both cases.
     */
    private static void resetBoosts(boolean newGame) {
        if (newGame) {
            heroState[pullBoostLevelsIndex] = 0;
            heroState[longTimeLevelsIndex] = 0;
        } else {
            if (heroState[pullBoostLevelsIndex] > 0) {
                heroState[pullBoostLevelsIndex]--;
            }
            if (heroState[longTimeLevelsIndex] > 0) {
                heroState[longTimeLevelsIndex]--;
            }
        }
        heroState[spawnBoostIndex] = 0;
        heroState[bonusFishIndex] = 0;
        heroState[pullBoostIndex] = 0;
        heroState[shortCatchWaitIndex] = 0;
        heroState[shortEscapeWaitIndex] = 0;
    }

    private static void useTool(int i) {
        System.out.println(new StringBuffer("select:").append(i).toString());
        // The tool's purchase type from toolFlags goes to checkButtonPress; on failure the game is
        // saved and nothing is granted.
        if (!checkButtonPress(toolFlags[i * 8 + 0])) {
            ResourceManager.saveGame();
            return;
        }
        switch (i) {
            // Tools 0 and 1 add coins, 2 and 3 grant seven-level boosts, and 4..8 set one-level
            // boosts for the next level.
            case 0:
                score += 5000;
                return;
            case 1:
                score += 1000;
                return;
            case 2:
                heroState[pullBoostLevelsIndex] = 7;
                return;
            case 3:
                heroState[longTimeLevelsIndex] = 7;
                return;
            case 4:
                heroState[pullBoostIndex] = 1;
                return;
            case 5:
                heroState[spawnBoostIndex] = 1;
                return;
            case 6:
                heroState[bonusFishIndex] = 1;
                return;
            case 7:
                heroState[shortCatchWaitIndex] = 1;
                return;
            case 8:
                heroState[shortEscapeWaitIndex] = 1;
                return;
            default:
                return;
        }
    }

    private static void buyGift(int i) {
        // The price is deducted and the gain for the current target (column target + 1) is added.
        // For example, with target 1 the gain comes from toolPrices[i * 4 + 2].
        score -= toolPrices[i * 4 + 0];
        itemScores[heroState[targetIndex]] += toolPrices[(i * 4) + heroState[targetIndex] + 1];
        lastGain = toolPrices[(i * 4) + heroState[targetIndex] + 1];
        // Restarts the floating gain display from above the list for gainDuration frames.
        coinRect[indexY] = listRect[indexY] - priceRect[indexHeight];
        gainFrames = gainDuration;
        // Scores are capped at 200, the value at which rankOf reaches its top rank and the unlock
        // checks pass.
        if (itemScores[heroState[targetIndex]] > 200) {
            itemScores[heroState[targetIndex]] = 200;
        }
    }

    private static boolean isLevelDone() {
        return false;
    }

    private static void loadProgressBar() {
        ResourceManager.loadImage(1);
        ResourceManager.loadImage(2);
        barRect[indexWidth] = ResourceManager.getImageWidth((byte) 1);
        barRect[indexHeight] = ResourceManager.getImageHeight((byte) 1);
        barRect[indexX] = GameCanvas.CENTER_X - (barRect[indexWidth] / 2);
        // The bar is centred horizontally, two bar heights above the bottom; the slider starts at
        // its left edge.
        barRect[indexY] = GameCanvas.HEIGHT - (barRect[indexHeight] * 2);
        sliderRect[indexWidth] = ResourceManager.getImageWidth((byte) 2);
        sliderRect[indexHeight] = ResourceManager.getImageHeight((byte) 2);
        sliderRect[indexX] = barRect[indexX];
        sliderRect[indexY] = barRect[indexY];
        stepWidth = barRect[indexWidth] / progressTotal;
    }

    private static void releaseProgressBar() {
        ResourceManager.releaseImage(1);
        ResourceManager.releaseImage(2);
    }

    /**
     * Splits the units left until progressTotal into i steps, truncated. For example, 30 units
     * filled and i = 5 gives 14.
     */
    private static int stepFor(int i) {
        return (progressTotal - progressCounter) / i;
    }

    private static void drawProgress() {
        // Each call redraws the bar and slider and shows them at once, so loading progress appears
        // even though loadScreen blocks the frame loop.
        GameCanvas.fillScreen(GameCanvas.bufferGraphics, 0);
        drawImage((byte) 1, barRect[indexX], barRect[indexY]);
        drawImage((byte) 2, sliderRect[indexX] + (progressCounter * stepWidth), sliderRect[indexY]);
        canvas.repaint();
        canvas.serviceRepaints();
        if (loadStarted) {
            // Finishes once the next step would reach the end: input is cleared, loadDone lets
            // updateFrame paint the screen, and the bar images are released.
            if (progressCounter >= progressTotal - stepSize) {
                GameCanvas.clearKeys();
                loadDone = true;
                releaseProgressBar();
                return;
            }
            progressCounter += stepSize;
        }
    }

    private static void updateFish(Graphics graphics) {
        if (fishAnims == null) {
            return;
        }
        for (int index = 0; index < fishSlotCount; index++) {
            // Absent and hidden slots are neither moved nor drawn.
            if (fishAnims[index] != null && fishData[index][fishDeadIndex] <= 0) {
                switch (fishData[index][fishStateIndex]) {
                    case 0:
                        switch (fishData[index][fishTypeIndex]) {
                            case 0:
                                fishData[index][fishXIndex] -= fishData[index][fishSpeedIndex];
                                // A fish moving left respawns once it is a full width past the
                                // left edge; a fish moving right, once it is a width past the
                                // right edge.
                                if (fishData[index][fishXIndex] < 0 - fishData[index][fishWidthIndex]) {
                                    fishData[index][fishXIndex] = spawnX(fishData[index][fishTypeIndex], fishData[index][fishWidthIndex]);
                                }
                                break;
                            case 1:
                                fishData[index][fishXIndex] += fishData[index][fishSpeedIndex];
                                if (fishData[index][fishXIndex] > GameCanvas.WIDTH + fishData[index][fishWidthIndex]) {
                                    fishData[index][fishXIndex] = spawnX(fishData[index][fishTypeIndex], fishData[index][fishWidthIndex]);
                                }
                                break;
                            case 2:
                                // Slot 6 runs a 200-frame cycle. At frame 100 it may release slot
                                // 8 at its own position, at 60% or 80% with spawnBoostIndex, and at
                                // frame 200 slot 8 is removed again.
                                if (index == 6) {
                                    fishData[index][fishCounterIndex]++;
                                    if (fishData[index][fishCounterIndex] < 100) {
                                        fishAnims[index].playSequence(0, true);
                                    }
                                    if (fishData[index][fishCounterIndex] == 100) {
                                        int chance = 60;
                                        if (heroState[spawnBoostIndex] > 0) {
                                            chance = 80;
                                        }
                                        if (ResourceManager.randomRange(0, 100) < chance) {
                                            fishData[8][fishXIndex] = fishData[6][fishXIndex];
                                            fishData[8][fishYIndex] = fishData[6][fishYIndex];
                                            fishData[8][fishDeadIndex] = 0;
                                            fishData[8][fishStateIndex] = 0;
                                        }
                                    }
                                    if (fishData[index][fishCounterIndex] > 100) {
                                        fishAnims[index].playSequence(1, true);
                                        if (fishData[index][fishCounterIndex] >= 200) {
                                            fishData[index][fishCounterIndex] = 0;
                                            fishData[8][fishDeadIndex] = 1;
                                            if (isLevelDone()) {
                                                levelComplete = true;
                                                score += pendingScore;
                                                pendingScore = 0;
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        if (fishData[index][fishTypeIndex] == 0) {
                            fishAnims[index].playSequence(3, true);
                        } else {
                            fishAnims[index].playSequence(1, true);
                        }
                        // A hooked fish is pinned to the line end each frame.
                        fishData[index][fishXIndex] = heroState[lineX2Index];
                        fishData[index][fishYIndex] = heroState[lineY2Index];
                        // Slot 5 breaks free after 5 hooked frames. The rod waits its post-escape
                        // stat × 10 frames, halved by shortEscapeWaitIndex; the line snaps back to
                        // resting length.
                        if (index == 5) {
                            fishData[index][fishCounterIndex]++;
                            if (fishData[index][fishCounterIndex] > 5) {
                                fishData[index][fishStateIndex] = 0;
                                if (fishData[index][fishTypeIndex] == 0) {
                                    fishAnims[index].playSequence(2, true);
                                } else {
                                    fishAnims[index].playSequence(0, true);
                                }
                                fishData[index][fishCounterIndex] = 0;
                                heroState[heroStateIndex] = 5;
                                heroAnim.playSequence(1, false);
                                heroState[timerIndex] = fishStats[(targetFish * 4) + 2] * 10;
                                if (heroState[shortEscapeWaitIndex] > 0) {
                                    heroState[timerIndex] /= 2;
                                }
                                heroState[lineLengthIndex] = heroState[restLengthIndex];
                                targetFish = -1;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Each active fish is drawn after its update, at its new position.
                fishAnims[index].draw(graphics, fishData[index][fishXIndex], fishData[index][fishYIndex]);
            }
        }
    }

    // Returns the index of the fish touching the hook, or -1.
    private static int findHookedFish(int x, int y, int width, int height) {
        for (int i = 0; i < fishSlotCount; i++) {
            // Slot 6 cannot be hooked, and hidden or absent slots are skipped.
            if (i != 6 && fishAnims[i] != null && fishData[i][fishDeadIndex] <= 0) {
                // The fish's hit box is 8 by 8 pixels at its position, shifted 8 pixels left for
                // any type other than 0.
                int xOffset = fishData[i][fishTypeIndex] == 0 ? 0 : 8;
                if (ResourceManager.rectsOverlap(x, y, width, height, fishData[i][fishXIndex] - xOffset, fishData[i][fishYIndex], 8, 8)) {
                    fishData[i][fishStateIndex] = 1;
                    targetFish = i;
                    // A hit moves the rod straight to reeling, also in the middle of a cast.
                    heroState[heroStateIndex] = 2;
                    // Hooking slot 8 restarts slot 6's 200-frame cycle from 0.
                    if (i == 8) {
                        fishData[6][fishCounterIndex] = 0;
                    }
                    return i;
                }
            }
        }
        return -1;
    }

    private static void loadLevel(int level) {
        stageIndex = 0;
        // Reads /level0.lve. A read error is only printed, which leaves levelCounts as the earlier
        // read left it.
        InputStream resourceAsStream = canvas.getClass().getResourceAsStream("/level0.lve");
        DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        try {
            fishAnims = new Animation[fishSlotCount];
            for (int i2 = 0; i2 < levelCounts.length; i2++) {
                int read = dataInputStream.readByte();
                int read2 = dataInputStream.readByte();
                // Each value is two bytes, low byte first; readByte is signed, so negative bytes
                // are lifted by 256. For example, bytes 0x2C and 0x01 give 44 | 256 = 300.
                if (read < 0) {
                    read += 256;
                }
                if (read2 < 0) {
                    read2 += 256;
                }
                levelCounts[i2] = read | (read2 << 8);
                // Each present fish slot gets its animation, a fresh spawn from initFish and one
                // progress unit.
                if (i2 >= 2 && levelCounts[i2] > 0) {
                    fishAnims[i2 - 2] = new Animation(new StringBuffer("/fish").append(i2 - 2).append(".dat").toString());
                    initFish(i2 - 2);
                    progressCounter++;
                    drawProgress();
                }
            }
            // The long-time boost replaces the file's time limit with 60 seconds.
            if (heroState[longTimeLevelsIndex] > 0) {
                levelCounts[0] = 60;
            }
            dataInputStream.close();
        } catch (Exception e) {
            System.out.println("load level err");
        }
    }

    /**
     * Resets a slot's flags and counter, then sets its speed, size and vertical band by slot. For
     * example, with HEIGHT 208, slots 0..4 pick y from randomRange(99, 178), because 48 percent
     * gives 99 and 38 percent adds 79.
     */
    private static void initFish(int i) {
        int yMin = 0;
        int yMax = 0;
        fishData[i][fishDeadIndex] = 0;
        fishData[i][fishCounterIndex] = 0;
        fishData[i][fishStateIndex] = 0;
        switch (i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                fishData[i][fishSpeedIndex] = ResourceManager.randomRange(1, 5);
                fishData[i][fishWidthIndex] = 20;
                fishData[i][fishHeightIndex] = 20;
                int range = (GameCanvas.HEIGHT * 38) / 100;
                yMin = (GameCanvas.HEIGHT * 48) / 100;
                yMax = yMin + range;
                break;
            }
            case 5: {
                fishData[i][fishSpeedIndex] = ResourceManager.randomRange(2, 5);
                fishData[i][fishWidthIndex] = 35;
                fishData[i][fishHeightIndex] = 20;
                int range = (GameCanvas.HEIGHT * 20) / 100;
                yMin = (GameCanvas.HEIGHT * 48) / 100;
                yMax = yMin + range;
                break;
            }
            case 6: {
                fishData[i][fishWidthIndex] = 20;
                fishData[i][fishHeightIndex] = 20;
                int range = (GameCanvas.HEIGHT * 10) / 100;
                yMin = GameCanvas.HEIGHT - range;
                yMax = GameCanvas.HEIGHT - fishData[i][fishHeightIndex];
                // Slot 6 starts its 200-frame cycle at a random point in the first half, so its
                // first release check can come early.
                fishData[i][fishCounterIndex] = ResourceManager.randomRange(0, 100);
                break;
            }
            case 7: {
                fishData[i][fishWidthIndex] = 8;
                fishData[i][fishHeightIndex] = 8;
                int range = (GameCanvas.HEIGHT * 38) / 100;
                yMin = (GameCanvas.HEIGHT * 48) / 100;
                yMax = yMin + range;
                break;
            }
            case 8: {
                fishData[i][fishWidthIndex] = 8;
                fishData[i][fishHeightIndex] = 8;
                int range = (GameCanvas.HEIGHT * 10) / 100;
                yMin = GameCanvas.HEIGHT - range;
                yMax = GameCanvas.HEIGHT;
                // Slot 8 starts hidden and appears only when slot 6 releases it.
                fishData[i][fishDeadIndex] = 1;
                break;
            }
            default:
                break;
        }
        fishData[i][fishYIndex] = ResourceManager.randomRange(yMin, yMax);
        // Slots 6 and 7 are fixed at type 2 and stay in place; other slots draw a random type.
        if (i != 7 && i != 6) {
            fishData[i][fishTypeIndex] = ResourceManager.randomRange(0, 2);
        } else {
            fishData[i][fishTypeIndex] = 2;
        }
        fishData[i][fishXIndex] = spawnX(fishData[i][fishTypeIndex], fishData[i][fishWidthIndex]);
        // The initial animation sequence follows the direction: 2 for type 0 and 0 for type 1.
        if (fishData[i][fishTypeIndex] == 0) {
            fishAnims[i].forceSequence(2, true);
        } else if (fishData[i][fishTypeIndex] == 1) {
            fishAnims[i].forceSequence(0, true);
        }
    }

    /**
     * Type 0 starts off the right edge by its width plus up to half the screen, type 1 up to half
     * a screen left of 0, and other types on screen between their width and the middle.
     */
    private static int spawnX(int type, int width) {
        switch (type) {
            case 0:
                return GameCanvas.WIDTH + width + ResourceManager.randomRange(0, GameCanvas.CENTER_X);
            case 1:
                return 0 - ResourceManager.randomRange(0, GameCanvas.CENTER_X);
            default:
                return ResourceManager.randomRange(width, GameCanvas.CENTER_X);
        }
    }

    private static void loadFishData() {
        // Layout of /fish.bin: a count byte, then per string a length byte and that many chars
        // read with readShort (high byte first), then fishStats as little-endian 16-bit values.
        DataInputStream dataInputStream = new DataInputStream(canvas.getClass().getResourceAsStream("/fish.bin"));
        try {
            byte count = dataInputStream.readByte();
            fishStrings = new String[count];
            for (int i = 0; i < count; i++) {
                StringBuffer stringBuffer = new StringBuffer();
                byte b = dataInputStream.readByte();
                for (int i2 = 0; i2 < b; i2++) {
                    stringBuffer.append((char) dataInputStream.readShort());
                }
                fishStrings[i] = stringBuffer.toString();
            }
            for (int i3 = 0; i3 < fishStats.length; i3++) {
                int readByte = dataInputStream.readByte();
                int readByte2 = dataInputStream.readByte();
                if (readByte < 0) {
                    readByte += 256;
                }
                if (readByte2 < 0) {
                    readByte2 += 256;
                }
                fishStats[i3] = readByte | (readByte2 << 8);
            }
            dataInputStream.close();
            System.gc();
        } catch (Exception e) {
            System.out.println("load fish.bin err");
        }
    }

    private static void loadTools() {
        DataInputStream dataInputStream = new DataInputStream(canvas.getClass().getResourceAsStream("/tool.bin"));
        try {
            // Layout of /tool.bin: a count byte, then per tool a name and a description, each a
            // length byte plus chars, then toolFlags as little-endian 16-bit values.
            byte nameLen = dataInputStream.readByte();
            toolNames = new String[nameLen];
            toolDescs = new String[nameLen];
            for (int i = 0; i < nameLen; i++) {
                StringBuffer nameBuf = new StringBuffer();
                byte charCount = dataInputStream.readByte();
                for (int index = 0; index < charCount; index++) {
                    nameBuf.append((char) dataInputStream.readShort());
                }
                toolNames[i] = nameBuf.toString();
                // Deletes the name's characters so the same buffer starts empty for the
                // description.
                nameBuf.delete(0, charCount);
                byte descCount = dataInputStream.readByte();
                for (int index = 0; index < descCount; index++) {
                    nameBuf.append((char) dataInputStream.readShort());
                }
                toolDescs[i] = nameBuf.toString();
            }
            for (int i = 0; i < toolFlags.length; i++) {
                int lo = dataInputStream.readByte();
                int hi = dataInputStream.readByte();
                if (lo < 0) {
                    lo += 256;
                }
                if (hi < 0) {
                    hi += 256;
                }
                toolFlags[i] = lo | (hi << 8);
            }
            dataInputStream.close();
            System.gc();
        } catch (Exception e) {
            System.out.println("load tool.bin err");
        }
    }

    private static void loadGifts() {
        // Layout of /tooln.bin: a count byte, then per gift two length-prefixed strings and four
        // little-endian 16-bit values (price, then gains for targets 0..2).
        DataInputStream dataInputStream = new DataInputStream(canvas.getClass().getResourceAsStream("/tooln.bin"));
        try {
            byte count = dataInputStream.readByte();
            toolTotal = count;
            toolInfo = new String[count * 2];
            toolPrices = new int[count * 4];
            for (int i = 0; i < count; i++) {
                StringBuffer stringBuffer = new StringBuffer();
                byte b = dataInputStream.readByte();
                for (int i2 = 0; i2 < b; i2++) {
                    stringBuffer.append((char) dataInputStream.readShort());
                }
                toolInfo[(i * 2) + 1] = stringBuffer.toString();
                StringBuffer stringBuffer2 = new StringBuffer();
                byte b2 = dataInputStream.readByte();
                for (int i3 = 0; i3 < b2; i3++) {
                    stringBuffer2.append((char) dataInputStream.readShort());
                }
                toolInfo[(i * 2) + 0] = stringBuffer2.toString();
                for (int i4 = 0; i4 < 4; i4++) {
                    int readByte = dataInputStream.readByte();
                    int readByte2 = dataInputStream.readByte();
                    if (readByte < 0) {
                        readByte += 256;
                    }
                    if (readByte2 < 0) {
                        readByte2 += 256;
                    }
                    toolPrices[(i * 4) + i4] = readByte | (readByte2 << 8);
                }
            }
            dataInputStream.close();
            System.gc();
        } catch (Exception e) {
            System.out.println("load tool.bin err");
        }
    }

    private static void loadLabels(String str) {
        // A count byte followed by that many length-prefixed strings of readShort chars.
        DataInputStream dataInputStream = new DataInputStream(canvas.getClass().getResourceAsStream(str));
        try {
            byte count = dataInputStream.readByte();
            toolLabels = new String[count];
            for (int i = 0; i < count; i++) {
                StringBuffer stringBuffer = new StringBuffer();
                byte b = dataInputStream.readByte();
                for (int i2 = 0; i2 < b; i2++) {
                    stringBuffer.append((char) dataInputStream.readShort());
                }
                toolLabels[i] = stringBuffer.toString();
            }
            dataInputStream.close();
            System.gc();
        } catch (Exception e) {
            System.out.println("load tool.bin err");
        }
    }

    private static void drawSmsNotice() {
        GameCanvas.fillScreen(GameCanvas.bufferGraphics, 0);
        String str = "系统将两次发送文字短信，请连续确定即可，获得超值游戏币或功能！";
        int length = str.length();
        int x = 20;
        // Characters are placed at a fixed step of the first character's width plus 2. x advances
        // before each draw, so the first character lands at 20 plus one step, and a line wraps
        // once x reaches WIDTH - 22.
        int step = GameCanvas.font.charWidth(str.charAt(0)) + 2;
        int y = 10;
        GameCanvas.bufferGraphics.setColor(16777215);
        for (int i = 0; i < length; i++) {
            if ((x += step) >= GameCanvas.WIDTH - 22) {
                x = 5;
                y += GameCanvas.font.getHeight();
            }
            GameCanvas.bufferGraphics.drawChar(str.charAt(i), x, y, 0);
        }
        System.gc();
    }

    private static boolean checkButtonPress(int i) {
        // Types 1, 3 and 4 show a notice and then need two successful send calls. A flag remembers
        // that the first call succeeded, so a retry after a failed second call goes straight to
        // the second. Types 2 and 5..9 need one call. Any other type returns false.
        switch (i) {
            case 1:
                drawSmsNotice();
                canvas.repaint();
                canvas.serviceRepaints();
                // Type 1 uses flag slot 1 with send codes 1 and 2, type 3 uses slot 4 with codes 4
                // and 5, and type 4 uses slot 6 with codes 6 and 7.
                if (menuFlags[1] <= 0 && !GameCanvas.gameSprite.send(1, true)) {
                    break;
                }
                menuFlags[1] = 1;
                if (GameCanvas.gameSprite.send(2, true)) {
                    menuFlags[1] = 0;
                    return true;
                }
                break;
            case 2:
                if (GameCanvas.gameSprite.send(3, true)) {
                    return true;
                }
                break;
            case 3:
                drawSmsNotice();
                canvas.repaint();
                canvas.serviceRepaints();
                if (menuFlags[4] <= 0 && !GameCanvas.gameSprite.send(4, true)) {
                    break;
                }
                menuFlags[4] = 1;
                if (GameCanvas.gameSprite.send(5, true)) {
                    menuFlags[4] = 0;
                    return true;
                }
                break;
            case 4:
                drawSmsNotice();
                canvas.repaint();
                canvas.serviceRepaints();
                if (menuFlags[6] <= 0 && !GameCanvas.gameSprite.send(6, true)) {
                    break;
                }
                menuFlags[6] = 1;
                if (GameCanvas.gameSprite.send(7, true)) {
                    menuFlags[6] = 0;
                    return true;
                }
                break;
            case 5:
                if (GameCanvas.gameSprite.send(8, true)) {
                    return true;
                }
                break;
            case 6:
                if (GameCanvas.gameSprite.send(9, true)) {
                    return true;
                }
                break;
            case 7:
                if (GameCanvas.gameSprite.send(10, true)) {
                    return true;
                }
                break;
            case 8:
                if (GameCanvas.gameSprite.send(11, true)) {
                    return true;
                }
                break;
            case 9:
                if (GameCanvas.gameSprite.send(12, true)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    // Renders text into an image; '#' starts a new line.
    private static Image renderText(String str, Font font, int width, int background, int foreground) {
        // The first pass only measures: it wraps the text the same way as the drawing pass, so the
        // image height is the final line's y plus one font height.
        int x = 0;
        int y = 0;
        int length = str.length();
        for (int i8 = 0; i8 < length; i8++) {
            char charAt = str.charAt(i8);
            if (charAt == '#') {
                x = 0;
                y += font.getHeight();
            } else {
                int cw = font.charWidth(charAt);
                // A character that would reach the width starts a new line. For example, with
                // width 100 and 12-pixel glyphs, eight characters end at 96, and the ninth wraps
                // because 96 + 12 ≥ 100.
                if (x + cw >= width) {
                    x = 0;
                    y += font.getHeight();
                }
                x += cw;
            }
        }
        int height = y + font.getHeight();
        // The image is created and filled with the background colour before the second pass draws
        // the characters at the measured positions.
        Image image = Image.createImage(width, height);
        Graphics graphics2 = image.getGraphics();
        graphics2.setFont(font);
        graphics2.setClip(0, 0, width, height);
        graphics2.setColor(background);
        graphics2.fillRect(0, 0, width, height);
        graphics2.setColor(foreground);
        int x2 = 0;
        int y2 = 0;
        for (int i10 = 0; i10 < length; i10++) {
            char charAt2 = str.charAt(i10);
            if (charAt2 == '#') {
                x2 = 0;
                y2 += font.getHeight();
            } else {
                int cw2 = font.charWidth(charAt2);
                if (x2 + cw2 >= width) {
                    x2 = 0;
                    y2 += font.getHeight();
                }
                graphics2.drawChar(charAt2, x2, y2, 0);
                x2 += cw2;
            }
        }
        return image;
    }

    // Reads a little-endian UTF-16 text resource, skipping the two-byte header.
    private static String loadText(String str) {
        DataInputStream dataInputStream = new DataInputStream(canvas.getClass().getResourceAsStream(str));
        try {
            StringBuffer stringBuffer = new StringBuffer();
            dataInputStream.read();
            dataInputStream.read();
            int read2;
            while ((read2 = dataInputStream.read()) >= 0) {
                // Each character is two bytes, low first. For example, bytes 0x2D and 0x4E make
                // 0x4E2D; read returns -1 at end of stream, which ends the loop.
                stringBuffer.append((char) (read2 | (dataInputStream.read() << 8)));
            }
            dataInputStream.close();
            return stringBuffer.toString();
        } catch (Exception e) {
            System.out.println(new StringBuffer("loadHelp:").append(e).toString());
            return null;
        }
    }

    // Draws wrapped text from the given start index; returns the index where the box was full, or -1.
    private static int drawWrapped(Graphics graphics, String str, int start, int x, int y, int width, int height, int color) {
        int cx = x;
        int cy = y;
        // Leaves the clip and colour set on the graphics, which is why callers reset the clip
        // before drawing anything else.
        graphics.setClip(x, y, width, height);
        graphics.setColor(color);
        int length = str.length();
        for (int i = start; i < length; i++) {
            char charAt = str.charAt(i);
            int cw = GameCanvas.font.charWidth(charAt);
            // On wrapping, drawing stops if another full line would not fit. For example, with a
            // 40-pixel box and a 12-pixel font, lines go at 0, 12 and 24; the next at 36 would end
            // at 48 ≥ 40, so the index of the first undrawn character is returned.
            if (cx + cw >= x + width) {
                cx = x;
                if ((cy += GameCanvas.font.getHeight()) + GameCanvas.font.getHeight() >= y + height) {
                    return i;
                }
            }
            graphics.drawChar(charAt, cx, cy, 0);
            cx += cw;
        }
        return -1;
    }

    private static void loadMusic() {
        try {
            // Keeps an existing player, so turning music on twice does not create a second one.
            if (musicPlayer != null) {
                return;
            }
            musicPlayer = Manager.createPlayer("a".getClass().getResourceAsStream("/sound.mid"), "audio/midi");
            musicPlayer.realize();
            // Busy-waits until the player is REALIZED, then PREFETCHED.
            while (musicPlayer.getState() != Player.REALIZED) {
            }
            musicPlayer.prefetch();
            while (musicPlayer.getState() != Player.PREFETCHED) {
            }
            // A loop count of -1 makes the player repeat without end.
            musicPlayer.setLoopCount(-1);
            System.gc();
        } catch (Exception e) {
            System.out.println("loadMusic::Exception Error");
        }
    }

    private static void playMusic() {
        try {
            // A started player is stopped first so start plays from its current state.
            if (musicPlayer.getState() == Player.STARTED) {
                musicPlayer.stop();
            }
            musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("playMusic()::Failed to start player!");
        }
    }

    private static void drawImage(byte id, int x, int y) {
        // Draws with whatever clip is current, so callers set or reset the clip first.
        drawImageClip(id, GameCanvas.bufferGraphics, x, y, false, 0, 0, 0, 0);
    }

    private static void drawClipped(byte id, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
        drawImageClip(id, GameCanvas.bufferGraphics, x, y, true, clipX, clipY, clipWidth, clipHeight);
    }

    private static void drawImageClip(byte id, Graphics graphics, int x, int y, boolean clip, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (clip) {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        ResourceManager.drawImageAt(id, graphics, x, y);
    }

    public FishingGame(GameCanvas gameCanvas) {
        // The canvas is kept in a static field because every static step draws through it and
        // loads resources through its class.
        canvas = gameCanvas;
    }

    public final void run() {
        // Runs one frame per pass until screen 3 is on top, then asks the MIDlet to close.
        while (GameCanvas.peekScreen(false) != 3) {
            long currentTimeMillis = System.currentTimeMillis();
            updateFrame(GameCanvas.peekScreen(false));
            long elapsed;
            // Sleeps for the part of frameDelay that the frame did not use. For example, a
            // 30-millisecond frame sleeps 70 milliseconds; a frame longer than frameDelay starts
            // the next one at once.
            if ((elapsed = System.currentTimeMillis() - currentTimeMillis) < frameDelay) {
                try {
                    synchronized (this) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
        appMIDlet.instance.notifyDestroyed();
    }
}
