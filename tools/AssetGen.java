/*
 * Generates the game's runtime assets: solid-shape PNG atlases, binary sprite sheets that place
 * atlas images into frames with hit boxes and weighted actions, three particle files, a soft dot
 * texture and sine-tone MP3s. main builds every Atlas and Sheet in memory first. It writes all
 * atlases before any sheet, because Atlas.write fills pos, the packed positions that Sheet.write
 * copies into its part table. Sheets share atlases (splash and Overlay use one, and every Map and
 * MapTop sheet uses maps), so each atlas is packed and written once and its images are referred to
 * by index. Each sound runs the external lame encoder once.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder runtime assets under assets/marble/res/ (sheets, PNGs, particles, MP3s).
 * Run from the repository root: java tools/AssetGen.java   (needs Debian's lame for the MP3s)
 * Layouts follow the readers: SpriteSheet/FramePart/SpriteFrame/WeightedFrames and ParticleSystem.
 * Coordinates below are 480x800 screen space, y down; parts and boxes are stored relative to the
 * screen centre (240,400), which is where frames are drawn and what copyBoxes() adds back.
 */
public class AssetGen {
	/**
	 * Every output path starts from this relative root, so the working directory decides where the
	 * files land.
	 */
	static final String RES = "assets/marble/res/";
	/**
	 * Shape codes kept in Img.shape: Atlas.write fills RECT and CIRCLE, and strokes any other
	 * value as a ring.
	 */
	static final int RECT = 0, CIRCLE = 1, RING = 2;
	/**
	 * Seven colours indexed by colour number 0..6; the plain-ball, special-ball and shooter-marker
	 * images are each built once per entry, in this order.
	 */
	static final int[] BALL = { 0xE02828, 0x28B428, 0xF0DC1E, 0x2864F0, 0xA03CDC, 0xF08C1E, 0x1ED2D2 };
	static final int MAPS = 384, PAGES = 32; // Map<id> for Config.levelIds (0..383), MapTop<page> for the 32 rows

	/**
	 * After Atlas.img, argb always has a nonzero alpha byte; an empty text draws no label.
	 */
	record Img(String name, int w, int h, int shape, int argb, String text) {}
	/**
	 * img indexes the atlas and the sheet's part table; x and y are the image's top-left offset
	 * from the frame anchor; sx, sy, alpha and rot are written only by sheets with transforms.
	 */
	record Part(int img, int x, int y, float sx, float sy, float alpha, int rot) {}

	/** One PNG; each image is one solid shape with an optional word, packed in rows. */
	static class Atlas {
		/**
		 * idx maps a name to its index in imgs; adding a name twice keeps both images, but idx
		 * then points only at the later one.
		 */
		final String name; final List<Img> imgs = new ArrayList<>(); final Map<String, Integer> idx = new HashMap<>();
		/**
		 * pos[i] is image i's {x, y} in the PNG; it stays null until write() runs, so Sheet.write
		 * needs the atlas to be written first.
		 */
		int[][] pos;
		Atlas(String name) { this.name = name; }
		Atlas img(String n, int w, int h, int shape, int argb, String text) {
			// A colour whose alpha byte is zero is taken as plain RGB and made opaque: 0x1E3A6E
			// becomes 0xFF1E3A6E, while 0x80FFFFFF keeps its half alpha. Returns this for
			// chaining.
			idx.put(n, imgs.size()); imgs.add(new Img(n, w, h, shape, argb | (argb >>> 24 == 0 ? 0xFF000000 : 0), text)); return this;
		}
		/** Normal and pressed (darker) state of a button. */
		Atlas btn(String n, int w, int h, int rgb, String text) {
			// Scales each channel by 11/20 with integer division: 0x2E8B57 has channels 46, 139,
			// 87 and gives 25, 76, 47. The pressed copy is named n + "P" and takes the next index.
			int d = ((rgb >> 16 & 255) * 11 / 20) << 16 | ((rgb >> 8 & 255) * 11 / 20) << 8 | (rgb & 255) * 11 / 20;
			return img(n, w, h, RECT, rgb, text).img(n + "P", w, h, RECT, d, text);
		}
		/**
		 * Packs first, then draws, because the PNG size depends on where the packing ends.
		 */
		void write() throws IOException {
			pos = new int[imgs.size()][];
			// Shelf packing from a 2px margin with 4px gaps: images go left to right, and a new
			// row starts when the next image plus its margin would pass x 1024.
			int x = 2, y = 2, rowH = 0, maxW = 0;
			for (int i = 0; i < imgs.size(); i++) {
				Img m = imgs.get(i);
				// The next row starts 4px below the tallest image of the current row; an image
				// wider than 1020 still gets placed and widens the PNG past 1024.
				if (x + m.w + 2 > 1024) { x = 2; y += rowH + 4; rowH = 0; }
				// x ends 4px past the image, so maxW, and with it the PNG width, is the widest
				// row's right edge plus 4.
				pos[i] = new int[] { x, y }; x += m.w + 4; rowH = Math.max(rowH, m.h); maxW = Math.max(maxW, x);
			}
			// The height is the last row's bottom plus 2; pixels outside the images stay fully
			// transparent.
			BufferedImage bi = new BufferedImage(maxW, y + rowH + 2, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bi.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// Circles fill their box exactly; a ring draws a stroke w/10 wide on an oval inset by
			// w/20, so a 70px ring gets a 7px stroke centred 3px inside its box.
			for (int i = 0; i < imgs.size(); i++) {
				Img m = imgs.get(i); int px = pos[i][0], py = pos[i][1];
				g.setColor(new Color(m.argb, true));
				if (m.shape == RECT) g.fillRect(px - 2, py - 2, m.w + 4, m.h + 4); // 2px bleed keeps scaled edges solid
				else if (m.shape == CIRCLE) g.fillOval(px, py, m.w, m.h);
				else { g.setStroke(new BasicStroke(m.w / 10f)); g.drawOval(px + m.w / 20, py + m.h / 20, m.w - m.w / 10, m.h - m.h / 10); }
				// The label is drawn after the fill so that it sits on top of it.
				if (!m.text.isEmpty()) label(g, m, px, py);
			}
			// main creates RES + res/ before calling this; the atlas name is also the name that
			// Sheet.write stores for the PNG.
			ImageIO.write(bi, "png", new File(RES + "res/" + name + ".png"));
		}
		/**
		 * Tries bold sans sizes from min(32, 70% of the usable height) down to 8 and keeps the
		 * first size at which the widest line and the total line height both fit. A rect can use
		 * its box less 8px of width and 4px of height; other shapes get three quarters of the box.
		 * For the 260x72 START button the area is 252x68, and the first try is 32.
		 */
		static void label(Graphics2D g, Img m, int px, int py) {
			String[] lines = m.text.split("\n");
			int aw = m.shape == RECT ? m.w - 8 : m.w * 3 / 4, ah = m.shape == RECT ? m.h - 4 : m.h * 3 / 4;
			Font f = null; FontMetrics fm = null;
			// If no size fits, the loop ends with size 8 still set, and the text is drawn at 8
			// even if it spills over.
			for (int size = Math.min(32, ah * 7 / 10); size >= 8; size--) {
				f = new Font(Font.SANS_SERIF, Font.BOLD, size); fm = g.getFontMetrics(f);
				int w = 0; for (String l : lines) w = Math.max(w, fm.stringWidth(l));
				if (w <= aw && fm.getHeight() * lines.length <= ah) break;
			}
			Color c = new Color(m.argb);
			// Brightness is 3R+6G+B on a 0..2550 scale, and above 1600 the label is black:
			// 0xFFD700 gives 765+1290+0 = 2055, so black. Alpha is ignored here.
			g.setColor(c.getRed() * 3 + c.getGreen() * 6 + c.getBlue() > 1600 ? Color.BLACK : Color.WHITE);
			g.setFont(f);
			// Centres the block of lines vertically; each baseline is the line's top plus the
			// ascent, and each line is centred on its own width.
			int top = py + (m.h - fm.getHeight() * lines.length) / 2;
			for (int i = 0; i < lines.length; i++)
				g.drawString(lines[i], px + (m.w - fm.stringWidth(lines[i])) / 2, top + i * fm.getHeight() + fm.getAscent());
		}
	}

