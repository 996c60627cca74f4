/*
 * Draws the game's screens on a 240x380 canvas: races, menus, results and notices. It also loads
 * and frees the numbered images, sprites, menu strings and level data those screens use, all kept
 * in static fields. loadResource and unloadResource fill and clear the pngImages and lqaResources
 * slots and the menu arrays by a (number, type) pair. The drawing methods index those slots
 * directly, so a slot must be loaded before a screen reads it. During a race the track is a tile
 * grid held in an off-screen image: initTileBuffers and redrawTiles build it through getTileAt,
 * the shiftTiles methods scroll it one tile at a time, and drawScene draws it at the camera's
 * offset within a tile, then layers objects, the car, particles and the HUD. Most menu screens
 * start from drawBackground, and several share the circuitoid counter and won flag to make text
 * blink.
 */
package com.renrolia.offroad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FixedMath;
import unnamed.FontRenderer;
import unnamed.ResourceLoader;
import unnamed.Sprite;

/**
 * All state is static, so the static methods work without an instance once their slots are loaded.
 * The one exception is loadResource with type 4, number 1, which calls through the Game stored by
 * the constructor.
 */
public final class GameRenderer
{

    /**
     * Set by the constructor and read only by loadResource, for the screen refresh request.
     */
    private static Game game;
    /**
     * Both speedometer sizes stay 0 until PNG 46 is loaded. initHud and drawScene place the dial
     * and its digits from them.
     */
    private static int speedometerHeight = 0;
    private static int speedometerWidth = 0;
    /**
     * Sprite slots indexed by sprite number (type 0 in loadResource). A null slot counts as not
     * loaded, which is what the cache check in loadResource tests.
     */
    public static Sprite lqaResources[] = new Sprite[22];
    /**
     * Image slots 0 to 60, indexed by PNG number (type 1). Number 22 fills slots 22 to 27 in one
     * call, so higher numbers must not reuse those slots.
     */
    public static Image pngImages[] = new Image[61];
    /**
     * Row spacing for menus, titles, dialogs and the page arrows. It must already hold its value
     * when PNG 59 loads, because arrowTopY is computed from it then.
     */
    public static int lineHeight;
    public static int stateFlag;
    public static String levelName;
    public static String panelTitle;
    /**
     * Rows of the current menu, replaced by each type 3 load. drawMessageBox compares entries with
     * Game.texts strings by reference, so the entries must be those same String objects.
     */
    public static String menuItems[];
    /**
     * Row of menuItems drawn as highlighted. Several type 3 loads reset it to 0.
     */
    public static int selectedIndex;
    public static String itemLabels[];
    /**
     * Current choice within itemLabels. It also indexes lapTimes, medalTypes and the three
     * statRatings arrays, and picks image base + selectedSlot in drawCarPanel, so it must stay in
     * range for every array the current screen reads.
     */
    public static int selectedSlot;
    public static String hintTexts[];
    public static int subIndex;
    public static int extraIndex;
    private static String statusTexts[];
    /**
     * These are MIDP Graphics anchor masks: 20 is TOP|LEFT, 24 is TOP|RIGHT, 17 is TOP|HCENTER and
     * 3 is VCENTER|HCENTER. The literal anchors used further down follow the same scheme, for
     * example 33 is BOTTOM|HCENTER.
     */
    private static int anchorTopLeft = 20;
    private static int anchorTopRight = 24;
    private static int anchorTopCenter = 17;
    private static int anchorCenter = 3;
    /**
     * Height of the loading bar outline. Its clip adds 1 because drawRect covers height + 1 rows.
     */
    private static short BAR_HEIGHT = 6;
    public static ResourceLoader resourceLoader = null;
    private static Graphics bufferGraphics;
    private static Graphics bgGraphics;
    /**
     * Margin between the HUD and the screen edge. It is also the space between the fuel gauge and
     * the damage strip.
     */
    private static int gap = 4;
    private static int FUEL_INSIDE_OFFSET_X = 2;
    private static int FUEL_INSIDE_OFFSET_Y = 2;
    private static int FUEL_LINES_OFFSET_X = 3;
    private static int FUEL_LINES_OFFSET_Y = 3;
    /**
     * Tile side in pixels, for both the tile sheet and the world grid.
     */
    public static short TILE_SIZE = 32;
    /**
     * Tile returned by getTileAt when no block covers a point. With 8 tiles per sheet row it is
     * drawn from column 7, row 4.
     */
    private static short NO_TILE = 39;
    /**
     * 256 and 320 pixels. getTileAt searches blocks up to twice these distances from the point it
     * looks up.
     */
    public static short BLOCK_VIEW_WIDTH = (short)(TILE_SIZE << 3);
    public static short BLOCK_VIEW_HEIGHT = (short)(TILE_SIZE * 10);
    private static short TILES_PER_ROW = 8;
    /**
     * blockDatas and objectDatas are flat arrays of triples (id, x, y). The id sits at
     * OFFSET_BLOCK and OBJ_STRIDE steps from one triple to the next.
     */
    public static short OFFSET_X = 1;
    public static short OFFSET_Y = 2;
    public static short OFFSET_BLOCK = 0;
    public static short OBJ_STRIDE = 3;
    /**
     * Starts at 160 and is set to 120 by the constructor. It is both the culling margin around the
     * screen and the side of the clip square each object is drawn in.
     */
    public static short MAX_DRAW_OFFSET = (short)(TILE_SIZE * 5);
    /**
     * Object ids below 27 come from sprite 21, ids 27 to 51 from sprite 8, and 52 and up from
     * sprite 9. Each id is rebased to the start of its sheet.
     */
    private static short FIRST_STATIC_OBJECT = 27;
    public static short scrollOffset = 0;
    /**
     * When it is 1, updateVisibleRange and getTileAt search the sorted data by x, and drawScene
     * splits the objects around the car's y. Any other value searches by y and draws ground
     * objects first.
     */
    public static short SCROLL_MODE = 0;
    public static short blockDatas[] = null;
    public static short objectDatas[] = null;
    /**
     * Groups of four values (x1, y1, x2, y2). The first segment places the car at the start and
     * gives getTrackTop, and the group count gives the number of track map points.
     */
    public static short limites[] = null;
    /**
     * Groups of five values. In debug drawing the last four of each group are drawn as a segment.
     */
    public static short limites_nieve[] = null;
    /**
     * Inclusive start indices of the first and last object triples to draw, set by
     * updateVisibleRange.
     */
    public static int first_object;
    public static int last_object;
    /**
     * One row-major tile list per block id, with rows levelWidths[id] tiles long. blockWidths and
     * blockHeights give the same block's size in pixels.
     */
    public static short level_tiles[][] = null;
    public static short levelWidths[] = null;
    public static short blockWidths[] = null;
    public static short blockHeights[] = null;
    /**
     * World pixel shown at the screen's top-left corner. Object and debug positions are made
     * screen-relative by subtracting these.
     */
    public static short cameraX;
    public static short cameraY;
    /**
     * Camera position within its tile, from 0 to 31 for a non-negative camera. drawScene draws the
     * tile buffer shifted back by this amount.
     */
    public static short cameraXMod;
    public static short cameraYMod;
    /**
     * Set only by the constructor: 96 (40% of 240) and 7 (240 / 32).
     */
    public static short height;
    public static short width;
    private static int HORIZONTAL_TILES;
    private static int VERTICAL_TILES;
    /**
     * Tile buffer covering the view plus a spare tile on each axis. bg_track_view_image is a
     * scratch copy the shift methods draw it back from.
     */
    private static Image bg_track_image;
    public static Image bg_track_view_image;
    private static short HORIZONTAL_VIEW_PIXELS;
    public static short VERTICAL_VIEW_PIXELS;
    private static short NUM_TILES;
    /**
     * World pixel of the buffer's top-left tile, aligned to the tile grid.
     */
    public static short bgCameraX;
    public static short bgCameraY;
    /**
     * Twenty particles with screen positions and a grey shade. particleAngle sets their direction
     * of travel.
     */
    private static int particleX[];
    private static int particleY[];
    private static int particleShade[];
    private static int particleAngle;
    /**
     * Clip rectangle (x, y, width, height) of the fuel fill image.
     */
    private static int fuelClip[];
    /**
     * Fuel level as a percentage. initHud sets it to 100, which shows the whole fill image.
     */
    public static int delta_combustible;
    /**
     * Triples (x, y, colour), one per track map point.
     */
    private static int checkpointMarks[];
    private static int NUM_PUNTOS;
    /**
     * Clip for the track map strip. It covers exactly the span between the top and bottom ticks.
     */
    private static int clipRectX;
    private static int clipRectY;
    private static int clipRectWidth;
    private static int clipVisibleHeight;
    /**
     * Clip rectangle and draw x of the damage strip. The 10 x 10 size is replaced by initStrip.
     */
    private static int recx;
    private static int recy;
    private static int recw = 10;
    private static int rech = 10;
    private static int recx_a;
    public static int unidades;
    public static int decenas;
    public static int centenas;
    /**
     * Speedometer anchor point, which is the bottom-centre of the dial image.
     */
    private static int speedometerX;
    private static int speedometerY;
    public static int brakeX;
    public static int brakeY;
    public static int pauseButtonX;
    public static int pauseButtonY;
    /**
     * Right edge used for the race timer and position text. It is pulled left of the pause button
     * when touch input is on.
     */
    private static int textRightX;
    public static boolean showBrake;
    public static long brakeTimer;
    /**
     * Start angle for each map, indexed by Game.mapIndex 0 to 5.
     */
    public static short carStartAngles[] =
    {
        90, 0, 0, 90, 0, 90
    };
    /**
     * Icon counts for the three rating rows drawHeaderPage shows. Each array is indexed by
     * selectedSlot 0 to 2.
     */
    private static int statRatingsA[] =
    {
        2, 3, 1
    };
    private static int statRatingsB[] =
    {
        2, 1, 3
    };
    private static int statRatingsC[] =
    {
        2, 1, 3
    };
    public static int PANEL_OPTIONS_Y = 152;
    /**
     * Y of the first menu row. Rows below it step by lineHeight.
     */
    public static int panel_mainmenu_Y = 152;
    public static int panelX;
    public static String titleText;
    /**
     * Number shown on the speedometer at top speed, indexed by Game.carIndex.
     */
    private static int maxDisplaySpeeds[] =
    {
        140, 160, 120
    };
    public static int menuRight;
    /**
     * Blink phase of the warning image. It flips on every frame whose counter is a multiple of 5.
     */
    private static boolean warningVisible = true;
    public static int textTopY;
    public static int textLeftX;
    public static int textWidth;
    public static int textBottomY;
    public static int arrowLeftX;
    public static int arrowTopY;
    public static int arrowWidth;
    public static int arrowHeight;
    public static int arrowDownY;
    /**
     * Frame counter and on/off flag shared by every blinking screen. Moving between those screens
     * carries the phase over, and each one advances the counter once per draw.
     */
    public static int circuitoid = 0;
    public static boolean won = false;

