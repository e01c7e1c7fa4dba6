/*
 * Maps a code point to the plane code of the first listed range that contains it. If no range
 * contains it, the result is an empty string, as for a control character below 0x20, a surrogate
 * or a plane 1 code point.
 */
package tw.org.seldeno.component.font;

import java.util.Vector;

public class FontBlock {
    private Vector<CodeBlock> blocks = new Vector<CodeBlock>();

    public FontBlock() {
        blocks.add(CodeBlock.UniP0_B0);
        blocks.add(CodeBlock.UniP0_B1);
        blocks.add(CodeBlock.UniP0_EUDC);
        blocks.add(CodeBlock.UniP2);
        blocks.add(CodeBlock.UniPF);
    }

    public String getPlaneCode(int unicode) {
        String planeCode = "";
        for (CodeBlock block : blocks) {
            if (block.getStartCode() <= unicode && block.getEndCode() >= unicode) {
                planeCode = block.getPlaneCode();
                break;
            }
        }
        return planeCode;
    }
}