	/**
	 * Boxes are {x, y, w, h} with x and y relative to the screen centre: box(0, 110, 260, 100, 60)
	 * stores {-180, -170, 100, 60}. A box's place in the list is its index.
	 */
	static class Frame { final List<Part> parts = new ArrayList<>(); final List<int[]> boxes = new ArrayList<>(); }

	/** A sprite sheet: one image (its atlas), one part per atlas image, frames, actions. */
	static class Sheet {
		/**
		 * tf chooses the record layout: with transforms every frame and part carries extra fields,
		 * without them a part ends in a single byte. Each action is stored as {weight, frames...}.
		 */
		final String name; final Atlas atlas; final boolean tf; final Frame[] frames; final List<int[]> actions = new ArrayList<>();
		Sheet(String name, Atlas atlas, boolean transforms, int frameCount) {
			this.name = name; this.atlas = atlas; tf = transforms; frames = new Frame[frameCount];
			// Every frame is created, so frame numbers that nothing uses are still written, as
			// frames with no parts and no boxes.
			for (int i = 0; i < frameCount; i++) frames[i] = new Frame();
		}
		/** Image centred at (dx,dy) from the frame's anchor, scaled about its own centre. */
		Sheet at(int f, String img, float dx, float dy, float sx, float sy, float alpha, int rot) {
			// An unknown image name fails here: idx.get gives null and unboxing it throws
			// NullPointerException.
			int i = atlas.idx.get(img); Img m = atlas.imgs.get(i);
			// Stores the top-left offset, rounded with Math.round: a 56x56 image at (0,0) becomes
			// (-28, -28), and a 45-wide one gives round(-22.5) = -22.
			frames[f].parts.add(new Part(i, Math.round(dx - m.w / 2f), Math.round(dy - m.h / 2f), sx, sy, alpha, rot));
			return this;
		}
		/**
		 * Scale 1, fully opaque, no rotation.
		 */
		Sheet at(int f, String img, float dx, float dy) { return at(f, img, dx, dy, 1, 1, 1, 0); }
		/**
		 * Turns screen coordinates into anchor offsets: a title at screen (240,130) sits at (0,
		 * -270).
		 */
		Sheet scr(int f, String img, float x, float y) { return at(f, img, x - 240, y - 400); }
		/** A small solid image stretched to w x h (large plain panels stay small in the PNG). */
		Sheet big(int f, String img, float dx, float dy, int w, int h) { Img m = atlas.imgs.get(atlas.idx.get(img)); return at(f, img, dx, dy, (float) w / m.w, (float) h / m.h, 1, 0); }
		/** Image stretched over the whole screen (640 wide, for the per-level x shift). */
		Sheet fill(int f, String img, int w) { return big(f, img, 0, 0, w, 800); }
		/** Box given by its centre and size in screen space. */
		Sheet box(int f, int cx, int cy, int w, int h) { frames[f].boxes.add(new int[] { cx - w / 2 - 240, cy - h / 2 - 400, w, h }); return this; }
		/**
		 * The weight is written after every frame the action lists, so all of those frames share
		 * it: act(100, 38, 39, 40) is stored as the pairs (38,100), (39,100), (40,100).
		 */
		Sheet act(int weight, int... fr) { int[] a = new int[fr.length + 1]; a[0] = weight; System.arraycopy(fr, 0, a, 1, fr.length); actions.add(a); return this; }
		void write() throws IOException {
			try (DataOutputStream o = out(RES + "res/" + name + ".bin")) {
				// Starts with the byte 1 and the atlas name, which is also the PNG's file name.
				o.writeByte(1); o.writeUTF(atlas.name);
				// One source part per atlas image, in index order, so Part.img indexes this table
				// too; the values come from pos, so the atlas has to be written first.
				o.writeShort(atlas.imgs.size());
				for (int i = 0; i < atlas.imgs.size(); i++) { // FramePart kind 0, variant, src x/y/w/h, image 0
					Img m = atlas.imgs.get(i);
					o.writeByte(0); o.writeByte(0); o.writeShort(atlas.pos[i][0]); o.writeShort(atlas.pos[i][1]); o.writeShort(m.w); o.writeShort(m.h); o.writeByte(0);
				}
				o.writeShort(frames.length);
				for (Frame f : frames) {
					// Sheets with transforms put a fixed block before each frame: three zero
					// shorts, three floats of 1, two zero shorts.
					if (tf) { o.writeShort(0); o.writeShort(0); o.writeShort(0); o.writeFloat(1); o.writeFloat(1); o.writeFloat(1); o.writeShort(0); o.writeShort(0); }
					o.writeShort(f.parts.size());
					for (Part p : f.parts) {
						o.writeShort(p.img); o.writeShort(p.x); o.writeShort(p.y);
						// Extras after x and y: rot, two zero shorts, alpha, sx, sy, two zero
						// shorts; without transforms a single zero byte follows instead.
						if (tf) { o.writeShort(p.rot); o.writeShort(0); o.writeShort(0); o.writeFloat(p.alpha); o.writeFloat(p.sx); o.writeFloat(p.sy); o.writeShort(0); o.writeShort(0); }
						else o.writeByte(0);
					}
					// The box count is one byte, so a frame can hold up to 255 boxes (UI_Levels
					// frame 1 has 46); each box is a zero short followed by x, y, w, h.
					o.writeByte(f.boxes.size());
					for (int[] b : f.boxes) { o.writeShort(0); for (int v : b) o.writeShort(v); }
				}
				o.writeShort(actions.size());
				// Each action is a zero byte, then its frame count, then a (frame, weight) pair
				// for each frame.
				for (int[] a : actions) { o.writeByte(0); o.writeShort(a.length - 1); for (int i = 1; i < a.length; i++) { o.writeShort(a[i]); o.writeShort(a[0]); } }
			}
		}
	}

