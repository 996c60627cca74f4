/*
 * Draws every screen of the racing game on a fixed 240 by 400 canvas and holds the images,
 * sprites, menu texts and level data those screens read, all in static fields shared with Game and
 * Car. loadResource fills pngImages, lqaResources and the menu string arrays by numeric id and
 * skips anything already loaded; unloadResource drops those references again. During a race the
 * map sits in an off-screen tile image slightly larger than the screen. updateMapView rebuilds
 * that image from the camera, the scrollMap methods shift it by one tile and paint the new edge,
 * and paintGame draws it at the sub-tile offset before layering objects, the car, weather and the
 * HUD on top. The HUD init methods place widgets from image sizes, so they must run after those
 * images load, and the menu and result screens read the selection fields that loadResource resets.
 */
package com.renrolia.offroad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AnimatedSprite;
import unnamed.FixedPointSqrt;
import unnamed.ResourceLoader;
import unnamed.TextRenderer;

public final class GameScreens {
   // Referencia global a la clase principal del juego
   private static Game game;
   private static int speedoHeight = 0;
   private static int speedoWidth = 0;
   /**
    * Animated sprite sets, indexed by the ids that loadResource's type 0 switch handles; a
    * non-null slot means the set is loaded, and any further load request for it returns at once.
    */
   public static AnimatedSprite[] lqaResources = new AnimatedSprite[22];
   /**
    * Still images indexed by type 1 resource id. Id 22 fills six consecutive slots, 22 to 27, with
    * the track pictures, so those slots are filled by the id 22 request.
    */
   public static Image[] pngImages = new Image[61];
   /**
    * Row spacing for menus and text screens; it is read here but not assigned in this class, so it
    * must hold its value before loadResource id 59 derives arrowUpY or any list is drawn.
    */
   public static int lineHeight;
   public static int menuOffset;
   public static String statusText;
   public static String screenTitle;
   /**
    * Option labels of the current menu, taken directly from Game.texts, so drawPauseMenu can
    * recognise entries by reference.
    */
   public static String[] menuItems;
   /**
    * Index into menuItems of the highlighted row; drawMenuList and drawPauseMenu highlight only
    * the row equal to it.
    */
   public static int selectedItem;
   /**
    * Labels stepped through by the slider screens and the language screen, indexed by firstChoice.
    */
   public static String[] itemLabels;
   /**
    * Current position in itemLabels. It also picks the slider image (imageBase + firstChoice), the
    * car stat ratings, and the best time and cup shown on track select.
    */
   public static int firstChoice;
   public static String[] extraLabels;
   public static int secondChoice;
   public static int thirdChoice;
   private static String[] secondaryLabels;
   /**
    * Anchor masks built from the MIDP Graphics constants: 20 is TOP|LEFT, 24 is TOP|RIGHT, 17 is
    * TOP|HCENTER, and the 3 below is HCENTER|VCENTER.
    */
   private static int anchorTopLeft = 20;
   private static int anchorTopRight = 24;
   private static int anchorTopCenter = 17;
   // Alineación común (centrar)
   private static int anchorCenter = 3;
   /**
    * Height of the loading bar outline; drawProgressBar clips one pixel taller because drawRect
    * covers height + 1 rows.
    */
   private static short barHeight = 6;
   public static ResourceLoader resourceLoader = null;
   private static Graphics tileGraphics;
   private static Graphics frameGraphics;
   /**
    * Gap in pixels between the screen edge and the fuel gauge, the pause icon and the
    * right-aligned HUD text.
    */
   private static int margin = 4;
   /**
    * Offsets of the fuel gauge's inner fill and tick overlay, measured from its outer frame, which
    * is drawn at (margin, margin).
    */
   private static int fuelInsideOffsetX = 2;
   private static int fuelInsideOffsetY = 2;
   private static int fuelLinesOffsetX = 3;
   private static int fuelLinesOffsetY = 3;
   // Tamaño de cada tile del mapa (en píxeles)
   public static short tileSize = 32;
   // Tile por defecto cuando no hay datos disponibles
   private static short defaultTile = 39;
   /**
    * Half-widths of the tile-section search window. getTileAt looks at sections within twice
    * these, 512 px along x or 640 px along y with 32 px tiles.
    */
   public static short viewRangeX = (short)(GameScreens.tileSize << 3);
   public static short viewRangeY = (short)(GameScreens.tileSize * 10);
   // Número de tiles por fila en la imagen de patrones
   private static short tilesPerRow = 8;
   /**
    * tileIds and objectData are flat lists of three-short records: type or section at offset 0, x
    * at xField and y at yField, so each record starts at a multiple of stride.
    */
   public static short xField = 1;
   public static short yField = 2;
   public static short modeFlag = 0;
   public static short stride = 3;
   /**
    * Slack beyond the screen edges used when culling objects, and also the width and height of the
    * clip box drawObject gives each object; the constructor replaces this 160 with 120.
    */
   public static short viewMargin = (short)(GameScreens.tileSize * 5);
   /**
    * Object types below this come from the scenery sheet (sprite slot 21), types 27 to 51 from the
    * common sheet (slot 8), and types 52 and above from slot 9.
    */
   private static short firstCommonObject = 27;
   public static short objCursor = 0;
   /**
    * A value of 1 makes tile and object lookups search by x; any other value searches by y, and
    * paintGame then orders the car against objects differently.
    */
   public static short scrollMode = 0;
   // Datos de tiles
   public static short[] tileIds = null;
   /**
    * Object placements in the three-short layout; firstObjIndex and lastObjIndex bound the slice
    * that paintGame walks.
    */
   public static short[] objectData = null;
   /**
    * Wall lines stored as four shorts each (x1, y1, x2, y2). The first segment also gives the
    * car's start point, and the segment count sets the number of checkpoint markers.
    */
   public static short[] wallSegments = null;
   /**
    * Checkpoint lines stored as five shorts each; debug mode draws only the last four, which are
    * the line's end points.
    */
   public static short[] checkpointSegments = null;
   public static int firstObjIndex;
   public static int lastObjIndex;
   /**
    * Per-section tile grids indexed by section id; tileStrides holds each grid's row length, and
    * tileWidths and tileHeights its size in world pixels.
    */
   public static short[][] tileData = null;
   public static short[] tileStrides = null;
   public static short[] tileWidths = null;
   public static short[] tileHeights = null;
   // Posición de la cámara (esquina superior izquierda)
   public static short cameraX;
   public static short cameraY;
   // Desplazamiento de la cámara dentro del tile actual
   public static short offsetX;
   public static short offsetY;
   // 40 % del lado menor de la pantalla
   public static short lookAheadDistance;
   // Lado menor de la pantalla dividido entre 32
   public static short maxCameraStep;
   // Número de tiles que caben en la pantalla horizontal y verticalmente
   private static int tilesAcross;
   private static int tilesDown;
   // Buffer de imagen con los tiles visibles
   private static Image mapImage;
   public static Image mapBuffer;
   // Dimensiones del buffer en píxeles
   private static short mapPixelWidth;
   public static short mapPixelHeight;
   // Número total de tiles visibles
   private static short tileCount;
   // Posición de la cámara alineada al tile
   public static short baseX;
   public static short baseY;
   /**
    * Screen positions and grey levels of the 20 weather particles, all of which move along
    * particleAngle.
    */
   private static int[] particleX;
   private static int[] particleY;
   private static int[] particleShades;
   private static int particleAngle;
   /**
    * Clip rectangle of the fuel fill as x, y, width, height, set by initLayout.
    */
   private static int[] fuelInsideRect;
   /**
    * Fuel as a percentage from 0 to 100; paintGame hides the top (100 - fuelLevel)% of the fill
    * image.
    */
   public static int fuelLevel;
   /**
    * Progress bar markers as (x, y, colour) triples, one per wall segment, ordered from the bottom
    * of the bar upward.
    */
   private static int[] checkpointMarks;
   private static int checkpointMarkCount;
   private static int checkpointBarX;
   private static int checkpointBarY;
   private static int checkpointBarWidth;
   private static int checkpointBarHeight;
   private static int damageX;
   private static int damageY;
   private static int damageWidth = 10;
   private static int damageHeight = 10;
   private static int damageFrameX;
   /**
    * Damage level for each car part. Each level selects a group of three frames in the carDamage
    * sprite, and the part chooses the frame within that group.
    */
   public static int damageLevelC;
   public static int damageLevelB;
   public static int damageLevelA;
   /**
    * Centre x and bottom y of the speedometer, which paintGame draws with anchor 33,
    * BOTTOM|HCENTER.
    */
   private static int speedoX;
   private static int speedoY;
   public static int brakeX;
   public static int brakeY;
   public static int pauseX;
   public static int pauseY;
   /**
    * Right edge for the timer and place text; with pointer input it stops short of the pause icon.
    */
   private static int textRightX;
   /**
    * Brake button state, set up by initLayout only when pointer input is available.
    */
   public static boolean showBrake;
   public static long brakeBlinkTime;
   /**
    * Heading given to the car at the start of each of the six tracks, indexed by Game.trackIndex.
    */
   public static short[] trackStartAngles = new short[]{90, 0, 0, 90, 0, 90};
   /**
    * Number of rating icons for each of the three cars on the three stat rows of the car select
    * screen.
    */
   private static int[] statRatingsA = new int[]{2, 3, 1};
   private static int[] statRatingsB = new int[]{2, 1, 3};
   private static int[] statRatingsC = new int[]{2, 1, 3};
   public static int contentTop = 160;
   public static int listTopY = 160;
   public static int toggleTop;
   public static String titleText;
   /**
    * Top speed shown on the speedometer for each car; paintGame scales the car's internal speed to
    * this value.
    */
   private static int[] maxSpeeds = new int[]{140, 160, 120};
   public static int languageItem;
   /**
    * Phase of the wrong-way warning, flipped on frames whose number is a multiple of 5.
    */
   private static boolean blinkVisible = true;
   public static int textY;
   public static int textAreaHeight;
   public static int wrapWidth;
   public static int fontHeight;
   public static int arrowX;
   public static int arrowUpY;
   public static int arrowWidth;
   public static int arrowHeight;
   public static int arrowDownY;
   /**
    * Counter and phase shared by every blinking text and arrow. The blinking screens use different
    * periods but all advance this same counter.
    */
   public static int blinkTicks = 0;
   public static boolean blinkState = false;