    /**
     * With min(240, 380) = 240, height becomes 240 * 40 / 100 = 96 and width becomes 240 / 32 = 7.
     * MAX_DRAW_OFFSET drops to 120, which also shrinks the visible-range search window.
     */
    public GameRenderer(Game game1)
    {
        game = game1;
        resourceLoader = new ResourceLoader();
        short screenSize = (short)Math.min(240, 380);
        height = (short)((screenSize * 40) / 100);
        width = (short)(screenSize / 32);
        MAX_DRAW_OFFSET = 120;
    }

    /**
     * byte1 selects the kind: 1 for PNG image, 0 for sprite, 3 for menu strings, 4 for a level or
     * refresh action. byte0 is the slot or action number. Types 1 and 0 skip slots that are
     * already filled, while types 3 and 4 rerun every time. Unknown numbers fall to a default
     * branch that changes nothing.
     */
    public static void loadResource(byte byte0, byte byte1)
    {
        (new StringBuffer()).append("   Load resource res=").append(byte0).append(" type=").append(byte1).toString();
        switch(byte1)
        {
        case 1:
            // A non-null slot is treated as cached. byte0 is set to -1 so the inner switch takes
            // the empty case and the image is not reloaded.
            if(pngImages[byte0] != null)
            {
                (new StringBuffer()).append("      RES_CACHE: PNG resource number ").append(byte0).append(" already loaded").toString();
                byte0 = -1;
            }
            switch(byte0)
            {
            case -1:
                break;

            case 3:
                pngImages[byte0] = ResourceLoader.loadImage("menu_bg.png");
                break;

            case 20:
                // Number 20 is a blank image the size of the screen rather than a file.
                pngImages[byte0] = Image.createImage(240, 380);
                pngImages[byte0].getGraphics();
                break;

            case 21:
                pngImages[byte0] = ResourceLoader.loadImage("flag_final.png");
                break;

            case 45:
                pngImages[byte0] = ResourceLoader.loadImage("tittle.png");
                break;

            case 47:
                pngImages[byte0] = ResourceLoader.loadImage("cupChampionship.png");
                break;

            case 51:
                pngImages[byte0] = ResourceLoader.loadImage("brake.png");
                break;

            case 52:
                pngImages[byte0] = ResourceLoader.loadImage("fuel_empty.png");
                break;

            case 53:
                pngImages[byte0] = ResourceLoader.loadImage("carBroken.png");
                break;

            case 54:
                pngImages[byte0] = ResourceLoader.loadImage("fuel_inside.png");
                break;

            case 55:
                pngImages[byte0] = ResourceLoader.loadImage("fuel_outside.png");
                break;

            case 56:
                pngImages[byte0] = ResourceLoader.loadImage("fuel_lines.png");
                break;

            case 57:
                pngImages[byte0] = ResourceLoader.loadImage("iconLeft.png");
                break;

            case 58:
                pngImages[byte0] = ResourceLoader.loadImage("wrong_way.png");
                break;

            // The speedometer's size is stored when it loads. initHud must run after this or the
            // dial lands at x = 7 with a width of 0.
            case 46:
                pngImages[byte0] = ResourceLoader.loadImage("speedometer.png");
                speedometerWidth = pngImages[byte0].getWidth();
                speedometerHeight = pngImages[byte0].getHeight();
                break;

            case 49:
                pngImages[byte0] = ResourceLoader.loadImage("cupSilver.png");
                break;

            case 50:
                pngImages[byte0] = ResourceLoader.loadImage("cupBronze.png");
                break;

            case 48:
                pngImages[byte0] = ResourceLoader.loadImage("cupGold.png");
                break;

            case 41:
                pngImages[byte0] = ResourceLoader.loadImage("iconSelect.png");
                break;

            case 42:
                pngImages[byte0] = ResourceLoader.loadImage("iconPause.png");
                break;

            case 43:
                pngImages[byte0] = ResourceLoader.loadImage("iconNext.png");
                break;

            case 44:
                pngImages[byte0] = ResourceLoader.loadImage("menuButton.png");
                break;

            case 39:
                pngImages[byte0] = ResourceLoader.loadImage("iconSelection.png");
                break;

            case 40:
                pngImages[byte0] = ResourceLoader.loadImage("iconBack.png");
                break;

            case 16:
                pngImages[byte0] = ResourceLoader.loadImage("selectCarRed.png");
                break;

            case 17:
                pngImages[byte0] = ResourceLoader.loadImage("selectCarYellow.png");
                break;

            case 18:
                pngImages[byte0] = ResourceLoader.loadImage("selectCarBlue.png");
                break;

            // Besides loading, this centres the up arrow horizontally and puts its top 7 pixels
            // below lineHeight. PNG 60 reuses these x and size values.
            case 59:
                pngImages[byte0] = ResourceLoader.loadImage("arrowUp.png");
                arrowWidth = pngImages[byte0].getWidth();
                arrowHeight = pngImages[byte0].getHeight();
                arrowLeftX = (240 - arrowWidth) / 2;
                arrowTopY = lineHeight + 7;
                break;

            case 60:
                pngImages[byte0] = ResourceLoader.loadImage("arrowDown.png");
                break;

            // The night overlay passes through tintImage when it loads, so slot 19 holds the faded
            // copy and not the file's own pixels.
            case 19:
                pngImages[byte0] = tintImage(ResourceLoader.loadImage("night.png"), -50);
                break;

            case 0:
                pngImages[byte0] = ResourceLoader.loadImage("splash.png");
                break;

            // The cache check only looks at slot 22, so a filled slot 22 also skips slots 23 to
            // 27.
            case 22:
                // loads the six circuit previews into consecutive slots
                int i = 0;
                do
                {
                    if(i >= 6)
                        break;
                    pngImages[byte0 + i] = ResourceLoader.loadImage((new StringBuffer()).append("circuito").append(i).append(".png").toString());
                    i++;
                } while(true);
                break;

            case 1:
                pngImages[byte0] = ResourceLoader.loadImage("cover.png");
                break;

            // Slot 2 is the tile sheet drawTile cuts from, chosen by Game.scenery. Values other
            // than 0, 1 and 2 leave the slot null.
            case 2:
                if(Game.scenery == 0)
                    pngImages[byte0] = ResourceLoader.loadImage("mockup0.png");
                else
                if(Game.scenery == 1)
                    pngImages[byte0] = ResourceLoader.loadImage("mockup1.png");
                else
                if(Game.scenery == 2)
                    pngImages[byte0] = ResourceLoader.loadImage("mockup2.png");
                break;

            default:
                (new StringBuffer()).append("ERRROR: Can't load PNG resource number ").append(byte0).toString();
                break;
            }
            break;

        // Type 4 runs an action and not a cache load: number 0 loads the level file
        // mapa<mapIndex>.lev and number 1 asks the Game to refresh.
        case 4:
            switch(byte0)
            {
            case 0:
                Game.loadLevel((new StringBuffer()).append("mapa").append(Game.mapIndex).append(".lev").toString());
                // Particles exist only for game modes 2 and 3. drawScene and updateParticles read
                // them only in those modes.
                if(Game.gameMode == 2 || Game.gameMode == 3)
                    initParticles();
                break;

            case 1:
                game.refreshScreen();
                break;
            }
            break;

        case 0:
            // Same cache rule as the PNG branch: a filled sprite slot turns byte0 into -1 and
            // nothing is reloaded.
            if(lqaResources[byte0] != null)
            {
                (new StringBuffer()).append("     RES_CACHE: LQA resource number ").append(byte0).append(" already loaded").toString();
                byte0 = -1;
            }
            switch(byte0)
            {
            case -1:
                break;

            // The three car sprites share one .kma file with different .png files. Each load also
            // records the chosen car in Car.carIndex.
            case 0:
                lqaResources[byte0] = new Sprite("carRed.kma", "carRed.png");
                Car.carIndex = 0;
                break;

            case 1:
                lqaResources[byte0] = new Sprite("carRed.kma", "carYellow.png");
                Car.carIndex = 1;
                break;

            case 2:
                lqaResources[byte0] = new Sprite("carRed.kma", "carBlue.png");
                Car.carIndex = 2;
                break;

            case 3:
                lqaResources[byte0] = new Sprite("sombra.kma", "sombra.png");
                break;

            case 8:
                lqaResources[byte0] = new Sprite("obj_comunes.kma", "obj_comunes.png");
                break;

            case 9:
                lqaResources[byte0] = new Sprite(resourceLoader.loadData("publico.lqa"));
                break;

            case 10:
                lqaResources[byte0] = new Sprite("efectos.kma", "efectos.png");
                break;

            case 11:
                lqaResources[byte0] = new Sprite(resourceLoader.loadData("arrows.lqa"));
                break;

            case 18:
                lqaResources[byte0] = new Sprite("321go.kma", "321go.png");
                break;

            case 20:
                lqaResources[byte0] = new Sprite("carDamage.kma", "carDamage.png");
                break;

            // The scenery object sheet, like the tile sheet, depends on Game.scenery. It must be
            // loaded after the scenery is chosen, and other scenery values leave slot 21 null.
            case 21:
                if(Game.scenery == 0)
                    lqaResources[byte0] = new Sprite("obj_nieve.kma", "obj_nieve.png");
                else
                if(Game.scenery == 1)
                    lqaResources[byte0] = new Sprite("obj_desierto.kma", "obj_desierto.png");
                else
                if(Game.scenery == 2)
                    lqaResources[byte0] = new Sprite("obj_bosque.kma", "obj_bosque.png");
                break;

            default:
                (new StringBuffer()).append("ERRROR: Can't load LQA resource number ").append(byte0).toString();
                break;
            }
            break;

        // Type 3 rebuilds the menu string arrays from Game.texts. Some cases also reset the
        // selection indices, so loading one of them moves the highlight.
        case 3:
            switch(byte0)
            {
            case -1:
                break;

            case 0:
                menuItems = (new String[] {
                    Game.texts[4], Game.texts[36], Game.texts[8], Game.texts[9], Game.texts[10]
                });
                break;

            case 1:
                menuItems = (new String[] {
                    Game.texts[6], Game.texts[44]
                });
                break;

            case 2:
                menuRight = 1;
                menuItems = (new String[] {
                    Game.texts[7], Game.texts[60]
                });
                itemLabels = (new String[] {
                    Game.texts[38], Game.texts[39]
                });
                hintTexts = (new String[] {
                    Game.texts[61], Game.texts[62], Game.texts[63]
                });
                break;

            case 4:
                selectedIndex = 0;
                selectedSlot = 0;
                menuItems = (new String[] {
                    Game.texts[40]
                });
                itemLabels = (new String[] {
                    Game.texts[41], Game.texts[42], Game.texts[43]
                });
                break;

            case 5:
                selectedIndex = 0;
                selectedSlot = 0;
                subIndex = 0;
                extraIndex = 0;
                menuItems = (new String[] {
                    Game.texts[44]
                });
                itemLabels = new String[6];
                for(int j = 0; j < itemLabels.length; j++)
                    itemLabels[j] = Game.texts[j + 18];

                break;

            case 6:
                selectedIndex = 0;
                menuItems = (new String[] {
                    Game.texts[11], Game.texts[52], Game.texts[7], Game.texts[53]
                });
                break;

            case 7:
                menuItems = (new String[] {
                    Game.texts[55], Game.texts[56]
                });
                break;

            // The selection indices are preset to 1, 2 and 3 here. itemLabels takes 15 texts (18
            // to 32) and statusTexts takes the first 6 of them.
            case 21:
                selectedIndex = 0;
                selectedSlot = 1;
                subIndex = 2;
                extraIndex = 3;
                menuItems = (new String[] {
                    Game.texts[44]
                });
                itemLabels = new String[15];
                for(int k = 0; k < itemLabels.length; k++)
                    itemLabels[k] = Game.texts[k + 18];

                statusTexts = new String[6];
                for(int l = 0; l < 6; l++)
                    statusTexts[l] = Game.texts[l + 18];

                break;

            // itemLabels is sized by Game.optionCount. The three fixed labels need it to be at
            // least 3, and each enabled extra option needs one more slot.
            case 8:
                selectedIndex = 0;
                selectedSlot = 0;
                menuItems = (new String[] {
                    Game.texts[60]
                });
                itemLabels = new String[Game.optionCount];
                itemLabels[0] = Game.texts[61];
                itemLabels[1] = Game.texts[62];
                itemLabels[2] = Game.texts[63];
                int i1 = 3;
                if(FontRenderer.firstExtraOption)
                {
                    itemLabels[i1] = Game.texts[79];
                    i1++;
                }
                if(FontRenderer.secondExtraOption)
                    itemLabels[i1] = Game.texts[80];
                break;

            case 9:
                menuItems = (new String[] {
                    Game.texts[38], Game.texts[39]
                });
                // The highlight starts on the row that matches the current sound setting: 0 when
                // sound is on, otherwise 1.
                if(Game.soundOn)
                    selectedIndex = 0;
                else
                    selectedIndex = 1;
                break;

            case 20:
                // With playerCount 0 the menu has a single row, otherwise a second row is added.
                if(Game.playerCount == 0)
                    menuItems = (new String[] {
                        Game.texts[12]
                    });
                else
                    menuItems = (new String[] {
                        Game.texts[12], Game.texts[11]
                    });
                break;

            default:
                (new StringBuffer()).append("ERRROR: Can't load SSF resource number ").append(byte0).toString();
                break;
            }
            break;
        }
    }

