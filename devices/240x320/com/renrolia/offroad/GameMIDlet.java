/*
 * Runs the game's MIDlet lifecycle behind start and end ads handled by VservManager. Until
 * VservManager.startMainApp is set, startApp builds a start-ad configuration once and hands it to
 * showAtStart, and pauses are ignored; after that, start and pause go to the canvas.
 * constructorMainApp creates the GameState canvas, shows it and starts the game thread. That
 * thread calls gameLoop repeatedly while running holds, then shows the end ad once and ends.
 */
package com.renrolia.offroad;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet
  extends MIDlet implements Runnable
{
  /**
   * Checked on each loop pass; once it is false, run shows the end ad and the thread exits.
   */
  public boolean running;
  private Thread gameThread;
  private GameState mainCanvas;
  static Hashtable configHashTable;
  static MIDlet vservMidlet;
  /**
   * Static guards that let each ad configuration be built and shown at most once per process.
   */
  static boolean isStartInstanceRunning = false;
  static boolean isEndInstanceRunning = false;
  
  public void startMainApp()
  {
    // mainCanvas stays null until constructorMainApp runs, so an earlier resume does nothing.
    if (mainCanvas != null)
    {
      GameState.paused = false;
      
      mainCanvas.repaint();
      
      // Blocks until the queued repaint has been painted, so the unpaused screen is drawn before
      // returning.
      mainCanvas.serviceRepaints();
      return;
    	
    }
  }
  
  public void pauseMainApp()
  {
    if (mainCanvas != null)
    {
      // Only in state 8 does a pause stop the engine and switch to screen 18 with the title
      // "MENU".
      if (GameState.gameState == 8)
      {
        Car.stopEngine();
        GameState.paused = true;
        
        RaceRenderer.screenTitle = "MENU";
        mainCanvas.setState((byte) 18, false);
      }
      mainCanvas.repaint();
      
      mainCanvas.serviceRepaints();
      return;
    	
    }
  	
  }
  
  public void pauseApp()
  {		
    // Pauses that arrive before the start ad hands over to the game are dropped.
    if(!VservManager.startMainApp) return;
    pauseMainApp();
    
  }
  
  protected void startApp()
  {		
    // Once the start ad has run, resuming goes straight to the game.
    if(VservManager.startMainApp) startMainApp();
    else
    {


      // A second startApp call while the start ad is pending returns here instead of creating
      // another manager.
      if(isStartInstanceRunning) return;
      isStartInstanceRunning = true;
      configHashTable = new Hashtable();

      configHashTable.put("staticAdOnlyOnFailure", "false");
      configHashTable.put("staticAdTemplate", "staticAd_start.txt");
      configHashTable.put("zoneId", "YOUR_ZONE_ID");
      configHashTable.put("viewMandatory", "true");
      configHashTable.put("staticAdPosition", "0");
      configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
      configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
      configHashTable.put("showAds", "true");
      new VservManager(this, configHashTable).showAtStart();				
    }
    
  }
  
  public void destroyApp(boolean unconditional)
  {
  }
  
  public void constructorMainApp()
  {
    mainCanvas = new GameState(this);
    Display.getDisplay(this).setCurrent(mainCanvas);
    this.gameThread = new Thread(this);
    this.gameThread.start();
  }
  
  private synchronized void initLock() {}
  
  public void run()
  {
    this.running = true;
    // Being synchronized, this call waits until no other thread holds this MIDlet's monitor.
    initLock();
    for (;;)
    {
      if (this.running)
      {
        mainCanvas.gameLoop();
        
      }
      else
      {
        // Game loop finished: show the end ad once.
        vservMidlet = this;
        // The thread returns on this branch whether or not the end ad was already shown.
        if(isEndInstanceRunning) return;
        isEndInstanceRunning = true;
        configHashTable = new Hashtable();		
        
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");
        
        new VservManager(vservMidlet, configHashTable).showAtEnd();		 	
        
        
        return;
      }		
    }	
  }
  
}
