/*
 * Plays a looping music asset through an Android MediaPlayer. The constructor loads the asset
 * named "music" plus the given name into a fresh player. play stops, prepares and starts the track
 * unless muted, and stop halts it only while it is playing.
 */
package javax.microedition.media;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import javax.microedition.midlet.MIDlet;

public final class MusicPlayer extends Player {
  private Activity activity;
  private String currentFile = "";
  private boolean looping = true;

  MediaPlayer mediaPlayer;

  // Loads the asset "music" + name as a looping track.
  private MusicPlayer(String musicFile) {
    looping = true;
    activity = MIDlet.getActivity();
    mediaPlayer = new MediaPlayer();
    // currentFile starts empty, so an empty name is never loaded and leaves the player without a source.
    if (!currentFile.equals(musicFile)) {
      currentFile = musicFile;
      try {
        // The old player is released and replaced, so the new source is set on a fresh instance.
        boolean playing = mediaPlayer.isPlaying();
        if (playing) {
          stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        mediaPlayer = new MediaPlayer();
        AssetFileDescriptor assetFileDescriptor = activity.getAssets().openFd("music" + musicFile);
        mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
            assetFileDescriptor.getLength());
        assetFileDescriptor.close();
        if (playing) {
          play();
        }
        if (looping) {
          mediaPlayer.setLooping(looping);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public MusicPlayer(String musicFile, byte mode) {
    this(musicFile);
  }

  public final void play() {
    if (muted) {
      return;
    }
    // A MediaPlayer must be prepared before start, both after stop and for a newly loaded source,
    // so every play calls prepare again. Any failure is swallowed, and the music stays silent.
    stop();
    try {
      if (!mediaPlayer.isPlaying()) {
        mediaPlayer.prepare();
        mediaPlayer.start();
      }
    } catch (Exception ignored) {
    }
  }

  public final void stop() {
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.stop();
    }
  }

  public final boolean isPlaying() {
    return mediaPlayer.isPlaying();
  }
}
