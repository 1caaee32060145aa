/*
 * Runs main inside MicroEmulator's headless host and checks what its canvases and player end up
 * with. Before each test, a fresh temp folder and an UploadServer on a free loopback port are set
 * up. start points the webcam.picture system property at a generated PNG, or clears it. It then
 * launches main with a copy of webcam.jad whose port is rewritten, and waits for the viewfinder.
 * Commands are fired the way a soft key would fire them, and await polls shared fields until an
 * expected state appears.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Camera;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts main in MicroEmulator's headless host, with the camera and upload stand-ins from stubs/. */
public class mainTest
{
    /**
     * folder is per test. uploads is where the server saves each POST body as the files "1", "2"
     * and so on.
     */
    File folder, uploads;
    HttpServer server;
    main m;

    @Before
    public void startServer() throws Exception
    {
        folder = Files.createTempDirectory("webcam").toFile();
        uploads = new File(folder, "uploads");
        // Port 0 lets the OS choose a free port, which start reads back from server.getAddress().
        server = UploadServer.start(0, uploads);
    }

    @After
    public void stop() throws Exception
    {
        // Skipped when the test has already exited main, as photoAboutBackAndExit does.
        if (MIDletBridge.getCurrentMIDlet() == m)
            command(m.exitCommand);
        server.stop(0);
    }

    File picture(int width, int height) throws Exception
    {
        // A black PNG named after its size, for example 640x480.png. Its file length is the
        // expected upload size.
        File file = new File(folder, width + "x" + height + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Starts main with the shipped JAD, its WebCam-URL pointed at this test's server. */
    void start(File picture) throws Exception
    {
        // With no picture property, Manager.createPlayer throws, and main ends in state 7.
        if (picture == null)
            System.clearProperty(Camera.PICTURE);
        else
            System.setProperty(Camera.PICTURE, picture.getPath());
        File jad = new File(folder, "webcam.jad");
        String text = new String(Files.readAllBytes(new File("webcam.jad").toPath()), "UTF-8");
        // Each ":8765/" in the JAD text gets the server's real port. For example, if port 0 was
        // bound as 54321, it becomes ":54321/".
        Files.write(jad.toPath(), text.replace(":8765/", ":" + server.getAddress().getPort() + "/").getBytes("UTF-8"));
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "main"});
        await(() -> MIDletBridge.getCurrentMIDlet() instanceof main);
        m = (main) MIDletBridge.getCurrentMIDlet();
        // main shows videoCanvas at the end of openCamera whether the camera opened or not, so
        // this wait also covers noCamera.
        await(() -> m.videoCanvas.isShown());
    }

    static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 100 polls of 50 ms, about 5 seconds. The condition is then asserted once more, so
        // a timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /** Fires a command as MicroEmulator does when its soft key is pressed. */
    void command(Command c)
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
        display.commandAction(c, display.getCurrent());
    }

    void capture(int endState) throws Exception
    {
        // Resetting to 0 keeps await from matching a stale end state. Without it, the second
        // capture(5) in one test would pass at once.
        m.videoCanvas.state = 0;
        command(m.captureCommand);
        await(() -> m.videoCanvas.state == endState);
    }

    @Test
    public void startShowsSplashThenViewfinderLaidOut4To3() throws Exception
    {
        start(picture(640, 480));
        assertTrue(m.imageCanvas.shown);
        assertNotNull(m.imageCanvas.splash);
        assertEquals(0, m.videoCanvas.state);
        Camera camera = (Camera) m.player;
        int width = m.videoCanvas.getWidth();
        // The viewfinder is expected at 0,0, full canvas width and 4:3 height. For example, a
        // width of 240 gives 0,0,240,180.
        assertArrayEquals(new int[] {0, 0, width, width * 3 / 4}, new int[] {camera.x, camera.y, camera.width, camera.height});
    }

    @Test
    public void captureSendsPictureAndScalesPhoto() throws Exception
    {
        File picture = picture(640, 480);
        start(picture);
        capture(4);
        assertEquals("OK", m.videoCanvas.message);
        // The uploads folder starts empty, so the first POST is saved as "1".
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(uploads, "1").toPath()));
        assertEquals("Size: " + picture.length() + " bytes.", m.imageCanvas.sizeInfo);
        assertEquals("640x480, ", m.imageCanvas.dimensions);
        int width = m.imageCanvas.getWidth();
        assertEquals(width, m.imageCanvas.photo.getWidth());
        // A 640x480 snapshot is scaled to the canvas width at 4:3. For example, 240 wide gives
        // 240x180.
        assertEquals(width * 3 / 4, m.imageCanvas.photo.getHeight());
    }

    @Test
    public void captureWithServerStoppedCouldNotSend() throws Exception
    {
        start(picture(640, 480));
        // With the server gone, the POST fails with an IOException, which capture turns into state
        // 6.
        server.stop(0);
        capture(6);
    }

    @Test
    public void captureOfNoImageOrUnreadableFileSendsNothing() throws Exception
    {
        File text = new File(folder, "text.png");
        Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
        start(text);
        // The file reads fine as snapshot bytes, but loadPhoto rejects it, so capture stops at 5.
        capture(5);
        assertNull(m.imageCanvas.photo);
        System.setProperty(Camera.PICTURE, new File(folder, "missing.png").getPath());
        // A missing file makes getSnapshot throw, which also ends at 5.
        capture(5);
        assertFalse(uploads.list().length > 0);
    }

    @Test
    public void noCamera() throws Exception
    {
        start(null);
        assertEquals(7, m.videoCanvas.state);
    }

    @Test
    public void photoAboutBackAndExit() throws Exception
    {
        start(picture(640, 480));
        command(m.photoCommand);
        await(() -> m.imageCanvas.isShown());
        assertEquals(ImageCanvas.PHOTO, m.imageCanvas.mode);
        command(m.backCommand);
        await(() -> m.videoCanvas.isShown());
        command(m.aboutCommand);
        assertEquals(ImageCanvas.ABOUT, m.imageCanvas.mode);
        // ABOUT is painted into an off-screen image, so any exception from painting that mode
        // fails the test.
        m.imageCanvas.paint(Image.createImage(m.imageCanvas.getWidth(), m.imageCanvas.getHeight()).getGraphics());
        command(m.backCommand);
        command(m.exitCommand);
        await(() -> MIDletBridge.getCurrentMIDlet() != m);
    }

    @Test
    public void photoWiderThanScreenKeepsRatioNarrowerIsKept() throws Exception
    {
        start(picture(640, 480));
        int width = m.imageCanvas.getWidth();
        assertTrue(m.imageCanvas.loadPhoto(Files.readAllBytes(picture(width * 4, width).toPath())));
        // A picture wider than the screen is scaled to screen width. For example, with width 240,
        // 960x240 becomes 240x60.
        assertEquals(width + "x" + width / 4, m.imageCanvas.photo.getWidth() + "x" + m.imageCanvas.photo.getHeight());
        assertTrue(m.imageCanvas.loadPhoto(Files.readAllBytes(picture(width / 2, width * 2).toPath())));
        // A narrower picture keeps its size even when taller than the screen. For example, 120x480
        // stays 120x480.
        assertEquals(width / 2 + "x" + width * 2, m.imageCanvas.photo.getWidth() + "x" + m.imageCanvas.photo.getHeight());
    }
}
