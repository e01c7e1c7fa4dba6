/*
 * Lists inclusive Unicode code point ranges, each with a plane code string. The BMP is split
 * around the surrogate block and the private use area, which maps to "eudc", and the other BMP
 * ranges map to "0". Plane 2 gets "2" and plane 15 gets "F".
 */
package tw.org.seldeno.component.font;

public enum CodeBlock {
    UniP0_B0(0x0020, 0xD7FF, "0"),
    UniP0_SURO(0xD800, 0xDFFF, "0"),
    UniP0_EUDC(0xE000, 0xF8FF, "eudc"),
    UniP0_B1(0xF900, 0xFFFD, "0"),
    UniP2(0x20000, 0x2FFFD, "2"),
    UniPF(0xF0000, 0xFFFFD, "F");

    private int startCode;
    private int endCode;
    private String planeCode;

    CodeBlock(int startCode, int endCode, String planeCode) {
        setStartCode(startCode);
        setEndCode(endCode);
        setPlaneCode(planeCode);
    }

    public int getStartCode() {
        return startCode;
    }

    private void setStartCode(int startCode) {
        this.startCode = startCode;
    }

    public int getEndCode() {
        return endCode;
    }

    private void setEndCode(int endCode) {
        this.endCode = endCode;
    }

    public String getPlaneCode() {
        return planeCode;
    }

    private void setPlaneCode(String planeCode) {
        this.planeCode = planeCode;
    }

}
