/*
 * Runs a voice-driven TV remote screen. On creation it connects to the shared TV communicator,
 * shows a spinner until the TV's channel list arrives, and plays a spoken help or connect clip.
 * Tapping the speak button first silences any audio that is playing; otherwise it refreshes the
 * TV's volume and current channel and then launches the platform speech recognizer.
 * onActivityResult takes the recognized alternatives, asks the TV for its power state, then tries
 * fixed commands, number phrases (channel, source, volume) and channel names in that order,
 * speaking each outcome through TextToSpeech. handleVolume, handleChannelIndex and
 * handleChannelName mirror the TV's state locally, and the command handlers read and update them;
 * most failures speak an error, pause and finish the activity.
 */
package com.smart.remote.voice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;

import com.ElneRix.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.ConnectionListener;
import com.welderia.supertvcommunicator.GetActiveChannelListCommand;
import com.welderia.supertvcommunicator.GetProgramCommand;
import com.welderia.supertvcommunicator.GetStateCommand;
import com.welderia.supertvcommunicator.GetVolumeCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.SetChannelCommand;
import com.welderia.supertvcommunicator.SetVolumeCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Registers itself as both connection and status listener on the singleton communicator, so
 * callbacks can arrive until onDestroy removes both registrations.
 */
public class VoiceRecognitionDisabledActivity extends Activity implements ConnectionListener,StatusListener{

	 /**
	  * Log tag shared by nearly every Log call in the class; a few calls use literal tags instead.
	  */
	 String TAG = "VoiceRecognitionDisabledActivity";

     /**
      * Spinner shown from onCreate until the first channel list arrives; removeProgress and
      * onDestroy dismiss it.
      */
     private ProgressDialog progress;
     /**
      * Holds a channel's service RSN as reported by the TV, not a position in TVChannelList;
      * program up/down steps this number by one and looks for a channel carrying it.
      */
     int handleChannelIndex;
     /**
      * Request code passed to startActivityForResult; onActivityResult reads recognizer results
      * only when this code comes back with RESULT_OK.
      */
     private static final int REQUEST_CODE = 1234;
     /**
      * Name of the channel believed to be on screen; speakOut compares it against channelList to
      * decide whether the spoken reply includes the name.
      */
     String handleChannelName;
     /**
      * Last known TV volume, 0 to 100, filled from GetVolumeCommand replies and moved locally in
      * steps of VOLUME_CHANGE_NUMBER before each set command.
      */
     int handleVolume;

     /**
      * Spoken command phrases from string resources, sorted alphabetically in createLists; the
      * order decides which command wins when several recognized alternatives match.
      */
     private ArrayList<String> commandList = new ArrayList<String>();
     /**
      * Fixed channel names whose spoken reply includes the name as well as the number; a channel
      * missing here is announced by number only.
      */
     private ArrayList<String> channelList = new ArrayList<String>();
     /**
      * Set when a recognized phrase led to an action; once true, the later matching phases in
      * onActivityResult are skipped.
      */
     boolean flag_result;
     //bağlantı kontrolü için gerekli değişkenler
     protected Mapper mapper = Mapper.getInstance();
     /**
      * Singleton that every command and listener in this class goes through; getTV() returning
      * null is treated as "no TV selected yet".
      */
     protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
     /**
      * Channels reported by the TV, assigned in onConnectionEstablished; until then it stays null,
      * and the handlers that use it either check for null or read its size directly.
      */
     ArrayList<VSChannelFromTV> TVChannelList ;
     public  String openWithChannelName = "null";

     /**
      * Maps a command phrase to the sentence spoken after its remote key is sent; commands without
      * an entry produce no reply from speakOut.
      */
     private HashMap<String, String> responseMap = new HashMap<String, String>();

     private ArrayList<Character> numberList = new ArrayList<Character>();
     /**
      * Maps a command phrase to the remote key name that setRemoteButtonWithVoice sends; the
      * close-app phrase maps to an empty string because onActivityResult handles it before this
      * map is consulted.
      */
     private HashMap<String, String> commandMap = new HashMap<String, String>();
     /**
      * Copy of the latest recognizer alternatives, kept in a field so the GetStateCommand callback
      * can read it.
      */
     ArrayList<String> finalMatches;
     /**
      * Cleared once a mapped remote command has been dispatched, so no further command/alternative
      * pair is acted on in the same result.
      */
     boolean flagMainloop = true;
     /**
      * Cleared after the first matched pair is handled while the TV is not in ACTIVESTNDBY, which
      * limits that branch to a single match.
      */
     boolean flagForloop = true;
     /**
      * Stops the channel-name search after the first channel whose name equals a recognized
      * alternative.
      */
     boolean flagFoundSearchedTV = false;
     /**
      * Stays true only while nothing has been spoken for the current result; every handler that
      * speaks a reply clears it, and the final "unavailable command" message plays only if it is
      * still true.
      */
     boolean flagWarning;
     /**
      * Player for the bundled help and connect clips; recreated for each clip and released in
      * onDestroy or before replaying help.
      */
     MediaPlayer mp;

	//hangi dil kullanılacak?
	String language = null;
	/**
	 * Applied to resources, the TTS engine and the recognizer when the package name equals the
	 * first known package literal.
	 */
	final Locale locale = new Locale("tr", "TR");
	final Locale localeUS = new Locale("en");
	
	/**
	 * Volume step for the volume up/down commands; for example 42 becomes 47 or 37.
	 */
	final int VOLUME_CHANGE_NUMBER = 5;
	/**
	 * Speech engine created in onCreate; it may not be ready when the first calls arrive, and
	 * onInit reports language problems by speaking through it.
	 */
	TextToSpeech tts;

    @Override
    protected void onResume() {
    	Log.d(TAG, "onResume");
    	super.onResume();
    }

    /**
     * Dismisses a dialog that is already showing before setting the new message and showing it
     * again; progress must already exist, so callers run after onCreate builds it.
     */
    public void showLoadingDialog(final String message){
    	Log.d(TAG, "message:"+message);
		if(progress != null && progress.isShowing()){
            Log.d(TAG, "progress.dismiss()");
			progress.dismiss();
		}				
			progress.setMessage(message);
			progress.show();
	}

    /**
     * Sets the locale, builds the spinner, starts the connection, plays a clip, builds the lookup
     * lists and creates the TTS engine, in that order. Locale configuration comes before any
     * getString call so that the dialog message and the lists use the chosen language.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		//muzik calisiyorsa durdur
		if(mp != null && mp.isPlaying()){
            Log.d("SearchActivity", "oncreate: mp3 is not null");
            mp.stop();
		}

        this.setContentView(R.layout.disabledview);
        // The status listener is removed in onDestroy; onTVShutDown uses the same
        // speak-pause-finish pattern as the other failure paths.
        VSSuperTVCommunicator.getInstance().addStatusListener(this); //serviste disconnect durumunu takip etmek için listener ekliyoruz
        
        //hangi dil kullanılacak?
        if("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())){
        	// Reached only when the package name equals the first literal: the Turkish Locale is
        	// pushed into the resource configuration so later getString calls resolve Turkish
        	// strings. The second package name gets English in the next branch, and any other name
        	// keeps the device configuration.
        	Log.d(TAG, "config locale:"+locale);
        	Configuration config = new Configuration();
        	config.locale = locale;
        	getResources().updateConfiguration(config,null);
        }else if("com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())){
        	Log.d(TAG, "config locale:"+localeUS);
        	Configuration config = new Configuration();
        	config.locale = localeUS;
        	getResources().updateConfiguration(config,null);
        }
		
        // Non-cancelable indeterminate spinner, so the user cannot dismiss it before the channel
        // list is loaded.
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMax(100);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        // Stays visible until onConnectionEstablished receives a non-null channel list and calls
        // removeProgress.
        showLoadingDialog(getString(R.string.voice_command_connecting));
        
        /*Check connection**/
        try{
        // The listener is added before startConnection so an immediate onConnectionEstablished or
        // onConnectionProblemOccured callback has a receiver; any exception is only logged and the
        // activity stays open.
        tvCommunicator.addConnectionListener(this);
        tvCommunicator.startConnection();
        }
        catch (Exception e) {
			Log.d(TAG, "start connection error: "+e.toString());
		}
        
