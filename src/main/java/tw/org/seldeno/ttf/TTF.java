/*
 * Parses a TrueType file into its raw tables, then unpacks glyf and loca into per-glyph records,
 * hmtx into per-glyph widths and bearings, and the Windows Unicode cmap subtables into a
 * code-to-glyph map. setGlyph4 and setGlyph12 edit those lists and the map in memory, widening the
 * maxp and head maxima for simple glyphs. save rebuilds glyf, loca, hmtx and cmap from that state,
 * patches head, maxp, hhea and post, drops the tables tied to the glyph count, lays out the font
 * and sets head's checksum adjustment. The constructor's order matters: readMetrics sizes itself
 * by the glyph list that readGlyphs fills.
 */
package tw.org.seldeno.ttf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tw.org.seldeno.ext.OLF;

/**
 * A TrueType font (glyf outlines) whose glyphs can be set per code and which is written back as a
 * whole: glyf, loca, hmtx, hhea, maxp, head and cmap are rebuilt, the other tables copied.
 */
public class TTF {

	/**
	 * tables whose size follows the glyph count, and the signature that any change breaks
	 */
	private static final List<String> DROPPED = Arrays.asList("hdmx", "LTSH", "VDMX", "vhea", "vmtx", "DSIG");

	/**
	 * Written back unchanged by buildFont; only the two versions the constructor accepts ever
	 * reach it.
	 */
	private int sfntVersion;

	/**
	 * raw tables by tag, sorted as the table directory wants them
	 */
	private Map<String, byte[]> tables = new TreeMap<String, byte[]>();

	/**
	 * Indexed by glyph id; these three lists always grow together, so they keep one length and
	 * save walks them in step.
	 */
	private List<byte[]> glyphs = new ArrayList<byte[]>();
	private List<Integer> advanceWidths = new ArrayList<Integer>();
	private List<Integer> leftSideBearings = new ArrayList<Integer>();

	/**
	 * unicode to glyph id, from the Windows Unicode subtables (3,1) and (3,10)
	 */
	private TreeMap<Integer, Integer> cmap = new TreeMap<Integer, Integer>();

	public TTF(File file) throws IOException {
		ByteBuffer font = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
		sfntVersion = font.getInt(0);
		if (sfntVersion != 0x00010000 && sfntVersion != 0x74727565) {
			throw new IOException("not a TrueType font: " + file);
		}
		// Table records start at byte 12 and take 16 bytes each: tag, checksum, offset, length;
		// the checksum is skipped since save recomputes it.
		int numTables = font.getShort(4) & 0xFFFF;
		for (int i = 0; i < numTables; i++) {
			int record = 12 + 16 * i;
			byte[] tag = new byte[4];
			font.position(record);
			font.get(tag);
			int offset = font.getInt(record + 8);
			int length = font.getInt(record + 12);
			// Each table is copied out of the file bytes; ISO-8859-1 maps each tag byte to exactly
			// one char.
			tables.put(new String(tag, "ISO-8859-1"), Arrays.copyOfRange(font.array(), offset, offset + length));
		}
		// These seven are read or rebuilt later, so a missing one fails the load here instead of
		// deep inside parsing.
		for (String tag : new String[] {"head", "hhea", "maxp", "hmtx", "loca", "glyf", "cmap"}) {
			if (!tables.containsKey(tag)) {
				throw new IOException("no '" + tag + "' table: " + file);
			}
		}
		readGlyphs();
		readMetrics();
		readCmap();
	}

	/**
	 * Wraps the stored array without copying, so puts through the returned buffer change the table
	 * in place; updateMaxima and save depend on this.
	 */
	private ByteBuffer table(String tag) {
		return ByteBuffer.wrap(tables.get(tag));
	}

	private int numGlyphs() {
		return table("maxp").getShort(4) & 0xFFFF;
	}

	private void readGlyphs() {
		// head's indexToLocFormat: nonzero means 32-bit loca offsets, zero means 16-bit offsets
		// stored halved, hence the doubling below.
		boolean longLoca = table("head").getShort(50) != 0;
		ByteBuffer loca = table("loca");
		byte[] glyf = tables.get("glyf");
		int count = numGlyphs();
		for (int i = 0; i < count; i++) {
			// Glyph i spans loca entries i and i+1, so loca holds count+1 entries and an equal
			// pair gives an empty record. Example: short entries 10 and 18 give bytes 20 to 36.
			int start = longLoca ? loca.getInt(4 * i) : 2 * (loca.getShort(2 * i) & 0xFFFF);
			int end = longLoca ? loca.getInt(4 * i + 4) : 2 * (loca.getShort(2 * i + 2) & 0xFFFF);
			glyphs.add(Arrays.copyOfRange(glyf, start, end));
		}
	}

