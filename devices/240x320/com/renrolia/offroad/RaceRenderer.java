package com.renrolia.offroad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AudioManager;
import unnamed.GameScreens;
import unnamed.MainCanvas;
import unnamed.Trig;

public final class RaceRenderer {

  // ------------------------------------------------------------------
  //  References to other core objects
  // ------------------------------------------------------------------
  /** Reference to the main game object. */
  private static GameState game;

  // ------------------------------------------------------------------
  //  Globals
  // ------------------------------------------------------------------
  /** Vehicle speed gauge width. */
  private static int speedoWidth = 0;
  /** Vehicle speed gauge height. */
  private static int speedoHeight = 0;

  /** Container for all loaded sprites. */
  public static MainCanvas sprites[] = new MainCanvas[22];
  /** Container for all PNG images. */
  public static Image images[] = new Image[61];

  /** Text height of active font. */
  public static int lineHeight;

  public static int hudOffset;

  public static String statusText;

  public static String screenTitle;

  /** Items of the current menu. */
  public static String[] menuItems;

  /**
   * Selected option in menu, where 0 is the topmost slot, 1 is the 2nd slot,
   * etc.
   */
  public static int selectedIndex;

  // ========================================================
  //  MENU ITEM SELECTORS
  // ========================================================
  /** Menu selection item list. */
  public static String[] subItems;

  /** Selected entry of the option selector. */
  public static int slotA;
  /** Active index in selection slot 2. See {@link #slotA}. */
  public static int slotB;
  /** Active index in selection slot 3. See {@link #slotA}. */
  public static int slotC;

  /** Additional {@link #subItems}. */
  private static String[] extraSubItems;

  private static int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
  private static int anchorTopRight = Graphics.TOP | Graphics.RIGHT;
  private static int anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
  private static int anchorCenter = Graphics.HCENTER | Graphics.VCENTER;

  /** Progress bar height. */
  private static short barHeight = 6;

  public static GameScreens loader = null;

  // =======================
  //  TILE HANDLING SYSTEM
  // =======================

  /** Graphics of the tilemap buffer. */
  private static Graphics bufferGraphics;
  /** Graphics of the copy of the tilemap buffer. */
  private static Graphics mapGraphics;

  /** HUD margin. */
  private static int margin = 4;
  /** Horizontal inset of the fuel fill image. */
  private static int fuelInsetX = 2;
  /** Vertical inset of the fuel fill image. */
  private static int fuelInsetY = 2;
  private static int fuelIconInsetX = 3;
  private static int fuelIconInsetY = 3;

  /** Side length for the tile used for building the level scroll mode. */
  public static short tileSize = 32;

  /** Filler block type (number) used in case of empty space between objects. */
  private static short defaultTile = 39;

  /** Horizontal range in pixels for proximity searches in the tilemap. */
  public static short searchRangeX = (short) (tileSize << 3);
  /** Vertical range in pixels for proximity searches in the tilemap. */
  public static short searchRangeY = (short) (tileSize * 10);
  /** Number of tiles per row in the tileset image. */
  private static short tilesPerRow = 8;
  /** Offset of the X coordinate within an object record. */
  public static short xIndexOffset = 1;
  /** Offset of the Y coordinate within an object record. */
  public static short yIndexOffset = 2;
  public static short stateFlag = 0;
  /** Consecutive object position indexes used for building mapObjects array. */
  public static short stride = 3;
  /** Margin in pixels around the screen within which objects are drawn. */
  public static short cullMargin = (short) (tileSize * 5);

  /** First object type drawn from the common objects sprite. */
  private static short firstCommonObject = 27;
  public static short cameraMode = 0;
  /** 0: Vertical scroll; 1: Horizontal scroll. */
  public static short scrollAxis = 0;

  /** Currently active track data. */
  public static short[] trackData = null;
  /** Drawable objects of the current level. */
  public static short mapObjects[] = null;
  /** Track line segments, four values each. */
  public static short wallSegments[] = null;
  /** Track line segments, five values each. */
  public static short checkpointSegments[] = null;
  /**
   * Object array index of the first item that should be drawn within the
   * current screen.
   */
  public static int firstObjectIndex;
  /**
   * Object array index of the last item that should be drawn within the current
   * screen.
   */
  public static int lastObjectIndex;

  /** Container for the level tile number assigned to each track element. */
  public static short tileMap[][] = null;
  /** Width in tiles of each track element. */
  public static short tileOffsetX[] = null;
  /** Width in pixels of each track element. */
  public static short tileWidths[] = null;
  /** Height in pixels of each track element. */
  public static short tileHeights[] = null;

  /** Main view mode camera X location regarding the scene. */
  public static short cameraX;
  /** Main view mode camera Y location regarding the scene. */
  public static short cameraY;
  /** Fine scroll X offset. Equivalent to: cameraX % tileSize. */
  public static short offsetX;
  /** Fine scroll Y offset. Equivalent to: cameraY % tileSize. */
  public static short offsetY;

  public static short gaugeX;
  public static short gaugeSize;

  // ========================================
  //  Track/level map auxiliar variables
  // ========================================
  /** Number of horizontal tiles that fit within the screen width. */
  private static int tilesAcross;
  /** Number of vertical tiles that fit within the screen height. */
  private static int tilesDown;
  /** Main tilemap drawing buffer. */
  private static Image mapBuffer;
  /** Copy of the tilemap buffer used while scrolling. */
  public static Image scrollBuffer;
  /** Width of the tilemap buffer. */
  private static short bufferWidth;
  /** Height of the tilemap buffer. */
  public static short bufferHeight;
  /** Total number of tiles that will be drawn. */
  private static short tileCountTotal;
  /** Map X coordinate of the buffer's top left tile. */
  public static short mapOriginX;
  /** Map Y coordinate of the buffer's top left tile. */
  public static short mapOriginY;

  // ---- SMOKE PARTICLES ----
  private static int[] smokeX; // X positions of smoke particles
  private static int[] smokeY; // Y positions of smoke particles
  private static int[] smokeAlpha; // grey level of each particle
  private static int smokeAngle; // angle in Trig units

  // ================================
  //  Control panel animation effect
  // ================================
  private static int[] fuelGaugeRect;
  /** Car fuel percent. */
  public static int fuelPercent;

  private static int[] speedPoints;
  private static int speedPointCount;

  private static int graphX;
  private static int graphY;
  private static int graphWidth;
  private static int graphHeight;
  private static int clipX;
  private static int clipY;
  private static int clipWidth = 10;
  private static int clipHeight = 10;
  private static int hudRight;
  public static int itemSlotA;
  public static int itemSlotB;
  public static int itemSlotC;

  private static int speedoX;
  private static int speedoY;
  public static int brakeX;
  public static int brakeY;
  public static int pauseButtonX;
  public static int pauseButtonY;
  private static int textRightX;
  public static boolean showBrake;
  public static long blinkTime;
  public static short startAngles[] = { 90, 0, 0, 90, 0, 90 };

  private static int rowOrderA[] = { 2, 3, 1 };
  private static int rowOrderB[] = { 2, 1, 3 };
  private static int rowOrderC[] = { 2, 1, 3 };

  public static int menuTopY = 128;
  public static int menuBottomY = 128;
  public static int menuLeftX = 0;
  /** Active list status line text. */
  public static String subtitle;

  private static int gearSpeeds[] = { 140, 160, 120 };
  public static int pageIndex;
  private static boolean blinkVisible = true;

  // ===========================================================
  //  List options & layout
  // ===========================================================
  public static int listY;
  public static int listSpacing;
  public static int listWidth;
  public static int detailX;

  public static int arrowX;
  public static int arrowY;
  public static int arrowWidth;
  public static int arrowHeight;
  public static int arrowDownY;

  // ================
  //  Blinking stuff
  // ================
  public static int blinkCounter = 0;
  public static boolean blinkOn = false;

  // ======================================================================== //
  //    CONSTRUCTOR
  // ======================================================================== //
  public RaceRenderer(GameState gameState) {
    game = gameState;
    loader = new GameScreens();
    // Gauge metrics taken from the smaller screen side
    short screenMin = (short) Math.min(240, 320);
    gaugeX = (short) (screenMin * 40 / 100);
    gaugeSize = (short) (screenMin / 32);
    cullMargin = 120;
  }

