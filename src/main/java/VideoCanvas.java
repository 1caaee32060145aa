/*
 * Paints a status screen for the video view: a grey background, a label for the numeric state in
 * the bottom-left corner, and the free-text message in the bottom-right. layoutVideo sizes a video
 * display to fill the canvas width at a 4:3 ratio from the top-left corner.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VideoControl;

final class VideoCanvas extends Canvas
{
    int state;
    String message = "";

    public final void paint(Graphics g)
    {
        g.setColor(0x7C7C7C);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x90);
        String msg = null;
        // States 0 to 8 each map to a label, and any other value falls through to the default
        // text.
        switch (state) {
            case 8:
                msg = "Waiting";
                break;
            case 0:
                msg = "Viewing";
                break;
            case 1:
                msg = "Capturing";
                break;
            case 2:
                msg = "Creating thumb";
                break;
            case 3:
                msg = "Sending";
                break;
            case 4:
                msg = "Send OK, Viewing";
                break;
            case 5:
                msg = "Could not capture, Viewing";
                break;
            case 6:
                msg = "Could not Send, Viewing";
                break;
            case 7:
                msg = "no Camera";
                break;
            default:
                msg = "ni xyya";
        }
        g.drawString(msg, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);

        // Drawn after the state label and right-anchored, so a long message can overlap the label.
        g.drawString(message, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void layoutVideo(VideoControl videocontrol)
    {
        try {
            videocontrol.setDisplayLocation(0, 0);
            int width = getWidth();
            // Gives a 4:3 area, for example width 176 becomes height 132, regardless of the canvas
            // height.
            int height = width * 3 / 4;
            videocontrol.setDisplaySize(width, height);
        }
        catch (Exception e)
        {
        }
    }

    public VideoCanvas(main mainObject)
    {
    }
}