	/**
	 * Creates the parent folders so that callers need not; the caller must close the buffered
	 * stream, as the try blocks do.
	 */
	static DataOutputStream out(String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
	}

	public static void main(String[] args) throws Exception {
		// Sheets are collected here and written only after every atlas has been packed.
		List<Sheet> sheets = new ArrayList<>();
		// splash and Overlay use the layout without transforms (one-argument AnimationPlayer)
		Atlas spl = new Atlas("splash").img("card", 420, 160, RECT, 0x1E3A6E, "MARBLE SHOOTER").img("note", 260, 40, RECT, 0x444444, "placeholder art");
		// splash has two frames with one image each; Overlay uses the same atlas with a single
		// empty frame.
		sheets.add(new Sheet("splash", spl, false, 2).at(0, "card", 0, -40).at(1, "note", 0, 100));
		sheets.add(new Sheet("Overlay", spl, false, 1));

		// UI_Cover: 0 cloud boxes, 1 the 12 menu boxes (all three actions show it), 2 backdrop and stone,
		// 4 glow, 34 back button, 40..55 buttons normal/pressed, 56/57 stars
		Atlas cov = new Atlas("UI_Cover").img("bg", 60, 100, RECT, 0xC8A46E, "").img("stone", 60, 60, CIRCLE, 0x8A8A8A, "")
				.img("title", 400, 90, RECT, 0x5A3A1A, "MARBLES").img("glow", 90, 90, CIRCLE, 0x88CCFF, "").img("back", 100, 60, RECT, 0x8B5A2B, "BACK")
				.btn("start", 260, 72, 0x2E8B57, "START").btn("shop", 260, 72, 0x2F6FB0, "SHOP").btn("rate", 260, 72, 0xB8860B, "RATE")
				.img("sndOn", 84, 56, RECT, 0x3C8C3C, "SND ON").img("sndOff", 84, 56, RECT, 0x8C3C3C, "SND OFF")
				.img("musOn", 84, 56, RECT, 0x3C8C3C, "MUS ON").img("musOff", 84, 56, RECT, 0x8C3C3C, "MUS OFF")
				.btn("share", 84, 56, 0x6A5ACD, "SHARE").btn("sign", 84, 56, 0x20A0A0, "SIGN IN").btn("help", 84, 56, 0xD2691E, "HELP")
				.img("starOn", 28, 28, CIRCLE, 0xFFD700, "").img("starOff", 28, 28, CIRCLE, 0x555555, "");
		// Boxes are added in the order the trailing comments number them, since a box's place in
		// the list is its index.
		Sheet cover = new Sheet("UI_Cover", cov, true, 58).box(0, 110, 260, 100, 60).box(0, 370, 260, 100, 60).scr(1, "title", 240, 130)
				.box(1, 240, 380, 260, 72).box(1, 240, 470, 260, 72).box(1, 240, 560, 260, 72)   // 0 START, 1 SHOP, 2 RATE
				.box(1, -100, -100, 2, 2).box(1, -100, -100, 2, 2).box(1, -100, -100, 2, 2)      // 3..5 not buttons: off screen
				.box(1, 70, 755, 100, 60);                                                      // 6 menu ball; level-select BACK
		// Five 84x56 boxes at y 660, spaced 92 apart: their centres are at x 56, 148, 240, 332,
		// 424.
		for (int i = 0; i < 5; i++) cover.box(1, 56 + 92 * i, 660, 84, 56);                    // 7 SIGN IN, 8 SHARE, 9 HELP, 10 SOUND, 11 MUSIC
		// The 60x100 backdrop is stretched to 480x800 (scale 8 both ways), and the 60px stone to
		// 300 (scale 5).
		cover.fill(2, "bg", 480).big(2, "stone", 0, 0, 300, 300).at(4, "glow", 0, 0).at(34, "back", 0, 0);
		String[] cb = { "start", "startP", "shop", "shopP", "rate", "rateP", "sndOn", "sndOff", "musOn", "musOff", "share", "shareP", "sign", "signP", "help", "helpP", "starOn", "starOff" };
		// Frames 40..57 take one image each in cb order, so inserting a name shifts every later
		// frame number.
		for (int i = 0; i < cb.length; i++) cover.at(40 + i, cb[i], 0, 0);
		// All three actions show frame 1, with weights 300, 50 and 300.
		sheets.add(cover.act(300, 1).act(50, 1).act(300, 1));

		Atlas hlp = new Atlas("help").img("panel", 420, 560, RECT, 0x4B3621, "HELP")
				.img("close", 56, 56, RECT, 0xB22222, "X").img("hi", 56, 56, RECT, 0x80FFFFFF, "");
		// Frame 0 holds the panel and a single 56x56 box centred at screen (415,155); frames 1 and
		// 2 each hold one image.
		sheets.add(new Sheet("help", hlp, true, 3).at(0, "panel", 0, 0).box(0, 415, 155, 56, 56).at(1, "close", 0, 0).at(2, "hi", 0, 0));

		// shop: frame 0 upgrade panel (14 boxes), 10 coin-pack panel (8 boxes); the code writes prices on buy/pack buttons
		Atlas sh = new Atlas("shop").img("panel", 44, 68, RECT, 0x3E2A14, "").img("title", 180, 40, RECT, 0x6B4A24, "UPGRADES")
				.btn("buy", 100, 56, 0x2E8B57, "").btn("prev", 110, 56, 0x2F6FB0, "PREV").btn("next", 110, 56, 0x2F6FB0, "NEXT")
				.img("close", 56, 56, RECT, 0xB22222, "X").img("hi", 56, 56, RECT, 0x80FFFFFF, "").img("mark", 14, 14, CIRCLE, 0xFFD700, "")
				.img("cpanel", 44, 68, RECT, 0x1E3A5A, "").img("ctitle", 180, 40, RECT, 0x2F5A8A, "BUY COINS").img("pack", 190, 90, RECT, 0x8B6914, "")
				.btn("coins", 150, 56, 0xB8860B, "GET COINS");
		// The 44x68 panel is stretched ten times to 440x680, which keeps the PNG small.
		Sheet shop = new Sheet("shop", sh, true, 15).big(0, "panel", 0, 0, 440, 680).scr(0, "title", 240, 100);
		// Rows are 120 apart: the item boxes are centred at y 200, 320, 440 and 560, and the buy
		// buttons sit at the same heights.
		for (int i = 0; i < 4; i++) shop.box(0, 180, 200 + 120 * i, 300, 100);                 // 0..3 item rows
		for (int i = 0; i < 4; i++) shop.box(0, 390, 200 + 120 * i, 100, 56);                  // 4..7 buy buttons
		// These become box indices 8..13 of frame 0; frame 10 numbers its boxes from 0 again.
		shop.box(0, 450, 385, 10, 450).box(0, 100, 105, 100, 40).box(0, 90, 680, 110, 56).box(0, 210, 680, 110, 56).box(0, 420, 100, 56, 56).box(0, 360, 680, 150, 56);
		String[] sf = { "buy", "buyP", "prev", "prevP", "next", "nextP", "close", "hi", "mark" };
		// Frames 1..9 take the buttons, close, highlight and mark, in sf order.
		for (int i = 0; i < sf.length; i++) shop.at(1 + i, sf[i], 0, 0);
		shop.big(10, "cpanel", 0, 0, 440, 680).scr(10, "ctitle", 240, 100).at(12, "pack", 0, 0).at(13, "coins", 0, 0).at(14, "coinsP", 0, 0);
		// Six packs in two columns (x 130 and 350) and three rows (y 220, 360, 500).
		for (int i = 0; i < 6; i++) shop.box(10, 130 + 220 * (i % 2), 220 + 140 * (i / 2), 190, 90); // 0..5 packs
		// Frame 10's boxes 6 and 7 repeat the positions of frame 0's boxes 9 and 12.
		sheets.add(shop.box(10, 100, 105, 100, 40).box(10, 420, 100, 56, 56));

		// UI_Loading: 0/1 and 14/15 door halves (top half above the anchor), 2 backdrop, 3..12 bar, 13 logo
		Atlas ld = new Atlas("UI_Loading").img("doorT", 60, 50, RECT, 0x6B4423, "").img("doorB", 60, 50, RECT, 0x5A3A1E, "")
				.img("bg", 60, 100, RECT, 0x202830, "").img("seg", 32, 24, RECT, 0xFFC030, "").img("logo", 300, 80, RECT, 0x8B0000, "LOADING");
		// The logo sits 100 above the anchor; frame 2's backdrop is stretched like UI_Cover's.
		Sheet loading = new Sheet("UI_Loading", ld, true, 16).fill(2, "bg", 480).at(13, "logo", 0, -100);
		// Each 60x50 door half is scaled 8 times to 480x400 and centred 200 above or below the
		// anchor, so the two halves together span the 800px height.
		for (int f : new int[] { 0, 14 }) loading.at(f, "doorT", 0, -200, 8, 8, 1, 0).at(f + 1, "doorB", 0, 200, 8, 8, 1, 0);
		// Ten 32px segments spaced 36 apart, centred from x -162 to 162, all 200 below the anchor.
		for (int k = 0; k < 10; k++) loading.at(3 + k, "seg", -162 + 36 * k, 200);
		sheets.add(loading);

		// UI_Levels: 1 holds 12 slots, 32 row dots, mode tag, BACK; 35 the two mode buttons (36/37 pressed, 38..40 fading in)
		Atlas lv = new Atlas("UI_Levels").img("bg", 60, 100, RECT, 0x2F4F4F, "").img("slot", 110, 100, RECT, 0x6B4F2F, "").img("hole", 64, 64, CIRCLE, 0x1A1A1A, "")
				.img("lock", 70, 70, CIRCLE, 0x696969, "LOCK").img("lockOv", 40, 30, RECT, 0x80000000, "").img("dot", 10, 10, CIRCLE, 0xAAAAAA, "")
				.img("dotCur", 14, 14, CIRCLE, 0xFFD700, "").img("doorT", 60, 50, RECT, 0x6B4423, "").img("doorB", 60, 50, RECT, 0x5A3A1E, "")
				.btn("story", 280, 80, 0x2E8B57, "STORY").btn("chal", 280, 80, 0xB22222, "CHALLENGE")
				.img("mStory", 200, 44, RECT, 0x2E8B57, "STORY MODE").img("mChal", 200, 44, RECT, 0xB22222, "CHALLENGE MODE").img("play", 70, 70, CIRCLE, 0x2E8B57, "PLAY");
		Sheet levels = new Sheet("UI_Levels", lv, true, 53).fill(0, "bg", 480).at(2, "slot", 0, 0).big(3, "hole", 0, 0, 320, 320).at(4, "lock", 0, 0)
				.at(5, "lockOv", 0, 0).at(7, "dot", 0, 0).at(8, "dotCur", 0, 0).at(9, "doorT", 0, -200, 8, 8, 1, 0).at(10, "doorB", 0, 200, 8, 8, 1, 0)
				.at(50, "mStory", 0, 0).at(51, "mChal", 0, 0).at(52, "play", 0, 0);
		// Twelve slots in a 3x4 grid: x 90, 240, 390 and y 170, 310, 450, 590.
		for (int i = 0; i < 12; i++) levels.box(1, 90 + 150 * (i % 3), 170 + 140 * (i / 3), 120, 100);
		// 32 dots in 13px steps from x 38 to 441, one per page (PAGES).
		for (int k = 0; k < 32; k++) levels.box(1, 38 + 13 * k, 690, 10, 10);
		// After the 12 slots and 32 dots, frame 1's box 44 is the mode tag and box 45 is BACK;
		// frame 35 gets its own boxes 0 and 1.
		levels.box(1, 240, 50, 200, 44).box(1, 70, 755, 100, 60).box(35, 240, 340, 280, 80).box(35, 240, 460, 280, 80);
		String[][] mode = { { "story", "chal" }, { "storyP", "chal" }, { "story", "chalP" } };
		// Frames 35, 36 and 37 differ only in which button shows its pressed image, as the mode
		// table sets out.
		for (int i = 0; i < 3; i++) levels.scr(35 + i, mode[i][0], 240, 340).scr(35 + i, mode[i][1], 240, 460);
		// Frames 38..40 fade both buttons in at alpha 0.25, 0.5 and 0.75, placed 60 above and 60
		// below the anchor.
		for (int i = 0; i < 3; i++) levels.at(38 + i, "story", 0, -60, 1, 1, .25f * (i + 1), 0).at(38 + i, "chal", 0, 60, 1, 1, .25f * (i + 1), 0);
		// Actions are numbered in the order they are added: action 7 runs frames 38 to 40 and
		// action 9 runs them back from 40 to 38.
		sheets.add(levels.act(50, 2).act(50, 2).act(50, 2).act(50, 5).act(50, 4).act(50, 37).act(50, 36).act(100, 38, 39, 40).act(50, 35).act(100, 40, 39, 38));

		// Balls: 0..7 shop icons (0..4 also flash overlays), 8..42 special balls (kind 1..5 x colour), 44 icon backdrop,
		// 45..51 plain balls (actions 0..6), 52..58 kinds 6..10 (actions 7..12)
		Atlas ba = new Atlas("Balls");
		// icon labels the eight shop icons; kl labels special-ball kinds 1..5.
		String[] icon = { "BACK", "SLOW", "PAUSE", "AIM", "BOMB", "CLEAR", "ANY", "ZAP" }, kl = { "<<", "SLOW", "||", "AIM", "BOMB" };
		for (int i = 0; i < 8; i++) ba.img("i" + i, 44, 44, CIRCLE, 0xE8E8F8, icon[i]);
		// Image names are k followed by kind and colour, so k23 is kind 2, colour 3.
		for (int k = 1; k <= 5; k++) for (int c = 0; c < 7; c++) ba.img("k" + k + c, 52, 52, CIRCLE, BALL[c], kl[k - 1]);
		ba.img("shopBg", 56, 56, CIRCLE, 0x4A90C0, "");
		for (int c = 0; c < 7; c++) ba.img("b" + c, 52, 52, CIRCLE, BALL[c], "");
		ba.img("clr", 52, 52, CIRCLE, 0xFFFFFF, "CLR").img("any", 52, 52, CIRCLE, 0xFF80FF, "ANY").img("zap", 52, 52, CIRCLE, 0x80C0FF, "ZAP")
				.img("fast", 52, 52, CIRCLE, 0xFFB060, "FAST").img("fast2", 52, 52, CIRCLE, 0xFFD090, "FAST").img("cloud", 52, 52, CIRCLE, 0xFFFFFF, "")
				.img("prop", 20, 20, CIRCLE, 0xFFFFFF, "");
		Sheet balls = new Sheet("Balls", ba, true, 59).at(44, "shopBg", 0, 0);
		for (int i = 0; i < 8; i++) balls.at(i, "i" + i, 0, 0);
		// Kind k, colour c goes to frame 8 + (k-1)*7 + c, so kind 2, colour 3 is frame 18.
		for (int k = 1; k <= 5; k++) for (int c = 0; c < 7; c++) balls.at(8 + (k - 1) * 7 + c, "k" + k + c, 0, 0);
		// Each plain ball also gets a one-frame action, so action c shows colour c.
		for (int c = 0; c < 7; c++) balls.at(45 + c, "b" + c, 0, 0).act(50, 45 + c);
		String[] kinds = { "clr", "any", "zap", "fast", "fast2", "cloud", "prop" };
		// Frames 52..58 take the kinds list in order; frame 43 is never filled and stays empty.
		for (int i = 0; i < kinds.length; i++) balls.at(52 + i, kinds[i], 0, 0);
		// Actions 7..12 show one frame each, except action 10, which plays frames 55 and 56.
		sheets.add(balls.act(50, 52).act(50, 53).act(50, 54).act(100, 55, 56).act(50, 57).act(50, 58));

		// frog: 0 aim line (tinted), 1 fade ring, 2..8 shooter per next-ball colour (mouth points up = aim 0), 30 base
		Atlas fr = new Atlas("frog").img("aim", 6, 256, RECT, 0xFFFFFF, "").img("ring", 70, 70, RING, 0xFFFFFF, "").img("body", 76, 76, CIRCLE, 0x3C7846, "")
				.img("mouth", 20, 12, RECT, 0x1E3C23, "").img("base", 96, 96, CIRCLE, 0x8B7355, "");
		// Small markers, one per colour, for the shooter frames.
		for (int c = 0; c < 7; c++) fr.img("m" + c, 14, 14, CIRCLE, BALL[c], "");
		Sheet frog = new Sheet("frog", fr, true, 31).at(0, "aim", 0, 0).at(1, "ring", 0, 0).at(30, "base", 0, 0);
		// Frames 2..8 each stack the body, the mouth 30 above and the colour marker 22 below; the
		// matching actions are 0..6.
		for (int c = 0; c < 7; c++) frog.at(2 + c, "body", 0, 0).at(2 + c, "mouth", 0, -30).at(2 + c, "m" + c, 0, 22).act(50, 2 + c);
		sheets.add(frog);

		// Bomb: action 0 pop (white, tinted by the code), action 1 explosion; both finish
		Atlas bo = new Atlas("Bomb").img("pop", 48, 48, CIRCLE, 0xFFFFFF, "").img("boom", 120, 120, CIRCLE, 0xFFA020, "");
		Sheet bomb = new Sheet("Bomb", bo, true, 9);
		// Pop frames grow from scale 0.5 to 1.0 as alpha falls: frame 3 has scale 0.5+3/6 = 1.0
		// and alpha 1-0.6 = 0.4.
		for (int i = 0; i < 4; i++) bomb.at(i, "pop", 0, 0, .5f + i / 6f, .5f + i / 6f, 1 - .2f * i, 0);
		// Explosion frames scale from 2/6 to 6/6 while alpha falls from 1 to 0.32 (frame 8:
		// 1-0.68).
		for (int i = 0; i < 5; i++) bomb.at(4 + i, "boom", 0, 0, (i + 2) / 6f, (i + 2) / 6f, 1 - .17f * i, 0);
		// Action 0 plays frames 0..3, action 1 plays frames 4..8.
		sheets.add(bomb.act(50, 0, 1, 2, 3).act(50, 4, 5, 6, 7, 8));

		// treasures: actions 0..6 gems, 7 coin, 8 bonus coin, 9 map treasure
		Atlas tr = new Atlas("treasures");
		int[] gem = { 0xFF2020, 0x20FF20, 0xFFFF20, 0x2088FF, 0x9A03FD, 0xFFFFFF, 0x808080 };
		for (int g = 0; g < 7; g++) tr.img("g" + g, 28, 28, RECT, gem[g], "");
		tr.img("coin", 34, 34, CIRCLE, 0xFFD700, "$").img("bonus", 40, 40, CIRCLE, 0xFFC000, "+50").img("chest", 44, 36, RECT, 0x8B4513, "?");
		Sheet treasures = new Sheet("treasures", tr, true, 10).at(7, "coin", 0, 0).at(8, "bonus", 0, 0).at(9, "chest", 0, 0);
		// Gem parts carry rot 45; the other treasures are not rotated.
		for (int g = 0; g < 7; g++) treasures.at(g, "g" + g, 0, 0, 1, 1, 1, 45);
		// Actions 0..9 show frames 0..9, one each.
		for (int k = 0; k < 10; k++) treasures.act(50, k);
		sheets.add(treasures);

		// pause: 0 HUD bar (5 boxes), 1 pause panel (6 boxes), 20 result panel + mode-1 boxes, 25 mode-0 boxes,
		// button frames per MarbleGameScreen, 6 and 30..63 track dots/decorations for the level tables
		Atlas pa = new Atlas("pause").img("bar", 48, 42, RECT, 0x20202A, "").img("groove", 200, 16, RECT, 0x000000, "").img("fill", 200, 16, RECT, 0x30C030, "")
				.img("head", 20, 20, CIRCLE, 0xFFFFFF, "").img("pauseBtn", 60, 60, CIRCLE, 0x505070, "II")
				.img("panel", 36, 50, RECT, 0x2A2A3A, "").img("ptitle", 200, 44, RECT, 0x3A3A5A, "PAUSED")
				.btn("resume", 240, 60, 0x2E8B57, "RESUME").btn("restart", 240, 60, 0x2F6FB0, "RESTART").btn("menu", 240, 60, 0xB8860B, "MENU")
				.img("sndOn", 120, 60, RECT, 0x3C8C3C, "SOUND ON").img("sndOff", 120, 60, RECT, 0x8C3C3C, "SOUND OFF").img("sndP", 120, 60, RECT, 0x1E461E, "SOUND")
				.img("musOn", 120, 60, RECT, 0x3C8C3C, "MUSIC ON").img("musOff", 120, 60, RECT, 0x8C3C3C, "MUSIC OFF").img("musP", 120, 60, RECT, 0x1E461E, "MUSIC")
				.img("starOff", 30, 30, CIRCLE, 0x555555, "").img("starOn", 30, 30, CIRCLE, 0xFFD700, "").img("rpanel", 40, 56, RECT, 0xE6D2A8, "")
				.img("rRestart", 110, 56, RECT, 0x2F6FB0, "RESTART").img("rBack", 110, 56, RECT, 0xB8860B, "BACK").img("rNext", 110, 56, RECT, 0x2E8B57, "NEXT")
				.img("victory", 300, 60, RECT, 0xDAA520, "VICTORY").img("fail", 300, 60, RECT, 0x8B2020, "FAIL")
				.img("capU", 44, 44, CIRCLE, 0x000000, "").img("capO", 48, 48, RING, 0x8B7355, "");
		// Eight marker colours, each used for a small dot and a larger deco image.
		int[] mk = { 0xFFFFFF, 0xE0C090, 0xA0A0A0, 0x90C0FF, 0x90FF90, 0xFF90C0, 0xFFD700, 0xC0A0FF };
		for (int m = 0; m < 8; m++) pa.img("dot" + m, 8, 8, CIRCLE, mk[m], "").img("deco" + m, 14, 14, CIRCLE, mk[m], "");
		// The 48x42 bar is stretched to 480x84 (scale 10 by 2) and centred 358 above the anchor,
		// at screen y 42, so it spans the top 84px.
		Sheet pause = new Sheet("pause", pa, true, 64).big(0, "bar", 0, -358, 480, 84).scr(0, "groove", 240, 22)
				.box(0, 40, 20, 60, 30).box(0, 65, 60, 110, 30).box(0, 150, 22, 20, 200).box(0, 240, 62, 200, 30).box(0, 432, 42, 64, 64)
				.big(1, "panel", 0, 0, 360, 500).scr(1, "ptitle", 240, 190)
				.box(1, 240, 270, 240, 60).box(1, 240, 350, 240, 60).box(1, 240, 430, 240, 60).box(1, 150, 530, 120, 60).box(1, 240, 620, 2, 2).box(1, 330, 530, 120, 60)
				.scr(16, "fill", 240, 22).scr(24, "pauseBtn", 432, 42).big(20, "rpanel", 0, 0, 400, 560);
		// pf gives frames from 2 upward in order; null entries skip frames 6, 12, 16, 20, 24 and
		// 25, which other calls fill or leave empty.
		String[] pf = { "resume", "restart", "menu", "sndOn", null, "musOn", "resumeP", "restartP", "menuP", "sndP", null, "musP", "sndOff", "musOff",
				null, "head", "starOff", "starOn", null, "rRestart", "rBack", "rNext", null, null, "victory", "fail", "capU", "capO" };
		for (int i = 0; i < pf.length; i++) if (pf[i] != null) pause.at(2 + i, pf[i], 0, 0);
		// (f-30)%16 chooses dot or deco and (f-30)%8 chooses the colour: frame 39 gives 9, so it
		// is deco1.
		for (int f = 30; f < 64; f++) pause.at(f, ((f - 30) % 16 < 8 ? "dot" : "deco") + (f - 30) % 8, 0, 0);
		pause.at(6, "dot1", 0, 0); // Config.markerFrames uses frame 6 (otherwise never drawn) for the track dots
		// Frames 20 and 25 share these six boxes; frame 20 then gets one more and frame 25 two
		// more.
		for (int f : new int[] { 20, 25 }) {
			pause.box(f, 160, 250, 50, 50).box(f, 240, 250, 50, 50).box(f, 320, 250, 50, 50).box(f, 240, 170, 300, 60).box(f, 120, 600, 110, 56).box(f, 240, 600, 110, 56);
		}
		sheets.add(pause.box(20, 220, 370, 60, 100).box(25, 360, 600, 110, 56).box(25, 240, 385, 320, 130));

		// Map<id>: 0 backdrop + id tag, boxes = 2 treasure tiles clear of all four LevelLoader layouts; 1 and 2 (over the balls) empty. MapTop<page>: empty
		Atlas mp = new Atlas("maps").img("MAP", 48, 28, RECT, 0xA0000000, "MAP");
		int[] mapBg = { 0x3B5E3B, 0x5E4B3B, 0x3B4B5E, 0x5E3B4B, 0x4B5E5E, 0x5E5E3B, 0x4B3B5E, 0x454545 };
		for (int i = 0; i < 8; i++) mp.img("bg" + i, 60, 100, RECT, mapBg[i], "");
		for (int d = 0; d < 10; d++) mp.img("d" + d, 18, 28, RECT, 0xA0000000, "" + d);
		// Ids below 10 get a leading zero (Map05); from 10 on the name is the plain number
		// (Map383).
		for (int id = 0; id < MAPS; id++) {
			String n = (id < 10 ? "0" : "") + id;
			// The backdrop colour cycles with id % 8 and is stretched to 640 wide; the two 40x40
			// boxes are centred at screen (140,400) and (340,400).
			Sheet m = new Sheet("Map" + n, mp, true, 3).fill(0, "bg" + id % 8, 640).scr(0, "MAP", 372, 784).box(0, 140, 400, 40, 40).box(0, 340, 400, 40, 40);
			// Draws the id digit by digit in 18px steps after the MAP tag at x 372: Map383 puts
			// its digits at 405, 423 and 441.
			for (int j = 0; j < n.length(); j++) m.scr(0, "d" + n.charAt(j), 405 + 18 * j, 784);
			sheets.add(m);
		}
		// Each MapTop sheet has one empty frame and uses the maps atlas.
		for (int p = 0; p < PAGES; p++) sheets.add(new Sheet("MapTop" + p, mp, true, 1));

		// Atlases are written before the sheets, because Sheet.write reads pos; maps is written
		// once for all 384 Map sheets.
		for (Atlas a : new Atlas[] { spl, cov, hlp, sh, ld, lv, ba, fr, bo, tr, pa, mp }) { new File(RES + "res").mkdirs(); a.write(); }
		for (Sheet s : sheets) s.write();
		// dot.png is the texture that the particle files name.
		writeDot();

		// particles: {type, values...}; initializer 5 = velocity; modifiers 2 = expire, 0 = alpha span, 4 = scale span
		particle("blast", 150, 80, new float[][] { { 5, -120, 120, -120, 120 } },
				new float[][] { { 2, .4f, .8f }, { 0, 1, 0, 0, .8f }, { 4, 1.2f, .3f, 1.2f, .3f, 0, .8f } });
		particle("wline", 300, 600, new float[][] { { 5, -10, 10, -10, 10 }, { 2, 1, 1, .8f, .9f, .3f, .5f } },
				new float[][] { { 2, 1, 1.5f }, { 0, 1, 0, .5f, 1.5f }, { 4, 1, .5f, 1, .5f, 0, 1.5f } });
		particle("wlineT", 60, 40, new float[][] { { 5, -20, 20, -20, 20 } },
				new float[][] { { 2, .3f, .6f }, { 0, .9f, 0, 0, .6f }, { 4, .8f, .2f, .8f, .2f, 0, .6f } });

		// sounds: music1..16, 22..31, 41..45 (effects, shorter than their replay interval); music32..37 (music, looped)
		int[] fx = { 31, 30, 29, 28, 27, 26, 25, 24, 23, 22, 41, 42, 43, 44, 45, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 };
		// fx and gap run in parallel: gap[i] belongs to fx[i].
		int[] gap = { 1625, 371, 2647, 2647, 237, 721, 148, 148, 1381, 963, 673, 719, 766, 1486, 1764, 2172, 2009, 5038, 1625, 2016, 2903, 1578, 3363, 3363, 1050, 2786, 1414, 789, 2252, 2623, 5665 };
		// The effect length is gap*0.0005 s, capped at 0.3: 148 gives 0.074 s and 963 gives 0.3.
		// The pitch is 300 + 20 times the number, so music22 is 740 Hz.
		for (int i = 0; i < fx.length; i++) tone(fx[i], Math.min(.3, gap[i] * .0005), new double[] { 300 + 20 * fx[i] }, .4);
		// Each track is 2 s of four 0.5 s notes, raised by 15 Hz per number: music32 plays 700,
		// 757, 810 and 757 Hz.
		for (int n = 32; n <= 37; n++) tone(n, 2, new double[] { 220 + 15 * n, 277 + 15 * n, 330 + 15 * n, 277 + 15 * n }, .15);
	}

