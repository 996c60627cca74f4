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
        private GameCanvas gameCanvas;

        public GameMIDlet()
        {
            gameCanvas = new GameCanvas( this );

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
                GameCanvas.paused = false;
                    gameCanvas.repaint();
                    gameCanvas.serviceRepaints();
                }

            // resume the last played MIDI unless one of these screens is showing
            if (GameCanvas.screen != 18
                    && GameCanvas.screen != 20
                    && GameCanvas.screen != 27
                    && GameCanvas.screen != 8)
                SoundManager.playMidi(SoundManager.lastMidi, -1);
    	}

    	public void pauseApp()
    	{
            if (gameCanvas != null)
            {
                    SoundManager.stopAllMidi();
                // a running race is saved and left for the menu
                if (GameCanvas.screen == 8)
                {
                    // The race is saved before leaving screen 8, so the menu switch below does not
                    // lose it.
                    Vehicle.save();
                    GameCanvas.paused = true;
                    RaceScreens.stateLabel = "MENU";
                    gameCanvas.changeScreen((byte) 18, false);
                }
                gameCanvas.repaint();
                gameCanvas.serviceRepaints();
            }
        }

        public void destroyApp(boolean unconditional)
        {
            SoundManager.stopAllMidi();
        }

		public void run()
		{
			running = true;
			lock();

			while (running)
				gameCanvas.tick();

			SoundManager.stopAllMidi();
			// Reached only after running is cleared. Music is stopped before the MIDlet reports
			// itself destroyed.
			notifyDestroyed();
		}

		private synchronized void lock()
		{

		}
	}
