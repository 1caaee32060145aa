// Stand-in for the phone's camera (MMAPI video capture): MicroEmulator's Manager gives no player
// for "capture://video". This one gives the Camera while its picture is set, and throws otherwise.
package javax.microedition.media;

public final class Manager
{
    public static Player createPlayer(String locator) throws MediaException
    {
        // Other locators always throw here, unlike MMAPI.
        if (!"capture://video".equals(locator) || System.getProperty(Camera.PICTURE) == null)
            throw new MediaException("no player for " + locator);
        return new Camera();
    }
}
