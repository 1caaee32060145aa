/*
 * Runs a camera-upload MIDlet. startApp shows imageCanvas, and a background thread waits until
 * that canvas reports it is shown, opens the video capture player into videoCanvas, then switches
 * to videoCanvas. Commands from the two canvases switch views or exit, or start capture on its own
 * thread. Capture takes a snapshot, hands it to imageCanvas and POSTs the bytes to the WebCam-URL
 * application property. Both threads report progress by writing a number into videoCanvas.state
 * through setState, and capture and destroyApp use the player and videoControl that openCamera
 * leaves behind.
 */
import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public final class main extends MIDlet implements CommandListener
{
    final ImageCanvas imageCanvas = new ImageCanvas(this);
    final VideoCanvas videoCanvas = new VideoCanvas(this);

    final Command captureCommand = new Command("Capture", Command.SCREEN, 1);
    final Command photoCommand = new Command("Photo", Command.SCREEN, 2);
    final Command aboutCommand = new Command("About", Command.SCREEN, 3);
    final Command exitCommand = new Command("Exit", Command.EXIT, 4);
    final Command backCommand = new Command("Back", Command.BACK, 1);

    Player player;
    VideoControl videoControl;
    boolean started = false;

    public main()
    {
        videoCanvas.addCommand(captureCommand);
        videoCanvas.addCommand(photoCommand);
        videoCanvas.addCommand(aboutCommand);
        videoCanvas.addCommand(exitCommand);
        videoCanvas.setCommandListener(this);
        imageCanvas.addCommand(backCommand);
        imageCanvas.setCommandListener(this);
    }

    protected void startApp()
    {
        // The platform calls startApp again when resuming after pauseApp, so this guard keeps the
        // camera from being opened a second time.
        if (started)
            return;
        started = true;
        Display.getDisplay(this).setCurrent(imageCanvas);
        // openCamera sleeps until imageCanvas.shown becomes true, so it runs on its own thread
        // instead of blocking startApp.
        new Thread() {
            public void run() {
                openCamera();
            }
        }.start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        // player stays null when createPlayer threw, but it is set if a later camera step failed,
        // and it is closed then too.
        if (player != null)
            player.close();
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == captureCommand) {
            // Capture does a snapshot and network I/O, so it runs off the thread that delivers
            // commands. If the camera never opened, videoControl is null, and the exception this
            // raises is caught inside capture as state 5.
            new Thread() {
                public void run() {
                    capture();
                }
            }.start();
        } else if (c == photoCommand) {
            showImage(ImageCanvas.PHOTO);
        } else if (c == aboutCommand) {
            showImage(ImageCanvas.ABOUT);
        } else if (c == backCommand) {
            Display.getDisplay(this).setCurrent(videoCanvas);
        } else if (c == exitCommand) {
            // The platform does not call destroyApp after notifyDestroyed, so it is called here
            // first to close the player.
            destroyApp(true);
            notifyDestroyed();
        }
    }

    private void showImage(int mode)
    {
        // The mode is set before the canvas becomes current, so its first paint already uses the
        // chosen view.
        imageCanvas.mode = mode;
        Display.getDisplay(this).setCurrent(imageCanvas);
    }

    private void setState(int state)
    {
        videoCanvas.state = state;
        // It is called from worker threads, and repaint only schedules a paint, so the canvas
        // shows the new state on its next paint.
        videoCanvas.repaint();
    }

    /** Waits until the splash is on screen, then opens the camera and shows the viewfinder. */
    private void openCamera()
    {
        try {
            // Polls every 50 ms. An interrupt ends the wait early, and the camera is opened
            // anyway.
            while (!imageCanvas.shown)
                Thread.sleep(50);
        }
        catch (InterruptedException e) {
        }
        setState(8);
        try {
            player = Manager.createPlayer("capture://video");
            // The player must be realized before getControl can return its VideoControl. The
            // display mode must be set before the viewfinder is laid out and made visible.
            player.realize();
            videoControl = (VideoControl) player.getControl("VideoControl");
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, videoCanvas);
            videoCanvas.layoutVideo(videoControl);
            videoControl.setVisible(true);
            player.start();
            setState(0);
        }
        catch (Exception e) {
            // Any failure from creation to start ends here with state 7.
            setState(7);
        }
        // Reached on success and on failure alike, so videoCanvas and its commands appear even
        // without a camera.
        Display.getDisplay(this).setCurrent(videoCanvas);
    }

    /** One capture cycle: snapshot, thumb, then an HTTP POST of the snapshot to WebCam-URL. */
    private void capture()
    {
        byte[] data;
        setState(1);
        try {
            // The old photo is cleared first, so a failed snapshot or decode leaves
            // imageCanvas.photo null rather than showing the previous one.
            imageCanvas.clearPhoto();
            data = videoControl.getSnapshot(null);
            setState(2);
            // A snapshot that imageCanvas cannot load ends with state 5, and nothing is uploaded.
            if (!imageCanvas.loadPhoto(data)) {
                setState(5);
                return;
            }
        }
        catch (Exception e) {
            setState(5);
            return;
        }

        setState(3);
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(getAppProperty("WebCam-URL"));
            connection.setRequestMethod(HttpConnection.POST);
            OutputStream out = connection.openOutputStream();
            // The whole snapshot is the request body. The stream is closed before getResponseCode,
            // which completes the request.
            out.write(data);
            out.close();
            int code = connection.getResponseCode();
            // The message is stored before setState repaints, so the new state can be shown with
            // the server's text.
            videoCanvas.message = connection.getResponseMessage();
            // Only HTTP 200 gives 4. Any other code, for example 405, gives 6, as does an
            // IOException below.
            setState(code == HttpConnection.HTTP_OK ? 4 : 6);
        }
        catch (IOException e) {
            setState(6);
        }
        finally {
            // Errors while closing are ignored, so they cannot overwrite the state already set.
            try {
                if (connection != null)
                    connection.close();
            }
            catch (IOException e) {
            }
        }
    }
}