	private void readMetrics() {
		ByteBuffer hmtx = table("hmtx");
		// Glyphs past numberOfHMetrics keep the last advance width and read their bearing from the
		// trailing bearing array. Example: with 3 metrics, glyph 5's bearing is at byte 4*3+2*2 =
		// 16.
		int numberOfHMetrics = table("hhea").getShort(34) & 0xFFFF;
		int advanceWidth = 0;
		for (int i = 0; i < glyphs.size(); i++) {
			if (i < numberOfHMetrics) {
				advanceWidth = hmtx.getShort(4 * i) & 0xFFFF;
				leftSideBearings.add((int) hmtx.getShort(4 * i + 2));
			} else {
				leftSideBearings.add((int) hmtx.getShort(4 * numberOfHMetrics + 2 * (i - numberOfHMetrics)));
			}
			advanceWidths.add(advanceWidth);
		}
	}

	private void readCmap() {
		ByteBuffer table = table("cmap");
		// Encoding records start at byte 4, 8 bytes each: platform, encoding, subtable offset.
		// Only (3,1) format 4 and (3,10) format 12 are read, and a later subtable overwrites
		// earlier entries for the same code.
		int numTables = table.getShort(2) & 0xFFFF;
		for (int i = 0; i < numTables; i++) {
			int platform = table.getShort(4 + 8 * i);
			int encoding = table.getShort(6 + 8 * i);
			int offset = table.getInt(8 + 8 * i);
			int format = table.getShort(offset);
			if (platform == 3 && encoding == 1 && format == 4) {
				readFormat4(table, offset);
			} else if (platform == 3 && encoding == 10 && format == 12) {
				readFormat12(table, offset);
			}
		}
	}

	private void readFormat4(ByteBuffer table, int offset) {
		// segCountX2 at offset 6 is halved; the arrays start at offset 14, with a 2-byte pad
		// between endCode and startCode, hence the extra 2.
		int segCount = (table.getShort(offset + 6) & 0xFFFF) / 2;
		int ends = offset + 14;
		int starts = ends + 2 * segCount + 2;
		int deltas = starts + 2 * segCount;
		int rangeOffsets = deltas + 2 * segCount;
		for (int s = 0; s < segCount; s++) {
			int end = table.getShort(ends + 2 * s) & 0xFFFF;
			int start = table.getShort(starts + 2 * s) & 0xFFFF;
			int delta = table.getShort(deltas + 2 * s);
			int rangeOffset = table.getShort(rangeOffsets + 2 * s) & 0xFFFF;
			// Code 0xFFFF is never mapped, which also skips the closing 0xFFFF segment.
			for (int code = start; code <= end && code != 0xFFFF; code++) {
				int glyph;
				if (rangeOffset == 0) {
					// Arithmetic is modulo 65536: code 0x41 with delta -29 maps to glyph 36.
					glyph = (code + delta) & 0xFFFF;
				} else {
					// idRangeOffset counts from its own slot, so the glyph id lies at that slot
					// plus the offset plus two bytes per code past start.
					int address = rangeOffsets + 2 * s + rangeOffset + 2 * (code - start);
					glyph = table.getShort(address) & 0xFFFF;
					glyph = glyph == 0 ? 0 : (glyph + delta) & 0xFFFF;
				}
				// Glyph 0 means unmapped, so such codes stay out of cmap.
				if (glyph != 0) {
					cmap.put(code, glyph);
				}
			}
		}
	}

	private void readFormat12(ByteBuffer table, int offset) {
		// Groups of 12 bytes start at offset 16: first code, last code, start glyph; each code
		// maps to the start glyph plus its distance from the first code.
		int numGroups = table.getInt(offset + 12);
		for (int g = 0; g < numGroups; g++) {
			int group = offset + 16 + 12 * g;
			int start = table.getInt(group);
			int end = table.getInt(group + 4);
			int glyph = table.getInt(group + 8);
			for (int code = start; code <= end; code++) {
				cmap.put(code, glyph + code - start);
			}
		}
	}

	/**
	 * Sets the glyph of a code of up to four hex digits.
	 */
	public boolean setGlyph4(char code, OLF olf) {
		return setGlyph(code, olf);
	}

	/**
	 * Sets the glyph of any code, such as one of plane 2.
	 */
	public boolean setGlyph12(int code, OLF olf) {
		return setGlyph(code, olf);
	}