	/** White soft dot for the particles, marble/res/res/dot.png. */
	static void writeDot() throws IOException {
		// A 16x16 image, white everywhere, with alpha falling off with squared distance from the
		// centre (7.5,7.5).
		BufferedImage bi = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) {
			// r is the distance in units of 8px, and alpha is 255*(1-r²) clamped at 0: the edge
			// midpoint (0,7) has r about 0.94 and gets alpha 29, while the corners get 0.
			double r = Math.hypot(x - 7.5, y - 7.5) / 8;
			bi.setRGB(x, y, (int) (255 * Math.max(0, 1 - r * r)) << 24 | 0xFFFFFF);
		}
		ImageIO.write(bi, "png", new File(RES + "res/dot.png"));
	}

	/** ParticleSystem.read layout: rates, pool, texture, 1 region, point emitter, initializers, modifiers. */
	static void particle(String name, float rate, int pool, float[][] inits, float[][] mods) throws IOException {
		// rate is written twice, then the pool size and the texture name dot.png, which writeDot
		// produces.
		try (DataOutputStream o = out(RES + "particle/" + name + ".bin")) {
			o.writeFloat(rate); o.writeFloat(rate); o.writeInt(pool); o.writeUTF("dot.png");
			// One region covering the whole 16x16 dot from (0,0).
			o.writeInt(1); o.writeInt(0); o.writeInt(0); o.writeInt(16); o.writeInt(16);
			// Emitter record: the int 2 followed by five zero floats.
			o.writeInt(2); for (int i = 0; i < 5; i++) o.writeFloat(0);
			for (float[][] recs : new float[][][] { inits, mods }) {
				o.writeInt(recs.length);
				// After the type int, initializers are padded or cut to 6 floats and modifiers to
				// 8: {5, -120, 120, -120, 120} writes 5, then -120, 120, -120, 120, 0, 0. recs ==
				// inits compares identity, which holds because the loop runs over those same two
				// arrays.
				for (float[] r : recs) { o.writeInt((int) r[0]); for (int i = 1; i <= (recs == inits ? 6 : 8); i++) o.writeFloat(i < r.length ? r[i] : 0); }
			}
		}
	}

