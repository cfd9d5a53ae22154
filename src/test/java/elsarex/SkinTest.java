package elsarex;

import static elsarex.AppDriver.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SkinTest {
    static int pixelAfterChoosing(int skin) throws Exception {
        menu(3);
        waitFor(() -> is("SkinChooser"));
        choose(skin);
        menu(0);
        waitFor(() -> is("MainScreen"));
        return screen()[120 * 176 + 100];
    }

    @Test
    public void folderSkinImageIsDrawnAndInverseSwapsTheColours() throws Exception {
        BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 400; i++) {
            red.setRGB(i % 20, i / 20, 0xff0000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        write("Other/elsarex/skins/red/bg.png", png.toByteArray());
        start();

        assertEquals(0xffffff, pixelAfterChoosing(0));
        assertEquals(0xff0000, pixelAfterChoosing(2));
        assertEquals(0x000000, pixelAfterChoosing(1));
    }
}
