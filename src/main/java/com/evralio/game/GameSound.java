/*
 * Plays sound files through one lazily created SoundPool, caching the pool's sample id per Uri so
 * each file is loaded once; GameAssets resolves the Uri to a file path. While paused, playSound
 * plays nothing and returns -1. destroy releases the pool and forgets every id, and the next call
 * creates a fresh pool.
 */
package com.evralio.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;

import java.util.TreeMap;

public class GameSound {
  private SoundPool soundPool;
  private TreeMap<Uri, Integer> soundMap = new TreeMap<Uri, Integer>();
  private boolean paused = false;
  
  public GameSound(Context context) {
    getPool();
  }


  public void preloadSound(final Uri soundUri) {
    if (!soundMap.containsKey(soundUri)) {
      findSoundByURI(soundUri);
    }
  }

  
  public int playSound(final Uri soundUri, final boolean looping, final float volumeCoefficient) {
    int soundID = -1;
    if (!paused) {
      if (soundMap.containsKey(soundUri)) {
        soundID = soundMap.get(soundUri);
      } else {
        soundID = findSoundByURI(soundUri); 
      }

      // Loop count -1 repeats until stopped, 0 plays once; both channels are scaled by
      // volumeCoefficient at priority 1 and normal rate. The returned stream id, not the sample
      // id, is what stopSound takes.
      soundID = getPool().play(soundID, 1f * volumeCoefficient, 1f * volumeCoefficient, 1, looping? -1 : 0 , 1f);

    }

    return soundID;
  }
  
  public void stopSound(final int soundID) {
    getPool().stop(soundID);
  }
  
  
  private int findSoundByURI(final Uri soundUri) {
    String absPath = GameAssets.get().getFilePath(soundUri);
    int opID = getPool().load(absPath, 1);
    soundMap.put(soundUri, opID);
    return opID;
  }

  private SoundPool getPool() {
    if (soundPool == null) {
      // At most 10 streams play at once, on the music stream.
      soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
    }
    return soundPool;
  }

  public void destroy() {
    soundMap.clear();
    if (soundPool != null) {
      soundPool.release();
      soundPool = null;
    }
  }


  public boolean isPaused() {
    return paused;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

}
