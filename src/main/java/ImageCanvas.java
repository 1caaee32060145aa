/*
 * Draws one of three full-screen views selected by mode. The splash view is an image on black with
 * a line of text. The about view is a logo with three centred text lines. The photo view shows a
 * received picture with its byte size and dimensions along the bottom edge. loadPhoto decodes a
 * byte array into photo and, if the picture is wider than the screen, shrinks it through
 * fitToScreen, fitToSize and resample. paint then draws whatever the photo and text fields
 * currently hold.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageCanvas extends Canvas
{
    final static int SPLASH = 0;
    final static int ABOUT = 1;
    final static int PHOTO = 2;

    /**
     * Holds SPLASH, ABOUT or PHOTO. Any other value returns from paint without drawing anything.
     */
    int mode;

    String sizeInfo = "Static image";
    String dimensions = "Static image";

    /**
     * A null photo means it was cleared or the last decode failed, and PHOTO mode then draws
     * "Error" in its place.
     */
    Image splash; Image logo; Image photo = null;
    /**
     * Set to true by showNotify and never set back to false in this class.
     */
    boolean shown = false;

    public final void paint(Graphics g)
    {
        Font font;
        int height;
        int top, bottom, y;
        String msg;

        switch (mode) {
            case SPLASH:
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(splash, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);

                msg = "www.webcam-vendor.example/wc";
                g.setColor(0xFFFFFF);
                g.drawString(msg, getWidth() >> 1, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            break;
            case ABOUT:
                font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                g.setFont(font);
                height = font.getHeight();
                // Centres the logo plus three text lines vertically, e.g. screen 208, logo 100,
                // font 16 gives top (208-100-48)/2 = 30 and bottom 78.
                top = (getHeight() - logo.getHeight() - height * 3) >> 1;
                bottom = top + height * 3;
                y = Math.min(bottom, getHeight() - logo.getHeight());

                g.setColor(0x7C7C7C);
                g.fillRect(0, 0, getWidth(), getHeight());
                // The logo is drawn midway between y and the lowest position where it still fits,
                // so with the numbers above it goes at (78+108)/2 = 93.
                g.drawImage(logo, (getWidth() - logo.getWidth()) >> 1,
                        (y + getHeight() - logo.getHeight()) >> 1,
                        Graphics.TOP | Graphics.LEFT);

                // Text starts where the text block would be centred above the logo's space, so
                // lines fall at 30, 46 and 62 in the example.
                y = ((getHeight() - logo.getHeight()) - height * 3) >> 1;
                if (y < 0) // keep the text on screen
                    y = 0;
                
                g.setColor(0x90);
                msg = "Mobile WebCam v0.5";
                g.drawString(msg, (getWidth() - font.stringWidth(msg)) >> 1, y, Graphics.TOP | Graphics.LEFT);
                y += height;
                msg = "(c) Sample Studio";
                g.drawString(msg, (getWidth() - font.stringWidth(msg)) >> 1, y, Graphics.TOP | Graphics.LEFT);
                y += height;
                msg = "www.webcam-vendor.example";
                g.drawString(msg, (getWidth() - font.stringWidth(msg)) >> 1, y, Graphics.TOP | Graphics.LEFT);
            break;

            case PHOTO:
                
                g.setColor(0x7C7C7C);
                g.fillRect(0, 0, getWidth(), getHeight());
                
                g.setColor(0x90);
                if (photo != null)
                    g.drawImage(photo, getWidth() >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                else
                    g.drawString("Error", 0, 0, Graphics.TOP | Graphics.LEFT);

                // The dimensions line sits one font height above the size line, so the two stack
                // at the bottom-left corner.
                int lineHeight = g.getFont().getHeight();

                g.drawString(sizeInfo, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);

                y = getHeight() - lineHeight;
                g.drawString(dimensions, 0, y, Graphics.BOTTOM | Graphics.LEFT);
                break;

            default:
                return;
        }
    }

    public final void clearPhoto()
    {
        photo = null;
    }

    public final boolean loadPhoto(byte[] data)
    {
        // A null array throws here, before the try, instead of returning false.
        sizeInfo = "Size: " + data.length + " bytes.";
        dimensions = "";

        try {
            // Cleared first so a decode that throws leaves photo null, and paint shows "Error"
            // with an empty dimensions line.
            photo = null;
            Image image = Image.createImage(data, 0, data.length);
            dimensions = "" + image.getWidth() + "x" + image.getHeight() + ", ";

            // Only the width is compared, so an image narrower than the screen but taller than it
            // is kept at full size.
            if(image.getWidth()  > getWidth())
            {                
                photo = fitToScreen(image);
            }
            else
            {
                photo = image;
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public final void showNotify() {
        shown = true;
    }

    public ImageCanvas(main midletObject)
    {
        super();

        try {
            // If either resource fails to load, it stays null, and the SPLASH and ABOUT modes draw
            // with that null image.
            splash = Image.createImage("/s.png");
            logo = Image.createImage("/e.png");
        }
        catch (Exception e) {
        }
    }

    private Image fitToScreen(Image image)
    {
        // Image.createImage(Image) gives an immutable copy of the mutable image that resample
        // builds.
        return Image.createImage(fitToSize(image, getWidth(), getHeight()));
    }

    private Image fitToSize(Image image, int width, int height)
    {
        // Compares aspect ratios by cross-multiplying. For example, 320x240 on a 176x208 screen
        // gives 66560 > 42240, so the width limits and the result is 176x132.
        if (image.getWidth() * height > image.getHeight() * width)
            return resample(image, width,
                    image.getHeight() * width / image.getWidth());
        return resample(image, image.getWidth() * height /
                image.getHeight(), height);
    }

    private static Image resample(Image aImg, int aDestWidth, int aDestHeight)
    {
        Image temp;
        Graphics g;
        int err, src, i;
        int imgWidth = aImg.getWidth();
        int imgHeight = aImg.getHeight();

        // When the width already matches, the first pass is skipped. If the height matches as
        // well, the caller gets aImg itself back.
        if (imgWidth == aDestWidth) {
            temp = aImg;
        } else {
            // resize to same height, new width
            temp = Image.createImage(aDestWidth, imgHeight);
            g = temp.getGraphics();
            // the error term decides when to step to the next source column
            err = 0; src = 0;
            // Nearest-neighbour column picking driven by an error term. Shrinking width 4 to 2
            // copies source column 0 to column 0, then the while loop advances src twice, so
            // column 2 goes to column 1.
            for (i = 0; i < aDestWidth; i++) {
                while (err < 0) {
                    err += aDestWidth;
                    src++;
                }
                err -= imgWidth;
                // Keeps the column index inside the source image whatever the error term does.
                if (src >= imgWidth) src = imgWidth - 1;
                // copy one source column, untransformed
                g.drawRegion(aImg, src, 0, 1, imgHeight, 0, i, 0, 0);
            }
        }

        // The row pass uses the same error-term scheme on temp, which already has the destination
        // width.
        if(imgHeight != aDestHeight) {
            // resize to new height, same width
            Image temp2 = Image.createImage(aDestWidth, aDestHeight);
            g = temp2.getGraphics();
            // the error term decides when to step to the next source row
            err = 0; src = 0;
            for (i = 0; i < aDestHeight; i++) {
                while (err < 0) {
                    err += aDestHeight;
                    src++;
                }
                err -= imgHeight;
                if (src >= imgHeight) src = imgHeight - 1;
                // copy one source row, untransformed
                g.drawRegion(temp, 0, src, aDestWidth, 1, 0, 0, i, 0);
            }
            return temp2;
        } else {
            return temp;
        }
    }
}
