// Stand-in for the phone's camera (MMAPI video capture): a player that is its own VideoControl.
// It draws nothing; each snapshot is the bytes of the picture file that the system property
// webcam.picture names, read at each call.
package javax.microedition.media;

import java.nio.file.Files;
import java.nio.file.Paths;
import javax.microedition.media.control.VideoControl;

public final class Camera implements Player, VideoControl
{
    public static final String PICTURE = "webcam.picture";

    /** Where the viewfinder was placed. */
    public int x, y, width, height;

    public Control getControl(String type) { return "VideoControl".equals(type) ? this : null; }
    public Object initDisplayMode(int mode, Object arg) { return null; }
    public void setDisplayLocation(int x, int y) { this.x = x; this.y = y; }
    public void setDisplaySize(int width, int height) { this.width = width; this.height = height; }

    /**
     * imageType is ignored in this stub. In MMAPI it picks the encoding, and null gives PNG.
     */
    public byte[] getSnapshot(String imageType) throws MediaException
    {
        try {
            return Files.readAllBytes(Paths.get(System.getProperty(PICTURE)));
        }
        catch (Exception e) {
            throw new MediaException(e.toString());
        }
    }

    public void setVisible(boolean visible) {}
    public Control[] getControls() { return new Control[] { this }; }
    public void realize() {}
    public void prefetch() {}
    public void start() {}
    public void stop() {}
    public void deallocate() {}
    public void close() {}
    public long setMediaTime(long now) { return 0; }
    public long getMediaTime() { return TIME_UNKNOWN; }
    /**
     * Always STARTED here. An MMAPI player starts UNREALIZED.
     */
    public int getState() { return STARTED; }
    public long getDuration() { return TIME_UNKNOWN; }
    public String getContentType() { return null; }
    public void setLoopCount(int count) {}
    public void addPlayerListener(PlayerListener listener) {}
    public void removePlayerListener(PlayerListener listener) {}
}