	/**
	 * A glyph replaces the code's glyph, or is appended and mapped to the code. The empty glyph
	 * empties the code's glyph and unmaps the code; false when the code was not mapped.
	 */
	private boolean setGlyph(int code, OLF olf) {
		Glyph glyph = olf.getGlyph();
		Integer id = cmap.get(code);
		if (glyph instanceof GlyphEmpty) {
			if (id == null) {
				return false;
			}
			cmap.remove(code);
			// The record is emptied only when no other code still maps to that id; the id itself
			// stays so later ids do not shift.
			if (!cmap.containsValue(id)) {
				setGlyph(id, glyph);
			}
			return true;
		}
		if (id == null) {
			// A new code gets the next id, with placeholder entries that the call below fills at
			// once.
			id = glyphs.size();
			glyphs.add(null);
			advanceWidths.add(0);
			leftSideBearings.add(0);
			cmap.put(code, id);
		}
		setGlyph(id, glyph);
		return true;
	}

	private void setGlyph(int id, Glyph glyph) {
		byte[] record = glyph.getRecord();
		glyphs.set(id, record);
		advanceWidths.set(id, glyph.getAdvanceWidth());
		// Records of at least 10 bytes carry the glyph header: the contour count, then xMin at
		// byte 2, which becomes the left side bearing; shorter records get 0.
		leftSideBearings.set(id, record.length >= 10 ? (int) ByteBuffer.wrap(record).getShort(2) : 0);
		// Only simple glyphs, whose contour count is zero or more, raise the maxima; a composite
		// glyph has a negative count.
		if (record.length >= 10 && ByteBuffer.wrap(record).getShort() >= 0) {
			updateMaxima(ByteBuffer.wrap(record));
		}
	}

	/**
	 * Raises maxp's point and contour maxima and head's bounding box to a new simple glyph.
	 */
	private void updateMaxima(ByteBuffer record) {
		int contours = record.getShort(0);
		// The last endPtsOfContours entry plus one is the point count. Example: 2 contours ending
		// at points 3 and 9 give 10 points.
		int points = contours == 0 ? 0 : (record.getShort(10 + 2 * (contours - 1)) & 0xFFFF) + 1;
		ByteBuffer maxp = table("maxp");
		// maxPoints and maxContours at bytes 6 and 8 exist only in version 1.0 maxp.
		if (maxp.getInt(0) == 0x00010000) {
			maxp.putShort(6, (short) Math.max(maxp.getShort(6) & 0xFFFF, points));
			maxp.putShort(8, (short) Math.max(maxp.getShort(8) & 0xFFFF, contours));
		}
		ByteBuffer head = table("head");
		// head's xMin, yMin, xMax, yMax at bytes 36 to 42 widen to include this glyph's box;
		// nothing here ever shrinks them.
		head.putShort(36, (short) Math.min(head.getShort(36), record.getShort(2)));
		head.putShort(38, (short) Math.min(head.getShort(38), record.getShort(4)));
		head.putShort(40, (short) Math.max(head.getShort(40), record.getShort(6)));
		head.putShort(42, (short) Math.max(head.getShort(42), record.getShort(8)));
	}