  // ======================================================================== //
  //  RESOURCE LOADING & UNLOADING METHODS
  // ======================================================================== //
  /**
   * Loads a resource. Sprites and images that are already loaded are kept.
   * 
   * @param res
   *            , byte Number assigned to the resource.
   * @param type
   *            , byte Kind of resource:
   *            <ul>
   *            <li>0: Animated sprite.
   *            <li>1: PNG image.
   *            <li>3: Menu strings.
   *            <li>4: Level data.
   *            </ul>
   */
  public static void loadResource(byte res, byte type) {

    // Unknown numbers in any type group do nothing. The -1 case is reached only after an
    // already-loaded check rewrote res. Sprite and image numbers must fit sprites (22) and images
    // (61).
    switch (type) {
    case 0: // ---- Animated resource ----
      // Already loaded: switch to the ignore case
      if (sprites[res] != null) {
        res = -1;
      }
      switch (res) {
      case -1: // Ignore
        break;
      case 0:
        // Sprite car
        sprites[res] = new MainCanvas("carRed.kma", "carRed.png");
        Car.carColor = 0;
        break;
      case 1:
        sprites[res] = new MainCanvas("carRed.kma", "carYellow.png");
        Car.carColor = 1;
        break;
      case 2:
        sprites[res] = new MainCanvas("carRed.kma", "carBlue.png");
        Car.carColor = 2;
        break;
      case 3:
        sprites[res] = new MainCanvas("sombra.kma", "sombra.png");
        break;
      case 8: // Objetos Comunes
        sprites[res] = new MainCanvas("obj_comunes.kma", "obj_comunes.png");
        break;
      case 9:
        sprites[res] = new MainCanvas(loader.loadBytes("publico.lqa"));
        break;
      case 10: // Efectos
        sprites[res] = new MainCanvas("efectos.kma", "efectos.png");
        break;
      case 11: // Arrows
        sprites[res] = new MainCanvas(loader.loadBytes("arrows.lqa"));
        break;
      case 18: // Countdown
        sprites[res] = new MainCanvas("321go.kma", "321go.png");
        break;
      case 20: // Sprite HUD
        sprites[res] = new MainCanvas("carDamage.kma", "carDamage.png");
        break;
      // The terrain sprite and tileset depend on GameState.scenery at load time. With any
      // trackType other than 0 to 2 they stay null, and drawing them later fails.
      case 21: // Objects of the current terrain
        if (GameState.scenery == 0) {
          sprites[res] = new MainCanvas("obj_nieve.kma", "obj_nieve.png");
        } else if (GameState.scenery == 1) {
          sprites[res] = new MainCanvas("obj_desierto.kma", "obj_desierto.png");
        } else if (GameState.scenery == 2) {
          sprites[res] = new MainCanvas("obj_bosque.kma", "obj_bosque.png");
        }
        break;
      default:
        break;
      }
      break;
    case 1: // ---- PNG IMAGE ----
      // Already loaded: switch to the ignore case
      if (images[res] != null) {
        res = -1;
      }
      switch (res) {
      case -1: // Ignore
        break;
      case 0: // Splash
        images[res] = GameScreens.loadImage("splash.png");
        break;
      case 1: // Cover
        images[res] = GameScreens.loadImage("cover.png");
        break;
      case 2: // Track tileset
        if (GameState.scenery == 0) {
          images[res] = GameScreens.loadImage("mockup0.png");
        } else if (GameState.scenery == 1) {
          images[res] = GameScreens.loadImage("mockup1.png");
        } else if (GameState.scenery == 2) {
          images[res] = GameScreens.loadImage("mockup2.png");
        }
        break;
      case 3: // Background
        images[res] = GameScreens.loadImage("menu_bg.png");
        break;
      case 16:
        images[res] = GameScreens.loadImage("selectCarRed.png");
        break;
      case 17:
        images[res] = GameScreens.loadImage("selectCarYellow.png");
        break;
      case 18:
        images[res] = GameScreens.loadImage("selectCarBlue.png");
        break;
      case 19: // Night
        // The night overlay is the loaded image with each pixel's alpha lowered by darkenImage.
        images[res] = darkenImage(GameScreens.loadImage("night.png"), -50);
        break;
      case 20: // Background Game
        images[res] = Image.createImage(240, 320);
        images[res].getGraphics();
        break;
      case 21: // Flag final
        images[res] = GameScreens.loadImage("flag_final.png");
        break;
      // Loads six consecutive entries, 22 to 27, but only entry 22 is checked for being loaded
      // already.
      case 22: // Tracks
        for (int i = 0; i < 6; i++) { // Tracks
          images[res + i] = GameScreens.loadImage("circuito" + i + ".png");
        }
        break;
      case 39:
        images[res] = GameScreens.loadImage("iconSelection.png");
        break;
      case 40: // Icon back
        images[res] = GameScreens.loadImage("iconBack.png");
        break;
      case 41: // Icon select
        images[res] = GameScreens.loadImage("iconSelect.png");
        break;
      case 42: // Icon pause
        images[res] = GameScreens.loadImage("iconPause.png");
        break;
      case 43: // Icon next
        images[res] = GameScreens.loadImage("iconNext.png");
        break;
      case 44: // Button menu
        images[res] = GameScreens.loadImage("menuButton.png");
        break;
      case 45: // Tittle
        images[res] = GameScreens.loadImage("tittle.png");
        break;
      case 46: // Speedometer
        images[res] = GameScreens.loadImage("speedometer.png");
        speedoWidth = images[res].getWidth();
        speedoHeight = images[res].getHeight();
        break;
      case 47: // Cup champion
        images[res] = GameScreens.loadImage("cupChampionship.png");
        break;
      case 48: // Cup gold
        images[res] = GameScreens.loadImage("cupGold.png");
        break;
      case 49: // Cup silver
        images[res] = GameScreens.loadImage("cupSilver.png");
        break;
      case 50: // Cup bronze
        images[res] = GameScreens.loadImage("cupBronze.png");
        break;
      case 51: // Brake
        images[res] = GameScreens.loadImage("brake.png");
        break;
      case 52: // Fuel gauge
        images[res] = GameScreens.loadImage("fuel_empty.png");
        break;
      case 53: // Car broken
        images[res] = GameScreens.loadImage("carBroken.png");
        break;
      case 54: // Fuel gauge
        images[res] = GameScreens.loadImage("fuel_inside.png");
        break;
      case 55: // Fuel gauge
        images[res] = GameScreens.loadImage("fuel_outside.png");
        break;
      case 56: // Fuel gauge
        images[res] = GameScreens.loadImage("fuel_lines.png");
        break;
      case 57: // Icon left
        images[res] = GameScreens.loadImage("iconLeft.png");
        break;
      case 58: // Wrong way
        images[res] = GameScreens.loadImage("wrong_way.png");
        break;
      // The arrow position is derived from lineHeight, so the font must be set before this load.
      case 59: // Arrow up
        images[res] = GameScreens.loadImage("arrowUp.png");
        arrowWidth = images[res].getWidth();
        arrowHeight = images[res].getHeight();
        arrowX = (240 - arrowWidth) / 2;
        arrowY = lineHeight + 7;
        break;
      case 60: // Arrow down
        images[res] = GameScreens.loadImage("arrowDown.png");
        break;
      default:
        break;
      }
      break;
    case 3: // ---- Menu strings ----
      switch (res) {
      case -1: // Ignore
        break;
      case 0:
        menuItems = new String[5];
        menuItems[0] = GameState.texts[4];
        menuItems[1] = GameState.texts[36];
        menuItems[2] = GameState.texts[8];
        menuItems[3] = GameState.texts[9];
        menuItems[4] = GameState.texts[10];
        break;
      case 1:
        menuItems = new String[2];
        menuItems[0] = GameState.texts[6];
        menuItems[1] = GameState.texts[44];
        break;
      case 2:
        pageIndex = 0;
        menuItems = new String[1];
        menuItems[0] = GameState.texts[60];
        subItems = new String[3];
        subItems[0] = GameState.texts[61];
        subItems[1] = GameState.texts[62];
        subItems[2] = GameState.texts[63];
        break;
      case 4:
        selectedIndex = 0;
        slotA = 0;
        menuItems = new String[1];
        menuItems[0] = GameState.texts[40];
        subItems = new String[3];
        subItems[0] = GameState.texts[41];
        subItems[1] = GameState.texts[42];
        subItems[2] = GameState.texts[43];
        break;
      case 5:
        selectedIndex = 0;
        slotA = 0;
        slotB = 0;
        slotC = 0;
        menuItems = new String[1];
        menuItems[0] = GameState.texts[44];
        subItems = new String[6];
        for (int i = 0; i < subItems.length; i++) {
          subItems[i] = GameState.texts[i + 18];
        }
        break;
      case 6:
        selectedIndex = 0;
        menuItems = new String[3];
        menuItems[0] = GameState.texts[11];
        menuItems[1] = GameState.texts[52];
        menuItems[2] = GameState.texts[53];
        break;
      case 7:
        menuItems = new String[2];
        menuItems[0] = GameState.texts[55];
        menuItems[1] = GameState.texts[56];
        break;
      case 8:
        selectedIndex = 0;
        slotA = 0;
        menuItems = new String[1];
        // subItems is sized by GameState.itemCount. It must be at least 3 plus one entry for each
        // of AudioManager.optionA and optionB that is set, or the writes overflow.
        menuItems[0] = GameState.texts[60];
        subItems = new String[GameState.itemCount];
        subItems[0] = GameState.texts[61];
        subItems[1] = GameState.texts[62];
        subItems[2] = GameState.texts[63];
        int pos = 3;
        if (AudioManager.optionA) {
          subItems[pos] = GameState.texts[79];
          pos++;
        }
        if (AudioManager.optionB) {
          subItems[pos] = GameState.texts[80];
          pos++;
        }
        break;
      case 9: // Sound on/off
        menuItems = new String[2];
        menuItems[0] = GameState.texts[38];
        menuItems[1] = GameState.texts[39];
        if (GameState.soundOn) {
          selectedIndex = 0;
        } else {
          selectedIndex = 1;
        }
        break;
      case 20:
        if (GameState.variant == 0) {
          menuItems = new String[1];
          menuItems[0] = GameState.texts[12];
        } else {
          menuItems = new String[2];
          menuItems[0] = GameState.texts[12];
          menuItems[1] = GameState.texts[11];
        }
        break;
      case 21:
        selectedIndex = 0;
        slotA = 1;
        slotB = 2;
        slotC = 3;
        menuItems = new String[1];
        menuItems[0] = GameState.texts[44];
        // Fills entries from texts 18 to 32. The extra list reuses texts 18 to 23.
        subItems = new String[15];
        for (int i = 0; i < subItems.length; i++) {
          subItems[i] = GameState.texts[i + 18];
        }
        extraSubItems = new String[6];
        for (int i = 0; i < 6; i++) {
          extraSubItems[i] = GameState.texts[i + 18];
        }
        break;
      default:
        break;
      }
      break;
    case 4: // ---- Level data ----
      switch (res) {
      case -1: // Ignore
        break;
      case 0: // Track data
        GameState.loadLevel("mapa" + GameState.levelIndex + ".lev");
        if (GameState.weather == 2 || GameState.weather == 3)
          initSmoke();
        break;
      case 1: // Layout/Map data
        // Notify the game that a new level has been loaded.
        game.onLoaded();
        break;
      default:
        ;
      }
      break;
    default: // ---- Unknown resource type ----
    }
    return;
  }

  /**
   * Places 20 particles at random screen positions. Weather 2 (rain) gives grey levels from 80 to
   * 234; weather 3 (snow) gives white. Math.abs suggests randomInt may return negative values.
   */
  private static void initSmoke() {
    // initialize arrays
    smokeX = new int[20];
    smokeY = new int[20];
    smokeAlpha = new int[20];
    for (int i = 0; i < 20; i++) {
      smokeX[i] = Math.abs(GameState.randomInt(240));
      smokeY[i] = Math.abs(GameState.randomInt(320));

      if (GameState.weather == 2) {
        smokeAlpha[i] = Math.abs(GameState.randomInt(155)) + 80; // random grey level
      } else {
        if (GameState.weather == 3) {
          smokeAlpha[i] = 255;
        }

      }
    }
    smokeAngle = 250;
  }

