package unnamed;

/**
 * Answers "getMol" with its molecule.
 */
public interface MolProvider {
  Object receive(Object request);
}