		// The media player and command lists are set up only when a TV is already known. The speech
		// engine is created either way; every ttsSpeakMethod call relies on tts created here.
		if (tvCommunicator.getTV() == null) {
			//bağlanılmadan komut verildiği için bu bölüm geçiştirildi
		} else {
			//mp3 seslendirmesi
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Preference defaults to true, so the longer help clip plays on the very first launch
			// with a known TV, and the connect clip plays on every launch after that.
			if(mPrefs.getBoolean("first_time", true)){
				mp = MediaPlayer.create(getApplicationContext(),R.raw.disabled_help);
				mp.start();
				//set false first_time flag
				SharedPreferences.Editor mEditor = mPrefs.edit();
				// commit writes the flag synchronously, so the help clip is not repeated even if
				// the process ends right after.
				mEditor.putBoolean("first_time", false).commit();
			}
			else{
				mp = MediaPlayer.create(getApplicationContext(),R.raw.disabled_connecttoselectedtv);
				mp.start();				
			}
			// Lists are filled only on this path; with no TV known, commandList and the maps stay
			// empty and only the number and channel-name phases in onActivityResult can match
			// anything.
			createLists();
		}
			 //tts uygulamasi baslatiliyor
					tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {	
						// onInit reports engine start-up; the language is chosen from the same
						// package-name test used for resources.
						@Override
						public void onInit(int status) {
							if (status == TextToSpeech.SUCCESS) {
								int result = 0;
								//hangi dil kullanılacak?
								if("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())){
									Log.d(TAG, "tts setlanguage:"+locale);
									// setLanguage returns a status code; only LANG_MISSING_DATA
									// and LANG_NOT_SUPPORTED are treated as failures below.
									result = tts.setLanguage(locale);
                                }else if("com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())){
                                	Log.d(TAG, "tts setlanguage:"+locale);
									Locale en = new Locale("en", "US");
									result = tts.setLanguage(en);
								}
								
								// On a language failure it still tries to speak the "unavailable"
								// message through the same engine, with whatever language it
								// currently has.
								if (result == TextToSpeech.LANG_MISSING_DATA
										|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
									ttsSpeakMethod(getString(R.string.voice_activity_unavailable_command), true);
                                    Log.d(TAG, "tts speak: "+getString(R.string.voice_activity_unavailable_command));
                                    Log.d(TAG, "Language is missing data");
								}
							} else {
								// Engine start-up failed; the message is queued through the same
								// engine.
								ttsSpeakMethod(getString(R.string.voice_activity_available_command_not_response), true);
                                Log.d(TAG, "tts speak: "+getString(R.string.voice_activity_available_command_not_response));
                                Log.d(TAG, "Text to speech is not successful");
								
							}
						}
					},"com.google.android.tts");			
    }
    
    //tv kapandiginda yapilacaklar
    public void onTVShutDown() {	    	
    	// Speaks the TV-off notice, blocks the calling thread for 2.5 s so the notice can start,
    	// then finishes the activity.
    	ttsSpeakMethod(getString(R.string.voice_command_tv_close), true);
    	Log.d(TAG, "tts speak: "+getString(R.string.voice_command_tv_close));
		try {
			Thread.sleep(2500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	Log.d(TAG, "onTVShutDown finish");
    	this.finish();		
	}
    
    //halihazırda speaker çalıyor mu, farklı farklı durumlarda istediğimiz gibi speaker çalması için yazılan method
 	public void ttsSpeakMethod(String message, boolean flush){
 		// flush true uses QUEUE_FLUSH, which drops anything queued or playing; false uses
 		// QUEUE_ADD, which plays after current speech. Callers speak a main reply with flush and
 		// append follow-up details, such as the new volume, without it.
 		if(flush){
 			//textin hemen okunması istenilyor, bu metodun çağrıldıktan hemen sonra kodun devamı bölündüğü yerden devam ediyor
 			tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
 		}else{
 			//textin herhangi bir şey okunmuyorsa okunmasını istiyoruz eğer okunuyor ise devam eden konuşmadan sonra bu textin okunmasını istiyoruz
 			tts.speak(message, TextToSpeech.QUEUE_ADD, null);
 		}
 	}
    
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
    	super.onPause();
    }    

    @Override
    protected void onDestroy() {
		// Stops and shuts down the engine to release its binding to the TTS service.
		if(tts != null){
		            Log.d(TAG, "onDestroy: tts is not null");
		            tts.stop();
		            tts.shutdown();
	            }
        
		if(mp != null && mp.isPlaying()){
            Log.d(TAG, "onDestroy: mp3 is not null");
            mp.stop();
		               }	
		// Released even when not playing; a stopped or finished MediaPlayer still holds native
		// resources.
		if(mp != null){
			mp.release();
		}
		
		if(progress != null && progress.isShowing()){
            Log.d(TAG, "progress.dismiss()");
			progress.dismiss();
		}
        // Both listener registrations are removed so the singleton communicator no longer holds or
        // calls back into this destroyed activity.
        VSSuperTVCommunicator.getInstance().removeStatusListener(this);
        tvCommunicator.removeConnectionListener(this);
        Log.d(TAG, "onDestroy");		
    	super.onDestroy();
    }    
    
    // komut, yanit ve kanal listelerini olusturuyoruz
    private void createLists() {
    	// Fills the phrase list, the phrase-to-key map, the phrase-to-reply map, the digit list
    	// and the known channel names; called once from onCreate, so a second call would append
    	// duplicate entries.
    	commandList.add(getString(R.string.voice_command_help));
		commandList.add(getString(R.string.voice_command_turn_off));
		commandList.add(getString(R.string.voice_command_turn_on));
		commandList.add(getString(R.string.voice_command_volume_up_disabled));
		commandList.add(getString(R.string.voice_command_volume_up2_disabled));
		commandList.add(getString(R.string.voice_command_volume_down_disabled));
		commandList.add(getString(R.string.voice_command_volume_down2_disabled));
		commandList.add(getString(R.string.voice_command_mute));
		commandList.add(getString(R.string.voice_command_mute_disabled));
		commandList.add(getString(R.string.voice_command_program_up));
		commandList.add(getString(R.string.voice_command_program_down));
		commandList.add(getString(R.string.voice_command_program_up2_disabled));
		commandList.add(getString(R.string.voice_command_program_down2_disabled));
		commandList.add(getString(R.string.voice_command_app_close_disabled));
		
		// Sorting fixes the outer loop order in onActivityResult: when two alternatives match
		// different commands, the alphabetically first command is handled, not the recognizer's
		// top alternative.
		Collections.sort(commandList); //listemizin alfabetik sıralanması için
		//yukarıdaki komutlara karşılık gelen key değerleri sayesinde komutları remote kodlarına dönüştürüyoruz
		commandMap.put(getString(R.string.voice_command_app_close_disabled), "");
        // Two phrasings map to each volume, mute and program key, and both power phrases map to
        // BUTTON_POWER because the TV has a single power toggle key.
        commandMap.put(getString(R.string.voice_command_volume_up_disabled),"BUTTON_VOL_UP");
        commandMap.put(getString(R.string.voice_command_volume_up2_disabled),"BUTTON_VOL_UP");
        commandMap.put(getString(R.string.voice_command_volume_down_disabled),"BUTTON_VOL_DOWN");
        commandMap.put(getString(R.string.voice_command_volume_down2_disabled),"BUTTON_VOL_DOWN");
        commandMap.put(getString(R.string.voice_command_mute),"BUTTON_MUTE");
        commandMap.put(getString(R.string.voice_command_mute_disabled),"BUTTON_MUTE");
        commandMap.put(getString(R.string.voice_command_program_up),"BUTTON_PROG_UP");
        commandMap.put(getString(R.string.voice_command_program_down),"BUTTON_PROG_DOWN");
        commandMap.put(getString(R.string.voice_command_program_up2_disabled),"BUTTON_PROG_UP");
        commandMap.put(getString(R.string.voice_command_program_down2_disabled),"BUTTON_PROG_DOWN");
        commandMap.put(getString(R.string.voice_command_turn_off),"BUTTON_POWER");
        commandMap.put(getString(R.string.voice_command_turn_on),"BUTTON_POWER");

		// ses açma, ses kısma gibi işlemler için uygun response mesajı seslendirilir
        responseMap.put(getString(R.string.voice_command_volume_up_disabled),getString(R.string.voice_command_volume_up_disabled_resp));
        // Every mapped command except close-app has a reply; help and close-app are answered
        // directly in onActivityResult.
        responseMap.put(getString(R.string.voice_command_volume_up2_disabled),getString(R.string.voice_command_volume_up2_disabled_resp));
        responseMap.put(getString(R.string.voice_command_volume_down_disabled),getString(R.string.voice_command_volume_down_disabled_resp));
        responseMap.put(getString(R.string.voice_command_volume_down2_disabled),getString(R.string.voice_command_volume_down2_disabled_resp));
        responseMap.put(getString(R.string.voice_command_turn_off),getString(R.string.voice_command_turn_off_disabled_resp));
        responseMap.put(getString(R.string.voice_command_turn_on),getString(R.string.voice_command_turn_on_disabled_resp));
        responseMap.put(getString(R.string.voice_command_mute),getString(R.string.voice_command_mute_disabled_resp));
        responseMap.put(getString(R.string.voice_command_mute_disabled),getString(R.string.voice_command_mute_disabled_resp));
        responseMap.put(getString(R.string.voice_command_program_up),getString(R.string.voice_command_program_up_disabled_resp));
        responseMap.put(getString(R.string.voice_command_program_down),getString(R.string.voice_command_program_down_disabled_resp));
        responseMap.put(getString(R.string.voice_command_program_up2_disabled),getString(R.string.voice_command_program_up2_disabled_resp));
        responseMap.put(getString(R.string.voice_command_program_down2_disabled),getString(R.string.voice_command_program_down2_disabled_resp));
        
        // Character list for the ten ASCII digits.
        numberList.add('0');
        numberList.add('1');
        numberList.add('2');
        numberList.add('3');
        numberList.add('4');
        numberList.add('5');
        numberList.add('6');
        numberList.add('7');
        numberList.add('8');
        numberList.add('9');
        
        // Names here must match TV names ignoring case; onConnectionEstablished renames the
        // spaceless variant of one entry so it matches the spaced spelling held here.
        channelList.add("TRT 1");
        channelList.add("TRT HD");
        channelList.add("ATV");
        channelList.add("A HABER");
        channelList.add("SHOW TV");
        channelList.add("KANAL D");
        channelList.add("STAR TV");
        channelList.add("KANAL 7");
        channelList.add("TV 8");
        channelList.add("NTV");
        channelList.add("FOX TV");
        channelList.add("TRT HABER");
        channelList.add("CNN TÜRK");
        channelList.add("HABERTÜRK");
        channelList.add("TGRT HABER");
        channelList.add("ÜLKE TV");
        channelList.add("HALK TV");
        channelList.add("SKY TÜRK");
        channelList.add("TRT TÜRK");
        channelList.add("TV 2");
        channelList.add("KANAL A");
        channelList.add("BEYAZ TV");
        channelList.add("FLASH TV");
        channelList.add("NTV SPOR");
        channelList.add("TRT SPOR");
        channelList.add("A SPOR");
        channelList.add("TRT 3");
        channelList.add("TRT ÇOCUK");
        channelList.add("TRT BELGESEL");
        channelList.add("TRT AVAZ");
        channelList.add("TRT ARAPÇA");
        channelList.add("TRT OKUL");
        channelList.add("TRT MÜZİK");
        channelList.add("TRT DİYANET");
        channelList.add("TRT KURDİ");
        channelList.add("TRT 4K");
    }
    
  //seklini degistirmeyin
    public void speakButtonClicked(View v)
    {
        // A tap while a clip or speech is playing only stops the audio and returns, so the first
        // tap interrupts and the next tap starts listening.
        Log.d(TAG, "speakButtonClicked");
    	//konusma varsa durdur		
		boolean flag = false;
		if(mp != null && mp.isPlaying()){
			Log.d(TAG, "mp3 is playing");
            mp.stop();
			flag = true;
		               }	
		
		if(tts != null && tts.isSpeaking()){
			Log.d(TAG, "tts is speaking");
            tts.stop();
			flag = true;
		               }	
		
		// Refreshes volume and the current program before listening, because the user may have
		// changed them on the TV since the last reply.
		if(!flag){
	    	try{
	    	// Stores the reply in handleVolume; the volume commands step from this value.
	    	new GetVolumeCommand(){

				@Override
				public void onFailure(BaseCommand.StatusCode statusCode) {

					// isFinishing guards against speaking and calling finish again when another
					// failure has already closed the activity.
					if(!isFinishing()){
			    		Log.d(TAG, " speakButtonClicked GetVolumeCommand onFailure:"+statusCode.toString());
			    		// The status is compared by name: a timeout gets the longer connection
			    		// message and a 4.8 s pause, and any other status gets the generic message
			    		// and 2.5 s.
			    		if("VS_STATUS_TIMEOUT".equals(statusCode.toString())){
			    			ttsSpeakMethod(getString(R.string.voice_command_unexpected_connection_error), true);
                            Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_connection_error));
							try {
								Thread.sleep(4800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
			    		}else{
							ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
                            Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
							try {
								Thread.sleep(2500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			    			
			    		}
				        Log.d(TAG, "speakButtonClicked GetVolumeCommand-onFailure is finish");
						finish();
					}
					
				}

				@Override
				public void onResponseReady(int volume) {
					Log.d(TAG, "speakButtonClicked GetVolumeCommand onResponseReady volume:"+volume);
					
					// Written in a callback; a volume command issued before this reply arrives
					// starts from the previous value.
					handleVolume = volume;
				}
	    	}.sendToTV();
	    	
	    	// Sent right after the volume request; the recognizer is launched only from this
	    	// reply, so listening starts after the current channel is known.
	    	new GetProgramCommand(){

				@Override
				public void onFailure(BaseCommand.StatusCode statusCode) {

					if(!isFinishing()){
			    		Log.d(TAG, " speakButtonClicked GetProgramCommand onFailure:"+statusCode.toString());
			    		if("VS_STATUS_TIMEOUT".equals(statusCode.toString())){
			    			ttsSpeakMethod(getString(R.string.voice_command_unexpected_connection_error), true);
                            Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_connection_error));
							try {
								Thread.sleep(4800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			    			
			    		}else{
							ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
                            Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
							try {
								Thread.sleep(2500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			    			
			    		}
				        Log.d(TAG, "speakButtonClicked GetProgramCommand-onFailure finish");
						finish();
					}
					
				}

				@Override
				public void onResponseReady(VSChannelFromTV channel) {
					// Without a current channel or a loaded channel list the program commands have
					// nothing to step from, so the activity closes instead of listening.
					if (channel == null || TVChannelList == null) {
						if(!isFinishing()){
							if(channel == null){
								Log.d(TAG, "speakButtonClicked GetProgramCommand onResponseReady channel is null finish");
							}else if(TVChannelList == null){
								Log.d(TAG, "speakButtonClicked GetProgramCommand onResponseReady TVChannelList is null finish");
							}
							finish();
						}
					}else {
						Log.d(TAG, "speakButtonClicked GetProgramCommand onResponseReady TVChannelList.size"+TVChannelList.size());
						// Matches by name; handleChannelIndex takes the TV's service RSN, and if
						// no list entry carries the name, the previous values are kept.
						for (int i = 0; i < TVChannelList.size(); i++) {
							if (TVChannelList.get(i).getName().equals(channel.getName())) {
								handleChannelName = channel.getName();
								handleChannelIndex = channel.getServiceRSN();
								Log.d(TAG, "channelName: " + handleChannelName + " handleindex:" + handleChannelIndex);
								break;
							}
						}
						
						// The recognizer result comes back through onActivityResult.
						startVoiceRecognitionDisabledActivity();
					//onactivityresult devreye giriyor
					}
				}
	    		
	    	}.sendToTV();
	    	} catch (Exception e) {
	            System.out.println(TAG + e);
	          }
		}
    }
    
    //seklini degistirmeyin
    @SuppressLint("InlinedApi")
	void startVoiceRecognitionDisabledActivity() {
    	// Builds a free-form speech recognition intent with the chosen language tag in every
    	// language extra and waits for its result under REQUEST_CODE.
    	Log.d(TAG, "startVoiceRecognitionDisabledActivity");
    	//hangi dil kullanılacak?
    	if("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())){
    		// "tr-TR" for the first package literal and "en" for the second; any other package
    		// name leaves language null.
    		language = "tr-TR";
    	}else if("com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())){
    		language = "en";
    	}
    		
	Log.d(TAG, "RecognizerIntent language:"+language);
try {		
// LANGUAGE_MODEL_FREE_FORM lets the recognizer return arbitrary phrases; matching against commands
// happens afterwards in onActivityResult.
final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
	intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, language);
	intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);
	intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getApplicationContext().getPackageName());
	intent.putExtra(RecognizerIntent.EXTRA_RESULTS, language);
    // Throws ActivityNotFoundException when no installed activity handles ACTION_RECOGNIZE_SPEECH,
    // which leads to the catch block.
    startActivityForResult(intent, REQUEST_CODE);
} catch (ActivityNotFoundException e) {
	//obtain voice recognition
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
        // Reached only when no recognizer is installed: opens a store listing for a voice search
        // app so one can be installed.
        startActivity(intent);
    }
}
    

    // taninan komuta karsilik gelen kumanda tusunu tv'ye gonderip sonucu seslendiriyoruz
    public void setRemoteButtonWithVoice(String remoteMap, String resourceName){
    	// Sends one remote key for a recognized command and then speaks its reply. Volume keys
    	// first set the target level directly; program keys first check that a neighbouring
    	// service RSN exists. A false canSendRemoteCommand or an early return skips both the key
    	// and the reply.
    	Boolean canSendRemoteCommand = true;
    	Log.d(TAG, "resourceName:"+resourceName);
    	
    	// Volume up: the target is handleVolume plus 5, capped at 100. The level is set to one
    	// below the target and the BUTTON_VOL_UP key sent at the end adds the final step, for
    	// example 42 → target 47 → set 46 → key up.
    	if(remoteMap.equalsIgnoreCase("BUTTON_VOL_UP")){
    		// Already at 100: the "cannot go higher" message is spoken and no key is sent.
    		if(handleVolume != 100){
    			Log.d(TAG, "setRemoteButtonWithVoice BUTTON_VOL_UP handleVolume:"+handleVolume);
		    	// From 95 or more, the step would pass 100, so the target becomes exactly 100; for
		    	// example 97 → 100, set 99.
		    	if(handleVolume < 95){
		    		handleVolume+=VOLUME_CHANGE_NUMBER;
		    		}else{
		    			handleVolume = 100;
		    			}
			    	// Failure speaks an error, pauses 2.5 s and finishes; success has no callback
			    	// here.
			    	new SetVolumeCommand(handleVolume - 1){
						@Override
						public void onFailure(BaseCommand.StatusCode statusCode) {
							
							Log.d(TAG, "setRemoteButtonWithVoice SetVolumeCommand BUTTON_VOL_UP onFailure:"+handleVolume);
							Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
							
							ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
							try {
								Thread.sleep(2500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					        Log.d(TAG, "SetVolumeCommand-onFailure");
							if(!isFinishing()){
								Log.d(TAG, "setRemoteButtonWithVoice SetVolumeCommand-onFailure finish");
								finish();
							}
							
						}			 
				    }.sendToTV();
			    	// One-second pause between the set command and the key press, blocking the
			    	// calling thread.
			    	try {
							Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								}
	    		}else{
	    			// Only the limit message is spoken; speakOut is skipped because
	    			// canSendRemoteCommand is false.
	    			Log.d(TAG, "tts speak: "+getString(R.string.voice_command_volume_up_error));
	    			ttsSpeakMethod(getString(R.string.voice_command_volume_up_error), true);
			    	canSendRemoteCommand = false;
	    		}
	    		}else
	    			if(remoteMap.equalsIgnoreCase("BUTTON_VOL_DOWN")){
	    				// Mirror of volume up: the target is handleVolume minus 5, floored at 0.
	    				// It sets one above the target, and the BUTTON_VOL_DOWN key sent
	    				// afterwards takes it down; for example 42 → target 37 → set 38.
	    				if(handleVolume != 0){
	    					Log.d(TAG, "setRemoteButtonWithVoice BUTTON_VOL_DOWN handleVolume:"+handleVolume);
	    					// At 5 or below the target is 0; for example 3 → 0, set 1.
	    					if(handleVolume > 5){
	    						handleVolume-=VOLUME_CHANGE_NUMBER;
	    						}else{
	    							handleVolume = 0;   
	    							}
	    					// Failure handling matches the volume-up case.
	    					new SetVolumeCommand(handleVolume +1){
	    						@Override
	    						public void onFailure(BaseCommand.StatusCode statusCode) {
	    							Log.d(TAG, "setRemoteButtonWithVoice SetVolumeCommand BUTTON_VOL_DOWN onFailure:"+handleVolume);
	    							Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
	    							
	    							ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
	    							try {
	    								Thread.sleep(2500);
	    							} catch (InterruptedException e) {
	    								e.printStackTrace();
	    							}
	    					        Log.d(TAG, "SetVolumeCommand-onFailure");
	    							if(!isFinishing()){
	    								finish();
	    							}
	    						}
	    						
	    					}.sendToTV();    					
	    					try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								}
	    				}else{
			    			Log.d(TAG, "tts speak: "+getString(R.string.voice_command_volume_down_error));
			    			ttsSpeakMethod(getString(R.string.voice_command_volume_down_error), true);
			    			canSendRemoteCommand = false;
			    			}
	    				}else
	    					if(remoteMap.equalsIgnoreCase("BUTTON_PROG_DOWN")){
			    // The first and last list entries are taken as the lowest and highest service
			    // RSNs, so down is refused on the first entry and up on the last.
			    if(TVChannelList.size()!=0 && handleChannelIndex != TVChannelList.get(0).getServiceRSN()){
			    // Steps the RSN by one and then requires an exact list entry with that RSN; for
			    // example from 7 it looks for 6.
			    handleChannelIndex--;
			    	boolean isContainsChannelIndex = false;
				      for(int i = 0; i < TVChannelList.size(); i++){
				    	if(TVChannelList.get(i).getServiceRSN() == handleChannelIndex){
				    		handleChannelName = TVChannelList.get(i).getName();
				    		isContainsChannelIndex = true;
				    		break;
				    }
				      }
				   // No channel carries the new RSN: the gap message is spoken and the method
				   // returns, so neither key nor reply is sent.
				   if(isContainsChannelIndex == false){
				      Log.d(TAG, "tts speak: "+getString(R.string.voice_command_prog_down_error2));
				      ttsSpeakMethod(getString(R.string.voice_command_prog_down_error2), true);
				      return;
				   }else{
					   Log.d(TAG, "setRemoteButtonWithVoice BUTTON_PROG_DOWN handleChannelName:"+handleChannelName+" handlechannelindex:"+handleChannelIndex);
					    }
				    }
			    else
			    	{
				      // Reached when the list is empty or the current RSN equals the first
				      // entry's.
				      Log.d(TAG, "tts speak: "+getString(R.string.voice_command_program_down_error));
				      ttsSpeakMethod(getString(R.string.voice_command_program_down_error), true);
				      canSendRemoteCommand = false;
				      Log.d(TAG, "setRemoteButtonWithVoice BUTTON_PROG_DOWN TVChannellist null");
			    	}
			    }
			    else
			    	{
			    		if(remoteMap.equalsIgnoreCase("BUTTON_PROG_UP"))
					    {
					 // Same bounds logic using the last entry; for example from 7 it looks for RSN
					 // 8.
					 if(TVChannelList.size() != 0 && handleChannelIndex != TVChannelList.get(TVChannelList.size() - 1).getServiceRSN())
					    {
					    canSendRemoteCommand = true;
					    handleChannelIndex++;
					    boolean isContainsChannelIndex = false;					    
					    for(int i = 0; i < TVChannelList.size(); i++){
					    	if(TVChannelList.get(i).getServiceRSN() == handleChannelIndex){
					    		handleChannelName = TVChannelList.get(i).getName();
					    		isContainsChannelIndex = true;
					    		break;
					        	}
					    }
					   // Early return as in program down when the next RSN is not in the list.
					   if(isContainsChannelIndex == false){
						      Log.d(TAG, "tts speak: "+getString(R.string.voice_command_prog_up_error2));
						      ttsSpeakMethod(getString(R.string.voice_command_prog_up_error2), true);
						      return;
					   }else{
						    Log.d(TAG, "setRemoteButtonWithVoice BUTTON_PROG_UP handleChannelIndex:"+handleChannelIndex+"TVChannelList.size():"+TVChannelList.size()+"handleChannelName:"+handleChannelName);
					    }
					 }
					    else
					    {
					      Log.d(TAG, "tts speak: "+getString(R.string.voice_command_program_up_error));
					      ttsSpeakMethod(getString(R.string.voice_command_program_up_error), true);
					      canSendRemoteCommand = false;
					      Log.d(TAG, "sonuncu kanal BUTTON_PROG_UP TVChannellist null");
					    }
					}
			    		}
	    					// Reached for every key that passed its checks, including BUTTON_MUTE
	    					// and BUTTON_POWER, which have no pre-checks.
	    					if(canSendRemoteCommand){
					    new RemoteCommand(remoteMap) {
					        // override onFailure method to handle the failure cases 
					        @Override
					        public void onFailure(BaseCommand.StatusCode status) {
								Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
								
								ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
								try {
									Thread.sleep(2500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						        Log.d(TAG, "RemoteCommand-onFailure");
								if(!isFinishing()){
									Log.d(TAG, "setRemoteButtonWithVoice RemoteCommand-onFailure finish");
									finish();
								}
					        }
					      }.sendToTV();
					    // The reply is spoken right after the key is dispatched and does not wait
					    // for a reply from the TV.
					    speakOut(resourceName);
	    					}
    					}

    /**
     * Speaks the mapped reply for a command phrase, then adds detail: the new volume for volume
     * phrases, the channel number (and name when known) for program phrases, and a 2.5 s pause
     * after turn-off. Phrases without a reply entry produce no speech.
     */
    private void speakOut(String resourceName) {
    	Log.d(TAG, "speakOut commandKey:"+resourceName);
    	// Help and close-app phrases have no entry, so nothing is spoken for them here.
    	if(responseMap.containsKey(resourceName)){
			String returnText = responseMap.get(resourceName);
			Log.d(TAG, "speakOut commandKey: "+resourceName+" returnText: "+returnText);
			Log.d(TAG, "tts speak: "+returnText);
			
			// The reply flushes any current speech; the follow-ups below are queued behind it.
			ttsSpeakMethod(returnText, true);
    		// Compared ignoring case with the same resource strings that keyed responseMap.
    		if(resourceName.equalsIgnoreCase(getString(R.string.voice_command_volume_up_disabled)) ||
    			resourceName.equalsIgnoreCase(getString(R.string.voice_command_volume_up2_disabled)) ||
    			resourceName.equalsIgnoreCase(getString(R.string.voice_command_volume_down_disabled)) ||
    			resourceName.equalsIgnoreCase(getString(R.string.voice_command_volume_down2_disabled))){
    			
    		Log.d(TAG, "handleVolume: " + handleVolume);

			//yeni ses seviyesi bildiriliyor
				Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_new_volume),Integer.valueOf(handleVolume)));
				// Queued with QUEUE_ADD so it plays after the reply; it reports handleVolume as
				// already stepped by setRemoteButtonWithVoice.
				ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_new_volume),Integer.valueOf(handleVolume)), false);
    		}else
    				if(resourceName.equalsIgnoreCase(getString(R.string.voice_command_program_up)) ||
    					resourceName.equalsIgnoreCase(getString(R.string.voice_command_program_up2_disabled)) ||
    					resourceName.equalsIgnoreCase(getString(R.string.voice_command_program_down)) ||
    					resourceName.equalsIgnoreCase(getString(R.string.voice_command_program_down2_disabled))){
					Log.d(TAG, "handleChannelName: "+handleChannelName);
					//bu liste varolan bir listemiz bunu kaynak olarak alacağız, içinde var olan bir elemandan anlaşılan kelime var mı kontrol edip seslendiriyoruz
					boolean isContainsChannelList = false;
					 // The first case-insensitive name match speaks the number with flush and
					 // appends the name; for example RSN 5 with a known name gives the number
					 // sentence followed by the name sentence.
					 for(int i = 0; i < channelList.size(); i++){
					    if(channelList.get(i).equalsIgnoreCase(handleChannelName)){
					    	Log.d(TAG, "yeni kanal kanal listesinde var:"+handleChannelName);
					      int openChannelwithIndex = handleChannelIndex;
							
							Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_open_with_index),Integer.valueOf(openChannelwithIndex))+String.format(getResources().getString(R.string.voice_command_open_with_index2),handleChannelName));
							ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index),Integer.valueOf(openChannelwithIndex)), true);
							ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index2),handleChannelName), false);

					      isContainsChannelList = true;
					      break;
					      }
					    }
					 // No entry in channelList matched, so only the number is announced, queued
					 // after the reply.
					 if(isContainsChannelList == false){
						  int openChannelwithIndex = handleChannelIndex;
						  Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_open_without_name),Integer.valueOf(openChannelwithIndex)));
						  ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_without_name),Integer.valueOf(openChannelwithIndex)), false);
					}
				}else
    				if(resourceName.equalsIgnoreCase(getString(R.string.voice_command_turn_off))){
    					// Blocks for 2.5 s after the turn-off reply.
    					try {
    						Thread.sleep(2500);
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    						}
						Log.d(TAG, "speakOut try-catch finish");
					}
      		}
	}
    
    /**
     * On a new thread, presses the source key, waits one second, then presses the key named
     * "BUTTON_" plus the given digits; for example "3" sends "BUTTON_3". Either failure speaks an
     * error and closes the activity.
     */
    private boolean openSourceInNewThread(final String resourceName){

		// One-element array so the anonymous callbacks can write the result flag, which a plain
		// local variable would not allow.
		final boolean[] isSuccessful = {true};
    new Thread(){
    	@Override
			public void run() {
			// Opens the TV's source selection before the number key picks an entry.
			new RemoteCommand("BUTTON_SOURCE"){

				@Override
				public void onFailure(BaseCommand.StatusCode status) {
					Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
					
					ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			        Log.d(TAG, "openSourceInNewThread-onFailure");
					isSuccessful[0] = false;
					if(!isFinishing()){
						Log.d(TAG, "openSourceInNewThread onFailure finish");
						finish();
					}
				}
				
			}.sendToTV();
			// Gap between the source key and the number key, on the worker thread.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				}
		
			
			// Built from the stripped digits, so only input that passed the "< 10" check in
			// onActivityResult reaches this.
			new RemoteCommand("BUTTON_" + resourceName){

				@Override
				public void onFailure(BaseCommand.StatusCode statusCode) {
					Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));	    					
					
					ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			        Log.d(TAG, "openSourceInNewThread-onFailure");
					isSuccessful[0] = false;
					if(!isFinishing()){
						Log.d(TAG, "RemoteCommand-onFailure finish");
						finish();
					}
				}
			}.sendToTV();
    	}
    }.start();
		return isSuccessful[0];		    	
    }
        
    /**
     * Sets an exact volume on a new thread: it sets one above the requested level and then sends
     * one volume-down key press; for example a request for 40 sets 41 and then presses volume
     * down. The return value is always true.
     */
    private boolean setVolumeWithVoice(final int volume){
    	new Thread() {
			public void run(){
			// The +1 offset is paired with the BUTTON_VOL_DOWN press below, matching the
			// set-then-step pattern used by the voice volume commands.
			new SetVolumeCommand(volume + 1) {
				@Override
				public void onFailure(BaseCommand.StatusCode statusCode) {
					Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));	    					
					
					ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			        Log.d(TAG, "setVolumeWithVoice-onFailure");
					if(!isFinishing()){
						Log.d(TAG, "setVolumeWithVoice SetVolumeCommand-onFailure finish");
						finish();
					}
				}
			}.sendToTV();
			// One-second gap so the set command is sent before the key press.
			try {
				Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					}
			// Its failure path, like the set command's, speaks an error and finishes.
			new RemoteCommand("BUTTON_VOL_DOWN"){

				@Override
				public void onFailure(BaseCommand.StatusCode statusCode) {
					Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
					
					ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			        Log.d(TAG, "setVolumeWithVoice-onFailure");
					if(!isFinishing()){
						Log.d(TAG, "setVolumeWithVoice RemoteCommand-onFailure finish");
						finish();
					}
				}				
			}.sendToTV();
			}
		}.start();
			// The caller's success check therefore always passes, whether or not the commands
			// later fail.
			return true;
    }

    //seklini degistirmeyin
    //dinleme islemi bittikten sonra tekrar bu metoda dönülüyor
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Per-result state is reset before each recognition: no warning spoken yet, and matching
		// is enabled in both loops.
		flagWarning = true;
		flagMainloop = true;
		flagForloop = true;

    Log.d(TAG, " onActivityResult resultCode "+resultCode);
                flag_result = false;
                ArrayList<String> matches = null;
                // Cancelled or failed recognition leaves matches null, so nothing below runs apart
                // from the super call.
                if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
                    // Populate the message list
                    matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only prints the alternatives to standard output.
                    for (String temp : matches) {
                        System.out.println("onActivityResult anlasilan sozcukler : " + temp);
                    }
                }
                if(matches!=null)
                {
                	// Stored in a field because the state callback runs after this method has
                	// returned.
                	finalMatches = matches; 
                	// All matching waits for the TV power state, since the allowed commands depend
                	// on whether the TV is in ACTIVESTNDBY.
                	askTVState(new GetStateCommand() {
					
					@Override
					public void onResponseReady(final TV.TVState state) {
						// Phase one compares every command phrase with every alternative, ignoring
						// case; the outer loop is the sorted commandList.
						Log.d(TAG, "finalMatches.size:" + finalMatches.size() + "    commandList.size:"+commandList.size());
						for (int j = 0; j < commandList.size(); j++) {
							for (int i = 0; i < finalMatches.size(); i++) {
								// Both flags must still be set; after the first handled pair in
								// the active-TV branch, every remaining pair fails this test.
								if (flagMainloop && flagForloop && finalMatches.get(i).equalsIgnoreCase(commandList.get(j))) {
									Log.d(TAG, "onActivityResult matches commandlist de var. " + commandList.get(j) + "     finalMatches.get(i):" + finalMatches.get(i));
									// TV on: all commands are allowed except turn-on, which only
									// gets an error.
									if (TV.TVState.ACTIVESTNDBY != state) {
										Log.d(TAG, "onActivityResult matches commandlist de var. " + commandList.get(j));
										Log.d("tv_state", "getTvState():" + tvCommunicator.getTV().getTvState());
										flag_result = true;
										
									// Turn-on while the TV is already on speaks an error and
									// pauses 2 s; no key is sent.
									if(finalMatches.get(i).equalsIgnoreCase(getString(R.string.voice_command_turn_on))){										
											Log.d(TAG, "tts speak: " + getString(R.string.voice_command_turn_on_error));
											ttsSpeakMethod(getString(R.string.voice_command_turn_on_error), true);
										flagWarning = false;
										try {
											Thread.sleep(2000);
											} catch (InterruptedException e) {
												e.printStackTrace();
												}
										Log.d(TAG, "" + getString(R.string.voice_command_turn_on_error));
								}else if(finalMatches.get(i).equalsIgnoreCase(getString(R.string.voice_command_app_close_disabled))){
											// Close-app speaks its reply, waits 4 s, then
											// finishAffinity closes this activity and the ones
											// below it in the same task.
											Log.d(TAG, "tts speak: " + getString(R.string.voice_command_app_close_disabled_resp));
											ttsSpeakMethod(getString(R.string.voice_command_app_close_disabled_resp), true);
											flagWarning = false;
											try {
											Thread.sleep(4000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										Log.d(TAG, "onActivityResult app is closing");
										// Ends the task's activities, so the later phases have
										// nothing left to act on.
										finishAffinity();
									}else if(finalMatches.get(i).equalsIgnoreCase(getString(R.string.voice_command_help))){
										flagWarning = false;
										if(mp != null){
											mp.release();
										}
										// Help releases any old player and plays the bundled help
										// clip again.
										mp = MediaPlayer.create(getApplicationContext(),R.raw.disabled_help);
										mp.start();
										Log.d(TAG, " onActivityResult mp is playing");
										flagWarning = false;
										
									}else if(commandMap.containsKey(commandList.get(j))){
											Log.d(TAG, "onActivityResult komut setRemoteButtonWithVoice gonderildi " + commandList.get(j));
											// Mapped command: the key name comes from commandMap
											// and the phrase is passed on as the key for its
											// spoken reply.
											setRemoteButtonWithVoice(commandMap.get(commandList.get(j)), commandList.get(j));
											// Blocks any further mapped-command dispatch for this
											// result.
											flagMainloop = false;
											flagWarning = false;
									}else{
										Log.d(TAG, "flagMainloop:"+flagMainloop+"   flagForloop:"+flagForloop);
											Log.d(TAG, "onactivityresult tts speak: " + getString(R.string.voice_activity_available_command_not_found));
											ttsSpeakMethod(getString(R.string.voice_activity_available_command_not_found), true);
										flagWarning = false;
										}
									// Set for every handled branch above, so the active-TV branch
									// acts on only one match.
									flagForloop = false;
									}else if(finalMatches.get(i).equalsIgnoreCase(getString(R.string.voice_command_turn_on))){

										// Standby and turn-on: commandMap gives BUTTON_POWER,
										// which is sent, and speakOut speaks the turn-on reply.
										// flag_result stays false, but clearing flagWarning skips
										// the later phases.
										setRemoteButtonWithVoice(commandMap.get(commandList.get(j)),commandList.get(j));
										flagWarning = false;
										Log.d(TAG,"tv close "+getString(R.string.voice_command_turn_on));
									}else if(finalMatches.get(i).equalsIgnoreCase(getString(R.string.voice_command_help))){
										flagWarning = false;
										if(mp != null){
											mp.release();
										}
										mp = MediaPlayer.create(getApplicationContext(),R.raw.disabled_help);
										mp.start();
										Log.d(TAG, " onActivityResult mp is playing");
										flagWarning = false;
									}else{
										// Standby and any other command: speaks that the TV is off
										// and sends nothing.
										Log.d("VoiceRecognition", "onActivityResult tts speak:"+getString(R.string.voice_command_turn_off_error));
										ttsSpeakMethod(getString(R.string.voice_command_turn_off_error), true);
									flagWarning = false;
								}
							}
						}
						}

						// Phase two runs only when nothing was handled or spoken; it looks for
						// alternatives containing digits.
						if (!flag_result && flagWarning) {
							if (TV.TVState.ACTIVESTNDBY != state) {
								// rakam içeriyor mu onu kontrol ediyoruz
								for (int i = 0; i < finalMatches.size(); i++) {
										
										String matchesword = finalMatches.get(i);
										Log.d(TAG, "anlasilan integer contains num:" + matchesword);
										// Regex for "contains at least one digit"; alternatives
										// without digits are skipped.
										if (matchesword.matches(".*\\d+.*")) {
											// Checked in order: channel phrase, source phrase,
											// set-volume phrase. The channel keyword followed by a
											// space is searched both as written and ignoring case.
											if (matchesword.contains(getString(R.string.voice_command_channel) + " ") || matchesword.toLowerCase().contains(getString(R.string.voice_command_channel).toLowerCase() + " ")) {
												Log.d(TAG, "anlasilan kanal + number");
												// Collects every digit in order; for example "kanal
												// 1 2" gives "12".
												String st = stripNonDigits(matchesword);
												if (!st.equals("")) {
													boolean isContainsChannelIndex = false;
													for (int k = 0; k < TVChannelList.size(); k++) {
														// Looks for a channel whose service RSN equals the
														// number; the first hit sends SetChannelCommand and
														// speaks the result.
														if (TVChannelList.get(k).getServiceRSN() == Integer.parseInt(st)) {
															isContainsChannelIndex = true;
															handleChannelName = TVChannelList.get(k).getName();
															handleChannelIndex = Integer.parseInt(st);
															// Passes the digit string as it is; the failure path
															// finishes without an isFinishing check.
															new SetChannelCommand(st) {
																// override onFailure method to handle the failure cases
																@Override
																public void onFailure(BaseCommand.StatusCode statusCode) {
																	Log.d(TAG, "onActivityResult SetChannelCommand onResponseReady  statusCode: " + statusCode);
																	
																	Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
																	
																	ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
																	try {
																		Thread.sleep(2500);
																	} catch (InterruptedException e) {
																		e.printStackTrace();
																	}
																	Log.d(TAG, "SetChannelCommand-onFailure");
																	finish();
																}
															}.sendToTV();

															// Same announcement rule as speakOut: number and
															// name when the name is in channelList, otherwise
															// number only.
															boolean isContainsChannelList = false;
															for (int h = 0; h < channelList.size(); h++) {
																if (channelList.get(h).equalsIgnoreCase(handleChannelName)) {
																	Log.d(TAG, "handlechannelname:" + handleChannelName + " channellist:" + channelList.get(h));
																			int openChannelwithIndex = handleChannelIndex;
																	
																	ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index), Integer.valueOf(openChannelwithIndex)), true);
																	ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index2), handleChannelName), false);
																	isContainsChannelList = true;
																	break;
																}
															}
															if (isContainsChannelList == false) {
																ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_without_name), Integer.valueOf(handleChannelIndex)), true);

															}
															
															Log.d(TAG, "tts speak: " + null);
															flag_result = true;
															// Stops the channel search after the first matching
															// RSN.
															break;
														}

													}
													// Number not found: the channel-list-size message is
													// spoken with the number.
													if (isContainsChannelIndex == false) {
														flagWarning = false;
														Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_channel_list_size), Integer.valueOf(Integer.parseInt(st))));
														ttsSpeakMethod(String.format(getResources().getString(R.string.voice_channel_list_size), Integer.valueOf(Integer.parseInt(st))), true);
													}
												}
												// After the first alternative with a channel phrase,
												// the outer loop stops whether or not the channel
												// was found.
												break;
											} else if (matchesword.contains(getString(R.string.voice_command_source).toLowerCase() + " ") || matchesword.contains(getString(R.string.voice_command_source) + " ")) {
												// Source numbers must strip to at least one digit
												// and be below 10, so "source 3" passes and "source
												// 12" does not.
												String st = stripNonDigits(matchesword);
												Log.d(TAG, "anlasilan kaynak + number");
												// The && chain means the thread is started only when
												// the number is valid.
												if (!st.equals("") && Integer.parseInt(st) < 10 && openSourceInNewThread(st)) {
															ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_source_response), st), false);
															Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_source_response), st));
															flag_result = true;
															break;
												}
														// Invalid or empty number: the "not available"
														// source message is spoken and the loop ends.
														flagWarning = false;
														
														ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_source_not_response), st), true);
														Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_source_not_response), st));
												break;

											} else if (matchesword.contains(getString(R.string.voice_command_set_volume))) {

												// Set-volume phrase: the stripped digits are the
												// requested level.
												String st = stripNonDigits(matchesword);

												if (!st.equals("")) {
													// Values above 100 are rejected with a spoken error;
													// the loop continues to the next alternative.
													if (Integer.parseInt(st) > 100 || Integer.parseInt(st) < 0) {
														
														Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_new_volume_error), Integer.valueOf(Integer.parseInt(st))));
														
														ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_new_volume_error), Integer.valueOf(Integer.parseInt(st))), false
														);
														flagWarning = false;
													} else if (Integer.parseInt(st) <= 100 && Integer.parseInt(st) >= 0) {
														// The local mirror is updated at once, so the spoken
														// confirmation and later steps use the requested
														// level.
														handleVolume = Integer.parseInt(st);
														// Always true, so the confirmation is spoken and the
														// loop ends right after the background commands are
														// started.
														if (setVolumeWithVoice(handleVolume)) {
															Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_new_volume), Integer.valueOf(handleVolume)));
															ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_new_volume), Integer.valueOf(handleVolume)), false);
															flag_result = true;
															break;
														}
													}
												}
											}
										}
									}
								} else {
									Log.d("VoiceRecognition", "onActivityResult tts speak:"+getString(R.string.voice_command_turn_off_error));
									ttsSpeakMethod(getString(R.string.voice_command_turn_off_error), true);
								flagWarning = false;
							}
						}

						// Phase three: if nothing has matched yet, tries to open a channel by
						// name.
						if (!flag_result && flagWarning) {
							// kanal ismiyle açma
							if (TV.TVState.ACTIVESTNDBY != state) {
								// With no channel list from the TV, the "no list" message is
								// spoken instead.
								if (TVChannelList != null) {
									flagFoundSearchedTV = false;
									Log.d(TAG, "onActivityResult TVChannellistsize" + TVChannelList.size());
									// The outer loop runs over TV channels and the inner over
									// alternatives; flagFoundSearchedTV keeps the outer loop from
									// acting again after the first hit.
									for (int k = 0; k < TVChannelList.size(); k++) {

										for (int j = 0; j < finalMatches.size(); j++) {
											// Whole-name comparison ignoring case, so "trt 1"
											// matches a channel named "TRT 1" but a partial name
											// does not.
											if (!flagFoundSearchedTV && finalMatches.get(j).equalsIgnoreCase(TVChannelList.get(k).getName())) {
												int openChannelWithName = TVChannelList.get(k).getServiceRSN();
												Log.d(TAG, "onActivityResult TVChannelList:" + TVChannelList.get(k).getName() + " number:" + openChannelWithName);
												flagFoundSearchedTV = true;
												new SetChannelCommand("" + openChannelWithName) {
													// override onFailure method to
													// handle the failure cases
													@Override
													public void onFailure(BaseCommand.StatusCode statusCode) {
														Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
														
														ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
														try {
															Thread.sleep(2500);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
														Log.d(TAG, "SetChannelCommand-onFailure");
														finish();
													}
												}.sendToTV();
												// The local mirror takes the selected channel so
												// later program up/down steps from it.
												handleChannelIndex = TVChannelList.get(k).getServiceRSN();
												handleChannelName = TVChannelList.get(k).getName();
												Log.d(TAG, "onActivityResult handleChannelIndex" + handleChannelIndex + "handleChannelName:" + handleChannelName);
												flag_result = true;
												boolean isContainsChannelList = false;
												for (int h = 0; h < channelList.size(); h++) {
													if (channelList.get(h).equalsIgnoreCase(handleChannelName)) {
														Log.d(TAG, "handlechannelname:" + handleChannelName + " channellist:" + channelList.get(h));
														
														ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index), Integer.valueOf(openChannelWithName)), true
														);
														
														ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index2), handleChannelName), false
														);
														isContainsChannelList = true;
														break;
													}
												}
												if (isContainsChannelList == false) {
													ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_without_name), Integer.valueOf(openChannelWithName)), true
													);
													
												}
												Log.d(TAG, "handlechannelname:" + handleChannelName + " isContainsChannelList:" + isContainsChannelList + "  openChannelwithIndex:" + String.format(getResources().getString(R.string.voice_command_open_without_name), openChannelWithName));
												
												Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_open_without_name), openChannelWithName));

												break;
											}
										}
									}

								}else{
                                    Log.d(TAG, "onActivityResult kanal kanal ismiyle açma kısmı, TVChannellist null");
									flagWarning = false;
									
									ttsSpeakMethod(getString(R.string.voice_channel_not_list), true);
                                    Log.d(TAG, "tts speak: "+getString(R.string.voice_channel_not_list));
									}
									}else{
                                 		Log.d("VoiceRecognition", "onActivityResult tts speak:"+getString(R.string.voice_command_turn_off_error));
										
                                     	ttsSpeakMethod(getString(R.string.voice_command_turn_off_error), true);
                                     	flagWarning = false;
									}
                    		}
							Log.d(TAG, "flag_result:"+flag_result + "    flagWarning:"+flagWarning);
							// Final fallback: nothing matched and nothing was spoken, so the
							// unavailable-command message plays.
							if (!flag_result && flagWarning) {
								ttsSpeakMethod(getString(R.string.voice_activity_unavailable_command), true);
								
								Log.d(TAG, "end of tts speak: "+getString(R.string.voice_activity_unavailable_command));
							}
							}

					// State request failure is ignored, so that recognition result gets no reply.
					@Override
					public void onFailure(BaseCommand.StatusCode statusCode) {
					}
				});
                }
                // Called for every result, including ones not handled above.
                super.onActivityResult(requestCode, resultCode, data);
    	}

    /**
     * Sends the state request whose answer onActivityResult's matching waits for.
     */
    void askTVState(GetStateCommand command) {
        command.sendToTV();
    }
    
    //seklini degistirmeyin
    public String stripNonDigits(CharSequence input)
	{
	    // Keeps only characters with codes 48–57, the ASCII digits '0' to '9'; for example "volume
	    // 4a5" gives "45" and input with no digits gives "".
	    StringBuilder sb = new StringBuilder(input.length());
	    for(int i=0; i< input.length(); i++)
	    {
	        char c = input.charAt(i);
	        if (c > 47 && c < 58)
	        	sb.append(c);
	    }
	    Log.d(TAG, "sb: "+sb);
	    return sb.toString();
	}

    //seklini degistirmeyin
	@Override
	public void onConnectionEstablished() {

		// Fired once the communicator connects. It loads the channel list, the volume and the
		// current program in three requests sent back to back; any failure, or an exception while
		// sending, speaks an error, waits 2.5 s and finishes.
		Log.d(TAG, "onconnectionestablish called");
		try {
			
			// Only a non-null reply fills TVChannelList and removes the spinner; a null reply
			// leaves the spinner up.
			new GetActiveChannelListCommand() {
				@Override
				public void onResponseReady(ArrayList<VSChannelFromTV> result) {
				Log.d(TAG, "onConnectionEstablished GetActiveChannelListCommand onResponseReady  called ");	
					//tvden dönen değer null mı değil mi?
						if (result != null) {
							// The list is used as returned, and the rename below changes its
							// entries in place.
							TVChannelList = result;
							for (int k = 0; k < TVChannelList.size(); k++) {
								Log.d("channel_list", TVChannelList.get(k).getName());
							}
							Log.d(TAG, "ActiveChannellist copied");
							Log.d(TAG, "channel list contains tv 8");
							// "tv8" isimli kanal listedeki "TV 8" ismiyle eslesmesi icin yeniden adlandiriliyor
							for (int k = 0; k < TVChannelList.size(); k++) {
								// The spaceless variant of this channel name is renamed to the
								// spaced spelling so that both name matching and channelList
								// lookups find it.
								if (TVChannelList.get(k).getName().equalsIgnoreCase("tv8")) {
									Log.d(TAG, "exception for TV 8");
									TVChannelList.get(k).setName("TV 8");
									Log.d(TAG, "tv8 new name: " + TVChannelList.get(k).getName());
								}
							}
							// The spinner is hidden only after the list is usable, which is the
							// earliest point the name and program commands can work.
							removeProgress();
						}
						//for all: tvchannelList is null
						else{
							Log.d(TAG, "activechannellist null");
						}
			}

			@Override
			public void onFailure(BaseCommand.StatusCode statusCode) {
				Log.d(TAG, "onConnectionEstablished GetActiveChannelListCommand onFailure  called ");	    		
				Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
				
				ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "onConnectionEstablished GetActiveChannelListCommand-onFailure finish");
				
				finish();
			}
		}.sendToTV();
		
    	// Sets the starting volume for the step-based volume commands.
    	new GetVolumeCommand(){

			@Override
			public void onFailure(BaseCommand.StatusCode statusCode) {
				Log.d(TAG, "  GetVolumeCommand onFailure:"+statusCode.toString());
				
				Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
				
				ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        Log.d(TAG, "onConnectionEstablished GetVolumeCommand-onFailure finish");
				finish();
			}

			@Override
			public void onResponseReady(int volume) {
				Log.d(TAG, " GetVolumeCommand onResponseReady volume:"+volume);
				
				handleVolume = volume;
			}
    	}.sendToTV();
    	
    	// Sets the starting channel; a null channel leaves the previous values in place.
    	new GetProgramCommand(){

			@Override
			public void onFailure(BaseCommand.StatusCode statusCode) {
				Log.d(TAG, " onconnectionestablished GetProgramCommand onFailure:"+statusCode.toString());
				

				Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));
				
				ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "onConnectionEstablished GetProgramCommand-onFailure finish");
				finish();
			}

			@Override
			public void onResponseReady(VSChannelFromTV channel) {
					// handleChannelIndex receives the service RSN, the same numbering the program
					// and number commands use.
					if (channel != null) {
						handleChannelName = channel.getName();
						handleChannelIndex = channel.getServiceRSN();
				}
			}
			
    	}.sendToTV();
	}
