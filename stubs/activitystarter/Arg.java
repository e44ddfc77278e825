// Stand-in for the activitystarter library, which the registry does not serve: marks a field that
// the class's <ClassName>Starter fills.
package activitystarter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Arg {
  boolean optional() default false;
}