    /**
     * Replaces all three particle arrays with 20 new entries and resets the angle to 250.
     */
    private static void initParticles()
    {
        particleX = new int[20];
        particleY = new int[20];
        particleShade = new int[20];
        for(int i = 0; i < 20; i++)
        {
            // Positions cover the screen, using the absolute value of Game.randomInt for 240 and
            // 380.
            particleX[i] = Math.abs(Game.randomInt(240));
            particleY[i] = Math.abs(Game.randomInt(380));
            // Mode 2 gives each particle a shade of 80 plus the absolute value of randomInt(155).
            // Mode 3 makes every particle full white, 255.
            if(Game.gameMode == 2)
                particleShade[i] = Math.abs(Game.randomInt(155)) + 80;
            else
            if(Game.gameMode == 3)
                particleShade[i] = 255;
        }

        particleAngle = 250;
    }

    /**
     * Moves every particle one step along particleAngle. Mode 2 steps 10 pixels and mode 3 steps
     * 5, and any other mode leaves the step at 0. It needs initParticles to have run first.
     */
    public static void updateParticles()
    {
        int i = 0;
        int j = 0;
        if(Game.gameMode == 2)
        {
            // The >> 10 removes FixedMath's fixed-point scale, so the step comes out in whole
            // pixels.
            i = (FixedMath.cos(particleAngle) * 10) >> 10;
            j = (FixedMath.sin(particleAngle) * 10) >> 10;
        } else
        if(Game.gameMode == 3)
        {
            i = (FixedMath.cos(particleAngle) * 5) >> 10;
            j = (FixedMath.sin(particleAngle) * 5) >> 10;
        }
        for(int k = 0; k < 20; k++)
        {
            particleX[k] += i;
            // y is decreased by the sine term, so a positive sine moves a particle up the screen.
            particleY[k] -= j;
            // A particle that passes x = -10 or the bottom edge respawns at y = -10, just above
            // the screen. Its new x is the absolute value of randomInt(360), which can fall to the
            // right of the 240-pixel screen.
            if(particleX[k] <= -10 || particleY[k] >= 380)
            {
                particleX[k] = Math.abs(Game.randomInt(360));
                particleY[k] = -10;
            }
        }

    }

    /**
     * Clears what loadResource filled so the next load of that number reloads it. Type 2, type 3
     * and unknown types do nothing.
     */
    public static void unloadResource(byte byte0, byte byte1)
    {
        switch(byte1)
        {
        case 0:
            lqaResources[byte0] = null;
            break;

        case 1:
            pngImages[byte0] = null;
            break;

        case 2:
        default:
            break;

        // Number 0 drops the block, object and boundary arrays. Number 1 drops the tile data and
        // three Game caches. Any draw or tile lookup that runs afterwards reads these nulls.
        case 4:
            switch(byte0)
            {
            case 0:
                blockDatas = null;
                objectDatas = null;
                limites = null;
                limites_nieve = null;
                break;

            case 1:
                level_tiles = null;
                levelWidths = null;
                blockWidths = null;
                blockHeights = null;
                Game.roadCache = null;
                Game.objectCache = null;
                Game.textCache = null;
                break;
            }
            break;

        case 3:
            break;
        }
    }

