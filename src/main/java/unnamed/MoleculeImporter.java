package unnamed;

import java.io.IOException;

/**
 * A reader taking its lines from a LineReader.
 */
public interface MoleculeImporter extends MoleculeReader {
  void setInput(LineReader reader) throws IOException;

  default void setStream(MoleculeInput is) throws IOException {
    setInput(is);
  }
}
