package tw.org.seldeno.word;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import tw.org.seldeno.attrib.Attribute;
import tw.org.seldeno.attrib.AttributeType;
import tw.org.seldeno.font.FontType;
import tw.org.seldeno.font.OlfFont;

/**
 * 一個造字：CNS 碼、各字型的字形與各輸入法的屬性
 */
public class Word implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cns;
	private Map<FontType, OlfFont> fonts = new EnumMap<FontType, OlfFont>(FontType.class);
	private Map<AttributeType, List<Attribute>> attributes = new EnumMap<AttributeType, List<Attribute>>(AttributeType.class);

	public Word(String cns) {
		this.cns = cns;
	}

	public String getCns() {
		return cns;
	}

	/**
	 * @return the word's entry of that font, or null when it has none
	 */
	public OlfFont getFont(FontType type) {
		return fonts.get(type);
	}

	public void setFont(FontType type, OlfFont font) {
		fonts.put(type, font);
	}

	/**
	 * @return the attributes of that type, or null when it has none
	 */
	public List<Attribute> getAttributes(AttributeType type) {
		return attributes.get(type);
	}

	public void setAttributes(AttributeType type, List<Attribute> list) {
		attributes.put(type, list);
	}
}
