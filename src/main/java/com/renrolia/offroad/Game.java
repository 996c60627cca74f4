package com.renrolia.offroad;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ArabicShaper;
import com.renrolia.offroad.KeyQueue;
import unnamed.Storage;
import unnamed.TextRenderer;

public final class Game extends Canvas {

    public static boolean pointerSupported = false;
    private static byte[] languageIndexes;
    private static int selectedLanguageSlot;
    public static byte languageCount = 3;
    private static String[] localeCodes = {"en", "es", "pt", "ar", "bn"};
    private static String localeCode;
    public static boolean languageUnset = false;
    private static int[] latinModes = {1, 1, 1, 0, 0};
    public static int latinMode = 1;
    private static int softkeyHeight = 40;
    static boolean running;
    public static boolean showDebug = false;
    private static long nextRepeatTime = 0L;
    private static int parsePos;
    public static byte gameMode;
    private static boolean raceStarted;
    private static boolean saveLoaded;
    private static boolean downHeld = false;
    private static boolean upHeld = false;
    public static long frameTime;
    private static short frameDelay;
    public static boolean newRecord;
    public static byte gameState = 0;
    private static byte pendingState = 0;
    private static KeyQueue keyQueue;
    private static char lastKey;
    public static GameScreens painter;
    private static GameMIDlet midlet;
    private static long stateEnterTime = 0L;
    public static SoundManager soundManager;
    public static String[] texts;
    public static byte languageIndex = 0;
    public static boolean paused = false;
    public static boolean soundOn = false;
    private static boolean vibrationOn = true;
    private static Random random = null;
    private static byte[] trackSceneries = {0, 1, 2, 0, 1, 2};
    private static byte[] trackWeathers = {3, 0, 2, 3, 0, 2};
    public static final int[] slideWeights = {512, 512, 512, 1024};
    public static final int[] headingWeights = {256, 256, 256, 128};
    public static short[][] obstacleData = null;
    public static short[][] checkpointData = null;
    public static short[][] boostData = null;
    public static Car playerCar;
    public static int weather;
    public static int scenery;
    public static int trackIndex;
    public static int careerTrack;
    public static int selectedCar;
    private static short finishFlag;
    public static int[] bestTimes;
    public static byte[] bestPlaces;
    private static byte[] bestLaps;
    private static int[] opponentBaseTimes = {2200, 2200, 2200, 2200, 2200, 2200};
    public static final int[] pointsTable = {10, 8, 6, 4, 2, 1, 0, 0, 0, 0};
    private static int[] opponentRaceTimes;
    public static int[][] rankingTable;
    public static int[][] standings;
    private static byte difficulty = 0;
    private static int careerWinsEasy;
    private static int careerWinsHard;
    private static int quickWinsEasy;
    private static int quickWinsHard;
    public static int bounceCount;
    public static int spinCount;
    public static boolean championshipWon;
    public static int championshipPlace;
    public static int frame;
    public static short raceScore;
    public static short introDuration = 4000;
    public static long raceStartTime;
    private static int gridColumns = 10;
    private static int hudOffset = 170;
    public static int playerPlace;
    public static short stepIndex;
    public static short stepLimit;
    public static byte previousState;
    private static int touchX;
    private static int touchY;
    private static boolean pointerDown;
    private static boolean pointerUp;
    private static boolean pointerMoved;
    private static boolean menuItemTapped;
    public static int leftSoftkeyX;
    public static int leftSoftkeyY;
    private static int leftSoftkeyWidth;
    public static int leftSoftkeyHeight;
    private static int rightSoftkeyX;
    public static int rightSoftkeyY;
    private static int rightSoftkeyWidth;
    public static int rightSoftkeyHeight;
    private static boolean introShown;
    private static boolean tutorialSeen = false;
    public static int selectorTop;
    public static int selectorBottom;
    public static int selectorLeft;
    public static int selectorRight;
    public static String[] wrappedLines;
    public static int lineCount;
    public static int linesPerPage;
    public static int pageCount;
    public static int pageIndex;
    public static boolean hasSavedGame = false;
    public static boolean assistOn = false;
    private static Image backBuffer;

