package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in hospital server: placeholder pictures. GET /img/gen/{kind}/{name} answers a
 * plain PNG, one solid colour per kind and name, for the logos, photos and plans that seed data
 * names.
 */
public class ImageRoutes
{
	static void register(Router r)
	{
		r.get("/img/gen/{kind}/{name}", c -> png(c.var("kind") + "/" + c.var("name"), 160, 120));
	}

	/** A solid PNG whose colour follows the key, so different pictures look different. */
	static Reply png(String key, int width, int height) throws IOException
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Reply("image/png", out.toByteArray());
	}
}
