package ue.ykx.util;

/**
 * 打印格式指令（ESC/POS），以字符串返回，便于拼接到打印文本中一并发送.
 * Every command byte is below 0x80, so it passes through the GBK encoding of the text unchanged.
 */
public class PrintFormatUtils {

    private static final char ESC = 0x1B;
    private static final char GS = 0x1D;

    /**
     * 字体大小：0 正常，1 倍宽倍高（GS ! n）.
     */
    public static String getFontSizeCmd(int size) {
        return new String(new char[]{GS, '!', (char) (size == 1 ? 0x11 : 0x00)});
    }

    /**
     * 加粗：1 加粗，0 取消（ESC E n）.
     */
    public static String getFontBoldCmd(int bold) {
        return new String(new char[]{ESC, 'E', (char) (bold == 1 ? 1 : 0)});
    }

    /**
     * 对齐：0 左对齐，1 居中，2 右对齐（ESC a n）.
     */
    public static String getAlignCmd(int align) {
        return new String(new char[]{ESC, 'a', (char) align});
    }
}
