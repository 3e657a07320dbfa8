package unnamed;

import java.io.IOException;

/**
 * A source of text lines; null at the end.
 */
public interface LineReader {
  String readLine() throws IOException;
}