   // Constructor que recibe referencia al objeto principal del juego
   public GameScreens(Game mainGame) {
      game = mainGame;
      // The game reference goes into a static field, so every static method that uses game works
      // on the most recently constructed instance.
      resourceLoader = new ResourceLoader();
      // Screen size is fixed at 240x400, so this works out to size 240, lookAheadDistance 96 and
      // maxCameraStep 7.
      short size = (short)Math.min(240, 400);
      lookAheadDistance = (short)(size * 40 / 100);
      maxCameraStep = (short)(size / 32);
      // Overrides the 160 px default, which sets drawObject's clip box and the culling slack from
      // here on.
      viewMargin = 120;
   }

   // --- Carga y descarga de recursos (LQA, PNG, SSF, Niveles) ---

   public static void loadResource(byte res, byte type) {
      new StringBuffer().append("   Load resource res=").append(res).append(" type=").append(type).toString();
      // Dispatches on resource kind: 0 animated sprites, 1 images, 3 menu text tables, 4 level
      // data; any other kind is ignored.
      switch(type) {
      case 0:
         // Recursos LQA (sprites animados)
         if (lqaResources[res] != null) {
            new StringBuffer().append("     RES_CACHE: LQA resource number ").append(res).append(" already loaded").toString();
            res = -1;
         }

         switch(res) {
         case -1:
            return;
         // The three car colours share one animation file and differ only in their image; each
         // also records the active colour in Car.spriteSet.
         case 0:
            // Coche rojo
            lqaResources[res] = new AnimatedSprite("carRed.kma", "carRed.png");
            Car.spriteSet = 0;
            return;
         case 1:
            // Coche amarillo
            lqaResources[res] = new AnimatedSprite("carRed.kma", "carYellow.png");
            Car.spriteSet = 1;
            return;
         case 2:
            // Coche azul
            lqaResources[res] = new AnimatedSprite("carRed.kma", "carBlue.png");
            Car.spriteSet = 2;
            return;
         case 3:
            // Sombra
            lqaResources[res] = new AnimatedSprite("sombra.kma", "sombra.png");
            return;
         case 8:
            // Objetos comunes
            lqaResources[res] = new AnimatedSprite("obj_comunes.kma", "obj_comunes.png");
            return;
         case 9:
            // Público
            lqaResources[res] = new AnimatedSprite(resourceLoader.open("publico.lqa"));
            return;
         case 10:
            // Efectos
            lqaResources[res] = new AnimatedSprite("efectos.kma", "efectos.png");
            return;
         case 11:
            // Flechas
            lqaResources[res] = new AnimatedSprite(resourceLoader.open("arrows.lqa"));
            return;
         case 18:
            // Cuenta atrás 321go
            lqaResources[res] = new AnimatedSprite("321go.kma", "321go.png");
            return;
         case 20:
            // Daño al coche
            lqaResources[res] = new AnimatedSprite("carDamage.kma", "carDamage.png");
            return;
         case 21:
            // Objetos según el escenario
            if (Game.scenery == 0) {
               lqaResources[res] = new AnimatedSprite("obj_nieve.kma", "obj_nieve.png");
               return;
            }

            if (Game.scenery == 1) {
               lqaResources[res] = new AnimatedSprite("obj_desierto.kma", "obj_desierto.png");
               return;
            }

            if (Game.scenery == 2) {
               lqaResources[res] = new AnimatedSprite("obj_bosque.kma", "obj_bosque.png");
               return;
            }
            break;
         default:
            new StringBuffer().append("ERRROR: Can't load LQA resource number ").append(res).toString();
            return;
         }
         break;
      case 1:
         // Recursos PNG (imágenes)
         if (pngImages[res] != null) {
            new StringBuffer().append("      RES_CACHE: PNG resource number ").append(res).append(" already loaded").toString();
            res = -1;
         }

         switch(res) {
         case -1:
            return;
         case 0:
            // Pantalla splash
            pngImages[res] = ResourceLoader.loadImage("splash.png");
            return;
         case 1:
            // Portada del juego
            pngImages[res] = ResourceLoader.loadImage("cover.png");
            return;
         case 2:
            // Imagen de tiles según el escenario
            if (Game.scenery == 0) {
               pngImages[res] = ResourceLoader.loadImage("mockup0.png");
               return;
            }

            if (Game.scenery == 1) {
               pngImages[res] = ResourceLoader.loadImage("mockup1.png");
               return;
            }

            if (Game.scenery == 2) {
               pngImages[res] = ResourceLoader.loadImage("mockup2.png");
               return;
            }
            break;
         case 3:
            // Fondo del menú
            pngImages[res] = ResourceLoader.loadImage("menu_bg.png");
            return;
         case 16:
            // Selector de coche rojo
            pngImages[res] = ResourceLoader.loadImage("selectCarRed.png");
            return;
         case 17:
            // Selector de coche amarillo
            pngImages[res] = ResourceLoader.loadImage("selectCarYellow.png");
            return;
         case 18:
            // Selector de coche azul
            pngImages[res] = ResourceLoader.loadImage("selectCarBlue.png");
            return;
         case 19:
            // Imagen nocturna (con menos opacidad)
            pngImages[res] = tintImage(ResourceLoader.loadImage("night.png"), -50);
            return;
         case 20:
            // Buffer para fondo (imagen vacía para dibujar dinámicamente)
            pngImages[res] = Image.createImage(240, 400);
            pngImages[res].getGraphics();
            return;
         case 21:
            // Bandera final
            pngImages[res] = ResourceLoader.loadImage("flag_final.png");
            return;
         case 22:
            // Imágenes de los 6 circuitos
            for(int i = 0; i < 6; ++i) {
               pngImages[res + i] = ResourceLoader.loadImage(new StringBuffer().append("circuito").append(i).append(".png").toString());
            }

            return;
         case 39:
            // Iconos varios
            pngImages[res] = ResourceLoader.loadImage("iconSelection.png");
            return;
         case 40:
            pngImages[res] = ResourceLoader.loadImage("iconBack.png");
            return;
         case 41:
            pngImages[res] = ResourceLoader.loadImage("iconSelect.png");
            return;
         case 42:
            pngImages[res] = ResourceLoader.loadImage("iconPause.png");
            return;
         case 43:
            pngImages[res] = ResourceLoader.loadImage("iconNext.png");
            return;
         case 44:
            pngImages[res] = ResourceLoader.loadImage("menuButton.png");
            return;
         case 45:
            pngImages[res] = ResourceLoader.loadImage("tittle.png");
            return;
         case 46:
            pngImages[res] = ResourceLoader.loadImage("speedometer.png");
            // initLayout and the speed readout use these dimensions, so this image must be loaded
            // before initLayout runs.
            speedoWidth = pngImages[res].getWidth();
            speedoHeight = pngImages[res].getHeight();
            return;
         case 47:
            pngImages[res] = ResourceLoader.loadImage("cupChampionship.png");
            return;
         case 48:
            pngImages[res] = ResourceLoader.loadImage("cupGold.png");
            return;
         case 49:
            pngImages[res] = ResourceLoader.loadImage("cupSilver.png");
            return;
         case 50:
            pngImages[res] = ResourceLoader.loadImage("cupBronze.png");
            return;
         case 51:
            pngImages[res] = ResourceLoader.loadImage("brake.png");
            return;
         case 52:
            pngImages[res] = ResourceLoader.loadImage("fuel_empty.png");
            return;
         case 53:
            pngImages[res] = ResourceLoader.loadImage("carBroken.png");
            return;
         case 54:
            pngImages[res] = ResourceLoader.loadImage("fuel_inside.png");
            return;
         case 55:
            pngImages[res] = ResourceLoader.loadImage("fuel_outside.png");
            return;
         case 56:
            pngImages[res] = ResourceLoader.loadImage("fuel_lines.png");
            return;
         case 57:
            pngImages[res] = ResourceLoader.loadImage("iconLeft.png");
            return;
         case 58:
            pngImages[res] = ResourceLoader.loadImage("wrong_way.png");
            return;
         case 59:
            pngImages[res] = ResourceLoader.loadImage("arrowUp.png");
            // Besides loading the image, this sets the scroll-arrow layout: centred horizontally
            // and 7 px below lineHeight, so lineHeight must already hold its final value.
            arrowWidth = pngImages[res].getWidth();
            arrowHeight = pngImages[res].getHeight();
            arrowX = (240 - arrowWidth) / 2;
            arrowUpY = lineHeight + 7;
            return;
         case 60:
            pngImages[res] = ResourceLoader.loadImage("arrowDown.png");
            return;
         default:
            new StringBuffer().append("ERRROR: Can't load PNG resource number ").append(res).toString();
            return;
         }
         break;
      case 3:
         // Recursos SSF (textos de menús)
         switch(res) {
         case -1:
            return;
         case 0:
            menuItems = new String[]{Game.texts[4], Game.texts[36], Game.texts[8], Game.texts[9], Game.texts[10]};
            return;
         case 1:
            menuItems = new String[]{Game.texts[6], Game.texts[44]};
            return;
         case 2:
            // Sets languageItem to 1 alongside the labels for the sound and language options.
            languageItem = 1;
            menuItems = new String[]{Game.texts[7], Game.texts[60]};
            itemLabels = new String[]{Game.texts[38], Game.texts[39]};
            extraLabels = new String[]{Game.texts[61], Game.texts[62], Game.texts[63]};
            return;
         case 4:
            selectedItem = 0;
            firstChoice = 0;
            menuItems = new String[]{Game.texts[40]};
            itemLabels = new String[]{Game.texts[41], Game.texts[42], Game.texts[43]};
            return;
         case 5:
            selectedItem = 0;
            firstChoice = 0;
            secondChoice = 0;
            thirdChoice = 0;
            menuItems = new String[]{Game.texts[44]};
            // Six labels, Game.texts[18] to [23].
            itemLabels = new String[6];

            for(int i = 0; i < itemLabels.length; ++i) {
               itemLabels[i] = Game.texts[i + 18];
            }

            return;
         case 6:
            selectedItem = 0;
            menuItems = new String[]{Game.texts[11], Game.texts[52], Game.texts[7], Game.texts[53]};
            return;
         case 7:
            menuItems = new String[]{Game.texts[55], Game.texts[56]};
            return;
         case 8:
            selectedItem = 0;
            firstChoice = 0;
            menuItems = new String[]{Game.texts[60]};
            // The array holds Game.languageCount entries. The first three are fixed, and the next
            // one or two depend on which TextRenderer width flags are set. If only the second flag
            // is set, its label goes in slot 3, so the filled slots stay contiguous.
            itemLabels = new String[Game.languageCount];
            itemLabels[0] = Game.texts[61];
            itemLabels[1] = Game.texts[62];
            itemLabels[2] = Game.texts[63];
            int count = 3;
            if (TextRenderer.arabicWidthsDiffer) {
               itemLabels[3] = Game.texts[79];
               ++count;
            }

            if (TextRenderer.bengaliWidthsDiffer) {
               itemLabels[count] = Game.texts[80];
            }
            break;
         case 9:
            menuItems = new String[]{Game.texts[38], Game.texts[39]};
            // Preselects the option that matches the current sound setting.
            if (Game.soundOn) {
               selectedItem = 0;
            } else {
               selectedItem = 1;
            }
            return;
         case 20:
            // On career track 0 only texts[12] is offered; on later tracks texts[11] is added as a
            // second option.
            if (Game.careerTrack == 0) {
               menuItems = new String[]{Game.texts[12]};
            } else {
               menuItems = new String[]{Game.texts[12], Game.texts[11]};
            }
            return;
         case 21:
            selectedItem = 0;
            firstChoice = 1;
            secondChoice = 2;
            thirdChoice = 3;
            menuItems = new String[]{Game.texts[44]};
            // Fifteen labels, Game.texts[18] to [32], with the first six also copied into
            // secondaryLabels; the three choices start at 1, 2 and 3.
            itemLabels = new String[15];

            for(int i = 0; i < itemLabels.length; ++i) {
               itemLabels[i] = Game.texts[i + 18];
            }

            secondaryLabels = new String[6];

            for(int i = 0; i < 6; ++i) {
               secondaryLabels[i] = Game.texts[i + 18];
            }

            return;
         default:
            new StringBuffer().append("ERRROR: Can't load SSF resource number ").append(res).toString();
            return;
         }
         return;
      case 4:
         // Recursos de nivel (mapa y partida)
         switch(res) {
         case 0:
            // Loads the track file named after Game.trackIndex, e.g. mapa3.lev for index 3.
            // Particles are seeded only for weather 2 or 3, the only weather values for which
            // paintGame draws particles.
            Game.loadTrack(new StringBuffer().append("mapa").append(Game.trackIndex).append(".lev").toString());
            if (Game.weather != 2 && Game.weather != 3) {
               return;
            }

            initParticles();
            return;
         case 1:
            // Calls the game instance saved by the constructor, so a GameScreens must have been
            // constructed first.
            game.loadLevels();
            return;
         default:
            return;
         }
      default:
      }
   }

