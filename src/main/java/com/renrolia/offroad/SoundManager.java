/*
 * Keeps MIDI and WAV players in static slots and plays at most one of each kind at a time. The
 * constructor fills MIDI slots 0 to 2 through loadSound; slots 3 to 5 are filled only when
 * loadSound is called for them, and a slot must be loaded before playMidi, setVolume or
 * unloadSound use it. playMidi and stopMidi keep currentMidi and lastMidi in step, and stopAllMidi
 * saves the current slot in lastMidi so a later playMidi(lastMidi, -1) can resume it. Failures
 * inside player calls are mostly caught and reported as a false result rather than thrown.
 */
package com.renrolia.offroad;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

    /**
     * Wrapper class for loading/unloading and playing MIDI audio and WAV audio
     */
    public final class SoundManager
    {
        /**
         * One player per MIDI slot: 0 snow, 1 desert, 2 forest, 3 menu, 4 win, 5 lose, matching
         * the resources loadSound opens. The array is only created by the constructor, so an
         * instance must exist before the static methods touch a MIDI slot.
         */
        private static Player[] midiPlayers = null;
        /**
         * Players for WAV audio
         */
        private static Player[] wavPlayers = null;
        /**
         * Pointers to the currently playing MIDI and WAV, respectively
         */
        static private int currentMidi = -1;
        static private int currentWav = -1;

        /**
         * Slot that was current before the last stop or switch, or -1 when there was none;
         * startApp passes it back to playMidi to resume the music.
         */
        public static int lastMidi = -1;
        /**
         * Volume of the race music, MIDI slots 0 to 2
         */
        static private int defaultVolume = 50;
        /**
         * Volume set when a MIDI is loaded
         */
        static private int maxVolume = 100;

        /**
         * Loads the three race MIDIs (snow, desert, forest)
         */
        public SoundManager()
        {
            // Six slots, indices 0 to 5, which is why playMidi and stopMidi reject an index of 6
            // or more.
            midiPlayers = new Player[6];

            loadSound( 0, 5 );
            // Set after loadSound, so the race music ends at defaultVolume (50) rather than the
            // maxVolume (100) that loadSound applies.
            setVolume( 0 , defaultVolume );

            loadSound( 1, 5 );
            setVolume( 1 , defaultVolume );

			loadSound( 2 , 5 );
			setVolume( 2 , defaultVolume );
        }

        /**
         * Play the desired MIDI on repeat if desired. If a MIDI is already playing, it is stopped and the new one is played.  If
         * the new MIDI is already playing, nothing is done.
         */
        public static boolean playMidi(int index, int num_loops)
        {
			// Returns false without touching any player when sound is off or no slot is given, as
			// with playMidi(lastMidi, -1) before any music has played.
			if (index == -1 || Game.soundOn == false)
				return false;

			// Guards the array bound; indices below -1 are not checked here.
			if (index >= 6)
				return false;

            try
                {
                // set the loop count when switching to another MIDI
                if (currentMidi != index)
                    {
                    // The loop count is only set when switching, since MMAPI rejects setLoopCount
                    // on a started player; a count of -1 loops without end.
                    midiPlayers[index].setLoopCount(num_loops);
                    }
            /*  Stop the current MIDI unless it is the requested one  */
                if (currentMidi != -1 && midiPlayers[currentMidi].getState() == Player.STARTED)
                    {
                    // Asking for the slot that is already playing keeps it playing from where it
                    // is and reports success.
                    if (currentMidi == index)
                        return true;
                    else
                        stopMidi(currentMidi);
                    }

				// The cases fall through: an UNREALIZED player is realized and then prefetched, a
				// REALIZED one is only prefetched, and a PREFETCHED one is left alone, so start()
				// has as little left to do as the state allows.
				switch (midiPlayers[index].getState())
				{
					case Player.UNREALIZED:
						midiPlayers[index].realize();
					case Player.REALIZED:
						midiPlayers[index].prefetch();
					case Player.PREFETCHED:	
					default:
						break;
				}

                midiPlayers[index].start();

                // Trace: with slot 0 playing, playMidi(3, -1) calls stopMidi(0), which sets
                // lastMidi to 0 and currentMidi to -1, so this test is false and lastMidi stays 0
                // while currentMidi becomes 3.
                if (currentMidi != -1)
                	lastMidi = currentMidi;

                // Only reached after start() succeeded; a failed start leaves currentMidi as it
                // was and returns false.
                currentMidi = index;

                }
            catch (Exception e)
                {
				new String("EXCEPTION: Sound.playMidi(): " + e.toString());
                return false;
                }

            return true;
        }

        /**
         * Stops the MIDI playing at the specified index
         */
        public static boolean stopMidi(int index)
        {
            // -1 is the empty-slot marker that currentMidi and lastMidi use.
            if (index == -1)
                return false;

			if (index >= 6)
				return false;

            // Only a STARTED player is stopped; otherwise false is returned and currentMidi and
            // lastMidi are left as they were.
            try
                {
                 /*
                 * Check if the music is also playing.  No need to stop a MIDI that is not already playing
                 */
                if (midiPlayers[index].getState() != Player.STARTED)
                    return false;

                if (index != -1)
                midiPlayers[index].stop();

                // Records currentMidi, not index, as lastMidi, and clears currentMidi whichever
                // slot was stopped.
                lastMidi = currentMidi;
                currentMidi = -1;

                }
            catch (Exception e)
                {
				new String("EXCEPTION: Sound.stopMidi(): " + e.toString());
                return false;
                }

            return true;
        }

        /**
         * Stops all MIDIs from playing
         */
        public static void stopAllMidi()
        {
            try
                {
                // Saved before the loop so the slot can be resumed later; when nothing is current
                // this sets lastMidi to -1.
                lastMidi = currentMidi;
                
                for ( int i = 0; i < midiPlayers.length; i++)
                    {
                    if (midiPlayers[i] != null)
                        {
                        // Each player is stopped in its own try, so one failing stop still lets
                        // the rest be stopped; empty slots are skipped.
                        try
                            {
                            midiPlayers[i].stop();
                            }
                        catch (Exception e)
                            {
                            new String("EXCEPTION: Sound.stopMidi(): " + e.toString());	
                            }
                        }
                    }

                currentMidi = -1;
                }
            catch (Exception e)
                {
                new String("EXCEPTION: Sound.stopMidi(): " + e.toString());	
                }
        }

        /**
         * Play the desired WAV
         */
        public static boolean playWav(int index, int num_loops)
        {
			// WAV slots run 0 to 7, so 8 or more is rejected; the method otherwise follows
			// playMidi step for step but keeps no last-played slot.
			if (index == -1 || Game.soundOn == false)
				return false;

            if (index >= 8)
				return false;

            try
                {
                if (currentWav != index)
                    {
                    wavPlayers[index].setLoopCount(num_loops);
                    }

                if (currentWav != -1 && wavPlayers[currentWav].getState() == Player.STARTED)
                    {
                    if (currentWav == index)
                        return true;
                    else
                        stopWav(currentWav);
                    }
				switch (wavPlayers[index].getState())
				{
					case Player.UNREALIZED:
						wavPlayers[index].realize();
					case Player.REALIZED:
						wavPlayers[index].prefetch();
					case Player.PREFETCHED:
					default:
						break;
				}

                wavPlayers[index].start();

                // As with MIDI, the slot is recorded only after start() succeeded.
                currentWav = index;

                }
            catch (Exception e)
                {
				new String("EXCEPTION: Sound.playWav(): " + e.toString());
                return false;
                }

            return true;
        }

        /**
         * Same checks as stopMidi for the WAV slots; playWav calls it when switching to another
         * WAV.
         */
        private static boolean stopWav(int index)
        {
            if (index == -1)
				return false;

            if (index >= 8)
				return false;

            try
                {
                if (wavPlayers[index].getState() != Player.STARTED)
                    return false;

                if (index != -1)
                    wavPlayers[index].stop();

                currentWav = -1;

                }
            catch (Exception e)
                {
				new String("EXCEPTION: Sound.stopWav(): " + e.toString());
                return false;
                }

            return true;
        }
        /**
         * Controls the volume of a loaded MIDI
         */
        private static void setVolume(int index, int volume)
        {
            try
                {
                VolumeControl vc = null;

                // getControl returns null when the player offers no volume control, and the level
                // is then left as it is; MMAPI levels run 0 to 100.
                if ((vc = (VolumeControl)midiPlayers[index].getControl("VolumeControl")) != null)
					{ 
					vc.setLevel(volume);
                    }
                }
            catch (Exception e)
                {
				new String("EXCEPTION: Sound.setVolume(): " + e.toString());
                }
        }

        /**
         * Get the specified MIDI from the resources and load it into memory
         */
        public static boolean loadSound(int index, int type)
        {
            try
                {
 					new String( "   Load res" + index + ".mid");
                    // Each index from 0 to 5 maps to one resource; any other index creates no
                    // player here.
                    switch (index)
                        {
                        case 0:
                            midiPlayers[index] = Manager.createPlayer(GameScreens.resourceLoader.open("musicSnow.mid"), "audio/midi");
                            break;

                        case 1:
                            midiPlayers[index] = Manager.createPlayer(GameScreens.resourceLoader.open("musicDesert.mid"), "audio/midi");
                            break;
                        case 2:
                            midiPlayers[index] = Manager.createPlayer(GameScreens.resourceLoader.open("musicForest.mid"), "audio/midi");
                            break;
                        case 3:
                            midiPlayers[index] = Manager.createPlayer(GameScreens.resourceLoader.open("menu.mid"), "audio/midi");
                            break;
                        case 4:
                            midiPlayers[index] = Manager.createPlayer(GameScreens.resourceLoader.open("win.mid"), "audio/midi");
                            break;
                        case 5:
                            midiPlayers[index] = Manager.createPlayer(GameScreens.resourceLoader.open("lose.mid"), "audio/midi");
                            break;
                        default:
                            break;
                            }
                        // Realizing here lets setVolume fetch the VolumeControl, which MMAPI
                        // refuses on an unrealized player, and leaves playMidi only the prefetch
                        // to do.
                        midiPlayers[index].realize();
						setVolume(index, maxVolume);
                }
            catch (IOException e)
                {
				new String("Can't load res" + index + ".mid");
                return false;
                }
            catch (MediaException e)
                {
                // Sounds are missing or bad format.
				new String("Media problem with res" + index + ".mid");	
                return false;
                }
            return true;
        }

        /**
         * Unloads the desired MIDI (type 5) or WAV (type 6) from memory
         */
        public static boolean unloadSound(int index,int type)
        {
            // Type 5 is MIDI and type 6 is WAV; any other type does nothing and still returns
            // true. deallocate releases prefetched resources before close frees the player.
            if(type==5)
                {
                try
                    {
                    midiPlayers[index].deallocate();
                    midiPlayers[index].close();
                    }
                catch (Exception e)
                    {
					new String("EXCEPTION: Sound.unloadSound(): " + e.toString());
                    return false;
                    }
                }
            else if(type == 6)
                {
                try
                    {
                    wavPlayers[index].deallocate();
                    wavPlayers[index].close();
                    }
                catch (Exception e)
                    {
					new String("EXCEPTION: Sound.unloadSound(): " + e.toString());
                    return false;
                    }
                }
            return true;
            }
        }
