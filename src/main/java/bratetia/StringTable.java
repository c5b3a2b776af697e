/*
 * Loads a UTF-8 text resource made of header lines marked with a leading '*' followed by body
 * lines grouped into pages of lineCount lines. loadLines reads the whole file, copies the header
 * lines into originalLines and then calls selectPage, which fills lines with one page and turns
 * each backslash-n escape into a line break. data and dataLength keep the raw file so later
 * selectPage calls can load other pages into the same array.
 */
package bratetia;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StringTable {

    private int dataLength;
    byte[] data;

    public int lineCount;
    public String[] lines;
    public String[] originalLines;

    public int currentIndex = -1;

    /**
     * Header lines are first stored in lines itself, so there must be no more of them than
     * lineCount. The '*' and the line ends are not part of each stored header.
     */
    public String[] loadLines(String resourcePath, int lineCount, int searchIndex) {
        data = readResource(resourcePath);
        this.lineCount = lineCount;
        lines = new String[this.lineCount];

        dataLength = data.length;
        // 先找到开头标识的注释行
        int p = 0;

        int index = 0;

        while (p < dataLength) {
            if (data[p++] == '*') {
                int start = p;
                int size = 0;
                // 找到一行的结束
                while (p < dataLength) {
                    byte c = data[p++];
                    if (c == '\n') {
                        break;
                    } else if (c != '\r') {
                        ++size;
                    }
                }
                // 起始位置是start，长度size，上面计算过了换行符结尾
                try {
                    lines[index++] = new String(data, start, size, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                    System.out.println(ex);
                }
            } else {
                // 到这里是发现本行不是注释
                break;
            }
        }
        // 把这些注释都单独备份一份
        originalLines = new String[index];
        for (int i = 0; i < index; i++) {
            originalLines[i] = lines[i];
        }

        // currentIndex is reset, so the first valid page is always loaded into the new lines.
        currentIndex = -1;
        selectPage(searchIndex);

        return lines;
    }

    public static byte[] readResource(String res) {
        byte[] buf = new byte[1024];
        // 首先计算空间大小
        try {
            // The resource is read twice: once with a 1024-byte buffer only to count its bytes,
            // then again into an array of exactly that size.
            InputStream is = buf.getClass().getResourceAsStream(res);
            int size = 0;
            int real;
            do {
                real = is.read(buf);
                if (real > 0) {
                    size += real;
                }
            } while (real > 0);
            is.close();

            // 创建合适大小的空间
            is = buf.getClass().getResourceAsStream(res);
            byte[] b2 = new byte[size];
            // 读入
            int off = 0;
            while (off < size && (real = is.read(b2, off, size - off)) > 0) {
                off += real;
            }
            is.close();
            return b2;
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        }
        // Reached only after an IOException.
        return null;
    }

    public void selectPage(int searchIndex) {
        // A negative index or the page already loaded leaves lines unchanged.
        if (searchIndex < 0 || searchIndex == currentIndex) {
            return;
        }

        currentIndex = searchIndex;
        // The escapes below are replaced in a copy, so data keeps its line ends for the next page.
        byte[] data = new byte[this.dataLength];
        // The escapes below are removed from this copy, so this.data keeps its line ends for the
        // next page.
        System.arraycopy(this.data, 0, data, 0, data.length);
        int dataLength = this.dataLength;

        // 先获得一个默认的起点，这里要跳过刚才找过的(*fff)
        int pos = 0;
        // Header lines are skipped by counting line ends, one per entry in originalLines.
        int index = 0;
        // 这里是取得非注释内容的起点
        for (int i = 0; i < originalLines.length; i++) {
            while (true) {
                byte b = data[pos++];
                if (b == '\n') {
                    break;
                }
            }
        }
        // 上面的转完了以后，就是正文区域了
        int endIndex = searchIndex * lineCount;
        // With 2 header lines, lineCount 5 and page 3, 2 + 15 lines are skipped and the page holds
        // the 18th to 22nd lines of the file.
        for (int i = 0; i < endIndex; i++) {
            while (true) {
                byte b = data[pos++];
                if (b == '\n') {
                    break;
                }
            }
        }
        // 正文区域的当前块起点位置就是pos了
        index = 0;
        int size = 0;

        // If the data ends before lineCount lines are read, each remaining entry becomes an empty
        // string.
        while (index < lineCount) {
            int start = pos;
            size = 0;
            // 找到一行的结束,这里已经有对\n的处理了
            while (pos < dataLength) {
                byte c = data[pos++];
                if (c == '\n') {
                    break;
                } else if (c != '\r') {
                 // 要替换\n为换行符
                    if (c == '\\' && data[pos] == 'n') {
                        // The backslash becomes the line break and the following 'n' is removed by
                        // shifting the rest of the copy left one byte. The inserted break was
                        // already read, so it does not end the current line.
                        data[pos - 1] = '\n';
                        --dataLength;
                        for (int j = pos; j < dataLength; j++) {
                            data[j] = data[j + 1];
                        }
                    }
                    ++size;
                }
            }
            // 起始位置是start，长度size，上面计算过了换行符结尾
            try {
                lines[index++] = new String(data, start, size, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
    }
}