   // Partículas de lluvia o nieve
   private static void initParticles() {
      // Places 20 particles at random screen positions. Weather 2 gives each a random grey level
      // starting at 80, weather 3 makes all of them 255, and any other weather leaves the shades
      // at 0. The direction is fixed at 250.
      particleX = new int[20];
      particleY = new int[20];
      particleShades = new int[20];

      for(int i = 0; i < 20; ++i) {
         particleX[i] = Math.abs(Game.randomInt(240));
         particleY[i] = Math.abs(Game.randomInt(400));
         if (Game.weather == 2) {
            particleShades[i] = Math.abs(Game.randomInt(155)) + 80;
         } else if (Game.weather == 3) {
            particleShades[i] = 255;
         }
      }

      particleAngle = 250;
   }

   public static void updateParticles() {
      // The velocity is computed once per call from particleAngle, scaled by 10 for weather 2 and
      // by 5 for weather 3, then shifted right 10 bits; with any other weather the step is zero.
      int dx = 0;
      int dy = 0;
      if (Game.weather == 2) {
         dx = FixedPointSqrt.cos(particleAngle) * 10 >> 10;
         dy = FixedPointSqrt.sin(particleAngle) * 10 >> 10;
      } else if (Game.weather == 3) {
         dx = FixedPointSqrt.cos(particleAngle) * 5 >> 10;
         dy = FixedPointSqrt.sin(particleAngle) * 5 >> 10;
      }

      for(int i = 0; i < 20; ++i) {
         particleX[i] += dx;
         // Screen y grows downward, so y subtracts the sine term while x adds the cosine term.
         particleY[i] -= dy;
         // A particle that passes the left edge or the bottom restarts 10 px above the top at a
         // random x up to 359, wider than the 240 px screen, so with a leftward drift some
         // particles re-enter from the right.
         if (particleX[i] <= -10 || particleY[i] >= 400) {
            particleX[i] = Math.abs(Game.randomInt(360));
            particleY[i] = -10;
         }
      }

   }

   public static void unloadResource(byte res, byte type) {
      // Clears the cached slot, so a later loadResource with the same id loads it again. Text
      // tables are kept. Level id 0 clears the map layout arrays, and id 1 clears the tile tables
      // along with Game's obstacle, checkpoint and boost data.
      switch(type) {
      case 0:
         lqaResources[res] = null;
         break;
      case 1:
         pngImages[res] = null;
         break;
      case 3:
         return;
      case 4:
         switch(res) {
         case 0:
            tileIds = null;
            objectData = null;
            wallSegments = null;
            checkpointSegments = null;
            return;
         case 1:
            tileData = null;
            tileStrides = null;
            tileWidths = null;
            tileHeights = null;
            Game.obstacleData = null;
            Game.checkpointData = null;
            Game.boostData = null;
            return;
         default:
            return;
         }
      default:
         return;
      }

   }

   // --- Renderizado principal del juego ---

   public static void paintGame(Graphics g) {
      // Draws a race frame back to front: background tiles, objects and car, optional debug lines,
      // weather, then the HUD. The map image is drawn at minus the sub-tile offset, so cameraX 100
      // (offset 4) puts the tile at world x 96 at screen x -4.
      setFullClip(g);
      g.setColor(0);
      g.fillRect(0, 0, 240, 400);
      g.setClip(0, 0, 240, 400);
      g.drawImage(mapImage, -offsetX, -offsetY, anchorTopLeft);
      int carDrawn = 0;
      int idx;
      // In scroll mode 1, objects above the car are drawn first, then the car, then the objects at
      // or below it, so that lower objects overlap the car. Car.worldY is in 10-bit fixed point,
      // hence the >> 10.
      if (scrollMode == 1) {
         short objY;
         // In this mode the loops filter by y, although updateObjectRange chose the slice by x.
         for(idx = firstObjIndex; idx <= lastObjIndex; idx += stride) {
            objY = objectData[idx + yField];
            if (objY > cameraY - viewMargin && objY < Car.worldY >> 10) {
               drawObject(g, objectData[idx], objectData[idx + xField] - cameraX, objectData[idx + yField] - cameraY);
            }
         }

         Game.playerCar.paint(g);
         carDrawn = 1;

         for(idx = firstObjIndex; idx <= lastObjIndex; idx += stride) {
            objY = objectData[idx + yField];
            if (objY >= Car.worldY >> 10 && objY < cameraY + 400 + viewMargin) {
               drawObject(g, objectData[idx], objectData[idx + xField] - cameraX, objectData[idx + yField] - cameraY);
            }
         }
      } else {
         short objX;
         short objType;
         // Objects of types 15, 17, 18 and 20 are drawn in a separate first pass, below the car
         // and below every other object.
         for(idx = firstObjIndex; idx <= lastObjIndex; idx += stride) {
            objX = objectData[idx + xField];
            objType = objectData[idx];
            if (objX > cameraX - viewMargin && objX < cameraX + 240 + viewMargin && (objType == 15 || objType == 17 || objType == 18 || objType == 20)) {
               drawObject(g, objectData[idx], objectData[idx + xField] - cameraX, objectData[idx + yField] - cameraY);
            }
         }

         // The car is painted just before the first remaining object whose y is below the car's.
         // This layers correctly only if the records run in increasing y, which is the field
         // updateObjectRange searches in this mode.
         for(idx = firstObjIndex; idx <= lastObjIndex; idx += stride) {
            objX = objectData[idx + xField];
            objType = objectData[idx];
            if (objX > cameraX - viewMargin && objX < cameraX + 240 + viewMargin && objType != 15 && objType != 17 && objType != 18 && objType != 20) {
               if (Car.worldY >> 10 < objectData[idx + yField] && carDrawn == 0) {
                  Game.playerCar.paint(g);
                  carDrawn = 1;
               }

               drawObject(g, objectData[idx], objectData[idx + xField] - cameraX, objectData[idx + yField] - cameraY);
            }
         }
      }

      // The car is painted last if it was not drawn earlier, which covers the case where no object
      // in range lies below it.
      if (carDrawn == 0) {
         Game.playerCar.paint(g);
      }

      int seg;
      // Debug overlay: wall lines in white and checkpoint lines in yellow, each shifted by one
      // extra tile as well as by the camera.
      if (Game.showDebug) {
         setFullClip(g);
         g.setColor(16777215);

         for(seg = 0; seg < wallSegments.length; seg += 4) {
            g.drawLine(wallSegments[seg] - (cameraX + tileSize), wallSegments[seg + 1] - (cameraY + tileSize), wallSegments[seg + 2] - (cameraX + tileSize), wallSegments[seg + 3] - (cameraY + tileSize));
         }
      }

      if (Game.showDebug) {
         setFullClip(g);
         g.setColor(16776960);

         for(seg = 0; seg < checkpointSegments.length; seg += 5) {
            g.drawLine(checkpointSegments[seg + 1] - (cameraX + tileSize), checkpointSegments[seg + 2] - (cameraY + tileSize), checkpointSegments[seg + 3] - (cameraX + tileSize), checkpointSegments[seg + 4] - (cameraY + tileSize));
         }
      }

      // The streak vector is the negation of the movement in updateParticles (x uses minus cosine,
      // y plus sine), so each line trails behind its particle; weather 3 draws 4 px dots instead
      // of streaks.
      if (Game.weather == 2 || Game.weather == 3) {
         int streakX = -(FixedPointSqrt.cos(particleAngle) * 10) >> 10;
         int streakY = FixedPointSqrt.sin(particleAngle) * 10 >> 10;
         g.setClip(0, 0, 240, 400);

         for(int i = 0; i < 20; ++i) {
            int shade = particleShades[i];
            g.setColor(shade, shade, shade);
            if (Game.weather == 2) {
               g.drawLine(particleX[i], particleY[i], particleX[i] + streakX, particleY[i] + streakY);
            } else if (Game.weather == 3) {
               g.fillArc(particleX[i], particleY[i], 4, 4, 0, 360);
            }
         }
      }

      // The speedometer is skipped when the game state is 20. The readout is maxSpeeds[car] *
      // Car.speed / top speed; e.g. car 0 at half its top speed shows 140 / 2 = 70.
      if (Game.gameState != 20) {
         g.setClip(0, 0, 240, 400);
         g.drawImage(pngImages[46], speedoX, speedoY, 33);
         // The readout's top-left corner sits at the dial's right edge and top.
         int speedTextX = speedoX + speedoWidth / 2;
         TextRenderer.drawString(g, 1, new StringBuffer().append(maxSpeeds[Game.selectedCar] * Car.speed / Car.topSpeeds[Game.selectedCar]).toString(), speedTextX, speedoY - speedoHeight, anchorTopLeft, -1);
         int pivotY = speedoY - 3;
         int pivotX = speedoX;
         int needleAngle;
         // The needle sweeps 170 degrees: speed 0 gives drawing angle 180 (pointing left) and top
         // speed gives 10. The tip uses cosine for x and minus sine for y, since screen y grows
         // downward, and both are shifted back 10 bits.
         if (Car.speed > 0) {
            needleAngle = 170 * Car.speed / Car.topSpeeds[Game.selectedCar];
         } else {
            needleAngle = 0;
         }

         int angle = 180 - needleAngle;
         int needleLength = 26;
         int tipX = pivotX + (needleLength * FixedPointSqrt.cos(angle) >> 10);
         int tipY = pivotY + (needleLength * -FixedPointSqrt.sin(angle) >> 10);
         // The clip reaches only 2 px below the pivot (26 above plus 28 tall), which cuts off the
         // needle below the dial. The two white lines on either side of the red centre line give
         // it a border.
         g.setClip(pivotX - needleLength, pivotY - needleLength, needleLength << 1, 28);
         g.setColor(16777215);
         g.drawLine(pivotX - 1, pivotY, tipX - 1, tipY);
         g.setColor(16777215);
         g.drawLine(pivotX + 1, pivotY, tipX + 1, tipY);
         g.setColor(16711680);
         g.drawLine(pivotX, pivotY, tipX, tipY);
      }

      g.setClip(0, 0, 240, 400);
      TextRenderer.drawString(g, 1, formatTime(Game.raceScore), textRightX, 5, anchorTopRight, -1);
      // During the first introDuration after raceStartTime, the countdown animation plays at
      // screen centre and is given the elapsed time.
      if (Game.frameTime < Game.raceStartTime + Game.introDuration) {
         lqaResources[18].paintAnimated(g, 0, Game.frameTime - Game.raceStartTime, 120, 200, false, 0);
      }
      g.setClip(0, 0, 240, 400);
      g.drawImage(pngImages[55], margin, margin, anchorTopLeft);
      // The fill is clipped from the top by the empty share: fuelLevel 75 with a 40 px fill gives
      // emptyHeight 25 * 40 / 100 = 10, so only its lower 30 rows show.
      int emptyHeight = (100 - fuelLevel) * fuelInsideRect[3] / 100;
      g.setClip(fuelInsideRect[0], fuelInsideRect[1] + emptyHeight, fuelInsideRect[2], fuelInsideRect[3] - emptyHeight);
      g.drawImage(pngImages[54], margin + fuelInsideOffsetX, margin + fuelInsideOffsetY, anchorTopLeft);
      g.setClip(0, 0, 240, 400);
      g.drawImage(pngImages[56], margin + fuelLinesOffsetX, margin + fuelLinesOffsetY, anchorTopLeft);
      // The wrong-way sign flips visibility on frames whose number is a multiple of 5, giving a
      // blink period of 10 frames.
      if (Car.wrongWay) {
         if (Game.frame % 5 == 0) {
            blinkVisible = !blinkVisible;
         }

         if (blinkVisible) {
            g.drawImage(pngImages[58], 120, 280, anchorCenter);
         }
      }

      drawCheckpointBar(g);
      // All three damage frames are drawn at the same point inside one clip box, sized from the
      // sprite bounds by initDamageIcons.
      g.setClip(damageX, damageY, damageWidth, damageHeight);
      lqaResources[20].paintFrame(g, damageLevelA * 3, damageFrameX, damageY);
      lqaResources[20].paintFrame(g, damageLevelB * 3 + 1, damageFrameX, damageY);
      lqaResources[20].paintFrame(g, damageLevelC * 3 + 2, damageFrameX, damageY);
      g.setClip(0, 0, 240, 400);
      String placePrefix = new StringBuffer().append(Game.texts[48]).append(" ").toString();
      // The place text reads as texts[48] followed by e.g. 3/10; the field size of 10 racers is
      // fixed.
      TextRenderer.drawString(g, 1, new StringBuffer().append(placePrefix).append(Game.playerPlace).append("/").append(10).toString(), textRightX, 5 + lineHeight / 2, anchorTopRight, -1);
      if (Game.gameState != 20) {
         g.setClip(0, 0, 240, 400);
         // Without pointer input, the pause icon goes in the bottom-right softkey corner. With
         // pointer input, it sits at the top right, and the brake button is drawn while showBrake
         // is set.
         if (!Game.pointerSupported) {
            drawRightButton(g, pngImages[42]);
         } else {
            g.drawImage(pngImages[42], pauseX, pauseY, anchorTopLeft);
            if (showBrake) {
               g.drawImage(pngImages[51], brakeX, brakeY, anchorTopLeft);
            }
         }

      }
   }

