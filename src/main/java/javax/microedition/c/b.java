package javax.microedition.c;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import javax.microedition.midlet.MIDlet;

public final class b extends a {
  private Activity d;
  private String c = "";
  private boolean e = true;

  MediaPlayer b;

  // Loads the asset "music" + name as a looping track.
  private b(String musicfile) {
    e = true;
    d = MIDlet.f();
    b = new MediaPlayer();
    // c starts empty, so an empty name is never loaded and leaves the player without a source.
    if (!c.equals(musicfile)) {
      c = musicfile;
      try {
        boolean playing = b.isPlaying();
        if (playing) {
          b();
        }
        b.release();
        b = null;
        b = new MediaPlayer();
        // A missing asset is caught below, and the player then has no source.
        AssetFileDescriptor assetFileDescriptor = d.getAssets().openFd("music" + musicfile);
        b.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
            assetFileDescriptor.getLength());
        assetFileDescriptor.close();
        if (playing) {
          a();
        }
        if (e) {
          b.setLooping(e);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public b(String musicfile, byte mode) {
    this(musicfile);
  }

  /**
   * Stops first, then prepares again, because a stopped MediaPlayer must be prepared before it can
   * start.
   */
  public final void a() {
    if (a_2) {
      return;
    }
    b();
    try {
      if (!b.isPlaying()) {
        b.prepare();
        b.start();
      }
    } catch (Exception ignored) {
    }
  }

  public final void b() {
    if (b.isPlaying()) {
      b.stop();
    }
  }

  public final boolean c() {
    return b.isPlaying();
  }
}
