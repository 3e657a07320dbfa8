package unnamed;

/**
 * Base of the modules, and the loader that makes them by name.
 */
public abstract class Exporter {
  protected StringBuffer buffer = new StringBuffer();
  protected StringBuffer output;

  /**
   * The module's one entry point: each module reads its own kinds of input.
   */
  public abstract Object process(Object o);

  /**
   * A new instance of the module class of that name.
   */
  public static Object createModule(String name) {
    try {
      return Class.forName("beldetia.marvin.modules." + name).newInstance();
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot load module " + name + ": " + e);
    }
  }

  public static Object createFrame(String name) {
    return createModule(name);
  }

  public static Object load(String name) {
    return createModule(name);
  }
}