   /**
    * Formats a tick count at 20 ticks per second as mm:ss:cc. For 1234 ticks: 61 seconds gives
    * minutes 1 and seconds 1, and 1234 % 20 = 14 ticks times 5 gives 70, so the result is
    * 01:01:70. The last field moves only in steps of 5, and negative input is formatted from its
    * absolute value with a leading minus.
    */
   public static String formatTime(int ticks) {
      boolean negative = false;
      if (ticks < 0) {
         negative = true;
         ticks = Math.abs(ticks);
      }

      int total = ticks;
      int seconds = ticks / 20 % 60;
      int minutes = total / 20 / 60;
      int hundredths = total % 20 * 5;
      String minutesText;
      if (minutes < 10) {
         minutesText = new StringBuffer().append("0").append(minutes).toString();
      } else {
         minutesText = new StringBuffer().append("").append(minutes).toString();
      }

      String secondsText;
      if (seconds < 10) {
         secondsText = new StringBuffer().append("0").append(seconds).toString();
      } else {
         secondsText = new StringBuffer().append("").append(seconds).toString();
      }

      String hundredthsText;
      if (hundredths < 10) {
         hundredthsText = new StringBuffer().append("0").append(hundredths).toString();
      } else {
         hundredthsText = new StringBuffer().append("").append(hundredths).toString();
      }

      String result = new StringBuffer().append("").append(minutesText).append(":").append(secondsText).append(":").append(hundredthsText).toString();
      if (negative) {
         result = new StringBuffer().append("-").append(result).toString();
      }

      return result;
   }

   // --- Pantallas específicas (usan wrappers o listas de opciones) ---

   public static void drawCareerInfoScreen(Graphics g) {
      clearBackground(g);
      drawDialog(g, Game.texts[45]);
   }

   public static void drawNewCareerConfirmScreen(Graphics g) {
      clearBackground(g);
      drawDialog(g, Game.texts[13]);
   }

   /**
    * Unlike the other dialog screens, which draw the state background first, the sound prompt
    * starts from the plain black bordered screen.
    */
   public static void drawSoundPromptScreen(Graphics g) {
      clearScreen(g);
      drawDialog(g, Game.texts[0]);
   }

   public static void drawExitConfirmScreen(Graphics g) {
      clearBackground(g);
      drawDialog(g, Game.texts[37]);
   }

   /**
    * Sizes the tile buffer two tiles larger than the screen each way: with 32 px tiles that is 240
    * / 32 + 2 = 9 columns and 400 / 32 + 2 = 14 rows, 288 by 448 px and 126 tiles. mapImage holds
    * the tiles and mapBuffer is scratch space for the scroll methods. The map data and camera must
    * be set first, because this ends by filling the buffer.
    */
   public static void initBuffers() {
      tilesAcross = 240 / tileSize + 2;
      tilesDown = 400 / tileSize + 2;
      mapPixelWidth = (short)(tilesAcross * tileSize);
      mapPixelHeight = (short)(tilesDown * tileSize);
      tileCount = (short)(tilesAcross * tilesDown);
      mapImage = Image.createImage(mapPixelWidth, mapPixelHeight);
      tileGraphics = mapImage.getGraphics();
      mapBuffer = Image.createImage(mapPixelWidth, mapPixelHeight);
      frameGraphics = mapBuffer.getGraphics();
      updateMapView();
   }

   /**
    * Draws one tile from the tile sheet in slot 2, which has 8 tiles per row; tile 13 is at column
    * 5, row 1, source (160, 32). The whole sheet is drawn offset by that amount and clipped to a
    * single tile at (x, y), and that clip is left on g.
    */
   private static void drawTile(Graphics g, short tile, int x, int y) {
      int srcX = tile % tilesPerRow * tileSize;
      int srcY = tile / tilesPerRow * tileSize;
      g.setClip(x, y, tileSize, tileSize);
      g.drawImage(pngImages[2], x - srcX, y - srcY, anchorTopLeft);
   }

   /**
    * Draws an object type from whichever of the three sprite sheets covers its range, re-indexed
    * from that sheet's first type and animated by Game.frameTime; type -1 draws nothing. The clip
    * is a viewMargin square with its top-left corner at (x, y), so anything drawn above or left of
    * that point is cut.
    */
   private static void drawObject(Graphics g, short objType, int x, int y) {
      g.setClip(x, y, viewMargin, viewMargin);
      if (objType != -1) {
         if (objType < firstCommonObject) {
            lqaResources[21].paintAnimated(g, objType, Game.frameTime, x, y, true, 0);
         } else if (objType < 52) {
            lqaResources[8].paintAnimated(g, objType - firstCommonObject, Game.frameTime, x, y, true, 0);
         } else {
            lqaResources[9].paintAnimated(g, objType - 52, Game.frameTime, x, y, true, 0);
         }
      }

   }

   /**
    * Width of the object's frame, using the same three-sheet split as drawObject.
    */
   public static int getObjectWidth(short objType) {
      if (objType < firstCommonObject) {
         return lqaResources[21].getWidth(objType, 0);
      } else {
         return objType < 52 ? lqaResources[8].getWidth(objType - firstCommonObject, 0) : lqaResources[9].getWidth(objType - 52, 0);
      }
   }

