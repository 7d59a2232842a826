/*
 * Reports a component's text baseline for a given size, checking the size first and turning
 * reflection failures into a plain result.
 */
package ch.hin.cs.client.ui.support;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

/**
 * Calls the component's baseline API reflectively. Returns `-1` when the
 * baseline can't be determined.
 */
public final class ComponentBaselines {

  public static int baselineFor(Component aComponent, int aWidth, int aHeight) {
    // Negative sizes throw before any reflection, so -1 never stands for bad input.
    if (aWidth < 0)
      throw new IllegalArgumentException("Negative width: " + aWidth);
    if (aHeight < 0)
      throw new IllegalArgumentException("Negative height: " + aHeight);

    try {
      // A null component is not caught here: invoke then throws NullPointerException.
      Object baseline = Component.class.getMethod("getBaseline", int.class, int.class)
          .invoke(aComponent, aWidth, aHeight);
      if (!(baseline instanceof Integer))
        return -1;
      return (Integer) baseline;
    } catch (NoSuchMethodException e) {
      return -1;
    } catch (InvocationTargetException e) {
      return -1;
    } catch (IllegalAccessException e) {
      return -1;
    }
  }
}
