/*
 * Draws every screen of the racing game on a fixed 176x205 display and keeps the resources those
 * screens use in static caches. loadResource and unloadResource fill and clear the sprite-sheet
 * and image arrays by numeric id, rebuild menu string lists from Game.gameStrings, or load a
 * level, and the draw methods later read those slots directly by number. During a race,
 * initBuffers and redrawBuffer build a two-image tile buffer, and the four strip-fill methods keep
 * it current by shifting it one tile and painting the newly exposed row or column from findTileAt.
 * drawScene blits that buffer, layers level objects around the player's car by depth, and overlays
 * particles, the speedometer, fuel gauge, track chart and other HUD parts. All fields are static
 * and shared with Game and Car, so the images must be loaded and initBuffers, initChart, initGauge
 * and initHud run before drawScene reads their results.
 */
package com.renrolia.offroad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ResourceLoader;
import unnamed.SpriteSheet;
import unnamed.TextRenderer;
import unnamed.TrigTable;

/**
 * Every field and every method except the constructor is static, so one set of caches and layout
 * values serves the whole game; the constructor only records the Game and sizes the HUD.
 */
public final class GameView {

    /**
     * Used only for the onLevelReady callback when map resource 1 is requested.
     */
    private static Game owner;

    // ---- Высота и ширина спидометра ----
    private static int speedoHeight = 0;
    /**
     * Taken from the speedometer image when PNG 46 loads; until then both are 0, and initGauge and
     * drawScene use them to place the dial and its speed label.
     */
    private static int speedoWidth = 0;

    private final static int SCREEN_WIDTH = 176;
    private final static int SCREEN_HEIGHT = 205;

    // ---- Массивы ресурсов ----
    public static final byte RES_LQA = 0;
    /**
     * The LQA array has one slot per sheet id, so the ids handled in loadResource (0 to 21) all
     * fit; an id of 22 or more would index past the array.
     */
    public static final int LQA_MAX = 22;
    public static SpriteSheet[] lqaResources = new SpriteSheet[LQA_MAX];
    public static final byte RES_PNG = 1;
    /**
     * Slots 0 to 60; PNG id 22 fills six slots, 22 through 27, in one call, so those ids are taken
     * even though the switch has no case for 23 to 27.
     */
    public static final int PNG_MAX = 61;
    public static Image[] pngImages = new Image[PNG_MAX];
    /**
     * SSF requests load no files; they rebuild the menu string arrays from Game.gameStrings. MAP
     * requests load or release level data.
     */
    public static final byte RES_SSF = 3;
    public static final byte RES_MAP = 4;

    public static int lineHeight;
    public static int menuOffset;
    public static String messageText;
    public static String currentTextTitle;

    // ---- Якоря текста и позиции ----
    private static int anchorTextA = 20;
    /**
     * As MIDP Graphics anchors, 20 is TOP|LEFT, 17 is TOP|HCENTER and 3 is HCENTER|VCENTER; these
     * values are also passed on to TextRenderer.
     */
    private static int anchorTextB = 17;
    private static int anchorImage = 3;
    /**
     * Height of the loading bar's outline; the clip in drawLoadingBar is one pixel taller so the
     * outline's bottom edge is not cut off.
     */
    private static short progressBarHeight = 6;

    // ---- Загрузчики ----
    public static ResourceLoader resourceLoader = null;
    /**
     * Graphics for scrollBufferA, the image drawScene blits; every tile is painted through this.
     */
    private static Graphics tileCanvas;
    /**
     * Graphics for scrollBufferB, which only holds a copy of A while a strip-fill method shifts A.
     */
    private static Graphics backCanvas;
    private static int spareFour = 4;

    // ---- Тайлы и перехват ----
    public static short tileSize = 16;
    /**
     * Tile index findTileAt returns for a point that no tile block covers.
     */
    private static short emptyTile = 39;
    /**
     * findTileAt doubles these radii, so it searches block origins up to 256 units either side in
     * x or 320 in y; a block whose origin is farther than that from a point it covers will not be
     * found.
     */
    public static short pickRadiusX = (short) (tileSize << 3);
    public static short pickRadiusY = (short) (tileSize * 10);

    // ---- Данные тайлов: тип, x, y, params ----
    private static short tilesPerRow = 8;
    /**
     * tileData and objectData are flat arrays of three-short records, kind then x then y; these
     * give the offsets within a record and the record stride.
     */
    public static short xOffsetIndex = 1;
    public static short yOffsetIndex = 2;
    public static short noneKind = 0;
    public static short stride = 3;
    /**
     * Margin and clip size in world units around each object; the constructor replaces this
     * initial value with 88.
     */
    public static short cellSize = (short) (tileSize * 5);
    /**
     * Object kinds below 27 come from terrain sheet 21, 27 to 51 from sheet 8 (kind minus 27), and
     * 52 up from sheet 9 (kind minus 52).
     */
    private static short firstCommonObject = 27;

    // ---- Вспомогательные состояния ----
    public static short tileStateA = 0;
    /**
     * When 1, level records are searched by their x field and objects are layered against the car
     * by y alone; any other value searches by y.
     */
    public static short viewMode = 0;
    /**
     * Level arrays filled outside this class; unloadResource(0, RES_MAP) clears all four.
     * trackLines holds groups of four (x1, y1, x2, y2) and trackSegments groups of five, of which
     * the wireframe uses the last four.
     */
    public static short[] tileData = null;
    public static short[] objectData = null;
    public static short[] trackLines = null;
    public static short[] trackSegments = null;
    /**
     * Record start indices into objectData bracketing the objects near the view, set by
     * updateVisibleRange; drawScene walks from first to last inclusive in steps of stride.
     */
    public static int firstObjIndex;
    public static int lastObjIndex;
    /**
     * Indexed by tile-block kind: tileImages holds each block's tile numbers row by row,
     * tileWidths its column count (the row stride), and findTileAt reads tileHeights as the
     * block's x extent and tileDepths as its y extent in world units.
     */
    public static short[][] tileImages = null;
    public static short[] tileWidths = null;
    public static short[] tileHeights = null;
    public static short[] tileDepths = null;

    // ---- Координаты камеры (одна точка) ----
    public static short cameraX;
    public static short cameraY;
    public static short offsetX;
    public static short offsetY;
    public static short hudWidth;
    public static short hudMargin;

    // ---- Буферы и размеры ----
    private static int tilesAcross;
    private static int tilesDown;
    private static Image scrollBufferA;
    public static Image scrollBufferB;
    private static short bufferWidth;
    public static short bufferHeight;
    private static short bufferTileCount;
    /**
     * World position of the buffer's top-left tile; always cameraX and cameraY minus their
     * offsets, so it is tile aligned.
     */
    public static short bufferOriginX;
    public static short bufferOriginY;

    // ---- Состояние частиц (эффекты движения) ----
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleShade;
    private static int particleAngle;

    // ---- Индикаторы HUD (топливо, скорость, значения) ----
    private static int[] gaugeRect;
    public static int gaugeValue;
    private static int gaugeColor;
    /**
     * Three ints per track marker: x, y and colour, built by initChart.
     */
    private static int[] chartPoints;
    private static int chartPointCount;
    private static int chartX;
    private static int chartY;
    private static int chartWidth;
    private static int chartHeight;
    private static int stripX;
    private static int stripY;
    private static int stripWidth = 10;
    private static int stripHeight = 10;
    private static int stripIconX;
    public static int tireLevel;
    public static int lapCount;
    public static int carColor;
    private static int speedoX;
    private static int speedoY;
    public static int soundIconX;
    public static int soundIconY;
    public static int pauseIconX;
    public static int pauseIconY;
    public static boolean showMarker;
    public static long timerEnd;

    /**
     * Start heading per track, indexed by Game.trackIndex, so six tracks are expected.
     */
    public static short[] carAngles = {90, 0, 0, 90, 0, 90};

    /**
     * Number of stat icons each car shows on the three stat rows, indexed by selectedSlot; car 1
     * shows 3, 1 and 1.
     */
    private static int[] menuIconA = {2, 3, 1};
    private static int[] menuIconB = {2, 1, 3};
    private static int[] menuIconC = {2, 1, 3};

    public static int menuTop = 36;
    public static int menuY = 36;
    public static int menuLeft;
    public static String screenTitle;

    // ---- Максимальные значения спидометра для каждой машины ----
    private static int[] maxDisplaySpeeds = {140, 160, 120};

    public static int menuFocus;
    /**
     * Flipped every fifth frame while the car is damaged to blink image 58.
     */
    private static boolean blinkOn = true;
    public static int listY;
    public static int buttonY;
    public static int listLineHeight;
    public static int hintY;
    public static int arrowX;
    public static int arrowUpY;
    public static int arrowUpWidth;
    public static int arrowUpHeight;
    public static int arrowDownY;
    /**
     * Shared by the cup, prompt, text and dialog screens; each uses its own blink rule, so
     * switching screens carries the phase over.
     */
    public static int blinkCounter = 0;
    public static boolean blinkVisible = false;


    /**
     * minSize is 176 here, so hudWidth becomes 176 * 40 / 100 = 70 and hudMargin 176 / 32 = 5.
     */
    public GameView(Game game) {
        owner = game;
        resourceLoader = new ResourceLoader();
        short minSize;
        // The assignment inside the expression sets minSize before it is reused for hudMargin on
        // the next line.
        hudWidth = (short) ((minSize = (short) Math.min(SCREEN_WIDTH, SCREEN_HEIGHT)) * 40 / 100);
        hudMargin = (short) (minSize / 32);
        // Overrides the field's initial value of 80; every object clip, margin and search window
        // uses 88 from here on.
        cellSize = (short) 88;
    }