    static {
        String[] surfaceNames = {"ASPHALT", "DESERT", "DIRT", "SNOW"};
        String[] weatherNames = {"DAY", "NIGHT", "RAINY", "SNOWY"};
        int[] defaultTrackLengths = {1800, 1800, 1800, 1800, 1800, 1800};
        int[] opponentTimes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] opponentPoints = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] checkpointBonuses = {250, 500, 250, 50, 100, 150, 250, 50, 100, 150, 250, 100, 150, 250, 100, 150, 250, 50, 100, 150,
                250, 500, 100, 150, 100, 150, 50, 50, 100, 150};
        int[] menuColors = {9517321, 10306061, 9845005};
        new StringBuffer();
    }

    public Game(GameMIDlet parent) {
        if (hasPointerEvents() && hasPointerMotionEvents()) {
            pointerSupported = true;
        } else {
            pointerSupported = false;
        }
        setFullScreenMode(true);
        backBuffer = Image.createImage(240, 400);
        System.currentTimeMillis();
        midlet = parent;
        painter = new GameScreens(this);
        keyQueue = new KeyQueue();
        Display.getDisplay(midlet);
        soundManager = new SoundManager();
        initRaceData();
        if (TextRenderer.arabicWidthsDiffer) {
            languageCount++;
        }
        if (TextRenderer.bengaliWidthsDiffer) {
            languageCount++;
        }
        languageIndexes = new byte[languageCount];
        languageIndexes[0] = 0;
        languageIndexes[1] = 1;
        languageIndexes[2] = 2;
        int languageSlot = 3;
        if (TextRenderer.arabicWidthsDiffer) {
            languageIndexes[3] = 3;
            languageSlot++;
        }
        if (TextRenderer.bengaliWidthsDiffer) {
            languageIndexes[languageSlot] = 4;
        }
        TextRenderer.loadFonts();
        GameScreens.lineHeight = TextRenderer.getFontHeight(2) * 175 / 100;
        introShown = false;
        frameTime = System.currentTimeMillis();
        setState((byte) 2, false);
        keyQueue.clear();
    }

    private static void initRaceData() {
        bestTimes = new int[6];
        bestPlaces = new byte[6];
        bestLaps = new byte[6];
        for (int i = 0; i < 6; i++) {
            bestTimes[i] = 4800;
            bestPlaces[i] = 4;
            bestLaps[i] = 0;
        }
        random = new Random(System.currentTimeMillis());
        opponentRaceTimes = new int[10];
        rankingTable = new int[10][3];
        standings = new int[10][3];
        for (int i = 0; i < 10; i++) {
            opponentRaceTimes[i] = 0;
            rankingTable[i][0] = 0;
            rankingTable[i][1] = 0;
            rankingTable[i][2] = 0;
            standings[i][0] = i;
            standings[i][1] = 0;
            standings[i][2] = 0;
        }
    }

    public final void paint(Graphics g) {
        try {
            Graphics gc = backBuffer.getGraphics();
            switch (gameState) {
                case 1:
                    GameScreens.drawProgressBar(gc);
                    break;
                case 2:
                    GameScreens.drawSplash(gc);
                    break;
                case 3:
                    GameScreens.clearBackground(gc);
                    GameScreens.drawSoundPromptScreen(gc);
                    break;
                case 4:
                    GameScreens.drawLogo(gc);
                    break;
                case 5:
                case 13:
                case 14:
                case 26:
                case 31:
                case 33:
                    GameScreens.drawMenuList(gc);
                    break;
                case 8:
                    GameScreens.paintGame(gc);
                    break;
                case 9:
                case 25:
                    GameScreens.drawExitConfirmScreen(gc);
                    break;
                case 12:
                    GameScreens.drawScrollingText(gc, GameScreens.screenTitle);
                    break;
                case 16:
                case 43:
                    GameScreens.drawTrackSelectScreen(gc);
                    break;
                case 17:
                    if (gameMode == 1) {
                        GameScreens.drawCarSelectScreen(gc, texts[6]);
                        break;
                    }
                    GameScreens.drawCarSelectScreen(gc, texts[44]);
                    break;
                case 18:
                case 19:
                    GameScreens.drawPauseMenu(gc, GameScreens.screenTitle);
                    break;
                case 20:
                    GameScreens.drawRaceFinishedScreen(gc);
                    break;
                case 27:
                    GameScreens.drawScrollingText(gc, GameScreens.screenTitle);
                    if (Car.fuel == 0) {
                        GameScreens.drawImageCentered(gc, 52);
                        break;
                    }
                    GameScreens.drawImageCentered(gc, 53);
                    break;
                case 28:
                    GameScreens.drawShortResults(gc);
                    break;
                case 29:
                    GameScreens.drawDialog(gc, texts[69]);
                    break;
                case 30:
                    GameScreens.drawLanguageSelectScreen(gc);
                    break;
                case 40:
                    GameScreens.drawMenuList(gc);
                    break;
                case 42:
                    GameScreens.drawNewCareerConfirmScreen(gc);
                    break;
                case 46:
                    GameScreens.drawResultsTable(gc);
                    break;
                case 47:
                    GameScreens.drawStandingsScreen(gc);
                    break;
                case 48:
                    GameScreens.drawCareerInfoScreen(gc);
                    break;
                case 49:
                    GameScreens.drawChampionshipEndScreen(gc);
                    break;
                default:
                    break;
            }
            // the back buffer is drawn rotated when the screen is not 240 pixels wide
            if (getWidth() != 240) {
                g.drawRegion(backBuffer, 0, 0, 240, 400, 6, 0, 0, 0);
                return;
            }
            g.drawRegion(backBuffer, 0, 0, 240, 400, 0, 0, 0, 0);
        } catch (NullPointerException e) {
            new StringBuffer().append("Game state: ").append(gameState).toString();
            e.printStackTrace();
            running = false;
            midlet.running = false;
        } catch (Exception e) {
            e.printStackTrace();
            running = false;
            midlet.running = false;
        }
    }

    private static void resetTouchFlags() {
        pointerDown = false;
        pointerUp = false;
        pointerMoved = false;
        menuItemTapped = false;
    }

    public static int randomInt(int maxValue) {
        int value;
        if ((value = random.nextInt()) < 0) {
            value = -value;
        }
        return value % maxValue;
    }

    public final void setState(byte state, boolean showLoading) {
        previousState = gameState;
        keyQueue.clear();
        if (showLoading) {
            // switch to the loading screen and free what the previous screen used
            gameState = 1;
            pendingState = state;
            switch (previousState) {
                case 2:
                    GameScreens.unloadResource((byte) 19, (byte) 0);
                    System.gc();
                    break;
                case 4:
                    GameScreens.unloadResource((byte) 1, (byte) 1);
                    System.gc();
                    break;
                case 5:
                case 17:
                    GameScreens.unloadResource((byte) 16, (byte) 1);
                    GameScreens.unloadResource((byte) 18, (byte) 1);
                    GameScreens.unloadResource((byte) 17, (byte) 1);
                    GameScreens.unloadResource((byte) 45, (byte) 1);
                    for (int i = 0; i < 6; i++) {
                        GameScreens.unloadResource((byte) (i + 22), (byte) 1);
                    }
                    GameScreens.unloadResource((byte) 44, (byte) 1);
                    GameScreens.unloadResource((byte) 39, (byte) 1);
                    GameScreens.unloadResource((byte) 40, (byte) 1);
                    GameScreens.unloadResource((byte) 41, (byte) 1);
                    GameScreens.unloadResource((byte) 42, (byte) 1);
                    GameScreens.unloadResource((byte) 43, (byte) 1);
                    GameScreens.unloadResource((byte) 57, (byte) 1);
                    GameScreens.unloadResource((byte) 50, (byte) 1);
                    GameScreens.unloadResource((byte) 49, (byte) 1);
                    GameScreens.unloadResource((byte) 48, (byte) 1);
                    GameScreens.unloadResource((byte) 59, (byte) 1);
                    GameScreens.unloadResource((byte) 60, (byte) 1);
                    GameScreens.unloadResource((byte) 20, (byte) 1);
                    SoundManager.unloadSound(5, 3);
                    System.gc();
                    break;
                case 8:
                case 18:
                case 20:
                case 27:
                case 29:
                    GameScreens.unloadResource((byte) 0, (byte) 4);
                    GameScreens.unloadResource((byte) 1, (byte) 4);
                    GameScreens.unloadResource((byte) 2, (byte) 1);
                    GameScreens.unloadResource((byte) 0, (byte) 0);
                    GameScreens.unloadResource((byte) 1, (byte) 0);
                    GameScreens.unloadResource((byte) 2, (byte) 0);
                    GameScreens.unloadResource((byte) 8, (byte) 0);
                    GameScreens.unloadResource((byte) 21, (byte) 0);
                    GameScreens.unloadResource((byte) 3, (byte) 0);
                    GameScreens.unloadResource((byte) 46, (byte) 1);
                    GameScreens.unloadResource((byte) 10, (byte) 0);
                    GameScreens.unloadResource((byte) 18, (byte) 0);
                    GameScreens.unloadResource((byte) 20, (byte) 0);
                    GameScreens.unloadResource((byte) 51, (byte) 1);
                    GameScreens.unloadResource((byte) 52, (byte) 1);
                    GameScreens.unloadResource((byte) 53, (byte) 1);
                    GameScreens.unloadResource((byte) 54, (byte) 1);
                    GameScreens.unloadResource((byte) 55, (byte) 1);
                    GameScreens.unloadResource((byte) 56, (byte) 1);
                    GameScreens.unloadResource((byte) 58, (byte) 1);
                    GameScreens.mapBuffer = null;
                    GameScreens.modeFlag = 0;
                    GameScreens.objCursor = 0;
                    playerCar = null;
                    System.gc();
                    break;
                default:
                    break;
            }
            stepIndex = 0;
            stepLimit = stepsFor(pendingState);
            return;
        }
        switch (state) {
            case 2:
                stateEnterTime = frameTime;
                GameScreens.loadResource((byte) 0, (byte) 1);
                loadGame("4x4");
                loadTexts();
                break;
            case 4:
                stateEnterTime = frameTime;
                GameScreens.loadResource((byte) 1, (byte) 1);
                break;
            case 5:
                GameScreens.loadResource((byte) 0, (byte) 3);
                if (pointerSupported) {
                    centerMenu(GameScreens.contentTop, 0);
                    break;
                }
                placeMenu(GameScreens.contentTop);
                break;
            case 27:
                if (soundOn) {
                    SoundManager.loadSound(5, 5);
                    SoundManager.playMidi(5, 1);
                }
                // falls through to the text screen setup
            case 12: {
                GameScreens.menuOffset = 0;
                String[] paragraphs = {GameScreens.statusText};
                GameScreens.arrowDownY = 400 - GameScreens.pngImages[40].getHeight() - 7;
                GameScreens.textY = GameScreens.arrowUpY + 7 + GameScreens.arrowHeight;
                GameScreens.textAreaHeight = GameScreens.arrowDownY - 7 - GameScreens.textY;
                GameScreens.wrapWidth = 226;
                GameScreens.fontHeight = TextRenderer.getFontHeight(3);
                wrappedLines = TextRenderer.wrapText(paragraphs, GameScreens.wrapWidth - 14, 3);
                lineCount = wrappedLines.length;
                linesPerPage = GameScreens.textAreaHeight / GameScreens.fontHeight;
                pageCount = lineCount / linesPerPage;
                if (lineCount % linesPerPage > 0) {
                    pageCount++;
                }
                pageIndex = 0;
                GameScreens.blinkTicks = 0;
                GameScreens.blinkState = false;
                break;
            }
            case 13:
                GameScreens.loadResource((byte) 1, (byte) 3);
                placeMenu(GameScreens.contentTop);
                break;
            case 14:
                GameScreens.loadResource((byte) 2, (byte) 3);
                placeMenu(GameScreens.contentTop);
                break;
            case 16:
                GameScreens.loadResource((byte) 5, (byte) 3);
                GameScreens.loadResource((byte) 48, (byte) 1);
                GameScreens.loadResource((byte) 49, (byte) 1);
                GameScreens.loadResource((byte) 50, (byte) 1);
                break;
            case 17:
                GameScreens.unloadResource((byte) 48, (byte) 1);
                GameScreens.unloadResource((byte) 49, (byte) 1);
                GameScreens.unloadResource((byte) 50, (byte) 1);
                GameScreens.loadResource((byte) 4, (byte) 3);
                break;
            case 18:
                GameScreens.loadResource((byte) 6, (byte) 3);
                placeMenu(GameScreens.lineHeight);
                GameScreens.selectedItem = 0;
                GameScreens.screenTitle = texts[81];
                if (previousState == 8) {
                }
                break;
            case 19:
                GameScreens.listTopY = 120;
                GameScreens.loadResource((byte) 2, (byte) 3);
                break;
            case 20:
                GameScreens.blinkTicks = 0;
                GameScreens.blinkState = false;
                if (soundOn) {
                    SoundManager.loadSound(4, 5);
                    SoundManager.playMidi(4, 1);
                }
                GameScreens.loadResource((byte) 21, (byte) 1);
                gameState = 20;
                if (raceScore < bestTimes[trackIndex]) {
                    bestTimes[trackIndex] = raceScore;
                    newRecord = true;
                    break;
                }
                newRecord = false;
                break;
            case 26:
                GameScreens.loadResource((byte) 7, (byte) 3);
                placeMenu(GameScreens.contentTop);
                break;
            case 30: {
                GameScreens.loadResource((byte) 8, (byte) 3);
                GameScreens.contentTop = 7;
                GameScreens.loadResource((byte) 45, (byte) 1);
                GameScreens.contentTop += GameScreens.pngImages[45].getHeight() + 7;
                if (pointerSupported) {
                    centerMenu(GameScreens.contentTop, 0);
                } else {
                    placeMenu(GameScreens.contentTop);
                }
                int top = GameScreens.contentTop;
                int bottom = softkeyHeight + 7;
                int menuHeight = GameScreens.lineHeight << 1;
                int freeHeight = 400 - top - bottom;
                GameScreens.listTopY = freeHeight / 2 - menuHeight / 2 + top;
                // without Arabic, Bengali takes the fourth slot
                if (languageIndex == 4 && !TextRenderer.arabicWidthsDiffer) {
                    GameScreens.firstChoice = 3;
                    break;
                }
                GameScreens.firstChoice = languageIndex;
                break;
            }
            case 31:
                GameScreens.loadResource((byte) 9, (byte) 3);
                GameScreens.toggleTop = GameScreens.contentTop;
                GameScreens.titleText = texts[7];
                placeMenu(GameScreens.toggleTop + TextRenderer.getFontHeight(0));
                break;
            case 33:
                GameScreens.loadResource((byte) 9, (byte) 3);
                GameScreens.toggleTop = GameScreens.contentTop;
                GameScreens.titleText = texts[82];
                placeMenu(GameScreens.toggleTop + TextRenderer.getFontHeight(0));
                if (assistOn) {
                    GameScreens.selectedItem = 0;
                    break;
                }
                GameScreens.selectedItem = 1;
                break;
            case 40:
                GameScreens.loadResource((byte) 20, (byte) 3);
                placeMenu(GameScreens.contentTop);
                break;
            case 43:
                GameScreens.loadResource((byte) 21, (byte) 3);
                GameScreens.firstChoice = careerTrack;
                GameScreens.loadResource((byte) 48, (byte) 1);
                GameScreens.loadResource((byte) 49, (byte) 1);
                GameScreens.loadResource((byte) 50, (byte) 1);
                break;
            case 49:
                GameScreens.blinkTicks = 0;
                GameScreens.loadResource((byte) 47, (byte) 1);
                break;
            default:
                break;
        }
        gameState = state;
    }

    private static void placeMenu(int top) {
        centerMenu(top, softkeyHeight + 7);
    }

    private static void centerMenu(int top, int bottomMargin) {
        int menuHeight = GameScreens.lineHeight * GameScreens.menuItems.length;
        int freeHeight = 400 - top - bottomMargin;
        GameScreens.listTopY = freeHeight / 2 - menuHeight / 2 + top;
    }

    private static short stepsFor(int state) {
        int count = 1;
        switch (state) {
            case 2:
                count = 1;
                break;
            case 4:
                count = 1;
                break;
            case 5:
                count = 10;
                break;
            case 8:
                count = 13;
                break;
            case 13:
            case 16:
            case 43:
                count = 10;
                break;
            case 28:
                count = 10;
                break;
            case 46:
                count = 10;
                break;
            default:
                break;
        }
        return (short) count;
    }

    private static void runLoadStep(int state) {
        switch (state) {
            case 5:
                switch (stepIndex) {
                    case 0:
                        GameScreens.loadResource((byte) 0, (byte) 3);
                        return;
                    case 1:
                        GameScreens.loadResource((byte) 3, (byte) 1);
                        return;
                    case 2:
                        GameScreens.loadResource((byte) 44, (byte) 1);
                        GameScreens.loadResource((byte) 39, (byte) 1);
                        GameScreens.loadResource((byte) 41, (byte) 1);
                        GameScreens.loadResource((byte) 40, (byte) 1);
                        GameScreens.loadResource((byte) 42, (byte) 1);
                        GameScreens.loadResource((byte) 43, (byte) 1);
                        GameScreens.loadResource((byte) 57, (byte) 1);
                        GameScreens.loadResource((byte) 59, (byte) 1);
                        GameScreens.loadResource((byte) 60, (byte) 1);
                        layoutLeftSoftkey(GameScreens.pngImages[41], 7);
                        layoutRightSoftkey(GameScreens.pngImages[40], 7);
                        softkeyHeight = leftSoftkeyHeight;
                        return;
                    case 3:
                        GameScreens.loadResource((byte) 16, (byte) 1);
                        return;
                    case 4:
                        GameScreens.contentTop = 7;
                        GameScreens.loadResource((byte) 45, (byte) 1);
                        GameScreens.contentTop += GameScreens.pngImages[45].getHeight() + 7;
                        if (pointerSupported) {
                            centerMenu(GameScreens.contentTop, 0);
                            return;
                        }
                        placeMenu(GameScreens.contentTop);
                        return;
                    case 5:
                        return;
                    case 6:
                        return;
                    case 7:
                        GameScreens.loadResource((byte) 22, (byte) 1);
                        return;
                    case 8:
                        return;
                    case 9:
                        SoundManager.loadSound(3, 5);
                        if (soundOn) {
                            SoundManager.playMidi(3, -1);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 8:
                switch (stepIndex) {
                    case 0:
                        GameScreens.loadResource((byte) 0, (byte) 4);
                        return;
                    case 1:
                        GameScreens.loadResource((byte) 1, (byte) 4);
                        return;
                    case 2:
                        GameScreens.loadResource((byte) 2, (byte) 1);
                        return;
                    case 3:
                        GameScreens.loadResource((byte) selectedCar, (byte) 0);
                        return;
                    case 4:
                        GameScreens.loadResource((byte) 8, (byte) 0);
                        GameScreens.loadResource((byte) 21, (byte) 0);
                        return;
                    case 5:
                        GameScreens.loadResource((byte) 3, (byte) 0);
                        return;
                    case 6:
                        GameScreens.loadResource((byte) 46, (byte) 1);
                        GameScreens.loadResource((byte) 58, (byte) 1);
                        return;
                    case 7:
                        GameScreens.loadResource((byte) 42, (byte) 1);
                        GameScreens.loadResource((byte) 43, (byte) 1);
                        GameScreens.loadResource((byte) 40, (byte) 1);
                        GameScreens.loadResource((byte) 41, (byte) 1);
                        break;
                    case 8:
                        GameScreens.loadResource((byte) 10, (byte) 0);
                        return;
                    case 9:
                        GameScreens.loadResource((byte) 18, (byte) 0);
                        return;
                    case 10:
                        GameScreens.loadResource((byte) 20, (byte) 0);
                        return;
                    case 11:
                        if (pointerSupported) {
                            GameScreens.loadResource((byte) 51, (byte) 1);
                        }
                        GameScreens.loadResource((byte) 52, (byte) 1);
                        GameScreens.loadResource((byte) 53, (byte) 1);
                        GameScreens.loadResource((byte) 54, (byte) 1);
                        GameScreens.loadResource((byte) 55, (byte) 1);
                        GameScreens.loadResource((byte) 56, (byte) 1);
                        return;
                    case 12: {
                        // set up the opponents and reset the race counters
                        if (gameMode == 1) {
                            trackIndex = careerTrack;
                        }
                        for (int i = 1; i < 10; i++) {
                            opponentRaceTimes[i] = opponentBaseTimes[trackIndex] + i * 80;
                            rankingTable[i][0] = i;
                            rankingTable[i][1] = opponentRaceTimes[i];
                            rankingTable[i][2] = 0;
                        }
                        sortRows(rankingTable, 1, 1, rankingTable.length - 1, false);
                        frame = 0;
                        raceScore = 0;
                        finishFlag = 0;
                        bounceCount = 0;
                        spinCount = 0;
                        playerPlace = 10;
                        raceStartTime = frameTime;
                        GameScreens.initCamera();
                        GameScreens.updateObjectRange();
                        GameScreens.initBuffers();
                        GameScreens.initCheckpointBar();
                        GameScreens.initDamageIcons();
                        GameScreens.initLayout();
                        Car.nextCheckpoint = 4;
                        raceStarted = false;
                        if (soundOn) {
                            SoundManager.playWav(0, 1);
                        }
                        break;
                    }
                    default:
                        return;
                }
                System.gc();
                break;
            case 13:
            case 16:
            case 43:
                if (stepIndex < stepsFor(5)) {
                    runLoadStep(5);
                    return;
                }
                GameScreens.loadResource((byte) 1, (byte) 3);
                return;
            case 20:
                GameScreens.loadResource((byte) 21, (byte) 1);
                return;
            case 28:
                if (stepIndex < stepsFor(5)) {
                    runLoadStep(5);
                    return;
                }
                break;
            case 46:
                if (stepIndex < stepsFor(5)) {
                    runLoadStep(5);
                    return;
                }
                break;
            default:
                break;
        }
    }

    private static void layoutLeftSoftkey(Image image, int margin) {
        leftSoftkeyWidth = image.getWidth();
        leftSoftkeyHeight = image.getHeight();
        leftSoftkeyX = 7;
        leftSoftkeyY = 393 - leftSoftkeyHeight;
    }

    private static void layoutRightSoftkey(Image image, int margin) {
        rightSoftkeyWidth = image.getWidth();
        rightSoftkeyHeight = image.getHeight();
        rightSoftkeyX = 233 - rightSoftkeyWidth;
        rightSoftkeyY = 393 - rightSoftkeyHeight;
    }

    public static void updatePlace(int distance, int scale) {
        int[] opponentDistances = new int[rankingTable.length];
        for (int i = 1; i < opponentDistances.length; i++) {
            opponentDistances[i] = rankingTable[i][1] / (GameScreens.wallSegments.length / 4 - 1) * scale;
        }
        int place = 1;
        boolean found = false;
        while (!found && place < opponentDistances.length) {
            if (distance < opponentDistances[place]) {
                found = true;
                continue;
            }
            place++;
        }
        playerPlace = place;
        Car.timeValue = frame - opponentDistances[1];
    }

    private static void saveGame(String recordName) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);
            StringBuffer buffer = new StringBuffer();
            if (recordName.startsWith("4x4")) {
                buffer.append(soundOn);
                buffer.append("#");
                buffer.append(vibrationOn);
                buffer.append("#");
                buffer.append(Integer.toString(languageIndex));
                buffer.append("#");
                buffer.append(assistOn);
                buffer.append("#");
                for (int index = 0; index < bestTimes.length; index++) {
                    buffer.append(bestTimes[index]);
                    buffer.append("#");
                }
                for (int index = 0; index < bestPlaces.length; index++) {
                    buffer.append(bestPlaces[index]);
                    buffer.append("#");
                }
                for (int index = 0; index < bestLaps.length; index++) {
                    buffer.append(bestLaps[index]);
                    buffer.append("#");
                }
                buffer.append(difficulty);
                buffer.append("#");
                buffer.append(careerTrack);
                buffer.append("#");
                for (int index = 0; index < 10; index++) {
                    buffer.append(standings[index][0]);
                    buffer.append("#");
                    buffer.append(standings[index][1]);
                    buffer.append("#");
                    buffer.append(standings[index][2]);
                    buffer.append("#");
                }
            }
            outputStream.writeUTF(buffer.toString());
            Storage.save(recordName, byteArrayOutputStream);
            outputStream.close();
            saveLoaded = true;
        } catch (IOException e) {
        }
    }

    private static void loadGame(String recordName) {
        DataInputStream inputStream;
        if ((inputStream = Storage.open(recordName)) == null) {
            // no save yet: pick the language from the device locale
            saveLoaded = false;
            String localeProperty;
            if ((localeProperty = System.getProperty("microedition.locale")) != null) {
                int separator;
                if ((separator = localeProperty.indexOf('-')) == -1) {
                    separator = localeProperty.indexOf('_');
                }
                if (separator != -1) {
                    localeCode = localeProperty.substring(0, separator);
                    String localeTail = localeProperty.substring(separator + 1);
                    int tailSeparator;
                    if ((tailSeparator = localeTail.indexOf('-')) == -1) {
                        int underscore;
                        if ((underscore = localeTail.indexOf('_')) != -1) {
                            localeTail.substring(0, underscore);
                        }
                    } else {
                        localeTail.substring(0, tailSeparator);
                    }
                } else {
                    localeCode = localeProperty;
                }
            }
            int resolvedLanguage = -1;
            if (localeCode != null && !localeCode.equals("")) {
                for (int i = 0; i < languageIndexes.length; i++) {
                    if (localeCode.equals(localeCodes[languageIndexes[i]])) {
                        resolvedLanguage = i;
                        languageIndex = languageIndexes[i];
                        latinMode = latinModes[languageIndex];
                        TextRenderer.setLatinMode(latinMode);
                        languageUnset = false;
                        break;
                    }
                }
                if (resolvedLanguage != -1) {
                    return;
                }
            }
            languageIndex = 0;
            languageUnset = true;
            return;
        }
        saveLoaded = true;
        try {
            String savedData = inputStream.readUTF();
            inputStream.close();
            parsePos = 0;
            if (recordName.startsWith("4x4")) {
                soundOn = nextToken(savedData).equals("true");
                vibrationOn = nextToken(savedData).equals("true");
                languageIndex = (byte) Integer.parseInt(nextToken(savedData));
                latinMode = latinModes[languageIndex];
                TextRenderer.setLatinMode(latinMode);
                assistOn = nextToken(savedData).equals("true");
                for (int index = 0; index < bestTimes.length; index++) {
                    bestTimes[index] = Integer.parseInt(nextToken(savedData));
                }
                for (int index = 0; index < bestPlaces.length; index++) {
                    bestPlaces[index] = (byte) Integer.parseInt(nextToken(savedData));
                }
                for (int index = 0; index < bestLaps.length; index++) {
                    bestLaps[index] = (byte) Integer.parseInt(nextToken(savedData));
                }
                difficulty = (byte) Integer.parseInt(nextToken(savedData));
                careerTrack = Integer.parseInt(nextToken(savedData));
                for (int index = 0; index < 10; index++) {
                    standings[index][0] = Integer.parseInt(nextToken(savedData));
                    standings[index][1] = Integer.parseInt(nextToken(savedData));
                    standings[index][2] = Integer.parseInt(nextToken(savedData));
                }
            }
        } catch (IOException e) {
        }
    }

    public final void loadLevels() {
        DataInputStream resourceReader = GameScreens.resourceLoader.open("4x4.bin");
        try {
            int levelCount = resourceReader.readUnsignedByte();
            GameScreens.tileData = new short[levelCount][];
            GameScreens.tileStrides = new short[levelCount];
            GameScreens.tileWidths = new short[levelCount];
            GameScreens.tileHeights = new short[levelCount];
            obstacleData = new short[levelCount][];
            checkpointData = new short[levelCount][];
            boostData = new short[levelCount][];
            for (int levelIndex = 0; levelIndex < levelCount; levelIndex++) {
                loadLevel(resourceReader, levelIndex);
            }
            resourceReader.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    private static boolean loadLevel(DataInputStream in, int levelIndex) {
        try {
            if (in != null) {
                short columns = in.readByte();
                short rows = in.readByte();
                GameScreens.tileStrides[levelIndex] = columns;
                GameScreens.tileWidths[levelIndex] = (short) (columns * GameScreens.tileSize);
                GameScreens.tileHeights[levelIndex] = (short) (rows * GameScreens.tileSize);
                GameScreens.tileData[levelIndex] = new short[columns * rows];
                for (int dataIndex = 0; dataIndex < GameScreens.tileData[levelIndex].length; dataIndex++) {
                    GameScreens.tileData[levelIndex][dataIndex] = in.readByte();
                }
                byte obstacleCount = in.readByte();
                obstacleData[levelIndex] = new short[obstacleCount << 1];
                for (int dataIndex = 0; dataIndex < obstacleCount << 1; dataIndex += 2) {
                    obstacleData[levelIndex][dataIndex] = in.readShort();
                    obstacleData[levelIndex][dataIndex + 1] = in.readShort();
                }
                byte checkpointCount = in.readByte();
                checkpointData[levelIndex] = new short[checkpointCount << 1];
                for (int dataIndex = 0; dataIndex < checkpointCount << 1; dataIndex += 2) {
                    checkpointData[levelIndex][dataIndex] = in.readShort();
                    checkpointData[levelIndex][dataIndex + 1] = in.readShort();
                }
                byte boostCount = in.readByte();
                boostData[levelIndex] = new short[boostCount << 1];
                for (int dataIndex = 0; dataIndex < boostCount << 1; dataIndex += 2) {
                    boostData[levelIndex][dataIndex] = in.readShort();
                    boostData[levelIndex][dataIndex + 1] = in.readShort();
                }
            }
        } catch (IOException e) {
            System.err.println("I/O ERROR!! ERROR found while LOADING levels");
            e.printStackTrace();
        }
        return true;
    }

    public static boolean loadTrack(String trackPath) {
        if (loadTrackData(trackPath)) {
            if (GameScreens.scrollMode == 1) {
                GameScreens.tileIds = quickSortShorts(GameScreens.tileIds, GameScreens.xField, GameScreens.stride, 0, GameScreens.tileIds.length - GameScreens.stride);
                GameScreens.objectData = quickSortShorts(GameScreens.objectData, GameScreens.xField, GameScreens.stride, 0, GameScreens.objectData.length - GameScreens.stride);
            } else {
                GameScreens.tileIds = sortShorts(GameScreens.tileIds, GameScreens.yField, GameScreens.stride, 0, GameScreens.tileIds.length - GameScreens.stride);
                dumpShorts(GameScreens.objectData);
                GameScreens.objectData = sortShorts(GameScreens.objectData, GameScreens.yField, GameScreens.stride, 0, GameScreens.objectData.length - GameScreens.stride);
                dumpShorts(GameScreens.objectData);
            }
        }
        return true;
    }

    private static boolean loadTrackData(String trackPath) {
        boolean loadedOK = true;
        try {
            DataInputStream mapStream = GameScreens.resourceLoader.open(trackPath);
            GameScreens.scrollMode = mapStream.readByte();
            int tileCount = mapStream.readShort() * 3;
            GameScreens.tileIds = new short[tileCount];
            for (int index = 0; index < tileCount; index += 3) {
                GameScreens.tileIds[index] = mapStream.readByte();
                GameScreens.tileIds[index + 1] = (short) (mapStream.readShort() / 2);
                GameScreens.tileIds[index + 2] = (short) (mapStream.readShort() / 2);
            }
            if (mapStream.readByte() != -1) {
                loadedOK = false;
            }
            int objectCount = mapStream.readShort() * 3;
            GameScreens.objectData = new short[objectCount];
            for (int index = 0; index < objectCount; index += 3) {
                GameScreens.objectData[index] = mapStream.readByte();
                GameScreens.objectData[index + 1] = (short) (mapStream.readShort() / 2);
                GameScreens.objectData[index + 2] = (short) (mapStream.readShort() / 2);
            }
            if (mapStream.readByte() != -1) {
                loadedOK = false;
            }
            int wallLength = mapStream.readShort() << 2;
            GameScreens.wallSegments = new short[wallLength];
            for (int index = 0; index < wallLength; index += 4) {
                GameScreens.wallSegments[index] = (short) (mapStream.readShort() / 2);
                GameScreens.wallSegments[index + 1] = (short) (mapStream.readShort() / 2);
                GameScreens.wallSegments[index + 2] = (short) (mapStream.readShort() / 2);
                GameScreens.wallSegments[index + 3] = (short) (mapStream.readShort() / 2);
            }
            if (mapStream.readByte() != -1) {
                loadedOK = false;
            }
            int checkpointLength = mapStream.readShort() * 5;
            GameScreens.checkpointSegments = new short[checkpointLength];
            for (int index = 0; index < checkpointLength; index += 5) {
                GameScreens.checkpointSegments[index] = mapStream.readByte();
                GameScreens.checkpointSegments[index + 1] = (short) (mapStream.readShort() / 2);
                GameScreens.checkpointSegments[index + 2] = (short) (mapStream.readShort() / 2);
                GameScreens.checkpointSegments[index + 3] = (short) (mapStream.readShort() / 2);
                GameScreens.checkpointSegments[index + 4] = (short) (mapStream.readShort() / 2);
            }
            if (mapStream.readByte() != -1) {
                loadedOK = false;
            }
            // end of file marker
            if (mapStream.readByte() != -2) {
                loadedOK = false;
            }
            mapStream.close();
            return loadedOK;
        } catch (IOException error) {
            error.printStackTrace();
            return false;
        }
    }

    private static void loadTexts() {
        texts = null;
        System.gc();
        String languageFile = new StringBuffer().append(localeCodes[languageIndex]).append("_texts.dat").toString();
        texts = Storage.readStrings(GameScreens.resourceLoader.open(languageFile), 83);
        if (TextRenderer.arabicWidthsDiffer && !TextRenderer.needsArabicShaping && languageIndex == 3) {
            // shape every text that contains Arabic letters
            for (int i = 0; i < texts.length; i++) {
                for (int j = 0; j < texts[i].length(); j++) {
                    if (texts[i].charAt(j) >= '\u0600' && texts[i].charAt(j) <= '\u06ff'
                            || texts[i].charAt(j) >= '\u0750' && texts[i].charAt(j) <= '\u077f') {
                        texts[i] = ArabicShaper.shape(texts[i]);
                        break;
                    }
                }
            }
        }
    }

    private static String nextToken(String text) {
        if (text == null) {
            return "0";
        }
        String token = "";
        while (text.charAt(parsePos) != '#') {
            token = new StringBuffer().append(token).append(text.charAt(parsePos)).toString();
            parsePos++;
        }
        parsePos++;
        return token;
    }

    private static void dumpShorts(short[] shortArray) {
        String shortString = "";
        for (int index = 0; index < shortArray.length; index++) {
            shortString = new StringBuffer().append(shortString).append(shortArray[index]).append(", ").toString();
        }
    }

    public static int findIndex(short[] searchArray, int searchColumn, int stride, int key) {
        int lowIndex = 0;
        int highIndex = searchArray.length / stride - 1;
        while (lowIndex < highIndex) {
            int mid = (lowIndex + highIndex) / 2;
            if (searchArray[mid * stride + searchColumn] < key) {
                lowIndex = mid + 1;
                continue;
            }
            if (searchArray[mid * stride + searchColumn] > key) {
                highIndex = mid - 1;
                continue;
            }
            if (searchArray[mid * stride + searchColumn] == key) {
                lowIndex = mid;
                highIndex = mid;
            }
        }
        if (searchArray[lowIndex * stride + searchColumn] > key) {
            lowIndex--;
        }
        if (lowIndex < 0) {
            lowIndex = 0;
        }
        return lowIndex * stride;
    }

    private static short[] quickSortShorts(short[] sortArray, int pivotColumn, int minLength, int startIndex, int endIndex) {
        if (startIndex < endIndex) {
            int distance = (endIndex - startIndex) / minLength + 1;
            int pivotIndex = distance / 2 * minLength + startIndex;
            short pivotValue = sortArray[pivotIndex + pivotColumn];
            int leftIndex = startIndex;
            int rightIndex = endIndex;
            boolean swapping = true;
            while (swapping) {
                while (leftIndex < endIndex) {
                    if (sortArray[leftIndex + pivotColumn] > pivotValue) {
                        break;
                    }
                    leftIndex += minLength;
                }
                while (rightIndex > startIndex && sortArray[rightIndex + pivotColumn] >= pivotValue) {
                    rightIndex -= minLength;
                }
                if (leftIndex < rightIndex) {
                    shortSwap(sortArray, minLength, leftIndex, rightIndex);
                } else {
                    swapping = false;
                }
            }
            if (rightIndex < pivotIndex && sortArray[rightIndex + pivotColumn] > pivotValue) {
                shortSwap(sortArray, minLength, rightIndex, pivotIndex);
            } else if (rightIndex > pivotIndex && sortArray[rightIndex + pivotColumn] < pivotValue) {
                shortSwap(sortArray, minLength, rightIndex, pivotIndex);
            }
            sortArray = quickSortShorts(sortArray, pivotColumn, minLength, startIndex, rightIndex - minLength);
            sortArray = quickSortShorts(sortArray, pivotColumn, minLength, rightIndex + minLength, endIndex);
        }
        return sortArray;
    }

    private static short[] sortShorts(short[] sortArray, int pivotColumn, int minLength, int startIndex, int endIndex) {
        if (startIndex < endIndex) {
            int distance = (endIndex - startIndex) / minLength + 1;
            int pivotIndex = distance / 2 * minLength + startIndex;
            short pivotValue = sortArray[pivotIndex + pivotColumn];
            shortSwap(sortArray, minLength, pivotIndex, endIndex);
            int leftIndex = startIndex;
            for (int i = startIndex; i < endIndex; i += minLength) {
                if (sortArray[i + pivotColumn] <= pivotValue) {
                    shortSwap(sortArray, minLength, i, leftIndex);
                    leftIndex += minLength;
                }
            }
            shortSwap(sortArray, minLength, leftIndex, endIndex);
            pivotIndex = leftIndex;
            sortShorts(sortArray, pivotColumn, minLength, startIndex, pivotIndex - minLength);
            sortShorts(sortArray, pivotColumn, minLength, pivotIndex + minLength, endIndex);
        }
        return sortArray;
    }

    private static int[][] sortRows(int[][] sortArray, int pivotColumn, int startIndex, int endIndex, boolean descending) {
        if (startIndex < endIndex) {
            int pivotIndex;
            if (descending) {
                int keyValue = sortArray[startIndex][pivotColumn];
                int leftIndex = startIndex;
                int rightIndex = endIndex;
                boolean swapping = true;
                while (swapping) {
                    while (leftIndex < endIndex) {
                        if (sortArray[leftIndex][pivotColumn] < keyValue) {
                            break;
                        }
                        leftIndex++;
                    }
                    while (rightIndex > startIndex && sortArray[rightIndex][pivotColumn] < keyValue) {
                        rightIndex--;
                    }
                    if (leftIndex < rightIndex) {
                        for (int m = 0; m < sortArray[leftIndex].length; m++) {
                            sortArray[leftIndex][m] = sortArray[leftIndex][m] ^ sortArray[rightIndex][m];
                            sortArray[rightIndex][m] = sortArray[rightIndex][m] ^ sortArray[leftIndex][m];
                            sortArray[leftIndex][m] = sortArray[leftIndex][m] ^ sortArray[rightIndex][m];
                        }
                    } else {
                        swapping = false;
                    }
                }
                if (sortArray[rightIndex][pivotColumn] > keyValue) {
                    for (int m = 0; m < sortArray[leftIndex].length; m++) {
                        sortArray[startIndex][m] = sortArray[startIndex][m] ^ sortArray[rightIndex][m];
                        sortArray[rightIndex][m] = sortArray[rightIndex][m] ^ sortArray[startIndex][m];
                        sortArray[startIndex][m] = sortArray[startIndex][m] ^ sortArray[rightIndex][m];
                    }
                }
                pivotIndex = rightIndex;
            } else {
                int keyValue = sortArray[startIndex][pivotColumn];
                int leftIndex = startIndex;
                int rightIndex = endIndex;
                boolean swapping = true;
                while (swapping) {
                    while (leftIndex < endIndex) {
                        if (sortArray[leftIndex][pivotColumn] > keyValue) {
                            break;
                        }
                        leftIndex++;
                    }
                    while (rightIndex > startIndex && sortArray[rightIndex][pivotColumn] > keyValue) {
                        rightIndex--;
                    }
                    if (leftIndex < rightIndex) {
                        for (int m = 0; m < sortArray[leftIndex].length; m++) {
                            sortArray[leftIndex][m] = sortArray[leftIndex][m] ^ sortArray[rightIndex][m];
                            sortArray[rightIndex][m] = sortArray[rightIndex][m] ^ sortArray[leftIndex][m];
                            sortArray[leftIndex][m] = sortArray[leftIndex][m] ^ sortArray[rightIndex][m];
                        }
                    } else {
                        swapping = false;
                    }
                }
                if (sortArray[rightIndex][pivotColumn] < keyValue) {
                    for (int m = 0; m < sortArray[leftIndex].length; m++) {
                        sortArray[startIndex][m] = sortArray[startIndex][m] ^ sortArray[rightIndex][m];
                        sortArray[rightIndex][m] = sortArray[rightIndex][m] ^ sortArray[startIndex][m];
                        sortArray[startIndex][m] = sortArray[startIndex][m] ^ sortArray[rightIndex][m];
                    }
                }
                pivotIndex = rightIndex;
            }
            sortArray = sortRows(sortArray, pivotColumn, startIndex, pivotIndex - 1, descending);
            sortArray = sortRows(sortArray, pivotColumn, pivotIndex + 1, endIndex, descending);
        }
        return sortArray;
    }

    private static void shortSwap(short[] swapArray, int blockLength, int leftIndex, int rightIndex) {
        for (int k = 0; k < blockLength; k++) {
            short temp = swapArray[leftIndex + k];
            swapArray[leftIndex + k] = swapArray[rightIndex + k];
            swapArray[rightIndex + k] = temp;
        }
    }

    private static void updateSoundToggle() {
        if (GameScreens.selectedItem == 0) {
            if (!soundOn) {
                soundOn = true;
                SoundManager.playMidi(3, -1);
                return;
            }
        } else if (GameScreens.selectedItem == 1 && soundOn) {
            soundOn = false;
            SoundManager.stopMidi(3);
        }
    }

    private static void updateAssistToggle() {
        if (GameScreens.selectedItem == 0) {
            assistOn = true;
            return;
        }
        if (GameScreens.selectedItem == 1) {
            assistOn = false;
        }
    }

    private void handleOptionsMenu() {
        if (GameScreens.selectedItem == 0) {
            setState((byte) 31, false);
            return;
        }
        if (GameScreens.selectedItem == GameScreens.languageItem) {
            setState((byte) 30, false);
        }
    }

    private void handleCareerMenu() {
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[12]) {
            if (careerTrack > 0) {
                setState((byte) 42, false);
                return;
            }
            GameScreens.selectedItem = 0;
            resetCareer();
            setState((byte) 26, false);
            return;
        }
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[11]) {
            trackIndex = careerTrack;
            weather = trackWeathers[trackIndex];
            scenery = trackSceneries[trackIndex];
            setState((byte) 43, false);
        }
    }

    private void handlePauseMenu() {
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[52]) {
            gameState = 17;
            setState((byte) 8, true);
            return;
        }
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[51]) {
            setState((byte) 8, false);
            playerCar.respawn();
            return;
        }
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[11]) {
            setState((byte) 8, false);
            return;
        }
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[7]) {
            soundOn = !soundOn;
            return;
        }
        if (GameScreens.menuItems[GameScreens.selectedItem] != texts[82] && GameScreens.menuItems[GameScreens.selectedItem] == texts[53]) {
            GameScreens.selectedItem = 0;
            setState((byte) 5, true);
        }
    }

    private void handleDifficultyMenu() {
        difficulty = (byte) GameScreens.selectedItem;
        if (gameMode == 1) {
            setState((byte) 43, false);
            GameScreens.firstChoice = 0;
            return;
        }
        setState((byte) 16, false);
        GameScreens.firstChoice = trackIndex;
    }

    private void handleModeMenu() {
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[6]) {
            GameScreens.selectedItem = 0;
            gameMode = 1;
            setState((byte) 40, false);
            return;
        }
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[44]) {
            GameScreens.selectedItem = 0;
            gameMode = 0;
            setState((byte) 26, false);
        }
    }

    private static void moveSelectionUp() {
        if (GameScreens.selectedItem == 0) {
            GameScreens.selectedItem = GameScreens.menuItems.length - 1;
            return;
        }
        GameScreens.selectedItem--;
    }

    private static void moveSelectionDown() {
        if (GameScreens.selectedItem == GameScreens.menuItems.length - 1) {
            GameScreens.selectedItem = 0;
            return;
        }
        GameScreens.selectedItem++;
    }

    private void handleMainMenu() {
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[4]) {
            GameScreens.selectedItem = 0;
            setState((byte) 13, false);
            return;
        }
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[9]) {
            GameScreens.screenTitle = texts[9];
            GameScreens.statusText = texts[35];
            setState((byte) 12, false);
            return;
        }
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[8]) {
            GameScreens.screenTitle = texts[8];
            if (pointerSupported) {
                GameScreens.statusText = texts[77];
            } else {
                GameScreens.statusText = texts[34];
            }
            setState((byte) 12, false);
            return;
        }
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[36]) {
            GameScreens.selectedItem = 0;
            setState((byte) 14, false);
            return;
        }
        if (GameScreens.menuItems[GameScreens.selectedItem] == texts[10]) {
            setState((byte) 9, false);
        }
    }

    private static void resetCareer() {
        careerTrack = 0;
        trackIndex = 0;
        weather = trackWeathers[careerTrack];
        scenery = trackSceneries[careerTrack];
        for (int i = 0; i < 10; i++) {
            opponentRaceTimes[i] = 0;
            rankingTable[i][0] = 0;
            rankingTable[i][1] = 0;
            rankingTable[i][2] = 0;
            standings[i][0] = i;
            standings[i][1] = 0;
            standings[i][2] = 0;
        }
    }

    private static boolean isLeftSoftkeyTapped() {
        boolean result = false;
        if (gameState != 5 && gameState != 14 && gameState != 13 && gameState != 40 && gameState != 26 && gameState != 18) {
            if (pointerUp && isPointInRect(touchX, touchY, leftSoftkeyX, leftSoftkeyY, leftSoftkeyWidth, leftSoftkeyHeight)) {
                result = true;
            }
            return result;
        }
        return false;
    }

    private static boolean isRightSoftkeyTapped() {
        boolean result = false;
        if (pointerUp && isPointInRect(touchX, touchY, rightSoftkeyX, rightSoftkeyY, rightSoftkeyWidth, rightSoftkeyHeight)) {
            result = true;
        }
        return result;
    }

    public final void showNotify() {
        midlet.startApp();
    }

    public final void hideNotify() {
        midlet.pauseApp();
    }

    public final void keyPressed(int keyCode) {
        keyQueue.press(keyCode);
    }

    public final void keyReleased(int keyCode) {
        keyQueue.release(keyCode);
    }

    public final void gameLoop() {
        frameDelay = 45;
        running = true;
        while (running) {
            frameTime = System.currentTimeMillis();
            try {
                if (pointerSupported) {
                    switch (gameState) {
                        case 5:
                        case 13:
                        case 14:
                        case 18:
                        case 26:
                        case 31:
                        case 33:
                        case 40: {
                            // select the menu item under the pointer
                            if (!pointerDown && !pointerMoved && !pointerUp) {
                                break;
                            }
                            int relativeY = touchY - GameScreens.listTopY;
                            int totalMenuHeight = GameScreens.menuItems.length * GameScreens.lineHeight;
                            if (relativeY >= 0 && relativeY < totalMenuHeight) {
                                GameScreens.selectedItem = relativeY / GameScreens.lineHeight;
                                if (pointerUp) {
                                    menuItemTapped = true;
                                    keyQueue.inject((byte) 0, '\uffff');
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                switch (gameState) {
                    case 1:
                        if (!paused) {
                            if (stepIndex < stepLimit) {
                                runLoadStep(pendingState);
                                stepIndex++;
                                resetTouchFlags();
                                break;
                            }
                            if (pendingState == 16) {
                                // the track screen's one-row list and cups are set up only by setState
                                setState(pendingState, false);
                            }
                            gameState = pendingState;
                        }
                        resetTouchFlags();
                        break;
                    case 2:
                        if (frameTime > stateEnterTime + 3000L) {
                            GameScreens.unloadResource((byte) 0, (byte) 1);
                            setState((byte) 4, false);
                        }
                        keyQueue.clear();
                        resetTouchFlags();
                        break;
                    case 3:
                        if (pointerSupported) {
                            if (isLeftSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\u0001');
                            }
                        }
                        while (keyQueue.hasEvents()) {
                            char keyCode = keyQueue.nextChar();
                            if (keyQueue.nextFlag() == 0) {
                                switch (keyCode) {
                                    case '\0':
                                        soundOn = true;
                                        GameScreens.selectedItem = 0;
                                        setState((byte) 5, true);
                                        continue;
                                    case '\u0001':
                                        soundOn = false;
                                        GameScreens.selectedItem = 0;
                                        setState((byte) 5, true);
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        }
                        keyQueue.clear();
                        resetTouchFlags();
                        break;
                    case 4:
                        if (frameTime > stateEnterTime + 3000L) {
                            GameScreens.unloadResource((byte) 1, (byte) 1);
                            GameScreens.loadResource((byte) 44, (byte) 1);
                            GameScreens.loadResource((byte) 39, (byte) 1);
                            GameScreens.loadResource((byte) 41, (byte) 1);
                            GameScreens.loadResource((byte) 57, (byte) 1);
                            GameScreens.loadResource((byte) 43, (byte) 1);
                            layoutLeftSoftkey(GameScreens.pngImages[41], 7);
                            layoutRightSoftkey(GameScreens.pngImages[41], 7);
                            softkeyHeight = leftSoftkeyHeight;
                            GameScreens.loadResource((byte) 3, (byte) 1);
                            GameScreens.loadResource((byte) 45, (byte) 1);
                            if (!saveLoaded && languageUnset) {
                                setState((byte) 30, false);
                            } else {
                                setState((byte) 3, false);
                            }
                        }
                        keyQueue.clear();
                        resetTouchFlags();
                        break;
                    case 5:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 26:
                    case 28:
                    case 30:
                    case 31:
                    case 33:
                    case 40:
                    case 43:
                    case 46:
                    case 47:
                    case 49:
                    case 50:
                    case 51: {
                        if (pointerSupported && pointerUp) {
                            if (isLeftSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\u0001');
                            } else {
                                boolean confirmTapped = false;
                                if (pointerUp) {
                                    if (gameState != 16 && gameState != 17 && gameState != 30 && gameState != 43) {
                                        if (isPointInRect(touchX, touchY, 168, 132, 72, 132)) {
                                            confirmTapped = true;
                                        }
                                    } else if (isPointInRect(touchX, touchY, selectorLeft, selectorTop, selectorRight - selectorLeft, selectorBottom - selectorTop)) {
                                        confirmTapped = true;
                                    }
                                }
                                if (confirmTapped) {
                                    keyQueue.inject((byte) 0, '\0');
                                } else {
                                    boolean leftTapped = false;
                                    if (pointerUp) {
                                        if (gameState != 16 && gameState != 17 && gameState != 30) {
                                            if (isPointInRect(touchX, touchY, 0, 132, 72, 132)) {
                                                leftTapped = true;
                                            }
                                        } else if (isPointInRect(touchX, touchY, 0, selectorTop, selectorLeft, selectorBottom - selectorTop)) {
                                            leftTapped = true;
                                        }
                                    }
                                    if (leftTapped) {
                                        keyQueue.inject((byte) 0, '\u0003');
                                    } else {
                                        boolean rightTapped = false;
                                        if (pointerUp) {
                                            if (gameState != 16 && gameState != 17 && gameState != 30) {
                                                if (isPointInRect(touchX, touchY, 168, 132, 72, 132)) {
                                                    rightTapped = true;
                                                }
                                            } else if (isPointInRect(touchX, touchY, selectorRight, selectorTop, 240 - selectorRight, selectorBottom - selectorTop)) {
                                                rightTapped = true;
                                            }
                                        }
                                        if (rightTapped) {
                                            keyQueue.inject((byte) 0, '\u0004');
                                        }
                                    }
                                }
                            }
                        }
                        while (keyQueue.hasEvents()) {
                            lastKey = keyQueue.nextChar();
                            if (keyQueue.nextFlag() != 0) {
                                keyQueue.clear();
                                continue;
                            }
                            switch (gameState) {
                                case 5:
                                    if (pointerSupported && menuItemTapped) {
                                        handleMainMenu();
                                    }
                                    switch (lastKey) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            handleMainMenu();
                                            continue;
                                        case '\u0005':
                                        case '2':
                                            moveSelectionUp();
                                            continue;
                                        case '\u0006':
                                        case '8':
                                            moveSelectionDown();
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 13:
                                    if (pointerSupported && menuItemTapped) {
                                        handleModeMenu();
                                    }
                                    switch (lastKey) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            handleModeMenu();
                                            continue;
                                        case '\u0001':
                                            GameScreens.selectedItem = 0;
                                            setState((byte) 5, false);
                                            continue;
                                        case '\u0005':
                                        case '2':
                                            moveSelectionUp();
                                            continue;
                                        case '\u0006':
                                        case '8':
                                            moveSelectionDown();
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 14:
                                case 19:
                                    if (pointerSupported && menuItemTapped) {
                                        handleOptionsMenu();
                                    }
                                    switch (lastKey) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            handleOptionsMenu();
                                            continue;
                                        case '\u0001':
                                            saveGame("4x4");
                                            if (gameState == 14) {
                                                setState((byte) 5, false);
                                                GameScreens.selectedItem = 1;
                                                continue;
                                            }
                                            setState((byte) 18, false);
                                            GameScreens.selectedItem = 2;
                                            continue;
                                        case '\u0005':
                                        case '2':
                                            moveSelectionUp();
                                            continue;
                                        case '\u0006':
                                        case '8':
                                            moveSelectionDown();
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 16:
                                case 17:
                                    switch (lastKey) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            if (gameState == 16) {
                                                trackIndex = GameScreens.firstChoice;
                                                weather = trackWeathers[trackIndex];
                                                scenery = trackSceneries[trackIndex];
                                                GameScreens.firstChoice = selectedCar;
                                                setState((byte) 17, false);
                                                continue;
                                            }
                                            if (gameState == 17) {
                                                selectedCar = GameScreens.firstChoice;
                                                SoundManager.stopMidi(3);
                                                setState((byte) 8, true);
                                            }
                                            continue;
                                        case '\u0001':
                                            if (gameState == 17) {
                                                if (gameMode == 1) {
                                                    GameScreens.selectedItem = 0;
                                                    setState((byte) 43, false);
                                                    continue;
                                                }
                                                GameScreens.selectedItem = 0;
                                                setState((byte) 16, false);
                                                GameScreens.firstChoice = trackIndex;
                                                continue;
                                            }
                                            if (gameState == 16) {
                                                GameScreens.selectedItem = difficulty;
                                                setState((byte) 26, false);
                                            }
                                            continue;
                                        case '\u0003':
                                        case '4':
                                            if (GameScreens.selectedItem == 0) {
                                                if (GameScreens.firstChoice == 0) {
                                                    GameScreens.firstChoice = GameScreens.itemLabels.length - 1;
                                                    continue;
                                                }
                                                GameScreens.firstChoice--;
                                                continue;
                                            }
                                            if (GameScreens.selectedItem == 1) {
                                                if (GameScreens.secondChoice == 0) {
                                                    GameScreens.secondChoice = GameScreens.extraLabels.length - 1;
                                                    continue;
                                                }
                                                GameScreens.secondChoice--;
                                                continue;
                                            }
                                            if (GameScreens.selectedItem == 2) {
                                                if (GameScreens.thirdChoice == 0) {
                                                    GameScreens.thirdChoice = ((Object[]) null).length - 1;
                                                    continue;
                                                }
                                                if (GameScreens.thirdChoice == 3 && GameScreens.secondChoice == 0) {
                                                    GameScreens.thirdChoice -= 2;
                                                    continue;
                                                }
                                                GameScreens.thirdChoice--;
                                            }
                                            continue;
                                        case '\u0004':
                                        case '6':
                                            if (GameScreens.selectedItem == 0) {
                                                if (GameScreens.firstChoice == GameScreens.itemLabels.length - 1) {
                                                    GameScreens.firstChoice = 0;
                                                    continue;
                                                }
                                                GameScreens.firstChoice++;
                                                continue;
                                            }
                                            if (GameScreens.selectedItem == 1) {
                                                if (GameScreens.secondChoice == GameScreens.extraLabels.length - 1) {
                                                    GameScreens.secondChoice = 0;
                                                    continue;
                                                }
                                                GameScreens.secondChoice++;
                                                continue;
                                            }
                                            if (GameScreens.selectedItem == 2) {
                                                if (GameScreens.thirdChoice == ((Object[]) null).length - 1) {
                                                    GameScreens.thirdChoice = 0;
                                                    continue;
                                                }
                                                if (GameScreens.thirdChoice == 2 && (GameScreens.secondChoice == 2 || GameScreens.secondChoice == 1)) {
                                                    GameScreens.thirdChoice = 0;
                                                    continue;
                                                }
                                                GameScreens.thirdChoice++;
                                            }
                                            continue;
                                        case '\u0005':
                                        case '2':
                                            moveSelectionUp();
                                            continue;
                                        case '\u0006':
                                        case '8':
                                            moveSelectionDown();
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 18:
                                    if (pointerSupported && menuItemTapped) {
                                        handlePauseMenu();
                                    }
                                    switch (lastKey) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            handlePauseMenu();
                                            continue;
                                        case '\u0001':
                                            setState((byte) 8, false);
                                            continue;
                                        case '\u0005':
                                        case '2':
                                            moveSelectionUp();
                                            continue;
                                        case '\u0006':
                                        case '8':
                                            moveSelectionDown();
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 26:
                                    if (pointerSupported && menuItemTapped) {
                                        handleDifficultyMenu();
                                    }
                                    switch (lastKey) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            handleDifficultyMenu();
                                            continue;
                                        case '\u0001':
                                            setState((byte) 13, false);
                                            continue;
                                        case '\u0005':
                                        case '2':
                                            moveSelectionUp();
                                            continue;
                                        case '\u0006':
                                        case '8':
                                            moveSelectionDown();
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 28:
                                    switch (lastKey) {
                                        case '\0':
                                            setState((byte) 16, false);
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 30: {
                                    boolean languageChanged = false;
                                    switch (lastKey) {
                                        case '\0':
                                            if (previousState == 4) {
                                                languageUnset = false;
                                                saveGame("4x4");
                                                setState((byte) 3, false);
                                            }
                                            break;
                                        case '\u0001':
                                            if (!languageUnset) {
                                                setState((byte) 14, false);
                                                GameScreens.selectedItem = 1;
                                            }
                                            break;
                                        case '\u0003':
                                        case '4':
                                            if (GameScreens.selectedItem == 0) {
                                                if (GameScreens.firstChoice == 0) {
                                                    GameScreens.firstChoice = GameScreens.itemLabels.length - 1;
                                                } else {
                                                    GameScreens.firstChoice--;
                                                }
                                            }
                                            languageChanged = true;
                                            break;
                                        case '\u0004':
                                        case '6':
                                            if (GameScreens.selectedItem == 0) {
                                                if (GameScreens.firstChoice == GameScreens.itemLabels.length - 1) {
                                                    GameScreens.firstChoice = 0;
                                                } else {
                                                    GameScreens.firstChoice++;
                                                }
                                            }
                                            languageChanged = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (languageChanged) {
                                        selectedLanguageSlot = GameScreens.firstChoice;
                                        languageIndex = languageIndexes[selectedLanguageSlot];
                                        loadTexts();
                                        latinMode = latinModes[languageIndex];
                                        TextRenderer.setLatinMode(latinMode);
                                    }
                                    continue;
                                }
                                case 31:
                                    if (pointerSupported && menuItemTapped) {
                                        updateSoundToggle();
                                    }
                                    switch (lastKey) {
                                        case '\u0001':
                                            setState((byte) 14, false);
                                            GameScreens.selectedItem = 0;
                                            continue;
                                        case '\u0005':
                                        case '2':
                                            moveSelectionUp();
                                            updateSoundToggle();
                                            continue;
                                        case '\u0006':
                                        case '8':
                                            moveSelectionDown();
                                            updateSoundToggle();
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 33:
                                    if (pointerSupported && menuItemTapped) {
                                        updateAssistToggle();
                                    }
                                    switch (lastKey) {
                                        case '\u0001':
                                            setState((byte) 14, false);
                                            GameScreens.selectedItem = 2;
                                            continue;
                                        case '\u0005':
                                        case '2':
                                            moveSelectionUp();
                                            updateAssistToggle();
                                            continue;
                                        case '\u0006':
                                        case '8':
                                            moveSelectionDown();
                                            updateAssistToggle();
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 40:
                                    if (pointerSupported && menuItemTapped) {
                                        handleCareerMenu();
                                    }
                                    switch (lastKey) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            handleCareerMenu();
                                            continue;
                                        case '\u0001':
                                            GameScreens.selectedItem = 0;
                                            setState((byte) 13, false);
                                            continue;
                                        case '\u0005':
                                        case '2':
                                            moveSelectionUp();
                                            continue;
                                        case '\u0006':
                                        case '8':
                                            moveSelectionDown();
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 43:
                                    switch (lastKey) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            setState((byte) 17, false);
                                            continue;
                                        case '\u0001':
                                            saveGame("4x4");
                                            setState((byte) 5, false);
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 46:
                                    switch (lastKey) {
                                        case '\0':
                                            setState((byte) 47, false);
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 47:
                                    switch (lastKey) {
                                        case '\0':
                                            // the last career track ends the championship
                                            if (careerTrack == 5) {
                                                if (championshipPlace == 1) {
                                                    championshipWon = true;
                                                } else {
                                                    championshipWon = false;
                                                }
                                                setState((byte) 49, false);
                                                continue;
                                            }
                                            careerTrack = ++trackIndex;
                                            saveGame("4x4");
                                            weather = trackWeathers[careerTrack];
                                            scenery = trackSceneries[careerTrack];
                                            setState((byte) 43, false);
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 49:
                                    switch (lastKey) {
                                        case '\0':
                                            setState((byte) 5, false);
                                            continue;
                                        default:
                                            continue;
                                    }
                                default:
                                    continue;
                            }
                        }
                        resetTouchFlags();
                        break;
                    }
                    case 8: {
                        if (!raceStarted) {
                            long startTime = raceStartTime + introDuration - 500L;
                            if (frameTime > startTime) {
                                raceStarted = true;
                                Car.started = 1;
                                Car.coasting = false;
                                if (soundOn) {
                                    SoundManager.playWav(1, 1);
                                }
                                GameScreens.showBrake = false;
                            } else if (pointerSupported && frameTime > GameScreens.brakeBlinkTime) {
                                GameScreens.showBrake = !GameScreens.showBrake;
                                GameScreens.brakeBlinkTime += 100L;
                            }
                        }
                        if (raceStarted) {
                            if (pointerSupported) {
                                if (pointerDown) {
                                    if (isPointInRect(touchX, touchY, GameScreens.brakeX, GameScreens.brakeY, GameScreens.pngImages[51].getWidth(), GameScreens.pngImages[51].getHeight())) {
                                        if (pointerSupported) {
                                            GameScreens.showBrake = true;
                                        }
                                        Car.enableCoasting();
                                    } else if (isPointInRect(touchX, touchY, GameScreens.pauseX, GameScreens.pauseY, GameScreens.pngImages[42].getWidth(), GameScreens.pngImages[42].getHeight())) {
                                        keyQueue.inject((byte) 0, '\u0001');
                                    } else if (touchX < 120) {
                                        Car.startTurningLeft();
                                    } else {
                                        Car.startTurningRight();
                                    }
                                }
                                if (pointerUp) {
                                    Car.stopTurning();
                                    Car.disableCoasting();
                                    if (pointerSupported) {
                                        GameScreens.showBrake = false;
                                    }
                                }
                            }
                            while (keyQueue.hasEvents()) {
                                char keyCode = keyQueue.nextChar();
                                if (keyQueue.nextFlag() != 0) {
                                    // key released
                                    if (keyCode != '4' && keyCode != '6' && keyCode != '\u0003' && keyCode != '\u0004') {
                                        if (keyCode != '8' && keyCode != '\u0006') {
                                            continue;
                                        }
                                        Car.disableCoasting();
                                        continue;
                                    }
                                    Car.stopTurning();
                                    continue;
                                }
                                switch (keyCode) {
                                    case '\u0001':
                                        GameScreens.screenTitle = "MENU";
                                        setState((byte) 18, false);
                                        continue;
                                    case '\u0003':
                                    case '4':
                                        Car.startTurningLeft();
                                        continue;
                                    case '\u0004':
                                    case '6':
                                        Car.startTurningRight();
                                        continue;
                                    case '\u0006':
                                    case '8':
                                        Car.enableCoasting();
                                        continue;
                                    case '*':
                                        showDebug = !showDebug;
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                            resetTouchFlags();
                        }
                        if (gameState != 1) {
                            GameScreens.updateObjectRange();
                            if (weather == 2 || weather == 3) {
                                GameScreens.updateParticles();
                            }
                            playerCar.update();
                            if (Car.finished) {
                                if (playerPlace == 1) {
                                    if (difficulty == 0) {
                                        if (gameMode == 1) {
                                            careerWinsEasy++;
                                        } else {
                                            quickWinsEasy++;
                                        }
                                    } else if (gameMode == 1) {
                                        careerWinsHard++;
                                    } else {
                                        quickWinsHard++;
                                    }
                                }
                                setState((byte) 20, false);
                            }
                            if (raceStarted && !Car.finished) {
                                if (frame > 0) {
                                    raceScore++;
                                }
                                if (++frame != 0 && frame <= -200) {
                                    GameScreens.screenTitle = texts[17];
                                    GameScreens.statusText = texts[16];
                                    setState((byte) 27, false);
                                }
                                Car.consumeFuel(1);
                                if (Car.fuel <= 0) {
                                    GameScreens.screenTitle = texts[17];
                                    GameScreens.statusText = texts[57];
                                    setState((byte) 27, false);
                                }
                                if (Car.wrecked) {
                                    GameScreens.screenTitle = texts[17];
                                    GameScreens.statusText = texts[58];
                                    setState((byte) 27, false);
                                }
                            }
                        }
                        break;
                    }
                    case 9:
                    case 25:
                        if (pointerSupported) {
                            if (isLeftSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\u0001');
                            }
                        }
                        while (keyQueue.hasEvents()) {
                            char keyCode = keyQueue.nextChar();
                            if (keyQueue.nextFlag() == 0) {
                                switch (keyCode) {
                                    case '\0':
                                        if (gameState == 9) {
                                            running = false;
                                            midlet.running = false;
                                            SoundManager.stopAllMidi();
                                            SoundManager.unloadSound(3, 5);
                                            continue;
                                        }
                                        if (gameState == 25) {
                                            saveGame("4x4");
                                            setState((byte) 5, false);
                                        }
                                        continue;
                                    case '\u0001':
                                        if (gameState == 9) {
                                            setState((byte) 5, false);
                                            continue;
                                        }
                                        if (gameState == 25) {
                                            setState((byte) 5, false);
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        }
                        resetTouchFlags();
                        break;
                    case 12:
                        // keep scrolling while an arrow key is held
                        if (downHeld) {
                            if (frameTime > nextRepeatTime) {
                                nextRepeatTime = frameTime + 100L;
                                if (GameScreens.menuOffset < -6) {
                                    GameScreens.menuOffset++;
                                }
                            }
                        } else if (upHeld && frameTime > nextRepeatTime) {
                            nextRepeatTime = frameTime + 100L;
                            if (GameScreens.menuOffset > 0) {
                                GameScreens.menuOffset--;
                            }
                        }
                        if (pointerSupported) {
                            if (isLeftSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\u0001');
                            } else {
                                boolean upArrowTapped = false;
                                if (pointerUp && isPointInRect(touchX, touchY, GameScreens.arrowX, GameScreens.arrowUpY - GameScreens.arrowHeight, GameScreens.arrowWidth, GameScreens.arrowHeight * 3)) {
                                    upArrowTapped = true;
                                }
                                if (upArrowTapped) {
                                    keyQueue.inject((byte) 0, '\u0005');
                                } else {
                                    boolean downArrowTapped = false;
                                    if (pointerUp && isPointInRect(touchX, touchY, GameScreens.arrowX, GameScreens.arrowDownY - GameScreens.arrowHeight, GameScreens.arrowWidth, GameScreens.arrowHeight * 3)) {
                                        downArrowTapped = true;
                                    }
                                    if (downArrowTapped) {
                                        keyQueue.inject((byte) 0, '\u0006');
                                    }
                                }
                            }
                        }
                        while (keyQueue.hasEvents()) {
                            lastKey = keyQueue.nextChar();
                            if (keyQueue.nextFlag() != 0) {
                                keyQueue.clear();
                                upHeld = false;
                                downHeld = false;
                                continue;
                            }
                            switch (lastKey) {
                                case '\u0001':
                                    setState(previousState, false);
                                    continue;
                                case '\u0005':
                                case '2':
                                    upHeld = true;
                                    if (pageIndex > 0) {
                                        pageIndex--;
                                    }
                                    continue;
                                case '\u0006':
                                case '8':
                                    downHeld = true;
                                    if (pageIndex < pageCount - 1) {
                                        pageIndex++;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        resetTouchFlags();
                        break;
                    case 20:
                        if (pointerSupported) {
                            if (isLeftSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\u0001');
                            }
                        }
                        while (keyQueue.hasEvents()) {
                            lastKey = keyQueue.nextChar();
                            if (keyQueue.nextFlag() != 0) {
                                keyQueue.clear();
                                upHeld = false;
                                downHeld = false;
                                continue;
                            }
                            switch (lastKey) {
                                case '\0': {
                                    // rank the player against the opponents and add up the points
                                    rankingTable[0][0] = 0;
                                    rankingTable[0][1] = raceScore;
                                    rankingTable[0][2] = 0;
                                    sortRows(rankingTable, 1, 0, rankingTable.length - 1, false);
                                    for (int i = 0; i < 10; i++) {
                                        for (int k = 0; k < 10; k++) {
                                            if (standings[i][0] == rankingTable[k][0]) {
                                                standings[i][1] += rankingTable[k][1];
                                                standings[i][2] += pointsTable[k];
                                            }
                                        }
                                    }
                                    sortRows(standings, 2, 0, standings.length - 1, true);
                                    if (gameMode == 1) {
                                        if (raceScore < bestTimes[trackIndex]) {
                                            bestTimes[trackIndex] = raceScore;
                                        }
                                        if (playerPlace < bestPlaces[trackIndex]) {
                                            bestPlaces[trackIndex] = (byte) playerPlace;
                                        }
                                        saveGame("4x4");
                                        setState((byte) 46, true);
                                        continue;
                                    }
                                    if (raceScore < bestTimes[trackIndex]) {
                                        bestTimes[trackIndex] = raceScore;
                                    }
                                    if (playerPlace < bestPlaces[trackIndex]) {
                                        bestPlaces[trackIndex] = (byte) playerPlace;
                                    }
                                    saveGame("4x4");
                                    setState((byte) 28, true);
                                    continue;
                                }
                                default:
                                    continue;
                            }
                        }
                        resetTouchFlags();
                        break;
                    case 27:
                        if (pointerSupported) {
                            if (isLeftSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\u0001');
                            }
                        }
                        while (keyQueue.hasEvents()) {
                            lastKey = keyQueue.nextChar();
                            if (keyQueue.nextFlag() != 0) {
                                keyQueue.clear();
                                upHeld = false;
                                downHeld = false;
                                continue;
                            }
                            switch (lastKey) {
                                case '\u0001':
                                    setState((byte) 29, true);
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        resetTouchFlags();
                        break;
                    case 29:
                        if (pointerSupported) {
                            if (isLeftSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\u0001');
                            }
                        }
                        while (keyQueue.hasEvents()) {
                            lastKey = keyQueue.nextChar();
                            if (keyQueue.nextFlag() != 0) {
                                keyQueue.clear();
                                upHeld = false;
                                downHeld = false;
                                continue;
                            }
                            switch (lastKey) {
                                case '\0':
                                    setState((byte) 8, true);
                                    continue;
                                case '\u0001':
                                    GameScreens.loadResource((byte) 5, (byte) 3);
                                    if (gameMode == 1) {
                                        setState((byte) 5, true);
                                        continue;
                                    }
                                    setState((byte) 16, true);
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        resetTouchFlags();
                        break;
                    case 42:
                        if (pointerSupported) {
                            if (isLeftSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\u0001');
                            }
                        }
                        while (keyQueue.hasEvents()) {
                            char keyCode = keyQueue.nextChar();
                            if (keyQueue.nextFlag() == 0) {
                                switch (keyCode) {
                                    case '\0':
                                        resetCareer();
                                        setState((byte) 17, false);
                                        continue;
                                    case '\u0001':
                                        setState((byte) 40, false);
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        }
                        resetTouchFlags();
                        break;
                    case 48:
                        if (pointerSupported) {
                            if (isLeftSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                keyQueue.inject((byte) 0, '\u0001');
                            }
                        }
                        while (keyQueue.hasEvents()) {
                            char keyCode = keyQueue.nextChar();
                            if (keyQueue.nextFlag() == 0) {
                                switch (keyCode) {
                                    case '\0':
                                        setState((byte) 5, false);
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        }
                        resetTouchFlags();
                        break;
                    default:
                        break;
                }
                repaint();
                serviceRepaints();
                // adapt the frame delay to keep a steady frame rate
                long ts = System.currentTimeMillis();
                if (ts - frameTime < frameDelay) {
                    Thread.sleep(frameDelay - (int) (ts - frameTime));
                    if (frameDelay > 45) {
                        frameDelay--;
                    }
                    continue;
                }
                Thread.sleep(5L);
                frameDelay++;
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
                running = false;
                midlet.running = false;
            }
        }
    }

    public static boolean isPointInRect(int px, int py, int rx, int ry, int rWidth, int rHeight) {
        return px >= rx && px <= rx + rWidth - 1 && py >= ry && py <= ry + rHeight - 1;
    }

    protected final void pointerPressed(int x, int y) {
        pointerDown = true;
        touchX = x;
        touchY = y;
    }

    protected final void pointerReleased(int x, int y) {
        pointerUp = true;
        touchX = x;
        touchY = y;
    }

    protected final void pointerDragged(int x, int y) {
        pointerMoved = true;
        touchX = x;
        touchY = y;
    }
}
