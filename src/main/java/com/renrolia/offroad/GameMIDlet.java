package com.renrolia.offroad;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

	/**
	 * Builds the canvas, shows it and starts the game thread from the constructor, so ticking
	 * begins before startApp runs. The MIDlet ends itself once running becomes false.
	 */
	public class GameMIDlet extends MIDlet implements Runnable
	{
		public boolean running;
		private Thread gameThread;
        private Game gameCanvas;

        public GameMIDlet()
        {
            gameCanvas = new Game( this );

			Display.getDisplay(this).setCurrent( gameCanvas );
			gameThread = new Thread(this);
			gameThread.start();
    	}

    	public void startApp()
    	{
            if (gameCanvas != null)
                {
                // The paused flag is cleared before the forced repaint, so the first frame after
                // resuming is drawn unpaused.
                Game.paused = false;
                    gameCanvas.repaint();
                    // MicroEmulator calls showNotify, and so this, before the canvas is current
                    if (gameCanvas.isShown()) gameCanvas.serviceRepaints();
                }

            // resume the last played MIDI unless one of these screens is showing
            if (Game.gameState != 18
                    && Game.gameState != 20
                    && Game.gameState != 27
                    && Game.gameState != 8)
                SoundManager.playMidi(SoundManager.lastMidi, -1);
    	}

    	public void pauseApp()
    	{
            if (gameCanvas != null)
            {
                    SoundManager.stopAllMidi();
                // a running race is paused and left for the menu
                if (Game.gameState == 8)
                {
                    // The car stops accelerating before leaving screen 8, so it does not run on when
                    // the race resumes.
                    Car.enableCoasting();
                    Game.paused = true;
                    GameScreens.screenTitle = "MENU";
                    gameCanvas.setState((byte) 18, false);
                }
                gameCanvas.repaint();
                gameCanvas.serviceRepaints();
            }
        }

        public void destroyApp(boolean unconditional)
        {
            // the game loop and the game thread end
            Game.running = false;
            running = false;
            SoundManager.stopAllMidi();
        }

		public void run()
		{
			running = true;
			lock();

			while (running)
				gameCanvas.gameLoop();

			SoundManager.stopAllMidi();
			// Reached only after running is cleared. Music is stopped before the MIDlet reports
			// itself destroyed.
			notifyDestroyed();
		}

		private synchronized void lock()
		{

		}
	}
