// Part of the back-end stand-in: the avatar pictures it serves.
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Pictures the back-end stand-in makes itself: the users' avatars. The task pages are plain files
 * under stubs/server/web/.
 */
class Pages {

    /** A plain square picture, its colour taken from the user id. */
    static byte[] avatar(String id) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((Math.abs(id.hashCode()) % 360) / 360f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