   /**
    * Sum of the frame's height and y offset, using the same three-sheet split as drawObject.
    */
   public static int getObjectExtent(short objType) {
      if (objType < firstCommonObject) {
         return lqaResources[21].getHeight(objType) + lqaResources[21].getOffsetY(objType);
      } else {
         return objType < 52 ? lqaResources[8].getHeight(objType - firstCommonObject) + lqaResources[8].getOffsetY(objType - firstCommonObject) : lqaResources[9].getHeight(objType - 52) + lqaResources[9].getOffsetY(objType - 52);
      }
   }

   /**
    * Rebuilds the whole tile buffer for the current camera. The camera is split into a
    * tile-aligned base plus a remainder: cameraX 100 gives offsetX 4 and baseX 96. Tile i goes to
    * column i % 9, row i / 9, so tile 10 lands at (32, 32) and shows the world tile at (baseX +
    * 32, baseY + 32).
    */
   public static void updateMapView() {
      offsetX = (short)(cameraX % tileSize);
      offsetY = (short)(cameraY % tileSize);
      baseX = (short)(cameraX - offsetX);
      baseY = (short)(cameraY - offsetY);

      for(short i = 0; i < tileCount; ++i) {
         int x = i % tilesAcross * tileSize;
         int y = i / tilesAcross * tileSize;
         drawTile(tileGraphics, getTileAt(baseX + x, baseY + y), x, y);
      }

   }

   /**
    * Shifts the buffer one tile left and fills the freed right column with the world column just
    * past the old right edge. The image is first copied into mapBuffer so the shifted draw reads a
    * snapshot, and the clip leaves the last column free for the new tiles. baseX is not changed
    * here, so call this while baseX still holds the old origin and add tileSize afterwards.
    */
   public static void scrollMapRight() {
      frameGraphics.drawImage(mapImage, 0, 0, 0);
      tileGraphics.setClip(0, 0, mapPixelWidth - tileSize, mapPixelHeight);
      tileGraphics.drawImage(mapBuffer, -tileSize, 0, anchorTopLeft);
      int worldX = baseX + mapPixelWidth;
      int columnX = mapPixelWidth - tileSize;

      for(int row = 0; row < tilesDown; ++row) {
         drawTile(tileGraphics, getTileAt(worldX, baseY + row * tileSize), columnX, row * tileSize);
      }

   }

   /**
    * Mirror of scrollMapRight: shifts right and fills the left column from world x baseX -
    * tileSize, so baseX must still be the old origin when this runs.
    */
   public static void scrollMapLeft() {
      frameGraphics.drawImage(mapImage, 0, 0, 0);
      tileGraphics.setClip(tileSize, 0, mapPixelWidth - tileSize, mapPixelHeight);
      tileGraphics.drawImage(mapBuffer, tileSize, 0, anchorTopLeft);
      int worldX = baseX - tileSize;

      for(int row = 0; row < tilesDown; ++row) {
         drawTile(tileGraphics, getTileAt(worldX, baseY + row * tileSize), 0, row * tileSize);
      }

   }

   /**
    * Shifts the buffer down one tile and fills the top row from world y baseY - tileSize; baseY is
    * left for the caller to update.
    */
   public static void scrollMapUp() {
      frameGraphics.drawImage(mapImage, 0, 0, 0);
      tileGraphics.setClip(0, tileSize, mapPixelWidth, mapPixelHeight - tileSize);
      tileGraphics.drawImage(mapBuffer, 0, tileSize, anchorTopLeft);
      int worldY = baseY - tileSize;

      for(int column = 0; column < tilesAcross; ++column) {
         drawTile(tileGraphics, getTileAt(baseX + column * tileSize, worldY), column * tileSize, 0);
      }

   }

   /**
    * Shifts the buffer up one tile and fills the bottom row from the world row just below the old
    * buffer, baseY + mapPixelHeight.
    */
   public static void scrollMapDown() {
      frameGraphics.drawImage(mapImage, 0, 0, 0);
      tileGraphics.setClip(0, 0, mapPixelWidth, mapPixelHeight - tileSize);
      tileGraphics.drawImage(mapBuffer, 0, -tileSize, anchorTopLeft);
      int worldY = baseY + mapPixelHeight;
      int rowY = mapPixelHeight - tileSize;

      for(int column = 0; column < tilesAcross; ++column) {
         drawTile(tileGraphics, getTileAt(baseX + column * tileSize, worldY), column * tileSize, rowY);
      }

   }

   /**
    * Selects the slice of objectData that paintGame walks, using Game.findIndex on x in scroll
    * mode 1 and on y otherwise. The window reaches twice viewMargin past each screen edge: with
    * viewMargin 120 and cameraY 500 it covers y 260 to 1140.
    */
   public static void updateObjectRange() {
      if (scrollMode == 1) {
         firstObjIndex = Game.findIndex(objectData, xField, stride, cameraX - (viewMargin << 1));
         lastObjIndex = Game.findIndex(objectData, xField, stride, cameraX + 240 + (viewMargin << 1));
      } else {
         firstObjIndex = Game.findIndex(objectData, yField, stride, cameraY - (viewMargin << 1));
         lastObjIndex = Game.findIndex(objectData, yField, stride, cameraY + 400 + (viewMargin << 1));
      }

   }

   // --- Búsqueda de tile en una coordenada ---

   private static short getTileAt(int x, int y) {
      // Finds the map section containing (x, y) and returns its tile at that point, or tile 39 if
      // no section covers the point. The candidates are the tileIds records Game.findIndex bounds
      // within two view ranges of the point, scanned in order until one contains it, so the first
      // match wins where sections overlap.
      boolean found = false;
      short sectionX = 0;
      short sectionY = 0;
      int index;
      if (scrollMode == 1) {
         int first = Game.findIndex(tileIds, xField, stride, x - (viewRangeX << 1));
         int last = Game.findIndex(tileIds, xField, stride, x + (viewRangeX << 1));

         index = first;
         while (index <= last && !found) {
            short section = tileIds[index];
            sectionX = tileIds[index + xField];
            sectionY = tileIds[index + yField];
            short width = tileWidths[section];
            short height = tileHeights[section];
            if (sectionX <= x && sectionX + width > x && sectionY <= y && sectionY + height > y) {
               found = true;
            } else {
               index += stride;
            }
         }
      } else {
         int first = Game.findIndex(tileIds, yField, stride, y - (viewRangeY << 1));
         int last = Game.findIndex(tileIds, yField, stride, y + (viewRangeY << 1));

         index = first;
         while (index <= last && !found) {
            short section = tileIds[index];
            sectionX = tileIds[index + xField];
            sectionY = tileIds[index + yField];
            short width = tileWidths[section];
            short height = tileHeights[section];
            if (sectionX <= x && sectionX + width > x && sectionY <= y && sectionY + height > y) {
               found = true;
            } else {
               index += stride;
            }
         }
      }

      short tile;
      if (found) {
         short section = tileIds[index];
         // The tile index is column plus row times the section's row stride. For a section at (64,
         // 0) with stride 10 and the point (130, 70): column 66 / 32 = 2, row 70 / 32 = 2, index 2
         // + 10 * 2 = 22.
         int column = (x - sectionX) / tileSize;
         short rowStride = tileStrides[section];
         int row = (y - sectionY) / tileSize;
         tile = tileData[section][column + rowStride * row];
      } else {
         tile = defaultTile;
      }

      return tile;
   }