catch (Exception e) {
	// Exceptions thrown while sending any of the three requests end up here and close the
	// activity.
	Log.d(TAG, "tts speak: "+getString(R.string.voice_command_unexpected_error));	      
	
	ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
	Log.d(TAG, "Try catch Exception:"+e.getStackTrace());
	try {
		Thread.sleep(2500);
	} catch (InterruptedException e1) {
		e1.printStackTrace();
	}
	Log.d(TAG, "onConnectionEstablished catch-Exception finish");
	finish();
}
	}
	
	//seklini degistirmeyin
	private void removeProgress() {
		   // Checks that the dialog is showing, so repeated calls are harmless.
		   if(progress != null && progress.isShowing()){
               Log.d(TAG, "progress.dismiss()");
		   		progress.dismiss();
		   		}
	}
	
	//seklini degistirmeyin
	@Override
	public void onConnectionProblemOccured(int problemType) {
		// Speaks the connection error, waits 3.5 s and finishes, unless the activity is already
		// finishing.
		if(!isFinishing()){
            Log.d(TAG, "onConnectionProblemOccured called problemType: "+problemType);
			ttsSpeakMethod(getString(R.string.voice_command_connection_error), true);
            Log.d(TAG, "tts speak: "+getString(R.string.voice_command_connection_error));
			try {
				Thread.sleep(3500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            Log.d(TAG, "onConnectionProblemOccured finish");      		
			finish();
		}
	}
	
	/**
	 * These listener callbacks are required by the interfaces, but this screen takes no action on
	 * them.
	 */
	@Override
	public void onChannelListChanged() {
	}
	
	@Override
	public void onOpenBrowserStateChanged(boolean arg0) {
	}
	
	@Override
	public void onRecordingListChanged() {
	}
	
	@Override
	public void onReminderListChanged() {
	}
	
	@Override
	public void onTouchpadConnectionEstablished() {
	}
	
	@Override
	public void onFollowMeTVStopped() {
	}
	
	@Override
	public void onPortalStateChanged(boolean arg0) {
	}
	
	@Override
	public void onKeyboardStatusReceived(TV.KeyboardState arg0) {
	}
}
