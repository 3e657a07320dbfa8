package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of molecule files, read a byte a char, which can name its format from its start.
 */
public class MoleculeInput extends InputStream implements LineReader {
  private static final int LOOKAHEAD = 65536;
  private InputStream in;

  public MoleculeInput(InputStream is) {
    in = new BufferedInputStream(is, LOOKAHEAD);
  }

  public int read() throws IOException {
    return in.read();
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return in.read(b, off, len);
  }

  public void close() throws IOException {
    in.close();
  }

  /**
   * The next line without its end ("\n", "\r\n" or "\r"), or null at the end of the stream.
   */
  public String readLine() throws IOException {
    StringBuffer sb = new StringBuffer();
    int c = in.read();
    if (c == -1)
      return null;
    for (; c != -1 && c != '\n'; c = in.read()) {
      if (c == '\r') {
        in.mark(1);
        if (in.read() != '\n')
          in.reset();
        break;
      }
      sb.append((char) c);
    }
    return sb.toString();
  }

  /**
   * Names the format from the start of the stream, which is left unread: "gz", "mol", "csmol",
   * "sybyl" or "smiles"; null for an empty stream.
   */
  public String getFormat() throws IOException {
    in.mark(LOOKAHEAD);
    byte[] b = new byte[LOOKAHEAD];
    int n = 0;
    for (int r; n < b.length && (r = in.read(b, n, b.length - n)) > 0;)
      n += r;
    in.reset();
    if (n >= 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b)
      return "gz";
    String[] lines = new String(b, 0, n, "ISO-8859-1").split("\r\n|\r|\n", 6);
    if (lines.length == 0 || (lines.length == 1 && lines[0].trim().length() == 0))
      return null;
    if (lines.length >= 4 && isCountsLine(lines[3])) {
      // compact atom lines hold 10 or 14 characters
      int len = lines.length > 4 ? lines[4].length() : 0;
      return (Integer.parseInt(lines[3].substring(0, 3).trim()) > 0 && (len == 10 || len == 14))
        ? "csmol" : "mol";
    }
    if (lines[0].length() >= 8 && lines[0].substring(4, 8).equals(" MOL") && isInt(lines[0].substring(0, 4)))
      return "sybyl";
    return "smiles";
  }

  private static boolean isCountsLine(String s) {
    return s.length() >= 6 && isInt(s.substring(0, 3)) && isInt(s.substring(3, 6));
  }

  private static boolean isInt(String s) {
    try {
      Integer.parseInt(s.trim());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