	/** Writes a 16-bit mono WAV of the notes (equal parts of secs) and encodes it to musicNN.mp3 with lame. */
	static void tone(int nn, double secs, double[] notes, double amp) throws Exception {
		// n is the total number of samples and per the number for each note: 2 s with four notes
		// gives n = 88200 and per = 22050.
		int rate = 44100, n = (int) (rate * secs), per = n / notes.length;
		File wav = File.createTempFile("tone", ".wav");
		try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(wav)))) {
			// A 44-byte WAV header. DataOutputStream writes big-endian, so each multi-byte field
			// is byte-reversed into WAV's little-endian order. The RIFF size is 36 plus the data
			// bytes, 2 per sample.
			o.writeBytes("RIFF"); o.writeInt(Integer.reverseBytes(36 + 2 * n)); o.writeBytes("WAVEfmt ");
			o.writeInt(Integer.reverseBytes(16)); o.writeShort(Short.reverseBytes((short) 1)); o.writeShort(Short.reverseBytes((short) 1));
			// Sample rate, byte rate 2*rate (mono, 16-bit), block align 2, 16 bits per sample.
			o.writeInt(Integer.reverseBytes(rate)); o.writeInt(Integer.reverseBytes(2 * rate)); o.writeShort(Short.reverseBytes((short) 2)); o.writeShort(Short.reverseBytes((short) 16));
			o.writeBytes("data"); o.writeInt(Integer.reverseBytes(2 * n));
			for (int i = 0; i < n; i++) {
				// k is the note index, clamped so that the leftover n % notes.length samples go to
				// the last note; t is the position within that note.
				int k = Math.min(i / per, notes.length - 1), t = i - k * per;
				// 10 ms is 441 samples: each note rises from 0 over its first 441 samples and
				// falls over its last 441.
				double env = Math.min(1, Math.min(t, per - t) / (rate * .01)); // 10 ms fades, no clicks
				// The sine uses the overall sample index i, so the phase carries across notes; amp
				// 0.4 peaks near 13107.
				o.writeShort(Short.reverseBytes((short) (amp * env * 32767 * Math.sin(2 * Math.PI * notes[k] * i / rate))));
			}
		}
		// The number is used as given, without padding: music5.mp3.
		File mp3 = new File(RES + "sound/music" + nn + ".mp3");
		mp3.getParentFile().mkdirs();
		// Encodes mono at 64 kbit/s; inheritIO sends lame's output to this console, and lame must
		// be on the PATH.
		Process p = new ProcessBuilder("lame", "--quiet", "-m", "m", "-b", "64", wav.getPath(), mp3.getPath()).inheritIO().start();
		// A nonzero exit stops the whole run at this sound and leaves the temporary WAV behind.
		if (p.waitFor() != 0) throw new IOException("lame failed for " + mp3);
		wav.delete();
	}
}