  public static void updateSmoke() {
    int dx = 0;
    int dy = 0;
    if (GameState.weather == 2) {
      // Trig values are scaled by 1024, so >> 10 turns them into whole pixel steps of up to 10 px
      // (rain) or 5 px (snow).
      dx = (Trig.cos(smokeAngle) * 10) >> 10;
      dy = (Trig.sin(smokeAngle) * 10) >> 10;
    } else {
      if (GameState.weather == 3) {
        dx = (Trig.cos(smokeAngle) * 5) >> 10;
        dy = (Trig.sin(smokeAngle) * 5) >> 10;
      }
    }
    for (int i = 0; i < 20; i++) {

      smokeX[i] += dx;
      smokeY[i] -= dy; // up

      // Respawn particles that left the screen
      if (smokeX[i] <= 0 - 10 || smokeY[i] >= 320) {
        smokeX[i] = Math.abs(GameState.randomInt(360));
        smokeY[i] = -10;
      }
    }

  }

  /**
   * Frees the memory previously associated with a loaded resource.
   * 
   * @param res
   *            , byte Number assigned to the resource.
   * @param type
   *            , byte Kind of resource to free:
   *            <ul>
   *            <li>0: Animated sprite.
   *            <li>1: PNG image.
   *            <li>3: Menu strings (nothing to free).
   *            <li>4: Level data.
   *            </ul>
   */
  public static void unloadResource(byte res, byte type) {
    switch (type) {
    case 0:
      sprites[res] = null;
      break;
    case 1:
      images[res] = null;
      break;
    case 3:
      break;
    case 4:
      switch (res) {
      case 0: // Track data
        // Unloading track data clears the segment arrays. initSpeedGraph, createPlayerCar,
        // getTrackMinY and the debug drawing all read wallSegments, so they must not run
        // afterwards.
        trackData = null;
        mapObjects = null;
        wallSegments = null;
        checkpointSegments = null;
        break;
      case 1: // Layout/Map data
        tileMap = null;
        tileOffsetX = null;
        tileWidths = null;
        tileHeights = null;
        GameState.smokeX = null;
        GameState.tileCount = null;
        GameState.subtitle = null;
        break;
      default:
      }
      break;
    default:
    }
    return;
  }