    /**
     * Draws one race frame in this order: tile background, objects and car in depth order,
     * optional debug lines, particles, speedometer, timer, start animation, fuel gauge, warning,
     * track map, damage strip, position text and buttons. Later items cover earlier ones.
     */
    public static void drawScene(Graphics g)
    {
        setFullClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 240, 380);
        g.setClip(0, 0, 240, 380);
        // The tile buffer is offset by the camera's position within its tile, so smooth scrolling
        // only needs the buffer rebuilt or shifted when the camera crosses a tile edge.
        g.drawImage(bg_track_image, -cameraXMod, -cameraYMod, anchorTopLeft);
        Graphics gfx = g;
        boolean carDrawn = false;
        // Mode 1 culls by y and splits the objects around the car's row. Objects above the car are
        // drawn before it, objects at or below its row after it, so nearer objects overlap the
        // car.
        if(SCROLL_MODE == 1)
        {
            // objects behind the car, then the car, then objects in front of it
            for(int i = first_object; i <= last_object; i += OBJ_STRIDE)
            {
                short objY = objectDatas[i + OFFSET_Y];
                // Car.posY is shifted right 10 bits to compare in pixels. For example, with
                // cameraY 500 an object at y 400 passes the lower bound of 380.
                if(objY > cameraY - MAX_DRAW_OFFSET && objY < Car.posY >> 10)
                    drawObject(gfx, objectDatas[i], objectDatas[i + OFFSET_X] - cameraX, objectDatas[i + OFFSET_Y] - cameraY);
            }

            Game.playerCar.draw(gfx);
            carDrawn = true;
            for(int j = first_object; j <= last_object; j += OBJ_STRIDE)
            {
                short objY = objectDatas[j + OFFSET_Y];
                // This uses the same split as above, but an object level with the car is drawn
                // over it. The far bound is the screen bottom plus 120.
                if(objY >= Car.posY >> 10 && objY < cameraY + 380 + MAX_DRAW_OFFSET)
                    drawObject(gfx, objectDatas[j], objectDatas[j + OFFSET_X] - cameraX, objectDatas[j + OFFSET_Y] - cameraY);
            }

        } else
        {
            // ground objects first
            for(int i = first_object; i <= last_object; i += OBJ_STRIDE)
            {
                // Objects with ids 15, 17, 18 and 20 are drawn first in their own pass inside the
                // horizontal cull window, so everything else and the car can cover them.
                short objX = objectDatas[i + OFFSET_X];
                short objType = objectDatas[i];
                if(objX > cameraX - MAX_DRAW_OFFSET && objX < cameraX + 240 + MAX_DRAW_OFFSET && (objType == 15 || objType == 17 || objType == 18 || objType == 20))
                    drawObject(gfx, objectDatas[i], objectDatas[i + OFFSET_X] - cameraX, objectDatas[i + OFFSET_Y] - cameraY);
            }

            for(int j = first_object; j <= last_object; j += OBJ_STRIDE)
            {
                short objX = objectDatas[j + OFFSET_X];
                short objType = objectDatas[j];
                if(objX > cameraX - MAX_DRAW_OFFSET && objX < cameraX + 240 + MAX_DRAW_OFFSET && objType != 15 && objType != 17 && objType != 18 && objType != 20)
                {
                    // The car is drawn just before the first non-ground object, in array order,
                    // whose y is greater than the car's, and carDrawn stops it being drawn twice.
                    if(Car.posY >> 10 < objectDatas[j + OFFSET_Y] && !carDrawn)
                    {
                        Game.playerCar.draw(gfx);
                        carDrawn = true;
                    }
                    drawObject(gfx, objectDatas[j], objectDatas[j + OFFSET_X] - cameraX, objectDatas[j + OFFSET_Y] - cameraY);
                }
            }

        }
        // This catches frames where no object lies below the car, so the car is still drawn once.
        if(!carDrawn)
            Game.playerCar.draw(gfx);
        if(Game.debugDraw)
        {
            setFullClip(g);
            g.setColor(0xffffff);
            // The debug boundary lines are shifted by one extra tile on top of the camera offset.
            for(int k3 = 0; k3 < limites.length; k3 += 4)
                g.drawLine(limites[k3] - (cameraX + TILE_SIZE), limites[k3 + 1] - (cameraY + TILE_SIZE), limites[k3 + 2] - (cameraX + TILE_SIZE), limites[k3 + 3] - (cameraY + TILE_SIZE));

        }
        if(Game.debugDraw)
        {
            setFullClip(g);
            g.setColor(0xffff00);
            for(int l3 = 0; l3 < limites_nieve.length; l3 += 5)
                g.drawLine(limites_nieve[l3 + 1] - (cameraX + TILE_SIZE), limites_nieve[l3 + 2] - (cameraY + TILE_SIZE), limites_nieve[l3 + 3] - (cameraX + TILE_SIZE), limites_nieve[l3 + 4] - (cameraY + TILE_SIZE));

        }
        if(Game.gameMode == 2 || Game.gameMode == 3)
        {
            Graphics gfx2 = g;
            // The streak for each particle points opposite to its motion: the x term is negated
            // and the y term keeps the sign that updateParticles subtracts. So in mode 2 each line
            // trails 10 pixels behind its particle.
            int l1 = -(FixedMath.cos(particleAngle) * 10) >> 10;
            int j3 = (FixedMath.sin(particleAngle) * 10) >> 10;
            gfx2.setClip(0, 0, 240, 380);
            for(int i3 = 0; i3 < 20; i3++)
            {
                int j4 = particleShade[i3];
                gfx2.setColor(j4, j4, j4);
                if(Game.gameMode == 2)
                    gfx2.drawLine(particleX[i3], particleY[i3], particleX[i3] + l1, particleY[i3] + j3);
                else
                if(Game.gameMode == 3)
                    gfx2.fillArc(particleX[i3], particleY[i3], 4, 4, 0, 360);
            }

        }
        // Screen 20 skips the speedometer and the buttons, leaving only the timer, gauges and
        // labels over the scene.
        if(Game.screenId != 20)
        {
            g.setClip(0, 0, 240, 380);
            // Anchor 33 is BOTTOM|HCENTER, so the dial's bottom-centre sits on speedometerX at the
            // screen's bottom edge.
            g.drawImage(pngImages[46], speedometerX, speedometerY, 33);
            int j5 = speedometerX + speedometerWidth / 2;
            // The speed shown is maxDisplaySpeeds scaled by the speed fraction. For car 0, at half
            // its top speed it reads 140 / 2 = 70. The text sits at the dial's top-right corner.
            FontRenderer.drawString(g, 1, (new StringBuffer()).append("").append((maxDisplaySpeeds[Game.carIndex] * Car.speed) / Car.topSpeeds[Game.carIndex]).toString(), j5, speedometerY - speedometerHeight, anchorTopLeft, -1);
            // speedometer needle
            int pivotX = speedometerX;
            int pivotY = speedometerY - 3;
            int sweep;
            // sweep runs from 0 at rest to 170 at top speed, and a negative speed counts as rest.
            // At half the top speed, sweep is 85 and angle is 95.
            if(Car.speed > 0)
                sweep = (170 * Car.speed) / Car.topSpeeds[Game.carIndex];
            else
                sweep = 0;
            int angle = 180 - sweep;
            // The tip lies 26 pixels from the pivot. y uses the negated sine so the needle swings
            // above the pivot.
            int tipX = pivotX + ((26 * FixedMath.cos(angle)) >> 10);
            int tipY = pivotY + ((26 * -FixedMath.sin(angle)) >> 10);
            // The clip is 52 wide and 28 tall, covering only the upper half circle of the needle
            // and 2 rows below the pivot.
            g.setClip(pivotX - 26, pivotY - 26, 52, 28);
            g.setColor(0xffffff);
            // Two white lines one pixel either side of a red centre line give the needle a 3-pixel
            // width.
            g.drawLine(pivotX - 1, pivotY, tipX - 1, tipY);
            g.setColor(0xffffff);
            g.drawLine(pivotX + 1, pivotY, tipX + 1, tipY);
            g.setColor(0xff0000);
            g.drawLine(pivotX, pivotY, tipX, tipY);
        }
        g.setClip(0, 0, 240, 380);
        FontRenderer.drawString(g, 1, formatTime(Game.raceTime), textRightX, 5, anchorTopRight, -1);
        // Sprite 18 plays from Game.champTime for champDuration time units, with the elapsed time
        // as its frame clock, centred on the screen.
        if(Game.time < Game.champTime + Game.champDuration)
            lqaResources[18].drawAnimation(g, 0, Game.time - Game.champTime, 120, 190, false, 0);
        g.setClip(0, 0, 240, 380);
        g.drawImage(pngImages[55], gap, gap, 20);
        // i4 is the empty part of the fill in pixels. With fuel at 75% and a fill 40 pixels tall,
        // i4 = 25 * 40 / 100 = 10. The clip then keeps only the bottom 30 rows, so the level drops
        // from the top.
        int i4 = (100 - delta_combustible) * fuelClip[3] / 100;
        g.setClip(fuelClip[0], fuelClip[1] + i4, fuelClip[2], fuelClip[3] - i4);
        g.drawImage(pngImages[54], gap + FUEL_INSIDE_OFFSET_X, gap + FUEL_INSIDE_OFFSET_Y, 20);
        g.setClip(0, 0, 240, 380);
        g.drawImage(pngImages[56], gap + FUEL_LINES_OFFSET_X, gap + FUEL_LINES_OFFSET_Y, 20);
        if(Car.showWarning)
        {
            // The toggle runs only while the warning is shown, so the blink resumes from its last
            // phase next time.
            if(Game.frameCounter % 5 == 0)
                warningVisible = !warningVisible;
            if(warningVisible)
                g.drawImage(pngImages[58], 120, 266, 3);
        }
        drawTrackMap(g);
        // Each value is a per-part damage level 0-2 of the carDamage sprite. The frame is level * 3
        // plus 0, 1 or 2 for the part, all drawn from the same origin.
        g.setClip(recx, recy, recw, rech);
        lqaResources[20].drawFrame(g, centenas * 3, recx_a, recy);
        lqaResources[20].drawFrame(g, decenas * 3 + 1, recx_a, recy);
        lqaResources[20].drawFrame(g, unidades * 3 + 2, recx_a, recy);
        g.setClip(0, 0, 240, 380);
        // Game.texts[48] is followed by a space.
        String s = (new StringBuffer()).append(Game.texts[48]).append(" ").toString();
        // This is the player's place out of 10; text 48 is the position header.
        FontRenderer.drawString(g, 1, (new StringBuffer()).append(s).append(Game.lapCount).append("/").append(10).toString(), textRightX, 5 + lineHeight / 2, anchorTopRight, -1);
        if(Game.screenId != 20)
        {
            g.setClip(0, 0, 240, 380);
            // Without touch the pause icon goes to the bottom-right corner and the method returns
            // before the brake button. With touch it sits at its HUD position and the brake shows
            // while showBrake is true.
            if(!Game.touchEnabled)
            {
                drawBottomRightImage(g, pngImages[42]);
                return;
            }
            g.drawImage(pngImages[42], pauseButtonX, pauseButtonY, 20);
            if(showBrake)
                g.drawImage(pngImages[51], brakeX, brakeY, 20);
        }
    }

    /**
     * Formats a tick count as MM:SS:HH, where the last field is hundredths in steps of 5. Negative
     * counts get a leading minus on the absolute value's text. Minutes above 99 simply print with
     * more digits.
     */
    public static String formatTime(int i)
    {
        boolean flag = false;
        if(i < 0)
        {
            flag = true;
            i = Math.abs(i);
        }
        // the time is counted in ticks of 1/20 second
        int j = (i / 20) % 60;
        int k = i / 20 / 60;
        int l = (i % 20) * 5;
        String s;
        String s1;
        String s2;
        // Each field gets a leading zero below 10, so -25 ticks formats as "-00:01:25".
        if(k < 10)
            s = (new StringBuffer()).append("0").append(k).toString();
        else
            s = (new StringBuffer()).append("").append(k).toString();
        if(j < 10)
            s1 = (new StringBuffer()).append("0").append(j).toString();
        else
            s1 = (new StringBuffer()).append("").append(j).toString();
        if(l < 10)
            s2 = (new StringBuffer()).append("0").append(l).toString();
        else
            s2 = (new StringBuffer()).append("").append(l).toString();
        String s3 = (new StringBuffer()).append("").append(s).append(":").append(s1).append(":").append(s2).toString();
        if(flag)
            s3 = (new StringBuffer()).append("-").append(s3).toString();
        return s3;
    }

    /**
     * Notice, error and pause screens draw the current background, then a confirm dialog with a
     * fixed text. The blank message screen starts from a bordered black box instead.
     */
    public static void drawNoticeScreen(Graphics g)
    {
        drawBackground(g);
        drawConfirmDialog(g, Game.texts[45]);
    }

    public static void drawErrorScreen(Graphics g)
    {
        drawBackground(g);
        drawConfirmDialog(g, Game.texts[13]);
    }

    public static void drawBlankMessageScreen(Graphics g)
    {
        clearScreenBox(g);
        drawConfirmDialog(g, Game.texts[0]);
    }

    public static void drawPauseNotice(Graphics g)
    {
        drawBackground(g);
        drawConfirmDialog(g, Game.texts[37]);
    }

    /**
     * Sizes the tile buffer to the screen in tiles plus 2 on each axis: 240 / 32 + 2 = 9 columns
     * and 380 / 32 + 2 = 13 rows. That makes a 288 x 416 image of 117 tiles. The spare tiles let
     * the buffer be offset by up to one tile without a gap.
     */
    public static void initTileBuffers()
    {
        HORIZONTAL_TILES = 240 / TILE_SIZE + 2;
        VERTICAL_TILES = 380 / TILE_SIZE + 2;
        HORIZONTAL_VIEW_PIXELS = (short)(HORIZONTAL_TILES * TILE_SIZE);
        VERTICAL_VIEW_PIXELS = (short)(VERTICAL_TILES * TILE_SIZE);
        NUM_TILES = (short)(HORIZONTAL_TILES * VERTICAL_TILES);
        bg_track_image = Image.createImage(HORIZONTAL_VIEW_PIXELS, VERTICAL_VIEW_PIXELS);
        bufferGraphics = bg_track_image.getGraphics();
        // Both buffers share one size so a shift can copy one into the other at full size.
        bg_track_view_image = Image.createImage(HORIZONTAL_VIEW_PIXELS, VERTICAL_VIEW_PIXELS);
        bgGraphics = bg_track_view_image.getGraphics();
        // Needs cameraX, cameraY, the block data and tile sheet 2 ready before this call, because
        // the first full draw happens here.
        redrawTiles();
    }

    /**
     * Draws tile word0 with its top-left at (i, j) from tile sheet PNG 2, whose rows are 8 tiles
     * wide. For tile 11, column 3 and row 1, the sheet is drawn at (i - 96, j - 32) and clipped to
     * one 32 x 32 cell, so only that tile shows.
     */
    private static void drawTile(Graphics g, short word0, int i, int j)
    {
        int k = (word0 % TILES_PER_ROW) * TILE_SIZE;
        int l = (word0 / TILES_PER_ROW) * TILE_SIZE;
        // The clip is left set after drawing. Callers that draw more on this Graphics set their
        // own clip first.
        g.setClip(i, j, TILE_SIZE, TILE_SIZE);
        g.drawImage(pngImages[2], i - k, j - l, anchorTopLeft);
    }

    /**
     * Draws object word0 through the sprite sheet for its id range, animated with Game.time,
     * inside a MAX_DRAW_OFFSET square clipped at (i, j).
     */
    private static void drawObject(Graphics g, short word0, int i, int j)
    {
        g.setClip(i, j, MAX_DRAW_OFFSET, MAX_DRAW_OFFSET);
        // Id -1 marks an empty entry. The clip is still set before the early return.
        if(word0 == -1)
            return;
        if(word0 < FIRST_STATIC_OBJECT)
            lqaResources[21].drawAnimation(g, word0, Game.time, i, j, true, 0);
        else
        if(word0 < 52)
            lqaResources[8].drawAnimation(g, word0 - FIRST_STATIC_OBJECT, Game.time, i, j, true, 0);
        else
            lqaResources[9].drawAnimation(g, word0 - 52, Game.time, i, j, true, 0);
    }

    /**
     * Uses the same three-way id split as drawObject and returns the width of frame 0 of that
     * object's animation.
     */
    public static int objectWidth(short word0)
    {
        if(word0 < FIRST_STATIC_OBJECT)
            return lqaResources[21].frameWidth(word0, 0);
        if(word0 < 52)
            return lqaResources[8].frameWidth(word0 - FIRST_STATIC_OBJECT, 0);
        else
            return lqaResources[9].frameWidth(word0 - 52, 0);
    }

    /**
     * Returns the sheet's frameOffset plus frameSize for the object's rebased index, using the
     * same id ranges as drawObject.
     */
    public static int objectSpan(short word0)
    {
        if(word0 < FIRST_STATIC_OBJECT)
            return lqaResources[21].frameOffset(word0) + lqaResources[21].frameSize(word0);
        if(word0 < 52)
            return lqaResources[8].frameOffset(word0 - FIRST_STATIC_OBJECT) + lqaResources[8].frameSize(word0 - FIRST_STATIC_OBJECT);
        else
            return lqaResources[9].frameOffset(word0 - 52) + lqaResources[9].frameSize(word0 - 52);
    }

    /**
     * Rebuilds the whole tile buffer for the current camera. bgCamera is snapped down to the tile
     * grid, so cameraX 100 gives cameraXMod 4 and bgCameraX 96. Each buffer cell is filled from
     * getTileAt at the matching world point.
     */
    public static void redrawTiles()
    {
        cameraXMod = (short)(cameraX % TILE_SIZE);
        cameraYMod = (short)(cameraY % TILE_SIZE);
        bgCameraX = (short)(cameraX - cameraXMod);
        bgCameraY = (short)(cameraY - cameraYMod);
        // Cells are numbered row by row: cell 10 of a 9-column buffer is column 1, row 1, at
        // buffer pixel (32, 32).
        for(short word0 = 0; word0 < NUM_TILES; word0++)
        {
            int i = (word0 % HORIZONTAL_TILES) * TILE_SIZE;
            int j = (word0 / HORIZONTAL_TILES) * TILE_SIZE;
            drawTile(bufferGraphics, getTileAt(bgCameraX + i, bgCameraY + j), i, j);
        }

    }

    /**
     * Scrolls the buffer contents one tile left and fills the freed right column. The current
     * image is first copied to the scratch buffer, which is needed because it is then drawn back
     * onto itself at -32.
     */
    public static void shiftTilesLeft()
    {
        // Anchor 0 is treated by MIDP as TOP|LEFT.
        bgGraphics.drawImage(bg_track_image, 0, 0, 0);
        // The clip excludes the right column, so the stale pixels there are left for the new tiles
        // to overwrite.
        bufferGraphics.setClip(0, 0, HORIZONTAL_VIEW_PIXELS - TILE_SIZE, VERTICAL_VIEW_PIXELS);
        bufferGraphics.drawImage(bg_track_view_image, -TILE_SIZE, 0, anchorTopLeft);
        // The new column's world x is bgCameraX + 288, the strip just right of what the buffer
        // covered. bgCameraX must therefore still hold the origin from before the shift when this
        // runs.
        int i = bgCameraX + HORIZONTAL_VIEW_PIXELS;
        int j = HORIZONTAL_VIEW_PIXELS - TILE_SIZE;
        for(int k = 0; k < VERTICAL_TILES; k++)
        {
            int l = bgCameraY + k * TILE_SIZE;
            int i1 = k * TILE_SIZE;
            drawTile(bufferGraphics, getTileAt(i, l), j, i1);
        }

    }

    /**
     * Mirror of shiftTilesLeft: the contents move one tile right and the freed left column gets
     * tiles from world x bgCameraX - 32. That also assumes bgCameraX has not moved yet.
     */
    public static void shiftTilesRight()
    {
        bgGraphics.drawImage(bg_track_image, 0, 0, 0);
        bufferGraphics.setClip(TILE_SIZE, 0, HORIZONTAL_VIEW_PIXELS - TILE_SIZE, VERTICAL_VIEW_PIXELS);
        bufferGraphics.drawImage(bg_track_view_image, TILE_SIZE, 0, anchorTopLeft);
        int i = bgCameraX - TILE_SIZE;
        for(int j = 0; j < VERTICAL_TILES; j++)
        {
            int k = bgCameraY + j * TILE_SIZE;
            int l = j * TILE_SIZE;
            drawTile(bufferGraphics, getTileAt(i, k), 0, l);
        }

    }

    /**
     * The contents move one tile down and the freed top row is filled from world y bgCameraY - 32,
     * one row above the old origin.
     */
    public static void shiftTilesDown()
    {
        bgGraphics.drawImage(bg_track_image, 0, 0, 0);
        bufferGraphics.setClip(0, TILE_SIZE, HORIZONTAL_VIEW_PIXELS, VERTICAL_VIEW_PIXELS - TILE_SIZE);
        bufferGraphics.drawImage(bg_track_view_image, 0, TILE_SIZE, anchorTopLeft);
        int i = bgCameraY - TILE_SIZE;
        for(int j = 0; j < HORIZONTAL_TILES; j++)
        {
            int k = bgCameraX + j * TILE_SIZE;
            int l = j * TILE_SIZE;
            drawTile(bufferGraphics, getTileAt(k, i), l, 0);
        }

    }

    /**
     * The contents move one tile up and the freed bottom row is filled from world y bgCameraY +
     * 416, just below the old coverage.
     */
    public static void shiftTilesUp()
    {
        bgGraphics.drawImage(bg_track_image, 0, 0, 0);
        bufferGraphics.setClip(0, 0, HORIZONTAL_VIEW_PIXELS, VERTICAL_VIEW_PIXELS - TILE_SIZE);
        bufferGraphics.drawImage(bg_track_view_image, 0, -TILE_SIZE, anchorTopLeft);
        int i = bgCameraY + VERTICAL_VIEW_PIXELS;
        int j = VERTICAL_VIEW_PIXELS - TILE_SIZE;
        for(int k = 0; k < HORIZONTAL_TILES; k++)
        {
            int l = bgCameraX + k * TILE_SIZE;
            int i1 = k * TILE_SIZE;
            drawTile(bufferGraphics, getTileAt(l, i), i1, j);
        }

    }

    /**
     * Sets the inclusive object range for drawScene by searching objectDatas for camera bounds
     * widened by 240 (MAX_DRAW_OFFSET << 1) on each side. For example, cameraY 1000 searches from
     * y 760 to y 1620 in the y-sorted case.
     */
    public static void updateVisibleRange()
    {
        if(SCROLL_MODE == 1)
        {
            // In mode 1 the range is searched on the x field, while drawScene's mode 1 pass culls
            // by y within that range.
            first_object = Game.searchIndex(objectDatas, OFFSET_X, OBJ_STRIDE, cameraX - (MAX_DRAW_OFFSET << 1));
            last_object = Game.searchIndex(objectDatas, OFFSET_X, OBJ_STRIDE, cameraX + 240 + (MAX_DRAW_OFFSET << 1));
            return;
        } else
        {
            first_object = Game.searchIndex(objectDatas, OFFSET_Y, OBJ_STRIDE, cameraY - (MAX_DRAW_OFFSET << 1));
            last_object = Game.searchIndex(objectDatas, OFFSET_Y, OBJ_STRIDE, cameraY + 380 + (MAX_DRAW_OFFSET << 1));
            return;
        }
    }

    // finds the block containing the given world point and returns its tile there
    private static short getTileAt(int i, int j)
    {
        int l = 0;
        int j1 = 0;
        int k1 = 0;
        boolean flag = false;
        // Only blocks whose sorted coordinate lies within twice the block view size of the point
        // are scanned: 512 pixels in x for mode 1, 640 in y otherwise. A block starting farther
        // away is not found even if it covers the point.
        if(SCROLL_MODE == 1)
        {
            int k = Game.searchIndex(blockDatas, OFFSET_X, OBJ_STRIDE, i - (BLOCK_VIEW_WIDTH << 1));
            int i1 = Game.searchIndex(blockDatas, OFFSET_X, OBJ_STRIDE, i + (BLOCK_VIEW_WIDTH << 1));
            int i2 = k;
            while(!flag && i2 <= i1) 
            {
                short word0 = blockDatas[i2];
                j1 = blockDatas[i2 + OFFSET_X];
                k1 = blockDatas[i2 + OFFSET_Y];
                short word1 = blockWidths[word0];
                short word2 = blockHeights[word0];
                // The containment test is half-open, so a point on a block's right or bottom edge
                // belongs to the next block. The first block in array order that contains the
                // point wins.
                if(j1 <= i && j1 + word1 > i && k1 <= j && k1 + word2 > j)
                {
                    flag = true;
                    l = i2;
                    break;
                }
                i2 += OBJ_STRIDE;
            }
        } else
        {
            int k = Game.searchIndex(blockDatas, OFFSET_Y, OBJ_STRIDE, j - (BLOCK_VIEW_HEIGHT << 1));
            int j2 = Game.searchIndex(blockDatas, OFFSET_Y, OBJ_STRIDE, j + (BLOCK_VIEW_HEIGHT << 1));
            int k2 = k;
            while(!flag && k2 <= j2) 
            {
                short word3 = blockDatas[k2];
                j1 = blockDatas[k2 + OFFSET_X];
                k1 = blockDatas[k2 + OFFSET_Y];
                short word4 = blockWidths[word3];
                short word5 = blockHeights[word3];
                if(j1 <= i && j1 + word4 > i && k1 <= j && k1 + word5 > j)
                {
                    flag = true;
                    l = k2;
                    break;
                }
                k2 += OBJ_STRIDE;
            }
        }
        short word6;
        if(flag)
        {
            short word7 = blockDatas[l];
            // This gives the tile column and row inside the block. For a block at (64, 0) and
            // point (130, 70), column is 66 / 32 = 2 and row is 70 / 32 = 2. With a row length of
            // 5, the tile index is 2 + 5 * 2 = 12.
            int l2 = (i - j1) / TILE_SIZE;
            int l3 = (j - k1) / TILE_SIZE;
            word6 = level_tiles[word7][l2 + levelWidths[word7] * l3];
        } else
        {
            // Points outside every scanned block draw NO_TILE.
            word6 = NO_TILE;
        }
        return word6;
    }

    /**
     * Takes two rectangles as (x, y, width, height). The tests are strict, so rectangles that only
     * share an edge do not overlap: (0, 0, 10, 10) and (10, 0, 5, 5) gives 10 > 10, which is
     * false.
     */
    public static boolean rectanglesOverlap(int i, int j, int k, int l, int i1, int j1, int k1, int l1)
    {
        return j + l > j1 && j < j1 + l1 && i < i1 + k1 && i + k > i1;
    }

    /**
     * Draws a vertical menu of menuItems under the title image. The selected row gets the button
     * image, with the selection icon on both sides, and font 3, while other rows use plain font 2.
     */
    public static void drawCarSelection(Graphics g)
    {
        int i = pngImages[44].getWidth();
        int j = pngImages[39].getWidth();
        // The side icons sit two thirds of an icon width outside the button. For a 160-pixel
        // button and an 18-pixel icon, k = 120 - 80 - 12 = 28 and l = 212.
        int k = 120 - i / 2 - ((j << 1) / 3);
        int l = 120 + i / 2 + ((j << 1) / 3);
        int i1 = FontRenderer.getHeight(2);
        i1 /= 2;
        drawBackground(g);
        g.drawImage(pngImages[45], 120, 7, 17);
        if(Game.screenId == 31 || Game.screenId == 33)
        {
            g.setClip(0, 0, 240, 380);
            FontRenderer.drawString(g, 0, titleText, 120, panel_mainmenu_Y - lineHeight, anchorTopCenter, -1);
        }
        for(int j1 = 0; j1 < menuItems.length; j1++)
        {
            // Rows step by lineHeight from panel_mainmenu_Y, plus half a font 2 height, because
            // anchorCenter centres the text on that y.
            int k1 = panel_mainmenu_Y + (j1 * lineHeight) + i1;
            g.setClip(0, 0, 240, 380);
            String s = menuItems[j1];
            // When Game.difficulty is 4, labels longer than 15 characters are cut to 15.
            if(Game.difficulty == 4 && s.length() > 15)
                s = s.substring(0, 15);
            if(j1 == selectedIndex)
            {
                g.drawImage(pngImages[44], 120, k1, anchorCenter);
                g.drawImage(pngImages[39], k, k1, anchorCenter);
                g.drawImage(pngImages[39], l, k1, anchorCenter);
                FontRenderer.drawString(g, 3, s, 120, k1, anchorCenter, -1);
                continue;
            }
            FontRenderer.drawString(g, 2, s, 120, k1, anchorCenter, -1);
        }

        g.setClip(0, 0, 240, 380);
        // The select icon appears only without touch and outside screen 31. The back icon appears
        // on every screen except 5.
        if(!Game.touchEnabled && Game.screenId != 31)
            drawBottomLeftImage(g, pngImages[41]);
        if(Game.screenId != 5)
            drawBottomRightImage(g, pngImages[40]);
    }

    /**
     * A winner sees text 74 blink: won flips on every fourth call, so the text shows for four
     * frames and hides for four. Others see text 75 without blinking.
     */
    public static void drawBlinkingMessage(Graphics g)
    {
        String s;
        if(Game.isWinner)
        {
            if(won)
                s = Game.texts[74];
            else
                s = "";
            if(circuitoid % 4 == 0)
                won = !won;
            circuitoid++;
        } else
        {
            s = Game.texts[75];
        }
        drawBackground(g);
        drawTitledText(g, Game.texts[73], s);
        g.setClip(0, 0, 240, 380);
        // Winners get the cup image in the centre. Others get text 76 followed by
        // Game.selectedLevel.
        if(Game.isWinner)
            g.drawImage(pngImages[47], 120, 190, 3);
        else
            FontRenderer.drawString(g, 1, (new StringBuffer()).append(Game.texts[76]).append(" ").append(String.valueOf(Game.selectedLevel)).toString(), 120, 190, anchorTopCenter, -1);
        drawBottomLeftImage(g, pngImages[43]);
    }

    /**
     * Four-column table of 10 rows from Game.scoreTable, with column x values 21, 43, 141 and 213
     * shared by header and rows. Rows whose first field is 0 use font 2 and the rest font 3. The
     * fourth column shows Game.bestTimes.
     */
    public static void drawResultsTable(Graphics g)
    {
        String s = Game.texts[48];
        String s1 = Game.texts[46];
        String s2 = Game.texts[47];
        String s3 = Game.texts[49];
        // Header 49 is always cut to 5 characters. At difficulty 4 it is cut to 3 and header 48 to
        // 2.
        if(s3.length() > 5)
            s3 = s3.substring(0, 5);
        if(Game.difficulty == 4 && s.length() > 2)
            s = s.substring(0, 2);
        if(Game.difficulty == 4 && s3.length() > 3)
            s3 = s3.substring(0, 3);
        drawBackground(g);
        drawTitledText(g, Game.texts[50], "");
        FontRenderer.drawString(g, 1, s, 21, 38, anchorTopCenter, -1);
        FontRenderer.drawString(g, 1, s1, 43, 38, anchorTopLeft, -1);
        FontRenderer.drawString(g, 1, s2, 141, 38, anchorTopLeft, -1);
        FontRenderer.drawString(g, 1, s3, 213, 38, anchorTopCenter, -1);
        int i = 38 + FontRenderer.getHeight(1);
        int k = FontRenderer.getHeight(2);
        for(int i1 = 0; i1 < 10; i1++)
        {
            int j = 3;
            if(Game.scoreTable[i1][0] == 0)
                j = 2;
            String s4 = (new StringBuffer()).append("").append(i1 + 1).toString();
            // The row's name is Game.texts[24 + id], so ids must keep 24 + id inside Game.texts.
            String s5 = Game.texts[24 + Game.scoreTable[i1][0]];
            String s6 = formatTime(Game.scoreTable[i1][1]);
            String s7 = (new StringBuffer()).append("").append(Game.bestTimes[i1]).toString();
            FontRenderer.drawString(g, j, s4, 21, i + k * i1, anchorTopCenter, -1);
            FontRenderer.drawString(g, j, s5, 43, i + k * i1, anchorTopLeft, -1);
            FontRenderer.drawString(g, j, s6, 141, i + k * i1, anchorTopLeft, -1);
            FontRenderer.drawString(g, j, s7, 213, i + k * i1, anchorTopCenter, -1);
        }

        g.setClip(0, 0, 240, 380);
        drawBottomLeftImage(g, pngImages[43]);
    }

    /**
     * Same layout as drawResultsTable with three columns at x 30, 60 and 180 and no best-time
     * column.
     */
    public static void drawSummaryTable(Graphics g)
    {
        String s = Game.texts[48];
        String s1 = Game.texts[46];
        String s2 = Game.texts[47];
        if(Game.difficulty == 4 && s.length() > 2)
            s = s.substring(0, 2);
        drawBackground(g);
        drawTitledText(g, Game.texts[50], "");
        FontRenderer.drawString(g, 1, s, 30, 38, anchorTopCenter, -1);
        FontRenderer.drawString(g, 1, s1, 60, 38, anchorTopLeft, -1);
        FontRenderer.drawString(g, 1, s2, 180, 38, anchorTopLeft, -1);
        int i = 38 + FontRenderer.getHeight(1);
        int k = FontRenderer.getHeight(2);
        for(int i1 = 0; i1 < 10; i1++)
        {
            int j = 3;
            if(Game.scoreTable[i1][0] == 0)
                j = 2;
            String s3 = (new StringBuffer()).append("").append(i1 + 1).toString();
            String s4 = Game.texts[24 + Game.scoreTable[i1][0]];
            String s5 = formatTime(Game.scoreTable[i1][1]);
            FontRenderer.drawString(g, j, s3, 30, i + k * i1, anchorTopCenter, -1);
            FontRenderer.drawString(g, j, s4, 60, i + k * i1, anchorTopLeft, -1);
            FontRenderer.drawString(g, j, s5, 180, i + k * i1, anchorTopLeft, -1);
        }

        g.setClip(0, 0, 240, 380);
        drawBottomLeftImage(g, pngImages[43]);
    }

    /**
     * Ten rows from Game.rankTable under a "text 54, map n / 6" heading. Row j is drawn at 54 + j
     * font heights, so the first row sits one line below the column headers at y 54.
     */
    public static void drawHighScores(Graphics g)
    {
        String s = Game.texts[48];
        String s1 = Game.texts[46];
        String s2 = Game.texts[49];
        drawBackground(g);
        drawTitledText(g, Game.texts[6], "");
        if(Game.difficulty == 4 && s.length() > 2)
            s = s.substring(0, 2);
        if(Game.difficulty == 4 && s2.length() > 3)
            s2 = s2.substring(0, 3);
        FontRenderer.drawString(g, 1, (new StringBuffer()).append(Game.texts[54]).append(" ").append(Game.mapIndex + 1).append(" / ").append(6).toString(), 120, 34, anchorTopCenter, -1);
        FontRenderer.drawString(g, 1, s, 24, 54, anchorTopCenter, -1);
        FontRenderer.drawString(g, 1, s1, 48, 54, anchorTopLeft, -1);
        FontRenderer.drawString(g, 1, s2, 204, 54, anchorTopCenter, -1);
        int i = FontRenderer.getHeight(2);
        for(int j = 1; j <= 10; j++)
        {
            int k;
            // Drawing also writes Game.selectedLevel: each row whose first field is 0 stores its
            // rank there, so after the loop it holds the last such row, or keeps its old value if
            // none match.
            if(Game.rankTable[j - 1][0] == 0)
            {
                k = 2;
                Game.selectedLevel = j;
            } else
            {
                k = 3;
            }
            FontRenderer.drawString(g, k, (new StringBuffer()).append("").append(j).toString(), 24, 54 + i * j, anchorTopCenter, -1);
            FontRenderer.drawString(g, k, Game.texts[24 + Game.rankTable[j - 1][0]], 48, 54 + i * j, anchorTopLeft, -1);
            FontRenderer.drawString(g, k, (new StringBuffer()).append("").append(Game.rankTable[j - 1][2]).toString(), 200, 54 + i * j, anchorTopCenter, -1);
        }

        g.setClip(0, 0, 240, 380);
        drawBottomLeftImage(g, pngImages[43]);
    }

    /**
     * In menu mode 1 it shows texts 6 and 71 without arrows. Otherwise it shows texts 44 and 72
     * with arrows around the preview from slots 22 to 27, followed by the lap time and medal for
     * selectedSlot.
     */
    public static void drawCarSelectionScreen(Graphics g)
    {
        drawBackground(g);
        String s;
        String s1;
        boolean flag;
        if(Game.menuMode == 1)
        {
            s = Game.texts[6];
            s1 = Game.texts[71];
            flag = false;
        } else
        {
            s = Game.texts[44];
            s1 = Game.texts[72];
            flag = true;
        }
        drawTitledText(g, s, s1);
        drawCarPanel(g, 22, 114, flag);
        FontRenderer.drawString(g, 3, Game.texts[15], 120, 266, anchorTopCenter, -1);
        FontRenderer.drawString(g, 3, formatTime(Game.lapTimes[selectedSlot]), 120, 288, anchorTopCenter, -1);
        Image image = null;
        // Medal 1 is slot 48 (cupGold), 2 is slot 49 (cupSilver) and 3 is slot 50 (cupBronze). 0
        // and any other value draw nothing.
        switch(Game.medalTypes[selectedSlot])
        {
        case 0:
            break;

        case 2:
            image = pngImages[49];
            break;

        case 1:
            image = pngImages[48];
            break;

        case 3:
            image = pngImages[50];
            break;
        }
        g.setClip(0, 0, 240, 380);
        if(image != null)
            g.drawImage(image, 120, 323, anchorCenter);
        g.setClip(0, 0, 240, 380);
        drawBottomLeftImage(g, pngImages[41]);
        boolean flag1 = flag;
        drawBottomRightImage(g, pngImages[40]);
    }

    /**
     * Draws image slot i centred on the screen (anchor 3).
     */
    public static void drawCenteredImage(Graphics g, int i)
    {
        g.drawImage(pngImages[i], 120, 190, 3);
    }

    /**
     * Shows the car picture from slots 16 to 18 with arrows, then three rating rows whose icon
     * counts come from the statRatings arrays for selectedSlot.
     */
    public static void drawHeaderPage(Graphics g, String s)
    {
        drawBackground(g);
        byte i = Game.menuMode;
        drawTitledText(g, s, Game.texts[14]);
        drawCarPanel(g, 16, 95, true);
        drawSelectorRow(g, Game.texts[65], statRatingsA[selectedSlot], 231);
        drawSelectorRow(g, Game.texts[66], statRatingsB[selectedSlot], 266);
        drawSelectorRow(g, Game.texts[67], statRatingsC[selectedSlot], 300);
        g.setClip(0, 0, 240, 380);
        drawBottomLeftImage(g, pngImages[41]);
        drawBottomRightImage(g, pngImages[40]);
    }

    private static void drawSelectorRow(Graphics g, String s, int i, int j)
    {
        // The label's right edge is at x 103 (anchor 24 is TOP|RIGHT). The icons start at x 136
        // and step by one icon width, so a rating of 3 puts icon centres at 136, 136 + w and 136 +
        // 2w.
        FontRenderer.drawString(g, 3, s, 103, j, 24, -1);
        int k = FontRenderer.getHeight(2) / 2;
        int l = pngImages[39].getWidth();
        g.setClip(0, 0, 240, 380);
        for(int i1 = 0; i1 < i; i1++)
            g.drawImage(pngImages[39], 136 + (i1 * l), j + k, anchorCenter);

    }

    /**
     * The title is drawn in font 0 at y 11. The subtitle goes in font 1, two thirds of lineHeight
     * lower.
     */
    private static void drawTitledText(Graphics g, String s, String s1)
    {
        FontRenderer.drawString(g, 0, s, 120, 11, anchorTopCenter, -1);
        int i = 11 + ((lineHeight << 1) / 3);
        setFullClip(g);
        FontRenderer.drawString(g, 1, s1, 120, i, anchorTopCenter, -1);
    }

    /**
     * Draws image i + selectedSlot at y j, centred, with its label below. It also writes the
     * image's bounds into Game.selectionLeft, Right, Top and Bottom.
     */
    private static void drawCarPanel(Graphics g, int i, int j, boolean flag)
    {
        int k = 0;
        int l = 2;
        // Screens 30 and 32 draw the label in font 3, all others in font 2.
        if(Game.screenId == 30 || Game.screenId == 32)
            l = 3;
        // With i = -1 no image is drawn and k stays 0, so the label goes 7 pixels below j. The
        // bounds then come from the button width and the left icon's height.
        if(i != -1)
        {
            int i1 = i + selectedSlot;
            k = pngImages[i1].getHeight();
            g.setClip(0, j, 240, k);
            g.drawImage(pngImages[i1], 120, j, anchorTopCenter);
            Game.selectionLeft = (240 - pngImages[i1].getWidth()) / 2;
            Game.selectionRight = 240 - Game.selectionLeft;
            Game.selectionTop = j;
            Game.selectionBottom = j + pngImages[i1].getHeight();
        } else
        {
            Game.selectionLeft = (240 - pngImages[44].getWidth()) / 2;
            Game.selectionRight = 240 - Game.selectionLeft;
            Game.selectionTop = j;
            Game.selectionBottom = j + pngImages[57].getHeight();
        }
        g.setClip(0, 0, 240, 380);
        String s = itemLabels[selectedSlot];
        // The arrows sit a quarter of the side margin from each edge. An image 160 pixels wide
        // gives i2 = 80 / 4 = 20 and j2 = 220, both centred on the image's middle row.
        if(flag && i != -1)
        {
            int j1 = Game.selectionRight - Game.selectionLeft;
            int k1 = j + k / 2;
            int i2 = (240 - j1) / 4;
            int j2 = 240 - i2;
            g.drawImage(pngImages[57], i2, k1, 3);
            g.drawImage(pngImages[43], j2, k1, 3);
        }
        FontRenderer.drawString(g, l, s, 120, j + k + 7, anchorTopCenter, -1);
    }

    /**
     * The image's bottom-left corner goes at (7, 373) (anchor 36 is BOTTOM|LEFT), leaving a
     * 7-pixel margin.
     */
    private static void drawBottomLeftImage(Graphics g, Image image)
    {
        g.drawImage(image, 7, 373, 36);
    }

    /**
     * The image's bottom-right corner goes at (233, 373) (anchor 40 is BOTTOM|RIGHT), mirroring
     * the left corner.
     */
    private static void drawBottomRightImage(Graphics g, Image image)
    {
        g.drawImage(image, 233, 373, 40);
    }

    private static void clearScreenBox(Graphics g)
    {
        g.setClip(0, 0, 240, 380);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 380);
        g.setColor(0xffffff);
        // drawRect covers width + 1 pixels, so 239 x 379 puts the border on the screen's last
        // column and row.
        g.drawRect(0, 0, 239, 379);
    }

    /**
     * Draws a bordered box with the title s, a divider at lineHeight, then menuItems centred from
     * panel_mainmenu_Y. The selected row uses font 1 and the others font 3.
     */
    public static void drawMessageBox(Graphics g, String s)
    {
        clearScreenBox(g);
        FontRenderer.drawString(g, 1, s, 120, lineHeight / 2, anchorCenter, -1);
        g.setClip(0, 0, 240, 380);
        g.setColor(0xffffff);
        g.drawLine(7, lineHeight, 233, 0 + lineHeight);
        for(int i = 0; i < menuItems.length; i++)
        {
            String s1 = menuItems[i];
            // Reference comparison picks out the sound and vibration rows and appends ": " and the
            // on or off text (38 or 39) to them.
            if(s1 == Game.texts[7])
            {
                s1 = (new StringBuffer()).append(s1).append(": ").toString();
                if(Game.soundOn)
                    s1 = (new StringBuffer()).append(s1).append(Game.texts[38]).toString();
                else
                    s1 = (new StringBuffer()).append(s1).append(Game.texts[39]).toString();
            } else
            if(s1 == Game.texts[82])
            {
                s1 = (new StringBuffer()).append(s1).append(": ").toString();
                if(Game.vibrationOn)
                    s1 = (new StringBuffer()).append(s1).append(Game.texts[38]).toString();
                else
                    s1 = (new StringBuffer()).append(s1).append(Game.texts[39]).toString();
            }
            if(i == selectedIndex)
                FontRenderer.drawString(g, 1, s1, 120, panel_mainmenu_Y + (i * lineHeight) + lineHeight / 2, anchorCenter, -1);
            else
                FontRenderer.drawString(g, 3, s1, 120, panel_mainmenu_Y + (i * lineHeight) + lineHeight / 2, anchorCenter, -1);
        }

        g.setClip(0, 0, 240, 380);
        if(!Game.touchEnabled)
            drawBottomLeftImage(g, pngImages[41]);
        drawBottomRightImage(g, pngImages[40]);
    }

    /**
     * The flag image is centred at (120, 216) under text 70. When Game.showHint is set, text 15
     * shows on every call except every twentieth, where it disappears for one frame.
     */
    public static void drawControlsHelp(Graphics g)
    {
        drawBackground(g);
        g.drawImage(pngImages[21], 120, 216, anchorCenter);
        FontRenderer.drawString(g, 1, Game.texts[70], 120, 140, anchorCenter, -1);
        if(Game.showHint)
        {
            if(circuitoid % 20 == 0)
                won = false;
            else
                won = true;
            circuitoid++;
            if(won)
                FontRenderer.drawString(g, 1, Game.texts[15], 120, 91, anchorCenter, -1);
        }
        g.setClip(0, 0, 240, 380);
        drawBottomLeftImage(g, pngImages[43]);
    }

    // draws the current page of a multi-page text
    public static void drawTextPages(Graphics g, String s)
    {
        clearScreenBox(g);
        FontRenderer.drawString(g, 2, s, 120, lineHeight / 2, anchorCenter, -1);
        g.setClip(0, 0, 240, 380);
        g.setColor(0xffffff);
        g.drawLine(7, 0 + lineHeight, 233, 0 + lineHeight);
        int i = Game.currentPage * Game.linesPerPage;
        int j;
        String as[];
        if(Game.currentPage == Game.pageCount - 1 && Game.lineCount % Game.linesPerPage != 0)
        {
            j = i + Game.lineCount % Game.linesPerPage;
            as = new String[Game.lineCount % Game.linesPerPage];
        } else
        {
            j = i + Game.linesPerPage;
            as = new String[Game.linesPerPage];
        }
        int k = 0;
        while(i < j)
        {
            as[k] = Game.textLines[i];
            i++;
            k++;
        }
        // For the panel titled text 9 the paragraph is laid out centred at y 190. Every other
        // panel starts at textTopY, with the same font and width.
        if(panelTitle == Game.texts[9])
            FontRenderer.drawParagraph(g, 3, as, 120, 190, textWidth, FontRenderer.getHeight(3), 17, 2, -1, true);
        else
            FontRenderer.drawParagraph(g, 3, as, 120, textTopY, textWidth, FontRenderer.getHeight(3), 17, 16, -1, true);
        // The up arrow appears after the first page and the down arrow before the last. Both blink
        // with won, which flips every fourth call.
        if(won)
        {
            if(Game.currentPage > 0)
                g.drawImage(pngImages[59], arrowLeftX, arrowTopY, 20);
            if(Game.currentPage < Game.pageCount - 1)
                g.drawImage(pngImages[60], arrowLeftX, arrowDownY, 20);
        }
        if(circuitoid % 4 == 0)
            won = !won;
        circuitoid++;
        g.setClip(0, 0, 240, 380);
        drawBottomRightImage(g, pngImages[40]);
    }

    /**
     * Draws s as a centred paragraph in a black bordered box, with soft key labels 1 and 2 near
     * the left and right edges at the Game soft key heights.
     */
    public static void drawConfirmDialog(Graphics g, String s)
    {
        clearScreenBox(g);
        String as[] = {
            s
        };
        // Only dialog screen 40 blinks, hiding the text on every twentieth call. Any other dialog
        // sets won to true, which also changes the phase other blinking screens see next.
        if(Game.dialogScreenId == 40)
        {
            if(circuitoid % 20 == 0)
                won = false;
            else
                won = true;
            circuitoid++;
        } else
        {
            won = true;
        }
        if(won)
            FontRenderer.drawParagraph(g, 2, as, 120, 190, 233, lineHeight, 17, 2, -1, true);
        FontRenderer.drawString(g, 2, Game.texts[1], Game.softKeyMarginX, Game.leftSoftKeyY + Game.leftSoftKeyHeight / 2, 6, -1);
        FontRenderer.drawString(g, 2, Game.texts[2], 240 - Game.softKeyMarginX, Game.rightSoftKeyY + Game.rightSoftKeyHeight / 2, 10, -1);
    }

    /**
     * Chooses the fill for Game.screenId: the menu image, white, black, the live race scene for
     * screen 20, or a fixed colour for ids not listed. Every branch sets a full-screen clip first.
     */
    public static void drawBackground(Graphics g)
    {
        setFullClip(g);
        int i = Game.screenId;
        switch(i)
        {
        case 1:
            g.drawImage(pngImages[3], 0, 0, anchorTopLeft);
            return;

        case 2:
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 380);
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
            g.setClip(0, 0, 240, 380);
            g.drawImage(pngImages[3], 0, 0, anchorTopLeft);
            return;

        case 9:
        case 12:
        case 18:
        case 19:
        case 27:
        case 48:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 380);
            return;

        case 20:
            drawScene(g);
            return;

        default:
            g.setColor(7342641);
            g.fillRect(0, 0, 240, 380);
            return;
        }
    }

    public static void drawStartScreen(Graphics g)
    {
        drawBackground(g);
        g.drawImage(pngImages[0], 120, 190, 3);
    }

    public static void drawLoadingBar(Graphics g)
    {
        drawBackground(g);
        int i = Game.loadProgress;
        int j = Game.loadTotal;
        FontRenderer.drawString(g, 2, Game.texts[3], 120, 190 - lineHeight / 2, 3, -1);
        g.setClip(48, 190, 145, BAR_HEIGHT + 1);
        g.setColor(16711677);
        // The fill is 2 pixels short of the scaled progress: at 5 of 10 it is 5 * 144 / 10 - 2 =
        // 70 pixels wide. loadTotal must not be 0.
        g.fillRect(50, 192, (i * 144) / j - 2, 3);
        g.setColor(14990592);
        g.drawRect(48, 190, 144, BAR_HEIGHT);
    }

    public static void drawLogo(Graphics g)
    {
        g.drawImage(pngImages[1], 120, 190, 3);
    }

    // lowers the alpha of every visible pixel by 50
    private static Image tintImage(Image i, int j)
    {
        // Reads every pixel as ARGB into one array, edits only the alpha byte, and rebuilds an
        // image that keeps alpha.
        int k = i.getWidth();
        int l = i.getHeight();
        int ai[] = new int[k * l];
        i.getRGB(ai, 0, k, 0, 0, k, l);
        for(int i1 = 0; i1 < k * l; i1++)
        {
            // The shift keeps the sign, so alpha 128 to 255 comes back negative. Adding 256
            // restores 0 to 255.
            int j1 = ai[i1] >> 24;
            if(j1 < 0)
                j1 += 256;
            // Fully transparent pixels are left alone, and alpha is floored at 0: 30 becomes 0 and
            // 255 becomes 205.
            if(j1 > 0)
            {
                j1 -= 50;
                if(j1 < 0)
                    j1 = 0;
                if(j1 > 255)
                    j1 = 255;
                ai[i1] = ai[i1] & 0xffffff | j1 << 24;
            }
        }

        return Image.createRGBImage(ai, k, l, true);
    }

    private static void setFullClip(Graphics g)
    {
        g.setClip(0, 0, 240, 380);
    }

    /**
     * Lays out the track map as a vertical column of points, one per limites segment, spread over
     * about 152 pixels and centred on the screen height. It needs at least two segments, because
     * the spacing divides by NUM_PUNTOS - 1.
     */
    public static void initTrackPoints()
    {
        NUM_PUNTOS = limites.length / 4;
        // With 9 points, padding = 152 / 8 = 19 and the span is 19 * 8 + 1 = 153. The bottom point
        // is at (153 + 380) / 2 = 266, and clipRectY = 266 - 153 + 1 = 114, which is where the top
        // point lands.
        int padding = 152 / (NUM_PUNTOS - 1);
        int i = padding * (NUM_PUNTOS - 1) + 1;
        int j = (i + 380) / 2;
        clipRectWidth = 10;
        clipVisibleHeight = i;
        clipRectX = 216;
        clipRectY = j - clipVisibleHeight + 1;
        checkpointMarks = new int[NUM_PUNTOS * 3];
        for(int k = 0; k < NUM_PUNTOS * 3; k += 3)
        {
            checkpointMarks[k + 0] = 221;
            checkpointMarks[k + 1] = j;
            checkpointMarks[k + 2] = 0;
            j -= padding;
        }

        // Only the first point starts with colour 65280. The rest start at 0 until setPointColor
        // changes them.
        checkpointMarks[2] = 65280;
    }

    /**
     * Sets the colour of map point i. i must be below NUM_PUNTOS.
     */
    public static void setPointColor(int i, int j)
    {
        checkpointMarks[i * 3 + 2] = j;
    }

    /**
     * Draws each map point as a 10-pixel horizontal tick in its colour, clipped to the map strip.
     */
    private static void drawTrackMap(Graphics g)
    {
        int i = 0;
        int j = 0;
        g.setClip(clipRectX, clipRectY, clipRectWidth, clipVisibleHeight);
        for(int k = 0; k < NUM_PUNTOS * 3; k += 3)
        {
            int l = checkpointMarks[k];
            int i1 = checkpointMarks[k + 1];
            g.setColor(checkpointMarks[k + 2]);
            g.drawLine(l - 5, i1, l + 5, i1);
            // From the second point on, a line joins the previous point (one pixel higher) to this
            // one, in this point's colour.
            if(k > 0)
                g.drawLine(i, j - 1, l, i1);
            i = l;
            j = i1;
        }

    }

    /**
     * Sprite 20 and PNG 55 must be loaded first. The damage icons start right of the fuel gauge,
     * one gap beyond it.
     */
    public static void initStrip()
    {
        // The strip's clip size is the sprite's extent, maxX - minX by maxY - minY. Its x is one
        // gap past the fuel gauge: with a 20-pixel gauge, recx = 8 + 20 = 28. All three damage
        // levels start at 0.
        recw = lqaResources[20].maxX - lqaResources[20].minX;
        rech = lqaResources[20].maxY - lqaResources[20].minY;
        recx = (gap << 1) + pngImages[55].getWidth();
        recy = gap;
        recx_a = recx;
        centenas = 0;
        decenas = 0;
        unidades = 0;
    }

    /**
     * Places the race HUD from loaded image sizes, so PNGs 46, 51, 54 and 42 must be loaded first.
     * It also refills fuel to 100 and arms the brake button.
     */
    public static void initHud()
    {
        // The dial's left edge is 7 pixels from the screen's left. Its bottom rests on the screen
        // bottom via the BOTTOM anchor used in drawScene.
        speedometerX = speedometerWidth / 2 + 7;
        speedometerY = 380;
        fuelClip = new int[4];
        // The fuel clip starts as the whole fill image at its draw position. drawScene trims its
        // top as fuel drops.
        fuelClip[3] = pngImages[54].getHeight();
        fuelClip[2] = pngImages[54].getWidth();
        fuelClip[0] = gap + FUEL_INSIDE_OFFSET_X;
        fuelClip[1] = gap + FUEL_INSIDE_OFFSET_Y;
        delta_combustible = 100;
        // With touch, the brake button is centred above the bottom edge and brakeTimer is set 1000
        // units past Game.time.
        if(Game.touchEnabled)
        {
            brakeX = 120 - pngImages[51].getWidth() / 2;
            brakeY = 380 - pngImages[51].getHeight() - 1;
            showBrake = true;
            brakeTimer = Game.time + 1000L;
        } else
        {
            showBrake = false;
        }
        pauseButtonX = 240 - pngImages[42].getWidth() - gap;
        pauseButtonY = gap;
        // With touch, the text stops one gap left of the pause button: a 30-pixel button gives
        // pauseButtonX = 206 and textRightX = 202. Without touch it ends one gap from the edge.
        if(Game.touchEnabled)
            textRightX = 240 - pngImages[42].getWidth() - (gap << 1);
        else
            textRightX = 240 - gap;
    }

    /**
     * Puts a new player car at the midpoint of the first limites segment and turns it to the start
     * angle for the current map. Segment (100, 200)-(140, 200) gives a start at (120, 200).
     */
    public static void spawnPlayer()
    {
        int i = (limites[0] + limites[2]) / 2;
        int j = (limites[1] + limites[3]) / 2;
        short word0 = carStartAngles[Game.mapIndex];
        Game.playerCar = new Car(i, j, 0, Game.track, false);
        Car.setStartAngle(word0);
    }

    /**
     * Returns the smaller y of the first limites segment's two ends.
     */
    public static int getTrackTop()
    {
        return Math.min(limites[1], limites[3]);
    }

    /**
     * Shows the title image, text 60 and one selector row with left and right icons around
     * itemLabels[selectedSlot]. It stores that row's bounds in Game for later input checks.
     */
    public static void drawStatusScreen(Graphics g)
    {
        int i = pngImages[44].getWidth();
        int j = pngImages[57].getHeight();
        int k = pngImages[39].getWidth();
        int l = 120 - i / 2 - ((k << 1) / 3);
        int i1 = 120 + i / 2 + ((k << 1) / 3);
        drawBackground(g);
        g.drawImage(pngImages[45], 120, 9, 17);
        pngImages[45].getHeight();
        String s = Game.texts[60];
        int k1 = panel_mainmenu_Y;
        g.setClip(0, 0, 240, 380);
        FontRenderer.drawString(g, 0, s, 120, k1, anchorTopCenter, -1);
        int l1 = k1 + FontRenderer.getHeight(0);
        // The selector row is centred 90% of a font 2 height below the heading's bottom.
        int i2 = l1 + (FontRenderer.getHeight(2) * 90) / 100;
        g.drawImage(pngImages[44], 120, i2, anchorCenter);
        g.drawImage(pngImages[57], l, i2, anchorCenter);
        g.drawImage(pngImages[43], i1, i2, anchorCenter);
        // The bounds span the button's width and the left icon's height around the row's centre.
        Game.selectionLeft = (240 - pngImages[44].getWidth()) / 2;
        Game.selectionRight = 240 - Game.selectionLeft;
        Game.selectionTop = i2 - j / 2;
        Game.selectionBottom = i2 + j / 2;
        FontRenderer.drawString(g, 3, itemLabels[selectedSlot], 120, i2, anchorCenter, -1);
        g.setClip(0, 0, 240, 380);
        // Only one corner icon is drawn: the back icon while Game.showBack is false, the select
        // icon when it is true.
        if(!Game.showBack)
        {
            drawBottomRightImage(g, pngImages[40]);
            return;
        } else
        {
            drawBottomLeftImage(g, pngImages[41]);
            return;
        }
    }
}
