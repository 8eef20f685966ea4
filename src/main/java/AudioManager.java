/*
 * Plays one MIDI background track at a time, plus a single preloaded WAV sound effect, through the
 * MIDP media API using static state. The constructor must run first, because it sets the shared
 * instance that playTrack uses to load tracks and it prepares the effect player. A currentTrack of
 * -1 means no track is loaded, and pause, resume, release and setVolume check it before touching
 * musicPlayer.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class AudioManager implements PlayerListener{

	public static byte NON_RESUMABLE_0 = 0;
	public static byte NON_RESUMABLE_2 = 2;
	public static byte NON_RESUMABLE_3 = 3;
	public static byte NON_RESUMABLE_4 = 4;
	
	private static Player musicPlayer;
	static int currentTrack = -1;
	private static int currentLoopCount = -1;
	static int volume = 60;
	static boolean muted = false;
	static AudioManager instance;
	
	private static Player effectPlayer;
	public AudioManager(){
		instance=this;
		InputStream is = getClass().getResourceAsStream("/mid/2.wav");
		try{
        	effectPlayer = Manager.createPlayer(is,"audio/x-wav");
        	effectPlayer.realize();
        	effectPlayer.prefetch();
        	effectPlayer.setLoopCount(1);
        	
        } catch (Exception ex){
        	ex.printStackTrace();
        }
	}
	
	public static void playEffect(){
		
		try{
			
			// Stopping and rewinding first makes a repeated call restart the effect from its
			// beginning, even while it is still playing.
			effectPlayer.stop();
			effectPlayer.setMediaTime(0);
			if(effectPlayer.getState() !=Player.STARTED){
				effectPlayer.start();
			}
			
		} catch(MediaException me) {
		} catch(Exception e) {
		}
	}
	
	private void loadTrack(int track,int loops){
		
		// The resource path comes from the track number, so track 5 loads /mid/5.mid.
		InputStream is = "".getClass().getResourceAsStream("/mid/"+track+".mid");
		try{
			musicPlayer = Manager.createPlayer(is,"audio/midi");
			musicPlayer.addPlayerListener(this);
			musicPlayer.realize();
			musicPlayer.prefetch();
			musicPlayer.setLoopCount(loops);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void setVolume(int vol){
		// A volume of 0 pauses the music, and moving up from 0 resumes it. The value is then
		// clamped to 0..100, so 150 is stored as 100.
		if(vol==0) AudioManager.pause();
		if(volume==0 && vol>0) AudioManager.resume();
		volume = vol;
		volume = Math.max(0,volume);
		volume = Math.min(100, volume);
		if(currentTrack != -1){
			VolumeControl control = (VolumeControl)musicPlayer.getControl("VolumeControl");
			control.setLevel(volume);
		}
	}
	
	public static void playTrack(int track,int loops){
		// Asking for the track already playing does nothing, so that track is not restarted.
		if(track==-1 || track==currentTrack)
			return;
		if(currentTrack != -1){
			closeCurrentTrack();
		}
		currentTrack = track;
		currentLoopCount = loops;
		instance.loadTrack(track,loops);
		try{
			
			System.out.println("volume:"+volume);
			// Applies the stored volume to the new player before it starts.
			setVolume(volume);
			musicPlayer.start();
		} catch(Exception me) {
			// If start fails, the player is closed and the state returns to no track.
			closeCurrentTrack();
			currentTrack = -1;
		}
	}
	
	private static void closeCurrentTrack(){
		try{
			musicPlayer.close();
		} catch(Exception me){
			
		}
	}
	
	public static void release(){
		if(currentTrack == -1){
			return;
		}
		try{
			musicPlayer.close();
			currentTrack = -1;
		} catch(Exception me){
			
		}
	}
	
	public static void pause(){
		if(currentTrack == -1){
			return;
		}
		try{
			musicPlayer.stop();
		} catch(Exception me){
			
		}
	}
	
	public static void resume(){
		if(currentTrack==-1)
			return;
		// these tracks are not restarted once paused
		if(currentTrack == NON_RESUMABLE_4 || currentTrack == NON_RESUMABLE_2 || currentTrack == NON_RESUMABLE_3)
			return;
		try{
			musicPlayer.start();
		} catch(Exception me){
			
		}
	}
	
	public void playerUpdate(Player player, String event, Object eventData){
		// Music pauses when the audio device is lost and resumes when the device returns, subject
		// to the same rules as resume.
		if(event.equals(PlayerListener.DEVICE_UNAVAILABLE)){
			pause();
		} else if(event.equals(PlayerListener.DEVICE_AVAILABLE)){
			resume();
		}
	}
}