  /**
   * Draws the race: tilemap, map objects, player car, weather effects and the
   * HUD.
   * 
   * @param g
   *            Graphics context used for drawing.
   */
  public static void drawScene(Graphics g) {
    int width = 0, index = 0;
    boolean drawn;

    setFullClip(g);

    // Clear the entire screen.
    g.setColor(0x000000);
    g.fillRect(0, 0, 240, 320);

    // Draw the tilemap buffer at the fine scroll offset.
    g.setClip(0, 0, 240, 320);
    g.drawImage(RaceRenderer.mapBuffer, -RaceRenderer.offsetX, -RaceRenderer.offsetY, anchorTopLeft);

    // Draw the map objects.
    drawn = false;
    // When scrollAxis is 1, objects are split around the car's map row, Car.posY >> 10, so objects
    // above it go under the car and those at or below it go over. Car.posY is kept with 10
    // fractional bits.
    if (scrollAxis == 1) {
      // Horizontal scroll mode: objects behind the car.
      index = firstObjectIndex;
      while (index <= lastObjectIndex) {
        width = mapObjects[index + yIndexOffset];
        // Here width holds the object's map Y, not a width.
        if ((width > cameraY - cullMargin) && (width < Car.posY >> 10))
          drawObject(g, mapObjects[index], mapObjects[index + xIndexOffset] - cameraX,
              mapObjects[index + yIndexOffset] - cameraY);
        index += stride;
      }

      // Draw the player car.
      GameState.playerCar.draw(g);
      drawn = true;

      // Objects in front of the car.
      index = firstObjectIndex;
      while (index <= lastObjectIndex) {
        width = mapObjects[index + yIndexOffset];
        if ((width >= Car.posY >> 10) && (width < cameraY + 320 + cullMargin))
          drawObject(g, mapObjects[index], mapObjects[index + xIndexOffset] - cameraX,
              mapObjects[index + yIndexOffset] - cameraY);
        index += stride;
      }
    } else {
      // Vertical scroll mode.
      // Large objects are painted first, so regular objects and the
      // player car can be drawn on top of them.
      index = firstObjectIndex;
      while (index <= lastObjectIndex) {
        width = mapObjects[index + xIndexOffset];
        int type = mapObjects[index];
        if (width > cameraX - cullMargin && width < cameraX + 240 + cullMargin) {
          if (type == 15 || type == 17 || type == 18 || type == 20) {
            drawObject(g, mapObjects[index], mapObjects[index + xIndexOffset] - cameraX,
                mapObjects[index + yIndexOffset] - cameraY);
          }
        }
        index += stride;
      }

      // Draw foreground objects and the player car in their position.
      index = firstObjectIndex;
      while (index <= lastObjectIndex) {
        width = mapObjects[index + xIndexOffset];
        int type = mapObjects[index];
        if (width > cameraX - cullMargin && width < cameraX + 240 + cullMargin) {
          if (type != 15 && type != 17 && type != 18 && type != 20) { // Exclude background drawn earlier (15, 17, 18, 20 type objects)
          	
            // Draw the player car before the first object below it.
            if (((Car.posY) >> 10) < mapObjects[index + yIndexOffset]) {
              if (!drawn) {
                GameState.playerCar.draw(g);
                drawn = true;
              }
            }
            drawObject(g, mapObjects[index], mapObjects[index + xIndexOffset] - cameraX,
                mapObjects[index + yIndexOffset] - cameraY);
          }
        }
        index += stride;
      }
    }

    // Draw the car if no object was below it
    if (!drawn) {
      GameState.playerCar.draw(g);
      drawn = true;
    }

    // Debug: show the segments of type four.
    if (GameState.showDebug) {
      Graphics gDebug = g;
      setFullClip(g);
      gDebug.setColor(0xffffff);
      for (int i = 0; i < wallSegments.length; i += 4) {
        // Debug segment coordinates are shifted one tile further than the objects, by cameraX +
        // tileSize.
        gDebug.drawLine(wallSegments[i] - (cameraX + tileSize), wallSegments[i + 1]
            - (cameraY + tileSize), wallSegments[i + 2] - (cameraX + tileSize),
            wallSegments[i + 3] - (cameraY + tileSize));
      }
    }

    // Debug: show the segments of type five.
    if (GameState.showDebug) {
      Graphics gDebug = g;
      setFullClip(g);
      gDebug.setColor(0xffff00);
      // checkpointSegments records are five values long, and the first value is not a coordinate,
      // so drawing uses offsets 1 to 4.
      for (int i = 0; i < checkpointSegments.length; i += 5) {
        gDebug.drawLine(checkpointSegments[i + 1] - (cameraX + tileSize), checkpointSegments[i + 2]
            - (cameraY + tileSize), checkpointSegments[i + 3] - (cameraX + tileSize),
            checkpointSegments[i + 4] - (cameraY + tileSize));
      }
    }

    if (GameState.weather == 2 || GameState.weather == 3) {
      // Draw smoke
      Graphics gSmoke = g;

      // The streak direction comes from Trig values scaled by 1024. The X term is negated here,
      // while updateSmoke moves particles by +cos, so streaks point opposite to the X motion.
      int dx = (-(Trig.cos(smokeAngle) * 10)) >> 10; // X offset
      int dy = (Trig.sin(smokeAngle) * 10) >> 10; // Y offset

      gSmoke.setClip(0, 0, 240, 320);
      for (int i = 0; i < 20; i++) {

        // Particle grey level
        int col = smokeAlpha[i];
        gSmoke.setColor(col, col, col);
        if (GameState.weather == 2) {
          gSmoke.drawLine(smokeX[i], smokeY[i], smokeX[i] + dx, smokeY[i] + dy);
        } else {
          if (GameState.weather == 3) {
            gSmoke.fillArc(smokeX[i], smokeY[i], 4, 4, 0, 360);
          }
        }
      }
    }

    // ========================================
    //  CONTROL PANEL & STATISTICS
    // ----------------------------------------
    if (GameState.screen != 20) {
      g.setClip(0, 0, 240, 320);
      g.drawImage(images[46], speedoX, speedoY, Graphics.BOTTOM | Graphics.HCENTER);
      int centerSpeed = speedoX + speedoWidth / 2;
      // Shown speed is Car.speed scaled so the gear's maximum reads gearSpeeds[gear]. In gear 0,
      // half of max speed shows 70. The car's maxSpeeds entry must not be 0.
      AudioManager.drawText(g, 1, "" + (gearSpeeds[GameState.gearIndex] * Car.speed) / Car.maxSpeeds[GameState.gearIndex], centerSpeed,
          speedoY - speedoHeight, anchorTopLeft, -1);
      // Draw indicator
      int x0 = speedoX;
      int y0 = speedoY - 3; // center point (bottom center of speedometer)
      int radius = 26; // needle length
      // Start angle 180 and sweep range 170 degrees
      int startAngle = 180;
      int range = 170;
      // Match angle to speed
      int angle = Car.speed > 0 ? startAngle - (range * Car.speed / Car.maxSpeeds[GameState.gearIndex]) : startAngle;
      // Convert to screen coordinates
      int xEnd = x0 + (radius * Trig.cos(angle) >> 10);
      // Screen Y grows downward, so sine is negated to put the needle above the pivot.
      int yEnd = y0 + (radius * -Trig.sin(angle) >> 10);
      // Optimize drawing region
      g.setClip(x0 - radius, y0 - radius, radius * 2, radius + 2);
      // Red with white highlights for contrast
      g.setColor(0xffffff);
      g.drawLine(x0 - 1, y0, xEnd - 1, yEnd);
      g.setColor(0xffffff);
      g.drawLine(x0 + 1, y0, xEnd + 1, yEnd);
      g.setColor(0xff0000);
      g.drawLine(x0, y0, xEnd, yEnd);
    }
    // ========================================
    //  TIME COUNTER
    // ========================================
    g.setClip(0, 0, 240, 320);
    AudioManager.drawText(g, 1, formatTime(GameState.raceTime), textRightX, 4, anchorTopRight, -1);

    // ========================================
    //  COUNTDOWN
    // ========================================
    if (GameState.elapsedTime < GameState.startTime + GameState.duration) {
      sprites[18].drawFrame(g, 0, GameState.elapsedTime - GameState.startTime, 120, 160, false, 0);
    }

    // ========================================
    //  FUEL
    // ========================================
    Graphics gFuel = g;
    gFuel.setClip(0, 0, 240, 320);
    gFuel.drawImage(images[55], margin, margin, Graphics.TOP | Graphics.LEFT);
    // The empty share of the gauge is cut from the top. At 25% fuel on a 40 px fill image, the top
    // 30 px are clipped and only the bottom 10 px show.
    int fillH = (fuelGaugeRect[3] * (100 - fuelPercent)) / 100;
    gFuel.setClip(fuelGaugeRect[0], fuelGaugeRect[1] + fillH, fuelGaugeRect[2], fuelGaugeRect[3]
        - fillH);
    gFuel.drawImage(images[54], margin + fuelInsetX, margin + fuelInsetY, Graphics.TOP
        | Graphics.LEFT);
    gFuel.setClip(0, 0, 240, 320);
    gFuel.drawImage(images[56], margin + fuelIconInsetX, margin + fuelIconInsetY, Graphics.TOP
        | Graphics.LEFT);

    // Draw wrong way signal
    if (Car.wrongWay) {
      // Blink the sign.
      if (GameState.frameCounter % 5 == 0)
        blinkVisible = !blinkVisible;

      // Blink indicator
      if (blinkVisible) {
        g.drawImage(images[58], 120, 224, Graphics.VCENTER | Graphics.HCENTER);

      }
    }

    // ========================================
    //  SPEED GRAPH
    // ========================================
    drawSpeedGraph(g); // Dynamic visual content

    // ========================================
    //  ITEM SLOTS
    // ----------------------------------------
    // Object indicator
    // ----------------------------------------
    g.setClip(clipX, clipY, clipWidth, clipHeight); // X, Y, Width, Height
    sprites[20].drawSprite(g, itemSlotC * 3, hudRight, clipY);
    sprites[20].drawSprite(g, itemSlotB * 3 + 1, hudRight, clipY);
    sprites[20].drawSprite(g, itemSlotA * 3 + 2, hudRight, clipY);

    // ========================================
    //  CHECKPOINTS
    // ========================================
    Graphics gCheckpoint = g;
    gCheckpoint.setClip(0, 0, 240, 320);
    String checkpointText = GameState.texts[48] + " ";
    AudioManager.drawText(gCheckpoint, 1, checkpointText + GameState.playerPlace + "/"
        + 10, textRightX, (4 + (lineHeight / 2)), anchorTopRight, -1);

    // ========================================
    //  PAUSE BUTTON
    // ========================================
    if (GameState.screen != 20) {
      g.setClip(0, 0, 240, 320);
      if (!GameState.touchControls)
        drawRightButton(g, images[42]);
      else {
        g.drawImage(images[42], pauseButtonX, pauseButtonY, Graphics.TOP | Graphics.LEFT);
        if (showBrake)
          g.drawImage(images[51], brakeX, brakeY, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Formats an elapsed time value to display as <em>00:00:00</em>.
   */
  public static String formatTime(int time) {

    boolean negative = false;
    int minutes, seconds, cents;
    String minutes_string, seconds_string, cents_string;
    String res;
    if (time < 0) {
      negative = true;
      time = Math.abs(time);
    }
    cents = time % 20;
    seconds = (time / 20) % 60;
    // Minutes are not wrapped, so 100 minutes or more gives three digits.
    minutes = time / 20 / 60;
    cents *= 5;

    // Add extra character padding (0) to single digit units
    if (minutes < 10)
      minutes_string = "0" + minutes;
    else
      minutes_string = "" + minutes;
    if (seconds < 10)
      seconds_string = "0" + seconds;
    else
      seconds_string = "" + seconds;
    if (cents < 10)
      cents_string = "0" + cents;
    else
      cents_string = "" + cents;

    res = "" + minutes_string + ":" + seconds_string + ":" + cents_string;
    if (negative)
      res = "-" + res;
    return res;
  }

  /**
   * Draws a message screen over the menu background.
   */
  public static void drawIntroScreen(Graphics g) {
    // Show the menu background picture.
    drawBackground(g);
    drawMessage(g, GameState.texts[45]);
  }

  /**
   * Draws a message screen over the menu background.
   */
  public static void drawHelpScreen(Graphics g) {
    // Show the menu background picture.
    drawBackground(g);

    drawMessage(g, GameState.texts[13]);
  }

  /**
   * Draws a message screen over a cleared screen.
   */
  public static void drawInfoScreen(Graphics g) {
    clearScreen(g);

    drawMessage(g, GameState.texts[0]);
  }

  /**
   * Draws a message screen over the menu background.
   */
  public static void drawResultScreen(Graphics g) {
    // Show the menu background picture.
    drawBackground(g);

    drawMessage(g, GameState.texts[37]);
  }

  // =======================================================
  //  TILEMAP DRAWING METHODS
  //  initMapBuffers(): buffer setup; drawTile(): single tile;
  //  redrawMapBuffer(): full redraw; scrollMapXXX(): one new
  //  row or column after scrolling by a tile.
  // =======================================================
  public static void initMapBuffers() {
    // Prepare the necessary metrics for drawing the map.
    RaceRenderer.tilesAcross = (240 / tileSize) + 2;
    RaceRenderer.tilesDown = (320 / tileSize) + 2;
    RaceRenderer.bufferWidth = (short) (RaceRenderer.tilesAcross * tileSize);
    RaceRenderer.bufferHeight = (short) (RaceRenderer.tilesDown * tileSize);
    RaceRenderer.tileCountTotal = (short) (RaceRenderer.tilesAcross * RaceRenderer.tilesDown);

    // Create the front buffer, one tile larger than the screen on each side.
    RaceRenderer.mapBuffer = Image.createImage(RaceRenderer.bufferWidth, RaceRenderer.bufferHeight);
    RaceRenderer.bufferGraphics = RaceRenderer.mapBuffer.getGraphics();

    // Prepare a copy of the buffer, used when shifting it while scrolling.
    RaceRenderer.scrollBuffer = Image.createImage(RaceRenderer.bufferWidth, RaceRenderer.bufferHeight);
    RaceRenderer.mapGraphics = RaceRenderer.scrollBuffer.getGraphics();

    // And make the first initialization drawing.
    redrawMapBuffer();
  }

  /**
   * Draws one tile of the tileset image at the given position.
   */
  private static void drawTile(Graphics g, short tile, int dx, int dy) {
    // The tileset image is tilesPerRow tiles wide. With 8 tiles per row and 32 px tiles, tile 11
    // sits at column 3, row 1, which is pixel (96, 32).
    int gridX = (int) (tile % RaceRenderer.tilesPerRow) * tileSize;
    int gridY = (int) (tile / RaceRenderer.tilesPerRow) * tileSize;

    // The clip limits drawing to one tile, so the whole tileset image can be drawn shifted and
    // only the wanted tile shows.
    g.setClip(dx, dy, tileSize, tileSize);
    g.drawImage(images[2], dx - gridX, dy - gridY, anchorTopLeft);
  }

  /**
   * The clip is a square cullMargin pixels wide from the object's position, so any frame part
   * beyond that size, or drawn up or left of the position, is cut off.
   */
  private static void drawObject(Graphics g, short obj, int dx, int dy) {
    g.setClip(dx, dy, cullMargin, cullMargin);

    // Pick the sprite holding this object type.
    if (obj != -1) {
      // Object types map to sprites by range: below firstCommonObject is the terrain sprite 21, up to
      // 51 is the common objects sprite 8, and 52 upward is sprite 9. Each range is rebased to
      // start its frames at 0.
      if (obj < firstCommonObject)
        sprites[21].drawFrame(g, obj, GameState.elapsedTime, dx, dy, true, 0);
      else if (obj < 52)
        sprites[8].drawFrame(g, obj - firstCommonObject, GameState.elapsedTime, dx, dy, true, 0);
      else
        sprites[9].drawFrame(g, obj - 52, GameState.elapsedTime, dx, dy, true, 0);
    }
  }

  /**
   * Uses the same type-to-sprite ranges as drawObject. Keep the three methods in step.
   */
  public static int getSpriteWidth(short obj) {
    if (obj < firstCommonObject)
      return sprites[21].getFrameWidth(obj, 0);
    if (obj < 52)
      return sprites[8].getFrameWidth(obj - firstCommonObject, 0);
    else
      return sprites[9].getFrameWidth(obj - 52, 0);
  }

  /**
   * Returns a frame's offset plus its height for the object type, split across sprites like
   * drawObject.
   */
  public static int getSpriteExtent(short obj) {
    if (obj < firstCommonObject)
      return sprites[21].getFrameOffset(obj) + sprites[21].getFrameHeight(obj);
    if (obj < 52)
      return sprites[8].getFrameOffset(obj - firstCommonObject) + sprites[8].getFrameHeight(obj - firstCommonObject);
    else
      return sprites[9].getFrameOffset(obj - 52) + sprites[9].getFrameHeight(obj - 52);
  }

  /**
   * Redraws the whole tilemap buffer around the camera.
   */
  public static void redrawMapBuffer() {
    // The buffer always starts on a tile boundary. cameraX = 100 with 32 px tiles gives offsetX 4
    // and mapOriginX 96. drawScene shifts the buffer back by the offset.
    RaceRenderer.offsetX = (short) (RaceRenderer.cameraX % tileSize);
    RaceRenderer.offsetY = (short) (RaceRenderer.cameraY % tileSize);
    RaceRenderer.mapOriginX = (short) (RaceRenderer.cameraX - RaceRenderer.offsetX);
    RaceRenderer.mapOriginY = (short) (RaceRenderer.cameraY - RaceRenderer.offsetY);
    int drawX = 0;
    int drawY = 0;
    short tileIndex = 0;
    // Every buffer cell is redrawn from the map, left to right and top to bottom, one findTileAt
    // search per tile.
    while (tileIndex < RaceRenderer.tileCountTotal) {
      drawX = (int) (tileIndex % RaceRenderer.tilesAcross) * tileSize;
      drawY = (int) (tileIndex / RaceRenderer.tilesAcross) * tileSize;
      short tile = findTileAt(RaceRenderer.mapOriginX + drawX, RaceRenderer.mapOriginY + drawY);

      drawTile(RaceRenderer.bufferGraphics, tile, drawX, drawY);
      tileIndex++;
    }
  }

  /**
   * Shifts the buffer one tile to the left and fills the new right column. It reads mapOriginX
   * before any update, so the caller must advance mapOriginX by one tile after calling it.
   */
  public static void scrollMapRight() {
    // Reuse the existing bitmap buffer.
    int drawX = 0;
    int drawY = 0;
    mapGraphics.drawImage(RaceRenderer.mapBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    // The clip keeps the shifted copy out of the last column, which is redrawn below.
    bufferGraphics.setClip(0, 0, bufferWidth - tileSize, bufferHeight);
    bufferGraphics.drawImage(RaceRenderer.scrollBuffer, -tileSize, 0, Graphics.TOP | Graphics.LEFT);

    // Fill the newly exposed right column with tiles.
    int nextMapOriginX = RaceRenderer.mapOriginX + RaceRenderer.bufferWidth;
    int startX = RaceRenderer.bufferWidth - tileSize;
    for (int y = 0; y < RaceRenderer.tilesDown; y++) {
      // Despite its name, drawX holds the map Y of the row here.
      drawX = RaceRenderer.mapOriginY + y * tileSize;
      drawY = y * tileSize;
      short tile = findTileAt(nextMapOriginX, drawX);

      drawTile(RaceRenderer.bufferGraphics, tile, startX, drawY);
    }
  }

  /**
   * Shifts the buffer one tile to the right and fills the new left column, using the column one
   * tile left of the current mapOriginX.
   */
  public static void scrollMapLeft() {
    // Reuse the existing bitmap buffer.
    int drawX = 0;
    int drawY = 0;
    mapGraphics.drawImage(RaceRenderer.mapBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    bufferGraphics.setClip(tileSize, 0, bufferWidth - tileSize, bufferHeight);
    bufferGraphics.drawImage(RaceRenderer.scrollBuffer, tileSize, 0, Graphics.TOP | Graphics.LEFT);

    // Fill the newly exposed left column with tiles.
    int nextMapOriginX = RaceRenderer.mapOriginX - tileSize;
    for (int y = 0; y < RaceRenderer.tilesDown; y++) {
      drawX = RaceRenderer.mapOriginY + y * tileSize;
      drawY = y * tileSize;
      short tile = findTileAt(nextMapOriginX, drawX);

      drawTile(RaceRenderer.bufferGraphics, tile, 0, drawY);
    }
  }

  /**
   * Shifts the buffer one tile down and fills the new top row from the map row just above
   * mapOriginY.
   */
  public static void scrollMapDown() {
    // Reuse the existing bitmap buffer.
    int drawX = 0;
    int drawY = 0;
    mapGraphics.drawImage(RaceRenderer.mapBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    bufferGraphics.setClip(0, tileSize, bufferWidth, bufferHeight - tileSize);
    bufferGraphics.drawImage(RaceRenderer.scrollBuffer, 0, tileSize, Graphics.TOP | Graphics.LEFT);

    // Fill the newly exposed top row with tiles.
    int nextMapOriginY = RaceRenderer.mapOriginY - tileSize;
    for (int x = 0; x < RaceRenderer.tilesAcross; x++) {
      drawX = RaceRenderer.mapOriginX + x * tileSize;
      // Despite its name, drawY holds the buffer X of the column here.
      drawY = x * tileSize;
      short tile = findTileAt(drawX, nextMapOriginY);

      drawTile(RaceRenderer.bufferGraphics, tile, drawY, 0);
    }
  }

  /**
   * Shifts the buffer one tile up and fills the new bottom row from the map row just below the
   * buffer.
   */
  public static void scrollMapUp() {
    // Reuse the existing bitmap buffer.
    int drawX = 0;
    int drawY = 0;
    mapGraphics.drawImage(RaceRenderer.mapBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight - tileSize);
    bufferGraphics.drawImage(RaceRenderer.scrollBuffer, 0, -tileSize, Graphics.TOP | Graphics.LEFT);

    // Fill the newly exposed bottom row with tiles.
    int nextMapOriginY = RaceRenderer.mapOriginY + RaceRenderer.bufferHeight;
    int startY = RaceRenderer.bufferHeight - tileSize;
    for (int x = 0; x < RaceRenderer.tilesAcross; x++) {
      drawX = RaceRenderer.mapOriginX + x * tileSize;
      drawY = x * tileSize;
      short tile = findTileAt(drawX, nextMapOriginY);

      drawTile(RaceRenderer.bufferGraphics, tile, drawY, startY);
    }
  }

  /**
   * Finds the range of map objects near the camera along the scroll axis.
   */
  public static void updateVisibleRange() {
    // The object search spans twice the cull margin on each side of the screen along the scroll
    // axis. drawScene applies the finer per-object cull.
    if (scrollAxis == 1) {
      firstObjectIndex = GameState.findIndex(mapObjects, xIndexOffset, RaceRenderer.stride, cameraX
          - (RaceRenderer.cullMargin << 1));
      lastObjectIndex = GameState.findIndex(mapObjects, xIndexOffset, RaceRenderer.stride, cameraX
          + 240 + (RaceRenderer.cullMargin << 1));
    } else { // VERTICAL
      firstObjectIndex = GameState.findIndex(mapObjects, yIndexOffset, RaceRenderer.stride, cameraY
          - (RaceRenderer.cullMargin << 1));
      lastObjectIndex = GameState.findIndex(mapObjects, yIndexOffset, RaceRenderer.stride, cameraY
          + 320 + (RaceRenderer.cullMargin << 1));
    }
  }

  /**
   * Returns the tileset tile for map point (x, y). Only track elements whose coordinate on the
   * scroll axis lies within twice the search range of the point are tested, so an element wider
   * than that range can be missed. The first element containing the point wins.
   */
  private static short findTileAt(int x, int y) {
    short tileObject = 0;
    short trackObject = 0;
    int objectOffsetX = 0;
    int objectOffsetY = 0;

    int objectIndex = 0;
    boolean found = false;

    // Search the track element containing the point, near it on the scroll axis.
    if (scrollAxis == 1) {
      int startIndex = GameState.findIndex(trackData, xIndexOffset, stride, x
          - (RaceRenderer.searchRangeX << 1));
      int endIndex = GameState.findIndex(trackData, xIndexOffset, stride, x
          + (RaceRenderer.searchRangeX << 1));
      objectIndex = startIndex;
      // The loop stops on the first hit. continue skips the stride step, so objectIndex still
      // points at the matching record.
      while (objectIndex <= endIndex && !found) {
        trackObject = trackData[objectIndex]; // Get track tile
        objectOffsetX = trackData[objectIndex + xIndexOffset];
        objectOffsetY = trackData[objectIndex + yIndexOffset];
        short tileWidth = tileWidths[trackObject];
        short tileHeight = tileHeights[trackObject];
        // Bounds are half-open: the left and top edges belong to the element, the right and bottom
        // edges do not.
        if (objectOffsetX <= x && objectOffsetX + tileWidth > x && objectOffsetY <= y
            && objectOffsetY + tileHeight > y) {
          found = true;
          continue;
        }
        objectIndex += RaceRenderer.stride;
      }
    } else { // VERTICAL
      int startIndex = GameState.findIndex(trackData, yIndexOffset, stride, y
          - (RaceRenderer.searchRangeY << 1));
      int endIndex = GameState.findIndex(trackData, yIndexOffset, stride, y
          + (RaceRenderer.searchRangeY << 1));
      objectIndex = startIndex;
      while (objectIndex <= endIndex && !found) {
        trackObject = trackData[objectIndex]; // Get track tile
        objectOffsetX = trackData[objectIndex + xIndexOffset];
        objectOffsetY = trackData[objectIndex + yIndexOffset];
        short tileWidth = tileWidths[trackObject];
        short tileHeight = tileHeights[trackObject];
        if (objectOffsetX <= x && objectOffsetX + tileWidth > x && objectOffsetY <= y
            && objectOffsetY + tileHeight > y) {
          found = true;
          continue;
        }
        objectIndex += RaceRenderer.stride;
      }
    }

    // Pick the tile inside the found element, or the filler tile.
    if (found) {
      trackObject = trackData[objectIndex];
      int tileX = x - objectOffsetX;
      int tileWidth = tileX / RaceRenderer.tileSize;
      short offsetTileCount = tileOffsetX[trackObject];
      int tileY = y - objectOffsetY;
      int tileHeight = tileY / RaceRenderer.tileSize;
      // The found element's tiles are stored row by row, tileOffsetX[trackObject] tiles per row. A
      // point 70 px right and 40 px below the element origin, with 32 px tiles and 4 tiles per
      // row, reads index 70/32 + 4*(40/32) = 2 + 4 = 6.
      tileObject = tileMap[trackObject][tileWidth + offsetTileCount * tileHeight];
    } else {
      // No track element covers the point, so the gap between elements is painted with the filler
      // tile.
      tileObject = RaceRenderer.defaultTile;
    }
    return tileObject;
  }

  // ======================================================================
  //  UTILITY DRAWING METHODS
  // ======================================================================
  /**
   * Checks if the two given rectangles overlap.
   * 
   * @param x1
   *            , int X offset of the first rectangle.
   * @param y1
   *            , int Y offset of the first rectangle.
   * @param w1
   *            , int Width of the first rectangle.
   * @param h1
   *            , int Height of the first rectangle.
   * @param x2
   *            , int X offset of the second rectangle.
   * @param y2
   *            , int Y offset of the second rectangle.
   * @param w2
   *            , int Width of the second rectangle.
   * @param h2
   *            , int Height of the second rectangle.
   * @return bolean Flag indicating the collision resolution of the given
   *         rectangles.
   */
  public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
    return (((y1 + h1 > y2) && (y1 < y2 + h2) && (x1 < x2 + w2) && (x1 + w1 > x2)));
  }

  /**
   * Draws the current menu with the selected item highlighted.
   */
  public static void drawMenuList(Graphics g) {
    int metric_count = 0;
    // Left and right arrows sit beside the menu button, two thirds of an arrow width beyond its
    // edge.
    int xArrowLeft = 0;
    int xArrowRight = 0;
    int fontMetrics = 0;
    int menuWidth = images[44].getWidth();
    int arrowWidth = images[39].getWidth();

    xArrowLeft = 120 - menuWidth / 2 - (arrowWidth * 2) / 3;
    xArrowRight = 120 + menuWidth / 2 + (arrowWidth * 2) / 3;
    fontMetrics = AudioManager.getFontHeight(2) / 2;
    // Show the menu background picture.
    drawBackground(g);

    // Draw the title.
    g.drawImage(images[45], 120, 7, Graphics.HCENTER | Graphics.TOP);

    // Level subtitle
    if ((GameState.screen == 31) || (GameState.screen == 33)) {
      g.setClip(0, 0, 240, 320);
      AudioManager.drawText(g, 0, subtitle, 120, menuBottomY - lineHeight, anchorTopCenter,
          -1);
    }

    // Draw all available options, highlighting the selected one.
    // With text limit 4, cut off the item text to keep it on a single line.
    for (int i = 0; i < menuItems.length; i++) {
      metric_count = menuBottomY + (i * lineHeight) + (fontMetrics);
      g.setClip(0, 0, 240, 320);

      String item = menuItems[i];
      // With text limit 4, items are cut to 15 characters.
      if ((GameState.textLimit == 4) && (item.length() > 15))
        item = item.substring(0, 15);

      if (i == selectedIndex) {
        g.drawImage(images[44], 120, metric_count, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(images[39], xArrowLeft, metric_count, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(images[39], xArrowRight, metric_count, Graphics.HCENTER | Graphics.VCENTER);
        AudioManager.drawText(g, 3, item, 120, metric_count, Graphics.HCENTER
            | Graphics.VCENTER, -1);
      } else {
        AudioManager.drawText(g, 2, item, 120, metric_count, Graphics.HCENTER
            | Graphics.VCENTER, -1);
      }
    }

    // Soft key icons.
    g.setClip(0, 0, 240, 320);
    if (!GameState.touchControls && GameState.screen != 31)
      drawLeftButton(g, images[41]);
    if (GameState.screen != 5)
      drawRightButton(g, images[40]);
  }

  /**
   * Draws the screen before a race, with a blinking caption while the timer runs.
   */
  public static void drawStartPrompt(Graphics g) {

    String title = null;
    // Blinking caption while the timer runs.
    if (GameState.timerRunning) {
      if (blinkOn) {
        title = GameState.texts[74];
      } else {
        title = "";
      }
      // The caption toggles on every fourth call, so it blinks at the frame rate the screen is
      // redrawn.
      if (blinkCounter % 4 == 0) {
        blinkOn = !blinkOn;
      }
      blinkCounter++;
    } else {
      title = GameState.texts[75];
    }
    drawBackground(g);
    drawTitleWithSubtitle(g, GameState.texts[73], title);

    g.setClip(0, 0, 240, 320);
    if (!GameState.timerRunning)
      AudioManager.drawText(g, 1, GameState.texts[76] + " " + GameState.currentRound, 120, 160,
          anchorTopCenter, -1);
    else {
      // Championship cup at the screen centre.
      g.drawImage(images[47], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
    }
    drawLeftButton(g, images[43]);
  }

  /**
   * Draws the ranking table with times and points.
   */
  public static void drawResultsTable(Graphics g) {
    // Header text
    int x = 0;
    int metric_count = 0;
    String headrHeaderString = GameState.texts[48];
    String headrHeaderString1 = GameState.texts[46];
    String headrHeaderString2 = GameState.texts[47];
    String headrHeaderString3 = GameState.texts[49];

    if (headrHeaderString3.length() > 5)
      headrHeaderString3 = headrHeaderString3.substring(0, 5);

    // With text limit 4, cut off the header texts to keep them on a single line.
    if ((GameState.textLimit == 4) && (headrHeaderString.length() > 2))
      headrHeaderString = headrHeaderString.substring(0, 2);
    if ((GameState.textLimit == 4) && (headrHeaderString3.length() > 3))
      headrHeaderString3 = headrHeaderString3.substring(0, 3);

    drawBackground(g);

    drawTitleWithSubtitle(g, GameState.texts[50], "");

    // Column headers
    AudioManager.drawText(g, 1, headrHeaderString, 21, 32, anchorTopCenter, -1);
    AudioManager.drawText(g, 1, headrHeaderString1, 43, 32, anchorTopLeft, -1);
    AudioManager.drawText(g, 1, headrHeaderString2, 141, 32, anchorTopLeft, -1);
    AudioManager.drawText(g, 1, headrHeaderString3, 213, 32, anchorTopCenter, -1);
    x = 32 + AudioManager.getFontHeight(1);
    metric_count = AudioManager.getFontHeight(2);

    // Rows; entries with value 0 use font 2
    for (int j = 0; j < 10; j++) {
      int anchor = 3;
      // Rows whose ranking entry is 0 use font 2, and all others font 3. The entry also selects
      // the name text starting at texts[24].
      if (GameState.rankings[j][0] == 0)
        anchor = 2;
      String time1 = "" + (j + 1);
      String time1f = GameState.texts[24 + GameState.rankings[j][0]];
      String time2 = RaceRenderer.formatTime(GameState.rankings[j][1]);
      String time3 = "" + GameState.points[j];
      AudioManager.drawText(g, anchor, time1, 21, x + metric_count * j, anchorTopCenter, -1);
      AudioManager.drawText(g, anchor, time1f, 43, x + metric_count * j, anchorTopLeft, -1);
      AudioManager.drawText(g, anchor, time2, 141, x + metric_count * j, anchorTopLeft, -1);
      AudioManager.drawText(g, anchor, time3, 213, x + metric_count * j, anchorTopCenter, -1);
    }
    g.setClip(0, 0, 240, 320);

    drawLeftButton(g, images[43]);
  }

  /**
   * Draws the ranking table with times.
   */
  public static void drawRankingTable(Graphics g) {
    // Header text
    int x = 0;
    int metric_count = 0;
    String headrHeaderString = GameState.texts[48];
    String headrHeaderString1 = GameState.texts[46];
    String headrHeaderString2 = GameState.texts[47];

    // With text limit 4, cut off the header text to keep it on a single line.
    if ((GameState.textLimit == 4) && (headrHeaderString.length() > 2))
      headrHeaderString = headrHeaderString.substring(0, 2);

    drawBackground(g);

    drawTitleWithSubtitle(g, GameState.texts[50], "");

    // Column headers
    AudioManager.drawText(g, 1, headrHeaderString, 30, 32, anchorTopCenter, -1);
    AudioManager.drawText(g, 1, headrHeaderString1, 60, 32, anchorTopLeft, -1);
    AudioManager.drawText(g, 1, headrHeaderString2, 180, 32, anchorTopLeft, -1);
    x = 32 + AudioManager.getFontHeight(1);
    metric_count = AudioManager.getFontHeight(2);

    // Rows; entries with value 0 use font 2
    for (int j = 0; j < 10; j++) {
      int anchor = 3;
      if (GameState.rankings[j][0] == 0) {
        anchor = 2;
      }
      String time1 = "" + (j + 1);
      String time1f = GameState.texts[24 + GameState.rankings[j][0]];
      String time2 = RaceRenderer.formatTime(GameState.rankings[j][1]);
      
      AudioManager.drawText(g, anchor, time1, 30, x + metric_count * j, anchorTopCenter, -1);
      AudioManager.drawText(g, anchor, time1f, 60, x + metric_count * j, anchorTopLeft, -1);
      AudioManager.drawText(g, anchor, time2, 180, x + metric_count * j, anchorTopLeft, -1);
    }
    g.setClip(0, 0, 240, 320);

    drawLeftButton(g, images[43]);
  }

  /**
   * Draws the standings for the current track.
   */
  public static void drawStandings(Graphics g) {
    // Header text
    int metric_count = 0;
    int anchor = 3;
    
    String headerString = GameState.texts[48];
    String headerString1 = GameState.texts[46];
    String headerString2 = GameState.texts[49];

    // With text limit 4, cut off the header texts to keep them on a single line.
    if ((GameState.textLimit == 4) && (headerString.length() > 2))
      headerString = headerString.substring(0, 2);
    if ((GameState.textLimit == 4) && (headerString2.length() > 3))
      headerString2 = headerString2.substring(0, 3);

    drawBackground(g);

    drawTitleWithSubtitle(g, GameState.texts[6], "");

    // Track number and column headers
    AudioManager.drawText(g, 1, GameState.texts[54] + " " + (GameState.levelIndex + 1) + " / "
            + 6, 120, 29, anchorTopCenter, -1);
    AudioManager.drawText(g, 1, headerString, 24, 45, anchorTopCenter, -1);
    AudioManager.drawText(g, 1, headerString1, 48, 45, anchorTopLeft, -1);
    AudioManager.drawText(g, 1, headerString2, 204, 45, anchorTopCenter, -1);
    metric_count = AudioManager.getFontHeight(2);

    // Rows; the entry with value 0 is highlighted and its place stored
    for (int j = 1; j <= 10; j++) {
      if (GameState.levelResults[j - 1][0] == 0) {
        anchor = 2;
        GameState.currentRound = j;
      } else
        anchor = 3;
      AudioManager.drawText(g, anchor, "" + j, 24, 45 + metric_count * j, anchorTopCenter, -1);
      AudioManager.drawText(g, anchor, GameState.texts[24 + GameState.levelResults[j - 1][0]], 48,
          45 + metric_count * j, anchorTopLeft, -1);
      AudioManager.drawText(g, anchor, "" + GameState.levelResults[j - 1][2], 200, 45 + metric_count * j, anchorTopCenter, -1);
    }
    g.setClip(0, 0, 240, 320);

    drawLeftButton(g, images[43]);
  }

  /**
   * Draws the selector with the best time and medal of the selected entry.
   */
  public static void drawTrackSelect(Graphics g) {
    String text1 = "";
    String text2 = "";
    boolean showLeftArrow;

    drawBackground(g);

    if (GameState.menuMode == 1) {
      text1 = GameState.texts[6];
      text2 = GameState.texts[71];
      showLeftArrow = false;
    } else {
      text1 = GameState.texts[44];
      text2 = GameState.texts[72];
      showLeftArrow = true;
    }
    drawTitleWithSubtitle(g, text1, text2);
    drawSelector(g, 22, 96, showLeftArrow);

    AudioManager.drawText(g, 3, GameState.texts[15], 120, 224, anchorTopCenter, -1);
    AudioManager.drawText(g, 3, formatTime(GameState.bestTimes[slotA]), 120, 243, anchorTopCenter, -1);

    // Medal of the selected entry
    Image medalImage = null;
    switch (GameState.bestPlaces[slotA]) {
    case 1:
      medalImage = images[48]; // gold
      break;
    case 2:
      medalImage = images[49]; // silver
      break;
    case 3:
      medalImage = images[50]; // bronze
      break;
    }
    g.setClip(0, 0, 240, 320);
    if (medalImage != null)
      g.drawImage(medalImage, 120, 272, anchorCenter);

    g.setClip(0, 0, 240, 320);
    drawLeftButton(g, images[41]);
    drawRightButton(g, images[40]);
  }

  /**
   * Draws an image at the screen centre.
   */
  public static void drawImageCentered(Graphics g, int image) {
    g.drawImage(images[image], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
  }

  public static void drawCarSelect(Graphics g, String title) {
    drawBackground(g);
    byte type = GameState.menuMode;
    drawTitleWithSubtitle(g, title, GameState.texts[14]);
    drawSelector(g, 16, 80, true);
    // The rows for slotA come from fixed tables, so slotA must stay within 0 to 2.
    drawBarRow(g, GameState.texts[65], RaceRenderer.rowOrderA[slotA], 195);
    drawBarRow(g, GameState.texts[66], RaceRenderer.rowOrderB[slotA], 224);
    drawBarRow(g, GameState.texts[67], RaceRenderer.rowOrderC[slotA], 252);
    g.setClip(0, 0, 240, 320);
    drawLeftButton(g, images[41]);
    drawRightButton(g, images[40]);
  }

  /**
   * Draws count copies of image 39 in a row starting at x 136, one image width apart.
   */
  private static void drawBarRow(Graphics g, String label, int count, int y) {
    AudioManager.drawText(g, 3, label, 103, y, Graphics.TOP | Graphics.RIGHT, -1);
    int fontMetricCount = AudioManager.getFontHeight(2) / 2;
    int barWidth = images[39].getWidth();
    g.setClip(0, 0, 240, 320);
    for (int i = 0; i < count; i++) {
      g.drawImage(images[39], 136 + barWidth * i, (y + fontMetricCount), Graphics.HCENTER
          | Graphics.VCENTER);
    }
  }

  private static void drawTitleWithSubtitle(Graphics g, String title, String subtitle) {
    AudioManager.drawText(g, 0, title, 120, 10, anchorTopCenter, -1);

    int textY = 10 + (lineHeight * 2) / 3;
    setFullClip(g);
    AudioManager.drawText(g, 1, subtitle, 120, textY, anchorTopCenter, -1);

  }

  private static void drawSelector(Graphics g, int spriteId, int containerY, boolean show) {
    int spriteHeight = 0, anchor = 2;
    if ((GameState.screen == 30) || (GameState.screen == 32))
      anchor = 3;

    // Option box background

    if (spriteId != -1) {
      // The selector image number is the base id plus slotA, so consecutive images must hold the
      // choices.
      int selectorIndex = spriteId + slotA;
      spriteHeight = images[selectorIndex].getHeight();

      g.setClip(0, containerY, 240, spriteHeight);
      g.drawImage(images[selectorIndex], 120, containerY, anchorTopCenter);

      // Besides drawing, this stores the selector's bounds in GameState, where touch input reads
      // them.
      GameState.menuLeftX = (240 - images[selectorIndex].getWidth()) / 2;
      GameState.menuRightX = 240 - GameState.menuLeftX;
      GameState.menuTopY = containerY;
      GameState.menuBottomY = containerY + images[selectorIndex].getHeight();
    } else {
      GameState.menuLeftX = (240 - images[44].getWidth()) / 2;
      GameState.menuRightX = 240 - GameState.menuLeftX;
      GameState.menuTopY = containerY;
      GameState.menuBottomY = containerY + images[57].getHeight();
    }

    // Title selector
    g.setClip(0, 0, 240, 320);
    String label = subItems[slotA];

    // Draw the navigation arrows beside the option.
    if (show && spriteId != -1) {
      int width = GameState.menuRightX - GameState.menuLeftX;
      int y = containerY + spriteHeight / 2;
      // Arrows sit midway between the screen edge and the selector box. A 160 px box gives x 20
      // and 220.
      int arrowX1 = (240 - width) / 2 / 2;
      int arrowX2 = 240 - arrowX1;
      g.drawImage(images[57], arrowX1, y, 3);
      g.drawImage(images[43], arrowX2, y, 3);
    }
    AudioManager.drawText(g, anchor, label, 120, containerY + spriteHeight + 7, anchorTopCenter,
        -1);
  }

  private static void drawLeftButton(Graphics g, Image image) {
    int h = 313;
    // Anchor 36 is BOTTOM|LEFT, which pins the icon to the bottom-left corner.
    g.drawImage(image, 7, h, 36);

  }

  private static void drawRightButton(Graphics g, Image image) {
    int h = 313;
    // Anchor 40 is BOTTOM|RIGHT, pinning the icon to the bottom-right corner.
    g.drawImage(image, 233, h, 40);

  }

  // **********************************************************************
  // UTILITY METHODS
  // **********************************************************************
  private static void clearScreen(Graphics g) {
    // Clear the previous drawn image
    g.setClip(0, 0, 240, 320);
    g.setColor(0x000000);
    g.fillRect(0, 0, 240, 320);
    g.setColor(0xFFFFFF);
    g.drawRect(0, 0, 239, 319);
  }

  /**
   * Draws a titled list of the current menu items; the sound and vibration
   * entries show their current state.
   */
  public static void drawOptionsList(Graphics g, String stitle) {
    String listItem = "";
    clearScreen(g);

    AudioManager.drawText(g, 1, stitle, 120, lineHeight / 2, anchorCenter, -1);
    g.setClip(0, 0, 240, 320);
    g.setColor(0xFFFFFF);
    int y = lineHeight;
    int x = 7;
    g.drawLine(x, y, 233, y);
    // Draw all available options, highlighting the selected one.
    for (int i = 0; i < menuItems.length; i++) {
      listItem = menuItems[i];
      // These are reference comparisons, so an entry is treated as the sound or vibration option
      // only if it is the same String object as the text table entry.
      if (listItem == GameState.texts[7]) {
        // Is sound option
        listItem = listItem + ": ";
        if (GameState.soundOn)
          listItem = listItem + GameState.texts[38];
        else
          listItem = listItem + GameState.texts[39];
      } else {
        if (listItem == GameState.texts[82]) {
          // Is vibration option
          listItem = listItem + ": ";
          if (GameState.vibrateOn)
            listItem = listItem + GameState.texts[38];
          else
            listItem = listItem + GameState.texts[39];
        }
      }

      // Draw the string
      if (i == selectedIndex) {
        AudioManager.drawText(g, 1, listItem, 120, menuBottomY + i * lineHeight + lineHeight / 2,
            anchorCenter, -1);
      } else {
        AudioManager.drawText(g, 3, listItem, 120, menuBottomY + i * lineHeight + lineHeight / 2,
            anchorCenter, -1);
      }
    }

    // Soft key icons.
    g.setClip(0, 0, 240, 320);
    if (!GameState.touchControls)
      drawLeftButton(g, images[41]);
    drawRightButton(g, images[40]);
  }

  /**
   * Draws a text with an optional blinking second line.
   */
  public static void drawNoticeScreen(Graphics g) {
    drawBackground(g);
    AudioManager.drawText(g, 1, GameState.texts[70], 120, 118, anchorCenter, -1);
    if (GameState.showPrompt) {
      if (blinkCounter % 20 == 0)
        blinkOn = false;
      else
        blinkOn = true;
      blinkCounter++;
      if (blinkOn)
        AudioManager.drawText(g, 1, GameState.texts[15], 120, 76, anchorCenter, -1);
    }
    g.setClip(0, 0, 240, 320);
    drawLeftButton(g, images[43]);
  }

  /**
   * Draws the current page of a multi-page text, with blinking page arrows.
   */
  public static void drawTextPages(Graphics g, String title) {
    clearScreen(g);
    AudioManager.drawText(g, 2, title, 120, lineHeight / 2, anchorCenter, -1);
    g.setClip(0, 0, 240, 320);
    g.setColor(0xFFFFFF);
    g.drawLine(7, 0 + lineHeight, 233, 0 + lineHeight);

    // Collect the lines of the current page; the last page may be shorter.
    int lineIndex = GameState.page * GameState.linesPerPage;
    int lineEnd;
    String[] pageLines;
    // The last page holds the leftover lines. With 23 lines at 10 per page, page 2 shows 3 lines.
    if (GameState.page == GameState.pageCount - 1 && GameState.lineCount % GameState.linesPerPage != 0) {
      lineEnd = lineIndex + GameState.lineCount % GameState.linesPerPage;
      pageLines = new String[GameState.lineCount % GameState.linesPerPage];
    } else {
      lineEnd = lineIndex + GameState.linesPerPage;
      pageLines = new String[GameState.linesPerPage];
    }
    int pageLine = 0;
    while (lineIndex < lineEnd) {
      pageLines[pageLine] = GameState.textLines[lineIndex];
      lineIndex++;
      pageLine++;
    }

    // This is a reference comparison with the text entry, which chooses a centred layout at y 160
    // instead of the list layout.
    if (screenTitle == GameState.texts[9]) {
      AudioManager.drawTextBlock(g, 3, pageLines, 120, 160, listWidth, AudioManager.getFontHeight(3), 17, 2,
          -1, true);
    } else {
      AudioManager.drawTextBlock(g, 3, pageLines, 120, listY, listWidth, AudioManager.getFontHeight(3), 17, 16,
          -1, true);
    }

    if (blinkOn) {
      if (GameState.page > 0)
        g.drawImage(images[59], arrowX, arrowY, 20);
      if (GameState.page < GameState.pageCount - 1)
        g.drawImage(images[60], arrowX, arrowDownY, 20);
    }
    if (blinkCounter % 4 == 0)
      blinkOn = !blinkOn;
    blinkCounter++;

    g.setClip(0, 0, 240, 320);
    drawRightButton(g, images[40]);
  }

  /**
   * Draws a centred message with the two soft key labels.
   */
  public static void drawMessage(Graphics g, String text) {
    clearScreen(g);
    String[] lines = { text };
    // In message mode 40 the text is hidden on one call out of 20, making it flicker. Otherwise it
    // always shows.
    if (GameState.messageMode == 40) {
      if (blinkCounter % 20 == 0)
        blinkOn = false;
      else
        blinkOn = true;
      blinkCounter++;
    } else {
      blinkOn = true;
    }
    if (blinkOn)
      AudioManager.drawTextBlock(g, 2, lines, 120, 160, 233, lineHeight, 17, 2, -1, true);
    AudioManager.drawText(g, 2, GameState.texts[1], GameState.labelMargin,
        GameState.leftLabelY + GameState.leftLabelHeight / 2, Graphics.VCENTER | Graphics.LEFT, -1);
    AudioManager.drawText(g, 2, GameState.texts[2], 240 - GameState.labelMargin,
        GameState.rightLabelY + GameState.rightLabelHeight / 2, Graphics.VCENTER | Graphics.RIGHT, -1);
  }

  /**
   * Draws the background that belongs to the current screen.
   */
  public static void drawBackground(Graphics g) {
    setFullClip(g);
    switch (GameState.screen) {
    case 1:
      g.drawImage(images[3], 0, 0, anchorTopLeft);
      break;
    case 2:
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, 240, 320);
      break;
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
      g.setClip(0, 0, 240, 320);
      g.drawImage(images[3], 0, 0, anchorTopLeft);
      break;
    case 9:
    case 12:
    case 18:
    case 19:
    case 27:
    case 48:
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 240, 320);
      break;
    // Screen 20 redraws the full race scene as the background. drawScene skips the speedometer and
    // pause button on that screen.
    case 20:
      drawScene(g);
      break;
    default:
      g.setColor(0x700A31);
      g.fillRect(0, 0, 240, 320);
      break;
    }
  }

  public static void drawSplash(Graphics g) {
    drawBackground(g);
    g.drawImage(images[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
  }

  // ======================================================================
  //  PROGRESS BAR METHODS
  // ======================================================================
  /**
   * Draws the loading progress bar.
   */
  public static void drawProgressBar(Graphics g) {
    int amp = 0;
    drawBackground(g);
    AudioManager.drawText(g, 2, GameState.texts[3], 120, 160 - lineHeight / 2, Graphics.VCENTER
        | Graphics.HCENTER, -1);
    g.setClip(48, 160, 145, barHeight + 1);

    // Fill and frame of the bar
    amp = 50;
    g.setColor(0xFEFFFD);
    // The fill width scales progressValue over progressMax to 144 px, minus 2. progressMax must
    // not be 0.
    g.fillRect(amp, 162, GameState.progressValue * 144 / GameState.progressMax - 2, 3);
    g.setColor(0xE4BD00);
    g.drawRect(48, 160, 144, barHeight);
  }

  public static void drawCover(Graphics g) {
    // Draw the background graphic for the presentation screen.
    g.drawImage(images[1], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
  }

  // Lowers the alpha of every visible pixel by 50
  private static Image darkenImage(Image src, int alphaLevel) {
    int w = src.getWidth();
    int h = src.getHeight();

    int[] rgb = new int[w * h];
    src.getRGB(rgb, 0, w, 0, 0, w, h);

    for (int i = 0; i < rgb.length; i++) {
      // Shifting with sign extension makes opaque alphas negative, and adding 0x100 brings them
      // back to 0 to 255. Fully transparent pixels are left alone.
      int alpha = rgb[i] >> 24;
      if (alpha < 0)
        alpha = alpha + 0x100;

      if (alpha > 0) {
        alpha = alpha - 50;
        if (alpha < 0)
          alpha = 0;
        if (alpha > 0xFF)
          alpha = 0xFF;

        rgb[i] = (rgb[i] & 0x00FFFFFF) | (alpha << 24); // set new alpha
      }
    }
    // The result keeps per-pixel alpha, so the darkened image blends over what is drawn beneath
    // it.
    return Image.createRGBImage(rgb, w, h, true);
  }

  private static void setFullClip(Graphics g) {
    // Restore the full screen clipping area.
    g.setClip(0, 0, 240, 320);
  }

  public static void initSpeedGraph() {
    // There is one graph point per wall segment. At least two segments are needed, or the height
    // division fails.
    speedPointCount = wallSegments.length / 4; // one point per segment
    // The points are spaced evenly within about 128 px and centred vertically. With 5 points each
    // step is 32 px, the graph is 129 px tall, and the first point sits at y 224.
    int sectionHeight = 128 / (speedPointCount - 1);
    int totalHeight = sectionHeight * (speedPointCount - 1) + 1;
    int startY = (totalHeight + 320) / 2;

    graphWidth = 10;
    graphHeight = totalHeight;
    graphX = 219;
    graphY = startY - graphHeight + 1;
    speedPoints = new int[speedPointCount * 3];

    // Each point holds x, y and color
    for (int i = 0; i < (speedPointCount * 3); i += 3) {
      speedPoints[i] = 224;
      speedPoints[i + 1] = startY;
      speedPoints[i + 2] = 0; // Color
      startY -= sectionHeight;
    }
    // Only the first point starts lit. setSpeedPoint colours the others later.
    speedPoints[2] = 0xFF00;
  }

  public static void setSpeedPoint(int i, int color) {
    speedPoints[(i * 3) + 2] = color;
  }

  private static void drawSpeedGraph(Graphics g) {
    int x = 0;
    int y = 0;
    int oldX = 0;
    int oldY = 0;
    int size = 5;

    g.setClip(graphX, graphY, graphWidth, graphHeight);
    // Draw dynamic content
    for (int i = 0; i < (speedPointCount * 3); i += 3) {
      x = speedPoints[i];
      y = speedPoints[i + 1];

      // --- Draw horizontal mark ---
      g.setColor(speedPoints[i + 2]);
      g.drawLine(x - size, y, x + size, y);

      // --- Draw line connecting previous point ---
      if (i > 0) {
        // Each mark is linked to the previous one, drawn 1 px higher.
        g.drawLine(oldX, oldY - 1, x, y);
      }
      oldX = x;
      oldY = y;
    }
  }

  public static void initHud() {
    clipWidth = sprites[20].right - sprites[20].left;
    clipHeight = sprites[20].bottom - sprites[20].top;
    // The item slot area sits right of the fuel gauge, one margin away from it.
    clipX = 2 * margin + images[55].getWidth();
    clipY = margin;
    hudRight = clipX;
    itemSlotC = 0;
    itemSlotB = 0;
    itemSlotA = 0;

  }

  public static void initLayout() {
    // ========================================
    //  Control panel
    // ========================================
    speedoX = speedoWidth / 2 + 7;
    speedoY = 320;

    fuelGaugeRect = new int[4];
    fuelGaugeRect[3] = images[54].getHeight();
    fuelGaugeRect[2] = images[54].getWidth();
    fuelGaugeRect[0] = margin + fuelInsetX;
    fuelGaugeRect[1] = margin + fuelInsetY;
    fuelPercent = 100;

    if (GameState.touchControls) {
      brakeX = (240 / 2) - (images[51].getWidth() / 2);
      brakeY = 320 - images[51].getHeight() - 1;
      showBrake = true;
      // The brake icon first blinks one second from now, measured in elapsedTime units.
      blinkTime = GameState.elapsedTime + 1000L;
    } else {
      showBrake = false;
    }
    pauseButtonX = 240 - images[42].getWidth() - margin; // rightside
    pauseButtonY = margin;
    // With touch controls the texts move left of the pause button
    if (GameState.touchControls) {
      // With touch controls the time and checkpoint texts are right-aligned so they end left of
      // the pause button.
      textRightX = 240 - images[42].getWidth() - 2 * margin;
    } else {
      textRightX = 240 - margin;
    }
  }

  public static void createPlayerCar() {
    // Start at the middle of the first segment
    int x = (wallSegments[0] + wallSegments[2]) / 2;
    int y = (wallSegments[1] + wallSegments[3]) / 2;
    short angle = startAngles[GameState.levelIndex];
    // Initialize the player car
    GameState.playerCar = new Car((int) x, (int) y, 0, GameState.track, false);
    Car.setStartAngle(angle);

  }

  public static int getTrackMinY() {
    return Math.min(wallSegments[1], wallSegments[3]);
  }

  public static void drawLanguageSelect(Graphics g) {
    int loadingButtonWidth = images[44].getWidth();
    int loadingButtonHeight = images[57].getHeight();
    int xArrowLeftLoading = 120 - loadingButtonWidth / 2 - (images[39].getWidth() * 2) / 3;
    int xArrowRightLoading = 120 + loadingButtonWidth / 2 + (images[39].getWidth() * 2) / 3;

    // Show the menu background picture.
    drawBackground(g);

    // Draw the title.
    g.drawImage(images[45], 120, 8, Graphics.HCENTER | Graphics.TOP);
    int tittleH = images[45].getHeight();
    String title = GameState.texts[60];
    int y = menuBottomY;
    g.setClip(0, 0, 240, 320);
    AudioManager.drawText(g, 0, title, 120, y, anchorTopCenter, -1);

    y = y + AudioManager.getFontHeight(0);

    // Option button below the heading
    int constButton = 90; // percentage
    int metricButton = AudioManager.getFontHeight(2);
    int loadingMark = y + (metricButton * constButton) / 100;

    g.drawImage(images[44], 120, loadingMark, Graphics.HCENTER | Graphics.VCENTER); // Image Center
    g.drawImage(images[57], xArrowLeftLoading, loadingMark, Graphics.HCENTER | Graphics.VCENTER);
    g.drawImage(images[43], xArrowRightLoading, loadingMark, Graphics.HCENTER | Graphics.VCENTER);

    GameState.menuLeftX = (240 - images[44].getWidth()) / 2;
    GameState.menuRightX = 240 - GameState.menuLeftX;
    GameState.menuTopY = loadingMark - (loadingButtonHeight / 2);
    GameState.menuBottomY = loadingMark + (loadingButtonHeight / 2);

    AudioManager.drawText(g, 3, subItems[slotA], 120, loadingMark, Graphics.HCENTER
        | Graphics.VCENTER, -1);

    g.setClip(0, 0, 240, 320);
    if (!GameState.languageUnset)
      drawRightButton(g, images[40]);
    else {
      drawLeftButton(g, images[41]);
    }
  }
}
