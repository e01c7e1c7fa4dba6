package tw.org.seldeno.ttf;

/**
 * The empty glyph: setting it removes a code from a font.
 */
public class GlyphEmpty extends Glyph {

	private static final long serialVersionUID = 1L;

	private static final GlyphEmpty instance = new GlyphEmpty();

	private GlyphEmpty() {
		super(new byte[0], 0);
	}

	public static GlyphEmpty getInstance() {
		return instance;
	}

	private Object readResolve() {
		return instance;
	}
}
