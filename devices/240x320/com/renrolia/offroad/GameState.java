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
import unnamed.GameUtils;
import unnamed.InputBuffer;
import unnamed.RecordStorage;

public final class GameState extends Canvas {

    public static boolean touchMode = false;
    private static byte[] menuOrder;
    private static int menuPointer;
    public static byte optionCount = 3;
    private static String[] localeStrings = {"en", "es", "pt", "ar", "bn"};
    private static String LANG_LOCALE;
    public static boolean languageUnset = false;
    private static int[] localizedFlags = {1, 1, 1, 0, 0};
    public static int languageFlagIndex = 1;
    private static int softkeyHeight = 32;
    private static boolean running;
    public static boolean showDebug = false;
    private static long scrollTimer = 0L;
    private static int strIndex;
    public static byte gameMode;
    private static boolean racing;
    private static boolean saveLoaded;
    private static boolean downHeld = false;
    private static boolean upHeld = false;
    public static long frameStart;
    private static short frameDelay;
    public static boolean newRecord;
    public static byte gameState = 0;
    private static byte targetState = 0;
    private static InputBuffer in;
    private static char lastKeyChar;
    public static RaceRenderer renderer;
    private static GameMIDlet midlet;
    private static long timer = 0L;
    public static String[] texts;
    public static byte lang = 0;
    public static boolean paused = false;
    public static boolean soundOn = false;
    private static boolean musicOn = true;
    private static Random random = null;
    private static byte[] trackSceneries = {0, 1, 2, 0, 1, 2};
    private static byte[] trackWeathers;
    public static final int[] surfaceMax;
    public static final int[] surfaceMin;
    public static short[][] ref;
    public static short[][] ref2;
    public static short[][] ref3;
    public static Car playerCar;
    public static int weather;
    public static int scenery;
    public static int selTrack;
    public static int savedTrack;
    public static int selCar;
    private static short raceCounter;
    public static int[] bestTimes;
    public static byte[] bestPlaces;
    private static byte[] trackFlags;
    private static int[] opponentBaseTimes;
    public static final int[] POINTS;
    private static int[] opponentTimes;
    public static int[][] raceResults;
    public static int[][] standings;
    private static byte difficulty;
    private static int tournamentWins;
    private static int tournamentWinsAlt;
    private static int arcadeWins;
    private static int arcadeWinsAlt;
    public static int lapCount;
    public static int segmentIndex;
    public static boolean isChampion;
    public static int finalPlace;
    public static int raceFrames;
    public static short raceTime;
    public static short countdownTime;
    public static long raceStart;
    private static int racerCount;
    private static int defaultLimit;
    public static int playerPlace;
    public static short loadStep;
    public static short loadStepCount;
    public static byte previousState;
    private static int touchX;
    private static int touchY;
    private static boolean isPressed;
    private static boolean released;
    private static boolean dragged;
    private static boolean menuTapped;
    public static int leftKeyX;
    public static int leftKeyY;
    private static int leftKeyWidth;
    public static int leftKeyHeight;
    private static int rightKeyX;
    public static int rightKeyY;
    private static int rightKeyWidth;
    public static int rightKeyHeight;
    private static boolean aboutInit;
    public static int selectorTop;
    public static int selectorBottom;
    public static int selectorLeft;
    public static int selectorRight;
    public static String[] textLines;
    public static int lineCount;
    public static int linesPerPage;
    public static int pageCount;
    public static int page;
    public static boolean toggleOption;

