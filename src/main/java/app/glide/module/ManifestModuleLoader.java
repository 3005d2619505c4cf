/*
 * Turns a class name into a GlideModule by reflection. It loads the class, calls its no-argument
 * constructor and checks the type of the result, and it raises a runtime exception at any step
 * that fails.
 */
package app.glide.module;

import com.bumptech.glide.module.GlideModule;

import java.lang.reflect.InvocationTargetException;

@Deprecated
public final class ManifestModuleLoader {
  public static GlideModule parseModule(String className) {
    Class<?> clazz;
    try {
      clazz = Class.forName(className);
    } catch (ClassNotFoundException e) {
      // An unknown class name is reported as an IllegalArgumentException that carries the lookup
      // failure.
      throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
    }

    Object module = null;
    try {
      module = clazz.getDeclaredConstructor().newInstance();
    } catch (InstantiationException e) {
      failInstantiation(clazz, e);
    } catch (IllegalAccessException e) {
      failInstantiation(clazz, e);
    } catch (NoSuchMethodException e) {
      failInstantiation(clazz, e);
    } catch (InvocationTargetException e) {
      failInstantiation(clazz, e);
    }

    // failInstantiation always throws, so this check is reached only after construction succeeded.
    if (!(module instanceof GlideModule)) {
      throw new RuntimeException("Expected instanceof GlideModule, but found: " + module);
    }
    return (GlideModule) module;
  }

  public static void failInstantiation(Class<?> clazz, Exception e) {
    throw new RuntimeException("Unable to instantiate GlideModule implementation for " + clazz, e);
  }
}
