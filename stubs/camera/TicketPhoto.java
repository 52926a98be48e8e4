/*
 * Stand-in for the device camera's photo of a paper ticket: draws a plain 6 of 49 "Normalschein"
 * (white paper on a darker table, 12 Spielfelder with 7 x 7 number boxes, pen crosses on known
 * numbers) and writes it as stubs/camera/schein.jpg, the JPEG that the test camera
 * (src/test/.../ticketscan/ShadowTicketCamera) hands to ScheinScanActivity.
 *
 * The geometry is the one the scan code checks and reads, for the provider Brandenburg
 * (de.callavan.lotto.provider.Brandenburg / LottoProvider): the Spielfelder area (the inner
 * corners of the red frame, which the user marks) has height / width = getSpielfelderAspectRatio()
 * 0.41301626, 6 Spiele per row in two rows numbered alternately (Spiel 1 top left, Spiel 2 below
 * it, Spiel 3 top second ...), and inside each Spiel the box of number n (row (n-1)/7, column
 * (n-1)%7) is centred at getNormalSpielMetrics() {x0, y0, dx, dy} = (x0 + column * dx,
 * y0 + row * dy) times the Spiel's width and height.
 *
 * Run from the project directory (JDK only): java stubs/camera/TicketPhoto.java [out.jpg]
 */

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class TicketPhoto {

	/** Photo size (landscape, as the camera delivers it). */
	static final int WIDTH = 1200, HEIGHT = 900;

	/** Spielfelder area in photo pixels: these are the four corners the user marks. */
	static final int LEFT = 60, TOP = 227, RIGHT = 1140, BOTTOM = 673;

	/** Brandenburg.getNormalSpielMetrics(). */
	static final float[] METRICS = { 0.075187966f, 0.06990881f, 0.14285713f, 0.14285715f };

	/** Spiele per row (LottoProvider.getNormalHorizSpieleCount()). */
	static final int PER_ROW = 6;

	/** The crosses: Spiel 1 and Spiel 2, all other Spiele are left empty. */
	static final int[][] CROSSES = { { 3, 9, 17, 25, 33, 41 }, { 1, 12, 23, 34, 45, 49 } };

	public static void main(String[] args) throws Exception {
		File out = new File(args.length > 0 ? args[0] : "stubs/camera/schein.jpg");
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// table and paper
		g.setColor(new Color(70, 75, 85));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(new Color(248, 247, 242));
		g.fillRect(25, 125, WIDTH - 50, 690);

		Color red = new Color(205, 35, 45);
		g.setColor(red);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
		g.drawString("LOTTO 6aus49  Normalschein", LEFT, 175);

		// red frame line around the Spielfelder area; its inner edge is the marked rectangle
		g.fillRect(LEFT - 4, TOP - 4, RIGHT - LEFT + 8, 4);
		g.fillRect(LEFT - 4, BOTTOM, RIGHT - LEFT + 8, 4);
		g.fillRect(LEFT - 4, TOP - 4, 4, BOTTOM - TOP + 8);
		g.fillRect(RIGHT, TOP - 4, 4, BOTTOM - TOP + 8);

		float spielWidth = (RIGHT - LEFT) / (float) PER_ROW;
		float spielHeight = (BOTTOM - TOP) / 2f;
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		for (int spiel = 1; spiel <= 2 * PER_ROW; spiel++) {
			int column = (spiel - 1) / 2;
			boolean top = spiel % 2 == 1;
			float x = LEFT + column * spielWidth;
			float y = top ? TOP : TOP + spielHeight;
			g.setColor(red);
			g.drawString("Spiel " + spiel, x + 4, top ? TOP - 10 : BOTTOM + 22);
			drawSpiel(g, x, y, spielWidth, spielHeight, spiel <= CROSSES.length ? CROSSES[spiel - 1] : new int[0]);
		}
		// thin lines between the Spiele
		g.setColor(new Color(230, 140, 140));
		g.setStroke(new BasicStroke(1f));
		for (int column = 1; column < PER_ROW; column++) {
			int x = Math.round(LEFT + column * spielWidth);
			g.drawLine(x, TOP, x, BOTTOM);
		}
		g.drawLine(LEFT, Math.round(TOP + spielHeight), RIGHT, Math.round(TOP + spielHeight));

		g.setColor(red);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
		g.drawString("Spiel 77   Super 6   GlücksSpirale      Losnummer 1234567", LEFT, 760);
		g.dispose();
		writeJpeg(image, out, 0.85f);
		System.out.println("wrote " + out + ": corners (" + LEFT + "," + TOP + ") (" + RIGHT + "," + TOP + ") ("
				+ RIGHT + "," + BOTTOM + ") (" + LEFT + "," + BOTTOM + ")");
	}

	/** One Spiel: 49 boxes with their printed numbers, crosses on the given numbers. */
	static void drawSpiel(Graphics2D g, float x, float y, float width, float height, int[] crosses) {
		FontMetrics fm = g.getFontMetrics(new Font(Font.SANS_SERIF, Font.BOLD, 12));
		for (int n = 1; n <= 49; n++) {
			int row = (n - 1) / 7, column = (n - 1) % 7;
			float cx = x + (METRICS[0] + column * METRICS[2]) * width;
			float cy = y + (METRICS[1] + row * METRICS[3]) * height;
			g.setColor(new Color(235, 125, 125));
			g.setStroke(new BasicStroke(1f));
			g.drawRect(Math.round(cx - 10), Math.round(cy - 12), 20, 24);
			g.setColor(new Color(210, 30, 40));
			g.setFont(fm.getFont());
			String text = Integer.toString(n);
			g.drawString(text, cx - fm.stringWidth(text) / 2f, cy + fm.getAscent() / 2f - 1);
		}
		g.setColor(new Color(25, 25, 60));
		g.setStroke(new BasicStroke(4.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (int n : crosses) {
			int row = (n - 1) / 7, column = (n - 1) % 7;
			float cx = x + (METRICS[0] + column * METRICS[2]) * width;
			float cy = y + (METRICS[1] + row * METRICS[3]) * height;
			g.drawLine(Math.round(cx - 9), Math.round(cy - 11), Math.round(cx + 9), Math.round(cy + 11));
			g.drawLine(Math.round(cx + 9), Math.round(cy - 11), Math.round(cx - 9), Math.round(cy + 11));
		}
	}

	static void writeJpeg(BufferedImage image, File out, float quality) throws Exception {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		ImageWriter writer = writers.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(jpeg)) {
			writer.setOutput(stream);
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			writer.dispose();
		}
		// a comment segment (COM) after the start and JFIF segments says what the file is
		byte[] bytes = jpeg.toByteArray();
		int at = 4 + ((bytes[4] & 0xFF) << 8 | (bytes[5] & 0xFF));
		byte[] comment = COMMENT.getBytes(StandardCharsets.US_ASCII);
		try (FileOutputStream file = new FileOutputStream(out)) {
			file.write(bytes, 0, at);
			file.write(new byte[] { (byte) 0xFF, (byte) 0xFE, (byte) ((comment.length + 2) >> 8), (byte) (comment.length + 2) });
			file.write(comment);
			file.write(bytes, at, bytes.length - at);
		}
	}

	static final String COMMENT = "Stand-in for the device camera's photo of a 6 of 49 ticket (Brandenburg geometry), "
			+ "drawn by stubs/camera/TicketPhoto.java for the ticket scan test.";
}