    static {
        String[] surfaceNames = {"ASPHALT", "DESERT", "DIRT", "SNOW"};
        trackWeathers = new byte[]{3, 0, 2, 3, 0, 2};
        String[] weatherNames = {"DAY", "NIGHT", "RAINY", "SNOWY"};
        surfaceMax = new int[]{512, 512, 512, 1024};
        surfaceMin = new int[]{256, 256, 256, 128};
        ref = null;
        ref2 = null;
        ref3 = null;
        int[] defaultTimes = {1800, 1800, 1800, 1800, 1800, 1800};
        opponentBaseTimes = new int[]{2200, 2200, 2200, 2200, 2200, 2200};
        POINTS = new int[]{10, 8, 6, 4, 2, 1, 0, 0, 0, 0};
        difficulty = 0;
        countdownTime = 4000;
        int[] emptyTimes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        racerCount = 10;
        int[] emptyPoints = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] bonusValues = {250, 500, 250, 50, 100, 150, 250, 50, 100, 150, 250, 100, 150, 250, 100, 150, 250, 50, 100, 150,
                250, 500, 100, 150, 100, 150, 50, 50, 100, 150};
        defaultLimit = 170;
        int[] colors = {9517321, 10306061, 9845005};
        new StringBuffer();
        toggleOption = false;
    }

    public GameState(GameMIDlet gameMidlet) {
        if (hasPointerEvents() && hasPointerMotionEvents()) {
            touchMode = true;
        } else {
            touchMode = false;
        }
        setFullScreenMode(true);
        System.currentTimeMillis();
        midlet = gameMidlet;
        renderer = new RaceRenderer(this);
        in = new InputBuffer();
        Display.getDisplay(midlet);
        soundOn = false;
        initArrays();
        if (GameUtils.rtlLanguage) {
            optionCount++;
        }
        if (GameUtils.bengaliSupported) {
            optionCount++;
        }
        menuOrder = new byte[optionCount];
        menuOrder[0] = 0;
        menuOrder[1] = 1;
        menuOrder[2] = 2;
        int current = 3;
        if (GameUtils.rtlLanguage) {
            menuOrder[3] = 3;
            current++;
        }
        if (GameUtils.bengaliSupported) {
            menuOrder[current] = 4;
        }
        GameUtils.init();
        RaceRenderer.CONFIGS = GameUtils.randomInt(2) * 175 / 100;
        aboutInit = false;
        frameStart = System.currentTimeMillis();
        setState((byte) 2, false);
        in.clear();
    }

    private static void initArrays() {
        bestTimes = new int[6];
        bestPlaces = new byte[6];
        trackFlags = new byte[6];
        for (int i = 0; i < 6; i++) {
            bestTimes[i] = 4800;
            bestPlaces[i] = 4;
            trackFlags[i] = 0;
        }
        random = new Random(System.currentTimeMillis());
        opponentTimes = new int[10];
        raceResults = new int[10][3];
        standings = new int[10][3];
        for (int i = 0; i < 10; i++) {
            opponentTimes[i] = 0;
            raceResults[i][0] = 0;
            raceResults[i][1] = 0;
            raceResults[i][2] = 0;
            standings[i][0] = i;
            standings[i][1] = 0;
            standings[i][2] = 0;
        }
    }

    public final void paint(Graphics g) {
        try {
            switch (gameState) {
                case 1:
                    RaceRenderer.renderLoadingScreen(g);
                    break;
                case 2:
                    RaceRenderer.renderSplashScreen(g);
                    break;
                case 3:
                    RaceRenderer.renderLogoImage(g);
                    RaceRenderer.renderSoundConfirmation(g);
                    break;
                case 4:
                    RaceRenderer.renderLoadingMessage(g);
                    break;
                case 5:
                case 13:
                case 14:
                case 26:
                case 31:
                case 33:
                    RaceRenderer.renderMenuOptions(g);
                    break;
                case 8:
                    RaceRenderer.renderDeathScene(g);
                    break;
                case 9:
                case 25:
                    RaceRenderer.renderWinScreen(g);
                    break;
                case 12:
                    RaceRenderer.renderIntro(g, RaceRenderer.screenTitle);
                    break;
                case 16:
                case 43:
                    RaceRenderer.renderTrackSelect(g);
                    break;
                case 17:
                    if (gameMode == 1) {
                        RaceRenderer.renderModeScreen(g, texts[6]);
                        break;
                    }
                    RaceRenderer.renderModeScreen(g, texts[44]);
                    break;
                case 18:
                case 19:
                    RaceRenderer.renderConfigMenu(g, RaceRenderer.screenTitle);
                    break;
                case 20:
                    RaceRenderer.renderVolumePrompt(g);
                    break;
                case 27:
                    RaceRenderer.renderIntro(g, RaceRenderer.screenTitle);
                    if (Car.health == 0) RaceRenderer.renderTracksMessage(g, 0x34);
                    else RaceRenderer.renderTracksMessage(g, 0x35);
                    break;
                case 28:
                    RaceRenderer.renderSplit(g);
                    break;
                case 29:
                    RaceRenderer.renderGameOverMessage(g, texts[69]);
                    break;
                case 30:
                    RaceRenderer.renderEndingScreen(g);
                    break;
                case 40:
                    RaceRenderer.renderMenuOptions(g);
                    break;
                case 42:
                    RaceRenderer.renderAbout(g);
                    break;
                case 46:
                    RaceRenderer.renderSplit2(g);
                    break;
                case 47:
                    RaceRenderer.renderResults2(g);
                    break;
                case 48:
                    RaceRenderer.renderHelp(g);
                    break;
                case 49:
                    RaceRenderer.renderResults3(g);
                    break;
                default:
                    break;
            }
        } catch (NullPointerException ex) {
            new StringBuffer().append("Game state: ").append(gameState).toString();
            ex.printStackTrace();
            running = false;
            midlet.running = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            running = false;
            midlet.running = false;
        }
    }

    private static void clearInputFlags() {
        isPressed = false;
        released = false;
        dragged = false;
        menuTapped = false;
    }

    public static int randomInt(int max) {
        int random1 = random.nextInt();
        if (random1 < 0) {
            random1 = -random1;
        }
        return (random1 % max);
    }

    public final void setState(byte newState, boolean delay) {
        previousState = gameState;
        in.clear();
        if (delay) {
            // Show the loading screen and unload the resources of the screen being left
            gameState = 1;
            targetState = newState;
            switch (previousState) {
                case 2:
                    RaceRenderer.unloadImage((byte) 19, (byte) 0);
                    System.gc();
                    break;
                case 4:
                    RaceRenderer.unloadImage((byte) 1, (byte) 1);
                    System.gc();
                    break;
                case 5:
                case 17:
                    RaceRenderer.unloadImage((byte) 16, (byte) 1);
                    RaceRenderer.unloadImage((byte) 18, (byte) 1);
                    RaceRenderer.unloadImage((byte) 17, (byte) 1);
                    RaceRenderer.unloadImage((byte) 45, (byte) 1);
                    for (int i = 0; i < 6; i++) {
                        RaceRenderer.unloadImage((byte) (i + 22), (byte) 1);
                    }
                    RaceRenderer.unloadImage((byte) 44, (byte) 1);
                    RaceRenderer.unloadImage((byte) 39, (byte) 1);
                    RaceRenderer.unloadImage((byte) 40, (byte) 1);
                    RaceRenderer.unloadImage((byte) 41, (byte) 1);
                    RaceRenderer.unloadImage((byte) 42, (byte) 1);
                    RaceRenderer.unloadImage((byte) 43, (byte) 1);
                    RaceRenderer.unloadImage((byte) 57, (byte) 1);
                    RaceRenderer.unloadImage((byte) 50, (byte) 1);
                    RaceRenderer.unloadImage((byte) 49, (byte) 1);
                    RaceRenderer.unloadImage((byte) 48, (byte) 1);
                    RaceRenderer.unloadImage((byte) 59, (byte) 1);
                    RaceRenderer.unloadImage((byte) 60, (byte) 1);
                    RaceRenderer.unloadImage((byte) 20, (byte) 1);
                    System.gc();
                    break;
                case 8:
                case 18:
                case 20:
                case 27:
                case 29:
                    RaceRenderer.unloadImage((byte) 0, (byte) 4);
                    RaceRenderer.unloadImage((byte) 1, (byte) 4);
                    RaceRenderer.unloadImage((byte) 2, (byte) 1);
                    RaceRenderer.unloadImage((byte) 0, (byte) 0);
                    RaceRenderer.unloadImage((byte) 1, (byte) 0);
                    RaceRenderer.unloadImage((byte) 2, (byte) 0);
                    RaceRenderer.unloadImage((byte) 8, (byte) 0);
                    RaceRenderer.unloadImage((byte) 21, (byte) 0);
                    RaceRenderer.unloadImage((byte) 3, (byte) 0);
                    RaceRenderer.unloadImage((byte) 46, (byte) 1);
                    RaceRenderer.unloadImage((byte) 10, (byte) 0);
                    RaceRenderer.unloadImage((byte) 18, (byte) 0);
                    RaceRenderer.unloadImage((byte) 20, (byte) 0);
                    RaceRenderer.unloadImage((byte) 51, (byte) 1);
                    RaceRenderer.unloadImage((byte) 52, (byte) 1);
                    RaceRenderer.unloadImage((byte) 53, (byte) 1);
                    RaceRenderer.unloadImage((byte) 54, (byte) 1);
                    RaceRenderer.unloadImage((byte) 55, (byte) 1);
                    RaceRenderer.unloadImage((byte) 56, (byte) 1);
                    RaceRenderer.unloadImage((byte) 58, (byte) 1);
                    RaceRenderer.scrollBuffer = null;
                    RaceRenderer.VIEW = 0;
                    RaceRenderer.HIDE = 0;
                    playerCar = null;
                    System.gc();
                    break;
                default:
                    break;
            }
            loadStep = 0;
            loadStepCount = getLoadSteps(targetState);
            return;
        }
        switch (newState) {
            case 2:
                timer = frameStart;
                RaceRenderer.loadImage((byte) 0, (byte) 1);
                loadGame("4x4");
                loadLanguageTexts();
                break;
            case 4:
                timer = frameStart;
                RaceRenderer.loadImage((byte) 1, (byte) 1);
                break;
            case 5:
                RaceRenderer.loadImage((byte) 0, (byte) 3);
                if (touchMode) {
                    centerMenu(RaceRenderer.menuTop, 0);
                    break;
                }
                centerMenu(RaceRenderer.menuTop);
                break;
            case 12:
            case 27: {
                RaceRenderer.scrollIndex = 0;
                String[] s = {RaceRenderer.statusMessage};
                RaceRenderer.downArrowY = 320 - RaceRenderer.images[40].getHeight() - 7;
                RaceRenderer.textTop = RaceRenderer.upArrowY + 7 + RaceRenderer.arrowHeight;
                RaceRenderer.textHeight = RaceRenderer.downArrowY - 7 - RaceRenderer.textTop;
                RaceRenderer.textWidth = 226;
                RaceRenderer.lineHeight = GameUtils.randomInt(3);
                lineCount = (textLines = GameUtils.wrapText(s, RaceRenderer.textWidth - 14, 3)).length;
                linesPerPage = RaceRenderer.textHeight / RaceRenderer.lineHeight;
                pageCount = lineCount / linesPerPage;
                if (lineCount % linesPerPage > 0) {
                    pageCount++;
                }
                page = 0;
                RaceRenderer.animCounter = 0;
                RaceRenderer.animFinished = false;
                break;
            }
            case 13:
                RaceRenderer.loadImage((byte) 1, (byte) 3);
                centerMenu(RaceRenderer.menuTop);
                break;
            case 14:
                RaceRenderer.loadImage((byte) 2, (byte) 3);
                centerMenu(RaceRenderer.menuTop);
                break;
            case 16:
                RaceRenderer.loadImage((byte) 5, (byte) 3);
                RaceRenderer.loadImage((byte) 48, (byte) 1);
                RaceRenderer.loadImage((byte) 49, (byte) 1);
                RaceRenderer.loadImage((byte) 50, (byte) 1);
                break;
            case 17:
                RaceRenderer.unloadImage((byte) 48, (byte) 1);
                RaceRenderer.unloadImage((byte) 49, (byte) 1);
                RaceRenderer.unloadImage((byte) 50, (byte) 1);
                RaceRenderer.loadImage((byte) 4, (byte) 3);
                break;
            case 18:
                RaceRenderer.loadImage((byte) 6, (byte) 3);
                centerMenu(RaceRenderer.CONFIGS);
                RaceRenderer.currentSelection = 0;
                RaceRenderer.screenTitle = texts[81];
                break;
            case 19:
                RaceRenderer.menuStart = 96;
                RaceRenderer.loadImage((byte) 2, (byte) 3);
                break;
            case 20:
                RaceRenderer.animCounter = 0;
                RaceRenderer.animFinished = false;
                gameState = 20;
                if (raceTime < bestTimes[selTrack]) {
                    bestTimes[selTrack] = raceTime;
                    newRecord = true;
                    break;
                }
                newRecord = false;
                break;
            case 26:
                RaceRenderer.loadImage((byte) 7, (byte) 3);
                centerMenu(RaceRenderer.menuTop);
                break;
            case 30: {
                RaceRenderer.loadImage((byte) 8, (byte) 3);
                RaceRenderer.menuTop = 7;
                RaceRenderer.loadImage((byte) 45, (byte) 1);
                RaceRenderer.menuTop += RaceRenderer.images[45].getHeight() + 7;
                if (touchMode) {
                    centerMenu(RaceRenderer.menuTop, 0);
                } else {
                    centerMenu(RaceRenderer.menuTop);
                }
                int top = RaceRenderer.menuTop;
                int bottom = softkeyHeight + 7;
                int rowsHeight = RaceRenderer.CONFIGS << 1;
                int space = 320 - top - bottom;
                RaceRenderer.menuStart = space / 2 - rowsHeight / 2 + top;
                // The language list skips Arabic when it is not supported
                if (lang == 4 && !GameUtils.rtlLanguage) {
                    RaceRenderer.choice = 3;
                    break;
                }
                RaceRenderer.choice = lang;
                break;
            }
            case 31:
                RaceRenderer.loadImage((byte) 9, (byte) 3);
                RaceRenderer.optionTop = RaceRenderer.menuTop;
                RaceRenderer.optionTitle = texts[7];
                centerMenu(RaceRenderer.optionTop + GameUtils.randomInt(0));
                break;
            case 33:
                RaceRenderer.loadImage((byte) 9, (byte) 3);
                RaceRenderer.optionTop = RaceRenderer.menuTop;
                RaceRenderer.optionTitle = texts[82];
                centerMenu(RaceRenderer.optionTop + GameUtils.randomInt(0));
                if (toggleOption) {
                    RaceRenderer.currentSelection = 0;
                    break;
                }
                RaceRenderer.currentSelection = 1;
                break;
            case 40:
                RaceRenderer.loadImage((byte) 20, (byte) 3);
                centerMenu(RaceRenderer.menuTop);
                break;
            case 43:
                RaceRenderer.loadImage((byte) 21, (byte) 3);
                RaceRenderer.choice = savedTrack;
                RaceRenderer.loadImage((byte) 48, (byte) 1);
                RaceRenderer.loadImage((byte) 49, (byte) 1);
                RaceRenderer.loadImage((byte) 50, (byte) 1);
                break;
            case 49:
                RaceRenderer.animCounter = 0;
                RaceRenderer.loadImage((byte) 47, (byte) 1);
                break;
            default:
                break;
        }
        gameState = newState;
    }

    private static void centerMenu(int top) {
        centerMenu(top, softkeyHeight + 7);
    }

    // Vertically centers the menu rows between the top and bottom margins
    private static void centerMenu(int top, int bottom) {
        int menuHeight = RaceRenderer.CONFIGS * RaceRenderer.HEADERS.length;
        int space = 320 - top - bottom;
        RaceRenderer.menuStart = space / 2 - menuHeight / 2 + top;
    }

    private static short getLoadSteps(int state) {
        int steps = 1;
        switch (state) {
            case 2:
                steps = 1;
                break;
            case 4:
                steps = 1;
                break;
            case 5:
                steps = 10;
                break;
            case 8:
                steps = 13;
                break;
            case 13:
            case 16:
            case 43:
                steps = 10;
                break;
            case 28:
                steps = 10;
                break;
            case 46:
                steps = 10;
                break;
            default:
                break;
        }
        return (short) steps;
    }

    private static void loadResourceStep(int state) {
        switch (state) {
            case 5:
                switch (loadStep) {
                    case 0:
                        RaceRenderer.loadImage((byte) 0, (byte) 3);
                        return;
                    case 1:
                        RaceRenderer.loadImage((byte) 3, (byte) 1);
                        return;
                    case 2:
                        RaceRenderer.loadImage((byte) 44, (byte) 1);
                        RaceRenderer.loadImage((byte) 39, (byte) 1);
                        RaceRenderer.loadImage((byte) 41, (byte) 1);
                        RaceRenderer.loadImage((byte) 40, (byte) 1);
                        RaceRenderer.loadImage((byte) 42, (byte) 1);
                        RaceRenderer.loadImage((byte) 43, (byte) 1);
                        RaceRenderer.loadImage((byte) 57, (byte) 1);
                        RaceRenderer.loadImage((byte) 59, (byte) 1);
                        RaceRenderer.loadImage((byte) 60, (byte) 1);
                        layoutLeftKey(RaceRenderer.images[41], 7);
                        layoutRightKey(RaceRenderer.images[40], 7);
                        softkeyHeight = leftKeyHeight;
                        return;
                    case 3:
                        RaceRenderer.loadImage((byte) 16, (byte) 1);
                        RaceRenderer.loadImage((byte) 18, (byte) 1);
                        RaceRenderer.loadImage((byte) 17, (byte) 1);
                        return;
                    case 4:
                        RaceRenderer.menuTop = 7;
                        RaceRenderer.loadImage((byte) 45, (byte) 1);
                        RaceRenderer.menuTop += RaceRenderer.images[45].getHeight() + 7;
                        if (touchMode) {
                            centerMenu(RaceRenderer.menuTop, 0);
                            return;
                        }
                        centerMenu(RaceRenderer.menuTop);
                        return;
                    case 7:
                        RaceRenderer.loadImage((byte) 22, (byte) 1);
                        return;
                    default:
                        return;
                }
            case 8:
                switch (loadStep) {
                    case 0:
                        RaceRenderer.loadImage((byte) 0, (byte) 4);
                        return;
                    case 1:
                        RaceRenderer.loadImage((byte) 1, (byte) 4);
                        return;
                    case 2:
                        RaceRenderer.loadImage((byte) 2, (byte) 1);
                        return;
                    case 3:
                        switch (selCar) {
                            case 0:
                                RaceRenderer.loadImage((byte) 0, (byte) 0);
                                return;
                            case 1:
                                RaceRenderer.loadImage((byte) 1, (byte) 0);
                                return;
                            case 2:
                                RaceRenderer.loadImage((byte) 2, (byte) 0);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 4:
                        RaceRenderer.loadImage((byte) 8, (byte) 0);
                        RaceRenderer.loadImage((byte) 21, (byte) 0);
                        return;
                    case 6:
                        RaceRenderer.loadImage((byte) 46, (byte) 1);
                        RaceRenderer.loadImage((byte) 58, (byte) 1);
                        return;
                    case 7:
                        RaceRenderer.loadImage((byte) 42, (byte) 1);
                        RaceRenderer.loadImage((byte) 43, (byte) 1);
                        RaceRenderer.loadImage((byte) 40, (byte) 1);
                        RaceRenderer.loadImage((byte) 41, (byte) 1);
                        System.gc();
                        return;
                    case 9:
                        RaceRenderer.loadImage((byte) 18, (byte) 0);
                        return;
                    case 10:
                        RaceRenderer.loadImage((byte) 20, (byte) 0);
                        return;
                    case 11:
                        if (touchMode) {
                            RaceRenderer.loadImage((byte) 51, (byte) 1);
                        }
                        RaceRenderer.loadImage((byte) 52, (byte) 1);
                        RaceRenderer.loadImage((byte) 53, (byte) 1);
                        RaceRenderer.loadImage((byte) 54, (byte) 1);
                        RaceRenderer.loadImage((byte) 55, (byte) 1);
                        RaceRenderer.loadImage((byte) 56, (byte) 1);
                        return;
                    case 12: {
                        // Race setup: opponents start with staggered times
                        if (gameMode == 1) {
                            selTrack = savedTrack;
                        }
                        for (int i = 1; i < 10; i++) {
                            opponentTimes[i] = opponentBaseTimes[selTrack] + i * 80;
                            raceResults[i][0] = i;
                            raceResults[i][1] = opponentTimes[i];
                            raceResults[i][2] = 0;
                        }
                        sortRows(raceResults, 1, 1, raceResults.length - 1, false);
                        raceFrames = 0;
                        raceTime = 0;
                        raceCounter = 0;
                        lapCount = 0;
                        segmentIndex = 0;
                        playerPlace = 10;
                        raceStart = frameStart;
                        RaceRenderer.initRaceView();
                        RaceRenderer.initRaceLayers();
                        RaceRenderer.initRaceSprites();
                        RaceRenderer.initRaceHud();
                        Car.countdown = 4;
                        racing = false;
                        RaceRenderer.prepareRace();
                        System.gc();
                        return;
                    }
                    default:
                        return;
                }
            case 13:
            case 16:
            case 43:
                if (loadStep < getLoadSteps(5)) {
                    loadResourceStep(5);
                    return;
                }
                RaceRenderer.loadImage((byte) 1, (byte) 3);
                return;
            case 20:
                RaceRenderer.loadImage((byte) 21, (byte) 1);
                return;
            case 28:
                if (loadStep < getLoadSteps(5)) {
                    loadResourceStep(5);
                    return;
                }
                break;
            case 46:
                if (loadStep < getLoadSteps(5)) {
                    loadResourceStep(5);
                    return;
                }
                break;
            default:
                break;
        }
    }

    private static void layoutLeftKey(Image image, int margin) {
        leftKeyWidth = image.getWidth();
        leftKeyHeight = image.getHeight();
        leftKeyX = 7;
        leftKeyY = 313 - leftKeyHeight;
    }

    private static void layoutRightKey(Image image, int margin) {
        rightKeyWidth = image.getWidth();
        rightKeyHeight = image.getHeight();
        rightKeyX = 233 - rightKeyWidth;
        rightKeyY = 313 - rightKeyHeight;
    }

    public static void chooseRank(int lap, int scale) {
        int[] thresholds = new int[raceResults.length];
        for (int i = 1; i < thresholds.length; i++) {
            thresholds[i] = raceResults[i][1] / (RaceRenderer.segments.length / 4 - 1) * scale;
        }
        int i = 1;
        boolean found = false;
        while (!found && i < thresholds.length) {
            if (lap < thresholds[i]) {
                found = true;
                continue;
            }
            i++;
        }
        playerPlace = i;
        Car.estTime = raceFrames - thresholds[1];
    }

    private static void saveGame(String filename) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            StringBuffer buffer = new StringBuffer();
            if (filename.startsWith("4x4")) {
                buffer.append(soundOn);
                buffer.append("#");
                buffer.append(musicOn);
                buffer.append("#");
                buffer.append(Integer.toString(lang));
                buffer.append("#");
                buffer.append(toggleOption);
                buffer.append("#");
                for (int i = 0; i < bestTimes.length; i++) {
                    buffer.append(bestTimes[i]);
                    buffer.append("#");
                }
                for (int i = 0; i < bestPlaces.length; i++) {
                    buffer.append(bestPlaces[i]);
                    buffer.append("#");
                }
                for (int i = 0; i < trackFlags.length; i++) {
                    buffer.append(trackFlags[i]);
                    buffer.append("#");
                }
                buffer.append(difficulty);
                buffer.append("#");
                buffer.append(savedTrack);
                buffer.append("#");
                for (int i = 0; i < 10; i++) {
                    buffer.append(standings[i][0]);
                    buffer.append("#");
                    buffer.append(standings[i][1]);
                    buffer.append("#");
                    buffer.append(standings[i][2]);
                    buffer.append("#");
                }
            }
            out.writeUTF(buffer.toString());
            RecordStorage.update(filename, baos);
            out.close();
            saveLoaded = true;
        } catch (IOException ioe) {
        }
    }

    private static void loadGame(String filename) {
        DataInputStream stream = RecordStorage.readFile(filename);
        if (stream == null) {
            // No saved data: pick the language from the device locale
            saveLoaded = false;
            String locale = System.getProperty("microedition.locale");
            if (locale != null) {
                int i = locale.indexOf('-');
                if (i == -1) {
                    i = locale.indexOf('_');
                }
                if (i != -1) {
                    // Language is the part before the separator
                    LANG_LOCALE = locale.substring(0, i);
                    String country = locale.substring(i + 1);
                    int separator = country.indexOf('-');
                    if (separator == -1) {
                        int underscore = country.indexOf('_');
                        if (underscore != -1) {
                            country.substring(0, underscore);
                        }
                    } else {
                        country.substring(0, separator);
                    }
                } else {
                    LANG_LOCALE = locale;
                }
            }
            int found = -1;
            if (LANG_LOCALE != null && !LANG_LOCALE.equals("")) {
                for (int i = 0; i < menuOrder.length; i++) {
                    if (LANG_LOCALE.equals(localeStrings[menuOrder[i]])) {
                        found = i;
                        lang = menuOrder[i];
                        languageUnset = false;
                        break;
                    }
                }
                if (found != -1) {
                    return;
                }
            }
            lang = 0;
            languageUnset = true;
            return;
        }
        saveLoaded = true;
        try {
            String bytesRead = stream.readUTF();
            stream.close();
            strIndex = 0;
            if (filename.startsWith("4x4")) {
                soundOn = nextToken(bytesRead).equals("true");
                musicOn = nextToken(bytesRead).equals("true");
                lang = (byte) Integer.parseInt(nextToken(bytesRead));
                GameUtils.setLanguageFont(languageFlagIndex = localizedFlags[lang]);
                toggleOption = nextToken(bytesRead).equals("true");
                for (int i = 0; i < bestTimes.length; i++) {
                    bestTimes[i] = Integer.parseInt(nextToken(bytesRead));
                }
                for (int i = 0; i < bestPlaces.length; i++) {
                    bestPlaces[i] = (byte) Integer.parseInt(nextToken(bytesRead));
                }
                for (int i = 0; i < trackFlags.length; i++) {
                    trackFlags[i] = (byte) Integer.parseInt(nextToken(bytesRead));
                }
                difficulty = (byte) Integer.parseInt(nextToken(bytesRead));
                savedTrack = Integer.parseInt(nextToken(bytesRead));
                for (int i = 0; i < 10; i++) {
                    standings[i][0] = Integer.parseInt(nextToken(bytesRead));
                    standings[i][1] = Integer.parseInt(nextToken(bytesRead));
                    standings[i][2] = Integer.parseInt(nextToken(bytesRead));
                }
            }
        } catch (IOException ioe) {
        }
    }

    public final void loadLevels() {
        DataInputStream dis = RaceRenderer.loader.getStream("4x4.bin");
        try {
            int count = dis.readUnsignedByte();
            RaceRenderer.parseX = new short[count][];
            RaceRenderer.auxW = new short[count];
            RaceRenderer.auxY = new short[count];
            RaceRenderer.parseY = new short[count];
            ref = new short[count][];
            ref2 = new short[count][];
            ref3 = new short[count][];
            for (int i = 0; i < count; i++) {
                readLevel(dis, i);
            }
            dis.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    private static boolean readLevel(DataInputStream input, int i) {
        try {
            if (input != null) {
                short layerWidth = (short) input.readByte();
                short layerHeight = (short) input.readByte();
                RaceRenderer.auxW[i] = layerWidth;
                RaceRenderer.auxY[i] = (short) (layerWidth * RaceRenderer.X);
                RaceRenderer.parseY[i] = (short) (layerHeight * RaceRenderer.X);
                RaceRenderer.parseX[i] = new short[layerWidth * layerHeight];
                for (int x = 0; x < RaceRenderer.parseX[i].length; x++) {
                    RaceRenderer.parseX[i][x] = (short) input.readByte();
                }
                byte bytesRead = input.readByte();
                ref[i] = new short[bytesRead << 1];
                for (int x = 0; x < bytesRead << 1; x += 2) {
                    ref[i][x] = input.readShort();
                    ref[i][x + 1] = input.readShort();
                }
                bytesRead = input.readByte();
                ref2[i] = new short[bytesRead << 1];
                for (int x = 0; x < bytesRead << 1; x += 2) {
                    ref2[i][x] = input.readShort();
                    ref2[i][x + 1] = input.readShort();
                }
                bytesRead = input.readByte();
                ref3[i] = new short[bytesRead << 1];
                for (int x = 0; x < bytesRead << 1; x += 2) {
                    ref3[i][x] = input.readShort();
                    ref3[i][x + 1] = input.readShort();
                }
            }
        } catch (IOException e) {
            System.err.println("I/O ERROR!! ERROR found while LOADING levels");
            e.printStackTrace();
        }
        return true;
    }

    public static boolean loadMap(String name) {
        if (loadMapLevel(name)) {
            if (RaceRenderer.Path == 1) {
                RaceRenderer.DIST = quickSortShorts(RaceRenderer.DIST, RaceRenderer.sortColumn, RaceRenderer.rowSize, 0, RaceRenderer.DIST.length - RaceRenderer.rowSize);
                RaceRenderer.parseIndex = quickSortShorts(RaceRenderer.parseIndex, RaceRenderer.sortColumn, RaceRenderer.rowSize, 0, RaceRenderer.parseIndex.length - RaceRenderer.rowSize);
            } else {
                RaceRenderer.DIST = quickSortShortsAlt(RaceRenderer.DIST, RaceRenderer.sortColumnAlt, RaceRenderer.rowSize, 0, RaceRenderer.DIST.length - RaceRenderer.rowSize);
                showStuff(RaceRenderer.parseIndex);
                showStuff(RaceRenderer.parseIndex = quickSortShortsAlt(RaceRenderer.parseIndex, RaceRenderer.sortColumnAlt, RaceRenderer.rowSize, 0, RaceRenderer.parseIndex.length - RaceRenderer.rowSize));
            }
        }
        return true;
    }

    private static boolean loadMapLevel(String name) {
        boolean result = true;
        try {
            DataInputStream dis = RaceRenderer.loader.getStream(name);
            RaceRenderer.Path = (short) dis.readByte();
            RaceRenderer.DIST = new short[dis.readShort() * 3];
            for (int i = 0; i < RaceRenderer.DIST.length; i += 3) {
                RaceRenderer.DIST[i] = (short) dis.readByte();
                RaceRenderer.DIST[i + 1] = (short) (dis.readShort() / 2);
                RaceRenderer.DIST[i + 2] = (short) (dis.readShort() / 2);
            }
            // Each block ends with a -1 marker, the file with -2
            if (dis.readByte() != -1) result = false;
            RaceRenderer.parseIndex = new short[dis.readShort() * 3];
            for (int i = 0; i < RaceRenderer.parseIndex.length; i += 3) {
                RaceRenderer.parseIndex[i] = (short) dis.readByte();
                RaceRenderer.parseIndex[i + 1] = (short) (dis.readShort() / 2);
                RaceRenderer.parseIndex[i + 2] = (short) (dis.readShort() / 2);
            }
            if (dis.readByte() != -1) result = false;
            RaceRenderer.segments = new short[dis.readShort() << 2];
            for (int i = 0; i < RaceRenderer.segments.length; i += 4) {
                RaceRenderer.segments[i] = (short) (dis.readShort() / 2);
                RaceRenderer.segments[i + 1] = (short) (dis.readShort() / 2);
                RaceRenderer.segments[i + 2] = (short) (dis.readShort() / 2);
                RaceRenderer.segments[i + 3] = (short) (dis.readShort() / 2);
            }
            if (dis.readByte() != -1) result = false;
            RaceRenderer.GAME_TIME = new short[dis.readShort() * 5];
            for (int i = 0; i < RaceRenderer.GAME_TIME.length; i += 5) {
                RaceRenderer.GAME_TIME[i] = (short) dis.readByte();
                RaceRenderer.GAME_TIME[i + 1] = (short) (dis.readShort() / 2);
                RaceRenderer.GAME_TIME[i + 2] = (short) (dis.readShort() / 2);
                RaceRenderer.GAME_TIME[i + 3] = (short) (dis.readShort() / 2);
                RaceRenderer.GAME_TIME[i + 4] = (short) (dis.readShort() / 2);
            }
            if (dis.readByte() != -1) result = false;
            if (dis.readByte() != -2) result = false;
            dis.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void loadLanguageTexts() {
        texts = null;
        System.gc();
        String f = new StringBuffer().append(localeStrings[lang]).append("_texts.dat").toString();
        texts = RecordStorage.loadResource(RaceRenderer.loader.getStream(f), 83);
        // Arabic texts are shaped here when the device can't do it natively
        if (GameUtils.rtlLanguage && !GameUtils.rtlNative && lang == 3) {
            for (int i = 0; i < texts.length; i++) {
                for (int j = 0; j < texts[i].length(); j++) {
                    if ((texts[i].charAt(j) >= '\u0600') && (texts[i].charAt(j) <= '\u06ff') || ((texts[i].charAt(j) >= '\u0750') && (texts[i].charAt(j) <= '\u077f'))) {
                        String string = ArabicShaper.shape(texts[i]);
                        texts[i] = string;
                        break;
                    }
                }
            }
        }
    }

    private static String nextToken(String s) {
        if (s == null) {
            return "0";
        }
        String text = "";
        while (s.charAt(strIndex) != '#') {
            text += s.charAt(strIndex++);
        }
        strIndex++;
        return text;
    }

    private static void showStuff(short[] x) {
        String text = "";
        for (int i = 0; i < x.length; i++) {
            text = new StringBuffer().append(text).append(x[i]).append(", ").toString();
        }
    }

    public static int findIndex(short table[], int col, int rowWidth, int value) {
        int lowerBound = 0;
        int upperBound = table.length / rowWidth - 1;

        while (lowerBound < upperBound) {
            int mid = (lowerBound + upperBound) / 2;
            short currentValue = table[mid * rowWidth + col];
            if (currentValue < value) {
                lowerBound = mid + 1;
            } else if (currentValue > value) {
                upperBound = mid - 1;
            } else if (currentValue == value) {
                lowerBound = upperBound = mid;
            }
        }

        int idx = table[lowerBound * rowWidth + col] > value ? lowerBound - 1 : lowerBound;
        if (idx < 0) idx = 0;

        return (idx * rowWidth);
    }

    // Quicksort of fixed-width rows, keyed by the value at offset col of each row
    private static short[] quickSortShorts(short[] array, int col, int rowWidth, int lowerBound, int upperBound) {
        if (lowerBound < upperBound) {
            int pivotLocation = ((((upperBound - lowerBound) / rowWidth) + 1) / 2) * rowWidth + lowerBound;
            short pivotValue = array[pivotLocation + col];

            boolean done = false;
            int i = lowerBound;
            int j = upperBound;
            while (!done) {
                while (i < upperBound && array[i + col] <= pivotValue) {
                    i += rowWidth;
                }
                while (j > lowerBound && array[j + col] >= pivotValue) {
                    j -= rowWidth;
                }
                if (i < j) {
                    swapShorts(array, rowWidth, i, j);
                } else done = true;
            }
            if (j < pivotLocation && array[j + col] > pivotValue)
                swapShorts(array, rowWidth, j, pivotLocation);
            else if (j > pivotLocation && array[j + col] < pivotValue)
                swapShorts(array, rowWidth, j, pivotLocation);

            array = quickSortShorts(array, col, rowWidth, lowerBound, j - rowWidth);
            array = quickSortShorts(array, col, rowWidth, j + rowWidth, upperBound);
            return array;
        }

        return array;
    }

    // Same row sort, partitioning with the pivot moved to the end
    private static short[] quickSortShortsAlt(short[] array, int col, int rowWidth, int lowerBound, int upperBound) {
        if (lowerBound < upperBound) {
            int mid = ((((upperBound - lowerBound) / rowWidth) + 1) / 2) * rowWidth + lowerBound;
            int highPtr = upperBound;
            int lowPtr = lowerBound;
            int unit = rowWidth;
            int length = col;
            short dist[] = array;

            short pivotValue = dist[mid + length];
            swapShorts(dist, unit, mid, highPtr);

            int idx = lowPtr;
            for (int i = lowPtr; i < highPtr; i += unit) {
                if (dist[i + length] <= pivotValue) {
                    swapShorts(dist, unit, i, idx);
                    idx += unit;
                }
            }

            swapShorts(dist, unit, idx, highPtr);
            mid = idx;
            quickSortShortsAlt(array, col, rowWidth, lowerBound, mid - rowWidth);
            quickSortShortsAlt(array, col, rowWidth, mid + rowWidth, upperBound);
            return array;
        }
        return array;
    }

    private static int[][] sortRows(int[][] grid, int col, int lowerBound, int upperBound, boolean desc) {
        if (lowerBound < upperBound) {
            int j;
            if (desc) {
                int pivotValue = grid[lowerBound][col];
                int i = lowerBound;
                j = upperBound;
                for (boolean done = false; !done;) {
                    while (i < upperBound && grid[i][col] >= pivotValue)
                        i++;
                    while (j > lowerBound && grid[j][col] < pivotValue)
                        j--;
                    if (i < j) {
                        for (int attrib = 0; attrib < grid[i].length; attrib++) {
                            grid[i][attrib] ^= grid[j][attrib];
                            grid[j][attrib] ^= grid[i][attrib];
                            grid[i][attrib] ^= grid[j][attrib];
                        }
                    } else done = true;

                }
                if (grid[j][col] > pivotValue) {
                    for (int attrib = 0; attrib < grid[i].length; attrib++) {
                        grid[lowerBound][attrib] ^= grid[j][attrib];
                        grid[j][attrib] ^= grid[lowerBound][attrib];
                        grid[lowerBound][attrib] ^= grid[j][attrib];
                    }
                }
            } else {
                int pivotValue = grid[lowerBound][col];
                int i = lowerBound;
                j = upperBound;
                for (boolean done = false; !done;) {
                    while (i < upperBound && grid[i][col] <= pivotValue)
                        i++;
                    while (j > lowerBound && grid[j][col] > pivotValue)
                        j--;
                    if (i < j) {
                        for (int attrib = 0; attrib < grid[i].length; attrib++) {
                            grid[i][attrib] ^= grid[j][attrib];
                            grid[j][attrib] ^= grid[i][attrib];
                            grid[i][attrib] ^= grid[j][attrib];
                        }
                    } else done = true;

                }
                if (grid[j][col] < pivotValue) {
                    for (int attrib = 0; attrib < grid[i].length; attrib++) {
                        grid[lowerBound][attrib] ^= grid[j][attrib];
                        grid[j][attrib] ^= grid[lowerBound][attrib];
                        grid[lowerBound][attrib] ^= grid[j][attrib];
                    }
                }
            }
            grid = sortRows(grid, col, lowerBound, j - 1, desc);
            grid = sortRows(grid, col, j + 1, upperBound, desc);
        }
        return grid;
    }

    private static void swapShorts(short[] g, int col, int i, int j) {
        short retval = 0;

        for (int m = 0; m < col; m++) {
            retval = g[i + m];
            g[i + m] = g[j + m];
            g[j + m] = retval;
        }
    }

    private static void syncOption() {
        if (RaceRenderer.currentSelection == 0) {
            toggleOption = true;
            return;
        }
        if (RaceRenderer.currentSelection == 1) {
            toggleOption = false;
        }
    }

    private void handleOptionsMenu() {
        if (RaceRenderer.currentSelection == 0) {
            setState((byte) 30, false);
        }
    }

    private void handleCareerMenu() {
        if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[12]) {
            if (savedTrack > 0) {
                setState((byte) 42, false);
                return;
            }
            RaceRenderer.currentSelection = 0;
            clearArrays();
            setState((byte) 26, false);
            return;
        }
        if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[11]) {
            selTrack = savedTrack;
            weather = trackWeathers[selTrack];
            scenery = trackSceneries[selTrack];
            setState((byte) 43, false);
        }
    }

    private void handlePauseMenu() {
        if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[52]) {
            gameState = 17;
            setState((byte) 8, true);
        } else if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[51]) {
            setState((byte) 8, false);
            playerCar.restart();
        } else if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[11]) {
            setState((byte) 8, false);
        } else if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[7]) {
            soundOn = !soundOn;
        } else if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[82]) {
        } else if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[53]) {
            RaceRenderer.currentSelection = 0;
            setState((byte) 5, true);
        }
    }

    private void handleDifficultyMenu() {
        difficulty = (byte) RaceRenderer.currentSelection;
        if (gameMode == 1) {
            setState((byte) 43, false);
            RaceRenderer.choice = 0;
            return;
        }
        setState((byte) 16, false);
        RaceRenderer.choice = selTrack;
    }

    private void handleModeMenu() {
        if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[6]) {
            RaceRenderer.currentSelection = 0;
            gameMode = 1;
            setState((byte) 40, false);
        } else if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[44]) {
            RaceRenderer.currentSelection = 0;
            gameMode = 0;
            setState((byte) 26, false);
        }
    }

    private static void menuUp() {
        if (RaceRenderer.currentSelection == 0)
            RaceRenderer.currentSelection = RaceRenderer.HEADERS.length - 1;
        else
            RaceRenderer.currentSelection--;
    }

    private static void menuDown() {
        if (RaceRenderer.currentSelection == RaceRenderer.HEADERS.length - 1)
            RaceRenderer.currentSelection = 0;
        else
            RaceRenderer.currentSelection++;
    }

    private void handleMainMenu() {
        if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[4]) {
            RaceRenderer.currentSelection = 0;
            setState((byte) 13, false);
            return;
        } else if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[9]) {
            RaceRenderer.screenTitle = texts[9];
            RaceRenderer.statusMessage = texts[35];
            setState((byte) 12, false);
            return;
        } else if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[8]) {
            RaceRenderer.screenTitle = texts[8];
            if (touchMode)
                RaceRenderer.statusMessage = texts[77];
            else
                RaceRenderer.statusMessage = texts[34];
            setState((byte) 12, false);
            return;
        } else if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[36]) {
            RaceRenderer.currentSelection = 0;
            setState((byte) 14, false);
            return;
        } else if (RaceRenderer.HEADERS[RaceRenderer.currentSelection] == texts[10]) {
            setState((byte) 9, false);
        }
    }

    private static void clearArrays() {
        savedTrack = 0;
        selTrack = 0;
        weather = trackWeathers[savedTrack];
        scenery = trackSceneries[savedTrack];
        for (int i = 0; i < 10; i++) {
            opponentTimes[i] = 0;
            raceResults[i][0] = 0;
            raceResults[i][1] = 0;
            raceResults[i][2] = 0;
            standings[i][0] = i;
            standings[i][1] = 0;
            standings[i][2] = 0;
        }
    }

    private static boolean isLeftSoftkeyTapped() {
        boolean selected = false;
        if (gameState != 5 && gameState != 14 && gameState != 13 && gameState != 40 && gameState != 26 && gameState != 18) {
            if (released && pointInRect(touchX, touchY, leftKeyX, leftKeyY, leftKeyWidth, leftKeyHeight)) {
                selected = true;
            }
            return selected;
        }
        return false;
    }

    private static boolean isRightSoftkeyTapped() {
        boolean selected = false;
        if (released && pointInRect(touchX, touchY, rightKeyX, rightKeyY, rightKeyWidth, rightKeyHeight)) {
            selected = true;
        }
        return selected;
    }

    public final void showNotify() {
        midlet.startApp();
    }

    public final void hideNotify() {
        midlet.pauseApp();
    }

    public final void keyPressed(int keyCode) {
        in.pressKey(keyCode);
    }

    public final void keyReleased(int key) {
        in.releaseKey(key);
    }

    // Key chars: '\0' left soft key, '\u0001' right soft key, '\u0002' fire,
    // '\u0003' left, '\u0004' right, '\u0005' up, '\u0006' down
    public final void gameLoop() {
        frameDelay = 45;
        running = true;
        while (running) {
            frameStart = System.currentTimeMillis();
            try {
                GameState self = this;
                if (touchMode) {
                    switch (gameState) {
                        case 5:
                        case 13:
                        case 14:
                        case 18:
                        case 26:
                        case 31:
                        case 33:
                        case 40: {
                            if (!isPressed && !dragged && !released) {
                                break;
                            }
                            int offset = touchY - RaceRenderer.menuStart;
                            int menuHeight = RaceRenderer.HEADERS.length * RaceRenderer.CONFIGS;
                            if (offset >= 0 && offset < menuHeight) {
                                RaceRenderer.currentSelection = offset / RaceRenderer.CONFIGS;
                                if (released) {
                                    menuTapped = true;
                                    in.push((byte) 0, '\uffff');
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
                            if (loadStep < loadStepCount) {
                                loadResourceStep(targetState);
                                loadStep++;
                                clearInputFlags();
                                break;
                            }
                            if (targetState == 16) {
                                // the track screen's one-row list and cups are set up only by setState
                                self.setState(targetState, false);
                            }
                            gameState = targetState;
                        }
                        clearInputFlags();
                        break;

                    case 2:
                        if (frameStart > timer + 3000L) {
                            RaceRenderer.unloadImage((byte) 0, (byte) 1);
                            self.setState((byte) 4, false);
                        }
                        in.clear();
                        clearInputFlags();
                        break;

                    case 3:
                        if (touchMode) {
                            if (isLeftSoftkeyTapped()) {
                                in.push((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                in.push((byte) 0, '\u0001');
                            }
                        }
                        while (in.hasNext()) {
                            char key = in.next();
                            if (in.nextKind() == 0) {
                                switch (key) {
                                    case '\0':
                                        soundOn = true;
                                        RaceRenderer.currentSelection = 0;
                                        self.setState((byte) 5, true);
                                        break;
                                    case '\u0001':
                                        soundOn = false;
                                        RaceRenderer.currentSelection = 0;
                                        self.setState((byte) 5, true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        in.clear();
                        clearInputFlags();
                        break;

                    case 4:
                        if (frameStart > timer + 3000L) {
                            RaceRenderer.unloadImage((byte) 1, (byte) 1);
                            RaceRenderer.loadImage((byte) 44, (byte) 1);
                            RaceRenderer.loadImage((byte) 39, (byte) 1);
                            RaceRenderer.loadImage((byte) 41, (byte) 1);
                            RaceRenderer.loadImage((byte) 57, (byte) 1);
                            RaceRenderer.loadImage((byte) 43, (byte) 1);
                            layoutLeftKey(RaceRenderer.images[41], 7);
                            layoutRightKey(RaceRenderer.images[41], 7);
                            softkeyHeight = leftKeyHeight;
                            RaceRenderer.loadImage((byte) 3, (byte) 1);
                            RaceRenderer.loadImage((byte) 45, (byte) 1);
                            if (!saveLoaded && languageUnset) {
                                self.setState((byte) 30, false);
                            } else {
                                self.setState((byte) 5, true);
                            }
                        }
                        in.clear();
                        clearInputFlags();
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
                    case 51:
                        if (touchMode && released) {
                            if (isLeftSoftkeyTapped()) {
                                in.push((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                in.push((byte) 0, '\u0001');
                            } else {
                                boolean fire = false;
                                if (released) {
                                    if (gameState != 16 && gameState != 17 && gameState != 30 && gameState != 43) {
                                        if (pointInRect(touchX, touchY, 168, 105, 72, 105)) {
                                            fire = true;
                                        }
                                    } else if (pointInRect(touchX, touchY, selectorLeft, selectorTop, selectorRight - selectorLeft, selectorBottom - selectorTop)) {
                                        fire = true;
                                    }
                                }
                                if (fire) {
                                    in.push((byte) 0, '\0');
                                } else {
                                    boolean left = false;
                                    if (released) {
                                        if (gameState != 16 && gameState != 17 && gameState != 30) {
                                            if (pointInRect(touchX, touchY, 0, 105, 72, 105)) {
                                                left = true;
                                            }
                                        } else if (pointInRect(touchX, touchY, 0, selectorTop, selectorLeft, selectorBottom - selectorTop)) {
                                            left = true;
                                        }
                                    }
                                    if (left) {
                                        in.push((byte) 0, '\u0003');
                                    } else {
                                        boolean right = false;
                                        if (released) {
                                            if (gameState != 16 && gameState != 17 && gameState != 30) {
                                                if (pointInRect(touchX, touchY, 168, 105, 72, 105)) {
                                                    right = true;
                                                }
                                            } else if (pointInRect(touchX, touchY, selectorRight, selectorTop, 240 - selectorRight, selectorBottom - selectorTop)) {
                                                right = true;
                                            }
                                        }
                                        if (right) {
                                            in.push((byte) 0, '\u0004');
                                        }
                                    }
                                }
                            }
                        }

                        while (in.hasNext()) {
                            lastKeyChar = in.next();
                            if (in.nextKind() != 0) {
                                in.clear();
                                continue;
                            }
                            switch (gameState) {
                                case 5:
                                    if (touchMode && menuTapped) {
                                        self.handleMainMenu();
                                    }
                                    switch (lastKeyChar) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            self.handleMainMenu();
                                            break;
                                        case '\u0005':
                                        case '2':
                                            menuUp();
                                            break;
                                        case '\u0006':
                                        case '8':
                                            menuDown();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 13:
                                    if (touchMode && menuTapped) {
                                        self.handleModeMenu();
                                    }
                                    switch (lastKeyChar) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            self.handleModeMenu();
                                            break;
                                        case '\u0001':
                                            RaceRenderer.currentSelection = 0;
                                            self.setState((byte) 5, false);
                                            break;
                                        case '\u0005':
                                        case '2':
                                            menuUp();
                                            break;
                                        case '\u0006':
                                        case '8':
                                            menuDown();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 14:
                                case 19:
                                    if (touchMode && menuTapped) {
                                        self.handleOptionsMenu();
                                    }
                                    switch (lastKeyChar) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            self.handleOptionsMenu();
                                            break;
                                        case '\u0001':
                                            saveGame("4x4");
                                            if (gameState == 14) {
                                                self.setState((byte) 5, false);
                                                RaceRenderer.currentSelection = 1;
                                            } else {
                                                self.setState((byte) 18, false);
                                                RaceRenderer.currentSelection = 2;
                                            }
                                            break;
                                        case '\u0005':
                                        case '2':
                                            menuUp();
                                            break;
                                        case '\u0006':
                                        case '8':
                                            menuDown();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 16:
                                case 17:
                                    switch (lastKeyChar) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            if (gameState == 16) {
                                                selTrack = RaceRenderer.choice;
                                                weather = trackWeathers[selTrack];
                                                scenery = trackSceneries[selTrack];
                                                RaceRenderer.choice = selCar;
                                                self.setState((byte) 17, false);
                                                break;
                                            }
                                            if (gameState == 17) {
                                                selCar = RaceRenderer.choice;
                                                self.setState((byte) 8, true);
                                            }
                                            break;
                                        case '\u0001':
                                            if (gameState == 17) {
                                                if (gameMode == 1) {
                                                    RaceRenderer.currentSelection = 0;
                                                    self.setState((byte) 43, false);
                                                    break;
                                                }
                                                RaceRenderer.currentSelection = 0;
                                                self.setState((byte) 16, false);
                                                RaceRenderer.choice = selTrack;
                                                break;
                                            }
                                            if (gameState == 16) {
                                                RaceRenderer.currentSelection = difficulty;
                                                self.setState((byte) 26, false);
                                            }
                                            break;
                                        case '\u0003':
                                        case '4':
                                            if (RaceRenderer.currentSelection == 0) {
                                                if (RaceRenderer.choice == 0) {
                                                    RaceRenderer.choice = RaceRenderer.choiceNames.length - 1;
                                                    break;
                                                }
                                                RaceRenderer.choice--;
                                                break;
                                            }
                                            if (RaceRenderer.currentSelection == 1) {
                                                if (RaceRenderer.subChoice == 0) {
                                                    RaceRenderer.subChoice = ((Object[]) null).length - 1;
                                                    break;
                                                }
                                                RaceRenderer.subChoice--;
                                                break;
                                            }
                                            if (RaceRenderer.currentSelection == 2) {
                                                if (RaceRenderer.detailChoice == 0) {
                                                    RaceRenderer.detailChoice = ((Object[]) null).length - 1;
                                                    break;
                                                }
                                                if (RaceRenderer.detailChoice == 3 && RaceRenderer.subChoice == 0) {
                                                    RaceRenderer.detailChoice -= 2;
                                                    break;
                                                }
                                                RaceRenderer.detailChoice--;
                                            }
                                            break;
                                        case '\u0004':
                                        case '6':
                                            if (RaceRenderer.currentSelection == 0) {
                                                if (RaceRenderer.choice == RaceRenderer.choiceNames.length - 1) {
                                                    RaceRenderer.choice = 0;
                                                    break;
                                                }
                                                RaceRenderer.choice++;
                                                break;
                                            }
                                            if (RaceRenderer.currentSelection == 1) {
                                                if (RaceRenderer.subChoice == ((Object[]) null).length - 1) {
                                                    RaceRenderer.subChoice = 0;
                                                    break;
                                                }
                                                RaceRenderer.subChoice++;
                                                break;
                                            }
                                            if (RaceRenderer.currentSelection == 2) {
                                                if (RaceRenderer.detailChoice == ((Object[]) null).length - 1) {
                                                    RaceRenderer.detailChoice = 0;
                                                    break;
                                                }
                                                if (RaceRenderer.detailChoice == 2 && (RaceRenderer.subChoice == 2 || RaceRenderer.subChoice == 1)) {
                                                    RaceRenderer.detailChoice = 0;
                                                    break;
                                                }
                                                RaceRenderer.detailChoice++;
                                            }
                                            break;
                                        case '\u0005':
                                        case '2':
                                            menuUp();
                                            break;
                                        case '\u0006':
                                        case '8':
                                            menuDown();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 18:
                                    if (touchMode && menuTapped) {
                                        self.handlePauseMenu();
                                    }
                                    switch (lastKeyChar) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            self.handlePauseMenu();
                                            break;
                                        case '\u0001':
                                            self.setState((byte) 8, false);
                                            break;
                                        case '\u0005':
                                        case '2':
                                            menuUp();
                                            break;
                                        case '\u0006':
                                        case '8':
                                            menuDown();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 26:
                                    if (touchMode && menuTapped) {
                                        self.handleDifficultyMenu();
                                    }
                                    switch (lastKeyChar) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            self.handleDifficultyMenu();
                                            break;
                                        case '\u0001':
                                            self.setState((byte) 13, false);
                                            break;
                                        case '\u0005':
                                        case '2':
                                            menuUp();
                                            break;
                                        case '\u0006':
                                        case '8':
                                            menuDown();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 28:
                                    switch (lastKeyChar) {
                                        case '\0':
                                            self.setState((byte) 16, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 30: {
                                    // Language selection
                                    boolean actionPerformed = false;
                                    switch (lastKeyChar) {
                                        case '\0':
                                            if (previousState == 4) {
                                                saveGame("4x4");
                                                self.setState((byte) 5, true);
                                            }
                                            break;
                                        case '\u0001':
                                            if (!languageUnset) {
                                                self.setState((byte) 14, false);
                                                RaceRenderer.currentSelection = 0;
                                            }
                                            break;
                                        case '\u0003':
                                        case '4':
                                            if (RaceRenderer.currentSelection == 0) {
                                                if (RaceRenderer.choice == 0) {
                                                    RaceRenderer.choice = RaceRenderer.choiceNames.length - 1;
                                                } else {
                                                    RaceRenderer.choice--;
                                                }
                                            }
                                            actionPerformed = true;
                                            break;
                                        case '\u0004':
                                        case '6':
                                            if (RaceRenderer.currentSelection == 0) {
                                                if (RaceRenderer.choice == RaceRenderer.choiceNames.length - 1) {
                                                    RaceRenderer.choice = 0;
                                                } else {
                                                    RaceRenderer.choice++;
                                                }
                                            }
                                            actionPerformed = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (actionPerformed) {
                                        menuPointer = RaceRenderer.choice;
                                        lang = menuOrder[menuPointer];
                                        loadLanguageTexts();
                                        GameUtils.setLanguageFont(languageFlagIndex = localizedFlags[lang]);
                                    }
                                    break;
                                }

                                case 31:
                                    switch (lastKeyChar) {
                                        case '\u0001':
                                            self.setState((byte) 14, false);
                                            RaceRenderer.currentSelection = 0;
                                            break;
                                        case '\u0005':
                                        case '2':
                                            menuUp();
                                            break;
                                        case '\u0006':
                                        case '8':
                                            menuDown();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 33:
                                    if (touchMode && menuTapped) {
                                        syncOption();
                                    }
                                    switch (lastKeyChar) {
                                        case '\u0001':
                                            self.setState((byte) 14, false);
                                            RaceRenderer.currentSelection = 2;
                                            break;
                                        case '\u0005':
                                        case '2':
                                            menuUp();
                                            syncOption();
                                            break;
                                        case '\u0006':
                                        case '8':
                                            menuDown();
                                            syncOption();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 40:
                                    if (touchMode && menuTapped) {
                                        self.handleCareerMenu();
                                    }
                                    switch (lastKeyChar) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            self.handleCareerMenu();
                                            break;
                                        case '\u0001':
                                            RaceRenderer.currentSelection = 0;
                                            self.setState((byte) 13, false);
                                            break;
                                        case '\u0005':
                                        case '2':
                                            menuUp();
                                            break;
                                        case '\u0006':
                                        case '8':
                                            menuDown();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 43:
                                    switch (lastKeyChar) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            self.setState((byte) 17, false);
                                            break;
                                        case '\u0001':
                                            saveGame("4x4");
                                            self.setState((byte) 5, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 46:
                                    switch (lastKeyChar) {
                                        case '\0':
                                            self.setState((byte) 47, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 47:
                                    switch (lastKeyChar) {
                                        case '\0':
                                            if (savedTrack == 5) {
                                                if (finalPlace == 1) {
                                                    isChampion = true;
                                                } else {
                                                    isChampion = false;
                                                }
                                                self.setState((byte) 49, false);
                                                break;
                                            }
                                            savedTrack = ++selTrack;
                                            saveGame("4x4");
                                            weather = trackWeathers[savedTrack];
                                            scenery = trackSceneries[savedTrack];
                                            self.setState((byte) 43, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 49:
                                    switch (lastKeyChar) {
                                        case '\0':
                                            self.setState((byte) 5, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                        clearInputFlags();
                        break;

                    case 8:
                        if (!racing) {
                            long milli = raceStart + countdownTime - 500L;
                            if (frameStart > milli) {
                                racing = true;
                                Car.selectedMaterial = 1;
                                Car.acceleration = false;
                                RaceRenderer.showBrake = false;
                            } else if (touchMode && frameStart > RaceRenderer.blinkTime) {
                                RaceRenderer.showBrake = !RaceRenderer.showBrake;
                                RaceRenderer.blinkTime += 100L;
                            }
                        }

                        if (racing) {
                            if (touchMode) {
                                if (isPressed) {
                                    if (pointInRect(touchX, touchY, RaceRenderer.brakeX, RaceRenderer.brakeY, RaceRenderer.images[51].getWidth(), RaceRenderer.images[51].getHeight())) {
                                        if (touchMode)
                                            RaceRenderer.showBrake = true;
                                        Car.disableAcceleration();
                                    } else if (pointInRect(touchX, touchY, RaceRenderer.pauseButtonX, RaceRenderer.pauseButtonY, RaceRenderer.images[42].getWidth(), RaceRenderer.images[42].getHeight())) {
                                        in.push((byte) 0, '\u0001');
                                    } else if (touchX < 120) {
                                        Car.turnLeft();
                                    } else {
                                        Car.turnRight();
                                    }
                                }
                                if (released) {
                                    Car.resetSteering();
                                    Car.enableAcceleration();
                                    if (touchMode) RaceRenderer.showBrake = false;
                                }
                            }

                            while (in.hasNext()) {
                                char key = in.next();
                                if (in.nextKind() != 0) {
                                    // Key released
                                    if (key != '4' && key != '6' && key != '\u0003' && key != '\u0004') {
                                        if (key == '8' || key == '\u0006') {
                                            Car.enableAcceleration();
                                        }
                                        continue;
                                    }
                                    Car.resetSteering();
                                    continue;
                                }
                                switch (key) {
                                    case '\u0001':
                                        RaceRenderer.screenTitle = "MENU";
                                        self.setState((byte) 18, false);
                                        break;
                                    case '\u0003':
                                    case '4':
                                        Car.turnLeft();
                                        break;
                                    case '\u0004':
                                    case '6':
                                        Car.turnRight();
                                        break;
                                    case '\u0006':
                                    case '8':
                                        Car.disableAcceleration();
                                        break;
                                    case '*':
                                        showDebug = !showDebug;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            clearInputFlags();
                        }

                        if (gameState != 1) {
                            RaceRenderer.compute();
                            if (weather == 2 || weather == 3)
                                RaceRenderer.insertResource();
                            playerCar.update();
                            if (Car.finished) {
                                if (playerPlace == 1) {
                                    if (difficulty == 0) {
                                        if (gameMode == 1) {
                                            tournamentWins++;
                                        } else {
                                            arcadeWins++;
                                        }
                                    } else if (gameMode == 1) {
                                        tournamentWinsAlt++;
                                    } else {
                                        arcadeWinsAlt++;
                                    }
                                }
                                self.setState((byte) 20, false);
                            }
                            if (racing) {
                                if (raceFrames > 0) {
                                    raceTime++;
                                }
                                if (++raceFrames != 0 && raceFrames <= -200) {
                                    RaceRenderer.screenTitle = texts[17];
                                    RaceRenderer.statusMessage = texts[16];
                                    self.setState((byte) 27, false);
                                }
                                Car.activeEvent(1);
                                if (Car.health <= 0) {
                                    RaceRenderer.screenTitle = texts[17];
                                    RaceRenderer.statusMessage = texts[57];
                                    self.setState((byte) 27, false);
                                }
                                if (Car.lock) {
                                    RaceRenderer.screenTitle = texts[17];
                                    RaceRenderer.statusMessage = texts[58];
                                    self.setState((byte) 27, false);
                                }
                            }
                        }
                        break;

                    case 9:
                    case 25:
                        if (touchMode) {
                            if (isLeftSoftkeyTapped()) {
                                in.push((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                in.push((byte) 0, '\u0001');
                            }
                        }
                        while (in.hasNext()) {
                            char key = in.next();
                            if (in.nextKind() == 0) {
                                switch (key) {
                                    case '\0':
                                        if (gameState == 9) {
                                            running = false;
                                            midlet.running = false;
                                        } else if (gameState == 25) {
                                            saveGame("4x4");
                                            self.setState((byte) 5, false);
                                        }
                                        break;
                                    case '\u0001':
                                        if (gameState == 9) {
                                            self.setState((byte) 5, false);
                                        } else if (gameState == 25) {
                                            self.setState((byte) 5, false);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        clearInputFlags();
                        break;

                    case 12:
                        if (downHeld) {
                            if (frameStart > scrollTimer) {
                                scrollTimer = frameStart + 100L;
                                if (RaceRenderer.scrollIndex < -6)
                                    RaceRenderer.scrollIndex++;
                            }
                        } else if (upHeld && frameStart > scrollTimer) {
                            scrollTimer = frameStart + 100L;
                            if (RaceRenderer.scrollIndex > 0)
                                RaceRenderer.scrollIndex--;
                        }
                        if (touchMode) {
                            if (isLeftSoftkeyTapped()) {
                                in.push((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                in.push((byte) 0, '\u0001');
                            } else {
                                boolean up = false;
                                if (released && pointInRect(touchX, touchY, RaceRenderer.arrowX, RaceRenderer.upArrowY - RaceRenderer.arrowHeight, RaceRenderer.arrowWidth, RaceRenderer.arrowHeight * 3)) {
                                    up = true;
                                }
                                if (up) {
                                    in.push((byte) 0, '\u0005');
                                } else {
                                    boolean down = false;
                                    if (released && pointInRect(touchX, touchY, RaceRenderer.arrowX, RaceRenderer.downArrowY - RaceRenderer.arrowHeight, RaceRenderer.arrowWidth, RaceRenderer.arrowHeight * 3)) {
                                        down = true;
                                    }
                                    if (down) {
                                        in.push((byte) 0, '\u0006');
                                    }
                                }
                            }
                        }
                        while (in.hasNext()) {
                            lastKeyChar = in.next();
                            if (in.nextKind() != 0) {
                                in.clear();
                                upHeld = false;
                                downHeld = false;
                                continue;
                            }
                            switch (lastKeyChar) {
                                case '\u0001':
                                    self.setState(previousState, false);
                                    break;
                                case '\u0005':
                                case '2':
                                    upHeld = true;
                                    if (page > 0) page--;
                                    break;
                                case '\u0006':
                                case '8':
                                    downHeld = true;
                                    if (page < pageCount - 1) page++;
                                    break;
                                default:
                                    break;
                            }
                        }
                        clearInputFlags();
                        break;

                    case 20:
                        if (touchMode) {
                            if (isLeftSoftkeyTapped()) {
                                in.push((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                in.push((byte) 0, '\u0001');
                            }
                        }
                        while (in.hasNext()) {
                            lastKeyChar = in.next();
                            if (in.nextKind() != 0) {
                                in.clear();
                                upHeld = false;
                                downHeld = false;
                                continue;
                            }
                            switch (lastKeyChar) {
                                case '\0': {
                                    // Add the player's time, rank the race and update the standings
                                    raceResults[0][0] = 0;
                                    raceResults[0][1] = raceTime;
                                    raceResults[0][2] = 0;
                                    sortRows(raceResults, 1, 0, raceResults.length - 1, false);
                                    for (int i = 0; i < 10; i++) {
                                        for (int j = 0; j < 10; j++) {
                                            if (standings[i][0] == raceResults[j][0]) {
                                                standings[i][1] += raceResults[j][1];
                                                standings[i][2] += POINTS[j];
                                            }
                                        }
                                    }
                                    sortRows(standings, 2, 0, standings.length - 1, true);
                                    if (gameMode == 1) {
                                        if (raceTime < bestTimes[selTrack]) {
                                            bestTimes[selTrack] = raceTime;
                                        }
                                        if (playerPlace < bestPlaces[selTrack]) {
                                            bestPlaces[selTrack] = (byte) playerPlace;
                                        }
                                        saveGame("4x4");
                                        self.setState((byte) 46, true);
                                        break;
                                    }
                                    if (raceTime < bestTimes[selTrack]) {
                                        bestTimes[selTrack] = raceTime;
                                    }
                                    if (playerPlace < bestPlaces[selTrack]) {
                                        bestPlaces[selTrack] = (byte) playerPlace;
                                    }
                                    saveGame("4x4");
                                    self.setState((byte) 28, true);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        clearInputFlags();
                        break;

                    case 27:
                        if (touchMode) {
                            if (isLeftSoftkeyTapped()) {
                                in.push((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                in.push((byte) 0, '\u0001');
                            }
                        }
                        while (in.hasNext()) {
                            lastKeyChar = in.next();
                            if (in.nextKind() != 0) {
                                in.clear();
                                upHeld = false;
                                downHeld = false;
                                continue;
                            }
                            switch (lastKeyChar) {
                                case '\u0001':
                                    self.setState((byte) 29, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        clearInputFlags();
                        break;

                    case 29:
                        if (touchMode) {
                            if (isLeftSoftkeyTapped()) {
                                in.push((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                in.push((byte) 0, '\u0001');
                            }
                        }
                        while (in.hasNext()) {
                            lastKeyChar = in.next();
                            if (in.nextKind() != 0) {
                                in.clear();
                                upHeld = false;
                                downHeld = false;
                                continue;
                            }
                            switch (lastKeyChar) {
                                case '\0':
                                    self.setState((byte) 8, true);
                                    break;
                                case '\u0001':
                                    RaceRenderer.loadImage((byte) 5, (byte) 3);
                                    if (gameMode == 1) {
                                        self.setState((byte) 5, true);
                                    } else {
                                        self.setState((byte) 16, true);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        clearInputFlags();
                        break;

                    case 42:
                        if (touchMode) {
                            if (isLeftSoftkeyTapped()) {
                                in.push((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                in.push((byte) 0, '\u0001');
                            }
                        }
                        while (in.hasNext()) {
                            char key = in.next();
                            if (in.nextKind() == 0) {
                                switch (key) {
                                    case '\0':
                                        clearArrays();
                                        self.setState((byte) 17, false);
                                        break;
                                    case '\u0001':
                                        self.setState((byte) 40, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        clearInputFlags();
                        break;

                    case 48:
                        if (touchMode) {
                            if (isLeftSoftkeyTapped()) {
                                in.push((byte) 0, '\0');
                            } else if (isRightSoftkeyTapped()) {
                                in.push((byte) 0, '\u0001');
                            }
                        }
                        while (in.hasNext()) {
                            char key = in.next();
                            if (in.nextKind() == 0) {
                                switch (key) {
                                    case '\0':
                                        self.setState((byte) 5, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        clearInputFlags();
                        break;

                    default:
                        break;
                }

                repaint();
                serviceRepaints();
                long ticksEnd = System.currentTimeMillis();
                // Adapt the frame delay to the time the frame took
                if (ticksEnd - frameStart < frameDelay) {
                    Thread.sleep(frameDelay - (int) (ticksEnd - frameStart));
                    if (frameDelay > 45) {
                        frameDelay--;
                    }
                    continue;
                }
                Thread.sleep(5L);
                frameDelay++;
            } catch (Exception ex) {
                ex.getMessage();
                ex.printStackTrace();
                running = false;
                midlet.running = false;
            }
        }
    }

    public static boolean pointInRect(int x, int y, int rectX, int rectY, int areaWidth, int areaHeight) {
        boolean inside;
        if (x >= rectX && x <= rectX + areaWidth - 1 && y >= rectY && y <= rectY + areaHeight - 1) {
            inside = true;
        } else {
            inside = false;
        }
        return inside;
    }

    protected final void pointerPressed(int x, int y) {
        isPressed = true;
        touchX = x;
        touchY = y;
    }

    protected final void pointerReleased(int x, int y) {
        released = true;
        touchX = x;
        touchY = y;
    }

    protected final void pointerDragged(int x, int y) {
        dragged = true;
        touchX = x;
        touchY = y;
    }
}
