// Stand-in for the activitystarter library, which the registry does not serve: hands the target to
// the <ClassName>Starter beside its class. A class with no starter has nothing to fill or save.
package activitystarter;

import android.os.Bundle;

public final class ActivityStarter {

  public static void fill(Object target, Bundle savedInstanceState) {
    call(target, "fill", savedInstanceState);
  }

  public static void save(Object target, Bundle outState) {
    call(target, "save", outState);
  }

  private static void call(Object target, String method, Bundle bundle) {
    Class<?> targetClass = target.getClass();
    Class<?> starter;
    try {
      starter = Class.forName(targetClass.getName() + "Starter", true, targetClass.getClassLoader());
    } catch (ClassNotFoundException e) {
      return;
    }
    try {
      starter.getMethod(method, targetClass, Bundle.class).invoke(null, target, bundle);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(starter.getName() + "." + method, e);
    }
  }
}
