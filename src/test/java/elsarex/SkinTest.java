/*
 * Writes two one-colour skin images into their own skin folders. It then picks each skin row in
 * the chooser and reads one MainScreen pixel to tell which background is drawn. The Default and
 * Inverse rows must give white and black at that pixel, and each folder row must draw its own
 * image.
 */
package elsarex;

import static elsarex.AppDriver.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SkinTest {
    static int pixelAfterChoosing(String skin) throws Exception {
        menu(3);
        waitFor(() -> is("SkinChooser"));
        choose(row(skin));
        menu(0);
        waitFor(() -> is("MainScreen"));
        // The screen array is 176 pixels wide, so this index is the pixel at x 100, y 120.
        return screen()[120 * 176 + 100];
    }

    static void skin(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        // Fills all 400 pixels of the 20 by 20 image, at column i % 20 and row i / 20.
        for (int i = 0; i < 400; i++) {
            image.setRGB(i % 20, i / 20, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        write("Other/elsarex/skins/" + name + "/bg.png", png.toByteArray());
    }

    @Test
    public void eachFolderRowDrawsItsOwnSkinImageAndInverseSwapsTheColours() throws Exception {
        skin("red", 0xff0000);
        skin("blue", 0x0000ff);
        // Plain files beside the folders, until one is listed first, so rows and listing differ.
        File skins = new File(CARD, "Other/elsarex/skins");
        // The order of skins.list() depends on the file system, so the loop tests the first entry
        // instead of assuming an order.
        for (int i = 0; new File(skins, skins.list()[0]).isDirectory(); i++) {
            write("Other/elsarex/skins/" + i + ".txt", new byte[1]);
        }
        start();

        assertEquals(0xffffff, pixelAfterChoosing("Default"));
        assertEquals(0xff0000, pixelAfterChoosing("red/"));
        assertEquals(0x0000ff, pixelAfterChoosing("blue/"));
        assertEquals(0x000000, pixelAfterChoosing("Inverse"));
    }
}