    /**
     * Loads one resource by id and type. A slot that is already filled is treated as id -1 and the
     * call returns without reloading, so to refresh a slot call unloadResource first.
     */
    public static void loadResource(byte resourceId, byte resourceType) {
        new StringBuffer().append("   Load resource res=").append(resourceId).append(" type=").append(resourceType).toString();
        done:
        switch (resourceType) {
            // Each handled id returns straight after filling its slot; an unknown id reaches
            // default and returns with nothing loaded.
            case RES_LQA:
                if (lqaResources[resourceId] != null) {
                    new StringBuffer().append("     RES_CACHE: LQA resource number ").append(resourceId).append(" already loaded").toString();
                    resourceId = -1;
                }
                switch (resourceId) {
                    case -1:
                        return;
                    case 0:
                        // Sheets 0 to 2 share one frame layout and differ only in image; loading
                        // one also records its colour index in Car.carColor.
                        lqaResources[resourceId] = new SpriteSheet("carRed.kma", "carRed.png");
                        Car.carColor = 0;
                        return;
                    case 1:
                        lqaResources[resourceId] = new SpriteSheet("carRed.kma", "carYellow.png");
                        Car.carColor = 1;
                        return;
                    case 2:
                        lqaResources[resourceId] = new SpriteSheet("carRed.kma", "carBlue.png");
                        Car.carColor = 2;
                        return;
                    case 3:
                        lqaResources[resourceId] = new SpriteSheet("sombra.kma", "sombra.png");
                        return;

                    case 8:
                        lqaResources[resourceId] = new SpriteSheet("obj_comunes.kma", "obj_comunes.png");
                        return;
                    case 9:
                        lqaResources[resourceId] = new SpriteSheet(resourceLoader.readResource("publico.lqa"));
                        return;
                    case 10:
                        lqaResources[resourceId] = new SpriteSheet("efectos.kma", "efectos.png");
                        return;
                    case 11:
                        lqaResources[resourceId] = new SpriteSheet(resourceLoader.readResource("arrows.lqa"));
                        return;

                    case 18:
                        lqaResources[resourceId] = new SpriteSheet("321go.kma", "321go.png");
                        return;

                    case 20:
                        lqaResources[resourceId] = new SpriteSheet("carDamage.kma", "carDamage.png");
                        return;
                    case 21:
                        // The object sheet follows Game.terrainType; any value other than 0, 1 or
                        // 2 leaves slot 21 empty, and drawObject would then fail on it.
                        if (Game.terrainType == 0) {
                            lqaResources[resourceId] = new SpriteSheet("obj_nieve.kma", "obj_nieve.png");
                            return;
                        }
                        if (Game.terrainType == 1) {
                            lqaResources[resourceId] = new SpriteSheet("obj_desierto.kma", "obj_desierto.png");
                            return;
                        }
                        if (Game.terrainType == 2) {
                            lqaResources[resourceId] = new SpriteSheet("obj_bosque.kma", "obj_bosque.png");
                            return;
                        }
                        break;

                    default:
                        new StringBuffer().append("ERRROR: Can't load LQA resource number ").append(resourceId).toString();
                        return;
                }
                break;
            case RES_PNG:
                // Only the requested slot is checked, so for id 22 a filled slot 22 skips
                // reloading all six track images.
                if (pngImages[resourceId] != null) {
                    new StringBuffer().append("      RES_CACHE: PNG resource number ").append(resourceId).append(" already loaded").toString();
                    resourceId = -1;
                }
                switch (resourceId) {
                    case -1:
                        return;
                    case 0:
                        pngImages[resourceId] = ResourceLoader.loadImage("splash.png");
                        return;
                    case 1:
                        pngImages[resourceId] = ResourceLoader.loadImage("cover.png");
                        return;
                    case 2:
                        // The tile sheet drawTile reads is chosen by terrain, like LQA 21, so both
                        // must be loaded for the same Game.terrainType.
                        if (Game.terrainType == 0) {
                            pngImages[resourceId] = ResourceLoader.loadImage("mockup0.png");
                            return;
                        }
                        if (Game.terrainType == 1) {
                            pngImages[resourceId] = ResourceLoader.loadImage("mockup1.png");
                            return;
                        }
                        if (Game.terrainType == 2) {
                            pngImages[resourceId] = ResourceLoader.loadImage("mockup2.png");
                            return;
                        }
                        break;
                    case 3:
                        pngImages[resourceId] = ResourceLoader.loadImage("menu_bg.png");
                        return;
                    case 16:
                        pngImages[resourceId] = ResourceLoader.loadImage("selectCarRed.png");
                        return;
                    case 17:
                        pngImages[resourceId] = ResourceLoader.loadImage("selectCarYellow.png");
                        return;
                    case 18:
                        pngImages[resourceId] = ResourceLoader.loadImage("selectCarBlue.png");
                        return;
                    case 19:
                        pngImages[resourceId] = tintImage(ResourceLoader.loadImage("night.png"), -50);
                        return;

                    case 20:
                        // A blank screen-sized image; its Graphics is fetched but not kept.
                        pngImages[resourceId] = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
                        pngImages[resourceId].getGraphics();
                        return;
                    case 21:
                        pngImages[resourceId] = ResourceLoader.loadImage("flag_final.png");
                        return;
                    case 22:
                        // Loads circuito0.png to circuito5.png into slots 22 to 27, the track
                        // previews drawSelector picks by 22 plus selectedSlot.
                        for (int i = 0; i < 6; i++) {
                            pngImages[resourceId + i] = ResourceLoader.loadImage("circuito" + i + ".png");
                        }
                        return;
                    case 39:
                        pngImages[resourceId] = ResourceLoader.loadImage("iconSelection.png");
                        return;
                    case 40:
                        pngImages[resourceId] = ResourceLoader.loadImage("iconBack.png");
                        return;
                    case 41:
                        pngImages[resourceId] = ResourceLoader.loadImage("iconSelect.png");
                        return;
                    case 42:
                        pngImages[resourceId] = ResourceLoader.loadImage("iconPause.png");
                        return;
                    case 43:
                        pngImages[resourceId] = ResourceLoader.loadImage("iconNext.png");
                        return;
                    case 44:
                        pngImages[resourceId] = ResourceLoader.loadImage("menuButton.png");
                        return;
                    case 45:
                        pngImages[resourceId] = ResourceLoader.loadImage("tittle.png");
                        return;
                    case 46:
                        pngImages[resourceId] = ResourceLoader.loadImage("speedometer.png");
                        // drawScene and initGauge use these, so PNG 46 must load before initGauge
                        // runs.
                        speedoWidth = pngImages[resourceId].getWidth();
                        speedoHeight = pngImages[resourceId].getHeight();
                        return;

                    case 47:
                        pngImages[resourceId] = ResourceLoader.loadImage("cupChampionship.png");
                        return;
                    case 48:
                        pngImages[resourceId] = ResourceLoader.loadImage("cupGold.png");
                        return;
                    case 49:
                        pngImages[resourceId] = ResourceLoader.loadImage("cupSilver.png");
                        return;
                    case 50:
                        pngImages[resourceId] = ResourceLoader.loadImage("cupBronze.png");
                        return;
                    case 51:
                        pngImages[resourceId] = ResourceLoader.loadImage("brake.png");
                        return;
                    case 52:
                        pngImages[resourceId] = ResourceLoader.loadImage("fuel_empty.png");
                        return;
                    case 53:
                        pngImages[resourceId] = ResourceLoader.loadImage("carBroken.png");
                        return;
                    case 54:
                        pngImages[resourceId] = ResourceLoader.loadImage("fuel_inside.png");
                        return;
                    case 55:
                        pngImages[resourceId] = ResourceLoader.loadImage("fuel_outside.png");
                        return;
                    case 56:
                        pngImages[resourceId] = ResourceLoader.loadImage("fuel_lines.png");
                        return;
                    case 57:
                        pngImages[resourceId] = ResourceLoader.loadImage("iconLeft.png");
                        return;
                    case 58:
                        pngImages[resourceId] = ResourceLoader.loadImage("wrong_way.png");
                        return;
                    case 59:
                        pngImages[resourceId] = ResourceLoader.loadImage("arrowUp.png");
                        // The up arrow is centred across the screen and placed five pixels below
                        // one text line, so lineHeight must be set before this id loads.
                        arrowUpWidth = pngImages[resourceId].getWidth();
                        arrowUpHeight = pngImages[resourceId].getHeight();
                        arrowX = (SCREEN_WIDTH - arrowUpWidth) / 2;
                        arrowUpY = lineHeight + 5;
                        return;

                    case 60:
                        pngImages[resourceId] = ResourceLoader.loadImage("arrowDown.png");
                        return;
                    default:
                        new StringBuffer().append("ERRROR: Can't load PNG resource number ").append(resourceId).toString();
                        return;
                }
                break;

            case RES_SSF:
                // The SSF branch has no cache; every call rebuilds the lists and resets the
                // selection values it touches.
                switch (resourceId) {
                    case -1:
                        break done;
                    case 0:
                        menuItems = new String[]{Game.gameStrings[4], Game.gameStrings[36], Game.gameStrings[8], Game.gameStrings[9], Game.gameStrings[10]};
                        break done;
                    case 1:
                        menuItems = new String[]{Game.gameStrings[6], Game.gameStrings[44]};
                        break done;
                    case 2:
                        // Selector screens show the one title in menuItems and cycle through
                        // menuValues with selectedSlot.
                        menuFocus = 0;
                        menuItems = new String[]{Game.gameStrings[60]};
                        menuValues = new String[]{Game.gameStrings[61], Game.gameStrings[62], Game.gameStrings[63]};
                        break done;
                    case 4:
                        selectedItem = 0;
                        selectedSlot = 0;
                        menuItems = new String[]{Game.gameStrings[40]};
                        menuValues = new String[]{Game.gameStrings[41], Game.gameStrings[42], Game.gameStrings[43]};
                        break done;
                    case 5:
                        selectedItem = 0;
                        selectedSlot = 0;
                        slotTwo = 0;
                        slotThree = 0;
                        menuItems = new String[]{Game.gameStrings[44]};
                        menuValues = new String[6];
                        for (int i = 0; i < menuValues.length; i++) {
                            menuValues[i] = Game.gameStrings[i + 18];
                        }
                        break done;
                    case 6:
                        selectedItem = 0;
                        menuItems = new String[]{Game.gameStrings[11], Game.gameStrings[52], Game.gameStrings[53]};
                        break done;
                    case 7:
                        menuItems = new String[]{Game.gameStrings[55], Game.gameStrings[56]};
                        break done;
                    case 8: {
                        selectedItem = 0;
                        selectedSlot = 0;
                        menuItems = new String[]{Game.gameStrings[60]};
                        // The array is sized by Game.modeCount while slots 3 and 4 fill only when
                        // unlocked; if only the second is unlocked it lands in slot 3. modeCount
                        // must be at least 3 plus the number unlocked, and any slot beyond those
                        // stays null.
                        menuValues = new String[Game.modeCount];
                        menuValues[0] = Game.gameStrings[61];
                        menuValues[1] = Game.gameStrings[62];
                        menuValues[2] = Game.gameStrings[63];
                        // Дополнительные режимы добавляются только при их наличии
                        int next = 3;
                        if (TextRenderer.extraModeUnlocked) {
                            menuValues[3] = Game.gameStrings[79];
                            next++;
                        }
                        if (TextRenderer.secondExtraModeUnlocked) {
                            menuValues[next] = Game.gameStrings[80];
                        }
                        break done;
                    }
                    case 9:
                        menuItems = new String[]{Game.gameStrings[38], Game.gameStrings[39]};
                        // Starts the cursor on the row matching the current sound setting, index 0
                        // when on.
                        if (Game.sfxOn)
                            selectedItem = 0;
                        else
                            selectedItem = 1;
                        break done;

                    case 20:
                        if (Game.menuVariant == 0)
                            menuItems = new String[]{Game.gameStrings[12]};
                        else
                            menuItems = new String[]{Game.gameStrings[12], Game.gameStrings[11]};
                        break done;
                    case 21:
                        // Slot values 1, 2 and 3 are preset here, unlike case 5 which zeroes them.
                        selectedItem = 0;
                        selectedSlot = 1;
                        slotTwo = 2;
                        slotThree = 3;

                        menuItems = new String[]{Game.gameStrings[44]};
                        // Fifteen values from gameStrings 18 to 32; subMenuItems repeats the first
                        // six of them.
                        menuValues = new String[15];
                        for (int i = 0; i < menuValues.length; i++) {
                            menuValues[i] = Game.gameStrings[i + 18];
                        }

                        subMenuItems = new String[6];
                        for (int i = 0; i < 6; i++) {
                            subMenuItems[i] = Game.gameStrings[i + 18];
                        }
                        break done;
                    default:
                        new StringBuffer().append("ERRROR: Can't load SSF resource number ").append(resourceId).toString();
                        break;
                }
                // Reached after the inner default only; every handled id leaves through break done
                // instead.
                return;
            case RES_MAP:
                switch (resourceId) {
                    case 0:
                        // Builds the level file name from the track index, so track 2 loads
                        // mapa2.lev.
                        Game.loadLevel("mapa" + Game.trackIndex + ".lev");
                        // Particles are created only in race modes 2 and 3, the only modes in
                        // which drawScene and updateParticles use them.
                        if (Game.raceMode != 2 && Game.raceMode != 3)
                            break;
                        initParticles();
                        return;
                    case 1:
                        // Map id 1 loads nothing; it hands control back to the Game.
                        owner.onLevelReady();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


    private static void initParticles() {
        // Twenty particles, the count every particle loop in this class assumes.
        particleX = new int[20];
        particleY = new int[20];
        particleShade = new int[20];
        for (int i = 0; i < 20; i++) {
            // Math.abs keeps the start positions on the non-negative side of the screen whatever
            // sign randomInt returns.
            particleX[i] = Math.abs(Game.randomInt(SCREEN_WIDTH));
            particleY[i] = Math.abs(Game.randomInt(SCREEN_HEIGHT));
            if (Game.raceMode == 2) {
                // Mode 2 draws grey streaks of at least 80 brightness; mode 3 draws white dots.
                particleShade[i] = Math.abs(Game.randomInt(155)) + 80;
            } else if (Game.raceMode == 3) {
                particleShade[i] = 255;
            }
        }
        // One heading for all particles; updateParticles and drawScene both derive their direction
        // from it.
        particleAngle = 250;
    }

    public static void updateParticles() {
        // In modes other than 2 and 3 both stay 0 and the particles do not move.
        int dirX = 0;
        int dirY = 0;
        if (Game.raceMode == 2) {
            // The >> 10 scales the TrigTable result back down; mode 2 moves twice as far per call
            // as mode 3.
            dirX = TrigTable.cos(particleAngle) * 10 >> 10;
            dirY = TrigTable.sin(particleAngle) * 10 >> 10;
        } else if (Game.raceMode == 3) {
            dirX = TrigTable.cos(particleAngle) * 5 >> 10;
            dirY = TrigTable.sin(particleAngle) * 5 >> 10;
        }
        for (int i = 0; i < 20; i++) {
            particleX[i] = particleX[i] + dirX;
            // y is reduced by the sine part because screen y grows downward while the sine is
            // taken as pointing up.
            particleY[i] = particleY[i] - dirY;
            // Only the left and bottom edges are tested, so the code relies on particleAngle
            // carrying particles leftward and downward; one leaving by another edge is not
            // recycled.
            if (particleX[i] <= -10 || particleY[i] >= SCREEN_HEIGHT) {
                // Respawns just above the top at x from 0 up to about 88 past the right edge, so
                // leftward drift also fills the right side of the screen.
                particleX[i] = Math.abs(Game.randomInt(SCREEN_WIDTH + 88));
                particleY[i] = -10;
            }
        }
    }

    public static void unloadResource(byte resourceId, byte resourceType) {
        // Clears slots so a later loadResource call reloads them; SSF lists are left as they are.
        switch (resourceType) {
            case RES_LQA:
                lqaResources[resourceId] = null;
                return;
            case RES_MAP:
                switch (resourceId) {
                    // Map id 0 frees the level's object, tile and track arrays; map id 1 frees the
                    // tile-block tables and the Game's level copies.
                    case 0:
                        tileData = null;
                        objectData = null;
                        trackLines = null;
                        trackSegments = null;
                        return;
                    case 1:
                        tileImages = null;
                        tileWidths = null;
                        tileHeights = null;
                        tileDepths = null;
                        Game.levelData = null;
                        Game.levelTiles = null;
                        Game.levelNames = null;
                        return;
                    default:
                        return;
                }
            case RES_PNG:
                pngImages[resourceId] = null;
                return;
            case RES_SSF:
                return;
            default:
                break;
        }
    }

    public static void drawScene(Graphics graphics) {
        // The clip is reset before the black fill, since earlier drawing may have left a smaller
        // one.
        setFullClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        Graphics g0 = graphics;
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Blitting the buffer shifted by the sub-tile offset makes the tile-aligned buffer line up
        // with the camera; at cameraX 100 the buffer starts at world 96 and is drawn 4 pixels to
        // the left.
        g0.drawImage(scrollBufferA, -offsetX, -offsetY, anchorTextA);
        Graphics world = graphics;
        boolean carDrawn = false;
        // Objects are split around the car so those above it appear behind it and those below it
        // in front.
        if (viewMode == 1) {
            int index = firstObjIndex;
            short objY;
            while (index <= lastObjIndex) {
                // Car.carY is kept with ten fractional bits, so >> 10 gives its world y for
                // comparison with object y.
                objY = objectData[index + yOffsetIndex];
                // First pass: objects from one cell above the view down to the car's y.
                if (objY > cameraY - cellSize && objY < Car.carY >> 10)
                    drawObject(world, objectData[index], objectData[index + xOffsetIndex] - cameraX, objectData[index + yOffsetIndex] - cameraY);
                index += stride;
            }
            // The car is drawn between the two object passes so lower objects can overlap it.
            Game.playerCar.draw(world);
            carDrawn = true;
            for (int i = firstObjIndex; i <= lastObjIndex; ) {
                objY = objectData[i + yOffsetIndex];
                // Second pass: objects from the car's y down to one cell below the screen bottom.
                if (objY >= Car.carY >> 10 && objY < cameraY + SCREEN_HEIGHT + cellSize)
                    drawObject(world, objectData[i], objectData[i + xOffsetIndex] - cameraX, objectData[i + yOffsetIndex] - cameraY);
                i += stride;
            }
        } else {
            // Here records are ordered by y, so in the second pass the car can be inserted in y
            // order within a single walk.
            int index = firstObjIndex;
            short x;
            short objKind;
            // Сначала рисуются объекты типов 15, 17, 18 и 20, затем остальные вместе с машиной
            while (index <= lastObjIndex) {
                x = objectData[index + xOffsetIndex];
                objKind = objectData[index];
                // Only objects within one cell of the screen horizontally are drawn; kinds 15, 17,
                // 18 and 20 all go first, under everything else.
                if (x > cameraX - cellSize && x < cameraX + SCREEN_WIDTH + cellSize && (objKind == 15 || objKind == 17 || objKind == 18 || objKind == 20))
                    drawObject(world, objectData[index], objectData[index + xOffsetIndex] - cameraX, objectData[index + yOffsetIndex] - cameraY);
                index += stride;
            }

            for (int i = firstObjIndex; i <= lastObjIndex; ) {
                x = objectData[i + xOffsetIndex];
                objKind = objectData[i];
                if (x > cameraX - cellSize && x < cameraX + SCREEN_WIDTH + cellSize && objKind != 15 && objKind != 17 && objKind != 18 && objKind != 20) {
                    // The car is drawn just before the first remaining object lying below it, once
                    // only.
                    if (Car.carY >> 10 < objectData[i + yOffsetIndex] && carDrawn == false) {
                        Game.playerCar.draw(world);
                        carDrawn = true;
                    }
                    drawObject(world, objectData[i], objectData[i + xOffsetIndex] - cameraX, objectData[i + yOffsetIndex] - cameraY);
                }
                i += stride;
            }
        }

        // Covers the case where no drawn object was below the car, including an empty range.
        if (carDrawn == false) Game.playerCar.draw(world);
        if (Game.showWireframe) {
            Graphics trackDebugA = graphics;
            setFullClip(graphics);
            trackDebugA.setColor(16777215);
            // Debug overlay of track lines in white; coordinates are shifted one extra tile up and
            // left on top of the camera.
            for (int i = 0; i < trackLines.length; i += 4) {
                trackDebugA.drawLine(
                        trackLines[i] - (cameraX + tileSize),
                        trackLines[i + 1] - (cameraY + tileSize),
                        trackLines[i + 2] - (cameraX + tileSize),
                        trackLines[i + 3] - (cameraY + tileSize)
                );
            }
        }
        if (Game.showWireframe) {
            Graphics trackDebugB = graphics;
            setFullClip(graphics);
            trackDebugB.setColor(16776960);
            // Segment records have five entries; the first is skipped and the other four are the
            // end points, drawn in yellow.
            for (int i = 0; i < trackSegments.length; i += 5) {
                trackDebugB.drawLine(
                        trackSegments[i + 1] - (cameraX + tileSize),
                        trackSegments[i + 2] - (cameraY + tileSize),
                        trackSegments[i + 3] - (cameraX + tileSize),
                        trackSegments[i + 4] - (cameraY + tileSize)
                );
            }
        }
        if (Game.raceMode == 2 || Game.raceMode == 3) {
            Graphics particles = graphics;
            int dirX;
            int dirY;
            // The streak points along the negated cosine and positive sine, the reverse of
            // updateParticles' motion, so it trails behind each particle.
            dirX = -(TrigTable.cos(particleAngle) * 10) >> 10;
            dirY = TrigTable.sin(particleAngle) * 10 >> 10;
            particles.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            for (int i = 0; i < 20; i++) {
                int c = particleShade[i];
                particles.setColor(c, c, c);
                // Mode 2 draws a line and mode 3 a 4-pixel filled circle per particle.
                if (Game.raceMode == 2) {
                    particles.drawLine(particleX[i], particleY[i], particleX[i] + dirX, particleY[i] + dirY);
                } else if (Game.raceMode == 3) {
                    particles.fillArc(particleX[i], particleY[i], 4, 4, 0, 360);
                }
            }
        }

        // Screen 20 skips the speedometer and the pause controls; the timer, countdown, fuel
        // gauge, chart, damage strip and lap count are drawn on every screen.
        if (Game.screenId != 20) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            // Anchor 33 is BOTTOM|HCENTER, so the dial sits on the bottom edge centred on speedoX.
            graphics.drawImage(pngImages[46], speedoX, speedoY, 33);
            int labelX = speedoX + speedoWidth / 2;
            StringBuffer sb = new StringBuffer().append("");
            int speed = Car.speed;
            // The figure rescales internal speed to the car's dial scale. With maxDisplaySpeeds 140 and
            // speed at half of Car.maxSpeeds it shows 70. Car.speed must not exceed
            // Car.maxSpeeds or the figure passes the dial value.
            String speedText = sb.append(maxDisplaySpeeds[Game.carIndex] * speed / Car.maxSpeeds[Game.carIndex]).toString();
            // The number is centred over the dial one dial height above the bottom.
            TextRenderer.drawText(graphics, 1, speedText, labelX, speedoY - speedoHeight, anchorTextA, -1);

            int gaugeX = speedoX;
            // The needle pivots 3 pixels above the dial's bottom centre.
            int gaugeY = speedoY - 3;
            int gx = gaugeX;
            Graphics gaugeGC = graphics;
            int dialX;
            int dialY;
            // The needle turns up to 170 units of angle at full speed; at half of Car.maxSpeeds it
            // turns 85.
            if (Car.speed > 0)
                dialX = 170 * Car.speed / Car.maxSpeeds[Game.carIndex];
            else
                dialX = 0;
            // Angle 180 points left at rest and 10 at full speed, so the needle sweeps clockwise
            // across the top.
            dialX = 180 - dialX;
            // dialY receives the needle tip's x and dialX its y, 13 pixels from the pivot; the
            // swapped names are used the same way in the drawLine calls below.
            dialY = gx + (13 * TrigTable.cos(dialX) >> 10);
            dialX = gaugeY + (13 * -TrigTable.sin(dialX) >> 10);
            // The clip is a 26x15 box around the pivot, so only the upper half of the needle's
            // circle can show.
            gaugeGC.setClip(gx - 13, gaugeY - 13, 26, 15);
            gaugeGC.setColor(0xffffff);
            // Two white lines one pixel either side of the red centre line give the needle a
            // border.
            gaugeGC.drawLine(gx - 1, gaugeY, dialY - 1, dialX);
            gaugeGC.setColor(0xffffff);
            gaugeGC.drawLine(gx + 1, gaugeY, dialY + 1, dialX);
            gaugeGC.setColor(0xff0000);
            gaugeGC.drawLine(gx, gaugeY, dialY, dialX);
        }

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Race time in the top right, formatted by formatTime.
        TextRenderer.drawText(graphics, 1, formatTime(Game.raceTime), 5 + 118, 2, anchorTextA, -1);

        // The countdown sheet animates with the ticks since raceStart and vanishes once raceLength
        // ticks have passed.
        if (Game.gameTime < Game.raceStart + Game.raceLength)
            lqaResources[18].drawFrame(graphics, 0, Game.gameTime - Game.raceStart, SCREEN_WIDTH / 2, 102, false, 0);

        Graphics fuelGC = graphics;
        graphics.setClip(gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3]);
        fuelGC.setColor(0x000000);
        fuelGC.fillRect(gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3]);
        // The fill spans the box's inner height of 18: gaugeValue 50 gives 9 pixels, drawn from y
        // 12 so it rises from the bottom.
        int fuelFill = gaugeValue * (gaugeRect[3] - 2) / 100;
        fuelGC.setColor(gaugeColor);
        fuelGC.fillRect(gaugeRect[0] + 1, gaugeRect[1] + 1 + (gaugeRect[3] - 2 - fuelFill), gaugeRect[2] - 2, fuelFill);
        fuelGC.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Only the first character of gameStrings[59] labels the gauge.
        TextRenderer.drawText(fuelGC, 1, Game.gameStrings[59].substring(0, 1), 0 + 2, 2, anchorTextA, -1);
        if (Car.damaged) {
            // The blink flips every fifth frame, so the image shows for five frames and hides for
            // five.
            if (Game.frame % 5 == 0) blinkOn = !blinkOn;
            if (blinkOn) {
                graphics.drawImage(pngImages[58], 88, 143, 3);
            }
        }
        drawChart(graphics);
        Graphics sprites = graphics;
        // The three damage frames are layered inside a 10x10 clip at the top of the screen.
        graphics.setClip(stripX, stripY, stripWidth, stripHeight);
        // Each value is a per-part damage level 0-2 of sheet 20 (carDamage): part 0 at level * 3,
        // part 1 at level * 3 + 1 and part 2 at level * 3 + 2.
        lqaResources[20].drawFrameAt(sprites, carColor * 3, stripIconX, stripY);
        lqaResources[20].drawFrameAt(sprites, lapCount * 3 + 1, stripIconX, stripY);
        lqaResources[20].drawFrameAt(sprites, tireLevel * 3 + 2, stripIconX, stripY);
        Graphics text = graphics;
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Appending a space first keeps substring(0, 1) valid even when the label string is empty.
        String tmp = new StringBuffer().append(Game.gameStrings[48]).append(" ").toString();
        String placePrefix = new StringBuffer().append(tmp.substring(0, 1)).append(": ").toString();
        // Shows laps run against a fixed total of 10, half a line below the timer.
        TextRenderer.drawText(text, 1, new StringBuffer().append(placePrefix).append(Game.lapsRun).append("/").append(10).toString(), 5 + 114, 2 + lineHeight / 2, anchorTextA, -1);

        if (Game.screenId != 20) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            // Outside timed mode the pause image goes on the right soft key and the marker is not
            // shown.
            if (!Game.timedMode) {
                drawRightButton(graphics, pngImages[42]);
                return;
            }
            graphics.drawImage(pngImages[42], pauseIconX, pauseIconY, 20);
            if (showMarker)
                graphics.drawImage(pngImages[51], soundIconX, soundIconY, 20);
        }
    }

    // Время в тиках: 20 тиков в секунду
    public static String formatTime(int ticks) {
        // Ticks are converted to three two-digit fields: ticks 1234 give 1234/20/60 = 1, 1234/20 %
        // 60 = 1 and 1234 % 20 * 5 = 70, so "01:01:70".
        String outputString;
        String strMinutes = "";
        String strSeconds = "";
        boolean negative = false;
        // A negative count is formatted from its magnitude and gets a leading minus.
        if (ticks < 0) {
            negative = true;
            ticks = Math.abs((ticks));
        }
        int seconds = ticks;
        int minutes = seconds / 20 % 60;
        int hours = seconds / 20 / 60;
        // The last field counts twentieths of a second in steps of 5, so it runs 00 to 95.
        seconds = seconds % 20 * 5;

        if (hours < 10) {
            strMinutes = "0" + hours;
        } else {
            strMinutes = "" + hours;
        }
        if (minutes < 10) {
            strSeconds = "0" + minutes;
        } else {
            strSeconds = "" + minutes;
        }
        if (seconds < 10) {
            outputString = "0" + seconds;
        } else {
            outputString = "" + seconds;
        }
        // The first field has no upper limit, so from 100 upward the string grows past eight
        // characters.
        outputString = "" + strMinutes + ":" + strSeconds + ":" + outputString;
        if (negative) {
            outputString = "-" + outputString;
        }
        return outputString;
    }

    public static void drawTitleScreen(Graphics graphics) {
        clearScreen(graphics);
        drawDialog(graphics, Game.gameStrings[45]);
    }

    public static void drawMessageScreen(Graphics graphics) {
        clearScreen(graphics);
        drawDialog(graphics, Game.gameStrings[13]);
    }

    public static void drawLoadingScreen(Graphics graphics) {
        drawFramedScreen(graphics);
        drawDialog(graphics, Game.gameStrings[0]);
    }

    public static void drawCreditsScreen(Graphics graphics) {
        clearScreen(graphics);
        drawDialog(graphics, Game.gameStrings[37]);
    }

    public static void initBuffers() {
        // 176 / 16 + 2 = 13 tiles across and 205 / 16 + 2 = 14 down, so each buffer is 208x224
        // with 182 tiles.
        tilesAcross = SCREEN_WIDTH / tileSize + 2;
        tilesDown = SCREEN_HEIGHT / tileSize + 2;
        bufferWidth = (short) (tilesAcross * tileSize);
        bufferHeight = (short) (tilesDown * tileSize);
        bufferTileCount = (short) (tilesAcross * tilesDown);
        // A is what drawScene shows; B exists only so the strip-fill methods never draw an image
        // onto itself, which MIDP Graphics rejects.
        scrollBufferA = Image.createImage(bufferWidth, bufferHeight);
        tileCanvas = scrollBufferA.getGraphics();
        scrollBufferB = Image.createImage(bufferWidth, bufferHeight);
        backCanvas = scrollBufferB.getGraphics();
        // Paints the whole buffer at once, so the tile sheet and the level's tile tables must
        // already be loaded.
        redrawBuffer();
    }

    /**
     * Copies one 16-pixel tile from the tile sheet into a buffer cell.
     */
    private static void drawTile(Graphics graphics, short tileType, int destX, int destY) {
        // The sheet is laid out 8 tiles per row: tile 10 comes from (32, 16).
        int srcX = tileType % tilesPerRow * tileSize;
        int srcY = tileType / tilesPerRow * tileSize;
        graphics.setClip(destX, destY, tileSize, tileSize);
        // The whole sheet is drawn offset so the wanted tile lands in the clipped cell and nothing
        // else shows.
        graphics.drawImage(pngImages[2], destX - srcX, destY - srcY, anchorTextA);
    }

    /**
     * Draws one level object in a cellSize square clip from its top-left, taking its frame from
     * the sheet its kind range selects, animated by Game.gameTime.
     */
    private static void drawObject(Graphics graphics, short type, int destX, int destY) {
        graphics.setClip(destX, destY, cellSize, cellSize);
        // Kind -1 is an empty slot and draws nothing.
        if (type == -1) {
        } else if (type < firstCommonObject) {
            lqaResources[21].drawFrame(graphics, type, Game.gameTime, destX, destY, true, 0);
        } else if (type < 52) {
            lqaResources[8].drawFrame(graphics, type - firstCommonObject, Game.gameTime, destX, destY, true, 0);
        } else {
            lqaResources[9].drawFrame(graphics, type - 52, Game.gameTime, destX, destY, true, 0);
        }
    }

    /**
     * Uses the same kind ranges as drawObject and returns part 0's x within the object's frame.
     */
    public static int getObjectWidth(short type) {
        if (type < firstCommonObject) {
            return lqaResources[21].getFramePartX(type, 0);
        } else if (type < 52) {
            return lqaResources[8].getFramePartX(type - firstCommonObject, 0);
        } else {
            return lqaResources[9].getFramePartX(type - 52, 0);
        }
    }

    /**
     * Frame x plus frame width: the x of the frame's right edge.
     */
    public static int getObjectSize(short type) {
        if (type < firstCommonObject) {
            return lqaResources[21].getFrameX(type) + lqaResources[21].getFrameWidth(type);
        } else if (type < 52) {
            return lqaResources[8].getFrameX(type - firstCommonObject) + lqaResources[8].getFrameWidth(type - firstCommonObject);
        } else {
            return lqaResources[9].getFrameX(type - 52) + lqaResources[9].getFrameWidth(type - 52);
        }
    }

    /**
     * Repaints all 182 tiles from the camera position; used at start and whenever the camera jumps
     * more than a strip can cover.
     */
    public static void redrawBuffer() {
        // Java's % keeps the sign, so cameraX 100 gives offset 4 and origin 96, while cameraX -5
        // gives offset -5 and origin 0.
        offsetX = (short) (cameraX % tileSize);
        offsetY = (short) (cameraY % tileSize);
        bufferOriginX = (short) (cameraX - offsetX);
        bufferOriginY = (short) (cameraY - offsetY);
        // Tiles are filled row by row: index 14 is column 1 of row 1, pixel (16, 16).
        for (short tileIndex = 0; tileIndex < bufferTileCount; tileIndex = (short) (tileIndex + 1)) {
            int tileX = tileIndex % tilesAcross * tileSize;
            int tileY = tileIndex / tilesAcross * tileSize;
            drawTile(tileCanvas, findTileAt(bufferOriginX + tileX, bufferOriginY + tileY), tileX, tileY);
        }
    }

    /**
     * Shifts the buffer one tile left and paints the new right column, for scrolling right.
     */
    public static void fillRightStrip() {
        // Anchor 0 is taken as TOP|LEFT, so B becomes an exact copy of A before A is overwritten.
        backCanvas.drawImage(scrollBufferA, 0, 0, 0);
        // The clip leaves the right column out of the shifted copy so the stale tiles are not
        // drawn there.
        tileCanvas.setClip(0, 0, bufferWidth - tileSize, bufferHeight);
        tileCanvas.drawImage(scrollBufferB, -tileSize, 0, anchorTextA);
        // This is the column just past the buffer's current right edge, so the call must come
        // while bufferOriginX still holds the pre-scroll value.
        int worldX = bufferOriginX + bufferWidth;
        int destX = bufferWidth - tileSize;
        for (int row = 0; row < tilesDown; row++) {
            int worldY = bufferOriginY + row * tileSize;
            int destY = row * tileSize;
            drawTile(tileCanvas, findTileAt(worldX, worldY), destX, destY);
        }
    }

    /**
     * Shifts the buffer one tile right and paints the new left column at the world column just
     * before bufferOriginX; call it before the origin is moved.
     */
    public static void fillLeftStrip() {
        backCanvas.drawImage(scrollBufferA, 0, 0, 0);
        tileCanvas.setClip(tileSize, 0, bufferWidth - tileSize, bufferHeight);
        tileCanvas.drawImage(scrollBufferB, tileSize, 0, anchorTextA);
        int worldX = bufferOriginX - tileSize;
        for (int row = 0; row < tilesDown; row++) {
            int worldY = bufferOriginY + row * tileSize;
            int destY = row * tileSize;
            drawTile(tileCanvas, findTileAt(worldX, worldY), 0, destY);
        }
    }

    /**
     * Shifts the buffer one tile down and paints the new top row from the world row just above
     * bufferOriginY; call it before the origin is moved.
     */
    public static void fillBottomStrip() {
        backCanvas.drawImage(scrollBufferA, 0, 0, 0);
        tileCanvas.setClip(0, tileSize, bufferWidth, bufferHeight - tileSize);
        tileCanvas.drawImage(scrollBufferB, 0, tileSize, anchorTextA);
        int worldY = bufferOriginY - tileSize;
        for (int col = 0; col < tilesAcross; col++) {
            int worldX = bufferOriginX + col * tileSize;
            int destX = col * tileSize;
            drawTile(tileCanvas, findTileAt(worldX, worldY), destX, 0);
        }
    }

    /**
     * Shifts the buffer one tile up and paints the new bottom row from the world row just past the
     * buffer's bottom edge.
     */
    public static void fillTopStrip() {
        backCanvas.drawImage(scrollBufferA, 0, 0, 0);
        tileCanvas.setClip(0, 0, bufferWidth, bufferHeight - tileSize);
        tileCanvas.drawImage(scrollBufferB, 0, -tileSize, anchorTextA);
        int worldY = bufferOriginY + bufferHeight;
        int destY = bufferHeight - tileSize;
        for (int col = 0; col < tilesAcross; col++) {
            int worldX = bufferOriginX + col * tileSize;
            int destX = col * tileSize;
            drawTile(tileCanvas, findTileAt(worldX, worldY), destX, destY);
        }
    }

    /**
     * The window reaches two cells (176 units) past both screen edges along the axis the records
     * are sorted on; objectData must be sorted on that field for Game.searchIndex.
     */
    public static void updateVisibleRange() {
        if (viewMode == 1) {
            // With viewMode 1 the indices bracket x from cameraX - 176 to cameraX + 352.
            firstObjIndex = Game.searchIndex(objectData, xOffsetIndex, stride, cameraX - (cellSize << 1));
            lastObjIndex = Game.searchIndex(objectData, xOffsetIndex, stride, cameraX + SCREEN_WIDTH + (cellSize << 1));
            return;
        }
        firstObjIndex = Game.searchIndex(objectData, yOffsetIndex, stride, cameraY - (cellSize << 1));
        lastObjIndex = Game.searchIndex(objectData, yOffsetIndex, stride, cameraY + SCREEN_HEIGHT + (cellSize << 1));
    }

    /**
     * Finds which tile sheet index covers a world point by locating the tile block that contains
     * it and reading the tile at the point's cell inside that block.
     */
    private static short findTileAt(int worldX, int worldY) {
        boolean found = false;
        short foundType = 0;
        short originX = 0;
        short originY = 0;
        short imageWidth = 0;
        short imageHeight = 0;
        int segmentIndex = 0;
        int searchIndex;
        if (viewMode == 1) {
            // Only records between the two searched indices are scanned, so tileData must be
            // sorted on the searched field.
            searchIndex = Game.searchIndex(tileData, xOffsetIndex, stride, worldX - (pickRadiusX << 1));
            segmentIndex = Game.searchIndex(tileData, xOffsetIndex, stride, worldX + (pickRadiusX << 1));
            // The first block whose rectangle holds the point wins; overlapping blocks later in
            // the order are never seen.
            while (searchIndex <= segmentIndex && !found) {
                foundType = tileData[searchIndex];
                originX = tileData[searchIndex + xOffsetIndex];
                originY = tileData[searchIndex + yOffsetIndex];
                imageWidth = tileHeights[foundType];
                imageHeight = tileDepths[foundType];
                // Edges are half-open: a block at x 100 with extent 64 covers 100 to 163.
                if (originX <= worldX && (originX + imageWidth) > worldX &&
                        originY <= worldY && (originY + imageHeight) > worldY) {
                    found = true;
                } else {
                    searchIndex += stride;
                }
            }
        } else {
            searchIndex = Game.searchIndex(tileData, yOffsetIndex, stride, worldY - (pickRadiusY << 1));
            segmentIndex = Game.searchIndex(tileData, yOffsetIndex, stride, worldY + (pickRadiusY << 1));
            while (searchIndex <= segmentIndex && !found) {
                foundType = tileData[searchIndex];
                originX = tileData[searchIndex + xOffsetIndex];
                originY = tileData[searchIndex + yOffsetIndex];
                imageWidth = tileHeights[foundType];
                imageHeight = tileDepths[foundType];
                if (originX <= worldX && (originX + imageWidth) > worldX &&
                        originY <= worldY && (originY + imageHeight) > worldY) {
                    found = true;
                } else {
                    searchIndex += stride;
                }
            }
        }
        if (found) {
            // Column and row inside the block: origin (100, 200), point (140, 237) gives column 2,
            // row 2, and with 5 columns tile index 2 + 5 * 2 = 12 of that block.
            segmentIndex = (worldX - originX) / tileSize;
            int rowIndex = (worldY - originY) / tileSize;
            return tileImages[foundType][segmentIndex + tileWidths[foundType] * rowIndex];
        }
        return emptyTile;
    }

    /**
     * Strict comparisons mean rectangles that only touch do not overlap: (0, 0, 10, 10) and (10,
     * 0, 10, 10) return false.
     */
    public static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        if (y1 + height1 > y2 && y1 < y2 + height2 && x1 < x2 + width2 && x1 + width1 > x2) {
            return true;
        }
        return false;
    }

    /**
     * Draws a vertical list of menuItems under the title image, highlighting selectedItem with the
     * button image.
     */
    public static void drawMenu(Graphics graphics) {
        pngImages[44].getWidth();
        pngImages[39].getWidth();
        // Half the font 2 height moves each row's centre point down so centred text fits inside
        // its line.
        int halfHeight = TextRenderer.getHeight(2) / 2;
        clearScreen(graphics);
        // Anchor 17 is TOP|HCENTER: the title image hangs 5 pixels below the top, centred.
        graphics.drawImage(pngImages[45], SCREEN_WIDTH / 2, 5, 17);
        // Screens 31 and 33 add screenTitle one line above the list.
        if (Game.screenId == 31 || Game.screenId == 33) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            TextRenderer.drawText(graphics, 0, screenTitle, SCREEN_WIDTH / 2, menuY - lineHeight, anchorTextB, -1);
        }
        for (int i = 0; i < menuItems.length; i++) {
            int itemY = menuY + i * lineHeight + halfHeight;
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            String item = menuItems[i];
            // With language 4 items longer than 15 characters are cut to 15.
            if (Game.language == 4 && item.length() > 15) {
                item = item.substring(0, 15);
            }
            if (i == selectedItem) {
                graphics.drawImage(pngImages[44], SCREEN_WIDTH / 2, itemY, anchorImage);
                TextRenderer.drawText(graphics, 3, item, SCREEN_WIDTH / 2, itemY, anchorImage, -1);
            } else {
                TextRenderer.drawText(graphics, 2, item, SCREEN_WIDTH / 2, itemY, anchorImage, -1);
            }
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // The left soft key is hidden in timed mode and on screen 31; the right key is hidden on
        // screen 5.
        if (!Game.timedMode && Game.screenId != 31) {
            drawLeftButton(graphics, pngImages[41]);
        }
        if (Game.screenId != 5) {
            drawRightButton(graphics, pngImages[40]);
        }
    }

    /**
     * Shows the championship result: the cup image when won, otherwise the player's place.
     */
    public static void drawCupScreen(Graphics graphics) {
        String subtitle;
        // When won, the subtitle blinks, toggling whenever blinkCounter is a multiple of 4.
        if (Game.championWon) {
            if (blinkVisible) {
                subtitle = Game.gameStrings[74];
            } else {
                subtitle = "";
            }
            if (blinkCounter % 4 == 0) {
                blinkVisible = !blinkVisible;
            }
            blinkCounter++;
        } else {
            subtitle = Game.gameStrings[75];
        }
        clearScreen(graphics);
        drawHeader(graphics, Game.gameStrings[73], subtitle);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (Game.championWon) {
            graphics.drawImage(pngImages[47], SCREEN_WIDTH / 2, 102, 3);
        } else {
            TextRenderer.drawText(graphics, 1, Game.gameStrings[76] + " " + String.valueOf(Game.playerPosition),
                    SCREEN_WIDTH / 2, 102, anchorTextB, -1);
        }
        drawLeftButton(graphics, pngImages[43]);
    }

    /**
     * Ten-row table of place, name, time and points, read from Game.raceResults and
     * Game.racePoints, which must each hold ten entries.
     */
    public static void drawRaceResults(Graphics graphics) {
        String positionLabel = Game.gameStrings[48];
        String nameLabel = Game.gameStrings[46];
        String timeLabel = Game.gameStrings[47];
        String pointsLabel;
        // Points heading capped at 5 characters for all languages, and at 3 with language 4.
        if ((pointsLabel = Game.gameStrings[49]).length() > 5) {
            pointsLabel = pointsLabel.substring(0, 5);
        }
        if (Game.language == 4 && positionLabel.length() > 2) {
            positionLabel = positionLabel.substring(0, 2);
        }
        if (Game.language == 4 && pointsLabel.length() > 3) {
            pointsLabel = pointsLabel.substring(0, 3);
        }
        clearScreen(graphics);
        drawHeader(graphics, Game.gameStrings[50], "");
        TextRenderer.drawText(graphics, 1, positionLabel, 14, 20, anchorTextB, -1);
        TextRenderer.drawText(graphics, 1, nameLabel, 29, 20, anchorTextA, -1);
        TextRenderer.drawText(graphics, 1, timeLabel, 88, 20, anchorTextA, -1);
        TextRenderer.drawText(graphics, 1, pointsLabel, 154, 20, anchorTextB, -1);
        for (int i = 0; i < 10; i++) {
            int font;
            // Entry id 0 marks the player's row, drawn in font 2; all others use font 3.
            if (Game.raceResults[i][0] == 0) {
                font = 2;
            } else {
                font = 3;
            }
            String position = "" + (i + 1);
            // Names come from gameStrings from 24 on, by entry id; names of 7 or more characters
            // are cut to 7.
            String name = Game.gameStrings[24 + Game.raceResults[i][0]];
            String time = formatTime(Game.raceResults[i][1]);
            String points = "" + Game.racePoints[i];
            if (name.length() >= 7) {
                name = name.substring(0, 7);
            }
            // Drops the first character of the formatted time: "01:01:70" shows as "1:01:70".
            String shortTime = time.substring(1, 8);
            // Rows start at y 33 and are 13 pixels apart, so the tenth row is at y 150.
            TextRenderer.drawText(graphics, font, position, 14, 33 + i * 13, anchorTextB, -1);
            TextRenderer.drawText(graphics, font, name, 29, 33 + i * 13, anchorTextA, -1);
            TextRenderer.drawText(graphics, font, shortTime, 88, 33 + i * 13, anchorTextA, -1);
            TextRenderer.drawText(graphics, font, points, 154, 33 + i * 13, anchorTextB, -1);
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawLeftButton(graphics, pngImages[43]);
    }

    public static void drawTimeResults(Graphics graphics) {
        String positionLabel = Game.gameStrings[48];
        String nameLabel = Game.gameStrings[46];
        String timeLabel = Game.gameStrings[47];
        if (Game.language == 4 && positionLabel.length() > 2) {
            positionLabel = positionLabel.substring(0, 2);
        }
        clearScreen(graphics);
        drawHeader(graphics, Game.gameStrings[50], "");
        TextRenderer.drawText(graphics, 1, positionLabel, 14, 20, anchorTextB, -1);
        TextRenderer.drawText(graphics, 1, nameLabel, 36, 20, anchorTextA, -1);
        TextRenderer.drawText(graphics, 1, timeLabel, 121, 20, anchorTextA, -1);
        for (int i = 0; i < 10; i++) {
            int font;
            if (Game.raceResults[i][0] == 0) {
                font = 2;
            } else {
                font = 3;
            }
            String position = "" + (i + 1);
            String name = Game.gameStrings[24 + Game.raceResults[i][0]];
            String time = formatTime(Game.raceResults[i][1]);
            // With no points column the name and time columns are wider, so names are cut at 9
            // characters.
            if (name.length() >= 9) {
                name = name.substring(0, 9);
            }
            String shortTime = time.substring(1, 8);
            TextRenderer.drawText(graphics, font, position, 14, 33 + i * 13, anchorTextB, -1);
            TextRenderer.drawText(graphics, font, name, 36, 33 + i * 13, anchorTextA, -1);
            TextRenderer.drawText(graphics, font, shortTime, 121, 33 + i * 13, anchorTextA, -1);
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawLeftButton(graphics, pngImages[43]);
    }

    /**
     * Championship standings from Game.standings, whose entries hold an id and, in element 2,
     * points.
     */
    public static void drawStandings(Graphics graphics) {
        String positionLabel = Game.gameStrings[48];
        String nameLabel = Game.gameStrings[46];
        String pointsLabel = Game.gameStrings[49];
        clearScreen(graphics);
        drawHeader(graphics, Game.gameStrings[6], "");
        if (Game.language == 4 && positionLabel.length() > 2) {
            positionLabel = positionLabel.substring(0, 2);
        }
        if (Game.language == 4 && pointsLabel.length() > 3) {
            pointsLabel = pointsLabel.substring(0, 3);
        }
        TextRenderer.drawText(graphics, 1, positionLabel, 17, 20, anchorTextB, -1);
        TextRenderer.drawText(graphics, 1, nameLabel, 35, 20, anchorTextA, -1);
        TextRenderer.drawText(graphics, 1, pointsLabel, 149, 20, anchorTextB, -1);
        for (int place = 1; place <= 10; place++) {
            int font;
            if (Game.standings[place - 1][0] == 0) {
                font = 2;
                // Records the player's place as a side effect; this is the only place in this
                // class that sets playerPosition, which drawCupScreen shows.
                Game.playerPosition = place;
            } else {
                font = 3;
            }
            TextRenderer.drawText(graphics, font, "" + place, 17, 20 + place * 13, anchorTextB, -1);
            TextRenderer.drawText(graphics, font, Game.gameStrings[24 + Game.standings[place - 1][0]], 35, 20 + place * 13, anchorTextA, -1);
            TextRenderer.drawText(graphics, font, "" + Game.standings[place - 1][2], 146, 20 + place * 13, anchorTextB, -1);
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawLeftButton(graphics, pngImages[43]);
    }

    public static void drawTrackSelect(Graphics graphics) {
        clearScreen(graphics);
        String title;
        String subtitle;
        boolean showArrows;
        // In game mode 1 the side arrows are hidden and different header strings are used.
        if (Game.gameMode == 1) {
            title = Game.gameStrings[6];
            subtitle = Game.gameStrings[71];
            showArrows = false;
        } else {
            title = Game.gameStrings[44];
            subtitle = Game.gameStrings[72];
            showArrows = true;
        }
        drawHeader(graphics, title, subtitle);
        // Track previews are PNG slots 22 to 27, picked by selectedSlot.
        drawSelector(graphics, 22, 51, showArrows);
        TextRenderer.drawText(graphics, 3, Game.gameStrings[15], SCREEN_WIDTH / 2, 139, anchorTextB, -1);
        TextRenderer.drawText(graphics, 3, formatTime(Game.bestTimes[selectedSlot]), SCREEN_WIDTH / 2, 149, anchorTextB, -1);
        Image cup;
        // A stored cup value of 1, 2 or 3 shows images 48, 49 or 50; any other value shows none.
        switch (Game.trackCups[selectedSlot]) {
            case 1:
                cup = pngImages[48];
                break;
            case 2:
                cup = pngImages[49];
                break;
            case 3:
                cup = pngImages[50];
                break;
            default:
                cup = null;
                break;
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (cup != null) {
            graphics.drawImage(cup, SCREEN_WIDTH / 2, 180, anchorImage);
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawLeftButton(graphics, pngImages[41]);
        drawRightButton(graphics, pngImages[40]);
    }

    public static void drawCarSelect(Graphics graphics, String title) {
        clearScreen(graphics);
        drawHeader(graphics, title, Game.gameStrings[14]);
        // Car previews are PNG slots 16 to 18, so selectedSlot must be 0 to 2 here.
        drawSelector(graphics, 16, 61, true);
        // Stat rows at y 127, 145 and 164 show the icon counts for the selected car.
        drawStatBar(graphics, Game.gameStrings[65], menuIconA[selectedSlot], 127);
        drawStatBar(graphics, Game.gameStrings[66], menuIconB[selectedSlot], 145);
        drawStatBar(graphics, Game.gameStrings[67], menuIconC[selectedSlot], 164);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawLeftButton(graphics, pngImages[41]);
        drawRightButton(graphics, pngImages[40]);
    }

    /**
     * Writes a label then a row of count icons starting at x 100, each centred half a font 2
     * height below y.
     */
    private static void drawStatBar(Graphics graphics, String label, int count, int y) {
        TextRenderer.drawText(graphics, 3, label, 75, y, 24, -1);
        int halfHeight = TextRenderer.getHeight(2) / 2;
        int width = pngImages[39].getWidth();
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        for (int i = 0; i < count; i++) {
            // Icons sit edge to edge, each one icon width to the right of the last.
            graphics.drawImage(pngImages[39], 100 + i * width, y + halfHeight, anchorImage);
        }
    }

    /**
     * Title in font 0 at y 6 and subtitle in font 1 at y 24, both centred.
     */
    private static void drawHeader(Graphics graphics, String title, String subtitle) {
        TextRenderer.drawText(graphics, 0, title, SCREEN_WIDTH / 2, 6, anchorTextB, -1);
        setFullClip(graphics);
        TextRenderer.drawText(graphics, 1, subtitle, SCREEN_WIDTH / 2, 24, anchorTextB, -1);
    }

    // Рисует картинку выбранного варианта и запоминает область строки выбора
    private static void drawSelector(Graphics graphics, int imageBase, int y, boolean showArrows) {
        // Stays 0 when there is no image, so the value text then sits just 5 pixels below y.
        int imageHeight = 0;
        int font = 2;
        // Screens 30 and 32 draw the value in font 3; others use font 2.
        if (Game.screenId == 30 || Game.screenId == 32) {
            font = 3;
        }
        if (imageBase != -1) {
            int imageIndex = imageBase + selectedSlot;
            imageHeight = pngImages[imageIndex].getHeight();
            graphics.setClip(0, y, SCREEN_WIDTH, imageHeight);
            graphics.drawImage(pngImages[imageIndex], SCREEN_WIDTH / 2, y, anchorTextB);
            // Stores the image's horizontal span and height in Game so input handling can test
            // touches against the row: an image 120 wide gives rowLeft 28, rowRight 148.
            Game.rowLeft = (SCREEN_WIDTH - pngImages[imageIndex].getWidth()) / 2;
            Game.rowRight = SCREEN_WIDTH - Game.rowLeft;
            Game.rowTop = y;
            Game.rowBottom = y + pngImages[imageIndex].getHeight();
        } else {
            // Without an image the row is sized from the button image's width and the left arrow's
            // height.
            Game.rowLeft = (SCREEN_WIDTH - pngImages[44].getWidth()) / 2;
            Game.rowRight = SCREEN_WIDTH - Game.rowLeft;
            Game.rowTop = y;
            Game.rowBottom = y + pngImages[57].getHeight();
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        String value = menuValues[selectedSlot];
        if (showArrows && imageBase != -1) {
            int rowWidth = Game.rowRight - Game.rowLeft;
            int arrowY = y + imageHeight / 2;
            // Arrows sit midway between the screen edge and the row: for a 120-wide row at x 14
            // and 162, centred on the image's mid-height.
            int leftArrowX = (SCREEN_WIDTH - rowWidth) / 4;
            int rightArrowX = SCREEN_WIDTH - leftArrowX;
            graphics.drawImage(pngImages[57], leftArrowX, arrowY, 3);
            graphics.drawImage(pngImages[43], rightArrowX, arrowY, 3);
        }
        TextRenderer.drawText(graphics, font, value, SCREEN_WIDTH / 2, y + imageHeight + 5, anchorTextB, -1);
    }

    /**
     * Anchor 36 is BOTTOM|LEFT, so the image's bottom-left corner is at (5, 200).
     */
    private static void drawLeftButton(Graphics graphics, Image image) {
        graphics.drawImage(image, 5, 200, 36);
    }

    /**
     * Anchor 40 is BOTTOM|RIGHT, mirroring the left button 5 pixels in from the right edge.
     */
    private static void drawRightButton(Graphics graphics, Image image) {
        graphics.drawImage(image, 171, 200, 40);
    }

    private static void drawFramedScreen(Graphics graphics) {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(16777215);
        // drawRect covers width + 1 and height + 1 pixels, so 175 by 204 outlines exactly the
        // outer pixels of the screen.
        graphics.drawRect(0, 0, 175, 204);
    }

    /**
     * Lists menuItems under a title rule, appending the current sound or vibration setting to
     * those items.
     */
    public static void drawOptionsScreen(Graphics graphics, String title) {
        drawFramedScreen(graphics);
        TextRenderer.drawText(graphics, 1, title, SCREEN_WIDTH / 2, lineHeight / 2, anchorImage, -1);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(16777215);
        graphics.drawLine(5, lineHeight, 171, 0 + lineHeight);
        for (int i = 0; i < menuItems.length; i++) {
            String item;
            // Пункты звука и вибрации сравниваются по ссылке на строку
            if ((item = menuItems[i]) == Game.gameStrings[7]) {
                // Items 7 and 82 gain a suffix of gameStrings[38] or [39] from Game.sfxOn or
                // Game.vibrationOn; other items are shown as they are.
                String prefix = item + ": ";
                if (Game.sfxOn) {
                    item = prefix + Game.gameStrings[38];
                } else {
                    item = prefix + Game.gameStrings[39];
                }
            } else if (item == Game.gameStrings[82]) {
                String prefix = item + ": ";
                if (Game.vibrationOn) {
                    item = prefix + Game.gameStrings[38];
                } else {
                    item = prefix + Game.gameStrings[39];
                }
            }
            // The selected row uses font 1 and the rest font 3, rows one lineHeight apart from
            // menuY.
            if (i == selectedItem) {
                TextRenderer.drawText(graphics, 1, item, SCREEN_WIDTH / 2, menuY + i * lineHeight + lineHeight / 2, anchorImage, -1);
            } else {
                TextRenderer.drawText(graphics, 3, item, SCREEN_WIDTH / 2, menuY + i * lineHeight + lineHeight / 2, anchorImage, -1);
            }
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // In timed mode only the right soft key is drawn.
        if (!Game.timedMode) {
            drawLeftButton(graphics, pngImages[41]);
        }
        drawRightButton(graphics, pngImages[40]);
    }

    public static void drawPromptScreen(Graphics graphics) {
        clearScreen(graphics);
        TextRenderer.drawText(graphics, 1, Game.gameStrings[70], SCREEN_WIDTH / 2, 75, anchorImage, -1);
        // The text hides only when blinkCounter is a multiple of 20, so it is off one frame in
        // every twenty.
        if (Game.showPrompt) {
            if (blinkCounter % 20 == 0) {
                blinkVisible = false;
            } else {
                blinkVisible = true;
            }
            blinkCounter++;
            if (blinkVisible) {
                TextRenderer.drawText(graphics, 1, Game.gameStrings[15], SCREEN_WIDTH / 2, 49, anchorImage, -1);
            }
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawLeftButton(graphics, pngImages[43]);
    }

    /**
     * Shows one page of Game.textLines under a title rule, with blinking arrows for earlier and
     * later pages.
     */
    public static void drawTextPage(Graphics graphics, String title) {
        drawFramedScreen(graphics);
        TextRenderer.drawText(graphics, 3, title, SCREEN_WIDTH / 2, lineHeight / 2, anchorImage, -1);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setColor(16777215);
        graphics.drawLine(5, 0 + lineHeight, 171, 0 + lineHeight);
        // The page's first line is page times lines per page.
        int first = Game.textPage * Game.linesPerPage;
        int last;
        String[] lines;
        // Последняя страница может быть неполной
        if (Game.textPage == Game.textPageCount - 1 && Game.textLineCount % Game.linesPerPage != 0) {
            last = first + Game.textLineCount % Game.linesPerPage;
            lines = new String[Game.textLineCount % Game.linesPerPage];
        } else {
            last = first + Game.linesPerPage;
            lines = new String[Game.linesPerPage];
        }
        int line = 0;
        while (first < last) {
            lines[line] = Game.textLines[first];
            first++;
            line++;
        }
        // The title is compared by reference with gameStrings[9]; that page's text is centred on y
        // 102, others start at listY.
        if (currentTextTitle == Game.gameStrings[9]) {
            TextRenderer.drawParagraph(graphics, 3, lines, SCREEN_WIDTH / 2, 102, listLineHeight, TextRenderer.getHeight(3), 17, 2, -1, true);
        } else {
            TextRenderer.drawParagraph(graphics, 3, lines, SCREEN_WIDTH / 2, listY, listLineHeight, TextRenderer.getHeight(3), 17, 16, -1, true);
        }
        // Up arrow only when an earlier page exists, down arrow only before the last page; both
        // toggle every fourth frame.
        if (blinkVisible) {
            if (Game.textPage > 0) {
                graphics.drawImage(pngImages[59], arrowX, arrowUpY, 20);
            }
            if (Game.textPage < Game.textPageCount - 1) {
                graphics.drawImage(pngImages[60], arrowX, arrowDownY, 20);
            }
        }
        if (blinkCounter % 4 == 0) {
            blinkVisible = !blinkVisible;
        }
        blinkCounter++;
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawRightButton(graphics, pngImages[40]);
    }

    /**
     * Shows a single-line message centred on a framed screen with labels for both soft keys.
     */
    public static void drawDialog(Graphics graphics, String message) {
        drawFramedScreen(graphics);
        String[] lines = {message};
        // Dialog type 40 blinks the message off one frame in twenty; every other type shows it
        // steadily.
        if (Game.dialogType == 40) {
            if (blinkCounter % 20 == 0) {
                blinkVisible = false;
            } else {
                blinkVisible = true;
            }
            blinkCounter++;
        } else {
            blinkVisible = true;
        }
        if (blinkVisible) {
            TextRenderer.drawParagraph(graphics, 3, lines, SCREEN_WIDTH / 2, 102, 171, lineHeight, 17, 2, -1, true);
        }
        // Soft key labels are placed from margins and key positions held in Game.
        TextRenderer.drawText(graphics, 3, Game.gameStrings[1], Game.softKeyMargin, Game.leftKeyY + Game.leftKeyHeight / 2, 6, -1);
        TextRenderer.drawText(graphics, 3, Game.gameStrings[2], SCREEN_WIDTH - Game.softKeyMargin, Game.rightKeyY + Game.rightKeyHeight / 2, 10, -1);
    }

    public static void clearScreen(Graphics graphics) {
        setFullClip(graphics);
        // The background is chosen by screenId; unlisted screens get the default colour.
        switch (Game.screenId) {
            case 1:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                return;
            case 2:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                return;
            case 3:
            case 5:
            case 13:
            case 14:
            case 16:
            case 17:
            case 26:
            case 28:
            case 30:
            case 31:
            case 33:
            case 40:
            case 42:
            case 43:
            case 46:
            case 47:
            case 49:
                graphics.setColor(249, 118, 25);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                return;
            case 9:
            case 12:
            case 18:
            case 19:
            case 27:
            case 48:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                return;
            // The race screen redraws the full race scene as its background; drawScene never calls
            // clearScreen, so this does not recurse.
            case 20:
                drawScene(graphics);
                return;
            default:
                graphics.setColor(7342641);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                return;
        }
    }

    public static void drawSplash(Graphics graphics) {
        clearScreen(graphics);
        graphics.drawImage(pngImages[0], SCREEN_WIDTH / 2, 102, 3);
    }

    /**
     * Bar outline 105 wide at (35, 102), with the fill inset 2 pixels.
     */
    public static void drawLoadingBar(Graphics graphics) {
        clearScreen(graphics);
        TextRenderer.drawText(graphics, 2, Game.gameStrings[3], SCREEN_WIDTH / 2, 102 - lineHeight / 2, 3, -1);
        graphics.setClip(35, 102, 106, progressBarHeight + 1);
        graphics.setColor(16711677);
        // Fill width is progress times 105 over total minus 2: 50 of 100 gives 50 pixels; at zero
        // the width is negative and MIDP draws nothing. Game.loadTotal must not be 0.
        graphics.fillRect(37, 104, Game.loadProgress * 105 / Game.loadTotal - 2, 3);
        graphics.setColor(14990592);
        graphics.drawRect(35, 102, 105, progressBarHeight);
    }

    public static void drawCover(Graphics graphics) {
        graphics.drawImage(pngImages[1], SCREEN_WIDTH / 2, 102, 3);
    }

    // Уменьшает альфу непрозрачных пикселей на 50
    private static Image tintImage(Image image, int strength) {
        int width = image.getWidth();
        int height = image.getHeight();
        // getRGB with scan length equal to width gives one ARGB int per pixel, row by row.
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < width * height; i++) {
            int alpha;
            // The shift keeps the sign, so alpha of 128 or more comes out negative before the 256
            // is added. For example, 0xFF gives -1, becomes 255, and ends at 205 after the cut.
            if ((alpha = pixels[i] >> 24) < 0) {
                alpha += 256;
            }
            // Fully transparent pixels stay untouched; alpha 30 drops to 0 and alpha 255 to 205.
            if (alpha > 0) {
                alpha -= 50;
                if (alpha < 0) {
                    alpha = 0;
                }
                if (alpha > 255) {
                    alpha = 255;
                }
                // Colour bits are kept and only the top byte is replaced.
                pixels[i] = pixels[i] & 0xffffff | alpha << 24;
            }
        }
        // The true flag makes the new image keep the per-pixel alpha just computed.
        return Image.createRGBImage(pixels, width, height, true);
    }

    private static void setFullClip(Graphics graphics) {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Builds the progress chart beside the track: one marker per track line, stacked upward at x
     * 166.
     */
    public static void initChart() {
        chartPointCount = trackLines.length / 4;
        // There must be at least two track lines, or this divides by zero.
        int step = 82 / (chartPointCount - 1);
        int top = step * (chartPointCount - 1) + 1;
        // With 5 lines, step is 20 and top 81, so midY is (81 + 205) / 2 = 143 and chartY 63:
        // markers at y 143, 123, 103, 83 and 63.
        int midY = (top + SCREEN_HEIGHT) / 2;
        chartWidth = 10;
        chartHeight = top;
        chartX = 161;
        chartY = midY - chartHeight + 1;
        chartPoints = new int[chartPointCount * 3];
        for (int i = 0; i < chartPointCount * 3; i += 3) {
            chartPoints[i] = 166;
            chartPoints[i + 1] = midY;
            chartPoints[i + 2] = 0;
            midY -= step;
        }
        // Only the first marker starts green; the others stay black until setChartPoint recolours
        // them.
        chartPoints[2] = 65280;
    }

    /**
     * Recolours marker index; it must be below the number of track lines.
     */
    public static void setChartPoint(int index, int color) {
        chartPoints[index * 3 + 2] = color;
    }

    private static void drawChart(Graphics graphics) {
        int prevX = 0;
        int prevY = 0;
        // The clip keeps marker ticks inside the 10-pixel-wide chart strip.
        graphics.setClip(chartX, chartY, chartWidth, chartHeight);
        for (int i = 0; i < chartPointCount * 3; i += 3) {
            int px = chartPoints[i];
            int py = chartPoints[i + 1];
            graphics.setColor(chartPoints[i + 2]);
            // Each marker is an 11-pixel horizontal tick centred on its point.
            graphics.drawLine(px - 5, py, px + 5, py);
            // From the second marker on, a line joins the previous marker (one pixel higher) to
            // this one, in this marker's colour.
            if (i > 0) graphics.drawLine(prevX, prevY - 1, px, py);
            prevX = px;
            prevY = py;
        }
    }


    public static void initHud() {
        // (176 + 10) / 2 - 10 = 83, so the 10-pixel damage clip covers x 83 to 92 while frames are
        // drawn from x 71.
        stripX = (SCREEN_WIDTH + stripWidth) / 2 - stripWidth;
        stripY = 2;
        stripIconX = 71;
        carColor = 0;
        lapCount = 0;
        tireLevel = 0;
    }

    /**
     * Lays out the speedometer, fuel gauge and pause controls; PNG 46, 42 and 51 must already be
     * loaded.
     */
    public static void initGauge() {
        // Places the dial centre 5 pixels plus half its width from the left, on the bottom edge.
        speedoX = speedoWidth / 2 + 5;
        speedoY = SCREEN_HEIGHT;
        gaugeRect = new int[4];
        // The box is 20 high and half that wide, at (17, 2), starting full and green.
        gaugeRect[3] = 20;
        gaugeRect[2] = gaugeRect[3] / 2;
        gaugeRect[0] = 17;
        gaugeRect[1] = 2;
        gaugeValue = 100;
        gaugeColor = 0xff00;

        // In timed mode image 51 is centred one pixel above the bottom and timerEnd is set 1000
        // ticks ahead.
        if (Game.timedMode) {
            soundIconX = SCREEN_WIDTH / 2 - pngImages[51].getWidth() / 2;
            soundIconY = (SCREEN_HEIGHT) - pngImages[51].getHeight() - 1;
            showMarker = true;
            timerEnd = Game.gameTime + 1000L;
        } else {
            showMarker = false;
        }
        // The pause image sits 5 pixels in from the right edge at y 29.
        pauseIconX = SCREEN_WIDTH - pngImages[42].getWidth() - 5;
        pauseIconY = 29;
        if (Game.timedMode) {
            pngImages[42].getWidth();
        }
    }

    /**
     * Places the player's car at the middle of the first track line, using that track's start
     * heading.
     */
    public static void createCar() {
        // For a first line from (100, 200) to (140, 200) the car starts at (120, 200).
        int centerX = (trackLines[0] + trackLines[2]) / 2;
        int centerY = (trackLines[1] + trackLines[3]) / 2;
        // Indexed by track, so Game.trackIndex must be 0 to 5.
        short angle = carAngles[Game.trackIndex];
        Game.playerCar = new Car(centerX, centerY, 0, Game.carFrames, false);
        Car.setStartAngle(angle);
    }

    /**
     * Rows drawn by drawMenu and drawOptionsScreen; selectedItem marks the highlighted one.
     */
    private static String[] menuItems;
    public static int selectedItem;
    /**
     * Choices cycled by the selector screens; selectedSlot picks the one shown and also indexes
     * preview images, stat counts, best times and cups.
     */
    private static String[] menuValues;
    public static int selectedSlot;
    /**
     * Set only by SSF requests 5 and 21.
     */
    public static int slotTwo;
    public static int slotThree;
    private static String[] subMenuItems;

    /**
     * The smaller y of the first track line's end points.
     */
    public static int minTrackY() {
        return Math.min(trackLines[1], trackLines[3]);
    }


    /**
     * Draws the title image, a heading and one selector row flanked by arrows, showing the
     * selected value and storing the row's bounds in Game.
     */
    public static void drawBackground(Graphics graphics) {
        int imageWidth = pngImages[44].getWidth();
        int imageHeight = pngImages[57].getHeight();
        int i = pngImages[39].getWidth();
        // Arrows sit half a button width plus two-thirds of an icon width from centre: with a
        // 100-wide button and 12-wide icon, at x 30 and 146.
        int leftArrowX = (SCREEN_WIDTH / 2) - (imageWidth / 2) - ((i << 1) / 3);
        int rightArrowX = (SCREEN_WIDTH / 2) + (imageWidth / 2) + ((i << 1) / 3);
        clearScreen(graphics);
        graphics.drawImage(pngImages[45], SCREEN_WIDTH / 2, 0 + 5, 17);
        pngImages[45].getHeight();
        String title = Game.gameStrings[60];
        int titleY = menuY;
        int menuOptionY;
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        TextRenderer.drawText(graphics, 0, title, SCREEN_WIDTH / 2, titleY, anchorTextB, -1);
        // The row centre is one font 0 height plus 90 percent of a font 2 height below the
        // heading.
        menuOptionY = titleY + TextRenderer.getHeight(0);
        menuOptionY += TextRenderer.getHeight(2) * 90 / 100;
        graphics.drawImage(pngImages[44], SCREEN_WIDTH / 2, menuOptionY, anchorImage);
        graphics.drawImage(pngImages[57], leftArrowX, menuOptionY, anchorImage);
        graphics.drawImage(pngImages[43], rightArrowX, menuOptionY, anchorImage);
        // The stored row spans the button's width and the left arrow's height.
        Game.rowLeft = (SCREEN_WIDTH - pngImages[44].getWidth()) / 2;
        Game.rowRight = SCREEN_WIDTH - Game.rowLeft;
        Game.rowTop = menuOptionY - imageHeight / 2;
        Game.rowBottom = menuOptionY + imageHeight / 2;
        TextRenderer.drawText(graphics, 3, menuValues[selectedSlot], SCREEN_WIDTH / 2, menuOptionY, anchorImage, -1);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Without confirm mode only the right key is drawn; with it, only the left.
        if (!Game.confirmMode) {
            drawRightButton(graphics, pngImages[40]);
            return;
        }
        drawLeftButton(graphics, pngImages[41]);
    }

}