	public void save(File file) throws IOException {
		int count = glyphs.size();
		// Each record is padded to four bytes and loca is written with long offsets, which is why
		// indexToLocFormat is set to 1 below.
		ByteBuffer glyf = ByteBuffer.allocate(glyfLength());
		ByteBuffer loca = ByteBuffer.allocate(4 * (count + 1));
		ByteBuffer hmtx = ByteBuffer.allocate(4 * count);
		int advanceWidthMax = 0;
		for (int i = 0; i < count; i++) {
			loca.putInt(glyf.position());
			glyf.put(glyphs.get(i));
			// Rounds the position up to a multiple of 4, so position 13 becomes 16 and the next
			// loca offset stays aligned.
			glyf.position((glyf.position() + 3) & ~3);
			// One full metric per glyph is written, matching numberOfHMetrics being set to count.
			hmtx.putShort(advanceWidths.get(i).shortValue());
			hmtx.putShort(leftSideBearings.get(i).shortValue());
			advanceWidthMax = Math.max(advanceWidthMax, advanceWidths.get(i));
		}
		loca.putInt(glyf.position());
		tables.put("glyf", glyf.array());
		tables.put("loca", loca.array());
		tables.put("hmtx", hmtx.array());
		tables.put("cmap", buildCmap());

		// checkSumAdjustment at head byte 8 is zeroed, because the whole-font checksum below must
		// be taken with it zero.
		table("head").putShort(50, (short) 1);
		table("head").putInt(8, 0);
		table("maxp").putShort(4, (short) count);
		table("hhea").putShort(34, (short) count);
		table("hhea").putShort(10, (short) advanceWidthMax);
		if (tables.containsKey("post") && table("post").getInt(0) == 0x00020000) {
			// version 3.0 has no glyph names, so it holds for any glyph count
			byte[] post = Arrays.copyOf(tables.get("post"), 32);
			ByteBuffer.wrap(post).putInt(0, 0x00030000);
			tables.put("post", post);
		}
		// Removing these keeps the written font from carrying tables that no longer match the
		// glyph count.
		tables.keySet().removeAll(DROPPED);

		byte[] font = buildFont();
		// The adjustment is the fixed checkSumAdjustment constant minus the whole-font sum,
		// written at head's offset as found in the built directory.
		ByteBuffer.wrap(font).putInt(headOffset(font) + 8, (int) (0xB1B0AFBAL - checksum(font)));
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(font);
		} finally {
			os.close();
		}
	}

	private int glyfLength() {
		int length = 0;
		for (byte[] record : glyphs) {
			length += (record.length + 3) & ~3;
		}
		return length;
	}

	/**
	 * (3,1) format 4 for the BMP codes and, when a code lies above U+FFFF, (3,10) format 12 for
	 * all codes.
	 */
	private byte[] buildCmap() {
		byte[] format4 = buildFormat4();
		// Format 12 is built only when the highest code lies above U+FFFF; it is then listed after
		// (3,1), at an offset past format 4.
		byte[] format12 = cmap.isEmpty() || cmap.lastKey() <= 0xFFFF ? null : buildFormat12();
		int numTables = format12 == null ? 1 : 2;
		int header = 4 + 8 * numTables;
		ByteBuffer table = ByteBuffer.allocate(header + format4.length + (format12 == null ? 0 : format12.length));
		table.putShort((short) 0).putShort((short) numTables);
		table.putShort((short) 3).putShort((short) 1).putInt(header);
		if (format12 != null) {
			table.putShort((short) 3).putShort((short) 10).putInt(header + format4.length);
		}
		table.put(format4);
		if (format12 != null) {
			table.put(format12);
		}
		return table.array();
	}

	/**
	 * One segment per run of consecutive codes: with idDelta where the glyph ids run along with
	 * the codes, else through glyphIdArray. The last segment is the required one of 0xFFFF.
	 */
	private byte[] buildFormat4() {
		List<int[]> segments = new ArrayList<int[]>();
		// headMap excludes 0xFFFF and everything above, so only BMP codes enter format 4; the
		// closing 0xFFFF segment is added after the loop.
		for (int code : cmap.headMap(0xFFFF).keySet()) {
			int[] last = segments.isEmpty() ? null : segments.get(segments.size() - 1);
			// Consecutive codes join one segment whatever their glyph ids; isRun then chooses
			// delta or glyphIdArray. Example: codes 65, 66 and 68 form segments 65–66 and 68–68.
			if (last != null && last[1] == code - 1) {
				last[1] = code;
			} else {
				segments.add(new int[] {code, code});
			}
		}
		segments.add(new int[] {0xFFFF, 0xFFFF});
		int segCount = segments.size();
		List<Integer> glyphIds = new ArrayList<Integer>();
		ByteBuffer ends = ByteBuffer.allocate(2 * segCount);
		ByteBuffer starts = ByteBuffer.allocate(2 * segCount);
		ByteBuffer deltas = ByteBuffer.allocate(2 * segCount);
		ByteBuffer rangeOffsets = ByteBuffer.allocate(2 * segCount);
		for (int s = 0; s < segCount; s++) {
			int start = segments.get(s)[0];
			int end = segments.get(s)[1];
			ends.putShort((short) end);
			starts.putShort((short) start);
			if (start == 0xFFFF) {
				// The closing segment maps 0xFFFF with delta 1, which wraps to glyph 0.
				deltas.putShort((short) 1);
				rangeOffsets.putShort((short) 0);
			} else if (isRun(start, end)) {
				deltas.putShort((short) (cmap.get(start) - start));
				rangeOffsets.putShort((short) 0);
			} else {
				deltas.putShort((short) 0);
				// Distance from this segment's slot to the end of the idRangeOffset array,
				// 2*(segCount-s), plus the bytes of ids already queued. Example: segCount 3, s 0,
				// no ids yet gives 6.
				rangeOffsets.putShort((short) (2 * (segCount - s) + 2 * glyphIds.size()));
				for (int code = start; code <= end; code++) {
					glyphIds.add(cmap.get(code));
				}
			}
		}
		// A 14-byte header, four arrays of 2*segCount bytes and the 2-byte pad give 16 +
		// 8*segCount, then two bytes per glyph id.
		int length = 16 + 8 * segCount + 2 * glyphIds.size();
		// searchRange is twice the largest power of two not above segCount: segCount 5 gives 8,
		// entrySelector 2, rangeShift 2.
		int searchRange = 2 * Integer.highestOneBit(segCount);
		ByteBuffer table = ByteBuffer.allocate(length);
		table.putShort((short) 4).putShort((short) length).putShort((short) 0);
		table.putShort((short) (2 * segCount)).putShort((short) searchRange);
		table.putShort((short) Integer.numberOfTrailingZeros(searchRange / 2));
		table.putShort((short) (2 * segCount - searchRange));
		table.put(ends.array()).putShort((short) 0).put(starts.array()).put(deltas.array()).put(rangeOffsets.array());
		for (int id : glyphIds) {
			table.putShort((short) id);
		}
		return table.array();
	}

	private boolean isRun(int start, int end) {
		// Segments only span mapped codes, so every code from start to end has an entry in cmap.
		for (int code = start; code < end; code++) {
			if (cmap.get(code + 1) != cmap.get(code) + 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One group per run of codes whose glyph ids run along with them.
	 */
	private byte[] buildFormat12() {
		List<int[]> groups = new ArrayList<int[]>();
		for (Map.Entry<Integer, Integer> entry : cmap.entrySet()) {
			int[] last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
			int code = entry.getKey();
			// A code extends the last group only when it directly follows the group's end and its
			// glyph id continues the group's run.
			if (last != null && last[1] == code - 1 && last[2] + code - last[0] == entry.getValue()) {
				last[1] = code;
			} else {
				groups.add(new int[] {code, code, entry.getValue()});
			}
		}
		int length = 16 + 12 * groups.size();
		ByteBuffer table = ByteBuffer.allocate(length);
		// Header: format, reserved, 32-bit length, language 0, group count, then the 12-byte
		// groups.
		table.putShort((short) 12).putShort((short) 0).putInt(length).putInt(0).putInt(groups.size());
		for (int[] group : groups) {
			table.putInt(group[0]).putInt(group[1]).putInt(group[2]);
		}
		return table.array();
	}

	/**
	 * The table directory and the tables, each padded to four bytes, with their checksums.
	 */
	private byte[] buildFont() {
		int numTables = tables.size();
		int length = 12 + 16 * numTables;
		for (byte[] data : tables.values()) {
			length += (data.length + 3) & ~3;
		}
		ByteBuffer font = ByteBuffer.allocate(length);
		// searchRange is 16 times the largest power of two not above numTables: 11 tables give
		// 128, entrySelector 3, rangeShift 48.
		int searchRange = 16 * Integer.highestOneBit(numTables);
		font.putInt(sfntVersion).putShort((short) numTables).putShort((short) searchRange);
		font.putShort((short) Integer.numberOfTrailingZeros(searchRange / 16));
		font.putShort((short) (16 * numTables - searchRange));
		int offset = 12 + 16 * numTables;
		for (Map.Entry<String, byte[]> entry : tables.entrySet()) {
			byte[] data = entry.getValue();
			byte[] padded = Arrays.copyOf(data, (data.length + 3) & ~3);
			for (char c : entry.getKey().toCharArray()) {
				font.put((byte) c);
			}
			// The directory holds the unpadded length but the checksum of the zero-padded data.
			font.putInt((int) checksum(padded)).putInt(offset).putInt(data.length);
			int record = font.position();
			// Each table's bytes go at its offset, then the position returns to the next directory
			// record.
			font.position(offset);
			font.put(padded);
			font.position(record);
			offset += padded.length;
		}
		return font.array();
	}

	private int headOffset(byte[] font) {
		ByteBuffer buffer = ByteBuffer.wrap(font);
		int record = 12;
		// Walks 16-byte directory records until the matching tag, then returns that table's offset
		// field.
		while (buffer.getInt(record) != 0x68656164) {
			record += 16;
		}
		return buffer.getInt(record + 8);
	}

	private static long checksum(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		long sum = 0;
		while (buffer.remaining() >= 4) {
			// Adds big-endian 32-bit words as unsigned values modulo 2^32; bytes past the last
			// whole word are ignored, so callers pass padded data or a font built from padded
			// tables.
			sum += buffer.getInt() & 0xFFFFFFFFL;
		}
		return sum & 0xFFFFFFFFL;
	}
}