   /**
    * Edges that only touch do not count as overlap: (0, 0, 10, 10) and (10, 0, 5, 5) share the
    * line x = 10, but x1 + w1 <= x2, so the result is false.
    */
   public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      if (y1 + h1 <= y2 || y1 >= y2 + h2 || x1 >= x2 + w2 || x1 + w1 <= x2) {
         return false;
      }
      return true;
   }

   // --- Pantallas de ranking/resultados ---

   public static void drawMenuList(Graphics g) {
      // Draws the title image and the menu rows from listTopY down, one row per lineHeight, with
      // text centred half a font-2 height into each row. The highlighted row gets the button
      // image, font 3 and a selection icon on each side, placed two thirds of an icon width beyond
      // the button edge; the other rows use font 2.
      int buttonWidth = pngImages[44].getWidth();
      int iconWidth = pngImages[39].getWidth();
      int leftIconX = 120 - buttonWidth / 2 - (iconWidth << 1) / 3;
      int rightIconX = 120 + buttonWidth / 2 + (iconWidth << 1) / 3;
      int halfFontHeight = TextRenderer.getFontHeight(2) / 2;
      clearBackground(g);
      g.drawImage(pngImages[45], 120, 7, 17);
      // States 31 and 33 also show titleText one row above the list.
      if (Game.gameState == 31 || Game.gameState == 33) {
         g.setClip(0, 0, 240, 400);
         TextRenderer.drawString(g, 0, titleText, 120, listTopY - lineHeight, anchorTopCenter, -1);
      }

      for(int i = 0; i < menuItems.length; ++i) {
         int itemY = listTopY + i * lineHeight + halfFontHeight;
         g.setClip(0, 0, 240, 400);
         String label = menuItems[i];
         if (Game.languageIndex == 4 && label.length() > 15) {
            label = label.substring(0, 15);
         }

         if (i == selectedItem) {
            g.drawImage(pngImages[44], 120, itemY, anchorCenter);
            g.drawImage(pngImages[39], leftIconX, itemY, anchorCenter);
            g.drawImage(pngImages[39], rightIconX, itemY, anchorCenter);
            TextRenderer.drawString(g, 3, label, 120, itemY, anchorCenter, -1);
         } else {
            TextRenderer.drawString(g, 2, label, 120, itemY, anchorCenter, -1);
         }
      }

      g.setClip(0, 0, 240, 400);
      // The select softkey is drawn only without pointer input and outside state 31; the back
      // softkey is left out in state 5.
      if (!Game.pointerSupported && Game.gameState != 31) {
         drawLeftButton(g, pngImages[41]);
      }

      if (Game.gameState != 5) {
         drawRightButton(g, pngImages[40]);
      }

   }

   /**
    * If the championship was won, the subtitle blinks, switching every 4 calls, and the cup image
    * is shown. Otherwise texts[76] and championshipPlace, which drawStandingsScreen records, take
    * the cup's place.
    */
   public static void drawChampionshipEndScreen(Graphics g) {
      String subtitle;
      if (Game.championshipWon) {
         if (blinkState) {
            subtitle = Game.texts[74];
         } else {
            subtitle = "";
         }

         if (blinkTicks % 4 == 0) {
            blinkState = !blinkState;
         }

         ++blinkTicks;
      } else {
         subtitle = Game.texts[75];
      }

      clearBackground(g);
      drawHeader(g, Game.texts[73], subtitle);
      g.setClip(0, 0, 240, 400);
      if (Game.championshipWon) {
         g.drawImage(pngImages[47], 120, 200, 3);
      } else {
         TextRenderer.drawString(g, 1, new StringBuffer().append(Game.texts[76]).append(" ").append(String.valueOf(Game.championshipPlace)).toString(), 120, 200, anchorTopCenter, -1);
      }

      drawLeftButton(g, pngImages[43]);
   }

   /**
    * Full race ranking: ten rows of place, name, time and points from Game.rankingTable and
    * Game.pointsTable. The points heading is cut to 5 characters, and under language index 4 the
    * place heading is cut to 2 and points to 3.
    */
   public static void drawResultsTable(Graphics g) {
      String positionTitle = Game.texts[48];
      String nameTitle = Game.texts[46];
      String timeTitle = Game.texts[47];
      String pointsTitle = Game.texts[49];
      if (pointsTitle.length() > 5) {
         pointsTitle = pointsTitle.substring(0, 5);
      }

      if (Game.languageIndex == 4 && positionTitle.length() > 2) {
         positionTitle = positionTitle.substring(0, 2);
      }

      if (Game.languageIndex == 4 && pointsTitle.length() > 3) {
         pointsTitle = pointsTitle.substring(0, 3);
      }

      clearBackground(g);
      drawHeader(g, Game.texts[50], "");
      TextRenderer.drawString(g, 1, positionTitle, 21, 40, anchorTopCenter, -1);
      TextRenderer.drawString(g, 1, nameTitle, 43, 40, anchorTopLeft, -1);
      TextRenderer.drawString(g, 1, timeTitle, 141, 40, anchorTopLeft, -1);
      TextRenderer.drawString(g, 1, pointsTitle, 213, 40, anchorTopCenter, -1);
      int firstRowY = 40 + TextRenderer.getFontHeight(1);
      int rowHeight = TextRenderer.getFontHeight(2);

      for(int i = 0; i < 10; ++i) {
         int font;
         // Racer id 0 is the player, whose row uses font 2; names come from Game.texts starting at
         // index 24.
         if (Game.rankingTable[i][0] == 0) {
            font = 2;
         } else {
            font = 3;
         }

         String place = new StringBuffer().append("").append(i + 1).toString();
         String name = Game.texts[24 + Game.rankingTable[i][0]];
         String time = formatTime(Game.rankingTable[i][1]);
         String points = new StringBuffer().append("").append(Game.pointsTable[i]).toString();
         TextRenderer.drawString(g, font, place, 21, firstRowY + rowHeight * i, anchorTopCenter, -1);
         TextRenderer.drawString(g, font, name, 43, firstRowY + rowHeight * i, anchorTopLeft, -1);
         TextRenderer.drawString(g, font, time, 141, firstRowY + rowHeight * i, anchorTopLeft, -1);
         TextRenderer.drawString(g, font, points, 213, firstRowY + rowHeight * i, anchorTopCenter, -1);
      }

      g.setClip(0, 0, 240, 400);
      drawLeftButton(g, pngImages[43]);
   }

   /**
    * Same table as drawResultsTable without the points column, which leaves the remaining columns
    * spaced wider.
    */
   public static void drawShortResults(Graphics g) {
      String positionTitle = Game.texts[48];
      String nameTitle = Game.texts[46];
      String timeTitle = Game.texts[47];
      if (Game.languageIndex == 4 && positionTitle.length() > 2) {
         positionTitle = positionTitle.substring(0, 2);
      }

      clearBackground(g);
      drawHeader(g, Game.texts[50], "");
      TextRenderer.drawString(g, 1, positionTitle, 30, 40, anchorTopCenter, -1);
      TextRenderer.drawString(g, 1, nameTitle, 60, 40, anchorTopLeft, -1);
      TextRenderer.drawString(g, 1, timeTitle, 180, 40, anchorTopLeft, -1);
      int firstRowY = 40 + TextRenderer.getFontHeight(1);
      int rowHeight = TextRenderer.getFontHeight(2);

      for(int i = 0; i < 10; ++i) {
         int font;
         if (Game.rankingTable[i][0] == 0) {
            font = 2;
         } else {
            font = 3;
         }

         String place = new StringBuffer().append("").append(i + 1).toString();
         String name = Game.texts[24 + Game.rankingTable[i][0]];
         String time = formatTime(Game.rankingTable[i][1]);
         TextRenderer.drawString(g, font, place, 30, firstRowY + rowHeight * i, anchorTopCenter, -1);
         TextRenderer.drawString(g, font, name, 60, firstRowY + rowHeight * i, anchorTopLeft, -1);
         TextRenderer.drawString(g, font, time, 180, firstRowY + rowHeight * i, anchorTopLeft, -1);
      }

      g.setClip(0, 0, 240, 400);
      drawLeftButton(g, pngImages[43]);
   }

   /**
    * Championship standings after track trackIndex + 1 of 6. Rows of Game.standings hold the racer
    * id at [0] and points at [2]. Rows start one row height below the heading line at y 57, so
    * place 1 is drawn at 57 + rowHeight.
    */
   public static void drawStandingsScreen(Graphics g) {
      String positionTitle = Game.texts[48];
      String nameTitle = Game.texts[46];
      String pointsTitle = Game.texts[49];
      clearBackground(g);
      drawHeader(g, Game.texts[6], "");
      if (Game.languageIndex == 4 && positionTitle.length() > 2) {
         positionTitle = positionTitle.substring(0, 2);
      }

      if (Game.languageIndex == 4 && pointsTitle.length() > 3) {
         pointsTitle = pointsTitle.substring(0, 3);
      }

      TextRenderer.drawString(g, 1, new StringBuffer().append(Game.texts[54]).append(" ").append(Game.trackIndex + 1).append(" / ").append(6).toString(), 120, 36, anchorTopCenter, -1);
      TextRenderer.drawString(g, 1, positionTitle, 24, 57, anchorTopCenter, -1);
      TextRenderer.drawString(g, 1, nameTitle, 48, 57, anchorTopLeft, -1);
      TextRenderer.drawString(g, 1, pointsTitle, 204, 57, anchorTopCenter, -1);
      int rowHeight = TextRenderer.getFontHeight(2);

      for(int place = 1; place <= 10; ++place) {
         int font;
         // Racer 0 is the player. Their row uses font 2, and the loop records their finishing
         // place in Game.championshipPlace as a side effect of drawing.
         if (Game.standings[place - 1][0] == 0) {
            font = 2;
            Game.championshipPlace = place;
         } else {
            font = 3;
         }

         TextRenderer.drawString(g, font, new StringBuffer().append("").append(place).toString(), 24, 57 + rowHeight * place, anchorTopCenter, -1);
         TextRenderer.drawString(g, font, Game.texts[24 + Game.standings[place - 1][0]], 48, 57 + rowHeight * place, anchorTopLeft, -1);
         TextRenderer.drawString(g, font, new StringBuffer().append("").append(Game.standings[place - 1][2]).toString(), 200, 57 + rowHeight * place, anchorTopCenter, -1);
      }

      g.setClip(0, 0, 240, 400);
      drawLeftButton(g, pngImages[43]);
   }

   /**
    * Track picker: shows circuit image 22 + firstChoice, the best time for that track, and a cup
    * for a best place of 1, 2 or 3 (images 48 to 50). Game mode 1 uses texts 6 and 71 without side
    * arrows; other modes use texts 44 and 72 with arrows.
    */
   public static void drawTrackSelectScreen(Graphics g) {
      clearBackground(g);
      String title;
      String subtitle;
      boolean showArrows;
      if (Game.gameMode == 1) {
         title = Game.texts[6];
         subtitle = Game.texts[71];
         showArrows = false;
      } else {
         title = Game.texts[44];
         subtitle = Game.texts[72];
         showArrows = true;
      }

      drawHeader(g, title, subtitle);
      drawSliderRow(g, 22, 120, showArrows);
      TextRenderer.drawString(g, 3, Game.texts[15], 120, 268, anchorTopCenter, -1);
      TextRenderer.drawString(g, 3, formatTime(Game.bestTimes[firstChoice]), 120, 296, anchorTopCenter, -1);
      Image cup;
      switch(Game.bestPlaces[firstChoice]) {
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
      }

      g.setClip(0, 0, 240, 400);
      if (cup != null) {
         g.drawImage(cup, 120, 340, anchorCenter);
      }

      g.setClip(0, 0, 240, 400);
      drawLeftButton(g, pngImages[41]);
      boolean arrowsShown = showArrows;
      drawRightButton(g, pngImages[40]);
   }

   public static void drawImageCentered(Graphics g, int imageIndex) {
      g.drawImage(pngImages[imageIndex], 120, 200, 3);
   }

   /**
    * Car picker: shows image 16 + firstChoice and three stat rows; e.g. firstChoice 1 gives 3, 1
    * and 1 icons from statRatingsA, B and C.
    */
   public static void drawCarSelectScreen(Graphics g, String title) {
      clearBackground(g);
      byte mode = Game.gameMode;
      drawHeader(g, title, Game.texts[14]);
      drawSliderRow(g, 16, 100, true);
      drawStatRow(g, Game.texts[65], statRatingsA[firstChoice], 244);
      drawStatRow(g, Game.texts[66], statRatingsB[firstChoice], 280);
      drawStatRow(g, Game.texts[67], statRatingsC[firstChoice], 316);
      g.setClip(0, 0, 240, 400);
      drawLeftButton(g, pngImages[41]);
      drawRightButton(g, pngImages[40]);
   }

   /**
    * The label is right-aligned at x 103 (anchor 24 is TOP|RIGHT), and iconCount selection icons
    * are laid side by side from x 136, centred half a font-2 height below y.
    */
   private static void drawStatRow(Graphics g, String label, int iconCount, int y) {
      TextRenderer.drawString(g, 3, label, 103, y, 24, -1);
      int halfFontHeight = TextRenderer.getFontHeight(2) / 2;
      int iconWidth = pngImages[39].getWidth();
      g.setClip(0, 0, 240, 400);

      for(int i = 0; i < iconCount; ++i) {
         g.drawImage(pngImages[39], 136 + i * iconWidth, y + halfFontHeight, anchorCenter);
      }

   }

   /**
    * Title in font 0 at y 12, and the subtitle in font 1 two thirds of lineHeight lower.
    */
   private static void drawHeader(Graphics g, String title, String subtitle) {
      TextRenderer.drawString(g, 0, title, 120, 12, anchorTopCenter, -1);
      int subtitleY = 12 + (lineHeight << 1) / 3;
      setFullClip(g);
      TextRenderer.drawString(g, 1, subtitle, 120, subtitleY, anchorTopCenter, -1);
   }

   /**
    * Draws a picker image with the current label below it and writes the picker's box into
    * Game.selectorLeft, Right, Top and Bottom. States 30 and 32 draw the label in font 3. State 17
    * always shows the base image and no label. With imageBase -1 no image is drawn, and the box is
    * sized from the menu button and the left arrow icon instead.
    */
   private static void drawSliderRow(Graphics g, int imageBase, int top, boolean showArrows) {
      int imageHeight = 0;
      int font = 2;
      if (Game.gameState == 30 || Game.gameState == 32) {
         font = 3;
      }

      if (imageBase != -1) {
         int imageIndex = imageBase + firstChoice;
         if (Game.gameState == 17) {
            imageIndex = imageBase;
         }

         imageHeight = pngImages[imageIndex].getHeight();
         g.setClip(0, top, 240, imageHeight);
         g.drawImage(pngImages[imageIndex], 120, top, anchorTopCenter);
         Game.selectorLeft = (240 - pngImages[imageIndex].getWidth()) / 2;
         Game.selectorRight = 240 - Game.selectorLeft;
         Game.selectorTop = top;
         Game.selectorBottom = top + pngImages[imageIndex].getHeight();
      } else {
         Game.selectorLeft = (240 - pngImages[44].getWidth()) / 2;
         Game.selectorRight = 240 - Game.selectorLeft;
         Game.selectorTop = top;
         Game.selectorBottom = top + pngImages[57].getHeight();
      }

      g.setClip(0, 0, 240, 400);
      String label = itemLabels[firstChoice];
      // Each arrow is centred in the gap between a screen edge and the box: a 160 px wide image
      // gives leftArrowX (240 - 160) / 4 = 20 and rightArrowX 220.
      if (showArrows && imageBase != -1) {
         int touchWidth = Game.selectorRight - Game.selectorLeft;
         int arrowY = top + imageHeight / 2;
         int leftArrowX = (240 - touchWidth) / 4;
         int rightArrowX = 240 - leftArrowX;
         g.drawImage(pngImages[57], leftArrowX, arrowY, 3);
         g.drawImage(pngImages[43], rightArrowX, arrowY, 3);
      }

      if (Game.gameState != 17) {
         TextRenderer.drawString(g, font, label, 120, top + imageHeight + 7, anchorTopCenter, -1);
      }

   }

   /**
    * Softkey icons are anchored to the bottom corners, 7 px in: 36 is BOTTOM|LEFT and 40 is
    * BOTTOM|RIGHT.
    */
   private static void drawLeftButton(Graphics g, Image icon) {
      g.drawImage(icon, 7, 393, 36);
   }

   private static void drawRightButton(Graphics g, Image icon) {
      g.drawImage(icon, 233, 393, 40);
   }

   // --- Caja de texto con borde (usado por menús) ---

   private static void clearScreen(Graphics g) {
      // Black screen with a 1 px white frame; drawRect with 239 by 399 covers the full 240 by 400
      // area because it spans width + 1 and height + 1 pixels.
      g.setClip(0, 0, 240, 400);
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 240, 400);
      g.setColor(16777215);
      g.drawRect(0, 0, 239, 399);
   }

   /**
    * The title is centred in the first lineHeight band and underlined in white, then menuItems
    * follow from listTopY, with the highlighted row in font 1 and the others in font 3.
    */
   public static void drawPauseMenu(Graphics g, String title) {
      clearScreen(g);
      TextRenderer.drawString(g, 1, title, 120, lineHeight / 2, anchorCenter, -1);
      g.setClip(0, 0, 240, 400);
      g.setColor(16777215);
      g.drawLine(7, lineHeight, 233, 0 + lineHeight);

      for(int i = 0; i < menuItems.length; ++i) {
         String label;
         // Entries are matched by reference to Game.texts[7] and [82], which works only when
         // menuItems holds those same String objects, as the tables loadResource builds do. These
         // two entries get ': ' plus the on or off text (texts[38] or [39]) for the sound and
         // assist flags.
         if ((label = menuItems[i]) == Game.texts[7]) {
            String prefix = new StringBuffer().append(label).append(": ").toString();
            if (Game.soundOn) {
               label = new StringBuffer().append(prefix).append(Game.texts[38]).toString();
            } else {
               label = new StringBuffer().append(prefix).append(Game.texts[39]).toString();
            }
         } else if (label == Game.texts[82]) {
            String prefix = new StringBuffer().append(label).append(": ").toString();
            if (Game.assistOn) {
               label = new StringBuffer().append(prefix).append(Game.texts[38]).toString();
            } else {
               label = new StringBuffer().append(prefix).append(Game.texts[39]).toString();
            }
         }

         if (i == selectedItem) {
            TextRenderer.drawString(g, 1, label, 120, listTopY + i * lineHeight + lineHeight / 2, anchorCenter, -1);
         } else {
            TextRenderer.drawString(g, 3, label, 120, listTopY + i * lineHeight + lineHeight / 2, anchorCenter, -1);
         }
      }

      g.setClip(0, 0, 240, 400);
      if (!Game.pointerSupported) {
         drawLeftButton(g, pngImages[41]);
      }

      drawRightButton(g, pngImages[40]);
   }

   /**
    * If Game.newRecord is set, the record notice is hidden on calls where blinkTicks is a multiple
    * of 20 and shown on all other calls.
    */
   public static void drawRaceFinishedScreen(Graphics g) {
      clearBackground(g);
      g.drawImage(pngImages[21], 120, 228, anchorCenter);
      TextRenderer.drawString(g, 1, Game.texts[70], 120, 148, anchorCenter, -1);
      if (Game.newRecord) {
         if (blinkTicks % 20 == 0) {
            blinkState = false;
         } else {
            blinkState = true;
         }

         ++blinkTicks;
         if (blinkState) {
            TextRenderer.drawString(g, 1, Game.texts[15], 120, 96, anchorCenter, -1);
         }
      }

      g.setClip(0, 0, 240, 400);
      drawLeftButton(g, pngImages[43]);
   }

   public static void drawScrollingText(Graphics g, String title) {
      clearScreen(g);
      TextRenderer.drawString(g, 2, title, 120, lineHeight / 2, anchorCenter, -1);
      g.setClip(0, 0, 240, 400);
      g.setColor(16777215);
      g.drawLine(7, 0 + lineHeight, 233, 0 + lineHeight);
      int lineIndex = Game.pageIndex * Game.linesPerPage;
      String[] lines;
      int lineEnd;
      if (Game.pageIndex == Game.pageCount - 1 && Game.lineCount % Game.linesPerPage != 0) {
         lineEnd = lineIndex + Game.lineCount % Game.linesPerPage;
         lines = new String[Game.lineCount % Game.linesPerPage];
      } else {
         lineEnd = lineIndex + Game.linesPerPage;
         lines = new String[Game.linesPerPage];
      }

      for(int slot = 0; lineIndex < lineEnd; ++slot) {
         lines[slot] = Game.wrappedLines[lineIndex];
         ++lineIndex;
      }

      // Compared by reference: the screen titled Game.texts[9] centres its text around y 200,
      // while other screens start at textY.
      if (screenTitle == Game.texts[9]) {
         TextRenderer.drawWrappedText(g, 3, lines, 120, 200, wrapWidth, TextRenderer.getFontHeight(3), 17, 2, -1, true);
      } else {
         TextRenderer.drawWrappedText(g, 3, lines, 120, textY, wrapWidth, TextRenderer.getFontHeight(3), 17, 16, -1, true);
      }

      // An up arrow appears only if earlier pages exist and a down arrow only if later pages
      // exist; both blink with a phase that flips every 4 calls.
      if (blinkState) {
         if (Game.pageIndex > 0) {
            g.drawImage(pngImages[59], arrowX, arrowUpY, 20);
         }

         if (Game.pageIndex < Game.pageCount - 1) {
            g.drawImage(pngImages[60], arrowX, arrowDownY, 20);
         }
      }

      if (blinkTicks % 4 == 0) {
         blinkState = !blinkState;
      }

      ++blinkTicks;
      g.setClip(0, 0, 240, 400);
      drawRightButton(g, pngImages[40]);
   }

   /**
    * Shows one message wrapped to 233 px around the screen centre, with texts[1] and texts[2]
    * beside the left and right softkeys. The right label's x mirrors the left one across the
    * screen width, and it is anchored VCENTER|RIGHT (10) while the left label uses VCENTER|LEFT
    * (6).
    */
   public static void drawDialog(Graphics g, String message) {
      clearScreen(g);
      String[] lines = new String[]{message};
      // The message blinks only when the previous state was 40, hidden on one call in 20;
      // otherwise it stays visible and blinkTicks is left alone.
      if (Game.previousState == 40) {
         if (blinkTicks % 20 == 0) {
            blinkState = false;
         } else {
            blinkState = true;
         }

         ++blinkTicks;
      } else {
         blinkState = true;
      }

      if (blinkState) {
         TextRenderer.drawWrappedText(g, 2, lines, 120, 200, 233, lineHeight, 17, 2, -1, true);
      }

      TextRenderer.drawString(g, 2, Game.texts[1], Game.leftSoftkeyX, Game.leftSoftkeyY + Game.leftSoftkeyHeight / 2, 6, -1);
      TextRenderer.drawString(g, 2, Game.texts[2], 240 - Game.leftSoftkeyX, Game.rightSoftkeyY + Game.rightSoftkeyHeight / 2, 10, -1);
   }

   // --- Fondos según estado del juego ---

   public static void clearBackground(Graphics g) {
      // Picks the background from Game.gameState: the menu image for state 1 and the listed menu
      // states, white for state 2, black for the listed dark states, and a solid colour for any
      // other state. State 20 draws a full race frame, so paintGame's state-20 checks apply there.
      setFullClip(g);
      switch(Game.gameState) {
      case 1:
         g.drawImage(pngImages[3], 0, 0, anchorTopLeft);
         return;
      case 2:
         g.setColor(16777215);
         g.fillRect(0, 0, 240, 400);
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
         g.setClip(0, 0, 240, 400);
         g.drawImage(pngImages[3], 0, 0, anchorTopLeft);
         return;
      case 9:
      case 12:
      case 18:
      case 19:
      case 27:
      case 48:
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, 240, 400);
         return;
      case 20:
         paintGame(g);
         return;
      default:
         g.setColor(7342641);
         g.fillRect(0, 0, 240, 400);
      }
   }

   public static void drawSplash(Graphics g) {
      clearBackground(g);
      g.drawImage(pngImages[0], 120, 200, 3);
   }

   /**
    * Loading bar: the fill width is stepIndex * 144 / stepLimit - 2, so step 5 of 10 gives 72 - 2
    * = 70 px, drawn inside a 144 by barHeight outline at (48, 200). The clip is one pixel wider
    * and taller than the outline because drawRect covers width + 1 by height + 1 pixels.
    */
   public static void drawProgressBar(Graphics g) {
      clearBackground(g);
      TextRenderer.drawString(g, 2, Game.texts[3], 120, 200 - lineHeight / 2, 3, -1);
      g.setClip(48, 200, 145, barHeight + 1);
      g.setColor(16711677);
      g.fillRect(50, 202, Game.stepIndex * 144 / Game.stepLimit - 2, 3);
      g.setColor(14990592);
      g.drawRect(48, 200, 144, barHeight);
   }

   public static void drawLogo(Graphics g) {
      g.drawImage(pngImages[1], 120, 200, 3);
   }

   // --- Utilidades de imagen ---

   // Reduce en 50 la opacidad de los píxeles visibles
   private static Image tintImage(Image source, int amount) {
      // Reads every pixel as ARGB, adjusts the alpha of each non-transparent pixel, and builds a
      // new image with alpha processing enabled. For example, alpha 200 becomes 150 and alpha 30
      // drops to 0, while fully transparent pixels are left unchanged.
      int width = source.getWidth();
      int height = source.getHeight();
      int[] pixels = new int[width * height];
      source.getRGB(pixels, 0, width, 0, 0, width, height);

      for(int i = 0; i < width * height; ++i) {
         // The arithmetic shift sign-extends, so alpha values of 128 and above come out negative.
         // Adding 256 maps them back to their true value, e.g. 0xFF becomes 255.
         int alpha = pixels[i] >> 24;
         if (alpha < 0) {
            alpha += 256;
         }

         if (alpha > 0) {
            alpha = alpha - 50;
            if (alpha < 0) {
               alpha = 0;
            }

            if (alpha > 255) {
               alpha = 255;
            }

            // Masking with 0xFFFFFF keeps the RGB bits, and the new alpha goes into the top byte.
            pixels[i] = pixels[i] & 16777215 | (alpha << 24 | 0);
         }
      }

      return Image.createRGBImage(pixels, width, height, true);
   }

   /**
    * Resets the clip to the whole screen; drawTile, drawObject and the HUD steps leave narrow
    * clips behind on g.
    */
   private static void setFullClip(Graphics g) {
      g.setClip(0, 0, 240, 400);
   }

   // --- Indicador de progreso en la pista ---

   public static void initCheckpointBar() {
      // One marker per wall segment; the bar runs from x 215 to 225 and is centred vertically,
      // with marker 0 at the bottom.
      checkpointMarkCount = wallSegments.length / 4;
      int spacing;
      // Markers are spaced evenly over 160 px; e.g. 5 markers give spacing 40 and a bar 161 px
      // long. Fewer than 2 wall segments makes checkpointMarkCount - 1 zero and this divides by zero.
      int barLength = (spacing = 160 / (checkpointMarkCount - 1)) * (checkpointMarkCount - 1) + 1;
      // With a 161 px bar, the bottom marker is at (161 + 400) / 2 = 280 and the bar top is at 280
      // - 161 + 1 = 120.
      int pointY = (barLength + 400) / 2;
      checkpointBarWidth = 10;
      checkpointBarHeight = barLength;
      checkpointBarX = 215;
      checkpointBarY = pointY - checkpointBarHeight + 1;
      checkpointMarks = new int[checkpointMarkCount * 3];

      for(int i = 0; i < checkpointMarkCount * 3; i += 3) {
         checkpointMarks[i] = 220;
         checkpointMarks[i + 1] = pointY;
         checkpointMarks[i + 2] = 0;
         pointY -= spacing;
      }

      // The first marker, which is the starting line, is coloured 0xFF00 (pure green); every other
      // marker starts black until setCheckpointColor colours it.
      checkpointMarks[2] = 0x00FF00;
   }

   /**
    * Sets the colour of marker index, where 0 is the bottom marker; valid indexes run below
    * checkpointMarkCount.
    */
   public static void setCheckpointColor(int index, int color) {
      checkpointMarks[index * 3 + 2] = color;
   }

   /**
    * Each marker is an 11 px horizontal tick in its own colour. Every marker after the first is
    * also joined to the previous one by a line in its colour, starting one pixel above the
    * previous tick, and the clip keeps all of it inside the bar rectangle.
    */
   private static void drawCheckpointBar(Graphics g) {
      int prevX = 0;
      int prevY = 0;
      g.setClip(checkpointBarX, checkpointBarY, checkpointBarWidth, checkpointBarHeight);

      for(int i = 0; i < checkpointMarkCount * 3; i += 3) {
         int pointX = checkpointMarks[i];
         int pointY = checkpointMarks[i + 1];
         g.setColor(checkpointMarks[i + 2]);
         g.drawLine(pointX - 5, pointY, pointX + 5, pointY);
         if (i > 0) {
            g.drawLine(prevX, prevY - 1, pointX, pointY);
         }

         prevX = pointX;
         prevY = pointY;
      }

   }

   // --- Inicialización HUD (velocímetro, gasolina) ---

   public static void initDamageIcons() {
      // Sizes the damage clip from the carDamage sprite bounds and places it one margin to the
      // right of the fuel gauge frame, so slots 20 and 55 must be loaded; all three levels reset
      // to 0.
      damageWidth = lqaResources[20].maxX - lqaResources[20].minX;
      damageHeight = lqaResources[20].maxY - lqaResources[20].minY;
      damageX = 2 * margin + pngImages[55].getWidth();
      damageY = margin;
      damageFrameX = damageX;
      damageLevelA = 0;
      damageLevelB = 0;
      damageLevelC = 0;
   }

   public static void initLayout() {
      // speedoX is the dial's centre, so its left edge sits 7 px in, and speedoY 400 puts its
      // bottom on the screen edge; this uses speedoWidth from loading image 46.
      speedoX = speedoWidth / 2 + 7;
      speedoY = 400;
      // The fuel fill rectangle starts where the fill image is drawn and takes that image's size;
      // fuel starts full.
      fuelInsideRect = new int[4];
      fuelInsideRect[3] = pngImages[54].getHeight();
      fuelInsideRect[2] = pngImages[54].getWidth();
      fuelInsideRect[0] = margin + fuelInsideOffsetX;
      fuelInsideRect[1] = margin + fuelInsideOffsetY;
      fuelLevel = 100;
      // With pointer input, the brake button is centred on the bottom edge, 1 px up, and
      // brakeBlinkTime is set to 1000 past Game.frameTime.
      if (Game.pointerSupported) {
         brakeX = 120 - pngImages[51].getWidth() / 2;
         brakeY = 400 - pngImages[51].getHeight() - 1;
         showBrake = true;
         brakeBlinkTime = Game.frameTime + 1000L;
      } else {
         showBrake = false;
      }

      // The pause icon sits in the top-right corner; with pointer input, textRightX keeps the HUD
      // text to its left.
      pauseX = 240 - pngImages[42].getWidth() - margin;
      pauseY = margin;
      if (Game.pointerSupported) {
         textRightX = 240 - pngImages[42].getWidth() - (margin << 1);
      } else {
         textRightX = 240 - margin;
      }

   }

   /**
    * Starts the player's car at the midpoint of the first wall segment, e.g. (150, 500) for a
    * segment from (100, 500) to (200, 500), and sets its heading from trackStartAngles. Needs
    * wallSegments loaded and replaces Game.playerCar.
    */
   public static void initCamera() {
      int startX = (wallSegments[0] + wallSegments[2]) / 2;
      int startY = (wallSegments[1] + wallSegments[3]) / 2;
      short angle = trackStartAngles[Game.trackIndex];
      Game.playerCar = new Car(startX, startY, 0, Game.painter, false);
      Car.setHeading(angle);
   }

   /**
    * The smaller y of the first wall segment's two end points.
    */
   public static int getTrackMinY() {
      return Math.min(wallSegments[1], wallSegments[3]);
   }

   // --- Pantalla de selección con flechas ---

   public static void drawLanguageSelectScreen(Graphics g) {
      // Language picker: the title sits at listTopY in font 0, and one option row is placed 90% of
      // a font-2 height below it, showing the button, the left and right arrow icons and
      // itemLabels[firstChoice]. The button's box is written into the Game.selector fields, with
      // its height taken from the arrow icon. While Game.languageUnset is true only the left
      // softkey is shown; otherwise only the right one.
      int buttonWidth = pngImages[44].getWidth();
      int arrowIconHeight = pngImages[57].getHeight();
      int iconWidth = pngImages[39].getWidth();
      int leftIconX = 120 - buttonWidth / 2 - (iconWidth << 1) / 3;
      int rightIconX = 120 + buttonWidth / 2 + (iconWidth << 1) / 3;
      clearBackground(g);
      g.drawImage(pngImages[45], 120, 10, 17);
      pngImages[45].getHeight();
      String title = Game.texts[60];
      int titleY = listTopY;
      g.setClip(0, 0, 240, 400);
      TextRenderer.drawString(g, 0, title, 120, titleY, anchorTopCenter, -1);
      int belowTitle = titleY + TextRenderer.getFontHeight(0);
      int optionY = belowTitle + TextRenderer.getFontHeight(2) * 90 / 100;
      g.drawImage(pngImages[44], 120, optionY, anchorCenter);
      g.drawImage(pngImages[57], leftIconX, optionY, anchorCenter);
      g.drawImage(pngImages[43], rightIconX, optionY, anchorCenter);
      Game.selectorLeft = (240 - pngImages[44].getWidth()) / 2;
      Game.selectorRight = 240 - Game.selectorLeft;
      Game.selectorTop = optionY - arrowIconHeight / 2;
      Game.selectorBottom = optionY + arrowIconHeight / 2;
      TextRenderer.drawString(g, 3, itemLabels[firstChoice], 120, optionY, anchorCenter, -1);
      g.setClip(0, 0, 240, 400);
      if (!Game.languageUnset) {
         drawRightButton(g, pngImages[40]);
      } else {
         drawLeftButton(g, pngImages[41]);
      }

   }
}
